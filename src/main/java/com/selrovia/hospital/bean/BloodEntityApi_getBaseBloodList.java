/*
 * Extends JKDA_getBaseBloodList with name, age, sex, test day and further String fields plus two
 * blood-sugar values, all private behind getters and setters.
 */
package com.selrovia.hospital.bean;

import com.selrovia.hospital.util.StringUtils;

public class BloodEntityApi_getBaseBloodList extends JKDA_getBaseBloodList {

    private String name;
    private String age;
    private String testday;
    private String juweihu;
    private String sex;
    private String xiangzhen;

    public String getTestday() {
        return testday;
    }

    public void setTestday(String testday) {
        this.testday = testday;
    }

    public String getSex() {
        // Passes the stored value through StringUtils.getString, as getKfxtz and getChxt do, while
        // the other getters return the raw field.
        return StringUtils.getString(sex);
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getXiangzhen() {
        return xiangzhen;
    }

    public void setXiangzhen(String xiangzhen) {
        this.xiangzhen = xiangzhen;
    }

    public String getJuweihu() {
        return juweihu;
    }

    public void setJuweihu(String juweihu) {
        this.juweihu = juweihu;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    //空腹血糖值
    private String kfxtz;
    //餐后血糖
    private String chxt;

    public String getKfxtz() {
        return StringUtils.getString(kfxtz);
    }

    /**
     * Setters store input unchanged, so any normalising happens only on the way out through the
     * getters.
     */
    public void setKfxtz(String kfxtz) {
        this.kfxtz = kfxtz;
    }

    public String getChxt() {
        return StringUtils.getString(chxt);
    }

    public void setChxt(String chxt) {
        this.chxt = chxt;
    }
}

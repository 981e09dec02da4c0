package com.selrovia.hospital.bean;

/**
 * 质控记录: the control level ("1" 高, "2" 中, "3" 低) and the time of the control test, kept as
 * JSON in SharedPreferences under the meter's serial number.
 */
public class ZhiKongBean {
    private String level;
    private long time;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

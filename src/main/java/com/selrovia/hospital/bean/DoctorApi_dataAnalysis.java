/*
 * Holds summary statistics as fourteen String fields, each with a getter and setter that store and
 * return the value unchanged. The fields form a blood group and a press group, each with its own
 * sum, unusual count, unusual people count and two Precent values, alongside sum, inHospitalSum,
 * unusualSum and xiangzhen.
 */
package com.selrovia.hospital.bean;

public class DoctorApi_dataAnalysis implements BaseSerializable {
    /**
     * Counts are kept as text, so arithmetic such as comparing unusualBlood with bloodSum needs
     * parsing first, and a null or non-numeric value fails at that parse rather than here.
     */
    private String bloodSum;
    private String inHospitalSum;
    private String pressSum;
    private String sum;
    private String unusualBlood;
    private String unusualBloodPeople;
    /**
     * The Precent strings are stored as received; nothing in this class derives them from the
     * counts, so they can disagree with the matching count and sum fields.
     */
    private String unusualBloodPeoplePrecent;
    private String unusualBloodPrecent;
    private String unusualPress;
    private String unusualPressPeople;
    private String unusualPressPeoplePrecent;
    private String unusualPressPrecent;
    /**
     * unusualSum is independent of unusualBlood and unusualPress here; the bean does not add them
     * together.
     */
    private String unusualSum;
    private String xiangzhen;

    /**
     * Returns the stored xiangzhen text as is, or null when the setter was never called.
     */
    public String getXiangzhen() {
        return xiangzhen;
    }

    public void setXiangzhen(String xiangzhen) {
        this.xiangzhen = xiangzhen;
    }

    public String getUnusualSum() {
        return unusualSum;
    }

    public void setUnusualSum(String unusualSum) {
        this.unusualSum = unusualSum;
    }

    public String getPressSum() {
        return pressSum;
    }

    public void setPressSum(String pressSum) {
        this.pressSum = pressSum;
    }

    public String getUnusualPress() {
        return unusualPress;
    }

    public void setUnusualPress(String unusualPress) {
        this.unusualPress = unusualPress;
    }

    public String getInHospitalSum() {
        return inHospitalSum;
    }

    public void setInHospitalSum(String inHospitalSum) {
        this.inHospitalSum = inHospitalSum;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getUnusualPressPrecent() {
        return unusualPressPrecent;
    }

    public void setUnusualPressPrecent(String unusualPressPrecent) {
        this.unusualPressPrecent = unusualPressPrecent;
    }

    public String getUnusualBloodPrecent() {
        return unusualBloodPrecent;
    }

    public void setUnusualBloodPrecent(String unusualBloodPrecent) {
        this.unusualBloodPrecent = unusualBloodPrecent;
    }

    public String getUnusualBlood() {
        return unusualBlood;
    }

    public void setUnusualBlood(String unusualBlood) {
        this.unusualBlood = unusualBlood;
    }

    public String getBloodSum() {
        return bloodSum;
    }

    public void setBloodSum(String bloodSum) {
        this.bloodSum = bloodSum;
    }

    public String getUnusualBloodPeople() {
        return unusualBloodPeople;
    }

    public void setUnusualBloodPeople(String unusualBloodPeople) {
        this.unusualBloodPeople = unusualBloodPeople;
    }

    public String getUnusualBloodPeoplePrecent() {
        return unusualBloodPeoplePrecent;
    }

    public void setUnusualBloodPeoplePrecent(String unusualBloodPeoplePrecent) {
        this.unusualBloodPeoplePrecent = unusualBloodPeoplePrecent;
    }

    public String getUnusualPressPeople() {
        return unusualPressPeople;
    }

    public void setUnusualPressPeople(String unusualPressPeople) {
        this.unusualPressPeople = unusualPressPeople;
    }

    public String getUnusualPressPeoplePrecent() {
        return unusualPressPeoplePrecent;
    }

    public void setUnusualPressPeoplePrecent(String unusualPressPeoplePrecent) {
        this.unusualPressPeoplePrecent = unusualPressPeoplePrecent;
    }
}

/*
 * Pairs two strings for one basal-rate entry and lets Android pass it between components as a
 * Parcelable, or through Java serialization.
 */
package com.selrovia.hospital.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 基础率
 */
public class JiChuLv implements Parcelable, Serializable {
    public String shi;
    public String zhi;

    public JiChuLv() {
    }

    public JiChuLv(String shi, String zhi) {
        this.shi = shi;
        this.zhi = zhi;
    }

    /**
     * Reads shi before zhi, the same order in which writeToParcel writes them; changing one order
     * without the other swaps the two values.
     */
    protected JiChuLv(Parcel in) {
        shi = in.readString();
        zhi = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shi);
        dest.writeString(zhi);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<JiChuLv> CREATOR = new Creator<JiChuLv>() {
        @Override
        public JiChuLv createFromParcel(Parcel in) {
            return new JiChuLv(in);
        }

        @Override
        public JiChuLv[] newArray(int size) {
            return new JiChuLv[size];
        }
    };
}

package com.selrovia.hospital.bean;

import java.util.Comparator;

public class SortByTime1 implements Comparator
{

    @Override
    public int compare(Object lhs, Object rhs) {

        InsulinBeanData s1 = (InsulinBeanData) lhs;
        InsulinBeanData s2 = (InsulinBeanData) rhs;
        int value = 0;
        // Bed numbers compare as integers, so "3" comes before "12". If either bed is not numeric,
        // value stays 0 and time decides.
        try {
            value=Integer.parseInt(s1.bednumber)-Integer.parseInt(s2.bednumber);
        }catch (Exception e){
        }
        if (value==0){
            // same bed: newest first
            value=Long.compare(s2.testtimeLong, s1.testtimeLong);
        }
        return value;

    }


}

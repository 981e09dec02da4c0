package com.selrovia.hospital.bean;

import java.util.Comparator;

public class SortByTime1 implements Comparator
{

    @Override
    public int compare(Object lhs, Object rhs) {

        InsulinBeanData s1 = (InsulinBeanData) lhs;
        InsulinBeanData s2 = (InsulinBeanData) rhs;
        int value = 0;
        // Bed numbers compare as integers, so "3" comes before "12". Numeric beds come before
        // non-numeric ones; if both beds are not numeric, value stays 0 and time decides.
        Integer b1 = null, b2 = null;
        try {
            b1=Integer.parseInt(s1.bednumber);
        }catch (Exception e){
        }
        try {
            b2=Integer.parseInt(s2.bednumber);
        }catch (Exception e){
        }
        if (b1 != null && b2 != null) {
            value=Integer.compare(b1, b2);
        } else if (b1 != null || b2 != null) {
            value = b1 != null ? -1 : 1;
        }
        if (value==0){
            // same bed: newest first
            value=Long.compare(s2.testtimeLong, s1.testtimeLong);
        }
        return value;

    }


}

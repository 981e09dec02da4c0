/*
 * Orders InsulinBeanData by testtimeLong, larger value first; an element of any other type throws
 * ClassCastException.
 */
package com.selrovia.hospital.bean;

import java.util.Comparator;

public class SortByTime2 implements Comparator
{

    @Override
    public int compare(Object lhs, Object rhs) {

        InsulinBeanData s1 = (InsulinBeanData) lhs;
        InsulinBeanData s2 = (InsulinBeanData) rhs;

        // For example, lhs 300 and rhs 100 return -1, so 300 sorts first.
        return Long.compare(s2.testtimeLong, s1.testtimeLong);
    }


}

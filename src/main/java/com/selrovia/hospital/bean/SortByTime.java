/*
 * Comparator for BloodSugarBean lists ordered by testtime; any element of another type throws
 * ClassCastException at the casts.
 */
package com.selrovia.hospital.bean;

import java.util.Comparator;

public class SortByTime implements Comparator
{
    @Override
    public int compare(Object lhs, Object rhs)
    {
        BloodSugarBean s1 = (BloodSugarBean) lhs;
        BloodSugarBean s2 = (BloodSugarBean) rhs;
        // newest first; compared without int overflow
        return Long.compare(s2.testtime, s1.testtime);
    }
}

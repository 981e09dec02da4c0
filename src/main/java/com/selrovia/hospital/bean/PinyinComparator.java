/*
 * Orders SortBean items by their sort letters, forcing "@" to the front and "#" to the back: for
 * example "@" comes before "A", and "B" comes before "#".
 */
package com.selrovia.hospital.bean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortBean> {

    @Override
    public int compare(SortBean o1, SortBean o2) {

        if (o1.getSortLetters().equals(o2.getSortLetters())) {
            return 0;
        }
        if (o1.getSortLetters().equals("@")
                || o2.getSortLetters().equals("#")) {
            return -1;
        } else if (o1.getSortLetters().equals("#")
                || o2.getSortLetters().equals("@")) {
            return 1;
        } else {
            // Uses plain String order here, so upper-case letters come before lower-case ones.
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}

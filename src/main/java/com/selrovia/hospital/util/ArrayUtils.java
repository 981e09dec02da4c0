/*
 * Sorts a String array in place between left and right inclusive, by recursive quicksort around
 * the middle element's value. For example, sorting ["c","a","b"] from 0 to 2 uses pivot "a" and
 * swaps to ["a","c","b"]. It then recurses on 1..2 with pivot "c" and swaps to give ["a","b","c"].
 * A null element throws in compareTo.
 */
package com.selrovia.hospital.util;

/**
 * 字符串数组相关工具
 */
public class ArrayUtils {

    /**
     * 按字符串自然顺序(compareTo)快速排序
     *
     * @param strDate
     * @param left
     * @param right
     */
    public static void quickSort(String strDate[], int left, int right) {
        String middle, tempDate;
        int i, j;
        // The pivot value is copied out, so later swaps cannot move it.
        middle = strDate[(left + right) / 2];
        i = left;
        j = right;
        while (i <= j) {
            while (strDate[i].compareTo(middle) < 0) {
                i++;
            }
            while (strDate[j].compareTo(middle) > 0) {
                j--;
            }
            if (i <= j) {
                tempDate = strDate[i];
                strDate[i] = strDate[j];
                strDate[j] = tempDate;
                j--;
                i++;
            }
        }
        if (i == j) {
            i++;
        }
        if (left < j) {
            quickSort(strDate, left, i - 1);
        }
        if (i < right) {
            quickSort(strDate, j + 1, right);
        }
    }

}

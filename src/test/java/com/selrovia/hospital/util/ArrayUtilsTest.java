package com.selrovia.hospital.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The sort the treatment-plan list rests on (entries "date##plan", shown newest first). */
public class ArrayUtilsTest {

    @Test
    public void quickSortPutsEveryEntryInDateOrder() {
        String[] plans = {"2024-03-01##a", "2024-03-02##b", "2024-03-03##c", "2024-03-01##d"};
        ArrayUtils.quickSort(plans, 0, plans.length - 1);
        assertArrayEquals(new String[]{"2024-03-01##a", "2024-03-01##d", "2024-03-02##b", "2024-03-03##c"}, plans);
    }
}

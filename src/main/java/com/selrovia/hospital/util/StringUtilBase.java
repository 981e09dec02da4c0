package com.selrovia.hospital.util;

public class StringUtilBase {

    /**
     * Joins two path parts with one "/" between them. A null first part (no usable storage)
     * gives null.
     */
    public static String combinePath(String path1, String path2) {
        if (path1 == null) {
            return null;
        }
        if (path2 == null || path2.length() == 0) {
            return path1;
        }
        boolean end = path1.endsWith("/");
        boolean start = path2.startsWith("/");
        if (end && start) {
            return path1 + path2.substring(1);
        }
        if (end || start) {
            return path1 + path2;
        }
        return path1 + "/" + path2;
    }
}

/*
 * Folder paths for app data, each built by appending a subfolder name to FILE_NAME_ROOT, so
 * changing the root moves every folder.
 */
package com.selrovia.hospital.util;

public interface Constant {

    String FILE_NAME_ROOT = "/yisheng/";// 根目录
    String FILE_NAME_RECORD = FILE_NAME_ROOT+ "record/";
    String FILE_NAME_FILE = FILE_NAME_ROOT+ "file/";
    String FILE_NAME_YDS_LOG = FILE_NAME_ROOT+ "YdsLog/";
    String FILE_NAME_IMG = FILE_NAME_ROOT+ "img/";
    String FILE_NAME_LOG = FILE_NAME_ROOT+ "Log/";
    String FILE_NAME_APK = FILE_NAME_ROOT+ "apk/";
    String FILE_NAME_ERROR = FILE_NAME_ROOT+ "errorLog/";
    /**
     * Nested one level deeper, inside the error-log folder.
     */
    String FILE_PRINT_ERROR = FILE_NAME_ERROR+ "errorPrint/";

}

/*
 * Wraps a version check reply: a status, the version details and an encoding string.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;

public class VersionApi_getInfoBean implements Serializable {
    public StatusBean status;
    public VersionApi_getInfo data;
    public String encoding;

    /**
     * A non-static inner class, so each instance holds its enclosing bean, which Java
     * serialization writes out with it.
     */
    public class VersionApi_getInfo implements Serializable {
        /**
         * code	版本号
         * ifmust	版本升级是否强制
         * description	描述
         * iosop	手机类型
         * appUrl	安装包地址
         */
        public String code;
        public String ifmust;
        public String description;
        public String iosop;
        public String appUrl;
    }

}

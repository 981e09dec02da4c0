/*
 * Holds the favourites response: a status, an encoding, and a data block that splits items into
 * marked and unmarked lists, next to a tag message.
 */
package com.selrovia.hospital.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏项目--全部接口
 */
public class MarkBeanList {
    public MarkBeanData data;
    public String encoding;
    public StatusBean status;

    /**
     * Prints only data, which shows as default object text because MarkBeanData has no toString.
     */
    @Override
    public String toString() {
        return "PatientInfo{" +
                "data=" + data +
                '}';
    }

    public class MarkBeanData {
        public String tagmsg;
        /**
         * Both lists start empty, so a MarkBeanData built in code can be looped over without a
         * null check.
         */
        public List<MarkBean> marked = new ArrayList<>();
        public List<MarkBean> unmarked = new ArrayList<>();
    }

    public class MarkBean {
        public String id;
        public int ismark;
        public int subtype;
        public String uid;
        public String value;

        @Override
        public String toString() {
            return "MarkBean{" +
                    "id='" + id + '\'' +
                    ", ismark=" + ismark +
                    ", subtype=" + subtype +
                    ", uid='" + uid + '\'' +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}

/*
 * Holds a list of articles plus an encoding string and a status; each article carries listing data
 * and a nested hospital reference.
 */
package com.selrovia.hospital.bean;

import com.selrovia.hospital.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleBeanList implements Serializable{
    public String encoding;
    public StatusBean status;
    /**
     * Starts as an empty list, so a fresh instance can be iterated without a null check.
     */
    public List<ArticleBean> data = new ArrayList<>();

    /**
     * Inner, not static, so each ArticleBean instance is tied to an enclosing ArticleBeanList.
     */
    public class ArticleBean {
        public Date addtime;
        public long clicknum;
        public String digest;
        public hospital hospital;
        public String listimg;
        public String source;
        public String title;
        public int id;
        public int wzshow;

        @Override
        public String
        toString() {
            // Reads hospital.hospitalid and hospital.hospitalname directly, so hospital must be
            // non-null or this throws NullPointerException.
            return "ArticleBean{" +
                    "addtime=" + addtime +
                    ", clicknum=" + clicknum +
                    ", hospitalid='" + StringUtils.getString(hospital.hospitalid) + '\'' +
                    ", hospitalname='" + StringUtils.getString(hospital.hospitalname) + '\'' +
                    ", listimg='" + listimg + '\'' +
                    ", source='" + source + '\'' +
                    ", title='" + title + '\'' +
                    ", id=" + id +
                    ", digest='" + digest + '\'' +
                    ", wzshow=" + wzshow +
                    '}';
        }

        public class hospital {
            public String hospitalname;
            public String hospitalid;
        }
    }
}

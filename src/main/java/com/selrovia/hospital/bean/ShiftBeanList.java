/*
 * Serializable list wrapper holding ShiftBean entries in a data list that starts empty; unlike the
 * other list beans here, it has no status or encoding field. ShiftBean is a non-static inner
 * class, so each entry references its ShiftBeanList.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShiftBeanList implements Serializable{

    public List<ShiftBean> data = new ArrayList<>();

    public class ShiftBean implements Serializable {

        public int swrid;
        public String hospitalid;
        public String ksid;
        public long time01;
        public long time02;
        public String personid;
        public long addtime;
        public int bloodnum;

        /**
         * The times are printed as raw long numbers, not as formatted dates.
         */
        @Override
        public String toString() {
            return "ShiftBean{" +
                    "swrid=" + swrid +
                    ", hospitalid='" + hospitalid + '\'' +
                    ", ksid='" + ksid + '\'' +
                    ", time01=" + time01 +
                    ", time02=" + time02 +
                    ", doctid=" + personid +
                    ", bloodnum=" + bloodnum +
                    ", addtime=" + addtime +
                    '}';
        }
    }
}

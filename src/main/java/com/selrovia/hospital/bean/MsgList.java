/*
 * Holds a response made of a status, an encoding and a list of items. Each item has a msgnum
 * string, a type, ids for doctor, hospital and department, and two integer eat fields.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MsgList implements Serializable {
    public List<MsgBean> data = new ArrayList<>();
    public String encoding;
    public StatusBean status;

    /**
     * Prints data through List.toString, which in turn calls MsgBean.toString for every item.
     */
    @Override
    public String toString() {
        return "MsgList{" +
                "data=" + data +
                ", encoding='" + encoding + '\'' +
                ", status=" + status +
                '}';
    }

    public class MsgBean implements Serializable {
        public String msgnum;//0忽略值条,1.1>hba1c>=0.5则颜色值为color_flag_yellow,2.Hba1c>=1 则颜色值为color_flag_orange,3.Hba1c>1则颜色值为color_flag_red4.病历完整内容
        public String type;
        /**
         * These three ids start as empty strings, so a bean built in code prints and concatenates
         * them as '' instead of null.
         */
        public String doctid = "";
        public String hospitalid = "";
        public String ksid = "";
        public int eatid;
        public int eatmarktype;

        @Override
        public String toString() {
            return "MsgBean{" +
                    "msgnum='" + msgnum + '\'' +
                    ", type='" + type + '\'' +
                    ", doctid='" + doctid + '\'' +
                    ", hospitalid='" + hospitalid + '\'' +
                    ", ksid='" + ksid + '\'' +
                    ", eatid=" + eatid +
                    ", eatmarktype=" + eatmarktype +
                    '}';
        }
    }
}

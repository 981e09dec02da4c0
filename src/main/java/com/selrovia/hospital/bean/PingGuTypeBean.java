/*
 * Question model like PingGuType but not Serializable, holding an id, two names and a list of
 * AnswerBean choices, each with its own checked flag. It also carries Android view state: ViewItem
 * keeps a list of ViewHolder objects, each pairing two TextView references. AnswerBean, ViewItem
 * and ViewHolder are all non-static inner classes, so an AnswerBean needs a PingGuTypeBean and a
 * ViewHolder needs a ViewItem, created with outer.new.
 */
package com.selrovia.hospital.bean;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PingGuTypeBean {


    private String questionId;

    private String chinaName;

    private String englishName;
    private List<AnswerBean> answer;

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String english) {
        this.englishName = english;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String id) {
        this.questionId = id;
    }

    public PingGuTypeBean() {
    }

    public String getChinaName() {
        return chinaName;
    }

    public void setChinaName(String chinaName) {
        this.chinaName = chinaName;
    }

    /**
     * Returns the stored list reference, and setAnswer stores the caller's list as is, so both
     * sides share one list.
     */
    public List<AnswerBean> getAnswer() {
        return answer;
    }

    public void setAnswer(List<AnswerBean> answer) {
        this.answer = answer;
    }

    public class AnswerBean {
        private String choosetype;
        private String answerId;
        private String answercontent;

        /**
         * Defaults to false; it is read with isChecked() and written with setChecked(boolean).
         */
        private boolean isChecked;

        public String getChoosetype() {
            return choosetype;
        }

        public void setChoosetype(String choosetype) {
            this.choosetype = choosetype;
        }

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public String getAnswercontent() {
            return answercontent;
        }

        public void setAnswercontent(String answercontent) {
            this.answercontent = answercontent;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean check) {
            isChecked = check;
        }
    }

    public class ViewItem{
        /**
         * Starts as an empty ArrayList; setListVh swaps in the caller's list instead of copying
         * it.
         */
        List<ViewHolder> listVh=new ArrayList<ViewHolder>();
        public List<ViewHolder> getListVh() {
            return listVh;
        }
        public void setListVh(List<ViewHolder> listVh) {
            this.listVh = listVh;
        }

        public class ViewHolder{
            private TextView txt_square;
            private TextView txt1;
            /**
             * Leaves both TextView references null until the setters are called.
             */
            public ViewHolder() {
            }
            public ViewHolder(TextView txt_square, TextView txt1) {
                this.txt_square = txt_square;
                this.txt1 = txt1;
            }

            public TextView getTxt_square() {
                return txt_square;
            }

            public void setTxt_square(TextView txt_square) {
                this.txt_square = txt_square;
            }

            public TextView getTxt1() {
                return txt1;
            }

            public void setTxt1(TextView txt1) {
                this.txt1 = txt1;
            }
        }
    }
}

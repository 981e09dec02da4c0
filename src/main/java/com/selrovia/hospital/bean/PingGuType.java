/*
 * Serializable model of one question and its answer choices, plus public fields that record what
 * was picked or typed for it. Each AnswerBean in the answer list also carries its own isSelect
 * flag and itemEditStr text alongside its String data, so a question and its current input travel
 * together as one object. AnswerBean is a static nested class, so it can be created without a
 * PingGuType.
 */
package com.selrovia.hospital.bean;

import java.io.Serializable;
import java.util.List;

public class PingGuType  implements Serializable{


    private String questionId;

    private String chinaName;
    private String questiontype;
    private String englishName;
    private List<AnswerBean> answer;


    /**
     * Starts as an empty string rather than null, as do titleEditStr and selectCuoShi, so reading
     * them needs no null check unless a caller stores null.
     */
    public String selectAnswerId="";

    public String titleEditStr ="";

    /**
     * The accessors are named QuestionType, while the field is questiontype.
     */
    public String getQuestionType() {
        return questiontype;
    }

    public void setQuestionType(String questiontype) {
        this.questiontype = questiontype;
    }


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

    public PingGuType() {
    }

    public String getChinaName() {
        return chinaName;
    }

    public void setChinaName(String chinaName) {
        this.chinaName = chinaName;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object; setAnswer
     * likewise keeps the reference it is given.
     */
    public List<AnswerBean> getAnswer() {
        return answer;
    }

    public void setAnswer(List<AnswerBean> answer) {
        this.answer = answer;
    }

    public static class AnswerBean implements Serializable  {
        private String choosetype;
        private String core="";
        private String answerId;
        private String answercontent;

        public boolean isSelect;
        public String itemEditStr ="";
        public String getChoosetype() {
            return choosetype;
        }

        public void setChoosetype(String choosetype) {
            this.choosetype = choosetype;
        }

        public String getCore() {
            return core;
        }

        public void setCore(String core) {
            this.core = core;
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
    }


    public String selectCuoShi="";
}

/*
 * Groups DealBean records into three lists, dealling, deal and nodeal, each set and read on its
 * own through its accessors. A DealBean is a flat set of String values that includes its own state
 * field. Nothing here checks that an entry's state matches the list it sits in, or that a record
 * appears in only one list. All three lists are null until set.
 */
package com.selrovia.hospital.bean;

import java.util.List;

public class returnVisitApi_getReturnVisit {

    private List<DealBean> dealling;
    private List<DealBean> deal;
    private List<DealBean> nodeal;

    public List<DealBean> getDealling() {
        return dealling;
    }

    public void setDealling(List<DealBean> dealling) {
        this.dealling = dealling;
    }

    public List<DealBean> getDeal() {
        return deal;
    }

    public void setDeal(List<DealBean> deal) {
        this.deal = deal;
    }

    public List<DealBean> getNodeal() {
        return nodeal;
    }

    public void setNodeal(List<DealBean> nodeal) {
        this.nodeal = nodeal;
    }

    /**
     * A static nested class, so DealBean objects can be created without an outer instance, and the
     * same type serves all three lists.
     */
    public static class DealBean {
        private String doctname;
        private String doctid;
        /**
         * addtime is kept as plain text rather than a Date, so any date comparison needs the
         * caller to parse it first.
         */
        private String addtime;
        private String patientid;
        private String state;
        private String uhid;
        private String rtid;
        private String pantientname;

        public String getKsid() {
            return ksid;
        }

        public void setKsid(String ksid) {
            this.ksid = ksid;
        }

        /**
         * Declared after its accessors. Java resolves fields regardless of their position, so
         * getKsid and setKsid work as written.
         */
        private String ksid;

        public String getDoctname() {
            return doctname;
        }

        public void setDoctname(String doctname) {
            this.doctname = doctname;
        }

        public String getDoctid() {
            return doctid;
        }

        public void setDoctid(String doctid) {
            this.doctid = doctid;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }

        public String getPatientid() {
            return patientid;
        }

        public void setPatientid(String patientid) {
            this.patientid = patientid;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getUhid() {
            return uhid;
        }

        public void setUhid(String uhid) {
            this.uhid = uhid;
        }

        public String getRtid() {
            return rtid;
        }

        public void setRtid(String rtid) {
            this.rtid = rtid;
        }

        public String getPantientname() {
            return pantientname;
        }

        public void setPantientname(String pantientname) {
            this.pantientname = pantientname;
        }
    }
}

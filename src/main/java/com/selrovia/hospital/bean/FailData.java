package com.selrovia.hospital.bean;

import java.util.Date;

/**
 * One entry of the list of readings the server failed to save: the patient and the upload time
 * of the reading.
 */
public class FailData {
    public String uid;//病人ID
    public Date addtime;//数据上传时间
}

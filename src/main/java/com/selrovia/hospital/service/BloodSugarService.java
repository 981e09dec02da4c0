/*
 * Stores blood sugar readings in the local SQLite table bloodsugar and reads them back for upload,
 * through one MySqliteOpenHelper owned by a lazily created singleton. Rows are written either in
 * bulk, in one transaction with a compiled insert, or one at a time through ContentValues. The
 * database's row key baseid is what later deletes and updates target. Two sync streams are tracked
 * by the columns iscommit and eatmarkcommit: the getSybc readers collect rows whose flag is 0, and
 * the update methods set a flag to 1 for one baseid or for every pending row. Most public methods
 * are synchronized on the singleton, and a database handle is obtained per call rather than kept
 * open.
 */
package com.selrovia.hospital.service;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.EattingMsg;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.MySqliteOpenHelper;
import com.selrovia.hospital.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The private constructor forces callers through getIntance, so every caller shares one helper and
 * the synchronized methods serialize on this single instance.
 */
public class BloodSugarService {
    /**
     * Set on the first getIntance call and kept for the life of the process.
     */
    private static BloodSugarService instance;
    /**
     * Source of the database handles for the writers, the deleters, getAll and the updaters; the
     * three getSybc readers build their own helper instead.
     */
    private MySqliteOpenHelper helper;
    final String TAG = "BloodSugarService";
    //测量血糖
    public static final int BLOODSUGAR = 0;
    //血糖标记
    public static final int EATMARK = 1;
    private String TABLENUM2 = "eatmark";
    private BloodSugarService(Context context) {
        helper = new MySqliteOpenHelper(context);
    }

    /**
     * Lazily creates the singleton. Only the Context passed on the first call reaches the helper;
     * later Context arguments are ignored.
     */
    public static BloodSugarService getIntance(Context context) {
        if (instance == null) {
            instance = new BloodSugarService(context);
        }
        return instance;
    }

    /**
     * 批量增加
     */
    public synchronized void addAll(List<BloodSugarBean> listSugar) {
        // Every row of the batch shares this one transaction, so the whole list commits or none of
        // it does.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        // Compiled once and re-bound for each row. The 35 placeholders follow the column list in
        // order, so bind index n always fills the nth column: 1 is id, 22 is eatmarkcommit, 35 is
        // wandaihao. valuetype and timeflag are not among the columns here, unlike in add.
        SQLiteStatement sql = db.compileStatement("insert into bloodsugar(id,uid,testtime,subtype,value,savetime,addtime,testday,doctid," +
                "bednumber,name,inhosnumber,doctname,yytime,status,iscommit,addsf,devicetype,eatid,remindertime,tjtime," +
                "eatmarkcommit,hospitalid,ksid,alerttype,uhid,description,dmstatus,addname,sex,age,serialnumber,patienthisid," +
                "pizhus,wandaihao) values" +
                "(?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?)");
        // The finally block releases the statement, ends the transaction and closes the handle
        // even when a bind or insert throws; in that case setTransactionSuccessful is never
        // reached and endTransaction rolls back every row already inserted.
        try {
        // Scratch value reset to "" before each optional text field, because Android's bindString
        // throws IllegalArgumentException on a null value.
        String valueStr = "";
        // Created once per call and reused for every row; the pattern is day precision only.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Each bean receives its new baseid as it is inserted, so the caller's list carries the
        // keys once the method returns.
        for (BloodSugarBean item : listSugar) {
            sql.bindLong(1, item.id);//id
            // uid, hospitalid and ksid are bound without the empty-string default, so they must be
            // non-null for the batch to go through.
            sql.bindString(2, item.uid);//uid
            sql.bindLong(3, item.testtime);//testtime
            sql.bindLong(4, item.subtype);//subtype
            valueStr = "";
            // TextUtils.isEmpty is true for both null and "", so either binds "".
            if (!TextUtils.isEmpty(item.bloodSugarValue)) {
                valueStr = item.bloodSugarValue;
            }
            sql.bindString(5, valueStr);//value
            sql.bindLong(6, item.savetime);//savetime
            sql.bindLong(7, item.addtime);//addtime
            //保存日期
            valueStr = "";
            // testday is normalized by a parse and format round trip: a day written without zero
            // padding comes back zero padded, and text after the day part, such as a time, is
            // dropped because parse reads only a leading match. Text that cannot be parsed at all
            // logs a stack trace and binds "", so the row is still inserted.
            if (!TextUtils.isEmpty(item.testday)) {
                try {
                    Date date = sdf.parse(item.testday);
                    valueStr = sdf.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            sql.bindString(8, valueStr);//testday
            valueStr = "";
            if (!TextUtils.isEmpty(item.doctid)) {
                valueStr = item.doctid;
            }
            sql.bindString(9, valueStr);//doctid
            valueStr = "";
            sql.bindString(10, StringUtils.getString(item.bednumber));//bednumber
            valueStr = "";
            if (!TextUtils.isEmpty(item.name)) {
                valueStr = item.name;
            }
            sql.bindString(11, valueStr);//name
            valueStr = "";
            if (!TextUtils.isEmpty(item.inhosnumber)) {
                valueStr = item.inhosnumber;
            }
            sql.bindString(12, valueStr);//inhosnumber
            valueStr = "";
            if (!TextUtils.isEmpty(item.doctname)) {
                valueStr = item.doctname;
            }
            sql.bindString(13, valueStr);//doctname

            sql.bindLong(14, item.yytime);//yytime

            sql.bindLong(15, item.status);//status
            sql.bindLong(16, item.iscommit);//iscommit
            sql.bindLong(17, item.addsf);//addsf
            valueStr = "";
            if (!TextUtils.isEmpty(item.devicetype)) {
                valueStr = item.devicetype;
            }
            sql.bindString(18, valueStr);//devicetype
            //血糖标记
            sql.bindLong(19, item.eatid);//eatid
            sql.bindLong(20, item.remindertime);//remindertime
            sql.bindLong(21, item.tjtime);//tjtime
            sql.bindLong(22, item.eatmarkcommit);//eatmarkcommit
            sql.bindString(23, item.hospitalid);//hospitalid
            sql.bindString(24, item.ksid);//ksid
            sql.bindLong(25, item.alerttype);//alerttype
            sql.bindLong(26, item.uhid);//uhid
            // description is numeric on the bean and is stored with bindLong.
            sql.bindLong(27, item.description);//description
            sql.bindString(28, StringUtils.getString(item.dmstatus));//dmstatus
            sql.bindString(29, StringUtils.getString(item.addName));//addName
            sql.bindString(30, StringUtils.getString(item.sex));//sex
            sql.bindString(31, StringUtils.getString(item.age));//age
            valueStr = "";
            if (!TextUtils.isEmpty(item.serialNumber)) {
                valueStr = item.serialNumber;
            }
            sql.bindString(32, valueStr);
            valueStr = "";
            if (!TextUtils.isEmpty(item.patientHISId)) {
                valueStr = item.patientHISId;
            }
            sql.bindString(33, valueStr);
            //陪诊
            sql.bindString(34, StringUtils.getString(item.pizhus));//pizhus
            sql.bindString(35, StringUtils.getString(item.wandaihao));//wandaihao

            // executeInsert returns the new row id, or -1 if the insert did not happen; the value
            // is written back into the bean's baseid for later delete and update calls.
            item.baseid = sql.executeInsert();
        }
        // Reached only after every row was inserted without an exception, so the commit covers the
        // full list.
        db.setTransactionSuccessful();
        } finally {
            sql.close();
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Empties the whole bloodsugar table. No other table is touched and the row count is not
     * returned.
     */
    public synchronized void deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("bloodsugar", null, null);
        db.close();
    }

    /**
     * 增加单条
     */
    public synchronized long add(BloodSugarBean bloodSugarBean, int sugerOrEatmark) {
        // Stays 0 when the bean is null; otherwise it becomes the new row id, or -1 when
        // SQLiteDatabase.insert fails.
        long result = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (bloodSugarBean != null) {
            values.put("id", bloodSugarBean.id);
            values.put("uid", bloodSugarBean.uid);
            values.put("uhid", bloodSugarBean.uhid);
            values.put("testtime", bloodSugarBean.testtime);
            values.put("subtype", bloodSugarBean.subtype);//subtype
            values.put("value", bloodSugarBean.bloodSugarValue);//value
            values.put("savetime", bloodSugarBean.savetime);//savetime
            values.put("addtime", bloodSugarBean.addtime);//addtime
            values.put("testday", bloodSugarBean.testday);//testday
            values.put("doctid", bloodSugarBean.doctid);//doctid
            values.put("bednumber", bloodSugarBean.bednumber);//bednumber
            values.put("name", bloodSugarBean.name);//name
            values.put("inhosnumber", bloodSugarBean.inhosnumber);//inhosnumber
            values.put("doctname", bloodSugarBean.doctname);//doctname

            values.put("yytime", bloodSugarBean.yytime);//yytime

            values.put("status", bloodSugarBean.status);//status
            // Only the commit flag for the chosen stream is written. With BLOODSUGAR,
            // eatmarkcommit is left out of the insert, with EATMARK iscommit is, and any other
            // number writes neither flag.
            if (sugerOrEatmark == BLOODSUGAR) {
                values.put("iscommit", bloodSugarBean.iscommit);//iscommit
            } else if (sugerOrEatmark == EATMARK) {
                values.put("eatmarkcommit", bloodSugarBean.eatmarkcommit);//eatmarkcommit
            }
            // valuetype is written by this single-row path but not by addAll.
            values.put("valuetype", bloodSugarBean.valuetype);//valuetype

            values.put("addsf", bloodSugarBean.addsf);//addsf
            values.put("devicetype", bloodSugarBean.devicetype);//devicetype
            values.put("hospitalid", bloodSugarBean.hospitalid);//hospitalid
            values.put("ksid", bloodSugarBean.ksid);//ksid
            values.put("alerttype", bloodSugarBean.alerttype);//alerttype
            values.put("addname", bloodSugarBean.addName);//addName
            //血糖标记
            values.put("eatid", bloodSugarBean.eatid);//eatid
            values.put("remindertime", bloodSugarBean.remindertime);//remindertime
            values.put("tjtime", bloodSugarBean.tjtime);//tjtime
            values.put("description", bloodSugarBean.description);//description
            values.put("dmstatus", StringUtils.getString(bloodSugarBean.dmstatus));//dmstatus
            values.put("age", StringUtils.getString(bloodSugarBean.age));//age
            values.put("sex", StringUtils.getString(bloodSugarBean.sex));//sex
            values.put("serialnumber", StringUtils.getString(bloodSugarBean.serialNumber));
            values.put("patienthisid", StringUtils.getString(bloodSugarBean.patientHISId));
            //陪诊
            values.put("pizhus", StringUtils.getString(bloodSugarBean.pizhus));//pizhus
            values.put("wandaihao", StringUtils.getString(bloodSugarBean.wandaihao));//wandaihao

            // The handle is closed only inside this branch.
            result += db.insert("bloodsugar", null, values);
            db.close();
        }
        return result;
    }

    /**
     * Deletes the row with this key and returns the number of rows removed, 0 when no row matches;
     * the key is passed as a text argument.
     */
    public synchronized int delete(long baseid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int result = db.delete("bloodsugar", " baseid=?", new String[]{baseid + ""});
        db.close();
        return result;
    }

    /**
     * Deletes every listed bean's row with one statement. A null or empty list returns without
     * opening the database.
     */
    public synchronized void deleteAllList(List<BloodSugarBean> baseIdList) {
        if (baseIdList != null && baseIdList.size() > 0) {
            StringBuffer s = new StringBuffer();
            int i = 1;
            for (BloodSugarBean bean : baseIdList) {
                // The counter detects the last bean so it gets no trailing " or "; for beans with
                // baseid 4, 7 and 9 the clause is "baseid=4 or baseid=7 or baseid=9".
                if (i == baseIdList.size()) {
                    s.append("baseid=" + bean.baseid);
                } else {
                    s.append("baseid=" + bean.baseid + " or ");
                }
                i++;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            // execSQL reports no count, so callers cannot learn how many rows matched.
            db.execSQL("DELETE FROM bloodsugar WHERE " + s.toString());
            db.close();
        }
    }

    /**
     * Maps every row of the table to a bean. The result is an empty list for an empty table and is
     * null only if the query returns no cursor.
     */
    public synchronized List<BloodSugarBean> getAll() {
        List<BloodSugarBean> list = null;
        //创建存储的数据库对象
        SQLiteDatabase db = helper.getReadableDatabase();
        //查询所有的数据
        Cursor cursor = db.query("bloodsugar", null, null, null, null, null, null);
        if (cursor != null) {
            list = new ArrayList<BloodSugarBean>();
            // The loop ends on the first moveToNext that finds no further row.
            while (cursor != null && !cursor.isClosed()) {
                if (!cursor.moveToNext()) {//无数据
                    break;
                }
                BloodSugarBean bean = new BloodSugarBean();
                // Column indexes are looked up by name on every row, so the mapping does not
                // depend on the table's column order.
                bean.baseid = cursor.getInt(cursor.getColumnIndex("baseid"));
                bean.id = cursor.getInt(cursor.getColumnIndex("id"));
                bean.uid = cursor.getString(cursor.getColumnIndex("uid"));
                bean.uhid = cursor.getLong(cursor.getColumnIndex("uhid"));
                bean.testtime = cursor.getLong(cursor.getColumnIndex("testtime"));
                bean.subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
                bean.bloodSugarValue = cursor.getString(cursor.getColumnIndex("value"));
                bean.timeFlag = cursor.getLong(cursor.getColumnIndex("timeflag"));
                bean.addtime = cursor.getLong(cursor.getColumnIndex("addtime"));
                bean.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
                bean.testday = cursor.getString(cursor.getColumnIndex("testday"));
                bean.doctid = cursor.getString(cursor.getColumnIndex("doctid"));
                bean.bednumber = cursor.getString(cursor.getColumnIndex("bednumber"));
                bean.inhosnumber = cursor.getString(cursor.getColumnIndex("inhosnumber"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.doctname = cursor.getString(cursor.getColumnIndex("doctname"));
                bean.yytime = cursor.getLong(cursor.getColumnIndex("yytime"));
                bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                bean.iscommit = cursor.getInt(cursor.getColumnIndex("iscommit"));
                bean.eatmarkcommit = cursor.getInt(cursor.getColumnIndex("eatmarkcommit"));
                bean.valuetype = cursor.getInt(cursor.getColumnIndex("valuetype"));
                bean.devicetype = cursor.getString(cursor.getColumnIndex("devicetype"));
                bean.addsf = cursor.getInt(cursor.getColumnIndex("addsf"));
                bean.hospitalid = cursor.getString(cursor.getColumnIndex("hospitalid"));
                bean.ksid = cursor.getString(cursor.getColumnIndex("ksid"));
                //血糖标记
                bean.remindertime = cursor.getLong(cursor.getColumnIndex("remindertime"));
                bean.tjtime = cursor.getLong(cursor.getColumnIndex("tjtime"));
                bean.eatid = cursor.getInt(cursor.getColumnIndex("eatid"));
                bean.addName = cursor.getString(cursor.getColumnIndex("addname"));
                bean.alerttype = cursor.getInt(cursor.getColumnIndex("alerttype"));
                bean.description = cursor.getInt(cursor.getColumnIndex("description"));
                bean.dmstatus = cursor.getString(cursor.getColumnIndex("dmstatus"));
                bean.sex = cursor.getString(cursor.getColumnIndex("sex"));
                bean.age = cursor.getString(cursor.getColumnIndex("age"));
                bean.serialNumber = cursor.getString(cursor.getColumnIndex("serialnumber"));
                bean.patientHISId = cursor.getString(cursor.getColumnIndex("patienthisid"));
                //陪诊
                bean.pizhus = cursor.getString(cursor.getColumnIndex("pizhus"));
                bean.wandaihao = cursor.getString(cursor.getColumnIndex("wandaihao"));
                //陪诊结束
                list.add(bean);
            }
        }
        // The cursor is closed only after the loop has consumed every row.
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Returns the rows still waiting for upload, those whose iscommit is 0. Such a row leaves this
     * result once updateIscommitById or updateSyncData sets the flag to 1. Unlike getAll,
     * dmstatus, sex and age are not copied into the beans.
     */
    public synchronized List<BloodSugarBean> getSybcData() {
        List<BloodSugarBean> list = null;
        //创建存储的数据库对象
        SQLiteDatabase db = new MySqliteOpenHelper(BaseApplication.getAppContext()).getReadableDatabase();
        //查询未同步的数据
        Cursor cursor = db.query("bloodsugar", null, " iscommit= " + 0 + " ", null, null, null, null);
        if (cursor != null) {
            list = new ArrayList<BloodSugarBean>();
            while (cursor.moveToNext()) {
                BloodSugarBean bean = new BloodSugarBean();
                bean.baseid = cursor.getInt(cursor.getColumnIndex("baseid"));
                bean.id = cursor.getInt(cursor.getColumnIndex("id"));
                bean.uid = cursor.getString(cursor.getColumnIndex("uid"));
                bean.uhid = cursor.getLong(cursor.getColumnIndex("uhid"));
                bean.testtime = cursor.getLong(cursor.getColumnIndex("testtime"));
                bean.subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
                bean.bloodSugarValue = cursor.getString(cursor.getColumnIndex("value"));
                bean.timeFlag = cursor.getLong(cursor.getColumnIndex("timeflag"));
                bean.addtime = cursor.getLong(cursor.getColumnIndex("addtime"));
                bean.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
                bean.testday = cursor.getString(cursor.getColumnIndex("testday"));
                bean.doctid = cursor.getString(cursor.getColumnIndex("doctid"));
                bean.bednumber = cursor.getString(cursor.getColumnIndex("bednumber"));
                bean.inhosnumber = cursor.getString(cursor.getColumnIndex("inhosnumber"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.doctname = cursor.getString(cursor.getColumnIndex("doctname"));
                bean.yytime = cursor.getLong(cursor.getColumnIndex("yytime"));
                bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                bean.iscommit = cursor.getInt(cursor.getColumnIndex("iscommit"));
                bean.eatmarkcommit = cursor.getInt(cursor.getColumnIndex("eatmarkcommit"));
                bean.valuetype = cursor.getInt(cursor.getColumnIndex("valuetype"));
                bean.devicetype = cursor.getString(cursor.getColumnIndex("devicetype"));
                bean.addsf = cursor.getInt(cursor.getColumnIndex("addsf"));
                bean.hospitalid = cursor.getString(cursor.getColumnIndex("hospitalid"));
                bean.ksid = cursor.getString(cursor.getColumnIndex("ksid"));
                //血糖标记
                bean.remindertime = cursor.getLong(cursor.getColumnIndex("remindertime"));
                bean.tjtime = cursor.getLong(cursor.getColumnIndex("tjtime"));
                bean.eatid = cursor.getInt(cursor.getColumnIndex("eatid"));
                bean.addName = cursor.getString(cursor.getColumnIndex("addname"));
                bean.alerttype = cursor.getInt(cursor.getColumnIndex("alerttype"));
                bean.description = cursor.getInt(cursor.getColumnIndex("description"));
                bean.serialNumber = cursor.getString(cursor.getColumnIndex("serialnumber"));
                bean.patientHISId = cursor.getString(cursor.getColumnIndex("patienthisid"));
                //陪诊
                bean.pizhus = cursor.getString(cursor.getColumnIndex("pizhus"));
                bean.wandaihao = cursor.getString(cursor.getColumnIndex("wandaihao"));
                //陪诊结束
                list.add(bean);
            }
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Same mapping as getSybcData, but it selects rows whose eatmarkcommit is 0, and description
     * is also left unset on the beans.
     */
    public synchronized List<BloodSugarBean> getSybcEatData() {
        List<BloodSugarBean> list = null;
        //创建存储的数据库对象
        SQLiteDatabase db = new MySqliteOpenHelper(BaseApplication.getAppContext()).getReadableDatabase();
        //查询未同步标记的数据
        Cursor cursor = db.query("bloodsugar", null, " eatmarkcommit= " + 0 + " ", null, null, null, null);
        if (cursor != null) {
            list = new ArrayList<BloodSugarBean>();
            while (cursor.moveToNext()) {
                BloodSugarBean bean = new BloodSugarBean();
                bean.baseid = cursor.getInt(cursor.getColumnIndex("baseid"));
                bean.id = cursor.getInt(cursor.getColumnIndex("id"));
                bean.uid = cursor.getString(cursor.getColumnIndex("uid"));
                bean.uhid = cursor.getLong(cursor.getColumnIndex("uhid"));
                bean.testtime = cursor.getLong(cursor.getColumnIndex("testtime"));
                bean.subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
                bean.bloodSugarValue = cursor.getString(cursor.getColumnIndex("value"));
                bean.timeFlag = cursor.getLong(cursor.getColumnIndex("timeflag"));
                bean.addtime = cursor.getLong(cursor.getColumnIndex("addtime"));
                bean.savetime = cursor.getLong(cursor.getColumnIndex("savetime"));
                bean.testday = cursor.getString(cursor.getColumnIndex("testday"));
                bean.doctid = cursor.getString(cursor.getColumnIndex("doctid"));
                bean.bednumber = cursor.getString(cursor.getColumnIndex("bednumber"));
                bean.inhosnumber = cursor.getString(cursor.getColumnIndex("inhosnumber"));
                bean.name = cursor.getString(cursor.getColumnIndex("name"));
                bean.doctname = cursor.getString(cursor.getColumnIndex("doctname"));
                bean.yytime = cursor.getLong(cursor.getColumnIndex("yytime"));

                bean.status = cursor.getInt(cursor.getColumnIndex("status"));
                bean.iscommit = cursor.getInt(cursor.getColumnIndex("iscommit"));
                bean.eatmarkcommit = cursor.getInt(cursor.getColumnIndex("eatmarkcommit"));
                bean.valuetype = cursor.getInt(cursor.getColumnIndex("valuetype"));
                bean.devicetype = cursor.getString(cursor.getColumnIndex("devicetype"));
                bean.addsf = cursor.getInt(cursor.getColumnIndex("addsf"));
                bean.hospitalid = cursor.getString(cursor.getColumnIndex("hospitalid"));
                bean.ksid = cursor.getString(cursor.getColumnIndex("ksid"));
                //血糖标记
                bean.remindertime = cursor.getLong(cursor.getColumnIndex("remindertime"));
                bean.tjtime = cursor.getLong(cursor.getColumnIndex("tjtime"));
                bean.eatid = cursor.getInt(cursor.getColumnIndex("eatid"));
                bean.addName = cursor.getString(cursor.getColumnIndex("addname"));
                bean.alerttype = cursor.getInt(cursor.getColumnIndex("alerttype"));
                bean.serialNumber = cursor.getString(cursor.getColumnIndex("serialnumber"));
                bean.patientHISId = cursor.getString(cursor.getColumnIndex("patienthisid"));
                //陪诊
                bean.pizhus = cursor.getString(cursor.getColumnIndex("pizhus"));
                bean.wandaihao = cursor.getString(cursor.getColumnIndex("wandaihao"));
                //陪诊结束
                list.add(bean);
            }
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Builds one upload message per distinct combination of uid, bednumber, remindertime,
     * hospitalid and ksid among rows whose eatmarkcommit is 0. For example, three pending rows for
     * one patient, two with one reminder time and one with another, yield two messages.
     */
    public synchronized List<EattingMsg> getSybcEatMarkData() {
        List<EattingMsg> list = null;
        //创建存储的数据库对象
        SQLiteDatabase db = new MySqliteOpenHelper(BaseApplication.getAppContext()).getReadableDatabase();
        //按患者和提醒时间分组查询未同步标记的数据
        Cursor cursor = db.rawQuery("select uid,uhid,bednumber,remindertime,hospitalid,ksid from bloodsugar where " +
                "eatmarkcommit" + "=" + 0 + " group by uid,bednumber,remindertime,hospitalid,ksid", null);
        if (cursor != null) {
            list = new ArrayList<EattingMsg>();
            while (cursor.moveToNext()) {
                EattingMsg bean = new EattingMsg();
                bean.uid = cursor.getString(cursor.getColumnIndex("uid"));
                bean.uhid = cursor.getString(cursor.getColumnIndex("uhid"));
                // bednumber is read with getInt, so a stored text value that is not numeric comes
                // back as 0.
                bean.bednumber = cursor.getInt(cursor.getColumnIndex("bednumber"));
                bean.remindertime = cursor.getLong(cursor.getColumnIndex("remindertime"));
                // The meal time sent is the reminder time itself.
                bean.eattime = bean.remindertime;
                bean.hospitalid = cursor.getString(cursor.getColumnIndex("hospitalid"));
                bean.ksid = cursor.getString(cursor.getColumnIndex("ksid"));
                // addid and shenfen come from the BaseApplication statics at the moment of the
                // call, not from the stored rows; type is always 1.
                bean.addid = BaseApplication.useid;
                bean.shenfen = BaseApplication.newRoled;
                bean.type = 1;
                list.add(bean);
            }
        }
        cursor.close();
        db.close();
        return list;
    }

    // 更新数据陪诊信息
    public synchronized int updatePiZhus(long baseid, String pizhus) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("pizhus", pizhus);
        int result = db.update("bloodsugar", cv, " baseid=?", new String[]{baseid + ""});
        db.close();
        return result;
    }

    // 更新数据iscommit
    public int updateIscommitById(String TABLENUM, long baseid) {
        return updateIscommitById(TABLENUM, "iscommit", 1, baseid);
    }

    // 更新eatmarks数据
    public int updateEatmarkcommitById(String TABLENUM, long baseid) {
        return updateIscommitById(TABLENUM, "eatmarkcommit", 1, baseid);
    }

    // 更新数据
    public synchronized int updateIscommitById(String TABLENUM, String field, int value, long baseid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(field, value);
        int result = db.update(TABLENUM, cv, " baseid=?", new String[]{baseid + ""});
        db.close();
        return result;
    }

    // 更新数据
    public synchronized int updateIscommitById(String TABLENUM, List<FieldValues> values, long baseid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        for (FieldValues item : values) {
            setFieldValue(cv, item);
        }
        int result = db.update(TABLENUM, cv, " baseid=?", new String[]{baseid + ""});
        db.close();
        return result;
    }

    // 更新数据
    public synchronized int updateEatmarkcommitById(String TABLENUM, List<FieldValues> values, String uid) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        for (FieldValues item : values) {
            setFieldValue(cv, item);
        }
        int result = db.update(TABLENUM, cv, " uid=?", new String[]{uid});
        db.close();
        return result;
    }

    //同步后更新数据
    public synchronized int updateSyncData() {
        SQLiteDatabase db = helper.getWritableDatabase();
        int result;
        ContentValues cv = new ContentValues();
        cv.put("iscommit", 1);
        result = db.update("bloodsugar", cv, " iscommit = 0 ", null);
        db.close();
        return result;
    }

    //吃饭标记 同步后更新数据
    public synchronized int updateEatmarkSyncData() {
        SQLiteDatabase db = helper.getWritableDatabase();
        int result;
        ContentValues cv = new ContentValues();
        cv.put("eatmarkcommit", 1);
        result = db.update("bloodsugar", cv, " eatmarkcommit = 0 ", null);
        db.close();
        return result;
    }

    /**
     * Picks the ContentValues put overload from the value's runtime type. Any other type, and
     * null, adds nothing, so that column is simply not updated.
     */
    private void setFieldValue(ContentValues cv, FieldValues values) {
        if (values.obj instanceof String) {
            String valueStr = (String) values.obj;
            cv.put(values.field, valueStr);
        } else if (values.obj instanceof Integer) {
            int valueStr = (Integer) values.obj;
            cv.put(values.field, valueStr);
        } else if (values.obj instanceof Long) {
            // The cast from Object unboxes the Long, which is safe because the instanceof check
            // above has already matched.
            long valueStr = (long) values.obj;
            cv.put(values.field, valueStr);
        }
    }

    /**
     * A column name paired with its new value, consumed by the list-based update methods. The
     * fields are package-private and are read here only by setFieldValue.
     */
    public static class FieldValues {
        String field;
        Object obj;

        public FieldValues(String field, Object obj) {
            this.field = field;
            this.obj = obj;
        }
    }
}

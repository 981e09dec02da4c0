/*
 * Stores insulin records in the local "insulin" SQLite table and reads them back, through one
 * shared instance that keeps a single MySqliteOpenHelper. Inserts write either a whole list in one
 * transaction or a single bean. Reads return either one day's records by testtime or every record
 * whose isCommit flag is 0. updateSyncData then sets that flag to 1 on every row still at 0, not
 * only on the rows an earlier getSybcData call returned. Each method opens the database itself and
 * closes it before returning.
 */
package com.selrovia.hospital.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.selrovia.hospital.bean.InsulinBeanData;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.MySqliteOpenHelper;
import com.selrovia.hospital.util.MyTime;

import java.util.ArrayList;
import java.util.List;

public class InsulinService {
	
	/**
	 * Table name used by every statement in this class.
	 */
	private String TABLENUM3 = "insulin";
	
	private MySqliteOpenHelper helper;
	
	/**
	 * Created lazily by getIntance; the Context passed on the first call builds the helper, and
	 * Contexts passed on later calls are ignored.
	 */
	private static InsulinService instance;
	
	private InsulinService(Context context){
		helper = new MySqliteOpenHelper(context);
	}
	
	public static InsulinService getIntance(Context context){
		// Locking on the class lets only one thread at a time see a null instance, so two threads
		// cannot each build a helper.
		synchronized(InsulinService.class){
			if(instance==null){
				instance = new InsulinService(context);
			}
			return instance;
		}
	}
	
	public void addAll(List<InsulinBeanData> data){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement stat = null;
		try{
		// One statement is compiled once and re-bound for each bean; the bind positions 1 to 13
		// follow the column order listed here.
		stat = db.compileStatement("insert into "+TABLENUM3+"(" +
				"id,uid,testtime,subtype,addsf,bednumber,patientName,createId,createName,isCommit" +
				",insulinValue,insulinName,doctname) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		for(InsulinBeanData bean : data){
			stat.bindLong(1, bean.id);
			stat.bindString(2, bean.uid+"");
			stat.bindLong(3, bean.testtimeLong);
			stat.bindLong(4, bean.subtype);
			stat.bindLong(5, bean.addsf);
			// Empty or null strings are bound as "" because SQLiteStatement.bindString throws on
			// null, so this path stores "" where addInsulin would store NULL.
			stat.bindString(6, TextUtils.isEmpty(bean.bednumber)?"":bean.bednumber);
			stat.bindString(7, TextUtils.isEmpty(bean.patientName)?"":bean.patientName);
			stat.bindString(8, TextUtils.isEmpty(bean.createId)?"":bean.createId);
			stat.bindString(9, TextUtils.isEmpty(bean.createName)?"":bean.createName);
			stat.bindLong(10, bean.isCommit);
			stat.bindString(11, TextUtils.isEmpty(bean.insulinValue)?"":bean.insulinValue);
			stat.bindString(12, TextUtils.isEmpty(bean.insulinName)?"":bean.insulinName);
			stat.bindString(13, TextUtils.isEmpty(bean.doctname)?"":bean.doctname);
			// executeInsert returns the new row id, or -1 on failure; it is written back to
			// bean.baseId, the key that deleteInsulin matches.
			bean.baseId = stat.executeInsert();
		}
		// If any insert throws, this line is skipped and endTransaction rolls back every row of
		// the batch.
		db.setTransactionSuccessful();
		} finally {
		// The finally block releases the statement, ends the transaction and closes the database
		// whether or not the loop completed.
		if(stat!=null){
			stat.close();
		}
		db.endTransaction();
		db.close();
		}
	}
	
	/**
	 * Returns the new row id, -1 if SQLite rejects the insert, or 0 when bean is null; unlike
	 * addAll, null strings are stored as NULL and bean.baseId is not set.
	 */
	public long addInsulin(InsulinBeanData bean){
		SQLiteDatabase db = helper.getWritableDatabase();
		long insert = 0;
		ContentValues values = new ContentValues();
		if(bean!=null){
			values.put("id", bean.id);
			values.put("uid", bean.uid);
			values.put("testtime", bean.testtimeLong);
			values.put("subtype", bean.subtype);
			values.put("addsf", bean.addsf);
			values.put("bednumber", bean.bednumber);
			values.put("patientName", bean.patientName);
			values.put("createId", bean.createId);
			values.put("createName", bean.createName);
			values.put("isCommit", bean.isCommit);
			values.put("insulinValue", bean.insulinValue);
			values.put("insulinName", bean.insulinName);
			values.put("doctname",bean.doctname);
			insert = db.insert(TABLENUM3, null, values);
			db.close();
		}
		return insert;
	}
	
	public void deleteAll(){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(TABLENUM3, null, null);
		db.close();
	}
	
	public int deleteInsulin(long id){
		SQLiteDatabase db = helper.getWritableDatabase();
		int del = 0;
		// Matches the local row id held in baseId, not the record's own id field; returns how many
		// rows were removed, 0 if none matched.
		del = db.delete(TABLENUM3, " baseId=?", new String[]{id+""});
		db.close();
		return del;
	}
	
	public List<InsulinBeanData> getAll(String time){
		List<InsulinBeanData> resultList =null;
		SQLiteDatabase db = helper.getReadableDatabase();
		long testtimeLong = MyTime.getTime(time);
		// The window covers one day of 86 400 000 ms, including the start and excluding the end.
		// For example, a start of 1 000 selects testtime values from 1 000 through 86 400 999.
		long currentTime = testtimeLong + 86400*1000;
		Cursor cursor = db.query(TABLENUM3, null, " testtime>=? and testtime<? ", 
				new String[]{String.valueOf(testtimeLong),String.valueOf(currentTime)}, null, null, null);
		if(cursor!=null){
			// When no rows match, the caller gets an empty list.
			resultList = new ArrayList<InsulinBeanData>();
			while(cursor.moveToNext()){
				InsulinBeanData bean = new InsulinBeanData();
				bean.baseId = cursor.getInt(cursor.getColumnIndex("baseId"));
				bean.id = cursor.getInt(cursor.getColumnIndex("id"));
				bean.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				bean.testtimeLong = cursor.getLong(cursor.getColumnIndex("testtime"));
				bean.subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
				bean.addsf = cursor.getInt(cursor.getColumnIndex("addsf"));
				bean.bednumber = cursor.getString(cursor.getColumnIndex("bednumber"));
				bean.patientName = cursor.getString(cursor.getColumnIndex("patientName"));
				bean.createId = cursor.getString(cursor.getColumnIndex("createId"));
				bean.createName = cursor.getString(cursor.getColumnIndex("createName"));
				bean.isCommit = cursor.getInt(cursor.getColumnIndex("isCommit"));
				bean.insulinValue = cursor.getString(cursor.getColumnIndex("insulinValue"));
				bean.insulinName = cursor.getString(cursor.getColumnIndex("insulinName"));
				bean.doctname = cursor.getString(cursor.getColumnIndex("doctname"));
				resultList.add(bean);
			}
		}
		cursor.close();
		db.close();
		return resultList;
	}
	
	public List<InsulinBeanData> getSybcData(){
		List<InsulinBeanData> resultList =null;
		SQLiteDatabase db = new MySqliteOpenHelper(BaseApplication.getAppContext()).getReadableDatabase();
		// Selects the rows that updateSyncData has not yet set to 1.
		Cursor cursor = db.query(TABLENUM3, null, " isCommit= 0 ", null, null, null, null);
		if(cursor!=null){
			resultList = new ArrayList<InsulinBeanData>();
			while(cursor.moveToNext()){
				InsulinBeanData bean = new InsulinBeanData();				
				bean.baseId = cursor.getInt(cursor.getColumnIndex("baseId"));
				bean.id = cursor.getInt(cursor.getColumnIndex("id"));
				bean.uid = cursor.getInt(cursor.getColumnIndex("uid"));
				bean.testtimeLong = cursor.getLong(cursor.getColumnIndex("testtime"));
				bean.subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
				bean.addsf = cursor.getInt(cursor.getColumnIndex("addsf"));
				bean.bednumber = cursor.getString(cursor.getColumnIndex("bednumber"));
				bean.patientName = cursor.getString(cursor.getColumnIndex("patientName"));
				bean.createId = cursor.getString(cursor.getColumnIndex("createId"));
				bean.createName = cursor.getString(cursor.getColumnIndex("createName"));
				bean.isCommit = cursor.getInt(cursor.getColumnIndex("isCommit"));
				bean.insulinValue = cursor.getString(cursor.getColumnIndex("insulinValue"));
				bean.insulinName = cursor.getString(cursor.getColumnIndex("insulinName"));
				bean.doctname = cursor.getString(cursor.getColumnIndex("doctname"));
				resultList.add(bean);	
			}
		}
		cursor.close();
		db.close();
		return resultList;
	}
	
	/**
	 * Returns the number of rows changed from isCommit 0 to 1, or 0 if none were pending.
	 */
	public int updateSyncData(){
		int updated = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isCommit", 1);
		updated = db.update(TABLENUM3, values, " isCommit = 0 ", null);
		db.close();
		return updated;
	}

}

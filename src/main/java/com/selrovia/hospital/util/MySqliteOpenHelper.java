/*
 * Defines the local SQLite schema for bloodsugar.db. It has three tables, for blood glucose
 * readings, insulin records and blood pressure readings, and each has its own autoincrement local
 * key and a commit flag. Android calls onCreate when the database does not yet exist. It calls
 * onUpgrade when the stored version is lower than the one passed to the constructor.
 */
package com.selrovia.hospital.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteOpenHelper extends SQLiteOpenHelper {

    //血糖表
	public static final String TABLENUM1="bloodsugar";

	public MySqliteOpenHelper(Context context) {
		// Schema version 18: raising it makes existing installs run onUpgrade, which discards all
		// stored rows.
		super(context, "bloodsugar.db", null, 18);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS lets onUpgrade reuse this method after dropping the tables; baseid is
			// the local row key, separate from the id column.
			db.execSQL("create table IF NOT EXISTS bloodsugar(baseid integer primary key autoincrement," +
				"id integer," +
				"uid varchar(20)," +
				"uhid integer," +
				"testtime integer," +//测量时间
				"type integer," +
				"subtype  integer ," +//测试点
				"value varchar(10)," +
				"timeflag integer," +
				"savetime integer , " +
				"addtime integer," +
				"addname varchar(10)," +
				"datatype integer," +
				"valuetype integer," +
				"testday  varchar(32)," +
				"addsf integer ," +
				"doctid integer ,"+
				"bednumber varchar(10)," +
				"name varchar(32)," +
				"inhosnumber varchar(10), " +
				"doctname varchar(80) ," +
				"yytime integer," +
				"status integer," +
				"iscommit integer ," +//是否提交成功
				"devicetype varchar(20)," +
				"eatid integer," +
				"remindertime integer," +
				"tjtime integer," +
				"eatmarkcommit integer," +
				"hospitalid varchar(10)," +
				"ksid varchar(10)," +
				"alerttype integer," +
				"description integer," +
				"dmstatus varchar(4)," +
				"sex varchar(2)," +
				"age varchar(4)," +
				"serialnumber varchar(20)," +
				"patienthisid varchar(20)," +
				"pizhus varchar(40)," +//批註
				"wandaihao varchar(40))");//腕带号

		// The insulin table spells its key column baseId and its flag isCommit, unlike the other
		// two tables; SQLite matches column names regardless of case.
		db.execSQL("create table IF NOT EXISTS insulin(baseId integer primary key autoincrement," +
				"id integer," +  //前端数据表ID

				"uid integer," +  //UID

				"testtime integer," +  //测量时间

				"subtype integer," +  //对应测量的位置ID

				"addsf integer," +  //是谁添加的

				"bednumber varchar(10)," +  //床号

				"patientName varchar(32)," +  //患者名称

				"createId varchar(10)," +  //护士ID 或者医生ID

				"createName varchar(32)," +  //护士名称或者医生名称

				"isCommit integer," +  //数据是否成功提交

				"insulinValue varchar(10)," +  //胰岛素的数值

				"insulinName varchar(80)," +  //胰岛素名称

				"doctname varchar(32))");

			// The blood pressure table stores systolic, diastolic and pulse values as text, next
			// to integer status codes for the two pressures.
			db.execSQL("create table IF NOT EXISTS bloodpress(baseid integer primary key autoincrement," +

				"bpid integer," +  //表ＩＤ

				"uid varchar(20)," +

				"inhosnumber varchar(10) ," +  //住院号

				"bednumber varchar(10)," +  //床号

				"hospitalid varchar(10)," +  //院id

				"ksid varchar(10)," +  //科室ID

				"doctid varchar(10)," +  //医生id

				"testtime integer," +  //测量时间

				"sbpblood varchar(10) ," +  //收缩压

				"dbpblood varchar(10)," +  //舒张压

				"adduseid varchar(10)," +  //谁添加的ID

				"addrole integer," +  //谁添加的角色

				"sbpstatus integer," +  //收缩压异常情况

				"dpbstatus integer, " +  //舒张压异常情况

				"addtime integer," +  //添加的时间

				"addname varchar(10)," +  //是谁添加的名称

				"pulse varchar(10)," +  //脉搏

				"name varchar(10)," +  //患者的名字

				"testday  varchar(32)," +  //检测时间

				"doctname varchar(80) ," +  //医生的名字

				"starttime integer," +  //开始时间

				"endtime integer," +  //结束时间

				"useid varchar(10)," +  //谁的数据

				"appointsf integer," +

				"valuetype integer," +  //数据类型

				"iscommit integer ," +  //血压数据是否提交成功

				"devicetype varchar(20))");//检测血压的数据来源

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version change drops all three tables, so all local rows, committed or not, are
		// lost; the order of drops is free because no table references another.
		db.execSQL("drop table IF EXISTS "+ TABLENUM1);
        db.execSQL("drop table IF EXISTS "+ "insulin");
        db.execSQL("drop table IF EXISTS "+ "bloodpress");
		// Recreates the current schema on the now empty database.
		onCreate(db);
	}
}

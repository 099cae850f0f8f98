/*
 * A SQLiteOpenHelper that builds the local schema the first time the database file is created.
 * KH_JINGPIN and KH_CAT_SHANGPIN share the same item columns; the latter adds CATID and TUIJIAN at
 * the front. GETCATS holds CID, NAME and CATPICURL. No table declares a key.
 */
package com.qf365.JujinShip00073;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDataBase extends SQLiteOpenHelper {
	/**
	 * name picks the database file. version decides whether SQLiteOpenHelper calls onCreate for a
	 * new file or onUpgrade when the number rises.
	 */
	public MyDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public void onCreate(SQLiteDatabase db) {
		StringBuilder sqlString = new StringBuilder();

		// Each statement first clears the shared builder so it starts empty; on the first
		// statement the clear has nothing to remove.
		sqlString.delete(0, sqlString.length());
		sqlString.append("CREATE TABLE KH_JINGPIN(");
		sqlString.append("NUM_IID varchar(50),");
		sqlString.append("TITLE varchar(512),");
		sqlString.append("PICURL_M varchar(512),");
		sqlString.append("PICURL_S varchar(512),");
		sqlString.append("DWZURL varchar(128),");
		sqlString.append("DIANPU_NICK varchar(128),");
		sqlString.append("DANJIA varchar(20),");
		sqlString.append("ZHEKOU varchar(20),");
		// Rows inserted without ADDTIME get SQLite's current_date, a 'YYYY-MM-DD' date in UTC.
		sqlString.append("ADDTIME datetime DEFAULT current_date,");
		sqlString.append("KHSPURL varchar(512))");
		// execSQL runs one statement per call, which is why each CREATE TABLE is built and
		// executed on its own.
		db.execSQL(sqlString.toString());

		sqlString.delete(0, sqlString.length());
		sqlString.append("CREATE TABLE GETCATS(");
		sqlString.append("CID varchar(20),");
		sqlString.append("NAME varchar(128),");
		sqlString.append("CATPICURL varchar(512))");
		db.execSQL(sqlString.toString());

		sqlString.delete(0, sqlString.length());
		sqlString.append("CREATE TABLE KH_CAT_SHANGPIN(");
		sqlString.append("CATID varchar(20),");
		sqlString.append("TUIJIAN varchar(1),");
		sqlString.append("NUM_IID varchar(50),");
		sqlString.append("TITLE varchar(512),");
		sqlString.append("PICURL_M varchar(512),");
		sqlString.append("PICURL_S varchar(512),");
		sqlString.append("DWZURL varchar(128),");
		sqlString.append("DIANPU_NICK varchar(128),");
		sqlString.append("DANJIA varchar(20),");
		sqlString.append("ZHEKOU varchar(20),");
		sqlString.append("ADDTIME datetime DEFAULT current_date,");
		sqlString.append("KHSPURL varchar(512))");
		db.execSQL(sqlString.toString());
	}

	/**
	 * The body is empty, so raising the version leaves the existing tables and rows exactly as
	 * they are.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}

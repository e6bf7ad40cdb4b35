/*
 * Defines a single-table schema for the local timetable store and lets SQLiteOpenHelper create it
 * on first open and alter it when the version changes.
 */
package com.evdatra.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper {

	public static final String TABLE_NAME = "timeAttribute"; // timeTableAttribute表
	/**
	 * Every data column is text, including serverid, latitude and longitude. _id is the only
	 * integer column and, with AUTOINCREMENT, starts at 1.
	 */
	public static final String CREATE_TOTAL_TABLE = 
	"create table if not exists " + TABLE_NAME + " ( "
	+"_id INTEGER PRIMARY KEY AUTOINCREMENT ," 
	+"name text ,coverpath text ,coverurl text ,category text ,authority text ,password text ,"
	+"coverarea text ,placename text ,serverid text ,sexauthor text ,createtime text ,latitude text ,longitude text ,createname text ,addressname text ,summary text )";

	private static final String DATABASE_NAME = "livecStore.db";
	/**
	 * Raising this above the version stored in the file makes SQLiteOpenHelper call onUpgrade on
	 * the next open.
	 */
	private static final int DATABASE_VERSION = 1;

	public DBhelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TOTAL_TABLE); // 数据库创建

	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Migrates the drafts' own table.
		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN other STRING");
	} 
}

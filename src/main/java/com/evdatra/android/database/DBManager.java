/*
 * Stores timetable records in a local SQLite table and reads them back as TimeTableAttribute
 * objects. The constructor opens one writable connection through DBhelper, and every other method
 * reuses it, so closeDB must come last. add and update map the same object fields onto columns:
 * createname comes from mUserInfo.username and category from the first mCategory entry. query
 * reverses that mapping by walking the cursor from queryTheCursor.
 */
package com.evdatra.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdatra.android.entity.TimeTableAttribute;

import java.util.ArrayList;

public class DBManager {
	private DBhelper helper ;
	/**
	 * Shared by every method; it is opened once in the constructor and released only by closeDB.
	 */
	private SQLiteDatabase db ;
	
	
	public DBManager(Context context){
		helper = new DBhelper(context);
        // On first use this creates the database file and runs DBhelper.onCreate, so the table
        // exists before any other method runs.
        db = helper.getWritableDatabase();
	}
	
	public void delAllData(){
	}

	/**
     * add a timetable
     * @param timeTable
     */
    public void add(TimeTableAttribute timeTable) {
    	
        // The transaction wraps a single insert. endTransaction in the finally block commits only
        // if setTransactionSuccessful was reached, so an exception while building the values
        // leaves nothing written.
        db.beginTransaction();  //开始事务
        try {
	            	ContentValues cv = new ContentValues();
	               	cv.put("name", timeTable.name);
	               	cv.put("coverpath", timeTable.coverpath);
	               	cv.put("coverurl", timeTable.coverurl);
	               	// mCategory must hold at least one entry; only the first name is stored, so
	               	// any further categories are dropped.
	               	cv.put("category",timeTable.mCategory.get(0).name);
	               	cv.put("authority", timeTable.authority);
	               	cv.put("password", timeTable.password);
	               	cv.put("placename", timeTable.placename);
	               	cv.put("sexauthor", timeTable.sexauthor);
	               	cv.put("createtime", timeTable.createtime);
	               	cv.put("summary", timeTable.summary);
	               	// mUserInfo must be non-null; its username is saved under the createname
	               	// column.
	               	cv.put("createname", timeTable.mUserInfo.username);
	               	cv.put("latitude", timeTable.latitude);
	               	cv.put("longitude", timeTable.longitude);
	               	cv.put("addressname", timeTable.addressname);
	                // serverid is an int stored as text, so 42 becomes "42", which query turns
	                // back into 42 with Integer.valueOf.
	                cv.put("serverid", timeTable.serverid+"");
            // The row id returned by insert is not kept, so timeTable._id stays as it was; read
            // the row back through query to get an object that update can match.
            db.insert(DBhelper.TABLE_NAME, null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();//结束事务
        }		
    }

    /**
     * delete a timetable by local id
     * @param _id
     */
    public void del(int _id) {
       // Matches on the local _id only; an id with no row deletes nothing and raises no error.
       db.delete(DBhelper.TABLE_NAME, "_id = ?", new String[]{String.valueOf(_id)});
    }

    /**
     * update a timetable
     * @param timeTable
     */
    public void update(TimeTableAttribute timeTable) {
    	 	// Writes the same columns as add and needs the same non-empty mCategory and non-null
    	 	// mUserInfo; neither method writes coverarea.
    	 	ContentValues cv = new ContentValues();
			cv.put("name", timeTable.name);
           	cv.put("coverpath", timeTable.coverpath);
           	cv.put("coverurl",timeTable.coverurl);
           	cv.put("category",timeTable.mCategory.get(0).name);
           	cv.put("authority", timeTable.authority);
           	cv.put("placename",timeTable.placename);
           	cv.put("sexauthor",timeTable.sexauthor);
           	cv.put("createtime",timeTable.createtime);
           	cv.put("summary",timeTable.summary);
           	cv.put("serverid",timeTable.serverid+"");
           	cv.put("password",timeTable.password);
           	cv.put("createname",timeTable.mUserInfo.username);
           	cv.put("latitude",timeTable.latitude);
           	cv.put("longitude",timeTable.longitude);
           	cv.put("addressname",timeTable.addressname);
    	 // Row is chosen by timeTable._id, so the object must come from query() or carry a valid local
    	 // id; otherwise no row changes.
    	 db.update(DBhelper.TABLE_NAME, cv, "_id = ?", new String[]{String.valueOf(timeTable._id)});
    }


    /**
     * query all timetables
     * @return  list of timetables
     */
    public ArrayList<TimeTableAttribute> query() {
    	ArrayList<TimeTableAttribute> timeTbs = new ArrayList<TimeTableAttribute>();
        // The cursor is read to its end and closed here, so callers get plain objects and hold no
        // open cursor.
        Cursor c = queryTheCursor();
        while (c.moveToNext()) {
        	TimeTableAttribute timeTb = new TimeTableAttribute();
        	timeTb._id = c.getInt(c.getColumnIndex("_id"));
        	timeTb.name = c.getString(c.getColumnIndex("name"));
        	timeTb.authority = c.getString(c.getColumnIndex("authority"));
        	// Each row yields a one-element category list, which restores the shape that add and
        	// update read with get(0).
        	timeTb.mCategory = new ArrayList<TimeTableAttribute.Category>();
        	timeTb.mCategory.add(new TimeTableAttribute.Category());
        	timeTb.mCategory.get(0).name = c.getString(c.getColumnIndex("category"));
        	// coverarea is never written by add or update, so rows written by this class come back
        	// with null here.
        	timeTb.coverarea = c.getString(c.getColumnIndex("coverarea"));
        	timeTb.coverpath = c.getString(c.getColumnIndex("coverpath"));
        	timeTb.coverurl = c.getString(c.getColumnIndex("coverurl"));
        	timeTb.placename = c.getString(c.getColumnIndex("placename"));
        	timeTb.sexauthor = c.getString(c.getColumnIndex("sexauthor"));
        	timeTb.createtime = c.getString(c.getColumnIndex("createtime"));
        	// mUserInfo already exists from the TimeTableAttribute field initializer, so this
        	// assignment has a target.
        	timeTb.mUserInfo.username = c.getString(c.getColumnIndex("createname"));
        	timeTb.summary = c.getString(c.getColumnIndex("summary"));
        	timeTb.password = c.getString(c.getColumnIndex("password"));
        	timeTb.latitude = c.getString(c.getColumnIndex("latitude"));
        	timeTb.longitude = c.getString(c.getColumnIndex("longitude"));
        	timeTb.addressname = c.getString(c.getColumnIndex("addressname"));
        	// A row from add holds digits such as "42", which parse back to 42; a null or
        	// non-numeric value would throw here.
        	timeTb.serverid = Integer.valueOf(c.getString(c.getColumnIndex("serverid")));
			timeTbs.add(timeTb);
        }
        c.close();
        return timeTbs;
    }
    
    /**
     * query all timetables, return cursor
     * @return  Cursor
     */
    public Cursor queryTheCursor() {
        // Null arguments select all columns and all rows with no filter or ordering; the caller
        // owns the returned cursor and must close it.
        Cursor c = db.query(DBhelper.TABLE_NAME, null, null, null, null, null, null);
        return c;
    }
    
    /**
     * close database
     */
    public void closeDB() {
        // After this the shared connection is closed, so this manager cannot be reused and a new
        // one must be built.
        db.close();
    }
}

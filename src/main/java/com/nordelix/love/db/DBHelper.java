/*
 * Keeps two SQLite tables in one database file: tb_record rows (phone, date, type) and tb_city
 * rows linked to a parent through pid. SQLiteOpenHelper calls onCreate on first open and onUpgrade
 * when VERSION differs from the stored one. Every data method opens the database itself through
 * getWritableDatabase or getReadableDatabase, so callers need nothing beyond the constructor.
 * Records can be read as a full list or one row at a time through the Get1Record callback, both
 * newest id first.
 */
package com.nordelix.love.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.nordelix.love.bean.CityInfo;
import com.nordelix.love.bean.RecordInfo;

import java.util.ArrayList;

/**
 * 数据库帮助类
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which drops
	 * and rebuilds both tables.
	 */
	private final static int VERSION=2;//数据版本
	private static final String DB_NAME = "fellowship.sqlite";//数据库名

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e("santi", "db onCreate");
		// Both statements use IF NOT EXISTS, so onUpgrade can call this again after its drops; a
		// failure is only logged, leaving any table not yet created missing.
		try{
		 //记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_record (" +
				"id integer primary key AUTOINCREMENT," +
				"phone text,date text,type integer)");
		//城市表
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_city"
			+ "(cid integer primary key AUTOINCREMENT,pid integer,name text)");
		}catch(Exception e1)
		{
			Log.e("santi", "create table fail");
			e1.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("santi", "db version upgrade");
		try{
		// Any version change discards all stored records and cities; nothing is migrated.
		db.execSQL("DROP TABLE IF EXISTS tb_record");
		db.execSQL("DROP TABLE IF EXISTS tb_city");

		onCreate(db);
		}catch(Exception e1)
		{
			e1.printStackTrace();
		};
	}

	/**
	 * 添加记录
	 * 
	 * @param rc
	 *            RecordInfo
	 */

	public void addRecord(RecordInfo rc) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("insert into tb_record(phone,date,type) values(?,?,?)",
				new Object[] { rc.getPhone(), rc.getDate(), rc.getType() });
	}

	/**
	 * 获取记录列表
	 * 
	 * @return
	 */

	public ArrayList<RecordInfo> getRecord() {
		ArrayList<RecordInfo> rs = new ArrayList<RecordInfo>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		// select * relies on the column order from onCreate (0 id, 1 phone, 2 date, 3 type), which
		// the getters below read by position.
		cursor = db.rawQuery("select * from tb_record order by id desc", null);
		while (cursor.moveToNext()) {
			RecordInfo rc = new RecordInfo();
			rc.setId(cursor.getInt(0));
			rc.setPhone(cursor.getString(1));
			rc.setDate(cursor.getString(2));
			rc.setType(cursor.getInt(3));
			rs.add(rc);
		}
		cursor.close();
		return rs;
	}
	/**
	 * 逐条回调获取记录
	 * @param gr
	 */
	public void getRecord(Get1Record gr) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		// Same query and mapping as the list version, but each row goes to gr as soon as it is
		// read, so no list is built; the cursor closes only after the last callback returns.
		cursor = db.rawQuery("select * from tb_record order by id desc", null);
		while (cursor.moveToNext()) {
			RecordInfo rc = new RecordInfo();
			rc.setId(cursor.getInt(0));
			rc.setPhone(cursor.getString(1));
			rc.setDate(cursor.getString(2));
			rc.setType(cursor.getInt(3));
			gr.onGet(rc);
		}
		cursor.close();
	}

	/**
	 * 删除记录
	 * 
	 * @param id
	 */
	public void delRecord(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from tb_record where id=" + id);
	}

	/**
	 * 清除记录
	 */
	public void clearRecord() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from tb_record");
	}

	/**
	 * 接口：带1个参数的回调函数
	 */
	public interface Get1Record {
		public void onGet(RecordInfo info);
	}
	
	/**添加城市
	 * @param sql
	 */
	public void addCity(String sql) {

		SQLiteDatabase db = this.getWritableDatabase();
		// sql is executed as a complete statement, so the caller must build the whole insert into
		// tb_city.
		db.execSQL(sql);
	}

	/**
	 * 获取城市列表
	 * 
	 * @param pid
	 *            上级地区cid
	 * @return
	 */
	public ArrayList<CityInfo> getCity(int pid) {
		ArrayList<CityInfo> rs = new ArrayList<CityInfo>();
		// Any failure, including one opening the database, is swallowed and the rows collected so
		// far are returned, possibly none.
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db
					.rawQuery("select cid,pid,name from tb_city where pid="
							+ pid, null);
			while (cursor.moveToNext()) {
				CityInfo ci = new CityInfo();
				ci.setCid(cursor.getInt(0));
				ci.setPid(cursor.getInt(1));
				ci.setName(cursor.getString(2));
				rs.add(ci);
			}
			cursor.close();
		} catch (Exception e) {
		}
		return rs;
	}

}

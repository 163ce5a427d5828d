/*
 * Owns one SqliteHelp and the writable database it opens. insertData appends MyLog rows and
 * getDatas reads every row back as MyLog objects.
 */
package com.melnoro.entity;

import java.util.ArrayList;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地日志表的读写
 */
public class SqlHandler {

	private SqliteHelp helper;

	private SQLiteDatabase db;

	/**
	 * Opens the database as soon as the object is built, so every instance needs a matching
	 * closeDB.
	 */
	public SqlHandler(Context context) {
		helper = new SqliteHelp(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 插入一条日志
	 * 
	 * @return 新记录的行号，失败返回-1
	 */
	public long insertData(MyLog log) {
		return db.insert(SqliteHelp.tableName, null, log.toContentValues());
	}

	/**
	 * 读取全部日志
	 */
	public ArrayList<MyLog> getDatas() {
		ArrayList<MyLog> list = new ArrayList<MyLog>();
		// No selection is given, so every row comes back, ordered by the SqliteHelp.Id column in
		// ascending order.
		Cursor c = db.query(SqliteHelp.tableName, null, null, null, null, null, SqliteHelp.Id);
		while (c.moveToNext()) {
			list.add(new MyLog(c));
		}
		c.close();
		return list;
	}

	/**
	 * Closes the database and then the helper; the object cannot read or write after this.
	 */
	public void closeDB() {
		db.close();
		helper.close();
	}
}

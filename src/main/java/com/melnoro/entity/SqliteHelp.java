/*
 * Opens a SQLite database whose file name and only table name are both tableName, and keeps the
 * column names as static strings that onCreate joins into the create statement. The version given
 * to the constructor decides whether the framework calls onUpgrade, which only logs. upgradeTables
 * is a separate helper that rebuilds a table by renaming it, recreating it and copying rows back.
 */
package com.melnoro.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Sqlite数据库操作类<br>
 * 定义数据库常量字段
 */
public class SqliteHelp extends SQLiteOpenHelper {

	/**
	 * One string names both the database file passed to super and the table created in onCreate.
	 */
	public static String tableName = "mylog";//表名
	/**
	 * Default schema version for the one-argument constructor; raising it makes the framework call
	 * onUpgrade on an existing database.
	 */
	public static int version = 1; // 数据库版本号
	/*字段差询表*/
	public static String Id = "_id";
	public static String CreateTime = "createTime";
	public static String LogContent = "logConetent";
	public static String LogType = "logType";
	public static String ActivityName = "activityName";
	public static String ViewName = "viewName";
	public static String MobileType = "mobileType";
	public static String Imei = "imei";
	public static String AndroidVersion = "androidVersion";
	public static String NetType = "netType";
	public static String Bluetooth = "bluetoothVersion";
	public static String AppVersion = "appVersion";
	public static String YsVersion = "ysVersion";
	public static String CSN = "csn";
	public static String TranState = "tranState";
	
	public static String PIN = "PIN";
	

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public SqliteHelp(Context context) {
		super(context, tableName, null, version);
		mContext = context;
	}

	/**
	 * Lets the caller choose the schema version; a value above the one stored in the file triggers
	 * onUpgrade the next time the database is opened.
	 */
	public SqliteHelp(Context context, int version) {
		super(context, tableName, null, version);
		mContext = context;
	}

	private Context mContext;

	/**
	 * 创建数据库表结构
	 */
	@Override
	public void onCreate(SQLiteDatabase dbs) {
		/*创建日志数据表*/
		dbs.execSQL("create table " + tableName + " (" + Id
				+ " integer primary key autoincrement," + CreateTime + "  TEXT, " + TranState
				+ "  TEXT, " + CSN + "  TEXT, " + YsVersion + "  TEXT, " + AppVersion + "  TEXT, " + Bluetooth + "  TEXT, "
				+ NetType + "  TEXT, " + AndroidVersion + "  TEXT, " + Imei
				+ "  TEXT, " + MobileType + "  TEXT, " + ViewName + "  TEXT, " + ActivityName + "  TEXT, "
			    + LogContent + "  TEXT, " + PIN + "  TEXT, " + LogType + " TEXT);");
	}

	/**
	 * 数据库版本升级时调用，仅记录日志
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("SqliteHelp", "更新数据库");
	}

	/**
	 * 数据库升级 对表结构进行重新创建
	 * 
	 * @param db
	 * @param tableName
	 * @param columns
	 */
	protected void upgradeTables(SQLiteDatabase db, String tableName,
			String columns) {
		Log.i("SqliteHelp", "创建事务处理跟新操作");
		try {
			// Everything up to setTransactionSuccessful runs in one transaction, so if any
			// statement throws, endTransaction rolls back the rename and the table keeps its old
			// name and rows.
			db.beginTransaction();
			String alterSql = "";
			String tempTableName = tableName + "_temp";

			// 将原表结构更名
			alterSql = "ALTER TABLE " + tableName + " RENAME TO "
					+ tempTableName;
			// The old rows stay under tableName_temp, so mylog becomes mylog_temp and frees the
			// name for the new table.
			db.execSQL(alterSql);

			// 创建新表结构
			onCreateTable(db);

			// 备份数据到新表中
			String insertSql = "INSERT INTO " + tableName + " ("
					+ columns + ")  SELECT "
					+ columns + " FROM " + tempTableName;
			// columns is one comma-separated list used for both target and source, so each name in
			// it must exist in the old table and the new one.
			db.execSQL(insertSql);

			// 删除原备份表
			db.execSQL("DROP TABLE IF EXISTS " + tempTableName);
			// Marks the work for commit; this is skipped when an exception jumps to the catch
			// block.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Errors are printed and not rethrown, so callers cannot tell whether the rebuild
			// happened.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void onCreateTable(SQLiteDatabase db) {
		Log.i("SqliteHelp", "创建新数据库表结构");
	}
}

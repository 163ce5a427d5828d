/*
 * Captures one local log row. A constructor snapshot takes the message, the current time, the
 * device model, the Android release, the IMEI, the active network type, the app version and the
 * current cashier or user. The row moves to the database through toContentValues and back through
 * the Cursor constructor, and both use the same SqliteHelp column constants. The two public
 * constructors differ only in logType and tranState. toString turns a row into one labelled line.
 */
package com.melnoro.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.melnoro.itools.xmTools;

/**
 * 本地日志记录，对应 SqliteHelp 的 mylog 表
 */
public class MyLog {

	private String createTime = "";
	private String logContent = "";
	/** 日志类型 0 操作日志 1 交易日志 */
	private String logType = "";
	private String activityName = "";
	private String viewName = "";
	private String mobileType = "";
	private String imei = "";
	private String androidVersion = "";
	private String netType = "";
	private String bluetoothVersion = "";
	private String appVersion = "";
	private String ysVersion = "";
	private String csn = "";
	private String tranState = "";
	/** 登陆帐号 */
	private String PIN = "";

	/**
	 * 操作日志
	 */
	public MyLog(Context context, String logContent, String activityName, String viewName) {
		// Hands all the capture work to the other constructor with an empty tranState; that
		// constructor sets logType to "1", so the next line must run after it to mark the row as
		// "0".
		this(context, logContent, activityName, viewName, "");
		this.logType = "0";
	}

	/**
	 * 交易日志
	 * 
	 * @param tranState 交易状态
	 */
	public MyLog(Context context, String logContent, String activityName, String viewName, String tranState) {
		// Uses the device's default time zone and a 24-hour clock, so an afternoon entry reads
		// 14:05:09, not 2:05:09.
		this.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		this.logContent = logContent;
		this.logType = "1";
		this.activityName = activityName;
		this.viewName = viewName;
		this.tranState = tranState;
		this.mobileType = Build.MODEL;
		this.androidVersion = Build.VERSION.RELEASE;
		// Catching SecurityException means a missing phone-state permission leaves imei empty
		// instead of failing the whole constructor.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			this.imei = tm.getDeviceId();
		} catch (SecurityException e) {
			this.imei = "";
		}
		// getActiveNetworkInfo returns null when no network is active, and netType then keeps its
		// empty default.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info != null) {
			this.netType = info.getTypeName();
		}
		this.appVersion = xmTools.shardTools().getVersionName(context);
		// Stores, as text, whatever xmTools.checkApkExistCode returns for the package name given.
		this.ysVersion = String.valueOf(xmTools.checkApkExistCode(context, "com.chinaums.mposplugin"));
		CashierInfo cashier = xmTools.shardTools().getCashier();
		UserInfo user = xmTools.shardTools().getUser();
		// csn comes only from the cashier. PIN uses the user's id when getUser returns one, falls
		// back to the cashier's id otherwise, and stays empty when both are null.
		if (cashier != null) {
			this.csn = cashier.getCsn();
		}
		if (user != null) {
			this.PIN = user.getUserId();
		} else if (cashier != null) {
			this.PIN = cashier.getUserId();
		}
	}

	/**
	 * 从数据库记录读取
	 */
	MyLog(Cursor c) {
		// Every column is looked up by name, so the column order in the table does not matter, but
		// each SqliteHelp constant must name an existing column.
		createTime = c.getString(c.getColumnIndex(SqliteHelp.CreateTime));
		logContent = c.getString(c.getColumnIndex(SqliteHelp.LogContent));
		logType = c.getString(c.getColumnIndex(SqliteHelp.LogType));
		activityName = c.getString(c.getColumnIndex(SqliteHelp.ActivityName));
		viewName = c.getString(c.getColumnIndex(SqliteHelp.ViewName));
		mobileType = c.getString(c.getColumnIndex(SqliteHelp.MobileType));
		imei = c.getString(c.getColumnIndex(SqliteHelp.Imei));
		androidVersion = c.getString(c.getColumnIndex(SqliteHelp.AndroidVersion));
		netType = c.getString(c.getColumnIndex(SqliteHelp.NetType));
		bluetoothVersion = c.getString(c.getColumnIndex(SqliteHelp.Bluetooth));
		appVersion = c.getString(c.getColumnIndex(SqliteHelp.AppVersion));
		ysVersion = c.getString(c.getColumnIndex(SqliteHelp.YsVersion));
		csn = c.getString(c.getColumnIndex(SqliteHelp.CSN));
		tranState = c.getString(c.getColumnIndex(SqliteHelp.TranState));
		PIN = c.getString(c.getColumnIndex(SqliteHelp.PIN));
	}

	/**
	 * 写入数据库的字段值
	 */
	ContentValues toContentValues() {
		// Writes the same fifteen columns the Cursor constructor reads, so a row inserted from
		// this object reads back field for field.
		ContentValues values = new ContentValues();
		values.put(SqliteHelp.CreateTime, createTime);
		values.put(SqliteHelp.LogContent, logContent);
		values.put(SqliteHelp.LogType, logType);
		values.put(SqliteHelp.ActivityName, activityName);
		values.put(SqliteHelp.ViewName, viewName);
		values.put(SqliteHelp.MobileType, mobileType);
		values.put(SqliteHelp.Imei, imei);
		values.put(SqliteHelp.AndroidVersion, androidVersion);
		values.put(SqliteHelp.NetType, netType);
		values.put(SqliteHelp.Bluetooth, bluetoothVersion);
		values.put(SqliteHelp.AppVersion, appVersion);
		values.put(SqliteHelp.YsVersion, ysVersion);
		values.put(SqliteHelp.CSN, csn);
		values.put(SqliteHelp.TranState, tranState);
		values.put(SqliteHelp.PIN, PIN);
		return values;
	}

	/**
	 * 上报用的一行日志
	 */
	@Override
	public String toString() {
		// Each line ends with a newline, so several logs joined together give one log per line.
		// Values are inserted without escaping, so a semicolon inside logContent blends into the
		// separators.
		return "时间:" + createTime + ";类型:" + logType + ";页面:" + activityName
				+ ";控件:" + viewName + ";内容:" + logContent + ";交易状态:" + tranState
				+ ";设备号:" + csn + ";帐号:" + PIN + ";机型:" + mobileType
				+ ";IMEI:" + imei + ";Android:" + androidVersion + ";网络:" + netType
				+ ";蓝牙:" + bluetoothVersion + ";版本:" + appVersion
				+ ";银商插件:" + ysVersion + "\n";
	}
}

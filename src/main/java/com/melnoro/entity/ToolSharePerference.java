/*
 * Static helpers that open the named SharedPreferences file in private mode on every call and read
 * or write a single string or boolean key. Reads fall back to "" or false when the key is absent.
 */
package com.melnoro.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具
 */
public class ToolSharePerference {

	/** 读取字符串，没有时返回"" */
	public static String getStringData(Context context, String fileName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	public static void putStringData(Context context, String fileName, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously before it returns, so a read straight after sees the new
		// value; the boolean it returns to report success is ignored.
		editor.commit();
	}

	/** 读取布尔值，没有时返回false */
	public static boolean getBooleanData(Context context, String fileName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, false);
	}

	public static void putBooleanData(Context context, String fileName, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
}

/*
 * Singleton list of Activities registered by callers; exit finishes each one and empties the list.
 */
package com.melnoro.itools;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，退出程序时全部关闭
 */
public class ExitApp {

	/**
	 * Entries are only removed by exit, so an Activity that finished earlier stays listed until
	 * then.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApp instance;

	private ExitApp() {
	}

	public static ExitApp getInstance() {
		if (instance == null) {
			instance = new ExitApp();
		}
		return instance;
	}

	// 添加Activity到容器中
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	// 关闭所有Activity
	public void exit(Context context) {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}

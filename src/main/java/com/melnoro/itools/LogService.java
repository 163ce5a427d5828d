/*
 * Reads every row from the local log table, joins them into one string, and posts it with the org
 * id on a background task, then stops itself. When the table is empty it stops at once.
 * START_NOT_STICKY keeps the system from restarting it after it is killed.
 */
package com.melnoro.itools;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.melnoro.entity.MyLog;
import com.melnoro.entity.SqlHandler;

import java.util.ArrayList;

/**
 * 日志上报服务<br>
 * 程序启动时把本地日志表中的日志上报到服务器
 */
public class LogService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The table is read on the thread that delivers onStartCommand, and the database is closed
		// before the upload starts.
		SqlHandler handler = new SqlHandler(this);
		ArrayList<MyLog> logs = handler.getDatas();
		handler.closeDB();
		if (logs.size() == 0) {
			stopSelf();
			return START_NOT_STICKY;
		}
		StringBuilder sb = new StringBuilder();
		for (MyLog log : logs) {
			sb.append(log.toString());
		}
		// The result, null on failure, is only logged; no rows are removed here.
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				return xmTools.post(params[0], "content", params[1], "orgId", params[2]);
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("LogService", "日志上报：" + result);
				stopSelf();
			}
		};
		xmTools tools = xmTools.shardTools();
		// The argument order here matches the indices read in doInBackground.
		task.execute("http://" + tools.ServerName + "/AppSrv.asmx/insertMobileLog", sb.toString(), tools.getOrgId());
		return START_NOT_STICKY;
	}
}

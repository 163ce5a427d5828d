package com.melnoro.itools;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.melnoro.entity.MyLog;
import com.melnoro.entity.SqlHandler;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;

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
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					HttpPost request = new HttpPost(params[0]);
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
					nameValuePair.add(new BasicNameValuePair("content", params[1]));
					nameValuePair.add(new BasicNameValuePair("orgId", params[2]));
					request.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse = httpClient.execute(request);
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						Document doc = DocumentBuilderFactory.newInstance()
								.newDocumentBuilder()
								.parse(httpResponse.getEntity().getContent());
						result = doc.getElementsByTagName("string").item(0).getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "LogService 报错内容：" + e.toString());
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("LogService", "日志上报：" + result);
				stopSelf();
			}
		};
		xmTools tools = xmTools.shardTools();
		String orgId = tools.getUser() != null ? tools.getUser().getOrgId() : tools.getCashier() != null ? tools.getCashier().getOrgId() : "";
		task.execute("http://" + tools.ServerName + "/AppSrv.asmx/insertMobileLog", sb.toString(), orgId);
		return START_NOT_STICKY;
	}
}

/*
 * Runs the "about" screen: it shows the installed version name and offers two actions, a version
 * check and a log upload, each done by a background HTTP POST with an XML-wrapped JSON reply. The
 * version check stores the server's app and plugin versions in the shared xmTools instance. It
 * then either lets UpdateManager offer an app update, or offers a download of the
 * com.chinaums.mposplugin package when that package is missing or older. The log upload joins all
 * records from SqlHandler into one string and posts it with the user's orgId. The ServiceManager
 * check in onRestart asks the user to restart the app when the plugin service is not bound.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.melnoro.entity.MyLog;
import com.melnoro.entity.SqlHandler;
import com.melnoro.itools.DownloadApp;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.UpdateManager;
import com.melnoro.itools.xmTools;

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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 关于我们 界面
 */
public class SH4_GLZX4_about extends HLYActivity {
	/**
	 * Set in initView; CheckUpdate hands it to UpdateManager.checkUpdate, so initView must run
	 * before any update check.
	 */
	private TextView versionTextView;

	/**
	 * Shared by sendLog and CheckUpdate. Each onPostExecute dismisses whichever dialog the field
	 * holds when it runs, so a second action started first replaces the reference.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);//添加至应用程序管理
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sh4_glzx4_about);

		// 初始化标题栏
		initBar();

		// 初始化界面内容（版本号）
		initView();

		// 添加监听
		setOnLisenter();
	}

	/**
	 * 初始化界面内容（版本号）
	 */
	private void initView() {
		versionTextView = (TextView) findViewById(R.id.about_version);
		// Shows the version name with a "v " prefix, so a version name of 1.2 appears as "v 1.2".
		versionTextView.setText("v " + xmTools.shardTools().getVersionName(this));
	}

	/**
	 * 添加监听
	 */
	private void setOnLisenter() {
		findViewById(R.id.about_update).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckUpdate();
			}
		});
		findViewById(R.id.about_log).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLog();
			}
		});
	}

	/**
	 * 初始化标题栏
	 */
	private void initBar() {
		RelativeLayout titleBar = (RelativeLayout) this.findViewById(R.id.glzx_aboutTopBar);
		((TextView) titleBar.findViewById(R.id.top_title)).setText("关于我们");

		Button Back = (Button) this.findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SH4_GLZX4_about.this.finish();
			}
		});
	}

	/**
	 * 上报日志
	 */
	private void sendLog() {
		pd = ProgressDialog.show(SH4_GLZX4_about.this, "", "上传中...");
		String content = "";

		// 从数据库读取全部记录
		SqlHandler Handler = new SqlHandler(this);
		ArrayList<MyLog> lists;
		lists = Handler.getDatas();

		// Each record's toString is appended with no separator. An empty table leaves content as
		// "", which is still posted.
		for (int i = 0, length = lists.size(); i < length; i++) {
			MyLog list = lists.get(i);
			content += list.toString();
		}

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];
				// execute passes (url, orgId, content), so index 1 is orgId and index 2 is
				// content, not the other way round.
				String content = arg0[2];
				String orgId = arg0[1];

				String returnText = null;
				try {
					// 获取服务器返回数据
					HttpPost httpRequest = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("content", content));
					params.add(new BasicNameValuePair("orgId", orgId));
					httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					HttpClient hc = new DefaultHttpClient(httpParams);
					hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse = hc.execute(httpRequest);
					// 读取html字符串信息
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setExpandEntityReferences(false);
						Document doc = factory
								.newDocumentBuilder()
								.parse(httpResponse.getEntity()
										.getContent());
						Node node = doc.getElementsByTagName("string").item(0);// 获取元素内容
						returnText = node.getTextContent();
					} else {
						returnText = "-1";
					}
				} catch (Exception e)
				{
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				}
				return returnText;
			}

			@Override
			protected void onPostExecute(String str) {
				pd.dismiss();

				// Only a JSON object whose "count" is "1" produces the success toast; any other
				// count shows nothing. A reply of "-1" is not a JSON object, so JSONException is
				// thrown and only logged.
				if (str != null)
				{
					try {
						JSONObject json = new JSONObject(str);

						if (json.getString("count").equals("1"))
						{
							Toast.makeText(SH4_GLZX4_about.this, "上传成功!", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
					}

				}
				else
					Toast.makeText(SH4_GLZX4_about.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}.execute("http://" + "app-server.example" + "/AppSrv.asmx/insertMobileLog", xmTools.shardTools().getUser().getOrgId(), content);
	}

	/**
	 * 检测有无新版本
	 */
	private void CheckUpdate() {
		pd = ProgressDialog.show(SH4_GLZX4_about.this, "", "正在查询是否为最新版本！");

		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... arg0) {
				String url = arg0[0];

				String returnText = null;
				try {
					// 获取服务器返回数据
					HttpPost httpRequest = new HttpPost(url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					BasicHttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					HttpClient hc = new DefaultHttpClient(httpParams);
					hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse = hc.execute(httpRequest);
					// 读取html字符串信息
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setExpandEntityReferences(false);
						Document doc = factory
								.newDocumentBuilder()
								.parse(httpResponse.getEntity()
										.getContent());
						Node node = doc.getElementsByTagName("string").item(0);// 获取元素内容
						returnText = node.getTextContent();
					} else {
						returnText = "-1";
					}
				} catch (Exception e)
				{
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				}
				return returnText;
			}

			@Override
			protected void onPostExecute(String str) {
				pd.dismiss();

				if (str != null)
				{
					try {
						JSONObject json = new JSONObject(str);
						
						String appversionCode = json.getString("appVersion");
						String appversionURL = json.getString("appURL");
						String versionCode = json.getString("bankCode");
						String versionURL = json.getString("bankURL");
						String strs = json.getString("remark");
						// All four values must be non-empty before anything is stored. The remark
						// (strs) is not checked and may be empty.
						if (appversionCode.equals("") || appversionURL.equals("") || versionCode.equals("") || versionURL.equals(""))
						{
							Toast.makeText(SH4_GLZX4_about.this, "服务版本控制出现空异常", Toast.LENGTH_SHORT).show();
							return;
						}

						// The server values are written to the shared xmTools instance before
						// UpdateManager is created, and Integer.valueOf requires appVersion to be
						// a decimal integer.
						xmTools.shardTools().setVersionCode(Integer.valueOf(appversionCode));
						xmTools.shardTools().setVersionUrl(appversionURL);
						xmTools.shardTools().setYlcjVersionCode(versionCode);
						xmTools.shardTools().setPluginDownloadURL(versionURL);
						System.out.println(xmTools.shardTools().getVersionUrl());

						UpdateManager Up = new UpdateManager(SH4_GLZX4_about.this);
						// An app update takes priority. Only when none is needed does the code
						// check the plugin: DownloadDialog(0) when it is not installed,
						// DownloadDialog(1) when it is installed but older, otherwise the
						// up-to-date toast.
						if (Up.isUpdate())
							// 需要更新 弹出更新对话框
							Up.checkUpdate(versionTextView, strs);
						else { // 安装包版本一直 检测插件是否安装
							if (xmTools.checkApkExist(SH4_GLZX4_about.this, "com.chinaums.mposplugin") == false)
								new DownloadApp(SH4_GLZX4_about.this).DownloadDialog(0);
							else
							{   //检测版本号
								// Compares the installed plugin's version code with bankCode as an
								// integer; with an installed code of 3 and a bankCode of "5", 3 <
								// 5 opens DownloadDialog(1).
								if (xmTools.checkApkExistCode(SH4_GLZX4_about.this, "com.chinaums.mposplugin") < Integer.valueOf(versionCode)){
									new DownloadApp(SH4_GLZX4_about.this).DownloadDialog(1);
								}else{
									Toast.makeText(SH4_GLZX4_about.this, "您已经是最新版本！", Toast.LENGTH_SHORT).show();
								}
							}
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
					}

				}
				else
					Toast.makeText(SH4_GLZX4_about.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}.execute("http://" + "app-server.example" + "/AppSrv.asmx/getAppVersion");
	}

	@Override
	protected void onRestart() {
		// The prompt appears only when xmTools flags a restart and the plugin service is still
		// unbound. Because it cannot be cancelled, the user must take the restart path.
		if (xmTools.shardTools().isRestart()) {
			if (ServiceManager.getInstance().mUmsMposService == null) {
				new AlertDialog.Builder(this).setTitle("插件使用提醒").setMessage("插件需要重新启动才能正常运行").setCancelable(false).setPositiveButton("重启", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Relaunches this app's own launcher activity with
						// FLAG_ACTIVITY_CLEAR_TOP, then finishes this screen.
						Intent i = getBaseContext().getPackageManager()
								.getLaunchIntentForPackage(getBaseContext().getPackageName());
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				}).create().show();
			}
		}
		super.onRestart();
	}

	/**
	 * 启动插件
	 */
	private void checkMPos() {
		Bundle args = new Bundle();
		// The isProd flag is sent as false with every version check made through this method.
		args.putBoolean("isProd", false);
		try {
			// When the service is not bound yet, this call only starts binding and no version
			// check is made; a later call is needed once mUmsMposService is set.
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(this.getApplicationContext());
			} else {
				ServiceManager.getInstance().mUmsMposService.checkVersionUpdate(args, new VersionUpdate());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 版本更新回调
	 */
	class VersionUpdate extends IUmsMposResultListener.Stub {
		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			// The service result arrives on a binder thread, not the UI thread, so the body is
			// posted to the UI thread with runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					@SuppressWarnings("unused")
					String info = result.getString("resultInfo");
				}
			});
		}
	}
}

/*
 * Startup screen that asks a server for the current app and plugin versions before routing the
 * user onward. onCreate binds the plugin service, starts CheckUpdate and starts LogService.
 * CheckUpdate runs a SOAP request in the background, stores the returned version codes and URLs in
 * the shared xmTools instance, then offers an app update, offers a plugin download, or calls
 * checkState. checkState reads the saved "user" and "userid" preferences and, after a short delay,
 * opens the merchant main screen or the intro screen and finishes itself. CheckYLCJUpdate is a
 * plugin-only variant that uses the flag field to stop routing once it has offered a download.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melnoro.entity.ToolSharePerference;
import com.melnoro.itools.DownloadApp;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.FxService;
import com.melnoro.itools.HttpHelper;
import com.melnoro.itools.LogService;
import com.melnoro.itools.UpdateManager;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 第一个界面
 * 作用：选择进入到哪个用户界面，商户还是用户
 * 
 */
public class User1_Choose extends HLYActivity {
	/**
	 * Passed to UpdateManager.checkUpdate when a newer app version is reported.
	 */
	private LinearLayout layout;
	/** Android 进度条 */
	private ProgressDialog pd;
	/**
	 * Set only in CheckYLCJUpdate when it offers a plugin download; while true, a later up-to-date
	 * result there no longer calls checkState, and nothing in this class resets it.
	 */
	private boolean flag;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_choose);
		layout = (LinearLayout) findViewById(R.id.view);

		ServiceManager.getInstance().bindMpospService(getApplicationContext());
		System.out.println("启动界面，选择进入那个页面");
		// Only starts the background request; routing happens later in its onPostExecute, so the
		// lines below run straight away.
		CheckUpdate();
		
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LogService.class);
		startService(intent);
		
	}

	protected void onRestart() {
		// Runs only when xmTools reports that a restart is needed and the plugin service is still
		// null; the dialog cannot be cancelled, so the user must relaunch.
		if (xmTools.shardTools().isRestart()
				&& ServiceManager.getInstance().mUmsMposService == null) {
			new AlertDialog.Builder(this)
					.setTitle("插件使用提醒")
					.setMessage("插件需要重新启动才能正常运行")
					.setCancelable(false)
					.setPositiveButton("重启", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Gets this package's own launch intent and adds CLEAR_TOP, so
									// the app re-enters at its entry activity; this screen then
									// finishes.
									Intent i = getBaseContext().getPackageManager()
											.getLaunchIntentForPackage(
													getBaseContext().getPackageName());
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									User1_Choose.this.finish();
									
								}
							}).create().show();
		}
		super.onRestart();
	}

	
	private void checkState() {
		SharedPreferences preferences = getSharedPreferences("xmHengLian_Life",  Context.MODE_PRIVATE);
		boolean isFirstIn = preferences.getBoolean("ifTheFirstLoading", false);
		// The "user" preference picks the route: "0" opens the main screen with type 0; "1" opens
		// it with type 1, or the intro if userid is empty; any other value, absent included, opens
		// the intro with no extras.
		if (ToolSharePerference.getStringData(this, "xmHengLian_Life",
				"user").equals("0")) {

				// Each branch waits 100 ms before starting the next activity, then finishes this
				// one so Back does not return here.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent mainIntent = new Intent(User1_Choose.this,
								SH_MainFragmentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("index", 0);
						bundle.putInt("type", 0); // 0 表示从哪个界面而来
						mainIntent.putExtras(bundle);
						startActivity(mainIntent);
						finish();
						System.out.println("启动界面，进入主页");
					}
				}, 100);
		} else if (ToolSharePerference.getStringData(this, "xmHengLian_Life",
				"user").equals("1")) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						
						// An empty userid counts as not signed in, so the user goes to the intro
						// screen with index 0.
						if(ToolSharePerference.getStringData(User1_Choose.this, "xmHengLian_Life", "userid").equals("")){
							Intent intent = new Intent(User1_Choose.this,
									IntroActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("index", 0);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}else {
							Intent intent = new Intent(User1_Choose.this,
									SH_MainFragmentActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("index", 0);
							bundle.putInt("type", 1); // 1 表示从哪个界面而来
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					}
				}, 100);

		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(User1_Choose.this,
							IntroActivity.class);
					startActivity(intent);
					finish();
					System.out.println("启动界面，进入引导页");
				}
			}, 100);
		}
	}

	// 服务端获取版本信息，并进行版本匹配
	private void CheckUpdate() {
		try {
			// Guarded so a failure to show the dialog does not stop the check; the matching
			// dismiss in onPostExecute is guarded the same way.
			pd = ProgressDialog.show(this, "加载", "检测版本中...");
		} catch (Exception e1) {
		}
		@SuppressWarnings({ "rawtypes", "unchecked" })
		AsyncTask updatetask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... arg0) {
				// 关联控制服务器

				String result = null;
				// The endpoint URL passed to execute at the end of this method.
				String url = (String) arg0[0];
				Map<String, String> params = null;
				try {
					params = new HashMap<String, String>();
					// Sent with an empty parameter map; on any exception result stays null and
					// onPostExecute takes the network-failure branch.
					result = HttpHelper.httpSoapData(url, "getAppVersionALL",
							params);

				} catch (Exception e1) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容："
							+ e1.toString());
				}

				return result;
			}

			@Override
			protected void onPostExecute(Object results) {
				// 解析Json
				try {
					pd.dismiss();
				} catch (Exception e1) {
				}
				// Null means the request failed or returned nothing.
				if (results != null) {
					try {
						// Every key read below must be present; a missing key throws
						// JSONException, which is only logged, so no routing takes place.
						JSONObject jsonObject = new JSONObject((String) results);
						String appversionCode = jsonObject
								.getString("appVersion");
						String appversionURL = jsonObject.getString("appURL");
						String versionCode = jsonObject.getString("bankCode");
						String versionURL = jsonObject.getString("bankURL");
						String strs = jsonObject.getString("versionInstruct");
						 // Any of the four fields being empty stops here with a toast;
						 // versionInstruct may be empty.
						 if (appversionCode.equals("") ||
								 appversionURL.equals("") ||
								 versionCode.equals("") ||
								 versionURL.equals("")) {
								 Toast.makeText(User1_Choose.this, "服务版本控制出现空异常",
								 Toast.LENGTH_SHORT).show();
								 } else {
						// appVersion must be a decimal integer for Integer.valueOf.
						xmTools.shardTools()
								.setVersionCode(
										Integer.valueOf(appversionCode));
						xmTools.shardTools().setVersionUrl(appversionURL);
						xmTools.shardTools().setYlcjVersionCode(versionCode);
						xmTools.shardTools().setPluginDownloadURL(versionURL);

						System.out.println(xmTools.shardTools()
								.getVersionUrl());
						UpdateManager updateManager = new UpdateManager(
								User1_Choose.this);
						// Checks run in priority order: app update first, then a missing plugin
						// (DownloadDialog(0)), then an outdated plugin (DownloadDialog(1)), else
						// route. Example: installed plugin code 5 with bankCode "6" gives
						// DownloadDialog(1); installed code 6 reaches checkState.
						if (updateManager.isUpdate()) {
							updateManager.checkUpdate(layout,
									strs);
						} else if (!xmTools.checkApkExist(User1_Choose.this,
								"com.chinaums.mposplugin")) {
							DownloadApp download = new DownloadApp(
									User1_Choose.this);
							download.DownloadDialog(0);
						} else {
							if (xmTools.checkApkExistCode(User1_Choose.this,
									"com.chinaums.mposplugin") < Integer
									.valueOf(versionCode)) {
								DownloadApp download = new DownloadApp(
										User1_Choose.this);
								download.DownloadDialog(1);
							} else {
								checkState();
							}
						}
						 }
					} catch (JSONException je) {
						Log.e("User1_Choose.this",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ je.toString());
					}
				} else {
					// On failure the user sees a toast and a dialog that cannot be cancelled,
					// whose only button kills this process.
					Toast.makeText(User1_Choose.this, "网络连接失败，请检查网络",
							Toast.LENGTH_SHORT).show();

					new AlertDialog.Builder(User1_Choose.this)
							.setTitle("友情提示")
							.setMessage("网络异常，请稍候尝试！")
							.setCancelable(false)
							.setPositiveButton("确定",
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											int nPid = android.os.Process
													.myPid();
											android.os.Process.killProcess(nPid);

										}
									}).create().show();
				}
				// 启动服务
				Intent intent = new Intent();
				// Reached after every response, success or failure, because no branch above
				// returns early.
				intent.setClass(User1_Choose.this, FxService.class);
				startService(intent);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		};
		// Base endpoint; the method name "getAppVersionALL" is passed to HttpHelper separately.
		String URL = "http://" + "appserver.example" + "/AppSrv.asmx";
		updatetask.execute(URL);
	}

	// 从服务器检测插件版本
	private void CheckYLCJUpdate(final int index) {
		try {
			pd = ProgressDialog.show(this, "加载", "检测插件版本中...");
		} catch (Exception e1) {
		}
		@SuppressWarnings({ "rawtypes", "unchecked" })
		AsyncTask updatetask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... arg0) {
				// 关联控制服务器

				String URL = (String) arg0[0];

				// A form POST with an empty body; the ASMX method is named in the URL path.
				HttpPost request = new HttpPost(URL);
				String jsonData = null;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				UrlEncodedFormEntity entity0 = null;
				try {
					entity0 = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				} catch (UnsupportedEncodingException e1) {
				}
				request.setEntity(entity0);
				HttpResponse response;
				StatusLine statusline;
				try {
					BasicHttpParams httpParams = new BasicHttpParams();
					// The 20000 ms values set afterwards on the client's params replace these
					// 10000 ms ones, so both timeouts end up at 20 s.
					HttpConnectionParams.setConnectionTimeout(httpParams,
							10000);
					HttpConnectionParams.setSoTimeout(httpParams, 10000);
					HttpClient httpClient = new DefaultHttpClient(httpParams);
					httpClient.getParams().setParameter(
							HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
					httpClient.getParams().setParameter(
							HttpConnectionParams.SO_TIMEOUT, 20000);
					response = httpClient.execute(request);
					statusline = response.getStatusLine();
					int returnCode = statusline.getStatusCode();
					// "-1" is not a JSON object, so onPostExecute fails to parse it and only logs
					// the error.
					if (returnCode == 404) {
						jsonData = "-1";
						return jsonData;
					}
					InputStream in = response.getEntity().getContent();
					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					Document xmldoc = builder.parse(in);
					// The body is XML; the text of the first string element holds the JSON. If
					// there is no such element, the null node throws, the error is logged and null
					// is returned.
					NodeList nodes = xmldoc.getElementsByTagName("string");
					Node node = nodes.item(0);
					jsonData = node.getTextContent();
				} catch (Exception e1) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容："
							+ e1.toString());
				}
				return jsonData;
			}

			@Override
			protected void onPostExecute(Object results) {
				// 解析Json
				try {
					pd.dismiss();
				} catch (Exception e1) {
				}
				if (results != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) results);
						String versionCode = jsonObject
								.getString("versionCode");
						String versionURL = jsonObject.getString("URL");
						// Either field being empty stops here with a toast and no routing.
						if (versionCode.equals("") || versionURL.equals("")) {
							Toast.makeText(User1_Choose.this, "服务版本控制出现空异常",
									Toast.LENGTH_SHORT).show();
						} else {
							xmTools.shardTools().setYlcjVersionCode(versionCode);
							xmTools.shardTools().setPluginDownloadURL(versionURL);
							System.out.println(xmTools.checkApkExistCode(
									User1_Choose.this,
									"com.chinaums.mposplugin"));
							// A missing plugin, or one older than versionCode, sets flag and opens
							// the download dialog with the caller's index.
							if (!xmTools.checkApkExist(User1_Choose.this,
									"com.chinaums.mposplugin")) {
								flag = true;
								DownloadApp download = new DownloadApp(
										User1_Choose.this);
								download.DownloadDialog(index);
							} else {
								if (xmTools.checkApkExistCode(
										User1_Choose.this,
										"com.chinaums.mposplugin") < Integer
										.valueOf(versionCode)) {
									flag = true;
									DownloadApp download = new DownloadApp(
											User1_Choose.this);
									download.DownloadDialog(index);
								} else {
									// Routes only if no download has been offered earlier in this
									// activity.
									if (!flag) {
										checkState();
									}
								}
							}
						}
					} catch (JSONException je) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ je.toString());
					}
				} else {
					// Unlike CheckUpdate, a failure here shows only a toast and starts no service.
					Toast.makeText(User1_Choose.this, "网络连接失败，请检查网络",
							Toast.LENGTH_SHORT).show();
				}

			}
		};
		// Here the method name is part of the path, matching the plain POST above.
		String URL = "http://" + "appserver.example"
				+ "/AppSrv.asmx/getINVersion";
		updatetask.execute(URL);
	}
}

/*
 * Process-wide singleton holding the logged-in user or cashier, server host strings and the
 * server-reported app and plugin versions, plus static helpers for form POSTs that return an XML
 * string reply, installed-version lookup and BigDecimal add and multiply. Other classes set these
 * fields and UpdateManager, DownloadApp and LogService read them. Access is plain field reads and
 * writes with no locking.
 */
package com.melnoro.itools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.melnoro.entity.CashierInfo;
import com.melnoro.entity.UserInfo;

import java.math.BigDecimal;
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
 * 全局工具类（单例）<br>
 * 保存登录用户、收银员、服务器地址、版本信息
 */
public class xmTools {

	private static xmTools tools = null;

	/** 商户号 */
	public static String merchant_id = "";
	/** 终端号 */
	public static String terminal_id = "";
	/** 操作员 */
	public static String operator = "";

	/** 生产环境 */
	public boolean isProd = true;

	/** 服务器地址 */
	public String ServerName = "appserver.example";
	public String hostName = "appserver.example";
	public String Server = "appserver.example";
	public String DomainName = "appserver.example";
	public String vpn_IP = "appserver.example";
	public String webUrl = "appserver.example";
	public String _url = "appserver.example";
	public String BasicUrl = "appserver.example";
	public String main_url = "appserver.example";
	public String shardDomain = "appserver.example";
	public String AppIpAdd = "appserver.example";
	public String HostIP = "appserver.example";
	public String SERVERADDRESS = "appserver.example";
	public String httpUrl = "appserver.example";
	public String mainServer = "appserver.example";

	private UserInfo user;
	private CashierInfo cashier;

	/** 服务端的软件版本号及下载地址 */
	private int versionCode = 0;
	private String versionUrl = "";
	/** 服务端的银联插件版本号及下载地址 */
	private String ylcjVersionCode = "";
	private String pluginDownloadURL = "";
	/** 插件安装后需重启程序 */
	private boolean restart = false;

	private xmTools() {
	}

	/**
	 * Created lazily on first call, without synchronization.
	 */
	public static xmTools shardTools() {
		if (tools == null) {
			tools = new xmTools();
		}
		return tools;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public CashierInfo getCashier() {
		return cashier;
	}

	public void setCashier(CashierInfo cashier) {
		this.cashier = cashier;
	}

	/**
	 * The default 0 stays until the server value is stored, and UpdateManager.isUpdate compares
	 * against it.
	 */
	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}

	public void setYlcjVersionCode(String ylcjVersionCode) {
		this.ylcjVersionCode = ylcjVersionCode;
	}

	public String getPluginDownloadURL() {
		return pluginDownloadURL;
	}

	public void setPluginDownloadURL(String pluginDownloadURL) {
		this.pluginDownloadURL = pluginDownloadURL;
	}

	/**
	 * Set by DownloadApp once the user agrees to install the plugin.
	 */
	public boolean isRestart() {
		return restart;
	}

	public void setRestart(boolean restart) {
		this.restart = restart;
	}

	/**
	 * 获取本程序的版本名称
	 */
	public String getVersionName(Context context) {
		// Returns an empty string if the package lookup fails.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 向服务器登记商户使用的设备
	 */
	public void insertMer_register(Context context) {
		// The post runs on a background thread, and its result is only logged.
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				return post(params[0], "orgId", params[1], "mobileType", params[2],
						"androidVersion", params[3], "appVersion", params[4]);
			}

			@Override
			protected void onPostExecute(String result) {
				Log.i("xmHengLian_Life", "商户设备登记：" + result);
			}
		};
		// Argument order matches the indices read in doInBackground; the org id comes from
		// getOrgId.
		task.execute("http://" + ServerName + "/AppSrv.asmx/insertMer_register",
				getOrgId(), Build.MODEL, Build.VERSION.RELEASE, getVersionName(context));
	}

	/**
	 * 登录用户或收银员的机构编号，都没有时返回""
	 */
	String getOrgId() {
		// The user takes precedence: when both a user and a cashier are set, the user's org id is
		// returned.
		if (user != null)
			return user.getOrgId();
		if (cashier != null)
			return cashier.getOrgId();
		return "";
	}

	/**
	 * 向服务器提交表单（在后台线程中调用）
	 * 
	 * @param nameValues 参数名、参数值依次排列
	 * @return 返回的 string 内容，失败返回 null
	 */
	static String post(String url, String... nameValues) {
		String result = null;
		try {
			HttpPost request = new HttpPost(url);
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// Names and values alternate; an odd count makes the last index access throw, and the
			// catch turns that into null.
			for (int i = 0; i < nameValues.length; i += 2) {
				nameValuePair.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
			}
			request.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpResponse httpResponse = httpClient.execute(request);
			// Any status other than 404 is parsed as XML, including error pages.
			if (httpResponse.getStatusLine().getStatusCode() != 404) {
				Document doc = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder()
						.parse(httpResponse.getEntity().getContent());
				// A reply with no string element makes item(0) null; the call then throws, and the
				// catch returns null.
				result = doc.getElementsByTagName("string").item(0).getTextContent();
			}
		} catch (Exception e) {
			Log.e("xmHengLian_Life", url + " 报错内容：" + e.toString());
		}
		return result;
	}

	/**
	 * 判断是否安装了某个程序
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// True for any installed version, since only a missing package yields -1.
		return checkApkExistCode(context, packageName) != -1;
	}

	/**
	 * 获取已安装程序的版本号，未安装返回 -1
	 */
	public static int checkApkExistCode(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * 精确加法
	 */
	public static double add(double v1, double v2) {
		// Double.toString gives the shortest decimal form, so 0.1 plus 0.2 comes back as exactly
		// 0.3 instead of 0.30000000000000004 before converting back to double.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 精确乘法
	 */
	public static double mul(double v1, double v2) {
		// Example: 1.1 times 3 yields 3.3 rather than the plain double result 3.3000000000000003.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}
}

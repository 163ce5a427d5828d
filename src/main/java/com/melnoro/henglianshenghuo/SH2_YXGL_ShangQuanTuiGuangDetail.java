/*
 * Shows the detail of one promotion record fetched from a web service, and can optionally post a
 * request to join it. onCreate reads the intent extras into id, joidid, index and type, then
 * builds the top bar and views and starts MyListAsyncTask, which posts id and joidid and fills the
 * text views from the first returned row. When index is 1, the add button starts MySubmitAsyncTask
 * with id, the current user's org id and type, and a reply of "1" triggers getData again to
 * refresh the detail. Both tasks read the reply as XML and take the text of its first "string"
 * element as their result.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.HelpMePopularizeList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH2_YXGL_ShangQuanTuiGuangDetail extends HLYActivity{
	private TextView dianmingText;
	private TextView addressText;
	private TextView yongjinText;
	private TextView feiyongText;
	private TextView fangshiText;
	private TextView shijianText;
	private TextView zhangshuText;
	private TextView sumfeeText;
	private String id;
	private String type;
	private ArrayList<HelpMePopularizeList> helpMePopularizeLists;
	/**
	 * Read with getInt, which returns 0 when the extra is missing, so the add button stays hidden
	 * unless the caller passes 1.
	 */
	private int index;//传index过来是否需要加入推广,1表示需要,其他代表不需要
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Starts as an empty string, and stays so only when the intent has no extras; a present extras
	 * bundle overwrites it with whatever "joinid" holds. It is sent as the joinID form field.
	 */
	private String joidid = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 向ExitApp类添加退出当前Activity
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.sh2_yxgl_shangquantuiguangdetail);
		// initData must run first: initBar reads index to choose the add button's visibility, and
		// getData sends id and joidid.
		initData();
		initBar();
		initView();
		getData();
		setListener();
	}
	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.yxgl_MemberManageTopBar);
		((TextView) view.findViewById(R.id.top_title)).setText("详情");
		// Both lookups use the id btn_back; this one is made visible, while the finish listener is
		// attached to the one found inside the top bar.
		Button Back=((Button) findViewById(R.id.btn_back));
        Back.setVisibility(View.VISIBLE);
        Button TopBack =(Button) view.findViewById(R.id.btn_back);
        TopBack.setOnClickListener(new View.OnClickListener() {		
			@Override//返回
			public void onClick(View v) {
					finish();
			}
		});
        Button btn_add=(Button) view.findViewById(R.id.btn_add);
        if(index == 1){//若index=1,表明需要加入商圈推广
        	btn_add.setVisibility(View.VISIBLE);
        }
        else{
        	btn_add.setVisibility(View.GONE);
        }
		btn_add.setOnClickListener(new View.OnClickListener() {//加入商圈推广
			@Override
			public void onClick(View v) {
				// Task arguments are positional: URL, then id as popuID, the logged-in user's org
				// id as orgId, and type as ptype. type is only read when index is 1, which is also
				// the only case where this button is visible.
				new MySubmitAsyncTask().execute(
						"http://"+xmTools.shardTools()._url+"/appsrv.asmx/joinOtherPopularize",id,xmTools.shardTools().getUser().getOrgId(),type
						);
			}
		});
	}
	
	private void initView() {
		dianmingText = (TextView)findViewById(R.id.yxgl_shangquantuiguangdetail_dianming);
		addressText = (TextView)findViewById(R.id.yxgl_shangquantuiguangdetail_address);
		yongjinText = (TextView)findViewById(R.id.yxgl_shangquantuiguangdetail_yongjin);
		feiyongText = (TextView)findViewById(R.id.yxgl_shangquantuiguangdetail_feiyong);
		fangshiText = (TextView)findViewById(R.id.yxgl_shangquantuiguangdetail_fangshi);
		shijianText = (TextView)findViewById(R.id.yxgl_shangquantuiguangdetail_shijian);
		zhangshuText = (TextView)findViewById(R.id.yxgl_shangquantuiguangdetail_zhangshu);
		sumfeeText = (TextView)findViewById(R.id.yxgl_shangquantuiguangdetail_sumfee);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	private void initData() {
		if(getIntent().getExtras()!=null){
			id = getIntent().getExtras().getString("id");
			// Missing key yields 0, which the code treats as "no join needed".
			index = getIntent().getExtras().getInt("index");
			joidid = getIntent().getExtras().getString("joinid");
			if(index == 1){//index==1表示需要加入商圈推广,此时读取type
				type = getIntent().getExtras().getString("type");
			}
		}
	}
	/**
	 *方法介绍：请求服务器 请求初始数据。
	 */
	private void getData(){
		// A fresh list is created on every call, including the refresh after a successful join.
		helpMePopularizeLists = new ArrayList<HelpMePopularizeList>();
		new MyListAsyncTask().execute(
				"http://"+xmTools.shardTools()._url+"/appsrv.asmx/HelpMePopularizeList_GetDetail",id,joidid
				);
	}
	/**
	 * Runs the detail request off the UI thread and renders the result in onPostExecute. Arguments
	 * are URL, record id and join id, in that order.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... arg0) {
			String url = arg0[0];
			String ordid = arg0[1];
			String joinID= arg0[2];
			// "-2" is kept when the HttpHostConnectException catch runs, because that catch leaves
			// result unchanged; onPostExecute then shows the network message.
			String result = "-2";
			try {
				HttpPost m_HttpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Id",ordid));
				params.add(new BasicNameValuePair("joinID",joinID));
				m_HttpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpClient m_HttpClient = new DefaultHttpClient();
				m_HttpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				m_HttpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse m_HttpResponse = m_HttpClient.execute(m_HttpPost);
				// Any status other than 404 is parsed as XML. A 404 returns "-1", which is not a
				// JSON object, so onPostExecute hits JSONException and shows the data error toast.
				if (m_HttpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(m_HttpResponse.getEntity()
							.getContent());
					// The service wraps its JSON payload as the text of a "string" element; only
					// the first such element is read.
					NodeList nl = doc.getElementsByTagName("string");
						Node n = nl.item(0);
						result = n.getTextContent();
				} else {
					result = "-1";
				}
			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				// null marks every other failure; onPostExecute turns it into the "访问异常" toast.
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {// -2表示无法连接网络
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuangDetail.this,
							"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject job = new JSONObject(result);// 传入json数据
						// A code of "1" means success. Otherwise the server's "message" field is
						// shown instead.
						if ("1".equals(job.getString("code"))) {
							// A TypeToken is needed so Gson knows the list's element type, which
							// generic erasure would otherwise lose.
							Type listType = new TypeToken<ArrayList<HelpMePopularizeList>>() {}.getType();  
							Gson gson = new Gson();
							// "Table" holds a JSON string, not a nested object, so it is parsed a
							// second time before its "rows" array is handed to Gson.
							helpMePopularizeLists = gson.fromJson(new JSONObject(job.getString("Table")).getString("rows"), listType);
							
							//加载第一条数据显示在页面
							if(helpMePopularizeLists.size()>0)
							{
		    					dianmingText.setText(helpMePopularizeLists.get(0).getMyOrgName());
		    					addressText.setText(helpMePopularizeLists.get(0).getAddress());
		    					// The commission value is shown as-is with a percent sign
		    					// appended, e.g. "5" becomes "5%".
		    					yongjinText.setText(helpMePopularizeLists.get(0).getCommission()+"%");
		    					feiyongText.setText(helpMePopularizeLists.get(0).getPlatformPopRate());
		    					fangshiText.setText(helpMePopularizeLists.get(0).getIntroduce());
		    					shijianText.setText(helpMePopularizeLists.get(0).getPeriod());
		    					zhangshuText.setText(helpMePopularizeLists.get(0).getGetnumber());
		    					if(null!=helpMePopularizeLists.get(0).getCommission() && !"".equals(helpMePopularizeLists.get(0).getCommission()))
		    					{
		    						helpMePopularizeLists.get(0).getCommission();
		    					}
		    					if(null!=helpMePopularizeLists.get(0).getGetnumber() && !"".equals(helpMePopularizeLists.get(0).getGetnumber()))
		    					{
		    						helpMePopularizeLists.get(0).getGetnumber();
		    					}
		    					// The total fee field shows the server's amount directly; no value
		    					// here is computed on the client.
		    					sumfeeText.setText(helpMePopularizeLists.get(0).getAmount());
		    					
							}
								
						} else {//显示后台接口错误信息
							Toast.makeText(SH2_YXGL_ShangQuanTuiGuangDetail.this,
									job.getString("message"),Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangDetail.this,
								"网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {// 访问出错
				Toast.makeText(SH2_YXGL_ShangQuanTuiGuangDetail.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created on the UI thread before the request starts; onPostExecute
			// dismisses it when the task finishes.
			pd = ProgressDialog.show(SH2_YXGL_ShangQuanTuiGuangDetail.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}
	}
	/**
	 *方法介绍：提交加入 操作 更新 
	 */
	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... arg0) {
			String url = arg0[0];
			String popuID = arg0[1];
			String ordid = arg0[2];
			String ptype = arg0[3];
			// Uses the same result codes as the detail task: "-2" for a host connection failure,
			// "-1" for 404, and null for any other exception.
			String result = "-2";
			try {
				HttpPost m_HttpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("popuID",popuID));
				params.add(new BasicNameValuePair("orgId",ordid));
				params.add(new BasicNameValuePair("ptype",ptype));
				m_HttpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpClient m_HttpClient = new DefaultHttpClient();
				m_HttpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				m_HttpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse m_HttpResponse = m_HttpClient.execute(m_HttpPost);
				if (m_HttpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc = db.parse(m_HttpResponse.getEntity()
							.getContent());
					NodeList nl = doc.getElementsByTagName("string");
					Node n = nl.item(0);
					// Here the element text is a plain status string, not JSON.
					result = n.getTextContent();
				} else {
					result = "-1";
				}
			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {// -2表示无法连接网络
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuangDetail.this,
							"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Only the exact string "1" counts as success. Any other text, including "-1"
					// from a 404, is shown to the user verbatim.
					if ("1".equals(result)) {//加入成功
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangDetail.this,
								"恭喜您！成功加入我们！", Toast.LENGTH_SHORT).show();
						// The detail is fetched again so the page reflects the new join state, and
						// a new loading dialog appears.
						getData();//加入成功，刷新一次详情
					} else {//显示后台接口返回data结果内容
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuangDetail.this,
								result,Toast.LENGTH_SHORT).show();
					}
				}
			} else {// 访问出错
				Toast.makeText(SH2_YXGL_ShangQuanTuiGuangDetail.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// As in the detail task, this dialog is dismissed in onPostExecute.
			pd = ProgressDialog.show(SH2_YXGL_ShangQuanTuiGuangDetail.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}
	}
	private void setListener() {
	     
	}
	

	

}

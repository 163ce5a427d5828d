/*
 * Loads the member levels of the current user's organisation from a web service, shows their names
 * in a list, and lets the user add, edit or delete a level. Both background tasks post form
 * fields, read the first <string> element of the XML reply as JSON text, and hand a status string
 * back to the UI thread. The activity's list field and the adapter hold the same list, so a tapped
 * position picks the row that is shown. An add or edit screen that returns result code 1 and a
 * successful delete both reload the whole list.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.Member;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 该类实现的是 会员等级管理 的功能。 现将自定义类 MyListAdapter 添加到ListView中，作为每一行 
 * 再将自定义类 MyListAsyncTask生成对象加载数据
 *
 */
public class SH2_YXGL_MemeberLevel extends HLYActivity {
	private ListView myListView;
	private MyListAdapter myListAdapter;
	/**
	 * Rows now shown. A successful load replaces this list and passes the same object to the
	 * adapter, so positions from clicks match the list indexes.
	 */
	private ArrayList<Member> myArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this); 
		// Android requires requestWindowFeature before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_memberlevel);
		// initView must run before setData, which attaches the adapter to myListView. setData must
		// run before getData, because the load task's onPostExecute calls setList on the adapter.
		initBar();
		initView();
		setData();
		getData();//从网站获取数据
		setListener();//设置控件事件
	}

	private void initBar() {
		RelativeLayout rlLayout = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		TextView textView = (TextView) rlLayout.findViewById(R.id.top_title);
		textView.setText("会员等级");
		Button btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SH2_YXGL_MemeberLevel.this.finish();
			}
		});
		Button btnAdd = (Button) this.findViewById(R.id.btn_add);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_MemeberLevel.this,
						SH2_YXGL_MemberLevelAdd.class);
				Bundle bundle = new Bundle();
				// Index 0 puts the shared edit screen in add mode. Request code 0 marks this
				// return for onActivityResult.
				bundle.putInt("index", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}
	private void initView() {
		myListView = (ListView) findViewById(R.id.yxgl_memberlevel_list);
	}

	private void setData() {
		myArrayList = new ArrayList<Member>();
		myListAdapter = new MyListAdapter(this, myArrayList);
		myListView.setAdapter(myListAdapter);
	}
	
	/**
	 * 网络获取数据
	 */
	private void getData() {
		MyListAsyncTask myListAsyncTask = new MyListAsyncTask();
		myListAsyncTask.execute("http://"+"service.example"+"/appsrv.asmx/MemberLevel_GetRank",xmTools.shardTools().getUser().getOrgId());
	}
	private void setListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(SH2_YXGL_MemeberLevel.this,
						SH2_YXGL_MemberLevelAdd.class);
				Bundle bundle = new Bundle();
				// Index 1 is edit mode. It passes the id, level name and org id of row arg2, the
				// tapped position in myArrayList.
				bundle.putInt("index", 1);
				bundle.putString("id", myArrayList.get(arg2).getId());
				bundle.putString("dengji", myArrayList.get(arg2).getLevelName());
				bundle.putString("orgid", myArrayList.get(arg2).getOrg_id());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
		
		//长按删除会员等级
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				SH2_YXGL_MemeberLevel.MySubmitAsyncTask mySubmitAsyncTask = new SH2_YXGL_MemeberLevel.MySubmitAsyncTask();
				// Sends the org id and the long-pressed row's id to the delete service. Returning
				// true consumes the long press, so the normal item click does not also open the
				// edit screen.
				mySubmitAsyncTask.execute("http://" + "service.example" +"/appsrv.asmx/MemberLevel_del",xmTools.shardTools().getUser().getOrgId(),myArrayList.get(arg2).getId());
				return true;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the child returns result code 1 for request 0 or 1. Any other result,
		// such as RESULT_CANCELED (0) after pressing back, leaves the list as it is.
		if (requestCode == 0 && resultCode == 1) {
			getData();
		}else if (requestCode == 1 && resultCode == 1) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Takes {url, orgId} and fetches the level list for that organisation.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;
		@Override
		protected String doInBackground(String... arg0) {
			String URL_Path = arg0[0];
			String ordid = arg0[1];
			// The result is "-2" if the host cannot be reached (the default is kept), "-1" on HTTP
			// 404, and null on any other exception. Otherwise it is the text of the reply's first
			// <string> element.
			String message = "-2";
			try {
				HttpPost request = new HttpPost(URL_Path);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orgId", ordid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				// The connect and read timeouts are each 20000 ms, so either phase can wait up to
				// 20 seconds.
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);// 设置连接超时
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);// 设置读取超时
				HttpResponse response = client.execute(request);
				// 请求码为404时，是 找不到网页
				if (response.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory instance = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = instance.newDocumentBuilder();
					Document doc = builder.parse(response.getEntity().getContent());
					// If no <string> element exists, item(0) returns null, and the
					// NullPointerException from getTextContent is caught below, giving a null
					// result.
					Node item = doc.getElementsByTagName("string").item(0);
					message = item.getTextContent();
				}else {
					message = "-1";
				}
			}catch (HttpHostConnectException e) {
				// 保持 "-2"，提示无法连接网络
			}catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				message = null;
			}
			return message;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// pd is created in onPreExecute on the UI thread before doInBackground runs, so it
			// exists here.
			pd.dismiss();
			if (result!=null) {
				// "-1" is not matched here. It goes to the JSON parser, which cannot make an
				// object from "-1", so the user sees the network data error toast.
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_MemeberLevel.this,
							"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Expects a reply like {"code":"1","Table":...}. On code 1 the rows are
						// read from Table; on any other code the "message" text is shown.
						String code = jsonObject.getString("code");
						if ("1".equals(code)) {
							Type listType = new TypeToken<ArrayList<Member>>() {}.getType();  
							Gson gson = new Gson();
							// Table is read as a string and parsed again. getString returns JSON
							// text both when Table is a nested object and when it is a string
							// holding JSON.
							JSONObject object = new JSONObject(jsonObject.getString("Table"));
							// Gson maps each element of rows to a Member. Fields not named in the
							// JSON keep their Java defaults.
							myArrayList = gson.fromJson(object.getString("rows"), listType);  
							myListAdapter.setList(myArrayList);
							myListAdapter.notifyDataSetChanged();
						}else {
							Toast.makeText(SH2_YXGL_MemeberLevel.this,
									jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_MemeberLevel.this,
								"网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			}else {
				Toast.makeText(SH2_YXGL_MemeberLevel.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_MemeberLevel.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}
	/**
	 * Takes {url, orgId, id} and asks the service to delete the level with that id. The request,
	 * timeouts and status strings are the same as in the load task.
	 */
	class MySubmitAsyncTask extends AsyncTask<String , Void, String> {
			private ProgressDialog pd = null;
			@Override
			protected String doInBackground(String... arg0) {
				String URL_Path = arg0[0];
				String ordid = arg0[1];
				String id = arg0[2];
				String message = "-2";
				try {
					HttpPost request = new HttpPost(URL_Path);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("orgId", ordid));
					params.add(new BasicNameValuePair("id", id));
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpClient client = new DefaultHttpClient();
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);//设置连接超时
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);//设置读取超时
					HttpResponse response = client.execute(request);
					if (response.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory instance = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = instance.newDocumentBuilder();
						Document doc = builder.parse(response.getEntity().getContent());
						Node item = doc.getElementsByTagName("string").item(0);
						message = item.getTextContent();
					}else {
						message = "-1";
					}
				} catch (HttpHostConnectException e) {
					// 保持 "-2"，提示无法连接网络
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
					message = null;
				}
				return message;
			}
			@Override
			protected void onPostExecute(String result) {
				pd.dismiss();
				if (result!=null) {
					if (result.equals("-2")) {
						Toast.makeText(SH2_YXGL_MemeberLevel.this ,
								"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
					}else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The delete reply uses the keys ResultCode and msgbox, not the code
							// and message keys of the list reply.
							String code = jsonObject.getString("ResultCode");
							if ("1".equals(code)) {
								Toast.makeText(SH2_YXGL_MemeberLevel.this ,
										"删除成功！", Toast.LENGTH_SHORT).show();
								// Starts a new load task to refresh the list. The deleted row
								// disappears only once that load succeeds.
								getData();
							}else {
								Toast.makeText(SH2_YXGL_MemeberLevel.this ,
										jsonObject.getString("msgbox"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
							Toast.makeText(SH2_YXGL_MemeberLevel.this ,
									"网络数据错误", Toast.LENGTH_SHORT).show();
						}
					}
				}else {
					Toast.makeText(SH2_YXGL_MemeberLevel.this , "访问异常", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(SH2_YXGL_MemeberLevel.this , "加载", "数据加载中");
				super.onPreExecute();
			}
		}
	/**
	 * Shows each Member's level name as one row of the list.
	 */
	class MyListAdapter extends BaseAdapter {
			private Context mContext;
			private ArrayList<Member> mlist;
			public MyListAdapter(Context context, ArrayList<Member> list) {
				mContext = context;
				mlist = list;
			}
			/**
			 * Swaps only the reference. The caller must call notifyDataSetChanged, as
			 * onPostExecute does, before the list redraws.
			 */
			public void setList(ArrayList<Member> list) {
				this.mlist = list;
			}
			@Override
			public int getCount() {
				return mlist.size();
			}
			@Override
			public Object getItem(int position) {
				return mlist.get(position);
			}
			@Override
			public long getItemId(int position) {
				// The position doubles as the row id. The click listeners ignore this id and index
				// myArrayList by position.
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a row only when no recycled view is offered. Later calls reuse the view
				// and just reset its contents.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.sh2_yxgl_memberactivity_list_item, null);
				}
				TextView textView_dengji = (TextView) convertView
						.findViewById(R.id.yxgl_memberactivity_list_item_dengji);
				TextView textView_zhekou = (TextView) convertView
						.findViewById(R.id.yxgl_memberactivity_list_item_zhekou);
				// The row layout also holds a discount field. It is hidden on every call,
				// including for recycled views, so only the level name shows.
				textView_zhekou.setVisibility(View.GONE);
				textView_dengji.setText(mlist.get(position).getLevelName());
				return convertView;
			}
		}
}

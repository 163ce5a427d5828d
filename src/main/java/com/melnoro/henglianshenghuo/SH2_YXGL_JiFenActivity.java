/*
 * Lists the points activities of the current user's organization and opens an add/edit screen for
 * them. onCreate binds an empty adapter in setData before getData starts MyListAsyncTask. That
 * task posts the orgId to the CommonScoreList_Get service, unwraps the JSON text from the XML
 * reply and hands the parsed rows to the adapter. The add button opens SH2_YXGL_JiFenAddActivity
 * with index 0 under request code 0, a row tap opens it with index 1 and that row's fields under
 * request code 1, and a result code of 1 from either reloads the list.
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
import android.view.View.OnClickListener;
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
import com.melnoro.entity.CommonScoreList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.w3c.dom.NodeList;

public class SH2_YXGL_JiFenActivity extends HLYActivity {
	private ListView myListView;
	private MyListAdapter myListAdapter;
	/**
	 * Rows currently shown; each successful load replaces it, and the click handler indexes it
	 * directly by row position.
	 */
	private ArrayList<CommonScoreList> myArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this); // 加入退出程序管理栈
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.sh2_yxgl_jifen_main);

		initBar();
		initView();
		// setData must run before getData, because onPostExecute writes into myListAdapter.
		setData();
		getData();
		setListener();
	}

	private void initBar() {
		// 标题
		RelativeLayout myCenter_top = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		TextView topTitle = (TextView) myCenter_top.findViewById(R.id.top_title);
		topTitle.setText("积分活动");

		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		// 返回按钮点击事件
		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button add = (Button) findViewById(R.id.btn_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_JiFenActivity.this, SH2_YXGL_JiFenAddActivity.class);
				Bundle bundle = new Bundle();
				// Starts the add screen with index 0 and no row fields, under request code 0.
				bundle.putInt("index", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initView() {
		myListView = (ListView) findViewById(R.id.yxgl_jifen_list);
	}

	private void setData() {
		myArrayList = new ArrayList<CommonScoreList>();
		myListAdapter = new MyListAdapter(this, myArrayList);
		myListView.setAdapter(myListAdapter);
	}

	private void getData() {
		MyListAsyncTask myListAsyncTask = new MyListAsyncTask();
		myListAsyncTask.execute(
				"http://" + xmTools.shardTools().hostName + "/appsrv.asmx/CommonScoreList_Get", xmTools.shardTools().getUser().getOrgId());
	}

	private void setListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SH2_YXGL_JiFenActivity.this, SH2_YXGL_JiFenAddActivity.class);
				Bundle bundle = new Bundle();
				// Passes index 1 and the row's id, dates, price, score and orgID under request
				// code 1; the price travels under the key "man".
				bundle.putInt("index", 1);
				bundle.putString("id", myArrayList.get(position).getId());
				bundle.putString("start", myArrayList.get(position).getStartDate());
				bundle.putString("end", myArrayList.get(position).getEndDate());
				bundle.putString("man", myArrayList.get(position).getPrice());
				bundle.putString("jifen", myArrayList.get(position).getScore());
				bundle.putString("orgid", myArrayList.get(position).getOrgID());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches reload; any other result code, such as RESULT_CANCELED (0), leaves the
		// list as it is.
		if (requestCode == 0 && resultCode == 1) {
			getData();
		} else if (requestCode == 1 && resultCode == 1) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * getData creates a new instance for each load, since an AsyncTask can execute only once.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		// ProgressDialog对象
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String urlStr = params[0];
			String ordid = params[1];
			// The result is "-2" when the host refuses the connection, "-1" for a 404, null for
			// any other failure, and otherwise the JSON text.
			String data = "-2";
			try {
				// 从服务器获取Json数据
				HttpPost req = new HttpPost(urlStr);
				// 注意请求的参数必须都是NameValuePair类型的List
				List<NameValuePair> reParam = new ArrayList<NameValuePair>();
				reParam.add(new BasicNameValuePair("orgId", ordid));
				// 设置post请求中参数的编码
				req.setEntity(new UrlEncodedFormEntity(reParam, HTTP.UTF_8));

				HttpClient client = new DefaultHttpClient();
				// 连接超时
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				// 数据请求超时
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
				// 得Response
				HttpResponse res = client.execute(req);
				// 判断连接 找到该网页
				if (res.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
					DocumentBuilder docBuild = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputStream in = res.getEntity().getContent();
					Document doc = docBuild.parse(in);
					// The JSON payload is the text of the first "string" element in the XML reply.
					NodeList nodeList = doc.getElementsByTagName("string");
					Node item = nodeList.item(0);
					data = item.getTextContent();
				} else {
					// "-1" is not a JSON object, so parsing it in onPostExecute throws
					// JSONException and shows the data-error toast.
					data = "-1";
				}
			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				data = null;
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// pd is set in onPreExecute, which runs on the UI thread before doInBackground, so it
			// exists by the time this runs.
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_JiFenActivity.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// Rows load only when code is "1"; otherwise the server's message is shown
						// as a toast.
						if ("1".equals(json.getString("code"))) {
							Type listType = new TypeToken<ArrayList<CommonScoreList>>() {
							}.getType(); // 指定返回类型，必须是数组list
							Gson gson = new Gson(); // 定义json对象
							// Table is read as text and parsed again, so the rows array must sit
							// at Table.rows, as in {"code":"1","Table":{"rows":[...]}}.
							JSONObject json2 = new JSONObject(json.getString("Table"));
							myArrayList = gson.fromJson(json2.getString("rows"), listType); // 解析数据至实体集合
							// The adapter and myArrayList now point to the same new list, so row
							// taps index exactly what is displayed.
							myListAdapter.setList(myArrayList);
							myListAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(SH2_YXGL_JiFenActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_JiFenActivity.this, "网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_JiFenActivity.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		// 此方法在ui线程执行
		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_JiFenActivity.this, "加载", "数据加载中");
			super.onPreExecute();
		}
	}

	/**
	 * Each row shows only the entry's score method.
	 */
	class MyListAdapter extends BaseAdapter {
		private ArrayList<CommonScoreList> mlist;
		// 上下文对象
		private Context mContext;

		public MyListAdapter(Context context, ArrayList<CommonScoreList> list) {
			this.mContext = context;
			mlist = list;
		}

		/**
		 * Swaps the reference without notifying the list view, so callers must follow with
		 * notifyDataSetChanged, as onPostExecute does.
		 */
		public void setList(ArrayList<CommonScoreList> list) {
			mlist = list;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh2_yxgl_jifen_list_item, null);
			}

			// The text is overwritten on every call, so recycled rows show no stale values.
			TextView dengji = (TextView) convertView.findViewById(R.id.sh2_yxgl_jifen_list_item_txt);
			dengji.setText(mlist.get(position).getScoreMethod());

			return convertView;
		}
	}
}

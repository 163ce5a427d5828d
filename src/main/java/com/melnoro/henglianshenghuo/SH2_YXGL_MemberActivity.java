/*
 * Shows the logged-in organisation's member activities in a list that a background task fetches
 * from a web service when the screen opens. onCreate attaches an adapter over an empty list before
 * the request starts, so the list shows nothing until the task replaces the adapter's list and
 * notifies it. The add button and each row tap open the same editor screen, with index 0 for a new
 * entry or index 1 plus that row's fields. onActivityResult reloads the list when the editor
 * returns result code 1.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.MemberActivity;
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
import org.w3c.dom.NodeList;

/**
 * 会员活动
 */
public class SH2_YXGL_MemberActivity extends HLYActivity {

	private ListView myListView;
	private MyListAdapter myListAdapter;
	/**
	 * Backing rows for taps and the adapter: setData and onPostExecute both give the adapter this
	 * same reference, so a tapped position reads the row that is on screen.
	 */
	private ArrayList<MemberActivity> myArrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_memberactivity);
		initBar();
		initView();
		// setData must run before getData, because onPostExecute calls setList and
		// notifyDataSetChanged on myListAdapter and expects it to exist.
		setData();		
		getData();
		setListener();
	}

	private void initBar() {
		RelativeLayout myBar = findViewById(R.id.yxgl_MainTopBar);
		TextView title = myBar.findViewById(R.id.top_title);
		title.setText("会员活动");
		Button Back = findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button add = findViewById(R.id.btn_add);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_MemberActivity.this, SH2_YXGL_MemberActivityAdd.class);
				Bundle bundle = new Bundle();
				// Index 0 asks the editor for add mode, and request code 0 lets onActivityResult
				// tell this flow apart from a row edit.
				bundle.putInt("index", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initView() {
		myListView = findViewById(R.id.yxgl_memberactivity_list);
	}
	
	private void setData(){
		myArrayList = new ArrayList<MemberActivity>();
		myListAdapter = new MyListAdapter(SH2_YXGL_MemberActivity.this, myArrayList);
		myListView.setAdapter(myListAdapter);
	}
	
	private void getData(){
		MyListAsyncTask myAsyncTask = new MyListAsyncTask();
		// The first argument is the endpoint and the second is the user's org id, which
		// doInBackground posts as the orgId form field.
		myAsyncTask.execute("http://" + "vip.shop.example" + "/appsrv.asmx/MemberActivity_Get",
				xmTools.shardTools().getUser().getOrgId());
	}
	
	private void setListener(){
		myListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SH2_YXGL_MemberActivity.this, SH2_YXGL_MemberActivityAdd.class);
				Bundle bundle = new Bundle();
				// Index 1 asks for edit mode, and the tapped row's id, level name, discount and
				// org id travel under these keys.
				bundle.putInt("index", 1);
				bundle.putString("id", myArrayList.get(position).getId());
				bundle.putString("dengji", myArrayList.get(position).getLevelName());
				bundle.putString("zhekou", myArrayList.get(position).getDiscount());
				bundle.putString("orgid", myArrayList.get(position).getOrgid());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either request code reloads only on result code 1, so any other result code leaves the
		// current list unchanged.
		if (requestCode == 0 && resultCode == 1) {
			getData();
		} else if (requestCode == 1 && resultCode == 1) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<MemberActivity> mlist;

		public MyListAdapter(Context context, ArrayList<MemberActivity> lists) {
			mContext = context;
			mlist = lists;
		}
		
		/**
		 * Swaps the reference without notifying, so the caller must call notifyDataSetChanged
		 * afterwards, as onPostExecute does.
		 */
		public void setList(ArrayList<MemberActivity> lists){
			mlist = lists;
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
			// The row position doubles as its id, because the rows carry no numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row layout only when none is recycled, then always rebinds both text
			// views so a reused row shows the current position's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_memberactivity_list_item, null);
			}
			TextView dengji = convertView.findViewById(R.id.yxgl_memberactivity_list_item_dengji);
			TextView zhekou = convertView.findViewById(R.id.yxgl_memberactivity_list_item_zhekou);
			dengji.setText(mlist.get(position).getLevelName());
			zhekou.setText(mlist.get(position).getDiscount());
			return convertView;
		}

	}
	
	/**
	 * Posts the org id and hands the JSON text from the reply to onPostExecute, or a marker
	 * string, or null on failure.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pd = null;
		
		@Override
		protected String doInBackground(String... args) {
			String url = args[0];
			String ordid = args[1];
			// "-2" stays when the host cannot be reached, "-1" means the service was not found
			String json = "-2";
			try {
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orgId", ordid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				// Each limit is 20000 ms: one for opening the connection, one for waiting on
				// socket data.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				HttpResponse httpResponse = httpClient.execute(request);
				// Any status except 404, for example 500, is parsed as XML, and the JSON sits in
				// the text of the first <string> element.
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder
							.parse(httpResponse.getEntity().getContent());
					NodeList nodeList = document.getElementsByTagName("string");
					Node result = nodeList.item(0);
					json = result.getTextContent();
				} else {
					json = "-1";
				}
			} catch (HttpHostConnectException ec) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				// Any other failure, such as a body that is not XML or has no <string> element
				// (item(0) returns null), yields null and the 访问异常 toast.
				json = null;
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			// pd is never null here, because onPreExecute runs on the UI thread before the request
			// and creates it.
			pd.dismiss();
			if (result != null) {
				// "-1" has no branch of its own: new JSONObject("-1") throws JSONException, so a
				// 404 shows the 网络数据错误 toast.
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_MemberActivity.this, "无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						// Success is the string "1". Table may be a nested object or a string that
						// holds one, and getString turns either into text that is parsed again to
						// reach rows. Gson then maps that rows array, e.g. [{...},{...}], into two
						// MemberActivity objects.
						if ("1".equals(code)) {
							Type listType = new TypeToken<ArrayList<MemberActivity>>(){}.getType();
							Gson gson = new Gson();
							myArrayList = gson.fromJson(new JSONObject(jsonObject.getString("Table")).getString("rows"), listType);
							myListAdapter.setList(myArrayList);
							myListAdapter.notifyDataSetChanged();
						}else{
							// For any code other than "1", the server's message field is shown,
							// and the old list stays as it was.
							String msg = jsonObject.getString("message");
							Toast.makeText(SH2_YXGL_MemberActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_MemberActivity.this, "网络数据错误", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}else {
				Toast.makeText(SH2_YXGL_MemberActivity.this, "访问异常", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog appears before doInBackground starts and stays until onPostExecute
			// dismisses it.
			pd = ProgressDialog.show(SH2_YXGL_MemberActivity.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}
}

/*
 * Shows the organisation's discount activities as a list and opens an add-or-edit screen for them.
 * On creation the list view is bound to an empty adapter. A background task then posts the current
 * user's org id to a web service and pulls a JSON string out of the first "string" element of the
 * XML reply; when the JSON's code is "1", the parsed rows are swapped into the adapter. The
 * activity's list and the adapter's list are replaced together, so item clicks read the same rows
 * that are drawn, and returning from the add or edit screen with result code 1 reloads the list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.DiscountList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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

public class SH2_YXGL_ZheKouActivity extends HLYActivity {

	private ListView myListView;
	/**
	 * Rows currently shown. It is replaced wholesale after each successful load and read by
	 * position in the item click handler, so it must stay the same object the adapter draws from.
	 */
	private ArrayList<DiscountList> myArrayList;
	private MyListAdapter myListAdapter;

	/**
	 * yyyy-MM-dd
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * yyyy/MM/dd HH:mm:ss
	 */
	private SimpleDateFormat dateFormatymdhms = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Must be called before setContentView, because Android throws when a window feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_zhekouactivity);
		initBar();
		initView();
		// setData must run before getData, because the task's result is handed to myListAdapter,
		// which setData creates.
		setData();
		getData();
		setListener();
	}

	/**
	 * 初始化顶部栏
	 */
	private void initBar() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		((TextView) view.findViewById(R.id.top_title)).setText("折扣活动");

		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SH2_YXGL_ZheKouActivity.this.finish();
			}
		});

		Button add = (Button) findViewById(R.id.btn_add);
		add.setVisibility(View.VISIBLE);

		add.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SH2_YXGL_ZheKouActivity.this,
						SH2_YXGL_ZheKouActivityAdd.class);
				Bundle bundle = new Bundle();
				// Index 0 tells the add screen this is a new entry; item clicks send 1 with the
				// row's fields, and the request codes 0 and 1 mirror these two cases.
				bundle.putInt("index", 0);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void initView() {
		myListView = (ListView) findViewById(R.id.yxgl_zhekouactivity_list);
	}

	private void setData() {
		myArrayList = new ArrayList<DiscountList>();
		myListAdapter = new MyListAdapter(SH2_YXGL_ZheKouActivity.this,
				myArrayList);
		myListView.setAdapter(myListAdapter);
	}

	/**
	 * The two task arguments are the service URL and the org id, read in that order by
	 * doInBackground.
	 */
	private void getData() {
		new MyListAsyncTask().execute("http://"
				+ "api.shop.example"
				+ "/appsrv.asmx/DiscountList_Get", xmTools.shardTools()
				.getUser().getOrgId());
	}

	private void setListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SH2_YXGL_ZheKouActivity.this,
						SH2_YXGL_ZheKouActivityAdd.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 1);
				// The position indexes myArrayList directly, which matches the adapter because
				// both hold the same list after each load.
				bundle.putString("id", myArrayList.get(position).getId());
				bundle.putString("start", myArrayList.get(position).getBeginDate());
				bundle.putString("end", myArrayList.get(position).getEndDate());
				bundle.putString("zhekou", myArrayList.get(position).getDiscount());
				bundle.putString("orgid", myArrayList.get(position).getOrgId());
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either request code reloads only when the child reports result code 1; any other result,
		// such as pressing back, leaves the list as it is.
		if (requestCode == 0 && resultCode == 1) {
			getData();
		} else if (requestCode == 1 && resultCode == 1) {
			getData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the discount rows off the UI thread, with a progress dialog shown in onPreExecute and
	 * dismissed in onPostExecute. doInBackground reports its outcome through the returned string:
	 * "-2" for no connection, "-1" for a 404, null for any other failure, and otherwise the
	 * service's JSON text.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {

		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... args) {

			String url = args[0];
			String ordid = args[1];
			// Stays "-2" when HttpHostConnectException is caught, since that handler does nothing,
			// and onPostExecute reports it as no network.
			String str = "-2";
			try {
				// 网络请求数据
				// 创建post对象
				HttpPost request = new HttpPost(url);
				// 设置参数
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orgId", ordid));// 如果传人中文参数，需要转码
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				// 发出请求
				HttpClient httpClient = new DefaultHttpClient();

				// 设置超时。请求服务器的超时时间，读取数据的超时时间
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);

				HttpResponse httpResponse = httpClient.execute(request);

				// Only 404 counts as an error here; any other status goes on to XML parsing.
				if (httpResponse.getStatusLine().getStatusCode() != 404) {// 请求时正常的
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// 禁止DOCTYPE和实体展开，防止XXE
					try {
						factory.setFeature(
								"http://apache.org/xml/features/disallow-doctype-decl",
								true);
					} catch (ParserConfigurationException e) {
						// 当前解析器不支持该特性
					}
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder
							.parse(httpResponse.getEntity().getContent());
					// If the reply has no "string" element, item(0) is null, the next line throws,
					// and the generic handler turns that into null.
					Node node = document.getElementsByTagName("string").item(0);
					str = node.getTextContent();
				} else {// 请求时错误的
					// onPostExecute does not check for "-1". It fails JSON parsing there and shows
					// the network data error toast.
					str = "-1";
				}
			} catch (HttpHostConnectException e) {

			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				// null makes onPostExecute show the access error toast.
				str = null;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				// "-2" is checked before JSON parsing because it is not a JSON object.
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_ZheKouActivity.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);// 将字符串转化为json对象
						String code = jsonObject.getString("code");
						if ("1".equals(code)) {
							// Gson needs a TypeToken to keep the ArrayList<DiscountList> element
							// type; a reply shaped {"code":"1","Table":{"rows":[...]}} yields one
							// DiscountList per entry in rows.
							java.lang.reflect.Type type = new TypeToken<ArrayList<DiscountList>>() {
							}.getType();
							Gson gson = new Gson();
							// Table is read with getString and parsed again, so this works whether
							// the service sends it as a nested object or as JSON text.
							myArrayList = (ArrayList<DiscountList>) gson
									.fromJson(
											new JSONObject(jsonObject
													.getString("Table"))
													.getString("rows"), type);
							// The adapter receives the new list object itself rather than a copy
							// of its contents, which keeps it in step with myArrayList.
							myListAdapter.setList(myArrayList);
							myListAdapter.notifyDataSetChanged();
						} else {
							// Any code other than "1" shows the server's message field; a missing
							// message throws JSONException and falls through to the catch below.
							Toast.makeText(SH2_YXGL_ZheKouActivity.this,
									jsonObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法"
								+ " 解析json错误：" + e.toString());
						Toast.makeText(SH2_YXGL_ZheKouActivity.this,
								"网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_ZheKouActivity.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_ZheKouActivity.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}
	}

	/**
	 * Draws each DiscountList as a row showing its date range and discount, reusing the member
	 * activity row layout.
	 */
	class MyListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<DiscountList> mlist;

		public MyListAdapter(Context context, ArrayList<DiscountList> list) {
			this.mContext = context;
			this.mlist = list;
		}

		public void setList(ArrayList<DiscountList> list) {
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
			// Row ids are simply positions, since the rows carry no numeric key here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is offered; every field is set below on each
			// call, so reused rows never keep old text.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_memberactivity_list_item, null);
			}
			TextView shijian = (TextView) convertView
					.findViewById(R.id.yxgl_memberactivity_list_item_dengji);
			TextView zhekou = (TextView) convertView
					.findViewById(R.id.yxgl_memberactivity_list_item_zhekou);
			ImageView image = (ImageView) convertView
					.findViewById(R.id.yxgl_memberactivity_list_item_image);
			image.setBackgroundResource(R.drawable.yxgl_zhekouactivity_list_image);
			
			// Builds "begin至end" from the two dates, each reformatted from yyyy/MM/dd HH:mm:ss to
			// yyyy-MM-dd. A missing, empty or unparsable date is left out, so having only the end
			// gives "至end" and having neither gives empty text.
			String s = "";
			
			if (mlist.get(position).getBeginDate() != null
					&& !"".equals(mlist.get(position).getBeginDate())) {
				try {
					s = dateFormat.format(dateFormatymdhms.parse(mlist.get(
							position).getBeginDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if (mlist.get(position).getEndDate() != null
					&& !"".equals(mlist.get(position).getEndDate())) {
				try {
					s += "至"
							+ dateFormat.format(dateFormatymdhms.parse(mlist
									.get(position).getEndDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			shijian.setText(s);
			
			// Cleared explicitly for an empty discount so a recycled row does not show the
			// previous row's value.
			if (mlist.get(position).getDiscount() != null
					&& !"".equals(mlist.get(position).getDiscount())) {
				zhekou.setText(mlist.get(position).getDiscount());
			}else{
				zhekou.setText("");
			}

			return convertView;
		}
	}
}

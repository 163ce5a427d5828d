/*
 * Shows the current user's business-circle spending records fetched from a web service, and opens
 * a detail screen when a row is tapped. onCreate builds the title bar, binds an empty list to the
 * adapter, starts MyListAsyncTask with the user's org id, then attaches the row click listener.
 * The task posts the org id as a form field, reads the first "string" element of the XML reply as
 * JSON, and onPostExecute turns Table.rows into HelpMePopularizeList objects with Gson. The new
 * list replaces both the activity field and the adapter's list, so clicks and displayed rows use
 * the same data.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.melnoro.entity.HelpMePopularizeList;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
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
 * [商圈推广] 列表页面
 */
public class SH2_YXGL_ShangQuanTuiGuang extends HLYActivity {
	private ListView myListView;
	private MyShangQuanTuiGuangListAdapter myAdapter;
	// 数据集合
	private ArrayList<HelpMePopularizeList> myArrayList;
	// 时间格式化
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	// 金额格式化
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 绑定布局
		setContentView(R.layout.sh2_yxgl_shangquantuiguang);

		// 头部控件
		initBar();
		// 初始化控件
		initView();
		// 初始化数据
		initData();
		// 加载数据
		getData();
		// 绑定监听器
		setListener();
	}

	// 头部控件
	private void initBar() {
		// ①标题
		RelativeLayout myTopBar = (RelativeLayout) this
				.findViewById(R.id.yxgl_MemberManageTopBar);
		TextView myTopTitle = (TextView) myTopBar.findViewById(R.id.top_title);
		myTopTitle.setText("我的商圈支出");

		// ②返回
		Button btnary_4 = (Button) findViewById(R.id.btn_back);
		btnary_4.setVisibility(View.VISIBLE);
		Button myTopBack = (Button) myTopBar.findViewById(R.id.btn_back);
		myTopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the activity is the only thing the back button does; it returns to
				// whichever screen started this one.
				SH2_YXGL_ShangQuanTuiGuang.this.finish();
			}
		});
	}

	// 初始化控件
	private void initView() {
		myListView = (ListView) this
				.findViewById(R.id.yxgl_shangquantuiguang_list);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// 初始化数据
	private void initData() {
		// 数据集合
		myArrayList = new ArrayList<HelpMePopularizeList>();

		// 适配器
		myAdapter = new MyShangQuanTuiGuangListAdapter(this, myArrayList);
		// The adapter starts on an empty list, so the ListView can render with zero rows while the
		// request is still running.
		myListView.setAdapter(myAdapter);
	}

	// 获取数据
	private void getData() {
		// 异步访问网络
		MyListAsyncTask AT_MyListAsyncTask = new MyListAsyncTask();
		// 开始异步任务
		AT_MyListAsyncTask.execute("http://service.example/appsrv.asmx/HelpMePopularizeList_Get" ,xmTools
				.shardTools().getUser().getOrgId());
	}

	// 异步线程内部类
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread, so it is
		 * set before it is dismissed.
		 */
		private ProgressDialog pd = null;

		// 在子线程中运行的方法
		@Override
		protected String doInBackground(String... params) {
			// 获取项目路径
			String path = params[0];
			String getMyOrgID = params[1];
			// "-2" is the default and survives only when HttpHostConnectException is caught, which
			// has no body; onPostExecute then shows the network-unavailable toast.
			String resultStr = "-2";
			try {
				HttpPost httpPost = new HttpPost(path);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("orgId", getMyOrgID));
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				httpPost.setEntity(entity);
				// Connection setup and socket reads each give up after 20000 ms; a timeout falls
				// into the generic catch below and yields null.
				HttpClient httpClient = new DefaultHttpClient();

				// 设置连接超时和 Socket 超时
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);

				HttpResponse httpResp = httpClient.execute(httpPost);

				// 判断响应状态码
				if (httpResp.getStatusLine().getStatusCode() != 404) {
					// Any status except 404 is treated as a body to parse, so other error codes
					// usually fail in the XML parser and end as null.
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// 不展开实体引用
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(httpResp.getEntity()
							.getContent());
					// The service wraps its JSON text in a "string" element and only the first one
					// is read; if there is none, item(0) returns null and the resulting exception
					// also yields null.
					Node node = doc.getElementsByTagName("string").item(0);
					resultStr = node.getTextContent();
				} else {
					// onPostExecute gives "-1" no case of its own: new JSONObject("-1") throws
					// JSONException, so a 404 ends in the data-error toast.
					resultStr = "-1";
				}
			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life",
						"hlsh_Login 报错内容：" + e.toString());
				// null stands for every other failure (timeouts, IO, XML parsing) and maps to the
				// "访问异常" toast.
				resultStr = null;
			}
			return resultStr;
		}

		// 运行在UI线程中，在doInBackground（）执行完毕后执行
		@Override
		protected void onPostExecute(String result) {
			// 隐藏ProgressDialog
			pd.dismiss();

			// Outcomes: null gives an access-error toast, "-2" a network toast, code "1" fills the
			// list, another code shows the server's message, and unparseable text shows a
			// data-error toast.
			if (result != null) {
				// 判断是否进行联机操作
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_ShangQuanTuiGuang.this,
							"无法连接网络，请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// 解析返回的JSON
						JSONObject jsonObject = new JSONObject(result);

						// 判断 1：查询成功
						if ("1".equals(jsonObject.getString("code"))) {

							// GSon 转换
							Type listType = new TypeToken<ArrayList<HelpMePopularizeList>>() {
							}.getType();
							Gson gson = new Gson();
							// getString returns the text of Table whether it holds a nested object
							// or a JSON-encoded string, and that text is parsed again to reach
							// rows, which Gson reads as the array of items.
							myArrayList = gson.fromJson(
									new JSONObject(jsonObject
											.getString("Table"))
											.getString("rows"),
									listType);

							// 刷新
							myAdapter.setList(myArrayList);
							// setList only swaps the reference, so this call is what makes the
							// ListView re-query getCount and redraw.
							myAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(SH2_YXGL_ShangQuanTuiGuang.this,
									jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_ShangQuanTuiGuang.this,
								"网络数据错误", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_ShangQuanTuiGuang.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// 启动动画
			pd = ProgressDialog.show(SH2_YXGL_ShangQuanTuiGuang.this, "加载",
					"数据加载中");

			super.onPreExecute();
		}
	}

	// 商圈推广列表适配器
	class MyShangQuanTuiGuangListAdapter extends BaseAdapter {
		// 上下文对象
		private Context mContext;
		// 数据列表
		private ArrayList<HelpMePopularizeList> mArrayList;

		public MyShangQuanTuiGuangListAdapter(Context context,
				ArrayList<HelpMePopularizeList> arrayList) {
			super();
			mContext = context;
			mArrayList = arrayList;
		}

		// 设置新的数据列表
		public void setList(ArrayList<HelpMePopularizeList> arrayList) {
			// The adapter keeps the caller's list rather than a copy; after calling this,
			// notifyDataSetChanged must follow.
			this.mArrayList = arrayList;
		}

		@Override
		public int getCount() {
			// 数据列表
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they are not stable across a refresh of the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old text, which is why every field below is written on both
			// branches.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_shangquantuiguang_list_item, null);
			}

			// 商圈图片
			ImageView imgShangQuan = (ImageView) convertView
					.findViewById(R.id.yxgl_shangquantuiguang_list_item_image);
			// 店名
			TextView txtDianMing = (TextView) convertView
					.findViewById(R.id.yxgl_shangquantuiguang_list_item_dianming);
			// 名单数量
			TextView txtShuLiang = (TextView) convertView
					.findViewById(R.id.yxgl_shangquantuiguang_list_item_shuliang);
			// 名单金额
			TextView txtJinE = (TextView) convertView
					.findViewById(R.id.yxgl_shangquantuiguang_list_item_jine);

			// 设置-店名
			if (mArrayList.get(position).getMyOrgName() != null
					&& !"".equals(mArrayList.get(position).getMyOrgName())) {
				txtDianMing.setText(mArrayList.get(position).getMyOrgName());
			} else {
				txtDianMing.setText("");
			}

			// 设置-推广数量
			if (mArrayList.get(position).getGetnumber() != null
					&& !"".equals(mArrayList.get(position).getGetnumber())) {
				// For example, a getnumber of "5" is shown as "推广数量：5张".
				txtShuLiang.setText("推广数量：" + mArrayList.get(position).getGetnumber() + "张");
			} else {
				txtShuLiang.setText("");
			}

			// 读取-佣金
			if (mArrayList.get(position).getCommission() != null
					&& !"".equals(mArrayList.get(position).getCommission())) {
				mArrayList.get(position).getCommission();
			}
			
			// 读取-推广数量
			if (mArrayList.get(position).getGetnumber() != null
					&& !"".equals(mArrayList.get(position).getGetnumber())) {
				mArrayList.get(position).getGetnumber();
			}
			
			// 设置-金额
			if (mArrayList.get(position).getAmount() != null
					&& !"".equals(mArrayList.get(position).getAmount())) {
				txtJinE.setText("推广佣金总额：" + mArrayList.get(position).getAmount());
			} else {
				// Unlike the name and count fields, a missing amount still shows the label, just
				// with no value after it.
				txtJinE.setText("推广佣金总额：");
			}
			
			return convertView;
		}
	}

	// 设置监听
	private void setListener() {
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent toSH2_YXGL_ShangQuanTuiGuangDetail = new Intent(
						SH2_YXGL_ShangQuanTuiGuang.this,
						SH2_YXGL_ShangQuanTuiGuangDetail.class);
				// 传递活动编号
				Bundle toSH2_YXGL_ShangQuanTuiGuangDetail_Bundle = new Bundle();
				// index is always 0 here; id and joinid come from the tapped row of myArrayList,
				// which is the same list the adapter displays.
				toSH2_YXGL_ShangQuanTuiGuangDetail_Bundle.putInt("index", 0);
				toSH2_YXGL_ShangQuanTuiGuangDetail_Bundle.putString("id",
						myArrayList.get(position).getId());
				toSH2_YXGL_ShangQuanTuiGuangDetail_Bundle.putString("joinid",
						myArrayList.get(position).getJoinID());
				toSH2_YXGL_ShangQuanTuiGuangDetail
						.putExtras(toSH2_YXGL_ShangQuanTuiGuangDetail_Bundle);
				startActivity(toSH2_YXGL_ShangQuanTuiGuangDetail);
			}
		});
	}
}

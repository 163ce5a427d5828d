/*
 * Activity screen that creates a member or edits one, chosen by the "index" extra (0 or absent
 * creates, 1 edits). onCreate reads the extras and fills the form. It then starts background
 * POSTs: one loads member levels into the spinner, and for a main-store user another loads
 * branches that are picked in a checkbox dialog. Shared fields carry the choices to submit:
 * membserList and spinnerSelected give the level id, and orgid holds the branch id(s). Submit
 * validates, posts to the create or update endpoint, and on success returns result code 1 and
 * closes.
 */
package com.melnoro.henglianshenghuo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.BranchOrgId;
import com.melnoro.entity.Member;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.io.StringReader;
import java.lang.reflect.Type;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 会员添加
 */
public class SH2_YXGL_MemberAdd extends HLYActivity {
	private Button submit;
	private TextView name, mobile;
	private Spinner spinner;
	/** Progress Dialog */
	private ProgressDialog pd = null;

	/**
	 * Levels from the last load. Spinner position i shows membserList.get(i).getLevelName(), so
	 * the same i picks the rankID at submit. The Gson result replaces this list as a whole rather
	 * than being appended to it.
	 */
	private List<Member> membserList = new ArrayList<Member>();

	/**
	 * Filled in MyListAsyncTask.onPostExecute in the same order as membserList. When the reply has
	 * no levels it holds only the placeholder "无".
	 */
	private ArrayAdapter<String> spinnerAdapter;

	// 分店选择相关
	private ArrayList<BranchOrgId> branchOrgIdsList = new ArrayList<BranchOrgId>();
	/**
	 * Branch picker row, shown only for a main-store user.
	 */
	private RelativeLayout fendianlayout;
	private EditText fendianEdit;

	/**
	 * Branch id(s) sent as orgId on create. In edit mode it starts as the passed-in orgid, and for
	 * a non-main store it is the user's own orgId. For a main store the dialog's confirm button
	 * rebuilds it as comma-terminated ids, e.g. "11,12,". Submit refuses while it is empty.
	 */
	private String orgid = "";
	private ArrayAdapter<String> fendianspinnerAdapter;

	/** 记录下拉框选择，初始化没有选择之前，下拉框的选择是-1 */
	private int spinnerSelected = -1;

	private String nameStr = "";
	private String mobileStr = "";
	/** 上页面传值进来，0代表从添加进入，1代表从修改进入 */
	private int index;
	/** 上页面传值进来的，如果是从修改页面进入的，需要互调这些参数 */
	private String id = "", orgidStr = "", levelStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the screen with ExitApp so it is tracked with the app's other activities.
		ExitApp.getInstance().addActivity(this);
		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_memberadd);
		// initData must come first, because the title, the prefilled fields and orgid all depend
		// on index and the extras. initView must precede setData and setListener, which use the
		// views and adapter it creates.
		initData();
		initBar();
		initView();
		setData();
		setListener();
	}

	private void initData() {
		// Without extras, index keeps its default 0 and the screen behaves as create.
		if (getIntent().getExtras() != null) {
			index = getIntent().getExtras().getInt("index");
			if (index == 1) {
				id = getIntent().getExtras().getString("id");
				nameStr = getIntent().getExtras().getString("name");
				mobileStr = getIntent().getExtras().getString("mobile");
				orgidStr = getIntent().getExtras().getString("orgid");
				levelStr = getIntent().getExtras().getString("level");
				// Seeding orgid in edit mode lets the branch check pass even if the branch dialog
				// is never confirmed.
				orgid = orgidStr;
			}
		}

	}

	/**
	 * 初始化页头部
	 */
	private void initBar() {
		RelativeLayout Bar = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		TextView Title = (TextView) Bar.findViewById(R.id.top_title);
		if (index == 0) {
			Title.setText("添加会员");
		} else {
			Title.setText("会员修改");
		}

		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);

		Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		submit = (Button) findViewById(R.id.yxgl_memberadd_submit);
		name = (TextView) findViewById(R.id.yxgl_memberadd_name);
		mobile = (TextView) findViewById(R.id.yxgl_memberadd_mobile);
		spinner = (Spinner) findViewById(R.id.yxgl_memberadd_spinner);

		name.setText(nameStr);
		mobile.setText(mobileStr);

		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 根据是不是总店信息，决定 分店选择功能
		fendianlayout = (RelativeLayout) findViewById(R.id.yxgl_memberadd_layout);
		fendianEdit = (EditText) findViewById(R.id.yxgl_memberadd_edit_fendian);

		// A main store must pick branches through the dialog, so the branch list is loaded now.
		if (xmTools.shardTools().getUser().isMainStore()) {
			fendianlayout.setVisibility(View.VISIBLE);
			getFendianData();
		} else {
			fendianlayout.setVisibility(View.GONE);
			// A non-main store has no picker and always submits under its own orgId.
			orgid = xmTools.shardTools().getUser().getOrgId();
		}

	}

	private void setData() {
		// 加载会员等级信息
		MyListAsyncTask mytask = new MyListAsyncTask();
		// Levels are requested for the logged-in user's orgId, not for a chosen branch.
		mytask.execute("http://"
				+ "member-api.example"
				+ "/appsrv.asmx/GetVip_UserLevel",xmTools.shardTools().getUser().getOrgId());
	}

	/**
	 * 加载总店下的分店列表
	 */
	private void getFendianData() {
		// 加载分店列表信息
		MyFendianListAsyncTask mytask = new MyFendianListAsyncTask();
		mytask.execute("http://"
				+ "member-api.example"
				+ "/appsrv.asmx/getBranchOrgId",xmTools.shardTools().getUser().getOrgId());
	}

	private void setListener() {
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After trim, whitespace-only input counts as empty and is rejected below.
				String namestring = name.getText().toString().trim();
				String mobileString = mobile.getText().toString().trim();
				if ("".equals(namestring)) {
					Toast.makeText(SH2_YXGL_MemberAdd.this, "请输入会员名称",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(mobileString)) {
					Toast.makeText(SH2_YXGL_MemberAdd.this, "请输入会员联系电话",
							Toast.LENGTH_SHORT).show();
				} else if (spinnerSelected < 0) {
					Toast.makeText(SH2_YXGL_MemberAdd.this, "请选择会员等级",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(orgid)) {
					Toast.makeText(SH2_YXGL_MemberAdd.this, "请选择分店",
							Toast.LENGTH_SHORT).show();
				} else if (index == 0) {
					// Create sends orgid plus the level id at the spinner's position.
					MySubmitAsyncTask mytask = new MySubmitAsyncTask();
					mytask.execute("http://"
							+ "member-api.example"
							+ "/appsrv.asmx/Member_New", orgid, namestring,
							mobileString,
							membserList.get(spinnerSelected).getId());
				} else if (index == 1) {
					// Update passes the member id in the slot create uses for orgid;
					// doInBackground sends it as "Id", and orgid is not sent at all.
					MySubmitAsyncTask mytask = new MySubmitAsyncTask();
					mytask.execute("http://"
							+ "member-api.example"
							+ "/appsrv.asmx/Member_Update", id, namestring,
							mobileString,
							membserList.get(spinnerSelected).getId());
				}
			}

		});
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// With no levels the spinner's only entry is "无", so the selection stays -1 and
				// submit is refused.
				if (membserList.size() <= 0) {
					spinnerSelected = -1;
				} else {
					spinnerSelected = arg2;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				spinnerSelected = -1;
			}

		});
		fendianEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog opens only after a branch load has returned at least one branch.
				if (branchOrgIdsList.size() > 0) {
					showDialog();
				}
			}
		});
	}

	private void showDialog() {
		// 获取Dialog布局
		int w = getResources().getDisplayMetrics().widthPixels - 50;
		final View dialogview = LayoutInflater.from(SH2_YXGL_MemberAdd.this)
				.inflate(R.layout.sh2_yxgl_fendian_dialog_item, null);
		ListView listView = (ListView) dialogview.findViewById(R.id.dialog_list);
		Button sure = (Button) dialogview.findViewById(R.id.dialog_sure);
		// The adapter wraps the same list object, so toggles change branchOrgIdsList directly;
		// they persist after the dialog closes and show again when it reopens.
		MyArrayAdapter adapter = new MyArrayAdapter(
				SH2_YXGL_MemberAdd.this, branchOrgIdsList);
		listView.setAdapter(adapter);

		final Dialog mdialog = new Dialog(SH2_YXGL_MemberAdd.this);
		mdialog.setContentView(dialogview);
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = w; // 宽度
		dialogWindow.setAttributes(lp);
		mdialog.show();

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A row tap flips the flag and redraws; a tap on the checkbox itself is handled by
				// the adapter's listener.
				if (branchOrgIdsList.get(arg2).isSelected()) {
					branchOrgIdsList.get(arg2).setSelected(false);
				} else {
					branchOrgIdsList.get(arg2).setSelected(true);
				}
				adapter.setList(branchOrgIdsList);
				adapter.notifyDataSetChanged();
			}
		});
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = "";
				// orgid is cleared and rebuilt from every selected row on each confirm. With A
				// (11) and B (12) selected, the text becomes "A B " and orgid "11,12,". With none
				// selected, the placeholder text returns and orgid is "", which submit rejects.
				orgid = "";
				for (int i = 0, n = branchOrgIdsList.size(); i < n; i++) {
					if (branchOrgIdsList.get(i).isSelected()) {
						s += branchOrgIdsList.get(i).getFullName() + " ";
						orgid += branchOrgIdsList.get(i).getOrgId() + ",";
					}
				}
				if ("".equals(s)) {
					fendianEdit.setText("请选择分店");
				} else {
					fendianEdit.setText(s);
				}
				mdialog.dismiss();
			}
		});
	}

	/**
	 * 创建不加载外部实体的XML解析器
	 */
	private static DocumentBuilder newSafeDocumentBuilder() throws ParserConfigurationException {
		// Every external entity or DTD the reply refers to resolves to empty input instead of
		// being fetched.
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return builder;
	}

	/**
	 * Rows for the branch dialog, each a name and a checkbox bound to that branch's selected flag.
	 */
	class MyArrayAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<BranchOrgId> mlist;

		public MyArrayAdapter(Context context, ArrayList<BranchOrgId> list) {
			mContext = context;
			mlist = list;
		}

		/**
		 * Replaces only the reference; the caller must still call notifyDataSetChanged to redraw.
		 */
		public void setList(ArrayList<BranchOrgId> list) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates only when the ListView has no recycled row to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_fendian_dialog_list_item, null);
			}

			TextView name = (TextView) convertView
					.findViewById(R.id.yxgl_fendian_dialog_list_item_title);
			CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.yxgl_fendian_dialog_list_item_checkbox);
			name.setText(mlist.get(position).getFullName());

			// 复用的视图还挂着旧位置的监听，先移除再设置选中状态
			checkbox.setOnCheckedChangeListener(null);
			if (mlist.get(position).isSelected()) {
				checkbox.setChecked(true);
			}else{
				checkbox.setChecked(false);
			}
			
			// Writes to the outer branchOrgIdsList by position; in showDialog that is the same
			// list as mlist.
			checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					branchOrgIdsList.get(position).setSelected(isChecked);
				}
			});
			return convertView;
		}

	}

	/**
	 * 获取会员等级列表
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Each task has its own dialog, shown on the UI thread before the request and dismissed
		 * when the result arrives.
		 */
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_MemberAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Arguments: [0] is the endpoint URL, [1] the orgId form value.
			String url = arg0[0];
			String ordid = arg0[1];
			// 定义一个返回值，默认-2表示连接不到服务器
			String result = "-2";
			try {
				// 这里是直接用Post方法请求，如果服务器端接口方法需要Get访问，这里要调用HttpGet
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("orgId", ordid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();

				// httpClient 链接时间
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				// Connect and read timeouts are both 20000 ms.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);

				HttpResponse httpResponse = httpClient.execute(request);
				// Any status other than 404 is parsed as XML, error statuses included; 404 alone
				// yields "-1".
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					Document doc = newSafeDocumentBuilder()
							.parse(httpResponse.getEntity().getContent());
					// The JSON payload is the text of the first <string> element. If there is
					// none, item(0) is null and getTextContent throws, which the catch below turns
					// into null.
					Node node = doc.getElementsByTagName("string").item(0);
					result = node.getTextContent();
				} else {

					result = "-1";
				}

			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				// A refused connection is caught above and leaves result at "-2"; every other
				// failure gives null, shown as "访问异常".
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();// 关闭等待圈
			// A "-1" result goes past this branch and fails JSON parsing, so the user sees
			// "网络数据错误".
			if (result != null) {
				// -2代表连接不到服务器
				if (result.equals("-2")) {
					// 网络未连接
					Toast.makeText(SH2_YXGL_MemberAdd.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					JSONObject jsonObject;
					try {
						// Spinner position to select; stays 0 when no level name matches levelStr.
						int selector = 0;
						// 解析服务器端返回结果
						jsonObject = new JSONObject(result);
						if ("1".equals(jsonObject.getString("code"))) {
							// 使用gson解析json字符串，得到对象列表
							Type listType = new TypeToken<ArrayList<Member>>() {
							}.getType();
							Gson gson = new Gson();
							// "Table" is read as a string and parsed again, then its "rows" array
							// becomes the Member list.
							membserList = gson.fromJson(new JSONObject(jsonObject
									.getString("Table")).getString("rows"),
									listType);

							int n = membserList.size();
							for (int i = 0; i < membserList
									.size(); i++) {
								spinnerAdapter.add(membserList.get(i)
										.getLevelName());
								// The last matching name wins. In create mode levelStr is "", so
								// position 0 is kept unless a level name is empty.
								if (levelStr.equals(membserList.get(i)
										.getLevelName())) {
									selector = i;
								}
							}
							if (n <= 0) {
								spinnerAdapter.add("无");
							}
							// Setting the adapter and selection triggers onItemSelected, which
							// sets spinnerSelected.
							spinner.setAdapter(spinnerAdapter);
							spinner.setSelection(selector);

						} else {
							Toast.makeText(SH2_YXGL_MemberAdd.this,
									jsonObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_MemberAdd.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				Toast.makeText(SH2_YXGL_MemberAdd.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 获取会分店列表
	 */
	class MyFendianListAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Same request and reply handling as MyListAsyncTask, but the rows become BranchOrgId
		 * objects.
		 */
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_MemberAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String url = arg0[0];
			String ordid = arg0[1];
			// 定义一个返回值，默认-2表示连接不到服务器
			String result = "-2";
			try {
				// 这里是直接用Post方法请求，如果服务器端接口方法需要Get访问，这里要调用HttpGet
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("orgId", ordid));
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();

				// httpClient 链接时间
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);

				HttpResponse httpResponse = httpClient.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					Document doc = newSafeDocumentBuilder()
							.parse(httpResponse.getEntity().getContent());
					Node node = doc.getElementsByTagName("string").item(0);
					result = node.getTextContent();
				} else {

					result = "-1";
				}

			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();// 关闭等待圈
			if (result != null) {
				// -2代表连接不到服务器
				if (result.equals("-2")) {
					// 网络未连接
					Toast.makeText(SH2_YXGL_MemberAdd.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					JSONObject jsonObject;
					try {
						// 解析服务器端返回结果
						jsonObject = new JSONObject(result);
						if ("1".equals(jsonObject.getString("code"))) {
							// 使用gson解析json字符串，得到对象列表
							Type listType = new TypeToken<ArrayList<BranchOrgId>>() {
							}.getType();
							Gson gson = new Gson();
							// Replaces the list object. The dialog builds its adapter from the
							// field when opened, so later dialogs use this new list.
							branchOrgIdsList = gson.fromJson(new JSONObject(jsonObject
									.getString("Table")).getString("rows"),
									listType);
							for (int i = 0, n = branchOrgIdsList.size(); i < n; i++) {
								// In edit mode this preselects the member's current branch and
								// shows its name; orgid was already seeded from the same value.
								if (orgidStr.equals(branchOrgIdsList.get(i).getOrgId())) {
									branchOrgIdsList.get(i).setSelected(true);
									fendianEdit.setText(branchOrgIdsList.get(i).getFullName());
								}
							}				
							// With no branches the field shows "无数据" and the dialog never opens; a
							// main store in create mode then keeps orgid "" and cannot submit.
							if (branchOrgIdsList.size() <= 0) {
								fendianEdit.setText("无数据");
							}

						} else {
							Toast.makeText(SH2_YXGL_MemberAdd.this,
									jsonObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_MemberAdd.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				Toast.makeText(SH2_YXGL_MemberAdd.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 点击 提交按钮 任务
	 */
	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {
		private ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_MemberAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			// arg0[1] is orgid on create and the member id on update, matching index.
			String url = arg0[0];
			String ordid = arg0[1];
			String userName = arg0[2];
			String userMobile = arg0[3];
			String userLevel = arg0[4];
			// 定义一个返回值，默认-2表示连接不到服务器
			String result = "-2";
			try {
				// 这里是直接用Post方法请求，如果服务器端接口方法需要Get访问，这里要调用HttpGet
				HttpPost request = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// index is read from the activity, so it always matches the URL chosen at submit;
				// only the first key differs between the two cases.
				if (index == 0) {
					params.add(new BasicNameValuePair("orgId", ordid));
					params.add(new BasicNameValuePair("memberName", userName));
					params.add(new BasicNameValuePair("tel", userMobile));
					params.add(new BasicNameValuePair("rankID", userLevel));
				} else if (index == 1) {
					params.add(new BasicNameValuePair("Id", ordid));
					params.add(new BasicNameValuePair("memberName", userName));
					params.add(new BasicNameValuePair("tel", userMobile));
					params.add(new BasicNameValuePair("rankID", userLevel));
				}

				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();

				// httpClient 链接时间
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);

				HttpResponse httpResponse = httpClient.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					Document doc = newSafeDocumentBuilder()
							.parse(httpResponse.getEntity().getContent());
					Node node = doc.getElementsByTagName("string").item(0);
					result = node.getTextContent();
				} else {

					result = "-1";
				}

			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();// 关闭等待圈
			if (result != null) {
				// -2代表连接不到服务器
				if (result.equals("-2")) {
					// 网络未连接
					Toast.makeText(SH2_YXGL_MemberAdd.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					JSONObject jsonObject;
					try {
						// 解析服务器端返回结果
						jsonObject = new JSONObject(result);
						// The submit reply uses "ResultCode" and "msgbox" where the list replies
						// use "code" and "message".
						if ("1".equals(jsonObject.getString("ResultCode"))) {
							Toast.makeText(SH2_YXGL_MemberAdd.this, "提交成功！",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(SH2_YXGL_MemberAdd.this, SH2_YXGL_MemberManage.class);
							// Result code 1 tells an activity that started this screen for a
							// result that the save succeeded.
							setResult(1, intent);
							finish();
						} else {
							Toast.makeText(SH2_YXGL_MemberAdd.this,
									jsonObject.getString("msgbox"),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_MemberAdd.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				Toast.makeText(SH2_YXGL_MemberAdd.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}

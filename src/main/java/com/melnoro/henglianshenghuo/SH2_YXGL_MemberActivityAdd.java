/*
 * Screen for creating or editing a member discount activity: the user picks a member level from a
 * spinner, types a discount between 0 and 10 and, for a main store, ticks one or more branches in
 * a dialog, then submits. onCreate reads the intent mode, builds the views and starts background
 * POST tasks. Those tasks load member levels and, for a main store, branches; each parses the text
 * of the reply's first XML string element as JSON and fills the shared lists membserList and
 * branchOrgIdsList. The submit button checks the level index, discount and orgid before posting to
 * the add or update endpoint. On success it returns result code 1 to the caller and closes.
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
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The mode is carried by index: 0 adds a new activity and 1 edits the one named by id. The mode
 * picks the title, the endpoint and the form field name used for the second submit parameter.
 */
public class SH2_YXGL_MemberActivityAdd extends HLYActivity {
	private int index;
	private EditText zhekou;
	private Spinner spinner;
	private ArrayAdapter<String> spinnerAdapter;
	private Button submit;
	private String zhekouStr = "";// 传过来的折扣
	private List<Member> membserList = new ArrayList<Member>();
	/**
	 * Position in membserList of the chosen level, or -1 when nothing is chosen or the level list
	 * is empty. Submit refuses to send while it is negative, which keeps membserList.get within
	 * range.
	 */
	private int spinnerSelected = -1;
	private String id;// 传过来的id

	private RelativeLayout fendianlayout;
	private EditText fendianEdit;
	private ArrayList<BranchOrgId> branchOrgIdsList = new ArrayList<BranchOrgId>();
	/**
	 * Branch value sent at submit. In edit mode it starts as the passed branch id, and for a
	 * non-main store it is the user's own org id. For a main store the dialog's confirm button
	 * rebuilds it as a comma-terminated list such as "11,12,".
	 */
	private String orgid = "";// 分店id
	private String orgidStr = "";// 传过来的分店id
	private String dengjiStr = "";// 传过来的等级
	private ArrayAdapter<String> fendianspinnerAdapter;

	/**
	 * Order matters: requestWindowFeature must run before setContentView, and initData must set
	 * index before initBar picks the title. The views and spinnerAdapter from initView must also
	 * exist before setData's task fills them and setListener attaches handlers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_memberactivityadd);
		initData();
		initBar();
		initView();
		setData();
		setListener();
	}

	/**
	 * Only edit mode (index 1) reads id, discount, branch and level name. Without extras index
	 * stays 0 and every prefilled string stays empty.
	 */
	private void initData() {
		if (getIntent().getExtras() != null) {
			index = getIntent().getExtras().getInt("index");
			if (index == 1) {// 修改
				id = getIntent().getExtras().getString("id");
				zhekouStr = getIntent().getExtras().getString("zhekou");
				orgidStr = getIntent().getExtras().getString("orgid");
				dengjiStr = getIntent().getExtras().getString("dengji");

				// Seeds the branch so an unchanged edit passes the empty-orgid check at submit.
				orgid = orgidStr;
			}
		}
	}

	private void initBar() {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		TextView title = (TextView) relativeLayout
				.findViewById(R.id.top_title);
		if (index == 0) {
			title.setText("添加会员活动");
		} else {
			title.setText("会员活动修改");
		}
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		zhekou = (EditText) findViewById(R.id.yxgl_memberactivityadd_edit);
		spinner = (Spinner) findViewById(R.id.yxgl_memberactivityadd_spinner);
		submit = (Button) findViewById(R.id.yxgl_memberactivity_submit);

		zhekou.setText(zhekouStr);

		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		fendianlayout = (RelativeLayout) findViewById(R.id.yxgl_memberadd_layout);
		fendianEdit = (EditText) findViewById(R.id.yxgl_memberadd_edit_fendian);
		// Main stores choose branches through the dialog, so the branch list is fetched; other
		// stores are tied to their own org id and the branch row is hidden.
		if (xmTools.shardTools().getUser().isMainStore()) {
			fendianlayout.setVisibility(View.VISIBLE);
			getFendianData();
		} else {
			fendianlayout.setVisibility(View.GONE);
			orgid = xmTools.shardTools().getUser().getOrgId();
		}

	}

	/**
	 * Runs once from onCreate, so spinnerAdapter is still empty when the task appends level names
	 * to it. The request uses the logged-in user's org id.
	 */
	private void setData() {
		new MyListAsyncTask().execute("http://"
				+ xmTools.shardTools().Server
				+ "/appsrv.asmx/GetVip_UserLevel", xmTools.shardTools()
				.getUser().getOrgId());
	}

	private void getFendianData() {
		new MyFendianListAsyncTask().execute("http://"
				+ xmTools.shardTools().Server
				+ "/appsrv.asmx/getBranchOrgId", xmTools.shardTools()
				.getUser().getOrgId());
	}

	private void setListener() {
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String zhestring = zhekou.getText().toString().trim();
				// Checks run in order and stop at the first failure, so the toast names only the
				// first problem. A level must be chosen, the discount must be non-empty and
				// strictly between 0 and 10, and orgid must be non-empty.
				if (spinnerSelected < 0) {
					Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "请选择会员等级",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(zhestring)) {
					Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "请输入会员折扣",
							Toast.LENGTH_SHORT).show();
				} else if (!isZhekouInRange(zhestring)) {
					Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "请输入大于0小于10的折扣",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(orgid)) {
					Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "请选择分店",
							Toast.LENGTH_SHORT).show();
				} else if (index == 0) {
					// Both modes pass the url, a key, the discount text and the chosen level's id.
					// Add passes orgid as the key and edit passes the activity id;
					// MySubmitAsyncTask maps the key to the orgId or id field by index.
					new MySubmitAsyncTask().execute("http://"
							+ xmTools.shardTools().Server
							+ "/appsrv.asmx/MemberActivity_New", orgid,
							zhestring, membserList.get(spinnerSelected)
									.getId());
				} else if (index == 1) {
					// 修改
					new MySubmitAsyncTask().execute("http://"
							+ xmTools.shardTools().Server
							+ "/appsrv.asmx/MemberActivity_Update", id,
							zhestring, membserList.get(spinnerSelected)
									.getId());
				}
			}
		});

		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// When the level list is empty the adapter holds a single placeholder, so
				// selecting it must not count as a real level.
				if (membserList.size() <= 0) {
					spinnerSelected = -1;
				} else {
					spinnerSelected = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				spinnerSelected = -1;
			}
		});

		fendianEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only after the branch list has loaded with at least one entry.
				if (branchOrgIdsList.size() > 0)
					showDialog();
			}
		});
	}

	private boolean isZhekouInRange(String s) {
		try {
			float f = Float.parseFloat(s);
			// Accepts the text only when 0 < f < 10. For example "8.5" passes, while "0", "10" and
			// "abc" fail, the last through the caught NumberFormatException.
			return !(f <= 0 || f >= 10);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 弹出对话框 */
	private void showDialog() {
		// The dialog is 50 pixels narrower than the screen; the width is applied through the
		// window's layout params after setContentView.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int width = screenWidth - 50;

		View dialogview = LayoutInflater.from(this).inflate(
				R.layout.sh2_yxgl_fendian_dialog_item, null);

		ListView listView = (ListView) dialogview
				.findViewById(R.id.dialog_list);
		Button sure = (Button) dialogview.findViewById(R.id.dialog_sure);

		final MyArrayAdapter adapter = new MyArrayAdapter(
				SH2_YXGL_MemberActivityAdd.this, branchOrgIdsList);

		listView.setAdapter(adapter);

		/** 创建一个自定义风格的Dialog */
		final Dialog mdialog = new Dialog(this);
		mdialog.setContentView(dialogview);
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
		dialogWindow
				.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = width; // 宽度
		dialogWindow.setAttributes(lp);
		mdialog.show();

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection lives on each BranchOrgId object, so ticks persist between dialog
				// openings. Tapping a row flips its flag, and the redraw updates its checkbox.
				if (branchOrgIdsList.get(position).isSelected()) {
					branchOrgIdsList.get(position).setSelected(false);
				} else {
					branchOrgIdsList.get(position).setSelected(true);
				}
				adapter.setList(branchOrgIdsList);
				adapter.notifyDataSetChanged();
			}
		});

		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = "";
				// Rebuilds orgid and the shown text from every ticked branch. With A (id 11) and B
				// (id 12) ticked, the field shows "A B " and orgid becomes "11,12,". With none
				// ticked, orgid stays empty and submit will ask for a branch.
				orgid = "";
				int length3 = branchOrgIdsList.size();
				for (int i = 0; i < length3; i++) {
					if (branchOrgIdsList.get(i).isSelected()) {
						s = s + branchOrgIdsList.get(i).getFullName() + " ";
						orgid = orgid + branchOrgIdsList.get(i).getOrgId()
								+ ",";
					}
				}
				if ("".equals(s))
					fendianEdit.setText("请选择分店");
				else {
					fendianEdit.setText(s);
				}
				mdialog.dismiss();
			}
		});
	}

	/**
	 * Adapter for the branch dialog. It is given branchOrgIdsList itself, so its rows and the
	 * checkbox listener below read and write the same objects.
	 */
	class MyArrayAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<BranchOrgId> mlist;

		public MyArrayAdapter(Context context, ArrayList<BranchOrgId> list) {
			this.mContext = context;
			this.mlist = list;
		}

		public void setList(ArrayList<BranchOrgId> list) {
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_fendian_dialog_list_item, null);
			}
			TextView name = (TextView) convertView
					.findViewById(R.id.yxgl_fendian_dialog_list_item_title);
			CheckBox checkbox = (CheckBox) convertView
					.findViewById(R.id.yxgl_fendian_dialog_list_item_checkbox);
			name.setText(mlist.get(position).getFullName());

			// Clearing the listener first stops setChecked on a recycled row from firing the
			// previous row's listener and overwriting another branch's selection.
			checkbox.setOnCheckedChangeListener(null);
			if (mlist.get(position).isSelected()) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}

			checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Writes through the outer list at the captured position; this matches mlist
					// because both refer to branchOrgIdsList.
					branchOrgIdsList.get(position).setSelected(isChecked);
				}
			});

			return convertView;
		}

	}

	/**
	 * Loads the branches for the user's org and marks the one passed in edit mode as selected.
	 */
	class MyFendianListAsyncTask extends AsyncTask<String, Void, String> {
		/** 进度条 */
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String ordid = params[1];
			// Result rules shared by all three tasks. "-2" means the host refused the connection
			// and "-1" means HTTP 404. null means any other exception, including a reply without a
			// string element, where node is null. Otherwise the result is the text of the first
			// string element.
			String str = "-2";
			HttpResponse httpResponse = null;
			try {
				/** 建立HttpPost对象 */
				HttpPost request = new HttpPost(url);
				// 设置请求参数
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("orgId", ordid));
				request.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				// Both the connect and read timeouts are 20 seconds.
				httpResponse = client.execute(request);
				/** 若状态码不为404 */
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					/** 取出响应字符串 */
					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					Document doc = builder.parse(httpResponse.getEntity()
							.getContent());
					NodeList item = doc.getElementsByTagName("string");
					Node node = item.item(0);
					str = node.getTextContent();
				} else {
					str = "-1";
				}
			} catch (HttpHostConnectException e) {
				str = "-2";
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				str = null;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog from onPreExecute is closed first on every path.
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A "-1" result is not a JSON object, so it reaches the JSONException
						// branch and shows the data-error toast. Success needs code "1"; Gson then
						// turns the JSON text at Table.rows into a new list that replaces
						// branchOrgIdsList.
						if ("1".equals(jsonObject.getString("code"))) {
							Type type = new TypeToken<ArrayList<BranchOrgId>>() {
							}.getType();
							Gson gson = new Gson();
							branchOrgIdsList = gson
									.fromJson(
											new JSONObject(jsonObject
													.getString("Table"))
													.getString("rows"), type);

							// Marks each branch whose orgId equals the passed orgidStr; if several
							// match, the edit field shows the last one's name.
							int length = branchOrgIdsList.size();
							for (int i = 0; i < length; i++) {
								if (orgidStr
										.equals(branchOrgIdsList.get(i)
												.getOrgId())) {
									branchOrgIdsList.get(i).setSelected(true);
									fendianEdit.setText(branchOrgIdsList.get(i).getFullName());
								}
							}

							// An empty result shows a placeholder, and the dialog stays
							// unavailable because the field's click needs at least one branch.
							if (length <= 0) {
								fendianEdit.setText("无数据");
							}
						} else {
							Toast.makeText(SH2_YXGL_MemberActivityAdd.this,
									jsonObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："
								+ e.toString());
						Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog
					.show(SH2_YXGL_MemberActivityAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}

	/**
	 * Loads member levels for the user's org into membserList and the spinner, using the same
	 * request and result rules as MyFendianListAsyncTask.
	 */
	class MyListAsyncTask extends AsyncTask<String, Void, String> {
		/** 进度条 */
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String ordid = params[1];
			String str = "-2";
			HttpResponse httpResponse = null;
			try {
				/** 建立HttpPost对象 */
				HttpPost request = new HttpPost(url);
				// 设置请求参数
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new BasicNameValuePair("orgId", ordid));
				request.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				httpResponse = client.execute(request);
				/** 若状态码不为404 */
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					/** 取出响应字符串 */
					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					Document doc = builder.parse(httpResponse.getEntity()
							.getContent());
					NodeList item = doc.getElementsByTagName("string");
					Node node = item.item(0);
					str = node.getTextContent();
				} else {
					str = "-1";
				}
			} catch (HttpHostConnectException e) {
				str = "-2";
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				str = null;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if ("1".equals(jsonObject.getString("code"))) {
							Type type = new TypeToken<ArrayList<Member>>() {
							}.getType();
							Gson gson = new Gson();
							membserList = gson
									.fromJson(
											new JSONObject(jsonObject
													.getString("Table"))
													.getString("rows"), type);

							// Defaults to the first entry. In edit mode the level whose name
							// equals dengjiStr is chosen instead, with the last match winning.
							int stringSelected = 0;
							int length = membserList.size();
							for (int i = 0; i < length; i++) {
								spinnerAdapter.add(membserList.get(i)
										.getLevelName());
								if (dengjiStr.equals(membserList.get(i)
										.getLevelName())) {
									stringSelected = i;
								}
							}
							// A placeholder keeps the spinner non-empty; the selection listener
							// still reports -1 for it because membserList is empty.
							if (length <= 0) {
								spinnerAdapter.add("无");
							}
							spinner.setAdapter(spinnerAdapter);
							// The item-selected listener then records this position in
							// spinnerSelected, so a prefilled level counts as chosen without the
							// user touching the spinner.
							spinner.setSelection(stringSelected);
						} else {
							Toast.makeText(SH2_YXGL_MemberActivityAdd.this,
									jsonObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："
								+ e.toString());
						Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog
					.show(SH2_YXGL_MemberActivityAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}

	/**
	 * Posts the add or update form and returns result code 1 to the calling screen on success.
	 */
	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {
		/** 进度条 */
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String ordid = params[1];
			String discount = params[2];
			String rankID = params[3];
			String str = "-2";
			HttpResponse httpResponse = null;
			try {
				/** 建立HttpPost对象 */
				HttpPost request = new HttpPost(url);
				// 设置请求参数
				List<NameValuePair> paramList = new ArrayList<NameValuePair>();
				// index is read here on the worker thread to name params[1]: orgId when adding, id
				// when editing.
				if (index == 0) {
					paramList.add(new BasicNameValuePair("orgId", ordid));
				} else if (index == 1) {
					paramList.add(new BasicNameValuePair("id", ordid));
				}
				paramList.add(new BasicNameValuePair("discount", discount));
				paramList.add(new BasicNameValuePair("rankID", rankID));
				request.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				client.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 20000);
				httpResponse = client.execute(request);
				/** 若状态码不为404 */
				if (httpResponse.getStatusLine().getStatusCode() != 404) {
					/** 取出响应字符串 */
					DocumentBuilder builder = DocumentBuilderFactory
							.newInstance().newDocumentBuilder();
					Document doc = builder.parse(httpResponse.getEntity()
							.getContent());
					NodeList item = doc.getElementsByTagName("string");
					Node node = item.item(0);
					str = node.getTextContent();
				} else {
					str = "-1";
				}
			} catch (HttpHostConnectException e) {
				str = "-2";
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				str = null;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any branch runs, so a failed submit leaves the form
			// editable for another try.
			pd.dismiss();
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// This endpoint reports success in ResultCode and its error text in
						// msgbox, unlike the code and message keys read by the list tasks.
						if ("1".equals(jsonObject.getString("ResultCode"))) {
							Toast.makeText(SH2_YXGL_MemberActivityAdd.this,
									"提交成功！", Toast.LENGTH_SHORT).show();
							Intent i = new Intent(
									SH2_YXGL_MemberActivityAdd.this,
									SH2_YXGL_MemberActivity.class);
							// setResult passes code 1 and this intent back to the screen that
							// started this one, then finish closes it.
							setResult(1, i);
							finish();
						} else {
							Toast.makeText(SH2_YXGL_MemberActivityAdd.this,
									jsonObject.getString("msgbox"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："
								+ e.toString());
						Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_MemberActivityAdd.this, "访问异常",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog
					.show(SH2_YXGL_MemberActivityAdd.this, "加载", "数据加载中");
			super.onPreExecute();
		}

	}
}

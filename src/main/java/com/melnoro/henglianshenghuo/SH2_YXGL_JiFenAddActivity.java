/*
 * Lets a store manager create or edit a points promotion, in which spending at least a set amount
 * earns a set number of points between two dates, and posts it to a web service. onCreate reads
 * the launch extras into fields, fills the form, and, for a main-store user, fetches the branch
 * list in the background. Branches are picked in a checkbox dialog that writes selections into the
 * shared branchOrgIdsList and joins them into orgid. On submit the form is validated and
 * MySubmitAsyncTask posts it. On success it returns result code 1 to the caller and finishes.
 */
package com.melnoro.henglianshenghuo;

import android.app.DatePickerDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.BranchOrgId;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH2_YXGL_JiFenAddActivity extends HLYActivity {
	private EditText start, end, manfee, jifen, fendianEdit;
	private Button submit;
	/**
	 * Mode flag taken from the launch extras: 0 adds a new activity, 1 edits an existing one; when
	 * the key is absent Bundle.getInt yields 0, so add mode is the default.
	 */
	private int index;
	private RelativeLayout fendianlayout;
	private String id;
	/**
	 * Values from the launch extras in edit mode; they stay empty in add mode, so the amount and
	 * points fields start blank.
	 */
	private String startStr = "", endStr = "", manfeeStr = "", jifenStr = "",
			numStr = "", nameStr = "";
	/**
	 * Form format for the date fields; dates typed or picked here are also parsed back with it
	 * during validation.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Format of the start and end timestamps passed in by the caller in edit mode; they are
	 * reparsed and shown with dateFormat's day-only pattern.
	 */
	private SimpleDateFormat dateFormatymdhms = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	private ArrayAdapter<String> fendianspinnerAdapter;
	/**
	 * Backs the branch dialog; it is replaced wholesale when the branch list arrives, and
	 * selection flags are toggled in place on its elements.
	 */
	private ArrayList<BranchOrgId> branchOrgIdsList = new ArrayList<BranchOrgId>();// 店铺列表
	/**
	 * Target branch ids sent on add: the edit-mode branch, the user's own branch, or a
	 * comma-joined list from the dialog; submit refuses to proceed while it is empty.
	 */
	private String orgid = "";
	/**
	 * Branch id from the edit extras, kept apart from orgid so the fetched branch list can
	 * pre-select it even after orgid is rebuilt by the dialog.
	 */
	private String orgidStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Android requires this window feature to be requested before setContentView, which is why
		// it precedes the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh2_yxgl_jifenadd_main);
		initData();
		initBar();
		initView();
		setData();
		setListener();
	}

	private void initData() {
		if (getIntent().getExtras() != null) {
			// In edit mode the caller also passes the record id, dates, threshold amount, points
			// and branch id; any missing key leaves the field null.
			index = getIntent().getExtras().getInt("index");
			if (index == 1) {
				id = getIntent().getExtras().getString("id");
				startStr = getIntent().getExtras().getString("start");
				endStr = getIntent().getExtras().getString("end");
				manfeeStr = getIntent().getExtras().getString("man");
				jifenStr = getIntent().getExtras().getString("jifen");
				orgidStr=getIntent().getExtras().getString("orgid");
				orgid=orgidStr;
			}
		}
	}

	// 初始化top bar
	private void initBar() {
		RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.yxgl_MainTopBar);
		TextView title = (TextView) barLayout.findViewById(R.id.top_title);
		// Only index 0 gets the add title; any other value is treated as edit.
		if (index == 0) {
			title.setText("添加积分活动");
		} else {
			title.setText("积分活动修改");
		}
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		start = (EditText) findViewById(R.id.yxgl_jifendd_start);
		end = (EditText) findViewById(R.id.yxgl_jifenadd_end);
		manfee = (EditText) findViewById(R.id.yxgl_jifenadd_man);
		jifen = (EditText) findViewById(R.id.yxgl_jifenadd_song);
		submit = (Button) findViewById(R.id.yxgl_jifenadd_submit);
		// A start or end string not matching the caller's timestamp pattern throws ParseException,
		// which is only printed, leaving the date fields blank.
		if (index != 0) {
			try {
				start.setText(dateFormat.format(dateFormatymdhms
						.parse(startStr)));
				end.setText(dateFormat.format(dateFormatymdhms.parse(endStr)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		manfee.setText(manfeeStr);
		jifen.setText(jifenStr);
		fendianlayout = (RelativeLayout) findViewById(R.id.yxgl_jifenadd_layout);
		fendianEdit = (EditText) findViewById(R.id.yxgl_jifenadd_edit_fendian);
		
		// Main-store users choose branches from the fetched list; other users are bound to their
		// own org id and the branch row is hidden.
		if (xmTools.shardTools().getUser().isMainStore()) {
			fendianlayout.setVisibility(View.VISIBLE);
			fendianEdit.setText(nameStr);
			getFendianData();
		}else {
			fendianlayout.setVisibility(View.GONE);
			orgid=xmTools.shardTools().getUser().getOrgId();
		}
		
	}

	private void setData() {

	}

	// 获取分店
	private void getFendianData() {
		MyFendianListAsyncTask fendianlistTask = new MyFendianListAsyncTask();
		// Passes the URL and the user's org id as the task's two positional parameters, read back
		// as params[0] and params[1].
		fendianlistTask.execute("http://"
				+ "service.example"
				+ "/appsrv.asmx/getBranchOrgId", xmTools.shardTools()
				.getUser().getOrgId());
	}

	private void setListener() {
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String startString = start.getText().toString().trim();
				String endString = end.getText().toString().trim();
				String manfeeString = manfee.getText().toString().trim();
				String jifenString = jifen.getText().toString().trim();
				// Checks run in order amount, points, start, end, date order, branch; each failure
				// shows one toast and stops, so only the first problem is reported.
				try {

					if ("".equals(manfeeString)) {
						Toast.makeText(SH2_YXGL_JiFenAddActivity.this,
								"请输入消费金额满", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Accepts whole numbers from 1 to 100000 inclusive: "0" and "100001" are
						// rejected, "100000" passes. Text that is not an int, such as "12.5",
						// throws NumberFormatException, caught below with no toast.
						if (Integer.parseInt(manfeeString) <= 0
								|| Integer.parseInt(manfeeString) > 100000) {
							Toast.makeText(SH2_YXGL_JiFenAddActivity.this,
									"请输入小于100000 大于0的消费金额满",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}

					if ("".equals(jifenString)) {
						Toast.makeText(SH2_YXGL_JiFenAddActivity.this, "请输入积分",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Same 1 to 100000 range as the amount, with the same silent
						// NumberFormatException path.
						if (Integer.parseInt(jifenString) <= 0
								|| Integer.parseInt(jifenString) > 100000) {
							Toast.makeText(SH2_YXGL_JiFenAddActivity.this,
									"请输入小于100000 大于0的积分", Toast.LENGTH_SHORT).show();
							return;

						}
					}
					if ("".equals(startString)) {
						Toast.makeText(SH2_YXGL_JiFenAddActivity.this,
								"请输入开始时间", Toast.LENGTH_SHORT).show();
					} else {
						if ("".equals(endString)) {
							Toast.makeText(SH2_YXGL_JiFenAddActivity.this,
									"请输入结束时间", Toast.LENGTH_SHORT).show();
						} else {
							// Compares at day precision; equal start and end dates pass, only a
							// start after the end is rejected.
							if (dateFormat.parse(startString).getTime() > dateFormat
									.parse(endString).getTime()) {
								Toast.makeText(SH2_YXGL_JiFenAddActivity.this,
										"请选择开始时间的时间小于结束时间", Toast.LENGTH_SHORT)
										.show();
							} else {
								// In edit mode this check still applies even though the update
								// request sends id rather than orgid.
								if ("".equals(orgid)) {
									Toast.makeText(
											SH2_YXGL_JiFenAddActivity.this,
											"请选择分店", Toast.LENGTH_SHORT).show();
								} else {
									// Add posts orgid to the create endpoint; edit posts the
									// record id to the update endpoint in the same parameter slot,
									// and MySubmitAsyncTask chooses the form key by index.
									if (index == 0) {

										MySubmitAsyncTask mySubmitAsyncTask = new MySubmitAsyncTask();
										mySubmitAsyncTask
												.execute("http://"
														+ "service.example"
														+ "/appsrv.asmx/CommonScoreList_New",
														orgid, manfeeString,
														jifenString,
														startString, endString);
									} else {
										if (index == 1) {
											MySubmitAsyncTask mySubmitAsyncTask = new MySubmitAsyncTask();
											mySubmitAsyncTask
													.execute("http://"
															+ "service.example"
															+ "/appsrv.asmx/CommonScoreList_Update",
															id, manfeeString,
															jifenString,
															startString,
															endString);
										}
									}
								}
							}
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		fendianEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only after the branch list has loaded with at least one entry.
				if (branchOrgIdsList.size()>0) {
					showDialog();
				}
				
			}
		});
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChangeStartDate(0);
			}
		});
		end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChangeStartDate(1);
			}
		});
	}

	/**
	 * The parameter shadows the index field: 0 writes the picked date into the start field,
	 * anything else into the end field.
	 */
	private void showChangeStartDate(final int index) {
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		int day = ca.get(Calendar.DAY_OF_MONTH);
		// The picker always opens on today's date, not on the date already in the field.
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				Calendar ca = Calendar.getInstance();
				// DatePicker months are zero-based, matching Calendar.set, so no adjustment is
				// needed before formatting.
				ca.set(year, monthOfYear, dayOfMonth);
				Date date = ca.getTime();
				String time = dateFormat.format(date);
				if (index == 0) {
					start.setText(time);
				} else {
					end.setText(time);
				}
			}
		}, year, month, day).show();
	}

	private void showDialog() {
		// Dialog width is the screen width less 50 pixels, applied through the window attributes
		// after the content view is set.
		int w = getResources().getDisplayMetrics().widthPixels - 50;
		View dialogview = LayoutInflater.from(this).inflate(
				R.layout.sh2_yxgl_fendian_dialog_item, null);
		ListView listView = (ListView) dialogview.findViewById(R.id.dialog_list);
		Button sure = (Button) dialogview.findViewById(R.id.dialog_sure);
		// The adapter holds the same list object as the activity, so selection flags changed by
		// row clicks or checkboxes are what the confirm button reads.
		final MyArrayAdapter adapter = new MyArrayAdapter(
				SH2_YXGL_JiFenAddActivity.this, branchOrgIdsList);
		listView.setAdapter(adapter);
		// 创建自定义样式dialog
		final Dialog mdialog = new Dialog(SH2_YXGL_JiFenAddActivity.this);
		mdialog.setContentView(dialogview);
		Window dialogWindow = mdialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		lp.width = w;
		dialogWindow.setAttributes(lp);
		mdialog.show();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Toggles the row's selection flag, then refreshes so the checkbox reflects it.
				if (branchOrgIdsList.get(position).isSelected()) {
					branchOrgIdsList.get(position).setSelected(false);
				} else {
					branchOrgIdsList.get(position).setSelected(true);
				}
				adapter.setList(branchOrgIdsList);
				adapter.notifyDataSetChanged();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds orgid from scratch on every confirm. With branches A and B selected,
				// the label becomes "A-name B-name " and orgid becomes "A,B,", including the
				// trailing comma. With none selected, orgid ends empty and submit will ask for a
				// branch.
				String s = "";
				orgid = "";
				int n= branchOrgIdsList.size();
				for (int i = 0; i < n; i++) {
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
	 * List adapter for the branch dialog: one row per BranchOrgId showing its full name and a
	 * checkbox bound to its selected flag.
	 */
	class MyArrayAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<BranchOrgId> mlist;

		public MyArrayAdapter(Context context, ArrayList<BranchOrgId> list) {
			mContext = context;
			mlist = list;
		}

		/**
		 * Swaps the backing list; callers must still call notifyDataSetChanged for the rows to
		 * redraw.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows are recycled, so the name and checkbox state are rebound on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh2_yxgl_fendian_dialog_list_item, null);
			}

			TextView name = (TextView) convertView
					.findViewById(R.id.yxgl_fendian_dialog_list_item_title);
			CheckBox checkbox = (CheckBox) convertView
					.findViewById(R.id.yxgl_fendian_dialog_list_item_checkbox);
			name.setText(mlist.get(position).getFullName());
			// 复用的视图仍带着旧位置的监听，先解除再设置选中状态
			checkbox.setOnCheckedChangeListener(null);
			if (mlist.get(position).isSelected()) {
				checkbox.setChecked(true);
			} else {
				checkbox.setChecked(false);
			}
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Writes to the activity's list rather than mlist; the two refer to the same
					// object while the dialog is open.
					branchOrgIdsList.get(position).setSelected(isChecked);
				}
			});

			return convertView;
		}

	}

	// 获取分店列表
	class MyFendianListAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String url = params[0]; // 链接

			// Org id of the logged-in user, sent as the orgId form field.
			String ordid = params[1];

			// 连接失败时保持"-2"
			String CodeString = "-2";

			// Result codes for onPostExecute: "-2" when the host cannot be reached (that catch
			// leaves it unchanged), "-1" on HTTP 404, null on any other exception, otherwise the
			// service's payload.
			try {
				HttpPost httpRequest = new HttpPost(url);
				List<NameValuePair> param = new ArrayList<NameValuePair>(); // 参数列表
				param.add(new BasicNameValuePair("orgId", ordid));
				httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8")); // 设置请求编码
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams()
						.setParameter("http.connection.timeout", 20000);
				httpClient.getParams()
						.setParameter("http.socket.timeout", 20000);
				HttpResponse httpResponse = httpClient.execute(httpRequest); // 得到httpResponse对象

				// Any status other than 404 is parsed as XML, so error pages also go through the
				// parser and usually end in the generic catch.
				if (httpResponse.getStatusLine().getStatusCode() != 404) { // 判断请求响应状态码
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// Leaves entity references in the response unexpanded rather than substituting
					// their content.
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					org.w3c.dom.Document doc = builder.parse(httpResponse
							.getEntity().getContent());
					// The service wraps its JSON in the first string element. A response without
					// one gives a null node, and the resulting exception yields null.
					Node bookNode = doc.getElementsByTagName("string").item(0);
					CodeString = bookNode.getTextContent();
				} else { // 返回码不做处理
					CodeString = "-1";
				}

			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				CodeString = null;
			}
			result = CodeString;
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			// A "-1" result reaches the JSON parse below, fails it, and shows the network-data
			// error toast.
			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_JiFenAddActivity.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Expected payload: a code field, a message field used on failure, and a
						// Table field whose text is itself a JSON object holding a rows array of
						// branches.
						JSONObject jobj = new JSONObject(result);

						if ("1".equals(jobj.getString("code"))) {
							Type listType = new TypeToken<ArrayList<BranchOrgId>>() {
							}.getType();
							Gson gson = new Gson();
							// Replaces the list reference, so a dialog opened later builds its
							// adapter on the new list.
							branchOrgIdsList = gson.fromJson(
									new JSONObject(jobj.getString("Table"))
											.getString("rows"), listType);
							int n= branchOrgIdsList.size();
							for (int i = 0; i < n; i++) {
								// Pre-selects the branch passed in edit mode and shows its name.
								// In add mode orgidStr is empty, so this only matches a branch
								// whose id is empty.
								if (orgidStr.equals(branchOrgIdsList.get(i).getOrgId())) {
									branchOrgIdsList.get(i).setSelected(true);
									fendianEdit.setText(branchOrgIdsList.get(i).getFullName());
								}
							}
							// An empty list leaves the dialog unreachable, because the branch
							// field's click handler requires at least one entry.
							if (n <= 0) {
								fendianEdit.setText("无数据");
							}
						} else {
							Toast.makeText(SH2_YXGL_JiFenAddActivity.this,
									jobj.getString("message"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_JiFenAddActivity.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_JiFenAddActivity.this, "访问异常",
						Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_JiFenAddActivity.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}

	}

	class MySubmitAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog pd = null;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String url = params[0]; // 链接
			// Holds orgid in add mode or the record id in edit mode; the form key is chosen from
			// index below.
			String ordid = params[1];
			String amount = params[2];
			String score = params[3];
			String beginDate = params[4];
			String endDate = params[5];
			// 连接失败时保持"-2"
			String CodeString = "-2";
			try {
				HttpPost httpRequest = new HttpPost(url);
				List<NameValuePair> param = new ArrayList<NameValuePair>(); // 参数列表
				// With index neither 0 nor 1, neither key is added and only amount, score and
				// dates are posted.
				if (index == 0) {
					param.add(new BasicNameValuePair("orgId", ordid));
				} else {
					if (index == 1) {
						param.add(new BasicNameValuePair("id", ordid));
					}
				}

				param.add(new BasicNameValuePair("amount", amount));
				param.add(new BasicNameValuePair("score", score));
				param.add(new BasicNameValuePair("startDate", beginDate));
				param.add(new BasicNameValuePair("endDate", endDate));
				httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8")); // 设置请求编码
				HttpClient httpClient = new DefaultHttpClient();
				httpClient.getParams()
						.setParameter("http.connection.timeout", 20000);
				httpClient.getParams()
						.setParameter("http.socket.timeout", 20000);
				HttpResponse httpResponse = httpClient.execute(httpRequest); // 得到httpResponse对象

				// Same response handling as the branch fetch: "-2", "-1", null or the text of the
				// first string element.
				if (httpResponse.getStatusLine().getStatusCode() != 404) { // 判断请求响应状态码
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					org.w3c.dom.Document doc = builder.parse(httpResponse
							.getEntity().getContent());
					NodeList nodeList = doc.getElementsByTagName("string");
					org.w3c.dom.Node bookNode = nodeList.item(0);
					CodeString = bookNode.getTextContent();
				} else { // 返回码不做处理
					CodeString = "-1";
				}

			} catch (HttpHostConnectException e) {
			} catch (Exception e) {
				Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
				CodeString = null;
			}
			result = CodeString;
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();

			if (result != null) {
				if (result.equals("-2")) {
					Toast.makeText(SH2_YXGL_JiFenAddActivity.this, "无法连接网络，请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jobj = new JSONObject(result);

						// Submit responses use ResultCode and msgbox, unlike the code and message
						// fields of the branch list response.
						if ("1".equals(jobj.getString("ResultCode"))) {
							Toast.makeText(SH2_YXGL_JiFenAddActivity.this, "提交成功！",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(
									SH2_YXGL_JiFenAddActivity.this,
									SH2_YXGL_JiFenActivity.class);
							// Result code 1 with an intent for SH2_YXGL_JiFenActivity is what the
							// caller receives in onActivityResult when this screen finishes.
							setResult(1, intent);
							finish();
						} else {
							Toast.makeText(SH2_YXGL_JiFenAddActivity.this,
									jobj.getString("msgbox"), Toast.LENGTH_SHORT)
									.show();
						}

					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
						Toast.makeText(SH2_YXGL_JiFenAddActivity.this, "网络数据错误",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(SH2_YXGL_JiFenAddActivity.this, "访问异常",
						Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		protected void onPreExecute() {
			pd = ProgressDialog.show(SH2_YXGL_JiFenAddActivity.this, "加载",
					"数据加载中");
			super.onPreExecute();
		}

	}
}

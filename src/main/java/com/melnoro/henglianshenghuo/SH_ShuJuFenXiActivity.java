/*
 * Shows transaction totals for a chosen time range: a headline sum and an expandable list whose
 * groups carry an org id, name and amount and whose children carry a CSN and amount. Four tabs set
 * the query type from 1 to 4. Tabs 1 to 3 reload at once, while tab 4 opens a popup where the user
 * picks a start and end date and time that must be in order before reloading. backgroundInitData
 * posts the type and range to a web service, takes the JSON text out of the first XML string
 * element and rebinds the adapter. Taps on the sum, a group or a child open SH_ShuJuDetailActivity
 * with the current type and range, and type 4 needs both times set first.
 */
package com.melnoro.henglianshenghuo;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.GetTranSearchType;
import com.melnoro.entity.GetTranSearchTypeItem;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// 数据分析

public class SH_ShuJuFenXiActivity extends HLYActivity {

	private ExpandableListView expListView;
	/**
	 * Created once in initView; each reload hands it a new list through setList instead of
	 * building a new adapter.
	 */
	private MyExpListViewAdapter adapter;
	/**
	 * Replaced by each reload, so its groups match what the adapter shows; click handlers index
	 * into it by group and child position.
	 */
	private ArrayList<GetTranSearchType> plist;
	private TextView sumTitleTextView, sumMoneyTextView, oneTextView,
			threeTextView, sevenTextView, selfTextView;
	private LinearLayout sumLayout;

	private ProgressDialog pd;
	private String type;// 查询类型 1=最近一天 2=最近三天 3=最近七天 4=自定义日期
	/**
	 * Empty for types 1 to 3; for type 4 each holds "yyyy-MM-dd HH:mm:00" text once the popup's
	 * submit passes.
	 */
	private String startTime, endTime;// 起始时间 结束时间

	/**
	 * Null until tab 4 first builds it; it is nulled when another tab or a second tap on tab 4
	 * closes it, so the next tab 4 tap builds a fresh one.
	 */
	private PopupWindow downPopupWindow;
	private EditText ka_date, ka_time, jie_date, jie_time;
	private String summoney;
	/**
	 * Current date and time fields, used as the starting point of every date and time picker;
	 * Calendar months are 0-based.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * Anchor view the custom-range popup drops down beneath.
	 */
	private View line;

	/**
	 * initView has to run before setOnLisenter, because the listeners are attached to views that
	 * initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_shujufenxi_main);

		initBar();
		initView();
		setOnLisenter();
	}

	private void initBar() {
		RelativeLayout include = (RelativeLayout) findViewById(R.id.glzx_aboutTopBar);
		TextView topTitle = (TextView) include.findViewById(R.id.top_title);
		topTitle.setText("数据分析");
		Button Back = (Button) findViewById(R.id.btn_back);
		Back.setVisibility(View.VISIBLE);
		Back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Starts with tab 1 highlighted and type "1", which matches the first query it fires, so the
	 * screen shows the last-day data on open.
	 */
	private void initView() {

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		line = (View) findViewById(R.id.line);
		oneTextView = (TextView) findViewById(R.id.shujufenxi_one);
		threeTextView = (TextView) findViewById(R.id.shujufenxi_three);
		sevenTextView = (TextView) findViewById(R.id.shujufenxi_seven);
		selfTextView = (TextView) findViewById(R.id.shujufenxi_self);
		sumLayout = (LinearLayout) findViewById(R.id.shujufenxi_sum_layout);
		oneTextView.setTextColor(getResources().getColor(
				R.color.shujufenxi_color));
		oneTextView.setBackgroundResource(R.color.yxgl_background_color);
		type = "1";
		startTime = "";
		endTime = "";
		sumTitleTextView = (TextView) findViewById(R.id.shujufenxi_summoney_title);
		sumMoneyTextView = (TextView) findViewById(R.id.shujufenxi_summoney);

		expListView = (ExpandableListView) findViewById(R.id.shujufenxi_explist);
		expListView.setClipChildren(true);
		plist = new ArrayList<GetTranSearchType>();

		// Starts with an empty list; the third constructor argument is not kept by the adapter.
		adapter = new MyExpListViewAdapter(this, plist, plist);

		expListView.setAdapter(adapter);

		// Fires the first query with type "1" and empty start and end times.
		backgroundInitData(this);

	}

	/**
	 * Wires the sum row, the list and the four range tabs; each detail launch copies the current
	 * type and times into the Intent.
	 */
	private void setOnLisenter() {
		sumLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Custom range with no submitted times shows a toast instead of opening details;
				// the other types send their empty times unchanged.
				if (type.equals("4")) {
					if (!startTime.equals("") && !endTime.equals("")) {
						Intent intent = new Intent();
						intent.setClass(SH_ShuJuFenXiActivity.this,
								SH_ShuJuDetailActivity.class);
						Bundle bundle = new Bundle();
						// Empty orgid and csn ask the detail screen for the whole total rather
						// than one group or child.
						bundle.putString("orgid", "");
						bundle.putString("csn", "");
						bundle.putString("type", type);
						bundle.putString("startTime", startTime);
						bundle.putString("endTime", endTime);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(SH_ShuJuFenXiActivity.this, "请选择自定义时间！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(SH_ShuJuFenXiActivity.this,
							SH_ShuJuDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orgid", "");
					bundle.putString("csn", "");
					bundle.putString("type", type);
					bundle.putString("startTime", startTime);
					bundle.putString("endTime", endTime);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		// Group taps send that group's org id with an empty csn.
		expListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				if (type.equals("4")) {
					if (!startTime.equals("") && !endTime.equals("")) {

						Intent intent = new Intent();
						intent.setClass(SH_ShuJuFenXiActivity.this,
								SH_ShuJuDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orgid",
								plist.get(groupPosition).getcOrgId());
						bundle.putString("csn", "");
						bundle.putString("type", type);
						bundle.putString("startTime", startTime);
						bundle.putString("endTime", endTime);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(SH_ShuJuFenXiActivity.this, "请选择自定义时间！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(SH_ShuJuFenXiActivity.this,
							SH_ShuJuDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orgid", plist.get(groupPosition)
							.getcOrgId());
					bundle.putString("csn", "");
					bundle.putString("type", type);
					bundle.putString("startTime", startTime);
					bundle.putString("endTime", endTime);
					intent.putExtras(bundle);
					startActivity(intent);
				}

				// Returning true consumes the click, so an expanded group stays open; a collapsed
				// one returns false and the list expands it. After a load all groups are expanded,
				// so taps normally leave the layout unchanged.
				return expListView.isGroupExpanded(groupPosition);
			}
		});

		// Child taps send both the parent group's org id and the child's CSN.
		expListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				Log.i("expListView", "expListView 子类");
				if (type.equals("4")) {
					if (!startTime.equals("") && !endTime.equals("")) {
						Intent intent = new Intent();
						intent.setClass(SH_ShuJuFenXiActivity.this,
								SH_ShuJuDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orgid",
								plist.get(groupPosition).getcOrgId());
						// The child entry is cast to GetTranSearchTypeItem to read its CSN.
						bundle.putString("csn", ((GetTranSearchTypeItem) plist.get(groupPosition)
								.getTable().get(childPosition)).getCSN());
						bundle.putString("type", type);
						bundle.putString("startTime", startTime);
						bundle.putString("endTime", endTime);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(SH_ShuJuFenXiActivity.this, "请选择自定义时间！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(SH_ShuJuFenXiActivity.this,
							SH_ShuJuDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("orgid", plist.get(groupPosition)
							.getcOrgId());
					bundle.putString("csn", ((GetTranSearchTypeItem) plist.get(groupPosition).getTable()
							.get(childPosition)).getCSN());
					bundle.putString("type", type);
					bundle.putString("startTime", startTime);
					bundle.putString("endTime", endTime);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// Always consumes the click, so the list does no further child handling.
				return true;
			}
		});

		// Each of tabs 1 to 3 colours itself as selected and the other three as unselected, sets
		// its type, clears the custom times, closes any open popup and reloads.
		oneTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				oneTextView.setTextColor(getResources().getColor(
						R.color.shujufenxi_color));
				oneTextView
						.setBackgroundResource(R.color.yxgl_background_color);
				threeTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				threeTextView
						.setBackgroundResource(R.color.shujufenxi_color);
				sevenTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				sevenTextView
						.setBackgroundResource(R.color.shujufenxi_color);
				selfTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				selfTextView.setBackgroundResource(R.color.shujufenxi_color);
				type = "1";
				startTime = "";
				endTime = "";
				// Nulling the popup makes a later tab 4 tap build it again with fresh default
				// times.
				if (downPopupWindow != null) {
					downPopupWindow.dismiss();
					downPopupWindow = null;
				}
				backgroundInitData(SH_ShuJuFenXiActivity.this);
			}
		});

		threeTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				threeTextView.setTextColor(getResources().getColor(
						R.color.shujufenxi_color));
				threeTextView.setBackgroundResource(R.color.yxgl_background_color);
				oneTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				oneTextView.setBackgroundResource(R.color.shujufenxi_color);
				sevenTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				sevenTextView
						.setBackgroundResource(R.color.shujufenxi_color);
				selfTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				selfTextView.setBackgroundResource(R.color.shujufenxi_color);
				type = "2";
				startTime = "";
				endTime = "";
				if (downPopupWindow != null) {
					downPopupWindow.dismiss();
					downPopupWindow = null;
				}
				backgroundInitData(SH_ShuJuFenXiActivity.this);
			}
		});

		sevenTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				sevenTextView.setTextColor(getResources().getColor(
						R.color.shujufenxi_color));
				sevenTextView.setBackgroundResource(R.color.yxgl_background_color);
				oneTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				oneTextView.setBackgroundResource(R.color.shujufenxi_color);

				threeTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				threeTextView
						.setBackgroundResource(R.color.shujufenxi_color);
				selfTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				selfTextView.setBackgroundResource(R.color.shujufenxi_color);
				type = "3";
				startTime = "";
				endTime = "";
				if (downPopupWindow != null) {
					downPopupWindow.dismiss();
					downPopupWindow = null;
				}
				backgroundInitData(SH_ShuJuFenXiActivity.this);
			}
		});

		// Tab 4 does not reload by itself; the query only runs after submit in the popup passes.
		selfTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				selfTextView.setTextColor(getResources().getColor(
						R.color.shujufenxi_color));
				selfTextView.setBackgroundResource(R.color.yxgl_background_color);
				oneTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				oneTextView.setBackgroundResource(R.color.shujufenxi_color);

				threeTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				threeTextView.setBackgroundResource(R.color.shujufenxi_color);

				sevenTextView.setTextColor(getResources().getColor(
						R.color.yxgl_background_color));
				sevenTextView
						.setBackgroundResource(R.color.shujufenxi_color);
				// Times are cleared here, so after a tab 4 tap the details stay blocked until
				// submit sets them again.
				type = "4";
				startTime = "";
				endTime = "";
				if (downPopupWindow != null) {
					// A second tap while the popup is open closes and drops it; if it was closed
					// by submit or an outside touch, the same window comes back with the values
					// entered before.
					if (downPopupWindow.isShowing()) {
						downPopupWindow.dismiss();
						downPopupWindow = null;
					} else {
						downPopupWindow.showAsDropDown(line);
					}
				} else {
					showTimeView();
				}
			}
		});
	}

	// 条件选择界面
	private void showTimeView() {

		// Builds the custom-range popup, fills all four fields with the current date and time, and
		// attaches pickers to them and a check to submit.
		final View menuView = LayoutInflater.from(this).inflate(
				R.layout.sh_shujufenxi_pop_item, null, true);

		ka_date = (EditText) menuView
				.findViewById(R.id.shujufenxi_pop_item_date_k);
		ka_time = (EditText) menuView
				.findViewById(R.id.shujufenxi_pop_item_time_k);
		jie_date = (EditText) menuView
				.findViewById(R.id.shujufenxi_pop_item_date_j);
		jie_time = (EditText) menuView
				.findViewById(R.id.shujufenxi_pop_item_time_j);

		Button submit = (Button) menuView
				.findViewById(R.id.shujufenxi_pop_item_submit);

		// Refreshes the picker defaults to the moment the popup is built; later picks do not
		// change these defaults.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		ka_date.setText(dateformYMD(mYear, mMonth, mDay));
		ka_time.setText(dateformHM(mHour, mMinute));
		jie_date.setText(dateformYMD(mYear, mMonth, mDay));
		jie_time.setText(dateformHM(mHour, mMinute));

		// Full width and as tall as its content, shown under the line view.
		downPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		downPopupWindow.setContentView(menuView);
		downPopupWindow.showAsDropDown(line);// 控件下边弹出
		downPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 触摸点不是窗口区域，窗口消失
		downPopupWindow.setFocusable(true);
		downPopupWindow.setTouchable(true);
		downPopupWindow.setOutsideTouchable(true);

		// Each field opens a picker that starts at the stored defaults and writes its choice back
		// in the same format as the defaults.
		ka_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 日期选择器
				new DatePickerDialog(SH_ShuJuFenXiActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								ka_date.setText(dateformYMD(year, monthOfYear,
										dayOfMonth));
							}
						}, mYear, mMonth, mDay).show();
			}
		});

		ka_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 时间选择器
				new TimePickerDialog(SH_ShuJuFenXiActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								ka_time.setText(dateformHM(hourOfDay, minute));
							}
						}, mHour, mMinute, true).show();

			}
		});

		jie_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 日期选择器
				new DatePickerDialog(SH_ShuJuFenXiActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								jie_date.setText(dateformYMD(year, monthOfYear,
										dayOfMonth));
							}
						}, mYear, mMonth, mDay).show();
			}
		});

		jie_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 时间选择器
				new TimePickerDialog(SH_ShuJuFenXiActivity.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								jie_time.setText(dateformHM(hourOfDay, minute));
							}
						}, mHour, mMinute, true).show();

			}
		});

		// Puts the four fields together into the start and end strings, rejects a range where
		// start is not before end, then reloads and hides the popup.
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Seconds are fixed at ":00" so the text fits the "yyyy-MM-dd HH:mm:ss" pattern
				// parsed below, for example "2020-01-05 09:07" plus ":00".
				startTime = ka_date.getText().toString() + " "
						+ ka_time.getText().toString() + ":00";
				endTime = jie_date.getText().toString() + " "
						+ jie_time.getText().toString() + ":00";

				// 时间选择错误
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					// 开始时间
					Date start = dateFormat.parse(startTime);
					// These locals shadow the fields of the same name; the fields keep their
					// String values.
					long startTime = start.getTime();
					// 结束时间
					Date end = dateFormat.parse(endTime);
					long endTime = end.getTime();

					// Equal times are also refused, so a range must cover at least one minute.
					if (startTime >= endTime) {
						Toast.makeText(SH_ShuJuFenXiActivity.this, "请选择正确的时间！",
								Toast.LENGTH_SHORT).show();
						return;
					}

				} catch (Exception e) {

				}

				// When parsing throws, the catch above leaves the order check undone and the query
				// still runs with the strings as built.
				backgroundInitData(SH_ShuJuFenXiActivity.this);
				// Dismissed but not nulled, so tab 4 can show this window again.
				downPopupWindow.dismiss();

			}
		});

	}

	// 格式化时间
	private String dateformYMD(int y, int m, int d) {
		// Takes a 0-based month as Calendar and DatePicker give it and adds one, padding month and
		// day to two digits; month 0 and day 5 give "y-01-05".
		StringBuilder sb = new StringBuilder();
		sb.append(y).append("-")
				.append((m + 1) < 10 ? "0" + (m + 1) : (m + 1)).append("-")
				.append((d < 10) ? "0" + d : d);
		return sb.toString();
	}

	/**
	 * Pads hour and minute to two digits in 24-hour form; 9 and 7 give "09:07".
	 */
	private String dateformHM(int h, int m) {
		StringBuilder sb = new StringBuilder();
		sb.append((h < 10) ? "0" + h : h).append(":")
				.append((m < 10) ? "0" + m : m);
		return sb.toString();
	}

	/**
	 * Shows a progress dialog, posts the current filter on a background thread and rebuilds the
	 * list on the UI thread.
	 */
	private void backgroundInitData(Context context) {
		try {
			// Failures to show the dialog are ignored so the query still runs.
			pd = ProgressDialog.show(this, "加载", "载入中");
		} catch (Exception e) {
		}

		// Read on the calling thread before the task starts and passed in as a parameter.
		final String orgid = xmTools.shardTools().getUser().getOrgId();

		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.cancel();
				} catch (Exception e) {
				}
				// Clears the list before parsing, so a failed request or bad JSON leaves an empty
				// list instead of the earlier data.
				plist = new ArrayList<GetTranSearchType>();
				adapter.setList(plist);
				adapter.notifyDataSetChanged();
				// Null means the request threw, the status was 404 or the XML had no string
				// element; only that case shows the network toast.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						sumTitleTextView.setText(jsonObject.getString("pName"));
						sumMoneyTextView.setText(jsonObject.getString("pAmount")
								+ "元");
						Type listType = new TypeToken<ArrayList<GetTranSearchType>>() {
						}.getType();
						Gson gson = new Gson();
						// The "table" field is a JSON array string that Gson turns into group
						// objects; "pName" and "pAmount" fill the headline, with 元 added after the
						// amount.
						plist = gson.fromJson(jsonObject.getString("table"),
								listType);

						adapter.setList(plist);
						adapter.notifyDataSetChanged();
						// Expands every group so children are visible without a tap; this is why
						// group taps return true later.
						int n = plist.size();
						if (n > 0) {
							for (int i = 0; i < n; i++) {
								expListView.expandGroup(i);
							}
						}
					} catch (Exception e) {
						// A JSON error is only logged; the headline keeps its earlier text and the
						// list stays empty.
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类onPostExecute方法 解析json错误："
										+ e.toString());
					}
				} else
					Toast.makeText(SH_ShuJuFenXiActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();

			}

			@Override
			protected String doInBackground(String... params) {

				// Parameter order follows the execute call below: url, orgId, type, startTime,
				// endTime.
				String url = params[0];
				String orgId = params[1];
				String type = params[2];
				String startTime = params[3];
				String endTime = params[4];

				String result = null;

				try {

					HttpPost request = new HttpPost(url);
					List<NameValuePair> pair = new ArrayList<NameValuePair>();
					pair.add(new BasicNameValuePair("orgId", orgId));
					pair.add(new BasicNameValuePair("type", type));
					pair.add(new BasicNameValuePair("startTime", startTime));
					pair.add(new BasicNameValuePair("endTime", endTime));
					// Sent as a UTF-8 form body with the four named fields.
					request.setEntity(new UrlEncodedFormEntity(pair, HTTP.UTF_8));

					HttpClient httpClient = new DefaultHttpClient();
					// Both connect and read timeouts are 20000 ms, so a stalled server ends in an
					// exception and a null result.
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);

					HttpResponse httpResponse = httpClient.execute(request);

					// Every status other than 404 is parsed as XML, including other error codes; a
					// body that cannot be parsed throws and is logged.
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory dbf = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document dc = db.parse(httpResponse.getEntity()
								.getContent());
						// The JSON text is the content of the first string element in the
						// response.
						NodeList fList = dc.getElementsByTagName("string");
						Node fNode = fList.item(0);
						result = fNode.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法："
							+ e.toString());
				}

				return result;
			}

		};
		// The arguments must stay in the order doInBackground reads them.
		task.execute("http://" + "members.example"
				+ "/AppSrv.asmx/getTranSearchType", orgid, type, startTime,
				endTime);
	}

	/**
	 * 自定义BaseExpandableListAdapter
	 */
	class MyExpListViewAdapter extends BaseExpandableListAdapter {

		/**
		 * Adapter over the group list; child rows come from each group's table.
		 */
		private Context mContext;
		private ArrayList<GetTranSearchType> mplist;

		// 构造函数，传递组列表
		public MyExpListViewAdapter(Context context,
				ArrayList<GetTranSearchType> plist,
				ArrayList<GetTranSearchType> clist) {
			mContext = context;
			mplist = plist;
		}

		/**
		 * Only swaps the reference; callers must call notifyDataSetChanged afterwards, as
		 * onPostExecute does.
		 */
		public void setList(ArrayList<GetTranSearchType> plist) {
			mplist = plist;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Children come straight from the group's table list, indexed by position.
			return mplist.get(groupPosition).getTable().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Inflates a row only when no recycled view is given, then rebinds both text views
			// every time.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh_shujufenxi_child_list_item, null);
			}
			TextView csn = (TextView) convertView
					.findViewById(R.id.shujufenxi_child_list_item_csn);
			TextView money = (TextView) convertView
					.findViewById(R.id.shujufenxi_child_list_item_money);

			// Shows the child's CSN and its amount with 元 added.
			csn.setText(((GetTranSearchTypeItem) mplist.get(groupPosition)
					.getTable().get(childPosition)).getCSN());
			money.setText(((GetTranSearchTypeItem) mplist.get(groupPosition)
					.getTable().get(childPosition)).getCSNamount()
					+ "元");

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Calls getTable() on the group, so each group is expected to carry a table list.
			return mplist.get(groupPosition).getTable().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mplist.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// Zero while a reload is cleared or empty, which leaves the list blank.
			return mplist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 取得显示组项指定位置的视图
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh_shujufenxi_parent_list_item, null);
			}
			TextView cName = (TextView) convertView
					.findViewById(R.id.shujufenxi_parent_list_item_title);
			TextView cAmount = (TextView) convertView
					.findViewById(R.id.shujufenxi_parent_list_item_money);

			// Group rows show the name and the amount with 元 added.
			cName.setText(mplist.get(groupPosition).getcName());
			cAmount.setText(mplist.get(groupPosition).getcAmount() + "元");

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which change when the list is replaced, so they are not reported
			// as stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children must be selectable for the child click listener to be called.
			return true;
		}

	}
}

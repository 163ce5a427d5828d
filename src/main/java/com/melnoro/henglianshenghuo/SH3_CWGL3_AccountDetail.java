/*
 * Shows one day's account rows for the current user's orgId along with their summed amount.
 * onCreate sets the date button to today and calls backgroundInitData. Picking another date
 * through showChangeStartDate resets the total, empties mList and reloads. backgroundInitData
 * posts orgId and dateTime to GetSomeDayTransList on a background thread and takes the JSON text
 * from the first string element of the XML reply. Back on the UI thread it turns each row into a
 * Transcation_item, adds the row's amount to allAmount and rebinds CWGL_AccountDetail_Adapter,
 * which reads the same mList.
 */
package com.melnoro.henglianshenghuo;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.Transcation_item;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 账户流水
 */
public class SH3_CWGL3_AccountDetail extends HLYListActivity {
	/**
	 * Every adapter created below shares this list, so clearing it empties the visible list too
	 * once notifyDataSetChanged runs.
	 */
	private List<Transcation_item> mList = new ArrayList<Transcation_item>();
	private CWGL_AccountDetail_Adapter adapter;
	private ProgressDialog pd;

	/**
	 * Running total of the loaded amounts. It starts at 0.0 and is reset only when a new date is
	 * picked, so each load adds onto whatever it already holds.
	 */
	double allAmount;

	TextView allAmount_tv;
	Button checkDate_tv;

	SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The day being queried, in yyyy-MM-dd form; backgroundInitData passes its current value to
	 * the task when it starts.
	 */
	private String dateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh3_cwgl_account_detail);
		RelativeLayout view = (RelativeLayout) this.findViewById(R.id.cwgl_AccountDetailTopBar);
		((TextView) view.findViewById(R.id.top_title)).setText("账户流水");
		Button topBack = ((Button) view.findViewById(R.id.btn_back));
		topBack.setVisibility(View.VISIBLE);
		topBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The first query is for today, formatted in the device's default time zone.
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		dateTime = yyyy_MM_dd.format(date);
		checkDate_tv = (Button) this.findViewById(R.id.cwgl_account_detail_datetime);
		checkDate_tv.setText(dateTime);
		checkDate_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeStartDate();
			}
		});
		allAmount_tv = (TextView) this.findViewById(R.id.cwgl_today_transaction_allAmount);
		backgroundInitData();
	}

	// 弹出时间选择框
	private void showChangeStartDate() {
		// Opens the picker on the date shown on the button; if that text does not parse, the error
		// is logged and the picker falls back to today.
		String startStr = checkDate_tv.getText().toString();
		Calendar ca = Calendar.getInstance();

		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		int date = ca.get(Calendar.DATE);

		try {
			Date lastDate = yyyy_MM_dd.parse(startStr);
			Calendar c = Calendar.getInstance();
			c.setTime(lastDate);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			date = c.get(Calendar.DATE);
		} catch (ParseException e1) {
			Log.e("xmHengLian_Life", "showChangeStartDate" + e1.toString());
		}
		// Reset before each dialog so the listener below reloads at most once each time the picker
		// is shown.
		showDateCount = 0;
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int date) {
				if (showDateCount < 1) {
					Calendar ca = Calendar.getInstance();
					// Months are zero-based both in the picker and in Calendar.set, so month index
					// 2 comes out as 03 in dateTime.
					ca.set(year, month, date);
					dateTime = yyyy_MM_dd.format(ca.getTime());
					checkDate_tv.setText(dateTime);

					// Zeroing before the reload keeps the new day's amounts from being added to
					// the old total; the label shows 0.0 because a double is concatenated.
					allAmount = 0;
					allAmount_tv.setText(allAmount + "");

					// Empties the shared list and refreshes the adapter so old rows disappear
					// while the new query runs.
					mList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					backgroundInitData();
					showDateCount++;
				}
			}
		}, year, month, date);

		dpd.show();
	}

	public int showDateCount = 0;// 本次弹框已处理的日期选择次数

	private void backgroundInitData() {
		// The dialog stays up until onPostExecute dismisses it, which happens on both the success
		// path and the failure path.
		pd = ProgressDialog.show(this, "提示", "查询中");

		AsyncTask<String, Void, String> o = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				// Stays null unless the reply is read; any exception below, timeouts included, is
				// logged and null is returned.
				String data = null;
				// The parameters arrive in the order they were given to execute: URL, orgId, date.
				String action = params[0];
				String member = params[1];
				String dateTime = params[2];
				Log.i("xmHengLian_Life", action);
				try {

					// post 提交
					HttpPost request = new HttpPost(action);
					// 参数数组
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("orgId", member));
					param.add(new BasicNameValuePair("dateTime", dateTime));
					request.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
					HttpClient client = new DefaultHttpClient();
					// Both the connect and the read wait give up after 20 * 1000 = 20000 ms.
					client.getParams().setParameter("http.connection.timeout", 20 * 1000);
					client.getParams().setParameter("http.socket.timeout", 20 * 1000);
					HttpResponse response = client.execute(request);
					// Only 404 counts as no answer. Any other status, 500 included, goes on to XML
					// parsing, which falls into the catch if the body is not XML.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc = builder.parse(response.getEntity().getContent());
						// With no string element, item(0) is null, and the exception this causes
						// leaves data null.
						NodeList nodes = doc.getElementsByTagName("string");
						Node node = nodes.item(0);
						data = node.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SH3_CWGL3_AccountDetail类doInBackground方法：" + e.toString());
				}
				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pd.dismiss();
				// A null result means the request failed or could not be read, and the else branch
				// only shows a toast, leaving mList and the adapter as they were.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject Table = jsonObject.getJSONObject("Table");
						// Expects an object holding Table.rows as an array; a missing key throws
						// JSONException before any row is added.
						JSONArray jsonArray = Table.getJSONArray("rows");
						for (int count = 0; count < jsonArray.length(); count++) {
							JSONObject rowsObject = jsonArray.getJSONObject(count);

							Transcation_item temp = new Transcation_item();
							// A missing key makes getString throw JSONException, and rows added
							// before the failing one stay in mList.
							temp.setOrderId(rowsObject.getString("orderId"));
							temp.setAmount(rowsObject.getString("amount"));
							temp.setTransType(rowsObject.getString("transType"));
							temp.setTranDate(rowsObject.getString("tranDate"));
							mList.add(temp);

							// The row's amount is read again as a double for xmTools.add. The item
							// was already added on the line above, so an amount that is not
							// numeric throws after the row is listed but before it is counted.
							allAmount = xmTools.add(allAmount, rowsObject.getDouble("amount"));
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "SH3_CWGL3_AccountDetail类onPostExecute方法 解析json错误：" + e.toString());
					} finally {
						// Runs even after a parse error, so the rows read so far are shown; a new
						// adapter wraps the same mList on every load.
						adapter = new CWGL_AccountDetail_Adapter(SH3_CWGL3_AccountDetail.this, mList);
						setListAdapter(adapter);
					}
				} else {
					Toast.makeText(SH3_CWGL3_AccountDetail.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
				// Updated after both branches; on failure it shows the total unchanged.
				allAmount_tv.setText(allAmount + "");
			}
		};
		// The host comes from xmTools.shardTools().main_url and the orgId from the current user,
		// and both are read on the UI thread when execute is called.
		o.execute("http://" + xmTools.shardTools().main_url + "/AppSrv.asmx/GetSomeDayTransList", xmTools.shardTools().getUser().getOrgId(), dateTime);
	}

	/**
	 * Shows Transcation_item rows in the sh3_cwgl_account_detail_cell layout, reusing convertView
	 * when the list supplies one.
	 */
	public class CWGL_AccountDetail_Adapter extends BaseAdapter {
		private Context mContext;
		/**
		 * The constructor replaces this with the caller's list, so it is the activity's mList
		 * itself, not a copy.
		 */
		private List<Transcation_item> mList = new ArrayList<Transcation_item>();

		public CWGL_AccountDetail_Adapter(Context c, List<Transcation_item> list) {
			mContext = c;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates only when no recycled view is given; the four TextViews are looked up again
			// on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh3_cwgl_account_detail_cell, null);
			}
			Transcation_item temp = mList.get(position);
			TextView order_tv = (TextView) convertView.findViewById(R.id.cwgl_account_detail_cell_orderId);
			TextView amount_tv = (TextView) convertView.findViewById(R.id.cwgl_account_detail_cell_amount);
			TextView transType_tv = (TextView) convertView.findViewById(R.id.cwgl_account_detail_cell_transType);
			TextView time_tv = (TextView) convertView.findViewById(R.id.cwgl_account_detail_cell_tranDate);
			// The order id gets the 编号 prefix; amount, type and date are shown as they were
			// received.
			order_tv.setText("编号" + temp.getOrderId());
			amount_tv.setText(temp.getAmount());
			transType_tv.setText(temp.getTransType());
			time_tv.setText(temp.getTranDate());

			return convertView;
		}
	}
}

/*
 * Lists the signed-in organisation's transactions for a chosen month, with a row count and a total
 * of 交易成功 amounts. onCreate sets the month to the current one as yyyy-MM, shows it on a button,
 * opens a progress dialog and calls backgroundInitData. That method posts the orgId and the month
 * to GetSomeMouthTransList off the UI thread. Tapping the button opens a date picker; picking a
 * date resets the totals, empties the shared mList and queries again. onPostExecute parses the
 * JSON inside the XML reply into mList, adds up the successful amounts and rebinds the inner
 * adapter, which draws each row.
 */
package com.melnoro.henglianshenghuo;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnoro.entity.TransactionCellData;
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

public class SH3_CWGL2_SomedayTransaction extends HLYListActivity {
	/**
	 * The adapter shares this object by reference. Clearing it and calling notifyDataSetChanged
	 * empties the visible list before a new month loads.
	 */
	private List<TransactionCellData> mList = new ArrayList<TransactionCellData>();
	private CWGL_TodayTransaction_Adapter adapter;
	private ProgressDialog pd;

	/**
	 * Taken from the service's rowcount field; the date handler sets it back to 0 before each new
	 * query.
	 */
	int allCount;
	/**
	 * Only 交易成功 rows add to this. The date handler clears it before a new query, because
	 * onPostExecute adds to it rather than replacing it; otherwise totals from several months
	 * would pile up.
	 */
	double allAmount;

	TextView allCount_tv;
	TextView allAmount_tv;
	/**
	 * Shows the selected month, and its text is also where the picker reads its starting month.
	 */
	Button checkDate_tv;

	SimpleDateFormat yyyyMd = new SimpleDateFormat("yyyyMd");
	/**
	 * The month key sent to the service and shown on the button; the day and time are dropped when
	 * formatting.
	 */
	SimpleDateFormat yyyy_MM = new SimpleDateFormat("yyyy-MM");
	/**
	 * Includes time of day; getView parses and formats tranDate with it.
	 */
	SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The month for the next query, as yyyy-MM. It is read when execute is called, so a later
	 * change does not affect a request already sent.
	 */
	private String dateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh3_cwgl_someday_transaction);
		RelativeLayout view = (RelativeLayout) this.findViewById(R.id.cwgl_somedayTransactionTopBar);
		((TextView) view.findViewById(R.id.top_title)).setText("历史收款交易");
		((Button) this.findViewById(R.id.btn_back)).setVisibility(View.VISIBLE);
		Button topBack = ((Button) view.findViewById(R.id.btn_back));
		topBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Calendar ca = Calendar.getInstance();
		Date date = ca.getTime();
		// The first load uses the current month.
		dateTime = yyyy_MM.format(date);
		checkDate_tv = (Button) this.findViewById(R.id.cwgl_someday_transaction_checkDate_btn);
		checkDate_tv.setText(dateTime);
		checkDate_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showChangeStartDate();
			}
		});
		allCount_tv = (TextView) this.findViewById(R.id.cwgl_someday_transaction_allCount);
		allAmount_tv = (TextView) this.findViewById(R.id.cwgl_someday_transaction_allAmount);
		// Shown only here, while onPostExecute dismisses it after every load, so queries for later
		// months run without a progress dialog.
		pd = ProgressDialog.show(this, "提示", "查询中");
		backgroundInitData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// 弹出时间选择框
	private void showChangeStartDate() {
		// The picker starts at the month shown on the button, and parsing yyyy-MM gives day 1 of
		// that month. If the text does not parse, the year, month and day from this Calendar are
		// used instead.
		String startStr = checkDate_tv.getText().toString();
		Calendar ca = Calendar.getInstance();

		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH);
		int date = ca.get(Calendar.DATE);

		try {
			Date lastDate = yyyy_MM.parse(startStr);
			Calendar c = Calendar.getInstance();
			c.setTime(lastDate);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			date = c.get(Calendar.DATE);
		} catch (ParseException e1) {
			Log.e("xmHengLian_Life", "showChangeStartDate" + e1.toString());
		}
		// Reset for each dialog, so only the first onDateSet callback from this dialog is acted
		// on. Any further callback from the same dialog starts no second query.
		showDateCount = 0;
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int date) {
				if (showDateCount < 1) {
					Calendar ca = Calendar.getInstance();
					// DatePicker months are zero-based, as Calendar's are, so they pass through
					// unchanged; only the year and month survive the yyyy-MM format.
					ca.set(year, month, date);
					Date d = ca.getTime();
					String temp = yyyy_MM.format(d);
					checkDate_tv.setText(temp);
					dateTime = temp;

					allCount = 0;
					allAmount = 0;

					allCount_tv.setText(allCount + "");
					allAmount_tv.setText(allAmount + "");
					System.out.println(allCount + "...." + allAmount);

					mList.clear();
					// adapter stays null until a load has reached onPostExecute with a non-null
					// result.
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

	/**
	 * Guards onDateSet; showChangeStartDate sets it to 0 each time the picker opens.
	 */
	public int showDateCount = 0;// 本次弹框已处理的日期选择次数

	private void backgroundInitData() {
		AsyncTask<String, Void, String> o = new AsyncTask<String, Void, String>() {

			// 该方法不运行在UI线程中，主要用于异步操作
			@Override
			protected String doInBackground(String... params) {
				String data = null;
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
					// Connect and read timeouts are each 20 × 1000 = 20000 ms.
					client.getParams().setParameter("http.connection.timeout", 20 * 1000);
					client.getParams().setParameter("http.socket.timeout", 20 * 1000);
					HttpResponse response = client.execute(request);
					// Only a 404 is skipped. Other statuses are parsed, and any network or parse
					// error is caught and returns null.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc = builder.parse(response.getEntity().getContent());
						// The JSON is the text of the first string element. Without one, item(0)
						// is null and the exception leaves data null.
						NodeList nodes = doc.getElementsByTagName("string");
						Node node = null;
						node = nodes.item(0);
						data = node.getTextContent();
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "SHSK_DiscountScheme类doInBackground方法：" + e.toString());
				}
				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// On null, no message is shown, and the list and totals keep what the date handler
				// left: empty and 0 after a month change.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject Table = jsonObject.getJSONObject("Table");
						JSONArray jsonArray = Table.getJSONArray("rows");
						// This count is the server's figure and is not checked against the number
						// of rows parsed.
						allCount = Table.getInt("rowcount");
						for (int count = 0; count < jsonArray.length(); count++) {
							JSONObject rowsObject = jsonArray.getJSONObject(count);

							String orderId = rowsObject.getString("orderId");
							double amount = rowsObject.getDouble("amount");
							String DiscountScheme = rowsObject.getString("DiscountScheme");
							String tranDate = rowsObject.getString("tranDate");
							String orgId = rowsObject.getString("orgId");
							String tranState = rowsObject.getString("tranState");

							TransactionCellData temp = new TransactionCellData(orderId, amount, DiscountScheme, tranDate, orgId, tranState);

							mList.add(temp);
							// Only an exact 交易成功 adds to the total. For example, a row of 20 with
							// 交易成功 and a row of 5 with any other state give allAmount 20.
							if (tranState.equals("交易成功")) {
								double totalAmount = xmTools.add(allAmount, amount);
								allAmount = totalAmount;
							}

						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类onPostExecute方法 解析json错误：" + e.toString());
					} finally {
						// Running in finally, this binds the adapter even after a JSONException,
						// so rows parsed before the bad one are still shown.
						adapter = new CWGL_TodayTransaction_Adapter(SH3_CWGL2_SomedayTransaction.this, mList);
						setListAdapter(adapter);
					}
				}
				System.out.println(allAmount);

				// The totals are written on every path, after the list has been bound.
				allCount_tv.setText(allCount + "");
				allAmount_tv.setText(allAmount + "");
				// Dismisses the dialog opened in onCreate, whether or not the load succeeded.
				pd.dismiss();
			}
		};
		// The host and orgId come from the shared xmTools instance; dateTime is the field's value
		// at this moment.
		o.execute("http://" + xmTools.shardTools().main_url + "/AppSrv.asmx/GetSomeMouthTransList", xmTools.shardTools().getUser().getOrgId(), dateTime);
	}

	/**
	 * Draws rows the same way the today screen's adapter does. It keeps the list passed in by
	 * reference and formats times with the activity's yyyy_MM_dd.
	 */
	public class CWGL_TodayTransaction_Adapter extends BaseAdapter {
		private Context mContext;
		private List<TransactionCellData> mList = new ArrayList<TransactionCellData>();

		public CWGL_TodayTransaction_Adapter(Context c) {
			mContext = c;
		}

		public CWGL_TodayTransaction_Adapter(Context c, List<TransactionCellData> list) {
			mContext = c;
			mList = list;
		}

		public Context getContext() {
			return mContext;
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
			// Item ids are list positions, so they change whenever the list is cleared and
			// refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a non-null convertView is reused, and its fields are overwritten
			// below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sh3_cwgl_list_item, null);
			}
			final TransactionCellData temp = mList.get(position);
			TextView order_tv = (TextView) convertView.findViewById(R.id.sh3_cwgl_list_item_title);
			TextView amount_tv = (TextView) convertView.findViewById(R.id.sh3_cwgl_list_item_fee);
			TextView DiscountSchemet_tv = (TextView) convertView.findViewById(R.id.sh3_cwgl_list_item_fangshi);
			TextView time_tv = (TextView) convertView.findViewById(R.id.sh3_cwgl_list_item_time);
			TextView zhangtai_btn = (TextView) convertView.findViewById(R.id.sh3_cwgl_list_item_zhaungtai);
			TextView caozuo_btn = (TextView) convertView.findViewById(R.id.sh3_cwgl_list_item_caozuo);
			caozuo_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// Every row's action view is underlined and then hidden, so no row offers an action.
			caozuo_btn.setVisibility(View.GONE);
			order_tv.setText("编号" + temp.getOrderId());
			amount_tv.setText(temp.getAmount().toString());
			DiscountSchemet_tv.setText(temp.getDiscountScheme());
			try {
				// Parsing and then formatting again puts tranDate into the pattern's zero-padded
				// form. On ParseException the stack trace is printed and the time view is not
				// updated.
				time_tv.setText(yyyy_MM_dd.format(yyyy_MM_dd.parse(temp.getTranDate())));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A null or empty state shows a dash instead of blank text.
			if(temp.getTranState()==null||temp.getTranState().equals("")){
				zhangtai_btn.setText("-");
			}else{

				zhangtai_btn.setText(temp.getTranState());
			}

			return convertView;

		}
	}
}

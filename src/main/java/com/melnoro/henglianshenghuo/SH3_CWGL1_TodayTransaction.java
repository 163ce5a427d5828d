/*
 * Fetches the signed-in organisation's transaction list from the GetTodayTransList web service and
 * shows it with a row count and a total. onCreate sets up the title bar and the two summary views,
 * then calls backgroundInitData, which posts the orgId on a background thread. The reply is an XML
 * document whose first string element holds JSON. onPostExecute turns the JSON's Table.rows into
 * TransactionCellData entries in mList, adds up the amounts of 交易成功 rows into allAmount, and binds
 * the inner adapter, which draws one row per entry.
 */
package com.melnoro.henglianshenghuo;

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
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.TransactionCellData;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SH3_CWGL1_TodayTransaction extends HLYListActivity {
	/**
	 * The adapter is built on this same list object, so entries added here are the ones the list
	 * view shows.
	 */
	private List<TransactionCellData> mList = new ArrayList<TransactionCellData>();
	private CWGL_TodayTransaction_Adapter adapter;
	private ProgressDialog pd;

	/**
	 * Taken from the service's rowcount field, not counted from the parsed rows; it stays 0 if the
	 * request fails before that field is read.
	 */
	int allCount;
	/**
	 * Sums amounts only for rows whose tranState is 交易成功; other rows are listed but not totalled.
	 * It starts at 0 and is only ever added to.
	 */
	double allAmount;

	TextView allCount_tv;
	TextView allAmount_tv;

	/**
	 * Despite its name, this pattern includes time of day; getView parses tranDate with it and
	 * formats it back, so tranDate must match it.
	 */
	SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView, or Android throws; the layout's
		// own top bar replaces the system title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh3_cwgl_today_transaction);
		((TextView) this.findViewById(R.id.top_title)).setText("当日交易");
		((Button) this.findViewById(R.id.btn_back)).setVisibility(View.VISIBLE);
		Button topBack = ((Button) this.findViewById(R.id.btn_back));
		topBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// These views must be found before backgroundInitData runs, because onPostExecute writes
		// the totals into them.
		allCount_tv = (TextView) this.findViewById(R.id.cwgl_today_transaction_allCount);
		allAmount_tv = (TextView) this.findViewById(R.id.cwgl_today_transaction_allAmount);
		backgroundInitData(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The context parameter is never read; the activity itself is used as the context throughout.
	 */
	private void backgroundInitData(final Context context) {
		// onPostExecute dismisses this dialog first, whether or not the request succeeded.
		pd = ProgressDialog.show(this, "加载", "登录中");

		AsyncTask<String, Void, String> o = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String data = null;
				String action = params[0];
				String member = params[1];
				Log.i("xmHengLian_Life", action);
				try {

					// post 提交
					HttpPost request = new HttpPost(action);
					// 参数数组
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("orgId", member));
					request.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
					HttpClient client = new DefaultHttpClient();
					// Connect and read timeouts are each 20 × 1000 = 20000 ms.
					client.getParams().setParameter("http.connection.timeout", 20 * 1000);
					client.getParams().setParameter("http.socket.timeout", 20 * 1000);
					HttpResponse response = client.execute(request);
					// Only a 404 is treated as no data. Any other status is still parsed as XML,
					// and a body that fails to parse is caught below and yields null.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_NOT_FOUND) {
						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						Document doc = builder.parse(response.getEntity().getContent());
						// The JSON is the text of the first string element. If there is no such
						// element, item(0) is null, and the resulting exception also leaves data
						// null.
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
				pd.dismiss();
				// A null result means the network or XML step failed, so only a toast is shown and
				// the totals keep their values.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						JSONObject Table = jsonObject.getJSONObject("Table");
						JSONArray jsonArray = Table.getJSONArray("rows");
						allCount = Table.getInt("rowcount");
						for (int count = 0; count < jsonArray.length(); count++) {
							// Each row needs all six keys. A missing key throws JSONException,
							// which stops the loop and skips binding the adapter, though rows
							// already added stay in mList.
							JSONObject rowsObject = jsonArray.getJSONObject(count);

							String orderId = rowsObject.getString("orderId");
							Double amount = rowsObject.getDouble("amount");
							String DiscountScheme = rowsObject.getString("DiscountScheme");
							String tranDate = rowsObject.getString("tranDate");
							String orgId = rowsObject.getString("orgId");
							String tranState = rowsObject.getString("tranState");

							TransactionCellData temp = new TransactionCellData(orderId, amount, DiscountScheme, tranDate, orgId, tranState);

							mList.add(temp);
							// Only an exact 交易成功 adds to the total. For example, a row of 12.5
							// with 交易成功 and a row of 8 with any other state give allAmount 12.5,
							// while both rows are listed.
							if (tranState.equals("交易成功")) {
								double totalAmount = xmTools.add(allAmount, amount);
								allAmount = totalAmount;
							}

						}
						// The adapter is created only after every row has been parsed, so the
						// whole list appears in one step.
						adapter = new CWGL_TodayTransaction_Adapter(SH3_CWGL1_TodayTransaction.this, mList);
						setListAdapter(adapter);
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "SHSK_DiscountScheme类onPostExecute方法 解析json错误：" + e.toString());
					}
				} else {
					Toast.makeText(SH3_CWGL1_TodayTransaction.this, "网络异常", Toast.LENGTH_SHORT).show();

				}
				// Both totals are written on every path, so the screen shows 0 when the request
				// failed.
				allCount_tv.setText(allCount + "");
				allAmount_tv.setText(allAmount + "");
			}
		};
		// The host comes from the shared xmTools instance and the orgId from its current user;
		// both are read on the UI thread when execute is called.
		o.execute("http://" + xmTools.shardTools().main_url + "/AppSrv.asmx/GetTodayTransList", xmTools.shardTools().getUser().getOrgId());
	}

	/**
	 * Item ids are list positions, so they only stay stable while the list keeps its order.
	 */
	public class CWGL_TodayTransaction_Adapter extends BaseAdapter {
		private Context mContext;
		private List<TransactionCellData> mList = new ArrayList<TransactionCellData>();

		public CWGL_TodayTransaction_Adapter(Context c) {
			mContext = c;
		}

		public CWGL_TodayTransaction_Adapter(Context c, List<TransactionCellData> list) {
			mContext = c;
			// Keeps the caller's list by reference, so later changes to that list show up here.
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
			// Every row's action view is underlined and then hidden, so no row offers an action.
			caozuo_btn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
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
			if (temp.getTranState() == null || temp.getTranState().equals("")) {
				zhangtai_btn.setText("-");
			} else {

				zhangtai_btn.setText(temp.getTranState());
			}

			return convertView;

		}
	}
}

/*
 * Shows the transactions for an organisation, terminal, type and date range, all taken from the
 * Intent extras, in a pull-to-refresh list, and can print them as a bill through a bound mPOS
 * service. backgroundInitData posts the query on an AsyncTask; the reply is XML whose first
 * <string> element holds JSON, which onPostExecute decodes with Gson into Transcation_item
 * objects. Those objects both feed the adapter and are formatted into printMsg. printBill later
 * sends printMsg with the merchant and terminal ids to the service, and PrintBillListener reports
 * the outcome. printMsg holds text only after a load has completed, so printing depends on an
 * earlier reply.
 */
package com.melnoro.henglianshenghuo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnoro.entity.Transaction;
import com.melnoro.entity.Transcation_item;
import com.melnoro.itools.CustomListView;
import com.melnoro.itools.ExitApp;
import com.melnoro.itools.xmTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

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

public class SH_ShuJuDetailActivity extends HLYActivity {
	private ArrayList<Transaction> transactions = new ArrayList<Transaction>();
	/**
	 * Replaced as a whole on each load with the Gson result, and handed to the adapter as is.
	 */
	private ArrayList<Transcation_item> transaction_items = new ArrayList<Transcation_item>();
	private CWGL_TodayTransaction_Adapter adapter;
	private CustomListView listView;
	private ProgressDialog pd;
	/**
	 * Text sent as the print message; rebuilt from the fixed header on every load, and null before
	 * the first load finishes.
	 */
	private String printMsg;
	/**
	 * These five stay empty strings when the Intent has no extras; if extras exist but a key is
	 * missing, getString returns null.
	 */
	private String orgid = "";
	private String csn = "";
	private String type = "";
	private String startTime = "";
	private String endTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_shujudetail_main);
		initData();
		initBar();
		initView();
		setOnLisenter();
		// printBill binds again if the service is still null when the print button is tapped.
		ServiceManager.getInstance().bindMpospService(getApplicationContext());
	}

	private void initData() {
		if (this.getIntent().getExtras()!=null) {
			this.orgid = this.getIntent().getExtras().getString("orgid");
			this.csn = this.getIntent().getExtras().getString("csn");
			this.type = this.getIntent().getExtras().getString("type");
			this.startTime = this.getIntent().getExtras().getString("startTime");
			this.endTime = this.getIntent().getExtras().getString("endTime");
		}
	}

	private void initBar() {
		View btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		View printView = findViewById(R.id.top_print);
		printView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printBill();
			}
		});
	}

	private void initView() {
		listView = (CustomListView) findViewById(R.id.shujudetail_mylist);
		// Only pull-to-refresh is enabled; the request has no paging fields and fetches the whole
		// range at once, so load-more is turned off.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.setMoveToFirstItemAfterRefresh(true);
		// Runs the first load from the message queue after onCreate returns rather than inside it.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				backgroundInitData(SH_ShuJuDetailActivity.this);
			}
		}, 0);
	}

	private void setOnLisenter() {
		// Each pull re-runs the full query and replaces the list contents.
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				backgroundInitData(SH_ShuJuDetailActivity.this);
			}
		});
	}

	public void printBill() {
		Bundle params = new Bundle();
		params.putString("billsMID", xmTools.shardTools().merchant_id);
		params.putString("billsTID", xmTools.shardTools().terminal_id);
		params.putBoolean("isProd", xmTools.shardTools().isProd);
		params.putString("message", this.printMsg);
		try {
			// When the service is not bound yet, this tap only starts binding and prints nothing;
			// a later tap prints once the connection is up.
			if(ServiceManager.getInstance().mUmsMposService==null){
				ServiceManager.getInstance().bindMpospService(getApplicationContext());
			}else{
				// The call returns at once; the print outcome arrives later through
				// PrintBillListener.
				ServiceManager.getInstance().mUmsMposService.printBill(params, new PrintBillListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a progress dialog, then runs the query off the UI thread.
	 */
	private void backgroundInitData(Context context) {
		// A failure to show the dialog is swallowed so the load still runs; pd then keeps its
		// previous value, which may be null.
		try {
			pd = ProgressDialog.show(this, "加载", "载入中");
		} catch (Exception e1) {
		}
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					HttpPost request = new HttpPost(params[0]); // 网络请求方式
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
					nameValuePair.add(new BasicNameValuePair("orgId", params[1])); // 机构
																					// Id
					nameValuePair.add(new BasicNameValuePair("type", params[2]));
					nameValuePair
							.add(new BasicNameValuePair("startDate", params[3])); // 开始日期
					nameValuePair.add(new BasicNameValuePair("endDate",
							params[4])); // 终止日期
					nameValuePair.add(new BasicNameValuePair("CSN", params[5])); // 终端
					// childOrgId receives the orgid extra, while orgId receives the logged-in
					// user's org id; see the execute call for the order.
					nameValuePair.add(new BasicNameValuePair("childOrgId",params[6])); // 子机构
					request.setEntity(new UrlEncodedFormEntity(nameValuePair,
							HTTP.UTF_8));
					HttpClient httpClient = new DefaultHttpClient();
					//设置连接超时时间
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					//设置读取数据超时时间
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);
					HttpResponse httpResponse = httpClient.execute(request);
					// Only a 404 yields null directly; any other status is parsed as XML.
					if (httpResponse.getStatusLine().getStatusCode() != 404) {
						Document doc = DocumentBuilderFactory.newInstance()
								.newDocumentBuilder()
								.parse(httpResponse.getEntity().getContent());
						// The JSON reply is the text of the first <string> element; with no such
						// element item(0) is null and the next line throws into the catch.
						NodeList nodeList = doc.getElementsByTagName("string");
						Node node = nodeList.item(0);
						result = node.getTextContent();
					} else {
						result = null;
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life",
							"SHSK_DiscountScheme类doInBackground方法："
									+ e.toString());
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					// Wrapped because pd may be null if the first show failed.
					pd.cancel();
				} catch (Exception e) {
				}
				// Reset before parsing, so a reply whose code is not "1" leaves an empty list in
				// the adapter instead of the previous rows.
				transaction_items = new ArrayList<Transcation_item>();
				// Fixed header of the print text; item rows, totals and the footer are appended
				// below in that order.
				printMsg = "!hz n\r\n!asc s\r\n!yspace 4\r\n*feedline 4\r\n*image c 128*64 #ums\r\n!hz n\r\n!asc l\r\n*text c 账单明细\r\n*text l 订单号 银行卡号 刷卡金额 交易时间\r\n*text c =====================\r\n";
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");
						// Only code "1" carries rows and totals; any other code skips straight to
						// the footer, so the printout is header plus footer.
						if (code.equals("1")) {
							// TypeToken keeps the generic ArrayList<Transcation_item> type, which
							// Gson needs because erasure drops the element type.
							Type type = new TypeToken<ArrayList<Transcation_item>>() {}.getType(); 
							Gson gson = new Gson();
							transaction_items = gson.fromJson(jsonObject.getString("table"), type);
							// Each item adds four lines: order id, bank card, amount and date
							// together, then a blank line; two items add eight lines before the
							// totals.
							if(transaction_items.size()>0)
								for(int i=0,size=transaction_items.size();i<size;i++)
									printMsg += "*text l "+transaction_items.get(i).getOrderId()
											+"\r\n*text l "+transaction_items.get(i).getBankCard()
											+"\r\n*text l "+transaction_items.get(i).getAmount()+" "+transaction_items.get(i).getTranDate()+"\r\n*text l \r\n";
							// totalNum and totalAmount are printed as the server sends them, not
							// summed from the rows; if either key is missing the call throws and
							// the footer below is not appended.
							printMsg += "*text c =====================\r\n*text l \r\n*text c 账单总计\r\n*text l 刷卡笔数： "+jsonObject.getString("totalNum")
									+"\r\n*text l 刷卡金额： "+jsonObject.getString("totalAmount")+"\r\n*text l \r\n";
						}
						// Appended for every reply that parses, whatever its code, but skipped
						// when any earlier step in this try threw.
						printMsg += "*text c =====================\r\n*text l 打印完成\r\n*text l \r\n*text l \r\n*feedline 4\r\n*line\n";
					} catch (Exception e) {
						Log.e("xmHengLian_Life",
								"SHSK_DiscountScheme类onPostExecute方法 解析json错误："
										+ e.toString());
					}
					// Built whether or not parsing succeeded, and followed by onRefreshComplete to
					// end the pull-to-refresh state.
					adapter = new CWGL_TodayTransaction_Adapter(
							SH_ShuJuDetailActivity.this, transaction_items);
					listView.setAdapter(adapter);
					listView.onRefreshComplete();
				} else {
					// A null result means the request threw, got a 404, or its XML had no <string>
					// element.
					Toast.makeText(SH_ShuJuDetailActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
				}
			}

		};

		// After the URL, the positions are orgId, type, startDate, endDate, CSN and childOrgId,
		// matching params[1] to params[6] in doInBackground.
		task.execute("http://" + xmTools.shardTools().ServerName
				+ "/AppSrv.asmx/getTranstionByDate",
				xmTools.shardTools().getUser().getOrgId(), type, this.startTime,
				endTime, csn,orgid);
	}

	/**
	 * Binds each Transcation_item to one row of the transaction list; the list passed to the
	 * constructor is used directly.
	 */
	public class CWGL_TodayTransaction_Adapter extends BaseAdapter {
		private List<com.melnoro.entity.Transcation_item> mList = new ArrayList<com.melnoro.entity.Transcation_item>();
		private Context mContext;

		public CWGL_TodayTransaction_Adapter(Context context) {
			mContext = context;
		}

		public CWGL_TodayTransaction_Adapter(Context context,
				List<com.melnoro.entity.Transcation_item> list) {
			mContext = context;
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
			// The ListView hands back recycled rows, so each shown field is set on every call to
			// drop values from a previous item.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.sh3_cwgl_today_transaction_list_item, null);
			}
			LinearLayout top = (LinearLayout) convertView
					.findViewById(R.id.cwgl_today_transaction_list_item_top);
			TextView title = (TextView) convertView
					.findViewById(R.id.cwgl_today_transaction_list_item_title);
			TextView content = (TextView) convertView
					.findViewById(R.id.cwgl_today_transaction_list_item_content);
			TextView leixing = (TextView) convertView
					.findViewById(R.id.cwgl_today_transaction_list_item_leixing);
			TextView shijian = (TextView) convertView
					.findViewById(R.id.cwgl_today_transaction_list_item_shijian);
			TextView jine = (TextView) convertView
					.findViewById(R.id.cwgl_today_transaction_list_item_jine);
			TextView zhuangtai = (TextView) convertView
					.findViewById(R.id.cwgl_today_transaction_list_item_zhuangtai);
			ImageView chexiao = (ImageView) convertView
					.findViewById(R.id.cwgl_today_transaction_list_item_chexiao);
			TextView jifen = (TextView) convertView
					.findViewById(R.id.cwgl_today_transaction_list_item_jifen);
			top.setVisibility(View.GONE);
			// title
			if (mList.get(position).getTitle() != null
					&& !"".equals(mList.get(position).getTitle()))
				content.setText(mList.get(position).getTitle());
			else
				content.setText("");
			// 交易类型
			String type = "";
			// Type text is the transaction type plus the discount style in parentheses, or "(无)"
			// when there is none; type "A" with no discount style shows "A(无)".
			if (mList.get(position).getTransType() != null
					&& !"".equals(mList.get(position).getTransType()))
				type = mList.get(position).getTransType();
			if (mList.get(position).getDiscountStyle() != null
					&& !"".equals(mList.get(position).getDiscountStyle()))
				type += "(" + mList.get(position).getDiscountStyle() + ")";
			else
				type += "(无)";
			leixing.setText(type);
			// 时间
			if (mList.get(position).getTranDate() != null
					&& !"".equals(mList.get(position).getTranDate()))
				shijian.setText(mList.get(position).getTranDate());
			else
				shijian.setText("");
			// 交易金额
			String s;
			// The amount string is parsed as a float and printed back, so "12.50" shows as
			// "12.5元".
			if (mList.get(position).getRealamount() != null
					&& !"".equals(mList.get(position).getRealamount())) {
				float f;
				s = mList.get(position).getRealamount();
				f = Float.valueOf(s);
				jine.setText(String.valueOf(f) + "元");
			} else {
				jine.setText("");
			}
			//积分控件显示
			if(mList.get(position).getIsScore().equals("1")){
				// The points label shows only when isScore equals "1".
				jifen.setVisibility(View.VISIBLE);
			}else{
				jifen.setVisibility(View.GONE);
			}
			
			// 状态
			if (mList.get(position).getTranState() != null
					&& !"".equals(mList.get(position).getTranState())) {
				zhuangtai.setText("状态：" + mList.get(position).getTranState());
				if (mList.get(position).getTranState().contains("成功")) {
					s = "0";
				} else {
					s = "1";
				}
				if (s.equals("0")) {
					boolean b = false;
					if (b) {
						chexiao.setVisibility(View.VISIBLE);
					} else {
						chexiao.setVisibility(View.GONE);
					}
				} else {
					chexiao.setVisibility(View.GONE);
				}

				// States containing 新下单, 交易中 or 撤销中 get cwgl_today_e_color; all other states, and
				// a missing state, get cwgl_today_n_color.
				if (mList.get(position).getTranState().contains("新下单")
						|| mList.get(position).getTranState().contains("交易中")
						|| mList.get(position).getTranState().contains("撤销中"))
					zhuangtai.setTextColor(getResources().getColor(
							R.color.cwgl_today_e_color));
				else
					zhuangtai.setTextColor(getResources().getColor(
							R.color.cwgl_today_n_color));
			} else {
				zhuangtai.setText("状态： -");
				zhuangtai.setTextColor(getResources().getColor(
						R.color.cwgl_today_n_color));
			}
			chexiao.setVisibility(View.GONE);
			return convertView;
		}
	}
	
	/**
	 * Receives the print outcome from the mPOS service through its callback stub. AIDL callbacks
	 * run on a binder thread, so the toast is posted with runOnUiThread.
	 */
	class PrintBillListener extends IUmsMposResultListener.Stub{
		public void umsServiceResult(final Bundle result)
				throws RemoteException {
			runOnUiThread(new Runnable() {
				public void run() {
					Common.printBundle(result);
					String resultStatus = result
							.getString("resultStatus");
					String resultInfo = result
							.getString("resultInfo");
					// Only a resultStatus of exactly "success" counts; any other value, including
					// a missing key, shows the failure toast.
					if ("success".equals(resultStatus)) {
						Toast.makeText(SH_ShuJuDetailActivity.this, "打印成功！",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(SH_ShuJuDetailActivity.this, "打印失败！",Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}

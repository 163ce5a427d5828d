/*
 * Shows the merchant management screen. It fills the top bar and puts the merchant name and device
 * number from the xmTools user into the text views, with zeros in the deposit fields. It also
 * wires rows and buttons that open other activities. onActivityCreated runs the setup in a fixed
 * order so the views are found before the listeners and the network result use them. getFee posts
 * the org id to the getForzenPrice service on a background task and writes the deposit state,
 * frozen amount, device count and repayment into the text views. jcbdbtn clears the stored CSN
 * binding from shared preferences and restarts the main activity.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.itools.xmTools;

import java.util.ArrayList;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SH3_YXGL_Fragment extends Fragment  {

	private RelativeLayout shangjialayout, huiyuanguanlilayout, youhuilayout, jifenlayout,
			zhekoulayout, huiyuanlayout, chuzhikalayout, huiyuandengjilayout, chuzhikachongzhiLayout;
	/**
	 * Progress dialog shown by getFee and dismissed in its onPostExecute; it stays null if showing
	 * it threw.
	 */
	private ProgressDialog pd;
	private TextView stateTextView,nameTextView,csnTextView,feeTextView,shebeiTextView;
	private TextView huankuanTextView,yajinTextView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated without attaching it. The views are later looked up through the
		// activity, which holds this view by the time onActivityCreated runs.
		return inflater.inflate(R.layout.sh2_yxgl_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// initView must run before setListener, which attaches to the layout fields it fills, and
		// before getFee, whose result writes into the text views it finds.
		initBar();
		initView();
		setListener();
		getFee();

	}

	private void initView() {

		huiyuandengjilayout = (RelativeLayout) getActivity().findViewById(
				R.id.yxgl_dengji_layout);
		huiyuanguanlilayout = (RelativeLayout) getActivity().findViewById(
				R.id.yxgl_huiyuangl_layout);
		youhuilayout = (RelativeLayout) getActivity().findViewById(
				R.id.yxgl_youhui_layout);
		jifenlayout = (RelativeLayout) getActivity().findViewById(
				R.id.yxgl_jifen_layout);
		shangjialayout = (RelativeLayout) getActivity().findViewById(
				R.id.yxgl_shangjia_layout);
		zhekoulayout = (RelativeLayout) getActivity().findViewById(
				R.id.yxgl_zhehou_layout);
		huiyuanlayout = (RelativeLayout) getActivity().findViewById(
				R.id.yxgl_huiyuan_layout);
		chuzhikalayout = (RelativeLayout) getActivity().findViewById(
				R.id.yxgl_chuzhika_layout);
		chuzhikachongzhiLayout = (RelativeLayout) getActivity()
				.findViewById(R.id.yxgl_chuzhikachongzhi_layout);
		
		nameTextView=(TextView) getActivity().findViewById(R.id.yxgl_name);
		csnTextView=(TextView) getActivity().findViewById(R.id.yxgl_num);
		stateTextView=(TextView) getActivity().findViewById(R.id.yxgl_state);
		feeTextView=(TextView) getActivity().findViewById(R.id.yxgl_fee);
		shebeiTextView=(TextView) getActivity().findViewById(R.id.yxgl_main_shebei);
		huankuanTextView=(TextView) getActivity().findViewById(R.id.yxgl_main_huankuan);
		yajinTextView=(TextView) getActivity().findViewById(R.id.yxgl_main_yajin);

		// The name and device number come from the user cached in xmTools. The deposit texts start
		// as zero placeholders that getFee overwrites when its reply parses.
		nameTextView.setText("收款商户："+xmTools.shardTools().getUser().getOrgName());
		csnTextView.setText("收款设备号："+xmTools.shardTools().getUser().getUserName());
		stateTextView.setText("设备押金状态：");
		feeTextView.setText("冻结款：");
		shebeiTextView.setText("0台");
		huankuanTextView.setText("0元");
		yajinTextView.setText("0元");

	}

	private void setListener() {

		getActivity().findViewById(R.id.yxgl_main_dianpu)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(getActivity(),
								SH2_YXGL_DianPuActivity.class);
						Bundle bundle = new Bundle();
						// The org id is passed under the key "id" so the shop activity receives
						// the current organisation.
						bundle.putString("id",xmTools.shardTools().getUser().getOrgId());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		getActivity().findViewById(R.id.yxgl_main_chuzhika)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

		getActivity().findViewById(R.id.yxgl_main_lianmeng)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),SH2_YXGL_LianMengActivity.class);
						startActivity(intent);

					}
				});

		getActivity().findViewById(R.id.yxgl_main_pwd).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),
								SH4_GLZX2_UserCenter.class);
						startActivity(intent);

					}
				});

		getActivity().findViewById(R.id.yxgl_main_jiebang).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						jcbdbtn();

					}
				});

		huiyuanguanlilayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_MemberManage.class);
				startActivity(intent);
			}
		});

		shangjialayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(),
						SH2_YXGL_ShangQuanLianMeng.class);
				startActivity(intent);
			}
		});

		jifenlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_JiFenActivity.class);
				startActivity(intent);
			}
		});

		youhuilayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_YouHuiQuan.class);
				startActivity(intent);
			}
		});

		zhekoulayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_ZheKouActivity.class);
				startActivity(intent);
			}
		});

		huiyuanlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_MemberActivity.class);
				startActivity(intent);
			}
		});

		chuzhikalayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_ChuZhiKaManage.class);
				startActivity(intent);
			}
		});

		huiyuandengjilayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_MemeberLevel.class);
				startActivity(intent);

			}
		});

		chuzhikachongzhiLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_ChuZhiKaChongZhi.class);
				startActivity(intent);
			}
		});
	}

	private void initBar() {

		RelativeLayout topbar = (RelativeLayout) getActivity().findViewById(
				R.id.yxgl_MainTopBar);

		TextView top_title = (TextView) topbar.findViewById(R.id.top_title);
		top_title.setText("管理中心");
		Button back_btn = (Button) topbar.findViewById(R.id.btn_back);
		back_btn.setVisibility(View.GONE);

	}

	/**
	 * Unbinding applies only when xmTools holds a cashier; otherwise a toast reports that no
	 * device is bound and nothing changes. After the user confirms, five preference keys are set
	 * to null and the cashier is cleared.
	 */
	private void jcbdbtn() {

		if (xmTools.shardTools().getCashier() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("CSN解绑");
			builder.setMessage("确定将CSN与本机解绑吗？");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								SharedPreferences sp = getActivity()
										.getSharedPreferences("xmHengLian_Life",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("CSN", null);
								editor.putString("locaUserId", null);
								editor.putString("locaOrgId", null);
								editor.putString("locaUserName", null);
								editor.putString("tradeName", null);
								// commit writes synchronously, so the cleared keys are stored
								// before the main activity is started.
								editor.commit();
								xmTools.shardTools().setCashier(null);

								Toast.makeText(getActivity(), "解绑成功,请重新绑定CSN",
										Toast.LENGTH_LONG).show();

								Intent intent = new Intent(getActivity(),
										SH_MainFragmentActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("index", 0);
								bundle.putInt("type", 1);
								intent.putExtras(bundle);

								startActivity(intent);
								// finish removes this screen, so pressing back does not return to
								// it after unbinding.
								getActivity().finish();

							}catch (Exception e){

							}

							// These resets run after the try block whether it completed or threw,
							// so the labels are blanked even if the restart failed.
							nameTextView.setText("收款商户："); 
							csnTextView.setText("收款设备号：");
							stateTextView.setText("设备押金状态：无押金(设备0台、已还款0元、押金总额0元)");
						}
					});
			builder.setNegativeButton("取消", null);
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		} else {
			Toast.makeText(getActivity(), "您还未绑定过设备！", Toast.LENGTH_LONG)
					.show();
		}
	}
	/**
	 * The progress dialog is shown on the calling thread before the task starts. Both showing and
	 * dismissing it are wrapped, so a failure there does not stop the request or its result
	 * handling.
	 */
	private void getFee(){
		
		try {
			pd=ProgressDialog.show(getActivity(), "加载", "查询中...");
		} catch (Exception e) {}
		
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {

				// params holds the service URL first and the org id second, in the order passed to
				// execute.
				String url = params[0];
				String id=params[1];
				String result = null;
				try {
					HttpPost request = new HttpPost(url);
				    List<NameValuePair> param = new ArrayList<NameValuePair>();
				    param.add(new BasicNameValuePair("_orgId", id));
				    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(param, HTTP.UTF_8);
				    request.setEntity(entity);
				    HttpParams httpParameters = new BasicHttpParams();
					// 10-second connect and read timeouts are set first. The 20-second values
					// written next on the client's parameters are the last ones set.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);
					HttpClient httpClient = new DefaultHttpClient(httpParameters);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20 * 1000);
					HttpResponse response = httpClient.execute(request);
					// Any status other than 404 is parsed as XML. The reply text is taken from the
					// first string element, which carries a JSON document.
					if (response.getStatusLine().getStatusCode() != 404) {
						DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
						DocumentBuilder builder=factory.newDocumentBuilder();
						Document document=builder.parse(response.getEntity().getContent());
						Node node=document.getElementsByTagName("string").item(0);
						 result = node.getTextContent();
					} else {
						// "-1" is not a JSON object, so the parse in onPostExecute throws, the
						// error is logged and the placeholder texts stay.
						result = "-1";
					}
						
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容：" + e.toString());
					// Network, XML and missing-element failures all end here with null, which
					// onPostExecute reports as an access-error toast.
					result = null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				
				//隐藏加载框
				try {
					pd.dismiss();
				} catch (Exception e) {}
				
				if (result != null) {

					try {
						// If any of the four keys is missing, getString throws JSONException. All
						// the reads come before the first setText, so none of the text views is
						// updated.
						JSONObject obj = new JSONObject(result);
						String code=obj.getString("code");
						String fee=obj.getString("taotalPrice");
						String num=obj.getString("terCount");
						String huankuan=obj.getString("repayPayTerminal");
						
						// The code maps to the deposit state: "0" means no deposit, "1" means a
						// deposit is held, and anything else, such as "2", shows as deducted.
						if(code.equals("0")){
							stateTextView.setText("设备押金状态：无押金");
						}else if(code.equals("1")){
							stateTextView.setText("设备押金状态：有押金");
						}else{
							stateTextView.setText("设备押金状态：已扣除");
						}
						
						// The same total price fills both the frozen amount and the deposit total;
						// for a taotalPrice of "300", both read 300元.
						feeTextView.setText("冻结款："+fee+"元");
						shebeiTextView.setText(num+"台");
						huankuanTextView.setText(huankuan+"元");
						yajinTextView.setText(fee+"元");
						
					} catch (JSONException e) {
						Log.e("xmHengLian_Life", "hlsh_Login类onPostExecute方法 解析json错误："+ e.toString());
					}
				
				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), "访问异常", Toast.LENGTH_SHORT).show();
				}
			}

		}.execute("http://" + xmTools.shardTools().AppIpAdd + "/AppSrv.asmx/getForzenPrice",xmTools.shardTools().getUser().getOrgId());
		
	}
	
	

}

/*
 * Home screen of the merchant app. It shows transaction amounts in a swipeable header and a grid
 * of feature tiles, and it walks the user through pairing a POS device over a bound mPOS service.
 * The shared-preference key "user" picks the mode: "1" is the boss layout (type "1") and anything
 * else is the cashier layout (type "0"). The type field, set in resetPagerView, decides which
 * tiles appear, how clicks are handled and whose org id goes to the server. Pairing runs
 * setupDevice, then SetupDeviceResultListener, then getCSNInfo, then a confirmation dialog that
 * saves the CSN and a CashierInfo. getFee runs on every start and resume, stores the amounts and
 * the merchant and terminal ids that later device calls send, then rebuilds the header.
 */
package com.melnoro.henglianshenghuo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinaums.mpos.service.IUmsMposResultListener;
import com.melnoro.entity.CashierInfo;
import com.melnoro.entity.ToolSharePerference;
import com.melnoro.entity.UserInfo;
import com.melnoro.itools.CommonGridView;
import com.melnoro.itools.CommonViewPage;
import com.melnoro.itools.DownloadApp;
import com.melnoro.itools.HttpHelper;
import com.melnoro.itools.UpdateManager;
import com.melnoro.itools.xmTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SH1_HLSH_Fragment extends Fragment {

	/**
	 * Feature grid. Clicks are dispatched by position, so the tile order built in setData must
	 * match the switch cases in setListener.
	 */
	private CommonGridView myGridView;
	/**
	 * One map per tile, with keys "image" (a drawable id as a decimal string), "txt" (label) and
	 * "type" (a tag that the click handler never reads).
	 */
	private ArrayList<Map<String, String>> myGirdArrayList;
	private MyGridViewAdapter myGridViewAdapter;
	private TextView titleTextView, cancelTextView;
	private ImageView messageImageView;
	private TextView nameTextView, numTextView;
	private LinearLayout fukuanLayout;

	/**
	 * Header pager. Its pages are rebuilt from scratch by resetPagerView.
	 */
	private CommonViewPage vp;
	private MyPageAdapter vpAdapter;
	/**
	 * Header pages, one per label in str1 or str2. The list is replaced, not cleared, on each
	 * rebuild.
	 */
	private List<View> views;
	
	/**
	 * Filled from the server reply in getCSNInfo, then written to preferences and into the
	 * CashierInfo only when the user confirms the binding dialog.
	 */
	String userId="",orgId="",userName="",tradeName="";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.sh1_hlsh_fragment_main, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must come before setData: it ends in resetPagerView, which sets type, and
		// setData reads type to choose the tile set. With the order swapped, type would still be
		// "" and the boss tiles would be built in cashier mode.
		initData();
		initView();
		setData();
		setListener();
		
		// Runs on every activity creation, before the mPOS service is bound.
		xmTools.shardTools().insertMer_register(getActivity());
		
		// getDeviceId and setupDevice depend on this binding. Until the service connects, they
		// only ask to bind again and send no request.
		ServiceManager.getInstance().bindMpospService(getActivity());
		
		bindDevice();
	}
	
	/**
	 * Decides which prompt to show. In cashier mode, no bound cashier leads to showPopView. In
	 * boss mode, an empty stored "userid" leads to the login prompt, and a logged-in user with no
	 * bound cashier leads to showBossPopView. Each feature action and each failed or cancelled
	 * binding calls this again, so the prompt comes back until a device is bound.
	 */
	private void bindDevice(){
		if(type.equals("0")){
			//POS
			if (xmTools.shardTools().getCashier() == null) {
				// Posting with zero delay shows the dialog only after the current callback, such
				// as onActivityCreated or a dialog click, has returned.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showPopView();
					}
				}, 0);
			}
		}else{
			//BOSS
			if(ToolSharePerference.getStringData(getActivity(), "xmHengLian_Life", "userid").equals("")){
				mHandler.postDelayed(new Runnable() {
					public void run() {
						showUserView();
					}
				}, 0);
			}else{
				if (xmTools.shardTools().getCashier() == null) {
					mHandler.postDelayed(new Runnable() {
						public void run() {
							showBossPopView();
						}
					}, 0);
				}
			}
		}
	}
	
	/**
	 * Cashier prompt; the dialog cannot be dismissed. The confirm label (确定) sits in the negative
	 * slot and starts device setup. The cancel label (取消) sits in the positive slot, opens
	 * IntroActivity and finishes the host, because a cashier cannot use the screen without a
	 * device.
	 */
	private void showPopView() {
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setCancelable(false)
				.setMessage("您还没有绑定任何POS设备请先绑定！")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setupDevice();
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(getActivity(),
										IntroActivity.class);
								startActivity(intent);
								getActivity().finish();
							}
						}).show();
	}
	
	/**
	 * Boss version of the binding prompt. The second button (稍后绑定) only closes the dialog, leaving
	 * the cashier null, so any device-gated tile will show this prompt again.
	 */
	private void showBossPopView() {
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setCancelable(false)
				.setMessage("您还没有绑定任何POS设备请先绑定！")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setupDevice();
							}
						})
				.setPositiveButton("稍后绑定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}
	
	/**
	 * Shown in boss mode when no user id is stored. Confirm opens the login screen with index 0
	 * but keeps this screen alive; cancel leaves for IntroActivity and finishes the host.
	 */
	private void showUserView() {
		new AlertDialog.Builder(getActivity()).setTitle("提示")
				.setMessage("您还没有登录,请先登录！")
				.setCancelable(false)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(getActivity(),
										SH_Login.class);
								Bundle bundle = new Bundle();
								bundle.putInt("index", 0);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(getActivity(),
										IntroActivity.class);
								startActivity(intent);
								getActivity().finish();
							}
						}).show();
	}

	/**
	 * Always builds exactly six tiles. Cashier mode has four real tiles (positions 0 to 3)
	 * followed by two placeholders with empty labels. Boss mode has five real tiles followed by
	 * one placeholder. The adapter hides the images of the trailing placeholders by position, so
	 * inserting or reordering entries also means changing MyGridViewAdapter.getView and the
	 * position switches in setListener.
	 */
	private void setData() {
		myGirdArrayList = new ArrayList<Map<String, String>>();
		if (type.equals("0")) {
			Map<String, String> mapa = new HashMap<String, String>();
			// The adapter passes this string through Integer.parseInt into setBackgroundResource,
			// so it must be a plain decimal drawable id.
			mapa.put("image", "2130837635");
			mapa.put("txt", "发会员卡");
			mapa.put("type", "t1");
			myGirdArrayList.add(mapa);

			Map<String, String> mapb = new HashMap<String, String>();
			mapb.put("image", "2130837638");
			mapb.put("txt", "交易记录");
			mapb.put("type", "t2");
			myGirdArrayList.add(mapb);

			Map<String, String> mapc = new HashMap<String, String>();
			mapc.put("image", "2130837637");
			mapc.put("txt", "店铺活动");
			mapc.put("type", "t3");
			myGirdArrayList.add(mapc);

			Map<String, String> mape = new HashMap<String, String>();
			mape.put("image", "2130837646");
			mape.put("txt", "退出登录");
			mape.put("type", "t5");
			myGirdArrayList.add(mape);

			// Placeholder cell. Its image is made invisible because its position is above 3.
			Map<String, String> map = new HashMap<String, String>();
			map.put("image", "2130837646");
			map.put("txt", "");
			map.put("type", "t4");
			myGirdArrayList.add(map);

			Map<String, String> mapg = new HashMap<String, String>();
			mapg.put("image", "2130837646");
			mapg.put("txt", "");
			mapg.put("type", "t6");
			myGirdArrayList.add(mapg);
		} else {
			Map<String, String> maph = new HashMap<String, String>();
			maph.put("image", "2130837635");
			maph.put("txt", "发会员卡");
			maph.put("type", "t1");
			myGirdArrayList.add(maph);

			Map<String, String> mapb = new HashMap<String, String>();
			mapb.put("image", "2130837638");
			mapb.put("txt", "交易记录");
			mapb.put("type", "t2");
			myGirdArrayList.add(mapb);

			Map<String, String> mapc = new HashMap<String, String>();
			mapc.put("image", "2130837639");
			mapc.put("txt", "店铺活动");
			mapc.put("type", "t3");
			myGirdArrayList.add(mapc);

			Map<String, String> mapd = new HashMap<String, String>();
			mapd.put("image", "2130837640");
			mapd.put("txt", "数据分析");
			mapd.put("type", "t4");
			myGirdArrayList.add(mapd);

			Map<String, String> mape = new HashMap<String, String>();
			mape.put("image", "2130837641");
			mape.put("txt", "更多功能");
			mape.put("type", "t6");
			myGirdArrayList.add(mape);

			// Placeholder cell for boss mode, hidden because its position is above 4. It has no
			// click case.
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("image", "2130837641");
			map2.put("txt", "");
			map2.put("type", "");
			myGirdArrayList.add(map2);

		}
		myGridViewAdapter = new MyGridViewAdapter(getActivity(),
				myGirdArrayList);
		myGridView.setAdapter(myGridViewAdapter);
	}

	/**
	 * Looks views up through the activity, which works only because the fragment layout is already
	 * attached when onActivityCreated runs.
	 */
	private void initView() {
		myGridView = (CommonGridView) getActivity().findViewById(
				R.id.sh1_hlsh_fragment_gridview);
		titleTextView = (TextView) getActivity().findViewById(R.id.top_title);
		cancelTextView = (TextView) getActivity().findViewById(
				R.id.top_cancel);
		messageImageView = (ImageView) getActivity().findViewById(
				R.id.top_message);
		// The boolean preference "msg" picks the message icon variant. It is read only here, so a
		// change shows up the next time the view is set up.
		if (ToolSharePerference.getBooleanData(getActivity(),
				"xmHengLian_Life", "msg"))
			messageImageView.setBackgroundResource(R.drawable.sh_message_new_bg);
		else
			messageImageView.setBackgroundResource(R.drawable.sh_message_bg);
		fukuanLayout = (LinearLayout) getActivity().findViewById(
				R.id.sh1_hlsh_fragment_fukuan);
		vp = (CommonViewPage) getActivity().findViewById(
				R.id.sh1_hlsh_fragment_viewpage);
		
		// Sets type, count and the title, which later steps need.
		resetPagerView();
	}

	/**
	 * Number of header pages: 2 in boss mode (str2), 1 in cashier mode (str1).
	 */
	private int count;
	/**
	 * Stays "" until resetPagerView first runs. Code that compares it to "0" or "1" before that
	 * takes neither branch.
	 */
	private String type = "";

	/**
	 * Re-reads the mode, inflates one page per label, and installs a new MyPageAdapter that
	 * replaces the old one. It is called from initView and after every successful getFee, so the
	 * pages show whatever amounts the fee fields hold at that moment.
	 */
	private void resetPagerView(){
		if (ToolSharePerference.getStringData(getActivity(), "xmHengLian_Life",
				"user").equals("1")) {
			type = "1";
			titleTextView.setText("恒联生活商户版");
			count = str2.length;
		} else {
			titleTextView.setText("我是收银员");
			count = str1.length;
			type = "0";
		}
		views = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.sh1_hlsh_fragment_top_item, null);
			TextView nameTextView = (TextView) view
					.findViewById(R.id.sh1_hlsh_fragment_top_item_name);
			TextView numTextView = (TextView) view
					.findViewById(R.id.sh1_hlsh_fragment_top_item_money);
			TextView tv = (TextView) view
					.findViewById(R.id.sh1_hlsh_fragment_top_item_tip);
			ImageView im = (ImageView) view
					.findViewById(R.id.sh1_hlsh_fragment_top_item_more);
			// With two pages, the "more" arrow appears on page 0 and is hidden on page 1, so
			// tapping it can only go from the first page to the second. With one page, it is
			// always hidden.
			if (count > 1) {
				im.setVisibility(View.VISIBLE);
				if (i == 1) {
					im.setVisibility(View.GONE);
				}
			} else {
				im.setVisibility(View.GONE);
			}
			im.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Moves to the next page. The arrow is shown only where a next page exists.
					vp.setCurrentItem(vp.getCurrentItem() + 1);
				}
			});

			// The name row shows the logged-in user's org name in boss mode and the bound
			// cashier's trade name in cashier mode. It shows an empty string when that object is
			// null.
			if (ToolSharePerference.getStringData(getActivity(),
					"xmHengLian_Life", "user").equals("1")) {
				if(xmTools.shardTools().getUser() != null){
					nameTextView.setText(xmTools.shardTools().getUser().getOrgName());
				}else{
					nameTextView.setText("");
				}
			} else {
				if(xmTools.shardTools().getCashier() != null){
					nameTextView.setText(xmTools.shardTools().getCashier().getTradeName());
				}else{
					nameTextView.setText("");
				}
			}
			
			
			// Boss page 0 shows todayFee and page 1 shows sumFee. The default case is reached only
			// if str2 grows past two labels. The single cashier page shows lastFee.
			if (ToolSharePerference.getStringData(getActivity(),
					"xmHengLian_Life", "user").equals("1")) {
				tv.setText(str2[i]);
				switch (i) {
				case 0:
					numTextView.setText(todayFee);
					break;
				case 1:
					numTextView.setText(sumFee);
					break;
				default:
					numTextView.setText("0.00");
					break;
				}
				
			} else {
				tv.setText(str1[i]);
				numTextView.setText(lastFee);
			}
			
			views.add(view);
		}
		
		vpAdapter = new MyPageAdapter(views);
		vp.setAdapter(vpAdapter);
		// Each rebuild returns the header to its first page.
		vp.setCurrentItem(0);
	}
	
	/**
	 * Variant of the header rebuild that keeps the existing vpAdapter, so it must run after
	 * resetPagerView has created it. Every amount is shown as "0.00", the name always comes from
	 * the cashier, and the arrow shows on every page when there is more than one.
	 */
	private void retData() {

		if (ToolSharePerference.getStringData(getActivity(), "xmHengLian_Life",
				"user").equals("1")) {
			type = "1";
			titleTextView.setText("恒联生活商户版");
			count = str2.length;
		} else {
			titleTextView.setText("我是收银员");
			count = str1.length;
			type = "0";
		}
		views = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.sh1_hlsh_fragment_top_item, null);
			TextView nameTextView = (TextView) view
					.findViewById(R.id.sh1_hlsh_fragment_top_item_name);
			TextView numTextView = (TextView) view
					.findViewById(R.id.sh1_hlsh_fragment_top_item_money);
			TextView tv = (TextView) view
					.findViewById(R.id.sh1_hlsh_fragment_top_item_tip);
			ImageView im = (ImageView) view
					.findViewById(R.id.sh1_hlsh_fragment_top_item_more);
			if (count > 1) {
				im.setVisibility(View.VISIBLE);
			} else {
				im.setVisibility(View.GONE);
			}
			im.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vp.setCurrentItem(vp.getCurrentItem() + 1);
				}
			});

			if(xmTools.shardTools().getCashier() != null){
				nameTextView.setText(xmTools.shardTools().getCashier().getTradeName());
			}else{
				nameTextView.setText("");
			}	
			numTextView.setText("0.00");
			if (ToolSharePerference.getStringData(getActivity(),
					"xmHengLian_Life", "user").equals("1")) {
				tv.setText(str2[i]);
			} else {
				tv.setText(str1[i]);
			}
			views.add(view);
		}
		// setList only swaps the list, so the adapter needs notifyDataSetChanged before the pager
		// sees the new count.
		vpAdapter.setList(views);
		vpAdapter.notifyDataSetChanged();
		if (count > 1) {
			// ViewPager clamps the index to count - 1, so with two pages this lands on page 1.
			vp.setCurrentItem(3000);
		} else {
			vp.setCurrentItem(0);
		}
	}

	private void initData() {

	}

	/**
	 * Releases the service binding made in onActivityCreated.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ServiceManager.getInstance().unbindMposService(getActivity());
	}

	/**
	 * Created when the field is initialised on the main thread, so posted dialogs run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onResume() {
		super.onResume();

		// Fetches again on every return to the screen, for example after a sale or a new binding.
		// A fresh start runs onStart and then onResume, so two requests go out and each reply
		// rebuilds the header.
		getFee();
	}

	@Override
	public void onStart() {
		super.onStart();

		getFee();
	}

	/**
	 * Only changes the title text. Unlike resetPagerView, it does not change type or count.
	 */
	private void checkTitle() {
		if (ToolSharePerference.getStringData(getActivity(), "xmHengLian_Life",
				"user").equals("1")) {
			titleTextView.setText("恒联生活商户版");
		} else {
			titleTextView.setText("我是收银员");
		}
	}
	
	private void setListener() {
		messageImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SH_MessageActivity.class);
				Bundle bundle = new Bundle();
				// The message screen gets the current mode, "0" or "1".
				bundle.putString("type", type);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cashier positions: 0 opens member cards, 1 transactions, 2 shop activities, 3
				// logs out. Positions 4 and 5 are placeholders and fall to default.
				if (type.equals("0")) {
					switch (position) {
					case 0:
						Intent inte = new Intent(getActivity(),SH_BeMember.class);
						startActivity(inte);
						break;
					case 1:
						jrjybtn();
						break;
					case 2:
						dphdbtn();
						break;
					case 3:
						if (type.equals("0")) {
							ToolSharePerference.putStringData(getActivity(),
									"xmHengLian_Life", "user", "");
							Intent intent = new Intent(getActivity(),
									IntroActivity.class);
							startActivity(intent);
							getActivity().finish();

							// finish() only schedules teardown, so the activity is still available
							// for these preference writes and the in-memory reset that follow.
							SharedPreferences settings = getActivity()
									.getSharedPreferences("xmHengLian_Life",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();

							editor.putString("CSN", null);
							editor.putString("locaUserId", null);
							editor.putString("locaOrgId", null);
							editor.putString("locaUserName", null);
							editor.putString("tradeName", null);

							editor.commit();
							// The in-memory binding must also be dropped, because every device
							// check reads getCashier, not the preferences.
							xmTools.shardTools().setCashier(null);
						} else if (type.equals("1")) {
							Toast.makeText(getActivity(), "更多功能，请尽期待！",
									Toast.LENGTH_SHORT).show();
						}

						break;
					default:
						break;
					}
				} else {
					// Boss positions: 0 to 2 match the cashier tiles, 3 opens data analysis, 4 and
					// 5 only show a toast.
					switch (position) {
					case 0:
						Intent inte = new Intent(getActivity(),SH_BeMember.class);
						startActivity(inte);
						break;
					case 1:
						jrjybtn();
						break;
					case 2:
						dphdbtn();
						break;
					case 3:
						shujufenxi();
						break;
					case 4:
						Toast.makeText(getActivity(), "更多功能，请尽期待！", Toast.LENGTH_SHORT)
								.show();
						break;
					case 5:
						Toast.makeText(getActivity(), "更多功能，请尽期待！", Toast.LENGTH_SHORT)
								.show();
						break;
					default:
						break;
					}
				}

			}
		});
		// The payment area goes through shskbtn, which checks the connected POS before money can
		// be entered.
		fukuanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shskbtn();
			}
		});
		// Boss logout. It clears the login preferences and the in-memory user, then empties
		// "userid", which bindDevice checks to decide whether to ask for login. It then restarts
		// SH_MainFragmentActivity at index 0 and finishes both this host and the instance held in
		// SH_MainFragmentActivity.instance.
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SharedPreferences settings = getActivity().getSharedPreferences(
						"xmHengLian_Life", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("isLogin", false);
				editor.putString("phone", "");
				editor.putString("password", "");
				editor.putString("userId", null);
				editor.putString("userName", null);
				editor.putString("roleId", null);
				editor.putString("roleName", null);
				editor.putString("orgId", null);
				editor.putString("orgType", null);
				editor.putString("orgName", null);
				editor.putString("ResultCode", null);
				editor.putString("msgbox", null);
				editor.commit();
				// Screens that read getUser now see no login.
				xmTools.shardTools().setUser(null);
				
				Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();

				ToolSharePerference.putStringData(getActivity(),
						"xmHengLian_Life", "userid", "");

				checkTitle();
				Intent intent = new Intent();
				intent.setClass(getActivity(),SH_MainFragmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().finish();
				SH_MainFragmentActivity.instance.finish();
			}
		});
		
	}
	/**
	 * The amounts are kept as the server's text and shown as is. "0.00" remains until getFee
	 * succeeds.
	 */
	private String sumFee = "0.00";
	private String lastFee = "0.00";
	private String todayFee = "0.00";
	/**
	 * Header labels. Each array's length sets the number of header pages for its mode.
	 */
	private String str1[] = { "最后一次交易成功的金额（元）" };
	private String str2[] = { "今日总交易成功的金额（元）", "总交易成功的金额（元）" };
	

	/**
	 * Multiplies by screen density and rounds half up through truncation. For example, 3 dp at
	 * density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 px.
	 */
	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/*
	 * 方法描述：根据px值来转成dp值
	 */
	public static int px2dip(Context context, float pxValue) {
		// For example, 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, which truncates to 3 dp.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Needs a bound cashier. Without one it shows a toast and runs the binding prompt again;
	 * otherwise it opens SH2_YXGL_ChuZhiKaChongZhi.
	 */
	private void czkcz() {
		xmTools.shardTools().getUser();
		if (xmTools.shardTools().getCashier() == null) {
			Toast.makeText(getActivity(), "请绑定易POS机器，才能继续使用", Toast.LENGTH_SHORT).show();
			bindDevice();
		} else {
			Intent intent = new Intent(getActivity(),
					SH2_YXGL_ChuZhiKaChongZhi.class);
			startActivity(intent);
		}
	}

	/**
	 * Needs a logged-in user; otherwise it opens the login screen instead of
	 * SH5_SJLM_ShangJiaLianMeng.
	 */
	private void sjlmbtn() {
		UserInfo Us = xmTools.shardTools().getUser();
		if (Us == null) {
			Toast.makeText(getActivity(), "此功能需要登录后才能使用",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), SH_Login.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(
					getActivity(),
					SH5_SJLM_ShangJiaLianMeng.class);
			startActivity(intent);
		}
	}

	/**
	 * Payment entry. With a bound cashier it asks the service for the connected device id. The
	 * amount screen opens only from GetDeviceIdResultListener, after that id matches the stored
	 * CSN.
	 */
	private void shskbtn() {
		if (xmTools.shardTools().getCashier() == null) {
			Toast.makeText(getActivity(), "请绑定易POS机器，才能继续使用", Toast.LENGTH_SHORT).show();
			bindDevice();
		} else {
			getDeviceId();
		}
		
	}

	/**
	 * Passes type so the transaction screen knows which mode it is in.
	 */
	private void jrjybtn() {
		xmTools.shardTools().getUser();
		if (xmTools.shardTools().getCashier() == null) {
			Toast.makeText(getActivity(), "请绑定易POS机器，才能继续使用", Toast.LENGTH_SHORT).show();
			bindDevice();
		} else {
			Intent intent = new Intent(getActivity(),
					SH_TodayTransaction.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	}

	/**
	 * Sends the bound cashier's org id to the shop activity screen under the key "id".
	 */
	private void dphdbtn() {
		if (xmTools.shardTools().getCashier() == null) {
			Toast.makeText(getActivity(), "请绑定易POS机器，才能继续使用", Toast.LENGTH_SHORT).show();
			bindDevice();
		} else {
			String userId = "";
	
			if (xmTools.shardTools().getCashier() != null) {
				userId = xmTools.shardTools().getCashier().getOrgId();
			}
	
			Intent intent = new Intent(getActivity(),
					SH2_YXGL_DianPuActivity.class);
			Bundle b = new Bundle();
			b.putString("id", userId);
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	private void shujufenxi() {
		if (xmTools.shardTools().getCashier()== null) {
			Toast.makeText(getActivity(), "请绑定易POS机器，才能继续使用", Toast.LENGTH_SHORT).show();
			bindDevice();
		}else{
			Intent intent = new Intent(getActivity(),SH_ShuJuFenXiActivity.class);
			startActivity(intent);
		}
		
	}

	/**
	 * Login-gated role check. The screen opens if the user is flagged as boss-and-cashier, or main
	 * store, or has one of the role names 营销, 收银员 or 店长. Any other role gets a toast naming it.
	 * getRoleName is reached only when both flags are false, so it must not be null then.
	 */
	private void yxglbtn() {
		UserInfo Us = xmTools.shardTools().getUser();
		if (Us == null) {
			Toast.makeText(getActivity(), "此功能需要登录后才能使用",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), SH_Login.class);
			startActivity(intent);
		} else {
			if (Us.isBossAndCashier()) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_Main.class);
				startActivity(intent);
			} else if (Us.isMainStore()) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_Main.class);
				startActivity(intent);
			} else if (Us.getRoleName().equals("营销")) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_Main.class);
				startActivity(intent);
			} else if (Us.getRoleName().equals("收银员")) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_Main.class);
				startActivity(intent);
			} else if (Us.getRoleName().equals("店长")) {
				Intent intent = new Intent(getActivity(),
						SH2_YXGL_Main.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(),
						Us.getRoleName() + "权限控制，功能无法启用", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void kfrxbtn() {
		Intent intent = new Intent();
		// ACTION_CALL dials at once without a confirmation screen, which needs the CALL_PHONE
		// permission.
		intent.setAction(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:4000000000"));
		startActivity(intent);
	}

	/**
	 * Unbinding. Once confirmed, it clears the same five binding keys as the cashier logout and
	 * drops the in-memory cashier, so the next device-gated action asks for binding again.
	 */
	private void jcbdbtn() {
		if (xmTools.shardTools().getCashier() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("CSN解绑");
			builder.setMessage("确定将CSN与本机解绑吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								SharedPreferences settings = getActivity()
										.getSharedPreferences("xmHengLian_Life",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putString("CSN", null);
								editor.putString("locaUserId", null);
								editor.putString("locaOrgId", null);
								editor.putString("locaUserName", null);
								editor.putString("tradeName", null);

								editor.commit();
								xmTools.shardTools().setCashier(null);
								Toast.makeText(getActivity(), "解绑成功,请重新绑定CSN",
										Toast.LENGTH_LONG).show();
	
								checkTitle();
							} catch (Exception e) {
	
							}

						}

					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		} else {
			Toast.makeText(getActivity(), "还没有进行绑定，将自动跳转到绑定界面",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Login-gated role check for SH3_CWGL_Main. Boss-and-cashier users always get in. Main-store
	 * users need the role 财务 or 老板. Any other user gets in unless the role is 营销 or 收银员.
	 */
	private void cwglbtn() {
		UserInfo Us = xmTools.shardTools().getUser();
		if (Us == null) {
			Toast.makeText(getActivity(), "此功能需要登录后才能使用",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), SH_Login.class);
			startActivity(intent);
		} else {
			if (Us.isBossAndCashier()) {
				Intent intent = new Intent(getActivity(),
						SH3_CWGL_Main.class);
				startActivity(intent);
			} else if (Us.isMainStore()) {
				if (Us.getRoleName().equals("财务") || Us.getRoleName().equals("老板")) {
					Intent intent = new Intent(getActivity(),
							SH3_CWGL_Main.class);
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "权限不够，此功能无法启用",
							Toast.LENGTH_SHORT).show();
				}
			} else if (!Us.getRoleName().equals("营销")
					&& !Us.getRoleName().equals("收银员")) {
				Intent intent = new Intent(getActivity(),
						SH3_CWGL_Main.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "权限不够，此功能无法启用",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Needs a logged-in user. Both role branches open the same screen.
	 */
	private void glzxbtn() {
		UserInfo Us = xmTools.shardTools().getUser();
		if (Us == null) {
			Toast.makeText(getActivity(), "此功能需要登录后才能使用",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(getActivity(), SH_Login.class);
			startActivity(intent);
		} else {
			if (Us.isBossAndCashier()) {
				Intent intent = new Intent(getActivity(),
						SH4_GLZX_Main.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						SH4_GLZX_Main.class);
				startActivity(intent);
			}

		}
	}
	
	/**
	 * Inner class, so getView can read the fragment's current type to decide which placeholder
	 * images to hide.
	 */
	class MyGridViewAdapter extends BaseAdapter {

		private ArrayList<Map<String, String>> mList;

		private Context mContext;

		private int height;

		public MyGridViewAdapter(Context context,
				ArrayList<Map<String, String>> list) {
			mContext = context;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses recycled cells. Every visibility and text below is set on each call so a
			// reused cell does not keep the previous tile's state.
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.sh1_hlsh_fragment_gridview_item, null);
			} else {
				view = convertView;
			}

			LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.layout1);
			LinearLayout ll2 = (LinearLayout) view
					.findViewById(R.id.layout2);
			// Every cell uses layout1; layout2 is always hidden here.
			ll2.setVisibility(View.GONE);
			ll1.setVisibility(View.VISIBLE);
			TextView textView = (TextView) view
					.findViewById(R.id.sh1_hlsh_fragment_gridview_item_txt);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.sh1_hlsh_fragment_gridview_item_image);
			textView.setText(mList.get(position).get("txt"));
			imageView.setBackgroundResource(Integer.parseInt(mList
					.get(position).get("image")));
			// INVISIBLE, not GONE, keeps the placeholder cell's space, so the grid rows stay the
			// same size. Cashier mode hides positions 4 and 5; boss mode hides position 5.
			if(type.equals("0")){
				if(position>3){
					imageView.setVisibility(View.INVISIBLE);
				}else{
					imageView.setVisibility(View.VISIBLE);
				}
			}else{
				if(position>4){
					imageView.setVisibility(View.INVISIBLE);
				}else{
					imageView.setVisibility(View.VISIBLE);
				}
			}

			return view;
		}

	}
	
	/**
	 * Looks up merchant details for a device id reported by the mPOS service and asks the user to
	 * confirm the binding. In boss mode the org id comes from the logged-in user, so getUser must
	 * not be null then; cashier mode sends an empty org id.
	 */
	private void getCSNInfo(final String id) {
		
		String orgid = "";
		if(type.equals("0")){
			orgid = "";
		}else if(type.equals("1")){
			orgid = xmTools.shardTools().getUser().getOrgId();
		}
		String[] temp = new String[3];
		temp[0] = "http://app-server.example/AppSrv.asmx";
		temp[1] = id;
		temp[2] = orgid;
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String url = params[0];
				String csn = params[1];
				String orgId = params[2];
				// "-2" marks a network or SOAP failure. It is returned when HttpHelper throws and
				// becomes the connectivity toast.
				String s = "-2";
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("csn", csn);
					map.put("orgId", orgId);
					s = HttpHelper.httpSoapData(url, "getMerBaseInfoByCSN_NEW", map);
				} catch (Exception e) {
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				// The reply can arrive after the fragment is detached. Without this check, the
				// dialogs and toasts below would have no activity.
				if (getActivity() == null) {
					return;
				}
				if (result != null) {
					if (result.equals("-2")) {
						Toast.makeText(getActivity(), "无法连接网络，请检查网络是否正常",
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							// All keys are read before ResultCode is tested, so a reply missing
							// any of them goes to the JSONException log instead of showing msgbox.
							JSONObject jsonObject = new JSONObject(result);

							String ResultCode = jsonObject
									.getString("ResultCode");
							String msgbox = jsonObject.getString("msgbox");
							// Stored in fields, not locals, so the confirm listener below can save
							// the same values later.
							tradeName = jsonObject.getString("tradeName");
							String openBank = jsonObject.getString("openBank");
							String openAccount = jsonObject
									.getString("openAccount");
							String openAccountName = jsonObject
									.getString("openAccountName");
							userId = jsonObject.getString("userID");
							orgId = jsonObject.getString("orgID");
							userName = jsonObject.getString("username");
							
							// ResultCode "1" means merchant details were found.
							if (ResultCode.equals("1")) {
								// 显示商户信息，确认后保存绑定
								LayoutInflater inflater_view = (LayoutInflater) getActivity()
										.getSystemService(
												Context.LAYOUT_INFLATER_SERVICE);
								LinearLayout layout_top = (LinearLayout) inflater_view
										.inflate(R.layout.altert_info, null);
								TextView tradeName_alert = (TextView) layout_top
										.findViewById(R.id.alter_info_tradeName_tv);
								TextView bankName_alert = (TextView) layout_top
										.findViewById(R.id.alter_info_openBank_tv);
								TextView accountNum_alert = (TextView) layout_top
										.findViewById(R.id.alter_info_openAccount_tv);
								TextView accountName_alert = (TextView) layout_top
										.findViewById(R.id.alter_info_openAccountName_tv);
								
								tradeName_alert.setText(tradeName);
								bankName_alert.setText(openBank);
								accountNum_alert.setText(openAccount);
								accountName_alert.setText(openAccountName);
								new AlertDialog.Builder(getActivity())
										.setCancelable(false)
										.setTitle("请确认此商户信息是否正确，确定进行设备绑定吗?")
										.setView(layout_top)
										.setNegativeButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialoginterface,
															int i) {
														SharedPreferences settings = getActivity()
																.getSharedPreferences(
																		"xmHengLian_Life",
																		Context.MODE_PRIVATE);
														SharedPreferences.Editor editor = settings
																.edit();
														// The device id passed in becomes the stored CSN.
														// GetDeviceIdResultListener later compares the
														// connected device with it.
														editor.putString(
																"CSN", id);
														editor.putString(
																"locaUserId",
																userId);
														editor.putString(
																"locaOrgId",
																orgId);
														editor.putString(
																"locaUserName",
																userName);
														editor.putString(
																"tradeName",
																tradeName);
														editor.commit();
														// Updates the in-memory binding to match the
														// preferences, so the device checks pass at once
														// without a restart.
														xmTools.shardTools().setCashier(new CashierInfo(id, userId, orgId, userName, tradeName));
														
														new AlertDialog.Builder(getActivity())
														.setCancelable(false)
														.setTitle("绑定提示")
														.setMessage("绑定成功，当前易POS设备已经与手机连接!")
														.setPositiveButton("确定",new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog,int which) {
																		// Refreshes the amounts and the merchant and
																		// terminal ids for the new binding, which also
																		// rebuilds the header.
																		getFee();
																	}
																})
																.show();

													}
												})
										.setPositiveButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialoginterface,
															int i) {
														// Cancelling goes back to the binding prompt rather
														// than leaving the user with no device.
														bindDevice();
													}
												}).show();

							} else {
								Toast.makeText(getActivity(), msgbox,
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							Log.e("xmHengLian_Life",
									"hlsh_Login类onPostExecute方法 解析json错误："
											+ e.toString());
						}
					}
				} else {
					Toast.makeText(getActivity(), "网络数据错误",
							Toast.LENGTH_SHORT).show();
				}
			}

		}.execute(temp);

	}

	/**
	 * Fixed set of pre-built header pages using the older View-container callbacks. setList
	 * replaces the list without notifying, so callers must call notifyDataSetChanged themselves.
	 */
	class MyPageAdapter extends PagerAdapter {
		private List<View> views;

		public void setList(List<View> mList) {
			views = mList;
		}

		public MyPageAdapter(List<View> views) {
			this.views = views;

		}

		/**
		 * Pages are never removed, so once added they stay attached to the pager.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		// 页数
		@Override
		public int getCount() {
			return views.size();
		}

		// 实例化一个view
		@Override
		public Object instantiateItem(View container, int position) {
			// addView throws IllegalStateException when a page is already a child of the pager.
			// That happens because destroyItem never removes pages, and the exception is swallowed
			// so the existing page is returned.
			try {
				((ViewPager) container).addView(views.get(position), 0);
			} catch (Exception e) {
			}
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are their own keys, so this is an identity comparison.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returns no saved state, so the pager does not restore its position from this
			// adapter.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * Sends the merchant and terminal ids that getFee last stored. The reply comes back on
	 * GetDeviceIdResultListener.
	 */
	public void getDeviceId() {
		Bundle inBundle = new Bundle();
		inBundle.putString("billsMID", xmTools.merchant_id);
		inBundle.putString("billsTID", xmTools.terminal_id);
		
		try {
			// If the service is not connected yet, it only asks to bind again and does not retry
			// the request, so the user has to trigger the action again.
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getActivity());
			} else {
				ServiceManager.getInstance().mUmsMposService.getDeviceId(inBundle, new GetDeviceIdResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts device pairing in the mPOS service. It passes the same ids as getDeviceId plus the
	 * isProd flag, and the result arrives on SetupDeviceResultListener.
	 */
	public void setupDevice() {
		Bundle b = new Bundle();
		b.putString("billsMID", xmTools.merchant_id);
		b.putString("billsTID", xmTools.terminal_id);
		b.putBoolean("isProd", xmTools.shardTools().isProd);
		
		try {
			if (ServiceManager.getInstance().mUmsMposService == null) {
				ServiceManager.getInstance().bindMpospService(getActivity());
			} else {
				ServiceManager.getInstance().mUmsMposService.setDevice(b,new SetupDeviceResultListener());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks that the device connected to the service is the bound one. The Binder callback
	 * arrives off the UI thread, hence runOnUiThread. On success, a matching id opens amount
	 * entry. A different id offers to pair again, or to switch account, which clears the binding
	 * and returns to IntroActivity. A failure shows the service's resultInfo.
	 */
	class GetDeviceIdResultListener extends IUmsMposResultListener.Stub {

		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String resultStatus = result.getString("resultStatus");
					String deviceId = result.getString("deviceId");
					if ("success".equals(resultStatus)) {
						
						// The comparison is against the CSN saved in getCSNInfo, so this path
						// needs a bound cashier, as shskbtn checks before calling getDeviceId.
						if (xmTools.shardTools().getCashier().getCsn().equals(deviceId)) {
							Intent intent = new Intent(getActivity(),
									SH_InputMoney.class);
							startActivity(intent);
						} else {
							new AlertDialog.Builder(getActivity())
							.setTitle("POS机连接异常")
							.setMessage(
									"您连接的 "+deviceId+" POS设备不是 "+ xmTools.shardTools().getCashier().getTradeName()+" 名下的设备！注： 请先断开POS蓝牙")
							.setCancelable(false)
							.setPositiveButton("重新绑定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setupDevice();
								}
							})
							.setNegativeButton("切换账户", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									Intent intent = new Intent(getActivity(),
											IntroActivity.class);
									startActivity(intent);
									getActivity().finish();

									SharedPreferences settings = getActivity()
											.getSharedPreferences(
													"xmHengLian_Life",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();

									// Same five binding keys as the other unbind paths. Leaving
									// any of them set would keep part of the old binding.
									editor.putString("CSN", null);
									editor.putString("locaUserId", null);
									editor.putString("locaOrgId", null);
									editor.putString("locaUserName", null);
									editor.putString("tradeName", null);

									editor.commit();
									xmTools.shardTools().setCashier(null);
								}
							}).create().show();
						}
					} else {
						String resultInfo = result.getString("resultInfo");

						new AlertDialog.Builder(getActivity())
								.setTitle("POS机连接异常").setMessage(resultInfo)
								.setCancelable(false)
								.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();

					}
				}
			});
		}
	}
	
	/**
	 * Handles the pairing result on the UI thread. On success, the reported deviceId goes to
	 * getCSNInfo for merchant lookup and confirmation. On failure, the service's message is shown
	 * and the binding prompt comes back. Any exception while reading the bundle only shows a
	 * generic toast.
	 */
	class SetupDeviceResultListener extends IUmsMposResultListener.Stub{

		@Override
		public void umsServiceResult(final Bundle result) throws RemoteException {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String receive = Common.printBundle(result);
					System.out.println(receive);
					try {
						String resultStatus = result.getString("resultStatus");
						String resultInfo = result.getString("resultInfo");
						String deviceId = result.getString("deviceId");

						if ("success".equals(resultStatus)) {
							getCSNInfo(deviceId);
						} else {
							Toast.makeText(getActivity(), resultInfo,Toast.LENGTH_LONG).show();
							bindDevice();
						}
					} catch (Exception e) {
						Toast.makeText(getActivity(), "绑定异常",Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	/**
	 * Fetches the app version. The ASMX endpoint wraps a JSON text in an XML "string" element, so
	 * the body is parsed as XML first and the first such element's text becomes the result. It
	 * then goes on to the plugin check.
	 */
	private void CheckUpdate() {
		String[] temp = new String[1];
		temp[0] = "http://app-server.example/AppSrv.asmx/getAppVersion";
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String url = params[0];

				String r = null;
				try {
					HttpPost request = new HttpPost(url);
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					request.setEntity(new UrlEncodedFormEntity(postParameters,
							"UTF-8"));
					HttpParams httpParameters = new BasicHttpParams();
					// 设置连接超时时间
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// 设置Socket超时时间
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					HttpClient httpClient = new DefaultHttpClient(httpParameters);
					// These 20000 ms values are written to the client's own parameter object and
					// replace the 10000 ms values set above.
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);// 连接超时
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);// 读取超时
					HttpResponse httpResponse = httpClient.execute(request);
					String strResult;
					// Any status except 404 is parsed as XML. A 404 yields "-1", which fails the
					// JSON parse below and is only logged.
					if (httpResponse.getStatusLine().getStatusCode() != 404) {// 得到服务器返回流

						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						// Entity references are not expanded, so the response body cannot pull
						// entity content into the parsed text.
						factory.setExpandEntityReferences(false);
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						Document doc = builder.parse(httpResponse.getEntity()
								.getContent());
						Node textnode = doc.getElementsByTagName("string")
								.item(0);
						strResult = textnode.getTextContent();
						r = strResult;

					} else {
						r = "-1";
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容："
							+ e.toString());
					// Network or parse failures become null, which onPostExecute reports as an
					// access error.
					r = null;
				}
				return r;
			}

			@Override
			protected void onPostExecute(String result) {
				if (getActivity() == null) {
					return;
				}

				if (result != null) {
					try {

						JSONObject jsonObject = new JSONObject(result);
						String versionCode = jsonObject.getString("version");
						String versionURL = jsonObject.getString("URL");
						if (versionCode.equals("") || versionURL.equals("")) {
							Toast.makeText(getActivity(), "服务版本控制出现空异常",
									Toast.LENGTH_SHORT).show();
						} else {
							// Hands the stored version code and URL to UpdateManager, which
							// decides whether to offer an update.
							xmTools.shardTools().setVersionCode(
									Integer.valueOf(versionCode));
							xmTools.shardTools().setVersionUrl(versionURL);
							System.out.println(xmTools.shardTools()
									.getVersionUrl());
							UpdateManager Update = new UpdateManager(
									getActivity());
							Update.isUpdate();
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());

					}
				} else {
					Toast.makeText(getActivity(), "访问异常", Toast.LENGTH_SHORT)
							.show();
				}
				// Runs whatever the version reply was, even after an error toast. The index passed
				// on is 0 when the mPOS plugin package is missing and 1 when it is installed.
				if (!xmTools.checkApkExist(getActivity(),
						"com.chinaums.mposplugin")) {
					CheckYLCJUpdate(0);
				} else {
					CheckYLCJUpdate(1);
				}
			}

		}.execute(temp);
	}
	
	/**
	 * Fetches the latest mPOS plugin version in the same XML-wrapped JSON form. It offers a
	 * download when the plugin is missing or older, and otherwise goes on to bindDevice. index is
	 * passed through to DownloadDialog unchanged.
	 */
	private void CheckYLCJUpdate(final int index) {
		String[] temp = new String[1];
		temp[0] = "http://app-server.example/AppSrv.asmx/getINVersion";
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String url = params[0];

				String r = null;
				try {
					HttpPost request = new HttpPost(url);
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					request.setEntity(new UrlEncodedFormEntity(postParameters,
							"UTF-8"));
					HttpParams httpParameters = new BasicHttpParams();
					// 设置连接超时时间
					int timeoutConnection = 10000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// 设置Socket超时时间
					int timeoutSocket = 10000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					HttpClient httpClient = new DefaultHttpClient(httpParameters);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);// 连接超时
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 20000);// 读取超时
					HttpResponse httpResponse = httpClient.execute(request);
					String strResult;
					if (httpResponse.getStatusLine().getStatusCode() != 404) {// 得到服务器返回流

						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						factory.setExpandEntityReferences(false);
						DocumentBuilder builder = factory
								.newDocumentBuilder();
						Document doc = builder.parse(httpResponse.getEntity()
								.getContent());
						Node textnode = doc.getElementsByTagName("string")
								.item(0);
						strResult = textnode.getTextContent();
						r = strResult;

					} else {
						r = "-1";
					}
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容："
							+ e.toString());
					r = null;
				}
				return r;
			}

			@Override
			protected void onPostExecute(String result) {
				if (getActivity() == null) {
					return;
				}

				if (result != null) {
					try {

						JSONObject jsonObject = new JSONObject(result);
						// The key here is "versionCode", while CheckUpdate reads "version".
						String versionCode = jsonObject.getString("versionCode");
						String versionURL = jsonObject.getString("URL");
						if (versionCode.equals("") || versionURL.equals("")) {
							Toast.makeText(getActivity(), "服务版本控制出现空异常",
									Toast.LENGTH_SHORT).show();
						} else {
							xmTools.shardTools().setYlcjVersionCode(versionCode);
							xmTools.shardTools().setPluginDownloadURL(versionURL);
							System.out.println(xmTools.checkApkExistCode(getActivity(),
									"com.chinaums.mposplugin"));
							
							if (!xmTools.checkApkExist(getActivity(),
									"com.chinaums.mposplugin")) {
								DownloadApp downloadApp = new DownloadApp(
										getActivity());
								downloadApp.DownloadDialog(index);
							} else {
								// Compares the installed plugin's version code with the server's
								// as integers. For example, installed 5 and server "7" gives 5 <
								// 7, so the download dialog appears; 7 against "7" goes on to
								// binding.
								if (xmTools.checkApkExistCode(getActivity(),
										"com.chinaums.mposplugin") < Integer
										.valueOf(versionCode)) {
									DownloadApp downloadApp = new DownloadApp(
											getActivity());
									downloadApp.DownloadDialog(index);
								} else {
									bindDevice();
								}
							}
						}
					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());

					}
				} else {
					Toast.makeText(getActivity(), "访问异常", Toast.LENGTH_SHORT)
							.show();
				}
			}

		}.execute(temp);
	}
	
	
	/**
	 * Fetches amounts for the org: the bound cashier's org in mode "0" and the logged-in user's
	 * org in mode "1". When the needed object is missing, the org id sent is empty. Lifecycle
	 * order puts onActivityCreated before onStart, so type is already set when this runs from
	 * onStart or onResume.
	 */
	private void getFee(){
		String userId = "";
		if(type.equals("0")){
			if(xmTools.shardTools().getCashier() != null){
				userId = xmTools.shardTools().getCashier().getOrgId();
			}
		}else if(type.equals("1")){
			if(xmTools.shardTools().getUser() != null){
				userId = xmTools.shardTools().getUser().getOrgId();
			}
		}
		
		String[] temp = new String[2];
		temp[0] = "http://app-server.example/AppSrv.asmx";
		temp[1] = userId;
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				String url = params[0];
				String orgid = params[1];
				String s;
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("orgId", orgid);
					s = HttpHelper.httpSoapData(url, "getMyTransInfo", map);
				} catch (Exception e) {
					Log.e("xmHengLian_Life", "hlsh_Login 报错内容："
							+ e.toString());

					s = null;
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				if (getActivity() == null) {
					return;
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						
						// The keys are assigned in order, so if a later key is missing the earlier
						// fields keep their new values, and the header is not rebuilt because the
						// exception skips resetPagerView.
						sumFee = jsonObject.getString("totalDec");
						lastFee = jsonObject.getString("lastDec");
						todayFee = jsonObject.getString("todayDec");
						// These are the ids that getDeviceId and setupDevice send to the mPOS
						// service. Until this reply arrives, those calls send whatever xmTools
						// held before.
						xmTools.shardTools().merchant_id = jsonObject.getString("merNO");
						xmTools.shardTools().terminal_id = jsonObject.getString("TerminalNo");

						System.out.println("merNO"+jsonObject.getString("merNO")+" TerminalNo"+jsonObject.getString("TerminalNo"));
						    
						// Rebuilds the header so the new amounts show. The rebuild also resets the
						// pager to page 0.
						resetPagerView();

					} catch (JSONException e) {
						Log.e("xmHengLian_Life",
								"hlsh_Login类onPostExecute方法 解析json错误："
										+ e.toString());
					}
				} else {
					Toast.makeText(getActivity(), "访问异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute(temp);
	}
}

/*
 * Builds a finance-management menu screen: a list of module cells, each of which opens its own
 * screen. onCreate registers the activity with ExitApp, sets the window and layout, then runs
 * initBar, initView and setListener in that order; setListener needs the ListView that initView
 * looks up. initView fills xmList with CWGLCellData entries and hands the list to
 * SH3_CWGL_Main_Adapter. That adapter tags each cell's two buttons with the cell's module enum, so
 * button taps and whole-row taps reach the same private navigation methods. MyListAdapter
 * separately renders rows from string maps.
 */
package com.melnoro.henglianshenghuo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnoro.entity.CWGLCellData;
import com.melnoro.itools.ExitApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SH3_CWGL_Main extends HLYActivity {
	ListView xmListView;
	
	private MyListAdapter myAdapter;
	
	private ArrayList<Map<String, String>> arrayList;
	
	/**
	 * Cell data in display order; the adapter keeps this same list reference rather than a copy.
	 */
	private  List<CWGLCellData> xmList = new ArrayList();
    private SH3_CWGL_Main_Adapter adapter;
	
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		// Window features must be requested before setContentView adds content, so these two calls
		// cannot be swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh3_cwgl_main);
		initBar();
		initView();
		setListener();
	}
    
    private void initBar(){
		// The title and the back button are looked up inside the top bar layout, which is shared
		// with other screens.
		RelativeLayout view = (RelativeLayout)findViewById(R.id.cwgl_MainTopBar);
		TextView title = (TextView)view.findViewById(R.id.top_title);
		title.setText("财务管理");
		
		Button homeBtn = (Button)findViewById(R.id.btn_back);
		homeBtn.setVisibility(View.VISIBLE);
		Button homeBtn1 = (Button)view.findViewById(R.id.btn_back);
	    // Tapping back finishes this activity, returning to whatever screen is below it on the
	    // back stack.
	    homeBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView(){
		xmListView = (ListView)findViewById(R.id.cwgl_main_listview);
		 // Each cell holds a module icon and colour, a check icon and colour, and a module enum;
		 // insertion order sets each row's position, which the row-click switch and the adapter's
		 // title array both rely on.
		 xmList.add(new CWGLCellData(R.drawable.cwgl_icon_today_trans_list2,Color.parseColor("#82ba4b"),R.drawable.icon_cwgl_immediately_view,Color.parseColor("#749a4f"),CWGLCellData.CWGLModuleName.todayTransaction));
		 xmList.add(new CWGLCellData(R.drawable.cwgl_icon_someday_trans_list2,Color.parseColor("#e9bd50"),R.drawable.icon_cwgl_immediately_view,Color.parseColor("#be9b47"),CWGLCellData.CWGLModuleName.somedayTransaction));
		 xmList.add(new CWGLCellData(R.drawable.cwgl_icon_account_detail2,Color.parseColor("#5a96ee"),R.drawable.icon_cwgl_immediately_view,Color.parseColor("#4479c9"),CWGLCellData.CWGLModuleName.accountDetail));
		 
		
		 adapter = new SH3_CWGL_Main_Adapter(this, xmList);
		 
		 xmListView.setAdapter(adapter);
	}
	
	private void setListener(){
		xmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// 处理功能点击事件
				switch (position) {
				// Positions follow insertion order in initView; for example, tapping the second
				// row (position 1) opens the historical transaction screen.
				case 0:
					todayTransaction();
					break;
				case 1:
					somedayTransaction();
					break;
				case 2:
					accountDetail();
					break;
				case 3:
					t1();
					break;
				default:
					break;
				}
			}
		});

		
	}

	/**
	 * 今日交易查询
	 */
	private void todayTransaction()
	{
		Intent intent = new Intent(SH3_CWGL_Main.this, SH3_CWGL1_TodayTransaction.class);
		startActivity(intent);
		Toast.makeText(this, "今日交易查询", 0);
	}
	
	/**
	 * 历史交易查询
	 */
	private void somedayTransaction()
	{
		Intent intent3 = new Intent(SH3_CWGL_Main.this, SH3_CWGL2_SomedayTransaction.class);
		startActivity(intent3);
		Toast.makeText(this, "历史交易查询", 0);
	}
	
	/**
	 * 账户流水
	 */
	private void accountDetail()
	{
		Intent intent4 = new Intent(SH3_CWGL_Main.this, SH3_CWGL3_AccountDetail.class);
		startActivity(intent4);
		Toast.makeText(this, "账户流水", 0);
	}
	
	/**
	 * T+1提款
	 */
	private void t1()
	{
		Intent intent7 = new Intent(SH3_CWGL_Main.this, SH3_CWGL5_T1.class);
		startActivity(intent7);
	}
	
	/**
	 * 我的贷款
	 */
	private void myLoan()
	{
		Toast.makeText(this, "我的贷款功能暂未开放", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * T+0即时提款
	 */
	private void t0()
	{
		Toast.makeText(this, "实时提款功能暂未开放", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Binds CWGLCellData items to sh3_cwgl_main_cell views and routes button taps back to the
	 * outer activity's navigation methods.
	 */
	public class  SH3_CWGL_Main_Adapter extends BaseAdapter{

		 private Context mContext;
		 private List<CWGLCellData> mList = new ArrayList();
		 
		 public SH3_CWGL_Main_Adapter(Context context)
		    {
		        mContext = context;
		    }
		  /**
		   * The list is stored by reference, so later changes to the caller's list show up in
		   * getCount and getView.
		   */
		  public SH3_CWGL_Main_Adapter(Context context, List<CWGLCellData> list)
		    {
		        mContext = context;
		        mList = list;
		    }
		    
		    public Context getContext()
		    {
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
			// Row ids are simply positions, matching the position-based switch in setListener.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
           // A recycled view is reused as is, so every colour, image, tag and listener below must
           // be set again to overwrite the previous row's values.
           if (convertView == null)
	        {
				 convertView=LayoutInflater.from(mContext).inflate(R.layout.sh3_cwgl_main_cell, null);
	        }
               try
	            {
	                CWGLCellData data = mList.get(position);
	                LinearLayout cellBgLayout=(LinearLayout)convertView.findViewById(R.id.cwgl_main_linearLayout);
	                ImageButton Module_btn= (ImageButton)convertView.findViewById(R.id.cwgl_main_module_btn);
	                ImageButton check_btn=(ImageButton)convertView.findViewById(R.id.cwgl_main_check_btn);
	                Module_btn.setBackgroundColor(data.getModuleBgColor());
	                Module_btn.setImageResource(data.getModuleBgImg());
	                // The module enum is stored as the view's tag, so the click listener learns
	                // which module was tapped from the view itself.
	                Module_btn.setTag(data.getModuleName());
	                ((TextView) convertView.findViewWithTag("name")).setText(new String[] { "今日交易查询", "历史交易查询", "账户流水" }[position]);
	                check_btn.setImageResource(data.getCheckBgImg());
	                check_btn.setBackgroundColor(data.getCheckBgColor());
	                check_btn.setTag(data.getModuleName());
		             // A new listener is attached on every bind and replaces any listener left on
		             // a recycled view.
		             Module_btn.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
		                		CWGLCellData.CWGLModuleName n=(CWGLCellData.CWGLModuleName) v.getTag();
		           	          // Maps each module enum to its action: withdrawalsT1 opens the T+1
		           	          // screen, while myLoan and withdrawals only show a not-yet-available
		           	          // toast.
		           	          switch (n) {
									case todayTransaction:
										todayTransaction();
										break;
									case somedayTransaction:
										somedayTransaction();
										break;
									case accountDetail:
										accountDetail();
										break;
									case withdrawalsT1:
										t1();
										break;
									case myLoan:
										myLoan();
										break;
									case withdrawals:
										t0();
										break;
									default:
										break;
								   }
		           	          
		                }
		            });
		             // The check button uses the same tag and the same routing, so tapping either
		             // button in a cell opens the same screen.
		             check_btn.setOnClickListener(new View.OnClickListener() {
		            	 public void onClick(View v) {
		            		CWGLCellData.CWGLModuleName n=(CWGLCellData.CWGLModuleName) v.getTag();
	           	          	switch (n) {
								case todayTransaction:
									todayTransaction();
									break;
								case somedayTransaction:
									somedayTransaction();
									break;
								case accountDetail:
									accountDetail();
									break;
								case withdrawalsT1:
									t1();
									break;
								case myLoan:
									myLoan();
									break;
								case withdrawals:
									t0();
									break;
								default:
									break;
							   }
	           	          
	                	}
		             });
		                
	            }
               catch (Exception e)
	            {
	                // Any binding failure is reported as a toast with the exception text, and the
	                // partly bound row is still returned.
	                Toast.makeText(SH3_CWGL_Main.this, "ListView 解析出错" + e.toString(), Toast.LENGTH_SHORT).show();
	            }
			return convertView;
		}

	
	}

	/**
	 * Renders rows from maps keyed by "image", "title" and "content" into
	 * moneymanage_listview_item views.
	 */
	public class MyListAdapter extends BaseAdapter {

		private Context mContext;
		private ArrayList<Map<String, String>> mList;

		public MyListAdapter(Context context, ArrayList<Map<String, String>> list) {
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
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.moneymanage_listview_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.item_image);
			TextView titleView = (TextView) convertView.findViewById(R.id.item_title);
			TextView contentView = (TextView) convertView.findViewById(R.id.item_content);

			// The "image" value must be a drawable resource id written as a decimal string; a
			// non-numeric value makes Integer.parseInt throw NumberFormatException.
			imageView.setBackgroundResource(Integer.parseInt(mList.get(position).get("image")));
			titleView.setText(mList.get(position).get("title"));
			contentView.setText(mList.get(position).get("content"));

			return convertView;
		}
	}
}

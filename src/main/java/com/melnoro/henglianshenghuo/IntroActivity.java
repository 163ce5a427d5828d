/*
 * Shows a run of four full-screen images that the user swipes through, with a matching row of
 * dots, and then lets the user pick a role. initView builds one page view and one dot per entry in
 * images and gives the same views list to IntroPagerAdapter. setOnListener connects page changes
 * to showPage and the buttons to navigation, so initView must run first. Choosing a role stores
 * "0" or "1" under the key "user" in the xmHengLian_Life preferences before the next screen
 * starts.
 */
package com.melnoro.henglianshenghuo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnoro.entity.ToolSharePerference;
import com.melnoro.itools.ExitApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 作用：引导图片，选择收银员还是老板进入
 */
public class IntroActivity extends HLYActivity {
	/**
	 * Set to the newest instance in onCreate so other code can reach this screen statically;
	 * nothing here clears it.
	 */
	public static IntroActivity instance = null;
	private ViewPager viewPager = null;
	private LinearLayout dotLayout = null;
	private LinearLayout registerLayout = null;
	private Button shouyiyuanBtn = null;
	private Button laobanBtn = null;
	private Button skipBtn = null;
	private List<View> views = new ArrayList<View>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * The order of this array sets the page order, and its length sets how many dots are made,
	 * four here.
	 */
	private int[] images = { R.drawable.intro_image_1, R.drawable.intro_image_2,
			R.drawable.intro_image_3, R.drawable.intro_image_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intro);
		instance = this;
		initView();
		setOnListener();

		// Any extras at all, not only an index, make the pager start on the last page, position
		// views.size() - 1 = 3 with four images.
		if (this.getIntent().getExtras() != null) {
			// 指定了index，跳过引导图片
			viewPager.setCurrentItem(views.size() - 1);
		}
		// Called directly so that the dots match the starting page, whether that is 0 or the last
		// one.
		showPage(viewPager.getCurrentItem());
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		shouyiyuanBtn = (Button) findViewById(R.id.shouyiyuan);
		laobanBtn = (Button) findViewById(R.id.laoban);
		dotLayout = (LinearLayout) findViewById(R.id.ll);
		registerLayout = (LinearLayout) findViewById(R.id.intro_register_layout);
		skipBtn = (Button) findViewById(R.id.intro_skip);

		// Making one page and one dot per image keeps dots.size() equal to views.size(), which
		// showPage needs in order to index dots by page position.
		for (int i = 0; i < images.length; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(images[i]);
			views.add(imageView);

			ImageView dot = new ImageView(this);
			dot.setPadding(5, 5, 5, 5);
			dotLayout.addView(dot);
			dots.add(dot);
		}
		viewPager.setAdapter(new IntroPagerAdapter(views));
	}

	private void setOnListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 跳过引导图片
		skipBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps to the final page, which is position 3 with four images.
				viewPager.setCurrentItem(views.size() - 1);
			}
		});

		// 收银员
		shouyiyuanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the cashier choice as "0", and the extras pass index 0 and type 0 on to
				// SH_MainFragmentActivity.
				ToolSharePerference.putStringData(IntroActivity.this, "xmHengLian_Life", "user", "0");
				Intent intent = new Intent(IntroActivity.this, SH_MainFragmentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				bundle.putInt("type", 0); // 0 表示收银员
				intent.putExtras(bundle);
				startActivity(intent);
				// finish removes the intro from the back stack, so pressing back on the main
				// screen does not return here.
				finish();
			}
		});

		// 老板
		laobanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the boss choice as "1" before opening SH_Login with index 0.
				ToolSharePerference.putStringData(IntroActivity.this, "xmHengLian_Life", "user", "1");
				Intent intent = new Intent(IntroActivity.this, SH_Login.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				intent.putExtras(bundle);
				// Unlike the cashier path, the intro is not finished, so pressing back from
				// SH_Login returns here.
				startActivity(intent);
			}
		});

		// 注册
		registerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens SH_Regster with no extras and leaves this screen in place.
				Intent intent = new Intent(IntroActivity.this, SH_Regster.class);
				startActivity(intent);
			}
		});
	}

	// 引导圆点
	private void showPage(int position) {
		for (int i = 0; i < dots.size(); i++) {
			// With four dots and position 2, dot 2 gets intro_dot_selected and dots 0, 1 and 3 get
			// intro_dot_select.
			if (i == position) {
				dots.get(i).setImageResource(R.drawable.intro_dot_selected);
			} else {
				dots.get(i).setImageResource(R.drawable.intro_dot_select);
			}
		}
	}

	/**
	 * Serves the prebuilt views by position. instantiateItem adds the view to the pager and
	 * returns the view itself as the page key, which is why isViewFromObject can compare by
	 * identity, and destroyItem removes that same view.
	 */
	class IntroPagerAdapter extends PagerAdapter {
		private List<View> views;

		public IntroPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}

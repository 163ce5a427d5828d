// Stand-in for the support library's FragmentTabHost (support-v4 r7, the only one available, lacks it):
// a TabHost whose tabs each show a Fragment in the given container; the current tab's fragment is
// attached once the host is attached to its window, and switched on each tab change.
package android.support.v4.app;

import java.util.ArrayList;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private OnTabChangeListener mOnTabChangeListener;
	private TabInfo mLastTab;
	private boolean mAttached;

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	/**
	 * The support library's version also detaches an existing fragment with this tag when the tab
	 * is added while attached; this stub only records the tab.
	 */
	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(mContext);
			}
		});
		mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAttached = true;
		FragmentTransaction ft = doTabChanged(getCurrentTabTag());
		if (ft != null) {
			ft.commit();
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (mAttached) {
			FragmentTransaction ft = doTabChanged(tabId);
			if (ft != null) {
				ft.commit();
			}
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

	private FragmentTransaction doTabChanged(String tabId) {
		TabInfo newTab = null;
		for (TabInfo tab : mTabs) {
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		if (newTab == null || mLastTab == newTab) {
			return null;
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (mLastTab != null && mLastTab.fragment != null) {
			ft.detach(mLastTab.fragment);
		}
		if (newTab.fragment == null) {
			newTab.fragment = mFragmentManager.findFragmentByTag(newTab.tag);
		}
		if (newTab.fragment == null) {
			newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
			ft.add(mContainerId, newTab.fragment, newTab.tag);
		} else {
			ft.attach(newTab.fragment);
		}
		mLastTab = newTab;
		return ft;
	}
}

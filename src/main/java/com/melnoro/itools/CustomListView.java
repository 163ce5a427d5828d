/*
 * ListView with a pull-down header that triggers a refresh and a footer that loads more, either
 * when the list comes to rest on the last row or when tapped. onTouchEvent moves the header
 * through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING by changing its top padding,
 * and changeHeaderViewByState redraws it for each state. A refresh cannot start while a load runs,
 * and a load cannot start while a refresh runs. The owner must call onRefreshComplete or
 * onLoadMoreComplete after its listener finishes, or the list stays in REFRESHING or LOADING.
 */
package com.melnoro.itools;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnoro.henglianshenghuo.R;

/**
 * 下拉刷新、上拉（点击）加载更多的ListView
 * 头部布局head，底部布局listfooter_more
 */
public class CustomListView extends ListView implements OnScrollListener {

	/**
	 * mHeadState uses the first four values; mEndState only ever holds DONE or LOADING.
	 */
	private final static int RELEASE_TO_REFRESH = 0; // 松开刷新
	private final static int PULL_TO_REFRESH = 1; // 下拉刷新
	private final static int REFRESHING = 2; // 正在刷新
	private final static int DONE = 3; // 完成
	private final static int LOADING = 4; // 正在加载更多

	// 实际的padding的距离与界面上偏移距离的比例
	private final static int RATIO = 3;

	private View mHeadView;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;

	private View mEndRootView;
	private ProgressBar mEndLoadProgressBar;
	private TextView mEndLoadTipsTextView;

	/**
	 * Measured once in init; every hide sets the header's top padding to minus this height.
	 */
	private int mHeadViewHeight;
	private int mStartY;
	private boolean mIsRecored; // 是否记录了按下的位置
	/**
	 * Kept current by onScroll; a pull is only recorded while position 0, the header row, is the
	 * first visible row.
	 */
	private int mFirstItemIndex;

	private int mHeadState = DONE;
	private int mEndState = DONE;

	/**
	 * Refresh and load-more stay off until the owner enables them; the footer is only added by
	 * setCanLoadMore(true).
	 */
	private boolean mCanRefresh = false;
	private boolean mCanLoadMore = false;
	private boolean mIsAutoLoadMore = true;
	private boolean mIsMoveToFirstItemAfterRefresh = false;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部
		mHeadView = inflater.inflate(R.layout.head, this, false);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured before it is attached, and a negative top padding equal to its
		// height hides it above the first row.
		measureView(mHeadView);
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
		mHeadView.invalidate();
		addHeaderView(mHeadView, null, false);

		// 底部
		mEndRootView = inflater.inflate(R.layout.listfooter_more, this, false);
		mEndLoadProgressBar = (ProgressBar) mEndRootView.findViewById(R.id.pull_to_refresh_progress);
		mEndLoadTipsTextView = (TextView) mEndRootView.findViewById(R.id.load_more);
		// The tap path uses the same guards as the scroll path, so a tap during a load or refresh
		// does nothing.
		mEndRootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mCanLoadMore && mEndState != LOADING && mHeadState != REFRESHING) {
					onLoadMore();
				}
			}
		});

		setOnScrollListener(this);
		// Sets the header's initial text and arrow for DONE.
		changeHeaderViewByState();
	}

	// 估算头部的宽高
	private void measureView(View child) {
		// Falls back to full width and wrap-content height when the view carries no layout params.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 means unspecified, so the width is unconstrained; a fixed positive
		// height is used exactly, otherwise the view gets its natural content height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The last-updated text is stamped each time an adapter is attached.
		mLastUpdatedTextView.setText(getLastTime());
		super.setAdapter(adapter);
	}

	private String getLastTime() {
		// Appends the current time in the default time zone as year-month-day hour:minute to the
		// prefix string.
		return getResources().getString(R.string.p2refresh_refresh_lasttime)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only the first visible position is kept; it gates the pull gesture in onTouchEvent.
		mFirstItemIndex = firstVisibleItem;
	}

	/**
	 * getCount() includes the header and footer, so the footer row itself must be visible.
	 * Example: 20 rows plus header and footer give a count of 22, and loading starts when the last
	 * visible position is 21.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部自动加载更多
		if (mCanLoadMore && mIsAutoLoadMore && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1
				&& mEndState != LOADING && mHeadState != REFRESHING) {
			onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull handling is skipped while a load runs or refresh is off, but super.onTouchEvent
		// still runs so normal scrolling works.
		if (mCanRefresh && mEndState != LOADING) {
			int tempY = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded only at the top; if the touch began lower, the MOVE
				// case records it once the list reaches the header.
				if (mFirstItemIndex == 0 && !mIsRecored) {
					mIsRecored = true;
					mStartY = tempY;
				}
				break;

			case MotionEvent.ACTION_UP:
				// On release, a short pull snaps the header hidden and a pull past the threshold
				// enters REFRESHING and calls the listener; REFRESHING and DONE stay as they are.
				if (mHeadState == PULL_TO_REFRESH) {
					mHeadState = DONE;
					changeHeaderViewByState();
				} else if (mHeadState == RELEASE_TO_REFRESH) {
					mHeadState = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
				// Cleared so the next gesture records a fresh start point.
				mIsRecored = false;
				break;

			case MotionEvent.ACTION_MOVE:
				if (!mIsRecored && mFirstItemIndex == 0) {
					mIsRecored = true;
					mStartY = tempY;
				}
				if (mHeadState != REFRESHING && mIsRecored) {
					// Finger travel is divided by RATIO. Example: with a 120-pixel header, a
					// 300-pixel drag gives offset 100, still PULL_TO_REFRESH; the release state is
					// reached at 360 pixels.
					int offset = (tempY - mStartY) / RATIO;
					if (mHeadState == RELEASE_TO_REFRESH) {
						// Pinning the list at the top while the header is stretched makes the drag
						// move the header instead of scrolling rows.
						setSelection(0);
						// Pushing back up below the threshold, while still below the start point,
						// returns to PULL_TO_REFRESH; moving to or above the start point hides the
						// header.
						if (offset < mHeadViewHeight && tempY - mStartY > 0) {
							// 往上推，推到头部不完全遮盖
							mHeadState = PULL_TO_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - mStartY <= 0) {
							mHeadState = DONE;
							changeHeaderViewByState();
						}
					} else if (mHeadState == PULL_TO_REFRESH) {
						setSelection(0);
						if (offset >= mHeadViewHeight) {
							// 下拉到头部完全显示
							mHeadState = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - mStartY <= 0) {
							mHeadState = DONE;
							changeHeaderViewByState();
						}
					} else if (mHeadState == DONE && tempY - mStartY > 0) {
						// Any downward move from the start point begins a pull.
						mHeadState = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}

					if (mHeadState == PULL_TO_REFRESH || mHeadState == RELEASE_TO_REFRESH) {
						// The padding follows the finger. Example: header 120 and offset 40 give
						// padding -80; at offset 120 the padding is 0 and the header is fully
						// shown.
						mHeadView.setPadding(0, offset - mHeadViewHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	// 按状态改变头部
	private void changeHeaderViewByState() {
		// REFRESHING pins the header fully visible with zero padding, DONE hides it with negative
		// padding, and the arrow turns 180 degrees once a release will refresh.
		switch (mHeadState) {
		case RELEASE_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mLastUpdatedTextView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(180);
			mTipsTextView.setText(R.string.p2refresh_release_refresh);
			break;

		case PULL_TO_REFRESH:
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			mLastUpdatedTextView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			break;

		case REFRESHING:
			mHeadView.setPadding(0, 0, 0, 0);
			mArrowImageView.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mLastUpdatedTextView.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.p2refresh_doing_head_refresh);
			break;

		case DONE:
			mHeadView.setPadding(0, -1 * mHeadViewHeight, 0, 0);
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setRotation(0);
			mProgressBar.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.p2refresh_pull_to_refresh);
			mLastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 按状态改变底部
	private void changeEndViewByState() {
		// Outside LOADING the prompt depends on the mode: one text for automatic loading, another
		// for tap-to-load.
		if (mEndState == LOADING) {
			mEndLoadProgressBar.setVisibility(View.VISIBLE);
			mEndLoadTipsTextView.setText(R.string.p2refresh_doing_end_refresh);
		} else {
			mEndLoadProgressBar.setVisibility(View.GONE);
			mEndLoadTipsTextView.setText(mIsAutoLoadMore ? R.string.p2refresh_end_load_more
					: R.string.p2refresh_end_click_load_more);
		}
		mEndLoadTipsTextView.setVisibility(View.VISIBLE);
	}

	private void onRefresh() {
		// Without a listener the header still stays in REFRESHING until onRefreshComplete is
		// called.
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	private void onLoadMore() {
		// Without a listener nothing changes, so the footer never enters LOADING.
		if (mLoadMoreListener != null) {
			mEndState = LOADING;
			changeEndViewByState();
			mLoadMoreListener.onLoadMore();
		}
	}

	/** 刷新完成 */
	public void onRefreshComplete() {
		// Optionally scrolls to the top, then hides the header and restamps the update time.
		if (mIsMoveToFirstItemAfterRefresh) {
			setSelection(0);
		}
		mHeadState = DONE;
		mLastUpdatedTextView.setText(getLastTime());
		changeHeaderViewByState();
	}

	/** 加载更多完成 */
	public void onLoadMoreComplete() {
		mEndState = DONE;
		changeEndViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/** 能否加载更多：能则加上底部，否则去掉 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		// The footer is added only when no footer is present and removed only when one is, so
		// repeated calls do not add it twice.
		if (mCanLoadMore && getFooterViewsCount() == 0) {
			addFooterView(mEndRootView, null, false);
			changeEndViewByState();
		} else if (!mCanLoadMore && getFooterViewsCount() > 0) {
			removeFooterView(mEndRootView);
		}
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mIsAutoLoadMore = autoLoadMore;
		// Redraws the footer so its prompt matches the new mode.
		changeEndViewByState();
	}

	public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
		mIsMoveToFirstItemAfterRefresh = moveToFirstItemAfterRefresh;
	}

	/** 显示底部 */
	public void setFooterViewVisible() {
		changeEndViewByState();
	}

	/** 隐藏底部（内容收起，高度为0） */
	public void setFooterViewInVisible() {
		// Only the footer's contents are hidden; the footer row stays in the list.
		mEndLoadProgressBar.setVisibility(View.GONE);
		mEndLoadTipsTextView.setVisibility(View.GONE);
	}

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}

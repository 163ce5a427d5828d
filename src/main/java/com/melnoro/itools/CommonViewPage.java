/*
 * ViewPager that sizes itself to the tallest of its attached child pages.
 */
package com.melnoro.itools;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 放在滚动页面中的ViewPager，高度取子页面中最高的一个
 */
public class CommonViewPage extends ViewPager {

	public CommonViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// Each child is measured with unlimited height to get its natural height, and the largest
		// becomes an EXACTLY height. Only children currently attached count, and with none the
		// pager gets height 0.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int h = child.getMeasuredHeight();
			if (h > height)
				height = h;
		}
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

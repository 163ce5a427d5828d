/*
 * GridView that measures to the full height of all its rows so it can sit inside a scrolling
 * parent.
 */
package com.melnoro.itools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在滚动页面中的GridView，高度展开显示全部内容
 */
public class CommonGridView extends GridView {

	public CommonGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a measure spec hold the mode, hence the shift; this huge AT_MOST
		// height makes GridView lay out every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

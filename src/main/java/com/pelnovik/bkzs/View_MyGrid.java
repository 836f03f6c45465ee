/*
 * A GridView measured with an AT_MOST height of Integer.MAX_VALUE >> 2, the largest size a
 * MeasureSpec's size bits can hold, so its measured height covers all its rows.
 */
package com.pelnovik.bkzs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 答题卡中的数字标签网格：三个网格上下排在一个滚动视图中，所以每个网格显示出全部的行，不自行滚动。
 */
public class View_MyGrid extends GridView {

	public View_MyGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大的高度测量，网格便展开全部的行
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

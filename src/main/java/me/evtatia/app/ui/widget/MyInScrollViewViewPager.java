/*
 * A ViewPager that sizes its own height to its tallest page.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class MyInScrollViewViewPager extends ViewPager {

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wraps its pages inside a scroll view: as tall as the tallest page, measured unbounded.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The largest measured page height so far; with no pages it stays 0 and the pager gets
		// zero height.
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each page keeps the pager's width spec, but its height is unbounded, so it reports
			// its full content height.
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The second pass fixes the height exactly, e.g. pages 300 and 500 tall give 500.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public MyInScrollViewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyInScrollViewViewPager(Context context) {
		super(context);
	}

	protected MyInScrollViewViewPager() {
		super(null);
	}
	
	

}

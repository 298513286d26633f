/*
 * ViewPager that passes the width spec through but always measures height as EXACTLY
 * Integer.MAX_VALUE >> 2, which fits in a MeasureSpec's size bits.
 */
package me.evtatia.app.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class MyInScrollViewViewPager extends ViewPager {

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.EXACTLY));
	}

	protected MyInScrollViewViewPager() {
		super(null);
	}
	
	

}

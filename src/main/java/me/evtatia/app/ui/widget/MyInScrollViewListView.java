/*
 * ListView subclass whose static helper sets a ListView's height to fit every row, for lists
 * placed inside a scrolling parent.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MyInScrollViewListView extends ListView {

	public MyInScrollViewListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public MyInScrollViewListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MyInScrollViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyInScrollViewListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置listview的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 计算所有child的高度
		int totalHeight = 0;
		// Each getView call receives the previous row as its convertView, so an adapter that
		// recycles it reuses one view for all the measurements.
		View listItem = null;
		final int specMode = MeasureSpec.UNSPECIFIED;
		int width = listView.getWidth();
		int specSize = MeasureSpec.makeMeasureSpec(width, specMode);
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// listAdapter.getCount()返回数据项的数目
			listItem = listAdapter.getView(i, listItem, listView);
			// 计算子项的宽高
			if(i == 0){
				listItem.setLayoutParams(new ViewGroup.LayoutParams(specSize, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Once the list has a width, rows are measured at exactly that width so wrapped text
			// gets its real height; before layout, the width is unspecified.
			listItem.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : specMode), specMode);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider is added between each pair of rows, so 3 rows of 50 px with 2 px dividers
		// give 150 + 4 = 154.
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}

/*
 * Reports whether a view still has content above its visible top: lists and RecyclerViews are
 * checked by first visible position and first child offset, a container defers to its first direct
 * list child, and otherwise uses its own scroll offset.
 */
package me.evtatia.app.utils;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class ScrollUpCompat {

	/**
	 * 判断视图（或其包含的列表）是否还能向上滚动
	 */
	public static boolean canChildScrollUp(View view) {
		// No children means false; otherwise a first position past zero, or a first child top
		// above the top padding, means true, e.g. top 2 with padding 8.
		if (view instanceof AbsListView) {
			final AbsListView absListView = (AbsListView) view;
			return absListView.getChildCount() > 0
					&& (absListView.getFirstVisiblePosition() > 0 || absListView
					.getChildAt(0)
					.getTop() < absListView.getPaddingTop());
		} else {
			if (view instanceof RecyclerView) {
				RecyclerView recyclerView = (RecyclerView) view;
				boolean first = false;
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					// A result of -1 when nothing is visible fails the > 0 test, leaving first
					// false.
					int firstItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
					if (firstItemPosition > 0) {
						first = true;
					}
				}
				else if (layoutManager instanceof GridLayoutManager) {
					int firstItemPosition1 = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
					if (firstItemPosition1 > 0) {
						first = true;
					}
				}
				return recyclerView.getChildCount() > 0
						&& (first ||
						recyclerView.getChildAt(0).getTop() < recyclerView.getPaddingTop());
			} else {
				if (view instanceof ViewGroup) {
					ViewGroup container = (ViewGroup)view;
					int count = container.getChildCount();
					// Only direct children are searched, and the first list found decides the
					// answer.
					for (int i = 0; i < count; ++i) {
						View child = container.getChildAt(i);
						if (child instanceof AbsListView
								|| child instanceof RecyclerView) {
							return canChildScrollUp(child);
						}
					}
					// With no list child, any positive vertical scroll offset counts as scrolled.
					return view.getScrollY() > 0;
				}
				// 其他类型的视图默认视为可以向上滚动
				return true;
			}
		}
	}



}

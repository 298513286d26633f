/*
 * A RecyclerView that can keep a weak reference to another view; its touch handling looks that
 * view up, then always returns the standard RecyclerView result.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class MyInScrollViewRecylerView extends RecyclerView {

	/**
	 * Weak, so this widget does not keep the other view alive; it may be null or cleared.
	 */
	public WeakReference<View> wrkView;
	
	public void setWrkView(WeakReference<View> wrkView) {
		this.wrkView = wrkView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (wrkView != null) {
			// Returns null once the referenced view has been collected.
			View v = wrkView.get();
			if (v != null) {
			    if (v instanceof PullToZoomScrollView) {
			    }
			}
		}
		return super.onTouchEvent(e);
	}

	protected MyInScrollViewRecylerView() {
		super(null);
	}

	public MyInScrollViewRecylerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyInScrollViewRecylerView(Context context) {
		super(context);
	}
	
}

/*
 * A RecyclerView whose touch dispatch is overridden but passes every event unchanged to the base
 * class.
 */
package me.evtatia.app.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public class InnerScrollerRecyclerView extends RecyclerView {

    protected InnerScrollerRecyclerView() {
        super(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
    }
}

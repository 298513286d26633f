/*
 * Answers canChildScrollUp for an outer refresh layout on behalf of whichever content is shown
 * now. It asks the springer the screen has set, or, with none set, scans its own visible children.
 * The screen must swap the springer as the shown part changes.
 */
package me.evtatia.app.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import me.evtatia.app.utils.ScrollUpCompat;
import me.evtatia.app.widget.ISpringInterface;

/**
 * A container inside a NestedSwipeRefreshLayout whose content changes (tabs): it answers "can the
 * content scroll up" for the part shown now (the springer set by the screen), so the outer layout
 * refreshes only when that part is at its top. Disabled, it reports that it can scroll, which
 * keeps the outer pull-down off.
 */
public class NestedSpringRefreshLayout extends FrameLayout implements ISpringInterface {
    private ISpringInterface mSpringer;

    public NestedSpringRefreshLayout(Context context) {
        super(context);
    }

    public NestedSpringRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null falls back to scanning the visible children.
     */
    public void setSpringer(ISpringInterface springer) {
        mSpringer = springer;
    }

    @Override
    public boolean canChildScrollUp() {
        // Returning true while disabled tells the parent refresh layout that the content is not at
        // its top.
        if (!isEnabled()) {
            return true;
        }
        if (mSpringer != null) {
            return mSpringer.canChildScrollUp();
        }
        // True if any visible child can still scroll up; with no visible child it returns false,
        // so a refresh may start.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && ScrollUpCompat.canChildScrollUp(child)) {
                return true;
            }
        }
        return false;
    }
}

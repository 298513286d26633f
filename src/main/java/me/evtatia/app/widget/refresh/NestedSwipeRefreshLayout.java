/*
 * Extends SwipeRefreshLayout in two ways. onInterceptTouchEvent gives up a gesture once it turns
 * sideways, so horizontal pagers inside keep their swipes. canChildScrollUp asks the first visible
 * ISpringInterface found in a depth-first walk of the view tree. Without one, it falls back to the
 * superclass's own check.
 */
package me.evtatia.app.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import me.evtatia.app.widget.ISpringInterface;

/**
 * A SwipeRefreshLayout around nested scrolling content (pagers, lists in pages): a sideways drag
 * is left to the content, and "can the content scroll up" is asked of the first ISpringInterface
 * among the shown descendants, so the pull-down refresh starts only at the top of the shown page.
 */
public class NestedSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Distance in pixels a touch must travel before it counts as a drag, from the platform's
     * configuration.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Set once a gesture turns sideways and kept until the next ACTION_DOWN, so the rest of that
     * gesture is never intercepted.
     */
    private boolean mHorizontalDrag;

    public NestedSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public NestedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mHorizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHorizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // A move counts as sideways once it passes the slop horizontally and is more
                // horizontal than vertical. With slop 16, dx 20 and dy 10 go to the content, while
                // dx 20 and dy 30 go on to the superclass.
                if (dx > mTouchSlop && dx > dy) {
                    mHorizontalDrag = true;
                    return false;
                }
                break;
            default:
                break;
        }
        // ACTION_DOWN and undecided moves still reach the superclass, so it can record the start
        // of a pull.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean canChildScrollUp() {
        ISpringInterface springer = findSpringer(this);
        // The tree is walked again on every call, so a springer that appears or becomes visible
        // later is picked up.
        return springer != null ? springer.canChildScrollUp() : super.canChildScrollUp();
    }

    /**
     * Depth-first in child order, skipping invisible or gone views and their subtrees. The first
     * match wins, so a visible springer in an earlier subtree hides any later one.
     */
    private static ISpringInterface findSpringer(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof ISpringInterface) {
                return (ISpringInterface) child;
            }
            if (child instanceof ViewGroup) {
                ISpringInterface found = findSpringer((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

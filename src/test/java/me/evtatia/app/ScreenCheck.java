/*
 * Finds, for a screen in a Robolectric test, the views a person would fail to see or touch, and
 * delivers a tap as a real down/up touch pair. faults walks the tree from a chosen part through
 * collect, which keeps only views with the app's ids that show or do something. Each view is
 * judged by fault: first its size, then whether it lies in the window, then, for clickable views,
 * whether target's replay of the framework's touch routing lands on it or inside it. tap runs the
 * same check before touching, so a touch never goes to a covered or off-screen control.
 */
package me.evtatia.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * What a person sees and touches on a screen: each shown control or text of the app's own ids
 * that is 0 px, off the window or covered by another control where a finger lands, and a tap
 * given as a touch at a control's centre through the window's root view.
 */
public final class ScreenCheck {

    private ScreenCheck() {
    }

    /** The faults of the shown views under the root, one line each. */
    public static List<String> faults(View root) {
        return faults(root, root);
    }

    /** The faults of the shown views of one part of the root, such as an open popup. */
    public static List<String> faults(View root, View part) {
        List<String> faults = new ArrayList<>();
        collect(root, part, false, faults);
        return faults;
    }

    /** Touches the view's centre through the root; fails unless the touch reaches that view. */
    public static void tap(View root, View view) {
        // The same check as faults, so a tap through a covered control fails rather than landing
        // on whatever lies on top.
        String fault = fault(root, view);
        if (fault != null) throw new AssertionError(fault);
        int[] at = centre(view);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // The framework posts the click from the up event rather than running it at once, so the
        // main looper must be run for click handlers, and anything they post, to take effect
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Within a scrolling view only sizes count: the rest may be scrolled to. */
    private static void collect(View root, View view, boolean scrolled, List<String> faults) {
        // isShown is false when this view or any ancestor is hidden, so a hidden group skips its
        // whole subtree.
        if (!view.isShown()) return;
        if (used(view)) {
            // Once an ancestor scrolls, a child may lie out of the window or under other views
            // until scrolled to, so only a zero size is counted there.
            String fault = scrolled ? size(view) : fault(root, view);
            if (fault != null) faults.add(fault);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The flag only ever turns on going down, so every descendant of a scrolling view
                // is checked by size alone.
                collect(root, ((ViewGroup) view).getChildAt(i), scrolled || scrolls(view), faults);
            }
        }
    }

    private static String size(View view) {
        if (view.getWidth() > 0 && view.getHeight() > 0) return null;
        // For example, a collapsed button gives "Button#submit \"OK\" is 0x48 px".
        return name(view) + " is " + view.getWidth() + "x" + view.getHeight() + " px";
    }

    /** A control, or a text or picture that shows something, under one of the app's ids. */
    private static boolean used(View view) {
        // Views with no id, or ids whose top byte is not 0x7f (the package byte of resources built
        // with the app), are framework or generated views and are skipped.
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) != 0x7f) return false;
        if (view.isClickable()) return true;
        if (view instanceof TextView) return ((TextView) view).getText().length() > 0;
        return view instanceof ImageView && ((ImageView) view).getDrawable() != null;
    }

    private static String fault(View root, View view) {
        // Size comes first because a 0 px view has an empty visible rect and no meaningful centre.
        String size = size(view);
        if (size != null) return size;
        String name = name(view);
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown) || shown.isEmpty()) return name + " is off the screen";
        int[] at = centre(view);
        // The centre is in window coordinates and the root is the decor view, so its size bounds
        // the window; a view 10 px tall at y 1475 in a 1480 px window has centre 1480 and is
        // reported.
        if (at[0] < 0 || at[1] < 0 || at[0] >= root.getWidth() || at[1] >= root.getHeight()) {
            return name + " is off the screen at " + at[0] + "," + at[1];
        }
        // Only clickable views must win the touch; a text or picture under another view still
        // counts if part of it shows.
        if (view.isClickable()) {
            View hit = target(root, at[0], at[1]);
            if (!within(hit, view)) return name + " is covered by " + (hit == null ? "nothing" : name(hit));
        }
        return null;
    }

    /** The view that a down at (x, y) in the root's frame reaches, as the framework hands it on. */
    private static View target(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried last to first because later children draw on top and the
            // framework offers them the touch first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Like the framework, an invisible child still receives touches while it animates.
                if (child.getVisibility() != View.VISIBLE && child.getAnimation() == null) continue;
                // Maps the point into the child's frame: with x 100, no scroll, child left 80 and
                // no translation, cx is 20.
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight()) continue;
                View hit = target(child, cx, cy);
                // A child whose subtree takes nothing lets the touch fall through to the siblings
                // beneath it, as in the framework.
                if (hit != null) return hit;
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** Whether the view is the control or lies inside it (a touch there still reaches the control). */
    private static boolean within(View view, View control) {
        // Walks up the parents until one is not a View (the window's root holder), which ends the
        // loop.
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at == control) return true;
        }
        return false;
    }

    private static boolean scrolls(View view) {
        return view instanceof ScrollView || view instanceof HorizontalScrollView || view instanceof AbsListView
                || view instanceof RecyclerView || view instanceof ViewPager
                || view.getClass().getSimpleName().contains("Scroll");
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Integer halves: a view at 40,200 that is 101x48 px gives a centre of 90,224.
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    public static String name(View view) {
        String id = "";
        try {
            id = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException none) {
            // no id, or one made in code
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Gives "ClassName#entry \"text\"", dropping the id part when there is none and the text
        // part for non-text views.
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : "#" + id) + text;
    }
}

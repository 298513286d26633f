/*
 * Shows a popup menu whose entries are laid out in an inflated layout and filled from a string
 * array, with optional left-side icons. The constructor only stores the items, icon ids and click
 * listener. The entry views are bound lazily in ensure(), which every show method calls before
 * handing off to PopupWindow, so the lookup and binding happen on the first show. The window is
 * 150dp wide, wraps its height, takes focus and sits above its anchor with a 4dp elevation.
 */
package me.evtatia.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ActionBarPopup extends PopupWindow {
    private String[] items;
    private int[] itemResids;
    private View[] menuArr;
    private View[] containerArr;
    private OnClickListener mListener;

    public ActionBarPopup(Context context, int layoutRes, String[] items, OnClickListener listener) {
        this(context, layoutRes, items, null, listener);
    }

    public ActionBarPopup(Context context, int layoutRes, String[] items, int[] itemResids, OnClickListener listener) {
        // The width is converted from 150dp to pixels, so on a display with density 2.0 the popup
        // is 300px wide.
        super(LayoutInflater.from(context).inflate(layoutRes, null, false), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, context.getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
        // Gives the window a background drawable, while the color 0 keeps it fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
        // PopupWindow.setElevation exists only after KITKAT_WATCH, so older versions put the
        // elevation on the content view through ViewCompat instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        } else {
            ViewCompat.setElevation(getContentView(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        }
        this.items = items;
        this.itemResids = itemResids;
        this.mListener = listener;
    }

    // Binds the menu views (looked up by "menu_tv_N" / "menu_container_N" ids) on first show
    private void ensure() {
        // A null menuArr marks the views as not yet bound. When items is null it stays null, so
        // ensure() runs again on each show but its loop does nothing.
        if (menuArr == null) {
            menuArr = items == null ? null : new View[items.length];
            containerArr = items == null ? null : new View[items.length];
            Context context = getContentView().getContext();
            // The loop bound falls to 0 when there are no items.
            for (int i = 0; i < (menuArr == null ? 0 :menuArr.length); i++) {
                // Ids are resolved by name from the index, so entry 2 uses "menu_tv_2" and
                // "menu_container_2". A missing text view yields null and is skipped below.
                menuArr[i] = getContentView().findViewById(context.getResources().getIdentifier("menu_tv_" + i, "id", context.getPackageName()));
                containerArr[i] = getContentView().findViewById(context.getResources().getIdentifier("menu_container_" + i, "id", context.getPackageName()));
                containerArr[i].setVisibility(View.VISIBLE);
                if (menuArr[i] != null) {
                    menuArr[i].setOnClickListener(mListener);
                    ((TextView) menuArr[i]).setText(items[i]);
                    // Icons go only to entries whose index falls inside itemResids, so a shorter
                    // icon array leaves the later entries without an icon.
                    if (itemResids != null && itemResids.length > i) {
                        ((TextView) menuArr[i]).setCompoundDrawablesWithIntrinsicBounds(itemResids[i], 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Each show override binds the entries first, so the text and listeners are in place before
     * the popup appears.
     */
    @Override
    public void showAsDropDown(View anchor) {
        ensure();
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        ensure();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        ensure();
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        ensure();
        super.showAtLocation(parent, gravity, x, y);
    }
}

/*
 * Attaches to an existing settings row and takes the first TextView and first ImageView found
 * depth-first inside it as its title and switch. It becomes the row's click listener. Each tap
 * flips checked, mirrors it into the switch's selected state and then reports the new value to the
 * listener. setChecked alone never notifies, so a screen can set the initial state without
 * triggering a change.
 */
package me.evtatia.app.ui.widget.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Drives one row of a settings screen (a LinearLayout holding a title TextView and a switch
 * ImageView): tapping the row flips the switch and tells the listener the new state.
 */
public class SettingItemView implements View.OnClickListener {

    public interface Listener {
        void onChanged(SettingItemView item, boolean checked);
    }

    private final LinearLayout root;
    private final TextView titleView;
    private final ImageView switchView;
    private boolean checked;
    private Listener listener;

    public SettingItemView(LinearLayout root) {
        this.root = root;
        // Either view may be null when the row holds no such view; the setters then skip it, and
        // the checked flag is still stored.
        this.titleView = find(root, TextView.class);
        this.switchView = find(root, ImageView.class);
        // Replaces any click listener the row already had.
        root.setOnClickListener(this);
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        // Depth-first in child order, so a match nested in an earlier group wins over a later
        // direct child. Subclasses match too, so a Button counts as a TextView.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public LinearLayout getView() {
        return root;
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setImageResource(int resId) {
        if (switchView != null) {
            switchView.setImageResource(resId);
        }
    }

    /**
     * The switch shows the state through its selected state (the image's selector).
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (switchView != null) {
            switchView.setSelected(checked);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Flipped before notifying, so the listener receives the new value.
        setChecked(!checked);
        if (listener != null) {
            listener.onChanged(this, checked);
        }
    }
}

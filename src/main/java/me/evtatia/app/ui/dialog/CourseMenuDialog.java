/*
 * A bottom sheet of up to six rows whose containers, texts and dividers are found through three
 * parallel id arrays indexed by row. setItems fills the rows and their listeners. setMenuType then
 * hides the rows a status does not allow, so it only acts on rows that setItems filled. Both write
 * the shown flags and call applyShown, which sets the visibilities. A tap passes the tapped
 * container, tagged with tag, to that row's listener and always closes the dialog.
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The row menu of a teacher's lesson or demo: up to six entries (text, colour, listener), shown
 * or hidden by the row's state (setMenuType). Each entry's view carries the row object as its tag
 * when tapped, then the menu closes.
 */
public class CourseMenuDialog extends Dialog implements View.OnClickListener {

    /** Entry order given by the caller: edit, record, preview, submit for review, delete. */
    public static final int EDIT = 0, RECORD = 1, PREVIEW = 2, REVIEW = 3, DELETE = 4;

    private static final int[] CONTAINERS = {R.id.menu_container_0, R.id.menu_container_1, R.id.menu_container_2,
            R.id.menu_container_3, R.id.menu_container_4, R.id.menu_container_5};
    private static final int[] TEXTS = {R.id.menu_tv_0, R.id.menu_tv_1, R.id.menu_tv_2, R.id.menu_tv_3,
            R.id.menu_tv_4, R.id.menu_tv_5};
    private static final int[] DIVIDERS = {R.id.menu_div_0, R.id.menu_div_1, R.id.menu_div_2, R.id.menu_div_3,
            R.id.menu_div_4, R.id.menu_div_5};

    private final List<View.OnClickListener> listeners = new ArrayList<>();
    /**
     * Visibility per row, kept apart from the views so isShown can answer without looking at them.
     */
    private final boolean[] shown = new boolean[CONTAINERS.length];
    /**
     * Held only for the caller to read back through getExtras.
     */
    private List extras;
    /**
     * Set on the tapped container before its listener runs, so the listener can read it with
     * getTag().
     */
    private Object tag;

    public CourseMenuDialog(Context context) {
        super(context, R.style.Theme_EvtaTia_Dialog);
        Window window = getWindow();
        window.setContentView(R.layout.dialog_course_menu);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, pinned to the bottom of the screen, with a height that follows the content.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The three lists run index for index; entries past the given ones stay hidden.
     */
    public void setItems(List<String> texts, List<Integer> colorRes, List<View.OnClickListener> listeners) {
        // texts must not be null. colorRes and listeners may be null or shorter; the missing
        // entries keep the layout's colour or get a null listener.
        this.listeners.clear();
        for (int i = 0; i < CONTAINERS.length; i++) {
            View container = findViewById(CONTAINERS[i]);
            if (i < texts.size()) {
                TextView text = (TextView) findViewById(TEXTS[i]);
                text.setText(texts.get(i));
                if (colorRes != null && i < colorRes.size()) {
                    text.setTextColor(getContext().getResources().getColor(colorRes.get(i)));
                }
                // Keeps listeners the same length as the filled rows, so index i in onClick and
                // setMenuType matches row i.
                this.listeners.add(listeners != null && i < listeners.size() ? listeners.get(i) : null);
                container.setOnClickListener(this);
                shown[i] = true;
            } else {
                shown[i] = false;
            }
        }
        applyShown();
    }

    public void setExtras(List extras) {
        this.extras = extras;
    }

    public List getExtras() {
        return extras;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Status: 0 not recorded, 1 not reviewed, 2 under review, 3 passed, 4 not passed. Recording
     * is offered until the row is under review or passed; preview needs a video; only a recorded
     * lesson (not a demo) with a video that is not yet reviewed or failed can be submitted; a row
     * under review can't be deleted.
     */
    public void setMenuType(int status, boolean isDemo, boolean hasVideo) {
        boolean[] allowed = new boolean[CONTAINERS.length];
        allowed[EDIT] = true;
        // Example: status 2 with a video, not a demo, shows only edit and preview.
        allowed[RECORD] = status == 0 || status == 1 || status == 4;
        allowed[PREVIEW] = hasVideo;
        allowed[REVIEW] = !isDemo && hasVideo && (status == 1 || status == 4);
        allowed[DELETE] = status != 2;
        for (int i = 0; i < CONTAINERS.length; i++) {
            // Rows past DELETE ignore the status, and no row beyond those filled by setItems is
            // ever shown.
            shown[i] = i < listeners.size() && (i > DELETE || allowed[i]);
        }
        applyShown();
    }

    public boolean isShown(int index) {
        return shown[index];
    }

    private void applyShown() {
        boolean first = true;
        for (int i = 0; i < CONTAINERS.length; i++) {
            findViewById(CONTAINERS[i]).setVisibility(shown[i] ? View.VISIBLE : View.GONE);
            // The first visible row gets no divider; e.g. with only rows 1 and 3 shown, divider 1
            // is hidden and divider 3 is shown.
            findViewById(DIVIDERS[i]).setVisibility(shown[i] && !first ? View.VISIBLE : View.GONE);
            if (shown[i]) first = false;
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < CONTAINERS.length; i++) {
            // Rows without a listener still close the dialog.
            if (v.getId() == CONTAINERS[i] && i < listeners.size() && listeners.get(i) != null) {
                v.setTag(tag);
                listeners.get(i).onClick(v);
            }
        }
        dismiss();
    }
}

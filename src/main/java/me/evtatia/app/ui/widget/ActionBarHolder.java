/*
 * Looks up the views of a custom action bar layout once and keeps them in public final fields, so
 * callers can set icons, texts, the count and the tab radios directly. The two Activity
 * constructors search the whole window through its decor view, while the View constructor searches
 * any subtree it is given. After the lookups, the combine flag chooses which of the two title
 * variants is shown.
 */
package me.evtatia.app.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetro.evtatia.R;

public class ActionBarHolder {
    /**
     * Each field is null when the searched tree has no view with that id, and a view with the id
     * but of another type makes its cast in the constructor throw ClassCastException.
     */
    public final RelativeLayout rootContainer;
    public final RelativeLayout leftContainer;
    public final RelativeLayout leftSecondContainer;
    public final RelativeLayout titleContainer;
    public final RelativeLayout rightContainer;
    public final RelativeLayout titleTabs;
    public final RelativeLayout titleNormal;
    public final ImageView leftIcon;
    public final ImageView leftSecondIcon;
    public final ImageView titleIcon;
    public final ImageView rightIcon;
    public final TextView leftText;
    public final TextView titleText;
    public final TextView rightText;
    public final TextView countText;
    public final View divider;
    public final RadioGroup radioGroup;
    public final RadioButton leftRadio;
    public final RadioButton rightRadio;

    public ActionBarHolder(Activity activity) {
        this(activity, false);
    }

    public ActionBarHolder(Activity activity, boolean actionBarCombine) {
        // Searching the decor view finds the bar only once the activity's content containing it is
        // attached, for example after setContentView; before that every lookup returns null.
        this(activity.getWindow().getDecorView(), actionBarCombine);
    }

    public ActionBarHolder(View root, boolean actionBarCombine) {
        rootContainer = (RelativeLayout) root.findViewById(R.id.actionbar_root_container);
        leftContainer = (RelativeLayout) root.findViewById(R.id.actionbar_left_container);
        leftSecondContainer = (RelativeLayout) root.findViewById(R.id.actionbar_left_container_second);
        titleContainer = (RelativeLayout) root.findViewById(R.id.title_container);
        rightContainer = (RelativeLayout) root.findViewById(R.id.actionbar_right_container);
        titleTabs = (RelativeLayout) root.findViewById(R.id.title_inner_tabs);
        titleNormal = (RelativeLayout) root.findViewById(R.id.title_inner_normal);
        leftIcon = (ImageView) root.findViewById(R.id.actionbar_left_imgicon);
        leftSecondIcon = (ImageView) root.findViewById(R.id.actionbar_left_imgicon_second);
        titleIcon = (ImageView) root.findViewById(R.id.title_icon);
        rightIcon = (ImageView) root.findViewById(R.id.actionbar_right_imgicon);
        leftText = (TextView) root.findViewById(R.id.actionbar_left_text);
        titleText = (TextView) root.findViewById(R.id.title);
        rightText = (TextView) root.findViewById(R.id.actionbar_right_text);
        countText = (TextView) root.findViewById(R.id.actionbar_count);
        divider = root.findViewById(R.id.divider);
        radioGroup = (RadioGroup) root.findViewById(R.id.actionbar_radiogroup);
        leftRadio = (RadioButton) root.findViewById(R.id.actionbar_radio_left);
        rightRadio = (RadioButton) root.findViewById(R.id.actionbar_radio_right);
        // With actionBarCombine true the tab row is shown and the plain title hidden, and false
        // gives the reverse; GONE means the hidden variant takes no space. The null checks let a
        // layout that has only one of the variants still build the holder.
        if (titleTabs != null)
            titleTabs.setVisibility(actionBarCombine ? View.VISIBLE : View.GONE);
        if (titleNormal != null)
            titleNormal.setVisibility(actionBarCombine ? View.GONE : View.VISIBLE);
    }
}

/*
 * Builds a custom action bar through ActionBarHolder and exposes its views as protected fields for
 * subclasses. A subclass calls initViews once its layout is in place. After that, setTitle writes
 * the title both to the activity and to titleView. initContent is an empty hook for subclass
 * setup.
 */
package me.evtatia.app.ui.activity.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.evtatia.app.ui.widget.ActionBarHolder;

/**
 * 带自定义ActionBar的Activity基类。
 */
public class BaseActivity extends BaseUmengActivity {

    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView actionText;
    protected TextView rightText;
    protected ImageView menuIcon;
    protected ImageView backButtonIcon;
    protected ImageView backIcon;
    protected ImageView searchIcon;
    protected RelativeLayout titleBar;
    protected RelativeLayout leftContainer;
    protected RelativeLayout rightContainer;
    protected RelativeLayout centerContainer;
    protected RelativeLayout searchContainer;
    protected View divider;

    protected ActionBarHolder viewHolder;

    /**
     * 子类可重写此方法执行初始化代码。
     */
    protected void initContent() {

    }

    /**
     * 根据ActionBarHolder中的View，初始化成员变量。
     */
    protected void initViews() {
        // Each call creates a fresh holder and reassigns every field from it.
        viewHolder = new ActionBarHolder(this);
        titleBar = viewHolder.rootContainer;
        leftContainer = viewHolder.leftContainer;
        // Field names and holder names differ here: rightContainer, backIcon, searchContainer,
        // menuIcon and others come from differently named holder fields, so check this mapping
        // before using a field.
        rightContainer = viewHolder.leftSecondContainer;
        backIcon = viewHolder.leftSecondIcon;
        centerContainer = viewHolder.titleContainer;
        searchContainer = viewHolder.rightContainer;
        menuIcon = viewHolder.leftIcon;
        backButtonIcon = viewHolder.titleIcon;
        searchIcon = viewHolder.rightIcon;
        rightText = viewHolder.leftText;
        titleView = viewHolder.titleText;
        subtitleView = viewHolder.rightText;
        actionText = viewHolder.countText;
        divider = viewHolder.divider;
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title becomes "". titleView is written too, so initViews must have run
        // before this call, otherwise titleView is still null.
        super.setTitle(TextUtils.isEmpty(title) ? "" : title);
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
    }

}

/*
 * Holds the privacy screen's switch listeners and its back-button listener. Each switch subclass
 * fixes one preference key and passes it to PrivacySwitchListener, which writes the switch's new
 * state under that key on every change. The Activity each subclass takes is neither kept nor used.
 * BackClickListener closes the activity it was given.
 */
package me.evtatia.app.ui.activity.settings;

import android.app.Activity;
import android.view.View;

import me.evtatia.app.ui.widget.controller.SettingItemView;
import me.evtatia.app.util.PreferenceHelper;

/**
 * A privacy row's listener: the choice is kept on this device under the row's key (the privacy
 * screen is local only). The rows' listeners below differ only in their key.
 */
class PrivacySwitchListener implements SettingItemView.Listener {

    /**
     * The preference key; two rows with the same key would share one stored value.
     */
    private final String key;

    PrivacySwitchListener(String key) {
        this.key = key;
    }

    @Override
    public void onChanged(SettingItemView item, boolean checked) {
        // Stores on every change, with no check against the old value, so the last toggle wins.
        PreferenceHelper.getInstance().putBoolean(key, checked);
    }
}

class AddFriendVerifyListener extends PrivacySwitchListener {
    AddFriendVerifyListener(Activity activity) {
        super("privacy_add_friend_verify");
    }
}

class IntroduceQqListener extends PrivacySwitchListener {
    IntroduceQqListener(Activity activity) {
        super("privacy_introduce_qq");
    }
}

class IntroduceDialListener extends PrivacySwitchListener {
    IntroduceDialListener(Activity activity) {
        super("privacy_introduce_dial");
    }
}

class BlackListListener extends PrivacySwitchListener {
    BlackListListener(Activity activity) {
        super("privacy_black_dial");
    }
}

class SearchWeixinListener extends PrivacySwitchListener {
    SearchWeixinListener(Activity activity) {
        super("privacy_search_weixin");
    }
}

class SearchPhoneListener extends PrivacySwitchListener {
    SearchPhoneListener(Activity activity) {
        super("privacy_search_phone");
    }
}

class SearchQqListener extends PrivacySwitchListener {
    SearchQqListener(Activity activity) {
        super("privacy_search_qq");
    }
}

class StopLookedListener extends PrivacySwitchListener {
    StopLookedListener(Activity activity) {
        super("privacy_stop_looked");
    }
}

class StopLookListener extends PrivacySwitchListener {
    StopLookListener(Activity activity) {
        super("privacy_stop_look");
    }
}

/** The title bar's back button: closes the screen. */
class BackClickListener implements View.OnClickListener {

    private final Activity activity;

    /**
     * The listener keeps a reference to this activity for as long as the view holds the listener.
     */
    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

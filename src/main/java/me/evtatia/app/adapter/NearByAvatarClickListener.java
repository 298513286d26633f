/*
 * Click listener bound to one NearByUserInfo per row. onClick builds the profile intent from that
 * user's uid, nickname and avatar and starts it from the tapped view's context, so it needs no
 * activity reference.
 */
package me.evtatia.app.adapter;

import android.view.View;

import me.evtatia.app.model.NearByUserInfo;
import me.evtatia.app.ui.activity.UserProfileActivity;

/**
 * A tap on a nearby user's avatar opens that user's profile.
 */
class NearByAvatarClickListener implements View.OnClickListener {
    private final NearByUserAdapter adapter;
    private final NearByUserInfo info;

    NearByAvatarClickListener(NearByUserAdapter adapter, NearByUserInfo info) {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(UserProfileActivity.createIntent(v.getContext(), info.getUid(),
                info.getNickname(), info.getAvatar()));
    }
}

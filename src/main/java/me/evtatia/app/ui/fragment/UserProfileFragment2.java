/*
 * Variant of UserProfileFragment that picks its layout by platform level and is built from uid,
 * nickname, avatar and teacher-flag arguments.
 */
package me.evtatia.app.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calmetro.evtatia.R;

public class UserProfileFragment2 extends UserProfileFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate; Lollipop and later get the height-version layout, older
        // platforms the plain one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layoutId = R.layout.user_profile_fragment_height_version;
        } else {
            layoutId = R.layout.user_profile_fragment;
        }
    }

    public static Fragment newInstance(long uid, String nickName, String avatar, boolean isTeacher) {
        Fragment fragment = new UserProfileFragment2();
        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        bundle.putString("nickName", nickName);
        bundle.putString("avatar", avatar);
        bundle.putBoolean("isTeacher", isTeacher);
        fragment.setArguments(bundle);
        return fragment;
    }

}

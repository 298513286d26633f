/*
 * Gives fragments two guards to run before work: a network check that can show a toast, and a
 * login check. checkLogin hands off to a BaseFragmentActivity host when there is one. Otherwise it
 * reads the application's login state itself, and the flag bits decide whether to toast and
 * whether to open LoginActivity for a result with request code 512.
 */
package me.evtatia.app.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.app.utils.EvtaTiaUtils;

public abstract class BaseLoginFragment extends Fragment {

    /**
     * Bit flags for checkLogin that are combined with |, so 2 | 4 = 6 asks for both the redirect
     * and the toast.
     */
    public final int FLAG_LOGIN_REDIRECT = 2;
    public final int FLAG_SHOW_TOAST = 4;

    public boolean checkNetwork(boolean show) {
        if (!EvtaTiaUtils.getApplication(getContext()).isNetworkConnected()) {
            if (show) {
                EvtaTiaUtils.toast(getContext(), "网络不可用");
            }
            return false;
        }
        return true;
    }

    public boolean requireLogin() {
        return checkLogin(FLAG_LOGIN_REDIRECT | FLAG_SHOW_TOAST);
    }

    public boolean checkLogin(int flag) {
        if (getActivity() instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) getActivity()).checkLogin(flag);
        } else {
            if (!EvtaTiaApplication.getInstance().isLoggedIn()) {
                if ((flag & FLAG_SHOW_TOAST) != 0) {
                    EvtaTiaUtils.toast(getActivity(), "您还未登录");
                }

                if ((flag & FLAG_LOGIN_REDIRECT) != 0) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 512);
                }
                return false;
            }
            return true;
        }
    }
}

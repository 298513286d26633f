package me.evtatia.app.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.CheckBox;

import com.calmetro.evtatia.R;
import com.calmetro.evtatia.wxapi.WXEntryActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.StandInServer;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.AppUnderTest;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.app.utils.MessageObj;

/**
 * Account binding: a phone user binds QQ, Weibo and WeChat through the sign-in stand-ins and then signs in with
 * the bound QQ; the QQ account a user signed in with is their only one, so it cannot be unbound.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingAccountBoundActivityTest {

    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void phoneUserBindsQqWeiboAndWeChat() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        SettingAccountBoundActivity activity = Robolectric.buildActivity(SettingAccountBoundActivity.class).setup().get();
        final CheckBox qq = (CheckBox) activity.findViewById(R.id.qq_bound_btn);
        final CheckBox sina = (CheckBox) activity.findViewById(R.id.sina_bound_btn);
        final CheckBox weixin = (CheckBox) activity.findViewById(R.id.weixin_bound_btn);
        qq.performClick();
        // Each bind request is sent in the background; the label changes only after the server has
        // answered, so the next click waits for it.
        AccountTestSupport.await(() -> "解绑".equals(qq.getText().toString()));
        sina.performClick();
        AccountTestSupport.await(() -> "解绑".equals(sina.getText().toString()));
        weixin.performClick();
        // WeChat answers in the app's entry screen; the test starts it as the system does
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        AccountTestSupport.await(() -> "解绑".equals(weixin.getText().toString()));
        DataLogin login = EvtaTiaApplication.getInstance().getLogin();
        assertTrue(login.getQq_name().startsWith("QQ用户"));
        assertTrue(login.getSina_name().startsWith("微博用户"));
        assertTrue(login.getWeixin_name().startsWith("微信用户"));
        // signing in with the bound QQ enters this account
        final LoginActivity welcome = Robolectric.buildActivity(LoginActivity.class).setup().get();
        welcome.findViewById(R.id.qq).performClick();
        AccountTestSupport.await(() -> welcome.isFinishing());
        // 1002 is the user id of the phone account signed in above, so the QQ sign-in reached the
        // same account and not a new one.
        assertEquals(1002, EvtaTiaApplication.getInstance().getLogin().getUid());
        assertEquals("Mia", EvtaTiaApplication.getInstance().getLogin().getNickname()); // binding left her own name
    }

    @Test
    public void lastThirdPartyAccountCannotBeUnbound() throws Exception {
        AppUnderTest.start();
        final DataLogin[] login = new DataLogin[1];
        Api.getInstance().loginThird("qq", "OPENID-QQ-1", "TOKEN-1", new MessageObj(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handler turns the response into a login and stores it through
                // DataLogin.onLogin; a bare throwaway Activity is enough as the context argument.
                login[0] = Api.isHttpResponseSuccess(EvtaTiaApplication.getInstance(), DataLogin.class, msg);
                DataLogin.onLogin(Robolectric.buildActivity(Activity.class).setup().get(), null, login[0]);
            }
        }, 0, 0, false, null));
        // Waits until the handler has run; the settings screen reads the stored login when it is
        // built.
        AccountTestSupport.await(() -> login[0] != null);
        SettingAccountBoundActivity activity = Robolectric.buildActivity(SettingAccountBoundActivity.class).setup().get();
        activity.findViewById(R.id.qq_bound_btn).performClick();
        // The refusal happens locally and at once, so the toast can be read without waiting.
        assertEquals("当前QQ账号登录，不能解绑", ShadowToast.getTextOfLatestToast());
        // The QQ label still shows the bound state, so the click did not unbind.
        assertTrue(((CheckBox) activity.findViewById(R.id.qq_bound_btn)).getText().toString().equals("解绑"));
    }
}

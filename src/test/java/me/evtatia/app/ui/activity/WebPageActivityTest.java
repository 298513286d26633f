/*
 * Tests WebPageActivity as the store opens it: the URL and token header it loads, how its
 * WebViewClient routes app links, and the payment bridge that page scripts call. The bridge object
 * is looked up by name and its callPay method is called through reflection, as a page script
 * would. Payment intents are read from the activity's started-for-result queue and answered by
 * building PaymentActivity. SimpleWebActivity's load and refresh are checked last.
 */
package me.evtatia.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmetro.evtatia.R;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.StandInServer;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** The in-app browser as the store opens it: its links into the app and its payment bridge. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebPageActivityTest {
    /**
     * A plain Rule gives each test its own server.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void storePageOpensInAppLinksAndPaymentStaysUnpaid() throws Exception {
        Application app = AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        String store = server.get().base() + "/pages/store";
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                WebPageActivity.buildPayIntent(app, store, "商城")).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(store, shadowOf(web).getLastLoadedUrl());
        // The load must carry the signed-in user's token as a header.
        assertEquals(EvtaTiaApplication.getInstance().getLogin().getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("token"));

        // a link to a user opens the profile; a banner link (Base64 of the URL-encoded picture) opens its page
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The js-evtatia user link must open a profile with uid 1001 taken from the path.
        client.shouldOverrideUrlLoading(web, "js-evtatia://user/1001");
        assertEquals(1001, StartedScreens.next(UserProfileActivity.class).getLongExtra("uid", 0));
        String banner = "{\"title\":\"Songs of the week\",\"href\":\"" + server.get().base() + "/pages/songs-of-the-week\"}";
        client.shouldOverrideUrlLoading(web, "js-shop://banner?pic="
                + Base64.encodeToString(URLEncoder.encode(banner, "UTF-8").getBytes("UTF-8"), Base64.NO_WRAP));
        assertEquals(server.get().base() + "/pages/songs-of-the-week", StartedScreens.next(WebPageActivity.class).getStringExtra("url"));

        // the page's script pays through the bridge; the payment stand-in answers unpaid
        Object bridge = shadowOf(web).getJavascriptInterface("PINGPP_ANDROID_SDK");
        Method callPay = bridge.getClass().getMethod("callPay", String.class, String.class);
        // The bridge's class is not public to this test, so the method is made accessible before
        // the call.
        callPay.setAccessible(true);
        callPay.invoke(bridge, "{\"id\":\"ch_1\",\"amount\":100}", server.get().base() + "/pages/orders");
        ShadowActivity.IntentForResult payment;
        // Other screens may have been started for a result first, so entries are taken until the
        // payment screen appears.
        do {
            payment = shadowOf(page).getNextStartedActivityForResult();
        } while (!payment.intent.getComponent().getClassName().equals(PaymentActivity.class.getName()));
        // The payment screen must be started with request code 1010.
        assertEquals(1010, payment.requestCode);
        PaymentActivity answer = Robolectric.buildActivity(PaymentActivity.class, payment.intent).create().get();
        // PaymentActivity is only created; the result it set is delivered back to the page as the
        // answer.
        shadowOf(page).receiveResult(payment.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
        AccountTestSupport.await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("fail"));
        // After the failed payment the page stays on the store URL instead of loading the orders
        // URL that was passed in.
        assertEquals(store, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageOfAnotherSiteCannotStartPayment() throws Exception {
        Application app = AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                WebPageActivity.buildPayIntent(app, server.get().base() + "/pages/store", "商城")).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // Telling the client that a page from another host has started makes that host the page's
        // current origin.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://other-site.example/pay", null);
        Object bridge = shadowOf(web).getJavascriptInterface("PINGPP_ANDROID_SDK");
        Method callPay = bridge.getClass().getMethod("callPay", String.class, String.class);
        callPay.setAccessible(true);
        callPay.invoke(bridge, "{\"id\":\"ch_1\",\"amount\":100}", "http://other-site.example/paid");
        // Drains every started intent; none of them may be the payment screen.
        for (Intent started; (started = shadowOf(page).getNextStartedActivity()) != null; ) {
            assertNotEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void simpleWebPageShowsAndRefreshes() throws Exception {
        Application app = AppUnderTest.start();
        String help = server.get().base() + "/pages/help";
        SimpleWebActivity page = Robolectric.buildActivity(SimpleWebActivity.class,
                new Intent(app, SimpleWebActivity.class).putExtra("Url", help).putExtra("Title", "帮助")).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(help, shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.actionbar_refresh).performClick();
        // The refresh button must reload the WebView exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}

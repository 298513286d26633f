/*
 * Tests the submit path of WalletWithdrawCashActivity once a bank card is bound. @Before signs in
 * as the first user, binds a card through Api.requestWithdrawBind and waits for the reply. It then
 * opens the screen, waits for the account rows and selects the first one. submit fills the amount,
 * phone and code and presses submit: a valid amount finishes the screen and starts
 * WalletManualAuditActivity, while amounts over the 520.00 balance or under the 100.00 minimum
 * leave it open with a toast.
 */
package me.evtatia.app.ui.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.utils.MessageObj;

/**
 * Withdrawing cash to a bound bank card (Teacher Lin: 520.00 yuan, minimum 100.00), and the
 * amount checks.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletWithdrawCashActivityTest {

    /**
     * Shared by the class, so the same card is bound again before each test against one server.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();
    private WalletWithdrawCashActivity activity;


    @Before
    public void open() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000001", "teacher1");
        // A one-element array lets the anonymous handler set a flag that the waiting lambda can
        // read.
        final boolean[] bound = new boolean[1];
        // The handler is bound to the main looper, so its message is handled only while await
        // idles that looper.
        Api.getInstance().requestWithdrawBind("6222020200001234", "Lin", false, MessageObj.obtain(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                bound[0] = true;
            }
        }, 1, 0));
        // The screen must not be built until the bind has finished, or its account list could load
        // without the card.
        AccountTestSupport.await(() -> bound[0]);
        activity = Robolectric.buildActivity(WalletWithdrawCashActivity.class).setup().get();
        final LinearLayout accounts = (LinearLayout) activity.findViewById(R.id.llBankCardContainer);
        AccountTestSupport.await(() -> accounts.getChildCount() > 0);
        // Selecting the first row makes that card the withdrawal target for every test's submit.
        accounts.getChildAt(0).performClick();
    }

    /**
     * Phone and code stay the same in every test; only the amount changes.
     */
    private void submit(String amount) {
        ((EditText) activity.findViewById(R.id.editWithdrawMoney)).setText(amount);
        ((EditText) activity.findViewById(R.id.edit_tel)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.edit_check_code)).setText("5678");
        activity.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void withdrawsToBoundCardAndShowsAudit() throws Exception {
        LinearLayout card = (LinearLayout) ((LinearLayout) activity.findViewById(R.id.llBankCardContainer)).getChildAt(0);
        // The selected row's first child labels the account as a bank card, which confirms the
        // bound card was listed.
        assertEquals("银行卡", ((TextView) card.getChildAt(0)).getText().toString());
        // 150.29 lies between the 100.00 minimum and the 520.00 balance, so it should be accepted.
        submit("150.29");
        AccountTestSupport.await(() -> activity.isFinishing());
        Intent audit = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalletManualAuditActivity.class.getName(), audit.getComponent().getClassName());
        // The amount travels in hundredths as an int: 150.29 * 100 = 15029.
        assertEquals(15029, audit.getIntExtra("money", 0));
        WalletManualAuditActivity pending = Robolectric.buildActivity(WalletManualAuditActivity.class, audit).setup().get();
        assertEquals("150.29", ((TextView) pending.findViewById(R.id.tvAmount)).getText().toString());
        // The audit screen formats 15029 back to 150.29 and shows the relative-time label for a
        // request made moments ago.
        assertEquals("刚刚", ((TextView) pending.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void amountAboveBalanceIsRefused() throws Exception {
        // 600 exceeds the 520.00 balance.
        submit("600");
        assertEquals("提现金额不能超过余额", AccountTestSupport.awaitToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void amountBelowMinimumIsRefused() throws Exception {
        // 50 is under the 100.00 minimum, even though the balance would cover it.
        submit("50");
        assertEquals("提现金额不能小于100.00元", AccountTestSupport.awaitToast());
        assertFalse(activity.isFinishing());
    }
}

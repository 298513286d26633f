/*
 * Exercises the wallet screens against a StandInServer rule after signing in as the first test
 * user in @Before. wallet() opens MyWalletActivity and waits until the balance fetched from the
 * server reads 520.00, so clicks only land on a loaded screen. The tests cover four cases: opening
 * the withdrawal screen, the below-minimum toast for a user with no balance, binding an account
 * from WalletWithdrawCashActivity, and picking a newly added bank card in WalletBanksActivity,
 * which hands it back as the activity result.
 */
package me.evtatia.app.ui.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.ui.activity.StartedScreens;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** The wallet: the balance, withdrawing from the minimum up, binding Alipay, choosing a card. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyWalletActivityTest {

    /** A fresh server per test: each one binds accounts to the same user. */
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void signIn() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000001", "teacher1");
    }

    /**
     * Returns only after the balance text matches; if the server reply never arrives,
     * AccountTestSupport.await fails with an AssertionError after 10 s.
     */
    private static MyWalletActivity wallet() throws Exception {
        final MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final TextView balance = (TextView) wallet.findViewById(R.id.tv_cash_value);
        AccountTestSupport.await(() -> "￥520.00".equals(balance.getText().toString()));
        return wallet;
    }

    @Test
    public void withdrawalOpensBeforeAnyAccountIsBoundAndBelowTheMinimumSaysWhy() throws Exception {
        MyWalletActivity wallet = wallet();
        wallet.findViewById(R.id.btnSubmit).performClick();
        // With 520.00 and no bound account the submit button still starts
        // WalletWithdrawCashActivity; only the intent is checked, and that screen is never built.
        assertEquals(WalletWithdrawCashActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        // Switching to a user whose balance is 0.00 exercises the other branch of the same button.
        AccountTestSupport.signIn("13800000002", "student1");
        final MyWalletActivity empty = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        final TextView balance = (TextView) empty.findViewById(R.id.tv_cash_value);
        AccountTestSupport.await(() -> "￥0.00".equals(balance.getText().toString()));
        empty.findViewById(R.id.btnSubmit).performClick();
        // With a balance under the 100 minimum, the click shows this toast instead of starting a
        // screen.
        assertEquals("余额满100元才可提现", AccountTestSupport.awaitToast());
    }

    @Test
    public void withdrawalScreenBindsAlipay() throws Exception {
        // The reference is kept so its visibility can be checked after the bind screen finishes.
        final View bindAlipay = Robolectric.buildActivity(WalletWithdrawCashActivity.class).setup().get().findViewById(R.id.btnBindAlipay);
        bindAlipay.performClick();
        // Builds the WalletAddAlipayActivity that the click asked for, so its form can be filled.
        final WalletAddAlipayActivity alipay = StartedScreens.open(WalletAddAlipayActivity.class);
        ((EditText) alipay.findViewById(R.id.editName)).setText("Lin");
        ((EditText) alipay.findViewById(R.id.editCardNumber)).setText("lin@example.com");
        alipay.findViewById(R.id.btnBind).performClick();
        // Success needs both effects: the bind screen closes and the withdrawal screen hides its
        // bind button, which shows it learned of the new binding.
        AccountTestSupport.await(() -> alipay.isFinishing() && bindAlipay.getVisibility() == View.GONE);
    }

    @Test
    public void choosesACardAddedFromTheList() throws Exception {
        final WalletBanksActivity banks = Robolectric.buildActivity(WalletBanksActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) banks.findViewById(R.id.recyler);
        // With no card bound yet, the list holds a single row, the add row.
        AccountTestSupport.await(() -> list.getChildCount() == 1);
        // Clicking the add row records an intent for the card screen; that same intent is used to
        // build it, so the screen gets whatever extras the list set.
        list.getChildAt(0).performClick();
        Intent add = shadowOf(banks).getNextStartedActivity();
        WalletAddBankCardActivity card = Robolectric.buildActivity(WalletAddBankCardActivity.class, add).setup().get();
        ((EditText) card.findViewById(R.id.editName)).setText("Lin");
        ((EditText) card.findViewById(R.id.editCardNumber)).setText("6222020200001234");
        card.findViewById(R.id.btnBind).performClick();
        // the bound card's event reloads the list: the card row comes before the add row
        AccountTestSupport.await(() -> list.getChildCount() == 2);
        // Row 0 is now the bound card; picking it should end the list screen and return the number
        // to its caller.
        list.getChildAt(0).performClick();
        assertTrue(banks.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
        assertEquals("6222020200001234", shadowOf(banks).getResultIntent().getStringExtra("bank_no"));
    }
}

/*
 * Checks the bind button of WalletAddBankCardActivity. A name and card number bind the card on the
 * server and close the screen with a success toast; a missing number shows a toast and leaves the
 * screen open. Each test signs in as the first user and opens a fresh activity.
 */
package me.evtatia.app.ui.activity.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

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
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;

/** Binding a bank card for withdrawals. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WalletAddBankCardActivityTest {

    /**
     * One server serves the whole class, so a card bound in one test stays bound for later tests;
     * only bindsBankCard binds anything.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();
    private WalletAddBankCardActivity activity;


    @Before
    public void open() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000001", "teacher1");
        activity = Robolectric.buildActivity(WalletAddBankCardActivity.class).setup().get();
    }

    @Test
    public void bindsBankCard() throws Exception {
        ((EditText) activity.findViewById(R.id.editName)).setText("Lin");
        ((EditText) activity.findViewById(R.id.editCardNumber)).setText("6222020200005678");
        activity.findViewById(R.id.btnBind).performClick();
        // The screen finishes only after the server replies, so the wait idles the main looper
        // until then.
        AccountTestSupport.await(() -> activity.isFinishing());
        assertEquals("添加成功", AccountTestSupport.awaitToast());
    }

    @Test
    public void cardNumberIsRequired() throws Exception {
        ((EditText) activity.findViewById(R.id.editName)).setText("Lin");
        // Only the name is filled; the empty card number must be caught with a toast.
        activity.findViewById(R.id.btnBind).performClick();
        assertEquals("请输入正确的银行卡号", AccountTestSupport.awaitToast());
        // The screen must stay open so the user can correct the number.
        assertFalse(activity.isFinishing());
    }
}

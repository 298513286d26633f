package me.evtatia.app.ui.activity.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.calmetro.evtatia.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import me.evtatia.app.AppUnderTest;
import me.evtatia.app.StandInServer;
import me.evtatia.app.model.BankAccount;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.welcome.AccountTestSupport;
import me.evtatia.app.utils.MessageObj;

/** Teacher verification: four photos uploaded, a bound card chosen, the application sent and passed. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TeacherApplyActivityTest {

    /**
     * A class rule, so one server serves every test in the class and keeps its state between them.
     */
    @ClassRule
    public static final StandInServer server = new StandInServer();

    @Test
    public void appliesWithPhotosAndCard() throws Exception {
        AppUnderTest.start();
        AccountTestSupport.signIn("13800000002", "student1");
        final boolean[] bound = new boolean[1];
        // The handler sets the flag for any message it gets, so this wait shows that the bind
        // request answered, not that it succeeded.
        Api.getInstance().requestWithdrawBind("6222020200009999", "Mia", false, MessageObj.obtain(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                bound[0] = true;
            }
        }, 1, 0));
        AccountTestSupport.await(() -> bound[0]);
        final TeacherApplyActivity activity = Robolectric.buildActivity(TeacherApplyActivity.class).setup().get();
        // The apply flag becomes visible once the screen has loaded the account's current state;
        // entering data before then could be overwritten.
        AccountTestSupport.await(() -> activity.findViewById(R.id.apply_flag).getVisibility() == View.VISIBLE);

        File photo = new File(activity.getCacheDir(), "id.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8×8 bitmap is the smallest real PNG that gives the uploads a readable image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final View progress = activity.findViewById(R.id.progress);
        for (int slot : new int[]{R.id.btn_add_card0, R.id.btn_add_card1, R.id.btn_add_card2, R.id.btn_add}) {
            activity.findViewById(slot).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Every slot receives the same file under the key image_path0; each result goes to the
            // slot whose click started that picker.
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_path0", photo.getPath()));
            // The progress view hides once an upload finishes; starting the next upload sooner
            // could mix up which slot a result belongs to.
            AccountTestSupport.await(() -> progress.getVisibility() == View.GONE);
        }

        activity.findViewById(R.id.btn_bank_selected).performClick();
        final Intent[] started = new Intent[1];
        // The bank screen may start only after the card list arrives, so this polls the
        // started-for-result intents. It skips any that lack the banks extra and keeps the first
        // one that has it.
        AccountTestSupport.await(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.hasExtra("banks")) started[0] = next.intent;
            return started[0] != null;
        });
        Intent banks = started[0];
        @SuppressWarnings("unchecked")
        BankAccount card = ((List<BankAccount>) banks.getSerializableExtra("banks")).get(0);
        // The screen gets back the chosen card's id and number in the shape the bank picker
        // returns.
        shadowOf(activity).receiveResult(banks, Activity.RESULT_OK,
                new Intent().putExtra("bank_id", card.getBank_id()).putExtra("bank_no", card.getCard_no()));

        ((EditText) activity.findViewById(R.id.edit_realname)).setText("Mia");
        ((EditText) activity.findViewById(R.id.edit_card_id)).setText("110101199001011234");
        ((EditText) activity.findViewById(R.id.edit_tel)).setText("13800000002");
        activity.findViewById(R.id.btn_commit).performClick();
        // the stand-in reviews at once: the state comes back as passed
        assertEquals("已通过申请认证", AccountTestSupport.awaitToast());
        assertEquals(View.GONE, activity.findViewById(R.id.apply_flag).getVisibility());
    }
}

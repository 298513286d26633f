/*
 * Lets a logged-in user finish their profile: it fills the form from the stored login record,
 * uploads a new avatar chosen in an image picker, and posts nickname, sex, school age and an
 * optional invite code. Both requests report to one shared callback, which tells them apart by
 * msg.arg1. On success the callback writes the new values into the local login record through the
 * shared profileValues. Each exit path in the code goes through dropButton's click, which opens
 * the main activity and finishes this one: the drop button, back press, a missing login and a
 * successful submit.
 */
package me.evtatia.app.ui.activity.welcome;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.model.Base;
import me.evtatia.app.model.DataLogin;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.picture.DialogImagePickerActivity;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.SimpleCallbackImp;
import me.evtatia.app.widget.RoundedAsyncImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileCompletedActivity extends BaseFragmentActivity implements View.OnClickListener {
    private View dropButton;
    private View submitButton;
    private RoundedAsyncImageView headerImage;
    private EditText nicknameInput, inviteCodeInput;
    private RadioGroup sexGroup;
    private RadioGroup schoolAgeGroup;
    private LoadingDialog loadingDialog;
    private DataLogin loginData;
    /**
     * Reused buffer for the local record update; it is cleared before each fill. onClick stores
     * the submitted values here before sending, so the success branch of the callback writes
     * exactly what was posted.
     */
    private final ContentValues profileValues = new ContentValues();
    /**
     * msg.what 0 means the request failed. Otherwise arg1 1 is the avatar upload branch and any
     * other value is the profile submit branch; the call sites pass arg(1, 0) and arg(0, 0)
     * respectively.
     */
    private SimpleCallbackImp requestCallback = new SimpleCallbackImp() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0)
                EvtaTiaUtils.toast(ProfileCompletedActivity.this, "请求失败");
            else {
                if (msg.arg1 == 1) {
                    if (msg.obj instanceof String) {
                        // The TypeToken keeps the full generic type, so Gson can build the inner
                        // HashMap for data instead of stopping at the erased Base type.
                        Type type = new TypeToken<Base<HashMap<String, String>>>() {}.getType();
                        final Base<HashMap<String, String>> base = new Gson().fromJson((String) msg.obj, type);
                        // Only result 1 updates the avatar; any other result ends with no message,
                        // though the button and dialog are still reset below.
                        if (base.getResult() == 1) {
                            // The server's "header" value is stored locally under "avatar" and
                            // shown at once, with the default head icon as placeholder.
                            String avatar = base.getData().get("header");
                            profileValues.clear();
                            profileValues.put("avatar", avatar);
                            loginData.update(profileValues, EvtaTiaApplication.getInstance().getDatabase());
                            headerImage.load(avatar, R.drawable.default_head_icon_70x70);
                            EvtaTiaUtils.toast(ProfileCompletedActivity.this, "更换头像成功");
                        }
                    }
                } else
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        // optInt gives 0 when "result" is missing, so a reply without it is shown
                        // as a failure with the server's desc text. Every nonzero result counts as
                        // success.
                        if (json.optInt("result") == 0) {
                            EvtaTiaUtils.toast(ProfileCompletedActivity.this, json.optString("desc"));
                        } else {
                            // profileValues still holds the nickname, sex and beginner flag put
                            // there by onClick.
                            loginData.update(profileValues, EvtaTiaApplication.getInstance().getDatabase());
                            EvtaTiaUtils.toast(ProfileCompletedActivity.this, "完善资料成功");
                            if (getWindow() != null)
                                dropButton.performClick();
                        }
                    } catch (JSONException e) {
                        // A reply body that is not valid JSON ends up here and shows the failure
                        // toast.
                        e.printStackTrace();
                        EvtaTiaUtils.toast(ProfileCompletedActivity.this, "完善资料失败");
                    }
            }
            // Runs for every outcome of either request, so the button disabled by the picker or
            // upload and the loading dialog are always released.
            if (submitButton != null)
                submitButton.setEnabled(true);
            if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_completed);
        clearFocusOnTouch = true;
        dropButton = findViewById(R.id.drop);
        submitButton = findViewById(R.id.submit);
        headerImage = (RoundedAsyncImageView) findViewById(R.id.header);
        nicknameInput = (EditText) findViewById(R.id.nickname);
        inviteCodeInput = (EditText) findViewById(R.id.code);
        sexGroup = (RadioGroup) findViewById(R.id.sex);
        schoolAgeGroup = (RadioGroup) findViewById(R.id.basic);
        loadingDialog = new LoadingDialog(this);
        dropButton.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        loginData = EvtaTiaUtils.getApplication(this).getLogin();
        // Without a stored login there is nothing to complete, so the screen leaves at once.
        // School age and invite code are never pre-filled.
        if (loginData != null) {
            headerImage.load(loginData.getAvatar(), R.drawable.default_head_icon_70x70);
            nicknameInput.setText(loginData.getNickname());
            // Sex 1 checks "man"; any other stored value checks "woman".
            sexGroup.check(loginData.getSex() == 1 ? R.id.man : R.id.woman);
        } else dropButton.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enabled for any result, including a cancelled picker, because opening the picker
        // disabled it.
        submitButton.setEnabled(true);
        // 10310 is the request code passed to startActivityForResult in onClick. The picker
        // returns its first path under "image_path0".
        if (requestCode == 10310 && resultCode == RESULT_OK) {
            String imagePath = data.getStringExtra("image_path0");
            if (!TextUtils.isEmpty(imagePath)) {
                final File file = new File(imagePath);
                if (file.exists()) {
                    final String mimeTypeOfImageFile = EvtaTiaUtils.getMimeTypeOfImageFile(imagePath);
                    if (!TextUtils.isEmpty(mimeTypeOfImageFile)) {
                        loadingDialog.show();
                        // Stays disabled until requestCallback handles the upload reply.
                        submitButton.setEnabled(false);
                        EvtaTiaUtils.toast(this, "头像更换中...");
                        Api.getInstance().uploadUserHeader(mimeTypeOfImageFile, file, requestCallback.arg(1, 0));
                    } else EvtaTiaUtils.toast(this, "不支持的文件类型");
                } else EvtaTiaUtils.toast(this, "文件不存在");
            } else EvtaTiaUtils.toast(this, "图片选择异常，请重试...");
        }
    }

    @Override
    public void onClick(View view) {
        // Only drop, header and submit get this listener, so the last two branches are reached
        // only by the submit button.
        if (view.equals(headerImage)) {
            Intent intent = DialogImagePickerActivity.createIntent(getApplicationContext(), true, 1);
            startActivityForResult(intent, 10310);
            submitButton.setEnabled(false);
        } else if (view.equals(dropButton)) {
            startActivity(EvtaTiaActivity.createIntent(this));
            finish();
        } else if (nicknameInput.length() == 0) {
            EvtaTiaUtils.toast(this, "昵称不能为空");
        } else {
            loadingDialog.show();
            FormEncodingBuilder builder = new FormEncodingBuilder();
            builder.add("nickname", nicknameInput.getText().toString());
            builder.add("sex ", sexGroup.getCheckedRadioButtonId() == R.id.man ? "1" : "0");
            // School age mapping: "nothing" sends 1, "little" sends 2, and anything else,
            // including no choice, sends 3.
            builder.add("schoolage ", schoolAgeGroup.getCheckedRadioButtonId() == R.id.nothing ? "1"
                    : schoolAgeGroup.getCheckedRadioButtonId() == R.id.little ? "2" : "3");
            if (inviteCodeInput.length() > 0) builder.add("invite_code", inviteCodeInput.getText().toString());
            profileValues.clear();
            profileValues.put("nickname", nicknameInput.getText().toString());
            profileValues.put("sex", (short) (sexGroup.getCheckedRadioButtonId() == R.id.man ? 1 : 0));
            // The local flag is true for every school-age choice except "nothing".
            profileValues.put("beginner", schoolAgeGroup.getCheckedRadioButtonId() != R.id.nothing);
            Api.getInstance().completeProfile(builder.build(), requestCallback.arg(0, 0));
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves through the same path as the drop button instead of returning to the
        // previous screen.
        dropButton.performClick();
    }
}

/*
 * Runs the screen where a user applies for teacher certification: it loads the current application
 * state, collects name, ID number, phone, a chosen bank card and four images, then posts them as
 * one JSON body. Each image is uploaded to Qiniu as soon as it is picked, and the returned key is
 * kept in uploadedUrls next to the local path. All network replies come back to messageHandler,
 * which branches on msg.arg1 and always hides the progress bar at the end. The two activity
 * results, for the image picker and the bank list, are matched by request code in
 * onActivityResult.
 */
package me.evtatia.app.ui.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.evtatia.app.util.FileUtils2;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.util.StringValidator;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.model.APIData;
import me.evtatia.app.model.ApplyState;
import me.evtatia.app.model.WithCashAccount;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.picture.DialogImagePickerActivity;
import me.evtatia.app.ui.activity.wallet.WalletBanksActivity;
import me.evtatia.app.ui.widget.ActionBarHolder;
import me.evtatia.app.utils.MessageObj;
import me.evtatia.app.widget.AsyncImageView;

import org.json.JSONObject;

public class TeacherApplyActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private ProgressBar progressBar;
    private ActionBarHolder titleBar;
    private View waitFlag;
    private View applyFlag;
    private View failedFlag;
    private View commitButton;
    private View bankSelectButton;
    private EditText realNameEdit;
    private EditText telEdit;
    private EditText cardIdEdit;
    private TextView bankCardIdText;
    private View addCard0Button;
    private View addCard1Button;
    private View addCard2Button;
    private View reapplyButton;
    private View addButton;
    private View addCard0Text;
    private View addCard1Text;
    private View addCard2Text;
    private View addText;
    /**
     * Slot the next picked image goes to: 0, 1 and 2 for the three card images, 3 for the skill
     * image; it is set in onClick and read when the picker returns.
     */
    private int selectedImageIndex;
    private AsyncImageView card0Image;
    private AsyncImageView card1Image;
    private AsyncImageView card2Image;
    private AsyncImageView skillImage;
    /**
     * Stays null until a bank is chosen from the bank list, and commit refuses to send while it is
     * empty.
     */
    private String bankId;
    // 上传后的地址，第1个为七牛地址，第2个是本地地址
    private String[][] uploadedUrls = new String[4][2];

    /**
     * One handler serves every request on this screen: arg1 selects the kind of reply and msg.what
     * == 1 is the only case whose body is parsed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                // 获取申请状态
                if (msg.what == 1) {
                    APIData<ApplyState> result = (APIData<ApplyState>) Api.isHttpResponseSuccess(new TypeToken<APIData<ApplyState>>() {
                    }.getType(), msg);
                    if (result != null && result.result == 1) {
                        ApplyState state = result.data;

                        // All five state views are hidden first so that only the one chosen below
                        // ends up visible, whatever the previous state showed.
                        applyFlag.setVisibility(View.GONE);
                        failedFlag.setVisibility(View.GONE);
                        waitFlag.setVisibility(View.GONE);
                        reapplyButton.setVisibility(View.GONE);
                        commitButton.setVisibility(View.GONE);

                        // A null state is treated like state 0 and shows the form with commit; -1
                        // shows the failed flag with reapply; 1 shows the waiting flag alone.
                        if (state == null || state.getState() == 0) {
                            applyFlag.setVisibility(View.VISIBLE);
                            commitButton.setVisibility(View.VISIBLE);
                        } else if (state.getState() == -1) {
                            failedFlag.setVisibility(View.VISIBLE);
                            reapplyButton.setVisibility(View.VISIBLE);
                        } else if (state.getState() == 1) {
                            waitFlag.setVisibility(View.VISIBLE);
                        } else if (state.getState() == 2) {
                            // State 2 only shows a toast, so every panel and button hidden above
                            // stays hidden.
                            ToastUtil.showToast("已通过申请认证");
                        }

                    }
                }
                // 默认
                else {
                    // Any reply with what other than 1 falls back to showing the empty form with
                    // commit.
                    applyFlag.setVisibility(View.VISIBLE);
                    commitButton.setVisibility(View.VISIBLE);
                }
            }
            // 上传老师信息
            else if (msg.arg1 == 3) {
                if (msg.what == 1) {
                    APIData result = (APIData) Api.isHttpResponseSuccess(new TypeToken<APIData>() {
                    }.getType(), msg);
                    // On success the state is fetched again with tag 1, so the screen is redrawn
                    // from the server's answer rather than set here; a null result only ends with
                    // the progress bar hidden.
                    if (result != null && result.result == 1) {
                        // 再次请求一次
                        Api.getInstance().requestGetApplyTeacherState(
                                MessageObj.obtain(messageHandler, 1, 0));
                    } else if (result != null && result.result != 1) {
                        ToastUtil.showToast(result.getDesc());
                    }
                }
            }
            // 获取银行卡列表
            else if (msg.arg1 == 10) {
                if (msg.what == 1) {
                    APIData<WithCashAccount> result = (APIData<WithCashAccount>) Api.isHttpResponseSuccess(new TypeToken<APIData<WithCashAccount>>() {
                    }.getType(), msg);
                    if (result != null && result.result == 1 && result.data != null) {
                        // The bank list from the reply is passed on as a Serializable extra, and
                        // the picked bank comes back under request code 12001.
                        Intent intent = WalletBanksActivity.newIntent(getApplicationContext()).putExtra("banks", (Serializable) result.data.getBank());
                        startActivityForResult(intent, 12001);
                    }
                }
            }
            // 七牛图片上传失败
            else if (msg.arg1 == 11) {
                // Both the key and the local path of the failed slot (obj) are cleared, so its
                // placeholder comes back and a resubmit is blocked until the image is uploaded
                // again.
                uploadedUrls[(Integer) msg.obj][0] = null;
                uploadedUrls[(Integer) msg.obj][1] = null;
                // All four slots are redrawn, the same pattern as after picking an image.
                showImageOrPlaceholder(card0Image, addCard0Text,
                        uploadedUrls[0][1]);
                showImageOrPlaceholder(card1Image, addCard1Text,
                        uploadedUrls[1][1]);
                showImageOrPlaceholder(card2Image, addCard2Text,
                        uploadedUrls[2][1]);
                showImageOrPlaceholder(skillImage, addText, uploadedUrls[3][1]);
                ToastUtil.showToast("上传失败，请重新上传");
            }
            // Runs for every message, including the upload-success message, whose arg1 is 0 and
            // matches no branch above.
            progressBar.setVisibility(View.GONE);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_apply);
        titleBar = new ActionBarHolder(this);
        titleBar.leftContainer.setOnClickListener(this);
        titleBar.titleText.setText("申请老师认证");

        waitFlag = findViewById(R.id.wait_flag);
        failedFlag = findViewById(R.id.failed_flag);
        applyFlag = findViewById(R.id.apply_flag);
        realNameEdit = (EditText) findViewById(R.id.edit_realname);
        telEdit = (EditText) findViewById(R.id.edit_tel);
        cardIdEdit = (EditText) findViewById(R.id.edit_card_id);
        bankCardIdText = (TextView) findViewById(R.id.tv_bank_card_id);
        bankSelectButton = findViewById(R.id.btn_bank_selected);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        addButton = findViewById(R.id.btn_add);
        addCard0Button = findViewById(R.id.btn_add_card0);
        addCard1Button = findViewById(R.id.btn_add_card1);
        addCard2Button = findViewById(R.id.btn_add_card2);
        commitButton = findViewById(R.id.btn_commit);
        reapplyButton = findViewById(R.id.btn_reapply);

        card0Image = (AsyncImageView) findViewById(R.id.aiv_card0);
        card1Image = (AsyncImageView) findViewById(R.id.aiv_card1);
        card2Image = (AsyncImageView) findViewById(R.id.aiv_card2);
        skillImage = (AsyncImageView) findViewById(R.id.aiv_img);

        addCard0Text = findViewById(R.id.tv_add_card0);
        addCard1Text = findViewById(R.id.tv_add_card1);
        addCard2Text = findViewById(R.id.tv_add_card2);
        addText = findViewById(R.id.tv_add);

        // Every state view starts hidden until the state reply decides which one to show.
        waitFlag.setVisibility(View.GONE);
        failedFlag.setVisibility(View.GONE);
        applyFlag.setVisibility(View.GONE);
        commitButton.setVisibility(View.GONE);
        reapplyButton.setVisibility(View.GONE);

        addButton.setOnClickListener(this);
        bankSelectButton.setOnClickListener(this);
        addCard0Button.setOnClickListener(this);
        addCard1Button.setOnClickListener(this);
        addCard2Button.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        reapplyButton.setOnClickListener(this);

        // The progress bar stays up until the first state reply reaches messageHandler, which
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        Api.getInstance().requestGetApplyTeacherState(
                MessageObj.obtain(messageHandler, 1, 0));
    }

    @Override
    public void onClick(View v) {
        if (v == bankSelectButton) {
            Api.getInstance().requestGetWithdraw(
                    MessageObj.obtain(messageHandler, 10, 0));
        } else if (v == titleBar.leftContainer) {
            finish();
        } else if (v == addCard0Button || v == addCard1Button
                || v == addCard2Button || v == addButton) {
            // The clicked button picks the slot, for example addCard1Button gives 1 and addButton,
            // the only remaining case, gives 3.
            selectedImageIndex = v == addCard0Button ? 0
                    : (v == addCard1Button ? 1 : (v == addCard2Button ? 2 : 3));
            // Request code 10210 is the one onActivityResult matches to store and upload the
            // chosen image.
            startActivityForResult(DialogImagePickerActivity
                    .createIntent(getApplicationContext(), true, 3),
                    10210);
        }

        else if (v == commitButton) {
            String tel = telEdit.getText() != null ? telEdit.getText()
                    .toString() : "";
            String realName = realNameEdit.getText() != null ? realNameEdit
                    .getText().toString() : "";
            String cardId = cardIdEdit.getText() != null ? cardIdEdit
                    .getText().toString() : "";
            // Checks run in order and stop at the first failure with a toast: name, ID number,
            // phone, bank, then the four uploaded keys from slot 0 to slot 3.
            if (TextUtils.isEmpty(realName)) {
                ToastUtil.showToast("真实姓名不能不能为空");
            } else if (TextUtils.isEmpty(cardId) || StringValidator.isIdCard(cardId) == false) {
                ToastUtil.showToast("请填入正确的身份证号码");
            } else if (TextUtils.isEmpty(tel) || StringValidator.isPhoneNumber(tel) == false) {
                ToastUtil.showToast("请填入正确的手机号");
            } else if (TextUtils.isEmpty(bankId)) {
                ToastUtil.showToast("请填入正确的银行卡号");
            } else if (TextUtils.isEmpty(uploadedUrls[0][0])) {
                ToastUtil.showToast("还未上传身份证正面");
            } else if (TextUtils.isEmpty(uploadedUrls[1][0])) {
                ToastUtil.showToast("还未上传身份证反面");
            } else if (TextUtils.isEmpty(uploadedUrls[2][0])) {
                ToastUtil.showToast("还未上传手持身份证正面照");
            } else if (TextUtils.isEmpty(uploadedUrls[3][0])) {
                ToastUtil.showToast("还未上传资质证书");
            } else {
                // Card images go as one array in slot order 0, 1, 2 and the skill image as a
                // one-element array; only the Qiniu keys are sent, not the local paths.
                Map<String, Object> postParams = new HashMap<String, Object>();
                postParams.put("tel", tel);
                postParams.put("card_number", cardId);
                postParams.put("truename", realName);
                postParams.put("card", new String[]{uploadedUrls[0][0], uploadedUrls[1][0], uploadedUrls[2][0]});
                postParams.put("skill", new String[]{uploadedUrls[3][0]});
                progressBar.setVisibility(View.VISIBLE);
                // The bank id is sent beside the JSON body, and the reply is handled in the arg1
                // == 3 branch.
                Api.getInstance().requestApplyTeacher(bankId,
                        new Gson().toJson(postParams), MessageObj.obtain(messageHandler, 3, 0, true));
            }
        } else if (v == reapplyButton) {
            // 重新申请
            applyFlag.setVisibility(View.VISIBLE);
            // Only the local views change here; no request is made until commit is pressed again.
            failedFlag.setVisibility(View.GONE);
            waitFlag.setVisibility(View.GONE);
            reapplyButton.setVisibility(View.GONE);
            commitButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10210:
                if (resultCode == RESULT_OK) {
                    // The path is read from the "image_path0" extra of the picker's result.
                    String photopath = data
                            .getStringExtra("image_path0");
                    // Storing the path before the redraw makes the new image appear at once, even
                    // though its upload has not finished.
                    uploadedUrls[selectedImageIndex][1] = photopath;
                    showImageOrPlaceholder(card0Image, addCard0Text,
                            uploadedUrls[0][1]);
                    showImageOrPlaceholder(card1Image, addCard1Text,
                            uploadedUrls[1][1]);
                    showImageOrPlaceholder(card2Image, addCard2Text,
                            uploadedUrls[2][1]);
                    showImageOrPlaceholder(skillImage, addText,
                            uploadedUrls[3][1]);
                    // The index is passed by value, so picking another image before this upload
                    // ends does not move this result into a different slot.
                    uploadImage(photopath, selectedImageIndex);
                }
                break;
            case 12001:
                if(resultCode == RESULT_OK){
                    // The shown card number and the id that commit sends both come from this one
                    // result, so they always match.
                    bankCardIdText.setText(data.getStringExtra("bank_no"));
                    bankId = data.getStringExtra("bank_id");
                }
                break;
            default:
                break;
        }
    }

    private void showImageOrPlaceholder(AsyncImageView aiv, View placeHolder,
                                        String filePath) {
        // A path that is empty or names no existing file clears the image and brings the
        // placeholder back.
        if (!TextUtils.isEmpty(filePath) && FileUtils2.exists(filePath)) {
            aiv.setImageURI(Uri.parse(filePath));
            placeHolder.setVisibility(View.GONE);
        } else {
            aiv.setImageBitmap(null);
            placeHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets an upload token first and then uploads the file; every outcome other than a status-200
     * upload sends an arg1 == 11 message for this slot, while an empty path does nothing, not even
     * the progress bar.
     */
    private void uploadImage(final String filePath, final int index) {
        if (!TextUtils.isEmpty(filePath)) {
            // A handler of its own receives the token reply, so the slot index stays captured in
            // this closure instead of passing through messageHandler.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.arg1 == 1 && msg.what == 1) {
                        APIData<Map<String, List<Map<String, String>>>> result = (APIData<Map<String, List<Map<String, String>>>>) Api.isHttpResponseSuccess(new TypeToken<APIData<Map<String, List<Map<String, String>>>>>() {
                        }.getType(), msg);
                        if (result != null && result.result == 1) {
                            // Only the first token entry is used, since exactly one file path is
                            // sent in the request.
                            List<Map<String, String>> tokens = result.getData().get("token");
                            if (!ListUtils.isEmpty(tokens)) {
                                Map<String, String> token = tokens.get(0);
                                String string = token.get("token");
                                String filename = token.get("filename");
                                // The upload manager is built for each upload with the zone given
                                // by Api.uploadZone.
                                UploadManager uploadManager = new UploadManager(new com.qiniu.android.storage.Configuration.Builder().zone(Api.uploadZone()).build());
                                // The file is stored under the filename the token reply gave, and
                                // complete receives that same name as key.
                                uploadManager.put(filePath, filename, string, new UpCompletionHandler() {

                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        // Only status 200 counts as success; the key is then
                                        // written into slot index so commit can send it.
                                        if (info.statusCode == 200) {
                                            uploadedUrls[index][0] = key;
                                            // Here what is 10 and obj is the index while arg1
                                            // stays 0, so messageHandler only hides the progress
                                            // bar.
                                            messageHandler.obtainMessage(10, index)
                                                    .sendToTarget();
                                        } else {
                                            // Failure uses arg1 11 with the index in obj, so
                                            // messageHandler clears that slot and shows its
                                            // placeholder again.
                                            messageHandler.obtainMessage(0, 11, 0, index)
                                                    .sendToTarget();
                                        }
                                    }
                                }, null);
                                // Returning here keeps a started upload from also reaching the
                                // failure message below.
                                return;
                            }
                        }
                    }
                    // Reached when the token reply failed, could not be parsed or held no token,
                    // and reported as a failed upload of the same slot.
                    messageHandler
                            .obtainMessage(
                                    0, 11, 0, index).sendToTarget();
                }
            };
            // The progress bar is hidden by messageHandler when either the success or the failure
            // message arrives.
            progressBar.setVisibility(View.VISIBLE);

            // The single path is sent with the value 2 and tag 1, which is the arg1 the local
            // handler checks.
            Api.getInstance().requestQiniuTokenPics(
                    new String[]{filePath},
                    2, MessageObj.obtain(handler, 1, index));
        }
    }
}

/*
 * Shows a picker dialog that offers camera capture or gallery selection and returns the chosen
 * image to whoever started it. onClick starts the camera or PhotoGridActivity, and
 * onActivityResult handles each result by its request code. Gallery results are passed straight
 * back, while a camera shot goes through a crop step before the dialog closes. The crop flag from
 * the launching intent sets the title and is passed on to each crop and gallery launch.
 */
package me.evtatia.app.ui.activity.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.ui.activity.base.BaseUmengActivity;
import me.evtatia.app.util.ImageCropper;

/**
 * 图片选择器弹出框，可拍照或从相册选取图片，用于头像与背景等设置
 */
public class DialogImagePickerActivity extends BaseUmengActivity implements
        OnClickListener {

    private Button takePhotoBtn, pickImageBtn, cancelBtn;
    private View containerView;
    private View rootView;
    private ImageCropper imagePicker;
    private int imageCropFlag = 0;
    private boolean singleChoice;
    private TextView titleView;

    /**
     * Builds the launch intent; initData reads these two extras back under the same keys, so the
     * key strings must stay in step.
     */
    public static Intent createIntent(Context context,boolean singleChoice,int cropFlag){
        return new Intent(context,
                DialogImagePickerActivity.class)
                .putExtra("single_choice",
                        singleChoice).putExtra("image_crop_flag", cropFlag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_image_selector);
        initData();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10210:// 图库
                // The grid's result, including a cancel, is forwarded unchanged, so its
                // image_count and image_path extras reach the caller as they are.
                setResult(resultCode, data);
                finish();
                break;
            case 10220:// 拍照

                if (resultCode == Activity.RESULT_OK) {
                    // The camera writes to the picker's temp Uri, which is then cropped with the
                    // same flag; if no crop intent comes back, the dialog only logs and stays
                    // open.
                    Intent intent = imagePicker.createCropIntent(imagePicker.getTempCameraUri(), imageCropFlag);
                    if (intent != null) {
                        startActivityForResult(intent,
                                10310);
                    } else if (intent == null) {
                        Log.d("********************", "intent==null");
                    }
                } else {
                    // A cancelled capture ends the dialog without setResult, so the caller
                    // receives RESULT_CANCELED.
                    finish();
                }
                break;
            case 10310:// 裁剪
                if (resultCode == Activity.RESULT_OK) {
                    if(data==null){
                        data = new Intent();
                    }
                    // Unless the returned data already carries has_crop_ended, the cropped file
                    // path from the picker is added as image_path0.
                    if(!data.getBooleanExtra("has_crop_ended",false)){
                        data.putExtra("image_path0", imagePicker.getCropPath());
                    }
                    setResult(Activity.RESULT_OK, data);
                }
                // finish runs whatever the crop result was, so a cancelled crop also closes the
                // dialog.
                finish();
                break;
        }

    }

    private void initData() {
        imagePicker = ImageCropper.getInstance();
        singleChoice = this.getIntent().getBooleanExtra("single_choice", true);
        imageCropFlag = this.getIntent().getIntExtra("image_crop_flag", imageCropFlag);

    }

    private void initViews() {
        takePhotoBtn = (Button) findViewById(R.id.take_photo_btn);
        pickImageBtn = (Button) findViewById(R.id.pick_image_btn);
        cancelBtn = (Button) findViewById(R.id.cancle_btn);
        rootView = findViewById(R.id.dialog_root);
        titleView = (TextView)findViewById(R.id.tv_picker_title);
        containerView = findViewById(R.id.dialog_container);
        // Flags 1 and 2 pick the avatar or profile background title; 0, the default when the extra
        // is missing, and any other value show the generic title.
        if(imageCropFlag == 1){// 头像
            titleView.setText(getString(R.string.pick_avatar));
        }else if(imageCropFlag == 2){// 背景
            titleView.setText(getString(R.string.pick_profile_bg));
        }else {
            titleView.setText("选择图片");
        }
        takePhotoBtn.setOnClickListener(this);
        pickImageBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        rootView.setOnClickListener(this);
        containerView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The content panel has its own listener that ignores clicks, so taps inside it do not
        // reach the root view, whose clicks close the dialog.
        if (v == containerView) {
            return;
        } else if (v == rootView) {
            finish();
        } else if (v == cancelBtn) {
            finish();
        } else if (v == pickImageBtn) {
            startActivityForResult(PhotoGridActivity.createIntent(getApplicationContext(), singleChoice, imageCropFlag),
                    10210);
        } else if (v == takePhotoBtn) {
            Intent intent = ImageCropper.getInstance().getCaptureIntent();
            startActivityForResult(intent, 10220);
        }
    }

}

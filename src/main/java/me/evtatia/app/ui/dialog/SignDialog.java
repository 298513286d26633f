/*
 * A sign-in result dialog that shows two text values and closes when its confirm button is tapped.
 * The layout is inflated in the constructor, so setInfo can be called before show().
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmetro.evtatia.R;

public class SignDialog extends Dialog implements View.OnClickListener {
    private TextView sureButton;
    private TextView keepTimeText;
    private TextView playMoneyText;

    public SignDialog(Context context) {
        this(context, R.style.Theme_EvtaTia_Dialog);
    }

    /**
     * Wraps the window height to content and centres it; touching outside also cancels.
     */
    public SignDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.dialog_sign);

        sureButton = (TextView) findViewById(R.id.btn_sure);
        keepTimeText = (TextView) findViewById(R.id.txt_keep_time);
        playMoneyText = (TextView) findViewById(R.id.txt_play_money);
        sureButton.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    public void setInfo(String keepTime, String playMoney) {
        keepTimeText.setText(keepTime);
        playMoneyText.setText(playMoney);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getWindow() != null) {
            if (isShowing())
                dismiss();// 强制取消dialog
        }
    }

    @Override
    public void onClick(View v) {
        // The only listener registered is the confirm button's, so any click simply dismisses.
        if (isShowing()) {
            this.dismiss();
        }
    }
}

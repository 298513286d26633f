/*
 * A dialog of work actions: send, send to teacher, and delete. The button views are exposed
 * through getters so the caller attaches its own click listeners. The dialog itself only sets the
 * title, holds a caller-supplied item list, and toggles the two send buttons. setButtonsVisible
 * also shows the dialog, so calling it is the step that displays the actions.
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.List;

/**
 * 作品操作对话框：发送给老师、发送或删除
 */
public class WorkActionDialog extends Dialog {

    private TextView titleText;

    private TextView remindInfoText;

    private TextView sendButton;

    private TextView sendToTeacherButton;

    private TextView deleteButton;

    /**
     * Kept only for the caller to read back later; nothing in this dialog uses it.
     */
    private List<Object> items;

    public WorkActionDialog(Context context) {
        super(context, R.style.Theme_EvtaTia_Dialog);
        initViews(context);
    }

    /**
     * 初始化布局
     */
    private void initViews(Context context) {
        Window window = getWindow();
        window.setContentView(R.layout.dialog_work_action);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        titleText = (TextView) window.findViewById(R.id.title);
        remindInfoText = (TextView) window.findViewById(R.id.remind_info);
        sendToTeacherButton = (TextView) window.findViewById(R.id.btn_send_to_teacher);
        sendButton = (TextView) window.findViewById(R.id.btn_send);
        deleteButton = (TextView) window.findViewById(R.id.btn_delete);
        setCanceledOnTouchOutside(true);
    }

    public void setTitleText(String title) {
        // A null or empty title falls back to a fixed default string.
        if (!TextUtils.isEmpty(title))
            titleText.setText(title);
        else {
            titleText.setText("提示");
        }
    }

    public TextView getSendToTeacherButton() {
        return sendToTeacherButton;
    }

    public TextView getSendButton() {
        return sendButton;
    }

    public TextView getDeleteButton() {
        return deleteButton;
    }

    public List<Object> getItems () {
        return this.items;
    }

    public void setItems (List<Object> items) {
        this.items = items;
    }

    /**
     * GONE rather than INVISIBLE, so hidden buttons take no space; the delete button is never
     * hidden here.
     */
    public void setButtonsVisible (boolean sendBtnVisible, boolean sendToTeacherButtonVisible) {
        if (sendBtnVisible) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }

        if (sendToTeacherButtonVisible) {
            sendToTeacherButton.setVisibility(View.VISIBLE);
        } else {
            sendToTeacherButton.setVisibility(View.GONE);
        }

        show();
    }
}

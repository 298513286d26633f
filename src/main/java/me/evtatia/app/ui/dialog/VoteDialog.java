/*
 * A vote-count picker that lets the user choose between 1 and a given maximum. The plus and minus
 * buttons step currentCount within those bounds, and the edit box can also be typed into directly.
 * The confirm button validates the typed number and only then hands the click to the caller's
 * listener, which reads the value back through getCount. The dialog does not close itself on
 * confirm; it closes only through cancel or a touch outside.
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.util.ToastUtil;

/**
 * 投票对话框
 */
public class VoteDialog extends Dialog implements View.OnClickListener {

    private TextView  voteCountText; // 可投票数
    private EditText  countEdit;     // 投票数量编辑框
    private TextView  addButton;     // 加号
    private TextView  deleteButton;  // 减号
    private View      cancelButton;  // 取消按钮
    private TextView  sureButton;    // 确定按钮

    private View.OnClickListener sureClickListener;

    /**
     * Together these bound the count to 1..maxCount; with a maximum below 1, plus never increments
     * and every confirm is rejected.
     */
    private int maxCount;
    private int currentCount;

    public VoteDialog(Context context) {
        super(context, R.style.Theme_EvtaTia_Dialog);
        initViews(context);
    }

    /**
     * 初始化布局
     */
    private void initViews(Context context) {
        Window window = getWindow();
        window.setContentView(R.layout.dialog_vote);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        voteCountText = (TextView) findViewById(R.id.vote_count);
        countEdit = (EditText) findViewById(R.id.count_edit);
        addButton = (TextView) findViewById(R.id.add_btn);
        deleteButton = (TextView) findViewById(R.id.delete_btn);
        sureButton = (TextView) findViewById(R.id.sure_btn);
        cancelButton = findViewById(R.id.cancle_btn);
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 完成初始化数据后显示对话框
     *
     * @param maxVoteCount 可投票数量
     */
    public void showWithCount(int maxVoteCount) {
        // Resets the picker to 1 each time it is shown, so a value from an earlier showing does
        // not carry over.
        maxCount = maxVoteCount;
        currentCount = 1;
        voteCountText.setText(String.valueOf(maxVoteCount));
        countEdit.setText(String.valueOf(currentCount)); // 默认设置投票数量为1
        show();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            if (isShowing()) {
                dismiss();
            }
        } else if (v == addButton) {
            // Steps from currentCount rather than from typed text: with max 3 and current 1, two
            // taps give 3 and a third does nothing; if "2" was typed meanwhile, a tap still goes
            // from the stored value.
            if (currentCount < maxCount) {
                currentCount++;
                countEdit.setText(String.valueOf(currentCount));
            }
        } else if (v == deleteButton) {
            if (currentCount > 1) {
                currentCount--;
                countEdit.setText(String.valueOf(currentCount));
            }
        } else if (v == sureButton) {
            // Typed text is checked here: empty counts as 0 and is rejected. Non-numeric or
            // overflowing text also counts as 0.
            int count;
            try {
                count = TextUtils.isEmpty(countEdit.getText()) ? 0 : Integer.valueOf(countEdit.getText().toString());
            } catch (NumberFormatException e) {
                count = 0;
            }
            // With max 3, typing "5" shows a toast and puts the last valid count back into the
            // box; typing "2" stores 2 and notifies the listener.
            if (count < 1 || count > maxCount) {
                ToastUtil.showToast(getContext(), "请设置有效投票数量！");
                countEdit.setText(String.valueOf(currentCount));
            } else {
                currentCount = count;
                if (sureClickListener != null) {
                    // The listener receives the confirm button view, not the dialog.
                    sureClickListener.onClick(v);
                }
            }
        }
    }

    public int getCount() {
        return currentCount;
    }

    /**
     *  设置对话框确定按钮点击事件监听器
     */
    public void setOnSureClickListener(View.OnClickListener listener) {
        sureClickListener = listener;
    }

    public TextView getSureButton() {
        return sureButton;
    }
}

/*
 * Lets the user write a flag report about the item named by the "id" and "type" extras and send it
 * through Api. onCreate inflates the layout, wires the action bar, then reads the extras. onClick
 * closes the screen from the left container and sends from the view with the right-container id.
 */
package me.evtatia.app.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calmetro.evtatia.R;

import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseActivity;

public class FlagActivity extends BaseActivity implements View.OnClickListener {
    private String targetId;
    private int flagType;
    private EditText flagEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = R.layout.activity_flag;
        setContentView(layout);
        flagEdit = (EditText) findViewById(R.id.ed_flag);
        initViews();

        // A missing "type" extra gives 0 and a missing "id" leaves targetId null, and both are
        // passed on as they are.
        flagType = getIntent().getIntExtra("type", 0);
        targetId = getIntent().getStringExtra("id");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(getString(R.string.flag));
        subtitleView.setText(getString(R.string.confirm));
        leftContainer.setOnClickListener(this);
        searchContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left_container:
                finish();
                break;
            case R.id.actionbar_right_container:
                //send report
                sendFlag();
                break;
        }

    }

    private void sendFlag() {
        String flagMessage = flagEdit.getText().toString();
        // TextUtils.isEmpty only rejects null or zero-length text, so text made only of spaces is
        // still sent; the screen stays open after the request.
        if (!TextUtils.isEmpty(flagMessage)) {
            Api.getInstance().requestSendMessage(targetId, flagType, flagMessage, null);
        } else {
            ToastUtil.showToast(R.string.say_something);
        }
    }
}

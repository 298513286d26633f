package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;
import com.squareup.okhttp.FormEncodingBuilder;

import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.util.ToastUtil;

/**
 * Asks a teacher a question (POST qa/q with the teacher's uid and the text); for a paid question
 * (qaid) the text goes with that question's id.
 */
public class AskActivity extends BaseFragmentActivity {

    public static Intent newQaIntent(Context context, String qaid, String teacherUid, int type) {
        return new Intent(context, AskActivity.class).putExtra("qaid", qaid).putExtra("tuid", teacherUid)
                .putExtra("type", type);
    }

    EditText contentEdit;

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Api.isHttpResponseSuccess(AskActivity.this, msg)) {
                ToastUtil.showToast(R.string.success);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        contentEdit = new EditText(this);
        Button send = new Button(this);
        send.setText(R.string.social_post);
        root.addView(contentEdit);
        root.addView(send);
        setContentView(root);
        send.setOnClickListener(v -> ask());
    }

    void ask() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content) || !checkLoginAndRedirect()) {
            return;
        }
        FormEncodingBuilder body = new FormEncodingBuilder()
                .add("tuid", String.valueOf(getIntent().getStringExtra("tuid")))
                .add("content", content);
        String qaid = getIntent().getStringExtra("qaid");
        if (!TextUtils.isEmpty(qaid)) {
            body.add("id", qaid);
        }
        Api.getInstance().post("qa/q", body.build(), handler);
    }
}

/*
 * Shows a text box and a send button. ask() trims the text and stops on an empty question or when
 * checkLoginAndRedirect returns false; otherwise it starts UploadQaFileService with all of this
 * screen's extras plus the text, then closes. A started service runs on its own, so finishing
 * right away does not stop the upload.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calmetro.evtatia.R;

import me.evtatia.app.service.UploadQaFileService;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;

/**
 * Asks a teacher (auid) a question: the text, with the pictures, voice or video the screen was
 * handed (UploadQaFileService's extras), goes to UploadQaFileService, which uploads and posts it;
 * for a paid question (qaid) the text goes with that question's id.
 */
public class AskActivity extends BaseFragmentActivity {

    /**
     * Puts qaid, auid and qtype, which the copy of extras in ask() passes on to the service.
     */
    public static Intent newQaIntent(Context context, String qaid, String teacherUid, int type) {
        return new Intent(context, AskActivity.class).putExtra("qaid", qaid).putExtra("auid", teacherUid)
                .putExtra("qtype", type);
    }

    EditText contentEdit;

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
        // The empty check comes first, so a blank question never triggers the login redirect.
        if (TextUtils.isEmpty(content) || !checkLoginAndRedirect()) {
            return;
        }
        // putExtras(getIntent()) copies every extra this screen was started with, so whatever the
        // launcher attached reaches the service unchanged; content is added last and replaces any
        // extra of the same name.
        startService(new Intent(this, UploadQaFileService.class).putExtras(getIntent()).putExtra("content", content));
        finish();
    }
}

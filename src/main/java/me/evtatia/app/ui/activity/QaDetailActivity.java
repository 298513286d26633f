/*
 * Opened with a question id, it requests both the personal and the public Q&A log and lets one
 * handler sift every reply for that id. The answer button posts through the same handler. The
 * handler accepts a data object, a data array, or a data object wrapping a list. show fills the
 * views only when an entry's id matches the intent's qaid, so unrelated replies and entries are
 * passed over.
 */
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
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;

import me.evtatia.app.model.PairMode;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;

/**
 * One question with its answers, found in the user's Q&A log (v2/qa/log/me) or the public one; the
 * teacher it was asked of answers it here (POST qa/a).
 */
public class QaDetailActivity extends BaseFragmentActivity {

    /**
     * Nickname, avatar and point are stored as extras, but this screen itself reads only qaid.
     */
    public static Intent newIntent(Context context, String qaid, String nickname, String avatar, float point) {
        return new Intent(context, QaDetailActivity.class).putExtra("qaid", qaid).putExtra("nickname", nickname)
                .putExtra("avatar", avatar).putExtra("point", point);
    }

    /**
     * Marks the order as paid with a boolean extra; this screen reads only qaid.
     */
    public static Intent newIntentForPaid(Context context, String qaid) {
        return new Intent(context, QaDetailActivity.class).putExtra("qaid", qaid).putExtra("paid", true);
    }

    /**
     * Created in onCreate and written by show, which may run whenever either log reply or the
     * answer reply arrives.
     */
    TextView questionView;
    TextView answersView;
    EditText answerEdit;

    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a message with what 1 that carries the raw reply text is parsed; any other
            // message is dropped.
            if (msg.what != 1 || !(msg.obj instanceof String)) {
                return;
            }
            JsonElement data = JsonParser.parseString((String) msg.obj).getAsJsonObject().get("data");
            // Unwraps {data:{list:[…]}} to its array, so both reply shapes go through the same
            // loop.
            if (data != null && data.isJsonObject() && data.getAsJsonObject().has("list")) data = data.getAsJsonObject().get("list");
            if (data != null && data.isJsonArray()) {
                for (JsonElement e : data.getAsJsonArray()) {
                    show(e.getAsJsonObject());
                }
            } else if (data != null && data.isJsonObject()) {
                show(data.getAsJsonObject());
            }
        }
    };

    void show(JsonObject q) {
        // Entries without an id, or with another question's id, are skipped, so the replies can
        // arrive in any order. If both logs hold the question, the later reply overwrites the
        // views with the same entry.
        if (!q.has("id") || !q.get("id").getAsString().equals(getIntent().getStringExtra("qaid"))) {
            return;
        }
        questionView.setText(q.get("content").getAsString());
        StringBuilder answers = new StringBuilder();
        // Answers are joined one per line, and trim then drops the trailing newline, so three
        // answers give three lines with no blank line after them.
        for (JsonElement a : q.getAsJsonArray("answers")) {
            answers.append(a.getAsJsonObject().get("content").getAsString()).append('\n');
        }
        answersView.setText(answers.toString().trim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        questionView = new TextView(this);
        answersView = new TextView(this);
        answerEdit = new EditText(this);
        Button answer = new Button(this);
        answer.setText(R.string.reply);
        root.addView(questionView);
        root.addView(answersView);
        root.addView(answerEdit);
        root.addView(answer);
        setContentView(root);
        answer.setOnClickListener(v -> {
            // Blank or whitespace-only text sends nothing.
            String content = answerEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(content)) {
                // The reply goes to the same handler and changes the views only if it carries this
                // question's entry with its id.
                Api.getInstance().post("qa/a", new FormEncodingBuilder().add("id", getIntent().getStringExtra("qaid"))
                        .add("content", content).build(), handler);
                // The box is cleared as soon as the post is sent, before any reply comes back.
                answerEdit.setText("");
            }
        });
        // Both logs are requested without parameters, since the question may sit in either one.
        Api.getInstance().get("v2/qa/log/me", new ArrayList<PairMode>(), handler);
        Api.getInstance().get("v2/qa/log/public", new ArrayList<PairMode>(), handler);
    }
}

/*
 * Text submission screen for feedback and reports, labelled by the caller's "from" string.
 * createIntent packs the target id, type and label, and onCreate reads them back, titles the
 * screen with the label and sets a different hint for "举报". Submitting sends the text with the id
 * and type through Api.requestSendMessage. responseCallback handles the reply and closes the
 * screen with RESULT_OK on success.
 */
package me.evtatia.app.ui.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.net.Api;
import me.evtatia.app.ui.dialog.LoadingDialog;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.SimpleCallbackImp;

public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {
	private View backButton;
	private View submitButton;
	private TextView titleView;
	private EditText editor;
    private LoadingDialog loadingDialog;

	/**
	 * Default label, replaced in onCreate by the "from" extra.
	 */
	private String source = "反馈";
	private String feedbackId;
	private int feedbackType;
	/**
	 * Shared reply handler: the submit button is re-enabled on both outcomes, and the loading
	 * dialog is closed afterwards.
	 */
	private SimpleCallbackImp responseCallback = new SimpleCallbackImp() {

		@Override
		public void handleMessage(Message msg) {
			if (Api.isHttpResponseSuccess(FeedbackActivity.this, msg)) {
				submitButton.setEnabled(true);
				EvtaTiaUtils.toast(FeedbackActivity.this, source + "成功");
				setResult(RESULT_OK);
				finish();
			} else {
				// let the user retry after a failed submission
				submitButton.setEnabled(true);
			}

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
		}

	};

	/**
	 * The extras written here are read under the same keys in onCreate.
	 */
	public static Intent createIntent(Context context, String postId, int postType, String source) {
		return new Intent(context, FeedbackActivity.class)
            .putExtra("id", postId)
			.putExtra("type", postType)
			.putExtra("from", source);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clearFocusOnTouch = true;
		setContentView(R.layout.activity_feedback);

		backButton = findViewById(R.id.actionbar_back);
		submitButton = findViewById(R.id.submit);
		titleView = (TextView) findViewById(R.id.title);
		editor = (EditText) findViewById(R.id.editor);
        loadingDialog=new LoadingDialog(this);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

		feedbackId = getIntent().getStringExtra("id");
		feedbackType = getIntent().getIntExtra("type", 0);
		source = getIntent().getStringExtra("from");

        titleView.setText(this.source);
        if("举报".equalsIgnoreCase(source)){
            editor.setHint(R.string.say_something);
        }

	}

	@Override
	public void onClick(View view) {
        if (view.equals(submitButton)) {
            String content = editor.getText().toString();
            // A report with no text is sent with the label itself as its content, so an empty
            // editor never blocks a report. Other empty submissions do nothing.
            if("举报".equalsIgnoreCase(source) && TextUtils.isEmpty(content)){
                content = "举报";
            }

            if(!TextUtils.isEmpty(content) && checkNetwork(true)) {
                // The button stays disabled until the reply arrives, so the same text cannot be
                // sent twice meanwhile.
                submitButton.setEnabled(false);
                loadingDialog.show();
                Api.getInstance().requestSendMessage(feedbackId, feedbackType, content, responseCallback);
            }
		} else {
			finish();
		}
	}

}

/*
 * An app-update prompt built from cached version data. checkForUpdate looks up the cached body of
 * the start request using an MD5 of its full URL as the key. It parses that body, and when the
 * version map has a positive "up" value it builds a dialog carrying that map's "url" and "desc".
 * The dialog shows the description in a scrollable text view. Tapping update opens WebPageActivity
 * with the URL; the dialog dismisses on every button, even if starting the activity throws.
 */
package me.evtatia.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.model.Base;
import me.evtatia.app.model.Start;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.WebPageActivity;
import me.evtatia.app.utils.EvtaTiaUtils;
import me.evtatia.app.utils.Md5;
import me.evtatia.app.utils.ObjectCache;

public class UpdateAppDialog extends Dialog implements View.OnClickListener {
    private TextView updateButton;
    private TextView cancelButton;
    private View closeButton;
    private TextView progressText;
    private TextView contentText;
    private String url;
    private String description;

    /**
     * The url and description are set after the chained constructor returns but before onCreate,
     * which is where they are first read.
     */
    public UpdateAppDialog(Context context, String url, String description) {
        this(context, R.style.Theme_EvtaTia_Dialog_UpdateApp);
        this.url = url;
        this.description = description;
    }

    public UpdateAppDialog(Context context, int theme) {
        super(context, theme);

        // Touching outside does not close this dialog; only its three buttons do.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);
        contentText = (TextView) findViewById(R.id.content);
        updateButton = (TextView) findViewById(R.id.label1);
        closeButton = findViewById(R.id.label2);
        cancelButton = (TextView) findViewById(R.id.label3);
        progressText = (TextView) findViewById(R.id.progress);
        contentText.setText(description);
        // A plain TextView does not scroll on its own; the movement method lets a long description
        // be scrolled.
        contentText.setMovementMethod(new ScrollingMovementMethod());

        updateButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.equals(updateButton)) {
                getContext().startActivity(WebPageActivity.buildShareIntent(getContext(), url, description, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs for the update, close and cancel buttons alike, so the update button both opens
            // the page and closes the prompt.
            dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getWindow() != null) {
            if (isShowing())
                dismiss();// 强制取消dialog
        }
    }

    /**
     * 检查版本更新
     *
     * @return 没有缓存的版本信息或没有更新时返回null
     */
    public static UpdateAppDialog checkForUpdate(Context context) {
        // The cache key depends on the exact URL string, so a different query would miss the
        // cached entry.
        String startJsonUrl = Api.getFullUrl("start?type=1");
        String key = Md5.md5(startJsonUrl);
        ObjectCache cache = ObjectCache.getInstance(null);
        UpdateAppDialog dialog = null;
        String json;
        // With nothing cached, neither a dialog nor a toast appears; the caller just gets null.
        if (!TextUtils.isEmpty(json = cache.readString(key))) {
            Base<Start> base = Start.parse(json);
            Start start;
            if (base != null && base.getData() != null && (start = base.getData()) != null && start.getVersion() != null && start.getVersion().containsKey("up")) {
                // The toast appears only when cached data exists and has an "up" entry that is
                // zero or less.
                if ((Double) start.getVersion().get("up") > 0) {
                    dialog = new UpdateAppDialog(context,
                            (String) start.getVersion().get("url"), (String) start.getVersion().get("desc"));
                } else {
                    EvtaTiaUtils.toast(context, "没有新版本更新");
                }
            }
        }

        return dialog;
    }
}

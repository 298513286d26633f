/*
 * A panel for choosing the guitar play check time from 0 to 500 with a seek bar. The text view
 * shows the value live while dragging. The value is saved to AppSettings only when a drag ends on
 * a different value, and then the optional listener is told. The cancel button records that the
 * setting was handled, hides the panel and shows a toast the first time only.
 */
package me.evtatia.app.ui.activity.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.util.AppSettings;
import me.evtatia.app.util.ToastUtil;

public class GuitarPlayTimeCheckView extends RelativeLayout implements View.OnClickListener {
    private TextView checkTimeText;
    private View cancelButton;
    private SeekBar checkTimeSeekBar;
    private CheckTimeChangedListener checkTimeListener;

    public GuitarPlayTimeCheckView(Context context) {
        super(context);
        initView(context);
    }

    public GuitarPlayTimeCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_guitar_play_time_check, this, true);
        checkTimeText = (TextView) findViewById(R.id.tv_check_time);
        cancelButton = findViewById(R.id.btn_cancel);
        checkTimeSeekBar = (SeekBar) findViewById(R.id.check_time_seekbar);
        // The range is 0 to 500, and a stored value above 500 is clamped by the SeekBar when it is
        // set on the next line.
        checkTimeSeekBar.setMax(500);
        checkTimeSeekBar.setProgress(AppSettings.getGuitarPlayCheckTime());
        checkTimeText.setText(String.valueOf(checkTimeSeekBar.getProgress()));
        checkTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the progress at the start of a drag so the end of the drag can tell whether
            // anything changed. For example, dragging from 120 and back to 120 saves nothing and
            // fires no callback.
            private int lastProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                checkTimeText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() != lastProgress) {
                    AppSettings.setGuitarPlayCheckTime(seekBar.getProgress());
                    if (checkTimeListener != null) {
                        checkTimeListener.onCheckTimeChanged();
                    }
                }
            }
        });
        cancelButton.setOnClickListener(this);
        // Makes the whole panel clickable, so taps on it are consumed; those clicks match no case
        // in onClick and do nothing.
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                AppSettings.markCheckTimeSet();
                setVisibility(GONE);
                // The toast appears only once across runs, because the notified flag is saved
                // right after it is shown.
                if (!AppSettings.isCheckTimeNotified()) {
                    ToastUtil.showToast("可以在设置里开起节拍器校准");
                    AppSettings.markCheckTimeNotified();
                }
                break;
        }
    }

    public void setOnCheckTimeChangedListener(CheckTimeChangedListener listener) {
        this.checkTimeListener = listener;
    }

    public interface CheckTimeChangedListener{
        void onCheckTimeChanged();
    }
}

package me.evtatia.app.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.calmetro.evtatia.R;

/**
 * View which is used in the splash screen. It plays the bundled splash video,
 * always measures itself to the full screen size and consumes all touch events.
 */
public class SplashVideoView extends VideoView {

	private Uri mDefaultUri;

	public SplashVideoView(Context context) {
		this(context, null);
	}
	
	public SplashVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		// The android.resource URI addresses the raw resource by its numeric id under this app's
		// package.
		mDefaultUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.splash_video);
		setVideoURI(mDefaultUri);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Passes the full display size with EXACTLY, so the parent's specs are ignored and the
		// video's aspect ratio no longer constrains the view; the video may be stretched to fill
		// the screen.
		super.onMeasure(MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(metrics.heightPixels, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true consumes every touch, so taps never reach the VideoView's media
		// controller handling.
		return true;
	}
	
}

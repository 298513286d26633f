/*
 * A full-screen overlay that offers two tool entries, a metronome and a tuner. Its entry
 * animations are driven from onVisibilityChanged: showing it slides the container's children up
 * one after another, and hiding it drops them down in reverse order while the whole view fades
 * out. loadBackground blurs a bitmap on a separate thread and posts the result through
 * messageHandler. WrhHandleMessage then applies that result as the background. Any click hides the
 * overlay first; a click on a tool entry also pauses the player and opens that tool's activity.
 */
package me.evtatia.app.ui.activity.tool;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmetro.evtatia.R;

import java.lang.ref.WeakReference;

import me.evtatia.app.model.KickBackAnimator;
import me.evtatia.app.service.PlayerConnector;
import me.evtatia.app.util.BitmapUtil;
import me.evtatia.app.util.DisplayUtils;
import me.evtatia.app.util.LogUtil;
import me.evtatia.app.util.MessageListener;
import me.evtatia.app.util.WeakHandler;

public class ToolPopup extends LinearLayout implements View.OnClickListener, MessageListener {
	private RelativeLayout rlContainer;
	private LinearLayout llContainer;
	private int instrumentType =0;

	/**
	 * Held weakly, so the bitmap may be collected at any time; updateBackground checks get() for
	 * null before using it.
	 */
	private WeakReference<Bitmap> backgroundBitmap;

	/**
	 * Kept so onClick can start the tool activities.
	 */
	private Context context;

	public ToolPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflate(context, R.layout.layout_tool_popup, this);
		initViews();
	}

	public void setInstrumentType(int type){

		this.instrumentType = type;

	}

	/**
	 * The handler is built with this view, which implements MessageListener, so BlurThread's
	 * result comes back to WrhHandleMessage.
	 */
	private WeakHandler<ToolPopup> messageHandler = new WeakHandler<ToolPopup>(
			this);

	@Override
	public void WrhHandleMessage(final Message msg) {
		// The value 1 is the only code BlurThread sends; a message without a bitmap falls back to
		// a translucent dark color.
		if (msg.what==1){

			if (msg.obj==null){
				setBackgroundColor(Color.parseColor("#c0222222"));
			}else{
				setBitmapWeakReference((Bitmap)msg.obj);
			}


		}
	}

	/**
	 * Blurs off the UI thread by running blurBitmap twice, so the total downscale is scale
	 * squared. For example, with scale 6 a 1080x1920 source becomes 180x320 and then 30x53.
	 */
	public class BlurThread extends Thread {

		 Bitmap source;

		public BlurThread(Bitmap source) {
			super();
			this.source = source;
		}

		@Override
		public void run() {
			super.run();
			// For a null source no message is sent, and the background stays unchanged.
			if (source != null) {
				Message msg=	Message.obtain();
				msg.what = 1;
				msg.obj =  blurBitmap(blurBitmap(source));
				try {
					// An interrupt here is only printed, and the message is still sent.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Draws bmp into a bitmap that is 1/scale its size, with filtering, then passes it to
	 * BitmapUtil.blur and logs the elapsed time.
	 */
	private Bitmap blurBitmap(Bitmap bmp) {
		long current=System.currentTimeMillis();
		// Downscale factor, larger on high-density screens

				float scale = 6;
				// On screens denser than 2.45 the factor becomes the rounded square of the
				// density. For example, 3.0 gives 9 and 2.75 gives 8. Otherwise it stays 6.
				if (DisplayUtils.density> 2.45){
				 scale = Math.round(Math.pow(DisplayUtils.density,2));

			    }

		// Integer division truncates the size, and RGB_565 drops alpha. A source smaller than
		// scale in either dimension would ask createBitmap for a zero size.
		Bitmap  overlay = Bitmap.createBitmap((int)(bmp.getWidth()/scale),(int)(bmp.getHeight()/scale), Bitmap.Config.RGB_565);


		// Draw the source downscaled into the small bitmap, then blur it
		Canvas canvas = new Canvas(overlay);

		// Shifts the drawing by the view's left and top offsets in downscaled units; the scale
		// call that follows shrinks the source to fit the small bitmap.
		canvas.translate(-getLeft()/scale, getTop()/scale);
		canvas.scale(1/scale, 1/scale);
		Paint paint = new Paint();
		// Filtering smooths the bitmap as it is reduced, before the blur.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bmp, 0,0, paint);

		Bitmap blur =	BitmapUtil.blur(overlay,2,true);
		LogUtil.logErrorWithTag("blur___", "ScaleFactor" + scale+ "__take___"+(System.currentTimeMillis()-current)+"ms");
		return blur;

	}

	/**
	 * Both tool entries and the outer container send clicks to onClick. A click on the container
	 * matches no case there, so it only hides the overlay.
	 */
	private void initViews() {
		findViewById(R.id.rl_metronome).setOnClickListener(this);
		findViewById(R.id.rl_tuner).setOnClickListener(this);
		rlContainer = (RelativeLayout) findViewById(R.id.rl_container);
		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		rlContainer.setOnClickListener(this);
	}

	/**
	 * Created lazily on first use and reused after that.
	 */
	protected Animation slideInAnimation;
	protected Animation slideOutAnimation;
	protected Animation fadeOutAnimation;

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Reacts only to this view's own visibility, not to changes inherited from ancestors.
		if (this == changedView) {
			if (visibility == View.VISIBLE) {
				// show
				animateIn();
			} else {
				// hide(true) sets dismissing, which skips the exit animation.
				if (!dismissing) {
					animateOut();
				}
			}
		}
	}

	protected void animateIn() {
		if (slideInAnimation == null) {
			slideInAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			slideInAnimation.setDuration(240);
		}
		// The children are hidden at once and revealed one by one by animateChildrenIn, while
		// llContainer is shown right away.
		if (rlContainer != null && llContainer != null) {
			animateChildrenIn(rlContainer);
			llContainer.setVisibility( View.VISIBLE);
		}
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

	}

	/**
	 * llContainer slides down by its own height over 360 ms, the children drop away, and the whole
	 * view fades over 240 ms.
	 */
	protected void animateOut() {
		if (slideOutAnimation == null) {
			slideOutAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			slideOutAnimation.setDuration(360);
		}
		if (rlContainer != null && llContainer != null) {
			llContainer.startAnimation(slideOutAnimation);
			animateChildrenOut(rlContainer);
		}
		if (fadeOutAnimation == null) {
			fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
			fadeOutAnimation.setDuration(240);
		}
		this.startAnimation(fadeOutAnimation);
	}

	/**
	 * Set on every hide call and read on the next change to hidden.
	 */
	boolean dismissing = false;

	public boolean isShowing() {
		return (getVisibility() == View.VISIBLE);
	}

	/**
	 * Starts a new thread on each call; the background changes later, when the message arrives.
	 */
	public void loadBackground(Bitmap context){
	   new BlurThread(context).start();

	}
	public void show() {
		setVisibility(View.VISIBLE);

	}

	public void dismiss() {
		hide(false);
	}

	public void hide(boolean dismissing) {
		this.dismissing = dismissing;
		setVisibility( View.GONE);
	}

	/**
	 * Bound to the thread that builds the view, where the staggered child animations are posted.
	 */
	private Handler handler = new Handler();

	private void animateChildrenIn(final ViewGroup parentView) {
		for (int i = 0; i < parentView.getChildCount(); i++) {
			final View childAt = parentView.getChildAt(i);
			// view_c gets neither the animation nor the click listener.
			if (childAt.getId() != R.id.view_c) {
				childAt.setOnClickListener(this);
				// Each child stays invisible until its delayed start, so it never shows at its
				// resting spot before sliding. The delay is 32 ms times its index: child 0 starts
				// at once and child 3 at 96 ms.
				childAt.setVisibility(View.INVISIBLE);
				this.handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						childAt.setVisibility(View.VISIBLE);
						// Moves the child up from 600 px below its place over 300 ms, using
						// KickBackAnimator as the evaluator.
						ValueAnimator anim = ObjectAnimator.ofFloat(childAt,
								"translationY", new float[] {600, 0 });
						anim.setDuration(300);
						KickBackAnimator kickBackAnimator = new KickBackAnimator();
						kickBackAnimator.setDuration(160);
						anim.setEvaluator(kickBackAnimator);
						anim.start();
					}
				}, 32 * i);
			}
		}
	}

	private void animateChildrenOut(final ViewGroup parentView) {
		for (int i = 0; i < parentView.getChildCount(); i++) {
			final View childAt = parentView.getChildAt(i);
			if (childAt.getId() != R.id.view_c) {
				// The click listener is set again here, the same as in animateChildrenIn.
				childAt.setOnClickListener(this);
				this.handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						childAt.setVisibility(View.VISIBLE);
						ValueAnimator anim = ObjectAnimator.ofFloat(childAt,
								"translationY", new float[] { 0, 600 });
						anim.setDuration(200);
						KickBackAnimator kickBackAnimator = new KickBackAnimator();
						kickBackAnimator.setDuration(100);
						anim.setEvaluator(kickBackAnimator);
						anim.start();
					}
				}, 30 * (parentView.getChildCount() - i - 1));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Hides with the exit animation, since dismissing is false, before any activity starts.
		hide(false);
		switch (v.getId()) {
		case R.id.rl_tuner:
			PlayerConnector.newInstance(null).setPaused(true);
			// The true orientation extra makes ToolTunerActivity use its portrait layout.
			context.startActivity(new Intent(context, ToolTunerActivity.class).putExtra("orientation",true));
			break;
		case R.id.rl_metronome:
			PlayerConnector.newInstance(null).setPaused(true);
			context.startActivity(new Intent(context,ToolMetronomeActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Wraps the bitmap weakly and applies it at once.
	 */
	public void setBitmapWeakReference(Bitmap bitmap) {
		this.backgroundBitmap = new WeakReference<Bitmap>(bitmap);
		updateBackground();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void updateBackground() {
		if (this.backgroundBitmap != null
				&& this.backgroundBitmap.get() != null) {
			// API levels above 15 use setBackground with a resource-aware drawable; older ones use
			// the deprecated setter.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				setBackground(new BitmapDrawable(getResources(), backgroundBitmap.get()));
			} else {
				setBackgroundDrawable(new BitmapDrawable((backgroundBitmap.get())));
			}
		}
	}

}

/*
 * Draws five rounded vertical bars spaced across the view, each scaled vertically by its own
 * animator that pulses from 1 down to 0.3 and back every 900 ms, forever. The animators are
 * created and started once, on the first layout, with staggered delays so the bars move as a
 * symmetric wave from the middle outward. Afterwards attach, detach and visibility changes start,
 * cancel or end them through setAnimationStatus, and each animation update writes a scale into
 * scaleYFloats and requests a redraw.
 */
package me.evtatia.app.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MusicIndicator extends View {
	public static final float SCALE = 1f;
	/**
	 * One scale per bar, written by the animators and read by onDraw; until the first update every
	 * bar has zero height.
	 */
	float[] scaleYFloats = new float[] {0f, 0f, 0f, 0f, 0f};
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mHasAnimation;
	private List<Animator> mAnimators;
	
	public MusicIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);mPaint.setColor(Color.parseColor("#2ecc71"));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Before the first layout mAnimators is null, so this does nothing; on a later attach it
		// restarts the existing animators.
		if (getVisibility() == VISIBLE) {
			setAnimationStatus(AnimStatus.START);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setAnimationStatus(AnimStatus.CANCEL);
	}


	@Override
	public void setVisibility(int visibility) {
		// Acts only on a real change: hidden states end the animators and becoming visible starts
		// them again.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
			if (visibility == GONE || visibility == INVISIBLE) {
				setAnimationStatus(AnimStatus.END);
			} else {
				setAnimationStatus(AnimStatus.START);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The flag keeps the animators from being rebuilt on later layouts; they start at once in
		// createAnimation, whatever the visibility.
		if (!mHasAnimation) {
			mHasAnimation = true;
			applyAnimation();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division, e.g. width 110 gives bars 10 wide centred at 15, 35, 55, 75 and 95.
		float rectWidth = getWidth() / 11;
		float height = getHeight() / 2;
		for (int i = 0; i < 5; i++) {
			canvas.save();
			float translateX = (i * 2 + 2) * rectWidth - rectWidth/2.0f;
			canvas.translate(translateX, height);//1,3,5,7,9
			
			// Scaling happens around the vertical centre reached by the translate, so bars shrink
			// toward the middle.
			canvas.scale(1, scaleYFloats[i]);
			// A half-height of getHeight() / 2.5 makes a full-scale bar 80% of the view's height,
			// e.g. ±20 for a height of 50.
			canvas.drawRoundRect(
					new RectF(-rectWidth/2.0f, -getHeight()/ 2.5f, 
							rectWidth/2.0f, getHeight()/ 2.5f), 
							5, 5, mPaint);
			canvas.restore();
		}
	}		
	
	public enum AnimStatus {
	    START, END, CANCEL;
	  }
	
	/**
	 * Does nothing before the first layout; START starts only animators not running, END and
	 * CANCEL act only on running ones.
	 */
	public void setAnimationStatus(AnimStatus status) {
	    if (mAnimators != null) {
	      int size = mAnimators.size();
	      for (int i = 0; i < size; i++) {
	        Animator animator = mAnimators.get(i);
	        boolean isRunning = animator.isRunning();
	        switch (status) {
	          case START:
	            if (!isRunning) {
	              animator.start();
	            }
	            break;
	          case END:
	            if (isRunning) {
	              animator.end();
	            }
	            break;
	          case CANCEL:
	            if (isRunning) {
	              animator.cancel();
	            }
	          default:
	            break;
	        }
	      }
	    }
	  }
	private void applyAnimation() {
	    mAnimators = createAnimation();
	  }
	
	private List<Animator> createAnimation() {
	    List<Animator> animators = new ArrayList<>();
	    // The middle bar starts first, its neighbours 250 ms later and the outer pair 500 ms
	    // later, which makes the wave symmetric.
	    long[] delayTimes = {500, 250, 0, 250, 500 };
	    for (int i = 0; i < 5; i++) {
	    	ValueAnimator animator = ValueAnimator.ofFloat(SCALE, SCALE*0.3f, SCALE);
			animator.setDuration(900);
			// 无限循环
			animator.setRepeatCount(ValueAnimator.INFINITE);
	      // Each listener needs its own final copy of the loop index to write the right slot.
	      final int index = i;
	      animator.setStartDelay(delayTimes[i]);
	      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override public void onAnimationUpdate(ValueAnimator animation) {
	          scaleYFloats[index] = (Float) animation.getAnimatedValue();
	          // Requests a redraw so onDraw picks up the new scale.
	          postInvalidate();
	        }
	      });
	      animator.start();
	      animators.add(animator);
	    }
	    return animators;
	}
}

/*
 * Draws an animated image inline in text: a handler loop advances the wrapped drawable, which must
 * be a FrameAnimation, and both size and draw use whatever frame is current.
 */
package me.evtatia.app.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.style.DynamicDrawableSpan;

public class AnimatedDrawableSpan extends DynamicDrawableSpan {

	private Drawable drawable;

	public AnimatedDrawableSpan(Drawable drawable) {
		this.drawable = drawable;
		
		// new Handler() binds to the constructing thread's looper; each tick advances one frame
		// and reposts itself after that frame's duration, indefinitely.
		Handler handler = new Handler();
		final Runnable timeUpdateRunnable = new Runnable() {
			@Override
			public void run() {
				((FrameAnimation)drawable).advance();
	            handler.postDelayed(this, ((FrameAnimation)drawable).getCurrentDuration());
			}
		};
		handler.post(timeUpdateRunnable);
	}
	
	@Override
	public Drawable getDrawable() {
		return ((FrameAnimation)drawable).getCurrentFrame();
	}
	
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		
	    Rect r = getDrawable().getBounds();
	    
	    if (fm != null) {
	        // The frame sits entirely above the baseline: a frame whose bounds bottom is 40 gives
	        // an ascent and top of -40.
	        fm.ascent = - r.bottom;
	        fm.descent = 0;
	        
	        fm.top = fm.ascent;
	        fm.bottom = 0;
	    }
	    
		return r.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();

		// Aligns the frame's bottom with the line bottom, then raises it by the font descent for
		// baseline alignment.
		int transY = bottom - b.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
		    transY -= paint.getFontMetricsInt().descent;
		}
		
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

}

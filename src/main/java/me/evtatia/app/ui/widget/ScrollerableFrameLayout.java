/*
 * Frame layout whose content slides sideways under a horizontal drag by changing scrollX, exposing
 * a strip of width scrollDestinationWidth on its right, and snaps open or shut on release.
 * onTouchEvent drives everything: DOWN records the origin and notifies the listener, MOVE
 * classifies the gesture once and sets the scroll, and UP animates destinationX. The animator
 * reaches the view through the property name, calling setDestinationX each frame. scrolledOpen
 * carries the open state from one gesture to the next.
 */
package me.evtatia.app.ui.widget;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ScrollerableFrameLayout extends FrameLayout {

	float downX;
	float downY;
	private boolean dragging;
	private boolean horizontalScroll;
	private boolean scrolledOpen;
	private boolean movingRight;

	private TouchListener touchListener;

	private ObjectAnimator scrollAnimator;

	private float scrollDestinationWidth;

	private float destinationX;

	public boolean onTouchEvent(MotionEvent event) {

		// Forward event
		boolean retVal = super.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			if (touchListener != null)
				touchListener.onTouchDown(this);
			if (scrolledOpen) {
				// While open, a touch is claimed only left of the shifted content's edge, e.g.
				// width 300 and scrollX 80 claim x below 220.
				retVal = x < getMeasuredWidth() - getScrollX();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			float differenceX = x - downX;
			float differenceY = y - downY;
			float allowedDragRadius = 20;

			// Radius filter
			if (!dragging
					&& (Math.pow((x - downX), 2) + Math.pow((y) - downY, 2) > Math
							.pow(allowedDragRadius, 2))) {
				// Direction is decided once, after the finger leaves a 20-pixel radius, and kept
				// until UP: dx 30 and dy 15 is horizontal because 30 > 22.5.
				horizontalScroll = Math.abs(differenceX) > (Math
						.abs(differenceY) * 1.5f);
				dragging = true;
			}

			// filter horizontal scroll
			if (dragging && horizontalScroll) {
				onInterceptTouchEvent(event);

				movingRight = differenceX >= 0;
				if (movingRight) {
					// Moving right
					if (scrolledOpen) {
						// Scroll back left
						if (Math.abs(differenceX) <= scrollDestinationWidth) {
							// Closing from open shrinks the scroll linearly, e.g. width 120
							// dragged 50 right gives 70; past the width it clamps at 0.
							setDestinationX(Math.abs(scrollDestinationWidth
									- Math.abs(differenceX)));
						} else {
							setDestinationX(0);
						}
						retVal = true;
					}
				}

				else {
					// Moving left
					if (scrolledOpen) {
						// Right some more
						setDestinationX((float) (scrollDestinationWidth + Math
								.sqrt(Math.abs(differenceX)) * 10));
					} else {
						// Check abs difference
						if (Math.abs(differenceX) <= scrollDestinationWidth) {
							setDestinationX(Math.abs(differenceX));
						} else {
							// Past the strip width the overshoot grows only with the square root:
							// width 120 dragged 156 left gives 120 + sqrt(36) * 10 = 180.
							setDestinationX((float) (scrollDestinationWidth + Math
									.sqrt(Math.abs(differenceX)
											- (scrollDestinationWidth)) * 10));
						}

					}
					retVal = true;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (dragging) {
				// The snap starts from the actual scroll; beyond half the width it opens, e.g.
				// width 120 with scrollX 70 animates to 120, while 50 animates to 0.
				destinationX = getScrollX();

				if (scrollAnimator == null)
					scrollAnimator = getScrollAnim();
				// Decides whether to scroll left or right
				if (Math.abs(destinationX) > scrollDestinationWidth / 2) {
					scrolledOpen = true;
					animateScroll(scrollAnimator, destinationX,
							scrollDestinationWidth);
				} else {
					animateScroll(scrollAnimator, destinationX, 0);
					scrolledOpen = false;
				}
				dragging = false;
				retVal = true;
			}
			break;
		}

		return retVal;
	}

	private void animateScroll(ObjectAnimator animator, float from,
			float destination) {
		animator.setFloatValues(from, destination);
		animator.start();
	}

	/**
	 * Created once on the first release and reused; setFloatValues replaces the range before each
	 * 50 ms run.
	 */
	private ObjectAnimator getScrollAnim() {
		ObjectAnimator animator = new ObjectAnimator();
		animator.setTarget(this);
		animator.setDuration(50);
		animator.setPropertyName("destinationX");
		return animator;
	}

	/**
	 * Called on every ACTION_DOWN, before the open-state check.
	 */
	public interface TouchListener {
		public void onTouchDown(ScrollerableFrameLayout layout);
	}

	// ------------- Interface ---------------------
	public float getDestinationX() {
		return destinationX;
	}

	/**
	 * The float is kept for the animator's getter, while the scroll itself is truncated to whole
	 * pixels.
	 */
	public void setDestinationX(float destinationX) {
		this.destinationX = destinationX;
		setScrollX((int) destinationX);
	}

	public void setmOnTouchListner(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public void setScrollDestinationWidth(float scrollDestinationWidth) {
		this.scrollDestinationWidth = scrollDestinationWidth;
	}

	protected ScrollerableFrameLayout() {
		super(null);
	}

}

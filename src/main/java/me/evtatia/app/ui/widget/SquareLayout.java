/*
 * Relative layout forced square: it measures itself once, picks one side, and remeasures with that
 * side as an exact size for both dimensions.
 */
package me.evtatia.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout{

	public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a zero minimum this gives the spec size under AT_MOST or EXACTLY and 0 when
		// UNSPECIFIED.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec); 
		int heightMode = MeasureSpec.getMode(heightMeasureSpec); 
		// The height is the side only when it is exact and the width is not, e.g. width at most
		// 400 and height exactly 300 gives 300 by 300; every other case uses the width.
		if(!(widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
		} else {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
		}
		// Passing the width spec twice makes RelativeLayout measure itself and its children to
		// equal sides.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);  
	}

}

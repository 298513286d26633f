/*
 * A FrameLayout that measures itself as a square by passing one of its two incoming measure specs
 * as both width and height. SquareType picks which spec: Width and Height use that side, Min the
 * one with the smaller size and Max the larger; Max is the default.
 */
package me.evtatia.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GridSquareFragment extends FrameLayout {
    private SquareType type = SquareType.Max;

    public GridSquareFragment(Context context) {
        super(context);
    }

    public GridSquareFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridSquareFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public GridSquareFragment(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = type.getMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        // The chosen spec's mode applies to both sides along with its size.
        super.onMeasure(spec, spec);
    }

    public enum SquareType {
        Width {
            @Override int getMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
                return widthMeasureSpec;
            }
        },
        Height {
            @Override int getMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
                return heightMeasureSpec;
            }
        },
        Min {
            @Override int getMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
                // E.g. width 300 and height 500 give -200, which is at most 0, so the width spec
                // wins and the view is 300 by 300; equal sizes also pick width.
                return MeasureSpec.getSize(widthMeasureSpec) - MeasureSpec.getSize(heightMeasureSpec) <= 0 ? widthMeasureSpec : heightMeasureSpec;
            }
        },
        Max {
            @Override int getMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
                // Same inputs pick the height spec, giving 500 by 500; equal sizes pick height.
                return MeasureSpec.getSize(widthMeasureSpec) - MeasureSpec.getSize(heightMeasureSpec) <= 0 ? heightMeasureSpec : widthMeasureSpec;
            }
        };

        abstract int getMeasureSpec(int widthMeasureSpec, int heightMeasureSpec);
    }
}

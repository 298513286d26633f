/*
 * Inflates a divider row and restyles it on each bind from a fixed set of color-and-height styles.
 * Each style resolves its color resource and its dp height to concrete values once, in the enum
 * constructor, through the application instance's resources.
 */
package me.evtatia.app.ui.adapter.holder;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmetro.evtatia.R;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.DisplayUtils;

public class DividerViewHolder extends RecyclerView.ViewHolder {
    final ImageView divider;

    public DividerViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_album_group_divider, parent, false));
        divider = (ImageView) itemView.findViewById(R.id.divider);
    }

    public static enum DividerStyle {
        DIVIDER_F4_8DP(R.color.divider_line__color_f4, 8),
        DIVIDER_TP_8DP(R.color.divider_line__color_transparent, 8),
        DIVIDER_TP_40DP(R.color.divider_line__color_transparent, 60),
        DIVIDER_EE_8DP(R.color.divider_line__color_ee, 8),
        DIVIDER_E7_1DP(R.color.divider_line__color_e7, 1);
        final int color;
        final int heightPx;

        DividerStyle(int colorId, int height) {
            // Resolved while the enum constants are built, so the application instance must exist
            // before DividerStyle is first used.
            Resources res = EvtaTiaApplication.getInstance().getResources();
            this.color = res.getColor(colorId);
            // Stores the height in pixels, computed once per style from the dp value given above.
            this.heightPx = DisplayUtils.dpToPx(height);
        }
    }

    public void bind(DividerStyle style) {
        divider.setBackgroundColor(style.color);
        // Changes the existing layout params in place; no layout request is made here, so the new
        // height takes effect at the row's next layout pass.
        divider.getLayoutParams().height = style.heightPx;
    }
}

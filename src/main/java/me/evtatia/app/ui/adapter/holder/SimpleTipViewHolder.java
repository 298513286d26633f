/*
 * Holds a single tip text view; bindTip only sets its text, so all other styling comes from the
 * layout.
 */
package me.evtatia.app.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

public class SimpleTipViewHolder extends RecyclerView.ViewHolder {
    TextView tipText;

    public SimpleTipViewHolder(View itemView) {
        super(itemView);
        tipText = (TextView) itemView.findViewById(R.id.simple_tip_text);
    }


    public void bindTip(String text) {
        tipText.setText(text);
    }
}

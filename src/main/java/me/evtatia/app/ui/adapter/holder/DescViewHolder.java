/*
 * Shows one description text and sends clicks on it to the listener given at bind time, replacing
 * any listener from an earlier bind.
 */
package me.evtatia.app.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

public class DescViewHolder extends RecyclerView.ViewHolder {
    private TextView descView;

    public DescViewHolder(View itemView) {
        super(itemView);
        descView = (TextView) itemView.findViewById(R.id.desc);
    }

    public void bind(String desc, View.OnClickListener listener) {
        descView.setText(desc);
        descView.setOnClickListener(listener);
    }
}

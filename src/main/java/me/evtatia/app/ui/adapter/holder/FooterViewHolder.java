/*
 * Wraps the row view in a FooterForRecycler tied to the given list and sets the refresh listener
 * once, at construction; the footer is exposed as a public field.
 */
package me.evtatia.app.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import me.evtatia.app.widget.FooterForRecycler;
import me.evtatia.app.widget.refresh.OnRefreshListener;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    public final FooterForRecycler footer;

    public FooterViewHolder(View itemView, RecyclerView recyclerView, OnRefreshListener listener) {
        super(itemView);
        footer = new FooterForRecycler(recyclerView, itemView);
        footer.setOnRefreshListener(listener);
    }
}

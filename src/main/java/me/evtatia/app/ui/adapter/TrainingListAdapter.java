package me.evtatia.app.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.TextView;

import me.evtatia.app.model.NewbeeClass;
import me.evtatia.app.model.NewbeePart;

/**
 * The beginner course, one row per part: its title and, by type, the text (1), the song (2) or
 * the exercises (3) under it.
 */
public class TrainingListAdapter extends RecyclerView.Adapter<TrainingListAdapter.Holder> {

    private final Context context;
    private SparseArray<NewbeeClass> items = new SparseArray<>();

    public TrainingListAdapter(Context context) {
        this.context = context;
    }

    public void setData(SparseArray<NewbeeClass> items) {
        this.items = items == null ? new SparseArray<NewbeeClass>() : items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setPadding(32, 24, 32, 24);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        NewbeeClass item = items.valueAt(position);
        StringBuilder text = new StringBuilder(item.name == null ? "" : item.name);
        if (item.type == 1 && !TextUtils.isEmpty(item.value)) {
            text.append('\n').append(item.value);
        } else if (item.type == 3 && item.classes != null) {
            for (NewbeePart part : item.classes)
                text.append("\n  ").append(part.getCourseName());
        }
        holder.text.setText(text);
        holder.text.setTypeface(null, item.type == 0 ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView itemView) {
            super(itemView);
            text = itemView;
        }
    }
}

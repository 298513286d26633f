/*
 * Flattens a SparseArray of NewbeeClass sections into rows of {view type, text}, so the
 * RecyclerView sees one title row per section followed by its text lines. setClasses rebuilds the
 * rows and redraws. The type stored in each row picks the layout in onCreateViewHolder and the
 * TextView id in onBindViewHolder.
 */
package me.evtatia.app.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.NewbeeClass;
import me.evtatia.app.model.NewbeePart;

/**
 * The beginner course (NewPlayerTrainingActivity): each section's name as a title row, then its
 * content: the text (type 1), the song (type 2) or one row per exercise (type 3).
 */
public class TrainingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types, stored as element 0 of each row.
     */
    private static final int TITLE = 0, LINE = 1;

    private final Activity activity;
    /**
     * Each entry is {Integer view type, String text}; onBindViewHolder casts element 1 to String.
     */
    private final List<Object[]> rows = new ArrayList<>();

    public TrainingListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setClasses(SparseArray<NewbeeClass> classes) {
        rows.clear();
        // valueAt walks the sections in ascending key order. A null classes array gives no rows,
        // and null sections are skipped.
        for (int i = 0; classes != null && i < classes.size(); i++) {
            NewbeeClass item = classes.valueAt(i);
            if (item == null) continue;
            rows.add(new Object[]{TITLE, item.name});
            // Any other type, type 2 without a song or type 3 without parts adds only the title
            // row. Example: a type 3 section with two non-null parts adds three rows.
            if (item.type == 1) {
                rows.add(new Object[]{LINE, item.value});
            } else if (item.type == 2 && item.song != null) {
                rows.add(new Object[]{LINE, item.song.getCourseName()});
            } else if (item.type == 3 && item.classes != null) {
                for (NewbeePart part : item.classes) {
                    if (part != null) rows.add(new Object[]{LINE, part.getCourseName()});
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return (Integer) rows.get(position)[0];
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(viewType == TITLE ? R.layout.adapter_album_part_title
                : R.layout.adapter_simple_text, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The id follows the view type, because the two layouts name their TextView differently.
        TextView text = (TextView) holder.itemView.findViewById(getItemViewType(position) == TITLE ? R.id.part_title : R.id.simple_text);
        text.setText((String) rows.get(position)[1]);
    }
}

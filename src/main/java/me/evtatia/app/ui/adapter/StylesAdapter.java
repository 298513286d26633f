/*
 * Keeps its own copy of a Classis list and turns each entry into a grid cell inflated from
 * course_grid_item, reusing convert views. setClasses replaces that copy and redraws the grid.
 */
package me.evtatia.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.model.Classis;

/**
 * The style grid of the songs tab: one cell per Classis, its icon (resId) over its name.
 * getItem gives the Classis of a cell.
 */
public class StylesAdapter extends BaseAdapter {

    private final List<Classis> classes = new ArrayList<>();

    public void setClasses(List<Classis> classes) {
        this.classes.clear();
        // A null list empties the grid instead of keeping the previous classes.
        if (classes != null) this.classes.addAll(classes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Classis getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.course_grid_item, parent, false);
        }
        // Icon, text and colour are set on every call, because a reused cell still shows its
        // previous entry.
        Classis classis = classes.get(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(classis.getResId());
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(classis.getName());
        name.setTextColor(classis.getColorResId());
        return convertView;
    }
}

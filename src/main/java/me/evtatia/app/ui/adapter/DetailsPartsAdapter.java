/*
 * Shows a course's parts as numbered rows, each with an index check box, a lock icon, the part
 * name and an optional text from the titles map. setParts stores the parts together with that map,
 * whose keys are 1-based row numbers as strings, and derives nextIndex from it. A row is marked,
 * with its box checked and its lock selected, when it is the first row, the row numbered
 * nextIndex, or any row that has a key in the map. Dividers are hidden above the first row and
 * below the last.
 */
package me.evtatia.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import me.evtatia.app.model.Part;

/**
 * 吉它课程详情->列表布局
 */
public class DetailsPartsAdapter extends BaseAdapter {

    /**
     * Keyed by 1-based row number in decimal; may be null.
     */
    private Map<String, String> titles;
    private int nextIndex;
    private List<Part> parts;

    public void setParts(List<Part> parts, Map<String, String> titles) {
        // Null or empty parts are ignored, leaving the earlier parts, titles and nextIndex in
        // place.
        if (parts == null || parts.isEmpty())
            return;
        this.parts = parts;
        this.titles = titles;
        // nextIndex is one past the largest title key. Keys are compared as numbers, so with keys
        // "2" and "10" the max is 10 and nextIndex becomes 11. A non-numeric key throws
        // NumberFormatException.
        this.nextIndex = this.titles == null || this.titles.isEmpty() ? 0
                : maxKey(this.titles) + 1;
        notifyDataSetChanged();
    }

    private static int maxKey(Map<String, String> titles) {
        // Starting at MIN_VALUE lets any parsed key win; the caller passes only non-empty maps, so
        // the sentinel is never returned.
        int max = Integer.MIN_VALUE;
        for (String key : titles.keySet()) {
            max = Math.max(max, Integer.parseInt(key));
        }
        return max;
    }

    @Override
    public int getCount() {
        return parts == null ? 0 : parts.size();
    }

    @Override
    public Object getItem(int position) {
        return parts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_details_part, parent,
                    false);
            holder = new PartItemHolder();
            holder.lockIcon = convertView.findViewById(R.id.lock);
            holder.topDivider = convertView.findViewById(R.id.divider1);
            holder.bottomDivider = convertView.findViewById(R.id.divider2);
            holder.indexCheckBox = (CheckBox) convertView.findViewById(R.id.label1);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.titleView = (TextView) convertView.findViewById(R.id.title1);
            convertView.setTag(holder);
        } else {
            holder = (PartItemHolder) convertView.getTag();
        }
        Part part = parts.get(position);
        // Rows are numbered from 1, so position 0 shows "1".
        holder.indexCheckBox.setText(String.valueOf(position + 1));
        holder.nameView.setText(part.getTitle());
        // Example: keys "1" and "3" give nextIndex 4, so rows 1, 3 and 4 are marked and rows 2 and
        // 5 onward are not; row 4 has no key, so its title lookup yields null.
        if (position == 0 || nextIndex == position + 1 || (titles != null && titles.containsKey(String.valueOf(position + 1)))) {
            holder.titleView.setText(titles == null ? "" : titles.get(String.valueOf(position + 1)));
            holder.indexCheckBox.setChecked(true);
            holder.lockIcon.setSelected(true);
        } else {
            holder.titleView.setText("");
            holder.lockIcon.setSelected(false);
            holder.indexCheckBox.setChecked(false);
        }

        // With a single row, the position 0 branch applies, hiding its top divider and showing the
        // bottom one.
        if (position == 0) {
            holder.topDivider.setVisibility(View.INVISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else if (position == getCount() - 1) {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.topDivider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class PartItemHolder {
        View topDivider;
        View bottomDivider;
        View lockIcon;
        CheckBox indexCheckBox;
        TextView nameView;
        TextView titleView;
    }

}

/*
 * Grid adapter for a page of face strings that adds one extra cell, a delete button, after the
 * items; that cell has no text, so getItem returns null for it.
 */
package me.evtatia.app.ui.widget.face_edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.List;

public class FaceItemAdapter extends BaseAdapter {

    private List<String> items;

    private Context context;

    public FaceItemAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public int getCount() {
        // One more than the item count: 20 faces give 21 cells, with position 20 being the delete
        // cell.
        return items.size() + 1;
    }

    public String getItemText(int position) {
        return position < items.size() ?
                items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new cell is inflated on each call, and the text branch requires the layout root to be
        // a TextView.
        View item = LayoutInflater.from(context)
                .inflate(R.layout.item_face_select_item, parent, false);

        if (position == getCount() - 1) {
            item.setBackgroundResource(R.drawable.icon_editor_delete);
        } else {
            ((TextView) item).setText(getItemText(position));
        }

        return item;
    }
}

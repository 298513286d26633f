/*
 * A list adapter whose rows are a flat list of type-and-data pairs, so each row's view type is
 * stored with its data. getItemCount is just the list size; it adds no footer row, so a footer
 * must be put in items like any other row. Subclasses fill items and say how to clear them.
 */
package me.evtatia.app.ui.adapter.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.LogUtil;

public abstract class TypedListAdapter extends SwipeLoadAdapter {

    protected final List<TypedItem> items = new ArrayList<>();

    public TypedListAdapter() {
        super();
    }

    public TypedListAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    /**
     * Returns the row's raw data object, and List.get throws for a position outside the list.
     */
    public Object getItem(int position) {
        return items.get(position).data;
    }

    @Override
    public int getItemViewType(int position) {
        int ret;
        // A null entry is logged and treated as type 0 instead of throwing.
        if (items.get(position) != null) {
            ret = items.get(position).type;
        } else {
            LogUtil.logInfo("position " + position);
            ret = 0;
        }
        return ret;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TypedItem {

        public final int type;
        public final Object data;

        private TypedItem(int type, Object data) {
            this.type = type;
            this.data = data;
        }

        /**
         * The only way to build a TypedItem, because the constructor is private.
         */
        public static TypedItem create(int type, Object data) {
            return new TypedItem(type, data);
        }
    }

    public abstract void clearItems();

}

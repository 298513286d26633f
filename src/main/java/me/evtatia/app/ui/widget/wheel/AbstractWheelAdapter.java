/*
 * Turns a subclass's item count and item texts into wheel rows, and keeps the observers that a
 * wheel registers. WheelView registers itself through setViewAdapter. It asks getView for each
 * index it draws and getDropDownView for the blank rows past the ends, and it hands back the row
 * it used last time so that row can be reused. After changing its items, a subclass calls
 * notifyDataChangedEvent, which makes each registered wheel drop its cached rows and measure
 * again.
 */
package me.evtatia.app.ui.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel adapter of text rows: each row is the given item layout (or a plain TextView when it is
 * 0) whose text view (the given id, or the row itself when it is 0) shows getItemText(index).
 */
public abstract class AbstractWheelAdapter implements WheelAdapter {
    protected final Context context;
    protected final LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /**
     * Neither this setter nor setItemTextResource sends a change event, so rows a wheel already
     * holds keep their old layout until it rebuilds them.
     */
    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public int getCount() {
        return getItemsCount();
    }

    @Override
    public View getView(int index, View contentView, ViewGroup parent) {
        // WheelView skips a null row when drawing, so an index past the items just leaves its slot
        // empty.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (contentView == null) {
            contentView = createView(parent);
        }
        // With id 0 the row itself must be a TextView; otherwise the layout must hold a TextView
        // with that id.
        TextView textView = itemTextResourceId == 0 ? (TextView) contentView
                : (TextView) contentView.findViewById(itemTextResourceId);
        CharSequence text = getItemText(index);
        textView.setText(text == null ? "" : text);
        return contentView;
    }

    /**
     * A blank row of the item layout, shown above the first and below the last item of a wheel
     * that is not cyclic.
     */
    @Override
    public View getDropDownView(View contentView, ViewGroup parent) {
        if (contentView == null) {
            contentView = createView(parent);
        }
        TextView textView = itemTextResourceId == 0 ? (TextView) contentView
                : (TextView) contentView.findViewById(itemTextResourceId);
        textView.setText("");
        return contentView;
    }

    private View createView(ViewGroup parent) {
        if (itemResourceId == 0) {
            TextView view = new TextView(context);
            view.setGravity(android.view.Gravity.CENTER);
            view.setTextSize(18);
            // setTextSize(float) counts in sp, while these padding values are raw pixels.
            view.setPadding(0, 12, 0, 12);
            return view;
        }
        return inflater.inflate(itemResourceId, parent, false);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        // A copy is walked so that an observer may unregister itself from inside onChanged.
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }
}

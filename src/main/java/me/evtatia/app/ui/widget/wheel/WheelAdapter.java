/*
 * Adapter contract for a wheel widget: supplies the item count, a view per index, a drop-down
 * view, and registration of data-change observers.
 */
package me.evtatia.app.ui.widget.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelAdapter {

	View getDropDownView(View contentView, ViewGroup parent);

	View getView(int index, View contentView, ViewGroup parent);

	int getCount();

	void unregisterDataSetObserver(DataSetObserver observer);

	void registerDataSetObserver(DataSetObserver observer);
	
}

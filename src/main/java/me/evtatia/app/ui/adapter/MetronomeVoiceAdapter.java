/*
 * Lists metronome tones by generated names and marks the row at selectedIndex with a flag icon.
 */
package me.evtatia.app.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

public class MetronomeVoiceAdapter extends BaseAdapter {
	
	/**
	 * The row count is the length of toneData[0], so a 2x5 array gives five rows; this adapter
	 * reads only that length.
	 */
	private final int[][] toneData;
	private FragmentActivity activity;
	private int selectedIndex;
	
	public MetronomeVoiceAdapter(FragmentActivity activity, int[][] data) {
		selectedIndex = 0;
		this.toneData = data;
		this.activity = activity;
	}
	
	/**
	 * This does not redraw; the flag moves the next time the list refreshes.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	@Override
	public int getCount() {
		return toneData[0].length;
	}
	
	public String getToneName(int position) {
		// Names are 1-based, so position 0 gives Tone1 and position 4 gives Tone5.
		return "Tone" + (position + 1);
	}

	@Override
	public Object getItem(int position) {
		return getToneName(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ToneViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.adapter_metronome_voice, parent, false);
			holder = new ToneViewHolder();
			holder.flagView = (ImageView) convertView
					.findViewById(R.id.item_flag);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ToneViewHolder) convertView.getTag();
		}
		
		holder.nameText.setText(getToneName(position));
		// The flag shows only on the selected row, which is row 0 until setSelectedIndex changes
		// it.
		if (selectedIndex == position) {
			holder.flagView.setVisibility(View.VISIBLE);
		} else {
			holder.flagView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ToneViewHolder {
		TextView nameText;
		ImageView flagView;
	}
}

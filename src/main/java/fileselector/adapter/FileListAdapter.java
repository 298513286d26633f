/*
 * Binds a list of maps, each holding a name, an icon resource id and a select code, to list rows
 * with an optional checkbox, and keeps a running count of checked rows. getView reuses rows
 * through a holder and sets each checkbox from its row's select code while check events are muted.
 * User toggles then go through CheckChangeListener, which changes the count, writes the new code
 * back into the map and tells the listener. notifyDataSetChanged and resetSelection both set the
 * count back to zero.
 */
package fileselector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import fileselector.FileSelectorConfig;

import java.util.HashMap;
import java.util.List;

public class FileListAdapter extends BaseAdapter{
	private Context context;
	private List<HashMap<String, Object>> items;
	private boolean showCheckBoxes;
	/**
	 * When true, checkbox changes are counted and stored; getView sets it false while binding a
	 * row so that its own setChecked calls are not taken as user toggles.
	 */
	private boolean ignoreCheckEvents;
	/**
	 * Running count, not recomputed from the select codes: +1 per check, -1 per uncheck, and zero
	 * again after notifyDataSetChanged.
	 */
	private int selectedCount;
	private SelectionListener listener;
	
	/**
	 * Receives the new count after each user toggle.
	 */
	public interface SelectionListener{
		void onSelectionChanged(int selectedCount);
	}
	
	public FileListAdapter(Context context, List<HashMap<String, Object>> items, boolean showCheckBoxes){
		this.context = context;
		this.items = items;
		this.showCheckBoxes = showCheckBoxes;
		this.selectedCount = 0;
		this.ignoreCheckEvents = true;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object getItem(int position) {
		return items == null ? null : (HashMap<String, Object>) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.zhou_file_list_item, null);
			holder = new ItemViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.zhou_file_item_name);
			holder.icon = (ImageView)convertView.findViewById(R.id.zhou_file_item_icon);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.zhou_file_item_check);
			holder.name.setTextColor(context.getResources().getColor(FileSelectorConfig.IconRes.textColor));
			// show or not
			if(showCheckBoxes)holder.checkBox.setVisibility(View.VISIBLE);
			else holder.checkBox.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else{
			holder = (ItemViewHolder)convertView.getTag();
		}
		// Each map must hold "name" and an Integer "icon", or this throws; an icon of 0 leaves
		// whatever image the reused row already showed.
		String name = items.get(position).get("name").toString();
		int resID = (Integer)items.get(position).get("icon");
		if(name != null)holder.name.setText(name);
		if(resID != 0)holder.icon.setImageResource(resID);
		if(showCheckBoxes){
			ignoreCheckEvents = false;
			// 10000: not selectable, 10010: unselected, 10086: selected
			int checked = (Integer)items.get(position).get("select");
			// The listener is replaced before setChecked, so a reused checkbox reports to this
			// row's position rather than to the row it showed before.
			holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(position));
			if(checked == 10000){
				holder.checkBox.setVisibility(View.INVISIBLE);
			}else{
				holder.checkBox.setVisibility(View.VISIBLE);
				switch(checked){
				case 10086:
					holder.checkBox.setChecked(true);
					break;
				case 10010:
					holder.checkBox.setChecked(false);
					break;
				default:break;
				}
			}
			// Back to true so that later taps by the user are counted.
			ignoreCheckEvents = true;
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
		// Zeroes the count on every refresh, even when some maps still hold the selected code;
		// resetSelection clears those codes first and then relies on this.
		selectedCount = 0;
	}

	// get select number
	public int getSelectedCount(){
		return selectedCount;
	}
	
	// set selection listener
	public void setListener(SelectionListener listener){
		this.listener = listener;
	}
	
	// reset selection
	public void resetSelection(){
		// Only selected codes become unselected, and non-selectable rows keep theirs; items must
		// be non-null and every map must hold "select".
		for(HashMap<String, Object> item : items){
			if(item.get("select").equals(10086))
				item.put("select", 10010);
		}
		notifyDataSetChanged();
	}
	
	private class ItemViewHolder{
		CheckBox checkBox;
		TextView name;
		ImageView icon;
	}
	
	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener{
		private int position;
		
		public CheckChangeListener(int position){
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(ignoreCheckEvents){
				if(isChecked)++selectedCount;
				else --selectedCount;
				if(listener != null)listener.onSelectionChanged(getSelectedCount());
				// Storing the code in the map lets a reused row show the same state the next time
				// it is bound.
				items.get(position).put("select", isChecked ? 10086 : 10010);
			}
		}
	}
}

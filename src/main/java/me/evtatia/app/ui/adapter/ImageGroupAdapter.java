/*
 * Lists image folders in a pop-up, one row per ImageGroupInfo, showing its first image, name,
 * image count and a selected or unselected icon. setGroups copies the caller's list into the
 * adapter's own list. selectGroup marks only the given position as selected and then redraws.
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

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.model.ImageGroupInfo;
import me.evtatia.app.ui.widget.NetImageView;

public class ImageGroupAdapter extends BaseAdapter {

	private List<ImageGroupInfo> groups;
	private FragmentActivity activity;

	public ImageGroupAdapter(FragmentActivity activity) {
		this.activity = activity;
		groups = new ArrayList<ImageGroupInfo>();
	}

	/**
	 * Entries are copied, so later changes to the caller's list do not change the rows; this
	 * method does not call notifyDataSetChanged.
	 */
	public void setGroups(List<ImageGroupInfo> groups) {
		this.groups.clear();
		this.groups.addAll(groups);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	public ImageGroupInfo getGroup(int position) {
		return groups.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		boolean select = false;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.adapter_pop_image_group, parent, false);
			holder = new GroupViewHolder();
			holder.icon = (NetImageView) convertView
					.findViewById(R.id.item_icon);
			holder.stateIcon = (ImageView) convertView
					.findViewById(R.id.item_state);
			holder.countText = (TextView) convertView
					.findViewById(R.id.item_count);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
			// On a recycled row the image load still pending for the previous group is cancelled
			// before the new one starts.
			select = true;
		}

		ImageGroupInfo info = getGroup(position);
		if (select) {
			ImageLoader.cancelImage(parent.getContext(), holder.icon);
		}
		// The first image of the group loads at size 200, with default_head_icon_92x92 shown in
		// the meantime.
		ImageLoader.loadFileImage(parent.getContext(),
								  holder.icon,
								  info.getFristImagePath(),
								  R.drawable.default_head_icon_92x92,
								  200);
		holder.nameText.setText(info.getGroupName());
		// The count gets the 张 suffix, so a count of 12 shows as 12张.
		holder.countText.setText(info.getCount() + "张");

		if (info.isSelected()) {
			holder.stateIcon
					.setBackgroundResource(R.drawable.picture_selected_state_icon);
		} else {
			holder.stateIcon
					.setBackgroundResource(R.drawable.picture_unselected_state_icon);
		}
		return convertView;
	}

	/**
	 * A non-static inner holder that caches the four row views found once at inflation.
	 */
	class GroupViewHolder {

		public NetImageView icon;
		public ImageView stateIcon;
		public TextView nameText;
		public TextView countText;
	}

	/**
	 * 选中指定图片组
	 * 
	 * @param position
	 */
	public void selectGroup(int position) {
		// With four groups, position 2 sets group 2 true and groups 0, 1 and 3 false; a position
		// outside 0 to getCount()-1 clears every selection.
		for (int i = 0; i < getCount(); i++) {
			if (i == position) {
				getGroup(i).setSelected(true);
			} else {
				getGroup(i).setSelected(false);
			}
		}

		notifyDataSetChanged();
	}
}

/*
 * Shows WorkInfo entries with a cover, name, label, relative time and formatted size, and hands
 * the load-more row to LoadMoreAdapter. Each row's share view carries its entry as a tag; the
 * holder, registered as that view's click listener, reads the entry back at click time and either
 * opens AddFeedActivity for a work with local type 1 or shares it through TextRenderer. The upload
 * icon is hidden for local type 1 and shown otherwise.
 */
package me.evtatia.app.adapter;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.util.TextRenderer;
import me.evtatia.app.model.WorkInfo;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.ui.activity.AddFeedActivity;
import me.evtatia.app.ui.activity.base.BaseActivity;
import me.evtatia.app.util.TimeUtil;
import me.evtatia.app.util.ImageLoader;

public class WorksAdapter extends LoadMoreAdapter {
	
	/**
	 * Both labels are loaded from string resources during each bind of a type 4 entry, not at
	 * construction.
	 */
	private String videoLabel;
	
	private String audioLabel;
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Footer rows are returned straight away, so the WorkInfo cast below never sees them.
    	if(isLoadMoreItem(position)){
    		convertView = super.getView(position, convertView, parent);
    		return convertView;
    	}
    	
    	WorkViewHolder holder;
    	if(convertView == null) {
    		convertView = View.inflate(context, R.layout.works_list_item, null);
    		holder = new WorkViewHolder(convertView);
    		convertView.setTag(holder);
    	}else {
    		holder = (WorkViewHolder)convertView.getTag();
    	}
    	
    	WorkInfo info = (WorkInfo)items.get(position);
    	
    	// A null entry skips all binding for that row.
    	if(info != null){
    		holder.name.setText(info.getName());
    		ImageLoader.loadImageDefault(context, holder.cover, info.getImageUrl());
    		// Type 4 shows the video label for media type 1 and the audio label for anything else;
    		// other types show the level.
    		if(info.getType() != 4){
    			holder.title1.setText(info.getLevel());
    		}else {
				videoLabel = context.getString(R.string.video);
				audioLabel = context.getString(R.string.audio);
				if(info.getMedia_type() == 1){ //视频
					holder.title1.setText(videoLabel);
				}else {//音频
					holder.title1.setText(audioLabel);
				}
			}
    		holder.title2.setText(TimeUtil.timeAgo(info.getTime()));
    		// formatFileSize treats the size as a byte count and renders it with a unit for the
    		// current locale.
    		holder.title3.setText(Formatter.formatFileSize(context, info.getSize()));
    		
    		// The holder and its listener stay with the view while entries change, so the current
    		// entry travels on the tag instead.
    		holder.share.setTag(info);
    		 
            if(info.getLocalType() == 1)
                 holder.imvUpload.setVisibility(View.GONE);
            else
                 holder.imvUpload.setVisibility(View.VISIBLE);
    	}
   
        
        return convertView;
	}
    
    /**
     * Caches one row's child views and serves as the click listener for that row's share view.
     */
    public class WorkViewHolder implements View.OnClickListener {
    	ImageView cover;
    	ImageView coverMarkVedio,coverMarkAudio;
    	TextView name;
    	TextView title1;
    	TextView title2;
    	TextView title3;
    	View share;
        ImageView imvUpload;
    	
    	public WorkViewHolder(View v) {
    	       cover = (ImageView)v.findViewById(R.id.cover);
               coverMarkVedio = (ImageView)v.findViewById(R.id.cover_mark_vedio);
               coverMarkAudio = (ImageView)v.findViewById(R.id.cover_mark_audio);
               name = (TextView)v.findViewById(R.id.name);
               title1 = (TextView)v.findViewById(R.id.title1);
               title2 = (TextView)v.findViewById(R.id.title2);
               title3 = (TextView)v.findViewById(R.id.title3);
               share = v.findViewById(R.id.share);
               imvUpload = (ImageView)v.findViewById(R.id.imv_upload);
               share.setOnClickListener(this);
   		}

		@Override
		public void onClick(View view) {
			// A local work is turned into WorkInfor first and nothing opens if init returns null;
			// the share path casts the context to BaseActivity, so the adapter needs one as its
			// context.
			WorkInfo info = (WorkInfo)view.getTag();
            if(info.getLocalType() == 1)
            {
                WorkInfor infor = WorkInfor.init(info);
                if(null != infor)
                    context.startActivity(AddFeedActivity.getSavedWorkIntent(context, infor, null, false));
            }
            else
                TextRenderer.shareWork((BaseActivity)context, info);
		}
	}
    
    
}

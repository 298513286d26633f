/*
 * Lists locally saved works with name, level, score and file size, and supports filtering by name.
 * records is the list the rows are drawn from and is the very list object passed to the
 * constructor. allRecords is a copy taken at construction and serves as the source for each
 * filter. Tapping a row opens AddFeedActivity with that work through the row's ViewHolder and
 * finishes the hosting activity.
 */
package me.evtatia.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.ListUtils;
import me.evtatia.app.model.WorkInfor;
import me.evtatia.app.ui.activity.AddFeedActivity;

/**
 * 本地录音
 */
public class LocalRecordAdapter extends BaseAdapter {


    List<WorkInfor> records = new ArrayList<WorkInfor>();
    /**
     * Snapshot of the records at construction; later changes to the caller's list do not reach it,
     * and filter always starts from it.
     */
    List<WorkInfor> allRecords = new ArrayList<WorkInfor>();

    Activity activity;

    public LocalRecordAdapter(Activity activity, List<WorkInfor> work) {
        // Keeps the caller's list itself, so filter's clear and addAll also change that list.
        this.records = work;
        allRecords.addAll(records);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return ListUtils.isEmpty(records) ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return ListUtils.isEmpty(records) ? null : records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.adapter_me_recorders, null);
            // The holder is stored as the row's tag so recycled rows reuse their looked-up views
            // and the click handler can read it back.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkInfor record = records.get(position);
        if (record != null) {
            holder.nameView.setText(record.getName());
            holder.titleOne.setText(record.getLevel());
            holder.titleTwo.setText(record.getScore()+"");
            // Formats the size value as a human-readable file size for the activity's locale.
            holder.titleThree.setText(Formatter.formatFileSize(activity, record.getSize()));
        }
        // Set even when record is null, so a recycled holder never keeps the previous row's work
        // and a tap on such a row does nothing.
        holder.setWork(record);

        return convertView;
    }

    String keyword;

    public void filter(String keyword) {
        this.keyword = keyword;
        List<WorkInfor> filtered = new ArrayList<WorkInfor>();
        // Matching is two-way substring: keyword "piano" matches the name "piano solo", and
        // keyword "piano solo" matches the name "piano". Records with empty names are skipped, and
        // an empty keyword restores every record from the snapshot.
        if (!TextUtils.isEmpty(keyword)) {
            for (WorkInfor v : allRecords) {
                String name = v.getName();
                if (!TextUtils.isEmpty(name)) {
                    if (name.contains(keyword) || keyword.contains(name)) {
                        filtered.add(v);
                    }
                }
            }
        } else {
            filtered = allRecords;
        }
        records.clear();
        records.addAll(filtered);
        notifyDataSetChanged();
    }

    public class ViewHolder implements View.OnClickListener {
        ImageView cover, videoMark, audioMark;
        TextView nameView;
        TextView titleOne, titleTwo, titleThree;
        private WorkInfor work;

        public ViewHolder(View v) {
            cover = (ImageView) v.findViewById(R.id.cover);
            videoMark = (ImageView) v.findViewById(R.id.cover_mark_vedio);
            audioMark = (ImageView) v.findViewById(R.id.cover_mark_audio);
            nameView = (TextView) v.findViewById(R.id.name);
            titleOne = (TextView) v.findViewById(R.id.title1);
            titleTwo = (TextView) v.findViewById(R.id.title2);
            titleThree = (TextView) v.findViewById(R.id.title3);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // v is the row view registered in the constructor, whose tag is this same holder, so
            // work is the record last bound to that row.
            ViewHolder holder = (ViewHolder) v.getTag();
            WorkInfor work = holder.work;
            if (work!=null){

                activity.startActivity(AddFeedActivity.getSavedWorkIntent(activity, work,null, false));
                // Finishing closes the list once a work has been picked.
                activity.finish();
            }

        }

        public void setWork(WorkInfor work) {
            this.work = work;
        }
    }
}

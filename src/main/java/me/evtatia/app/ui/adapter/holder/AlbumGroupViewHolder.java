/*
 * Shows up to two albums side by side in one list row, plus an optional indicator and a "more"
 * link. The constructor finds each column's views by building resource names from a prefix and the
 * column index. bind then fills those views from the list it is given and hides any column with no
 * album. Clicking a column opens that album's detail screen. Clicking "more" opens the album list
 * for the given label, unless the label is empty. albumTag picks one of two counter formats and
 * decides whether the schedule line can appear.
 */
package me.evtatia.app.ui.adapter.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.model.Album;
import me.evtatia.app.ui.activity.AlbumListActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.activity.welcome.AlbumDetailActivity;
import me.evtatia.app.widget.AsyncImageView;

public class AlbumGroupViewHolder extends RecyclerView.ViewHolder {
    /**
     * Every view array is sized by this count, so the layout must provide ids ending in 0 and 1.
     */
    final int columnCount = 2;
    View[] columnViews = new View[columnCount];
    TextView[] titleViews = new TextView[columnCount];
    TextView[] contentViews = new TextView[columnCount];
    TextView[] scheduleViews = new TextView[columnCount];
    AsyncImageView[] coverViews = new AsyncImageView[columnCount];
    View indicator;
    View moreView;
    Activity activity;

    public AlbumGroupViewHolder(final BaseFragmentActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        indicator = itemView.findViewById(R.id.indicator);
        moreView = itemView.findViewById(R.id.more);
        for (int i = 0; i < columnCount; i++) {
            // Ids are resolved by name at runtime: i = 1 looks up "column1", "title1", "content1",
            // "schedule1" and "album1", with the cover using the "album" prefix.
            columnViews[i] = itemView.findViewById(activity.getResources().getIdentifier("column" + i, "id", activity.getPackageName()));
            titleViews[i] = (TextView) itemView.findViewById(activity.getResources().getIdentifier("title" + i, "id", activity.getPackageName()));
            contentViews[i] = (TextView) itemView.findViewById(activity.getResources().getIdentifier("content" + i, "id", activity.getPackageName()));
            scheduleViews[i] = (TextView) itemView.findViewById(activity.getResources().getIdentifier("schedule" + i, "id", activity.getPackageName()));
            coverViews[i] = (AsyncImageView) itemView.findViewById(activity.getResources().getIdentifier("album" + i, "id", activity.getPackageName()));
        }
    }

    public void bind(final List<Album> albums, boolean showIndicator, final String labelId, final int albumTag) {
        indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind so it captures the current labelId and albumTag; an
        // empty label makes the click do nothing.
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(labelId))
                    activity.startActivity(AlbumListActivity.newIntent(activity, labelId, albumTag));
            }
        });
        for (int i = 0; i < columnCount; i++) {
            // With one album, column 0 is filled and column 1 hidden; with none, both are hidden;
            // albums past the second are ignored.
            if (i < albums.size()) {
                Album album = albums.get(i);
                columnViews[i].setVisibility(View.VISIBLE);
                titleViews[i].setText(album.getName());
                coverViews[i].load(album.getPic(), R.drawable.default_discovery_album);
                contentViews[i].setVisibility(View.VISIBLE);
                // For a hot value of 12, albumTag 0 gives "12人参与" and any other tag gives "人气:12".
                contentViews[i].setText(albumTag == 0 ? album.getHot() + "人参与" : "人气:" + album.getHot());
                // The schedule line shows only for albumTag 0 with a non-empty schedule; otherwise
                // it is hidden so a reused row does not keep an earlier album's schedule.
                if (!TextUtils.isEmpty(album.getSchedule()) && albumTag == 0) {
                    SpannableString schedule = new SpannableString("进度" + album.getSchedule());
                    // The span starts after the two-character prefix and runs through the part
                    // before "/"; for schedule "3/10" it covers "3". Without a "/" no span is set.
                    int slashIndex = album.getSchedule().indexOf("/");
                    if (slashIndex >= 0)
                        schedule.setSpan(new TextAppearanceSpan(activity, R.style.StyleTextItemContent_BigWhite), 2, slashIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    scheduleViews[i].setText(schedule, TextView.BufferType.SPANNABLE);
                    scheduleViews[i].setVisibility(View.VISIBLE);
                } else {
                    scheduleViews[i].setVisibility(View.GONE);
                }
                // The click handler reads the album back from this tag, so a click always acts on
                // the album from the latest bind.
                columnViews[i].setTag(album);
                columnViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Album album1 = (Album) v.getTag();
                        // Opens the detail screen with the album id and a fixed 0 as the third
                        // argument.
                        activity.startActivity(AlbumDetailActivity.createIntent(v.getContext(), album1.getAid(), 0));
                    }
                });
            } else {
                columnViews[i].setVisibility(View.GONE);
            }
        }
    }
}

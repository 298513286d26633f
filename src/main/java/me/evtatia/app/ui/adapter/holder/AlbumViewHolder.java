/*
 * Binds an Album to a row that shows its name, cover, popularity and, for the first row only, a
 * progress line. Views are looked up once in the constructor and reused across bind calls, so bind
 * sets or hides each variable view. Tapping a row opens the album detail screen for the album
 * stored in the row's tag. The swipe-delete view carries the same album for the caller's delete
 * listener.
 */
package me.evtatia.app.ui.adapter.holder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.model.Album;
import me.evtatia.app.ui.activity.welcome.AlbumDetailActivity;
import me.evtatia.app.widget.AsyncImageView;

public class AlbumViewHolder extends RecyclerView.ViewHolder {

    public final View swipeDeleteView;
    public final View itemContainer;
    public final TextView titleText;
    public final TextView stateText;
    public final TextView contentText;
    public final AsyncImageView coverImage;
    public final Activity activity;

    public AlbumViewHolder(Activity activity, ViewGroup parent) {
        super(LayoutInflater.from(activity).inflate(R.layout.adapter_album, parent, false));

        this.activity = activity;

        swipeDeleteView = itemView.findViewById(R.id.swipe_delete);
        itemContainer = itemView.findViewById(R.id.item);
        titleText = (TextView) itemView.findViewById(R.id.title);
        contentText = (TextView) itemView.findViewById(R.id.content);
        stateText = (TextView) itemView.findViewById(R.id.schedule);
        coverImage = (AsyncImageView) itemView.findViewById(R.id.album);
    }

    public void bind(final Album good, int position, View.OnClickListener deleteClickListener) {
        // A null album leaves every view as it was last bound.
        if (null != good) {

            //标题
            titleText.setText(good.getName());

            //图片
            coverImage.load(good.getPic(),R.drawable.default_discovery_album);


            contentText.setVisibility(View.VISIBLE);
            // Position 0 and the other positions show the hot count in two different fixed
            // formats.
            if (position == 0) {
                contentText.setText(good.getHot() + "人参与");
            } else {
                contentText.setText("人气:" + good.getHot());
            }

            //进度
            if (!TextUtils.isEmpty(good.getSchedule()) && (position == 0)) {
                SpannableString ss = new SpannableString("进度" + good.getSchedule());
                int slash = good.getSchedule().indexOf("/");
                if (slash >= 0) {
                    // The prefix is two characters, so the span runs from just after it to just
                    // before the slash. A schedule of 3/10 gives the prefix plus 3/10, slash 1,
                    // and a span of [2,3) over the 3. With no slash the text is shown unstyled.
                    ss.setSpan(new TextAppearanceSpan(activity, R.style.StyleTextItemContent_BigGreen), 2, slash + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                stateText.setText(ss, TextView.BufferType.SPANNABLE);
                stateText.setVisibility(View.VISIBLE);
            } else {
                stateText.setVisibility(View.GONE);
            }


            itemContainer.setTag(good);
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Album book = (Album) v.getTag();
                    // The album id is sent as the label_id extra.
                    activity.startActivity(new Intent(activity, AlbumDetailActivity.class).putExtra("label_id", book.getAid()));
                }
            });

            swipeDeleteView.setTag(good);
            swipeDeleteView.setOnClickListener(deleteClickListener);

        }
    }
}

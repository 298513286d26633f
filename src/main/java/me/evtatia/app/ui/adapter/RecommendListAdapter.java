/*
 * Lists recommendations either as courses or as songs, chosen once in the constructor. Each
 * inflated row gets a holder that caches its views and binds the data. getView picks the binding
 * from the holder type stored in the row's tag. Both holders show cover, name, popularity and a
 * rating bar driven by the Classis looked up from label2. The course holder hides the second title
 * and shows a coloured label for label3. setRecommends replaces the list and appendRecommends
 * extends it; both ignore null or empty input.
 */
package me.evtatia.app.ui.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.model.Classis;
import me.evtatia.app.model.Recommend;
import me.evtatia.app.widget.AsyncImageView;

/**
 * 推荐列表adapter
 */
public class RecommendListAdapter extends BaseAdapter {

    private List<Recommend> recommends;
    /**
     * Fixed for the adapter's lifetime, so every row uses the same layout.
     */
    private boolean isCourseLayout;
    /**
     * Pixel sizes for the course label's padding, from 4dp and 1dp; at density 1.5, 4dp is 6px and
     * 1dp is 1.5, which truncates to 1px.
     */
    private int paddingHorizontal;
    private int paddingVertical;

    public RecommendListAdapter(boolean isCourseLayout) {
        this.isCourseLayout = isCourseLayout;
    }

    public void setRecommends(List<Recommend> recommends) {
        // Null or empty input is ignored, leaving the current list shown.
        if (recommends == null || recommends.isEmpty())
            return;
        this.recommends = recommends;
        notifyDataSetChanged();
    }

    public void appendRecommends(List<Recommend> recommends) {
        if (recommends == null || recommends.isEmpty())
            return;
        if (this.recommends == null) {
            // The first append adopts the caller's list, so later appends grow that same list.
            this.recommends = recommends;
        } else {
            this.recommends.addAll(recommends);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return recommends == null ? 0 : recommends.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws while nothing has been set, but getCount reports 0 then.
        return recommends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is chosen here from isCourseLayout, and the matching holder is stored as
            // the tag.
            if (isCourseLayout) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_labels_course2, parent, false);
                convertView.setTag(new RecommendCourseHolder(convertView));
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_labels_song, parent, false);
                convertView.setTag(new RecommendSongHolder(convertView));
            }
            // Recomputed on every inflation; rows bound from a recycled view reuse the last
            // values.
            paddingHorizontal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    parent.getResources().getDisplayMetrics());
            paddingVertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    parent.getResources().getDisplayMetrics());
        }
        // Binding follows the holder found in the tag, so a recycled row is bound for the layout
        // it actually has.
        if (convertView.getTag() instanceof RecommendCourseHolder) {
            ((RecommendCourseHolder) convertView.getTag()).bind(position, convertView, parent, recommends.get(position), paddingHorizontal, paddingVertical);
        } else {
            ((RecommendSongHolder) convertView.getTag()).bind(position, convertView, parent, recommends.get(position));
        }
        return convertView;
    }

    static class RecommendSongHolder {
        AsyncImageView coverImage;
        TextView titleView;
        TextView singerView;
        TextView popularityView;
        TextView thirdTitleView;
        RatingBar ratingBar;

        private RecommendSongHolder(View view) {
            coverImage = (AsyncImageView) view.findViewById(R.id.cover);
            titleView = (TextView) view.findViewById(R.id.title1);
            singerView = (TextView) view.findViewById(R.id.title2);
            popularityView = (TextView) view.findViewById(R.id.popularity);
            thirdTitleView = (TextView) view.findViewById(R.id.title3);
            ratingBar = (RatingBar) view.findViewById(R.id.level);
            // Visibility and the arrow icon are set once when the row is created; bind never
            // changes them.
            thirdTitleView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.options)).setImageResource(R.drawable.indicator_arrow_right);
        }

        private void bind(int position, View convertView, ViewGroup parent, Recommend recommend) {
            coverImage.load(recommend.getThumb(), R.drawable.bg_cover_song);
            titleView.setText(recommend.getName());
            singerView.setText(recommend.getSinger());
            popularityView.setText("人气:" + recommend.getHot());
            // The Classis resId is used as the rating progress; a label2 with no entry in
            // Classis.sValues gives progress 1.
            Classis label2Classis = Classis.sValues.get(recommend.getLabel2());
            ratingBar.setProgress(label2Classis == null ? 1 : label2Classis.resId);
        }
    }

    static class RecommendCourseHolder {
        AsyncImageView coverImage;
        TextView titleView;
        TextView labelView;
        TextView popularityView;
        TextView thirdTitleView;
        RatingBar ratingBar;

        private RecommendCourseHolder(View view) {
            coverImage = (AsyncImageView) view.findViewById(R.id.cover);
            titleView = (TextView) view.findViewById(R.id.title1);
            labelView = (TextView) view.findViewById(R.id.label3);
            popularityView = (TextView) view.findViewById(R.id.popularity);
            thirdTitleView = (TextView) view.findViewById(R.id.title3);
            ratingBar = (RatingBar) view.findViewById(R.id.level);
            thirdTitleView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            // The course layout's second title is hidden for every course row.
            view.findViewById(R.id.title2).setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.options)).setImageResource(R.drawable.indicator_arrow_right);
        }

        private void bind(int position, View convertView, ViewGroup parent, Recommend recommend, int paddingHorizontal, int paddingVertical) {
            coverImage.load(recommend.getThumb(), R.drawable.bg_cover_course);
            titleView.setText(recommend.getName());
            popularityView.setText("人气:" + recommend.getHot());
            Classis label2Classis = Classis.sValues.get(recommend.getLabel2());
            ratingBar.setProgress(label2Classis == null ? 1 : label2Classis.resId);
            Classis label3Classis = Classis.sValues.get(recommend.getLabel3());
            // With no Classis for label3 the label is hidden; otherwise it shows that Classis name
            // over its resId as background.
            if (label3Classis != null) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setText(label3Classis.getName());
                labelView.setBackgroundResource(label3Classis.resId);
            } else {
                labelView.setVisibility(View.GONE);
            }
            // Padding is applied after the background because a background drawable that has its
            // own padding can replace the view's padding. The right side gets twice the horizontal
            // padding: at density 2 this is left 8px, top 2px, right 16px, bottom 2px.
            labelView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal * 2, paddingVertical);
        }
    }

}

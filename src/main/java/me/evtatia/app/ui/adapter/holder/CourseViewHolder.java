/*
 * Binds a CourseInfo to a course row showing its name, sized cover, author nickname and either a
 * completed label or lesson progress. It also makes the row launch the Unity player for that
 * course. Only CourseInfo objects are bound, and any other object leaves the views untouched. The
 * click listener uses the captured course directly, while the tag holds the same object for other
 * readers of the view.
 */
package me.evtatia.app.ui.adapter.holder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.model.CourseInfo;
import me.evtatia.app.ui.activity.unity.UnityPlayerActivity;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ToastUtil;
import me.evtatia.app.widget.AsyncImageView;

public class CourseViewHolder extends RecyclerView.ViewHolder {


    public final View itemContainer;
    public final TextView titleText;
    public final TextView stateText;
    public final AsyncImageView coverImage;
    public final Activity activity;
    public final TextView authorText;
    public final ImageView arrowIcon;

    public CourseViewHolder(Activity activity, ViewGroup parent) {
        super(LayoutInflater.from(activity).inflate(R.layout.adapter_course, parent, false));


        this.activity = activity;
        itemContainer = itemView.findViewById(R.id.item);

        titleText = (TextView) itemView.findViewById(R.id.title);
        authorText = (TextView) itemView.findViewById(R.id.author);
        coverImage = (AsyncImageView) itemView.findViewById(R.id.cover);
        stateText = (TextView) itemView.findViewById(R.id.state);

        arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow);

    }

    public void bind(final Object obj) {


        if (obj instanceof CourseInfo) {
            final CourseInfo course = (CourseInfo) obj;
            //标题
            titleText.setText(course.getName());

            //图片
            ImageLoader.loadSizedImage(activity, coverImage, course.getCover_url(), R.drawable.evtatia_placeholder);
            authorText.setText(course.getUser().getNickname());


            // Status completed shows the complete string. Any other status shows completed over
            // total lessons, so 3 of 10 gives 3/10.
            if (course.getStudy_status().equals("completed")) {
                stateText.setText(activity.getString(R.string.complete));
            } else {
                stateText.setText(course.getCompleted_lessons_count() + "/" + course.getLessons_count());
            }

            itemContainer.setTag(obj);
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.showToast("跳转到Unity页面");
                    int courseid = course.getId();
                    boolean is_turorial = course.isIs_tutorial();
                    // Instrument type is matched case-insensitively: ukulele or Ukulele gives 1,
                    // and every other value gives 0. The course id is passed as a string.
                    int instrument_type = course.getInstrument_type().equalsIgnoreCase("ukulele") ? 1 : 0;
                    activity.startActivity(UnityPlayerActivity.newClassIntent(activity, instrument_type, courseid + "", is_turorial));

                }
            });

            // The arrow is made visible for every bound course, and nothing in this class hides
            // it.
            arrowIcon.setVisibility(View.VISIBLE);
        }

    }
}

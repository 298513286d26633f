/*
 * Adapts a list of courses, each row showing name, part count, popularity, cover and an options
 * button. setCourses replaces the list and appendCourses extends it; both ignore null or empty
 * input, so neither can empty the list. The options button is selected when the course is a
 * favourite or already in CourseUser.set. Its tag holds the matching CourseUser from that set, or
 * a new one wrapping the course, for CourseLabelClickListener to act on.
 */
package me.evtatia.app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.List;

import me.evtatia.app.model.CourseTyped;
import me.evtatia.app.model.CourseUser;
import me.evtatia.app.ui.operator.FavorOperator;
import me.evtatia.app.ui.activity.BaseFragmentActivity;
import me.evtatia.app.ui.fragment.course.CourseOperator;
import me.evtatia.app.widget.AsyncImageView;

/**
 * 吉它课程添加列表
 */
public class CourseAddListAdapter extends BaseAdapter {

    /**
     * Null until the first non-empty set; the caller's list is held directly, so appends add to
     * that same list.
     */
    private List<CourseTyped> courses;
    BaseFragmentActivity activity;
    /**
     * Both operators are reassigned each time getView inflates a row; there is one instance per
     * adapter, not per row.
     */
    FavorOperator favorOperator;
    CourseOperator courseOperator;

    public CourseAddListAdapter(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public void setCourses(List<CourseTyped> courses) {
        // Null or empty input is ignored, so whatever list was shown before stays on screen.
        if (courses == null || courses.isEmpty())
            return;
        this.courses = courses;
        notifyDataSetChanged();
    }

    public void appendCourses(List<CourseTyped> courses) {
        if (courses == null || courses.isEmpty())
            return;
        // The first append goes through setCourses, adopting the caller's list rather than copying
        // it.
        if (this.courses == null) {
            setCourses(courses);
        } else {
            this.courses.addAll(courses);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws while courses is null, but getCount reports 0 then.
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CourseItemHolder holder;
        // A row is inflated only when no recycled view is passed; the holder caches its view
        // lookups in the row's tag.
        if (convertView == null) {
            holder = new CourseItemHolder();
            favorOperator = new FavorOperator(parent.getContext());
            courseOperator = new CourseOperator();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_labels_course, parent,
                    false);
            holder.coverImage = (AsyncImageView) convertView.findViewById(R.id.cover);
            holder.titleView = (TextView) convertView.findViewById(R.id.title1);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.title2);
            holder.popularityView = (TextView) convertView.findViewById(R.id.popularity);
            holder.optionsButton = (ImageView) convertView.findViewById(R.id.options);
            convertView.setTag(holder);
        } else {
            holder = (CourseItemHolder) convertView.getTag();
        }
        CourseTyped course = courses.get(position);
        holder.titleView.setText(course.getCourseName());
        // For example, a course with 12 parts shows 共12关.
        holder.subtitleView.setText("共" + course.getParts() + "关");
        holder.popularityView.setText("人气:" + course.getHot());
        holder.coverImage.load(course.getImageUrl(), R.drawable.bg_cover_course);
        // Membership in CourseUser.set is tested with equals against its entries.
        holder.optionsButton.setSelected(course.is_favor() ||CourseUser.set.contains(course));
        // When the set already holds an entry, that stored CourseUser becomes the tag, so the
        // listener works on the shared instance.
        holder.optionsButton
                .setTag(CourseUser.set.contains(course) ? CourseUser.set.get(CourseUser.set.indexOf(course))
                        : new CourseUser(course));
        // A new listener is attached on every bind and replaces the one left on a recycled row.
        holder.optionsButton.setOnClickListener(new CourseLabelClickListener(this));
        return convertView;
    }

    static class CourseItemHolder {
        AsyncImageView coverImage;
        TextView titleView;
        TextView subtitleView;
        TextView popularityView;
        ImageView optionsButton;
    }

}

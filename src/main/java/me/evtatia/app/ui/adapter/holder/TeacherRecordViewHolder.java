/*
 * Binds either a LessonsEntity or a DemoInfo to a teacher record row, showing its name, cover and
 * a review status as text plus an optional icon. Both types supply an integer status, which is
 * mapped to a label and an icon in one place. The arrow appears only for unrecorded items. Row
 * clicks are forwarded to whatever listener was last set through setClickListener, read at click
 * time, so it may be set before or after bind.
 */
package me.evtatia.app.ui.adapter.holder;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import me.evtatia.app.model.DemoInfo;
import me.evtatia.app.model.LessonsEntity;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.widget.AsyncImageView;

public class TeacherRecordViewHolder extends RecyclerView.ViewHolder {

    public final ImageView arrowIcon;
    public final View itemContainer;
    public final TextView titleText;
    public final TextView contentText;
    public final AsyncImageView coverImage;
    private FragmentActivity activity;
    private View.OnClickListener clickListener;
    private ImageView stateIcon;


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public TeacherRecordViewHolder(FragmentActivity activity, ViewGroup parent) {
        super(LayoutInflater.from(activity).inflate(R.layout.adapter_course_teacher_record, parent, false));




        this.activity = activity;

        itemContainer = itemView.findViewById(R.id.item);
        titleText = (TextView) itemView.findViewById(R.id.title);

        contentText = (TextView) itemView.findViewById(R.id.content);
        coverImage = (AsyncImageView) itemView.findViewById(R.id.album);
        stateIcon = (ImageView) itemView.findViewById(R.id.iv_state_icon);
        arrowIcon = (ImageView) itemView.findViewById(R.id.iv_arrow);

    }


    public void bind(final Object obj) {
        if (null != obj) {
            // Starts at 0, so an object of neither type is shown as not recorded, with its title
            // and cover left as they were.
            int status = 0;
            if (obj instanceof LessonsEntity) {
                final LessonsEntity good = (LessonsEntity) obj;


                //标题
                titleText.setText(good.getName());

                //图片
                ImageLoader.loadImageDefault(activity, coverImage, good.getCover_url());
                status = good.getStatus();
            } else if (obj instanceof DemoInfo) {
                final DemoInfo good = (DemoInfo) obj;


                //标题
                titleText.setText(good.getName());

                //图片
                ImageLoader.loadImageDefault(activity, coverImage, good.getScore().getCover_url());
                status = good.getStatus();
            }
            // The default covers status 0 and any value outside 1 to 4 with the default label and
            // no icon. For example, status 7 gives the default label, a hidden icon and, since it
            // is not 0, a hidden arrow.
            String statusText = "未录制";
            int iconResId = 0;

            // Statuses 1 and 2 share the same checking icon and differ only in their label.
            if (status == 3) {
                iconResId = R.drawable.icon_check_passed;
                statusText = "已通过";
            } else if (status == 1) {
                statusText = "未审核";
                iconResId = R.drawable.icon_checking;

            } else if (status == 2) {
                statusText = "审核中";
                iconResId = R.drawable.icon_checking;

            } else if (status == 4) {
                iconResId = R.drawable.icon_check_unpass;

                statusText = "未通过";
            }

                boolean unRecord = status == 0;

                arrowIcon.setVisibility(unRecord ? View.VISIBLE : View.GONE);

            // Zero means no icon, and hiding the view keeps a recycled row from showing a previous
            // item's icon.
            if (iconResId != 0) {
                stateIcon.setVisibility(View.VISIBLE);
                stateIcon.setImageResource(iconResId);
            } else {
                stateIcon.setVisibility(View.GONE);
            }
            contentText.setText(statusText);

            itemContainer.setTag(obj);
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null check lets rows be bound and clicked before a listener is set; such
                    // clicks are ignored.
                    if (null != clickListener)
                        clickListener.onClick(v);
                }
            });
        }


    }
}

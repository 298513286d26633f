/*
 * Binds a list of users to rows showing avatar, name, VIP and level badges and a follow button, on
 * top of LoadMoreAdapter's paging footer. getView hands the footer position to the parent class
 * and otherwise fills a user_list_item row from the UserSimpleInfo at that position. Tapping
 * follow first passes the activity's login check and then calls the relationship API. On success
 * the user is marked as followed and a message is posted to the adapter's handler, which refreshes
 * the list so the button is rebound as disabled. Tapping the avatar opens that user's profile.
 */
package me.evtatia.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;
import com.squareup.picasso.Picasso;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.ImageLoader;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.model.Levels;
import me.evtatia.app.model.UserSimpleInfo;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;

/**
 * 通用用户列表适配器: 不带编辑功能
 */
public class BaseUserAdapter extends LoadMoreAdapter {
    private BaseFragmentActivity activity;
    /**
     * Bound to the looper of the thread that constructs the adapter; the API success callback
     * sends message 1 here so notifyDataSetChanged runs on that thread, whichever thread the
     * callback itself uses.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                notifyDataSetChanged();
            }
        }
    };
    public int viewMode = 0;

    public BaseUserAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Must be called before any follow button is tapped, since the click handler calls
     * checkLoginAndRedirect on this activity.
     */
    public void setActivity(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }


    @Override
    public Object getItem(int position) {
        // Returns null for positions at or past the end of items, such as the load-more footer at
        // index items.size().
        Object obj = null;
        if (!ListUtils.isEmpty(items)) {
            if (position < items.size()) {
                obj = items.get(position);
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (super.isLoadMoreItem(position)) {
            return super.getView(position, convertView, parent);
        }
        boolean isRecycled = false;
        // isRecycled tells whether this row view previously showed another user, so an avatar load
        // still pending for that user can be cancelled below.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.user_list_item, null);
            isRecycled = false;
        } else {
            isRecycled = true;
        }
        // user is null when items has no entry at this position; the view is then returned without
        // binding.
        final UserSimpleInfo user = (UserSimpleInfo) getItem(position);
        if (user != null) {
            ImageView followBtn = (ImageView) view.findViewById(R.id.img_follow_btn);
            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView vipLevel = (ImageView) view.findViewById(R.id.imv_vip);
            ImageLoader.bindUserName(title, user.getNickname(), user.getSex(), user.getVip_level());
            TextView desc = (TextView) view.findViewById(R.id.desc);
            desc.setText(user.getNickname());

            ImageLoader.setVipLevel(vipLevel, user.getVip_level());
            if (user.getVip_level() > 0) {
                title.setTextColor(context.getResources().getColor(R.color.red));
            }
            // 我的关注
            followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.checkLoginAndRedirect()) {
                        if (!user.isIs_my_following()) {
                            //关注
                            Api.getInstance().relationShipUtil(0, "" + user.getUid(), new Api.ApiCallBack() {
                                @Override
                                protected void onSuccess(String response) {
                                    super.onSuccess(response);
                                    // Updates the shared item object, so the refresh triggered
                                    // next rebinds this row with the button disabled.
                                    user.setIs_my_following(true);
                                    handler.sendEmptyMessage(1);
                                }
                            });
                        }
                    }
                }
            });
            // The follow button is hidden on the signed-in user's own row; otherwise it is enabled
            // only while that user is not yet followed.
            if (user.getUid() == EvtaTiaApplication.getInstance().getUid()) {
                followBtn.setVisibility(View.GONE);
            } else {
                followBtn.setVisibility(View.VISIBLE);
                followBtn.setEnabled(!user.isIs_my_following());
            }

            TextView levelView = (TextView) view.findViewById(R.id.txt_level);
            // The text is cleared so only the level background icon shows.
            levelView.setText("");
            levelView.setBackgroundResource(Levels.getLevelIcon(user.getLevel()));

            ImageView imageView = (ImageView) view.findViewById(R.id.list_avatar);
            // Cancelling the request tied to this ImageView keeps a slow load for the row's
            // earlier user from landing on it after the new avatar.
            if (isRecycled) {
                Picasso.with(context).cancelRequest(imageView);
            }
            ImageLoader.loadImageDefault(context, imageView, user.getAvatar());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(UserProfileActivity.createIntent(context, user.getUid(), user.getNickname(), user.getAvatar()));
                }
            });
        }

        return view;
    }

}

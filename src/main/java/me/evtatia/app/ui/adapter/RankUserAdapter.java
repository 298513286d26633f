/*
 * Shows a ranking list of users, each row with rank, nickname, level text, score, avatar, level
 * icon and a play button. setUsers takes a list as given, while appendUsers adds to it and
 * re-sorts the whole list by rank; both ignore null or empty input. One click listener serves
 * every row's play button and avatar. It reads the RankUser from the clicked view's tag and opens
 * either a feed detail, passing rankType along, or a profile. scoreMode only chooses the unit
 * after the score.
 */
package me.evtatia.app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetro.evtatia.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.evtatia.app.model.Levels;
import me.evtatia.app.model.RankUser;
import me.evtatia.app.ui.activity.BaseFragmentActivity;
import me.evtatia.app.ui.activity.FeedDetailActivity;
import me.evtatia.app.ui.activity.UserProfileActivity;
import me.evtatia.app.widget.RoundedAsyncImageView;

public class RankUserAdapter extends BaseAdapter {

    /**
     * The comparator holds no state, so one static instance serves every adapter.
     */
    private static Comparator<RankUser> RANK_COMPARATOR = new RankUserComparator();

    private List<RankUser> users;
    /**
     * One listener serves all rows; per-row data reaches it through view tags that are refreshed
     * on every bind.
     */
    private View.OnClickListener clickListener = new RankUserClickListener(this);
    BaseFragmentActivity activity;
    int rankType;
    private int scoreMode;

    public RankUserAdapter(BaseFragmentActivity activity, int rankType, int scoreMode) {
        this.activity = activity;
        this.rankType = rankType;
        this.scoreMode = scoreMode;
    }

    public void setUsers(List<RankUser> users) {
        if (users == null || users.isEmpty())
            return;
        // Unlike appendUsers, the list is not sorted here.
        this.users = users;
        notifyDataSetChanged();
    }

    public void appendUsers(List<RankUser> users) {
        if (users == null || users.isEmpty())
            return;
        if (this.users == null) {
            // The first append adopts the caller's list, which the sort below then reorders in
            // place.
            this.users = users;
        } else {
            this.users.addAll(users);
        }
        // The full list is re-sorted on every append, not just the new page.
        Collections.sort(this.users, RANK_COMPARATOR);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields null, but an out-of-range position still throws.
        return users == null ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankUserHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_rank_user, parent, false);
            holder = new RankUserHolder();
            holder.rankView = (TextView) convertView.findViewById(R.id.NO);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.name);
            holder.levelTextView = (TextView) convertView.findViewById(R.id.title1);
            holder.scoreView = (TextView) convertView.findViewById(R.id.title2);
            holder.avatarView = (RoundedAsyncImageView) convertView.findViewById(R.id.header);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.level);
            holder.playButton = (ImageView) convertView.findViewById(R.id.options);
            // Image, selection state and listeners are set only when a row is inflated, since they
            // do not depend on which user is shown.
            holder.playButton.setImageResource(R.drawable.cb_play);
            holder.playButton.setSelected(false);
            holder.playButton.setOnClickListener(clickListener);
            holder.avatarView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (RankUserHolder) convertView.getTag();
        }
        RankUser rankUser = users.get(position);
        holder.rankView.setText(String.valueOf(rankUser.getRank()));
        holder.nicknameView.setText(rankUser.getNickname());
        holder.levelTextView.setText(rankUser.getPlevel());
        // scoreMode 0 appends 分 and any other value appends 赞; a score of 95 in mode 1 shows 95赞.
        holder.scoreView.setText(String.valueOf(rankUser.getScore()) + (scoreMode == 0 ? "分" : "赞"));
        // Hidden when the media id is null or empty, so the play branch of the listener is reached
        // only for users that have one.
        holder.playButton.setVisibility(TextUtils.isEmpty(rankUser.getMedia_id()) ? View.GONE : View.VISIBLE);
        // Tags are reset on every bind, so clicks on a recycled row act on the user now shown.
        holder.playButton.setTag(rankUser);
        holder.avatarView.load(rankUser.getAvatar(), R.drawable.icon_default_header);
        holder.avatarView.setTag(rankUser);
        try {
            // Level 0 or below clamps to the first icon; levels past the last show the last one.
            holder.levelIcon.setImageResource(Levels.getLevelIcon(Math.max(1, rankUser.getLevel())));
        } catch (Exception e) {
            // Any exception from the icon lookup hides the icon.
            holder.levelIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class RankUserHolder {
        TextView rankView;
        TextView nicknameView;
        TextView levelTextView;
        TextView scoreView;
        ImageView levelIcon;
        ImageView playButton;
        RoundedAsyncImageView avatarView;
    }

    /**
     * Ranks ascending, so appended pages fall into place.
     */
    static class RankUserComparator implements Comparator<RankUser> {
        @Override
        public int compare(RankUser a, RankUser b) {
            // Long.compare avoids the overflow a subtraction could hit; users with equal ranks
            // keep their relative order because Collections.sort is stable.
            return Long.compare(a.getRank(), b.getRank());
        }
    }

    /**
     * The play button opens the user's ranked work; the avatar opens the user's profile. The
     * RankUser is the view's tag.
     */
    static class RankUserClickListener implements View.OnClickListener {
        private final RankUserAdapter adapter;

        RankUserClickListener(RankUserAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Clicks on views without a RankUser tag are ignored.
            if (!(v.getTag() instanceof RankUser)) return;
            RankUser user = (RankUser) v.getTag();
            // The play button is recognised by its id; the only other view given this listener,
            // the avatar, takes the profile branch.
            if (v.getId() == R.id.options) {
                adapter.activity.startActivity(FeedDetailActivity.createIntent(adapter.activity, user.getMedia_id(), null, user.getUid(), adapter.rankType));
            } else {
                adapter.activity.startActivity(UserProfileActivity.createIntent(adapter.activity, user.getUid(), user.getNickname(), user.getAvatar()));
            }
        }
    }
}

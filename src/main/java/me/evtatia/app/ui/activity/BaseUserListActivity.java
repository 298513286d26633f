/*
 * Sets the title from the intent and, on first creation only, adds a RelationListFragment whose
 * "url" argument is the intent's type and whose "uid" argument is the user. The fragment chooses
 * by that url: follow and fans lists are posted with the user's id and paged by lastId, while
 * anything else goes through UserListFragment's own loading. On recreation the fragment manager
 * restores the existing fragment, so none is added twice.
 */
package me.evtatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;

import me.evtatia.app.model.Constants;
import me.evtatia.app.net.Api;
import me.evtatia.app.ui.activity.base.BaseFragmentActivity;
import me.evtatia.app.ui.fragment.UserListFragment;

/**
 * A list of users: the following or the fans of a user (type Constants.FOLLOW / Constants.FANS), or the
 * users a URL lists (for instance the likers of a feed, ".../likelist/{id}").
 */
public class BaseUserListActivity extends BaseFragmentActivity {

    /**
     * type is Constants.FOLLOW, Constants.FANS or a list URL; it becomes the fragment's url
     * argument.
     */
    public static Intent newIntent(Context context, String uid, String type, String title) {
        return new Intent(context, BaseUserListActivity.class)
                .putExtra("uid", uid)
                .putExtra("type", type)
                .putExtra("title", title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // An empty or missing title keeps the screen's default title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (savedInstanceState == null) {
            UserListFragment fragment = new RelationListFragment();
            Bundle args = new Bundle();
            // The argument is named "url" even though it holds the type, because the base fragment
            // reads its list address from url.
            args.putString("url", getIntent().getStringExtra("type"));
            args.putString("uid", getIntent().getStringExtra("uid"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /**
     * Following and fans are posted with the user's id ("follow" / "fans" with fuid); any other list is
     * the URL itself, fetched as UserListFragment does.
     */
    public static class RelationListFragment extends UserListFragment {

        @Override
        protected void loadData(boolean fresh) {
            boolean following = Constants.FOLLOW.equals(url);
            if (!following && !Constants.FANS.equals(url)) {
                super.loadData(fresh);
                return;
            }
            // A fresh load empties the rows and the paging id so the request starts from the first
            // page; otherwise last_id asks for the page after what is already shown.
            if (fresh) {
                adapter.clearItems();
                lastId = "";
            }
            FormEncodingBuilder body = new FormEncodingBuilder()
                    .add("fuid", String.valueOf(getArguments().getString("uid")));
            if (!TextUtils.isEmpty(lastId)) {
                body.add("last_id", lastId);
            }
            // The reply goes to the inherited handler, the same one the base loading uses, so both
            // kinds of list are shown the same way.
            Api.getInstance().post(following ? "follow" : "fans", body.build(), handler);
        }
    }
}

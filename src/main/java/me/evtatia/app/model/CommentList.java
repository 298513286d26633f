/*
 * Parses a comments reply into Base with a Page payload. The page keeps its own list and last_id
 * inside data, apart from the envelope's last_id.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;

/**
 * A page of comments of a feed: {"result":1,"data":{"list":[…],"last_id":"…"}}.
 */
public class CommentList extends Base<CommentList.Page> {

    /**
     * Returns null for an empty reply.
     */
    public static CommentList parse(String json) {
        // TextUtils.isEmpty is also true for null, so a null reply gives null as well.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, CommentList.class);
    }

    public static class Page {
        private List<FeedDetailInfo.CommentsEntity> list;
        private String last_id;

        public List<FeedDetailInfo.CommentsEntity> getList() {
            return list;
        }

        public String getLast_id() {
            return last_id;
        }
    }
}

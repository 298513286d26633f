/*
 * Holds one feed post's full detail and turns it into an Android Bundle of playback and display
 * extras. parse fills it from JSON wrapped in a Base envelope. The two initFeedDetailInfo
 * factories instead build a partial object by copying fields from a FeedSimpleInfo or a WorkInfo.
 * build(id) then reads media, uid, pics, nickname, type, likes_count and the nested works entry.
 * The nested WorksEntity, LikesUsersEntity and CommentsEntity classes mirror nested JSON objects,
 * and CommentsEntity orders comments newest first by time. Gson is used with no naming policy, so
 * each field name doubles as its JSON key and renaming one stops Gson from filling it.
 */
package me.evtatia.app.model;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.ListUtils;

public class FeedDetailInfo implements Serializable {
    private String content;
    private int level;
    private int comments_count;
    private boolean has_liked;
    private int uid;
    private WorksEntity works;
    private int sex;
    private String avatar;
    private int time;
    private int type;
    private int share_count;
    private String nickname;
    private int likes_count;
    private List<CommentsEntity> comments;
    private List<LikesUsersEntity> likes_users;
    private List<String> pics_raw;
    private List<String> pics;
    private String id;
    private int media_type;
    private boolean is_my_following;
    private String media;
    private String share_url;
    private int pv;
    private boolean gem;
    private String mid;
    private String cid;
    private String shareurl;
    private boolean isfavor;
    private boolean sysposts;
    /**
     * Starts as an empty list, unlike the other list fields, which stay null until Gson or a
     * setter fills them.
     */
    List<ReplayData.ReplayEntity> replay_data = new ArrayList<>();
    private List<Link> link;//链接
    private int vip_level;

    public List<Link> getLink() {
        return link;
    }

    public void setLink(List<Link> link) {
        this.link = link;
    }

    /**
     * Reads the same isfavor field that setIsfavor writes; the getter name drops the usual
     * is-prefix doubling seen elsewhere in this class.
     */
    public boolean isfavor() {
        return isfavor;
    }

    public void setIsfavor(boolean isfavor) {
        this.isfavor = isfavor;
    }

    /**
     * Collects extras for a screen that plays or shows this post; the caller supplies the id
     * rather than this object's own id field, so the two can differ.
     */
    public Bundle build(String id) {
        Bundle bundle = new Bundle();
        // URI.create throws on a null or malformed media string, so media must hold a valid URI
        // before build is called; the validated text is then re-parsed into an android.net.Uri for
        // the "src" entry.
        bundle.putParcelable("src", Uri.parse(URI.create(media).toString()));
        bundle.putString("url", media);
        bundle.putString("id", id);
        // uid is an int here but is stored with putLong, so readers must use getLong("uid").
        bundle.putLong("uid", uid);
        // Only the first picture becomes the cover, and the "cover" key is left out entirely when
        // ListUtils reports pics as empty.
        if (!ListUtils.isEmpty(pics)) {
            bundle.putString("cover", pics.get(0));
        }
        bundle.putString("author", getNickname());
        bundle.putInt("workType", type);
        // The count is stored as text, e.g. likes_count 12 becomes "12", so readers use getString
        // rather than getInt.
        bundle.putString("praise", likes_count + "");
        // Without a works entry the "plevel" and "name" keys are simply absent from the bundle.
        if (getWorks() != null) {
            bundle.putString("plevel", getWorks().getWorks_level());
            bundle.putString("name", getWorks().getWorks_name());
        }
        return bundle;
    }

    /**
     * vip_level has no setter, so in this class only Gson's reflective parsing assigns it.
     */
    public int getVip_level() {
        return vip_level;
    }

    private String aids;

    public int getType() {
        return type;
    }


    public int getMedia_type() {
        return media_type;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }


    public List<ReplayData.ReplayEntity> getReplay_data() {
        return replay_data;
    }

    public void setReplay_data(List<ReplayData.ReplayEntity> replay_data) {
        this.replay_data = replay_data;
    }


    /**
     * Returns null for a null or empty string instead of calling Gson. The anonymous TypeToken
     * subclass keeps the generic Base<FeedDetailInfo> type so Gson builds the inner object as a
     * FeedDetailInfo.
     */
    public static Base<FeedDetailInfo> parse(String json) {
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, new TypeToken<Base<FeedDetailInfo>>() {
        }.getType());
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setIs_my_following(boolean is_my_following) {
        this.is_my_following = is_my_following;
    }

    public void setWorks(WorksEntity works) {
        this.works = works;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public void setComments(List<CommentsEntity> comments) {
        this.comments = comments;
    }

    public void setLikes_users(List<LikesUsersEntity> likes_users) {
        this.likes_users = likes_users;
    }

    public void setPics_raw(List<String> pics_raw) {
        this.pics_raw = pics_raw;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public int getComments_count() {
        return comments_count;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public int getUid() {
        return uid;
    }

    public int getLevel() {
        return level;
    }

    public String getMedia() {
        return media;
    }

    public boolean isIs_my_following() {
        return is_my_following;
    }

    public WorksEntity getWorks() {
        return works;
    }

    public int getSex() {
        return sex;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getTime() {
        return time;
    }

    public int getShare_count() {
        return share_count;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public List<CommentsEntity> getComments() {
        return comments;
    }

    public List<LikesUsersEntity> getLikes_users() {
        return likes_users;
    }

    public List<String> getPics_raw() {
        return pics_raw;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    /**
     * Falls back to shareurl when share_url is null or empty, e.g. share_url "" and shareurl "a"
     * gives "a"; if both are empty the result is shareurl as it stands.
     */
    public String getShare_url() {
        return TextUtils.isEmpty(share_url) ? shareurl : share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * Mirror of getShare_url with the preference reversed, so both getters return the same value
     * whenever exactly one of the two fields is non-empty.
     */
    public String getShareurl() {
        return TextUtils.isEmpty(shareurl) ? share_url : shareurl;
    }

    public int getPv() {
        return pv;
    }

    public String getMid() {
        return mid;
    }

    public boolean isGem() {
        return gem;
    }

    public void setGem(boolean gem) {
        this.gem = gem;
    }

    public String getAids() {
        return aids;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public void setAids(String aids) {
        this.aids = aids;
    }

    /**
     * Second accessor for is_my_following; returns the same value as isIs_my_following.
     */
    public boolean is_my_following() {
        return is_my_following;
    }

    /**
     * Nested works data; ranking, pv and duration stay 0 when the object comes from either
     * initFeedDetailInfo factory, which set only name, score and level.
     */
    public static class WorksEntity implements Serializable {
        private int ranking;
        private int pv;
        private int works_score;
        private String works_name;
        private int duration;
        private String works_level;

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }

        public void setPv(int pv) {
            this.pv = pv;
        }

        public void setWorks_score(int works_score) {
            this.works_score = works_score;
        }

        public void setWorks_name(String works_name) {
            this.works_name = works_name;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setWorks_level(String works_level) {
            this.works_level = works_level;
        }

        public int getRanking() {
            return ranking;
        }

        public int getPv() {
            return pv;
        }

        public int getWorks_score() {
            return works_score;
        }

        public String getWorks_name() {
            return works_name;
        }

        public int getDuration() {
            return duration;
        }

        public String getWorks_level() {
            return works_level;
        }
    }

    /**
     * uid here is a long, while the outer post's uid is an int.
     */
    public static class LikesUsersEntity implements Serializable {
        private String nickname;
        private long uid;
        private String avatar;

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public long getUid() {
            return uid;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /**
     * Implements raw Comparable, so compareTo takes Object and casts it. Sorting a list of these
     * puts the newest comment first.
     */
    public static class CommentsEntity implements Serializable, Comparable {
        private String content;
        private int index;
        private boolean allow_delete;
        private long uid;
        private String reply_nickname;
        private int level;
        private long reply_id;
        private long time;
        private String nickname;
        private String avatar;
        private int sex;
        private int vip_level;

        public int getVip_level() {
            return vip_level;
        }

        public long getReply_id() {
            return reply_id;
        }

        public String getReply_nickname() {
            return reply_nickname;
        }

        public void setReply_id(long reply_id) {
            this.reply_id = reply_id;
        }

        public void setReply_nickname(String reply_nickname) {
            this.reply_nickname = reply_nickname;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setAllow_delete(boolean allow_delete) {
            this.allow_delete = allow_delete;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getContent() {
            return content;
        }

        public int getIndex() {
            return index;
        }

        public boolean isAllow_delete() {
            return allow_delete;
        }

        public long getUid() {
            return uid;
        }

        public int getLevel() {
            return level;
        }

        public long getTime() {
            return time;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        @Override
        public int compareTo(Object another) {
            // A non-null argument that is not a CommentsEntity fails the cast with
            // ClassCastException.
            if (another != null) {
                CommentsEntity commentsEntity = (CommentsEntity) another;
                // Later time sorts first: time 200 against 100 gives -1, the reverse gives 1, and
                // equal times give 0.
                return time == commentsEntity.time ? 0 : (time >= commentsEntity.time ? -1 : 1);
            }
            // Any non-null comment compares greater than null.
            return 1;
        }

        /**
         * Equality rests only on time, so two comments posted at the same time count as equal
         * whatever their content, and list lookups or removals by equals match on time alone.
         */
        @Override
        public boolean equals(Object o) {
            return o != null && o instanceof CommentsEntity && ((CommentsEntity) o).getTime() == getTime();
        }
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A null feed yields an empty object with null works, lists and strings. id, share_url, mid
     * and cid are not copied, so getId stays null until setId is called.
     */
    public static FeedDetailInfo initFeedDetailInfo(FeedSimpleInfo feed) {
        FeedDetailInfo feedDetailInfo = new FeedDetailInfo();
        if (feed != null) {
            feedDetailInfo.setGem(feed.isGem());
            feedDetailInfo.setType(feed.getType());
            feedDetailInfo.setUid(feed.getUid());
            feedDetailInfo.setSex(feed.getSex());
            feedDetailInfo.setMedia(feed.getMedia());
            feedDetailInfo.setContent(feed.getContent());
            // The setters store the feed's own list objects, so the two models share pics and
            // pics_raw and a change through either shows in both.
            feedDetailInfo.setPics(feed.getPics());
            feedDetailInfo.setPics_raw(feed.getPics_raw());
            feedDetailInfo.setMedia_type(feed.getMedia_type());
            feedDetailInfo.setShare_count(feed.getShare_count());
            feedDetailInfo.setTime(feed.getTime());
            feedDetailInfo.setHas_liked(feed.isHas_liked());
            feedDetailInfo.setLikes_count(feed.getLikes_count());
            feedDetailInfo.setNickname(feed.getNickname());
            feedDetailInfo.setLevel(feed.getLevel());
            feedDetailInfo.setAvatar(feed.getAvatar());
            feedDetailInfo.setComments_count(feed.getComments_count());
            // A fresh WorksEntity is built even when the feed's works fields are all null or 0, so
            // getWorks is non-null after a non-null feed.
            WorksEntity worksEntity = new WorksEntity();
            worksEntity.setWorks_name(feed.getWorks_name());
            worksEntity.setWorks_score(feed.getWorks_score());
            worksEntity.setWorks_level(feed.getWorks_level());
            feedDetailInfo.setWorks(worksEntity);
        }
        return feedDetailInfo;
    }

    /**
     * Copies fewer fields than the FeedSimpleInfo variant: uid, nickname and likes_count stay at
     * their defaults, so build on the result writes uid 0, author null and praise "0".
     */
    public static FeedDetailInfo initFeedDetailInfo(WorkInfo feed) {
        FeedDetailInfo feedDetailInfo = new FeedDetailInfo();
        if (feed != null) {
            feedDetailInfo.setGem(feed.isGem());
            feedDetailInfo.setType(feed.getType());
            feedDetailInfo.setMedia_type(feed.getMedia_type());
            // build later needs media as a valid URI, so this getMediaUrl value is what build will
            // parse.
            feedDetailInfo.setMedia(feed.getMediaUrl());
            feedDetailInfo.setPics(feed.getThumbs());
            feedDetailInfo.setTime(feed.getTime());
            WorksEntity worksEntity = new WorksEntity();
            worksEntity.setWorks_level(feed.getLevel());
            worksEntity.setWorks_name(feed.getName());
            worksEntity.setWorks_score(feed.getScore());
            feedDetailInfo.setWorks(worksEntity);
        }
        return feedDetailInfo;
    }
}

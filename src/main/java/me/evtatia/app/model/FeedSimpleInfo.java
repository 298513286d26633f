/*
 * Describes one entry in a feed list, either a post parsed from JSON or an advertisement entry
 * built locally. parse reads a whole BaseList of entries with Gson, matching JSON keys to these
 * field names. init instead builds an entry whose only content is a single advertisement link and
 * whose isAdvertisement flag is set. getScore substitutes 0 for a missing score and getAd_link is
 * a second name for getLink. FeedDetailInfo.initFeedDetailInfo copies many of these fields into a
 * detail object.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FeedSimpleInfo {
    private int uid;
    private String works_thumb;
    private int sex;
    private String id;
    private String media;
    private String content;
    private int media_type;
    private int share_count;
    private int time;
    private String works_name;
    private boolean has_liked;
    private String nickname;
    private int level;
    private int works_score;
    private int comments_count;
    private String avatar;
    private int works_type;
    private String works_level;
    private List<String> pics_raw;
    private List<String> pics;
    /**
     * Kept as a boxed Double so an absent score stays null instead of 0; getScore hides that null
     * from callers.
     */
    private Double score;
    private String share_url;
    private int type;
    private int likes_count;
    private String mid;
    private String cid;
    private String wid;
    private boolean sysposts;
    private boolean top;
    private boolean isAdvertisement;//广告
    private List<AdvertisementType> link;//链接
    private boolean gem;
    private int vip_level;

    public int getVip_level() {
        return vip_level;
    }

    /**
     * The result has the given type as its single link and every other field at its default, e.g.
     * id null and counts 0, so list code must check isAdvertisement before reading post fields.
     */
    public static FeedSimpleInfo init(AdvertisementType type) {
        FeedSimpleInfo info = new FeedSimpleInfo();
        List<AdvertisementType> l = new ArrayList<>();
        l.add(type);
        info.setLink(l);
        info.setIsAdvertisement(true);
        return info;
    }

    public boolean isAdvertisement() {
        return isAdvertisement;
    }

    public void setIsAdvertisement(boolean isAdvertisement) {
        this.isAdvertisement = isAdvertisement;
    }

    /**
     * Returns null for a null or empty string; otherwise Gson builds the BaseList wrapper, with
     * the TypeToken keeping its FeedSimpleInfo element type.
     */
    public static BaseList<FeedSimpleInfo> parse(String json) {
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, new TypeToken<BaseList<FeedSimpleInfo>>() {
        }.getType());
    }

    public boolean isGem() {
        return gem;
    }

    public void setGem(boolean gem) {
        this.gem = gem;
    }

    public boolean isSysposts() {
        return sysposts;
    }

    public String getWid() {
        return wid;
    }

    public void setWid(String wid) {
        this.wid = wid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setSysposts(boolean sysposts) {
        this.sysposts = sysposts;
    }

    public List<AdvertisementType> getLink() {
        return link;
    }

    public void setLink(List<AdvertisementType> link) {
        this.link = link;
    }

    /**
     * Returns the very same list as getLink; both names read the link field.
     */
    public List<AdvertisementType> getAd_link() {
        return link;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setWorks_thumb(String works_thumb) {
        this.works_thumb = works_thumb;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setWorks_name(String works_name) {
        this.works_name = works_name;
    }

    public void setHas_liked(boolean has_liked) {
        this.has_liked = has_liked;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setWorks_score(int works_score) {
        this.works_score = works_score;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setWorks_type(int works_type) {
        this.works_type = works_type;
    }

    public void setWorks_level(String works_level) {
        this.works_level = works_level;
    }

    public void setPics_raw(List<String> pics_raw) {
        this.pics_raw = pics_raw;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public int getUid() {
        return uid;
    }

    public String getWorks_thumb() {
        return works_thumb;
    }

    public int getSex() {
        return sex;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getMedia() {
        return media;
    }

    public String getContent() {
        return content;
    }

    public int getMedia_type() {
        return media_type;
    }

    public int getShare_count() {
        return share_count;
    }

    public int getTime() {
        return time;
    }

    public String getWorks_name() {
        return works_name;
    }

    public boolean isHas_liked() {
        return has_liked;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public int getLevel() {
        return level;
    }

    public int getWorks_score() {
        return works_score;
    }

    public int getComments_count() {
        return comments_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getWorks_type() {
        return works_type;
    }

    public String getWorks_level() {
        return works_level;
    }

    public List<String> getPics_raw() {
        return pics_raw;
    }

    public List<String> getPics() {
        return pics;
    }

    /**
     * A null score comes back as 0.0; the ternary unboxes score only in the non-null branch, so
     * this never throws.
     */
    public Double getScore() {
        return score == null ? 0 : score;
    }

    public boolean isTop() {
        return top;
    }
}

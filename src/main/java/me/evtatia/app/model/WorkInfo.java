/*
 * Represents one media work, either parsed from JSON by parse or built from a local WorkInfor
 * record by init. localType tells these apart: it defaults to UPLOAD, and init switches it to
 * LOCAL. init also restores upload progress saved in PreferenceHelper. compareTo orders works by
 * time, and equals keeps Object identity.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.util.PreferenceHelper;
import me.evtatia.app.utils.Md5;

public class WorkInfo implements Comparable {

    private String id;
    private String cid;
    private String name;
    private String level;
    private String thumb;
    private String mediaUrl;
    private String imageUrl;
    private int media_type;
    private String mid;
    private int score;
    private int comments_count;
    private int time;
    private int tutorial;
    private int type;
    private int part;
    private long size;
    private boolean save;
    private int likes_count;
    private List<String> thumbs;
    private String media;
    private String job_id;
    private String share_url;
    private String _id;
    /**
     * Copies a WorkInfor field by field. The first thumbnail serves as both imageUrl and thumb,
     * and job_id is copied into both job_id and _id. The (int) casts select the setSize(int)
     * overload and narrow size and time to int before they are stored; size is then widened back
     * into the long field.
     */
    public static WorkInfo init(WorkInfor workInfor){
        WorkInfo workInfo=new WorkInfo();
        workInfo.setImageUrl(workInfor.getThumb(0));
        workInfo.setThumbs(workInfor.getThumbs());
        workInfo.setThumb(workInfor.getThumb(0));
        workInfo.setMediaUrl(workInfor.getMediaUrl());
        workInfo.setLevel(workInfor.getLevel());
        workInfo.setMedia_type(workInfor.getMediatype());
        workInfo.setMid(workInfor.getMid());
        workInfo.setScore(workInfor.getScore());
        workInfo.setName(workInfor.getName());
        workInfo.setSize((int)workInfor.getSize());
        workInfo.setTime((int)workInfor.getTime());
        workInfo.setType(workInfor.getType());
        workInfo.setPart(workInfor.getPart());
        workInfo.setTutorial(workInfor.getTutorial());
        workInfo.setThumb(workInfor.getThumb(0));
        // Marks the copy as local; objects from parse keep the UPLOAD default.
        workInfo.setLocalType(LOCAL);
        workInfo.setDuration(workInfor.getDuration());
        workInfo.setJob_id(workInfor.getJob_id());
        workInfo.set_id(workInfor.getJob_id());
        workInfo.setUploadPercent(workInfor.getUploadPercent());
        // stored progress, keyed by the MD5 of the media url
        workInfo.setUploadPercent(PreferenceHelper.getInstance().getIntOrDefault(Md5.md5(workInfor.getMediaUrl()),0));
        return workInfo;
    }

    public int getUploadPercent() {
        return uploadPercent;
    }

    public void setUploadPercent(int uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    /**
     * Starts at -1 for objects not built by init, including those Gson creates through the
     * no-argument constructor. init replaces it with the stored value, or 0 when none is stored,
     * so after init it is -1 only if -1 itself was stored.
     */
    private int uploadPercent = -1;
    public List<String> getThumbs() {
        return thumbs;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }



    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }

    /**
     * Unlike UserProfile.parse, there is no empty check and no catch, so malformed JSON throws out
     * to the caller; the TypeToken keeps the Base<ArrayList<WorkInfo>> type for Gson.
     */
    public static Base<ArrayList<WorkInfo>> parse(String my){
       return new Gson().fromJson(my, new TypeToken<Base<ArrayList<WorkInfo>>>() {
        }.getType());
    }
    public int getTutorial() {
        return tutorial;
    }

    public void setTutorial(int tutorial) {
        this.tutorial = tutorial;
    }

    /**
     * UPLOAD and LOCAL are the two localType values, and init is the only code here that sets
     * LOCAL.
     */
    public static final int UPLOAD = 0;
    public static final int LOCAL = 1;
    public int getLocalType() {
        return localType;
    }

    public void setLocalType(int localType) {
        this.localType =localType;
    }

    private int localType=UPLOAD;


    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setMedia_type(int media_type) {
        this.media_type = media_type;
    }

    public void setPart(int part) {
        this.part = part;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Both setSize overloads write the same long field; the int one is chosen when the argument is
     * an int, as in init.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public boolean isSave() {
        return save;
    }

    public String getName() {
        return name;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLevel() {
        return level;
    }

    public String getMid() {
        return mid;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getScore() {
        return score;
    }

    public int getComments_count() {
        return comments_count;
    }

    public int getTime() {
        return time;
    }

    public int getMedia_type() {
        return media_type;
    }

    public int getPart() {
        return part;
    }

    public String get_id() {
        return _id;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }
    public void setJob_id(String job_id) {
        this.job_id = job_id;
    }

    public String getJob_id() {
        return job_id;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long value) {
        duration = value;
    }

    /**
     * Zero until setDuration runs; init copies it from WorkInfor.
     */
    private long duration=0;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public boolean isGem() {
        return gem;
    }

    public void setGem(boolean gem) {
        this.gem = gem;
    }

    /**
     * Nothing in this class reads or sets gem apart from its accessors, so it is false unless a
     * caller or JSON mapping changes it.
     */
    private boolean gem;

    // larger time sorts first
    @Override
    public int compareTo(Object another) {
       // This is a raw Comparable, so the cast throws ClassCastException for any argument that is
       // not a WorkInfo. Example: this.time 5 against another.time 9 gives 1, which places this
       // after the other, so a sort yields 9 then 5. Equal times give 0.
       return this.getTime()==((WorkInfo)another).getTime()?0:this.getTime()<((WorkInfo)another).getTime()?1:-1;
    }


    @Override
    public boolean equals(Object obj) {
        // Keeps Object identity, so two works with the same time compare as 0 yet are not equal; a
        // TreeSet or TreeMap using this ordering would keep only one of them.
        return super.equals(obj);
    }
}

/*
 * Plain serializable record of one item: private fields, each with a getter that returns it and a
 * setter that stores the given value. No checks, copies or derived values are made, so fields stay
 * null, 0 or 0L until set. No serialVersionUID is declared, so Java serialization computes one
 * from the class shape; adding, removing or retyping fields makes data written before the change
 * unreadable.
 */
package me.evtatia.app.model;

import java.io.Serializable;
import java.util.List;

public class LastInfo implements Serializable {
	/**
	 * The label fields are typed Object, so callers must cast what they read back; for Java
	 * serialization to succeed, the stored objects must themselves be Serializable.
	 */
	private Object label5;
	private String bgtname;// 伴奏名称

	private Object label3;// 标签
	/**
	 * 0 here cannot be told apart from a value that was never set.
	 */
	private int hot;

	private Object label1;// 标签

	private Object label4;// 原唱歌手
	private Object label2;// 标签

	/**
	 * The mid field is declared further down; Java fields are visible throughout the class
	 * whatever their order.
	 */
	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	private String bgtsrc;// 伴奏url地址

	/**
	 * dongtime, addtime and lasttime are longs stored as given; nothing in this class converts or
	 * checks their units.
	 */
	private long dongtime;
	private String name;// 名字
	private String thumb;// 头像
	private String firstword;// 歌词首字
	private long addtime;// 创建时间
	private int parts; // 总数

	private String reward;

	private String lastweek_add;
	private String cloudthumb;
	private String diff;

	private String cloudname;// 音频文件名
	private String thisweek_add;
	private String permission;

	private String _id;
	private String error;

	/**
	 * Like the other long fields it defaults to 0 when absent.
	 */
	private long lasttime;
	private String mid;// 音频文件id
	private String toppoints;// 知识点
	private String singer;// 歌手

	private String level;
	private String convert;
	private String gpxname; // gpx文件名
	/**
	 * Raw List types: elements are untyped, so readers cast each one, and each element must be
	 * Serializable for the object to serialize.
	 */
	private List partlist;
	private List schedule;
	private String uid;
	private String state;

	public Object getLabel5() {
		return label5;
	}

	public void setLabel5(Object label5) {
		this.label5 = label5;
	}

	public String getBgtname() {
		return bgtname;
	}

	public void setBgtname(String bgtname) {
		this.bgtname = bgtname;
	}

	public Object getLabel3() {
		return label3;
	}

	public void setLabel3(Object label3) {
		this.label3 = label3;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public Object getLabel1() {
		return label1;
	}

	public void setLabel1(Object label1) {
		this.label1 = label1;
	}

	public Object getLabel4() {
		return label4;
	}

	public void setLabel4(Object label4) {
		this.label4 = label4;
	}

	public Object getLabel2() {
		return label2;
	}

	public void setLabel2(Object label2) {
		this.label2 = label2;
	}

	public String getBgtsrc() {
		return bgtsrc;
	}

	public void setBgtsrc(String bgtsrc) {
		this.bgtsrc = bgtsrc;
	}

	public long getDongtime() {
		return dongtime;
	}

	public void setDongtime(long dongtime) {
		this.dongtime = dongtime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getFirstword() {
		return firstword;
	}

	public void setFirstword(String firstword) {
		this.firstword = firstword;
	}

	public long getAddtime() {
		return addtime;
	}

	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}

	public int getParts() {
		return parts;
	}

	public void setParts(int parts) {
		this.parts = parts;
	}

	public String getReward() {
		return reward;
	}

	public void setReward(String reward) {
		this.reward = reward;
	}

	public String getLastweek_add() {
		return lastweek_add;
	}

	public void setLastweek_add(String lastweek_add) {
		this.lastweek_add = lastweek_add;
	}

	public String getCloudthumb() {
		return cloudthumb;
	}

	public void setCloudthumb(String cloudthumb) {
		this.cloudthumb = cloudthumb;
	}

	public String getDiff() {
		return diff;
	}

	public void setDiff(String diff) {
		this.diff = diff;
	}

	public String getCloudname() {
		return cloudname;
	}

	public void setCloudname(String cloudname) {
		this.cloudname = cloudname;
	}

	public String getThisweek_add() {
		return thisweek_add;
	}

	public void setThisweek_add(String thisweek_add) {
		this.thisweek_add = thisweek_add;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public long getLasttime() {
		return lasttime;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public String getToppoints() {
		return toppoints;
	}

	public void setToppoints(String toppoints) {
		this.toppoints = toppoints;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getConvert() {
		return convert;
	}

	public void setConvert(String convert) {
		this.convert = convert;
	}

	public String getGpxname() {
		return gpxname;
	}

	public void setGpxname(String gpxname) {
		this.gpxname = gpxname;
	}

	/**
	 * Returns the stored reference, not a copy, so changes made through it show up in this object.
	 */
	public List getPartlist() {
		return partlist;
	}

	/**
	 * Keeps the caller's list itself; null is accepted.
	 */
	public void setPartlist(List partlist) {
		this.partlist = partlist;
	}

	/**
	 * Same sharing as getPartlist: the caller and this object see one list.
	 */
	public List getSchedule() {
		return schedule;
	}

	public void setSchedule(List schedule) {
		this.schedule = schedule;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getState() {
		return state;
	}

	/**
	 * Stores state as raw text with no parsing or validation.
	 */
	public void setState(String state) {
		this.state = state;
	}
}

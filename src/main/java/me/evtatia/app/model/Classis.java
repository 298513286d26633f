/*
 * Static catalog of labels keyed by server id: sValues holds every registered label, and
 * getClassis and getDiff look labels up there, while getDefaults builds fresh lists for one label
 * group. Each Classis has a type group (label2, label3, label4, or other for the new and hot
 * entries), a display name, an int resId and a parsed color. For label2 entries resId is a level
 * from 1 to 3 rather than a drawable, and getDiff returns it as is.
 */
package me.evtatia.app.model;

import android.graphics.Color;

import com.calmetro.evtatia.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Classis implements Serializable {

	/**
	 * Filled once by the static block below; looking up an id not listed there gives null from
	 * getClassis and 0 from getDiff.
	 */
	public static final HashMap<String, Classis> sValues = new HashMap<String, Classis>();

	/**
	 * The user level badges, level 1 first.
	 */
	public static final int[] sLevel = {R.drawable.icon_user_level1, R.drawable.icon_user_level2,
			R.drawable.icon_user_level3, R.drawable.icon_user_level4, R.drawable.icon_user_level5,
			R.drawable.icon_user_level6, R.drawable.icon_user_level7, R.drawable.icon_user_level8,
			R.drawable.icon_user_level9};

	static {
		// Runs once per class load; the three label2 entries store 1, 2 and 3 in resId, and their
		// color is fully transparent because the alpha byte is 00.
		sValues.put("556c30c0421aa978015f5ded", new Classis(
				"556c30c0421aa978015f5ded", "简单", "label2", 1, Color.parseColor("#00000000")));
		sValues.put("556c30c0421aa978015f5dee", new Classis(
				"556c30c0421aa978015f5dee", "中等", "label2", 2, Color.parseColor("#00000000")));
		sValues.put("556c30c0421aa978015f5def", new Classis(
				"556c30c0421aa978015f5def", "困难", "label2", 3, Color.parseColor("#00000000")));
		// 分类
		sValues.put("556c30c0421aa978015f5df0", new Classis(
				"556c30c0421aa978015f5df0", "新手入门", "label3", R.drawable.icon_class_xsrm, Color.parseColor("#62c2db")));
		sValues.put("556c30c0421aa978015f5df1", new Classis(
				"556c30c0421aa978015f5df1", "爬格子", "label3", R.drawable.icon_class_pgz, Color.parseColor("#e96666")));
		sValues.put("556c30c0421aa978015f5df2", new Classis(
				"556c30c0421aa978015f5df2", "音阶", "label3", R.drawable.icon_class_yj, Color.parseColor("#86ce30")));
		sValues.put("556c30c0421aa978015f5df3", new Classis(
				"556c30c0421aa978015f5df3", "和弦", "label3", R.drawable.icon_class_hx, Color.parseColor("#9889c2")));
		sValues.put("556c30c0421aa978015f5df4", new Classis(
				"556c30c0421aa978015f5df4", "节奏", "label3", R.drawable.icon_class_jz, Color.parseColor("#f7a132")));
		sValues.put("556c30c0421aa978015f5df5", new Classis(
				"556c30c0421aa978015f5df5", "技巧", "label3", R.drawable.icon_class_jq, Color.parseColor("#ff9001")));
		sValues.put("556c30c0421aa978015f5df6", new Classis(
				"556c30c0421aa978015f5df6", "练习曲", "label3", R.drawable.icon_class_lxq, Color.parseColor("#66a6e5")));
		sValues.put("5574f93af29ce269004434f4", new Classis(
				"5574f93af29ce269004434f4", "问答", "label3", R.drawable.icon_class_wd, Color.parseColor("#d467ae")));
		// 流派
		sValues.put("556c30c0421aa978015f5df7", new Classis(
				"556c30c0421aa978015f5df7", "华语", "label4", R.drawable.icon_style_huayu,Color.parseColor("#86ce30")));
		sValues.put("556c30c0421aa978015f5df9", new Classis(
				"556c30c0421aa978015f5df9", "欧美", "label4", R.drawable.icon_style_omei, Color.parseColor("#9889c2")));
		sValues.put("556c30c0421aa978015f5df8", new Classis(
				"556c30c0421aa978015f5df8", "日韩", "label4", R.drawable.icon_style_rihan,Color.parseColor("#f7a132")));
		sValues.put("556c30c0421aa978015f5dfa", new Classis(
				"556c30c0421aa978015f5dfa", "民谣", "label4", R.drawable.icon_style_folk, Color.parseColor("#ff9001")));
		sValues.put("556c30c0421aa978015f5dfb", new Classis(
				"556c30c0421aa978015f5dfb", "摇滚", "label4", R.drawable.icon_style_rock, Color.parseColor("#66a6e5")));
		sValues.put("556c30c0421aa978015f5dfc", new Classis(
				"556c30c0421aa978015f5dfc", "流行", "label4", R.drawable.icon_style_pop, Color.parseColor("#d467ae")));
	}

	/**
	 * Holds a color int from Color.parseColor, not a resource id; getColorResId returns it
	 * unchanged.
	 */
	public final int colorResId;
	public int resId;

	public Classis(String labelId, String name, String type, int resId, int colorResId) {
		this.labelId = labelId;
		this.name = name;
		this.type = type;
		this.resId = resId;
		this.colorResId = colorResId;
		
	}
	public int getColorResId(){
	    return colorResId;
	}

	private String labelId;
	private String name;
	/**
	 * Never set by the constructor, so it stays 0 unless setSort is called.
	 */
	private int sort;
	private String type;

	/**
	 * Builds new objects on every call, so callers may modify them without touching sValues; any
	 * type other than label2 or label3, including null, gets the third list.
	 */
	public static List<Classis> getDefaults(String type) {
		ArrayList<Classis> lists = new ArrayList<Classis>();
		if ("label2".equals(type)) {
			lists.add(new Classis("556c30c0421aa978015f5ded", "简单", "label2", 1, Color.parseColor("#00000000")));
			lists.add(new Classis("556c30c0421aa978015f5dee", "中等", "label2", 2,Color.parseColor("#00000000")));
			lists.add(new Classis("556c30c0421aa978015f5def", "困难", "label2", 3, Color.parseColor("#00000000")));
		} else if("label3".equals(type)) {
			lists.add(new Classis("556c30c0421aa978015f5df0", "新手入门", "label3",
					R.drawable.icon_class_xsrm, Color.parseColor("#62c2db")));
			lists.add(new Classis("556c30c0421aa978015f5df1", "爬格子", "label3",
					R.drawable.icon_class_pgz, Color.parseColor("#e96666")));
			lists.add(new Classis("556c30c0421aa978015f5df2", "音阶", "label3",
					R.drawable.icon_class_yj, Color.parseColor("#86ce30")));
			lists.add(new Classis("556c30c0421aa978015f5df3", "和弦", "label3",
					R.drawable.icon_class_hx, Color.parseColor("#9889c2")));
			lists.add(new Classis("556c30c0421aa978015f5df4", "节奏", "label3",
					R.drawable.icon_class_jz, Color.parseColor("#f7a132")));
			lists.add(new Classis("556c30c0421aa978015f5df5", "技巧", "label3",
					R.drawable.icon_class_jq, Color.parseColor("#ff9001")));
			lists.add(new Classis("556c30c0421aa978015f5df6", "练习曲", "label3",
					R.drawable.icon_class_lxq, Color.parseColor("#66a6e5")));
			lists.add(new Classis("5574f93af29ce269004434f4", "问答", "label3",
					R.drawable.icon_class_wd, Color.parseColor("#d467ae")));
		} else {
			// This list adds two entries of type other, new and hot, that sValues does not
			// contain, so getClassis returns null for those ids.
			lists.add(new Classis("new", "最新", "other", R.drawable.icon_style_new, Color.parseColor("#62c2db")));
			// Colors in this list are literals of their own, not read from sValues, so editing one
			// table does not change the other.
			lists.add(new Classis("556c30c0421aa978015f5df7", "华语", "label4",
					R.drawable.icon_style_huayu, Color.parseColor("#86ce30")));
			lists.add(new Classis("556c30c0421aa978015f5df9", "欧美", "label4",
					R.drawable.icon_style_omei, Color.parseColor("#9889c2")));
			lists.add(new Classis("556c30c0421aa978015f5df8", "日韩", "label4",
					R.drawable.icon_style_rihan, Color.parseColor("#f7a132")));
			lists.add(new Classis("hot", "最热", "other", R.drawable.icon_style_hot, Color.parseColor("#e96666")));
			lists.add(new Classis("556c30c0421aa978015f5dfc", "流行", "label4",
					R.drawable.icon_style_pop, Color.parseColor("#ff9001")));
			lists.add(new Classis("556c30c0421aa978015f5dfa", "民谣", "label4",
					R.drawable.icon_style_folk, Color.parseColor("#66a6e5")));
			lists.add(new Classis("556c30c0421aa978015f5dfb", "摇滚", "label4",
					R.drawable.icon_style_rock, Color.parseColor("#d467ae")));
		}
		return lists;
	}

	public static int getDiff(String id) {
		// Returns the stored resId: 1, 2 or 3 for a label2 id, a drawable id for other registered
		// ids, and 0 for unknown or null ids.
		return sValues.containsKey(id) ? sValues.get(id).resId : 0;
	}
	
	public static Classis getClassis(String id) {
		// Returns the shared instance, so setters called on it change what later lookups see.
		return sValues.get(id);
	}

	public String getLabelId() {
		return labelId;
	}

	public void setLabelId(String labelId) {
		this.labelId = labelId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResId() {
		return resId;
	}

	/**
	 * Calling this on a shared sValues entry also changes what getDiff returns for that id.
	 */
	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

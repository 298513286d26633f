/*
 * Holds one course entry, plus a static list of them that is refilled from the server. Three
 * constructors copy fields from ScoreListItem, ScoreDetails or SearchScore, set recommend to 0 and
 * fill fields the source lacks with 0 or null. parse turns a JSON body into the typed wrapper with
 * Gson. parepare asks Api for every course and replaces the contents of set when the reply reaches
 * its Handler. equals matches entries by courseId.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.util.ListUtils;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.MessageObj;

/**
 * @ClassName: CourseUser
 */
public class CourseUser implements Serializable {

	private String courseId;
	private String courseName;

	private String imageUrl;

	private String label1;
	private String label2;
	private String label3;

	private long lasttime;
	private int parts;
	private int recommend;

	private HashMap<String, String> schedule;
	private int state;

	/**
	 * Shared by the whole app. Only a reply with a non-empty list changes it, so an empty or null
	 * result keeps the old contents.
	 */
	public static final List<CourseUser> set = new ArrayList<>();

	public CourseUser() {
		super();
	}

	public CourseUser(String courseId, String courseName, String label1, String label2, String label3, String imageUrl, long lasttime, int parts, int recommend, HashMap<String, String> schedule, int state) {
		super();
		this.courseId = courseId;
		this.courseName = courseName;
		this.label1 = label1;
		this.label2 = label2;
		this.label3 = label3;
		this.imageUrl = imageUrl;
		this.lasttime = lasttime;
		this.parts = parts;
		this.recommend = recommend;
		this.schedule = schedule;
		this.state = state;
	}

	/**
	 * lasttime and recommend start at 0 and schedule is null. Of these converters, only
	 * ScoreDetails supplies a schedule.
	 */
	public CourseUser(ScoreListItem scoreListItem) {
		this(scoreListItem.getMid(), scoreListItem.getName(),
				scoreListItem.getLabel1(), scoreListItem.getLabel2(),
				scoreListItem.getLabel3(), scoreListItem.getThumb(), (long)0,
				scoreListItem.getParts(), 0, null,
				scoreListItem.getState());
	}

	public CourseUser(ScoreDetails item) {
		this(item.getMid(), item.getName(), item.getLabel1(), item.getLabel2(), item.getLabel3(),item.getThumb(), item.getTime(), item.getParts(), 0, item.getSchedule(), item.getState());
	}

	/**
	 * A search result gives no state or schedule, so they become 0 and null.
	 */
	public CourseUser(SearchScore score) {
		this(score.getScoreId(), score.getScoreName(), score.getLabel1(), score.getLabel2(), score.getLabel3(),score.getImageUrl(), score.getTime(), score.getParts(), 0, null, 0);
	}

	/**
	 * The anonymous TypeToken subclass keeps the nested generic type, so Gson builds CourseUser
	 * elements instead of untyped maps. Gson returns null for a null or empty body.
	 */
	public static Base<DataScores<List<CourseUser>>> parse(String body) {
		Gson gson = new Gson();
		Type type = new TypeToken<Base<DataScores<List<CourseUser>>>>() {}.getType();
		return gson.fromJson(body, type);
	}

	/**
	 * Does nothing unless app is non-null, logged in and ready. new Handler() binds to the calling
	 * thread's Looper, so callers need a Looper thread such as the main thread, and the reply is
	 * handled on that thread.
	 */
	public static void parepare(EvtaTiaApplication app) {
		if (app != null && app.isLoggedIn() && app.isReady()) {
			Handler h = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The first argument is null here, while SongUser.prepare passes the
					// application instance.
					DataScores<List<CourseUser>> dt = Api
							.<DataScores<List<CourseUser>>> isHttpResponseSuccess(null, CourseUser.class, msg);
					if (dt != null) {
						// Clearing and refilling keeps the same list object, so code holding a
						// reference to set sees the new entries.
						if (!ListUtils.isEmpty(dt.getScores())) {
							set.clear();
							set.addAll(dt.getScores());
						}
					}
				}
			};

			// The Handler is handed along in the message object so the reply can reach
			// handleMessage above.
			Api.getInstance().requestMyCourse("all",
					MessageObj.obtain(h, 0, 0));
		}
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLabel1() {
		return label1;
	}

	public void setLabel1(String label1) {
		this.label1 = label1;
	}

	public String getLabel2() {
		return label2;
	}

	public void setLabel2(String label2) {
		this.label2 = label2;
	}

	public String getLabel3() {
		return label3;
	}

	public void setLabel3(String label3) {
		this.label3 = label3;
	}

	public long getLasttime() {
		return lasttime;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public int getParts() {
		return parts;
	}

	public void setParts(int parts) {
		this.parts = parts;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public HashMap<String, String> getSchedule() {
		return schedule;
	}

	public void setSchedule(HashMap<String, String> schedule) {
		this.schedule = schedule;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int hashCode() {
		// equals compares ids only, so a constant hash stays consistent with it for every
		// courseId.
		return 1506191746;
	}

	@Override
	public boolean equals(Object o) {
		// courseId must be non-null, or each branch throws NullPointerException. Example: courseId
		// "c1" against a ScoreDetails whose getMid() is "c1" gives true. Other types fall to
		// Object.equals, which tests identity and so gives false.
		if (o instanceof CourseUser) {
			CourseUser courseUser = (CourseUser) o;
			return courseId.equals(courseUser.courseId);
		} else if (o instanceof ScoreDetails) {
			return courseId.equals(((ScoreDetails)o).getMid());
		} else if(o instanceof SearchScore){
			return courseId.equals(((SearchScore)o).getScoreId());
		}
		return super.equals(o);
	}
}

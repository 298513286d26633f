/*
 * Holds the app-wide constants: numeric codes for resource, feed, share, upload, QA, message,
 * download and media kinds, string segments for rank, album and song-list requests, canvas sizes,
 * and storage paths. Several int groups reuse the same values; 2 to 5 recur across the album and
 * feed groups, for example. A value therefore only has meaning together with the group it is read
 * against. The source-retained IntDef and StringDef annotations let lint check that callers pass
 * members of the right group. Two static helpers map a feed type to a request path and to a share
 * category.
 */
package me.evtatia.app.model;

import android.os.Environment;
import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {

    /**
     * The main canvas design size; 720 by 405 is exactly a 16:9 ratio.
     */
    public static final float CocosWidth = 720f;
    public static final float CocosHeight = 405f;

    /**
     * The replay canvas size; 568 by 300 is not 16:9, so it is not a uniform scaling of the main
     * canvas.
     */
    public static final float ReplayCocosWidth = 568f;
    public static final float ReplayCocosHeight = 300f;

    public static final int RESOURCE_TYPE_COURSE = 0;
    public static final int RESOURCE_TYPE_SONG = 1;

    /**
     * Limits an int to the two album kinds declared below. SOURCE retention means the check exists
     * only at compile and lint time, and nothing of it remains at runtime.
     */
    @IntDef({RESOURCE_ALBUM_TYPE_WORK, RESOURCE_ALBUM_TYPE_FEED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResourceAlbumType {
    }

    public static final int RESOURCE_ALBUM_TYPE_WORK = 2;
    public static final int RESOURCE_ALBUM_TYPE_FEED = 3;

    @IntDef({RESOURCE_FEED_TYPE_CHALLENGE, RESOURCE_FEED_TYPE_INTERNET, RESOURCE_FEED_TYPE_VEDIO, RESOURCE_FEED_TYPE_TEXT_PIC})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResourceFeedType {
    }

    /**
     * The feed kinds are declared out of numeric order (4, 5, 2, 3) but cover exactly 2 to 5. They
     * overlap the album kinds 2 and 3 and the teacher and singer values 4 and 5.
     */
    public static final int RESOURCE_FEED_TYPE_VEDIO = 4;
    public static final int RESOURCE_FEED_TYPE_TEXT_PIC = 5;
    public static final int RESOURCE_FEED_TYPE_CHALLENGE = 2;
    public static final int RESOURCE_FEED_TYPE_INTERNET = 3;

    /**
     * 大师
     */
    public static final int RESOURCE_AlBUM_TYPE_TEACHER = 4;
    public static final int RESOURCE_AlBUM_TYPE_SINGER = 5;
    public static final int RESOURCE_AlBUM_TYPE_DISCOVRY = 6;

    public static final int SHARE_TYPE_PIC = 0;
    public static final int SHARE_TYPE_HIS_WORK = 1;

    public static final int SHARE_TYPE_MY_WORK = 2;

    /**
     * 上传阶段
     */
    public static final int PUT_FILE_AUDIO = 0;

    public static final int PUT_FILE_VIDEO = 1;

    public static final int PUT_FILE_PIC = 2;
    public static final int PUT_FILE_JSON = 3;

    /**
     * RankUrlPart1 below admits only song and score, and RankUrlPart2 admits the remaining four.
     */
    public static final String URL_RANK_PART_SONG = "song";
    public static final String URL_RANK_PART_SCORE = "score";
    public static final String URL_RANK_PART_CHALLENGE = "challenge";
    public static final String URL_RANK_PART_LIKE = "likes";
    public static final String URL_RANK_PART_VOTE = "vote";
    public static final String URL_RANK_PART_NEW = "new";


    /**
     * Album and song-list segments share the literals recomm and me, so the string alone cannot
     * tell which list it belongs to.
     */
    public static final String URL_ALBUM_CLASS = "class";
    public static final String URL_ALBUM_RECOMM = "recomm";
    public static final String URL_ALBUM_ME = "me";

    public static final String URL_SONG_LIST_PART_HOT = "hot";
    public static final String URL_SONG_LIST_PART_RECOMM = "recomm";
    public static final String URL_SONG_LIST_PART_NEW = "new";
    public static final String URL_SONG_LIST_PART_LABEL = "label";
    public static final String URL_SONG_LIST_PART_ME = "me";
    public static final String URL_SONG_LIST_PART_LATELY = "lately";

    @StringDef({URL_ALBUM_CLASS, URL_ALBUM_RECOMM, URL_ALBUM_ME})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UrlAlbumListPart {
    }

    @StringDef({URL_SONG_LIST_PART_HOT, URL_SONG_LIST_PART_RECOMM, URL_SONG_LIST_PART_NEW, URL_SONG_LIST_PART_LABEL, URL_SONG_LIST_PART_ME, URL_SONG_LIST_PART_LATELY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UrlSongListPart {
    }

    @StringDef({URL_RANK_PART_SONG, URL_RANK_PART_SCORE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RankUrlPart1 {
    }

    @StringDef({URL_RANK_PART_CHALLENGE, URL_RANK_PART_LIKE, URL_RANK_PART_VOTE, URL_RANK_PART_NEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RankUrlPart2 {
    }

    /**
     * 乐器类型
     */
    public final static int Instrument_Guitar_0 = 0;
    public final static int Instrument_Ukulele_1 = 1;

    public final static int Student_Tutorial = 0;
    public final static int Student_Not_Tutorial = 1;

    /**
     * lesson_type: 0 老师录制 1 学生学习 2 教材
     */
    public final static int Lesson_Teacher_Record = 0;
    public final static int Lesson_Student_Learn = 1;
    public final static int Lesson_Demo_Material = 2;
    /**
     * 消息权限
     */
    public final static int MSG_PERMISSION_NORMAL_0 = 0;    //正常，没有开启封禁不随禁言
    public final static int MSG_PERMISSION_ONLY_FRIEND_CELL_1 = 1;   //朋友  封禁但是随禁言
    public final static int MSG_PERMISSION_ONLY_FRIEND_MSG_2 = 2;   //朋友  不封禁但是禁言
    public final static int MSG_PERMISSION_NO_MSG_3 = 3;    //没权限 封禁和禁言
    public final static int MSG_PERMISSION_LOW_VERSION_NO_MSG_4 = 4; //低版本不封禁但是禁言
    public final static int MSG_PERMISSION_LOW_VERSION_NO_CELL_5 = 5; //低版本封禁但是随禁言
    public final static int MSG_PERMISSION_OTHER_6 = 6; //其他情况，屏蔽

    /**
     * Equals -1, the same sentinel that List.indexOf returns for a miss.
     */
    public static final int INVALID_INDEX_VALUE = -1;

    /**
     * QA types start at 1, while QA modes and states start at 0.
     */
    public static final int QA_TYPE_PIC_1 = 1;
    public static final int QA_TYPE_VOICE_2 = 2;
    public static final int QA_TYPE_VIDEO_3 = 3;

    public static final int QA_MODE_ASK_0 = 0;
    public static final int QA_MODE_ANSWER_1 = 1;
    public static final int QA_MODE_ADD_2 = 2;


    /**
     * Eight states numbered 0 to 7.
     */
    public static final int QA_STATE_UNPAY_0 = 0;
    public static final int QA_STATE_PAIED_1 = 1;
    public static final int QA_STATE_ANSWER_2 = 2;
    public static final int QA_STATE_ANSWERED_3 = 3;
    public static final int QA_STATE_RATING_4 = 4;
    public static final int QA_STATE_RATED_5 = 5;
    public static final int QA_STATE_REFUNDED_6 = 6;
    public static final int QA_STATE_REFUNDING_7 = 7;


    /**
     * 消息类型
     */
    public static final int XG_MSG_TYPE_CLASSIS_0 = 0; // (以及其他通知)消息
    public static final int XG_MSG_TYPE_CHALLENGE_1= 1; //挑战赛消息
    public static final int XG_MSG_TYPE_POSTS_2 = 2; //第一页
    public static final int XG_MSG_TYPE_USERPROFILE_3 = 3; //进入个人页
    public static final int XG_MSG_TYPE_TEACHER_4 = 4; //进入大师页
    public static final int XG_MSG_TYPE_ALBUM_5 = 5; //进入专辑页
    public static final int XG_MSG_TYPE_URL_6 = 6; //单纯的url
    public static final int XG_MSG_TYPE_QA_7 = 7; //进入QA页面

    /**
     * Video is 0 and audio is 1 here, the reverse of PUT_FILE_* and MEDIA_*, so values cannot be
     * passed between these groups unchanged.
     */
    public static final int DownLoadFileType_Video_0 = 0;
    public static final int DownLoadFileType_Audio_1 = 1;
    public static final int DownLoadFileType_Image_2 = 2;
    public static final int DownLoadFileType_BGT_3 = 3;

    /**
     * These are the feed kinds read by getFeedUrl and getShareType. Challenge_2 shares its value
     * with RESOURCE_FEED_TYPE_CHALLENGE, and FEED_PIC shares 5 with RESOURCE_FEED_TYPE_TEXT_PIC.
     */
    public static final int FEED_WORKS_Class_0 = 0;
    public static final int FEED_WORKS_Song_1 = 1;
    public static final int FEED_WORK_Challenge_2 = 2;
    public static final int FEED_WORK_3 = 3;
    public static final int FEED_AUDIO_VEDIO = 4; //动态中带有视频流的feed
    public static final int FEED_PIC = 5;

    /**
     * Mode 0 turns replay off; the other two values select a replay style.
     */
    public static final int REPLAY_MODE_DISABLE_0 = 0;
    public static final int REPLAY_MODE_SIXLINE_1 = 1;
    public static final int REPLAY_MODE_GAME_2 = 2;

    /**
     * The same order as PUT_FILE_* (audio 0, video 1, picture 2).
     */
    public static final int MEDIA_AUDIO = 0;
    public static final int MEDIA_VIDEO = 1;
    public static final int MEDIA_PIC = 2;

    public final String SYSTEM_UID = "evtatia_admin";

    /**
     * Starts from v2/works, so types 0, 1, 3 and 4, and any value without a case (for example -1
     * or 9), all yield v2/works. Only 2 gives v2/challenge, and only 5 gives v2/posts.
     */
    public static String getFeedUrl(int feedType) {
        String url = "v2/works";
        switch (feedType) {
            case Constants.FEED_WORKS_Class_0:
            case Constants.FEED_WORKS_Song_1:
            case Constants.FEED_WORK_3:
            case Constants.FEED_AUDIO_VEDIO:
                url = "v2/works";
                break;
            case Constants.FEED_WORK_Challenge_2:
                url = "v2/challenge";
                break;
            case Constants.FEED_PIC:
                url = "v2/posts";
                break;
        }
        return url;
    }

    /**
     * A picture feed always gives SHARE_TYPE_PIC, whatever isMe says. Any other feed gives
     * SHARE_TYPE_MY_WORK when isMe is true and SHARE_TYPE_HIS_WORK otherwise. Example: feedType 1
     * with isMe false returns 1.
     */
    public static int getShareType(int feedType, int shareTpye, boolean isMe) {
        int shareType = SHARE_TYPE_HIS_WORK;
        if (feedType == Constants.FEED_PIC) {
            shareType = SHARE_TYPE_PIC;
        } else {
            if (isMe) {
                shareType = SHARE_TYPE_MY_WORK;
            } else {
                shareType = SHARE_TYPE_HIS_WORK;
            }
        }
        return shareType;
    }

    /**
     * A prefix that turns a local path into a file URI string.
     */
    public static String FileScheme = "file://";

    /**
     * Computed once during the class's static initialization, not on each read, so it keeps
     * whatever Downloads directory was resolved at that moment.
     */
    public static String sdcardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    /**
     * Ends in a slash, so callers can append a bare file name.
     */
    public static String recordingPath = sdcardPath + "/mp3_recording/";

    public static final String ACTION_PLAYSTATE_CLOSE = "me.evtatia.app.service.ACTION_PLAYSTATE_CLOSE";
    public static String FOLLOW = "following"; // 关注列表
    public static String FANS = "fans"; // 粉丝列表

    /**
     * Codes 1 to 7 for recording and drawing events; they overlap other int groups numerically and
     * are meaningful only to code that reads them as these messages.
     */
    public static final int MSG_RECORDING_START = 1;
    public static final int MSG_RECORDING_STOP = 2;
    public static final int MSG_RECORDING_STATE_ERROR = 3;
    public static final int MSG_RECORDING_EXCEPTION = 4;
    public static final int MSG_RECORDING_RELEASE = 5;
    public static final int MSG_DRAW_ENDING = 6;
    public static final int MSG_FILE_EXCEPTION = 7;

    public static final int sNotifyID = 100;

    //上传最大容量(字节)
    public static final int UPLOAD_VIDEO_LIMIT = 360 * 1024 * 1024;
}

/*
 * Gson-filled album record plus a loader. prepare pages through my albums with one handler that
 * requests the next page itself until the last one, then replaces DataRepository's album list in a
 * single step. Equality and hash come only from aid, so repository lookups match an album fetched
 * on any screen.
 */
package me.evtatia.app.model;

import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.favorite.DataRepository;
import me.evtatia.app.net.Api;
import me.evtatia.app.utils.MessageObj;

/**
 * An album of courses or songs. schedule is the progress as "done/total"; album_type 0 can be
 * added to my albums. Two albums are the same album when their aid is the same, which is how the
 * list of my albums (DataRepository) finds one.
 */
public class Album {

    private String aid;
    private String name;
    private String pic;
    private String desc;
    private long hot;
    private String schedule;
    private int album_type;
    private int type;
    private String type_name;
    private String share_url;
    private boolean is_favor;
    private List<Teacher> teacher;
    private List<AlbumData> datas;
    private int view_type;
    private boolean can_play;

    /**
     * Loads my albums (GET v2/album/me, type 0, page after page) into DataRepository, so album
     * screens can tell which albums I have added. Does nothing when signed out.
     */
    public static void prepare(EvtaTiaApplication app) {
        if (app == null || !app.isLoggedIn()) return;
        // The handler captures this list across pages, and the repository sees nothing until the
        // final page arrives.
        final List<Album> mine = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                APIData<List<Album>> page = Api.isHttpResponseSuccess(new TypeToken<APIData<List<Album>>>() {
                }.getType(), msg);
                // A missing reply or a result other than 1 stops paging without notice and leaves
                // the repository's previous albums in place.
                if (page == null || page.result != 1) return;
                if (page.data != null) mine.addAll(page.data);
                // Paging ends on an empty page or on a last_id of "0" or ":". For example, page
                // one gives 20 albums with last_id x, and page two gives 5 albums with "0", so the
                // repository gets 25.
                if (page.data == null || page.data.isEmpty() || "0".equals(page.last_id) || ":".equals(page.last_id)) {
                    DataRepository.getInstance().getAlbums().replaceAll(mine);
                } else {
                    // this is the same handler, so the next page lands in the same mine list.
                    Api.getInstance().requestAlbumList(false, "me", 0, page.last_id, 20, MessageObj.obtain(this, 0, 0));
                }
            }
        };
        Api.getInstance().requestAlbumList(false, "me", 0, "", 20, MessageObj.obtain(handler, 0, 0));
    }

    public String getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getDesc() {
        return desc;
    }

    public long getHot() {
        return hot;
    }

    public String getSchedule() {
        return schedule;
    }

    public int getAlbum_type() {
        return album_type;
    }

    public String getType_name() {
        return type_name;
    }

    public String getShare_url() {
        return share_url;
    }

    public boolean is_favor() {
        return is_favor;
    }

    public List<Teacher> getTeacher() {
        return teacher;
    }

    public List<AlbumData> getDatas() {
        return datas;
    }

    public int getView_type() {
        return view_type;
    }

    public boolean isCan_play() {
        return can_play;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Album)) return false;
        // An album with a null aid equals only itself.
        return aid != null && aid.equals(((Album) o).aid);
    }

    @Override
    public int hashCode() {
        // Returning 0 for a null aid keeps hashCode consistent with equals.
        return aid != null ? aid.hashCode() : 0;
    }
}

/*
 * One page of competition results: a current Rank, a list of RankScore and a last_id cursor,
 * decoded by parse and judged by the BaseWrapper checks below.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 赛事列表
 *
 */
public class Competition extends BaseWrapper {

    private String last_id;
    private Rank current;
    private List<RankScore> list;

    public static Base<Competition> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<Base<Competition>>() {
        }.getType());
    }

    public Rank getCurrent() {
        return current;
    }

    public void setCurrent(Rank current) {
        this.current = current;
    }

    public List<RankScore> getList() {
        return list;
    }

    public void setList(List<RankScore> list) {
        this.list = list;
    }

    public String getLast_id() {
        return last_id;
    }

    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }

    @Override
    public boolean canCache() {
        // Cacheable when either part has content: current alone, or a non-empty list alone, is
        // enough.
        return current != null || (list != null && !list.isEmpty());
    }

    @Override
    public boolean isEnd() {
        // End only when last_id is "0" and no items came back: "0" with five items is not the end,
        // and a null last_id never is.
        return "0".equals(last_id) && (list == null || list.isEmpty());
    }
}

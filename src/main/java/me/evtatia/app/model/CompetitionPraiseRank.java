/*
 * One page of a likes ranking: users_list and judges_list plus the caller's my_rank and my_likes,
 * with last_id as the paging cursor, decoded by parse.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 赛事点赞榜
 *
 */
public class CompetitionPraiseRank extends BaseWrapper {

    private String last_id;
    /**
     * Primitive ints, so a reply lacking these keys leaves them at 0.
     */
    private int my_rank;
    private int my_likes;
    private List<RankUser> users_list;
    private List<RankJudge> judges_list;

    public static Base<CompetitionPraiseRank> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<Base<CompetitionPraiseRank>>() {
        }.getType());
    }

    public List<RankJudge> getJudges_list() {
        return judges_list;
    }

    public void setJudges_list(List<RankJudge> judges_list) {
        this.judges_list = judges_list;
    }

    public String getLast_id() {
        return last_id;
    }

    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }

    public int getMy_likes() {
        return my_likes;
    }

    public void setMy_likes(int my_likes) {
        this.my_likes = my_likes;
    }

    public int getMy_rank() {
        return my_rank;
    }

    public void setMy_rank(int my_rank) {
        this.my_rank = my_rank;
    }

    public List<RankUser> getUsers_list() {
        return users_list;
    }

    public void setUsers_list(List<RankUser> users_list) {
        this.users_list = users_list;
    }


    @Override
    public boolean canCache() {
        // Only users_list decides caching; a page with judges but no users is not cached.
        return users_list != null && !users_list.isEmpty();
    }

    @Override
    public boolean isEnd() {
        // Unlike Competition, items on the page do not matter here: last_id "0" ends paging even
        // with entries present, and a null last_id does not.
        return "0".equals(last_id);
    }
}

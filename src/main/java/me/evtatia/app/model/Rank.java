/*
 * Turns a ranking JSON payload into Rank through Gson and exposes the parsed judges, user lists,
 * own-rank array and score. parse is the entry point, sComparator orders RankUser lists by rank,
 * and the two overrides answer inherited hooks from the parsed state.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.List;

public class Rank extends BaseWrapper {

    /**
     * Builds a new Gson on every call. The anonymous TypeToken subclass keeps the Base<Rank> type
     * argument that erasure would otherwise drop. A null input returns null, and malformed JSON
     * throws JsonSyntaxException.
     */
    public static Base<Rank> parse(String result) {
        Gson gson = new Gson();
        Type type = new TypeToken<Base<Rank>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    /**
     * Declared List<?>, so Gson fills it with untyped values such as maps, strings and numbers
     * rather than a model class.
     */
    private List<?> video;
    private boolean can_play;
    private boolean is_judges;

    private int has_vote;
    private List<RankJudge> judges;
    private int[] myrank;
    private RankScore score;
    private List<RankUser> thisrank;
    private List<RankUser> totalrank;

    public List<RankJudge> getJudges() {
        return judges;
    }

    public boolean is_judges() {
        return is_judges;
    }

    public void setIs_judges(boolean is_judges) {
        this.is_judges = is_judges;
    }

    public void setJudges(List<RankJudge> judges) {
        this.judges = judges;
    }

    public int getHas_vote() {
        return has_vote;
    }

    public void setHas_vote(int has_vote) {
        this.has_vote = has_vote;
    }

    public boolean isCan_play() {
        return can_play;
    }

    public void setCan_play(boolean can_play) {
        this.can_play = can_play;
    }

    public List<?> getVideo() {
        return video;
    }

    public void setVideo(List<?> video) {
        this.video = video;
    }

    public int[] getMyrank() {
        return myrank;
    }

    public void setMyrank(int[] myrank) {
        this.myrank = myrank;
    }

    public RankScore getScore() {
        return score;
    }

    public void setScore(RankScore score) {
        this.score = score;
    }

    public List<RankUser> getThisrank() {
        return thisrank;
    }

    public void setThisrank(List<RankUser> thisrank) {
        this.thisrank = thisrank;
    }

    public List<RankUser> getTotalrank() {
        return totalrank;
    }

    public void setTotalrank(List<RankUser> totalrank) {
        this.totalrank = totalrank;
    }


    public static final Comparator<RankUser> sComparator = new Comparator<RankUser>() {
        @Override
        public int compare(RankUser lhs, RankUser rhs) {
            // Sorts ascending by rank: ranks 3 and 7 give 3 - 7 = -4, so the rank-3 user comes
            // first.
            return (int) (lhs.getRank() - rhs.getRank());
        }
    };

    @Override
    public boolean canCache() {
        // Returns true only when a score object was parsed; a response without one returns false.
        return this.score != null;
    }

    @Override
    public boolean isEnd() {
        return true;
    }

}

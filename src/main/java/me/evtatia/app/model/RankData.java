/*
 * Plain holder pairing the caller's own rank and score with a list of RankUser entries and a
 * last_id string. It has no logic, and the rank list stays null when the key is absent.
 */
package me.evtatia.app.model;

import java.io.Serializable;
import java.util.List;

public class RankData implements Serializable {

    private int my_rank;
    private int my_score;
    private List<RankUser> rank;
    private String last_id;

    public int getMy_rank() {
        return my_rank;
    }

    public void setMy_rank(int my_rank) {
        this.my_rank = my_rank;
    }

    public int getMy_score() {
        return my_score;
    }

    public void setMy_score(int my_score) {
        this.my_score = my_score;
    }

    public List<RankUser> getRank() {
        return rank;
    }

    public void setRank(List<RankUser> rank) {
        this.rank = rank;
    }

    public String getLast_id() {
        return last_id;
    }

    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }
}

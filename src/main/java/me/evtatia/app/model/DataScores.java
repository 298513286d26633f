/*
 * Applies the same end and cache rule as DataScore to a field named scores: null or an empty List
 * ends, and anything else can be cached.
 */
package me.evtatia.app.model;

import java.util.List;

public class DataScores<T> extends BaseWrapper {

    private T scores;

    public T getScores() {
        return scores;
    }

    public void setScores(T scores) {
        this.scores = scores;
    }

    public boolean canCache() {
        return !isEnd();
    }

    public boolean isEnd() {
        if (scores instanceof List) {
            return ((List) scores).isEmpty();
        } else return scores == null;
    }
}

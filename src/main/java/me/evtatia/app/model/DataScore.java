/*
 * Wraps a score payload that may be a single value or a List. A null value or an empty List counts
 * as the end, and only a result that has not ended may be cached.
 */
package me.evtatia.app.model;

import java.util.List;

public class DataScore<T> extends BaseWrapper {

    private T score;

    public void setScore(T score) {
        this.score = score;
    }

    public T getScore() {
        return score;
    }

    @Override
    public boolean canCache() {
        return !isEnd();
    }

    @Override
    public boolean isEnd() {
        if (score instanceof List) {
            return ((List) score).isEmpty();
        } else return score == null;
    }
}

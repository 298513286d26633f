/*
 * Stores a millisecond wall-clock timestamp and answers whether at least a given span has passed
 * since it. Each unit-based check converts its count to milliseconds and defers to
 * NeedUpdateByMillis.
 */
package me.evtatia.app.model;

import java.io.Serializable;
import java.util.Calendar;

public class UpdateInfo implements Serializable, Update {
    private long updateTime;

    public UpdateInfo() {
    }

    public UpdateInfo(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * True if the stored time is 0 or less, as the no-arg constructor leaves it, or if the gap to
     * now is at least millis. For example, with the time set 90,000 ms ago, NeedUpateBySeconds(60)
     * asks for 60,000 and gets true; zero or negative millis always gives true.
     */
    @Override
    public boolean NeedUpdateByMillis(long millis) {
        return updateTime <= 0
                || (Calendar.getInstance().getTimeInMillis() - updateTime >= millis);
    }

    @Override
    public boolean NeedUpateBySeconds(int seconds) {
        return NeedUpdateByMillis(seconds * 1000L);
    }

    @Override
    public boolean NeedUpDateByMinutes(int minutes) {
        return NeedUpdateByMillis(minutes * 60 * 1000L);
    }

    @Override
    public boolean NeedUpDateByHours(int hours) {
        return NeedUpdateByMillis(hours * 60 * 60 * 1000L);
    }

    @Override
    public boolean NeedUpDateByDays(int days) {
        return NeedUpdateByMillis(days * 24 * 60 * 60 * 1000L);
    }

    /**
     * weeks*7*24*60*60 is an int product formed before the long factor, so it is exact only up to
     * 3550 weeks; days stop at 24855 in the same way.
     */
    @Override
    public boolean NeedUpDateByWeeks(int weeks) {
        return NeedUpdateByMillis(weeks * 7 * 24 * 60 * 60 * 1000L);
    }

    @Override
    public void initUpdateTime() {
        setUpdateTime(Calendar.getInstance().getTimeInMillis());
    }
}

/*
 * Declares staleness tests over several time units, plus a method that records the current time;
 * UpdateInfo implements them.
 */
package me.evtatia.app.model;

public interface Update {
    public boolean NeedUpdateByMillis(long millis);

    public boolean NeedUpateBySeconds(int seconds);

    public boolean NeedUpDateByMinutes(int minutes);

    public boolean NeedUpDateByHours(int hours);

    public boolean NeedUpDateByDays(int days);

    public boolean NeedUpDateByWeeks(int weeks);

    public void initUpdateTime();
}

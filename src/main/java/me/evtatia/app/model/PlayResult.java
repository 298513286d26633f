/*
 * A serializable holder for four int values, an upgrade text and an unlock-prompt flag, each
 * exposed through a getter and a setter.
 */
package me.evtatia.app.model;

import java.io.Serializable;

public class PlayResult implements Serializable{

    public void setUnlock_prompt(boolean unlock_prompt) {
        this.unlock_prompt = unlock_prompt;
    }


    /**
     * Defaults to false until it is set.
     */
    private boolean unlock_prompt;

    public boolean isUnlock_prompt() {
        return unlock_prompt;
    }

    public int getTotrank() {
        return totrank;
    }

    public void setTotrank(int totrank) {
        this.totrank = totrank;
    }

    public String getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(String upgrade) {
        this.upgrade = upgrade;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFrirank() {
        return frirank;
    }

    public void setFrirank(int frirank) {
        this.frirank = frirank;
    }

    public int getBreaklog() {
        return breaklog;
    }

    public void setBreaklog(int breaklog) {
        this.breaklog = breaklog;
    }

    /**
     * totrank : 0
     * upgrade : 0
     * level : 0
     * frirank : 0
     * breaklog : 0
     */


    private int totrank;
    /**
     * Held as text even though the sample above shows 0, so a numeric value is kept as its string
     * form, for example "0".
     */
    private String upgrade;
    private int level;
    private int frirank;
    private int breaklog;

}

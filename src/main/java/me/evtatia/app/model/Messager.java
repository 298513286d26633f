/*
 * Pairs a sender uid with its latest message, which the caller supplies to the constructor.
 */
package me.evtatia.app.model;

/**
 * A row of the message list: who it is from (uid 0 = system notices, else a chat session), its
 * latest message (a MessageNotify for uid 0, else a MessageSession) and how many are unread.
 */
public class Messager {

    private long uid;
    /**
     * This field is public and typed Object, so readers cast it to MessageNotify or MessageSession
     * according to uid.
     */
    public Object defaultMessage;
    /**
     * The constructor does not set it, so it starts at 0.
     */
    private int numsincoming;

    public Messager(long uid, Object defaultMessage) {
        this.uid = uid;
        this.defaultMessage = defaultMessage;
    }

    public long getUid() {
        return uid;
    }

    public int getNumsincoming() {
        return numsincoming;
    }
}

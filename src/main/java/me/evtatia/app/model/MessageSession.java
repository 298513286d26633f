/*
 * Holds a session's latest message, filled by Gson or built by getDefault.
 */
package me.evtatia.app.model;

/**
 * The latest message of a chat session in the message list; time in seconds, 0 = none.
 */
public class MessageSession {

    private String message;
    private long time;

    /**
     * The row shown before the session has a message: the given text (none for null), no time.
     */
    public static MessageSession getDefault(String message) {
        MessageSession session = new MessageSession();
        // A null argument becomes "", so a default row always has non-null text; time keeps 0,
        // which means none.
        session.message = message != null ? message : "";
        return session;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}

/*
 * Holds the notice row, filled by Gson from a reply or built empty by getDefault.
 */
package me.evtatia.app.model;

/**
 * The latest system notice shown at the top of the message list; time in seconds, 0 = none.
 */
public class MessageNotify {

    private String content;
    private long time;

    /**
     * The row shown before any notice has come: no text, no time.
     */
    public static MessageNotify getDefault() {
        MessageNotify notify = new MessageNotify();
        // content becomes "" rather than null, and time keeps its default 0, the value meaning
        // none.
        notify.content = "";
        return notify;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}

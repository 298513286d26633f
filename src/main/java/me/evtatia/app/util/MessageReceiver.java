/*
 * Lets one type take the Message objects sent to it.
 */
package me.evtatia.app.util;

import android.os.Message;

/** Something that takes the messages of a player or a download. */
public interface MessageReceiver {

    void onMessage(Message msg);
}

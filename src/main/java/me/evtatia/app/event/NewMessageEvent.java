package me.evtatia.app.event;

/**
 * 收到新消息
 *
 */
public class NewMessageEvent {
}

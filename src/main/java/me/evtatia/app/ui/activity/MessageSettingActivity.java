/*
 * Gives the switch screen two preference keys, their labels in matching order, and a title. The
 * parent pairs the two arrays by index.
 */
package me.evtatia.app.ui.activity;

/**
 * Message settings: whether push messages and private messages are received.
 */
public class MessageSettingActivity extends SwitchSettingActivity {

    static final String[] KEYS = {"msg_push_on", "msg_im_on"};
    static final String[] LABELS = {"接收推送消息", "接收私信"};

    public MessageSettingActivity() {
        super(KEYS, LABELS, "消息设置");
    }
}

// Stand-in for the Mob SMS SDK's EventHandler (not served by any registry).
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}

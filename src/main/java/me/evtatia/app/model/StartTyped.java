/*
 * Holds start-up settings that Gson decodes from a JSON string, binding each field by its exact
 * JSON key, such as server_sms and notice. Gson writes these fields directly rather than through
 * setters, so the rules in setNotice apply only to later calls from code, while hasNotice inspects
 * whatever array ends up stored.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

public class StartTyped {

    private boolean server_sms;

    /**
     * Starts as two zero slots. Gson keeps this default when the key is absent, because it builds
     * the object through the implicit no-argument constructor.
     */
    private int[] notice = new int[]{0, 0};

    private List<?> content;
    private HashMap<String, String> expression;
    private HashMap<String, Object> version;

    public static Base<StartTyped> parse(String s) {
        Gson gson = new Gson();
        return gson.fromJson(s, new TypeToken<Base<StartTyped>>() {
        }.getType());
    }


    public List<?> getContent() {
        return content;
    }

    public void setContent(List<?> content) {
        this.content = content;
    }

    public HashMap<String, String> getExpression() {
        return expression;
    }

    public void setExpression(HashMap<String, String> expression) {
        this.expression = expression;
    }

    public int[] getNotice() {
        return notice;
    }

    public void setNotice(int[] notice) {
        // Null or empty input leaves the current array untouched.
        if (notice == null || notice.length <= 0) {
            return;
        }
        // A single value only replaces the first slot
        if (notice.length == 1) {
            this.notice[0] = notice[0];
        } else {
            // Two or more values replace the array reference itself, so later edits to the
            // caller's array show here; e.g. {0,3} then {5} gives {5,3}, then {1,2,9} gives
            // {1,2,9}.
            this.notice = notice;
        }
    }

    public boolean hasNotice() {
        // True when either of the first two slots is non-zero; e.g. {0,2} gives true and {0,0}
        // gives false. A null or short array set by Gson is checked safely, and slots past the
        // second are ignored.
        return notice != null && ((notice.length > 0 && notice[0] != 0) || (notice.length > 1 && notice[1] != 0));
    }

    public boolean isServer_sms() {
        return server_sms;
    }

    public void setServer_sms(boolean server_sms) {
        this.server_sms = server_sms;
    }

    public HashMap<String, Object> getVersion() {
        return version;
    }

    public void setVersion(HashMap<String, Object> version) {
        this.version = version;
    }
}

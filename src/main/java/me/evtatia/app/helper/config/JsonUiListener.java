/*
 * Subclasses implement only onParsed. onComplete parses the reply's string form with Gson into a
 * Map, then passes access_token (converted with toString) together with the whole map.
 */
package me.evtatia.app.helper.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.Map;

/**
 * A QQ listener that turns the JSON reply into a map and hands it on with the access token it
 * carries (null when the reply has none). Errors and cancels end the flow without a call.
 */
public abstract class JsonUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        // A null reply, or JSON that parses to null, ends here without calling onParsed.
        if (response == null)
            return;
        Map<String, Object> map = new Gson().fromJson(response.toString(), new TypeToken<Map<String, Object>>() {
        }.getType());
        if (map == null)
            return;
        Object token = map.get("access_token");
        onParsed(token == null ? null : token.toString(), map);
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }

    protected abstract void onParsed(String token, Map<String, Object> map);
}

package me.evtatia.app.helper.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.Map;

/**
 * A QQ listener that hands on a successful JSON reply as a map (numbers as Double) together with
 * its access_token; failures and cancels end the flow silently.
 */
public abstract class JsonUiListener implements IUiListener {

    protected abstract void onParsed(String token, Map<String, Object> map);

    @Override
    public void onComplete(Object response) {
        if (response == null) {
            return;
        }
        Map<String, Object> map = new Gson().fromJson(response.toString(),
                new TypeToken<Map<String, Object>>() {
                }.getType());
        if (map != null) {
            Object token = map.get("access_token");
            onParsed(token == null ? null : token.toString(), map);
        }
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}

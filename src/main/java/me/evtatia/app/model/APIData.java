/*
 * Public fields so Gson fills them by name. result 1 marks success, and last_id is the cursor for
 * the next page, as Album.prepare reads it.
 */
package me.evtatia.app.model;

/**
 * Reply envelope of the v1/v2 backend read through a Gson TypeToken (Api.isHttpResponseSuccess(Type,
 * Message)): {"result":1,"desc":"…","data":…,"last_id":"…"}. Callers read the fields directly or
 * through the getters.
 */
public class APIData<T> {

    public int result;
    public String desc;
    public T data;
    public String last_id;

    public int getResult() {
        return result;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }
}

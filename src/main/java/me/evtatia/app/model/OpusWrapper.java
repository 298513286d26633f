/*
 * Extends a Base of Opus lists with an OpusMaster list read from the recomm_user key; parse hands
 * the text straight to Gson, with no empty-string check first.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class OpusWrapper extends Base<List<Opus>> {

    private List<OpusMaster> recomm_user;

    public static OpusWrapper parse(String jsData) {
        Gson gson = new Gson();
        return gson.fromJson(jsData, new TypeToken<OpusWrapper>() {

        }.getType());
    }

    public List<OpusMaster> getRecomm_user() {
        return recomm_user;
    }

    public void setRecomm_user(List<OpusMaster> recomm_user) {
        this.recomm_user = recomm_user;
    }
}

/*
 * Model holding an invite_code string, a single be_invited UserInvate and a list of invited
 * UserInvate entries, filled from JSON by parse.
 */
package me.evtatia.app.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CodeInvate {



    private String invite_code;

    private UserInvate be_invited;

    private List<UserInvate> invited;

    /**
     * The anonymous TypeToken subclass keeps the generic Base<CodeInvate> type at runtime so Gson
     * can fill the nested object; JSON keys must match the field names, and missing keys leave
     * fields null.
     */
    public static Base<CodeInvate> parse(String json) {
        return new Gson().fromJson(json, new TypeToken<Base<CodeInvate>>() {
        }.getType());
    }

    public List<UserInvate> getInvited() {
        return invited;
    }
    public void setInvited(List<UserInvate> invited) {
        this.invited = invited;
    }

    public UserInvate getBe_invited() {
        return be_invited;
    }
    public void setBe_invited(UserInvate be_invited) {
        this.be_invited = be_invited;
    }
    public String getInvite_code() {
        return invite_code;
    }
    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }


}

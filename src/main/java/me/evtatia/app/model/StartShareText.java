/*
 * Holds six lists of share and invitation text as String arrays, each with a getter and setter.
 * Because this is the type of Start's share_text field, its field names are the JSON keys Gson
 * fills.
 */
package me.evtatia.app.model;

public class StartShareText {
    private String[] invite_challenge;
    private String[] invite_friends;
    private String[] share_challenge;
    private String[] share_his_works;
    private String[] share_my_works;
    private String[] share_posts;

    /**
     * Getters return the stored arrays themselves, so edits by callers change this object. Fields
     * absent from the JSON stay null.
     */
    public String[] getInvite_challenge() {
        return invite_challenge;
    }

    public void setInvite_challenge(String[] invite_challenge) {
        this.invite_challenge = invite_challenge;
    }

    public String[] getInvite_friends() {
        return invite_friends;
    }

    public void setInvite_friends(String[] invite_friends) {
        this.invite_friends = invite_friends;
    }

    public String[] getShare_challenge() {
        return share_challenge;
    }

    public void setShare_challenge(String[] share_challenge) {
        this.share_challenge = share_challenge;
    }

    public String[] getShare_his_works() {
        return share_his_works;
    }

    public void setShare_his_works(String[] share_his_works) {
        this.share_his_works = share_his_works;
    }

    public String[] getShare_my_works() {
        return share_my_works;
    }

    public void setShare_my_works(String[] share_my_works) {
        this.share_my_works = share_my_works;
    }

    public String[] getShare_posts() {
        return share_posts;
    }

    public void setShare_posts(String[] share_posts) {
        this.share_posts = share_posts;
    }
}

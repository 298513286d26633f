/*
 * Plain holder for a user's home page data: profile text, level and sex codes, counters, a notice
 * list and several name strings, with a getter and setter for each field. It has no parsing method
 * and, unlike the other models here, does not implement Serializable. With no constructor of its
 * own, numbers start at 0, the boolean at false and references at null until they are set.
 */
package me.evtatia.app.model;

import java.util.List;

public class UserHomeInfor {
    /**
     * Kept apart from birthday; nothing here derives one from the other or keeps the two in step.
     */
    private int age;
    private String birthday;
    private String nickname;
    private String avatar;
    private int level;
    private int sex;
    private int savenums;
    private int lately;
    /**
     * Elements are typed Object, so readers must check each element's runtime type before they use
     * it.
     */
    private List<Object> notice;
    private String district;
    private String qq_name;
    private String sina_name;
    private String weixin_name;
    private String sign;
    /**
     * Defaults to false when never set, and isTel returns it as stored.
     */
    private boolean tel;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isTel() {
        return tel;
    }

    public void setTel(boolean tel) {
        this.tel = tel;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSina_name() {
        return sina_name;
    }

    public void setSina_name(String sina_name) {
        this.sina_name = sina_name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getQq_name() {
        return qq_name;
    }

    public void setQq_name(String qq_name) {
        this.qq_name = qq_name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getWeixin_name() {
        return weixin_name;
    }

    public void setWeixin_name(String weixin_name) {
        this.weixin_name = weixin_name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSavenums() {
        return savenums;
    }

    public void setSavenums(int savenums) {
        this.savenums = savenums;
    }

    public int getLately() {
        return lately;
    }

    public void setLately(int lately) {
        this.lately = lately;
    }

    public List<Object> getNotice() {
        return notice;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getNotice.
     */
    public void setNotice(List<Object> notice) {
        this.notice = notice;
    }
}

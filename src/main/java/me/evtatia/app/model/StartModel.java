/*
 * Maps the start-up JSON into nested typed objects with Gson. parse produces a StartModel whose
 * result code sits beside a DataEntity. DataEntity groups ad lists, share text lists, version
 * data, notice values and user flags. Every nested class is a plain bean with setters and getters.
 * Gson binds JSON keys to fields by field name, so renaming a field changes which key fills it.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StartModel {

    /**
     * Stays null when the JSON has no data object.
     */
    private DataEntity data;
    /**
     * Defaults to 0 when the key is absent.
     */
    private int result;

    /**
     * Returns null for null or empty input without calling Gson. Malformed JSON is not caught
     * here, so Gson's exception reaches the caller, unlike Start.parse, which catches it and
     * returns null.
     */
    public static StartModel parse(String jsonString) {
        return !TextUtils.isEmpty(jsonString) ? new Gson().fromJson(jsonString, new TypeToken<StartModel>() {
        }.getType()) : null;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public DataEntity getData() {
        return data;
    }

    public int getResult() {
        return result;
    }

    /**
     * Static nested, so instances exist without an enclosing StartModel.
     */
    public static class DataEntity {

        private AdEntity ad;
        private boolean beginner;
        private int level;
        private boolean server_sms;
        private int skill;
        private ShareTextEntity share_text;
        /**
         * notice is a List<Integer> here, while Start stores notice as an int array with a
         * two-slot default. A missing key leaves this list null rather than defaulted.
         */
        private List<Integer> notice;
        /**
         * Left null when version is absent, so callers reading getVersion() must check it.
         */
        private VersionEntity version;

        public void setVersion(VersionEntity version) {
            this.version = version;
        }

        public void setAd(AdEntity ad) {
            this.ad = ad;
        }

        public void setBeginner(boolean beginner) {
            this.beginner = beginner;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setServer_sms(boolean server_sms) {
            this.server_sms = server_sms;
        }

        public void setSkill(int skill) {
            this.skill = skill;
        }

        public void setShare_text(ShareTextEntity share_text) {
            this.share_text = share_text;
        }

        public void setNotice(List<Integer> notice) {
            this.notice = notice;
        }

        public VersionEntity getVersion() {
            return version;
        }

        public AdEntity getAd() {
            return ad;
        }

        public boolean isBeginner() {
            return beginner;
        }

        public int getLevel() {
            return level;
        }

        public boolean isServer_sms() {
            return server_sms;
        }

        public int getSkill() {
            return skill;
        }

        public ShareTextEntity getShare_text() {
            return share_text;
        }

        /**
         * Returns the stored list itself, which may be null.
         */
        public List<Integer> getNotice() {
            return notice;
        }

        public static class AdEntity {

            /**
             * The element type of the four ad lists is left open. Gson therefore fills them with
             * its generic representations, such as maps, lists, strings and doubles, rather than
             * typed objects.
             */
            private List<?> banner;
            private List<?> embed;
            private List<?> slide;
            private List<?> start;

            public void setStart(List<?> start) {
                this.start = start;
            }

            public void setSlide(List<?> slide) {
                this.slide = slide;
            }

            public void setBanner(List<?> banner) {
                this.banner = banner;
            }

            public void setEmbed(List<?> embed) {
                this.embed = embed;
            }

            public List<?> getStart() {
                return start;
            }

            public List<?> getSlide() {
                return slide;
            }

            public List<?> getBanner() {
                return banner;
            }

            public List<?> getEmbed() {
                return embed;
            }
        }

        /**
         * Each list holds strings for one sharing or invitation case, under the same keys that
         * StartShareText reads as arrays.
         */
        public static class ShareTextEntity {
            private List<String> share_his_works;
            private List<String> invite_friends;
            private List<String> share_posts;
            private List<String> share_challenge;
            private List<String> invite_challenge;
            private List<String> share_my_works;

            public void setShare_his_works(List<String> share_his_works) {
                this.share_his_works = share_his_works;
            }

            public void setInvite_friends(List<String> invite_friends) {
                this.invite_friends = invite_friends;
            }

            public void setShare_posts(List<String> share_posts) {
                this.share_posts = share_posts;
            }

            public void setShare_challenge(List<String> share_challenge) {
                this.share_challenge = share_challenge;
            }

            public void setInvite_challenge(List<String> invite_challenge) {
                this.invite_challenge = invite_challenge;
            }

            public void setShare_my_works(List<String> share_my_works) {
                this.share_my_works = share_my_works;
            }

            public List<String> getShare_his_works() {
                return share_his_works;
            }

            public List<String> getInvite_friends() {
                return invite_friends;
            }

            public List<String> getShare_posts() {
                return share_posts;
            }

            public List<String> getShare_challenge() {
                return share_challenge;
            }

            public List<String> getInvite_challenge() {
                return invite_challenge;
            }

            public List<String> getShare_my_works() {
                return share_my_works;
            }
        }

        /**
         * Version record: version and desc are strings and up is an int. All are copied as given,
         * with no parsing or comparison here.
         */
        public static class VersionEntity {

            private String url;
            private int up;
            private String version;
            private String desc;

            public void setUrl(String url) {
                this.url = url;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public void setUp(int up) {
                this.up = up;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getUrl() {
                return url;
            }

            public String getVersion() {
                return version;
            }

            public int getUp() {
                return up;
            }

            public String getDesc() {
                return desc;
            }
        }
    }
}

/*
 * Holds a list of question records, a summary block and an is_teacher flag, read by Gson from a
 * Base-wrapped JSON response. The outer type and both nested types implement Serializable, because
 * Java serialization needs every object in the graph to be serializable before a QaRecords can be
 * written out. After parsing, callers may replace the list or the summary. Through the setters
 * they can also update a record's state, comment flag and is_zgent flag.
 */
package me.evtatia.app.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class QaRecords implements Serializable {

    private String last_id;
    private boolean is_teacher;
    /**
     * accept_count : 9
     * refused_count : 0
     * moneys : 0.1
     */

    private SummEntity summ;

    /**
     * Gson fills this List with an ArrayList, which is itself serializable, so a parsed instance
     * keeps the Serializable contract. Any replacement list passed to setList must also be
     * serializable for that to hold.
     */
    private List<QaRecord> list;

    public static Base<QaRecords> parse(String string) {
        // Returns null for null or empty input; malformed JSON throws from Gson instead.
        if (TextUtils.isEmpty(string)) return null;
        Type type = new TypeToken<Base<QaRecords>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(string, type);
    }

    public boolean is_teacher() {
        return is_teacher;
    }

    public String getLast_id() {
        return last_id;
    }

    public List<QaRecord> getList() {
        return list;
    }

    public void setList(List<QaRecord> list) {
        this.list = list;
    }

    public SummEntity getSumm() {
        return summ;
    }

    public void setSumm(SummEntity summ) {
        this.summ = summ;
    }

    public static class SummEntity implements Serializable {
        private int accept_count;
        private int refused_count;
        /**
         * A double, so fractional amounts like the 0.1 in the sample load without Gson rejecting
         * them.
         */
        private double moneys;

        public int getAccept_count() {
            return accept_count;
        }

        public int getRefused_count() {
            return refused_count;
        }

        public double getMoneys() {
            return moneys;
        }
    }

    public static class QaRecord implements Serializable {
        private int qtype;
        /**
         * Package-private rather than private, yet Gson still sets it from the on_line key, since
         * it reads fields regardless of access.
         */
        boolean on_line;
        String on_line_message;
        private int auid;
        private int sex;
        private int quid;
        private double price;
        private int ltime;
        private String avatar;
        private int time;
        private int state;
        private String qaid;
        private boolean is_free;
        boolean is_zgent;
        private String nickname;
        private boolean has_comment;
        private int surplus_second;
        private int vip_level;
        /**
         * The only long id in this class, so uid values beyond the int range load intact, while
         * quid and auid stay int.
         */
        private long uid;
        private boolean is_ask;

        public boolean is_ask() {
            return is_ask;
        }

        public long getUid() {
            return uid;
        }

        public int getVip_level() {
            return vip_level;
        }

        public boolean is_free() {
            return is_free;
        }

        public boolean is_zgent() {
            return is_zgent;
        }

        public void setIs_zgent(boolean is_zgent) {
            this.is_zgent = is_zgent;
        }

        public int getSurplus_second() {
            return surplus_second;
        }

        public boolean isOn_line() {
            return on_line;
        }

        public String getOn_line_message() {
            return on_line_message;
        }

        public boolean isHas_comment() {
            return has_comment;
        }

        public void setHas_comment(boolean has_comment) {
            this.has_comment = has_comment;
        }

        public int getAuid() {
            return auid;
        }

        public int getQtype() {
            return qtype;
        }

        public double getPrice() {
            return price;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getSex() {
            return sex;
        }

        public int getQuid() {
            return quid;
        }

        public int getLtime() {
            return ltime;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getTime() {
            return time;
        }

        public String getNickname() {
            return nickname;
        }

        public String getQaid() {
            return qaid;
        }
    }
}

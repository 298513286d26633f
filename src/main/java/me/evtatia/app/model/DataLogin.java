/*
 * Keeps the signed-in account in two places at once: a row of the login table and the static
 * current object, which query and insert set and delete clears. A login reply is parsed, then
 * onLogin stores it, hands it to the application and moves on to the next screen. Later changes go
 * through update, which writes the row first and then copies the known columns into the object.
 * updateLevel reaches the row through current and currentDatabase, so it only takes effect after
 * query or insert has run in this process.
 */
package me.evtatia.app.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import me.evtatia.app.EvtaTiaApplication;
import me.evtatia.app.db.AppDatabase;
import me.evtatia.app.ui.activity.EvtaTiaActivity;
import me.evtatia.app.ui.activity.SplashActivity;
import me.evtatia.app.ui.activity.welcome.LoginActivity;
import me.evtatia.app.ui.activity.welcome.ProfileCompletedActivity;
import me.evtatia.app.ui.dialog.LoadingDialog;

/**
 * The signed-in account, as the login/register/third replies give it, kept in the login table of
 * AppDatabase (uid, token, nickname, sex, birthday, platform, avatar, sign, sina_name, qq_name,
 * weixin_name, level, beginner, district). platform "tel" is a login with phone and password.
 * birthday is in seconds. backimg, push_control and im_control come from the server only; the
 * table has no column for them.
 */
public class DataLogin {

    private static final String TABLE = "login";

    /**
     * The login last read from or written to the table, and its database: the account that is
     * signed in now (updateLevel changes it).
     */
    private static DataLogin current;
    /**
     * Set together with current by query and insert. delete leaves it in place, so it can still
     * point at the database after the login is gone.
     */
    private static AppDatabase currentDatabase;

    private long uid;
    private String token;
    private String nickname;
    private short sex;
    private String birthday;
    private String platform;
    private String avatar;
    private String sign;
    private String sina_name;
    private String qq_name;
    private String weixin_name;
    private int level;
    private boolean beginner;
    private String district;
    /**
     * These three are filled from the reply and by the setters, but insert and query skip them. A
     * login read back from the table therefore has backimg null and both controls at 0.
     */
    private String backimg;
    private int push_control;
    private int im_control;

    /**
     * Parsed by Api.isHttpResponseSuccess from the login, register and third-party login replies.
     */
    public static Base<DataLogin> parse(String json) {
        // The anonymous TypeToken subclass keeps the generic type Base of DataLogin at run time,
        // which a plain class literal would lose, so Gson fills data with a DataLogin.
        return new Gson().fromJson(json, new TypeToken<Base<DataLogin>>() {
        }.getType());
    }

    /**
     * The stored login, or null when nobody is signed in.
     */
    public static DataLogin query(AppDatabase database) {
        SQLiteDatabase db = database.getReadableDatabase();
        // The limit "1" reads at most one row. There is no selection or order, so if several rows
        // exist, the first one the database returns is used.
        Cursor cursor = db.query(TABLE, null, null, null, null, null, null, "1");
        try {
            // An empty table means nobody is signed in; the finally block still closes the cursor
            // on this early return.
            if (!cursor.moveToFirst()) return null;
            DataLogin login = new DataLogin();
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
            // table lacking any of these columns fails here instead of reading defaults.
            login.uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
            login.token = cursor.getString(cursor.getColumnIndexOrThrow("token"));
            login.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
            login.sex = cursor.getShort(cursor.getColumnIndexOrThrow("sex"));
            login.birthday = cursor.getString(cursor.getColumnIndexOrThrow("birthday"));
            login.platform = cursor.getString(cursor.getColumnIndexOrThrow("platform"));
            login.avatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar"));
            login.sign = cursor.getString(cursor.getColumnIndexOrThrow("sign"));
            login.sina_name = cursor.getString(cursor.getColumnIndexOrThrow("sina_name"));
            login.qq_name = cursor.getString(cursor.getColumnIndexOrThrow("qq_name"));
            login.weixin_name = cursor.getString(cursor.getColumnIndexOrThrow("weixin_name"));
            login.level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
            // beginner is stored as an integer, so any non-zero value reads as true.
            login.beginner = cursor.getInt(cursor.getColumnIndexOrThrow("beginner")) != 0;
            login.district = cursor.getString(cursor.getColumnIndexOrThrow("district"));
            // Reading the row also makes it the current login, so updateLevel can reach it
            // afterwards.
            current = login;
            currentDatabase = database;
            return login;
        } finally {
            cursor.close();
        }
    }

    /**
     * Signs in with the parsed login reply (null when the request failed): stores it, tells the
     * application, and leaves the welcome screens for the main screen, or for completing the
     * profile when the account has no nickname yet. Returns whether it signed in.
     */
    public static boolean onLogin(Activity activity, LoadingDialog dialog, DataLogin login) {
        if (login == null) return false;
        EvtaTiaApplication app = EvtaTiaApplication.getInstance();
        // The row is written and current is set before the application is told, so
        // DataLogin.current already holds this login during app.login.
        login.insert(app.getDatabase());
        app.login(login);
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // A null or empty nickname sends the user to complete the profile; any other nickname goes
        // straight to the main screen.
        activity.startActivity(TextUtils.isEmpty(login.getNickname())
                ? new Intent(activity, ProfileCompletedActivity.class) : EvtaTiaActivity.createIntent(activity));
        // Both welcome screens are closed only after the next screen has been started, and the
        // login screen is given RESULT_OK.
        SplashActivity.finishSplash();
        LoginActivity.finishWithResult(Activity.RESULT_OK);
        return true;
    }

    /**
     * Keeps the level and beginner flag of the start reply in the signed-in login and its row.
     * Does nothing when nobody is signed in.
     */
    public static void updateLevel(int level, boolean beginner) {
        // current is read once into a local, so the null check and the update act on the same
        // object.
        DataLogin login = current;
        if (login == null) return;
        ContentValues values = new ContentValues();
        values.put("level", level);
        values.put("beginner", beginner);
        // Example: updateLevel(3, false) writes level 3 and a false beginner to the row of
        // current's uid. It then sets current's level to 3 and its beginner flag to false through
        // update.
        login.update(values, currentDatabase);
    }

    /**
     * The form body of POST user/modify from the changed profile values.
     */
    public static RequestBody createRequestBody(ContentValues values) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // Each entry becomes one form field named by its key. String.valueOf turns a Boolean into
        // "true" or "false", a number into its digits, and a null value into the text "null". For
        // example, sex 1 and nickname "Ann" give the fields sex=1 and nickname=Ann.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    /**
     * Stores this login, replacing a stored row of the same uid.
     */
    public void insert(AppDatabase database) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        // token and nickname are written as empty strings when null, so a later query reads "" for
        // them; the other text columns may be stored as null.
        values.put("token", token != null ? token : "");
        values.put("nickname", nickname != null ? nickname : "");
        values.put("sex", sex);
        values.put("birthday", birthday);
        values.put("platform", platform);
        values.put("avatar", avatar);
        values.put("sign", sign);
        values.put("sina_name", sina_name);
        values.put("qq_name", qq_name);
        values.put("weixin_name", weixin_name);
        values.put("level", level);
        values.put("beginner", beginner);
        values.put("district", district);
        database.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // current is set only after the write, so query and updateLevel see the same account that
        // was just stored.
        current = this;
        currentDatabase = database;
    }

    /**
     * Writes the changed columns to this login's row and to this object.
     */
    public void update(ContentValues values, AppDatabase database) {
        // The row is matched by this object's uid. If no row matches, nothing is written, but the
        // fields below still change.
        database.getWritableDatabase().update(TABLE, values, "uid = ?", new String[]{String.valueOf(uid)});
        // Only the keys checked here are copied into the object. A changed token, platform or
        // third-party name reaches the row but not this object.
        if (values.containsKey("nickname")) nickname = values.getAsString("nickname");
        // getAsShort converts whatever number or numeric string was put under sex.
        if (values.containsKey("sex")) sex = values.getAsShort("sex");
        if (values.containsKey("birthday")) birthday = values.getAsString("birthday");
        if (values.containsKey("avatar")) avatar = values.getAsString("avatar");
        if (values.containsKey("sign")) sign = values.getAsString("sign");
        if (values.containsKey("district")) district = values.getAsString("district");
        if (values.containsKey("level")) level = values.getAsInteger("level");
        // getAsBoolean reads the Boolean that updateLevel puts under beginner.
        if (values.containsKey("beginner")) beginner = values.getAsBoolean("beginner");
    }

    /**
     * Removes this login's row (logout).
     */
    public void delete(AppDatabase database) {
        // Only rows of this uid are deleted; rows of other uids, if any, stay.
        database.getWritableDatabase().delete(TABLE, "uid = ?", new String[]{String.valueOf(uid)});
        // current is cleared only when it is this same account, so deleting some other login
        // object leaves the signed-in one alone. currentDatabase is kept either way.
        if (current != null && current.uid == uid) current = null;
    }

    public long getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public short getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSign() {
        return sign;
    }

    public String getSina_name() {
        return sina_name;
    }

    public void setSina_name(String sina_name) {
        this.sina_name = sina_name;
    }

    public String getQq_name() {
        return qq_name;
    }

    public void setQq_name(String qq_name) {
        this.qq_name = qq_name;
    }

    public String getWeixin_name() {
        return weixin_name;
    }

    public void setWeixin_name(String weixin_name) {
        this.weixin_name = weixin_name;
    }

    public int getLevel() {
        return level;
    }

    public String getDistrict() {
        return district;
    }

    public String getBackimg() {
        return backimg;
    }

    public void setBackimg(String backimg) {
        this.backimg = backimg;
    }

    public void setPush_control(int push_control) {
        this.push_control = push_control;
    }

    public void setIm_control(int im_control) {
        this.im_control = im_control;
    }
}

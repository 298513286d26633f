/*
 * Parses a login reply, stores it with insert and reads it back with query to check which fields
 * survive. It then changes the stored login through update and the static updateLevel, and finally
 * removes it. Every step uses one AppDatabase on the test application, so each query sees the
 * writes of the step before.
 */
package me.evtatia.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.evtatia.app.db.AppDatabase;

/** A login reply is kept in the login table across a restart, updated in place (profile, level) and removed at logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLoginTest {

    @Test
    public void loginReplyRoundTripsThroughTheLoginTable() {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        // parse takes the whole reply envelope, and getData returns the inner login object.
        DataLogin login = DataLogin.parse("{\"result\":1,\"data\":{\"uid\":1002,\"token\":\"t0k\",\"nickname\":\"Ann\",\"sex\":1,"
                + "\"birthday\":\"631152000\",\"platform\":\"tel\",\"qq_name\":\"annqq\",\"level\":3,\"district\":\"1101\","
                + "\"backimg\":\"b.png\"}}").getData();
        login.insert(db);

        // query reads the stored login back as a new object, so the assertions check what the
        // table kept rather than the parsed copy.
        DataLogin stored = DataLogin.query(db);
        assertEquals(1002, stored.getUid());
        assertEquals("t0k", stored.getToken());
        assertEquals("Ann", stored.getNickname());
        assertEquals(1, stored.getSex());
        // The birthday stays a string, exactly as sent.
        assertEquals("631152000", stored.getBirthday());
        assertEquals("annqq", stored.getQq_name());
        assertEquals(3, stored.getLevel());
        assertNull(stored.getBackimg()); // the table has no column for it

        ContentValues changes = new ContentValues();
        changes.put("nickname", "Anna");
        changes.put("sign", "hi");
        // update changes both the in-memory object (nickname below) and the stored row (sign, read
        // back by a fresh query).
        stored.update(changes, db);
        assertEquals("Anna", stored.getNickname());
        assertEquals("hi", DataLogin.query(db).getSign());

        DataLogin.updateLevel(5, true); // the start reply's level goes to the signed-in row
        assertEquals(5, DataLogin.query(db).getLevel());

        stored.delete(db);
        // After delete the table holds no login, so query returns null.
        assertNull(DataLogin.query(db));
    }
}

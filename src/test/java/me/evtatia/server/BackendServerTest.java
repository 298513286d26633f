package me.evtatia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in backend over plain HTTP, started in-process on a free port. */
public class BackendServerTest {

    private BackendServer server;
    private String uid = "0", token = "";

    @Before
    public void setUp() throws IOException { server = BackendServer.start(0); }

    @After
    public void tearDown() { server.stop(); }

    private JsonObject call(String method, String path, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2)
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        boolean inQuery = method.equals("GET") || method.equals("DELETE");
        URL url = new URL(server.base() + "/" + path + (inQuery && body.length() > 0 ? "?" + body : ""));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("uid", uid);
        c.setRequestProperty("token", token);
        if (!inQuery) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    private void logIn(String tel, String password) throws IOException {
        JsonObject data = call("POST", "v1/login", "tel", tel, "zone", "86", "password", b64(password)).getAsJsonObject("data");
        uid = data.get("uid").getAsString();
        token = data.get("token").getAsString();
    }

    @Test
    public void registerLogInAndEditProfile() throws IOException {
        JsonObject reg = call("POST", "v1/register", "tel", "13911112222", "zone", "86", "code", "1234", "password", b64("secret1"));
        assertEquals(1, reg.get("result").getAsInt());
        assertEquals(0, call("POST", "v1/login", "tel", "13911112222", "zone", "86", "password", b64("wrong!!")).get("result").getAsInt());

        logIn("13911112222", "secret1");
        assertEquals(1, call("POST", "v1/user/modify", "nickname", "Ana", "sex ", "2").get("result").getAsInt());
        JsonObject home = call("POST", "v1/user/home", "fuid", uid).getAsJsonObject("data");
        assertEquals("Ana", home.get("nickname").getAsString());
        assertEquals(2, home.get("sex").getAsInt());

        token = "stale";
        assertEquals(BackendServer.LOGGED_OUT, call("POST", "v1/user/modify", "nickname", "X").get("result").getAsInt());
    }

    @Test
    public void postCommentAndLike() throws IOException {
        logIn("13800000002", "student1");
        String id = call("POST", "v1/posts", "type", "5", "content", "first post", "has_media", "0", "pic_count", "0")
                .getAsJsonObject("data").get("id").getAsString();
        call("POST", "v2/posts/comments/" + id, "content", "well played", "reply_id", "0");
        call("GET", "v2/posts/like/" + id);

        JsonObject detail = call("GET", "v2/posts/detail/" + id).getAsJsonObject("data");
        assertEquals(1, detail.get("comments_count").getAsInt());
        assertEquals(1, detail.get("likes_count").getAsInt());
        assertTrue(detail.get("has_liked").getAsBoolean());
        assertEquals("well played", detail.getAsJsonArray("comments").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void albumAddAndRemove() throws IOException {
        logIn("13800000002", "student1");
        call("GET", "v2/album/a2", "type", "1");
        assertEquals(1, call("GET", "v2/album/me", "type", "1", "last_id", "", "count", "20").getAsJsonArray("data").size());

        assertEquals(1, call("DELETE", "v2/album/a2", "type", "1").get("result").getAsInt());
        assertEquals(0, call("GET", "v2/album/me", "type", "1", "last_id", "", "count", "20").getAsJsonArray("data").size());
        assertEquals(0, call("DELETE", "v2/album/a2", "type", "1").get("result").getAsInt());
    }

    @Test
    public void withdrawAboveBalanceIsRefused() throws IOException {
        logIn("13800000001", "teacher1");
        String bank = call("POST", "v2/withdraw/bank_binding", "account", "6222000011112222", "owner", "Lin", "type", "bank")
                .getAsJsonObject("data").get("bank_id").getAsString();

        JsonObject refused = call("POST", "v2/withdraw/withdraw", "type", "bank", "bank_id", bank, "amount", "52001");
        assertEquals(0, refused.get("result").getAsInt());
        assertEquals(52000, server.balanceOf(1001));

        assertEquals(1, call("POST", "v2/withdraw/withdraw", "type", "bank", "bank_id", bank, "amount", "20000").get("result").getAsInt());
        assertEquals(32000, server.balanceOf(1001));
    }

    @Test
    public void v3LessonFetch() throws IOException {
        logIn("13800000002", "student1");
        JsonObject reply = call("GET", "v3/lessons/12", "use_draft", "true");
        assertEquals(0, reply.get("error").getAsInt());
        JsonObject lesson = reply.getAsJsonObject("data");
        assertEquals("C, G, Am and F", lesson.get("name").getAsString());
        assertEquals(11, lesson.get("previous_lesson_id").getAsInt());
        String score = lesson.getAsJsonArray("materials").get(0).getAsJsonObject().get("url").getAsString();
        HttpURLConnection head = (HttpURLConnection) new URL(score).openConnection();
        head.setRequestMethod("HEAD");
        assertEquals(200, head.getResponseCode());
        assertTrue(head.getContentLengthLong() > 0);
    }
}

/*
 * Stand-in for the app's backend servers, which can't be had: the v1/v2 API at Api.urlPrefix
 * (envelope {"result","desc","data","last_id"}, 44444 = logged out), the v3 API at the base that
 * Api.getTestUrl uses (envelope {"error","message","data","paging"}), the file/CDN host that serves
 * every picture, score, sound and page URL it hands out (GET and HEAD), and the Qiniu upload host
 * (the multipart form upload the Qiniu SDK posts: token, key, file). Only the endpoints the app
 * calls are here. State is kept in memory and starts from the made-up catalogue in
 * resources/evtatia-server/ (catalogue.json and files/).
 *
 * Start: java ... me.evtatia.server.BackendServer PORT  (listens on 127.0.0.1:PORT; 0 = any free port)
 */
package me.evtatia.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;

public final class BackendServer {

    static final int LOGGED_OUT = 44444;
    private static final String RES = "/evtatia-server/";
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 5000;

    // ---- state ----
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Song> songs = new LinkedHashMap<>();
    private final Map<String, Album> albums = new LinkedHashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    /** job_id → the draft its uploads (pictures, media, replay) and its final post fill. */
    private final Map<String, String> jobPosts = new HashMap<>();
    private final Map<String, Challenge> challenges = new LinkedHashMap<>();
    private final Map<Integer, Course> courses = new LinkedHashMap<>();
    private final Map<Integer, Lesson> lessons = new LinkedHashMap<>();
    private final Map<Integer, Material> materials = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, UploadGrant> grants = new HashMap<>();
    private final Map<String, String> pages = new LinkedHashMap<>();
    private final List<String> tags = new ArrayList<>();
    private final List<String> hotWords = new ArrayList<>();
    private final Map<String, Integer> searchCounts = new HashMap<>();
    private final List<JsonObject> districts = new ArrayList<>();
    private final List<JsonObject> pictures = new ArrayList<>();
    /** The store's recommended goods (recommend/page's goods_list). */
    private final JsonArray goods = new JsonArray();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> qa = new ArrayList<>();
    private final Map<String, Integer> adCallbacks = new HashMap<>();
    private final Map<String, List<String>> labels = new LinkedHashMap<>();
    /** The app's difficulty label ids (label2) → 1 easy, 2 medium, 3 hard. */
    private final Map<String, Integer> difficulties = new HashMap<>();
    private JsonObject startConfig;
    private JsonArray beginner;
    private long minWithdraw;

    static final class User {
        long uid; String tel, zone, password, token, nickname, avatar, backimg, sign = "", district = "",
                birthday = "0", platform = "tel", qq, sina, weixin, inviteCode, invitedBy, pushToken, address = "";
        int sex, level = 1, age, pushControl = 1, imControl = 1; double lat, lng; boolean online, teacher, judge, vip;
        long purse, practiceSeconds, invitedAt; int points;
        final Set<Long> following = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), flagged = new LinkedHashSet<>(),
                requested = new LinkedHashSet<>();
        final Set<String> myAlbums = new LinkedHashSet<>(), mySongs = new LinkedHashSet<>(), favPosts = new LinkedHashSet<>();
        final Map<String, Set<String>> schedule = new HashMap<>();
        /** platform (qq, sina, weixin) → the openid signed in with or bound */
        final Map<String, String> openids = new HashMap<>();
        final List<String> lately = new ArrayList<>();
        final TreeSet<LocalDate> signed = new TreeSet<>();
        final List<JsonObject> banks = new ArrayList<>(), withdrawals = new ArrayList<>(), bills = new ArrayList<>(),
                notifications = new ArrayList<>();
        JsonObject alipay, teacherApply, judgeApply;
    }

    static final class Song {
        String mid, name, singer, firstword, label1, label2, label3, label4, thumb, score, audio; int diff; long hot;
        JsonArray parts; long time;
    }

    static final class Album {
        String aid, name, pic, desc, typeName, minVersion; int type; long teacher, hot; final List<String[]> sections = new ArrayList<>();
        final List<String> items = new ArrayList<>();
    }

    static final class Post {
        String id, content = "", media = "", mid, cid, worksName, kind = "posts"; long uid, time; int type, mediaType = 2, workScore,
                duration; String workLevel = ""; boolean draft;
        final List<String> pics = new ArrayList<>(), tags = new ArrayList<>();
        final Set<Long> likes = new LinkedHashSet<>(); final List<JsonObject> comments = new ArrayList<>();
        JsonArray replay; String replaySource = "";
    }

    static final class Challenge {
        String id, mid, name, desc, backimg; long start, end; int v, pattern; // v 2: judges vote
        final Map<Long, Integer> votes = new HashMap<>(); final Map<Long, Set<Long>> voters = new HashMap<>();
        final Map<Long, String> entries = new LinkedHashMap<>(); // uid -> post id
    }

    static final class Course { int id; String name, cover; long teacher; double price; boolean tutorial; long created;
        final List<Integer> lessons = new ArrayList<>(); }
    /** status as the app reads it: 0 not recorded, 1 recorded (not reviewed), 2 under review, 3 passed, 4 not passed. */
    static final class Lesson { int id, courseId, status; String name, cover, video, eventData = ""; long created;
        final List<Integer> materials = new ArrayList<>(); }
    static final class Material { int id, lessonId; String name, type, url, cover; }
    static final class StoredFile { byte[] data; String type; StoredFile(byte[] d, String t) { data = d; type = t; } }
    static final class UploadGrant { long uid; String key; long deadline; }

    /** A failure answered in the envelope: result (v1/v2) or error (v3) = code, desc/message = text. */
    static final class Fail extends RuntimeException {
        final int code; Fail(int code, String desc) { super(desc); this.code = code; }
    }

    /** A list reply with its paging cursor ("0" = no more). */
    static final class Page {
        final JsonArray items; final String lastId; Page(JsonArray items, String lastId) { this.items = items; this.lastId = lastId; }
        /** The form some lists are read in: data = {"list":[…],"last_id":"…"}. */
        JsonObject inData() { return obj("list", items, "last_id", lastId); }
    }

    static final class Req {
        String method, path; String[] seg; final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>(); final Map<String, String> fileTypes = new HashMap<>();
        Map<String, String> vars = new HashMap<>(); long uid; String token, version;
        String get(String k) { String v = p.get(k); if (v == null) v = p.get(k + " "); return v == null ? "" : v.trim(); }
        int i(String k, int def) { try { return Integer.parseInt(get(k)); } catch (NumberFormatException e) { return def; } }
        double d(String k, double def) { try { return Double.parseDouble(get(k)); } catch (NumberFormatException e) { return def; } }
        /** Matches method (comma list) and a path pattern with {name} segments; captures into vars. */
        boolean is(String methods, String pattern) {
            if (!("," + methods + ",").contains("," + method + ",")) return false;
            String[] ps = pattern.split("/");
            if (ps.length != seg.length) return false;
            Map<String, String> v = new HashMap<>();
            for (int k = 0; k < ps.length; k++) {
                if (ps[k].startsWith("{")) v.put(ps[k].substring(1, ps[k].length() - 1), seg[k]);
                else if (!ps[k].equals(seg[k])) return false;
            }
            vars = v; return true;
        }
        String var(String k) { return vars.get(k); }
    }

    // ---------------------------------------------------------------- life cycle

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        loadCatalogue();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts a server on 127.0.0.1 at the port (0 = a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    /** "http://127.0.0.1:PORT": the app's setting takes this; v1/, v2/, v3/ and /files/ hang off it. */
    public String base() { return base; }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer s = start(port);
        System.out.println("EvtaTia stand-in server at " + s.base() + "  (run the app with -Devtatia.server=" + s.base() + ")");
    }

    // ---------------------------------------------------------------- catalogue

    private void loadCatalogue() throws IOException {
        JsonObject c = JsonParser.parseString(new String(resource("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        long now = now();
        for (JsonElement e : c.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject(); User u = new User();
            u.uid = o.get("uid").getAsLong(); u.tel = str(o, "tel"); u.zone = str(o, "zone"); u.password = str(o, "password");
            u.nickname = str(o, "nickname"); u.sex = o.get("sex").getAsInt(); u.avatar = file(str(o, "avatar"));
            u.backimg = file(str(o, "backimg")); u.level = o.get("level").getAsInt(); u.sign = str(o, "sign");
            u.district = str(o, "district"); u.lat = o.get("lat").getAsDouble(); u.lng = o.get("lng").getAsDouble();
            u.teacher = o.get("teacher").getAsBoolean(); u.purse = o.get("purse").getAsLong(); u.online = true;
            u.inviteCode = inviteCodeFor(u.uid);
            users.put(u.uid, u);
        }
        for (JsonElement e : c.getAsJsonArray("songs")) {
            JsonObject o = e.getAsJsonObject(); Song s = new Song();
            s.mid = str(o, "mid"); s.name = str(o, "name"); s.singer = str(o, "singer"); s.firstword = str(o, "firstword");
            s.label1 = str(o, "label1"); s.label2 = str(o, "label2"); s.label3 = str(o, "label3"); s.label4 = str(o, "label4");
            s.diff = o.get("diff").getAsInt(); s.thumb = file(str(o, "thumb")); s.score = file(str(o, "score"));
            s.audio = ownFile(s.mid, str(o, "audio")); s.parts = o.getAsJsonArray("parts"); s.hot = o.get("hot").getAsLong();
            s.time = now - songs.size() * 86400L;
            songs.put(s.mid, s);
        }
        for (JsonElement e : c.getAsJsonArray("albums")) {
            JsonObject o = e.getAsJsonObject(); Album a = new Album();
            a.aid = str(o, "aid"); a.name = str(o, "name"); a.type = o.get("type").getAsInt(); a.typeName = str(o, "type_name");
            a.pic = file(str(o, "pic")); a.desc = str(o, "desc"); a.teacher = o.get("teacher").getAsLong(); a.minVersion = str(o, "min_version");
            for (JsonElement se : o.getAsJsonArray("sections")) {
                JsonObject so = se.getAsJsonObject(); List<String> ids = new ArrayList<>();
                for (JsonElement i : so.getAsJsonArray("items")) { ids.add(i.getAsString()); a.items.add(i.getAsString()); }
                a.sections.add(new String[]{str(so, "title"), String.join(",", ids)});
            }
            albums.put(a.aid, a);
        }
        for (JsonElement e : c.getAsJsonArray("labels")) labels.put(str(e.getAsJsonObject(), "id"), List.of(str(e.getAsJsonObject(), "name")));
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("difficulties").entrySet()) difficulties.put(e.getKey(), e.getValue().getAsInt());
        for (JsonElement e : c.getAsJsonArray("challenges")) {
            JsonObject o = e.getAsJsonObject(); Challenge ch = new Challenge();
            ch.id = str(o, "id"); ch.mid = str(o, "mid"); ch.name = str(o, "name"); ch.desc = str(o, "desc");
            ch.backimg = file(str(o, "backimg")); ch.start = now - 86400; ch.end = now + o.get("days").getAsLong() * 86400;
            ch.v = o.has("v") ? o.get("v").getAsInt() : 0;
            ch.pattern = o.get("pattern").getAsInt();
            challenges.put(ch.id, ch);
        }
        for (JsonElement e : c.getAsJsonArray("feeds")) {
            JsonObject o = e.getAsJsonObject(); Post p = newPost(o.get("uid").getAsLong(), o.get("type").getAsInt());
            p.content = str(o, "content");
            for (JsonElement pic : o.getAsJsonArray("pics")) p.pics.add(file(pic.getAsString()));
            for (JsonElement t : o.getAsJsonArray("tags")) p.tags.add(t.getAsString());
        }
        for (JsonElement e : c.getAsJsonArray("tags")) tags.add(e.getAsString());
        for (JsonElement e : c.getAsJsonArray("hot_words")) hotWords.add(e.getAsString());
        int sort = 0;
        for (JsonElement e : c.getAsJsonArray("districts")) {
            JsonObject o = e.getAsJsonObject().deepCopy(); o.addProperty("_id", "d" + o.get("code").getAsInt()); o.addProperty("sort", sort++);
            districts.add(o);
        }
        for (JsonElement e : c.getAsJsonArray("pictures")) {
            JsonObject o = e.getAsJsonObject().deepCopy(); o.addProperty("thumb", file(str(o, "pic"))); o.addProperty("pic", file(str(o, "pic")));
            o.addProperty("id", "p" + pictures.size()); o.addProperty("id_type", -1);
            o.addProperty("href", base + str(o, "href")); pictures.add(o);
        }
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("pages").entrySet()) pages.put(e.getKey(), e.getValue().getAsString());
        for (JsonElement e : c.getAsJsonArray("goods")) {
            JsonObject o = e.getAsJsonObject().deepCopy(); o.addProperty("cover_img", file(str(o, "cover_img"))); goods.add(o);
        }
        startConfig = c.getAsJsonObject("start");
        for (String k : new String[]{"start", "banner", "embed"})
            for (JsonElement ad : startConfig.getAsJsonObject("ad").getAsJsonArray(k)) {
                JsonObject a = ad.getAsJsonObject(); a.addProperty("pic", file(str(a, "pic"))); a.addProperty("href", base + str(a, "href"));
            }
        for (JsonElement e : c.getAsJsonArray("courses")) {
            JsonObject o = e.getAsJsonObject(); Course co = new Course();
            co.id = o.get("id").getAsInt(); co.name = str(o, "name"); co.teacher = o.get("teacher").getAsLong();
            co.cover = file(str(o, "cover")); co.price = o.get("price").getAsDouble(); co.tutorial = o.get("tutorial").getAsBoolean();
            co.created = now;
            for (JsonElement le : o.getAsJsonArray("lessons")) {
                JsonObject lo = le.getAsJsonObject(); Lesson l = new Lesson();
                l.id = lo.get("id").getAsInt(); l.courseId = co.id; l.name = str(lo, "name"); l.cover = file(str(lo, "cover"));
                l.video = ownFile("lesson" + l.id, str(lo, "video")); l.status = lo.get("status").getAsInt(); l.created = now;
                for (JsonElement me : lo.getAsJsonArray("materials")) {
                    JsonObject mo = me.getAsJsonObject(); Material m = new Material();
                    m.id = mo.get("id").getAsInt(); m.lessonId = l.id; m.name = str(mo, "name"); m.type = str(mo, "type");
                    m.url = file(str(mo, "url")); m.cover = file(str(mo, "cover"));
                    materials.put(m.id, m); l.materials.add(m.id);
                }
                lessons.put(l.id, l); co.lessons.add(l.id);
            }
            courses.put(co.id, co);
        }
        minWithdraw = c.get("min_withdraw").getAsLong();
        beginner = c.getAsJsonArray("beginner");
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(RES + name)) {
            if (in == null) return null;
            return in.readAllBytes();
        }
    }

    private String file(String name) { return name == null || name.isEmpty() ? "" : base + "/files/" + name; }

    /** A catalogue file at an address of its own, as each song's audio and each lesson's video has (the lesson downloader keeps files by address). */
    private String ownFile(String owner, String name) throws IOException {
        files.put(owner + "_" + name, new StoredFile(resource("files/" + name), typeOf(name)));
        return file(owner + "_" + name);
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            String path = r.path;
            if (path.startsWith("files/")) { serveFile(ex, path.substring(6)); return; }
            if (path.startsWith("pages/")) { servePage(ex, path.substring(6)); return; }
            if (path.isEmpty() && r.method.equals("POST")) { qiniuUpload(ex, r); return; }
            if (path.startsWith("sns/")) { weixinOpenApi(ex, r); return; }
            boolean v3 = path.startsWith("v3/");
            JsonObject reply = new JsonObject();
            try {
                Object data;
                synchronized (this) { data = v3 ? routeV3(r) : routeV1(r); }
                if (v3) {
                    reply.addProperty("error", 0); reply.addProperty("message", "ok");
                    if (data instanceof Page) {
                        Page pg = (Page) data; reply.add("data", pg.items);
                        JsonObject paging = new JsonObject(); paging.addProperty("size", pg.items.size()); paging.addProperty("page", 1);
                        paging.addProperty("total", pg.items.size()); paging.addProperty("last_id", "0".equals(pg.lastId) ? "-1" : pg.lastId);
                        reply.add("paging", paging);
                    } else reply.add("data", GSON.toJsonTree(data));
                } else {
                    reply.addProperty("result", 1); reply.addProperty("desc", "ok");
                    if (data instanceof Page) { reply.add("data", ((Page) data).items); reply.addProperty("last_id", ((Page) data).lastId); }
                    else reply.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
                    // the upload service reads a replay file's address beside the envelope's result
                    if (r.is("PUT", "posts") && data instanceof JsonObject) reply.add("source", ((JsonObject) data).get("source"));
                }
            } catch (Fail f) {
                reply = new JsonObject();
                if (v3) { reply.addProperty("error", f.code); reply.addProperty("message", f.getMessage()); }
                else { reply.addProperty("result", f.code); reply.addProperty("desc", f.getMessage()); }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getRawPath();
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.path = URLDecoder.decode(path, StandardCharsets.UTF_8);
        r.seg = r.path.split("/");
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) parseMultipart(body, ct, r);
        else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), r.p);
        try { r.uid = Long.parseLong(header(ex, "uid")); } catch (NumberFormatException e) { r.uid = 0; }
        r.token = header(ex, "token"); r.version = header(ex, "version");
        return r;
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : URLDecoder.decode(v, StandardCharsets.UTF_8).trim();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    private static void parseMultipart(byte[] body, String ct, Req r) {
        int bi = ct.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = ct.substring(bi + 9).replace("\"", "");
        int semi = boundary.indexOf(';'); if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    r.files.put(name, content);
                    String type = "application/octet-stream";
                    for (String line : head.split("\r\n")) if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) type = line.substring(13).trim();
                    r.fileTypes.put(name, type);
                    r.p.put(name + ".filename", filename);
                } else r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3, e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) { ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length)); ex.sendResponseHeaders(code, -1); return; }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        StoredFile f;
        synchronized (this) { f = files.get(name); }
        byte[] data = f != null ? f.data : (name.contains("..") ? null : resource("files/" + name));
        if (data == null) { send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8)); return; }
        send(ex, 200, f != null ? f.type : typeOf(name), data);
    }

    private static String typeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    /** Pages the server hands out as links (ads, store, shares): text from the catalogue or from state. */
    private void servePage(HttpExchange ex, String name) throws IOException {
        String title, text;
        synchronized (this) {
            if (name.startsWith("post/") && posts.containsKey(name.substring(5))) {
                Post p = posts.get(name.substring(5)); User u = users.get(p.uid);
                title = (u == null ? "" : u.nickname) + " on EvtaTia"; text = p.content;
            } else if (name.startsWith("album/") && albums.containsKey(name.substring(6))) {
                Album a = albums.get(name.substring(6)); title = a.name; text = a.desc;
            } else if (name.startsWith("challenge/") && challenges.containsKey(name.substring(10))) {
                Challenge c = challenges.get(name.substring(10)); title = c.name; text = c.desc;
            } else if (name.startsWith("bills/") && users.containsKey(parseLong(name.substring(6)))) {
                title = "Bills"; text = String.valueOf(users.get(parseLong(name.substring(6))).bills);
            } else if (name.startsWith("invite/")) {
                title = "Join me on EvtaTia"; text = "Invite code: " + name.substring(7);
            } else if (pages.containsKey(name)) { title = name.replace('-', ' '); text = pages.get(name); }
            else { send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8)); return; }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    /** The Qiniu form upload: fields token, key, file (and crc32 when the SDK checks it). */
    private void qiniuUpload(HttpExchange ex, Req r) throws IOException {
        int code; JsonObject reply = new JsonObject();
        synchronized (this) {
            UploadGrant g = grants.get(r.get("token"));
            byte[] data = r.files.get("file");
            String key = r.p.containsKey("key") ? r.get("key") : (g == null ? null : g.key);
            if (g == null || g.deadline < now()) { code = 401; reply.addProperty("error", "expired or unknown token"); }
            else if (data == null) { code = 400; reply.addProperty("error", "file is missing"); }
            else if (g.key != null && !g.key.equals(key)) { code = 403; reply.addProperty("error", "key doesn't match token"); }
            else if (r.p.containsKey("crc32") && !r.get("crc32").equals(String.valueOf(crc32(data)))) {
                code = 406; reply.addProperty("error", "crc32 mismatch");
            } else {
                files.put(key, new StoredFile(data, r.fileTypes.getOrDefault("file", typeOf(key))));
                // hash here is the hex SHA-1 of the data, while Qiniu answers with its own etag, a
                // URL-safe Base64 of a prefix byte followed by a SHA-1.
                code = 200; reply.addProperty("key", key); reply.addProperty("hash", sha1(data));
                // persistentId and url are added to every successful reply here; Qiniu's default
                // reply holds only hash and key, and names a persistentId only when the token's
                // policy asks for persistent processing.
                reply.addProperty("persistentId", "p" + sha1(data).substring(0, 12)); reply.addProperty("url", file(key));
            }
        }
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(random.nextLong()));
        ex.getResponseHeaders().set("X-Log", "stand-in");
        send(ex, code, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** WeChat open API: codes already exchanged (each is good once) and the tokens given, access token → openid. */
    private final Set<String> weixinCodes = new HashSet<>();
    private final Map<String, String> weixinTokens = new HashMap<>();

    /**
     * WeChat's open API (api.weixin.qq.com) for the codes the WeChat stand-in issued: GET
     * sns/oauth2/access_token (appid, secret, code) and sns/userinfo (access_token, openid) for the
     * tokens given here; failures as WeChat answers them (errcode, errmsg).
     */
    private void weixinOpenApi(HttpExchange ex, Req r) throws IOException {
        JsonObject reply;
        synchronized (this) {
            String openid = r.get("openid");
            if (r.path.equals("sns/oauth2/access_token")) {
                int dot = r.get("code").indexOf('.'); // the WeChat stand-in's codes are openid.nonce
                openid = dot > 0 ? r.get("code").substring(0, dot) : null;
                // Any non-empty secret passes and appid is never read, where WeChat checks both; a
                // code is refused only when reused or lacking an openid before its dot, with none
                // of the five-minute lifetime WeChat codes have.
                if (r.get("secret").isEmpty()) reply = obj("errcode", 41004, "errmsg", "appsecret missing");
                else if (openid == null || !weixinCodes.add(r.get("code"))) reply = obj("errcode", 40029, "errmsg", "invalid code");
                else {
                    String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                    weixinTokens.put(token, openid);
                    // The token carries WeChat's expires_in of 7200 seconds, but weixinTokens
                    // never drops it; the refresh_token cannot be used either, as a call to
                    // sns/oauth2/refresh_token falls to errcode 40066 here.
                    reply = obj("access_token", token, "expires_in", 7200, "refresh_token", Long.toHexString(random.nextLong()),
                            "openid", openid, "scope", "snsapi_userinfo");
                }
            } else if (!r.path.equals("sns/userinfo")) reply = obj("errcode", 40066, "errmsg", "invalid url");
            else if (!openid.equals(weixinTokens.get(r.get("access_token")))) reply = obj("errcode", 40014, "errmsg", "invalid access_token");
            else reply = obj("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex", 0, "headimgurl", "");
        }
        // A userinfo reply here holds only openid, nickname, sex and an empty headimgurl, while
        // WeChat's also carries province, city, country and privilege.
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static long crc32(byte[] d) { CRC32 c = new CRC32(); c.update(d); return c.getValue(); }

    private static String sha1(byte[] d) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(d)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** An upload token in the form the Qiniu SDK checks (ak:sign:base64url({scope, deadline})), remembered here. */
    private String grant(User u, String key) {
        long deadline = now() + 3600;
        JsonObject policy = new JsonObject(); policy.addProperty("scope", "evtatia:" + key); policy.addProperty("deadline", deadline);
        String enc = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        // The middle part is random hex rather than Qiniu's URL-safe Base64 HMAC-SHA1 signature of
        // the encoded policy, so a token is accepted only because grants holds it.
        String tok = "standin:" + Long.toHexString(random.nextLong()) + ":" + enc;
        UploadGrant g = new UploadGrant(); g.uid = u.uid; g.key = key; g.deadline = deadline; grants.put(tok, g);
        return tok;
    }

    // ---------------------------------------------------------------- helpers

    private static long now() { return System.currentTimeMillis() / 1000; }
    private static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }
    private String newId() { return String.valueOf(++nextId); }
    private static String inviteCodeFor(long uid) { return Long.toString(uid * 7919 + 1234, 36).toUpperCase(Locale.ROOT); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private User viewer(Req r) {
        User u = users.get(r.uid);
        return u != null && u.token != null && u.token.equals(r.token) ? u : null;
    }

    /** The signed-in caller. A guest (uid 0) gets a plain failure; a uid whose token doesn't match gets 44444 (logged out). */
    private User need(Req r) {
        User u = viewer(r);
        if (u == null) throw new Fail(r.uid == 0 ? 0 : LOGGED_OUT, "请先登录");
        return u;
    }

    private static Fail bad(String desc) { return new Fail(0, desc); }

    /** Items after lastId (by id), count of them; last_id of the reply = id of the last one, "0" when the list ends. */
    private static <T> Page page(List<T> all, String lastId, int count, Function<T, String> id, Function<T, JsonElement> json) {
        int from = 0;
        if (lastId != null && !lastId.isEmpty() && !lastId.equals("0")) {
            for (int k = 0; k < all.size(); k++) if (id.apply(all.get(k)).equals(lastId)) { from = k + 1; break; }
        }
        if (count <= 0) count = 20;
        JsonArray arr = new JsonArray();
        int to = Math.min(all.size(), from + count);
        for (int k = from; k < to; k++) arr.add(json.apply(all.get(k)));
        return new Page(arr, to >= all.size() ? "0" : id.apply(all.get(to - 1)));
    }

    /** Page index (1 first) of all, size to a page; its lastId is the next index, "0" after the last page. */
    private static <T> Page pageAt(List<T> all, int index, int size, Function<T, JsonElement> json) {
        JsonArray arr = new JsonArray();
        for (int k = (index - 1) * size; k < Math.min(all.size(), index * size); k++) arr.add(json.apply(all.get(k)));
        return new Page(arr, index * size >= all.size() ? "0" : String.valueOf(index + 1));
    }

    private static String decodePassword(String b64) {
        try { return new String(Base64.getMimeDecoder().decode(b64.trim()), StandardCharsets.UTF_8); }
        catch (IllegalArgumentException e) { throw bad("密码格式错误"); }
    }

    private String storeUpload(Req r, String field, String prefix) {
        byte[] data = r.files.get(field);
        if (data == null || data.length == 0) throw bad("文件为空");
        String name = r.p.getOrDefault(field + ".filename", "f");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String key = prefix + "_" + sha1(data).substring(0, 16) + ext;
        files.put(key, new StoredFile(data, r.fileTypes.getOrDefault(field, typeOf(key))));
        return file(key);
    }

    // ---------------------------------------------------------------- JSON views of the state

    private JsonObject login(User u) {
        return obj("uid", u.uid, "token", u.token, "avatar", u.avatar, "nickname", u.nickname, "sex", u.sex, "birthday", u.birthday,
                "district", u.district, "sign", u.sign, "platform", u.platform, "qq_name", u.qq, "sina_name", u.sina,
                "weixin_name", u.weixin, "level", u.level, "backimg", u.backimg, "tel", u.tel, "is_teacher", u.teacher,
                "is_new", u.nickname == null || u.nickname.isEmpty());
    }

    private int fans(User u) { int n = 0; for (User o : users.values()) if (o.following.contains(u.uid)) n++; return n; }
    private List<Post> postsOf(long uid) { List<Post> l = new ArrayList<>(); for (Post p : posts.values()) if (p.uid == uid && !p.draft) l.add(p); return l; }

    private JsonObject profile(User u, User viewer) {
        JsonObject medal = obj("judges_level", u.judge ? 1 : 0, "skill_level", Math.min(5, u.level / 3), "teacher_level", u.teacher ? 1 : 0,
                "exp_level", u.level, "vip_level", u.vip ? 1 : 0);
        JsonArray lately = new JsonArray(); for (String mid : u.lately) lately.add(mid);
        JsonObject o = obj("uid", u.uid, "id", u.uid, "sign", u.sign, "nickname", u.nickname, "level", u.level, "sex", u.sex, "age", u.age,
                "birthday", parseLong(u.birthday), "sina_name", u.sina, "qq_name", u.qq, "weixin_name", u.weixin, "address", u.address,
                "district", u.district, "backimg", u.backimg, "avatar", u.avatar, "avatar_large", u.avatar, "avatar_url", u.avatar,
                "tel", u.tel != null && !u.tel.isEmpty(), "lately", u.lately.size(), "gold", u.points, "savenums", u.mySongs.size(),
                "fans_count", fans(u), "following_count", u.following.size(), "favor_count", u.favPosts.size(),
                "feeds_count", postsOf(u.uid).size(), "is_my_fan", viewer != null && u.following.contains(viewer.uid),
                "is_my_following", viewer != null && viewer.following.contains(u.uid), "push_control", u.pushControl,
                "im_control", u.imControl, "is_teacher", u.teacher, "is_vip", u.vip, "vip_level", u.vip ? 1 : 0, "medal", medal,
                "notice", new int[]{u.notifications.size()}, "invite_code", u.inviteCode, "lately_songs", lately);
        if (u.teacher) o.add("teacher", obj("is_official", true, "teacher_level", 1, "desc", u.sign, "ava_points", 5.0,
                "ask_type", new int[]{1}, "tags_name", List.of("guitar"), "ask_free", false, "on_line", u.online, "accept_count", 0));
        return o;
    }

    private static long parseLong(String s) { try { return Long.parseLong(s); } catch (Exception e) { return 0; } }

    private JsonObject simpleUser(User u, User viewer) {
        return obj("uid", u.uid, "nickname", u.nickname, "level", u.level, "is_my_following", viewer != null && viewer.following.contains(u.uid),
                "text", u.sign, "sex", u.sex, "avatar", u.avatar, "vip_level", u.vip ? 1 : 0,
                "lasted_play", u.lately.isEmpty() ? "" : songs.get(u.lately.get(u.lately.size() - 1)).name, "score", u.points);
    }

    private JsonObject feed(Post p, User viewer, boolean detail) {
        User u = users.get(p.uid);
        JsonArray pics = new JsonArray(); for (String s : p.pics) pics.add(s);
        JsonObject o = obj("id", p.id, "uid", p.uid, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex, "level", u.level,
                "vip_level", u.vip ? 1 : 0, "type", p.type, "content", p.content, "pics", pics, "pics_raw", pics, "media", p.media,
                "media_type", p.mediaType, "time", p.time, "likes_count", p.likes.size(), "comments_count", p.comments.size(),
                "share_count", 0, "has_liked", viewer != null && p.likes.contains(viewer.uid),
                "isfavor", viewer != null && viewer.favPosts.contains(p.id), "is_my_following", viewer != null && viewer.following.contains(p.uid),
                "share_url", base + "/pages/post/" + p.id, "shareurl", base + "/pages/post/" + p.id, "pv", p.likes.size() + p.comments.size(),
                "gem", false, "sysposts", false, "tags", p.tags);
        if (p.mid != null || p.worksName != null) {
            Song s = songs.get(p.mid);
            o.addProperty("mid", p.mid); o.addProperty("works_name", p.worksName != null ? p.worksName : s == null ? "" : s.name);
            o.addProperty("works_score", p.workScore); o.addProperty("works_level", p.workLevel); o.addProperty("score", (double) p.workScore);
            o.addProperty("works_thumb", s == null ? (p.pics.isEmpty() ? "" : p.pics.get(0)) : s.thumb); o.addProperty("works_type", p.type);
            o.add("works", obj("ranking", rankOf(p), "pv", p.likes.size(), "works_score", p.workScore, "works_name", o.get("works_name"),
                    "duration", p.duration, "works_level", p.workLevel));
        }
        if (p.cid != null) o.addProperty("cid", p.cid);
        if (p.replay != null) o.add("replay_data", p.replay);
        if (detail) {
            // the detail screen titles itself with works.works_name, so a plain post carries an empty works too
            if (!o.has("works")) o.add("works", obj("ranking", 0, "pv", p.likes.size(), "works_score", 0, "works_name", "", "duration", p.duration, "works_level", ""));
            JsonArray likers = new JsonArray();
            for (long id : p.likes) { User l = users.get(id); if (l != null) likers.add(obj("uid", l.uid, "nickname", l.nickname, "avatar", l.avatar)); }
            o.add("likes_users", likers);
            // comments come from the comments pages: the detail screen drops comments it has already
            // paged in whenever a detail carrying comments arrives after them
        }
        return o;
    }

    private int rankOf(Post p) {
        if (p.cid == null) return 0;
        Challenge c = challenges.get(p.cid); if (c == null) return 0;
        List<Long> order = ranking(c, "score"); return order.indexOf(p.uid) + 1;
    }

    private JsonObject comment(JsonObject c, User viewer, Post p) {
        User u = users.get(c.get("uid").getAsLong());
        JsonObject o = c.deepCopy();
        o.addProperty("nickname", u.nickname); o.addProperty("avatar", u.avatar); o.addProperty("sex", u.sex); o.addProperty("level", u.level);
        o.addProperty("vip_level", u.vip ? 1 : 0);
        o.addProperty("allow_delete", viewer != null && (viewer.uid == u.uid || viewer.uid == p.uid));
        long replyTo = c.get("reply_id").getAsLong(); User ru = users.get(replyTo);
        o.addProperty("reply_nickname", ru == null ? "" : ru.nickname);
        return o;
    }

    private JsonObject song(Song s, User viewer) {
        int[] partsOf = {s.parts.size()};
        Set<String> sched = viewer == null ? Set.of() : viewer.schedule.getOrDefault(s.mid, Set.of());
        JsonObject schedule = new JsonObject(); for (String a : sched) schedule.addProperty(a, "1");
        JsonArray partlist = new JsonArray();
        for (JsonElement e : s.parts) partlist.add(e.deepCopy());
        return obj("mid", s.mid, "_id", s.mid, "name", s.name, "singer", s.singer, "firstword", s.firstword, "thumb", s.thumb,
                "cloudthumb", s.thumb, "label1", s.label1, "label2", s.label2, "label3", s.label3, "label4", s.label4, "label5", "",
                "diff", s.diff, "hot", s.hot, "parts", partsOf[0], "partlist", partlist, "bgtsrc", s.score, "cloudbgt", s.score,
                "audio", s.audio, "state", 1, "type", 1, "permission", 0, "can_play", true, "time", s.time, "updatetime", s.time,
                "is_favor", viewer != null && viewer.mySongs.contains(s.mid), "schedule", schedule, "bgt", new JsonObject(),
                "uid", 0, "points", 0, "toppoints", 0, "tutorial", 0, "desc", s.singer + " · " + s.label4);
    }

    /** can_play: the app's version (header) is at least the album's min_version; a section's items unlock once the ones before are all done. */
    /** Dotted versions compared number by number ("1.10" > "1.9"); an empty one is lowest. */
    static int compareVersions(String a, String b) {
        String[] x = a.isEmpty() ? new String[0] : a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int c = Integer.compare(k < x.length ? parseIntOr0(x[k]) : 0, k < y.length ? parseIntOr0(y[k]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int parseIntOr0(String s) { try { return Integer.parseInt(s.replaceAll("\\D.*", "")); } catch (NumberFormatException e) { return 0; } }

    private JsonObject albumJson(Album a, User viewer, boolean withItems, String version) {
        User t = users.get(a.teacher);
        Set<String> done = viewer == null ? Set.of() : viewer.schedule.getOrDefault("album:" + a.aid, Set.of());
        JsonObject o = obj("aid", a.aid, "name", a.name, "pic", a.pic, "desc", a.desc, "hot", a.hot + a.items.size(),
                "schedule", done.size() + "/" + a.items.size(), "album_type", a.type, "type", a.type, "type_name", a.typeName,
                "share_url", base + "/pages/album/" + a.aid, "is_favor", viewer != null && viewer.myAlbums.contains(a.aid),
                "teacher", List.of(obj("avatar", t.avatar, "nickname", t.nickname, "uid", t.uid)), "view_type", a.type,
                "can_play", compareVersions(version, a.minVersion) >= 0);
        if (withItems) {
            JsonArray datas = new JsonArray();
            boolean unlocked = true;
            for (String[] sec : a.sections) {
                JsonArray items = new JsonArray();
                for (String mid : sec[1].split(",")) {
                    Song s = songs.get(mid);
                    items.add(obj("id", s.mid, "id_type", a.type == 0 ? 0 : 1, "name", s.name, "pic", s.thumb, "author", s.singer,
                            "desc", s.label4, "diff", s.diff, "label", s.label4, "hot", s.hot, "level", s.diff, "score", 0,
                            "has_pass", done.contains(s.mid), "is_unlocked", unlocked));
                }
                unlocked = unlocked && done.containsAll(List.of(sec[1].split(",")));
                datas.add(obj("title", sec[0], "items", items));
            }
            o.add("datas", datas);
        }
        return o;
    }

    // ---------------------------------------------------------------- v1 / v2

    private Object routeV1(Req r) {
        String v = r.seg[0];
        if (!v.equals("v1") && !v.equals("v2")) throw new Fail(404, "unknown path " + r.path);
        // both versions serve the same handlers; the app picks v1 or v2 per call
        String[] rest = java.util.Arrays.copyOfRange(r.seg, 1, r.seg.length);
        r.seg = rest;
        // -- start, search, misc
        if (r.is("POST,GET", "start")) return start(r);
        if (r.is("GET", "search")) return hotWords(r);
        if (r.is("POST", "search")) return search(r);
        if (r.is("POST", "ad_callback")) { adCallbacks.merge(r.get("id") + "/" + r.get("code"), 1, Integer::sum); return null; }
        if (r.is("POST", "push_token")) { User u = need(r); u.pushToken = r.get("deviceToken"); return null; }
        if (r.is("POST", "upload_errorlog")) { need(r); return obj("url", storeUpload(r, "error_log", "errorlog")); }
        if (r.is("GET", "district")) return districts;
        if (r.is("GET", "course") && r.get("type").equals("text")) return beginner;
        if (r.is("POST,GET", "version")) { JsonObject ver = startConfig.getAsJsonObject("version").deepCopy();
            ver.addProperty("up", !str(ver, "version").equals(r.get("version"))); ver.addProperty("url", base + "/pages/help"); return ver; }
        if (r.is("GET", "qcloud")) { User u = need(r); String key = "up/" + Long.toHexString(random.nextLong());
            return obj("uid", String.valueOf(u.uid), "appid", "standin", "upload", base + "/", "download", file(key), "sign", grant(u, key)); }
        // -- account
        if (r.is("POST", "login")) return loginTel(r);
        if (r.is("POST", "third")) return loginThird(r);
        if (r.is("POST", "register")) return register(r);
        if (r.is("POST", "forget/pwd")) return forget(r);
        if (r.is("POST", "user/password")) return changePassword(r);
        if (r.is("GET,POST", "logout")) { User u = need(r); u.token = null; return null; }
        if (r.is("POST", "user/modify")) return modify(r);
        // the profile screen reads the new picture's address as "header", for the avatar and the background alike
        if (r.is("POST", "user/avatar")) { User u = need(r); u.avatar = storeUpload(r, "avatar_file", "avatar"); JsonObject o = login(u); o.addProperty("header", u.avatar); return o; }
        if (r.is("POST", "user/backimg")) { User u = need(r); u.backimg = storeUpload(r, "backimg_file", "backimg"); JsonObject o = login(u); o.addProperty("header", u.backimg); return o; }
        if (r.is("POST", "user/home")) return home(r);
        if (r.is("POST", "invite")) return invite(r);
        if (r.is("POST", "notify")) { User u = need(r); return notifications(u, r.i("type", 0)); }
        if (r.is("POST", "session") || r.is("POST", "message")) return session(r);
        if (r.is("POST,GET", "user/recomm")) return recommendedUsers(r);
        if (r.is("POST,GET", "user/neighbor")) return nearby(r);
        if (r.is("POST", "follow") && r.p.containsKey("fuid")) return followList(r, true);
        if (r.is("POST", "fans")) return followList(r, false);
        if (r.is("POST", "follow") || r.is("POST", "unfollow") || r.is("POST", "block") || r.is("POST", "unblock")
                || r.is("POST", "flag") || r.is("POST", "request")) return relation(r, r.seg[0]);
        if (r.is("POST", "privacy")) { User u = need(r); u.pushControl = r.i("push_control", u.pushControl); u.imControl = r.i("im_control", u.imControl); return login(u); }
        // -- teacher, judges, wallet, upload tokens
        if (r.is("GET", "verify/teacher")) { User u = need(r); return applyState(u, u.teacherApply, u.teacher); }
        if (r.is("POST", "verify/teacher")) return applyTeacher(r);
        if (r.is("GET", "verify/judges")) { User u = need(r); return applyState(u, u.judgeApply, u.judge); }
        if (r.is("POST", "verify/judges")) { User u = need(r); u.judgeApply = obj("state", 1, "time", now(), "data", r.p); u.judge = true; return applyState(u, u.judgeApply, true); }
        if (r.is("GET", "token/qiniu")) return qiniuTokens(r);
        if (r.is("GET", "user/info/purse")) return purse(need(r));
        if (r.is("POST", "withdraw/bank_binding")) return bind(r);
        if (r.is("GET", "withdraw/withdraw")) return withdrawInfo(need(r));
        if (r.is("POST", "withdraw/withdraw")) return withdraw(r);
        // -- catalogue
        if (r.is("POST,GET", "recommend/picture")) return obj("picture", picturesOf(r.i("type", 2)));
        if (r.is("POST", "album/schedule")) return schedule(r);
        if (r.is("POST", "album/{id}")) return albumDetail(r);
        if (r.is("GET,PUT", "album/{id}")) return albumGetOrAdd(r);
        if (r.is("DELETE", "album/{id}")) return albumRemove(r);
        if (r.is("GET", "song/{id}/list")) return songList(r).inData();
        if (r.is("GET", "song/{id}")) { // read as the song itself (feed detail) and as {score: song} (score details)
            JsonObject o = song(songOr404(r.var("id")), viewer(r)); o.add("score", o.deepCopy()); return o; }
        if (r.is("POST", "song/{id}")) { User u = need(r); Song s = songOr404(r.var("id")); u.mySongs.add(s.mid); return song(s, u); }
        if (r.is("DELETE", "song/{id}")) { User u = need(r); if (!u.mySongs.remove(r.var("id"))) throw bad("不在我的曲谱中"); return null; }
        if (r.is("POST", "score/{id}") && !r.var("id").equals("challenge") && !r.var("id").equals("playresult")) { Song s = songOr404(r.var("id")); return song(s, viewer(r)); }
        if (r.is("POST", "recommend/score")) return recommendScores(r);
        if (r.is("POST", "user/course")) { User u = need(r); JsonArray a = new JsonArray(); for (String id : u.myAlbums) { Album al = albums.get(id);
            JsonObject done = new JsonObject(); for (String item : u.schedule.getOrDefault("album:" + al.aid, Set.of())) done.addProperty(item, "1");
            a.add(obj("courseId", al.aid, "courseName", al.name, "imageUrl", al.pic, "label1", al.typeName, "parts", al.items.size(), "state", 1,
                    "schedule", done)); } return obj("scores", a); }
        if (r.is("POST", "user/score")) { User u = need(r); JsonArray a = new JsonArray(); for (String id : u.mySongs) { Song so = songs.get(id);
            a.add(obj("scoreId", so.mid, "scoreName", so.name, "singer", so.singer, "imageUrl", so.thumb, "label1", so.label1, "label2", so.label2,
                    "label4", so.label4, "parts", so.parts.size(), "hot", so.hot, "state", 1, "schedule", song(so, u).get("schedule"))); } return obj("scores", a); }
        // -- practice
        if (r.is("GET", "user/history/concise")) return history(need(r));
        if (r.is("POST", "user/signed")) return signIn(need(r));
        if (r.is("POST", "score/playresult")) return playResult(r);
        // -- challenge
        if (r.is("GET,POST", "score/challenge")) return challengeInfo(r);
        if (r.is("GET", "challenge/rank/{sort}/{id}")) return challengeRank(r);
        if (r.is("POST", "challenge/vote/{id}")) return vote(r);
        if (r.is("PUT", "challenge/work/{id}")) return enterChallenge(r);
        // -- feeds and posts
        if (r.is("GET", "comut/abory")) return recommendPage(r);
        if (r.is("GET,POST", "feeds/{kind}")) return feeds(r);
        // the tag screens read plain strings, and page on with the last_id they got until a page is empty
        if (r.is("GET", "tag")) return listEnded(r) ? new Page(new JsonArray(), "0") : page(tags, r.get("last_id"), r.i("count", 20), t -> t, GSON::toJsonTree);
        if (r.is("POST", "posts")) return r.seg.length == 1 && v.equals("v2") ? publish(r) : newPost(r);
        if (r.is("PUT", "posts")) return putPost(r);
        if (r.is("DELETE", "posts")) return deletePost(r);
        if (r.is("POST,GET", "record/list")) return works(r, r.get("uid"));
        if (r.is("GET", "works/list")) return works(r, r.get("fuid"));
        if (r.is("GET,POST", "record/new")) return newWorks(r);
        if (r.is("GET", "{kind}/likelist/{id}")) return likers(r);
        if (r.is("GET,DELETE", "works/like/{id}")) return like(r, "works");
        if (r.is("GET,DELETE", "{kind}/like/{id}")) return like(r, r.var("kind"));
        if (r.is("GET", "{kind}/detail/{id}")) return feed(postOr404(r.var("id")), viewer(r), true);
        if (r.is("GET", "{kind}/comments/{id}")) return comments(r).inData();
        if (r.is("POST", "{kind}/comments/{id}")) return addComment(r);
        if (r.is("DELETE", "{kind}/comments/{id}")) return deleteComment(r);
        if (r.is("GET", "favor/posts")) return favourites(r);
        if (r.is("POST", "favor/posts")) { User u = need(r); Post p = postOr404(r.get("id")); u.favPosts.add(p.id); return obj("isfavor", true); }
        if (r.is("DELETE", "favor/posts")) { User u = need(r); if (!u.favPosts.remove(r.get("id"))) throw bad("未收藏"); return obj("isfavor", false); }
        // -- Q&A
        if (r.is("GET", "qa/online")) return qaOnline(r);
        if (r.is("GET", "qa/log/me")) { User u = need(r); JsonObject d = qaLog(r, u.uid).inData(); d.add("summ", qaSummary(u.uid)); return d; }
        if (r.is("GET", "qa/log/public")) return qaLog(r, -1).inData();
        if (r.is("POST", "qa/{what}")) return qaPost(r);
        throw new Fail(404, "unknown path " + v + "/" + String.join("/", rest));
    }

    private JsonObject start(Req r) {
        User u = viewer(r);
        if ("0".equals(r.get("type"))) { // the notice check: unread notifications and feedback sessions, notice texts
            int sessions = 0; for (JsonObject f : feedback) if (u != null && f.get("uid").getAsLong() == u.uid) sessions++;
            return obj("server_sms", false, "notice", new int[]{u == null ? 0 : u.notifications.size(), sessions},
                    "content", startConfig.get("notice"), "version", startConfig.get("version"));
        }
        if (u != null && "1".equals(r.get("type"))) {
            // the feed lists send 0.0, 0.0 (no fix): that leaves the last known place
            if (r.d("latitude", 0) != 0 || r.d("longitude", 0) != 0) { u.lat = r.d("latitude", u.lat); u.lng = r.d("longitude", u.lng); }
            if (!r.get("address").isEmpty()) u.address = r.get("address");
            u.online = true;
        }
        JsonObject o = new JsonObject();
        o.addProperty("is_teacher", u != null && u.teacher); o.addProperty("is_vip", u != null && u.vip);
        o.addProperty("level", u == null ? 0 : u.level); o.addProperty("beginner", u == null || u.level < 4);
        JsonObject store = obj("orders", base + "/pages/orders", "enter", base + "/pages/store", "guitar_purchase_url", base + "/pages/store",
                "service", obj("nickname", users.get(1001L).nickname, "uid", "1001", "avatar", users.get(1001L).avatar));
        o.add("store", store); o.addProperty("store_enter", base + "/pages/store");
        o.add("vip", obj("my_vip", base + "/pages/store", "notice_count", u == null ? 0 : u.notifications.size(), "skill", u == null ? 0 : u.points,
                "level", u == null ? 0 : u.level));
        o.add("expression", startConfig.get("expression").deepCopy());
        JsonObject ad = startConfig.getAsJsonObject("ad").deepCopy();
        int idx = 0;
        for (Map.Entry<String, JsonElement> e : ad.entrySet())
            for (JsonElement a : e.getValue().getAsJsonArray()) {
                JsonObject ao = a.getAsJsonObject(); ao.addProperty("index", idx++);
                ao.addProperty("sinfo", str(ao, "title"));
                ao.add("code", GSON.toJsonTree(new int[]{1}));   // the app reads int codes and reports them back joined by ","
                ao.addProperty("shown", adCallbacks.getOrDefault(str(ao, "id") + "/1", 0));
            }
        ad.add("slide", new JsonArray());
        o.add("ad", ad);
        JsonObject version = startConfig.getAsJsonObject("version").deepCopy();
        version.addProperty("up", 0); version.addProperty("url", base + "/pages/help");   // the main screen reads "up" as a number
        o.add("version", version);
        JsonArray notice = new JsonArray();
        notice.add(u == null ? 0 : u.notifications.size());
        o.add("notice", notice);
        o.addProperty("notice_content", String.join("\n", GSON.fromJson(startConfig.get("notice"), String[].class)));
        o.add("share_text", startConfig.get("share_text").deepCopy());
        o.addProperty("server_sms", false);
        return o;
    }

    private JsonArray hotWords(Req r) {
        List<String> words = new ArrayList<>(hotWords);
        searchCounts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .forEach(e -> { if (!words.contains(e.getKey())) words.add(e.getKey()); });
        JsonArray a = new JsonArray(); for (String w : words.subList(0, Math.min(10, words.size()))) a.add(w);
        return a;
    }

    /** type 0 = courses (albums), 1 = songs; content matched in names, singers and labels; index = page (1…). */
    private Page search(Req r) {
        String q = r.get("content").toLowerCase(Locale.ROOT);
        if (q.isEmpty()) throw bad("请输入搜索内容");
        searchCounts.merge(r.get("content"), 1, Integer::sum);
        User u = viewer(r);
        JsonArray hits = new JsonArray();
        if (r.i("type", 1) == 0) {
            for (Album a : albums.values()) if ((a.name + " " + a.desc).toLowerCase(Locale.ROOT).contains(q))
                hits.add(obj("scoreId", a.aid, "scoreName", a.name, "singer", users.get(a.teacher).nickname, "imageUrl", a.pic, "hot", a.hot + a.items.size(),
                        "parts", a.items.size(), "type", 0, "type_text", a.typeName, "is_favor", u != null && u.myAlbums.contains(a.aid)));
        } else {
            for (Song s : songs.values()) if ((s.name + " " + s.singer + " " + s.label4).toLowerCase(Locale.ROOT).contains(q))
                hits.add(obj("scoreId", s.mid, "scoreName", s.name, "singer", s.singer, "imageUrl", s.thumb, "label1", s.label1, "label2", s.label2,
                        "label3", s.label3, "label4", s.label4, "parts", s.parts.size(), "hot", s.hot, "time", s.time, "type", 1,
                        "type_text", s.label4, "is_favor", u != null && u.mySongs.contains(s.mid)));
        }
        return pageAt(hits.asList(), Math.max(1, r.i("index", 1)), 20, h -> h);
    }

    private JsonObject loginTel(Req r) {
        String tel = r.get("tel"), zone = r.get("zone");
        User u = byTel(tel, zone);
        if (u == null) throw bad("该手机号未注册");
        if (!decodePassword(u.password).equals(decodePassword(r.get("password")))) throw bad("密码错误");
        return session(u, "tel");
    }

    private JsonObject session(User u, String platform) {
        byte[] t = new byte[16]; random.nextBytes(t);
        u.token = Base64.getUrlEncoder().withoutPadding().encodeToString(t);
        u.platform = platform; u.online = true;
        return login(u);
    }

    private User byTel(String tel, String zone) {
        for (User u : users.values()) if (tel.equals(u.tel) && (zone.isEmpty() || zone.equals(u.zone))) return u;
        return null;
    }

    private JsonObject loginThird(Req r) {
        String platform = r.get("platform"), openid = r.get("openid");
        if (openid.isEmpty() || r.get("access_token").isEmpty()) throw bad("授权失败");
        for (User u : users.values()) if (openid.equals(u.openids.get(platform))) return session(u, platform);
        User u = newUser();
        u.openids.put(platform, openid); u.nickname = "";
        // the platform account's name, as the platforms name a user who set none
        String tail = openid.substring(Math.max(0, openid.length() - 4));
        if (platform.contains("qq")) u.qq = "QQ用户" + tail; else if (platform.contains("sina") || platform.contains("weibo")) u.sina = "微博用户" + tail; else u.weixin = "微信用户" + tail;
        return session(u, platform);
    }

    private User newUser() {
        User u = new User(); u.uid = ++nextId; u.avatar = file("avatar_grey.png"); u.backimg = file("back_dark.png");
        u.inviteCode = inviteCodeFor(u.uid); users.put(u.uid, u); return u;
    }

    private void checkCode(Req r) {
        // SMS codes are sent by the SMS SDK stand-in; this server accepts any code of 4 or more digits
        if (!r.get("code").matches("\\d{4,}")) throw bad("验证码错误");
    }

    private JsonObject register(Req r) {
        String tel = r.get("tel");
        if (!tel.matches("\\d{5,}")) throw bad("手机号格式错误");
        if (byTel(tel, r.get("zone")) != null) throw bad("该手机号已注册");
        checkCode(r);
        String pw = decodePassword(r.get("password"));
        if (pw.length() < 6 || pw.length() > 18) throw bad("密码长度应为6-18位");
        User u = newUser();
        u.tel = tel; u.zone = r.get("zone"); u.password = r.get("password"); u.nickname = "";
        u.lat = r.d("y", 0); u.lng = r.d("x", 0);
        return session(u, "tel");
    }

    private JsonObject forget(Req r) {
        User u = byTel(r.get("tel"), r.get("zone"));
        if (u == null) throw bad("该手机号未注册");
        checkCode(r);
        String pw = decodePassword(r.get("password"));
        if (pw.length() < 6 || pw.length() > 18) throw bad("密码长度应为6-18位");
        u.password = r.get("password");
        return session(u, "tel");
    }

    private Object changePassword(Req r) {
        User u = need(r);
        if (u.password == null || !decodePassword(u.password).equals(decodePassword(r.get("oldPassword")))) throw bad("原密码错误");
        String pw = decodePassword(r.get("newPassword"));
        if (pw.length() < 6 || pw.length() > 18) throw bad("密码长度应为6-18位");
        u.password = r.get("newPassword");
        return null;
    }

    private JsonObject modify(Req r) {
        User u = need(r);
        if (!r.get("invite_code").isEmpty()) {
            User inviter = null; for (User o : users.values()) if (r.get("invite_code").equalsIgnoreCase(o.inviteCode)) inviter = o;
            if (inviter == null || inviter == u) throw bad("邀请码无效");
            if (u.invitedBy == null) { u.invitedBy = inviter.inviteCode; inviter.points += 10; u.invitedAt = now(); }
        }
        if (r.files.containsKey("avatar_file")) u.avatar = storeUpload(r, "avatar_file", "avatar");
        if (r.files.containsKey("backimg_file")) u.backimg = storeUpload(r, "backimg_file", "backimg");
        if (r.p.containsKey("nickname") && !r.p.containsKey("bind")) { if (r.get("nickname").isEmpty()) throw bad("昵称不能为空"); u.nickname = r.get("nickname"); }
        if (r.p.containsKey("sex") || r.p.containsKey("sex ")) u.sex = r.i("sex", u.sex);
        if (r.p.containsKey("schoolage") || r.p.containsKey("schoolage ")) u.level = Math.max(u.level, r.i("schoolage", 0));
        if (r.p.containsKey("birthday")) { u.birthday = r.get("birthday"); long b = parseLong(u.birthday);
            if (b > 0) u.age = (int) ((now() - b) / (365L * 86400)); }
        if (r.p.containsKey("district")) u.district = r.get("district");
        if (r.p.containsKey("sign")) { if (r.get("sign").length() > 50) throw bad("签名最多50字"); u.sign = r.get("sign"); }
        if (r.p.containsKey("platform") && r.p.containsKey("bind")) {
            String pf = r.get("platform"); boolean bind = "1".equals(r.get("bind")) || "true".equals(r.get("bind"));
            String name = bind ? r.get("nickname") : null;
            if (!bind && pf.equals(u.platform)) throw bad("不能解绑当前登录的账号");
            if (pf.contains("qq")) u.qq = name; else if (pf.contains("sina") || pf.contains("weibo")) u.sina = name; else u.weixin = name;
            u.openids.put(pf, bind ? r.get("openid") : null);
        }
        return login(u);
    }

    private JsonObject home(Req r) {
        User viewer = viewer(r);
        long fuid = parseLong(r.get("fuid"));
        User u = fuid == 0 && viewer != null ? viewer : users.get(fuid);
        if (u == null) throw bad("用户不存在");
        if (viewer != null && u.blocked.contains(viewer.uid)) throw bad("对方已将你拉黑");
        return profile(u, viewer);
    }

    private JsonObject invite(Req r) {
        User u = need(r);
        List<User> invited = new ArrayList<>();
        for (User o : users.values()) if (u.inviteCode.equals(o.invitedBy)) invited.add(o);
        // the app pages this list by index (1 first)
        Page pg = pageAt(invited, Math.max(1, r.i("index", 1)), 20,
                o -> obj("uid", o.uid, "nickname", o.nickname, "avatar", o.avatar, "invite_time", o.invitedAt));
        User by = null; for (User o : users.values()) if (o.inviteCode.equals(u.invitedBy)) by = o;
        return obj("invite_code", u.inviteCode, "invited", pg.items, "share_url", base + "/pages/invite/" + u.inviteCode,
                "be_invited", by == null ? JsonNull.INSTANCE : obj("uid", by.uid, "nickname", by.nickname, "avatar", by.avatar, "invite_time", u.invitedAt));
    }

    private JsonArray notifications(User u, int type) {
        JsonArray a = new JsonArray();
        for (JsonObject n : u.notifications) if (type == 0 || n.get("type").getAsInt() == type) a.add(n);
        return a;
    }

    private void notify(long uid, int type, String text, Object ref) {
        User u = users.get(uid); if (u == null) return;
        u.notifications.add(obj("type", type, "text", text, "id", String.valueOf(ref), "time", now()));
    }

    /** Feedback and reports (id, type, message): kept as sessions, one per sender/topic. */
    private JsonObject session(Req r) {
        User u = need(r);
        String msg = r.p.containsKey("message") ? r.get("message") : r.get("content");
        if (msg.isEmpty()) throw bad("内容不能为空");
        JsonObject s = null;
        for (JsonObject f : feedback) if (f.get("uid").getAsLong() == u.uid && str(f, "topic").equals(r.get("id") + "/" + r.get("type"))) s = f;
        if (s == null) { s = obj("sid", newId(), "uid", u.uid, "topic", r.get("id") + "/" + r.get("type"), "messages", new JsonArray()); feedback.add(s); }
        s.getAsJsonArray("messages").add(obj("message", msg, "time", now()));
        if (!r.get("id").isEmpty() && posts.containsKey(r.get("id"))) u.flagged.add(posts.get(r.get("id")).uid);
        return s;
    }

    /** The user lists (UserListFragment) ask once more with the last reply's "0" and stop at an empty page. */
    private static boolean listEnded(Req r) { return "0".equals(r.get("last_id")); }

    private Page recommendedUsers(Req r) {
        if (listEnded(r)) return new Page(new JsonArray(), "0");
        User me = viewer(r);
        List<User> list = new ArrayList<>();
        for (User u : users.values())
            if (me == null || (u.uid != me.uid && !me.following.contains(u.uid) && !me.blocked.contains(u.uid))) list.add(u);
        list.sort(Comparator.comparingInt((User u) -> -(fans(u) * 10 + u.level)));
        return page(list, r.get("last_id"), 20, u -> String.valueOf(u.uid), u -> simpleUser(u, me));
    }

    /** Users sorted by distance from the caller's stored coordinates; sex 0 = any, online 1 = online only; index = page. */
    private Page nearby(Req r) {
        User me = need(r);
        if (listEnded(r)) return new Page(new JsonArray(), "0");
        int sex = r.i("sex", 0); boolean online = r.i("online", 0) == 1;
        List<User> list = new ArrayList<>();
        for (User u : users.values())
            if (u.uid != me.uid && !me.blocked.contains(u.uid) && (sex == 0 || u.sex == sex) && (!online || u.online) && (u.lat != 0 || u.lng != 0)) list.add(u);
        list.sort(Comparator.comparingDouble(u -> km(me, u)));
        return pageAt(list, Math.max(1, r.i("index", r.i("last_id", 1))), 20, u -> {
            JsonObject o = simpleUser(u, me); o.addProperty("distance", Math.round(km(me, u) * 10) / 10.0); return o;
        });
    }

    private static double km(User a, User b) {
        double la1 = Math.toRadians(a.lat), la2 = Math.toRadians(b.lat), dl = Math.toRadians(b.lng - a.lng);
        double h = Math.sin((la2 - la1) / 2) * Math.sin((la2 - la1) / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private Page followList(Req r, boolean following) {
        if (listEnded(r)) return new Page(new JsonArray(), "0");
        User me = viewer(r); long fuid = parseLong(r.get("fuid"));
        User u = users.get(fuid); if (u == null) throw bad("用户不存在");
        List<User> list = new ArrayList<>();
        if (following) for (long id : u.following) list.add(users.get(id));
        else for (User o : users.values()) if (o.following.contains(u.uid)) list.add(o);
        return page(list, r.get("last_id"), 20, o -> String.valueOf(o.uid), o -> simpleUser(o, me));
    }

    private JsonObject relation(Req r, String what) {
        User me = need(r); long uid = parseLong(r.get("uid"));
        User other = users.get(uid);
        if (other == null) throw bad("用户不存在");
        if (uid == me.uid) throw bad("不能对自己操作");
        switch (what) {
            case "follow":
                if (other.blocked.contains(me.uid)) throw bad("对方已将你拉黑");
                if (me.following.add(uid)) notify(uid, 1, me.nickname + " followed you", me.uid);
                break;
            case "unfollow": me.following.remove(uid); break;
            case "block": me.blocked.add(uid); me.following.remove(uid); other.following.remove(me.uid); break;
            case "unblock": me.blocked.remove(uid); break;
            case "flag": me.flagged.add(uid); break;
            default: me.requested.add(uid); notify(uid, 2, me.nickname + " sent a request", me.uid); break;
        }
        return obj("uid", uid, "is_my_following", me.following.contains(uid), "is_blocked", me.blocked.contains(uid), "fans_count", fans(other));
    }

    private JsonObject applyState(User u, JsonObject apply, boolean passed) {
        return obj("state", passed ? 2 : apply == null ? 0 : 1, "apply", apply == null ? JsonNull.INSTANCE : apply,
                "bank", u.banks, "tel", u.tel == null ? "" : u.tel);
    }

    private JsonObject applyTeacher(Req r) {
        User u = need(r);
        if (r.get("verify_data").isEmpty()) throw bad("资料不完整");
        JsonObject data;
        try { data = JsonParser.parseString(r.get("verify_data")).getAsJsonObject(); } catch (Exception e) { throw bad("资料格式错误"); }
        if (!r.get("bank_id").isEmpty()) {
            boolean known = false; for (JsonObject b : u.banks) if (str(b, "bank_id").equals(r.get("bank_id"))) known = true;
            if (!known) throw bad("银行卡不存在");
        }
        u.teacherApply = obj("state", 1, "time", now(), "bank_id", r.get("bank_id"), "data", data);
        u.teacher = true; // reviewed at once here: the stand-in has no review desk
        return applyState(u, u.teacherApply, true);
    }

    private JsonObject qiniuTokens(Req r) {
        User u = need(r);
        if (r.p.containsKey("filenames")) {
            String[] names;
            try { names = GSON.fromJson(r.get("filenames"), String[].class); } catch (Exception e) { throw bad("filenames 格式错误"); }
            JsonArray a = new JsonArray();
            for (String n : names) { String key = "up/" + n; a.add(obj("token", grant(u, key), "filename", key, "url", file(key))); }
            return obj("token", a);
        }
        String ext = r.i("mediatype", 1) == 1 ? ".mp4" : ".m4a";
        String key = "up/" + Long.toHexString(random.nextLong()) + ext;
        return obj("token", grant(u, key), "filename", key, "url", file(key), "cut_img", file("cover_blue.png"));
    }

    private JsonObject purse(User u) {
        boolean can = u.purse >= minWithdraw;
        // the wallet screen reads purse as text and bill_detail as the address of the bills page
        return obj("purse", String.format(Locale.ROOT, "%.2f", u.purse / 100.0), "bill_detail", base + "/pages/bills/" + u.uid, "can_withdraw", can,
                "desc", can ? "" : "余额满" + minWithdraw / 100 + "元才可提现");
    }

    private JsonObject bind(Req r) {
        User u = need(r);
        String account = r.get("account"), owner = r.get("owner"), type = r.get("type");
        if (account.isEmpty() || owner.isEmpty()) throw bad("请填写完整");
        JsonObject acc = obj("bank_id", newId(), "card_no", account, "account", account, "owner", owner, "type", type,
                "bank_name", "alipay".equals(type) ? "支付宝" : "银行卡");
        if ("alipay".equals(type)) u.alipay = acc; else u.banks.add(acc);
        return acc;
    }

    private JsonObject withdrawInfo(User u) {
        return obj("min_money", minWithdraw / 100.0, "tel", u.tel == null ? "" : u.tel, "is_teacher", u.teacher, "purse", u.purse / 100.0,
                "alipay", u.alipay == null ? JsonNull.INSTANCE : u.alipay, "bank", u.banks);
    }

    /** amount in cents; refused when above the balance or below the minimum, or the account isn't bound. */
    private JsonObject withdraw(Req r) {
        User u = need(r);
        long amount;
        try { amount = Long.parseLong(r.get("amount")); } catch (NumberFormatException e) { throw bad("金额错误"); }
        if (amount <= 0) throw bad("金额错误");
        if (amount > u.purse) throw bad("余额不足");
        if (amount < minWithdraw) throw bad("提现金额不能少于" + minWithdraw / 100 + "元");
        JsonObject account = null;
        if (u.alipay != null && (str(u.alipay, "bank_id").equals(r.get("bank_id")) || str(u.alipay, "account").equals(r.get("bank_id")))) account = u.alipay;
        for (JsonObject b : u.banks) if (str(b, "bank_id").equals(r.get("bank_id"))) account = b;
        if (account == null) throw bad("请先绑定账户");
        if (!r.get("tel").isEmpty() && u.tel != null && !r.get("tel").equals(u.tel)) throw bad("手机号与账号不符");
        if (!r.get("code").isEmpty()) checkCode(r);
        u.purse -= amount;
        JsonObject w = obj("id", newId(), "amount", amount / 100.0, "account", account, "state", 0, "time", now());
        u.withdrawals.add(w);
        u.bills.add(obj("title", "Withdrawal", "amount", -amount / 100.0, "time", now()));
        return w;
    }

    private JsonArray picturesOf(int type) {
        JsonArray a = new JsonArray();
        for (JsonObject p : pictures) if (p.get("type").getAsInt() == type) a.add(p);
        return a;
    }

    private JsonObject albumDetail(Req r) {
        Album a = albums.get(r.var("id")); if (a == null) throw bad("专辑不存在");
        a.hot++;
        return albumJson(a, viewer(r), true, r.version);
    }

    private Object albumGetOrAdd(Req r) {
        String id = r.var("id");
        User u = viewer(r);
        int type = r.i("type", -1);
        switch (id) {
            case "recomm": case "class": {
                List<Album> list = new ArrayList<>();
                // type 6 is the recommendations page's "more": the albums of every kind, as that page shows them
                for (Album a : albums.values()) if (type < 0 || type == 6 || a.type == type) list.add(a);
                if (id.equals("recomm")) list.sort(Comparator.comparingLong((Album a) -> -(a.hot + a.items.size())));
                return page(list, r.get("last_id"), r.i("count", 20), a -> a.aid, a -> albumJson(a, u, false, r.version));
            }
            case "me": {
                User me = need(r); List<Album> list = new ArrayList<>();
                for (String aid : me.myAlbums) { Album a = albums.get(aid); if (type < 0 || a.type == type) list.add(a); }
                return page(list, r.get("last_id"), r.i("count", 20), a -> a.aid, a -> albumJson(a, me, false, r.version));
            }
            default: {
                User me = need(r);
                Album a = albums.get(id); if (a == null) throw bad("专辑不存在");
                if (!me.myAlbums.add(a.aid)) throw bad("已添加");
                return albumJson(a, me, false, r.version);
            }
        }
    }

    private Object albumRemove(Req r) {
        User u = need(r);
        if (!u.myAlbums.remove(r.var("id"))) throw bad("不在我的专辑中");
        return null;
    }

    /** Marks an album item as opened: id = the item, aids = its album id(s), comma separated (as playresult sends them). */
    private JsonObject schedule(Req r) {
        User u = need(r);
        JsonObject reply = null;
        for (String aid : r.get("aids").split(",")) {
            Album a = albums.get(aid.trim()); if (a == null || !a.items.contains(r.get("id"))) continue;
            Set<String> done = u.schedule.computeIfAbsent("album:" + a.aid, k -> new LinkedHashSet<>());
            done.add(r.get("id"));
            reply = obj("aid", a.aid, "schedule", done.size() + "/" + a.items.size());
        }
        if (reply == null) throw bad("专辑不存在");
        return reply;
    }

    private Song songOr404(String mid) { Song s = songs.get(mid); if (s == null) throw bad("曲谱不存在"); return s; }

    /** v2/song/{recomm|label|hot|new|me|lately}/list */
    private Page songList(Req r) {
        String kind = r.var("id");
        User u = viewer(r);
        List<Song> list = new ArrayList<>();
        switch (kind) {
            case "me": { User me = need(r); for (String mid : me.mySongs) list.add(songs.get(mid)); break; }
            case "lately": {
                User f = users.get(parseLong(r.get("fuid"))); if (f == null) f = need(r);
                for (int k = f.lately.size() - 1; k >= 0; k--) list.add(songs.get(f.lately.get(k)));
                break;
            }
            case "label": {
                String label = r.get("label"), letter = r.get("letter"); int diff = r.i("diff", difficulties.getOrDefault(r.get("diff"), 0));
                for (Song s : songs.values())
                    if ((label.isEmpty() || label.equals(s.label1) || List.of(s.label4.split(",")).contains(label)
                            || labels.getOrDefault(label, List.of()).stream().anyMatch(n -> s.label4.contains(n.toLowerCase(Locale.ROOT))))
                            && (diff == 0 || s.diff == diff) && (letter.isEmpty() || letter.equalsIgnoreCase(s.firstword))) list.add(s);
                list.sort(Comparator.comparing(s -> s.firstword));
                break;
            }
            case "hot": list.addAll(songs.values()); list.sort(Comparator.comparingLong(s -> -s.hot)); break;
            case "new": list.addAll(songs.values()); list.sort(Comparator.comparingLong(s -> -s.time)); break;
            default: list.addAll(songs.values()); list.sort(Comparator.comparingLong(s -> -(s.hot + (u != null && !u.mySongs.contains(s.mid) ? 1000 : 0))));
        }
        int count = r.i("counts", r.i("count", 20));
        return page(list, r.get("last_id"), count, s -> s.mid, s -> song(s, u));
    }

    /** Scores the user hasn't played yet first; index = page. */
    private Page recommendScores(Req r) {
        User u = viewer(r);
        List<Song> list = new ArrayList<>(songs.values());
        list.sort(Comparator.comparingInt((Song s) -> u != null && u.lately.contains(s.mid) ? 1 : 0).thenComparingLong(s -> -s.hot));
        return pageAt(list, Math.max(1, r.i("index", 1)), 10, s -> song(s, u));
    }

    private JsonObject history(User u) {
        LocalDate today = LocalDate.now();
        int streak = 0;
        for (LocalDate d = u.signed.contains(today) ? today : today.minusDays(1); u.signed.contains(d); d = d.minusDays(1)) streak++;
        return obj("totaltime", u.practiceSeconds, "sign_count", streak, "has_signed", u.signed.contains(today));
    }

    private JsonObject signIn(User u) {
        LocalDate today = LocalDate.now();
        if (!u.signed.add(today)) throw bad("今天已签到");
        JsonObject h = history(u);
        int point = Math.min(10, h.get("sign_count").getAsInt());
        u.points += point;
        return obj("count", h.get("sign_count"), "point", point);
    }

    /** A finished play: counts practice time, the song's plays, the best score per user and song, level-ups and ranks. */
    private JsonObject playResult(Req r) {
        User u = need(r);
        Song s = songOr404(r.get("mid"));
        int duration = Math.max(0, r.i("duration", 0));
        u.practiceSeconds += duration;
        u.lately.remove(s.mid); u.lately.add(s.mid);
        s.hot++;
        int score = r.i("score", 0);
        String key = "best:" + s.mid;
        Set<String> best = u.schedule.computeIfAbsent(key, k -> new LinkedHashSet<>());
        int old = best.isEmpty() ? 0 : Integer.parseInt(best.iterator().next());
        boolean better = score > old;
        if (better) { best.clear(); best.add(String.valueOf(score)); }
        int oldLevel = u.level;
        if (r.i("pattern", 0) == 0 && r.i("state", 0) == 1 && better) { u.points += score / 10; u.level = Math.max(u.level, 1 + u.points / 100); }
        if (!r.get("aids").isEmpty()) for (Album a : albums.values()) if (a.items.contains(s.mid) && r.get("aids").contains(a.aid))
            u.schedule.computeIfAbsent("album:" + a.aid, k -> new LinkedHashSet<>()).add(s.mid);
        int tot = 1, fri = 1;
        for (User o : users.values()) {
            Set<String> ob = o.schedule.get(key);
            int os = ob == null || ob.isEmpty() ? 0 : Integer.parseInt(ob.iterator().next());
            if (o != u && os > Math.max(score, old)) { tot++; if (u.following.contains(o.uid)) fri++; }
        }
        return obj("unlock_prompt", false, "totrank", tot, "frirank", fri, "upgrade", u.level > oldLevel ? String.valueOf(u.level) : "",
                "level", u.level, "breaklog", better ? 1 : 0);
    }

    private Challenge challengeOr404(String id) { Challenge c = challenges.get(id); if (c == null) throw bad("比赛不存在"); return c; }

    /** uids of a challenge's entries ordered by sort: score, likes, vote, new. */
    private List<Long> ranking(Challenge c, String sort) {
        List<Long> l = new ArrayList<>(c.entries.keySet());
        Comparator<Long> cmp;
        switch (sort) {
            case "likes": cmp = Comparator.comparingInt(uid -> -posts.get(c.entries.get(uid)).likes.size()); break;
            case "vote": cmp = Comparator.comparingInt(uid -> -c.votes.getOrDefault(uid, 0)); break;
            case "new": cmp = Comparator.comparingLong((Long uid) -> -posts.get(c.entries.get(uid)).time)
                    .thenComparingLong(uid -> -Long.parseLong(c.entries.get(uid))); break; // same second: later post first
            default: cmp = Comparator.comparingInt(uid -> -posts.get(c.entries.get(uid)).workScore);
        }
        l.sort(cmp);
        return l;
    }

    /** score: what the sort counts (likes, votes, else the work's score). */
    private JsonObject rankUser(Challenge c, long uid, int rank, String sort) {
        User u = users.get(uid); Post p = posts.get(c.entries.get(uid));
        int score = sort.equals("likes") ? p.likes.size() : sort.equals("vote") ? c.votes.getOrDefault(uid, 0) : p.workScore;
        return obj("uid", uid, "nickname", u.nickname, "avatar", u.avatar, "level", u.level, "plevel", p.workLevel, "rank", rank,
                "score", score, "cache_score", score, "media_id", p.id, "name", p.worksName == null ? "" : p.worksName,
                "votes", c.votes.getOrDefault(uid, 0), "likes", p.likes.size());
    }

    private JsonObject challengeInfo(Req r) {
        User u = viewer(r);
        String id = r.get("id").isEmpty() ? r.get("last_id") : r.get("id");
        JsonArray list = new JsonArray();
        for (Challenge c : challenges.values()) list.add(challengeScore(c));
        Challenge cur = challenges.containsKey(id) ? challenges.get(id) : challenges.values().iterator().next();
        List<Long> order = ranking(cur, "score");
        JsonArray top = new JsonArray(); for (int k = 0; k < order.size(); k++) top.add(rankUser(cur, order.get(k), k + 1, "score"));
        int mine = u == null ? 0 : order.indexOf(u.uid) + 1;
        JsonArray judges = new JsonArray();
        for (User j : users.values()) if (j.judge) judges.add(obj("uid", j.uid, "nickname", j.nickname, "avatar", j.avatar, "level", j.level));
        JsonObject current = obj("can_play", now() < cur.end, "is_judges", u != null && u.judge,
                "has_vote", u != null && u.judge && !hasVoted(cur, u) ? 1 : 0, "judges", judges, // votes left: one per judge
                "myrank", new int[]{mine, mine == 0 ? 0 : posts.get(cur.entries.get(u.uid)).workScore}, "score", challengeScore(cur),
                "thisrank", top, "totalrank", top, "video", new JsonArray());
        // the challenge screen reads the current challenge as data, the history screen data.list
        current.add("list", list); current.addProperty("last_id", "0");
        return current;
    }

    private JsonObject challengeScore(Challenge c) {
        Song s = songs.get(c.mid);
        JsonObject o = song(s, null);
        o.addProperty("_id", c.id); o.addProperty("name", c.name); o.addProperty("desc", c.desc); o.addProperty("vote_desc", "One vote per judge.");
        o.addProperty("backimg", c.backimg); o.addProperty("backimg_new", c.backimg); o.addProperty("backimg_list", c.backimg);
        o.addProperty("starttime", c.start); o.addProperty("expiretime", c.end); o.addProperty("dtstarttime", c.start);
        o.addProperty("dtexpiretime", c.end); o.addProperty("nums", c.entries.size()); o.addProperty("share_url", base + "/pages/challenge/" + c.id);
        o.addProperty("prize_url", base + "/pages/challenge/" + c.id); o.addProperty("mid", c.mid); o.addProperty("v", c.v);
        o.addProperty("pattern", c.pattern); // 1 played as a game on its song, 2 a recorded video
        return o;
    }

    private JsonObject challengeRank(Req r) {
        Challenge c = challengeOr404(r.var("id"));
        User u = viewer(r);
        List<Long> order = ranking(c, r.var("sort"));
        List<Integer> idx = new ArrayList<>(); for (int k = 0; k < order.size(); k++) idx.add(k);
        Page pg = page(idx, r.get("last_id"), r.i("count", 20), k -> String.valueOf(order.get(k)), k -> rankUser(c, order.get(k), k + 1, r.var("sort")));
        int mine = u == null ? 0 : order.indexOf(u.uid) + 1;
        return obj("my_rank", mine, "my_score", mine == 0 ? 0 : posts.get(c.entries.get(u.uid)).workScore, "rank", pg.items, "last_id", pg.lastId);
    }

    private JsonObject vote(Req r) {
        User u = need(r);
        Challenge c = challengeOr404(r.var("id"));
        if (!u.judge) throw bad("只有评委可以投票");
        long fuid = parseLong(r.get("fuid"));
        if (!c.entries.containsKey(fuid)) throw bad("该作品未参赛");
        if (hasVoted(c, u)) throw bad("已投过票");
        c.voters.computeIfAbsent(fuid, k -> new HashSet<>()).add(u.uid);
        c.votes.merge(fuid, Math.max(1, r.i("vote", 1)), Integer::sum);
        return obj("votes", c.votes.get(fuid));
    }

    private static boolean hasVoted(Challenge c, User u) {
        return c.voters.values().stream().anyMatch(s -> s.contains(u.uid));
    }

    /** Puts the caller's challenge work in: s=1 replaces the entry, score and level from the play. */
    private JsonObject enterChallenge(Req r) {
        User u = need(r);
        Challenge c = challengeOr404(r.var("id"));
        if (now() > c.end) throw bad("比赛已结束");
        String old = c.entries.get(u.uid);
        if (old != null && !"1".equals(r.get("s"))) throw new Fail(2, "hasrank");
        Post p = newPost(u.uid, 4);
        p.cid = c.id; p.mid = c.mid; p.kind = "challenge"; p.workScore = r.i("score", 0); p.workLevel = r.get("level");
        p.worksName = songs.get(c.mid).name; p.draft = true;
        if (old != null) posts.remove(old);
        c.entries.put(u.uid, p.id);
        // the post screen asks with "message" whether to replace the entry "rwid" it had before
        return obj("id", p.id, "rank", ranking(c, "score").indexOf(u.uid) + 1, "rwid", old == null ? "" : old,
                "message", old == null ? "Enter this take in the challenge?" : "Replace your earlier entry with this take?");
    }

    private Post newPost(long uid, int type) {
        Post p = new Post(); p.id = newId(); p.uid = uid; p.type = type; p.time = now(); posts.put(p.id, p);
        return p;
    }

    private Post postOr404(String id) { Post p = posts.get(id); if (p == null || (p.draft && p.cid == null)) throw bad("内容已删除"); return p; }

    /** feeds/{new|hot|follow|near|me|his|tag}: last_id paging over the posts that pass the filter. */
    private Page feeds(Req r) {
        String kind = r.var("kind");
        User me = viewer(r);
        List<Post> list = new ArrayList<>();
        long fuid = parseLong(r.get("fuid").isEmpty() ? r.get("uid") : r.get("fuid"));
        for (Post p : posts.values()) {
            if (p.draft) continue;
            if (me != null && me.blocked.contains(p.uid)) continue;
            switch (kind) {
                case "follow": if (need(r) != null && !me.following.contains(p.uid)) continue; break;
                case "me": if (need(r) != null && p.uid != me.uid) continue; break;
                case "his": if (p.uid != fuid) continue; break;
                case "tag": if (!p.tags.contains(r.get("tag"))) continue; break;
                case "near": {
                    User a = users.get(p.uid); User pos = new User();
                    pos.lat = r.d("latitude", me == null ? 0 : me.lat); pos.lng = r.d("longitude", me == null ? 0 : me.lng);
                    if (km(pos, a) > 50) continue; break;
                }
                case "new": case "hot": case "recomm": break;
                default: throw new Fail(404, "unknown feed list " + kind);
            }
            list.add(p);
        }
        if (kind.equals("hot") || kind.equals("recomm")) list.sort(Comparator.comparingInt((Post p) -> -(p.likes.size() * 2 + p.comments.size())).thenComparingLong(p -> -p.time));
        else list.sort(Comparator.comparingLong((Post p) -> -p.time).thenComparing(p -> -Long.parseLong(p.id)));
        return page(list, r.get("last_id"), r.i("count", 20), p -> p.id, p -> feed(p, me, false));
    }

    private JsonObject recommendPage(Req r) {
        User me = viewer(r);
        JsonArray albumsJ = new JsonArray(); for (Album a : albums.values()) albumsJ.add(albumJson(a, me, false, r.version));
        JsonArray feedsJ = new JsonArray();
        List<Post> list = new ArrayList<>(); for (Post p : posts.values()) if (!p.draft) list.add(p);
        list.sort(Comparator.comparingInt((Post p) -> -(p.likes.size() * 2 + p.comments.size())));
        for (Post p : list.subList(0, Math.min(10, list.size()))) feedsJ.add(feed(p, me, false));
        return obj("album_list", albumsJ, "user_list", recommendedUsers(r).items, "banner", picturesOf(2),
                "goods_list", obj("recommend_goods", goods, "more_url", base + "/pages/store"), "feeds", feedsJ);
    }

    /** Text post (posts: type, content, pic_count, has_media=0, tags). */
    private JsonObject newPost(Req r) {
        User u = need(r);
        String content = r.get("content");
        if (content.isEmpty() && r.files.isEmpty()) throw bad("内容不能为空");
        Post p = newPost(u.uid, r.i("type", 5));
        p.content = content;
        takeTags(r, p);
        takeFiles(r, p);
        if (!r.get("mid").isEmpty()) { p.mid = r.get("mid"); p.workScore = r.i("score", 0); p.workLevel = r.get("level"); }
        return feed(p, u, true);
    }

    private void takeTags(Req r, Post p) {
        for (String t : r.get("tags").isEmpty() ? new String[0] : r.get("tags").replace("[", "").replace("]", "").replace("\"", "").split(",")) {
            t = t.trim(); if (t.isEmpty()) continue;
            if (p.tags.size() >= 5) throw bad("最多5个标签");
            p.tags.add(t); if (!tags.contains(t)) tags.add(t);
        }
        // the post screen sends its chosen tags inside the text as " #tag# "
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#([^#\\s]+)#").matcher(p.content);
        while (m.find() && p.tags.size() < 5) if (!p.tags.contains(m.group(1))) { p.tags.add(m.group(1)); if (!tags.contains(m.group(1))) tags.add(m.group(1)); }
    }

    private void takeFiles(Req r, Post p) {
        for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
            String type = r.fileTypes.getOrDefault(e.getKey(), "");
            String url = storeUpload(r, e.getKey(), "post" + p.id);
            if (e.getKey().startsWith("replay") || r.get("source_type").equals("3")) {
                p.replaySource = url; // the game's replay file: the post's replay_data names it by this address
            } else if ((type.startsWith("image") || r.get("source_type").equals("2")) && !e.getKey().startsWith("media")) {
                if (p.pics.size() >= 9) throw bad("最多9张图片");
                p.pics.add(url);
            } else { p.media = url; p.mediaType = type.startsWith("video") ? 1 : 0; } // the app's media_type: 0 audio, 1 video, 2 none
        }
    }

    /** PUT posts / v2/posts (multipart): creates or fills a draft (id) with files and fields. */
    private JsonObject putPost(Req r) {
        User u = need(r);
        Post p = posts.get(r.get("id").isEmpty() ? jobPosts.getOrDefault(r.get("job_id"), "") : r.get("id"));
        if (p != null && p.uid != u.uid) throw bad("无权修改");
        if (p == null) { p = newPost(u.uid, r.i("type", 4)); p.draft = true; if (!r.get("job_id").isEmpty()) jobPosts.put(r.get("job_id"), p.id); }
        if (r.p.containsKey("type")) p.type = r.i("type", p.type); // the final post names the kind the uploads' draft lacked
        if (r.p.containsKey("content")) p.content = r.get("content");
        if (!r.get("mid").isEmpty()) p.mid = r.get("mid");
        if (!r.get("cid").isEmpty()) p.cid = r.get("cid");
        if (!r.get("name").isEmpty()) p.worksName = r.get("name");
        if (!r.get("works_name").isEmpty()) p.worksName = r.get("works_name");
        if (r.p.containsKey("score")) p.workScore = r.i("score", p.workScore);
        if (r.p.containsKey("level")) p.workLevel = r.get("level");
        if (r.p.containsKey("duration")) p.duration = r.i("duration", 0);
        // the post names its game replay as Base64 of a JSON list of replay entries
        if (!r.get("replay_data").isEmpty()) p.replay = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(r.get("replay_data")), StandardCharsets.UTF_8)).getAsJsonArray();
        if (!r.get("media").isEmpty()) { p.media = file(r.get("media")); p.mediaType = r.i("media_type", 1); }
        if (!r.get("filename").isEmpty()) { p.media = file(r.get("filename")); p.mediaType = r.i("source_type", 1) == 1 ? 1 : 0; } // a file sent to the upload host
        takeTags(r, p); takeFiles(r, p);
        return obj("id", p.id, "pid", p.id, "source", p.replaySource);
    }

    /** POST v2/posts: publishes the draft id (or a new post from the fields given). */
    private JsonObject publish(Req r) {
        User u = need(r);
        Post p = r.get("id").isEmpty() ? null : posts.get(r.get("id"));
        if (p == null) p = posts.get(putPost(r).get("id").getAsString());
        else if (p.uid != u.uid) throw bad("无权修改");
        else { if (r.p.containsKey("content")) p.content = r.get("content"); takeTags(r, p); }
        if (!r.get("persistentId").isEmpty() && p.media.isEmpty()) { p.media = file(r.get("persistentId")); p.mediaType = 1; }
        if (p.content.isEmpty() && p.pics.isEmpty() && p.media.isEmpty() && p.mid == null) throw bad("内容不能为空");
        p.draft = false; p.time = now();
        if (p.cid != null && challenges.containsKey(p.cid)) p.kind = "challenge"; else if (p.mid != null) p.kind = "works";
        if (p.kind.equals("challenge")) { // the published take becomes the entry that challenge/work held a place for
            Post held = posts.get(challenges.get(p.cid).entries.get(u.uid));
            if (held != null && held != p && held.draft) posts.remove(held.id);
            challenges.get(p.cid).entries.put(u.uid, p.id);
        }
        return feed(p, u, true);
    }

    /** DELETE posts / v2/posts ?id: own posts only; a ranked challenge work needs fdelete=1. */
    private Object deletePost(Req r) {
        User u = need(r);
        Post p = posts.get(r.get("id"));
        if (p == null) throw bad("内容已删除");
        if (p.uid != u.uid) throw bad("无权删除");
        if (p.cid != null && challenges.containsKey(p.cid) && p.id.equals(challenges.get(p.cid).entries.get(u.uid))) {
            if (!"1".equals(r.get("fdelete"))) return obj("id", p.id, "hasrank", true); // a success naming hasrank: the app asks to confirm
            challenges.get(p.cid).entries.remove(u.uid);
        }
        posts.remove(p.id);
        for (User o : users.values()) o.favPosts.remove(p.id);
        return obj("id", p.id);
    }

    private Page works(Req r, String uidParam) {
        User me = viewer(r);
        long uid = parseLong(uidParam); if (uid == 0 && me != null) uid = me.uid;
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) if (p.uid == uid && (p.mid != null || p.worksName != null) && !p.draft) list.add(p); // a song's, or a named recording
        list.sort(Comparator.comparingLong((Post p) -> -p.time));
        return page(list, r.get("last_id"), r.i("counts", r.i("count", 20)), p -> p.id, p -> work(p, me));
    }

    /** A work as the work lists read it (WorkInfo): the feed fields with the work's own name, thumb, level, score and media. */
    private JsonObject work(Post p, User viewer) {
        JsonObject o = feed(p, viewer, false);
        o.add("name", o.get("works_name")); o.add("thumb", o.get("works_thumb")); o.addProperty("level", p.workLevel);
        o.addProperty("score", p.workScore); o.addProperty("mediaUrl", p.media); o.addProperty("imageUrl", str(o, "works_thumb"));
        o.addProperty("_id", p.id); // WorkInfo keys works by _id
        return o;
    }

    private Page newWorks(Req r) {
        User me = viewer(r);
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) if (p.mid != null && !p.draft) list.add(p);
        list.sort(Comparator.comparingLong((Post p) -> -p.time));
        return page(list, r.get("last_id"), 20, p -> p.id, p -> feed(p, me, false));
    }

    private Page likers(Req r) {
        if (listEnded(r)) return new Page(new JsonArray(), "0");
        Post p = postOr404(r.var("id")); User me = viewer(r);
        List<User> l = new ArrayList<>(); for (long id : p.likes) l.add(users.get(id));
        return page(l, r.get("last_id"), 20, u -> String.valueOf(u.uid), u -> simpleUser(u, me));
    }

    /** GET = like, DELETE = unlike. */
    private JsonObject like(Req r, String kind) {
        User u = need(r);
        Post p = postOr404(r.var("id"));
        if (r.method.equals("GET")) { if (p.likes.add(u.uid) && p.uid != u.uid) notify(p.uid, 3, u.nickname + " liked your post", p.id); }
        else p.likes.remove(u.uid);
        return obj("id", p.id, "has_liked", p.likes.contains(u.uid), "likes_count", p.likes.size());
    }

    private Page comments(Req r) {
        Post p = postOr404(r.var("id")); User me = viewer(r);
        List<JsonObject> l = new ArrayList<>(p.comments);
        java.util.Collections.reverse(l);
        Page pg = page(l, r.get("last_id"), r.i("count", 20), c -> c.get("index").getAsString(), c -> comment(c, me, p));
        // the detail screen pages on from the last comment it got and stops at an empty page ("0" would start over)
        return pg.items.size() == 0 ? pg : new Page(pg.items, str(pg.items.get(pg.items.size() - 1).getAsJsonObject(), "index"));
    }

    private JsonObject addComment(Req r) {
        User u = need(r);
        Post p = postOr404(r.var("id"));
        String text = r.get("content");
        if (text.isEmpty()) throw bad("评论不能为空");
        long replyTo = parseLong(r.get("reply_id"));
        if (replyTo != 0 && !users.containsKey(replyTo)) throw bad("回复的用户不存在");
        // numbered as the detail screen numbers a comment it sends: the newest comment's index + 1
        int index = p.comments.isEmpty() ? 1 : p.comments.get(p.comments.size() - 1).get("index").getAsInt() + 1;
        JsonObject c = obj("index", index, "uid", u.uid, "content", text, "reply_id", replyTo, "time", now());
        p.comments.add(c);
        if (p.uid != u.uid) notify(p.uid, 4, u.nickname + " commented: " + text, p.id);
        if (replyTo != 0 && replyTo != u.uid) notify(replyTo, 4, u.nickname + " replied: " + text, p.id);
        return comment(c, u, p);
    }

    private JsonObject deleteComment(Req r) {
        User u = need(r);
        Post p = postOr404(r.var("id"));
        int index = r.i("index", -1);
        for (JsonObject c : p.comments)
            if (c.get("index").getAsInt() == index) {
                if (c.get("uid").getAsLong() != u.uid && p.uid != u.uid) throw bad("无权删除");
                p.comments.remove(c);
                return obj("index", index, "comments_count", p.comments.size());
            }
        throw bad("评论不存在");
    }

    private Page favourites(Req r) {
        User u = need(r);
        List<Post> l = new ArrayList<>(); for (String id : u.favPosts) if (posts.containsKey(id)) l.add(posts.get(id));
        return page(l, r.get("last_id"), 20, p -> p.id, p -> feed(p, u, false));
    }

    private JsonArray qaOnline(Req r) {
        JsonArray a = new JsonArray();
        for (User u : users.values()) if (u.teacher && u.online) a.add(simpleUser(u, viewer(r)));
        return a;
    }

    private Page qaLog(Req r, long uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject q : qa) if (uid < 0 ? q.get("public").getAsBoolean() : (q.get("uid").getAsLong() == uid || q.get("tuid").getAsLong() == uid)) l.add(q);
        return page(l, r.get("last_id"), 20, q -> str(q, "id"), this::qaView);
    }

    /** The summary over a user's questions: those answered, none refused (there is no refusing here), no money (no prices). */
    private JsonObject qaSummary(long uid) {
        int answered = 0;
        for (JsonObject q : qa) if ((q.get("uid").getAsLong() == uid || q.get("tuid").getAsLong() == uid) && q.get("state").getAsInt() >= 2) answered++;
        return obj("accept_count", answered, "refused_count", 0, "moneys", 0.0);
    }

    /** A question as the log lists read it: QaRecords' and QaModel's fields besides its own. */
    private JsonObject qaView(JsonObject q) {
        JsonObject o = q.deepCopy();
        User asker = users.get(q.get("uid").getAsLong()), teacher = users.get(q.get("tuid").getAsLong());
        o.addProperty("qaid", str(q, "id")); o.addProperty("quid", asker.uid); o.addProperty("auid", teacher.uid);
        o.addProperty("nickname", teacher.nickname); o.addProperty("avatar", teacher.avatar); o.addProperty("on_line", teacher.online);
        o.add("quser", obj("uid", asker.uid, "avatar", asker.avatar, "nickname", asker.nickname, "sex", asker.sex, "vip_level", asker.vip ? 1 : 0));
        o.add("auser", obj("uid", teacher.uid, "avatar", teacher.avatar, "nickname", teacher.nickname, "sex", teacher.sex, "vip_level", teacher.vip ? 1 : 0));
        return o;
    }

    /** qa/q asks a teacher (auid), qa/a answers question id, qa/z closes it. */
    private JsonObject qaPost(Req r) {
        User u = need(r);
        switch (r.var("what")) {
            case "q": {
                User t = users.get(parseLong(r.get("auid")));
                if (t == null || !t.teacher) throw bad("老师不存在");
                // as UploadQaFileService sends it: pics = the names it uploaded under its up/ keys (or a cover's address), audio|video = a key
                JsonArray pics = new JsonArray();
                if (!r.get("pics").isEmpty()) for (JsonElement n : JsonParser.parseString(r.get("pics")).getAsJsonArray())
                    pics.add(n.getAsString().startsWith("http") ? n.getAsString() : file("up/" + n.getAsString()));
                JsonObject q = obj("id", newId(), "uid", u.uid, "tuid", t.uid, "content", r.get("content"), "pics", pics,
                        "media", file(r.get(r.p.containsKey("video") ? "video" : "audio")), "qtype", r.i("qtype", 0),
                        "state", 1, "public", "1".equals(r.get("public")), "answers", new JsonArray(), "time", now());
                qa.add(q); notify(t.uid, 5, u.nickname + " asked you a question", q.get("id").getAsString());
                return q;
            }
            case "a": case "z": {
                JsonObject q = null; for (JsonObject x : qa) if (str(x, "id").equals(r.get("id"))) q = x;
                if (q == null) throw bad("问题不存在");
                if (r.var("what").equals("z")) { if (q.get("uid").getAsLong() != u.uid) throw bad("无权操作"); q.addProperty("state", 3); return q; }
                if (q.get("tuid").getAsLong() != u.uid) throw bad("无权回答");
                q.getAsJsonArray("answers").add(obj("content", r.get("content"), "media", r.get("media"), "time", now()));
                q.addProperty("state", 2);
                return q;
            }
            default: throw new Fail(404, "unknown qa action");
        }
    }

    // ---------------------------------------------------------------- v3

    private Object routeV3(Req r) {
        r.seg = java.util.Arrays.copyOfRange(r.seg, 1, r.seg.length);
        if (r.is("GET", "account/profile")) return myProfileV3(needV3(r));
        if (r.is("GET", "uploads/token")) return uploadTokens(r);
        if (r.is("GET", "students/practice_home_ui")) return practiceHome(r);
        if (r.is("GET", "students/my_studied_courses")) { User u = needV3(r); return coursePage(r, studied(u), u); }
        if (r.is("GET", "teachers/my_demos")) { User u = teacherV3(r); return materialPage(r, u, "demo"); }
        if (r.is("GET", "teachers/my_tutorial_course")) { User u = teacherV3(r);
            for (Course c : courses.values()) if (c.teacher == u.uid && c.tutorial) return courseDetail(c, u); throw new Fail(404, "no tutorial course"); }
        if (r.is("GET", "teachers/my_courses_ui")) return myCoursesUi(teacherV3(r));
        if (r.is("GET", "teachers/{uid}")) { User t = users.get(parseLong(r.var("uid"))); if (t == null || !t.teacher) throw new Fail(404, "teacher not found"); return v3User(t, viewer(r)); }
        if (r.is("GET", "teachers/{uid}/courses")) { long t = parseLong(r.var("uid")); List<Course> l = new ArrayList<>();
            for (Course c : courses.values()) if (c.teacher == t) l.add(c); return coursePage(r, l, viewer(r)); }
        if (r.is("GET", "courses")) return coursePage(r, new ArrayList<>(courses.values()), viewer(r));
        if (r.is("GET", "courses/{id}")) return courseDetail(courseOr404(r.var("id")), viewer(r));
        if (r.is("GET", "lessons/{id}")) return lessonJson(lessonOr404(r.var("id")), viewer(r), true);
        if (r.is("PUT", "lessons/{id}")) return putLesson(r);
        if (r.is("DELETE", "lessons/{id}")) { Lesson l = ownLesson(r); lessons.remove(l.id); courses.get(l.courseId).lessons.remove((Integer) l.id);
            for (int m : l.materials) materials.remove(m); return obj("id", l.id); }
        if (r.is("GET", "lessons/{id}/submit_review")) { Lesson l = ownLesson(r); if (l.video == null || l.video.isEmpty()) throw new Fail(422, "lesson has no video");
            l.status = 2; return lessonJson(l, viewer(r), false); }
        if (r.is("GET", "materials/{id}")) return materialJson(materialOr404(r.var("id")));
        if (r.is("PUT", "materials/{id}")) { Material m = ownMaterial(r); if (!r.get("url").isEmpty()) m.url = r.get("url");
            if (!r.get("name").isEmpty()) m.name = r.get("name"); return materialJson(m); }
        if (r.is("DELETE", "materials/{id}")) { Material m = ownMaterial(r); materials.remove(m.id); Lesson l = lessons.get(m.lessonId);
            if (l != null) l.materials.remove((Integer) m.id); return obj("id", m.id); }
        throw new Fail(404, "unknown path " + r.path);
    }

    private User needV3(Req r) { User u = viewer(r); if (u == null) throw new Fail(401, "unauthenticated"); return u; }
    private User teacherV3(Req r) { User u = needV3(r); if (!u.teacher) throw new Fail(403, "not a teacher"); return u; }
    private Course courseOr404(String id) { Course c = courses.get((int) parseLong(id)); if (c == null) throw new Fail(404, "course not found"); return c; }
    private Lesson lessonOr404(String id) { Lesson l = lessons.get((int) parseLong(id)); if (l == null) throw new Fail(404, "lesson not found"); return l; }
    private Material materialOr404(String id) { Material m = materials.get((int) parseLong(id)); if (m == null) throw new Fail(404, "material not found"); return m; }
    private Lesson ownLesson(Req r) { User u = teacherV3(r); Lesson l = lessonOr404(r.var("id"));
        if (courses.get(l.courseId).teacher != u.uid) throw new Fail(403, "not your lesson"); return l; }
    private Material ownMaterial(Req r) { User u = teacherV3(r); Material m = materialOr404(r.var("id"));
        Lesson l = lessons.get(m.lessonId); if (l == null || courses.get(l.courseId).teacher != u.uid) throw new Fail(403, "not your material"); return m; }

    private JsonObject v3User(User u, User viewer) {
        JsonObject o = obj("id", u.uid, "username", u.tel == null ? "u" + u.uid : u.tel, "nickname", u.nickname, "avatar_url", u.avatar,
                "avatar", u.avatar, "is_teacher", u.teacher, "teacher_description", u.sign, "teacher_serve_count", 0,
                "teacher_serve_score", 5.0, "teacher_serve_total_score", 5, "students_count", studentsOf(u), "sex", u.sex == 2 ? "female" : "male",
                "is_admin", false, "is_lorem", false, "registered_at", 0, "last_logined_at", now(), "tags_name", List.of("guitar"),
                "level", u.level, "gold", u.points, "is_vip", u.vip, "backimg", u.backimg, "sign", u.sign, "fans_count", fans(u),
                "following_count", u.following.size(), "feeds_count", postsOf(u.uid).size(), "favor_count", u.favPosts.size(),
                "studied_courses_count", viewer == u ? studied(u).size() : 0, "is_my_following", viewer != null && viewer.following.contains(u.uid));
        if (viewer == u) { o.addProperty("token", u.token); o.addProperty("phone", u.tel == null ? "" : u.tel); }
        return o;
    }

    /** account/profile: the signed-in user with counters (numbers where the profile model has numbers). */
    private JsonObject myProfileV3(User u) {
        JsonObject o = v3User(u, u);
        JsonObject p = profile(u, u);
        for (String k : new String[]{"avatar_large", "gold", "age", "address", "push_control", "im_control", "savenums", "medal", "qq_name",
                "weixin_name", "notice", "tel", "is_my_fan"}) if (p.has(k)) o.add(k, p.get(k));
        o.addProperty("sex", u.sex); o.addProperty("birthday", parseLong(u.birthday)); o.addProperty("district", parseLong(u.district));
        o.addProperty("vip_level", u.vip ? 1 : 0); int works = 0; for (Post q : postsOf(u.uid)) if (q.mid != null) works++; o.addProperty("works_count", works);
        o.addProperty("favorites_count", u.myAlbums.size()); o.addProperty("favorite_scores_count", u.mySongs.size());
        JsonArray lately = new JsonArray(); for (String mid : u.lately) lately.add((double) songs.get(mid).hot); o.add("lately", lately);
        return o;
    }

    private int studentsOf(User t) { int n = 0; for (User u : users.values()) for (Course c : studied(u)) if (c.teacher == t.uid) { n++; break; } return n; }

    /** Courses the user has played a lesson score of (a material's song in their recent plays) or added as an album. */
    private List<Course> studied(User u) {
        List<Course> l = new ArrayList<>();
        for (Course c : courses.values()) {
            boolean any = false;
            for (int lid : c.lessons) for (int mid : lessons.get(lid).materials) { Material m = materials.get(mid);
                for (String sid : u.lately) if (m.url.equals(songs.get(sid).score)) any = true; }
            if (any || u.schedule.containsKey("course:" + c.id)) l.add(c);
        }
        return l;
    }

    private JsonObject courseJson(Course c, User viewer) {
        User t = users.get(c.teacher);
        int done = 0; Set<String> d = viewer == null ? Set.of() : viewer.schedule.getOrDefault("course:" + c.id, Set.of());
        for (int lid : c.lessons) if (d.contains(String.valueOf(lid))) done++;
        return obj("id", c.id, "name", c.name, "cover_url", c.cover, "user_id", c.teacher, "instrument_type", "guitar", "created_at", c.created,
                "updated_at", c.created, "user", v3User(t, viewer), "clearance_to_unlock", false, "completed_lessons_count", done,
                "lessons_count", c.lessons.size(), "score_level", "", "completed_count", done, "studied_count", studentsOf(t), "score", 0,
                "price", c.price, "is_tutorial", c.tutorial, "study_status", done == 0 ? "not_started" : done == c.lessons.size() ? "completed" : "studying",
                "online", true, "is_lorem", false, "bought_counseling_left", 0, "bought_comment_left", 0);
    }

    private JsonObject courseDetail(Course c, User viewer) {
        JsonObject o = courseJson(c, viewer);
        JsonArray ls = new JsonArray(); for (int lid : c.lessons) ls.add(lessonJson(lessons.get(lid), viewer, false));
        o.add("lessons", ls);
        return o;
    }

    private Page coursePage(Req r, List<Course> list, User viewer) {
        // the course lists send back the "-1" that ends a v3 list (see serve) when they load more: nothing follows
        if ("-1".equals(r.get("last_id"))) return new Page(new JsonArray(), "0");
        return page(list, r.get("last_id"), r.i("size", r.i("count", 20)), c -> String.valueOf(c.id), c -> courseJson(c, viewer));
    }

    private JsonObject lessonJson(Lesson l, User viewer, boolean full) {
        Course c = courses.get(l.courseId);
        int at = c.lessons.indexOf(l.id);
        JsonObject o = obj("id", l.id, "course_id", l.courseId, "name", l.name, "cover_url", l.cover, "video_url", l.video, "status", l.status,
                "order", at + 1, "previous_lesson_id", at > 0 ? c.lessons.get(at - 1) : 0,
                "next_lesson_id", at + 1 < c.lessons.size() ? c.lessons.get(at + 1) : 0, "event_data", l.eventData, "user_id", c.teacher,
                "created_at", l.created, "updated_at", l.created, "instrument_type", "guitar", "score", 0, "score_level", "",
                "study_status", viewer != null && viewer.schedule.getOrDefault("course:" + c.id, Set.of()).contains(String.valueOf(l.id)) ? "completed" : "not_started");
        if (full) {
            if (viewer != null) viewer.schedule.computeIfAbsent("course:" + c.id, k -> new LinkedHashSet<>()).add(String.valueOf(l.id));
            JsonArray ms = new JsonArray(); for (int mid : l.materials) ms.add(materialJson(materials.get(mid)));
            o.add("materials", ms); o.add("course", courseJson(c, viewer)); o.add("user", v3User(users.get(c.teacher), viewer));
        }
        return o;
    }

    private JsonObject materialJson(Material m) {
        Song song = null; for (Song s : songs.values()) if (s.score.equals(m.url)) song = s;
        JsonObject o = obj("id", m.id, "lesson_id", m.lessonId, "name", m.name, "cover_url", m.cover, "url", m.url, "type", m.type,
                "original_url", song == null ? m.url : song.audio, "accompaniment_url", song == null ? "" : song.audio,
                "videos", List.of(List.of(lessons.containsKey(m.lessonId) ? lessons.get(m.lessonId).video : "")));
        if (song != null) o.add("score", scoreEntity(song));
        return o;
    }

    private JsonObject scoreEntity(Song s) {
        return obj("id", Integer.parseInt(s.mid.substring(1)), "user_id", 0, "name", s.name, "cover_url", s.thumb, "singer_name", s.singer,
                "difficulty", s.diff, "heat", s.hot, "type", "score", "category", s.label4, "original_url", s.audio, "url", s.score,
                "accompaniment_url", s.audio, "instrument_type", "guitar", "created_at", s.time, "updated_at", s.time);
    }

    /** A demo (a teacher's playing of a score): DemoInfo fields. */
    private JsonObject demoJson(Material m) {
        Song song = null; for (Song s : songs.values()) if (s.score.equals(m.url) || s.name.equals(m.name)) song = s;
        Lesson l = lessons.get(m.lessonId);
        return obj("id", m.id, "score_id", song == null ? 0 : Integer.parseInt(song.mid.substring(1)), "type", m.type, "name", m.name,
                "cover_url", m.cover, "url", m.url, "offset_time", 0, "status", l == null ? 0 : l.status, "accepted", l != null && l.status == 3,
                "score", song == null ? JsonNull.INSTANCE : scoreEntity(song), "instrument_type", "guitar",
                "user_id", l == null ? 0 : courses.get(l.courseId).teacher);
    }

    private Page materialPage(Req r, User t, String type) {
        List<Material> l = new ArrayList<>();
        for (Material m : materials.values()) { Lesson le = lessons.get(m.lessonId);
            if (le != null && courses.get(le.courseId).teacher == t.uid && (type == null || m.type.equals(type))) l.add(m); }
        return page(l, r.get("last_id"), 20, m -> String.valueOf(m.id), "demo".equals(type) ? this::demoJson : this::materialJson);
    }

    private JsonArray myCoursesUi(User t) {
        JsonArray a = new JsonArray();
        a.add(obj("ui_type", "demos", "title", "My demos"));
        for (Course c : courses.values()) if (c.teacher == t.uid && c.tutorial) a.add(obj("ui_type", "tutorial", "title", c.name, "data", courseJson(c, t)));
        JsonArray subs = new JsonArray();
        for (Course c : courses.values()) if (c.teacher == t.uid && !c.tutorial) subs.add(obj("ui_type", "course", "title", c.name, "data", courseJson(c, t)));
        a.add(obj("ui_type", "parent", "title", "My courses", "data", subs));
        a.add(obj("ui_type", "course", "title", "All courses"));
        return a;
    }

    private JsonArray practiceHome(Req r) {
        User u = viewer(r);
        JsonArray a = new JsonArray();
        JsonArray studiedJ = new JsonArray(); if (u != null) for (Course c : studied(u)) studiedJ.add(courseJson(c, u));
        a.add(obj("ui_type", "studied_courses", "title", "Continue", "data", studiedJ));
        JsonArray teachers = new JsonArray(); for (User t : users.values()) if (t.teacher) teachers.add(v3User(t, u));
        a.add(obj("ui_type", "recommended_teachers", "title", "Teachers", "data", teachers));
        JsonArray all = new JsonArray(); for (Course c : courses.values()) all.add(courseJson(c, u));
        a.add(obj("ui_type", "courses", "title", "Courses", "data", all));
        return a;
    }

    /** count tokens for direct uploads: [{token, key, download_base_url}]. */
    private JsonArray uploadTokens(Req r) {
        User u = needV3(r);
        int count = Math.max(1, Math.min(20, r.i("count", 1)));
        JsonArray a = new JsonArray();
        for (int k = 0; k < count; k++) {
            String key = "v3/" + u.uid + "/" + Long.toHexString(random.nextLong());
            a.add(obj("token", grant(u, key), "key", key, "download_base_url", base + "/files"));
        }
        return a;
    }

    /** PUT lessons/{id}: video_url (an uploaded key or URL), name, event_data. */
    private JsonObject putLesson(Req r) {
        Lesson l = ownLesson(r);
        String video = r.get("video_url");
        if (!video.isEmpty()) {
            String key = video.startsWith(base + "/files/") ? video.substring((base + "/files/").length()) : video;
            if (!video.startsWith("http") && !files.containsKey(key)) throw new Fail(422, "video not uploaded");
            l.video = video.startsWith("http") ? video : file(key);
            l.status = 1;
        }
        if (!r.get("name").isEmpty()) l.name = r.get("name");
        if (r.p.containsKey("event_data")) l.eventData = r.get("event_data");
        return lessonJson(l, viewer(r), false);
    }

    // test access
    synchronized long balanceOf(long uid) { return users.get(uid).purse; }
    synchronized void setBalance(long uid, long cents) { users.get(uid).purse = cents; }
    synchronized String grantForTest(long uid, String key) { return grant(users.get(uid), key); }
}

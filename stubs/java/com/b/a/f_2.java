// Stand-in for the video cache library's proxy server (HttpProxyCacheServer; obfuscated name
// com.b.a.f_2; not served by any registry). A small HTTP server on 127.0.0.1: a(url) gives a
// playable URL, the cache file's file:// URL when the video is cached in full, else this proxy's
// URL for it. The proxy streams the video from its origin to the player (byte ranges passed on)
// and, for a request from the start, writes it to the cache file as it goes; once complete, the
// callback is told on the main thread.
package com.b.a;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class f_2 {
    private static final String TAG = "VideoCacheProxy";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final c_2 files;
    /**
     * There is no way to close this socket or the worker pool here, unlike HttpProxyCacheServer,
     * which has shutdown().
     */
    private final ServerSocket server;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "video-cache");
        thread.setDaemon(true);
        return thread;
    });
    private final Set<String> downloading = ConcurrentHashMap.newKeySet();
    private volatile d_2 callback;

    public f_2(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "video-cache");
        // Files in this folder are never deleted here, while HttpProxyCacheServer by default trims
        // its cache to 512 MB, least recently used first.
        dir.mkdirs();
        files = new c_2(dir);
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            final ServerSocket listening = socket;
            workers.execute(() -> accept(listening));
        } catch (IOException e) {
            Log.w(TAG, "proxy not started, URLs are passed through", e);
        }
        server = socket;
    }

    public String a(String url) {
        File cached = files.a(url);
        if (cached.exists()) return Uri.fromFile(cached).toString();
        // The proxy URL is returned whenever the socket opened, with no check that the proxy still
        // answers; HttpProxyCacheServer pings its proxy first and returns the origin URL if the
        // ping fails.
        if (server == null) return url;
        try {
            return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public c_2 a() {
        return files;
    }

    public void setCallback(d_2 callback) {
        this.callback = callback;
    }

    private void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                final Socket client = listening.accept();
                workers.execute(() -> serve(client));
            } catch (IOException e) {
                Log.w(TAG, "accept failed", e);
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            long offset = 0;
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                if (header.toLowerCase().startsWith("range:")) {
                    Matcher m = RANGE.matcher(header);
                    if (m.find()) offset = Long.parseLong(m.group(1));
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                respond(socket.getOutputStream(), "400 Bad Request", null, -1, 0, -1);
                return;
            }
            String url = URLDecoder.decode(parts[1].substring(1), "UTF-8");
            File cached = files.a(url);
            if (cached.exists()) {
                serveFile(socket.getOutputStream(), cached, offset);
            } else {
                serveOrigin(socket.getOutputStream(), url, cached, offset);
            }
        } catch (IOException e) {
            Log.d(TAG, "request ended: " + e.getMessage());
        }
    }

    private void serveFile(OutputStream out, File file, long offset) throws IOException {
        long length = file.length();
        respond(out, offset > 0 ? "206 Partial Content" : "200 OK", URLConnection.guessContentTypeFromName(file.getName()),
                length - offset, offset, length);
        try (InputStream in = new FileInputStream(file)) {
            in.skip(offset);
            copy(in, out, null);
        }
    }

    private void serveOrigin(OutputStream out, String url, File cached, long offset) throws IOException {
        HttpURLConnection origin = (HttpURLConnection) new URL(url).openConnection();
        if (offset > 0) origin.setRequestProperty("Range", "bytes=" + offset + "-");
        int code = origin.getResponseCode();
        if (code != 200 && code != 206) {
            respond(out, code + " " + origin.getResponseMessage(), null, 0, 0, -1);
            origin.disconnect();
            return;
        }
        long length = origin.getContentLengthLong();
        long total = code == 206 ? totalOf(origin.getHeaderField("Content-Range"), offset + length) : length;
        respond(out, code == 206 ? "206 Partial Content" : "200 OK", origin.getContentType(), length, code == 206 ? offset : 0, total);
        boolean writer = code == 200 && downloading.add(url);
        File partial = new File(cached.getPath() + ".download");
        try (InputStream in = origin.getInputStream();
             OutputStream file = writer ? new FileOutputStream(partial) : null) {
            long copied = copy(in, out, file);
            if (writer && (length < 0 || copied == length)) {
                file.close();
                if (partial.renameTo(cached)) {
                    d_2 done = callback;
                    if (done != null) new Handler(Looper.getMainLooper()).post(done::onFinished);
                }
            }
        } finally {
            if (writer) {
                partial.delete();
                downloading.remove(url);
            }
            origin.disconnect();
        }
    }

    private static long totalOf(String contentRange, long fallback) {
        if (contentRange == null || contentRange.indexOf('/') < 0) return fallback;
        try {
            return Long.parseLong(contentRange.substring(contentRange.indexOf('/') + 1).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void respond(OutputStream out, String status, String type, long length, long offset, long total)
            throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        head.append("Accept-Ranges: bytes\r\n");
        if (type != null) head.append("Content-Type: ").append(type).append("\r\n");
        if (length >= 0) head.append("Content-Length: ").append(length).append("\r\n");
        if (status.startsWith("206") && total >= 0) {
            head.append("Content-Range: bytes ").append(offset).append('-').append(offset + length - 1).append('/')
                    .append(total).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static long copy(InputStream in, OutputStream out, OutputStream alsoTo) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            if (alsoTo != null) alsoTo.write(buffer, 0, n);
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }
}

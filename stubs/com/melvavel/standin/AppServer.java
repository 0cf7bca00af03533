// Stands in for the app's HTTP server: answers the *Api requests, uploads and file downloads.
package com.melvavel.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvavel.base.utils.SpManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * A JDK HttpServer on loopback with in-memory state; start() gives fresh state and tells SpManager
 * its address. Replies are {code, msg, data}, code 10000 for success.
 */
public final class AppServer {
    public static final int OK = 10000, FAIL = 99999, NOT_FOUND = 40004, NOT_OWNER = 40003, DISABLED = 40005, DUPLICATE = 40009, NOTICE_DELETED = 41034;
    private static final Gson GSON = new Gson();
    private static HttpServer server;
    private static ServerSocket fileServer;
    private static String base, fileBase;
    private static int seq;
    private static final Map<String, JsonObject> users = new HashMap<>(), groups = new HashMap<>(), notices = new HashMap<>(), calls = new HashMap<>();
    private static final Map<String, JsonArray> links = new HashMap<>();
    private static final Map<String, List<JsonObject>> stickers = new HashMap<>();
    private static final JsonArray packages = new JsonArray();
    private static final Map<String, Long> forbids = new HashMap<>();
    private static final Map<String, Integer> roles = new HashMap<>();
    private static final Set<String> marks = new HashSet<>();
    private static final Map<String, byte[]> files = new HashMap<>();

    public static synchronized String start() throws IOException {
        if (server != null) server.stop(0);
        for (Map<?, ?> m : List.of(users, groups, notices, calls, links, stickers, forbids, roles, files)) m.clear();
        marks.clear();
        while (packages.size() > 0) packages.remove(0);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "AppServer");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", AppServer::exchange);
        server.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        startFileServer();
        SpManager.getInstance().putBaseUrl(base);
        return base;
    }

    public static synchronized JsonObject putUser(String userId, String nickname, String avatar, boolean disabled) {
        JsonObject u = obj("userId", userId, "nickname", nickname, "avatar", avatar);
        u.addProperty("status", disabled ? 1 : 0);
        users.put(userId, u);
        return u;
    }

    public static synchronized void putGroup(String groupId, String name, String avatar, boolean mute) {
        JsonObject g = obj("groupId", groupId, "name", name, "avatar", avatar);
        g.addProperty("mute", mute);
        groups.put(groupId, g);
    }

    public static synchronized void putGroupNotice(String groupId, String noticeId, String content) {
        JsonObject n = obj("noticeId", noticeId, "groupId", groupId, "content", content);
        n.addProperty("createTime", System.currentTimeMillis() + seq++);
        notices.put(noticeId, n);
    }

    public static synchronized void withdrawGroupNotice(String noticeId) {
        notices.get(noticeId).addProperty("withdrawn", true);
    }

    public static synchronized void putMemberForbid(String groupId, String uid, long estoppelTime) {
        forbids.put(groupId + "/" + uid, estoppelTime);
    }

    public static synchronized void putGroupRole(String groupId, String uid, int role) {
        roles.put(groupId + "/" + uid, role);
    }

    public static synchronized int groupRole(String groupId, String uid) {
        return roles.getOrDefault(groupId + "/" + uid, 0);
    }

    public static synchronized void putGroupCall(String groupId, boolean video, String roomId, String... memberUids) {
        if (memberUids.length == 0) {
            calls.remove(groupId);
            return;
        }
        JsonObject call = obj("chatId", groupId, "roomId", roomId);
        call.addProperty("video", video);
        call.addProperty("callType", 1);
        JsonArray members = new JsonArray();
        for (String uid : memberUids) {
            JsonObject u = users.get(uid);
            members.add(obj("id", uid, "name", u == null ? uid : str(u, "nickname"), "avatar", u == null ? "" : str(u, "avatar")));
        }
        call.add("members", members);
        calls.put(groupId, call);
    }

    public static synchronized void putChatLink(String chatId, String id, String name, String icon, String url) {
        links.computeIfAbsent(chatId, k -> new JsonArray()).add(obj("id", id, "name", name, "icon", icon, "url", url));
    }

    public static synchronized String putSticker(String userUid, String url) {
        return addSticker(userUid, obj("digest", "d" + seq, "url", url, "coverUrl", url));
    }

    public static synchronized void putBigEmojiPackage(String id, String name, String... urls) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < urls.length; i++) list.add(obj("id", id + "_" + i, "url", urls[i], "coverUrl", urls[i]));
        JsonObject p = obj("id", id, "name", name, "icon", urls.length > 0 ? urls[0] : "");
        p.add("stickers", list);
        packages.add(p);
    }

    public static synchronized void putAuthority(String userUid, String authority) {
        marks.add("auth/" + userUid + "/" + authority);
    }

    public static synchronized String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return fileBase + "files/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                ex.getResponseHeaders().set("Location", fileBase + ex.getRequestURI().getRawPath().substring(1));
                send(ex, 302, "text/plain", new byte[0]);
                return;
            }
            JsonObject q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject reply = obj("msg", "");
            try {
                Object data;
                synchronized (AppServer.class) {
                    if (path.equals("upload")) {
                        data = putFile(++seq + "_" + str(q, "name"), body);
                    } else {
                        if (body.length > 0) JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet().forEach(e -> q.add(e.getKey(), e.getValue()));
                        data = answer(path, q);
                    }
                }
                reply.addProperty("code", OK);
                reply.add("data", GSON.toJsonTree(data));
            } catch (Refused r) {
                reply.addProperty("code", r.code);
                reply.addProperty("msg", r.getMessage());
            }
            send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object answer(String path, JsonObject q) {
        String uid = str(q, q.has("uid") ? "uid" : "userUid");
        switch (path) {
            case "friend/detail":
                return user(str(q, "userId"));
            case "friend/apply": {
                String to = str(q, "friendUserUid");
                return users.containsKey(to) && !to.equals(uid) && marks.add("apply/" + uid + "/" + to);
            }
            case "user/authority":
                return marks.contains("auth/" + uid + "/" + str(q, "authority"));
            case "chat/link/list":
                return links.getOrDefault(str(q, "chatId"), new JsonArray());
            case "group/notice/list": {
                group(str(q, "groupId"));
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject n : notices.values()) if (str(n, "groupId").equals(str(q, "groupId")) && !n.has("withdrawn")) list.add(withRead(n, uid));
                list.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
                return list;
            }
            case "group/notice/details": {
                JsonObject n = notice(str(q, "noticeId"));
                if (n.has("withdrawn")) throw new Refused(NOTICE_DELETED, "notice deleted");
                return withRead(n, uid);
            }
            case "group/notice/check":
                return !notice(str(q, "noticeId")).has("withdrawn");
            case "group/notice/read":
                return marks.add("read/" + str(notice(str(q, "noticeId")), "noticeId") + "/" + uid);
            case "group/member/forbid": {
                String gid = str(group(str(q, "groupId")), "groupId");
                for (String id : need(ids(q, "userIds"))) {
                    if (q.get("forbid").getAsInt() == 1) forbids.put(gid + "/" + id, q.get("forbidTime").getAsLong());
                    else forbids.remove(gid + "/" + id);
                }
                return new JsonObject();
            }
            case "group/member/history/delete":
                group(str(q, "groupId"));
                return need(ids(q, "userIds")).size();
            case "group/admin/remove": {
                String gid = str(group(str(q, "groupId")), "groupId");
                if (groupRole(gid, uid) != 2) throw new Refused(NOT_OWNER, "only the owner removes admins");
                if (groupRole(gid, str(q, "adminUid")) != 1) throw new Refused(NOT_FOUND, "not an admin");
                roles.put(gid + "/" + str(q, "adminUid"), 0);
                return 0;
            }
            case "group/forbid/get": {
                JsonObject g = group(str(q, "groupId"));
                long now = System.currentTimeMillis();
                Long end = forbids.get(str(g, "groupId") + "/" + uid);
                boolean muted = end != null && (end == -1 || end > now);
                JsonObject r = new JsonObject();
                r.addProperty("groupEstoppel", g.get("mute").getAsBoolean());
                r.addProperty("userEstoppel", muted);
                r.addProperty("time", now);
                r.addProperty("estoppelTime", muted ? end : 0);
                return r;
            }
            case "group/call/get": {
                JsonObject call = calls.get(str(group(str(q, "groupId")), "groupId"));
                return call == null || call.get("video").getAsBoolean() && !q.get("video").getAsBoolean() ? null : call;
            }
            case "stickers/collect/list": {
                List<JsonObject> all = stickers.getOrDefault(uid, List.of());
                int size = q.has("size") && q.get("size").getAsInt() > 0 ? q.get("size").getAsInt() : 20;
                int from = Math.max(0, (q.get("page").getAsInt() - 1) * size);
                return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
            }
            case "stickers/collect/add": {
                for (JsonObject s : stickers.getOrDefault(uid, List.of())) {
                    if (str(s, "digest").equals(str(q, "digest"))) throw new Refused(DUPLICATE, "already collected");
                }
                JsonObject s = obj("digest", str(q, "digest"), "url", str(q, "url"), "coverUrl", str(q, "coverUrl"));
                for (String k : new String[]{"width", "height", "size"}) s.add(k, q.get(k));
                return addSticker(uid, s);
            }
            case "stickers/collect/delete": {
                List<String> ids = need(ids(q, "ids"));
                return String.valueOf(stickers.getOrDefault(uid, new ArrayList<>()).removeIf(s -> ids.contains(str(s, "id"))));
            }
            case "stickers/package/list":
                return packages;
            case "message/forward/precheck": {
                List<JsonObject> refused = new ArrayList<>();
                for (String id : ids(q, "userIds")) {
                    JsonObject u = users.get(id);
                    if (u == null || u.get("status").getAsInt() == 1) {
                        refused.add(refusal(id, u == null ? id : str(u, "nickname"), u == null ? "" : str(u, "avatar"), u == null ? NOT_FOUND : DISABLED));
                    }
                }
                for (String id : ids(q, "groupIds")) {
                    if (!groups.containsKey(id)) refused.add(refusal(id, id, "", NOT_FOUND));
                }
                return refused;
            }
            default:
                throw new Refused(NOT_FOUND, "no such api: " + path);
        }
    }

    private static String addSticker(String userUid, JsonObject s) {
        String id = "s" + ++seq;
        s.addProperty("id", id);
        stickers.computeIfAbsent(userUid, k -> new ArrayList<>()).add(0, s);
        return id;
    }

    private static JsonObject refusal(String id, String name, String avatar, int code) {
        JsonObject r = new JsonObject();
        r.add("dialogInfo", obj("id", id, "name", name, "avatar", avatar));
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        r.add("errorInfo", error);
        return r;
    }

    private static JsonObject withRead(JsonObject notice, String uid) {
        JsonObject n = notice.deepCopy();
        n.addProperty("read", marks.contains("read/" + str(notice, "noticeId") + "/" + uid));
        return n;
    }

    private static JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) throw new Refused(NOT_FOUND, "no such user");
        return u;
    }

    private static JsonObject group(String id) {
        JsonObject g = groups.get(id);
        if (g == null) throw new Refused(NOT_FOUND, "no such group");
        return g;
    }

    private static JsonObject notice(String id) {
        JsonObject n = notices.get(id);
        if (n == null) throw new Refused(NOTICE_DELETED, "notice deleted");
        return n;
    }

    private static List<String> ids(JsonObject q, String key) {
        List<String> ids = new ArrayList<>();
        if (q.has(key) && q.get(key).isJsonArray()) q.getAsJsonArray(key).forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    private static List<String> need(List<String> ids) {
        if (ids.isEmpty()) throw new Refused(FAIL, "no ids");
        return ids;
    }

    private static void startFileServer() throws IOException {
        if (fileServer != null) fileServer.close();
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        fileServer = socket;
        fileBase = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort() + "/";
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    new Thread(() -> serveFile(s), "AppServer-file").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "AppServer-files");
        accept.setDaemon(true);
        accept.start();
    }

    private static void serveFile(Socket s) {
        try (s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            String range = null;
            for (String h; (h = in.readLine()) != null && !h.isEmpty(); ) {
                if (h.regionMatches(true, 0, "Range:", 0, 6)) range = h.substring(6).trim();
            }
            byte[] bytes;
            synchronized (AppServer.class) {
                bytes = files.get(URLDecoder.decode(request[1].substring(request[1].indexOf("files/") + 6), StandardCharsets.UTF_8));
            }
            OutputStream out = s.getOutputStream();
            if (bytes == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            int from = 0, to = bytes.length - 1;
            String head = "HTTP/1.1 200 OK\r\n";
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", -1);
                from = Integer.parseInt(r[0].trim());
                if (!r[1].trim().isEmpty()) to = Math.min(to, Integer.parseInt(r[1].trim()));
                head = "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + bytes.length + "\r\n";
            }
            int length = Math.max(0, to + 1 - from);
            out.write((head + "Accept-Ranges: bytes\r\nContent-Type: application/octet-stream\r\nContent-Length: " + length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (!request[0].equals("HEAD")) out.write(bytes, from, length);
            out.flush();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static JsonObject query(String raw) {
        JsonObject q = new JsonObject();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}

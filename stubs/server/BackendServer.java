// Stand-in for the app's backend: a small in-memory HTTP server for the API that utils/ApiAsyncTask calls, seeded from seed.json.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves "<url><action>" with params from the query (GET) or a form body (POST) and the cookies uuid and token.
 * Success: HTTP 200 {"status":"ok","response":...,"counters":{...}}. A failure is also HTTP 200 but has no
 * "response" ({"status":"error","error":{"code","message"}}), which is how the app tells it apart.
 * Also serves /img/<name>.png (a generated solid PNG), /video/<name>.mp4 (a generated MP4 file with
 * no tracks), uploaded avatars under /upload/ and an Instagram-style feed /insta/<user>/media/?max_id=<id>. Requests are handled one at a time.
 * It speaks plain HTTP/1.1 over a ServerSocket (one request per connection): com.sun.net.httpserver
 * sends "Set-cookie", which the JDK's HttpURLConnection (used under Robolectric) then hides from
 * the app's exact getHeaderFields().get("Set-Cookie").
 */
public class BackendServer {
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final int PAGE = 10;
    private static final int MEDIA_PAGE = 5;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private final ServerSocket mSocket;
    private final Thread mThread;
    private final String mUrl;
    private final long mStart = System.currentTimeMillis() / 1000;
    private final JSONArray mCategories;
    private final JSONObject mMedia;
    private final LinkedHashMap<String, JSONObject> mBloggers = new LinkedHashMap<>();
    // Newest first
    private final LinkedHashMap<String, JSONObject> mPosts = new LinkedHashMap<>();
    // Oldest first, by cid
    private final LinkedHashMap<String, JSONObject> mComments = new LinkedHashMap<>();
    private final HashMap<String, User> mUsers = new HashMap<>();
    // "auth_type:user_id" -> user
    private final HashMap<String, User> mSocial = new HashMap<>();
    // token cookie -> user
    private final HashMap<String, User> mSessions = new HashMap<>();
    // uuid cookie -> state of a device nobody is signed in on
    private final HashMap<String, User> mDevices = new HashMap<>();
    private final HashMap<String, byte[]> mUploads = new HashMap<>();
    private final JSONArray mStats = new JSONArray();
    // Actions called, in order
    private final ArrayList<String> mCalls = new ArrayList<>();
    private int mNextId = 1;

    // State of the request being handled
    private Map<String, String> mParams;
    private String mToken, mUuid, mSetToken;
    private User mUser, mCur;

    private static class User {
        String id, name, avatar, gcmToken;
        boolean newsPush = true, videoPush = true;
        final ArrayList<String> favorites = new ArrayList<>();
        final HashSet<String> blocked = new HashSet<>(), likes = new HashSet<>(), commentLikes = new HashSet<>();
        // "news<bloggerId>" / "video<bloggerId>" switched off
        final HashSet<String> pushOff = new HashSet<>();
        final HashMap<String, Integer> scores = new HashMap<>();
        // "video", "news", "favorite", "exclusive", "blogger<id>" -> seconds when last seen
        final HashMap<String, Long> seen = new HashMap<>();
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;
        String token;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public BackendServer(int port, String seedPath) throws IOException {
        try {
            JSONObject seed = new JSONObject(new String(readSeed(seedPath), UTF8));
            mCategories = seed.getJSONArray("categories");
            mMedia = seed.getJSONObject("media");
            for (JSONObject b : list(seed.getJSONArray("bloggers"))) {
                mBloggers.put(b.getString("id"), b);
            }
            for (JSONObject p : byAge(list(seed.getJSONArray("posts")), false)) {
                mPosts.put(p.getString("id"), p);
            }
            for (JSONObject c : byAge(list(seed.getJSONArray("comments")), true)) {
                mComments.put(c.getString("cid"), c);
                mNextId = Math.max(mNextId, Integer.parseInt(c.getString("cid")) + 1);
            }
            for (JSONObject u : list(seed.getJSONArray("users"))) {
                User user = new User();
                user.id = u.getString("id");
                user.name = u.getString("name");
                user.avatar = u.getString("avatar");
                JSONArray favorites = u.getJSONArray("favorites");
                for (int i = 0; i < favorites.length(); i++) {
                    user.favorites.add(favorites.getString(i));
                }
                mUsers.put(user.id, user);
                mSocial.put(u.getString("social"), user);
                mNextId = Math.max(mNextId, Integer.parseInt(user.id) + 1);
            }
        } catch (JSONException e) {
            throw new IOException("Bad seed " + seedPath, e);
        }
        mSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        mUrl = "http://127.0.0.1:" + mSocket.getLocalPort() + "/";
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!mSocket.isClosed()) {
                    try {
                        final Socket socket = mSocket.accept();
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    } catch (IOException e) {
                        // Closed by stop()
                    }
                }
            }
        }, "BackendServer");
        mThread.setDaemon(true);
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    /**
     * The seed is read from the file at seedPath (relative to the working directory), or else from
     * the class path resource server/seed.json.
     */
    public static BackendServer start(int port, String seedPath) throws IOException {
        BackendServer server = new BackendServer(port, seedPath);
        server.mThread.start();
        return server;
    }

    public int getPort() {
        return mSocket.getLocalPort();
    }

    // "http://127.0.0.1:<port>/", to be given to ApiAsyncTask.setApiUrl
    public String getUrl() {
        return mUrl;
    }

    // How many times the action has been called
    public synchronized int calls(String action) {
        return Collections.frequency(mCalls, action);
    }

    public void stop() {
        try {
            mSocket.close();
        } catch (IOException ignored) {
        }
    }

    // Arguments: [port, default 8080] [seed path, default stubs/server/seed.json]
    public static void main(String[] args) throws IOException, InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("Backend stand-in listening at " + server.getUrl());
        server.mThread.join();
    }

    // Reads one request (headers, then a Content-Length body), answers it and closes the connection
    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] request = line(in).split(" ");
            HashMap<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) {
                    headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
                }
            }
            if (request.length < 2) {
                return;
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(LATIN1));
            }
            // Unlike a full HTTP/1.1 server, this reads a body only by Content-Length, so a
            // request body sent with Transfer-Encoding: chunked is not decoded and is taken as
            // empty.
            byte[] body = new byte[headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0];
            new DataInputStream(in).readFully(body);
            // The method in request[0] is never looked at, so GET, POST and any other method are
            // answered alike, with a body even for HEAD, which HTTP answers without one.
            Reply reply = handle(request[1], headers, body);
            out.write(("HTTP/1.1 " + reply.code + (reply.code == 200 ? " OK" : reply.code == 404 ? " Not Found" : " Error")
                    + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n"
                    + (reply.token == null ? "" : "Set-Cookie: token=" + reply.token + "; Path=/\r\n") + "\r\n").getBytes(LATIN1));
            out.write(reply.body);
            out.flush();
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized Reply handle(String target, Map<String, String> headers, byte[] body) {
        int question = target.indexOf('?');
        String path = question < 0 ? target : target.substring(0, question);
        String query = question < 0 ? null : target.substring(question + 1);
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                return new Reply(200, "image/png", png(path));
            } else if (path.startsWith("/video/") && path.endsWith(".mp4")) {
                return new Reply(200, "video/mp4", mp4(path));
            } else if (mUploads.containsKey(path)) {
                return new Reply(200, "image/jpeg", mUploads.get(path));
            } else if (path.startsWith("/insta/")) {
                return media(path, query);
            }
            return api(path.substring(1), query, headers, body);
        } catch (Exception e) {
            return new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private Reply api(String action, String query, Map<String, String> headers, byte[] body) throws IOException, JSONException {
        String type = headers.get("content-type");
        mParams = form(query);
        byte[] image = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            image = multipart(body, type, "image");
        } else {
            mParams.putAll(form(new String(body, UTF8)));
        }
        Map<String, String> cookies = cookies(headers.get("cookie"));
        mToken = cookies.get("token");
        mUuid = cookies.containsKey("uuid") ? cookies.get("uuid") : "";
        mSetToken = null;
        setUser(mSessions.get(mToken));
        mCalls.add(action);

        JSONObject answer = new JSONObject();
        int code = 200;
        try {
            Object response = call(action, image);
            if (response == null) {
                code = 404;
                throw new ApiError(3, "unknown action: " + action);
            }
            answer.put("status", "ok").put("response", response);
        } catch (ApiError e) {
            answer.put("status", "error").put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
        }
        answer.put("counters", counters());
        Reply reply = new Reply(code, "application/json; charset=utf-8", answer.toString().getBytes(UTF8));
        reply.token = mSetToken;
        return reply;
    }

    private Object call(String action, byte[] image) throws ApiError, JSONException {
        String kind = action.startsWith("video") || action.endsWith("video") ? "video" : "news";
        String id;
        switch (action) {
            // Posts
            case "news.get":
            case "video.get":
                if (mParams.containsKey("id")) {
                    id = need(mPosts, "id");
                    if (!mPosts.get(id).getString("kind").equals(kind)) {
                        throw new ApiError(113, "unknown id: " + id);
                    }
                    return new JSONArray().put(post(mPosts.get(id)));
                }
                if (offset() == 0) {
                    mCur.seen.put(kind, now());
                }
                return posts(select(kind, "", null, mParams.get("category_id")));
            case "video.getByCategory":
                return posts(select(kind, "", null, required("category_id")));
            case "video.getVideoOfDay":
                List<JSONObject> day = byLikes(select(kind, "", null, mParams.get("category_id")));
                return posts(day.subList(0, Math.min(1, day.size())));
            case "video.getRecommended":
                List<JSONObject> recommended = byLikes(select(kind, "", null, mParams.get("category_id")));
                return posts(recommended.subList(Math.min(1, recommended.size()), recommended.size()));
            case "video.getFavorites":
            case "news.getFavorites":
                auth();
                return posts(select(kind, "favorites", null, mParams.get("category_id")));
            case "video.getExclusive":
            case "news.getExclusive":
                auth();
                return posts(select(kind, "exclusive", null, mParams.get("category_id")));
            case "video.getByBlogger":
            case "news.getByBlogger":
                id = need(mBloggers, "blogger_id");
                if (offset() == 0) {
                    mCur.seen.put("blogger" + id, now());
                }
                return posts(select(kind, "blogger", id, null));
            case "search.video":
            case "search.news":
                return posts(select(kind, "search", required("query").toLowerCase(), null));
            case "category.get":
                String type = required("type");
                ArrayList<JSONObject> categories = new ArrayList<>();
                for (JSONObject c : list(mCategories)) {
                    if (c.getString("type").equals(type)) {
                        categories.add(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")));
                    }
                }
                if (categories.isEmpty()) {
                    throw new ApiError(101, "invalid parameter: type");
                }
                return new JSONArray(page(categories));

            // Bloggers
            case "bloggers.get":
                return bloggers("", mParams.get("category_id"));
            case "bloggers.getByCategory":
                return bloggers("", required("category_id"));
            case "bloggers.getTop":
                return bloggers("top", mParams.get("category_id"));
            case "favorites.get":
                auth();
                return bloggers("favorites", mParams.get("category_id"));
            case "search.bloggers":
                return bloggers("search:" + required("query").toLowerCase(), null);
            case "blogger.get":
                return new JSONArray().put(blogger(mBloggers.get(need(mBloggers, "id"))));
            case "is.favorite":
                return result(mCur.favorites.contains(need(mBloggers, "blogger_id")));
            case "favorite.add":
            case "favorite.delete":
                auth();
                id = need(mBloggers, "blogger_id");
                mUser.favorites.remove(id);
                if (action.equals("favorite.add")) {
                    mUser.favorites.add(id);
                }
                return result(true);
            case "report.blogger":
                id = need(mBloggers, "blogger_id");
                boolean blocked = !mCur.blocked.remove(id);
                if (blocked) {
                    mCur.blocked.add(id);
                }
                return result(true).put("isBlocked", blocked);
            case "newsPush.on":
            case "newsPush.off":
            case "videoPush.on":
            case "videoPush.off":
                auth();
                kind = action.startsWith("news") ? "news" : "video";
                boolean on = action.endsWith(".on");
                if (mParams.containsKey("blogger_id")) {
                    id = need(mBloggers, "blogger_id");
                    if (on) {
                        mUser.pushOff.remove(kind + id);
                    } else {
                        mUser.pushOff.add(kind + id);
                    }
                } else if (kind.equals("news")) {
                    mUser.newsPush = on;
                } else {
                    mUser.videoPush = on;
                }
                return result(true);
            case "rating.set":
                auth();
                id = need(mBloggers, "blogger_id");
                required("value");
                int value = number("value", -1);
                if (value < 0 || value > 5) {
                    throw new ApiError(101, "invalid parameter: value");
                }
                mUser.scores.put(id, value);
                return result(rating(mBloggers.get(id)));
            case "rating.getMyScore":
                auth();
                Integer score = mUser.scores.get(need(mBloggers, "blogger_id"));
                return result(score == null ? 0 : score);
            case "blogger.getLinks":
                return new JSONObject().put("result", abs(mBloggers.get(need(mBloggers, "blogger_id")).getJSONArray("links")));
            case "bloggers.getWelcome":
                JSONArray welcome = new JSONArray();
                for (JSONObject b : mBloggers.values()) {
                    if (b.has("promo")) {
                        welcome.put(new JSONObject().put("promoPosition", b.getInt("promo")).put("name", b.getString("name"))
                                .put("avatar", abs(b.getString("avatar"))).put("id", b.getString("id")));
                    }
                }
                return welcome;

            // Comments and likes
            case "wall.getComments":
                id = need(mPosts, "post_id");
                ArrayList<JSONObject> comments = new ArrayList<>();
                for (JSONObject c : mComments.values()) {
                    if (c.getString("post").equals(id)) {
                        comments.add(c);
                    }
                }
                JSONArray page = new JSONArray();
                for (JSONObject c : page(comments)) {
                    page.put(comment(c));
                }
                return page;
            case "wall.addComment":
                auth();
                id = need(mPosts, "post_id");
                String text = required("text").trim();
                if (text.isEmpty()) {
                    throw new ApiError(101, "invalid parameter: text");
                }
                String cid = Integer.toString(mNextId++);
                mComments.put(cid, new JSONObject().put("cid", cid).put("post", id).put("user", mUser.id)
                        .put("text", text).put("date", now()).put("likes", 0));
                return result(true).put("cid", cid);
            case "wall.deleteComment":
                auth();
                id = need(mPosts, "post_id");
                cid = need(mComments, "comment_id");
                if (!mComments.get(cid).getString("post").equals(id)) {
                    throw new ApiError(113, "unknown comment_id: " + cid);
                }
                boolean own = mComments.get(cid).getString("user").equals(mUser.id);
                if (own) {
                    mComments.remove(cid);
                }
                return result(own);
            case "like":
                auth();
                id = need(mPosts, "post_id");
                if (!mUser.likes.remove(id)) {
                    mUser.likes.add(id);
                }
                return result(likes(mPosts.get(id), false)).put("isLiked", mUser.likes.contains(id));
            case "comment.like":
                auth();
                id = need(mComments, "comment_id");
                if (!mUser.commentLikes.remove(id)) {
                    mUser.commentLikes.add(id);
                }
                return result(likes(mComments.get(id), true)).put("isLiked", mUser.commentLikes.contains(id));

            // Account
            case "auth.login":
                String authType = required("auth_type");
                String userId = required("user_id");
                required("token");
                if (!Arrays.asList("vk", "fb", "gl").contains(authType)) {
                    throw new ApiError(101, "invalid parameter: auth_type");
                }
                User user = mSocial.get(authType + ":" + userId);
                if (user == null) {
                    user = new User();
                    user.id = Integer.toString(mNextId++);
                    user.name = userId.contains("@") ? userId.substring(0, userId.indexOf('@')) : authType + " " + userId;
                    user.avatar = "/img/user_" + user.id + ".png";
                    mUsers.put(user.id, user);
                    mSocial.put(authType + ":" + userId, user);
                }
                mSetToken = UUID.randomUUID().toString().replace("-", "");
                mSessions.put(mSetToken, user);
                setUser(user);
                return new JSONObject().put("id", user.id).put("name", user.name).put("avatar", abs(user.avatar));
            case "auth.logout":
                auth();
                mSessions.remove(mToken);
                setUser(null);
                return result(true);
            case "me":
                auth();
                return new JSONObject().put("id", mUser.id).put("name", mUser.name).put("avatar", abs(mUser.avatar))
                        .put("count_favorite", mUser.favorites.size())
                        .put("news_push", mUser.newsPush ? 1 : 0).put("video_push", mUser.videoPush ? 1 : 0);
            case "name.change":
                auth();
                String name = required("name").trim();
                if (name.isEmpty()) {
                    throw new ApiError(101, "invalid parameter: name");
                }
                mUser.name = name;
                return result(true).put("name", name);
            case "avatar.change":
                auth();
                if (image == null || image.length == 0) {
                    throw new ApiError(100, "missing parameter: image");
                }
                mUser.avatar = "/upload/avatar_" + mUser.id + "_" + (mNextId++) + ".jpg";
                mUploads.put(mUser.avatar, image);
                return new JSONObject().put("avatar", abs(mUser.avatar));
            case "user.setToken":
                auth();
                required("os");
                mUser.gcmToken = required("token");
                return result(true);
            case "push.send":
                // Builds the push the device would get: flag 1 the newest video, 0 the newest news
                String token = required("token");
                required("os");
                kind = number("flag", 0) == 1 ? "video" : "news";
                for (User u : mUsers.values()) {
                    if (token.equals(u.gcmToken)) {
                        JSONObject p = mPosts.get(select(kind, "", null, null).get(0).getString("id"));
                        JSONObject b = mBloggers.get(p.getString("blogger"));
                        JSONObject push = new JSONObject().put("type", kind).put("id", p.getString("id"))
                                .put("message", "<b>" + b.getString("name") + "</b>: " + p.getString("title"))
                                .put("avatar_url", abs(b.getString("avatar")));
                        return result(kind.equals("news") ? u.newsPush : u.videoPush).put("push", push);
                    }
                }
                throw new ApiError(113, "unknown token: " + token);
            case "counters.cleanFavorites":
                mCur.seen.put("favorite", now());
                return result(true);
            case "counters.cleanExclusive":
                mCur.seen.put("exclusive", now());
                return result(true);
            case "stat/pack/":
                JSONArray events;
                try {
                    JSONObject data = new JSONObject(required("data"));
                    events = data.getJSONArray("events");
                    for (int i = 0; i < events.length(); i++) {
                        mStats.put(events.getJSONObject(i).put("deviceId", data.optString("deviceId")));
                    }
                } catch (JSONException e) {
                    throw new ApiError(101, "invalid parameter: data");
                }
                return result(true).put("count", events.length());
            default:
                return null;
        }
    }

    private void setUser(User user) {
        mUser = user;
        mCur = user;
        if (mCur == null) {
            mCur = mDevices.get(mUuid);
            if (mCur == null) {
                mCur = new User();
                mDevices.put(mUuid, mCur);
            }
        }
    }

    private void auth() throws ApiError {
        if (mUser == null) {
            throw new ApiError(5, "user is not authorised");
        }
    }

    private String required(String name) throws ApiError {
        String value = mParams.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(100, "missing parameter: " + name);
        }
        return value;
    }

    // The id named by the parameter, which must be a key of map
    private String need(Map<String, JSONObject> map, String name) throws ApiError {
        String id = required(name);
        if (!map.containsKey(id)) {
            throw new ApiError(113, "unknown " + name + ": " + id);
        }
        return id;
    }

    private int number(String name, int def) throws ApiError {
        String value = mParams.get(name);
        try {
            return value == null ? def : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new ApiError(101, "invalid parameter: " + name);
        }
    }

    private int offset() throws ApiError {
        return number("offset", 0);
    }

    private <T> List<T> page(List<T> all) throws ApiError {
        int offset = offset(), count = number("count", PAGE);
        if (offset < 0 || count < 0) {
            throw new ApiError(101, "invalid parameter: offset/count");
        }
        int from = Math.min(offset, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + Math.min(count, 1000), all.size())));
    }

    private JSONObject result(Object value) throws JSONException {
        return new JSONObject().put("result", value);
    }

    private long now() {
        return System.currentTimeMillis() / 1000;
    }

    private long seen(String mark) {
        Long time = mCur.seen.get(mark);
        return time == null ? 0 : time;
    }

    /**
     * Posts of a kind (null: both). filter "" is the public feed, "favorites" the current user's
     * bloggers, "exclusive" the exclusive posts, "blogger" one blogger's posts (arg = id),
     * "search" posts whose title or text holds arg. Exclusive posts show only under "exclusive";
     * hidden bloggers' posts only under "blogger".
     */
    private List<JSONObject> select(String kind, String filter, String arg, String categoryId) throws JSONException {
        ArrayList<JSONObject> result = new ArrayList<>();
        for (JSONObject p : mPosts.values()) {
            String blogger = p.getString("blogger");
            boolean match = kind == null || kind.equals(p.getString("kind"));
            match &= categoryId == null || categoryId.equals(p.optString("category"));
            match &= p.optBoolean("exclusive") == filter.equals("exclusive");
            match &= filter.equals("blogger") ? blogger.equals(arg) : !mCur.blocked.contains(blogger);
            match &= !filter.equals("favorites") || mCur.favorites.contains(blogger);
            match &= !filter.equals("search") || (p.getString("title") + " " + p.getString("text")).toLowerCase().contains(arg);
            if (match) {
                result.add(p);
            }
        }
        return result;
    }

    private List<JSONObject> byLikes(List<JSONObject> posts) {
        Collections.sort(posts, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return likes(b, false) - likes(a, false);
            }
        });
        return posts;
    }

    private JSONArray posts(List<JSONObject> all) throws ApiError, JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject p : page(all)) {
            result.put(post(p));
        }
        return result;
    }

    private JSONObject post(JSONObject p) throws JSONException {
        String id = p.getString("id"), bloggerId = p.getString("blogger");
        int comments = 0;
        for (JSONObject c : mComments.values()) {
            if (c.getString("post").equals(id)) {
                comments++;
            }
        }
        return new JSONObject().put("id", id).put("title", p.getString("title")).put("date", p.getLong("date"))
                .put("text", p.getString("text")).put("attachments", abs(p.getJSONArray("attachments")))
                .put("blogger", new JSONObject().put("id", bloggerId).put("name", mBloggers.get(bloggerId).getString("name"))
                        .put("is_favorite", mCur.favorites.contains(bloggerId)).put("is_blocked", mCur.blocked.contains(bloggerId)))
                .put("comments", new JSONObject().put("count", comments).put("canComment", true))
                .put("likes", new JSONObject().put("count", likes(p, false)).put("isLiked", mCur.likes.contains(id)))
                .put("reposts", new JSONObject().put("isReposted", false));
    }

    // Seed likes plus the users' likes of a post or comment
    private int likes(JSONObject o, boolean isComment) {
        String id = o.optString(isComment ? "cid" : "id");
        int count = o.optInt("likes");
        for (User u : mUsers.values()) {
            if ((isComment ? u.commentLikes : u.likes).contains(id)) {
                count++;
            }
        }
        return count;
    }

    private JSONObject comment(JSONObject c) throws JSONException {
        User owner = mUsers.get(c.getString("user"));
        return new JSONObject().put("cid", c.getString("cid")).put("text", c.getString("text")).put("date", c.getLong("date"))
                .put("from_id", Long.parseLong(owner.id))
                .put("owner", new JSONObject().put("name", owner.name).put("avatar", abs(owner.avatar)))
                .put("likes", new JSONObject().put("count", likes(c, true)).put("isLiked", mCur.commentLikes.contains(c.getString("cid"))));
    }

    // filter "", "top", "favorites" or "search:<text>"
    private JSONArray bloggers(String filter, String categoryId) throws ApiError, JSONException {
        ArrayList<JSONObject> all = new ArrayList<>();
        for (JSONObject b : mBloggers.values()) {
            boolean match = categoryId == null || categoryId.equals(b.optString("category"));
            match &= !filter.equals("top") || b.getInt("top") == 1;
            match &= !filter.equals("favorites") || mCur.favorites.contains(b.getString("id"));
            match &= !filter.startsWith("search:") || b.getString("name").toLowerCase().contains(filter.substring(7));
            if (match) {
                all.add(b);
            }
        }
        JSONArray result = new JSONArray();
        for (JSONObject b : page(all)) {
            result.put(blogger(b));
        }
        return result;
    }

    private JSONObject blogger(JSONObject b) throws JSONException {
        String id = b.getString("id");
        boolean favorite = mCur.favorites.contains(id);
        boolean news = !mCur.pushOff.contains("news" + id), video = !mCur.pushOff.contains("video" + id);
        // New to the user: a favourite's posts newer than the user's last look at the blogger's page
        int fresh = 0;
        if (favorite) {
            for (JSONObject p : select(null, "blogger", id, null)) {
                fresh += p.getLong("date") > seen("blogger" + id) ? 1 : 0;
            }
        }
        JSONObject category = new JSONObject();
        for (JSONObject c : list(mCategories)) {
            if (c.getInt("id") == b.getInt("category")) {
                category.put("id", c.getInt("id")).put("name", c.getString("name"));
            }
        }
        return new JSONObject().put("id", id).put("name", b.getString("name")).put("gender", b.getInt("gender"))
                .put("rating", rating(b)).put("avatar", abs(b.getString("avatar"))).put("top", b.getInt("top"))
                .put("isFavorite", favorite ? 1 : 0).put("push", favorite && (news || video) ? 1 : 0)
                .put("news_push", news ? 1 : 0).put("video_push", video ? 1 : 0).put("count_new", fresh)
                .put("category", category).put("is_blocked", mCur.blocked.contains(id));
    }

    // The seed's rating weighted by its votes, together with the users' scores, rounded
    private int rating(JSONObject b) throws JSONException {
        int sum = b.getInt("rating") * b.getInt("votes"), votes = b.getInt("votes");
        for (User u : mUsers.values()) {
            Integer score = u.scores.get(b.getString("id"));
            if (score != null) {
                sum += score;
                votes++;
            }
        }
        return votes == 0 ? 0 : Math.round((float) sum / votes);
    }

    // Posts newer than when the current user last saw each list
    private JSONObject counters() throws JSONException {
        return new JSONObject().put("favorite", newer(select(null, "favorites", null, null), "favorite"))
                .put("video", newer(select("video", "", null, null), "video"))
                .put("news", newer(select("news", "", null, null), "news"))
                .put("exclusive", newer(select(null, "exclusive", null, null), "exclusive"));
    }

    private int newer(List<JSONObject> posts, String mark) throws JSONException {
        int count = 0;
        for (JSONObject p : posts) {
            count += p.getLong("date") > seen(mark) ? 1 : 0;
        }
        return count;
    }

    // /insta/<user>/media/[?max_id=<id>]: the page of items after max_id
    private Reply media(String path, String query) throws IOException, JSONException {
        String[] parts = path.split("/");
        JSONArray items = parts.length == 4 && parts[3].equals("media") ? mMedia.optJSONArray(parts[2]) : null;
        String maxId = form(query).get("max_id");
        int from = maxId == null ? 0 : -1;
        for (int i = 0; items != null && maxId != null && i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(maxId)) {
                from = i + 1;
            }
        }
        if (items == null || from < 0) {
            return new Reply(404, "application/json", "{\"status\":\"fail\",\"message\":\"not found\"}".getBytes(UTF8));
        }
        int to = Math.min(from + MEDIA_PAGE, items.length());
        JSONArray page = new JSONArray();
        for (int i = from; i < to; i++) {
            JSONObject m = items.getJSONObject(i);
            JSONObject image = new JSONObject().put("url", abs(m.getString("image")));
            page.put(new JSONObject().put("id", m.getString("id")).put("user", new JSONObject().put("username", parts[2]))
                    .put("caption", new JSONObject().put("text", m.getString("caption")))
                    .put("images", new JSONObject().put("standard_resolution", image).put("low_resolution", image))
                    .put("alt_media_url", abs(m.optString("video"))));
        }
        return new Reply(200, "application/json", new JSONObject().put("items", page).put("more_available", to < items.length())
                .toString().getBytes(UTF8));
    }

    // Seed paths starting with "/" become URLs of this server
    private Object abs(Object o) throws JSONException {
        if (o instanceof String && ((String) o).startsWith("/")) {
            return mUrl + ((String) o).substring(1);
        }
        if (o instanceof JSONArray) {
            JSONArray copy = new JSONArray();
            for (int i = 0; i < ((JSONArray) o).length(); i++) {
                copy.put(abs(((JSONArray) o).get(i)));
            }
            return copy;
        }
        if (o instanceof JSONObject) {
            JSONObject copy = new JSONObject();
            for (Iterator<String> keys = ((JSONObject) o).keys(); keys.hasNext(); ) {
                String key = keys.next();
                copy.put(key, abs(((JSONObject) o).get(key)));
            }
            return copy;
        }
        return o;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        ArrayList<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    // Dates are seconds, "hoursAgo" before the server started
    private List<JSONObject> byAge(List<JSONObject> items, final boolean oldestFirst) throws JSONException {
        for (JSONObject o : items) {
            o.put("date", mStart - o.getLong("hoursAgo") * 3600);
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(a.optLong("date"), b.optLong("date"));
                return oldestFirst ? c : -c;
            }
        });
        return items;
    }

    private static Map<String, String> form(String s) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static Map<String, String> cookies(String header) {
        HashMap<String, String> cookies = new HashMap<>();
        for (String pair : header == null ? new String[0] : header.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return cookies;
    }

    // The bytes of the part with the given name
    private static byte[] multipart(byte[] body, String type, String name) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String part : new String(body, LATIN1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
                return part.substring(head + 4, Math.max(head + 4, part.lastIndexOf("\r\n"))).getBytes(LATIN1);
            }
        }
        return null;
    }

    // A 64x64 PNG of one colour taken from the name
    private static byte[] png(String name) throws IOException {
        int size = 64, rgb = name.hashCode() | 0x404040;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * (1 + size * 3) + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] data = new byte[raw.length + 64];
        int length = deflater.deflate(data);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        out.write(chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array()));
        out.write(chunk("IDAT", Arrays.copyOf(data, length)));
        out.write(chunk("IEND", new byte[0]));
        return out.toByteArray();
    }

    // An ISO media file of an ftyp box and an mdat box holding the name: no tracks, nothing to decode
    private static byte[] mp4(String name) throws IOException {
        byte[] data = name.getBytes(UTF8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ByteBuffer.allocate(24).putInt(24).put("ftypisom".getBytes(LATIN1)).putInt(512)
                .put("isommp41".getBytes(LATIN1)).array());
        out.write(ByteBuffer.allocate(8 + data.length).putInt(8 + data.length).put("mdat".getBytes(LATIN1)).put(data).array());
        return out.toByteArray();
    }

    private static byte[] chunk(String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(LATIN1));
        crc.update(data);
        return ByteBuffer.allocate(12 + data.length).putInt(data.length).put(type.getBytes(LATIN1)).put(data)
                .putInt((int) crc.getValue()).array();
    }

    private static byte[] readSeed(String path) throws IOException {
        File file = new File(path);
        InputStream in = file.isFile() ? new FileInputStream(file) : BackendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new FileNotFoundException(path);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // One line up to LF, without the line end; "" at the end of the stream
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), LATIN1);
    }
}

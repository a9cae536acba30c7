package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend's state: users, tokens, books and the other data files, loaded once at start and
 * kept in memory. Handlers run one at a time (Backend locks the store), so nothing here locks.
 */
final class Store {

    /** What a token stands for. */
    static final class Session {
        final User user;
        final int loginType;

        Session(User user, int loginType) {
            this.user = user;
            this.loginType = loginType;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final File dataDir;
    /** The backend's own address; absolute URLs in answers start with it. */
    String base;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> tokens = new HashMap<>();
    final Map<Integer, JSONObject> books = new LinkedHashMap<>();
    JSONArray classify;
    JSONArray banners;
    JSONObject notices;
    JSONObject settings;
    /** cli-uniqid to its logins, newest first: {time, loginType, userId, password}. */
    final Map<String, List<JSONObject>> loginHistory = new HashMap<>();
    /** Analytics events received on /track, in arrival order. */
    final List<JSONObject> events = new ArrayList<>();
    /** Kept reports by kind (event, statistics, feedback, ...): the params of each call, oldest first. */
    final Map<String, List<JSONObject>> logs = new HashMap<>();

    private Store(File dataDir) {
        this.dataDir = dataDir;
    }

    static Store load(File dir) throws IOException {
        Store store = new Store(dir);
        try {
            JSONArray users = new JSONArray(read(dir, "users.json"));
            for (int i = 0; i < users.length(); i++) {
                JSONObject json = users.getJSONObject(i);
                User user = User.fromJson(json);
                store.users.put(user.id, user);
                JSONArray tokens = json.optJSONArray("tokens");
                for (int t = 0; tokens != null && t < tokens.length(); t++) {
                    store.tokens.put(tokens.getString(t), new Session(user, 0));
                }
            }
            JSONArray books = new JSONArray(read(dir, "books.json"));
            for (int i = 0; i < books.length(); i++) {
                store.books.put(books.getJSONObject(i).getInt("novelID"), books.getJSONObject(i));
            }
            store.classify = new JSONArray(read(dir, "classify.json"));
            store.banners = new JSONArray(read(dir, "banners.json"));
            store.notices = new JSONObject(read(dir, "notices.json"));
            store.settings = new JSONObject(read(dir, "settings.json"));
        } catch (JSONException e) {
            throw new IOException("bad data in " + dir + ": " + e.getMessage(), e);
        }
        return store;
    }

    private static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** An absolute URL for a file under data/files; URLs already absolute are kept. */
    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return base + "/files/" + path;
    }

    User user(int id) {
        return users.get(id);
    }

    User userByCode(String code) {
        for (User user : users.values()) {
            if (user.codes.contains(code)) {
                return user;
            }
        }
        return null;
    }

    User userByToken(String token) {
        Session session = token == null || token.isEmpty() ? null : tokens.get(token);
        return session == null ? null : session.user;
    }

    /** A new user with the next numeric id and a generated password. */
    User newUser() {
        int id = 10000;
        for (Integer known : users.keySet()) {
            id = Math.max(id, known);
        }
        User user = new User(id + 1, randomHex(4));
        users.put(user.id, user);
        return user;
    }

    /** A new random token for the user. */
    String issueToken(User user, int loginType) {
        String token = randomHex(16);
        tokens.put(token, new Session(user, loginType));
        return token;
    }

    /** Adds a login of the device; the same user and type logging in again moves to the top. */
    void recordLogin(String device, User user, int loginType) throws JSONException {
        List<JSONObject> list = loginHistory.computeIfAbsent(device, k -> new ArrayList<>());
        list.removeIf(e -> e.optInt("userId") == user.id && e.optInt("loginType") == loginType);
        list.add(0, new JSONObject()
                .put("time", now())
                .put("loginType", loginType)
                .put("userId", user.id)
                .put("password", ""));
    }

    /** Keeps the call's params (and the caller's id, when logged in) under the kind. */
    JSONObject log(String kind, Call call) throws JSONException {
        JSONObject entry = new JSONObject(call.params);
        User user = call.userOrNull();
        if (user != null) {
            entry.put("userId", user.id);
        }
        logs.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
        return entry;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}

package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Invites and party (referral) ids, answered as {code, msg, data} and
 * {code, msg, bindId}. The codes, rules, texts, seeded records and parties come from
 * data/invites.json; bindings made by the calls live in memory.
 */
final class InviteApi {
    private static final int PAGE_SIZE = 10;

    private final Store store;
    private final JSONObject data;
    /** userId to the user's own invite code, and back. */
    private final Map<Integer, String> codes = new HashMap<>();
    private final Map<String, Integer> owners = new HashMap<>();
    /** Inviter's userId to the friends who entered the code, newest last: {userId, successTime}. */
    private final Map<Integer, List<JSONObject>> records = new HashMap<>();
    /** Invited userId to the inviter's userId. */
    private final Map<Integer, Integer> invitedBy = new HashMap<>();
    /** userId to the party id bound, and party id to the users bound to it. */
    private final Map<Integer, Integer> partyOf = new HashMap<>();
    private final Map<Integer, Integer> partyUsers = new HashMap<>();

    InviteApi(Store store) throws IOException {
        this.store = store;
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(store.dataDir, "invites.json").toPath()), StandardCharsets.UTF_8));
            JSONObject seeded = data.getJSONObject("codes");
            for (Iterator<String> it = seeded.keys(); it.hasNext(); ) {
                String id = it.next();
                code(Integer.parseInt(id), seeded.getString(id));
            }
            JSONObject seededRecords = data.getJSONObject("records");
            for (Iterator<String> it = seededRecords.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONArray list = seededRecords.getJSONArray(id);
                for (int i = 0; i < list.length(); i++) {
                    records(Integer.parseInt(id)).add(list.getJSONObject(i));
                }
            }
            JSONArray parties = data.getJSONArray("parties");
            for (int i = 0; i < parties.length(); i++) {
                partyUsers.put(parties.getJSONObject(i).getInt("id"), parties.getJSONObject(i).optInt("bound"));
            }
        } catch (JSONException e) {
            throw new IOException("bad invites.json: " + e.getMessage(), e);
        }
    }

    void register(Backend backend) {
        backend.on("GET", "/api/activity/inviteUser", this::invite);
        backend.on("GET", "/api/activity/inviteUser/broadcast", this::broadcast);
        backend.on("GET", "/api/activity/inviteUser/record", this::record);
        backend.on("GET", "/api/activity/inviteUser/bind", call -> bindState(call.user(), 0, ""));
        backend.on("POST", "/api/activity/inviteUser/bind", this::bind);
        backend.on("GET", "/api/user/bind/party", call -> party(call.user(), 0, ""));
        backend.on("POST", "/api/user/bind/party", this::bindParty);
        backend.on("GET", "/api/user/bind/party/check", call -> party(call.user(), checkParty(call), ""));
    }

    private void code(int userId, String code) {
        codes.put(userId, code);
        owners.put(code.toUpperCase(Locale.ROOT), userId);
    }

    /** The user's code; a user without one gets "U" and the id. */
    private String codeOf(User user) {
        if (!codes.containsKey(user.id)) {
            code(user.id, "U" + user.id);
        }
        return codes.get(user.id);
    }

    private List<JSONObject> records(int userId) {
        return records.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** The invite endpoints' shape: {code, msg, data}. */
    private JSONObject answer(int code, String msg, JSONObject body) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", body);
    }

    private int open() {
        return data.optBoolean("enabled") ? 0 : 1;
    }

    private JSONObject invite(Call call) throws JSONException {
        User user = call.user();
        String code = codeOf(user);
        int count = records(user.id).size();
        return answer(open(), open() == 0 ? "" : data.optString("closedText"), new JSONObject()
                .put("inviteCount", count)
                .put("inviteCoin", count * data.optInt("inviteCoin"))
                .put("inviteCode", code)
                .put("rule", data.optString("rule"))
                .put("shareText", String.format(Locale.ROOT, data.optString("shareText"), code)));
    }

    /** code 2 when there is nothing to scroll. */
    private JSONObject broadcast(Call call) throws JSONException {
        call.user();
        JSONArray list = data.optJSONArray("broadcast");
        boolean empty = list == null || list.length() == 0;
        return answer(empty ? 2 : 0, "", new JSONObject().put("list", empty ? new JSONArray() : list));
    }

    /** The friends who entered the user's code, newest first, PAGE_SIZE a page from page 0. */
    private JSONObject record(Call call) throws JSONException {
        User user = call.user();
        int page = call.intParam("page", 0);
        List<JSONObject> list = records(user.id);
        JSONArray out = new JSONArray();
        for (int i = list.size() - 1 - page * PAGE_SIZE, n = 0; i >= 0 && n < PAGE_SIZE; i--, n++) {
            long time = list.get(i).getLong("successTime");
            out.put(new JSONObject()
                    .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(time * 1000)))
                    .put("userId", list.get(i).getInt("userId"))
                    .put("successTime", time));
        }
        return answer(open(), "", new JSONObject().put("records", out));
    }

    private JSONObject bindState(User user, int code, String msg) throws JSONException {
        return answer(code, msg, new JSONObject()
                .put("isBind", invitedBy.containsKey(user.id))
                .put("rule", data.optString("bindRule"))
                .put("bindText", data.optString("bindText")));
    }

    /**
     * Binds a friend's code once: the user gets bindCoin, the friend a record and, when known,
     * inviteCoin. Refused: an unknown code (1), the user's own (2), a second bind (3).
     */
    private JSONObject bind(Call call) throws JSONException {
        User user = call.user();
        Integer inviter = owners.get(call.required("shareCode").trim().toUpperCase(Locale.ROOT));
        if (invitedBy.containsKey(user.id)) {
            return bindState(user, 3, data.optString("repeatText"));
        }
        if (inviter == null) {
            return bindState(user, 1, data.optString("unknownText"));
        }
        if (inviter == user.id) {
            return bindState(user, 2, data.optString("ownText"));
        }
        invitedBy.put(user.id, inviter);
        user.coins(data.optInt("bindCoin"), data.optString("bindCoinText"));
        records(inviter).add(new JSONObject().put("userId", user.id).put("successTime", Store.now()));
        User friend = store.user(inviter);
        if (friend != null) {
            friend.coins(data.optInt("inviteCoin"), data.optString("inviteCoinText"));
        }
        return bindState(user, 0, data.optString("boundText"));
    }

    /** The user's bound party id (0 for none); code -2 when the party event is over. */
    private JSONObject party(User user, int code, String msg) throws JSONException {
        boolean over = !data.optBoolean("partyOpen");
        return new JSONObject()
                .put("bindId", partyOf.getOrDefault(user.id, 0))
                .put("code", over ? -2 : code)
                .put("msg", over ? data.optString("closedText") : msg);
    }

    /** 0 when the user may bind the id: 1 unknown id, 2 the party is full, 3 the user has one. */
    private int checkParty(Call call) {
        int id = call.intParam("bindId", 0);
        if (partyOf.containsKey(call.user().id)) {
            return 3;
        }
        JSONArray parties = data.optJSONArray("parties");
        for (int i = 0; parties != null && i < parties.length(); i++) {
            JSONObject party = parties.optJSONObject(i);
            if (party.optInt("id") == id) {
                return partyUsers.get(id) >= party.optInt("cap") ? 2 : 0;
            }
        }
        return 1;
    }

    private JSONObject bindParty(Call call) throws JSONException {
        User user = call.user();
        int result = checkParty(call);
        if (result == 0 && data.optBoolean("partyOpen")) {
            int id = call.intParam("bindId", 0);
            partyOf.put(user.id, id);
            partyUsers.merge(id, 1, Integer::sum);
        }
        return party(user, result, "");
    }
}

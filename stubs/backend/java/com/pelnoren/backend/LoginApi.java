package com.pelnoren.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Login and account. */
final class LoginApi {
    /** Login types of the device history. */
    static final int DEVICE = 0, PASSWORD = 1, GOOGLE = 2;

    private final Store store;

    LoginApi(Store store) {
        this.store = store;
    }

    void register(Backend backend) {
        backend.on("PUT", "/api/login", this::login);
        backend.on("DELETE", "/api/login", this::logout);
        backend.on("PUT", "/api/login/reg", this::reg);
        backend.on("PUT", "/api/login/account", this::account);
        backend.on("GET", "/api/login/history", this::history);
    }

    /** Finds or creates the user bound to the code and issues a token. */
    private JSONObject login(Call call) throws JSONException {
        String code = call.required("code");
        User user = store.userByCode(code);
        boolean isNew = user == null;
        if (isNew) {
            user = store.newUser();
            user.codes.add(code);
        }
        int type = call.param("email").isEmpty() ? DEVICE : GOOGLE;
        store.recordLogin(call.device(), user, type);
        return start(user, type)
                .put("isNewUser", isNew ? 1 : 0);
    }

    private JSONObject logout(Call call) throws JSONException {
        User user = call.user();
        Store.Session session = store.tokens.remove(call.header("authorize-token"));
        return new JSONObject()
                .put("isDeviceLogin", session.loginType == DEVICE)
                .put("userId", user.id)
                .put("password", user.password);
    }

    /** A new account with a numeric id and a generated password; it logs in through /account. */
    private JSONObject reg(Call call) throws JSONException {
        call.required("code");
        User user = store.newUser();
        return new JSONObject()
                .put("userID", String.valueOf(user.id))
                .put("password", user.password)
                .put("preferenceNovel", user.preferenceNovel)
                .put("jumpTo", store.settings.optJSONObject("jumpTo"));
    }

    /** status 0 ok (with a token), 1 unknown id, 2 wrong password; isNewUser 1 on the account's first login. */
    private JSONObject account(Call call) throws JSONException {
        User user = null;
        try {
            user = store.user(Integer.parseInt(call.param("userID").trim()));
        } catch (NumberFormatException ignored) {
        }
        if (user == null) {
            return new JSONObject().put("status", 1);
        }
        if (!user.password.equals(call.param("password"))) {
            return new JSONObject().put("status", 2);
        }
        User account = user;
        boolean first = store.tokens.values().stream().noneMatch(s -> s.user == account);
        store.recordLogin(call.device(), user, PASSWORD);
        return start(user, PASSWORD)
                .put("status", 0)
                .put("isNewUser", first ? 1 : 0);
    }

    /**
     * The device's logins, newest first. Password logins (type 1) are left out: the app decrypts
     * their password with AppConfig.SECRET_KEY(), a placeholder too short for its own
     * substring(0, 16), so tapping one would crash.
     */
    private JSONObject history(Call call) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> logins = store.loginHistory.get(call.device());
        if (logins != null) {
            for (JSONObject login : logins) {
                if (login.optInt("loginType") != PASSWORD) {
                    list.put(login);
                }
            }
        }
        return new JSONObject().put("loginList", list);
    }

    /** The answer of a successful login: a new token, the user and where Home opens. */
    private JSONObject start(User user, int type) throws JSONException {
        return new JSONObject()
                .put("authorizeToken", store.issueToken(user, type))
                .put("userID", String.valueOf(user.id))
                .put("preferenceNovel", user.preferenceNovel)
                .put("jumpTo", store.settings.optJSONObject("jumpTo"));
    }
}

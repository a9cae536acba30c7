package party.analytics.android.sdk.autotrack;

import android.content.Context;

import org.json.JSONObject;

/**
 * Builds login and logout event payloads, taking the network state from the given context.
 */
public final class LoginEventHelper extends AbstractJsonBuilder<LoginEventHelper> {

    private final Context mContext;

    public LoginEventHelper(Context context) {
        mContext = context;
    }

    /**
     * Same steps as logout except the login-specific entry.
     */
    public JSONObject buildLoginData(String userId) {
        JSONObject data;
        try {
            // Writes into a copy of the inherited json object, so another build on the same
            // instance starts from the same base.
            data = new JSONObject(json.toString());
            // EventType
            putType(data);
            // Method
            putMethod(data, "code");
            // EventOfLogin
            putEventOfLogin(data, userId);
            // Network
            putNetwork(data, mContext);
            // TimeZoneOffset
            putTimezoneOffset(data);
            // context
            putContext(data);
        } catch (Exception e) {
            // Any failure while filling returns null instead of partial data, so callers must
            // check for null.
            data = null;
        }
        return data;
    }

    public JSONObject buildLogoutData(String userId) {
        JSONObject data;
        try {
            data = new JSONObject(json.toString());
            // EventType
            putType(data);
            // Method
            putMethod(data, "code");
            // EventOfLogout
            putEventOfLogout(data, userId);
            // Network
            putNetwork(data, mContext);
            // TimeZoneOffset
            putTimezoneOffset(data);
            // context
            putContext(data);
        } catch (Exception e) {
            data = null;
        }
        return data;
    }

}

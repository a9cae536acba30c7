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
            // Writes into the inherited json object rather than a new one, so another build on the
            // same instance adds to that same object.
            data = json;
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
            data = json;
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

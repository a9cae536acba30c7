/*
 * Gathers the user id, app key and SDK version through chained setters and merges them with the
 * package name and OS version into a flat string map of settings.
 */
package party.analytics.android.sdk.autotrack;

import java.util.HashMap;

import party.analytics.android.sdk.Env;

public  final class ConfigBuilder extends AbstractJsonBuilder<ConfigBuilder> {

    private String userId;
    private String appKey;
    private String version;

    /**
     * "service" holds the app key and "appId" holds the package name. A setter that was never
     * called leaves its value null. If an exception occurs, the map is returned with whatever
     * entries were put before it.
     */
    public HashMap<String,String> buildMap(){
        HashMap<String,String> configs = new HashMap<>();
        try{
            configs.put("userId", userId);
            configs.put("appId", Env.getPackageName());
            configs.put("service", appKey);
            configs.put("os", "android");
            configs.put("osVersion", String.valueOf(Env.getOperatingSystemVersionCode()));
            configs.put("sdkVersion", version);
        }catch (Exception e){

        }
        return configs;
    }

    public ConfigBuilder setUserId(String userId) {
        // A null input becomes "" and any other input is trimmed. The two setters below follow the
        // same rule.
        this.userId = userId == null ? "" : userId.trim();
        return this;
    }

    public ConfigBuilder setAppKey(String appKey) {
        this.appKey = appKey == null ? "" : appKey.trim();
        return this;
    }

    public ConfigBuilder setSdkVersion(String version) {
        this.version = version == null ? "" : version.trim();
        return this;
    }
}

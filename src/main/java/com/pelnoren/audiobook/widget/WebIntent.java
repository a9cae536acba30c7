/*
 * Turns a link string into an Android Intent and launches it. Builder holds the context, the raw
 * data and flags for where the link came from. buildIntent reads data as JSON with url and target
 * keys, either directly or as Base64 after an app-scheme prefix for web links; if no JSON object
 * results, it treats data as a raw URI. show then decides what happens: links are skipped when the
 * app status config disables hyperlinks, logged-in users go straight to the target, and logged-out
 * users are sent to login unless the target is an external browser.
 */
package com.pelnoren.audiobook.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.FileUriExposedException;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.AppStatusConfig;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.BookDetailActivity;
import com.pelnoren.audiobook.controller.activity.BookDetailV2Activity;
import com.pelnoren.audiobook.controller.activity.BookListDetailsActivity;
import com.pelnoren.audiobook.controller.activity.LoginActivity;
import com.pelnoren.audiobook.controller.activity.MainWebActivity;
import com.pelnoren.audiobook.controller.activity.VipActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.controller.activity.user.UserFeedbackActivity;
import com.pelnoren.audiobook.model.MultiLanguageString;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebIntent {

    private static final String SCHEME_NAME = "gushihui";
    protected static final String TARGET_APP = "app";
    protected static final String TARGET_EXPLORER = "explorer";
    private static final String WEB_INTENT_FLAG_SPECIAL_ASYNC = "xParty";
    private static final String BOOK_DES = "novelInfo";
    private static final String HOME_PAGE = "recommend";
    private static final String USER_GOLD = "paymentCoin";
    private static final String USER_VIP = "vipPage";
    private static final String USER_FEEDBACK = "feedback";
    private static final String TARGET_WEB_VIEW = "webview";
    private static final String KEY_URL = "url";
    private static final String KEY_DATA = "data";
    private static final String KEY_TARGET = "target";
    /**
     * Matches the app scheme and host followed by "/", ignoring case; hasSupportLink uses it to
     * decide whether a web link is an in-app link.
     */
    private static final Pattern SCHEME_APP_PATTERN = Pattern.compile(String.format(Locale.ENGLISH, "^%1$s://%2$s/", SCHEME_NAME, "com.lincoln.noveller"), Pattern.CASE_INSENSITIVE);
    /**
     * The same prefix, but "?" after the host is accepted too; getData strips this prefix to reach
     * the encoded payload.
     */
    private static final Pattern SCHEME_WEB_PATTERN = Pattern.compile(String.format(Locale.ENGLISH, "^%1$s://%2$s[/?]", SCHEME_NAME, "com.lincoln.noveller"), Pattern.CASE_INSENSITIVE);
    private final Builder builder;

    private WebIntent(Builder builder) {
        this.builder = builder;
    }


    public Boolean show() {
        AppStatusConfig appStatusConfig=BaseApplication.getAppStatusConfig();
        // A missing status config does not block links; only an explicit doHyperLink of false
        // does, and show then reports true as if the link were handled.
        if(appStatusConfig!= null && !appStatusConfig.doHyperLink()){
            return true;
        }
        Boolean result = false;
        // buildIntent also sets hasSupportLink as a side effect. Result values: false means no
        // intent could be built, null means an intent existed but could not be started, and true
        // means it was handled.
        Intent intent = builder.buildIntent();
        if (intent != null) {
            // 有跳转但未能成功打开时返回null
            result = null;
            if (BaseConfig.user().hasLogin()) {
                // 已登陆
                if (hasSpecialOrAsyncFlag(intent)) {
                    // An intent carrying a true WEB_INTENT_FLAG_SPECIAL_ASYNC extra counts as
                    // handled without being started.
                    result = true;
                } else if (show(intent)) {
                    result = true;
                }
            } else {
                // 未登陆
                if (builder.hasTargetExplorer()) {
                    if (show(intent)) {
                        result = true;
                    }
                } else {
                    // The raw data and web-link flag go to JumpModel before the login screen
                    // opens; the built intent itself is not started on this path.
                    JumpModel.setData(builder.data, builder.isFromWebLink);
                    if (show(builder.buildLoginIntent())) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    private Boolean show(Intent intent) {
        return show(intent, null);
    }

    /**
     * With a login intent, startActivities puts it on top of the action intent, so login shows
     * first and the action screen lies underneath. A non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK on the first intent.
     */
    private Boolean show(Intent actionIntent, Intent loginIntent) {
        boolean result = true;
        try {
            if (loginIntent != null) {
                if (!(builder.context instanceof Activity)) {
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                builder.context.startActivities(new Intent[]{actionIntent, loginIntent});
            } else {
                builder.context.startActivity(actionIntent);
            }
        } catch(ActivityNotFoundException e) {
            // A missing handler and any other start failure both give false, which the public show
            // turns into null.
            result = false;
        } catch(Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (e instanceof FileUriExposedException) {
                }
            }
            result = false;
        }
        return result;
    }

    private boolean hasSpecialOrAsyncFlag(Intent intent) {
        if (intent != null) {
            return intent.getBooleanExtra(WEB_INTENT_FLAG_SPECIAL_ASYNC, false);
        }
        else {
            return false;
        }
    }



    /**
     * Meaningful only after show has run, because buildIntent is the only code that sets the
     * field.
     */
    public boolean hasSupportLink() {
        return builder.hasSupportLink;
    }

    /**
     * Collects the launch context, the raw data and origin flags; the origin flags only choose the
     * source extra and whether a new task is forced.
     */
    public static class Builder {

        private final Context context;
        private String data;
        private boolean isFromWebLink = false;
        private boolean isToPelnoRenActivity = false;
        private boolean hasSupportLink = false;
        private boolean isFromBanner;
        private boolean isPersonalMessage;
        private boolean isSystemMessage;
        private boolean isFloatWindow;
        private boolean isPush;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFromWebLink(boolean fromWebLink) {
            isFromWebLink = fromWebLink;
            return this;
        }

        public Builder isBanner(boolean fromBanner) {
            isFromBanner = fromBanner;
            return this;
        }

        public Builder isPersonal(boolean personMessage) {
            isPersonalMessage = personMessage;
            return this;
        }

        public Builder isSystem(boolean systemMessage) {
            isSystemMessage = systemMessage;
            return this;
        }

        public Builder isFloatWindow(boolean floatWindow) {
            isFloatWindow = floatWindow;
            return this;
        }

        public Builder isPush(boolean isPush) {
            this.isPush = isPush;
            return this;
        }

        public WebIntent build() {
            return new WebIntent(this);
        }


        /**
         * 网页链接是否为app scheme
         */
        private boolean hasSupportLink() {
            // The string must begin with the scheme, host and "/". Any other web link, and any
            // data not marked as coming from a web link, is not an app link.
            if (isFromWebLink) {
                if(TextUtils.isEmpty(data)) {
                    return false;
                }
                Matcher matcher = SCHEME_APP_PATTERN.matcher(data);
                return matcher.find();
            } else {
                return false;
            }
        }

        public JSONObject getData() {
            // For web links only the part after the scheme prefix is used, and a web link without
            // that prefix gives null. Other sources use data whole. The payload is Base64-decoded
            // and parsed as JSON. If decoding throws or yields no JSON object, the undecoded
            // string itself is parsed, so plain JSON data also works.
            JSONObject dataJson = null;
            // 首先获取得到原始的数据（base64）
            String base64Data = null;
            if (isFromWebLink) {
                if (TextUtils.isEmpty(data)) {
                    return null;
                }
                // 拿到base64内容
                Matcher matcher = SCHEME_WEB_PATTERN.matcher(data);
                boolean found = matcher.find();
                if (found) {
                    // replaceFirst removes just the matched prefix, so "<prefix>/abc" leaves
                    // "abc".
                    base64Data = matcher.replaceFirst("");
                }
            } else {
                base64Data = data;
            }
            // 解析并得到json对象，解码失败时按原始内容解析
            if (!TextUtils.isEmpty(base64Data)) {
                String jsonData = null;
                try {
                    // Malformed Base64 throws IllegalArgumentException, which leaves jsonData
                    // null; the bytes become text in the platform default charset.
                    byte[] intentData = Base64.decode(base64Data, Base64.DEFAULT);
                    jsonData = new String(intentData);
                } catch (IllegalArgumentException e) {
                    // no-op.
                } finally {
                    // finally runs whether or not decoding succeeded, so the raw-string fallback
                    // is tried whenever the decoded text yields no object.
                    dataJson = !TextUtils.isEmpty(jsonData) ? JsonUtils.getJSONObject(jsonData) : null;
                    if (dataJson == null) {
                        dataJson = JsonUtils.getJSONObject(base64Data);
                    }
                }
            }
        return dataJson;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        /**
         * The answer is computed on the first call and never cleared, so a later setData does not
         * change it.
         */
        private Boolean mTargetExplorer = null;
        public boolean hasTargetExplorer() {
            if (mTargetExplorer == null) {
                mTargetExplorer = false;
                JSONObject dataJson = getData();
                if (dataJson != null) {
                    String url = dataJson.optString(KEY_URL);
                    String target = dataJson.optString(KEY_TARGET);
                    // An explorer target also needs an http or https url; URLUtil.isNetworkUrl
                    // rejects other schemes and empty strings.
                    if (TARGET_EXPLORER.equalsIgnoreCase(target)) {
                        boolean urlValid = URLUtil.isNetworkUrl(url);
                        if (urlValid) {
                            mTargetExplorer = true;
                        }
                    }
                }
            }
            return mTargetExplorer;
        }

        private Intent buildIntent() {
            // With JSON, target picks the route and url holds either a page key or an address.
            // Without JSON, data itself is treated as a URI. Returns null when nothing fits, such
            // as JSON with no target, or a bare http or https link.
            Intent intent = null;
            JSONObject dataJson = getData();
            if (dataJson != null) {
                String url = dataJson.optString(KEY_URL);
                String target = dataJson.optString(KEY_TARGET);
                if (!TextUtils.isEmpty(target)) {
                    Uri uri = null;
                    if (!TextUtils.isEmpty(url)) {
                        try {
                            uri = Uri.parse(url);
                        } catch (Exception e) {
                            // no-op.
                        }
                    }
                    if (TARGET_APP.equalsIgnoreCase(target)) {
                        // For app targets the url field carries the page key, not an address.
                        intent = getAppTargetIntent(url, dataJson);
                    } else if(uri != null) {
                        if (TARGET_WEB_VIEW.equalsIgnoreCase(target)) {
                            String scheme = uri.getScheme();
                            // A webview target needs a scheme, so a relative url such as
                            // "page.html" builds no intent.
                            if (!TextUtils.isEmpty(scheme)) {
                                intent = new Intent(context, MainWebActivity.class);
                                intent.putExtra("url", url);
                                if (isFromBanner){
                                    intent.putExtra("isBanner",true);
                                }

                                // Launches from web links always get a new task; otherwise only
                                // non-Activity contexts need one.
                                if (isFromWebLink || !(context instanceof Activity)) {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                            }
                        } else {
                            if (TARGET_EXPLORER.equalsIgnoreCase(target)) {
                                intent = createExplorerIntent(context, uri);
                            }
                        }
                    }
                }
            } else {
                if (hasSupportLink()) {
                    // Recorded so WebIntent.hasSupportLink can report that the link used the
                    // in-app scheme.
                    hasSupportLink = true;
                    Uri uri = null;
                    try {
                        uri = Uri.parse(data);
                    } catch(Exception e) {
                        // no-op.
                    }
                    if (uri != null) {
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                    }
                } else if (!URLUtil.isNetworkUrl(data)) {
                    Uri uri = null;
                    try {
                        uri = Uri.parse(data);
                    } catch(Exception e) {
                        // no-op.
                    }
                    if (uri != null
                            && !TextUtils.isEmpty(uri.getScheme())
                            && !(TextUtils.equals(uri.getScheme(), "file") && !TextUtils.isEmpty(uri.getPath()) && uri.getPath().startsWith("/android_asset/p/"))) {
                        // An intent-scheme store link becomes its parsed intent; anything else
                        // becomes a plain VIEW of the URI.
                        intent = attemptBuildGooglePlayStoreIntent(uri);
                        if (intent == null) {
                            intent = new Intent(Intent.ACTION_VIEW, uri);
                        }
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
            }
            return intent;
        }


        /**
         * 带Google Play商店链接的intent scheme，解析为对应的Intent
         */
        private Intent attemptBuildGooglePlayStoreIntent(Uri uri) {
            // Applies only to intent: URIs whose link query parameter is an https store
            // app-details URL. The whole data string, not uri, is then parsed into an Intent.
            Intent intent = null;
            if (uri != null) {
                try {
                    if (TextUtils.equals(uri.getScheme(), "intent")) {
                        // getQueryParameter throws for opaque URIs such as "intent:abc"; the catch
                        // below turns that into a null result.
                        String link = uri.getQueryParameter("link");
                        if (URLUtil.isNetworkUrl(link) && link.startsWith("https://play.google.com/store/apps/details?id=")) {
                            // parseUri is used from API 22; older releases use getIntentOld.
                            if (Build.VERSION.SDK_INT >= 22) {
                                intent = Intent.parseUri(data, 0);
                            } else {
                                intent = Intent.getIntentOld(data);
                            }
                            if (intent != null) {
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                // Clearing the component and selector and removing the URI grant
                                // flags leaves an implicit browsable intent that cannot name a
                                // specific component or pass URI access.
                                intent.setComponent(null);
                                intent.setSelector(null);
                                intent.setFlags(intent.getFlags()
                                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                            }
                        }
                    }
                } catch (Exception e) {
                    // no-op.
                }
            }
            return intent;
        }


        private Intent getAppTargetIntent(String key, JSONObject dataJson) {
            // The key is compared case-insensitively with BOOK_DES, USER_GOLD, USER_VIP, HOME_PAGE
            // and USER_FEEDBACK. An empty key or a null dataJson gives null.
            Intent intent = null;
            // 关键词目前是大小写不敏感的
            if (!TextUtils.isEmpty(key) && dataJson != null) {
                try {
                    isToPelnoRenActivity = false;
                    // The first true origin flag picks source, in the order below. For example,
                    // with both isFromBanner and isPush set, source is "banner"; with none set it
                    // stays empty.
                    String source = "";
                    if (isFromBanner) {
                        source = "banner";
                    }else if (isFromWebLink) {
                        source = "webpage";
                    }else if (isPersonalMessage){
                        source = "userNotice";
                    }else if (isSystemMessage){
                        source = "systemNotice";
                    }else if (isFloatWindow){
                        source = "floatWindow";
                    }else if (isPush){
                        source = "pushNotice";
                    }
                    if (BOOK_DES.equalsIgnoreCase(key)) {
                        JSONObject jsonObj = dataJson.optJSONObject(KEY_DATA);
                        // Without a data object no intent is built, and show then returns false.
                        if (jsonObj != null) {
                            int type = jsonObj.optInt("type");
                            // optInt gives 0 for a missing type, so a missing type opens
                            // BookDetailActivity; other types depend on isEnglishVersion.
                            if (type == 0) {
                                intent = new Intent(context, BookDetailActivity.class);
                            } else {
                                intent = new Intent(context, AppConfig.isEnglishVersion()? BookDetailActivity.class : BookDetailV2Activity.class);
                            }
                            String id = jsonObj.optString("nId");
                            if (!TextUtils.isEmpty(id)) {
                                intent.putExtra("book_id", id);
                            }
                            intent.putExtra("source", source);
                            intent.putExtra("type", type);
                        }
                    } else if (USER_GOLD.equalsIgnoreCase(key)) {
                        intent = new Intent(context, GoldenRechargeActivity.class);
                    } else if (USER_VIP.equalsIgnoreCase(key)){
                        intent = new Intent(context, VipActivity.class);
                        intent.putExtra("source",source);
                    }
                    else if (HOME_PAGE.equalsIgnoreCase(key)) {
                        JSONObject jsonObj = dataJson.optJSONObject(KEY_DATA);
                        intent = new Intent(context, BookListDetailsActivity.class);
                        if (jsonObj != null) {
                            // Missing fields default to 0 and "", and category is sent as a
                            // string, so 3 becomes "3".
                            int rId       = jsonObj.optInt("rId");
                            String title  = jsonObj.optString("title");
                            int category = jsonObj.optInt("category");
                            intent.putExtra(BookListDetailsActivity.RECOMMEND_ID, rId);
                            intent.putExtra(BookListDetailsActivity.TITLE_NAME, MultiLanguageString.buildMultiLanguageByString(title));
                            intent.putExtra("category",String.valueOf(category));
                        }
                    } else if (USER_FEEDBACK.equalsIgnoreCase(key)) {
                        intent = new Intent(context, UserFeedbackActivity.class);
                    } else {
                        // 仅当当前线程为主线程时才提示该级别的错误
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            ToastUtils.showText(R.string.hyperlink_not_supported);
                        }
                    }
                } catch (Exception e) {
                    // Any exception is only logged; an intent created before the failure is still
                    // returned.
                    LogUtil.d("WebIntent","----超链参数缺失");
                }
                if (intent != null) {
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                }
            }
            return intent;
        }

        public static Intent createExplorerIntent(Context context, Uri uri) {
            // Builds a generic browsable VIEW intent, then checks at most the first 10 activities
            // that resolve it for one that looks like a browser. The first match with a launch
            // intent becomes an explicit target in a new task; if none matches, the generic intent
            // is returned.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setData(uri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                List<ResolveInfo> resolveList = pm.queryIntentActivities(intent, 0);
                if (CollectionUtils.isEmpty(resolveList)) {
                    // If no activity resolves, the generic intent is still returned with a new
                    // task, and starting it then fails inside show.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    int N = Math.min(resolveList.size(), 10);
                    for (int i = 0; i < N; i++) {
                        ResolveInfo resolveInfo = resolveList.get(i);
                        if (resolveInfo != null && resolveInfo.activityInfo != null && !TextUtils.isEmpty(resolveInfo.activityInfo.name)) {
                            String className = resolveInfo.activityInfo.name;
                            String packageName = resolveInfo.activityInfo.packageName;
                            // A resolver counts as a browser if it has the fixed package name
                            // checked here or its class name contains "Browser" or "browser".
                            if (TextUtils.equals(packageName, "com.android.chrome") || className.contains("Browser") || className.contains("browser")) {
                                // Packages without a launcher entry are passed over; otherwise the
                                // launch intent is redirected to the resolved class and the uri.
                                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                                if (launchIntent != null) {
                                    ComponentName cn = new ComponentName(packageName, className);
                                    launchIntent.setAction(Intent.ACTION_VIEW);
                                    launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    launchIntent.setComponent(cn);
                                    launchIntent.setData(uri);
                                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    return launchIntent;
                                }
                            }
                        }
                    }
                }
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        }

        Intent buildLoginIntent() {
            // Always gets a new task, since the caller's context may not be an Activity.
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }
}

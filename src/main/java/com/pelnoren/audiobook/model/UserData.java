/*
 * Wraps the invite, notice, preference, third-party binding and logout endpoints, one method per
 * request. Each method builds an HttpRequestBuilder call with its endpoint, HTTP method, loading
 * mode and parameters. The parsed JSON goes to the listener's success method; otherwise the error
 * code and message go to its failed method, and a null listener is skipped. Several success
 * handlers copy parsed values into instance fields before the listener receives those fields. A
 * response without the expected "data" object therefore repeats earlier stored values, or
 * defaults. Every request turns off the no-network dialog, and all except newUserPreference turn
 * off toasts.
 */
package com.pelnoren.audiobook.model;

import android.content.Context;
import android.text.TextUtils;

import com.airbnb.lottie.model.Anti;
import com.pelnoren.audiobook.app.analysis.BuglyManager;
import com.pelnoren.audiobook.app.http.request.HttpRequestBuilder;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserData {
    private int inviteCount;
    private int inviteCoin;
    /**
     * Invite rule text written by getInviteUserData. The bind call keeps its own rule in the
     * separate rule field.
     */
    private String rule1;
    private String rule;
    private String inviteCode;
    private String shareText;
    /**
     * Replaced only when a record response carries a "records" array, and null until the first
     * such response.
     */
    private List<UserInviteFriendInfo> userInviteFriendInfoList;
    /**
     * One list instance is reused for every broadcast response and handed straight to the
     * listener. A listener that keeps it sees later refills of the same object.
     */
    private final List<String> list = new ArrayList<>();
    private boolean isBind;
    private String bindText;


    /**
     * The invite values passed here are the field values as they stand after the response has been
     * applied.
     */
    public interface IInviteUserListen {
        void onInviteUserListenSuccess(int code, String msg, int inviteCount,int inviteCoin,String inviteCode,String rule,String shareText);

        void onInviteUserListenFailed(int errorCode, String errorMsg);
    }

    /**
     * Fetches invite statistics with an empty parameter map and the default loading mode.
     */
    public void getInviteUserData(Context context, IInviteUserListen iInviteUserListen) {
        Map<String, String> param = new HashMap<>();
        new HttpRequestBuilder(context)
                .interfaceName("/api/activity/inviteUser")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    int code = response.optInt("code");
                    String msg = response.optString("msg");
                    JSONObject data = response.optJSONObject("data");
                    // Without "data", the fields are left as an earlier call set them, or at
                    // 0/null. The listener still gets the success callback with the response code
                    // and message.
                    if (data != null) {
                        inviteCount = data.optInt("inviteCount");
                        inviteCoin = data.optInt("inviteCoin");
                        inviteCode = data.optString("inviteCode");
                        // The invite rule is stored in rule1, and rule1 is what fills the
                        // listener's rule argument.
                        rule1 = data.optString("rule");
                        shareText = data.optString("shareText");
                    }
                    if(iInviteUserListen != null){
                        iInviteUserListen.onInviteUserListenSuccess(code, msg, inviteCount, inviteCoin, inviteCode, rule1, shareText);
                    }
                })
                .httpRequestFailedListener((errorCode, errorMsg) -> {
                    if(iInviteUserListen != null){
                        iInviteUserListen.onInviteUserListenFailed(errorCode, errorMsg);
                    }
                })
                .build()
                .execute();
    }

    public interface IInviteUserBroadcastListen {
        void onInviteUserBroadcastSuccess(int code, String msg, List<String> list);
        void onInviteUserBroadcastFailed(int errorCode, String errorMsg);
    }

    /**
     * Refreshes the broadcast lines. The shared list is refilled only when the response code is
     * not 2 and "data" holds a non-empty "list" array.
     */
    public void getInviteUserBroadcast(Context context, IInviteUserBroadcastListen iInviteUserBroadcastListen) {
        Map<String, String> param = new HashMap<>();
        new HttpRequestBuilder(context)
                .interfaceName("/api/activity/inviteUser/broadcast")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    int code = response.optInt("code");
                    String msg = response.optString("msg");
                    // With code 2, "data" is not read at all, so the listener gets the previous
                    // lines together with that code.
                    if (code != 2){
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            JSONArray temList = data.optJSONArray("list");
                            if (temList != null && temList.length() > 0 ){
                                // Clearing happens after the non-empty check. An empty or missing
                                // array therefore keeps the lines from the last filled response
                                // instead of wiping them.
                                list.clear();
                                for (int i = 0; i < temList.length(); i++) {
                                    String friend = temList.optString(i);
                                    list.add(friend);
                                }
                            }
                        }
                    }
                    if(iInviteUserBroadcastListen != null){
                        iInviteUserBroadcastListen.onInviteUserBroadcastSuccess(code, msg, list);
                    }
                })
                .httpRequestFailedListener((errorCode, errorMsg) -> {
                    if(iInviteUserBroadcastListen != null){
                        iInviteUserBroadcastListen.onInviteUserBroadcastFailed(errorCode, errorMsg);
                    }
                })
                .build()
                .execute();
    }

    public interface IInviteUserRecordListen {
        void onInviteUserRecordSuccess(int code, String msg, List<UserInviteFriendInfo> records);
        void onInviteUserRecordFailed(int errorCode, String errorMsg);
    }

    /**
     * Requests one page of invite records. The page is sent as a string parameter, and
     * isShowLoading chooses between the default loading mode and no loading indicator.
     */
    public void getInviteUserRecord(Context context, int page, boolean isShowLoading, IInviteUserRecordListen iInviteUserRecordListen) {
        Map<String, String> param = new HashMap<>();
        param.put("page",String.valueOf(page));
        new HttpRequestBuilder(context)
                .interfaceName("/api/activity/inviteUser/record")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(param)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    int code = response.optInt("code");
                    String msg = response.optString("msg");
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        JSONArray records = data.optJSONArray("records");
                        if (records != null) {
                            // A fresh list is made for each response that has a "records" array,
                            // even an empty one, so pages never accumulate here. Without the
                            // array, the previous list, or null, reaches the listener.
                            userInviteFriendInfoList = new ArrayList<>();
                            if (records.length() > 0) {
                                for (int i = 0; i < records.length(); i++) {
                                    userInviteFriendInfoList.add(new UserInviteFriendInfo(records.optJSONObject(i)));
                                }
                            }
                        }
                    }
                    if(iInviteUserRecordListen != null){
                        iInviteUserRecordListen.onInviteUserRecordSuccess(code, msg, userInviteFriendInfoList);
                    }
                })
                .httpRequestFailedListener((errorCode, errorMsg) -> {
                    if(iInviteUserRecordListen != null){
                        iInviteUserRecordListen.onInviteUserRecordFailed(errorCode, errorMsg);
                    }
                })
                .build()
                .execute();
    }

    public interface IInviteUserBindCodeListen {
        void onInviteUserBindCodeSuccess(int code, String msg, boolean isBind,String rule,String bindText);
        void onInviteUserBindCodeFailed(int errorCode, String errorMsg);
    }

    /**
     * Queries or submits an invite binding. A null or empty shareCode sends a GET without that
     * parameter; any other value sends a POST that carries it.
     */
    public void setInviteUserBindCode(Context context,String shareCode, IInviteUserBindCodeListen iInviteUserBindCodeListen) {
        Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(shareCode)){
            param.put("shareCode",shareCode);
        }
        // The result of Anti().hasMechanic(context) is sent as isVirtual. If that call throws, the
        // exception goes to BuglyManager.report and the request still goes out without isVirtual.
        try {
            param.put("isVirtual", String.valueOf(new Anti().hasMechanic(context)));
        } catch (Exception e) {
            BuglyManager.report(e);
        }
        new HttpRequestBuilder(context)
                .interfaceName("/api/activity/inviteUser/bind")
                .httpMethodEnum(TextUtils.isEmpty(shareCode) ? HttpMethodEnum.GET : HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    int code = response.optInt("code");
                    String msg = response.optString("msg");
                    JSONObject data = response.optJSONObject("data");
                    // isBind, rule and bindText keep their earlier values, or false/null, when the
                    // response has no "data" object.
                    if (data != null) {
                        isBind = data.optBoolean("isBind");
                        rule = data.optString("rule");
                        bindText = data.optString("bindText");
                    }
                    if(iInviteUserBindCodeListen != null){
                        iInviteUserBindCodeListen.onInviteUserBindCodeSuccess(code, msg, isBind, rule, bindText);
                    }
                })
                .httpRequestFailedListener((errorCode, errorMsg) -> {
                    if(iInviteUserBindCodeListen != null){
                        iInviteUserBindCodeListen.onInviteUserBindCodeFailed(errorCode, errorMsg);
                    }
                })
                .build()
                .execute();
    }

    public interface IUserNoticeMessageListen {
        void onUserNoticeMessageSuccess(List<UserNoticeInfo> systemNotices,List<UserNoticeInfo> userNotices);

        void onUserNoticeMessageFailed(int errorCode, String errorMsg);
    }

    /**
     * Both notice lists are read from the top level of the response, not from a "data" object. The
     * two list helpers below do the parsing.
     */
    public void getUserNoticeMessage(Context context, IUserNoticeMessageListen iUserNoticeMessageListen) {
        Map<String, String> param = new HashMap<>();
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/notice/list")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    if(iUserNoticeMessageListen != null){
                        // The system list is parsed before the user list, and either one can be
                        // null when its key is missing.
                        iUserNoticeMessageListen.onUserNoticeMessageSuccess(getSystemMssageListData(response,"systemNotices"),getUserMssageListData(response,"userNotices"));
                    }
                })
                .httpRequestFailedListener((errorCode, errorMsg) -> {
                    if(iUserNoticeMessageListen != null){
                        iUserNoticeMessageListen.onUserNoticeMessageFailed(errorCode, errorMsg);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Turns the array under the given key into UserNoticeInfo objects in array order. It returns
     * null when the key is missing or not an array, and an empty list for an empty array.
     */
    public List<UserNoticeInfo> getSystemMssageListData(JSONObject response, String mssageData){
        JSONArray records = response.optJSONArray(mssageData);
        List<UserNoticeInfo> systemNotices = null;
        if (records != null) {
            systemNotices = new ArrayList<>();
            if (records.length() > 0) {
                for (int i = 0; i < records.length(); i++) {
                    systemNotices.add(new UserNoticeInfo(records.optJSONObject(i)));
                }
            }
        }
        return systemNotices;
    }

    /**
     * Uses exactly the same steps as getSystemMssageListData; getUserNoticeMessage calls it for
     * the "userNotices" key.
     */
    public List<UserNoticeInfo> getUserMssageListData(JSONObject response, String mssageData){
        JSONArray records = response.optJSONArray(mssageData);
        List<UserNoticeInfo> systemNotices = null;
        if (records != null) {
            systemNotices = new ArrayList<>();
            if (records.length() > 0) {
                for (int i = 0; i < records.length(); i++) {
                    systemNotices.add(new UserNoticeInfo(records.optJSONObject(i)));
                }
            }
        }
        return systemNotices;
    }

    public interface IUserNoticeLastRefreshTimeListen {
        void onUserNoticeLastRefreshTimeSuccess(int snTime,int unTime);
        void onUserNoticeLastRefreshTimeFailed(int errorCode, String errorMsg);
    }

    /**
     * Reads snTime and unTime from the top level of the response. A missing key reaches the
     * listener as 0, and no field of this object is changed.
     */
    public void getUserNoticeLastRefreshTime(Context context, IUserNoticeLastRefreshTimeListen iUserNoticeLastRefreshTimeListen) {
        Map<String, String> param = new HashMap<>();
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/notice")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {int snTime = response.optInt("snTime");
                    int unTime = response.optInt("unTime");
                    if(iUserNoticeLastRefreshTimeListen != null){
                        iUserNoticeLastRefreshTimeListen.onUserNoticeLastRefreshTimeSuccess(snTime,unTime);
                    }
                })
                .httpRequestFailedListener((errorCode, errorMsg) -> {
                    if(iUserNoticeLastRefreshTimeListen != null){
                        iUserNoticeLastRefreshTimeListen.onUserNoticeLastRefreshTimeFailed(errorCode, errorMsg);
                    }
                })
                .build()
                .execute();
    }

    public interface INewUserPreferenceListener {
        void onNewUserPreferenceSuccess();

        void onNewUserPreferenceFailed(int errorCode, String errorMsg);
    }

    /**
     * Sends preferenceType with PUT. On success the listener gets no response data. Toast
     * behaviour is left at the builder's default.
     */
    public void newUserPreference(Context context, String preferenceType, INewUserPreferenceListener iNewUserPreferenceListener) {
        Map<String, String> param = new HashMap<>();
        param.put("preferenceType", preferenceType);
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/preference/novel")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    if (iNewUserPreferenceListener != null) {
                        iNewUserPreferenceListener.onNewUserPreferenceSuccess();
                    }
                })
                .httpRequestFailedListener((errorCode, errorMsg) -> {
                    if (iNewUserPreferenceListener != null) {
                        iNewUserPreferenceListener.onNewUserPreferenceFailed(errorCode, errorMsg);
                    }
                })
                .build()
                .execute();
    }

    //第三方Id注册
    public interface IBindPartyIdListener {
        void onBindPartyIdSuccess(int bindId,int code,String msg);

        void onBindPartyIdFailed(int errorCode, String errorMsg);
    }

    /**
     * bindIdType must not be null, because equals is called on it. "query" sends a GET with no
     * parameters, "bind" sends a POST with bindId, and any other value sends a POST with no
     * parameters.
     */
    public void setiBindPartyIdListener(Context context, String bindId,String bindIdType ,IBindPartyIdListener iBindPartyIdListener) {
        Map<String, String> param = new HashMap<>();
        if (bindIdType.equals("bind")){
            param.put("bindId", bindId);
        }

        new HttpRequestBuilder(context)
                .interfaceName("/api/user/bind/party")
                .httpMethodEnum(bindIdType.equals("query") ? HttpMethodEnum.GET : HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    // bindId is read from the top level of the response as an int, so a missing or
                    // non-numeric value arrives as 0.
                    int bindID = response.optInt("bindId");
                    int code = response.optInt("code");
                    String msg = response.optString("msg");;
                    if (iBindPartyIdListener != null) {
                        iBindPartyIdListener.onBindPartyIdSuccess(bindID,code,msg);
                    }
                })
                .httpRequestFailedListener((errorCode, errorMsg) -> {
                    if (iBindPartyIdListener != null) {
                        iBindPartyIdListener.onBindPartyIdFailed(errorCode, errorMsg);
                    }
                })
                .build()
                .execute();
    }

    //查询是否有第三方用户注册信息
    public interface IQueryPartyIdListener {
        void onQueryPartyIdSuccess(int code,String msg);

        void onQueryPartyIdFailed(int errorCode, String errorMsg);
    }

    /**
     * Checks bindId with a GET and passes only the response code and message on. Nothing is stored
     * in this object.
     */
    public void queryPartyIdCheck(Context context, String bindId, IQueryPartyIdListener iQueryPartyIdListener) {
        Map<String, String> param = new HashMap<>();
        param.put("bindId", bindId);
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/bind/party/check")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    int code = response.optInt("code");
                    String msg = response.optString("msg");;
                    if (iQueryPartyIdListener != null) {
                        iQueryPartyIdListener.onQueryPartyIdSuccess(code,msg);
                    }
                })
                .httpRequestFailedListener((errorCode, errorMsg) -> {
                    if (iQueryPartyIdListener != null) {
                        iQueryPartyIdListener.onQueryPartyIdFailed(errorCode, errorMsg);
                    }
                })
                .build()
                .execute();
    }

    public interface IUserLogoutDataListen {
        void onUserLogoutDataSuccess(boolean isDeviceLogin,int userId,String password);
        void onUserLogoutDataFailed(int errorCode, String errorMsg);
    }

    /**
     * Sends a DELETE to the login endpoint with no parameters. isDeviceLogin, userId and password
     * are passed from the top level of the response to the listener; missing keys arrive as false,
     * 0 or an empty string.
     */
    public void getUserLogoutData(Context context, IUserLogoutDataListen iUserLogoutDataListen){
        Map<String, String> param = new HashMap<>();
        new HttpRequestBuilder(context)
                .interfaceName("/api/login")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(param)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    boolean isDeviceLogin = response.optBoolean("isDeviceLogin");
                    int userId = response.optInt("userId");
                    String password = response.optString("password");
                    if(iUserLogoutDataListen != null){
                        iUserLogoutDataListen.onUserLogoutDataSuccess(isDeviceLogin, userId, password);
                    }
                })
                .httpRequestFailedListener((errorCode, errorMsg) -> {
                    if(iUserLogoutDataListen != null){
                        iUserLogoutDataListen.onUserLogoutDataFailed(errorCode, errorMsg);
                    }
                })
                .build()
                .execute();
    }
}

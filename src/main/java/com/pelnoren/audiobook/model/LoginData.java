/*
 * Wraps the account endpoints: device-code login, registration, account-password login, reading
 * and updating the profile, user settings and login history. Each public method builds one request
 * through HttpRequestBuilder, executes it, and reports back through its own listener interface. A
 * listener method is only called when a listener was passed in. The login-type responses also go
 * through setNewUserInfo, which writes reading preference and page-selection flags into
 * BaseConfig.user(). Login history is returned to the caller and also cached as raw JSON in
 * BaseConfig.app(), so getHistoryList can rebuild it later without a request.
 */
package com.pelnoren.audiobook.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.http.UserToken;
import com.pelnoren.audiobook.app.http.request.HttpRequestBuilder;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginData {
    /**
     * Holds the list built by the latest getLoginHistoryDate response that had a loginList. It is
     * not cleared between calls, so a later response without that array reports the earlier list
     * again, or null if no list has ever arrived.
     */
    private List<LoginHistoryFragmentBean> loginHistoryFragmentBeans;

    public LoginData() {
    }

    public interface ILoginListener{
        void onLoginSuccess(boolean status);
        void onLoginFailed(int errno,String errmsg);
    }

    /**
     * Logs in with a device code, which is prefixed with "android_" before sending, and an
     * optional email. Example: userCode "abc" is sent as code "android_abc" with referrals "0".
     * The email key is added only when userName is non-empty. On success the stored login info
     * keeps the unprefixed userCode.
     */
    public void login(Context context, ILoginListener iLoginListener,String userCode,String userName){
        HashMap<String,String> hm=new HashMap<>();
        hm.put("code","android_"+userCode);
        hm.put("referrals","0");
        if (!TextUtils.isEmpty(userName)){
            hm.put("email",userName);
        }
        new HttpRequestBuilder(context)
                .interfaceName("/api/login")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(hm)
                .httpRequestSuccessListener((response)->{
                    String userId = response.optString("userID");
                    int preferenceNovel = response.optInt("preferenceNovel");
                    // This runs before the checks below, so preference and page flags are saved
                    // even when the response then counts as a failed login.
                    setNewUserInfo(preferenceNovel,response);
                    // A response counts as a login only if it carries a userID and UserToken
                    // reports a valid token. Otherwise the listener gets errno 0 and a null
                    // message.
                    if(TextUtils.isEmpty(userId) || !UserToken.isTokenValid()){
                        if (iLoginListener!=null){
                            iLoginListener.onLoginFailed(0,null);
                        }
                    }else{
                        BaseConfig.user().setLoginInfo(userCode,userId);
                        if(iLoginListener!=null){
                            // isNewUser defaults to 1 when absent, so a response without the field
                            // reports a new user (true).
                            iLoginListener.onLoginSuccess(response.optInt("isNewUser",1)==1);
                        }
                    }
                })
                .httpRequestFailedListener((errno, errMsg) -> {
                    if(iLoginListener != null){
                        iLoginListener.onLoginFailed(errno,errMsg);
                    }
                })
                .build()
                .execute();
    }

    /**
     * 设置新版本用户信息
     */
    private void setNewUserInfo(int preferenceNovel, JSONObject userData){
        // optInt yields 0 when the key is missing, so an absent preferenceNovel overwrites the
        // stored value with 0.
        BaseConfig.user().setPreferenceNovel(preferenceNovel);

        JSONObject jumpTo = userData.optJSONObject("jumpTo");
        // The selection-page flags are only updated when jumpTo is an object; any flag missing
        // inside it is stored as 0.
        if (jumpTo != null) {
            int boyNovel = jumpTo.optInt("boyNovel");
            int girlNovel = jumpTo.optInt("girlNovel");
            int skip = jumpTo.optInt("skip");
            BaseConfig.user().setNewVersionSelectPage(boyNovel,girlNovel,skip);
        }
    }


    //请求用户信息
    public interface IUserListener{
        void onSuccess(UserInfo userInfo);
        void onFailed(int errNo, String errMsg);
    }

    /**
     * Fetches the current user's profile and stores the parsed UserInfo in BaseConfig.user()
     * before the listener sees it. isShowLoading chooses between the default loading indicator and
     * none. The no-network dialog is turned off for this request.
     */
    public void requestUserInfo(Context context, boolean isToast, boolean isShowLoading,IUserListener userListener){
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/me")
                .httpMethodEnum(HttpMethodEnum.GET)
                .isShowToast(!isToast)
                .isShowNoNetWorkDialog(false)
                .httpRequestLoadingEnum(!isShowLoading? HttpRequestLoadingEnum.HTTP_LOADING_NONE:HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSuccessListener(response -> {
                    // Parsing and caching sit inside this check, so with a null listener or a null
                    // response nothing is stored.
                    if(userListener!=null && response!=null){
                        UserInfo userInfo = new UserInfo(response);
                        BaseConfig.user().setUserInfo(userInfo);
                        userListener.onSuccess(userInfo);
                    }
                })
                .httpRequestFailedListener((errno, errMsg) -> {
                    if(userListener!=null){
                        userListener.onFailed(errno,errMsg);
                    }
                }).build().execute();
    }


    //用户设置
    public interface IUserSetListener{
        void onSuccess();
        void onFailed(int errNo, String errMsg);
    }

    /**
     * Sends the auto-buy and auto-message settings with PUT to the same path that requestUserInfo
     * reads. Empty or null arguments are left out of the body, so when both are empty an empty map
     * is sent.
     */
    public void requestUserSet(Context context, String autoBuy, String autoMessage,IUserSetListener userListener){
        HashMap<String,String> hashMap = new HashMap<>();
        if(!TextUtils.isEmpty(autoBuy)){
            hashMap.put("autoBuy",autoBuy);
        }
        if(!TextUtils.isEmpty(autoMessage)){
            hashMap.put("autoMessage",autoMessage);
        }
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/me")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(hashMap)
                .httpRequestSuccessListener(response -> {
                    try {
                        // Only autoBuy is mirrored locally. A null or non-numeric value makes
                        // parseInt throw; the exception is dropped and the listener still gets
                        // onSuccess. Example: "1" stores 1, while "" skips the local update.
                        int autoBuyInt = Integer.parseInt(autoBuy);
                        BaseConfig.user().setAutoBuy(autoBuyInt);
                    }catch (Exception e){}
                    if(userListener!=null){
                        userListener.onSuccess();
                    }
                })
                .httpRequestFailedListener((errno, errMsg) -> {
                    if(userListener!=null){
                        userListener.onFailed(errno,errMsg);
                    }
                }).build().execute();
    }

    public interface IUpdateUserInfoListener{
        void onSuccess();//成功的回调
        void onFailed(int errno, String errmsg);//失败的回调
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo(Context context, String language, IUpdateUserInfoListener iUpdateUserInfoListener){
        HashMap<String,String> parm = new HashMap<>();
        // language is put even when null or empty, unlike the optional keys in requestUserSet.
        parm.put("language",language);
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/info")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(parm)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    if (iUpdateUserInfoListener !=null){
                        iUpdateUserInfoListener.onSuccess();
                    }

                })
                .httpRequestFailedListener((errno, errmsg) -> {
                    if(iUpdateUserInfoListener != null){
                        iUpdateUserInfoListener.onFailed(errno,errmsg);
                    }
                })
                .build()
                .execute();
    }


    /**
     * 注册接口
     */
    public interface ILoginRegisterListener{
        void onLoginRegisterSuccess(String account,String password);
        void onLoginRegisterFailed(int errno,String errmsg);

    }
    /**
     * Registers with a device code, prefixed "android_" as in login, and hands the account and
     * password from the response to the listener.
     */
    public void loginRegister(Context context, String code, ILoginRegisterListener iLoginRegisterListener){
        HashMap<String,String> hm=new HashMap<>();
        hm.put("code","android_"+code);
         new HttpRequestBuilder(context)
                 .interfaceName("/api/login/reg")
                 .httpMethodEnum(HttpMethodEnum.PUT)
                 .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                 .param(hm)
                 .isShowNoNetWorkDialog(false)
                 .httpRequestSuccessListener((response)->{
                     String userAccount = response.optString("userID");
                     String password = response.optString("password");
                     setNewUserInfo(response.optInt("preferenceNovel"),response);
                     // There are three outcomes. With both userID and password present, the id is
                     // stored and success is reported. With exactly one missing, failure is
                     // reported with errno 0 and a null message. With both missing, there is no
                     // callback at all, so the caller gets no reply.
                     if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(password)){
                         if (TextUtils.isEmpty(userAccount)&& TextUtils.isEmpty(password)){
                             // 账号和密码都为空时不回调
                         }
                         else {
                             if (iLoginRegisterListener != null) {
                                 iLoginRegisterListener.onLoginRegisterFailed(0, null);
                             }
                         }
                     }
                     else {
                         BaseConfig.user().setUserId(userAccount);
                         if (iLoginRegisterListener != null) {
                             iLoginRegisterListener.onLoginRegisterSuccess(userAccount, password);
                         }
                     }
                 }).httpRequestFailedListener(((errno, errmsg) -> {
                     if (iLoginRegisterListener != null){
                         iLoginRegisterListener.onLoginRegisterFailed(errno,errmsg);
                     }
         })).build().execute();
    }


    /**
     * 登录接口
     */

    public interface IAccountPasswordListener{
        void onAccountPasswordSuccess(int isSuccess,String token,int isUser);
        void onAccountPasswordFailed(int erron,String errmsg);
    }

    /**
     * Logs in with an account id and password. Every successful HTTP response goes to
     * onAccountPasswordSuccess together with its status code, and the caller decides whether the
     * login really succeeded. LoginManger.userLogin does this by treating 0 as success, 1 as a
     * wrong id and 2 as a wrong password.
     */
    public void accountPasswordLogin(Context context, String userId,String userPassword,IAccountPasswordListener iAccountPasswordListener){
        HashMap<String,String> hm=new HashMap<>();
        hm.put("userID",userId);
        hm.put("password",userPassword);

        new HttpRequestBuilder(context)
                .interfaceName("/api/login/account")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(hm)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener((response)->{
                    int isSuccess=response.optInt("status");
                    String token=response.optString("authorizeToken");
                    int isUser=response.optInt("isNewUser");
                    setNewUserInfo(response.optInt("preferenceNovel"),response);
                   // The id stored here is the one the caller passed, not one from the response,
                   // and it is saved whatever status came back.
                   if (!TextUtils.isEmpty(userId)){
                       BaseConfig.user().setUserId(userId);
                   }
                    if (iAccountPasswordListener!=null){
                        iAccountPasswordListener.onAccountPasswordSuccess(isSuccess,token,isUser);
                    }
                }).httpRequestFailedListener((errno,errmsg)->{
                    if (iAccountPasswordListener!=null){
                        iAccountPasswordListener.onAccountPasswordFailed(errno,errmsg);
                    }
        }).build().execute();
    }

    public interface ILoginHistoryListener{
        void onLoginHistorySuccess(List<LoginHistoryFragmentBean> loginHistoryFragmentBeans);
        void onLoginHistoryFailed(int erron,String errmsg);
    }
    /**
     * Requests the login history with an empty parameter map. The bean list is built into the
     * field, cached as raw JSON only when it is non-empty, and then handed to the listener.
     */
    public void getLoginHistoryDate(Context context,ILoginHistoryListener iLoginHistoryListener){
        HashMap<String,String> hm=new HashMap<>();
        new HttpRequestBuilder(context)
                .interfaceName("/api/login/history")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(hm)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener((response)->{
                    if (response!=null){
                        JSONArray loginList = response.optJSONArray("loginList");
                        if (loginList!=null){
                            // A new list replaces the field only when loginList is present; an
                            // empty array yields an empty list rather than null.
                            loginHistoryFragmentBeans =new ArrayList<>();
                            if (loginList.length()>0){
                                for (int i = 0; i < loginList.length(); i++) {
                                    loginHistoryFragmentBeans.add(new LoginHistoryFragmentBean(loginList.optJSONObject(i)));
                                }
                            }
                        }
                    }

                    if (iLoginHistoryListener!=null){
                        // Caching happens only with a listener set and a non-empty list, so an
                        // empty reply keeps the earlier cached history for getHistoryList.
                        if (loginHistoryFragmentBeans!=null && loginHistoryFragmentBeans.size()>0){
                            BaseConfig.app().setLoginHistoryDate(response.toString());
                        }
                        iLoginHistoryListener.onLoginHistorySuccess(loginHistoryFragmentBeans);
                    }

                }).httpRequestFailedListener((errno,errmsg)->{
                    if (iLoginHistoryListener!=null){
                        iLoginHistoryListener.onLoginHistoryFailed(errno,errmsg);
                    }
        }).build().execute();


    }


    /**
     * Rebuilds the history from the JSON cached by getLoginHistoryDate, without a request. It
     * returns null when the cached text cannot be parsed or has no loginList array, and an empty
     * list when the array is empty.
     */
    public List<LoginHistoryFragmentBean> getHistoryList() {
        String loginHistoryDate = BaseConfig.app().getLoginHistoryDate();
        JSONArray loginList=null;
        try {
            JSONObject jsonObject = new JSONObject(loginHistoryDate);
            loginList=jsonObject.optJSONArray("loginList");
        }catch (JSONException e){
        }
        List<LoginHistoryFragmentBean> data=null;
        if (loginList!=null){
            data =new ArrayList<>();
            if (loginList.length()>0){
                for (int i = 0; i < loginList.length(); i++) {
                    data.add(new LoginHistoryFragmentBean(loginList.optJSONObject(i)));
                }
            }
        }
        return data;
    }
}

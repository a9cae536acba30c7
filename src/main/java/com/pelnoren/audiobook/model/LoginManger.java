/*
 * Sits between screens and LoginData. It checks input before any request is made and forwards
 * LoginData callbacks to its own listener types. For account-password login it turns the server
 * status code into either a success callback or a toast. The given Context and one LoginData are
 * kept for the object's lifetime and shared by all three flows.
 */
package com.pelnoren.audiobook.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.utils.ToastUtils;

public class LoginManger {

    private LoginData mLoginData;
    private Context mContext;
    public static String ACTIVITY_TYPE="activityType";
    public static int USER_ACTIVITY_TYPE=1;
    public static int REGISTER_ACTIVITY_TYPE=2;
    public static String IS_NEWUSER="isNewUser";



    public LoginManger(Context context) {
        this.mContext=context;
        mLoginData=new LoginData();
    }


    public interface ILoginListener{
        void onLoginSuccess(boolean status);
        void onLoginError(int errno,String errmsg);
    }
    /**
     * Returns without any callback when both the code and the user name are empty; either one is
     * enough to send the request.
     */
    public void Login(String data, String userName, ILoginListener iLoginListener){
            if (TextUtils.isEmpty(data)&& TextUtils.isEmpty(userName)){
                return;
            }
            mLoginData.login(mContext, new LoginData.ILoginListener() {
                @Override
                public void onLoginSuccess(boolean status) {
                    if (iLoginListener!=null){
                        iLoginListener.onLoginSuccess(status);
                    }

                }

                @Override
                public void onLoginFailed(int errno, String errmsg) {
                    if (iLoginListener!=null){
                        iLoginListener.onLoginError(errno,errmsg);
                    }
                }
            },data,userName);
    }

    /**
     * 注册接口
     */
    public interface IRegisterListener{
        void onRegisterSuccess(String account,String password);
        void onRegisterError(int errno,String errmsg);
    }

    public void RegisterUser(String code, IRegisterListener iRegisterListener){
        if (TextUtils.isEmpty(code)){
            return;
        }
        mLoginData.loginRegister(mContext, code, new LoginData.ILoginRegisterListener() {
            @Override
            public void onLoginRegisterSuccess(String userAccount, String password) {
                // LoginData already reports success only with both values present, so this check
                // repeats that rule.
                if (iRegisterListener!=null && !TextUtils.isEmpty(userAccount) && !TextUtils.isEmpty(password)){
                    iRegisterListener.onRegisterSuccess(userAccount,password);
                }
            }

            @Override
            public void onLoginRegisterFailed(int errno, String errmsg) {
                if (iRegisterListener!=null){
                    iRegisterListener.onRegisterError(errno,errmsg);
                }
            }
        });

    }

    /**登录页面接口**/
    public interface IUserLoginListener{
        void onUserLoginSuccess(int isSuccess,int isUser);
        void onUserLoginError(int erron,String errmsg);
    }

    /**
     * An empty account or password is rejected with a toast and no callback. The account is
     * checked first.
     */
    public void userLogin(String account, String password, IUserLoginListener iUserLoginListener){
        if(TextUtils.isEmpty(account)){
            ToastUtils.showText(R.string.input_user_id);
            return;
        }
        else if(TextUtils.isEmpty(password)){
            ToastUtils.showText(R.string.input_password);
            return;
        }
        mLoginData.accountPasswordLogin(mContext, account, password, new LoginData.IAccountPasswordListener() {
            @Override
            public void onAccountPasswordSuccess(int isSuccess, String token, int isUser) {
                if (iUserLoginListener!=null){
                    // Status 0 is the only value that reaches the listener as success. Status 1
                    // and 2 show a toast, and any other status does nothing, so in all those cases
                    // the listener hears nothing.
                    if (isSuccess==0){
                        iUserLoginListener.onUserLoginSuccess(isSuccess,isUser);
                    }
                    else if (isSuccess==1){
                        ToastUtils.showText(R.string.id_error);
                    }
                    else if (isSuccess==2){
                        ToastUtils.showText(R.string.password_error);
                    }
                }
            }

            @Override
            public void onAccountPasswordFailed(int erron, String errmsg) {
                if (iUserLoginListener!=null){
                    iUserLoginListener.onUserLoginError(erron,errmsg);
                }
            }
        });

    }

}

/*
 * Runs Google Sign-In from a FragmentActivity and reports the result through GoogleLoginListener
 * as an account ID and email, a failure code, or a cancel. login either reports the cached account
 * at once or opens the sign-in screen with startActivityForResult. The host activity must then
 * pass its onActivityResult arguments to handleSignInResult, which acts only on the matching
 * request code. The static helpers compare the installed Google Play services version with the
 * version the client library targets.
 */
package com.pelnoren.audiobook.model;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pelnoren.audiobook.R;

import java.lang.ref.WeakReference;

public class GoogleLoginData {

    private final String mGoogleServerClientId;
    /**
     * Request code that tags the sign-in result; handleSignInResult ignores results carrying any
     * other code.
     */
    private final int RC_SIGN_IN = 42;
    /**
     * The activity is held weakly so this object does not keep it from being collected. Once it is
     * gone, login reports failure code 0.
     */
    private final WeakReference<FragmentActivity> mActivity;
    private final GoogleLoginListener mListener;


    public GoogleLoginData(FragmentActivity activity,GoogleLoginListener listener){
        mActivity = new WeakReference<>(activity);
        mListener = listener;
        // The web client ID is what requestIdToken and requestServerAuthCode below are issued for.
        mGoogleServerClientId = activity.getString(R.string.default_web_client_id);
    }

    private FragmentActivity getActivity(){
        return mActivity.get();
    }

    public void login(boolean force){
        FragmentActivity activity = getActivity();
        if(activity == null){
            if(mListener != null) {
                mListener.onLoginFailed(0);
            }
            return;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        // A new sign-in runs when forced or when no account is cached. Otherwise the cached
        // account is reported straight away without showing any screen.
        if(force || account==null ) {

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                    requestIdToken(mGoogleServerClientId)
                    .requestServerAuthCode(mGoogleServerClientId)
                    .requestId()
                    .requestEmail()
                    .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
            // When forced with an account already cached, signing out first clears that account,
            // so the sign-in screen lets the user choose again.
            if(account != null && force){
                googleSignInClient.signOut();
            }
            Intent signInIntent = googleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }else{
            onCallbackLoginSuccess(account);

        }

    }

    private void onCallbackLoginSuccess(GoogleSignInAccount account) {
        if(mListener != null){
            mListener.onLoginSuccess(account.getId(), account.getEmail());
        }
    }

    /**
     * Call this from the activity's onActivityResult with the same three arguments.
     */
    public void handleSignInResult(int requestCode, int resultCode, Intent data){
        if(requestCode == RC_SIGN_IN){
            GoogleSignInAccount account = null;
            int failCode = 0;
            Task<GoogleSignInAccount> googleSignInAccountTask = null;
            try{
                if(data != null) {
                    // getResult(ApiException.class) throws the task's ApiException when sign-in
                    // failed, and its status code becomes the failure code.
                    googleSignInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                    if (googleSignInAccountTask != null) {
                        account = googleSignInAccountTask.getResult(ApiException.class);
                    }
                }
            }catch (ApiException e){
                failCode = e.getStatusCode();
            }catch (Exception e){
                // other failures are reported with code 0
            }finally {
                // Decision order: a non-null account wins; otherwise a cancelled task leads to
                // onLoginCancel; anything else, including a null Intent, leads to onLoginFailed
                // with the ApiException status code or 0.
                if(account != null){
                    onCallbackLoginSuccess(account);
                }else {
                    if(googleSignInAccountTask != null && googleSignInAccountTask.isCanceled()){
                        if(mListener != null){
                            mListener.onLoginCancel();
                        }
                    }else {
                        if(mListener != null){
                            mListener.onLoginFailed(failCode);
                        }
                    }
                }
            }
        }
    }



    public interface GoogleLoginListener{
        void onLoginSuccess(String id,String email);
        void onLoginFailed(int code);
        void onLoginCancel();
    }




    /**
     * Returns the Google Play services version that the linked client library expects.
     */
    public static int getTargetGooglePlayServicesVersion(Context context) {
        return GooglePlayServicesUtil.getClientVersion(context);
    }

    public static int getGooglePlayServicesVersion(Context context) {
        return GooglePlayServicesUtil.getApkVersion(context);
    }

    public static boolean validGooglePlayServices(Context context){
        return validGooglePlayServices(getGooglePlayServicesVersion(context), getTargetGooglePlayServicesVersion(context));
    }

    /**
     * If either version is 0, the check passes. Otherwise it needs loginVersion >= targetVersion:
     * for example, 200 against 150 gives true and 100 against 150 gives false.
     */
    public static boolean validGooglePlayServices(final int loginVersion, final int targetVersion){
        return loginVersion == 0 || targetVersion == 0 || loginVersion >= targetVersion;
    }
}

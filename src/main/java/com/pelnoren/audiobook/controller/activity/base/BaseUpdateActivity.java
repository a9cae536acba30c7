/*
 * Checks Google Play for a newer app build when the activity is created. If an update is available
 * and an immediate update is allowed, it starts the Play full-screen update flow. The flow's
 * outcome comes back through onActivityResult under request code 112. An install-state listener,
 * registered just before the flow starts, completes a downloaded update or reports failure and
 * cancellation. Both paths lead into two abstract callbacks that subclasses implement, and
 * onDestroy unregisters the listener.
 */
package com.pelnoren.audiobook.controller.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public abstract class BaseUpdateActivity extends BasePlayActivity {

    /**
     * Request code that ties the update flow's result back to onActivityResult; results under any
     * other code are ignored by this class.
     */
    private static final int REQUEST_CODE_APP_UPDATE = 112;

    private AppUpdateManager appUpdateManager;
    public static final String TAG = BaseUpdateActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created before appUpdate runs because appUpdate, tryUpdate and the install listener all
        // use this manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdate();
    }

    /**
     * 检测更新
     */
    private void appUpdate() {
        Task<AppUpdateInfo> task = appUpdateManager.getAppUpdateInfo();
        if (task == null) {
            return;
        }
        // The lookup is asynchronous and only its success is handled, so a failed lookup starts no
        // update and calls neither callback.
        task.addOnSuccessListener(result -> {
            if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                //执行更新
                tryUpdate(result);
            }
        });

    }

    private void tryUpdate(AppUpdateInfo appUpdateInfo) {
        //首次尝试更新
        if (appUpdateInfo == null) {
            return;
        }
        // Only immediate updates are started; if just a flexible update is allowed, nothing
        // happens.
        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            // Registered before the flow starts so no install state change is missed; onDestroy
            // removes it.
            appUpdateManager.registerListener(listener);
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQUEST_CODE_APP_UPDATE);
            } catch (IntentSender.SendIntentException e) {
                // The flow could not be launched, so this is reported the same way as a failed
                // update.
                onAppUpdateFailed();
            }
        }
    }

    private InstallStateUpdatedListener listener = state -> {
        switch (state.installStatus()) {
            case InstallStatus.DOWNLOADED:
                // Once the update has downloaded, completeUpdate installs it and restarts the app.
                if (appUpdateManager != null) {
                    appUpdateManager.completeUpdate();
                }
                break;
            case InstallStatus.FAILED:
                onAppUpdateFailed();
                break;
            case InstallStatus.CANCELED:
                onAppUpdateUserCanceled();
                break;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_APP_UPDATE) {
            switch (resultCode) {
                // The user left the update screen without updating.
                case Activity.RESULT_CANCELED:
                    //取消更新
                    onAppUpdateUserCanceled();
                    break;
                case ActivityResult.RESULT_IN_APP_UPDATE_FAILED:
                    //更新失败
                    onAppUpdateFailed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 执行更新时失败
     */
    public abstract void onAppUpdateFailed();

    /**
     * 执行更新时用户取消
     */
    public abstract void onAppUpdateUserCanceled();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in tryUpdate; the unregister call also runs when no update
        // flow was started.
        if (appUpdateManager != null && listener != null) {
            appUpdateManager.unregisterListener(listener);
        }
    }
}

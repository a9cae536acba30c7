/*
 * Web page activity built on AbsJsBridgeWebActivity, with static helpers that open it for a URL
 * passed as the url extra. providePresenter and provideModel supply its presenter and model, and
 * the presenter also supplies its analytics properties.
 */
package com.pelnoren.audiobook.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.pay.AbsJsBridgeWebActivity;
import com.pelnoren.audiobook.app.pay.presenter.MainWebPresenter;
import com.pelnoren.audiobook.model.MainWebModel;

import java.util.Map;

import party.analytics.android.sdk.ITrackSyncProperties;

public class MainWebActivity extends AbsJsBridgeWebActivity<MainWebPresenter, MainWebModel> implements ITrackSyncProperties{

    /**
     * A non-Activity context needs the new-task flag to start an activity, while an Activity
     * context gets the slide-in animation. A null context or a failed start does nothing, because
     * the exception is caught and dropped.
     */
    public static void openPage(Context context, String url){
        if (context != null) {
            Intent intent = new Intent(context, MainWebActivity.class);
            intent.putExtra("url", url);
            try {
                if (!(context instanceof Activity)){
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }else {
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts the page for a result that returns to the given fragment with requestCode. Nothing
     * happens when the fragment has no activity or that activity is finishing.
     */
    public static void openPage(Fragment fragment, String url, int requestCode){
        if (fragment != null ) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null && !activity.isFinishing()) {
                Intent intent = new Intent(fragment.getContext(), MainWebActivity.class);
                intent.putExtra("url", url);
                try {
                    activity.startActivityFromFragment(fragment, intent, requestCode);
                    activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                } catch (Exception e) {
                }
            }
        }
    }


    @Override
    protected MainWebPresenter providePresenter() {
        return new MainWebPresenter();
    }

    @Override
    protected MainWebModel provideModel() {
        return new MainWebModel();
    }

    @Override
    public Map<String, Object> getTrackProperties() {
        return mPresenter.getPartyAnalyticsTrackProperties();
    }
}

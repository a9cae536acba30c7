/*
 * Hosts the user page fragment as the whole content of this activity, adding it to the
 * user_fragment container when the views are set up.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.controller.fragment.homepage.user.UserFragment;

import party.analytics.android.sdk.annotation.TrackTitle;

public class UserActivity extends BasePlayActivity {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_user);
        addFragment(new UserActivityUserFragment());
    }



    @Override
    protected void initData() {

    }

    private void addFragment(UserFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is added rather than replaced, so it is placed alongside anything already
        // in the container.
        transaction.add(R.id.user_fragment, fragment);
        // It is not on the back stack, so a back press closes the activity directly.
        transaction.commit();
    }



    @Override
    protected void receiveParam() {

    }


    @Override
    protected void onBaseClick(View view) {

    }

    /**
     * The subclass adds nothing but this annotation, so it behaves exactly as UserFragment while
     * carrying its own analytics title.
     */
    @TrackTitle(title = "我-内容详情")
    public static class UserActivityUserFragment extends UserFragment {}
}

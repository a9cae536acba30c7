/*
 * Lets a new user pick one of two preference tiles or skip, then sends the choice to the server
 * and opens the home screen. A single click listener handles both tiles, the skip link and the
 * confirm button. Tile clicks swap the highlighted backgrounds and check marks, store a code in
 * preferenceType and enable confirm. Skip and confirm both call setUserPreference, which saves the
 * code locally only after the server reports success and then moves to HomeActivity. On failure
 * the user stays here and sees the server message.
 */
package com.pelnoren.audiobook.controller.activity.logo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.model.UserData;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "性别偏好设置")
public class NewUserPreference extends BaseActivity {

    private ImageView cl_boy_bg;
    private ImageView cl_girl_bg;
    private ImageView girl_selected;
    private ImageView boy_selected;
    private TextView select_btn;
    /**
     * Code sent to the server: 2 after the boy tile, 3 after the girl tile and 1 on skip. It stays
     * 0 until one of these clicks happens.
     */
    private int preferenceType;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_new_user_preference);
        setFindViewById();
    }

    private void setFindViewById() {
        findViewById(R.id.cl_new_user_girl).setOnClickListener(onBaseClickListener);
        findViewById(R.id.cl_new_user_boy).setOnClickListener(onBaseClickListener);
        findViewById(R.id.new_user_skip).setOnClickListener(onBaseClickListener);

        cl_boy_bg = findViewById(R.id.cl_new_user_boy_bg);
        cl_girl_bg = findViewById(R.id.cl_new_user_girl_bg);
        girl_selected = findViewById(R.id.girl_selected);
        boy_selected = findViewById(R.id.boy_selected);
        select_btn = findViewById(R.id.new_user_select);
        // Disabled until a tile is chosen, so confirm cannot send the initial 0.
        select_btn.setEnabled(false);
        select_btn.setOnClickListener(onBaseClickListener);
    }

    @Override
    protected void receiveParam() {


    }

    @Override
    protected void initData() {

    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            final Context context = v.getContext();
            switch (v.getId()) {
                case R.id.cl_new_user_boy:
                    // Each tile click resets the other tile's images, so only one tile shows as
                    // selected.
                    cl_girl_bg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.new_user_uncheck_bg));
                    girl_selected.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.like_no));
                    cl_boy_bg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.new_user_theselect_bg));
                    boy_selected.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.like_yes));
                    select_btn.setTextColor(ContextCompat.getColor(context,R.color.white));
                    select_btn.setBackground(ContextCompat.getDrawable(context,R.drawable.dialog_new_user_theselect_btn));
                    preferenceType=2;
                    select_btn.setEnabled(true);
                    break;
                case R.id.cl_new_user_girl:
                    cl_girl_bg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.new_user_theselect_bg));
                    girl_selected.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.like_yes));
                    cl_boy_bg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.new_user_uncheck_bg));
                    boy_selected.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.like_no));
                    select_btn.setTextColor(ContextCompat.getColor(context,R.color.white));
                    select_btn.setBackground(ContextCompat.getDrawable(context,R.drawable.dialog_new_user_theselect_btn));
                    preferenceType=3;
                    select_btn.setEnabled(true);
                    break;

                case R.id.new_user_skip:
                    // Skip needs no tile and sends code 1 at once, replacing any earlier tile
                    // choice.
                    preferenceType=1;
                    setUserPreference();
                    break;
                case R.id.new_user_select:
                    setUserPreference();
                    break;
                default:
                    break;
            }
        }
    };

    public void setUserPreference() {
        // Captured so the value stored on success is the one that was sent, even if a tile is
        // clicked again while the request is pending.
        final int sentType = preferenceType;
        new UserData().newUserPreference(NewUserPreference.this,
                String.valueOf(sentType), new UserData.INewUserPreferenceListener() {
                    @Override
                    public void onNewUserPreferenceSuccess() {
                        // A nonzero stored value stops LogoActivity from opening this screen on
                        // later starts.
                        BaseConfig.user().setPreferenceNovel(sentType);
                        gotoHomeFragment();
                    }

                    @Override
                    public void onNewUserPreferenceFailed(int errno, String errMsg) {
                        // Only non-empty messages are shown; the screen stays open so the user can
                        // try again.
                        if (!TextUtils.isEmpty(errMsg) && !errMsg.equals("")) {
                            ToastUtils.showText(errMsg);
                        }
                    }
                });

    }

    public void gotoHomeFragment(){
        Intent intent = new Intent(NewUserPreference.this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and clears the activities
        // above it rather than starting a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("android.intent.action.MAIN");
        startActivity(intent);
        this.finish();
    }

}

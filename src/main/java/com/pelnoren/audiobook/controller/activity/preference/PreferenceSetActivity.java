/*
 * Shows a grid of category options passed in the launching intent and lets the user pick a
 * preference. The adapter reports whether anything is selected, which enables or disables the
 * completion button. On click, the selection string is sent through BookData, and on success it is
 * returned to the caller with RESULT_OK before the activity finishes. initData needs receiveParam
 * to have filled mDataList and initViews to have created mAdapter.
 */
package com.pelnoren.audiobook.controller.activity.preference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.controller.adapter.PreferenceSetAdapter;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

/**
 * 偏好设置  选择 男生 女生  还是随便看看
 */
@TrackTitle(title = "偏好设置-性别设置(男/女/跳过)")
public class PreferenceSetActivity extends BaseActivity {
    private BaseTextView tvSelectComplete;
    private RecyclerView recyclerView;
    private PreferenceSetAdapter mAdapter;
    /**
     * Stays null when the intent has no "classifyList" extra, and initData then leaves the adapter
     * without data.
     */
    private ArrayList<ClassifyInfo> mDataList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void receiveParam() {
        Intent intent = this.getIntent();
        mDataList = intent.getParcelableArrayListExtra("classifyList");

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_preference_set);
        tvSelectComplete = findViewById(R.id.tvSelectComplete);
        // Starts disabled; only the adapter's listener below turns it on.
        tvSelectComplete.setClickable(false);
        tvSelectComplete.setOnClickListener(v -> {
            Helper.trackViewOnClick(v);

            // A null or empty selection sends no request, so a click does nothing.
            String selectData = mAdapter.getSelectData();
            if (!TextUtils.isEmpty(selectData)) {
                BookData bookData = new BookData();
                bookData.requestPreferenceSet(PreferenceSetActivity.this, selectData, new BookData.IRequestPreferenceSetListener() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent();
                        intent.putExtra("selectData", selectData);
                        setResult(Activity.RESULT_OK, intent);
                        // Skips finish when the activity is already closing.
                        if (!isFinishing()) finish();
                    }

                    // A failure shows nothing and the button stays enabled, so another click
                    // resends the same selection.
                    @Override
                    public void onFailed(int errno, String toast) {
                    }
                });

            }
        });

        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager((new GridLayoutManager(PreferenceSetActivity.this, 3)));
        // Margins are converted from dp to pixels for the decoration, which works in pixels.
        int mHMargin = DipPxConversion.dip2px(22);
        int mVMargin = DipPxConversion.dip2px(17);
        // Passing false gives the outer columns no side margin and puts one full horizontal margin
        // between neighbours; see SetItemDecoration.
        recyclerView.addItemDecoration(new SetItemDecoration(false, 3, mHMargin, mVMargin));
        mAdapter = new PreferenceSetAdapter(PreferenceSetActivity.this);
        mAdapter.setOnItemClickListener(value -> {
            // true enables the button with its solid background, and false disables it again with
            // the other background.
            if (value) {
                tvSelectComplete.setClickable(true);
                tvSelectComplete.setBackgroundResource(R.drawable.shape_bg_e5b448_r_4);
            } else {
                tvSelectComplete.setClickable(false);
                tvSelectComplete.setBackgroundResource(R.drawable.shape_bg_e5b448_r_4_alpha_40);

            }
        });

        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        if (mDataList != null) mAdapter.setData(mDataList);
    }
}

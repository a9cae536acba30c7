/*
 * Shows the user's gold coin history as a list that grows in pages of 10 when the user pulls up at
 * its end. Each request passes the adapter's current item count as the offset. A result for offset
 * 0 replaces the list, and any other offset appends to it. The same response decides whether the
 * list, the empty message or the error view is shown. payData is created in initData, so requests
 * only work once that has run. Leaving by back press or by the top-left icon sets RESULT_OK for
 * the caller.
 */
package com.pelnoren.audiobook.controller.activity.user;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.config.ErrorCodeConfig;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.controller.adapter.user.GoldenDetailedAdapter;
import com.pelnoren.audiobook.model.GoldenConsumeInfo;
import com.pelnoren.audiobook.model.PayData;
import com.pelnoren.audiobook.widget.ErrorView;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.audiobook.widget.TopView;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "我-金币明细")
public class GoldenDetailedActivity extends BasePlayActivity {
    private PullToRefreshRecyclerView pullToRefreshRecyclerView;

    private ErrorView errorView;
    private PayData payData;
    private GoldenDetailedAdapter mAdapter;

    private View  emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_golden_detailed);
        TopView topView = findViewById(R.id.topView);
        emptyView=findViewById(R.id.empty_tv);
        topView.initCommonTop(R.string.user_golden_detail);
        topView.getLeftImg().setOnClickListener(v -> {
            Helper.trackViewOnClick(v);
            finashActivity();
        });
        pullToRefreshRecyclerView = findViewById(R.id.pullToRefreshRecyclerView);
        // Only pulling past the end triggers loading, which is why the pull-down callback below is
        // empty.
        pullToRefreshRecyclerView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                if (mAdapter != null) {
                    // The item count doubles as the next offset: with 10 items shown, the next
                    // page starts at 10.
                    requestData(mAdapter.getItemCount(), false);
                }
            }
        });
        RecyclerView recyclerView = pullToRefreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // With clipping off, the 60 dp bottom padding leaves space below the last row while rows
        // still scroll through it.
        recyclerView.setClipToPadding(false);
        recyclerView.setPadding(0, 0, 0, DipPxConversion.dip2px(60.0F));
        mAdapter = new GoldenDetailedAdapter(this);
        recyclerView.setAdapter(mAdapter);
        errorView = findViewById(R.id.errorView);
        errorView.setOnRetryClick(() -> {
            errorView.setVisibility(View.GONE);
            // Retrying with the current count reloads from 0 when nothing was loaded, or resumes
            // after the rows already shown.
            requestData(mAdapter.getItemCount(), true);
        });
    }

    @Override
    protected void initData() {
        payData = new PayData();
        requestData(0, true);
    }

    @Override
    protected void receiveParam() {

    }

    private void requestData(int offset, boolean isShowLoadDialog) {
        payData.requestGoldenConsumeList(this, 10, offset, isShowLoadDialog, new PayData.IRequestGoldenConsumeListListener() {
            @Override
            public void onSuccess(List<GoldenConsumeInfo> data) {

                if (offset == 0) {
                    mAdapter.setData(data);
                } else {
                    mAdapter.addData(data);
                }
                // An adapter that is still empty after the update shows the empty message in place
                // of the list.
                boolean showErrorView = mAdapter.getItemCount() < 1;
                pullToRefreshRecyclerView.setVisibility(showErrorView ? View.GONE : View.VISIBLE);

                emptyView.setVisibility(showErrorView ? View.VISIBLE : View.GONE);
                errorView.setVisibility(View.GONE);

                pullToRefreshRecyclerView.onRefreshComplete();

            }

            @Override
            public void onFailed(int i, String msg) {
                // The pull indicator is reset first, whatever the error.
                pullToRefreshRecyclerView.onRefreshComplete();

                // Other error codes change no views and show no message.
                if (ErrorCodeConfig.hasBaseNetError(i)) {
                    boolean showErrorView = mAdapter.getItemCount() < 1;
                    // With no rows, the error view takes over so the user can retry; with rows,
                    // the list stays and only a toast reports the failure.
                    if(showErrorView) {
                        pullToRefreshRecyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }else{
                        pullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        ToastUtils.showText(msg);
                    }
                }
            }
        });
    }

    @Override
    protected void onBaseClick(View view) {

    }

    public void finashActivity() {
        // RESULT_OK is set before finishing so the caller receives it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public synchronized void onBackPressed() {
        finashActivity();
    }
}

/*
 * Shows the categories passed in the arguments as a two-column grid and opens the category detail
 * screen when one is tapped. setArguments fills the list and the category id. initView then lays
 * out the grid with a spacing decoration and hands the same list to ClassifyGridAdapter, whose
 * click callback leads to toClassifyDetail.
 */
package com.pelnoren.audiobook.controller.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseFragment;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.controller.activity.BookClassifyDetailActivity;
import com.pelnoren.audiobook.controller.adapter.classify.ClassifyGridAdapter;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "分类-分类列表")
public class ClassifyListFragment extends BaseFragment {
    /**
     * This list is final and only ever appended to: each setArguments call adds its items after
     * any already present, and the adapter holds this same list.
     */
    private final ArrayList<ClassifyInfo> list = new ArrayList<>();
    private int paddingNormal;
    private int paddingLarge;

    /**
     * Category id read from "category_id"; getInt returns 0 when the key is absent.
     */
    private int mCategory;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (null != args) {
            mCategory = args.getInt("category_id");
            ArrayList<ClassifyInfo> parcelableArrayList = args.getParcelableArrayList("classifyInfo");
            if (null != parcelableArrayList)
                list.addAll(parcelableArrayList);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classify_layout;
    }

    @Override
    protected void initView() {
        // These are read before the decoration is added because getItemOffsets uses the fields at
        // layout time.
        paddingNormal = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        paddingLarge = getResources().getDimensionPixelOffset(R.dimen.padding_large);

        int dip2px = DipPxConversion.dip2px(45);
        // Gap on each side of the middle: the screen width minus 317 dp, halved. For example, a
        // 1080 px wide screen at density 3 gives (1080 - 951) / 2 = 64 px.
        int itemSpace = (DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(317)) / 2;
        RecyclerView view = (RecyclerView) findViewById(R.id.recycler_view);
        view.setLayoutManager(new GridLayoutManager(getContext(), 2));
        view.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childAdapterPosition = parent.getChildAdapterPosition(view);
                outRect.top = paddingNormal;
                outRect.bottom = paddingLarge;
                // Even positions form the left column and get 45 dp on the outer left edge with
                // itemSpace toward the middle; odd positions mirror this on the right.
                if (childAdapterPosition % 2 == 0) {
                    outRect.left = dip2px;
                    outRect.right = itemSpace;
                } else {
                    outRect.right = dip2px;
                    outRect.left = itemSpace;
                }
            }
        });
        view.setAdapter(new ClassifyGridAdapter(getContext(), list, info -> {
            // A null item from the adapter is ignored.
            if (null != info) {
                toClassifyDetail(info);
            }
        }));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 进入分类分类详情页面
     */
    private void toClassifyDetail(ClassifyInfo classifyInfo) {
        FragmentActivity activity = getActivity();
        // The detail screen opens only when checkRun accepts the activity; otherwise the tap does
        // nothing.
        if (checkRun(activity)) {
            BookClassifyDetailActivity.open(activity, mCategory, classifyInfo, -1, false);
        }
    }
}

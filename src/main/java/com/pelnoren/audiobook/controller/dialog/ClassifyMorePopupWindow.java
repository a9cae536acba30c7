/*
 * Shows a full-screen popup with a four-column grid of classify entries below an anchor view.
 * Tapping an entry dismisses the popup and forwards the entry and its position to the caller's
 * callback, while tapping the shade only dismisses it. setSelectItemId() passes the id to
 * highlight straight to the adapter.
 */
package com.pelnoren.audiobook.controller.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.controller.adapter.HomeTopClassifyAdapter;
import com.pelnoren.audiobook.controller.adapter.HomeTopClassifyMoreAdapter;
import com.pelnoren.audiobook.model.ClassifyInfo;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

public class ClassifyMorePopupWindow extends PopupWindow {

    private RecyclerView classifyList;
    private HomeTopClassifyMoreAdapter adapter;
    private View shadeView;

    public ClassifyMorePopupWindow(Context context, View contentView, ArrayList<ClassifyInfo> data, HomeTopClassifyAdapter.OnClassifyItemClick onClassifyItemClick) {
        super(contentView
                ,ViewGroup.LayoutParams.MATCH_PARENT
                ,ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.popupwindow_anim_style);
        setContentView(contentView);
        classifyList = (RecyclerView) getContentView().findViewById(R.id.classify_layout);
        shadeView = (View) getContentView().findViewById(R.id.shade_view);
        classifyList.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new HomeTopClassifyMoreAdapter(context);
        // The popup is dismissed before the callback runs, so the callback sees it already closed;
        // a null callback only closes it.
        adapter.setOnClassifyItemClick((info, position) -> {
            dismiss();
            if(onClassifyItemClick != null){
                onClassifyItemClick.onClassifyItemClick(info, position);
            }
        });
        adapter.setData(data);
        classifyList.setAdapter(adapter);
        shadeView.setOnClickListener(view -> {
            Helper.trackViewOnClick(view);
            dismiss();
        });
        // Focusable and outside-touchable, so the popup takes key input and touches outside can
        // close it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setSelectItemId(int id) {
        adapter.setSelectItemId(id);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
            super.showAsDropDown(anchor, 0, 0);
        } else {
            super.showAsDropDown(anchor, 0, 0);
        }
    }
}

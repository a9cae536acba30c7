/*
 * Shows a full-screen popup with a four-column grid of chapter sections. Choosing one dismisses
 * the popup and passes the section and its position to the caller's OnItemClick, while a tap on
 * the shade only dismisses it. setTargetChapterId() hands the chapter id to the adapter.
 */
package com.pelnoren.audiobook.controller.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.controller.adapter.OnItemClick;
import com.pelnoren.audiobook.controller.adapter.bookdetail.BookSelectCatalogAdapter;
import com.pelnoren.audiobook.model.SelectChapterSectionInfo;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

public class SelectCatalogPopupWindow extends PopupWindow {

    private BookSelectCatalogAdapter adapter;

    public SelectCatalogPopupWindow(Context context, View contentView, ArrayList<SelectChapterSectionInfo> data, OnItemClick<SelectChapterSectionInfo> onClassifyItemClick) {
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(contentView);
        // Copies the list so later changes to the caller's list do not change what the adapter
        // holds. The elements themselves are shared, and a null list throws NullPointerException
        // here.
        ArrayList<SelectChapterSectionInfo> classifyInfos = new ArrayList<>(data);
        RecyclerView classifyList = (RecyclerView) getContentView().findViewById(R.id.classify_layout);
        classifyList.setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new BookSelectCatalogAdapter(context);
        adapter.setOnItemClickListener((item, pos) -> {
            // Closes first and then calls back; a null callback only closes the popup.
            dismiss();
            if (onClassifyItemClick != null) {
                onClassifyItemClick.onItemClick(item, pos);
            }
        });
        adapter.setData(classifyInfos);
        classifyList.setAdapter(adapter);
        View shadeView = getContentView().findViewById(R.id.shade_view);
        shadeView.setOnClickListener(view -> {
            Helper.trackViewOnClick(view);
            dismiss();
        });

        // Focusable, outside-touchable and a fully transparent background drawable, so touches
        // outside can close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On Android N and later the height becomes the screen height minus the anchor's visible
        // bottom; for example, 1920 minus 300 gives 1620, which fills the space under the anchor.
        // Earlier versions keep MATCH_PARENT.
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

    public void setTargetChapterId(int targetChapterId) {
        adapter.setTargetChapterId(targetChapterId);
    }
}

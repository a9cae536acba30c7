/*
 * Long-press callback passing the pressed view, its book and its position.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.view.View;

import com.pelnoren.audiobook.model.NovelInfo;

public interface OnItemLongClick {
    void onItemLongClick(View view, NovelInfo novelInfo, int position);
}

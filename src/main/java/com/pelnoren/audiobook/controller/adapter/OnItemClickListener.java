/*
 * Generic callback that carries only the clicked item, without its position.
 */
package com.pelnoren.audiobook.controller.adapter;

/**
 * 点击事件的回调
 */
public interface OnItemClickListener<T> {

    void onItemClick(T data);
}

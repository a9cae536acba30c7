/*
 * Generic callback that receives a clicked item together with its position.
 */
package com.pelnoren.audiobook.controller.adapter;

public interface OnItemClick<T> {
    void onItemClick(T t, int pos);
}

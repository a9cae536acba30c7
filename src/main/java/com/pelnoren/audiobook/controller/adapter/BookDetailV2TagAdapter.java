/*
 * Feeds tag rows to a SingleTypeFlowLayout, which asks getCount and then getView for each
 * position. setData replaces the held list and signals a change. getView reuses a row when one is
 * passed in, and TagViewHolder writes the label in the current language plus the item and its
 * position as keyed view tags.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.model.MultiLanguageString;

import java.util.ArrayList;
import java.util.List;

public class BookDetailV2TagAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {
    /**
     * This list belongs to the adapter and callers' lists are copied into it, so later changes to
     * theirs don't show until setData runs again.
     */
    private final List<MultiLanguageString> list = new ArrayList<>();
    private final LayoutInflater inflater;

    public BookDetailV2TagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(View parent, int position, ViewGroup dadViewGroup) {
        TagViewHolder holder;
        // A null parent means a new row is inflated. Otherwise the row is reused and its holder is
        // read back from the view's tag.
        if (parent == null) {
            parent = inflater.inflate(R.layout.item_book_detail_v2_tag, dadViewGroup, false);
            holder = new TagViewHolder(parent);
            parent.setTag(holder);
        } else {
            holder = (TagViewHolder) parent.getTag();
        }
        holder.bindData(list.get(position), position);
        return parent;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Null or empty data leaves the list empty. The change is still signalled, so old tags are
     * cleared from the layout.
     */
    public void setData(List<MultiLanguageString> data) {
        list.clear();
        if (!CollectionUtils.isEmpty(data)) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {
        private final View view;
        private final BaseTextView textView;

        TagViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            textView = itemView.findViewById(R.id.item_book_detail_v2_tag);
        }

        public void bindData(MultiLanguageString info, int position) {
            textView.setText(MultiLanguageString.getStringByCurrentLanguage(info));
            // The item and position go under separate keys, so the default tag, which holds this
            // holder, stays intact.
            view.setTag(R.id.tag_0, info);
            view.setTag(R.id.tag_1, position);
        }
    }
}

/*
 * Supplies tag labels to a SingleTypeFlowLayout, one view per MultiLanguageString, showing each
 * label in the current language. It follows the convertView pattern: a view is inflated only when
 * none is passed in; otherwise the passed view is rebound. Each bound view carries its tag object
 * and its position as view tags.
 */
package com.pelnoren.audiobook.controller.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.controller.adapter.SingleTypeFlowLayout;
import com.pelnoren.audiobook.model.MultiLanguageString;

import java.util.ArrayList;
import java.util.List;

public class LibRecommendTagAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    private final LayoutInflater inflater;
    private final List<MultiLanguageString> list = new ArrayList<>();

    public LibRecommendTagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        TagViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.book_detail_tag_item, parent, false);
            holder = new TagViewHolder(convertView);
            convertView.setTag(R.id.tag_0, holder);
        } else {
            // A reused view gets a fresh holder built from it. Both paths look up the same text
            // child, so binding behaves the same either way.
            holder = new TagViewHolder(convertView);
        }
        // The position must be below getCount, or List.get throws.
        holder.bindData(list.get(position), position);
        return convertView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Null or empty input clears the tags, and the layout is told to refresh in every case.
     */
    public void setData(List<MultiLanguageString> list) {
        this.list.clear();
        if(!CollectionUtils.isEmpty(list)) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Caches the text child of one tag view.
     */
    static class TagViewHolder extends RecyclerView.ViewHolder {

        private final View view;
        private final BaseTextView textView;

        TagViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            textView = itemView.findViewById(R.id.tag);
        }

        public void bindData(MultiLanguageString info, int position) {
            // The localized string is resolved at bind time, so rebinding after a language change
            // shows the new text.
            textView.setText(MultiLanguageString.getStringByCurrentLanguage(info));
            view.setTag(R.id.tag_0, info);
            view.setTag(R.id.tag_1, position);
        }
    }
}

/*
 * Shows the user's library of books as rows, each with a cover, a type badge, the name, a
 * new-chapter marker, a progress line and a latest-chapter line. The adapter keeps its own list of
 * items: setData replaces its contents, addData appends to it, and both refresh the whole list.
 * removeNovel and updateReadTime find a book by its novel ID and notify only what changed. A
 * shared click listener reads the item and its position from view tags that bindData sets. Each
 * bind also attaches a long-click lambda that captures that row's position.
 */
package com.pelnoren.audiobook.controller.adapter.lib;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.config.AppConfig;
import com.pelnoren.audiobook.app.config.DeviceConfig;
import com.pelnoren.audiobook.app.image.LoadImageUtils;
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions;
import com.pelnoren.audiobook.app.image.core.ImageLoader;
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.DipPxConversion;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.controller.adapter.OnItemClick;
import com.pelnoren.audiobook.controller.adapter.OnItemLongClick;
import com.pelnoren.audiobook.model.NovelConfig;
import com.pelnoren.audiobook.model.NovelInfo;

import java.util.ArrayList;
import java.util.List;

public class LibBookAdapter extends RecyclerView.Adapter<LibBookAdapter.DefaultItemHolder> {
    private final LayoutInflater inflater;
    private final DisplayImageOptions mDisplayImageOptions;
    /**
     * The adapter owns this list; setData and addData copy elements into it, so later changes to a
     * caller's list do not reach it.
     */
    private final ArrayList<NovelInfo> data = new ArrayList<>();
    private OnItemClick<NovelInfo> onItemClick;
    private OnItemLongClick mOnItemLongClickListener;
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Clicks are dropped until a listener is set, and also on views never bound. tag_1
            // holds the position written next to tag_0 in bindData.
            if (onItemClick == null) return;
            if (!(v.getTag(R.id.tag_0) instanceof NovelInfo)) return;
            onItemClick.onItemClick((NovelInfo) v.getTag(R.id.tag_0), (Integer) v.getTag(R.id.tag_1));
        }
    };
    private final int updateInfoTvWidth;

    public LibBookAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        setHasStableIds(true);
        int radius = DipPxConversion.dip2px(5);
        this.mDisplayImageOptions = LoadImageUtils.getBuilder()
                .displayer(new RoundedBitmapDisplayer(radius))
                .showImageOnFail(R.drawable.cover_bg)
                .showImageOnLoading(R.drawable.cover_bg)
                .showImageForEmptyUri(R.drawable.cover_bg)
                .setDuplicateLoadUriToDisplay(true)
                .build();
        // The latest-chapter text gets a maximum width of the screen width minus a fixed margin,
        // 138 dp for English and 128 dp otherwise. It is computed once and handed to each holder.
        this.updateInfoTvWidth = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(AppConfig.isEnglishVersion() ? 138 : 128);
    }

    public void setData(List<NovelInfo> list) {
        data.clear();
        // Clearing first and then delegating means a null or empty list leaves the adapter empty
        // and still refreshes it.
        addData(list);
    }

    public void addData(List<NovelInfo> list) {
        // A null or empty list adds nothing, but the refresh still runs.
        if (!CollectionUtils.isEmpty(list)) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeNovel(int novelId) {
        // -1 means no match. Only the first book with the ID is removed.
        int flag = -1;
        int size = data.size();
        for (int i = 0; i < size; i++) {
            NovelInfo info = data.get(i);
            if (info.getNovelID() == novelId) {
                flag = i;
                break;
            }
        }
        if (flag > -1) {
            data.remove(flag);
            notifyItemRemoved(flag);
            // Later rows must rebind so that their tag_1 positions and captured long-click
            // positions shift down. For example, removing index 2 of 5 leaves 4 items and notifies
            // the range (2, 2).
            notifyItemRangeChanged(flag, getItemCount() - flag);
        }

    }

    @Override
    public DefaultItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.lib_user_novel_item, parent, false);
        return new DefaultItemHolder(view, updateInfoTvWidth);
    }

    @Override
    public void onBindViewHolder(DefaultItemHolder holder, int position) {
        holder.bindData(data.get(position), position, data, mDisplayImageOptions, clickListener);
        if (mOnItemLongClickListener != null) {
            // The lambda captures this bind's position, so it stays right only as long as rows are
            // rebound whenever positions shift.
            holder.itemView.setOnLongClickListener(view -> {
                mOnItemLongClickListener.onItemLongClick(view, data.get(position), position);
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void updateReadTime(int position, int novelId, long serverTimeMillisByLocal, int lastUpdateChapterId) {
        // Fast path: if the given position still holds the book with novelId, only that row is
        // updated. If it holds another book or null, the search by ID runs instead. A position
        // past the end does nothing.
        if (!CollectionUtils.isEmpty(data) && position <= data.size() - 1) {
            NovelInfo info = data.get(position);
            if (info != null) {
                if (info.getNovelID() == novelId) {
                    info.setReadTime(serverTimeMillisByLocal);
                    info.setLastReadUpdateChapterId(lastUpdateChapterId);
                    notifyItemChanged(position);
                } else {
                    updateReadTime(novelId, serverTimeMillisByLocal, lastUpdateChapterId);
                }
            } else {
                updateReadTime(novelId, serverTimeMillisByLocal, lastUpdateChapterId);
            }
        }
    }

    /**
     * Searches by novel ID and stops at the first match. The row index is not tracked here, so the
     * whole list is refreshed, and only when a match was found.
     */
    private void updateReadTime(int novelId, long serverTimeMillisByLocal, int lastUpdateChapterId) {
        boolean isUpdate = false;
        for (NovelInfo info : data) {
            if (info.getNovelID() == novelId) {
                info.setReadTime(serverTimeMillisByLocal);
                info.setLastReadUpdateChapterId(lastUpdateChapterId);
                isUpdate = true;
                break;
            }
        }
        if (isUpdate) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClick<NovelInfo> onItemClickListener) {
        this.onItemClick = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClick onItemLongClickListener) {
        this.mOnItemLongClickListener = onItemLongClickListener;
    }

    static class DefaultItemHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final ImageView coverTag;
        private final AppCompatImageView updateIcon;
        private final BaseTextView update_info_tv;
        private final BaseTextView history_tv;
        private final BaseTextView name_tv;

        DefaultItemHolder(View itemView, int updateInfoTvWidth) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            coverTag = itemView.findViewById(R.id.coverTag);
            updateIcon = itemView.findViewById(R.id.update_icon);
            update_info_tv = itemView.findViewById(R.id.update_info_tv);
            update_info_tv.setMaxWidth(updateInfoTvWidth);
            history_tv = itemView.findViewById(R.id.history_tv);
            name_tv = itemView.findViewById(R.id.name_tv);
        }

        void bindData(NovelInfo info, int position, ArrayList<NovelInfo> data, DisplayImageOptions mDisplayImageOptions, OnBaseClickListener clickListener) {
            if (cover != null) {
                // type -2 is the "add book" entry, shown with a fixed drawable
                if (data.get(position).getType() == -2) {
                    ImageLoader.getInstance().displayImage(R.drawable.mylibrary_add, cover, mDisplayImageOptions);
                } else {
                    ImageLoader.getInstance().displayImage(info.getCover(), cover, mDisplayImageOptions);
                }
            }
            // The badge image comes from the book type.
            coverTag.setImageResource(NovelConfig.getNovelType(info.getType(), 0, 3));
            name_tv.setText(info.getName());
            // The marker shows when the last chapter read is older than the newest uploaded one.
            // For example, read 10 against latest 12 shows it, and 12 against 12 hides it.
            updateIcon.setVisibility(info.getLastReadUpdateChapterId() < info.getLastUpChapterIdx() ? View.VISIBLE : View.GONE);
            history_tv.setText(getStatus(history_tv.getContext(), info));
            String updateTimeString = TimeFormat.getLibFormatTime(update_info_tv.getContext(), info.getChapterUpTime());
            // A finished book shows the end label, otherwise the update-time text is formatted
            // with updateTimeString.
            String finishString = (info.getIsFinish() == 1) ? update_info_tv.getContext().getString(R.string.home_page_end) : update_info_tv.getContext().getString(R.string.user_lib_update_time, updateTimeString);
            String updateString = "";
            // The English layout ignores the update time and prefixes the end label only for
            // finished books. Other layouts show nothing when the time string is empty.
            if (AppConfig.isEnglishVersion()) {
                updateString = (info.getIsFinish() == 1) ? update_info_tv.getContext().getString(R.string.home_page_end) + info.getLastUpChapterName() : info.getLastUpChapterName();
            } else {
                if (!TextUtils.isEmpty(updateTimeString)) {
                    updateString = finishString + info.getLastUpChapterName();
                }
            }

            update_info_tv.setText(updateString);
            // These tags are what clickListener reads back to get the item and its position.
            itemView.setTag(R.id.tag_0, info);
            itemView.setTag(R.id.tag_1, position);
            itemView.setOnClickListener(clickListener);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * lastChapterIdx above 0 means the book has been started. It equals lastUpChapterIdx when the
     * user has reached the newest chapter, and otherwise the text names the last chapter. Type 0
     * picks the listen wording and other types the read wording. For example, lastChapterIdx 5
     * with lastUpChapterIdx 5 and type 0 gives the listened-to-end text. Unstarted rows show the
     * add text for type -2 and the not-started text for all other types.
     */
    private static String getStatus(Context mContext, NovelInfo info) {
        boolean isListen = info.getType() == 0;
        if (info.getLastChapterIdx() > 0) {
            if (info.getLastChapterIdx() == info.getLastUpChapterIdx()) {
                return mContext.getString(isListen ? R.string.user_lib_listened_end : R.string.user_lib_red_end);
            } else {
                return mContext.getString(isListen ? R.string.user_lib_history_listen : R.string.user_lib_history_read, info.getLastChapterNameString());
            }
        } else {
            if(info.getType() == -2) {
                return mContext.getResources().getString(R.string.add_move_book);
            }

            return mContext.getString(R.string.user_lib_no_start);
        }
    }

}

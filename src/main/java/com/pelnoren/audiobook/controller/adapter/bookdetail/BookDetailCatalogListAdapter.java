/*
 * Shows a book's chapter list and keeps three pieces of view state on top of the list: the chapter
 * to highlight, the chapter that is playing, and whether playback is running. Every setter changes
 * that state and then calls notifyDataSetChanged. onBindViewHolder passes the state to
 * ItemViewHolder.bindData, which paints each row. Row taps go through one shared listener, which
 * reads the ChapterInfo and position stored as view tags in bindData and hands them to the
 * OnItemClick set by setItemClickListener.
 */
package com.pelnoren.audiobook.controller.adapter.bookdetail;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.OnBaseClickListener;
import com.pelnoren.audiobook.app.utils.CollectionUtils;
import com.pelnoren.audiobook.app.utils.TimeFormat;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.adapter.OnItemClick;
import com.pelnoren.audiobook.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 目录列表适配器
 */

public class BookDetailCatalogListAdapter extends RecyclerView.Adapter<BookDetailCatalogListAdapter.ItemViewHolder> {
    private final ArrayList<ChapterInfo> list = new ArrayList<>();
    private final LayoutInflater inflater;
    private OnItemClick<ChapterInfo> itemClickListener;
    /**
     * Fixed at construction; each new holder uses it once to show or hide its duration text.
     */
    private final boolean showDurationTime;
    /**
     * The two-argument constructor sets this to true.
     */
    private final boolean showPlayIcon;
    private boolean showPlayGif = false;
    /**
     * 是否是vip用户
     */
    private final boolean isVip;
    /**
     * 是否正在播放中
     */
    private boolean playing = false;
    /**
     * 当前正在播放的章节id
     */
    private int playChapterId = 0;

    /**
     * Compared with ChapterInfo.getChapterIdx in bindData; the value -1 leaves every row white
     * until setSelectedChapter is called.
     */
    private int selectedChapterIdx = -1;

    public BookDetailCatalogListAdapter(Context context, boolean showDurationTime) {
        this.inflater = LayoutInflater.from(context);
        this.showDurationTime = showDurationTime;
        this.isVip = BaseConfig.user().isVipValid();
        this.showPlayIcon = true;
    }
    public BookDetailCatalogListAdapter(Context context, boolean showDurationTime, boolean showPlayIcon) {
        this.inflater = LayoutInflater.from(context);
        this.showDurationTime = showDurationTime;
        this.isVip = BaseConfig.user().isVipValid();
        this.showPlayIcon = showPlayIcon;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder receives the same click listener, which tells rows apart by their view
        // tags.
        return new ItemViewHolder(inflater.inflate(R.layout.book_detail_catalog_list_item,
                parent, false), showDurationTime, clickListener);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ChapterInfo novelInfo = list.get(position);
        holder.bindData(novelInfo, position, selectedChapterIdx, playChapterId, showPlayGif, showPlayIcon, playChapterId, playing);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setItemClickListener(OnItemClick<ChapterInfo> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces all data; a null or empty list simply empties the adapter.
     */
    public void setData(List<ChapterInfo> mList) {
        list.clear();
        if (!CollectionUtils.isEmpty(mList)) {
            list.addAll(mList);
        }
        notifyDataSetChanged();
    }

    public void addDataToEnd(ArrayList<ChapterInfo> mList) {
        if (!CollectionUtils.isEmpty(mList)) {
            list.addAll(mList);
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts the new chapters ahead of the current first one and keeps their order.
     */
    public void addDataToStart(ArrayList<ChapterInfo> mList) {
        if (!CollectionUtils.isEmpty(mList)) {
            list.addAll(0, mList);
        }
        notifyDataSetChanged();
    }

    /**
     * The stored value is matched against getChapterIdx, not against a list position.
     */
    public void setSelectedChapter(int lastChapterId) {
        this.selectedChapterIdx = lastChapterId;
        notifyDataSetChanged();
    }

    /**
     * Linear search by chapter index. It returns 0 both when the first row matches and when no row
     * matches, so callers cannot tell these two cases apart.
     */
    public int getPositionById(int catalogId) {
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getChapterIdx() == catalogId) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null for an empty list; otherwise returns the first loaded chapter.
     */
    public ChapterInfo getFirstItemCatalog() {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Returns null for an empty list; otherwise returns the last loaded chapter.
     */
    public ChapterInfo getLastItemCatalog() {
        if (CollectionUtils.isEmpty(list)) {
            return null;
        } else {
            return list.get(list.size() - 1);
        }
    }

    /**
     * 播放后设置当前选中的章节id
     */
    public void setPlayChapterId(int chapterId, boolean playing) {
        // This call also turns on showPlayGif, which then stays true, so the play marker can
        // appear only after this method has run at least once.
        this.playChapterId = chapterId;
        this.showPlayGif = true;
        this.playing = playing;
        notifyDataSetChanged();
    }

    /**
     * 设置是否正在播放中
     */
    public void setPlaying(boolean playing) {
        // Keeps the playing chapter unchanged and only switches the marker's animation between
        // running and stopped.
        this.playing = playing;
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it are not followed by a notify
     * call.
     */
    public List<ChapterInfo> getList() {
        return list;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final BaseTextView catalogName;
        private final ImageView lockIcon;
        private final BaseTextView durationTimeTv;
        private final ImageView playFlag;
        private final View itemView;
        private final View end_layout;

        ItemViewHolder(View itemView, boolean showDurationTime, OnBaseClickListener clickListener) {
            super(itemView);
            this.itemView = itemView;
            catalogName = itemView.findViewById(R.id.catalog_name_tv);
            lockIcon = itemView.findViewById(R.id.lock_icon);
            durationTimeTv = itemView.findViewById(R.id.duration_time_tv);
            // Set once per holder here and not on each bind, because the flag cannot change after
            // construction.
            durationTimeTv.setVisibility(showDurationTime ? View.VISIBLE : View.GONE);
            playFlag = itemView.findViewById(R.id.play_flag);
            end_layout = itemView.findViewById(R.id.end_layout);
            itemView.setOnClickListener(clickListener);
        }

        /**
         * Paints one row from the adapter state and stores catalogInfo and position as tags for
         * the shared click listener.
         */
        void bindData(ChapterInfo catalogInfo, int position, int selectedChapterIdx, int playChapterId, boolean showPlayGif, boolean showPlayIcon, int chapterId, boolean playing) {
            // A row is highlighted when its chapter index equals selectedChapterIdx.
            itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),
                    catalogInfo.getChapterIdx() == selectedChapterIdx ? R.color.color_f9edcc : R.color.white));
            catalogName.setText(catalogInfo.getName());
            durationTimeTv.setText(TimeFormat.formatDuration(catalogInfo.getDuration()));
            itemView.setTag(R.id.tag_0, catalogInfo);
            itemView.setTag(R.id.tag_1, position);
            // Free chapters (amount 0) show no lock; paid chapters show the unlocked or the locked
            // icon depending on isBuy.
            lockIcon.setVisibility(catalogInfo.getAmount() == 0 ? View.GONE : View.VISIBLE);
            lockIcon.setImageResource(catalogInfo.isBuy() ? R.drawable.public_unlocking : R.drawable.panel_lock);
            // The marker needs three things: this row is the playing chapter, a chapter has been
            // set through setPlayChapterId, and the adapter was built with showPlayIcon true.
            // Otherwise the end layout is shown instead.
            if (playChapterId == catalogInfo.getChapterIdx() && showPlayGif && showPlayIcon) {
                end_layout.setVisibility(View.GONE);
                playFlag.setVisibility(View.VISIBLE);
                // The play_flag image must be an AnimationDrawable, or this cast throws.
                AnimationDrawable animationDrawable = ((AnimationDrawable) playFlag.getDrawable());
                if (playing) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                }
            } else {
                playFlag.setVisibility(View.GONE);
                end_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (itemClickListener != null) {
                Object obj = v.getTag(R.id.tag_0);
                if (obj instanceof ChapterInfo) {
                    // bindData stores tag_0 and tag_1 together, so the Integer cast matches any
                    // row that bindData has bound.
                    itemClickListener.onItemClick((ChapterInfo) obj, (Integer) v.getTag(R.id.tag_1));
                }
            }
        }
    };
}

/*
 * Binds ChapterInfo items in a chapter drawer list and styles each row by three inputs: audio or
 * text mode, the dark setting from the read-page config, and whether the chapter is cached for
 * this novel. Text rows show download state with an icon in the English build, or with a
 * downloaded/not-downloaded label otherwise. In every branch the current chapter's title uses
 * color_e5b347. After the theme styling, each row shows a lock icon for paid chapters, switching
 * to an unlocked image once bought. Strings come from the context given to setContext when set,
 * else from the adapter's own context.
 */
package com.pelnoren.audiobook.controller.adapter

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelnoren.audiobook.R
import com.pelnoren.audiobook.app.base.BaseTextView
import com.pelnoren.audiobook.app.config.AppConfig
import com.pelnoren.audiobook.app.utils.config.BaseConfig
import com.pelnoren.audiobook.controller.activity.read.novel.utils.BookManager
import com.pelnoren.audiobook.controller.activity.read.novel.utils.MD5Utils
import com.pelnoren.audiobook.model.ChapterInfo

/**
 * novelId only builds the cache key: its decimal string is hashed with strToMd5By16 and passed to
 * BookManager together with the chapter index.
 */
class DrawerChapterAdapter(private var isAudio : Boolean,private var novelId: Int=0) :
    BaseQuickAdapter<ChapterInfo, BaseViewHolder>(R.layout.item_drawer_chapter_layout) {


    var mContext : Context? = null
    /**
     * An optional context used by getString; setting it rebinds all rows so the labels are read
     * again.
     */
    fun setContext(context: Context){
        mContext = context
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: ChapterInfo) {
        // readPageConfig is dereferenced with !! only for text rows, because the || below
        // short-circuits when isAudio is true.
        val config = BaseConfig.user().readPageConfig
        // Checked on every bind. For audio rows, cached and uncached give the same colours, so the
        // result only changes text rows.
        val isCached = BookManager.isChapterCached(MD5Utils.strToMd5By16(novelId.toString()), item.chapterIdx.toString())
        // Audio rows always take the light branch; text rows take it unless the config is dark.
        if(isAudio || !config!!.isDark){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_fafafa))
            val mTvTitle = holder.getView<BaseTextView>(R.id.tv_title)
            val mTvDesc = holder.getView<BaseTextView>(R.id.tv_des)
            val mDesImg = holder.getView<AppCompatImageView>(R.id.tv_des_img)
            mTvTitle.text = item.name
            // For example, a text row that is not cached and not current gets color_aaaaaa, while
            // the same row cached gets color_333333. Audio rows get color_333333 either way.
            mTvTitle.setTextColor(
                if (isCached){
                    if (item.isCurrentChapter) ContextCompat.getColor(context, R.color.color_e5b347) else ContextCompat.getColor(context, R.color.color_333333)
                }else{
                    if (isAudio){
                        if (item.isCurrentChapter) ContextCompat.getColor(context, R.color.color_e5b347) else ContextCompat.getColor(context, R.color.color_333333)
                    }else{
                        if (item.isCurrentChapter) ContextCompat.getColor(context, R.color.color_e5b347) else ContextCompat.getColor(context, R.color.color_aaaaaa)
                    }
                }
            )
            // Audio rows change only one of the two description views, depending on the build; the
            // other view's visibility is not set here.
            if (isAudio){
                if (AppConfig.isEnglishVersion()){
                    mDesImg.visibility = View.INVISIBLE
                }else{
                    mTvDesc.visibility = View.INVISIBLE
                }
            }else{
                // English text rows hide the label with GONE and show the icon, choosing one of
                // four drawables by cached and current.
                if (AppConfig.isEnglishVersion()){
                    mTvDesc.visibility = View.GONE
                    mDesImg.visibility = View.VISIBLE
                    if (isCached){
                        if (item.isCurrentChapter){
                            mDesImg.setImageDrawable(ContextCompat.getDrawable(mDesImg.context, R.drawable.read_menu_downloaded_selected))
                        }else{
                            mDesImg.setImageDrawable(ContextCompat.getDrawable(mDesImg.context, R.drawable.read_menu_downloaded))
                        }
                    }else{
                        if (item.isCurrentChapter){
                            mDesImg.setImageDrawable(ContextCompat.getDrawable(mDesImg.context, R.drawable.read_menu_download_selected))
                        }else{
                            mDesImg.setImageDrawable(ContextCompat.getDrawable(mDesImg.context, R.drawable.read_menu_download))
                        }
                    }
                }else{
                    mDesImg.visibility = View.GONE
                    mTvDesc.visibility = View.VISIBLE
                    // The label and its colour follow cache state; a row that is uncached and not
                    // current uses the translucent color_66999999.
                    mTvDesc.text = if(isCached) getString(R.string.novel_downloaded) else getString(R.string.novel_not_downloaded)
                    mTvDesc.setTextColor(
                        if (isCached){
                            if (item.isCurrentChapter) ContextCompat.getColor(context, R.color.color_e5b347) else ContextCompat.getColor(context, R.color.color_333333)
                        }else{
                            if (item.isCurrentChapter) ContextCompat.getColor(context, R.color.color_e5b347) else ContextCompat.getColor(context, R.color.color_66999999)
                        }
                    )
                }
            }
        }else{
            // The dark branch repeats the light layout with a color_222222 background,
            // color_999999 in place of color_333333, and the night drawables.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_222222))
            val mTvTitle = holder.getView<BaseTextView>(R.id.tv_title)
            val mTvDesc = holder.getView<BaseTextView>(R.id.tv_des)
            val mDesImg = holder.getView<AppCompatImageView>(R.id.tv_des_img)
            mTvTitle.text = item.name
            mTvTitle.setTextColor(
                if (isCached){
                    if (item.isCurrentChapter) ContextCompat.getColor(context, R.color.color_e5b347) else ContextCompat.getColor(context, R.color.color_999999)
                }else{
                    if (isAudio){
                        if (item.isCurrentChapter) ContextCompat.getColor(context, R.color.color_e5b347) else ContextCompat.getColor(context, R.color.color_999999)
                    }else{
                        if (item.isCurrentChapter) ContextCompat.getColor(context, R.color.color_e5b347) else ContextCompat.getColor(context, R.color.color_66999999)
                    }
                }
            )
            // In the dark branch, audio rows in the English build set the icon VISIBLE, while
            // other builds set the label INVISIBLE.
            if (isAudio){
                if (AppConfig.isEnglishVersion()){
                    mDesImg.visibility = View.VISIBLE
                }else{
                    mTvDesc.visibility = View.INVISIBLE
                }
            }else{
                if (AppConfig.isEnglishVersion()){
                    mTvDesc.visibility = View.GONE
                    mDesImg.visibility = View.VISIBLE
                    if (isCached){
                        if (item.isCurrentChapter){
                            mDesImg.setImageDrawable(ContextCompat.getDrawable(mDesImg.context, R.drawable.read_menu_downloaded_selected_night))
                        }else{
                            mDesImg.setImageDrawable(ContextCompat.getDrawable(mDesImg.context, R.drawable.read_menu_downloaded_night))
                        }
                    }else{
                        if (item.isCurrentChapter){
                            mDesImg.setImageDrawable(ContextCompat.getDrawable(mDesImg.context, R.drawable.read_menu_download_selected_night))
                        }else{
                            mDesImg.setImageDrawable(ContextCompat.getDrawable(mDesImg.context, R.drawable.read_menu_download_night))
                        }
                    }
                }else{
                    mDesImg.visibility = View.GONE
                    mTvDesc.visibility = View.VISIBLE
                    mTvDesc.text = if(isCached) getString(R.string.novel_downloaded) else getString(R.string.novel_not_downloaded)
                    mTvDesc.setTextColor(
                        if (isCached){
                            if (item.isCurrentChapter) ContextCompat.getColor(context, R.color.color_e5b347) else ContextCompat.getColor(context, R.color.color_999999)
                        }else{
                            if (item.isCurrentChapter) ContextCompat.getColor(context, R.color.color_e5b347) else ContextCompat.getColor(context, R.color.color_66999999)
                        }
                    )
                }
            }
        }

        // Runs for every row after the theme branches. An amount of 0 means free and hides the
        // lock; any other amount shows panel_lock, or public_unlocking when isBuy is true.
        val mLockImg = holder.getView<AppCompatImageView>(R.id.lock_icon)
        mLockImg.visibility = if (item.amount == 0) View.GONE else View.VISIBLE
        if (mLockImg.visibility == View.VISIBLE){
            mLockImg.setImageResource(if (item.isBuy) R.drawable.public_unlocking else R.drawable.panel_lock)
        }
    }

    /**
     * Prefers mContext from setContext; when that is null, it falls back to the context property
     * of BaseQuickAdapter.
     */
    fun getString(stringId: Int):String?{
        return mContext?.let {
            it.getString(stringId)
        }?:context.getString(stringId)
    }
}

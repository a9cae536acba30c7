/*
 * Shows a list of NovelInfo items in a RecyclerView. Each row gets a rounded cover, a type badge,
 * formatted play and chapter counts, a description, a name and a finished flag. setData replaces
 * the list and addData appends to it; both call notifyDataSetChanged, and rows bind by position
 * from that one shared list. Each bound row stores its NovelInfo under R.id.tag_0 and uses one
 * shared click listener, which reads the tag back and passes the item to the listener given to
 * setOnItemClickListener.
 */
package com.pelnoren.audiobook.controller.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.audiobook.R
import com.pelnoren.audiobook.app.base.BaseTextView
import com.pelnoren.audiobook.app.base.OnBaseClickListener
import com.pelnoren.audiobook.app.config.AppConfig
import com.pelnoren.audiobook.app.image.LoadImageUtils
import com.pelnoren.audiobook.app.image.core.DisplayImageOptions
import com.pelnoren.audiobook.app.image.core.ImageLoader
import com.pelnoren.audiobook.app.image.core.display.RoundedBitmapDisplayer
import com.pelnoren.audiobook.app.utils.DipPxConversion
import com.pelnoren.audiobook.app.utils.NumberUtil
import com.pelnoren.audiobook.model.NovelInfo

class BookRecommendAdapter constructor(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mContext: Context
    private val mDataList = ArrayList<NovelInfo>()
    private var inflater: LayoutInflater? = null
    private var mDisplayImageOptions: DisplayImageOptions? = null
    private var mClickListener: OnBaseClickListener? = null

    init {
        // One listener serves every row and depends on the tag that bindData writes. A view
        // without a NovelInfo tag does nothing when clicked, and a null view makes the !! throw.
        mClickListener = object :OnBaseClickListener(){
            override fun onBaseClick(v: View?) {
                val tag = v!!.getTag(R.id.tag_0)
                if (tag is NovelInfo){
                    onItemClickListener?.onItemClick(tag)
                }
            }
        }
        mContext = context
        inflater = LayoutInflater.from(context)
        // Cover corners are rounded by 5 dp converted to pixels, and cover_bg is shown when
        // loading fails or the URI is empty.
        val dip2px = DipPxConversion.dip2px(5f)
        mDisplayImageOptions =  LoadImageUtils.getBuilder()
                .displayer(RoundedBitmapDisplayer(dip2px))
                .showImageOnFail(R.drawable.cover_bg)
                .showImageForEmptyUri(R.drawable.cover_bg)
                .setDuplicateLoadUriToDisplay(true)
                .build()
    }

    /**
     * Notifies only when something may have changed. With an old size of 0 and a null list,
     * nothing happens. With an old size of 3 and a null list, the list is cleared and notified.
     * Any non-null list, even an empty one, triggers a notify.
     */
    fun setData(list: List<NovelInfo>?) {
        val preSize = mDataList.size
        var ifNotify = false
        if (preSize > 0) {
            mDataList.clear()
            ifNotify = true
        }
        list?.let {
            mDataList.addAll(it)
            ifNotify = true
        }
        if (ifNotify) notifyDataSetChanged()
    }

    /**
     * A null list leaves the data as it was and sends no notification. A non-null list refreshes
     * every row, not just the appended range.
     */
    fun addData(list: List<NovelInfo>?) {
        list?.let {
            mDataList.addAll(it)
            notifyDataSetChanged()
        }
    }

    interface OnItemClickListener{
        fun onItemClick(info: NovelInfo)
    }

    private var onItemClickListener:OnItemClickListener? = null
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?){
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater?.inflate(R.layout.item_more_recommend_layout,parent,false)
        // inflater is assigned in init, so a null here can only come from inflate; in that case
        // the !! throws.
        return view?.let { BookViewHolder(it) }!!
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BookViewHolder){
            holder.bindData(position)
        }
    }

    inner class BookViewHolder:RecyclerView.ViewHolder{
        private var cover:ImageView? = null
        private var rootView: View? = null
        private var coverTag: ImageView? = null
        private var playCountTv: BaseTextView? = null
        private var chapterCountTv: BaseTextView? = null
        private var describeTv: BaseTextView? = null
        private var endFlag: BaseTextView? = null
        private var nameTv: BaseTextView? = null

        constructor(itemView: View) : super(itemView){
            this.rootView = itemView
            this.cover = itemView.findViewById(R.id.cover)
            this.coverTag = itemView.findViewById(R.id.coverTag)
            this.playCountTv = itemView.findViewById(R.id.play_count_tv)
            this.chapterCountTv = itemView.findViewById(R.id.chapter_count_tv)
            this.describeTv = itemView.findViewById(R.id.describe_tv)
            this.endFlag = itemView.findViewById(R.id.end_flag)
            this.nameTv = itemView.findViewById(R.id.name_tv)
        }

        fun bindData(position: Int) {
            // Indexes the shared list directly, so position must be below mDataList.size when the
            // row is bound.
            val info = mDataList[position]
            cover?.let {
                ImageLoader.getInstance().displayImage(info.cover, it, mDisplayImageOptions);
            }
            // 类型 0 为听书，1 为阅读
            val coverTagDrawable: Int
            // Only types 0 and 1 choose a badge; any other type passes resource id 0 to
            // setImageResource.
            when(info.type) {
                0 -> coverTagDrawable = R.drawable.book_listen
                1 -> coverTagDrawable = R.drawable.book_read
                else -> coverTagDrawable = 0
            }
            coverTag?.let { it.setImageResource(coverTagDrawable) }
            // The English build formats both counts with formatNumberEn as Float. Otherwise the
            // play count goes through formatNumber as a Long, and the chapter count is inserted
            // into the home_page_book_chatper string.
            if (AppConfig.isEnglishVersion()){
                playCountTv?.let { BookTextView ->
                    BookTextView.text = NumberUtil.formatNumberEn(info.playCount.toFloat())
                }
                chapterCountTv?.let { BookTextView ->
                    BookTextView.text =  NumberUtil.formatNumberEn(info.chapterCount.toFloat())
                }
            }else{
                playCountTv?.let { it.setText(NumberUtil.formatNumber(mContext, info.playCount.toLong())) }
                chapterCountTv?.let { it.setText(mContext.getString(R.string.home_page_book_chatper, info.chapterCount)) }
            }

            describeTv?.let {
                it.text = info.explain
            }
            nameTv?.let { it.text = info.name}
            // Visibility is set in both cases because holders are recycled; GONE also removes the
            // flag's space when the book is not finished.
            endFlag?.let {  it.visibility = if (info.isFinish()) View.VISIBLE else View.GONE }
            // The tag and listener are reset on every bind, so a recycled row reports its current
            // item rather than the one it showed before.
            itemView.setTag(R.id.tag_0,info)
            itemView.setOnClickListener(mClickListener)
        }
    }
}

/*
 * Shows a small menu for one novel at the top end of the screen, with a close button, an
 * add-to-shelf action and a details action. The novel comes in through the arguments set by
 * newInstance and is read back in initView. The add action checks the local isFavorite flag and
 * sends the shared BookData request. On success it updates the flag, the DbDao store and an
 * analytics event before closing. The details tap goes to NovelMenuDialogListener, and the tip and
 * background follow the reader's day or night setting.
 */
package com.pelnoren.audiobook.controller.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pelnoren.audiobook.R
import com.pelnoren.audiobook.app.base.BaseApplication
import com.pelnoren.audiobook.app.base.OnBaseClickListener
import com.pelnoren.audiobook.app.config.AppConfig
import com.pelnoren.audiobook.app.config.ErrorCodeConfig
import com.pelnoren.audiobook.app.dialog.base.BaseDialogFragment
import com.pelnoren.audiobook.app.utils.ToastUtils
import com.pelnoren.audiobook.app.utils.config.BaseConfig
import com.pelnoren.audiobook.data.DbDao
import com.pelnoren.audiobook.model.BookData
import com.pelnoren.audiobook.model.EventSubmit
import com.pelnoren.audiobook.model.NovelInfo
import org.json.JSONException
import org.json.JSONObject

/**
 * @brief 点击右侧更多弹出框
 */
class NovelMenuDialog : BaseDialogFragment() {

    private var mDbDao: DbDao? = null
    private var info: NovelInfo? = null
    var mListener: NovelMenuDialogListener? = null

    companion object {
        /**
         * This lives in the companion, so every NovelMenuDialog shares one BookData instance.
         */
        val mBookData: BookData = BookData()
        fun newInstance(info: NovelInfo?): NovelMenuDialog {
            val dialog = NovelMenuDialog()
            val bundle = Bundle()
            // A null info is stored as it is. collect dereferences it with !!, so the add action
            // needs a non-null novel.
            bundle.putParcelable("Info", info)
            dialog.arguments = bundle
            return dialog
        }
    }

    fun setListener(mListener: NovelMenuDialogListener) {
        this.mListener = mListener
    }

    override fun initView(view: View) {
        // The novel is read from the arguments, which the fragment keeps when it is recreated. The
        // field itself is not kept.
        info = arguments?.getParcelable("Info")
        isCancelable = true
        view.findViewById<View>(R.id.view_close)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                dismissDialog()
            }
        })
        view.findViewById<AppCompatTextView>(R.id.tv_add_bookshelf)?.also {
            it.text = if (AppConfig.isEnglishVersion()) getString(R.string.book_detail_catalog_add_collect_en)
            else getString(R.string.book_detail_catalog_add_collect)
        }?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                collect()
            }
        })

        view.findViewById<AppCompatTextView>(R.id.tv_book_details)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                mListener?.toDetail()
            }
        })

        val ivTip = view.findViewById<ImageView>(R.id.iv_tip)
        val llRootView = view.findViewById<View>(R.id.ll_root_view)
        val readPageConfig = BaseConfig.user().readPageConfig
        // readPageConfig!! throws if the user config has no reading page setup. The isDark flag
        // picks matching night or day drawables for both the triangle tip and the body.
        if (readPageConfig!!.isDark) {
            // 夜间三角背景
            ivTip?.setImageResource(R.drawable.read_more_triangle_night)
            // 内容部分背景
            llRootView?.setBackgroundResource(R.drawable.shape_dialog_bg_dark)
        } else {
            // 白天三角背景
            ivTip?.setImageResource(R.drawable.read_more_triangle)
            // 内容部分背景
            llRootView?.setBackgroundResource(R.drawable.shape_dialog_bg_day)
        }
    }

    override fun initData() {

    }

    override fun getResId() = R.layout.dialog_novel_menu_layout

    /**
     * Example: a novel already marked as favorite only shows a toast and closes the menu.
     * Otherwise isCollect is false, so the request below is sent with true and onSuccess sets
     * isFavorite to true.
     */
    private fun collect() {
        val isCollect = info!!.isFavorite
        if (isCollect) {
            ToastUtils.showText(requireActivity().resources.getString(R.string.novel_added_this_book))
            dismissDialog()
            return
        }
        mBookData.bookCollect(requireActivity(), info!!.novelID, info!!.lastUpChapterIdx, !isCollect, object : BookData.IRequestCollectListener {
            override fun onSuccess() {
                info!!.isFavorite = !isCollect
                if (info!!.isFavorite) {
                    // The local store and the event are written before the isAdded check. They
                    // still happen if the dialog is gone by the time the callback fires.
                    dbDao!!.addCollection(info)
                    eventCollect(info!!.novelID)
                } else {
                    dbDao!!.delCollection(info!!.novelID)
                }
                // requireActivity throws once the fragment is detached, so the toast and dismiss
                // are skipped in that case.
                if (!isAdded) return
                ToastUtils.showText(requireActivity().resources.getString(R.string.novel_add_book_already))
                dismissDialog()
            }

            override fun onFailed(errno: Int, errMsg: String) {
                if (!isAdded) return
                // Only BOOK_NOT_PUBLIC gets a local message. Any other code shows errMsg as
                // BookData passed it, and the menu stays open.
                if (errno == ErrorCodeConfig.BOOK_NOT_PUBLIC) {
                    ToastUtils.showText(getString(R.string.novel_off_shelf))
                } else {
                    ToastUtils.showText(errMsg)
                }
            }
        })
    }

    /**
     * The DbDao is built on first access with the application context and reused after that.
     */
    val dbDao: DbDao?
        get() {
            if (mDbDao == null) {
                mDbDao = DbDao(BaseApplication.getContext())
            }
            return mDbDao
        }

    fun eventCollect(novelID: Int) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("from", "novelContentMore")
            jsonObject.put("novelId", novelID)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // A JSONException is only printed, and the event is still submitted with whatever fields
        // were already put.
        EventSubmit.init().eventAdd("novel:favorites", jsonObject)
    }

    override fun getStyle(): Int = R.style.CustomBottomSheetStyle

    /**
     * Width and height both wrap the content, so the menu keeps its layout size at the top end
     * position set by getGravity.
     */
    override fun getWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun getHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT


    /**
     * 获取设置的Dialog的Gravity位置
     */
    override fun getGravity() = Gravity.TOP or Gravity.END

    /**
     * 获取设置的Dialog的背景透明度
     */
    override fun getDimAmount() = 0.3f

    interface NovelMenuDialogListener {
        fun toDetail()
    }

}

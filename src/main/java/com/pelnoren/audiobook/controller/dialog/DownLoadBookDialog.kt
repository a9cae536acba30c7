/*
 * Shows a two-button dialog for a book download: cancel closes it, and download passes the tap to
 * a DownLoadBookDialogListener without closing the dialog. The caller builds it with newInstance,
 * attaches a listener through setListener or mListener, and shows it, while the base class runs
 * the onCreateView, initView and initData hooks.
 */
package com.pelnoren.audiobook.controller.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.pelnoren.audiobook.R
import com.pelnoren.audiobook.app.base.OnBaseClickListener
import com.pelnoren.audiobook.app.dialog.base.BaseDialogFragment

class DownLoadBookDialog : BaseDialogFragment() {

    /**
     * This is a plain field and is not stored in the arguments. When it is null, tapping download
     * does nothing.
     */
    var mListener: DownLoadBookDialogListener? = null

    companion object {
        @JvmStatic
        fun newInstance(): DownLoadBookDialog {
            return DownLoadBookDialog()
        }
    }

    fun setListener(mListener: DownLoadBookDialogListener) {
        this.mListener = mListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // requestFeature has to run before the window gets its content, and the dialog takes that
        // content from the view returned here, so the title is removed at this point. dialog!!
        // assumes the fragment is being shown as a dialog.
        dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCanceledOnTouchOutside(getCancelOutside())
        return inflater.inflate(getResId(), container, false)
    }

    override fun initView(view: View) {
        view.findViewById<View>(R.id.tv_cancel)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                dismissDialog()
            }
        })
        view.findViewById<View>(R.id.tv_download)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                mListener?.toDownload()
            }
        })
    }

    override fun initData() {

    }

    override fun getResId() = R.layout.dialog_download_book_layout

    interface DownLoadBookDialogListener {
        fun toDownload()
    }
}

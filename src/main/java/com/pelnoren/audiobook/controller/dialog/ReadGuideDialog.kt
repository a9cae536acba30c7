/*
 * Shows a full-screen reading guide with no dimming that stays until the user taps it. That tap
 * records in the app config that the guide has been seen, then closes the dialog.
 */
package com.pelnoren.audiobook.controller.dialog

import android.view.View
import android.view.WindowManager
import com.pelnoren.audiobook.R
import com.pelnoren.audiobook.app.base.OnBaseClickListener
import com.pelnoren.audiobook.app.dialog.base.BaseDialogFragment
import com.pelnoren.audiobook.app.utils.config.BaseConfig

class ReadGuideDialog : BaseDialogFragment() {

    companion object {
        fun newInstance(): ReadGuideDialog {
            return ReadGuideDialog()
        }
    }

    override fun initView(view: View) {
        // With cancel turned off, back presses and outside taps do not close it. Short of other
        // code dismissing it, only the tap on the root view closes it, and that tap sets
        // isShowGuide first.
        this.isCancelable = false
        view.findViewById<View>(R.id.ll_root_view)?.setOnClickListener(object : OnBaseClickListener() {
            override fun onBaseClick(v: View) {
                BaseConfig.app().isShowGuide = true
                dismissDialog()
            }
        })
    }

    override fun initData() {

    }

    override fun getResId() = R.layout.dialog_read_guide_layout

    /**
     * 获取设置的Dialog的样式
     */
    override fun getStyle() = R.style.CustomBottomSheetStyle

    /**
     * 获取设置的Dialog的宽度
     */
    override fun getWidth() = WindowManager.LayoutParams.MATCH_PARENT

    /**
     * 获取设置的Dialog的高度
     */
    override fun getHeight() = WindowManager.LayoutParams.MATCH_PARENT

    /**
     * 获取设置的Dialog的背景透明度
     */
    override fun getDimAmount() = 0f
}

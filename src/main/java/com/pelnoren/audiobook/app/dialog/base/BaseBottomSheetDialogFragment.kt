/*
 * Base class for bottom-sheet dialogs: onCreate applies a fixed style, onCreateView inflates the
 * layout from getResId over a transparent window background, and onViewCreated calls initView and
 * then initData. Subclasses supply the layout and the two init hooks, and may override
 * getCancelOutside. It can be shown with show() or through a transaction committed allowing state
 * loss. Lifecycle and visibility callbacks also pass this fragment to Helper.
 */
package com.pelnoren.audiobook.app.dialog.base

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelnoren.audiobook.R
import party.analytics.android.sdk.autotrack.Helper

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    companion object {

        const val fragmentTag = "BaseBottomSheetDialogFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects the dialog if it runs before the dialog is created, which is why
        // it is called here in onCreate.
        setStyle(STYLE_NORMAL, R.style.dialog_Bottom_sheet_fragment_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Relies on DialogFragment having already built the dialog before onCreateView, as it does
        // when the fragment is shown as a dialog.
        dialog!!.setCanceledOnTouchOutside(getCancelOutside())

        val view: View = inflater.inflate(getResId(), container, false)
        // ColorDrawable(0) is a fully transparent color, so only the inflated layout's own
        // background is visible.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(0))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Helper.trackFragmentViewCreated(this, view, savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    /**
     * 展示dialog
     *
     * @param manager FragmentManager
     */
    fun showDialog(manager: FragmentManager?) {
        // The manager must be non-null; a null manager throws NullPointerException here.
        show(manager!!, fragmentTag)
    }

    fun showDialog(manager: FragmentManager?, tag: String?) {
        show(manager!!, tag)
    }

    /**
     * 允许状态丢失的提交添加dialog
     *
     * @param manager FragmentManager
     */
    fun showDialogStateLoss(manager: FragmentManager?) {
        // Unlike showDialog, a null manager is silently ignored.
        manager ?: return
        showDialogStateLoss(manager, fragmentTag)
    }

    fun showDialogStateLoss(manager: FragmentManager?, tag: String?) {
        manager ?: return
        val transition: FragmentTransaction = manager.beginTransaction()
        transition.add(this, tag)
        // commitAllowingStateLoss lets the add go through after the host has saved its state,
        // where show() would throw IllegalStateException; the added dialog may be lost on restore.
        transition.commitAllowingStateLoss()
    }

    /**
     * 关闭dialog
     */
    fun dismissDialog() {
        val dialog = dialog
        // Dismisses only a dialog that is currently showing, so a missing or already hidden dialog
        // is a no-op.
        if (dialog != null && dialog.isShowing) dialog.dismiss()
    }

    open fun getCancelOutside(): Boolean {
        return true
    }

    /**
     * 提供布局文件
     *
     * @return
     */
    @LayoutRes
    abstract fun getResId(): Int

    /**
     * 初始化绑定
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    abstract fun initData()

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Helper.trackOnHiddenChanged(this, hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Helper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun onResume() {
        super.onResume()
        Helper.trackFragmentResume(this)
    }

    override fun onPause() {
        super.onPause()
        Helper.trackFragmentPause(this)
    }

}

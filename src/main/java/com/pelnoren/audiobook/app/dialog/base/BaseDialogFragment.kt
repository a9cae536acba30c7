/*
 * Base class for dialog fragments whose window is configured through overridable hooks. onCreate
 * applies getStyle, and onCreateView removes the title bar and sets outside-touch cancelling
 * before it inflates getResId. onViewCreated passes the view to initView and then calls initData.
 * onStart then sets a transparent background, size, dim, gravity and flags on the window. The
 * order matters: the title feature must be requested before the dialog's content is set, while the
 * layout attributes are applied once the dialog window exists and is about to show.
 */
package com.pelnoren.audiobook.app.dialog.base

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.pelnoren.audiobook.R
import party.analytics.android.sdk.autotrack.Helper

abstract class BaseDialogFragment : AppCompatDialogFragment {

    companion object {
        const val fragmentTag = "BaseDialogFragment"
    }


    /**
     * Defaults that getStyle and getDimAmount return unless a subclass overrides them.
     */
    private val DEFAULT_STYLE: Int
    private val DEFAULT_DIM: Float

    constructor() {
        //dialog样式
        DEFAULT_STYLE = R.style.dialog_fragment_style
        //dialog背景透明度
        DEFAULT_DIM = 0.5f
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStyle is read during onCreate, so an override cannot depend on views, which do not
        // exist yet.
        setStyle(STYLE_NORMAL, getStyle())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val window: Window? = dialog!!.window
        if (window != null) {
            // requestFeature has to run before the dialog's content is set, which happens after
            // onCreateView returns; calling it later throws AndroidRuntimeException.
            window!!.requestFeature(Window.FEATURE_NO_TITLE)//无标题
        }

        dialog!!.setCanceledOnTouchOutside(getCancelOutside())

        val view: View?
        view = inflater.inflate(getResId(), container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Helper.trackFragmentViewCreated(this, view, savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    open fun getStyle(): Int {
        return DEFAULT_STYLE
    }

    override fun onStart() {
        super.onStart()
        val window: Window? = dialog!!.window
        if (window == null) {
            return
        }

        //设置背景透明
        window!!.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.color.transparent))

        //设置宽高度
        window!!.setLayout(getWidth(), getHeight())
        //设置背景透明度
        val windowAttributes: WindowManager.LayoutParams = window!!.attributes
        // dimAmount only has an effect while FLAG_DIM_BEHIND is set, which the default getFlags
        // provides.
        windowAttributes.dimAmount = getDimAmount()
        //显示位置
        windowAttributes.gravity = getGravity()
        // The whole flag set is replaced rather than combined, so any flag the window already had
        // is cleared unless getFlags returns it too.
        windowAttributes.flags = getFlags()
        //设置自定义参数（区域之外dialog是否能点击，等设置）
        val params: WindowManager.LayoutParams? = getParams()
        // A non-null getParams result replaces every attribute set above, including width, height,
        // dim, gravity and flags, so it has to carry all of them itself.
        window!!.attributes = if (params == null) windowAttributes else params
    }

    /**
     * WRAP_CONTENT sizes the dialog to its inflated layout.
     */
    open fun getWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    open fun getHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    open fun getGravity(): Int {
        return Gravity.CENTER
    }

    open fun getDimAmount(): Float {
        return DEFAULT_DIM
    }

    open fun getFlags(): Int {
        return WindowManager.LayoutParams.FLAG_DIM_BEHIND
    }

    open fun getParams(): WindowManager.LayoutParams? {
        return null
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
    abstract fun initView(view: View)

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 展示dialog
     *
     * @param manager FragmentManager
     */
    fun showDialog(manager: FragmentManager?) {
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
        manager ?: return
        showDialogStateLoss(manager, fragmentTag)
    }

    fun showDialogStateLoss(manager: FragmentManager?, tag: String?) {
        manager ?: return
        val transition: FragmentTransaction = manager.beginTransaction()
        transition.add(this, tag)
        transition.commitAllowingStateLoss()
    }

    /**
     * 关闭dialog
     */
    fun dismissDialog() {
        // dismissAllowingStateLoss also works after the host has saved its state; unlike the
        // bottom-sheet version, nothing checks whether the dialog is showing.
        dismissAllowingStateLoss()
    }

    open fun getCancelOutside(): Boolean {
        return true
    }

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

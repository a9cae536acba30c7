/*
 * Screen listing the books of one recommendation slot, loaded 20 at a time. receiveParam reads the
 * slot id, its multilingual name and a category from the intent. initViews builds a pull-up-only
 * list and an error view, and initData creates the BookData and requests offset 0. Each pull-up
 * requests again from the current item count: the first page replaces the list and later pages are
 * appended. An empty page stops further loading. A network error while the list is empty swaps in
 * the error view, and its retry reloads from 0. Clicks open one of two detail screens.
 */
package com.pelnoren.audiobook.controller.activity

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.audiobook.R
import com.pelnoren.audiobook.app.config.AppConfig
import com.pelnoren.audiobook.app.config.ErrorCodeConfig
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity
import com.pelnoren.audiobook.controller.adapter.base.BaseBookListAdapter
import com.pelnoren.audiobook.controller.adapter.user.BookListAdapterMoveEn
import com.pelnoren.audiobook.model.BookData
import com.pelnoren.audiobook.model.MultiLanguageString
import com.pelnoren.audiobook.model.NovelInfo
import com.pelnoren.audiobook.widget.ErrorView
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.audiobook.widget.PullToRefresh.PullToRefreshRecyclerView
import com.pelnoren.audiobook.widget.TopView
import party.analytics.android.sdk.annotation.TrackTitle

/**
 * 首页-更多推荐
 */
@TrackTitle(title = "首页-书城更多")
class BookMoreRecommendActivity : BasePlayActivity() {

    private var topView: TopView? = null
    private var recyclerView: PullToRefreshRecyclerView? = null
    private var mAdapter: BaseBookListAdapter? = null

    /**
     * Defaults to 0 when the intent carries no id; it is used both in requests and in the click
     * statistics.
     */
    private var mRecommendId = 0
    private var mRecommendName: MultiLanguageString? = null
    private var mCategory: String? = null
    private var mBookData: BookData? = null
    private var errorView: ErrorView? = null

    companion object {
        /**** 参数的key */
        const val RECOMMEND_ID = "recommend_id"
        const val RECOMMEND_NAME = "recommend_name"
        const val RECOMMEND_CATEGORY = "category"
    }

    override fun receiveParam() {
        mRecommendId = intent.getIntExtra(RECOMMEND_ID, 0)
        // The name may be null when absent; the title bar then shows whatever
        // getStringByCurrentLanguage returns for null.
        mRecommendName = intent.getParcelableExtra(RECOMMEND_NAME)
        mCategory = intent.getStringExtra(RECOMMEND_CATEGORY)
    }

    override fun initViews() {
        setContentView(R.layout.activity_book_more_recommend)
        topView = findViewById(R.id.topView)
        topView?.initCommonTop(MultiLanguageString.getStringByCurrentLanguage(mRecommendName))

        recyclerView = findViewById(R.id.recyclerView)
        mAdapter = if (AppConfig.isEnglishVersion()) BookListAdapterMoveEn() else BaseBookListAdapter()
        // PULL_FROM_END enables only pull-up loading, so the pull-down callback below is left
        // empty.
        recyclerView?.mode = PullToRefreshBase.Mode.PULL_FROM_END
        mAdapter?.setOnItemClickListener { position -> addOnItemClick(mAdapter?.getItem(position) as NovelInfo) }
        recyclerView?.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {

            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>?) {
                // The next offset is the number of items already shown; for example, after a first
                // page of 20 the next request uses offset 20.
                val offset: Int = mAdapter?.itemCount ?: return
                requestData(offset)
            }


        })
        val mRecyclerView: RecyclerView? = recyclerView?.refreshableView
        val layoutManager = LinearLayoutManager(this)
        mRecyclerView?.layoutManager = layoutManager
        mRecyclerView?.adapter = mAdapter
        errorView = findViewById(R.id.errorView)
        // A retry hides the error view and restarts from offset 0, which replaces any list
        // contents.
        errorView?.setOnRetryClick {
            errorView?.visibility = View.GONE
            requestData()
        }
    }

    override fun initData() {
        mBookData = BookData()
        requestData()
    }

    private fun requestData() {
        requestData(0)
    }

    private fun requestData(offset: Int) {
        // Page size is 20; the same callback handles both the first page and appended pages,
        // distinguished by offset.
        mBookData?.requestRecommendBook(this, mRecommendId, 20, offset, object : BookData.IBookRecommendListener {
            override fun onBookListSuccess(title: String?, list: MutableList<NovelInfo>?) {
                if (recyclerView?.visibility == View.GONE) {
                    recyclerView?.visibility = View.VISIBLE
                }
                // Only requests with offset above 0 come from a pull-up gesture, so only those end
                // the refresh indicator.
                if (offset > 0) {
                    recyclerView?.onRefreshComplete()
                }
                // A non-empty title from the server replaces the name passed in the intent.
                if (!TextUtils.isEmpty(title)) {
                    topView?.setAppTitle(title)
                }
                if (offset == 0) {
                    mAdapter?.setData(list)
                } else {
                    mAdapter?.addData(list)
                }
                // An empty page means no more books, so pulling is disabled; a null list leaves
                // pulling enabled.
                if (list != null && list.isEmpty()) {
                    recyclerView?.mode = PullToRefreshBase.Mode.DISABLED
                }
            }

            override fun onFailed(errno: Int, errMsg: String?) {
                if (offset > 0) {
                    recyclerView?.onRefreshComplete()
                }
                // Only base network errors are shown, and only when nothing is loaded yet;
                // otherwise the existing list stays visible.
                if (ErrorCodeConfig.hasBaseNetError(errno)) {
                    if (mAdapter?.itemCount!! <= 0) {
                        recyclerView?.visibility = View.GONE
                        errorView?.visibility = View.VISIBLE
                    }
                }
            }

        })
    }

    private fun addOnItemClick(info: NovelInfo) {
        // The English version or a type of 0 goes to BookDetailActivity; any other case goes to
        // BookDetailV2Activity.
        if (AppConfig.isEnglishVersion() || info.type == 0) {
            BookDetailActivity.setHomeStatistics(this, info, mCategory, mRecommendId.toString())
        } else {
            var channelName = "";
            // Category "1", "2" and "3" map to a channel name; any other value leaves it empty.
            when (mCategory?.toInt()) {
                1 -> channelName = "boyChannel"
                2 -> channelName = "girlChannel"
                3 -> channelName = "audioChannel"
            }
            BookDetailV2Activity.setHomeStatistics(this, info, mCategory, mRecommendId.toString(), channelName)
        }
    }

    override fun onBaseClick(v: View?) {

    }
}

/*
 * Wraps the app's book-related server endpoints. Each public method builds a string-keyed
 * parameter map and sets up a request with a path, HTTP method, loading indicator and toast or
 * no-network options. It then runs the request, turns the JSON response into model objects and
 * hands them to a listener interface the caller supplies. Every listener call sits behind a null
 * check, so callers may pass null when they do not need the result. The class holds no fields; its
 * only user-config state is the stored per-book read times it reads and the coin balance it writes
 * after a play request. The chapter text download skips the request builders: it writes a
 * temporary file and renames it into place once the download finishes.
 */
package com.pelnoren.audiobook.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.audiobook.app.download.download.core.DownloadCallback;
import com.pelnoren.audiobook.app.download.download.core.DownloadTask;
import com.pelnoren.audiobook.app.http.OwnRequest;
import com.pelnoren.audiobook.app.http.request.HttpRequestBuilder;
import com.pelnoren.audiobook.app.utils.LogUtil;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.BookManager;
import com.pelnoren.audiobook.controller.activity.read.novel.utils.MD5Utils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookData {

    /**
     * Pairs with requestHome; a failure passes on the error code and message from the request
     * layer unchanged.
     */
    public interface IRequestHomeListener {
        /**
         * 加载首页数据 success.
         *
         * @param homeInfo the home info
         * @param category the requested category
         */
        void onSuccess(HomeInfo homeInfo, int category);

        void onFailed(int errNo, String errMsg);
    }

    /**
     * The recommend arguments come from an optional block. When the response has none,
     * recommendBookList is null, recommendId is 0 and recommendTitle is empty.
     */
    public interface IRequestBookLibListener {

        void onSuccess(List<NovelInfo> libBookList,
                       int recommendId, String recommendTitle, List<NovelInfo> recommendBookList, FloatWindowInfo floatWindowInfo);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Gets the read-history list as the server sent it, with no merge of locally stored read
     * times, plus float window info built from the same response.
     */
    public interface IReadBookHistoryListener {

        void onSuccess(List<NovelInfo> libBookList, FloatWindowInfo floatWindowInfo);

        void onFailed(int errorCode, String errorMessage);

    }

    public interface IRequestPreferenceSetListener {
        void onSuccess();

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * guessList holds the detail's recommendList entries in response order. It is an empty list,
     * never null, when that array is missing or empty.
     */
    public interface IBookDetailListener {

        void onSuccess(NovelInfo novelInfo, List<NovelInfo> guessList);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface IBookDetailV2FirstDataListener {

        void onSuccess(String compatibleDramaResponseJson);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * pullDown and offset are passed back from requestBookChapterList as they were given, so a
     * paging list can tell which load produced these chapters. The list order has already been
     * settled by the caller's order flag.
     */
    public interface IBookCatalogListener {

        void onSuccess(ArrayList<ChapterInfo> chapterList, final boolean pullDown, final int offset);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface IRequestCollectListener {
        void onSuccess();

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * chapterIdx is passed back from requestBuyChapterDiscountInfo, so a handler can match the
     * sale info to the chapter it asked about.
     */
    public interface IBuyChapterDiscountListener {
        void onSuccess(int chapterIdx, SaleInfo saleInfo);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * In requestBuyChapter, type receives the autoBuy value that was sent, and status is the
     * response's status field read with optInt.
     */
    public interface IBuyChapterListener {
        void onSuccess(int type, int status);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * The failure callback carries the chapter index from the request. A null response is also
     * reported here, with code 0 and an empty message.
     */
    public interface IPlayChapterListener {

        void onPlayChapterSuccess(PlayInfo playInfo);

        void onPlayChapterFailed(int chapterIndex, int errorCode, String errorMessage);
    }

    /**
     * Every query argument from searchBook comes back with the results, including a key that may
     * be null or empty. A handler can therefore compare the results with the query it currently
     * shows.
     */
    public interface IBookSearchListener {

        void onBookListSuccess(String key, int offset, int category, int classifyID, int finish, int size, List<NovelInfo> dataList);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface IBookRecommendListener {
        void onBookListSuccess(String name, List<NovelInfo> dataList);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Download outcomes carry only the chapter index and no error details. On success the file
     * passed in already has its final name, not the temporary one.
     */
    public interface IChapterDownloadListener {

        void onChapterDownloadFailed(int chapterIndex);

        void onChapterDownloadSuccess(File chapterFile, int chapterIndex);
    }

    public interface ICategoryListener {
        void onSuccess(CategoryInfo categoryInfo);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Passes back offset, classifyID, period and recommend from rankList. period is the caller's
     * int, not the month or week string sent to the server.
     */
    public interface IBookRanListListener {

        void onBookListSuccess(int offset, int classifyID, int period, int recommend, List<NovelInfo> dataList);

        void onRankFailed(int errorCode, String errorMessage);
    }

    public interface IBookChapterCommitListener {

        void onBookChapterCommitSuccess();

        void onBookChapterCommitFailed(int errorCode, String errorMessage);
    }

    /**
     * Filled by getBookChapterData; the list is empty, never null, when the response has no items.
     */
    public interface IBookChapterDataListener {

        void onBookChapterDataSuccess(List<BookChapterFeedbackInfo> dataList);

        void onBookChapterDataFailed(int errorCode, String errorMessage);
    }

    public interface IBookFeedbackListener {


        void onBookFeedbackSuccess();

        void onBookFeedbackFailed(int errorCode, String errorMessage);
    }

    /**
     * Filled by bookListRecommend with the cover and description strings and the parsed novels of
     * one page.
     */
    public interface IListRecommendListener {

        void onListRecommendSuccess(String cover, String description, List<NovelInfo> dataList);

        void onListRecommendFailed(int errorCode, String errorMessage);
    }

    /**
     * Used by syncRecordList, whose success callback fires without reading the response body.
     */
    public interface ISyncRecordListener {

        void syncRecordSuccess();

        void syncRecordFailed(int errorCode, String errorMessage);
    }

    public interface IBookDesStatisticsListener {
        void bookDesStatisticsSuccess();

        void bookDesStatisticsFailed(int errorCode, String errorMessage);
    }

    public interface PushFCMTokenListener {

        void pushFCMTokenSuccess();

        void pushFCMTokenFailed(int errorCode, String errorMessage);
    }

    /**
     * ver is the response's ver field as a string, handed over without comparing it to any local
     * value.
     */
    public interface ICheckDictUpdateListener {

        void onSuccess(String ver);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface IUploadGiftListener {
        void onSuccess(GiftBagInfo giftBagInfo);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Filled by setBannerData with banner entries in response order.
     */
    public interface IBannerListListener {
        void onSuccess(List<BannerListInfo> dataList);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface IBannerClickListener {
        void onSuccess();

        void onFailed(int errorCode, String errorMessage);
    }


    /**
     * 加载首页数据
     *
     * @param category the requested category
     */
    public void requestHome(Context context, final int category, final IRequestHomeListener listener) {
        // Only the category goes into the query. It is also captured so the success callback can
        // hand it back next to the parsed page.
        HashMap<String, String> param = new HashMap<>();
        param.put("category", String.valueOf(category));
        // This method uses OwnRequest instead of HttpRequestBuilder. onParseData turns the result
        // JSON into the HomeInfo that onRequestSuccess receives, and the request is queued with
        // enqueue rather than run with execute.
        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<HomeInfo>() {
            @Override
            protected void onRequestSuccess(HomeInfo retObj) {
                if (listener != null) {
                    listener.onSuccess(retObj, category);
                }
            }

            @Override
            protected void onRequestFailed(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }

            @Override
            protected HomeInfo onParseData(JSONObject resultJson) {
                return new HomeInfo(resultJson);
            }
        }).httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .param(param)
                .interfaceName("/api/login/firstpage")
                .isShowNoNetWorkDialog(false)
                .buildOwn()
                .enqueue();

    }

    /**
     * 首页书架列表请求
     */
    public void requestUserBookLib(Context context, int count, final int offset, final IRequestBookLibListener iRequestBookLibListener) {
        // count and offset page the shelf list on the server side; they are sent as decimal
        // strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(count));
        params.put("offset", String.valueOf(offset));
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/favorite")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    // A null response fires neither callback, so the caller sees no result for
                    // that request.
                    if (response != null) {
                        JSONArray novelsArray = response.optJSONArray("novels");
                        // Read records stored on the device, keyed by novel ID. Each shelf entry
                        // looks itself up here so the list can show when it was last read.
                        SparseArray<LibBookReadInfo> bookReadTime = BaseConfig.user().getLibBookReadTimeInfo();
                        List<NovelInfo> libBookList = new ArrayList<>();
                        if (novelsArray != null && novelsArray.length() > 0) {
                            for (int i = 0; i < novelsArray.length(); i++) {
                                NovelInfo novelInfo = new NovelInfo(novelsArray.optJSONObject(i));
                                // For example, a shelf entry with novel ID 42 and a stored record
                                // for 42 takes that record's last read time and last update
                                // chapter ID. An entry with no stored record is added with the
                                // values the NovelInfo constructor set.
                                LibBookReadInfo bookReadInfo = bookReadTime.get(novelInfo.getNovelID());
                                if (bookReadInfo != null) {
                                    novelInfo.setReadTime(bookReadInfo.getLastReadTime());
                                    novelInfo.setLastReadUpdateChapterId(bookReadInfo.getLastUpdateChapterId());
                                }
                                libBookList.add(novelInfo);
                            }
                        }
                        // Defaults used when the response has no recommend block: an empty title,
                        // ID 0 and a null list.
                        String recommendTitle = "";
                        int recommendId = 0;
                        List<NovelInfo> recommendBookList = null;
                        JSONObject recommendObj = response.optJSONObject("recommend");
                        if (recommendObj != null) {
                            recommendTitle = recommendObj.optString("title");
                            recommendId = recommendObj.optInt("id");
                            JSONArray recommendNovelsArray = recommendObj.optJSONArray("novels");
                            // Once the recommend block exists the list is non-null, even when its
                            // novels array is missing or empty.
                            recommendBookList = new ArrayList<>();
                            if (recommendNovelsArray != null && recommendNovelsArray.length() > 0) {
                                for (int i = 0; i < recommendNovelsArray.length(); i++) {
                                    recommendBookList.add(new NovelInfo(recommendNovelsArray.optJSONObject(i)));
                                }
                            }
                        }
                        if (iRequestBookLibListener != null) {
                            // The float window info is always built from the floatWindow object,
                            // whether or not the response holds one.
                            iRequestBookLibListener.onSuccess(libBookList, recommendId,
                                    recommendTitle, recommendBookList, new FloatWindowInfo(response.optJSONObject("floatWindow")));
                        }
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iRequestBookLibListener != null) {
                iRequestBookLibListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    public void getHistoryBook(Context context, IReadBookHistoryListener iReadBookHistoryListener) {
        // The history endpoint takes no parameters, so an empty map is sent.
        HashMap<String, String> params = new HashMap<>();
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/novel/history")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    // A null response fires neither callback.
                    if (iReadBookHistoryListener != null && response != null) {
                        iReadBookHistoryListener.onSuccess(getBookHistoryData(response.optJSONArray("novels")),
                                new FloatWindowInfo(response.optJSONObject("floatWindow")));
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iReadBookHistoryListener != null) {
                iReadBookHistoryListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }


    /**
     * Parses each array element into a NovelInfo, keeping the order. A null array yields an empty
     * list, not null.
     */
    private List<NovelInfo> getBookHistoryData(JSONArray novelsArray) {
        List<NovelInfo> libBookList = new ArrayList<>();
        if (novelsArray != null) {
            for (int i = 0; i < novelsArray.length(); i++) {
                libBookList.add(new NovelInfo(novelsArray.optJSONObject(i)));
            }
        }
        return libBookList;
    }

    /**
     * 设置喜欢偏好
     */
    public void requestPreferenceSet(Context context, String selectedIds, final IRequestPreferenceSetListener iRequestPreferenceSetListener) {
        // selectedIds is sent as given under userClassify, so the caller must build the format the
        // server expects.
        HashMap<String, String> params = new HashMap<>();
        params.put("userClassify", selectedIds);
        // PUT with the default loading indicator. Toast and no-network dialog options are not set
        // here, so the builder's defaults apply.
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/classify")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .httpRequestSuccessListener(response -> {
                    // The response body is ignored; any success counts.
                    if (iRequestPreferenceSetListener != null) {
                        iRequestPreferenceSetListener.onSuccess();
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iRequestPreferenceSetListener != null) {
                iRequestPreferenceSetListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * 书籍详情及小说简介接口请求
     */
    public void requestBookDetail(Context context, int novelID, IBookDetailListener iBookDetailListener) {
        // Convenience overload that always shows the loading indicator.
        requestBookDetail(context, novelID, true, iBookDetailListener);
    }

    /**
     * 书籍详情及小说简介接口请求
     */
    public void requestBookDetail(Context context, final int novelID, boolean isShowDetailDialog, final IBookDetailListener iBookDetailListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("novelID", String.valueOf(novelID));
        new HttpRequestBuilder(context)
                .interfaceName("/api/novel/detail")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowDetailDialog ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    // Everything is read from the detail object. When it is absent, neither
                    // callback fires.
                    JSONObject detail = response.optJSONObject("detail");
                    if (detail != null) {
                        JSONArray recommendList = detail.optJSONArray("recommendList");
                        List<NovelInfo> dataList = new ArrayList<>();
                        if (recommendList != null && recommendList.length() > 0) {
                            int length = recommendList.length();
                            for (int i = 0; i < length; i++) {
                                NovelInfo info = new NovelInfo(recommendList.optJSONObject(i));
                                dataList.add(info);
                            }
                        }
                        if (iBookDetailListener != null) {
                            // The same detail object feeds both the main NovelInfo and, through
                            // its recommendList, the guess list.
                            iBookDetailListener.onSuccess(new NovelInfo(detail), dataList);
                        }
                    }
                })
                .httpRequestFailedListener((errorCode, errorMessage) -> {
                    if (iBookDetailListener != null) {
                        iBookDetailListener.onFailed(errorCode, errorMessage);
                    }
                }).build().execute();

    }


    /**
     * 章节目录链接接口请求接口
     */
    public void requestBookChapterList(Context context, int novelID, final int chapterIdx, final int count, final int offset, final boolean order, final boolean pullDown, boolean isShowDetailDialog, IBookCatalogListener iBookCatalogListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("novelID", String.valueOf(novelID));
        params.put("chapterIdx", String.valueOf(chapterIdx));
        params.put("count", String.valueOf(count));
        params.put("order", order ? "0" : "1");//返回排序方式 0 升序 1 降序
        params.put("offset", String.valueOf(offset));
        new HttpRequestBuilder(context)
                .interfaceName("/api/novel/chapter")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(isShowDetailDialog ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    // With a null listener the response is not parsed at all.
                    if (iBookCatalogListener != null) {
                        JSONArray chaptersArray = response.optJSONArray("chapters");
                        ArrayList<ChapterInfo> chapterList = new ArrayList<>();
                        if (chaptersArray != null && chaptersArray.length() > 0) {
                            // When order is true, the server's array order is kept. When it is
                            // false, the loop runs backwards, so the list is flipped here as well
                            // as requested in the other sort; for example, chapters 9, 8, 7 arrive
                            // and the list becomes 7, 8, 9.
                            if (order) {
                                int length = chaptersArray.length();
                                for (int i = 0; i < length; i++) {
                                    chapterList.add(new ChapterInfo(chaptersArray.optJSONObject(i)));
                                }
                            } else {
                                for (int i = chaptersArray.length() - 1; i >= 0; i--) {
                                    chapterList.add(new ChapterInfo(chaptersArray.optJSONObject(i)));
                                }
                            }
                        }
                        // A missing or empty chapters array still reaches onSuccess, with an empty
                        // list.
                        iBookCatalogListener.onSuccess(chapterList, pullDown, offset);
                    }
                })
                .httpRequestFailedListener((errorCode, errorMessage) -> {
                    if (iBookCatalogListener != null) {
                        iBookCatalogListener.onFailed(errorCode, errorMessage);
                    }
                }).build().execute();
    }

    /**
     * 书籍章节收藏接口
     */
    public void bookCollect(Context context, int novelID, final int lastUpChapterIdx, boolean isCollect, IRequestCollectListener iRequestCollectListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("novelID", String.valueOf(novelID));
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/favorite")
                .httpMethodEnum(isCollect ? HttpMethodEnum.PUT : HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .httpRequestSuccessListener(response -> {
                    if (iRequestCollectListener != null) {
                        iRequestCollectListener.onSuccess();
                    }
                })
                .httpRequestFailedListener((errorCode, errorMessage) -> {
                    if (iRequestCollectListener != null) {
                        iRequestCollectListener.onFailed(errorCode, errorMessage);
                    }
                }).build().execute();
    }

    public void requestChapterDetail(Context context, int novelID, final int chapterIndex, final int playTime, IPlayChapterListener iPlayChapterListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("novelID", String.valueOf(novelID));
        params.put("chapterIdx", String.valueOf(chapterIndex));
        // playTime is sent as a plain integer string; requestChapterReadEnd sends 0 for it on the
        // same path.
        params.put("playTime", String.valueOf(playTime));
        new HttpRequestBuilder(context)
                .interfaceName("/api/novel/play")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .httpRequestSuccessListener(response -> {
                    if (response != null) {
                        if (iPlayChapterListener != null) {
                            // PlayInfo is built from the whole response before the listener sees
                            // it.
                            PlayInfo playInfo = new PlayInfo(response);
                            // The coin balance from the play response is copied into the user
                            // config before the listener runs, so the listener reads the new
                            // balance. This copy sits inside the listener check, so it happens
                            // only when a listener is supplied.
                            BaseConfig.user().setCoinNum(playInfo.getCoin());
                            iPlayChapterListener.onPlayChapterSuccess(playInfo);
                        }
                    } else if (iPlayChapterListener != null) {
                        // A null response becomes a failure with code 0 and an empty message,
                        // keeping the chapter index so the caller knows which chapter failed.
                        iPlayChapterListener.onPlayChapterFailed(chapterIndex, 0, "");
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iPlayChapterListener != null) {
                iPlayChapterListener.onPlayChapterFailed(chapterIndex, errorCode, errorMessage);
            }
        }).isShowToast(false).isShowNoNetWorkDialog(!(context instanceof ReadActivity)).build().execute();
    }

    /**
     * chapterID is sent under the chapterIdx key, matching requestChapterDetail.
     */
    public void requestChapterReadEnd(Context context, int novelID, int chapterID) {
        HashMap<String, String> param = new HashMap<>();
        param.put("novelID", String.valueOf(novelID));
        param.put("chapterIdx", String.valueOf(chapterID));
        param.put("playTime", String.valueOf(0));
        // DELETE on the play path with playTime 0 and no listeners, so the caller never learns
        // whether it worked.
        new HttpRequestBuilder(context)
                .interfaceName("/api/novel/play")
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .param(param)
                .build()
                .execute();
    }

    /**
     * 获取章节购买优惠信息
     */
    public void requestBuyChapterDiscountInfo(Context context, int novelID, final int chapterIndex, IBuyChapterDiscountListener iBuyChapterDiscountListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("novelID", String.valueOf(novelID));
        params.put("chapterIdx", String.valueOf(chapterIndex));
        // No loading indicator; the toast and no-network options are left at the builder's
        // defaults.
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/buy/sale")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .httpRequestSuccessListener(response -> {
                    if (iBuyChapterDiscountListener != null) {
                        // The whole response is handed to SaleInfo, and the requested chapter
                        // index travels with it.
                        iBuyChapterDiscountListener.onSuccess(chapterIndex, new SaleInfo(response));
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBuyChapterDiscountListener != null) {
                iBuyChapterDiscountListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * 章节购买接口请求
     */
    public void requestBuyChapter(Context context, int novelID, final int chapterIdx, final int count, final int autoBuy, IBuyChapterListener iBuyChapterListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("novelID", String.valueOf(novelID));
        params.put("chapterIdx", String.valueOf(chapterIdx));
        params.put("count", String.valueOf(count));
        // autoBuy is sent as its int value and handed back to the listener as the type argument.
        params.put("autoBuy", String.valueOf(autoBuy));
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/buy/chapter")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    if (iBuyChapterListener != null) {
                        // status is read with optInt, which gives 0 when the field is missing.
                        iBuyChapterListener.onSuccess(autoBuy, response.optInt("status"));
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBuyChapterListener != null) {
                iBuyChapterListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();

    }

    /**
     * 搜索书籍
     */
    public void searchBook(Context context, final String key, final int offset, boolean isShowLoading, final int category, final int classifyID, final int finish, final int size, final IBookSearchListener iBookSearchListener) {
        HashMap<String, String> params = new HashMap<>();
        // A null or empty key is left out of the request, so the same call can list books by
        // category and filters alone.
        if (!TextUtils.isEmpty(key)) {
            params.put("key", key);
        }
        // The other filters are always sent, even when they are zero.
        params.put("offset", String.valueOf(offset));
        params.put("category", String.valueOf(category));
        params.put("classifyID", String.valueOf(classifyID));
        params.put("finish", String.valueOf(finish));
        params.put("size", String.valueOf(size));
        new HttpRequestBuilder(context)
                .interfaceName("/api/novel/search")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(isShowLoading ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .httpRequestSuccessListener(response -> {
                    if (iBookSearchListener != null && response != null) {
                        JSONArray itemsArray = response.optJSONArray("items");
                        List<NovelInfo> dataList = new ArrayList<>();
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                dataList.add(new NovelInfo(itemsArray.optJSONObject(i)));
                            }
                        }
                        // The listener gets its own query arguments back next to the parsed items,
                        // which are empty when items is missing.
                        iBookSearchListener.onBookListSuccess(key, offset, category, classifyID, finish, size, dataList);
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBookSearchListener != null) {
                iBookSearchListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * 推荐列表接口
     */
    public void requestRecommendBook(Context context, final int recommendID, int count, final int offset, final IBookRecommendListener iBookRecommendListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("recommendID", String.valueOf(recommendID));
        params.put("count", String.valueOf(count));
        params.put("offset", String.valueOf(offset));
        new HttpRequestBuilder(context)
                .interfaceName("/api/novel/recommend")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(offset == 0 ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .httpRequestSuccessListener(response -> {
                    if (iBookRecommendListener != null && response != null) {
                        // Reads name and novels. bookListRecommend calls the same path but reads
                        // cover, description and novels instead.
                        String name = response.optString("name");
                        JSONArray novelsArray = response.optJSONArray("novels");
                        List<NovelInfo> dataList = new ArrayList<>();
                        if (novelsArray != null && novelsArray.length() > 0) {
                            for (int i = 0; i < novelsArray.length(); i++) {
                                dataList.add(new NovelInfo(novelsArray.optJSONObject(i)));
                            }
                        }
                        iBookRecommendListener.onBookListSuccess(name, dataList);
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBookRecommendListener != null) {
                iBookRecommendListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }


    /**
     * Downloads one chapter's text file and reports the result through the listener, without going
     * through the JSON request builders.
     */
    public void requestTxtChapterDetail(String chapterUrl, final int chapterIndex, final int novelID, int savePathType,
                                        final IChapterDownloadListener iChapterDownloadListener) {
        // An empty or null URL fails at once, before any file is touched.
        if (TextUtils.isEmpty(chapterUrl)) {
            if (iChapterDownloadListener != null) {
                iChapterDownloadListener.onChapterDownloadFailed(chapterIndex);
            }
            return;
        }
        // 相对路径补全域名前缀
        if (!chapterUrl.startsWith("http")) {
            // A URL that already starts with http, which also covers https, is used unchanged.
            chapterUrl = com.pelnoren.audiobook.app.config.AppConfig.host("https://books.example") + chapterUrl;
        }
        File tempFile;
        // savePathType 0 writes under getBookFile and 1 under getPreloadBookFile; any other value
        // uses getBookFile, like 0. Both are keyed by MD5Utils.strToMd5By16 of the novel ID, and
        // the download first goes to a file such as 7_temp for chapter 7.
        if (savePathType == 0) {
            tempFile = BookManager.getBookFile(MD5Utils.strToMd5By16(String.valueOf(novelID)), chapterIndex + "_temp");
        } else if (savePathType == 1) {
            tempFile = BookManager.getPreloadBookFile(MD5Utils.strToMd5By16(String.valueOf(novelID)), chapterIndex + "_temp");
        } else {
            tempFile = BookManager.getBookFile(MD5Utils.strToMd5By16(String.valueOf(novelID)), chapterIndex + "_temp");
        }
        // Captured so the failure callback can delete the partly written temp file.
        final File finalTempFile = tempFile;
        new DownloadTask(chapterUrl, tempFile, true, new DownloadCallback() {
            @Override
            public void onSuccess(File file) {
                File chapterFile;
                if (savePathType == 0) {
                    // The final file uses the same directory choice as the temp file and is named
                    // by the bare chapter index, such as 7.
                    chapterFile = BookManager.getBookFile(MD5Utils.strToMd5By16(String.valueOf(novelID)), String.valueOf(chapterIndex));
                } else if (savePathType == 1) {
                    chapterFile = BookManager.getPreloadBookFile(MD5Utils.strToMd5By16(String.valueOf(novelID)), String.valueOf(chapterIndex));
                } else {
                    chapterFile = BookManager.getBookFile(MD5Utils.strToMd5By16(String.valueOf(novelID)), String.valueOf(chapterIndex));
                }
                // An older copy is deleted first because File.renameTo may fail when the target
                // already exists, depending on the platform.
                if (chapterFile.exists()) {
                    chapterFile.delete();
                }
                // The rename happens only after the download completes, so a half-written chapter
                // never sits under the final name.
                boolean isSuccess = file.renameTo(chapterFile);
                if (isSuccess) {
                    if (iChapterDownloadListener != null) {
                        iChapterDownloadListener.onChapterDownloadSuccess(chapterFile, chapterIndex);
                    }
                } else {
                    // A failed rename deletes the downloaded temp file and reports failure, so no
                    // stray _temp file is left behind.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (iChapterDownloadListener != null) {
                        iChapterDownloadListener.onChapterDownloadFailed(chapterIndex);
                    }
                }
                LogUtil.d("HcDownLoadManager", "new --->onSuccess --->requestTxtChapterDetail: " + chapterIndex + "\t rename:" + isSuccess);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // The listener is told first, then the partial temp file is removed.
                if (iChapterDownloadListener != null) {
                    iChapterDownloadListener.onChapterDownloadFailed(chapterIndex);
                }
                if (finalTempFile.exists()) {
                    finalTempFile.delete();
                }
                LogUtil.d("HcDownLoadManager", "new --->onFailure --->requestTxtChapterDetail: "
                        + chapterIndex + "\t errorStr:" + strMsg + "errorCode:" + errorNo);
            }

            @Override
            public void onStart(long length) {
                LogUtil.d("HcDownLoadManager", "new --->start --->requestTxtChapterDetail: " + chapterIndex);
            }

            // onPrepare and onDownloading need no handling; download progress is not passed on to
            // the listener.
            @Override
            public void onPrepare() {
            }

            @Override
            public void onDownloading(long totalLength, long totalDownloaded) {

            }
        }).start();
    }

    /**
     * 分类列表接口
     */
    public void requestCategoryInfo(Context context, final ICategoryListener iCategoryListener) {
        HashMap<String, String> params = new HashMap<>();
        new HttpRequestBuilder(context)
                .interfaceName("/api/novel/classify")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .httpRequestSuccessListener(response -> {
                    if (iCategoryListener != null && response != null) {
                        // The items array, possibly null, goes straight into CategoryInfo.
                        iCategoryListener.onSuccess(new CategoryInfo(response.optJSONArray("items")));
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iCategoryListener != null) {
                iCategoryListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * 排行榜接口
     */
    public void rankList(Context context, final int offset, final int category, final int classifyID, int period, int recommend, final IBookRanListListener iBookRanListListener) {
        HashMap<String, String> params = new HashMap<>();
        // period 1 sends month and 2 sends week. Any other value, such as 0, leaves the period key
        // out of the request.
        switch (period) {
            case 1:
                // 月
                params.put("period", "month");
                break;
            case 2:
                // 周
                params.put("period", "week");
                break;
        }
        // category is sent but not passed back to the listener, unlike offset and classifyID.
        params.put("category", String.valueOf(category));
        params.put("classifyID", String.valueOf(classifyID));
        params.put("recommend", String.valueOf(recommend));
        params.put("offset", String.valueOf(offset));
        // The int period and recommend are captured for the callback, so the listener sees 1 or 2
        // rather than the string that was sent.
        final int finalPeriod = period;
        final int finalRecommend = recommend;
        new HttpRequestBuilder(context)
                .interfaceName("/api/novel/rank")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .httpRequestSuccessListener(response -> {
                    if (iBookRanListListener != null && response != null) {
                        JSONArray itemsArray = response.optJSONArray("items");
                        List<NovelInfo> dataList = new ArrayList<>();
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                dataList.add(new NovelInfo(itemsArray.optJSONObject(i)));
                            }
                        }
                        iBookRanListListener.onBookListSuccess(offset, classifyID, finalPeriod, finalRecommend, dataList);
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBookRanListListener != null) {
                iBookRanListListener.onRankFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * 章节内容纠错表单提交
     */
    public void commitChapterFeedback(Context context, int novelID, String novelName, int chapterIdx, String chapterName
            , int itemId, String supplement, final IBookChapterCommitListener iBookChapterFeedbackListener) {
        HashMap<String, String> params = new HashMap<>();
        // This endpoint takes the key spelled novelId, not the novelID used on the novel paths.
        params.put("novelId", String.valueOf(novelID));
        params.put("novelName", novelName);
        params.put("chapterIdx", String.valueOf(chapterIdx));
        params.put("chapterName", chapterName);
        params.put("itemId", String.valueOf(itemId));
        params.put("supplement", supplement);
        new HttpRequestBuilder(context)
                .interfaceName("/api/feedback/chapter")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .isShowToast(false)
                .httpRequestSuccessListener(response -> {
                    // A null response fires neither callback.
                    if (iBookChapterFeedbackListener != null && response != null) {
                        iBookChapterFeedbackListener.onBookChapterCommitSuccess();
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBookChapterFeedbackListener != null) {
                iBookChapterFeedbackListener.onBookChapterCommitFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * 获取章节内容纠错数据
     */
    public void getBookChapterData(Context context, final IBookChapterDataListener iBookChapterDataListener) {
        HashMap<String, String> params = new HashMap<>();
        new HttpRequestBuilder(context)
                .interfaceName("/api/feedback/chapter")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .httpRequestSuccessListener(response -> {
                    // Each items entry becomes a BookChapterFeedbackInfo. This is the same path
                    // commitChapterFeedback posts to, read here with GET.
                    if (iBookChapterDataListener != null && response != null) {
                        JSONArray itemsArray = response.optJSONArray("items");
                        List<BookChapterFeedbackInfo> dataList = new ArrayList<>();
                        if (itemsArray != null && itemsArray.length() > 0) {
                            for (int i = 0; i < itemsArray.length(); i++) {
                                dataList.add(new BookChapterFeedbackInfo(itemsArray.optJSONObject(i)));
                            }
                        }
                        iBookChapterDataListener.onBookChapterDataSuccess(dataList);
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBookChapterDataListener != null) {
                iBookChapterDataListener.onBookChapterDataFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * 意见反馈接口
     */
    public void commitFeedback(Context context, String content, final IBookFeedbackListener iBookFeedbackListener) {
        HashMap<String, String> params = new HashMap<>();
        // content is sent unchanged, with no check for empty text.
        params.put("content", content);
        new HttpRequestBuilder(context)
                .interfaceName("/api/feedback/suggest")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .isShowToast(false)
                .httpRequestSuccessListener(response -> {
                    if (iBookFeedbackListener != null && response != null) {
                        iBookFeedbackListener.onBookFeedbackSuccess();
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBookFeedbackListener != null) {
                iBookFeedbackListener.onBookFeedbackFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * Shares the recommend path and the first-page loading rule with requestRecommendBook but
     * passes the listener a different set of fields.
     */
    public void bookListRecommend(Context context, final int recommendID, int count, final int offset, final IListRecommendListener iListRecommendListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("recommendID", String.valueOf(recommendID));
        params.put("count", String.valueOf(count));
        params.put("offset", String.valueOf(offset));
        new HttpRequestBuilder(context)
                .interfaceName("/api/novel/recommend")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(offset == 0 ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .httpRequestSuccessListener(response -> {
                    if (iListRecommendListener != null && response != null) {
                        // cover and description are read with optString, so missing fields still
                        // reach the success callback.
                        String cover = response.optString("cover");
                        String description = response.optString("description");
                        JSONArray novelsArray = response.optJSONArray("novels");
                        List<NovelInfo> dataList = new ArrayList<>();
                        if (novelsArray != null && novelsArray.length() > 0) {
                            for (int i = 0; i < novelsArray.length(); i++) {
                                dataList.add(new NovelInfo(novelsArray.optJSONObject(i)));
                            }
                        }
                        iListRecommendListener.onListRecommendSuccess(cover, description, dataList);
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iListRecommendListener != null) {
                iListRecommendListener.onListRecommendFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * Uploads a JSON string the caller built as the single jsonData parameter, with no loading,
     * toast or no-network dialog.
     */
    public void syncRecordList(Context context, String jsonData, final ISyncRecordListener iSyncRecordListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("jsonData", jsonData);
        new HttpRequestBuilder(context)
                .interfaceName("/api/novel/upload_play")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    // Any success counts; the body is not read.
                    if (iSyncRecordListener != null) {
                        iSyncRecordListener.syncRecordSuccess();
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iSyncRecordListener != null) {
                iSyncRecordListener.syncRecordFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * All filters arrive as strings, so each one is optional on its own.
     */
    public void bookDesStatistics(Context context, String novelId, String period, String recommend, String category, String classifyID, String from, String eventType, String recommendId, final IBookDesStatisticsListener iBookDesStatisticsListener) {
        HashMap<String, String> params = new HashMap<>();
        // Each field is added only when non-empty. For example, novelId 12 and from home with
        // every other argument empty sends just novelId and from.
        if (!TextUtils.isEmpty(novelId)) {
            params.put("novelId", novelId);
        }
        if (!TextUtils.isEmpty(period)) {
            params.put("period", period);
        }
        if (!TextUtils.isEmpty(recommend)) {
            params.put("recommend", recommend);
        }
        if (!TextUtils.isEmpty(category)) {
            params.put("category", category);
        }
        if (!TextUtils.isEmpty(classifyID)) {
            params.put("classifyID", classifyID);
        }
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        if (!TextUtils.isEmpty(eventType)) {
            params.put("eventType", eventType);
        }
        if (!TextUtils.isEmpty(recommendId)) {
            params.put("recommendId", recommendId);
        }
        new HttpRequestBuilder(context)
                .interfaceName("/api/statistics/source/log")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    if (iBookDesStatisticsListener != null) {
                        iBookDesStatisticsListener.bookDesStatisticsSuccess();
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBookDesStatisticsListener != null) {
                iBookDesStatisticsListener.bookDesStatisticsFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    /**
     * 上传token
     */
    public void pushFCMToken(Context mContext, String token, final PushFCMTokenListener pushFCMTokenListener) {
        // The token is sent as given; on success the response body is ignored.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);

        new HttpRequestBuilder(mContext)
                .interfaceName("/api/user/fcmToken")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    if (pushFCMTokenListener != null) {
                        pushFCMTokenListener.pushFCMTokenSuccess();
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (pushFCMTokenListener != null) {
                pushFCMTokenListener.pushFCMTokenFailed(errorCode, errorMessage);
            }
        }).build().execute();

    }

    /**
     * 检测服务器OpenCC字典版本。
     */
    public void checkDictUpdate(Context mContext, final ICheckDictUpdateListener checkDictUpdateListener) {
        HashMap<String, String> params = new HashMap<>();

        new HttpRequestBuilder(mContext)
                .interfaceName("/api/settings/opencc/ver")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    if (checkDictUpdateListener != null) {
                        // ver is read with optString, so a response without that field still goes
                        // to onSuccess rather than onFailed.
                        String ver = response.optString("ver");
                        checkDictUpdateListener.onSuccess(ver);
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (checkDictUpdateListener != null) {
                checkDictUpdateListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();

    }

    public void uploadGiftBagShow(Context context, String giftBagId, IUploadGiftListener iUploadGiftListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", giftBagId);
        // PUT with the loading indicator but no toast or no-network dialog; a null response fires
        // neither callback.
        new HttpRequestBuilder(context)
                .interfaceName("/api/user/giftBag/show")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    if (response != null && iUploadGiftListener != null) {
                        iUploadGiftListener.onSuccess(new GiftBagInfo(response.optJSONObject("giftBag")));
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iUploadGiftListener != null) {
                iUploadGiftListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    public void setBannerData(Context context, int position, IBannerListListener iBannerListListener) {
        HashMap<String, String> params = new HashMap<>();
        // position is the only query value.
        params.put("position", String.valueOf(position));
        new HttpRequestBuilder(context)
                .interfaceName("/api/banner")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    if (iBannerListListener != null && response != null) {
                        JSONArray banListArray = response.optJSONArray("bannerList");
                        List<BannerListInfo> dataList = new ArrayList<>();
                        // Entries keep their response order, and a missing bannerList gives an
                        // empty list.
                        if (banListArray != null && banListArray.length() > 0) {
                            for (int i = 0; i < banListArray.length(); i++) {
                                dataList.add(new BannerListInfo(banListArray.optJSONObject(i)));
                            }
                        }
                        iBannerListListener.onSuccess(dataList);
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBannerListListener != null) {
                iBannerListListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();
    }

    public void clickBanner(Context context, int id, IBannerClickListener iBannerClickListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        // PUT with the banner id on the same path that setBannerData reads with GET; success needs
        // a non-null response.
        new HttpRequestBuilder(context)
                .interfaceName("/api/banner")
                .httpMethodEnum(HttpMethodEnum.PUT)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                    if (iBannerClickListener != null && response != null) {
                        iBannerClickListener.onSuccess();
                    }
                }).httpRequestFailedListener((errorCode, errorMessage) -> {
            if (iBannerClickListener != null) {
                iBannerClickListener.onFailed(errorCode, errorMessage);
            }
        }).build().execute();

    }

    public void event(Context context, String eventList) {
        // A null or empty event list returns at once without sending anything.
        if (TextUtils.isEmpty(eventList)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("eventList", eventList);
        // Both listeners are empty, so the result of the event upload is never reported to the
        // caller.
        new HttpRequestBuilder(context)
                .interfaceName("/api/event")
                .httpMethodEnum(HttpMethodEnum.POST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .isShowToast(false)
                .isShowNoNetWorkDialog(false)
                .httpRequestSuccessListener(response -> {
                })
                .httpRequestFailedListener((errorCode, errorMessage) -> {
                })
                .build().execute();
    }
}

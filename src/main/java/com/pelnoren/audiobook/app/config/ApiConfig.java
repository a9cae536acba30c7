/*
 * Collects the server endpoint paths for the app's requests: banners, book listing, detail,
 * chapters and playback, the user library and history, purchases and payments, login, settings,
 * dictionary updates, notices and invitations. Each value is a path starting with /api and carries
 * no scheme or host.
 */
package com.pelnoren.audiobook.app.config;

public class ApiConfig {

    public static final String BANNER_LIST = "/api/banner";
    public static final String BOOK_LIST = "/api/novel";
    public static final String BOOK_PREFERENCE_SET = "/api/user/classify";


    /**
     * Detail and chapter add a sub-segment to BOOK_LIST's /api/novel.
     */
    public static final String BOOK_DETAIL = "/api/novel/detail";
    public static final String BOOK_CHAPTER = "/api/novel/chapter";

    /**
     * Playback path; READ_RECORD_UPLOAD below is a separate path for uploading play records.
     */
    public static final String BOOK_PLAY = "/api/novel/play";

    /**
     * BOOK_LIB and BOOK_FAVORITE hold the same path, so either constant reaches the same endpoint;
     * FAVORITE_UPDATE appends /unread to it.
     */
    public static final String BOOK_LIB = "/api/user/favorite";

    public static final String BOOK_FAVORITE = "/api/user/favorite";

    /**
     * Reading history sits under /api/user/novel, not under /api/novel with the other book paths.
     */
    public static final String BOOK_HISTORY = "/api/user/novel/history";


    /**
     * 购买章节
     */
    public static final String BUY_CHAPTER = "/api/user/buy/chapter";


    /**
     * 充值
     */
    public static final String PAYMENT_H5 = "/api/payment/h5";

    /**
     * Shares the /api/payment prefix with PAYMENT_H5 and is used to query a payment's status.
     */
    public static final String PAYMENT_STATUS = "/api/payment/status";

    /**
     * 上传播放记录
     */
    public static final String READ_RECORD_UPLOAD = "/api/novel/upload_play";

    /**
     * 用户阅读偏好
     */

    public static final String NEW_USER_PREFERENCE = "/api/user/preference/novel";


    /**
     * 推荐收听
     */

    public static final String BOOK_RECOMMEND = "/api/novel/recommend";

    /**
     * 分类
     */

    public static final String CLASSIFY = "/api/novel/classify";


    /**
     *搜索
     */

    public static final String NOVEL_SEARCH = "/api/novel/search";


    /**
     * 收藏更新
     */
    public static final String FAVORITE_UPDATE = "/api/user/favorite/unread";

    /**
     * 章节反馈
     */

    public static final String BOOK_CHAPTER_FEEDBACK = "/api/feedback/chapter";


    /**
     * 批量购买上传
     */

    public static final String BUY_CHAPTER_SALE = "/api/user/buy/sale";


    /**
     * 排行榜
     */

    public static final String BOOK_RANK = "/api/novel/rank";
    /**
     * 礼包提示
     */
    public static final String GIFTBAG_SHOW = "/api/user/giftBag/show";
    /**
     * appsetting
     */
    public static final String APP_SETTING = "/api/settings";

    /**
     * 用户反馈
     */
    public static final String COMMIT_FEEDBACK = "/api/feedback/suggest";

    /**
     * 用户注册
     */
    public static final String LOGIN_REGISTER = "/api/login/reg";
    /**
     * 用户登录
     */
    public static final String LOGIN_ACCOUNT = "/api/login/account";

    /**
     * LOGIN_HISTORY and BOOK_STORE both sit under /api/login, even though BOOK_STORE serves
     * first-page data.
     */
    public static final String LOGIN_HISTORY = "/api/login/history";

    /**
     * 首页数据
     */
    public static final String BOOK_STORE = "/api/login/firstpage";


    /**
     * The common prefix of the other /api/login paths.
     */
    public static final String API_LOGIN = "/api/login";


    public static final String EVENT ="/api/event";

    /**
     * 用户信息更新
     */
    public static final String UPDATE_USER_INFO = "/api/user/info";


    /**
     * Statistics logging path, kept separate from EVENT.
     */
    public static final String BOOK_DES_STATISTICS = "/api/statistics/source/log";

    /**
     * 校验词典是否需要升级
     */
    public static final String CHECK_DICT_UPDATE = "/api/settings/opencc/ver";

    /**
     * 下载词典
     */
    public static final String CHECK_DICT_DOWNLOAD = "/api/settings/opencc/downOcd2";

    /**
     * 获取用户信息
     */
    public static final String API_USER_ME = "/api/user/me";



    /**
     * 支付类型服务器下方
     */
    public static final String API_PAYMENT = "/api/payment/v2/item/coin";

    /**
     * Google receipt path under the v2 payment API, next to the coin and VIP item lists and the
     * vendor list.
     */
    public static final String API_PAYMENT_RECEIPT = "/api/payment/v2/receipt/google";
    /**
     * Coin history is a user path, not a payment path.
     */
    public static final String API_GOLDEN_CONSUME = "/api/user/coin/log";
    public static final String VIP_OPTION = "/api/payment/v2/item/vip";
    public static final String VENDOR_LIST = "/api/payment/v2/vendorList";

    /**
     * 用户绑定识别码
     */
    public static final String PARTY_ID_CHECK= "/api/user/bind/party/check";
    /**
     * PARTY_ID_CHECK is this path plus /check.
     */
    public static final String BIND_PARTY= "/api/user/bind/party";


    /**
     * 用户fcm token
     * */
    public static final String PUSH_FCM_TOKEN = "/api/user/fcmToken";


    //续订
    public static final String GP_CONTINUE_SUB="/api/payment/google/continue_sub";


    /**
     * GP_CONTINUE_SUB plus the suffix _log.
     */
    public static final String GP_CONTINUE_SUB_LOG="/api/payment/google/continue_sub_log";


    //用户通知
    public static final String USER_NOTICE_LIST="/api/user/notice/list";


    /**
     * USER_NOTICE_LIST is this path plus /list.
     */
    public static final String USER_NOTICE="/api/user/notice";


    //邀请好友
    public static final String INVITE_USER="/api/activity/inviteUser";

    //绑定邀请码

    public static final String INVITE_BIND="/api/activity/inviteUser/bind";

    //邀请好友ex
    public static final String INVITE_USER_BROADCAST="/api/activity/inviteUser/broadcast";

    //邀请好友历史
    public static final String INVITE_USER_RECORD="/api/activity/inviteUser/record";

}

/*
 * Int codes that label requests and their results, kept in one place so that no two values
 * collide. REQUEST_CODE is 0xC8 (200) and every other constant is numbered from 1000 upward in
 * steps of one up to 1032, so every value here is distinct from every other. Some features use a
 * pair, a request code followed by its result code one higher. RESULT_OK here is 1023 and is not
 * the platform Activity.RESULT_OK of -1, so comparing a result against the wrong one of the two
 * never matches; the same care applies to CANCELED versus Activity.RESULT_CANCELED.
 */
package com.pelnoren.audiobook.app.pay;

/**
 *  操作代码
 */
public class IntentCode
{
    /***
     * 请求码
     */
    public static final int REQUEST_CODE = 0xC8;

    /***
     * 选择匹配区域排行请求码、返回码
     */
    public static final int SELECTAREARANKREQUEST = 1000;
    /**
     * Result code paired with SELECTAREARANKREQUEST, one above it.
     */
    public static final int SELECTAREARANKRESULT = 1001;

    /***
     * 邀请合唱请求码、返回码
     */
    public static final int SPONSORCHORUS_INVITE_REQUEST = 1002;
    /**
     * Result code paired with SPONSORCHORUS_INVITE_REQUEST, one above it.
     */
    public static final int SPONSORCHORUS_INVITE_RESULT = 1003;

    /***
     * 提及好友请求码
     */
    public static final int MENTION_FRIEND = 1004;

    /***
     * 选择话题请求码
     */
    public static final int TOPIC = 1005;

    /***
     * 拍照
     */
    public static final int CAMERA = 1006;

    /***
     * 裁剪
     */
    public static final int CROP = 1007;

    /***
     * 刷新比赛的当前界面数据
     */
    public static final int MATCH_REFRESH_DETAIL = 1008;

    /***
     * 扫描
     */
    public static final int SCANNER = 1009;

    /***
     * 扫描未经授权
     */
    public static final int SCANNER_UNAUTHORIZE = 1010;

    /***
     * 扫描取消
     */
    public static final int SCANNER_CANCEL = 1011;

    /***
     * 相册
     */
    public static final int ALBUM = 1012;

    /**
     * 评论
     */
    public static final int COMMENT = 1013;

    /**
     * 作品上传（录制）
     */
    public static final int UPLOAD = 1014;

    /**
     * The two modify codes and UPLOAD_NEXT follow UPLOAD in sequence, 1015 to 1017.
     */
    public static final int UPLOAD_MODIFY_NAME = 1015;
    public static final int UPLOAD_MODIFY_INTRO = 1016;

    public static final int UPLOAD_NEXT = 1017;

    /***
     * 上传编辑（作品编辑）
     */
    public static final int USERWORK_EDIT = 1018;

    /***
     * 作品重新调整
     */
    public static final int USERWORK_REJUST = 1019;

    /***
     * 作品预览
     */
    public static final int USERWORK_PREVIEW = 1020;

    /***
     * 请求登录
     */
    public static final int REQUEST_LOGIN = 1021;

    /***
     * 操作成功，用作登录成功后在相应的fragment请求数据使用
     */
    public static final int LOGIN_SUCC = 1022;

    /***
     * 结果成功
     */
    public static final int RESULT_OK = 1023;

    /***
     * 结果取消
     */
    public static final int CANCELED = 1024;

    /***
     * 结果失败
     */
    public static final int FAILURE = 1025;

    /***
     * 签名详情返回刷新
     */
    public static final int NOTE_DETAIL_BACK = 1026;

    /****
     * 会话返回
     */
    public static final int CHAT_SNED_BACK = 1027;

    /**
     * 引导快速唱聊
     */
    public static final int GRAD_SING_GUIDE_BACK = 1028;

    /***
     * 房间上麦输入框取消
     */
    public static final int ROOM_INPUT_CANCELED = 1029;

    /***
     * 房间上麦输入框取消中输入文本
     */
    public static final int ROOM_INPUT_TEXT = 1030;

    /***
     * 房间上麦输入框取消中输入贴纸
     */
    public static final int ROOM_INPUT_STICKER = 1031;

    /***
     * 自由上麦视频通话ws连接或者更换vip状态
     */
    public static final int ROOM_INPUT_VIP = 1032;


}

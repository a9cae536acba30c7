/*
 * Error codes from the server in one place, plus a check that marks low codes as base network
 * errors.
 */
package com.pelnoren.audiobook.app.config;

/**
 * <em> 错误代码集中配置类 </em>
 */
public final class ErrorCodeConfig {

    /**
     * 书籍不开放
     */
    public static final int BOOK_NOT_PUBLIC = 404;
    public static final int PARAMS_SIGNATURE_ERROR = 100004;
    public static final int HTTP_VISITORS_NOT_PERMISSION = 100005;
    public static final int NEED_PERFECT_INFO_FOR_THIRD_LOGIN = -99001;
    public static final int SIGNATURE_ERROR = 100002;

    public static final int TIME_ERROR = 100001;

    public static final int PARAMS_ERROR = 100003;



    public static boolean hasBaseNetError(int errorCode) {
        // True for any code below 5 except 3, e.g. 0, 1, 2, 4 and negatives such as -99001; false
        // for 3 and for every code from 5 up.
        return errorCode < 5 && errorCode != 3;
    }
}

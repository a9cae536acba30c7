/*
 * Lists the states app startup can end in: None before init, Normal after AppConfig.init, and
 * several error kinds.
 */
package com.pelnoren.audiobook.app.config;

import com.pelnoren.audiobook.R;

/**
 * <em> 应用初始化类型 </em><br>
 */
public enum InitType {

    None/**初始化前**/,

    Normal/**成功初始化**/,

    SdCardErrorOfPermission/**存储卡权限错误**/,

    SdCardError/**存储卡错误**/,

    ResolutionError/**手机分辨率错误**/,

    SdCardSmallError/**手机内存过小错误**/,

    AppConfigError/**应用配置错误**/,

    DeviceConfigError/**设备配置错误**/,

    ServerConfigError/**服务器配置错误**/,

    UnknownError/**未知错误**/;

    /**
     * Only the SD card, resolution and small-storage errors map to a message. Every other value
     * returns null, so the boxed result must be null-checked.
     */
    public Integer toStringResId() {
        switch (this) {
            case SdCardError:
                return R.string.error_devicesdcard;
            case ResolutionError:
                return R.string.error_resolution;
            case SdCardSmallError:
                return R.string.error_sdcardsmall;
        }
        return null;
    }

}

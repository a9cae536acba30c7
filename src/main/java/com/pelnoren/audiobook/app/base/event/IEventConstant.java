/*
 * Global event ids for the gift-bag, payment and refresh events, all in family 0 because their
 * upper 16 bits are zero.
 */
package com.pelnoren.audiobook.app.base.event;

/**
 * <em> 声明常用事件相关常量 </em><br>
 * 说明：
 * 建议在这里加上需要广播的应用的全局事件常量。
 */
public interface IEventConstant {


    int EVENT_FLASH_GIFT_BAG = 0x00000001;

    /**
     * 支付成功
     */
    int EVENT_PAY_GIFT_BAG_SUCCESS = 0x00000002;

    /**
     * 支付失败
     */
     int EVENT_GIFT_BAG_FAILURE = 0x00000003;



    int EVENT_PAY_GIFT_BAG_ERROR = 0x00000004;

    /**
     * 刷新瓢币值
     */
    int EVENT_UPDATE_GIFT = 0x00000005;


}

/*
 * Specialises the JS bridge web contract for payment. The model also stores the chosen pay method
 * and exposes the gold, VIP, gift and refund data it was launched with, plus the pay URL and pay
 * type. It records Google payment results for analytics.
 */
package com.pelnoren.audiobook.app.pay.contract;

import com.pelnoren.audiobook.app.pay.PayMethod;
import com.pelnoren.audiobook.app.pay.presenter.AbsJsBridgeWebPresenter;
import com.pelnoren.audiobook.model.GiftBagInfo;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.VipOption;
import com.pelnoren.chunk.model.user.shop.RefundWebEntity;

import java.util.Map;

/**
 * @描述: 网页支付契约
 */
public interface WebPayContract {

    interface IModel extends JsBridgeWebContract.IModel {

        void savePayType(PayMethod method);
        PayMethod getPayMethod();
        PayInfo provideGoldDInfo();
        VipOption provideVipInfo();
        GiftBagInfo provideGiftInfo();
        String payUrl();
        String payType();
        RefundWebEntity provideRefundWebEntity();

        /**
         * @param success 支付请求结果
         * @param isWebPay 支付渠道是否时web端
         * @param orderId 订单id web端传递
         * @param transactionId 谷歌支付id
         * @param payGoogleOriginalJson 谷歌支付原生
         */
        void setGooglePayResultForPartyAnalytics(final boolean success, final boolean isWebPay, final String orderId, final String transactionId, final String payGoogleOriginalJson);
    }

    /**
     * Binds the JS bridge presenter to this contract's model and view, and adds access to the
     * merged analytics properties.
     */
    abstract class IPresenter extends AbsJsBridgeWebPresenter<IModel, IView> {

        public abstract Map<String, Object> getPartyAnalyticsTrackProperties();
    }

    interface IView extends JsBridgeWebContract.IView {
    }
}

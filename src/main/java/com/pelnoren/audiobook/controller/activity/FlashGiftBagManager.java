/*
 * Keeps one app-wide gift bag popup in step with gift bag events. notice parses JSON and
 * broadcasts valid data. The observer stores the data and, if it should be shown, queues
 * showDialog for the top activity. Showing replaces any earlier popup and reports the display to
 * the server. The reply either refreshes the popup or fires the failure event, which closes it,
 * and mGiftBagInfo holds the latest info from any of these steps.
 */
package com.pelnoren.audiobook.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.app.base.event.EventObserver;
import com.pelnoren.audiobook.app.base.event.EventProxy;
import com.pelnoren.audiobook.app.base.event.IEventConstant;
import com.pelnoren.audiobook.app.dialog.DialogHint;
import com.pelnoren.audiobook.app.dialog.FlashGiftBagDialog;
import com.pelnoren.audiobook.app.task.Task;
import com.pelnoren.audiobook.app.utils.ActivityStack;
import com.pelnoren.audiobook.app.utils.ToastUtils;
import com.pelnoren.audiobook.model.BookData;
import com.pelnoren.audiobook.model.GiftBagInfo;

import org.json.JSONObject;

public class FlashGiftBagManager {
    private static FlashGiftBagManager instance;

    private DialogHint mDialog;
    private FlashGiftBagDialog mFlashGiftBagDialog;
    private volatile GiftBagInfo mGiftBagInfo;

    private FlashGiftBagManager() {
        // eventObserver is a field initializer, so it is already assigned when the constructor
        // body registers it.
        EventProxy.addEventListener(eventObserver, IEventConstant.EVENT_FLASH_GIFT_BAG, IEventConstant.EVENT_PAY_GIFT_BAG_SUCCESS, IEventConstant.EVENT_GIFT_BAG_FAILURE);
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static FlashGiftBagManager getInstance() {
        if (instance == null) {
            synchronized (FlashGiftBagManager.class) {
                if (instance == null) {
                    instance = new FlashGiftBagManager();
                }
            }
        }
        return instance;
    }

    public void notice(JSONObject obj) {
        final GiftBagInfo data = new GiftBagInfo(obj);
        // Only complete data is broadcast; incomplete data is stored without showing anything.
        if (data.assertSelfNonNull()) {
            EventProxy.notifyEvent(IEventConstant.EVENT_FLASH_GIFT_BAG, data);
        } else {
            mGiftBagInfo = data;
        }
    }

    private void showDialog(final GiftBagInfo data) {
        final Activity act = ActivityStack.getTop();
        // The top activity serves as both host and context, and one that is finishing or destroyed
        // is skipped.
        if (act != null && !act.isFinishing() && !act.isDestroyed()) showDialog(act, act, data);
    }

    public void showDialog(final Activity top, final Context context, final GiftBagInfo info) {
        if (top.isFinishing() || top.isDestroyed()) return;
        // Closes any earlier popup so only one is on screen.
        dismissDialog();
        mFlashGiftBagDialog = FlashGiftBagDialog.make(top, context, info);
        mDialog = DialogHint.make(mFlashGiftBagDialog).priority(-1);

        // The display is reported only when show() actually runs, using the gift bag id as text.
        if (!mDialog.isShowing()) {
            mDialog.show();
            uploadGiftStatus(top, String.valueOf(info.getGiftBagId()));
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private final EventObserver eventObserver = (eventGroup, eventType, args) -> {
        switch (eventType) {
            case IEventConstant.EVENT_FLASH_GIFT_BAG:
                if (args == null || args.length <= 0) break;
                final GiftBagInfo data = (GiftBagInfo) args[0];
                // The data is stored even when it is not shown.
                mGiftBagInfo = data;
                if (data == null || !data.isShow()) return;
                // showDialog is queued with postToUI instead of being called inline.
                final Task task = new Task(101, (task1, what, args2) -> showDialog(data));
                task.postToUI();
                break;
            case IEventConstant.EVENT_PAY_GIFT_BAG_SUCCESS:
                // Falls through on purpose so the popup also closes after the toast.
                ToastUtils.showText(R.string.pay_success);
                // 支付成功后同样关闭弹窗
            case IEventConstant.EVENT_GIFT_BAG_FAILURE:
                dismissDialog();
                break;
        }
    };

    private void uploadGiftStatus(final Context context, String greedType) {
        // Returns early only when the context is null and greedType is empty at the same time.
        if (context == null && TextUtils.isEmpty(greedType)) return;
        final BookData bookData = new BookData();
        bookData.uploadGiftBagShow(context, greedType, new BookData.IUploadGiftListener() {
            @Override
            public void onSuccess(GiftBagInfo data) {
                // Complete data refreshes the open popup and broadcasts its expire time.
                // Incomplete data while the popup shows fires the failure event (which closes the
                // popup) and a toast.
                mGiftBagInfo = data;
                if (data != null && data.assertSelfNonNull()) {
                    mFlashGiftBagDialog.updateData(data);
                    EventProxy.notifyEvent(IEventConstant.EVENT_UPDATE_GIFT, data.getExpireTime());
                }
                if ((data == null || !data.assertSelfNonNull()) && (mDialog != null && mDialog.isShowing())) {
                    EventProxy.notifyEvent(IEventConstant.EVENT_GIFT_BAG_FAILURE);
                    ToastUtils.showText(R.string.gift_invalidation_tv);
                }
            }

            @Override
            public void onFailed(int errno, String errMsg) {
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showText(errMsg);
                }
            }
        });
    }

    public GiftBagInfo getGiftBagInfo() {
        return mGiftBagInfo;
    }

    public boolean isShowing() {
        // Reports the FlashGiftBagDialog state, not the DialogHint's, and false before any popup
        // has been made.
        if (mFlashGiftBagDialog != null) {
            return mFlashGiftBagDialog.isShowing();
        }
        return false;
    }
}

package party.analytics.android.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import org.json.JSONObject;

import party.analytics.android.sdk.data.DataManager;
import party.analytics.android.sdk.http.HttpRequest;
import party.analytics.android.sdk.util.YpdLog;

/**
 * Stores events in DataManager and uploads them on its worker thread. Each upload is
 * POST {serverUrl}/track with the JSON body {"sendTime":..,"traces":[event, ...]} (at most
 * flushBulkSize events, oldest first); a 2xx answer removes the sent events, anything else keeps
 * them for the next flush. In debug mode (DataApi.isDebugMode) every event is uploaded at once,
 * otherwise when flushBulkSize events are waiting or flushInterval ms after the first one.
 */
class MessageManager {

    private static final String TAG = "YPD.MessageManager";
    private static final String API_TRACK = "/track";
    private static final int FLUSH = 1;

    private static MessageManager sInstance;

    final Context mContext;
    private final DataApi mDataApi;
    private final Handler mHandler;

    MessageManager(Context context, DataApi dataApi) {
        mContext = context;
        mDataApi = dataApi;
        final HandlerThread thread = new HandlerThread(SdkConstants.ThreadName.THREAD_TASK_MESSAGE_WORKER);
        thread.start();
        mHandler = new Handler(thread.getLooper(), msg -> {
            if (msg.what == FLUSH) {
                sendData();
            }
            return true;
        });
    }

    static synchronized MessageManager getInstance(Context context, DataApi dataApi) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = dataApi.isWriteLocalLog() ? new MessageManagerWithLog(context, dataApi) : new MessageManager(context, dataApi);
        }
        return sInstance;
    }

    /**
     * @return whether the event was stored
     */
    boolean enqueueEventMessage(SdkConstants.EventType type, JSONObject eventMessage) {
        if (type == null || !type.isTrack() || eventMessage == null) {
            return false;
        }
        try {
            final int count = DataManager.ins().addEvent(eventMessage);
            if (count < 0) {
                YpdLog.i(TAG, "event not stored, code " + count);
                return false;
            }
            if (mDataApi.isDebugMode() || count >= mDataApi.getConfigOptions().getFlushBulkSize()) {
                flush();
            } else if (!mHandler.hasMessages(FLUSH)) {
                mHandler.sendEmptyMessageDelayed(FLUSH, mDataApi.getFlushInterval());
            }
            return true;
        } catch (Exception e) {
            YpdLog.e(e);
        }
        return false;
    }

    void flush() {
        mHandler.removeMessages(FLUSH);
        mHandler.sendEmptyMessage(FLUSH);
    }

    private void sendData() {
        if (!mDataApi.isNetworkRequestEnable() || DataApi.isSDKDisabled()) {
            return;
        }
        final int bulkSize = mDataApi.getConfigOptions().getFlushBulkSize();
        String[] data;
        // data = {last _id, payload, number of events}
        while ((data = DataManager.ins().generateDataString(bulkSize)) != null) {
            final boolean sent = new HttpRequest.Builder()
                    .host(mDataApi.getServerUrl())
                    .api(API_TRACK)
                    .setMethod(HttpRequest.Method.POST)
                    .setParams(data[1])
                    .build()
                    .execute();
            if (!sent) {
                YpdLog.i(TAG, "upload failed, " + data[2] + " events kept");
                mHandler.sendEmptyMessageDelayed(FLUSH, mDataApi.getFlushInterval());
                return;
            }
            YpdLog.i(TAG, data[2] + " events sent");
            if (DataManager.ins().cleanupEvents(data[0]) <= 0) {
                return;
            }
        }
    }
}

/*
 * Classifies the device's current connection into one of the NetWorkType codes and keeps the
 * latest code in a static field that getNetWorkState reads. init seeds that field with
 * parse(Context). Depending on API level it also registers either a connectivity broadcast
 * receiver (below Lollipop) or a NetworkCallbackImpl. Each watcher re-parses on change, stores the
 * result through setNetWorkState, and notifies weakly held MobileNetworkListener objects when the
 * state moves from WIFI or UNAVAILABLE to another connected code. Listener registration only takes
 * effect after init has created one of the two watchers, while hasVpn is a separate check over
 * network interfaces.
 */
package com.pelnoren.audiobook.app.utils;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.app.utils.permission.PermissionsDispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * （网络）网络工具
 */
public final class NetworkUtils {
    /**
     * Extra transport id that parse(NetworkCapabilities) tests with hasTransport alongside the
     * platform constants; any network reporting it is classified as OTHER.
     */
    public static final int TRANSPORT_ICV = 7;
    /**
     * Last known network code, starting as WIFI until init or a watcher stores a parsed value; all
     * reads and writes go through the synchronized accessors on the class lock.
     */
    private static volatile int networkType = NetWorkType.WIFI;
    /**
     * Created only by init below Lollipop; when non-null, listener registration and removal are
     * routed here instead of networkCallbackImpl.
     */
    private static NetworkConnectBroadcastReceiver gNetworkConnectBroadcastReceiver;
    /**
     * Created by init on Lollipop and later, and only when ACCESS_NETWORK_STATE is held; it
     * reports each re-parsed state back through setNetWorkState.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static NetworkCallbackImpl networkCallbackImpl;

    private NetworkUtils() {

    }

    /**
     * 网络类型枚举
     */
    public interface NetWorkType {
        int UNAVAILABLE = 0;
        int CHINAMOBILE = 1;//中国移动
        int CHINAUNICOM = 2;//中国联通
        int CHINATELECOM = 3;//中国电信
        int OTHER = 4;//其它
        int WIFI = 5;//wifi

        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        @IntDef(value = {
                UNAVAILABLE,
                CHINAMOBILE,
                CHINAUNICOM,
                CHINATELECOM,
                OTHER,
                WIFI
        })
        @interface Def{

        }

        /**
         * Maps a code to a fixed label; any value outside the six declared codes yields the
         * unknown label.
         */
        static String getName(@Def int type){
            switch (type){
                case UNAVAILABLE:
                    return "NETWORK_UNAVAILABLE";
                case CHINAMOBILE:
                    return "NetWork_CHINA_MOBILE";
                case CHINAUNICOM:
                    return "NetWork_CHINA_TELECOM";
                case CHINATELECOM:
                    return "NetWork_CHN_CUGSM";
                case OTHER:
                    return "NETWORK_OTHER";
                case WIFI:
                    return "NetWork_WIFI";
                default:
                    return "NetWork_Unknown";
            }
        }
    }

    /**
     * 网络变化监听器
     */
    public interface MobileNetworkListener {
        /**
         * 切换到流量网络
         */
        void onChangeToMobileNetwork();
    }

    /**
     * 根据上下文获取当前网络类型
     */
    public int parse(@Nullable Context context) {

        // A null context or a missing connectivity service means nothing can be queried, so
        // UNAVAILABLE is reported here rather than the WIFI fallback used further down.
        if (null == context) {
            return NetWorkType.UNAVAILABLE;
        }
        Object service = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == service) {
            return NetWorkType.UNAVAILABLE;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) service;
        NetworkInfo netWorkInfo = null;
        NetworkCapabilities networkCapabilities = null;
        // On API 23+ the active network's capabilities are parsed, which can only yield WIFI,
        // OTHER or UNAVAILABLE; only the legacy NetworkInfo path below can name a carrier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Network network = connectivityManager.getActiveNetwork();
                networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                // A null capabilities object is reported as WIFI here, so the private overload's
                // null branch is never reached from this call.
                if (null == networkCapabilities) {
                    return NetWorkType.WIFI;
                }
                return parse(networkCapabilities);
            } catch (Exception e) {
            }
        } else {
            // Any exception on either path, including a SecurityException from the legacy query,
            // falls through to the WIFI default at the end.
            try {
                netWorkInfo = connectivityManager.getActiveNetworkInfo();
                if (null == netWorkInfo) {
                    return NetWorkType.WIFI;
                }
                return parse(netWorkInfo, context);
            } catch (SecurityException e) {
            } catch (Exception e) {
            }
        }
        // 无法获取网络信息时按 wifi 处理
        return NetWorkType.WIFI;
    }

    /**
     * Wi-Fi transports take precedence, so a network reporting both TRANSPORT_WIFI and
     * TRANSPORT_VPN returns WIFI. Cellular, Bluetooth, Ethernet, VPN and TRANSPORT_ICV all
     * collapse to OTHER, and a network with none of the listed transports yields UNAVAILABLE.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private int parse(@Nullable NetworkCapabilities networkCapabilities) {
        if(null == networkCapabilities){
            return NetWorkType.UNAVAILABLE;
        }
        if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)){
            return NetWorkType.WIFI;
        }else if(networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || networkCapabilities.hasTransport(TRANSPORT_ICV)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)){
            return NetWorkType.OTHER;
        }
        return NetWorkType.UNAVAILABLE;
    }

    /**
     * Legacy classification: a network that is unavailable or neither connected nor connecting
     * returns UNAVAILABLE. Wi-Fi-like types return WIFI, mobile is refined by carrier, and every
     * other type is OTHER.
     */
    private int parse(@Nullable NetworkInfo networkInfo, Context context) {
        if (null == networkInfo || (!networkInfo.isAvailable() || !networkInfo.isConnectedOrConnecting())) {
            return NetWorkType.UNAVAILABLE;
        }
        int netType = networkInfo.getType();
        switch (netType) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
            case 13://TYPE_WIFI_P2P
                return NetWorkType.WIFI;

            case ConnectivityManager.TYPE_MOBILE:
                // The preferred-APN user check runs first, so when it matches, CHINATELECOM is
                // returned regardless of the extra info checked below.
                if (isChinaMobile(context)) {
                    return NetWorkType.CHINATELECOM;
                }

                // Extra info is compared exactly and case-sensitively. For example, "uninet"
                // returns CHINAUNICOM, while "UNINET", an unlisted name or an empty string returns
                // OTHER.
                String netMode = networkInfo.getExtraInfo();
                if (!TextUtils.isEmpty(netMode)) {
                    if (TextUtils.equals(netMode, "cmwap") || TextUtils.equals(netMode, "cmnet")) {
                        return NetWorkType.CHINAMOBILE;
                    } else if (TextUtils.equals(netMode, "3gnet") || TextUtils.equals(netMode, "uninet") || TextUtils.equals(netMode, "3gwap") || TextUtils.equals(netMode, "uniwap")) {
                        return NetWorkType.CHINAUNICOM;
                    } else {
                        return NetWorkType.OTHER;
                    }
                } else {
                    return NetWorkType.OTHER;
                }
        }
        return NetWorkType.OTHER;
    }

    /**
     * Returns true only when WRITE_APN_SETTINGS is granted and the first row from the
     * preferred-APN provider has a user value starting with "ctwap" or "ctnet". Only
     * SecurityException is caught here, so other query failures propagate to parse(Context), whose
     * catch then reports WIFI.
     */
    private boolean isChinaMobile(Context context) {
        if (null == context) {
            return false;
        }
        // Without this permission the APN lookup is skipped and the mobile case relies on extra
        // info alone.
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_APN_SETTINGS)) {
            return false;
        }
        boolean isCMCC = false;
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://telephony/carriers/preferapn");
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex returns -1 when the provider has no user column, which leaves the
                // result false.
                int nIdx = cursor.getColumnIndex("user");
                if (nIdx > -1) {
                    String strUsername = cursor.getString(nIdx);
                    if (!TextUtils.isEmpty(strUsername)) {
                        isCMCC = strUsername.startsWith("ctwap") || strUsername.startsWith("ctnet");
                    }
                }
            }
        } catch (SecurityException e) {
        } finally {
            // Closing in finally releases the cursor on the normal path and after a
            // SecurityException alike.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isCMCC;
    }

    /**
     * Also passed to NetworkCallbackImpl as its ICallback, so every review result is stored here.
     */
    private static synchronized void setNetWorkState(@NetWorkType.Def int netWorkEnum) {
        NetworkUtils.networkType = netWorkEnum;
    }

    public static synchronized @NetWorkType.Def
    int getNetWorkState() {
        return NetworkUtils.networkType;
    }

    /**
     * Below Lollipop, registers the broadcast receiver; otherwise registers a NetworkCallbackImpl,
     * but only when ACCESS_NETWORK_STATE is held. The watcher object is reused across calls while
     * registration is attempted on each call, with any failure swallowed. A null context does
     * nothing.
     */
    public static void init(@Nullable Context context) {
        if (null != context) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (null == gNetworkConnectBroadcastReceiver) {
                    gNetworkConnectBroadcastReceiver = new NetworkConnectBroadcastReceiver();
                }
                try {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    context.registerReceiver(gNetworkConnectBroadcastReceiver, intentFilter);
                } catch (Exception e) {
                }
            } else if (PermissionsDispatcher.hasSelfPermissions(context, new String[]{Manifest.permission.ACCESS_NETWORK_STATE})) {
                if (null == networkCallbackImpl) {
                    networkCallbackImpl = new NetworkCallbackImpl(context, NetworkUtils::setNetWorkState);
                }
                try {
                    NetworkRequest networkRequest = new NetworkRequest.Builder().build();
                    ConnectivityManager connectivityManager = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
                    if (null != connectivityManager) {
                        connectivityManager.registerNetworkCallback(networkRequest, networkCallbackImpl);
                    }
                } catch (Exception e) {
                }
            }
            // Seeds the stored state at once because watchers only update it after a change; this
            // runs even when no watcher could be registered.
            NetworkUtils.setNetWorkState(new NetworkUtils().parse(context));
        }
    }

    /**
     * 监听移动网络的变化
     */
    public static void registerMobileNetworkListener(@Nullable MobileNetworkListener mobileNetworkListener){
        // The listener goes to the receiver if it exists, otherwise to the callback; before init,
        // or on Lollipop+ without the state permission, it is silently dropped.
        if(null == mobileNetworkListener){
            return;
        }
        if(null != gNetworkConnectBroadcastReceiver){
            gNetworkConnectBroadcastReceiver.registerMobileNetworkListener(mobileNetworkListener);
        }else if(null != networkCallbackImpl){
            networkCallbackImpl.registerMobileNetworkListener(mobileNetworkListener);
        }
    }

    /**
     * 取消移动网络的监听
     */
    public static void unregisterMobileNetworkListener(@Nullable MobileNetworkListener mobileNetworkListener){
        if(null == mobileNetworkListener){
            return;
        }
        // Uses the same routing as registration so the removal reaches the list the listener was
        // added to.
        if(null != gNetworkConnectBroadcastReceiver){
            gNetworkConnectBroadcastReceiver.unregisterMobileNetworkListener(mobileNetworkListener);
        }else if(null != networkCallbackImpl){
            networkCallbackImpl.unregisterMobileNetworkListener(mobileNetworkListener);
        }
    }

    /**
     * 判断是否有VPN
     */
    public static boolean hasVpn(){
        // Looks for an interface named tun0 or ppp0 that is up and has at least one address,
        // skipping down or address-less interfaces. Any Throwable during enumeration yields false.
        boolean result = false;
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    if(null == intf){
                        continue;
                    }
                    if(!intf.isUp() || intf.getInterfaceAddresses().size() == 0){
                        continue;
                    }
                    if (TextUtils.equals("tun0",intf.getName()) || TextUtils.equals("ppp0",intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 网络连接状态广播接收器
     */
    private static class NetworkConnectBroadcastReceiver extends BroadcastReceiver {

        private final ReentrantLock mLocker = new ReentrantLock();
        /**
         * Listeners are held weakly, so one no longer referenced elsewhere is pruned on the next
         * notify or unregister pass rather than kept alive by this list.
         */
        private final ArrayList<WeakReference<MobileNetworkListener>> mMobileNetworkListener = new ArrayList<>();

        public NetworkConnectBroadcastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null arguments and any broadcast other than CONNECTIVITY_ACTION.
            if (null == context || null == intent || !TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                return;
            }
            mLocker.lock();
            try {

                // The previous state is read before the new one is stored, so the comparison below
                // sees the old value.
                int newState = new NetworkUtils().parse(context);
                int lastState = NetworkUtils.getNetWorkState();
                setNetWorkState(newState);
                // Notifies only on a move from WIFI or UNAVAILABLE to a connected non-Wi-Fi code.
                // For example, WIFI then OTHER notifies, but CHINAMOBILE then OTHER does not, and
                // neither does OTHER then WIFI.
                if(newState != lastState && newState != NetWorkType.UNAVAILABLE && newState != NetWorkType.WIFI && (lastState == NetWorkType.WIFI || lastState == NetWorkType.UNAVAILABLE)){//移动网络
                    callbackMobileNetworkListener();
                }
            } catch (Exception e) {
            } finally {
                mLocker.unlock();
            }
        }

        /**
         * Runs with mLocker held so it can prune cleared references while iterating; listener
         * callbacks therefore run while the lock is held.
         */
        private void callbackMobileNetworkListener(){
            Iterator<WeakReference<MobileNetworkListener>> iterator = mMobileNetworkListener.iterator();
            while (iterator.hasNext()){
                WeakReference<MobileNetworkListener> ref = iterator.next();
                if(null == ref){
                    iterator.remove();
                    continue;
                }
                MobileNetworkListener action = ref.get();
                if(null == action){
                    iterator.remove();
                    continue;
                }
                action.onChangeToMobileNetwork();
            }

        }

        public void registerMobileNetworkListener(@NonNull MobileNetworkListener mobileNetworkListener){
            mLocker.lock();
            try{
                mMobileNetworkListener.add(new WeakReference<>(mobileNetworkListener));
            }finally {
                mLocker.unlock();
            }
        }

        /**
         * Removes every entry referring to this listener by identity, so a listener added twice is
         * removed in one call; cleared references are pruned in the same pass.
         */
        public void unregisterMobileNetworkListener(@Nullable MobileNetworkListener mobileNetworkListener){
            mLocker.lock();
            try{
                Iterator<WeakReference<MobileNetworkListener>> iterator = mMobileNetworkListener.iterator();
                while (iterator.hasNext()){
                    WeakReference<MobileNetworkListener> ref = iterator.next();
                    if(null == ref){
                        iterator.remove();
                        continue;
                    }
                    MobileNetworkListener action = ref.get();
                    if(null == action || action == mobileNetworkListener){
                        iterator.remove();
                        continue;
                    }
                }
            }finally {
                mLocker.unlock();
            }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

        /**
         * Guards mMobileNetworkListener against registration and removal running alongside a
         * notify pass from review.
         */
        private final ReentrantLock mLocker = new ReentrantLock();
        private final WeakReference<Context> mRefContext;
        private final ICallback callback;
        private final ArrayList<WeakReference<MobileNetworkListener>> mMobileNetworkListener = new ArrayList<>();
        /**
         * Runs review on the main thread when message 1 arrives; the delayed send in each callback
         * makes this a debounce.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:{//复查
                        review();
                    }
                    break;
                }
            }
        };

        /**
         * Receives each re-parsed code; init supplies setNetWorkState.
         */
        public interface ICallback {
            void onChanged(@NetWorkType.Def int netWorkEnum);
        }

        NetworkCallbackImpl(@NonNull Context context, @NonNull ICallback callback) {
            // The context is held weakly, so review does nothing once it has been collected.
            mRefContext = new WeakReference<>(context);
            this.callback = callback;
        }

        @Override
        public void onAvailable(@NonNull Network network) {
            // Clearing pending messages first means a burst of events yields one review 500 ms
            // after the last event. For example, onLost followed 200 ms later by onAvailable runs
            // review once, about 700 ms after onLost.
            mHandler.removeCallbacksAndMessages(null);
            super.onAvailable(network);
            mHandler.sendEmptyMessageDelayed(1,500);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            // Capability changes wait 1000 ms before review, twice the delay of the other events.
            mHandler.removeCallbacksAndMessages(null);
            super.onCapabilitiesChanged(network, networkCapabilities);
            mHandler.sendEmptyMessageDelayed(1,1000);
        }

        @Override
        public void onLost(@NonNull Network network) {
            mHandler.removeCallbacksAndMessages(null);
            super.onLost(network);
            mHandler.sendEmptyMessageDelayed(1,500);
        }

        @Override
        public void onUnavailable() {
            mHandler.removeCallbacksAndMessages(null);
            super.onUnavailable();
            mHandler.sendEmptyMessageDelayed(1,500);
        }

        /**
         * 复查
         */
        private void review(){
            if(null != mRefContext){
                Context context = mRefContext.get();
                if (null == context) {
                    return;
                }
                int newState = new NetworkUtils().parse(context);
                // lastState must be read before callback.onChanged, which as set up by init
                // overwrites the stored state; the transition rule below matches the broadcast
                // receiver's.
                int lastState = NetworkUtils.getNetWorkState();
                if (null != callback) {
                    callback.onChanged(newState);
                }
                mLocker.lock();
                try {
                    if (newState != lastState && newState != NetWorkType.UNAVAILABLE && newState != NetWorkType.WIFI && (lastState == NetWorkType.WIFI || lastState == NetWorkType.UNAVAILABLE)) {//移动网络
                        callbackMobileNetworkListener();
                    }
                } catch (Exception e) {
                } finally {
                    mLocker.unlock();
                }
            }
        }

        public void registerMobileNetworkListener(@NonNull MobileNetworkListener mobileNetworkListener){
            mLocker.lock();
            try{
                mMobileNetworkListener.add(new WeakReference<>(mobileNetworkListener));
            }finally {
                mLocker.unlock();
            }
        }
        /**
         * Removes every entry matching the listener by identity and prunes cleared references
         * along the way.
         */
        public void unregisterMobileNetworkListener(@Nullable MobileNetworkListener mobileNetworkListener){
            mLocker.lock();
            try{
                Iterator<WeakReference<MobileNetworkListener>> iterator = mMobileNetworkListener.iterator();
                while (iterator.hasNext()){
                    WeakReference<MobileNetworkListener> ref = iterator.next();
                    if(null == ref){
                        iterator.remove();
                        continue;
                    }
                    MobileNetworkListener action = ref.get();
                    if(null == action || action == mobileNetworkListener){
                        iterator.remove();
                        continue;
                    }
                }
            }finally {
                mLocker.unlock();
            }

        }

        /**
         * Called from review with mLocker held; it notifies live listeners and drops cleared
         * references in one pass.
         */
        private void callbackMobileNetworkListener(){
            Iterator<WeakReference<MobileNetworkListener>> iterator = mMobileNetworkListener.iterator();
            while (iterator.hasNext()){
                WeakReference<MobileNetworkListener> ref = iterator.next();
                if(null == ref){
                    iterator.remove();
                    continue;
                }
                MobileNetworkListener action = ref.get();
                if(null == action){
                    iterator.remove();
                    continue;
                }
                action.onChangeToMobileNetwork();
            }

        }

    }

}

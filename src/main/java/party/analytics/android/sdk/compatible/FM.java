/*
 * Calls FirebaseMessaging.getToken by reflection and attaches a dynamic proxy as the task's
 * OnSuccessListener, so no Firebase types are needed at compile time. The token reaches the
 * IListener set at callback time, and any failure in the reflective chain ends silently.
 */
package party.analytics.android.sdk.compatible;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Asks Firebase Cloud Messaging for the device token, through reflection so that the SDK works
 * without Firebase. Without Firebase (or before Firebase is set up) nothing is reported.
 */
public final class FM {

    /**
     * The listener is volatile because the success callback may read it on another thread than
     * setListener.
     */
    private volatile IListener mListener;

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void tryFindToken() {
        try {
            final Class<?> messaging = Class.forName("com.google.firebase.messaging.FirebaseMessaging");
            final Object instance = messaging.getMethod("getInstance").invoke(null);
            final Object task = messaging.getMethod("getToken").invoke(instance);
            final Class<?> taskClass = Class.forName("com.google.android.gms.tasks.Task");
            final Class<?> listenerClass = Class.forName("com.google.android.gms.tasks.OnSuccessListener");
            // The proxy implements OnSuccessListener, and every call on it goes to onInvoke.
            final Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                    (proxy, method, args) -> onInvoke(proxy, method, args));
            taskClass.getMethod("addOnSuccessListener", listenerClass).invoke(task, listener);
        } catch (Throwable ignored) {
            // Firebase missing or not initialised
        }
    }

    private Object onInvoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "onSuccess":
                // The listener is read once into a local, so a concurrent setListener cannot
                // change it between the null check and the call. Empty or non-string results are
                // dropped.
                final IListener listener = mListener;
                if (listener != null && args != null && args.length == 1 && args[0] instanceof String
                        && !TextUtils.isEmpty((String) args[0])) {
                    listener.onResult((String) args[0]);
                }
                return null;
            case "equals":
                // The Object methods are answered by identity, so the proxy behaves consistently
                // if the task stores or compares it.
                return args != null && args.length == 1 && proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "FM.OnSuccessListener";
            default:
                return null;
        }
    }

    public interface IListener {
        void onResult(String fcmToken);
    }
}

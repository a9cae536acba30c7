package party.analytics.android.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Default uncaught-exception handler of the SDK: tells its listeners (so open pages get their
 * leave events), gives the task queue a moment to store them, then hands the crash on to the
 * handler that was installed before.
 */
public final class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final List<IExceptionListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static ExceptionHandler sHandler;

    private final Thread.UncaughtExceptionHandler mPrevious;

    private ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        mPrevious = previous;
    }

    public static synchronized void init() {
        if (sHandler == null) {
            sHandler = new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(sHandler);
        }
    }

    public static void addListener(IExceptionListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        for (IExceptionListener listener : LISTENERS) {
            try {
                listener.uncaughtException(t, e);
            } catch (Throwable ignored) {
            }
        }
        try {
            Thread.sleep(SdkConstants.SLEEP_TIMEOUT_MS);
        } catch (InterruptedException ignored) {
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(t, e);
        }
    }

    public interface IExceptionListener {
        void uncaughtException(Thread t, Throwable e);
    }
}

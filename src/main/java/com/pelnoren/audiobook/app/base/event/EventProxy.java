/*
 * Wraps one process-wide EventObservable behind static methods, so any code can register observers
 * and broadcast events without holding a reference. The instance exists only after init; until
 * then every static call silently does nothing.
 */
package com.pelnoren.audiobook.app.base.event;

/**
 * <em> 事件代理(同步) </em><br>
 * 使用面向观察者的编程模式(Programming Model Of Observer)
 */
public class EventProxy extends EventObservable {

    private static EventProxy instance = null;

    private EventProxy() {

    }

    /**
     * <em> 初始化 </em><br>
     */
    public static void init() {
        // Calling init again replaces the instance and with it every registered observer.
        instance = new EventProxy();
    }

    /**
     * <em> 设置一个事件的监听器 </em><br>
     *
     * @param eventIds
     * @param eventObserver
     */
    public static void addEventListener(EventObserver eventObserver, int... eventIds) {
        // Unlike the inherited varargs overload, a null observer is not filtered out here.
        if (instance != null && eventIds != null && eventIds.length > 0) {
            for (int eventId : eventIds)
                instance.addListener(eventId, eventObserver);
        }
    }

    public static void removeEventListener(int eventId, EventObserver eventObserver) {
        if (instance != null) {
            instance.removeListener(eventId, eventObserver);
        }
    }

    public static void removeEventListener(EventObserver eventObserver) {
        if (instance != null) {
            instance.removeListener(eventObserver);
        }
    }

    /**
     * <em> 广播事件 </em><br>
     * 说明：
     * 目前为同步。
     *
     * @param eventType
     * @param args
     */
    public static void notifyEvent(int eventType, Object... args) {
        if (instance != null) {
            // Delivered synchronously, with the proxy itself as sender.
            instance.notify(eventType, args);
        }
    }

    @Override
    public int getEventFamily() {
        // Family 0, which holds the ids in IEventConstant.
        return 0;
    }
}

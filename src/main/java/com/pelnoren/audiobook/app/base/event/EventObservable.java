/*
 * Keeps a registry from integer event ids to observer lists and delivers events to them
 * synchronously on the caller's thread. Every add, remove, query and notify takes the same
 * reentrant lock. So a notification blocks registration from other threads until every observer
 * has returned, while an observer running on the notifying thread can re-enter and change
 * registrations. Notify walks a copy of the observer list, so such changes apply from the next
 * notification. Subclasses supply getEventFamily and raise events through the protected notify
 * methods.
 */
package com.pelnoren.audiobook.app.base.event;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <em> 可被观察者 </em>
 */
public abstract class EventObservable {

    private static final boolean USE_PROXY = true;

    /**
     * 一个事件族分配的事件空间长度
     */
    public static final int EVENT_FAMILY_STEP = 0x10000;
    /**
     * 算出事件的族的掩码(前导码)
     */
    public static final int EVENT_FAMILY_MASK = 0xFFFF0000;


    /**
     * Keyed by event id. The map skips a value already in that key's list, so registering one
     * observer twice for the same id stores it once and notifies it once.
     */
    private final OneToManyHashMap<Integer, EventObserver> observers = new OneToManyHashMap<>();
    /**
     * Reentrant, which lets addListener(observer, ids) call addListener(id, observer) while
     * already holding it, and lets an observer call back in during notify.
     */
    private final ReentrantLock mLocker = new ReentrantLock();

    /**
     * <em> 增加一个事件的观察者(监听器) </em><br>
     *
     * @param eventId
     * @param eventObserver
     * @throws InvalidParameterException
     */
    public void addListener(int eventId, EventObserver eventObserver) throws InvalidParameterException {
        mLocker.lock();
        try {
            observers.put(eventId, eventObserver);
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * <em> 增加一个事件的观察者(监听器) </em><br>
     *
     * @param eventObserver
     */
    public void addListener(EventObserver eventObserver, int... eventIds) {
        // A null observer or an empty id list is a no-op here, unlike the single-id overload,
        // which stores whatever it is given.
        if (eventObserver == null || eventIds == null || eventIds.length == 0) {
            return;
        }
        mLocker.lock();
        try {
            for (int eventId : eventIds)
                addListener(eventId, eventObserver);
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * <em> 是否存在某个事件的监听器(观察者) </em><br>
     *
     * @param eventId 事件id
     * @return 如果存在则返回true, 否则false
     */
    public boolean hasListener(int eventId) {
        mLocker.lock();
        try {
            List<EventObserver> observersList = observers.get(eventId);
            // A key whose observers were all removed keeps an empty list, so emptiness, not
            // presence of the key, decides the result.
            return !isEmpty(observersList);
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * <em> 移除一个事件的观察者(监听者) </em><br>
     *
     * @param eventId
     * @param eventListener
     * @throws InvalidParameterException
     */
    public void removeListener(int eventId, EventObserver eventListener) throws InvalidParameterException {
        mLocker.lock();
        try {
            // Removes only this observer from this id; the id keeps its list even when it becomes
            // empty.
            observers.remove(eventId, eventListener);
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * <em> 移除观察者(监听者) </em><br>
     *
     * @param eventObserver
     * @see #removeListener(int, EventObserver)
     */
    public void removeListener(EventObserver eventObserver) {
        if (eventObserver == null) return;
        mLocker.lock();
        try {
            // Takes the observer out of every id's list in one pass.
            observers.removeValue(eventObserver);
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * <em> 移除一个类型的事件的观察者(监听者) </em><br>
     *
     * @param eventId
     */
    public void removeListener(int eventId) {
        mLocker.lock();
        try {
            // Drops the id's whole list, so hasListener returns false for it afterwards.
            observers.remove(eventId);
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * <em> 清理事件监听者(观察者) :销毁本事件类型和事件值的监听者(观察者) </em><br>
     */
    public void clear() {
        mLocker.lock();
        try {
            observers.clear();
        } finally {
            mLocker.unlock();
        }
    }

    /**
     * <em> 通知事件 </em><br>
     *
     * @param eventType
     * @param eventArgs
     */
    protected void notify(Object sender, int eventType, Object... eventArgs) {
        mLocker.lock();
        try {
            ArrayList<EventObserver> eventObservers = observers.get(eventType);
            if (!isEmpty(eventObservers)) {
                // Walking a copy means an observer that adds or removes listeners on this thread
                // cannot disturb the loop; such changes take effect from the next notify.
                final ArrayList<EventObserver> clonedObservers = (ArrayList<EventObserver>) eventObservers.clone();
                /**
                 * when the event observer start receive the event notification.
                 */
                for (final EventObserver eventObserver : clonedObservers) {
                    // Null entries can be present because addListener(int, EventObserver) does not
                    // reject null.
                    if (eventObserver == null)
                        continue;
                    // Runs with the lock held, so a slow observer delays every other thread
                    // calling into this object.
                    eventObserver.onNotify(sender, eventType, eventArgs);
                }
            }
        } finally {
            mLocker.unlock();
        }
    }

    private boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    protected void notify(int eventType, Object... eventArgs) {
        // This object becomes the sender.
        notify(this, eventType, eventArgs);
    }

    /**
     * Families are meant to follow the id layout of EVENT_FAMILY_MASK, e.g. 0x00020005 &
     * 0xFFFF0000 gives family 0x00020000.
     */
    public abstract int getEventFamily();

}

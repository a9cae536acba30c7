package com.pelnoren.audiobook.app.base.event;

/**
 * <em> 事件观察者(监听器) </em><br>
 * Base on Observer Pattern (观察者模式)
 *
 */
public interface EventObserver {

    /**
     * @param eventType 事件类型
     * @param eventArgs 事件参数
     */
    void onNotify(Object sender, int eventType, Object... eventArgs);

}

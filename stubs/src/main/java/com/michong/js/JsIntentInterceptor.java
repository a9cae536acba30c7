// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js;

import com.michong.js.entity.JsIntentEntity;

/**
 * Asked before a page request reaches the JsIntentSubscriber (on the main thread).
 */
public interface JsIntentInterceptor {

    /**
     * @return true if the request is consumed here and must not reach the subscriber
     */
    boolean onIntercept(JsIntentEntity entity);
}

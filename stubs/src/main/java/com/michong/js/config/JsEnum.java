// Stand-in for an outside library: the maker's JS bridge (com.michong.js), written from its callers in app/pay.
package com.michong.js.config;

/**
 * Values the bridge sends back for particular actions.
 */
public final class JsEnum {

    private JsEnum() {
    }

    /**
     * Action "queryNetworkStatus".
     */
    public static final class QueryNetworkStatus {

        private QueryNetworkStatus() {
        }

        /**
         * The "data" string of the answer.
         */
        public enum CallbackParam {
            None("none"),
            Mobile("mobile"),
            WiFi("wifi"),
            Unknown("unknown");

            private final String value;

            CallbackParam(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }
    }
}

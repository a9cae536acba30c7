/*
 * An UnknownHostException that keeps the unresolvable host alongside its message.
 */
package okhttp3

import java.net.UnknownHostException

/**
 * 配合hcdns的不可解析域名
 */
class HcUnknownHostException :UnknownHostException {
    val host :String
    constructor(host: String,msg: String?): super(msg) {
        this.host = host
    }
}

/*
 * Wraps a ConnectException, copying the failed address's host, port and IP at construction and
 * keeping the original as the cause; isValid checks the copied fields.
 */
package okhttp3.internal.connection

import java.net.ConnectException
import java.net.InetSocketAddress

/**
 * 疑似DNS解析错误的筛选类
 */
class HcSuspectDnsException(
    inputRemoteAddress: InetSocketAddress,
    e: ConnectException
) : ConnectException() {
    private var remoteHost: String? = null
    private var remoteIP: String? = null
    private var remotePort: Int = 0

    init {
        remoteHost = inputRemoteAddress.hostName
        remotePort = inputRemoteAddress.port
        // An unresolved address has no InetAddress, so the IP stays null.
        remoteIP = if (inputRemoteAddress.address != null) inputRemoteAddress.address.hostAddress else null
        // 加上调用栈，便于跟踪
        initCause(e)
    }

    fun getHost(): String? {
        return remoteHost
    }

    fun getIp(): String? {
        return remoteIP
    }

    fun getPort(): Int {
        return remotePort
    }

    fun isValid(): Boolean {
        // Only a null host or a negative port makes this false.
        return remoteHost != null && remotePort > -1
    }
}

/*
 * Reports whether a host exactly equals targetHost, and calls onNoneResolve before returning true
 * on a match.
 */
package okhttp3

abstract class HcDnsReviewListener (private val targetHost : String): HcDns.DnsReviewListener {
    override fun checkHost(host: String?): Boolean {
        val isTarget = when  {
            host.isNullOrBlank() -> false
            host.isEmpty()  ->  false
            host.contentEquals(targetHost) ->  true
            else ->  false
        }
        // The hook runs once per match; a null, blank or different host never triggers it.
        isTarget.takeIf { it }?.run { onNoneResolve(targetHost) }
        return isTarget
    }

    abstract fun onNoneResolve(host:String)
}

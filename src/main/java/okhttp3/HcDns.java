package okhttp3;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * System DNS lookup that tells a review listener about hosts that do not resolve. When the
 * listener claims the host (checkHost returns true) the failure is thrown as an
 * HcUnknownHostException carrying the host.
 */
public class HcDns implements Dns {
    private final DnsReviewListener listener;

    public HcDns(DnsReviewListener listener) {
        this.listener = listener;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            return Dns.SYSTEM.lookup(hostname);
        } catch (UnknownHostException e) {
            if (listener != null && listener.checkHost(hostname)) {
                HcUnknownHostException unresolved = new HcUnknownHostException(hostname, e.getMessage());
                unresolved.initCause(e);
                throw unresolved;
            }
            throw e;
        }
    }

    public interface DnsReviewListener {
        /**
         * @return true when the listener handles this unresolvable host
         */
        boolean checkHost(String host);
    }
}

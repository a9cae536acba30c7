/*
 * Reports byte counts of network traffic for the current app's uid, either from the platform
 * TrafficStats totals or by reading the per-uid counter files under /proc/uid_stat. init builds
 * the shared instance, and until it runs ins hands out an empty variant whose getters all return
 * UNSUPPORTED. The manual totals add the TCP and UDP file reads. Each of the four file reads keeps
 * its own failure counter, so repeated failures stop further reads, and -1 means the value is
 * unavailable.
 */
package party.analytics.android.sdk.snap;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

import party.analytics.android.sdk.util.AppUtil;

/**
 * traffic data manager class
 *
 */
public class TrafficManager extends BaseTrafficManager {

    /**
     * Shared instance set by init; stays null until init is called.
     */
    static TrafficManager _ins = null;
    //not supported: -1 bytes.
    public static final int UNSUPPORTED = -1;

    private final int mUid;
    private final int tryMax;
    /**
     * These are counts of consecutive failed reads, one per counter file. A successful read resets
     * its count to 0. Once a count reaches tryMax, the matching getter returns -1 without reading
     * again for the rest of this instance's life.
     */
    private int mTryRcvTcpCount = 0;
    private int mTryRcvUdpCount = 0;
    private int mTrySndTcpCount = 0;
    private int mTrySndUdpCount = 0;

    private TrafficManager(Context context) {
        mUid = AppUtil.getCurrentUId(context);
        tryMax = 3;
    }

    protected TrafficManager() {
        this(null);
    }

    public static void init(Context context) {
        _ins = new TrafficManager(context);
    }

    /**
     * Before init, each call builds a new empty instance rather than caching one.
     */
    public static TrafficManager ins() {
        return _ins == null ? new TrafficManagerEmptyImpl() : _ins;
    }

    @Override
    public long getTxBytes() {
        long txBytes = UNSUPPORTED;
        // A negative uid yields UNSUPPORTED, as does any exception thrown by TrafficStats.
        if (mUid > -1) {
            try {
                txBytes = TrafficStats.getUidTxBytes(mUid);
            } catch (Exception e) {
            }
        }
        return txBytes;
    }

    @Override
    public long getRxBytes() {
        long rxBytes = UNSUPPORTED;
        if (mUid > -1) {
            try {
                rxBytes = TrafficStats.getUidRxBytes(mUid);
            } catch (Exception e) {
            }
        }
        return rxBytes;
    }

    @Override
    public long getRxBytesManual() {
        long rcvTcp = getRcvTcp();
        // UDP is optional: with tcp 500 and udp -1 the result is 500. A negative TCP value is
        // returned unchanged and UDP is not read at all.
        return rcvTcp > -1 ? rcvTcp + Math.max(0, getRcvUdp()) : rcvTcp;
    }

    @Override
    public long getRcvTcp() {
        long rcvTcp = -1;
        // After three failures in a row (counts 1, 2, 3), this test fails and the file is skipped
        // from then on.
        if (mTryRcvTcpCount < tryMax) {
            //record one.
            mTryRcvTcpCount++;
            rcvTcp = readFile(mUid, "tcp_rcv");
            if (rcvTcp > -1) {
                mTryRcvTcpCount = 0;
            }
        }
        return rcvTcp;
    }

    @Override
    public long getRcvUdp() {
        long rcvUdp = -1;
        if (mTryRcvUdpCount < tryMax) {
            //record one.
            mTryRcvUdpCount++;
            rcvUdp = readFile(mUid, "udp_rcv");
            if (rcvUdp > -1) {
                mTryRcvUdpCount = 0;
            }
        }
        return rcvUdp;
    }

    @Override
    public long getTxBytesManual() {
        long sndTcp = getSndTcp();
        return sndTcp > -1 ? sndTcp + Math.max(0, getSndUdp()) : sndTcp;
    }

    @Override
    public long getSndTcp() {
        long sndTcp = -1;
        if (mTrySndTcpCount < tryMax) {
            //record one.
            mTrySndTcpCount++;
            sndTcp = readFile(mUid, "tcp_snd");
            if (sndTcp > -1) {
                mTrySndTcpCount = 0;
            }
        }
        return sndTcp;
    }

    @Override
    public long getSndUdp() {
        long sndUdp = -1;
        if (mTrySndUdpCount < tryMax) {
            //record one.
            mTrySndUdpCount++;
            sndUdp = readFile(mUid, "udp_snd");
            if (sndUdp > -1) {
                mTrySndUdpCount = 0;
            }
        }
        return sndUdp;
    }

    private long readFile(int mUId, String fileName) {
        long trafficData = -1;
        if (mUId > -1 && !TextUtils.isEmpty(fileName)) {
            File uidFile = null;
            RandomAccessFile realRandomAccessFile = null;
            try {
                File sysf = new File("/proc/uid_stat/");
                String[] sub = sysf.list();
                // The file is opened only when the uid's directory is listed; list returns null if
                // /proc/uid_stat is absent.
                if (sub != null && Arrays.asList(sub).contains(String.valueOf(mUId))) {
                    uidFile = new File(new File(sysf, String.valueOf(mUId)), fileName);
                    if (uidFile.exists()) {
                        realRandomAccessFile = new RandomAccessFile(uidFile, "r");
                        // An empty file makes readLine return null, and parseLong then throws; the
                        // catch turns that into -1.
                        String tmp = realRandomAccessFile.readLine();
                        trafficData = Long.parseLong(tmp);
                    }
                }
            } catch (Exception e) {
            } finally {
                AppUtil.closeSafely(realRandomAccessFile);
            }
        }
        return trafficData;
    }

}

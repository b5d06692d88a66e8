/*
 * Immutable checkpoint record returned as a YstreamResult. It carries three SCNs, the last sent
 * and last applied positions, a receive time, a sequence number and the local time at which the
 * object was built. The two positions are required, while the SCN arguments are stored as given
 * and may be null.
 */
package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Internal;
import com.melnenex.ystream.util.YstreamUtil;

@Internal
public final class YstreamCheckpoint implements YstreamResult {
    private final SystemChangeNumber oldestStartScn;
    private final SystemChangeNumber restartScn;
    private final SystemChangeNumber captureScn;
    private final Position lastSendPosition;
    private final Position lastAppliedPosition;
    /**
     * Supplied by the caller, unlike parserCkptTime, which is taken locally.
     */
    private final long receiveCkptTime;
    private final long seq;
    private final long parserCkptTime;

    public YstreamCheckpoint(SystemChangeNumber oldestStartScn,
                             SystemChangeNumber restartScn,
                             SystemChangeNumber captureScn,
                             Position lastSendPosition,
                             Position lastAppliedPosition, long receiveCkptTime, long seq) {
        this.receiveCkptTime = receiveCkptTime;
        this.seq = seq;
        // Taken at construction in epoch milliseconds, so it records when this object was made
        // rather than when the checkpoint was received.
        this.parserCkptTime = System.currentTimeMillis();
        this.oldestStartScn = oldestStartScn;
        this.restartScn = restartScn;
        this.captureScn = captureScn;
        // Both positions go through YstreamUtil.checkNotNull with a message naming the field; the
        // SCN arguments get no such check.
        this.lastSendPosition = YstreamUtil.checkNotNull(lastSendPosition, "lastSendPosition can not be null!");
        this.lastAppliedPosition = YstreamUtil.checkNotNull(lastAppliedPosition, "lastAppliedPosition can not be null!");
    }

    public SystemChangeNumber getOldestStartScn() {
        return oldestStartScn;
    }

    public SystemChangeNumber getRestartScn() {
        return restartScn;
    }

    public SystemChangeNumber getCaptureScn() {
        return captureScn;
    }

    public Position getLastSendPosition() {
        return lastSendPosition;
    }

    public Position getLastAppliedPosition() {
        return lastAppliedPosition;
    }

    public long getReceiveCkptTime() {
        return receiveCkptTime;
    }

    public long getParserCkptTime() {
        return parserCkptTime;
    }

    public long getSeq() {
        return seq;
    }

    @Override
    public String toString() {
        return "YstreamCheckpoint{" +
                "oldestStartScn=" + oldestStartScn +
                ", restartScn=" + restartScn +
                ", captureScn=" + captureScn +
                ", lastSendPosition=" + lastSendPosition +
                ", lastAppliedPosition=" + lastAppliedPosition +
                ", receiveCkptTime=" + receiveCkptTime +
                ", seq=" + seq +
                ", parserCkptTime=" + parserCkptTime +
                '}';
    }
}

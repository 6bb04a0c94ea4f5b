/*
 * Callback that RecordingVedioUtil calls when a recording reaches its maximum duration.
 */
package pw.zalvitix.xftec.libs.vedio;

public interface RecordFinish {
    public void recordFinish();
}

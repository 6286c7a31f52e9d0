/*
 * Wraps a call to b on a DefaultHeartBeatInfo, with a tag fixed at construction, as a Callable so
 * it can be submitted to an executor; the task's result is always null.
 */
package app.heartbeat;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;

import java.util.concurrent.Callable;

public final class HeartBeatWriteTask implements Callable {
    public final DefaultHeartBeatInfo heartBeatInfo;
    public final String tag;

    public HeartBeatWriteTask(DefaultHeartBeatInfo heartBeatInfo, String tag) {
        this.heartBeatInfo = heartBeatInfo;
        this.tag = tag;
    }

    @Override
    public final Object call() {
        // Runs on whichever thread executes the task; a runtime exception from b reaches the
        // caller through the Future.
        heartBeatInfo.b(this.tag);
        return null;
    }
}

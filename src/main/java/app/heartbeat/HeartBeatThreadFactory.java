/*
 * Creates threads for heartbeat work, each named "heartbeat-information-executor" so they are easy
 * to spot in thread dumps.
 */
package app.heartbeat;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;

import java.util.concurrent.ThreadFactory;

public final class HeartBeatThreadFactory implements ThreadFactory {
    public static final HeartBeatThreadFactory INSTANCE = new HeartBeatThreadFactory();

    @Override
    public final Thread newThread(Runnable runnable) {
        int flag = DefaultHeartBeatInfo.a;
        // Priority and daemon status are copied from the creating thread, as Thread's constructor
        // does.
        return new Thread(runnable, "heartbeat-information-executor");
    }
}

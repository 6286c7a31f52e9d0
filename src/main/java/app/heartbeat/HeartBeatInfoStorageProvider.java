/*
 * Lazily supplies heartbeat storage as a Firebase Provider: the Context given at construction is
 * kept and passed to HeartBeatInfoStorage.getInstance on every get() call.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfoStorage;
import com.google.firebase.inject.Provider;

public final class HeartBeatInfoStorageProvider implements Provider {
    /**
     * Fixed for the provider's lifetime; every get() uses this same Context.
     */
    public final Context context;

    @Override
    public final Object get() {
        Context context = this.context;
        int flag = DefaultHeartBeatInfo.a;
        return HeartBeatInfoStorage.getInstance(context);
    }

    public HeartBeatInfoStorageProvider(Context context) {
        this.context = context;
    }
}

/*
 * Builds a FirebaseInstallations component from a Firebase ComponentContainer. The FirebaseApp is
 * resolved at once with get. The user-agent publisher and heartbeat info are passed as Providers,
 * which are resolved only when asked for.
 */
package app.installations;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.platforminfo.UserAgentPublisher;

public final class FirebaseInstallationsFactory implements ComponentFactory {
    public static final FirebaseInstallationsFactory INSTANCE = new FirebaseInstallationsFactory();

    @Override
    public final Object create(ComponentContainer container) {
        return new FirebaseInstallations(container.get(FirebaseApp.class), container.getProvider(UserAgentPublisher.class), container.getProvider(HeartBeatInfo.class));
    }
}

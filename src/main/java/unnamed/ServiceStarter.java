package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a service that goes to the foreground, as Oreo and later require.
 */
public final class ServiceStarter {
    public static void start(Context context, Intent service) {
        // Needs API 26 or later. The service must then call startForeground promptly.
        context.startForegroundService(service);
    }
}

// Stand-in for the interstitial ad shown before the disco and screen lights (not rebuilt here):
// there is no ad network, so the action runs at once.
package unnamed;

import android.app.Activity;

public final class AdLauncher {
    public static void launch(Activity activity, Runnable action) {
        action.run();
    }
}

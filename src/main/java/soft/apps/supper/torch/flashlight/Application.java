/*
 * Starts the Mobile Ads SDK when the app process is created; the completion callback ignores the
 * initialization status.
 */
package soft.apps.supper.torch.flashlight;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

public class Application extends android.app.Application {

    public static void onAdsInitialized(InitializationStatus status) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, Application::onAdsInitialized);
    }

}

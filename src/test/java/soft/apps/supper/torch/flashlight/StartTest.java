/*
 * Launches the app the way the launcher does and checks the main screen once setup has finished.
 * The manifest's launch intent must resolve to MainActivity. That activity hides its action bar,
 * binds its three controls and registers itself as MainActivity.uiListener. By the end of setup,
 * consent allows ads and ads have been started.
 */
package soft.apps.supper.torch.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app started from its manifest's launcher activity, as a user opens it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainActivityWithConsentAndAds() {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        // Application here is the app's own class in this package, so the manifest must name it as
        // the application.
        assertTrue(app instanceof Application);
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertFalse(activity.getActionBar().isShowing());
        assertNotNull(activity.flashSwitchButton);
        assertNotNull(activity.sosButton);
        assertNotNull(activity.intervalSeekBar);
        assertSame(activity, MainActivity.uiListener);
        assertTrue(activity.consentInformation.canRequestAds());
        assertTrue(activity.adsStarted.get());
    }
}

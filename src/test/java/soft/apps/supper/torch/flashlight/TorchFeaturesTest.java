/*
 * Exercises each feature on Robolectric from the tap to its result. Starting a service only
 * records the intent, so a test idles the main looper, pops the intent with nextService and hands
 * it to run, which creates TorchBackgroundService and delivers it as start 1. Later commands go to
 * the same controller as start 2, and the torch state is read from camera "0" of the shadow
 * CameraManager.
 */
package soft.apps.supper.torch.flashlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.internal.base.zak;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import soft.apps.supper.torch.flashlight.controler.TorchBackgroundService;
import soft.apps.supper.torch.flashlight.controler.TorchBroadCastReceiver;
import soft.apps.supper.torch.flashlight.update.ActivityDiscoLight;
import soft.apps.supper.torch.flashlight.update.ActivityScreenLight;
import unnamed.LegacyTorchController;

/** Each feature from the user's tap to its result; the host records service starts, the test runs them. */
@RunWith(RobolectricTestRunner.class)
public class TorchFeaturesTest {
    private android.app.Application app;
    private ShadowApplication shadowApp;
    private CameraManager cameraManager;

    /**
     * Static fields keep their values between tests, so each test starts with no controller, SOS
     * stopped, a 300 ms service interval, a 1000 ms activity interval and no UI listener.
     */
    @Before
    public void setUp() {
        TorchBackgroundService.torchController = null;
        TorchBackgroundService.sosRunning = false;
        TorchBackgroundService.strobeInterval = 300;
        MainActivity.strobeInterval = 1000;
        MainActivity.uiListener = null;
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        cameraManager = app.getSystemService(CameraManager.class);
    }

    /**
     * Registers camera "0" whose characteristics report a flash only when flash is true, so one
     * test can give the device no usable flash.
     */
    private void addCamera(boolean flash) {
        final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameraManager).addCamera("0", characteristics);
        try {
            // Records an off torch mode for camera "0" up front, so torchOn has a value to read
            // before the service has touched the torch.
            cameraManager.setTorchMode("0", false);
        } catch (android.hardware.camera2.CameraAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The permission is granted before setup, so the activity's creation and its first tap already
     * see it.
     */
    private MainActivity grantedActivity() {
        addCamera(true);
        shadowApp.grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Moves the main looper's clock forward and runs every task due within that span. Tasks due
     * later stay queued, which lets the timing tests land exactly on an interval.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Compares by the drawable resource the icon was created from, so assertions can use
     * R.drawable ids.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private boolean torchOn() {
        return shadowOf(cameraManager).getTorchMode("0");
    }

    /**
     * Pops the oldest recorded service start and fails if its action differs, so starts must be
     * consumed in the order they were made.
     */
    private Intent nextService(String action) {
        final Intent intent = shadowApp.getNextStartedService();
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static ServiceController<TorchBackgroundService> run(Intent intent) {
        return Robolectric.buildService(TorchBackgroundService.class, intent).create().startCommand(0, 1);
    }

    /**
     * While the torch is on, the switch shows R.drawable.off; while it is off, it shows
     * R.drawable.on.
     */
    private ServiceController<TorchBackgroundService> tapTorchOn(MainActivity activity) {
        activity.flashSwitchButton.performClick();
        idle(500);
        final ServiceController<TorchBackgroundService> service = run(nextService(TorchBackgroundService.torchOnAction));
        assertEquals(R.drawable.off, icon(activity.flashSwitchButton));
        assertTrue(torchOn());
        return service;
    }

    /**
     * Delivers the off intent to the running service as start 2 and checks that the service
     * stopped itself. The torch and the static controller are checked only after destroy has run.
     */
    private void assertStopsWithTorchOff(ServiceController<TorchBackgroundService> service, Intent off) {
        service.withIntent(off).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(torchOn());
        assertNull(TorchBackgroundService.torchController);
    }

    /**
     * Without the CAMERA grant, a tap asks for that one permission and records no service start.
     */
    @Test
    public void torchTapWithoutPermissionAsksForItAndStartsNothing() {
        addCamera(true);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.flashSwitchButton.performClick();
        idle(500);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void torchTapsTurnTheTorchOnInTheForegroundThenOff() {
        final MainActivity activity = grantedActivity();
        final ServiceController<TorchBackgroundService> service = tapTorchOn(activity);
        final Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("OFF", notification.actions[0].title.toString());

        activity.flashSwitchButton.performClick();
        idle(500);
        final Intent off = nextService(TorchBackgroundService.torchOffAction);
        assertEquals(R.drawable.on, icon(activity.flashSwitchButton));
        assertStopsWithTorchOff(service, off);

        // A START_STICKY restart hands the recreated service a null intent.
        final TorchBackgroundService restarted = Robolectric.buildService(TorchBackgroundService.class).create().get();
        // Even with no intent, the service asks to be kept sticky and does not switch the torch
        // on.
        assertEquals(Service.START_STICKY, restarted.onStartCommand(null, 0, 1));
        assertFalse(torchOn());
    }

    @Test
    public void notificationOffActionTurnsTheTorchOff() throws Exception {
        final ServiceController<TorchBackgroundService> service = tapTorchOn(grantedActivity());
        // Firing the action's PendingIntent records the same torchOffAction start that a second
        // tap would.
        shadowOf(service.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        assertStopsWithTorchOff(service, nextService(TorchBackgroundService.torchOffAction));
    }

    @Test
    public void sosStrobesAtTheSeekBarIntervalUntilTappedAgain() throws Exception {
        final MainActivity activity = grantedActivity();
        // Progress 600 sets a 400 ms interval, and the SOS timing below depends on it.
        activity.intervalSeekBar.setProgress(600);
        assertEquals(400, MainActivity.strobeInterval);
        activity.sosButton.performClick();
        idle(500);
        final ServiceController<TorchBackgroundService> service = run(nextService(TorchBackgroundService.sosAction));
        assertEquals(R.drawable.sos_off, icon(activity.sosButton));
        // At 399 ms the torch is still off. At 400 ms it comes on and the switch icon follows it.
        // At 800 ms it is off again.
        idle(399);
        assertFalse(torchOn());
        idle(1);
        assertTrue(torchOn());
        assertEquals(R.drawable.off, icon(activity.flashSwitchButton));
        idle(400);
        assertFalse(torchOn());
        assertEquals(R.drawable.on, icon(activity.flashSwitchButton));

        activity.sosButton.performClick();
        idle(500);
        // A second sosAction sent to the same service stops SOS: the service stops itself and the
        // SOS icon returns to R.drawable.sos_on.
        service.withIntent(nextService(TorchBackgroundService.sosAction)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(R.drawable.sos_on, icon(activity.sosButton));
        // Whatever state the strobe stopped in must hold for 2000 ms, which is five intervals,
        // showing that no further run is scheduled.
        final boolean torch = torchOn();
        idle(2000);
        assertEquals(torch, torchOn());
        service.destroy();
        assertFalse(torchOn());

        // Turned off from the notification mid-strobe, the next SOS tap starts SOS again.
        final ServiceController<TorchBackgroundService> strobing = tapTorchOn(activity);
        activity.sosButton.performClick();
        idle(500);
        // SOS starts on the service that is already running for the torch, as its start 2.
        strobing.withIntent(nextService(TorchBackgroundService.sosAction)).startCommand(0, 2);
        shadowOf(strobing.get()).getLastForegroundNotification().actions[0].actionIntent.send();
        assertStopsWithTorchOff(strobing, nextService(TorchBackgroundService.torchOffAction));
        activity.sosButton.performClick();
        idle(500);
        run(nextService(TorchBackgroundService.sosAction));
        // The new strobe keeps the 400 ms interval, so the torch is on after exactly one interval.
        idle(400);
        assertTrue(torchOn());
    }

    @Test
    public void broadcastTurnsTheTorchOnThenOff() {
        addCamera(true);
        final Intent broadcast = new Intent(app, TorchBroadCastReceiver.class);
        app.sendBroadcast(broadcast);
        idle(0);
        final ServiceController<TorchBackgroundService> service = run(nextService(TorchBackgroundService.torchOnAction));
        assertTrue(torchOn());
        // Sent again while the torch is on, the same broadcast records torchOffAction.
        app.sendBroadcast(broadcast);
        idle(0);
        assertStopsWithTorchOff(service, nextService(TorchBackgroundService.torchOffAction));
    }

    @Test
    public void autoOnWithoutPersistenceStaysOutOfTheForeground() {
        addCamera(true);
        // An intent with no action, carrying only the auto_on and persistence extras, must switch
        // the torch on without a foreground notification.
        final ServiceController<TorchBackgroundService> service = run(new Intent(app, TorchBackgroundService.class)
                .putExtra("auto_on", true).putExtra("persistence", false));
        assertTrue(torchOn());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void switchIconFollowsTheTorchWhenTheActivityComesBack() {
        // Built before the grant. This activity only has to show, when it is started again, a
        // torch that the second activity switched on.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ServiceController<TorchBackgroundService> service = tapTorchOn(grantedActivity());
        controller.pause().stop().restart().start();
        assertEquals(R.drawable.off, icon(controller.get().flashSwitchButton));
        // Switching the torch through the static controller bypasses the service, so only the next
        // start brings the icon back to R.drawable.on.
        TorchBackgroundService.torchController.setTorch(false);
        controller.stop().restart().start();
        assertEquals(R.drawable.on, icon(controller.get().flashSwitchButton));
        service.destroy();
    }

    @Test
    public void discoButtonOpensAColourChangingScreen() {
        final MainActivity activity = grantedActivity();
        // Progress 800 gives a 200 ms interval, which is the spacing the colour checks below
        // expect.
        activity.intervalSeekBar.setProgress(800);
        activity.findViewById(R.id.mode_torch_image_button_disco).performClick();
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDiscoLight.class.getName(), started.getComponent().getClassName());
        final ActivityController<ActivityDiscoLight> disco = Robolectric.buildActivity(ActivityDiscoLight.class, started).create().start().resume();
        final int first = colour(disco.get());
        // The first colour holds until 199 ms, changes at 200 ms and changes again at 400 ms.
        idle(199);
        assertEquals(first, colour(disco.get()));
        idle(1);
        final int second = colour(disco.get());
        assertNotEquals(first, second);
        idle(200);
        assertNotEquals(second, colour(disco.get()));
        // Pausing removes the pending change, so the colour stays the same through 1000 ms.
        disco.pause();
        final int left = colour(disco.get());
        idle(1000);
        assertEquals(left, colour(disco.get()));
    }

    /**
     * setBackgroundColor on the decor view leaves a ColorDrawable as its background, and this cast
     * relies on that.
     */
    private static int colour(android.app.Activity activity) {
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    @Test
    public void screenButtonOpensAWhiteScreenAtFullBrightness() {
        final MainActivity activity = grantedActivity();
        activity.findViewById(R.id.mode_torch_image_button_screen).performClick();
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityScreenLight.class.getName(), started.getComponent().getClassName());
        final ActivityScreenLight screen = Robolectric.buildActivity(ActivityScreenLight.class, started).setup().get();
        assertEquals(0xFFFFFFFF, colour(screen));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, screen.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void drawableCacheEvictsTheLeastRecentlyUsedPastTen() {
        // Keys 0 to 9 fill ten slots. Reading 0 makes 1 the least recently used, so putting 10
        // drops 1 and keeps the size at 10.
        final zak cache = new zak();
        for (int i = 0; i < 10; i++) {
            cache.put(i, new ColorDrawable(i));
        }
        cache.get(0);
        cache.put(10, new ColorDrawable(10));
        assertEquals(10, cache.size());
        assertNotNull(cache.get(0));
        assertNull(cache.get(1));
    }

    @Test
    public void noFlashStopsTheServiceInsteadOfCrashing() {
        // The only camera reports no flash. Running the start must not throw, and the service
        // stops itself with the torch off and no foreground notification.
        addCamera(false);
        final ServiceController<TorchBackgroundService> service =
                run(new Intent(app, TorchBackgroundService.class).setAction(TorchBackgroundService.torchOnAction));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(torchOn());
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void legacyControllerSwitchesTheCameraFlashMode() {
        // init must open a camera here, and isOn reads each flash mode back from that camera's
        // parameters.
        final LegacyTorchController controller = new LegacyTorchController();
        controller.init();
        controller.setTorch(true);
        assertTrue(controller.isOn());
        controller.setTorch(false);
        assertFalse(controller.isOn());
        controller.release();
    }
}

/*
 * Started service that owns the torch and carries out the on, off and SOS actions sent by
 * MainActivity, TorchBroadCastReceiver and its own notification. onCreate builds the controller
 * and stores it in a static field that the other components read to learn the torch state.
 * onDestroy switches the torch off, releases the controller and sets the field back to null, so
 * null means no service. SOS is a chain of strobeStep calls, each flipping the torch and posting
 * the next one on the handler after strobeInterval ms. While the torch is on and persistence is
 * set, a notification with an OFF action keeps the service in the foreground.
 */
package soft.apps.supper.torch.flashlight.controler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import soft.apps.supper.torch.flashlight.MainActivity;
import soft.apps.supper.torch.flashlight.R;

import unnamed.CameraTorchController;
import unnamed.LegacyTorchController;
import androidx.core.app.NotificationCompat;
import unnamed.TorchController;
import unnamed.UiListener;

public final class TorchBackgroundService extends Service {

    /**
     * When true, the torch being on keeps the service in the foreground, and onDestroy leaves the
     * foreground.
     */
    public boolean persistent;
    /**
     * Copied from MainActivity.uiListener in onCreate; it may be null, so most uses check it
     * first.
     */
    public UiListener uiListener;
    /**
     * Shared across the app; non-null from onCreate until onDestroy of this service.
     */
    public static TorchController torchController;
    public Handler handler = new Handler();
    /**
     * Current SOS step; passing it to removeCallbacks cancels the pending flip.
     */
    public Runnable sosRunnable;

    /**
     * Static so it survives across start commands; it tells toggleSos whether to stop or start.
     */
    public static boolean sosRunning = false;
    public static String sosAction = "TURN_FLASH_SOS";
    public static String torchOnAction = "TURN_ON_FLASH_LIGHT";
    public static String torchOffAction = "TURN_OFF_FLASH_LIGHT";
    /**
     * Delay between flips in ms, read afresh on every strobe step and set by MainActivity's seek
     * bar.
     */
    public static int strobeInterval = 300;


    public final void stopWithError(String message) {
        this.stopSelf();
    }

    public final void stopAndRemoveForeground() {
        legacyForeground = false;
        stopForeground(true);
        stopSelf();
    }

    /**
     * Only acts while the torch is on: true posts the foreground notification, and false leaves
     * the foreground and stops the service. It needs torchController to be non-null, so it can run
     * only after initTorchController.
     */
    public final void setPersistent(boolean persist) {
        persistent = persist;
        if (torchController.isOn()) {
            if (persist) {
                showForegroundNotification();
            } else {
                stopAndRemoveForeground();
            }
        }
    }

    // Set when the notification was shown on a pre-Oreo device
    public boolean legacyForeground;

    /**
     * The OFF button sends torchOffAction back to this service through a PendingIntent. From Oreo
     * on, the notification needs a channel, which is created on every call; creating an existing
     * channel id again makes no duplicate. Below Oreo, tapping the notification opens
     * MainActivity. Both paths use id 1, so repeated calls replace the same notification.
     */
    public final void showForegroundNotification() {
        final Intent torchOffIntent = new Intent(this, TorchBackgroundService.class);
        torchOffIntent.setAction(torchOffAction);
        PendingIntent pendingIntent = PendingIntent.getService(
                this, 1337, torchOffIntent,
                PendingIntent.FLAG_MUTABLE
        );
        final NotificationCompat.Action offAction = new NotificationCompat.Action(
                R.drawable.burn_l, "OFF",
                pendingIntent
        );
        final Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.example.simpleapp";
            String channelName = "My Background Service";
            NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(R.drawable.burn_l)
                    .setContentTitle("App is running in background")
                    .addAction(offAction)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        } else {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
            notification = new NotificationCompat.Builder(this)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("FlashLight Content Text")
                    .addAction(offAction)
                    .setContentIntent(contentIntent).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.burn_l)
                    .build();
            legacyForeground = true;
        }
        startForeground(1, notification);
    }

    /**
     * Returns null so the service can't be bound, only started.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        uiListener = MainActivity.uiListener;
        initTorchController();
    }

    /**
     * Devices below Marshmallow get LegacyTorchController and newer ones get
     * CameraTorchController. If init throws IllegalStateException the service stops, but the field
     * keeps the controller until onDestroy.
     */
    public void initTorchController() {
        torchController = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                new LegacyTorchController() :
                new CameraTorchController(getApplicationContext());
        try {
            torchController.init();
        } catch (IllegalStateException e) {
            stopWithError(getString(R.string.error_camera_unavailable));
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart delivers a null intent, which carries no request.
        if (intent == null) {
            return START_STICKY;
        }
        // The auto_on extra switches the torch on, with persistence taken from the persistence
        // extra, true when absent.
        if (intent.hasExtra("auto_on")) {
            this.persistent = intent.getBooleanExtra("persistence", true);
            this.applyTorch(true, this.persistent);
        }
        if (intent.getAction() != null) {
            if (intent.getAction().equals(torchOnAction)) {
                // Cancels any pending SOS flip so the strobe can't turn the torch back off.
                if (handler != null) {
                    handler.removeCallbacks(this.sosRunnable);
                }
                if (this.uiListener != null) {
                    this.uiListener.setFlashIcon(true);
                }
                this.applyTorch(true, true);
            } else if (intent.getAction().equals(torchOffAction)) {
                if (this.handler == null) {
                    if (this.uiListener != null) {
                        this.uiListener.setFlashIcon(false);
                    }
                    this.applyTorch(false, true);
                } else {
                    if (this.uiListener != null) {
                        this.uiListener.setFlashIcon(false);
                        this.uiListener.setSosIcon(false);
                    }
                    // Cancels SOS; the torch itself is switched off by onDestroy after the
                    // stopSelf below.
                    this.handler.removeCallbacks(this.sosRunnable);
                    sosRunning = false;
                }
                this.stopSelf();
            } else if (intent.getAction().equals(sosAction)) {
                this.toggleSos();
            }

        }
        return START_STICKY;
    }

    /**
     * Stopping cancels the pending flip, resets both icons and stops the service, whose onDestroy
     * turns the torch off. Starting posts the first step after strobeInterval; for example, at 300
     * ms the torch flips every 300 ms, so a full on-off blink takes 600 ms.
     */
    public void toggleSos() {
        if (sosRunning) {
            sosRunning = false;
            handler.removeCallbacks(sosRunnable);
            if (this.uiListener != null) {
                this.uiListener.setFlashIcon(false);
                this.uiListener.setSosIcon(false);
            }
            this.stopSelf();
        } else {
            sosRunning = true;
            this.uiListener.setSosIcon(true);
            sosRunnable = new Runnable() {
                public void run() {
                    TorchBackgroundService.this.strobeStep();
                }
            };
            handler.postDelayed(this.sosRunnable, strobeInterval);
        }
    }


    // Flips the torch once and schedules the next flip
    public void strobeStep() {
        // A null controller means the service has been destroyed; returning without reposting ends
        // the chain.
        if (torchController != null && !torchController.isOn()) {
            if (this.uiListener != null) {
                this.uiListener.setFlashIcon(true);
            }
            this.applyTorch(true, true);
        } else if (torchController == null) {
            if (this.uiListener != null) {
                this.uiListener.setFlashIcon(false);
            }
            return;
        } else {
            if (this.uiListener != null) {
                this.uiListener.setFlashIcon(false);
            }
            this.applyTorch(false, true);
        }
        // Reads the static interval again, so seek-bar changes apply from the next flip.
        handler.postDelayed(this.sosRunnable, TorchBackgroundService.strobeInterval);
    }

    /**
     * A failed switch stops the service, but the method still goes on. Below Oreo, switching off
     * leaves the foreground. setPersistent then acts only if the torch is now on: applyTorch(true,
     * true) shows the notification, and applyTorch(false, true) changes nothing there.
     */
    public final void applyTorch(boolean on, boolean persist) {
        try {
            torchController.setTorch(on);
        } catch (IllegalStateException e) {
            stopWithError(getString(R.string.error_flash_unavailable));
        }
        if (legacyForeground) {
            if (!on) {
                stopAndRemoveForeground();
            }
        }
        setPersistent(persist);
    }

    /**
     * Order matters: the foreground is dropped, the torch is turned off with failures ignored, and
     * then the controller is released and the static field cleared so MainActivity and the
     * receiver treat the torch as off.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.persistent) {
            this.stopAndRemoveForeground();
        }
        if (torchController != null && torchController.isOn()) {
            try {
                torchController.setTorch(false);
            } catch (IllegalStateException ignored) {
            }
        }

        if (torchController != null) {
            torchController.release();
            torchController = null;
        }
    }
}

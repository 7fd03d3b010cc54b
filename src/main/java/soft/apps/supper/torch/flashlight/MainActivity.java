/*
 * Main torch screen: it runs the ad-consent flow, starts ads, and turns taps into intent actions
 * for TorchBackgroundService. Torch and SOS taps wait 500 ms on a Handler and then send an on, off
 * or SOS action. The service reports back through the static uiListener, which onCreate sets
 * before any tap can start the service. Torch state is read from the service's static controller,
 * where null means no service and so the torch is off. The seek bar writes the strobe interval
 * straight into the service's static field, and the disco and screen buttons open other activities
 * through AdLauncher.
 */
package soft.apps.supper.torch.flashlight;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import soft.apps.supper.torch.flashlight.controler.TorchBackgroundService;
import soft.apps.supper.torch.flashlight.update.ActivityDiscoLight;
import soft.apps.supper.torch.flashlight.update.ActivityScreenLight;

import unnamed.AdLauncher;
import unnamed.BaseActivity;
import unnamed.PermissionHelper;
import unnamed.ServiceStarter;
import unnamed.UiListener;

public class MainActivity extends BaseActivity implements UiListener, View.OnClickListener {
    /**
     * Set to this activity in onCreate; TorchBackgroundService copies it when created and uses it
     * to update the flash and SOS icons.
     */
    public static UiListener uiListener;
    /**
     * Mirrors the value written to TorchBackgroundService.strobeInterval; it starts at 1000 while
     * the service's copy starts at 300 until the seek bar moves.
     */
    public static int strobeInterval = 1000;
    public ImageView flashSwitchButton;
    public ImageView sosButton;
    public SeekBar intervalSeekBar;
    public ConsentInformation consentInformation;
    /**
     * Guards initAds, which both the consent-form callback and initConsent may call.
     */
    public final AtomicBoolean adsStarted = new AtomicBoolean(false);

    public static void runStartSos(MainActivity activity) {
        activity.startSosService();
    }

    public static void runToggleTorch(MainActivity activity) {
        activity.toggleTorch();
    }

    /**
     * Runs after the consent form closes or was not needed; a form error is only logged, and ads
     * still start if the stored consent allows them.
     */
    private void onConsentFormResult(FormError error) {
        if (error != null) {
            Log.w("ActivityFlashLight", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }
        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    private void showConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentFormResult);
    }

    public static void logConsentError(FormError error) {
        Log.w("ActivityFlashLight", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
    }

    private void launchIntent(Intent intent) {
        startActivity(intent);
    }
    /**
     * Requests a consent status update with debug settings that, for the listed test device, treat
     * it as being in the EEA. The update is asynchronous: on success the form is shown if
     * required, and on failure the error is logged. The check right after the request uses consent
     * already stored from an earlier session, so a returning user gets ads without waiting.
     */
    public final void initConsent() {
        final ConsentDebugSettings debugSettings =
                new ConsentDebugSettings.Builder(this)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId("80B980B41A660E5732F4AE57DA823CC6")
                        .build();
        final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, params, this::showConsentForm, MainActivity::logConsentError);
        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    public final void initAds() {
        // Initialize the ads SDK only once
        if (adsStarted.getAndSet(true)) {
            return;
        }
        MobileAds.initialize(this);
    }

    public final void startSosService() {
        final Intent service = new Intent(this, TorchBackgroundService.class);
        service.setAction(TorchBackgroundService.sosAction);
        startTorchService(service);
    }
    /**
     * Picks the opposite of the current torch state and updates the icon before the service acts.
     * With no controller the service isn't running, so the torch counts as off and an on request
     * is sent.
     */
    public final void toggleTorch() {
        final Intent service = new Intent(this, TorchBackgroundService.class);
        if (TorchBackgroundService.torchController != null) {
            if (TorchBackgroundService.torchController.isOn()) {
                setFlashIcon(false);
                service.setAction(TorchBackgroundService.torchOffAction);
            } else if (!TorchBackgroundService.torchController.isOn()) {
                setFlashIcon(true);
                service.setAction(TorchBackgroundService.torchOnAction);

            } else {
                return;
            }
        } else {
            setFlashIcon(true);
            service.setAction(TorchBackgroundService.torchOnAction);

        }
        startTorchService(service);
    }

    public void launchAfterAd(Intent intent) {
        AdLauncher.launch(this, () -> launchIntent(intent));
    }
    /**
     * Below Oreo a plain startService is used; from Oreo on the start goes through ServiceStarter.
     */
    public void startTorchService(Intent service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceStarter.start(this, service);
        } else {
            startService(service);
        }
    }

    public Handler handler;
    public Runnable pendingRunnable;
    /**
     * Toggles the torch 500 ms after the tap. Each call makes a new Handler and Runnable and
     * overwrites the fields, but earlier posts stay queued, so two taps within 500 ms toggle
     * twice.
     */
    public void scheduleTorchToggle() {
        handler = new Handler();
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                MainActivity.runToggleTorch(MainActivity.this);
            }
        };
        handler.postDelayed(pendingRunnable, 500);
    }


    @Override
    public void setFlashIcon(boolean on) {
        // Passing true shows the off drawable and false the on drawable, matching onStart.
        this.flashSwitchButton.setImageResource(on ? R.drawable.off : R.drawable.on);
    }


    public void scheduleSosToggle() {
        handler = new Handler();
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                MainActivity.runStartSos(MainActivity.this);
            }
        };
        handler.postDelayed(pendingRunnable, 500);
    }

    @Override
    public void setSosIcon(boolean on) {
        this.sosButton.setImageResource(on ? R.drawable.sos_off : R.drawable.sos_on);
    }


    /**
     * Only the disco and screen buttons open an activity; any other view is ignored. The chosen
     * activity is started through AdLauncher with a callback that runs startActivity.
     */
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View v) {
        final Intent intent;
        switch (v.getId()) {
            case R.id.mode_torch_image_button_disco:
                intent = new Intent(this, ActivityDiscoLight.class);
                break;
            case R.id.mode_torch_image_button_screen:
                intent = new Intent(this, ActivityScreenLight.class);
                break;
            default:
                return;
        }
        launchAfterAd(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        initConsent();
        findViewById(R.id.mode_torch_image_button_disco).setOnClickListener(this);
        findViewById(R.id.mode_torch_image_button_screen).setOnClickListener(this);
        // Must be set before the service is created, since the service reads it only once, in its
        // onCreate.
        uiListener = this;
        this.flashSwitchButton = this.findViewById(R.id.flashLightSwitchButtonID);
        this.sosButton = this.findViewById(R.id.sosButtonID);
        this.intervalSeekBar = this.findViewById(R.id.controlSeekbar);
        ImageView compass = this.findViewById(R.id.imageViewCompass);
        this.flashSwitchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without the permission the tap only requests it and doesn't toggle the torch.
                if (PermissionHelper.hasPermission(MainActivity.this)) {
                    scheduleTorchToggle();
                } else {
                    PermissionHelper.requestPermission(MainActivity.this);
                }
            }
        });
        this.sosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                scheduleSosToggle();
            }
        });
        this.intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A higher seek bar value gives a shorter strobe interval
                final int effective = 1000 - progress;
                TorchBackgroundService.strobeInterval = effective;
                MainActivity.strobeInterval = effective;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Syncs the switch icon with the service's torch state when the activity becomes visible; no
     * controller means the torch is off, so the on drawable is shown.
     */
    public void onStart() {
        super.onStart();
        if (TorchBackgroundService.torchController != null) {
            if (TorchBackgroundService.torchController.isOn()) {
                this.flashSwitchButton.setImageResource(R.drawable.off);
                return;
            } else if (!TorchBackgroundService.torchController.isOn()) {
                this.flashSwitchButton.setImageResource(R.drawable.on);
                return;
            } else {
                return;
            }
        }
        this.flashSwitchButton.setImageResource(R.drawable.on);
    }

}

/*
 * Shows a plain white window and sets the screen brightness to full for this window only.
 */
package soft.apps.supper.torch.flashlight.update;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import unnamed.BaseActivity;

/**
 * Lights the whole screen white at full brightness.
 */
public class ActivityScreenLight extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        // Changing the returned attributes does not update the window until they are set back
        // here.
        getWindow().setAttributes(attributes);
    }
}

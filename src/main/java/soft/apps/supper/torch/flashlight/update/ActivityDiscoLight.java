/*
 * Cycles the window background through six colours while the activity is in front. onCreate paints
 * the first colour, onResume schedules nextColor on the handler, and each run paints the next
 * colour and schedules itself again. onPause removes the pending run, so the colour does not
 * change while the activity is hidden.
 */
package soft.apps.supper.torch.flashlight.update;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import soft.apps.supper.torch.flashlight.MainActivity;
import unnamed.BaseActivity;

/**
 * Changes the screen's colour every MainActivity.strobeInterval ms while it is shown.
 */
public class ActivityDiscoLight extends BaseActivity {
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN};
    private final Handler handler = new Handler();
    private int colorIndex;
    private final Runnable nextColor = new Runnable() {
        public void run() {
            // Wraps after the sixth colour: from index 5 the next index is (5 + 1) % 6 = 0, which
            // is red again.
            colorIndex = (colorIndex + 1) % COLORS.length;
            getWindow().getDecorView().setBackgroundColor(COLORS[colorIndex]);
            // Read at each change, so the seek bar's value takes effect on the next one.
            handler.postDelayed(this, MainActivity.strobeInterval);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().getDecorView().setBackgroundColor(COLORS[colorIndex]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first change comes one full interval after each resume.
        handler.postDelayed(nextColor, MainActivity.strobeInterval);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(nextColor);
    }
}

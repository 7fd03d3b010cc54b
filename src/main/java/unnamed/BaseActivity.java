package unnamed;

import android.app.ActionBar;
import android.app.Activity;

/**
 * The app's base activity; its action bar is the framework's own.
 */
public class BaseActivity extends Activity {
    /**
     * Gives null when the window's theme has no action bar.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}

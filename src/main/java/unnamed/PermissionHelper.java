/*
 * Checks for the CAMERA runtime permission, and asks for it, on behalf of an activity.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The CAMERA permission that the torch needs.
 */
public final class PermissionHelper {
    /**
     * Sent with the CAMERA request and handed back to the activity's onRequestPermissionsResult,
     * where the user's answer arrives later.
     */
    private static final int REQUEST_CODE = 1;

    public static boolean hasPermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
    }
}

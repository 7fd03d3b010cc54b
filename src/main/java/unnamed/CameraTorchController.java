/*
 * Drives the flash through the CameraManager torch mode. init picks the first camera whose
 * characteristics report a flash, and it must run before setTorch, which throws until then and
 * again after release. isOn reports the last state this object set successfully, not a value read
 * back from the camera.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * The torch through the camera2 torch mode, from API 23 on.
 */
public class CameraTorchController implements TorchController {
    private final CameraManager cameraManager;
    private String cameraId;
    private boolean on;

    public CameraTorchController(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public void init() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals also treats a missing key, which gives null, as no flash.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    return;
                }
            }
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No camera has a flash");
    }

    @Override
    public void setTorch(boolean on) {
        if (cameraId == null) {
            throw new IllegalStateException("No camera with a flash was found");
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
        } catch (CameraAccessException e) {
            throw new IllegalStateException(e);
        }
        // Set only after setTorchMode returns, so a failed switch leaves the old state in place.
        this.on = on;
    }

    @Override
    public boolean isOn() {
        return on;
    }

    @Override
    public void release() {
        cameraId = null;
        on = false;
    }
}

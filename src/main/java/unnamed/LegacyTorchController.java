/*
 * Drives the flash by setting the flash mode in the parameters of one opened Camera. init opens
 * it, setTorch rewrites its flash mode, and isOn reads that mode back from the camera. release
 * frees the camera, after which isOn is false and setTorch throws until init runs again.
 */
package unnamed;

import android.hardware.Camera;

/**
 * The torch through the flash mode of android.hardware.Camera, below API 23.
 */
public class LegacyTorchController implements TorchController {
    private Camera camera;

    @Override
    public void init() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            throw new IllegalStateException(e);
        }
        // Camera.open returns null rather than throwing when the device has no back-facing camera.
        if (camera == null) {
            throw new IllegalStateException("No back-facing camera");
        }
    }

    @Override
    public void setTorch(boolean on) {
        if (camera == null) {
            throw new IllegalStateException("The camera is not open");
        }
        final Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean isOn() {
        return camera != null
                && Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
    }

    @Override
    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}

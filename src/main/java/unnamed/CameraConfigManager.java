package unnamed;

import android.graphics.Point;
import android.hardware.Camera;

/**
 * Keeps the size of the frames the camera hands to the preview callback.
 */
public final class CameraConfigManager {

    public Point previewResolution;

    /**
     * Reads the preview size the camera is set to; call it before the preview starts.
     */
    public void initFromCameraParameters(Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewResolution = new Point(size.width, size.height);
    }

    public Point getPreviewResolution() {
        return previewResolution;
    }
}

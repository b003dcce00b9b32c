/*
 * Hands camera preview frames to a Handler one at a time. setPreviewHandler arms a target and a
 * message code. The next onPreviewFrame sends the frame bytes as obj, with the preview
 * resolution's x and y as arg1 and arg2, then disarms. When oneShotPreview is false, each frame
 * also removes this callback from the camera.
 */
package unnamed;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 相机预览回调的类
 */
public final class CameraPreviewCallback implements Camera.PreviewCallback {

    public static final String TAG = CameraPreviewCallback.class.getSimpleName();

    public final CameraConfigManager configManager;
    public final boolean oneShotPreview;
    public Handler previewHandler;
    public int previewMessageWhat;

    public CameraPreviewCallback(CameraConfigManager configManager, boolean oneShotPreview) {
        this.configManager = configManager;
        this.oneShotPreview = oneShotPreview;
    }

    public void setPreviewHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessageWhat = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getPreviewResolution();
        if (!oneShotPreview) {
            camera.setPreviewCallback(null);
        }
        Handler thePreviewHandler = previewHandler;
        if (thePreviewHandler != null) {
            Message message = thePreviewHandler.obtainMessage(previewMessageWhat, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            // Clearing the handler means later frames are only logged until setPreviewHandler is
            // called again.
            previewHandler = null;
        } else {
            Log.d(TAG, "Got preview callback, but no handler for it");
        }
    }

}

/*
 * Forwards one camera auto-focus result to a registered Handler as a delayed message carrying the
 * success flag. The handler is cleared after one delivery, so setHandler must be called again
 * before the next focus callback.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Listens for auto-focus callbacks and notifies the registered handler once.
 */

public final class AutoFocusHandler implements Camera.AutoFocusCallback {

    public static final String TAG = AutoFocusHandler.class.getSimpleName();

    public Handler handler;
    public int messageId;

    public void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.messageId = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(messageId, success);
            // The message is sent 1500 ms after the callback, with the success Boolean as its obj.
            handler.sendMessageDelayed(message, 1500L);
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}

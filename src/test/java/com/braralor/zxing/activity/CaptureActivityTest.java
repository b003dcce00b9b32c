/*
 * Checks that the QR scanner finishes with the decoded text as its result, whether the code
 * arrives in a camera preview frame or in a picked image. Before each test the camera permission
 * is granted and the surface callbacks are fired by hand, because the fake surface holder never
 * creates a surface by itself. Frames and images are decoded on the activity's decode thread.
 * runDecoding idles that looper first and then the main looper, so the result is delivered before
 * the assertions run.
 */
package com.braralor.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
    /**
     * The JSON text encoded into every QR code and expected back under the res_text extra.
     */
    private static final String TEXT = "{\"name\":\"Home\",\"password\":\"1234\"}";

    private CaptureActivity activity;

    @Before
    public void startWithSurface() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceHolder holder = activity.surfaceView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private static BitMatrix qr(int side) throws Exception {
        return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, side, side);
    }

    /** An NV21 frame of the camera's preview size: white, with the QR drawn in when given. */
    private byte[] frame(BitMatrix code) {
        // The frame must match the preview size the activity's config manager chose, because it is
        // read at that size.
        int w = activity.configManager.getPreviewResolution().x;
        int h = activity.configManager.getPreviewResolution().y;
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution,
        // so it takes w*h*3/2 bytes. For example, 640x480 gives 460800 bytes.
        byte[] data = new byte[w * h * 3 / 2];
        // Luma 255 makes the frame white, and chroma 128 is the neutral value, so the frame has no
        // colour.
        Arrays.fill(data, 0, w * h, (byte) 255);
        Arrays.fill(data, w * h, data.length, (byte) 128);
        // The code is drawn into the luma plane only, shifted 40 pixels right and 20 down. The
        // preview must therefore be at least side+40 wide and side+20 tall.
        for (int y = 0; code != null && y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                data[(y + 20) * w + x + 40] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return data;
    }

    private void runDecoding() {
        // The decode thread is idled first so its message back to the main thread exists by the
        // time the main looper is idled. In the reverse order the result would stay undelivered.
        shadowOf(activity.decodeThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertFinishedWithText() {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(TEXT, shadow.getResultIntent().getStringExtra("res_text"));
    }

    @Test
    public void previewFrameWithQrReturnsItsText() throws Exception {
        // A 300-pixel code fits inside the preview even with the 40/20 offset.
        shadowOf(activity.camera).invokePreviewCallback(frame(qr(300)));
        runDecoding();

        assertFinishedWithText();
    }

    @Test
    public void frameWithoutQrKeepsScanning() throws Exception {
        // An all-white frame decodes to nothing, which must leave the activity running and waiting
        // for the next frame.
        shadowOf(activity.camera).invokePreviewCallback(frame(null));
        runDecoding();
        assertFalse(activity.isFinishing());

        // The next frame is asked for and decoded.
        shadowOf(activity.camera).invokePreviewCallback(frame(qr(300)));
        runDecoding();
        assertFinishedWithText();
    }

    @Test
    public void pickedImageWithQrReturnsItsText() throws Exception {
        BitMatrix code = qr(400);
        // The matrix is copied pixel by pixel into an opaque black-and-white bitmap. It is then
        // written as a PNG into the cache dir so it can be handed back as a file URI.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                bitmap.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.capture_pick_image).performClick();
        // The pick button must start a GET_CONTENT request for a result. The file URI is returned
        // to it as if a picker had answered.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picked image is also decoded off the main thread, so the same two-looper idling
        // applies.
        runDecoding();

        assertFinishedWithText();
    }
}

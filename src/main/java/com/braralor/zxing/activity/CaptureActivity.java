/*
 * Scans QR codes from the camera preview: the camera starts only when the activity is resumed, the
 * preview surface exists and the permission is held, and it is released when any of these goes.
 * One handleMessage serves two handlers, so messages sent to decodeHandler are decoded on the
 * HandlerThread while results, retries and focus repeats run on the main looper. Frames are asked
 * for one at a time, and each failed decode asks for the next. A picked image is decoded on the
 * same thread with TRY_HARDER, and any decoded text returns the result and finishes.
 */
package com.braralor.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ws.mesh.europole.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import unnamed.AutoFocusHandler;
import unnamed.CameraConfigManager;
import unnamed.CameraPreviewCallback;
import unnamed.GrayscaleLuminanceSource;
import unnamed.ViewfinderResultCallback;

/**
 * Scans a QR code from the camera preview, or from a picked image, and finishes with RESULT_OK
 * and the code's text under "res_text".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Handler.Callback {
    public static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Key under which the decoded text is put into the result intent.
     */
    public static final String RES_TEXT = "res_text";

    /**
     * Message codes shared by both handlers: DECODE_FRAME and DECODE_IMAGE are sent to
     * decodeHandler, the other codes to handler.
     */
    public static final int MSG_DECODE_FRAME = 1;
    public static final int MSG_DECODE_IMAGE = 2;
    public static final int MSG_DECODED = 3;
    public static final int MSG_FRAME_FAILED = 4;
    public static final int MSG_IMAGE_FAILED = 5;
    public static final int MSG_AUTO_FOCUS = 6;

    public static final int REQUEST_CAMERA = 10;
    public static final int REQUEST_PICK_IMAGE = 11;

    public SurfaceView surfaceView;
    public ViewfinderView viewfinderView;
    public Camera camera;
    public boolean hasSurface;
    /**
     * Set once the permission dialog has been shown, so the openCamera call from onResume after a
     * refusal does not ask again and again.
     */
    public boolean permissionAsked;

    public final CameraConfigManager configManager = new CameraConfigManager();
    public final CameraPreviewCallback previewCallback = new CameraPreviewCallback(configManager, true);
    public final AutoFocusHandler autoFocusHandler = new AutoFocusHandler();
    /** Used on the decoding thread only. */
    public final MultiFormatReader frameReader = new MultiFormatReader();
    /**
     * A separate reader for picked images, used only from the MSG_DECODE_IMAGE case on the decode
     * thread.
     */
    public final QRCodeReader imageReader = new QRCodeReader();

    /** Results, retries and focus on the UI thread; decoding on its own thread. */
    public Handler handler;
    public HandlerThread decodeThread;
    public Handler decodeHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        surfaceView = findViewById(R.id.capture_preview);
        viewfinderView = findViewById(R.id.capture_viewfinder);
        findViewById(R.id.capture_pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Frame decoding looks only for QR codes, and the callback under
        // NEED_RESULT_POINT_CALLBACK, built around the viewfinder, receives the decoder's
        // candidate points.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultCallback(viewfinderView));
        frameReader.setHints(hints);

        handler = new Handler(Looper.getMainLooper(), this);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Both handlers route to this activity's handleMessage, so which thread a case runs on
        // depends on the handler its message was sent to.
        decodeHandler = new Handler(decodeThread.getLooper(), this);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and surfaceCreated both call openCamera because either may come last; the
        // guards there make the earlier call return early.
        openCamera();
    }

    @Override
    public void onPause() {
        // Releasing the camera on every pause lets the next onResume open it again from the start.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stops the decode thread's looper; messages still queued there are dropped.
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    /**
     * Starts the preview once the surface exists and the camera permission is held; the
     * permission is asked for once.
     */
    public void openCamera() {
        // Returns at once if the camera is already open, the surface is not ready yet or the
        // screen is closing.
        if (camera != null || !hasSurface || isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionAsked) {
                permissionAsked = true;
                // The answer arrives in onRequestPermissionsResult, which calls this method again
                // on a grant.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
            return;
        }
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // there is none.
            camera = Camera.open();
            if (camera == null) {
                Log.w(TAG, "No back-facing camera");
                return;
            }
            // Turns the shown preview for a portrait screen; frames passed to decoding keep the
            // sensor's orientation, which ViewfinderView maps back when drawing points.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            configManager.initFromCameraParameters(camera);
            // The viewfinder needs the preview size to map result points from frame coordinates to
            // view coordinates.
            viewfinderView.previewResolution = configManager.getPreviewResolution();
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot start the camera", e);
            // Releases a camera opened before the failure and sets it back to null, so a later
            // openCamera can start over.
            closeCamera();
            return;
        }
        // Decoding and focusing start only once the preview is running.
        requestPreviewFrame();
        requestAutoFocus();
    }

    public void closeCamera() {
        // Drops any queued focus repeat and detaches both callbacks from their handlers before the
        // camera is released.
        handler.removeMessages(MSG_AUTO_FOCUS);
        previewCallback.setPreviewHandler(null, 0);
        autoFocusHandler.setHandler(null, 0);
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The next preview frame goes to the decoding thread. */
    public void requestPreviewFrame() {
        previewCallback.setPreviewHandler(decodeHandler, MSG_DECODE_FRAME);
        // A one-shot callback is removed after one frame, so each further frame must be asked for
        // again, as the MSG_FRAME_FAILED case does.
        camera.setOneShotPreviewCallback(previewCallback);
    }

    public void requestAutoFocus() {
        autoFocusHandler.setHandler(handler, MSG_AUTO_FOCUS);
        try {
            camera.autoFocus(autoFocusHandler);
        } catch (RuntimeException e) {
            // Cameras with a fixed focus refuse autoFocus; scanning goes on without it.
            Log.w(TAG, "autoFocus failed", e);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DECODE_FRAME: {
                // Runs on the decode thread; obj holds the NV21 bytes, arg1 the width and arg2 the
                // height.
                String text = decodeFrame((byte[]) msg.obj, msg.arg1, msg.arg2);
                if (text != null) {
                    handler.obtainMessage(MSG_DECODED, text).sendToTarget();
                } else {
                    handler.sendEmptyMessage(MSG_FRAME_FAILED);
                }
                return true;
            }
            case MSG_DECODE_IMAGE: {
                Bitmap bitmap = loadImage((Uri) msg.obj);
                String text = bitmap == null ? null : decodeImage(bitmap);
                if (text != null) {
                    handler.obtainMessage(MSG_DECODED, text).sendToTarget();
                } else {
                    handler.sendEmptyMessage(MSG_IMAGE_FAILED);
                }
                return true;
            }
            case MSG_DECODED:
                // Decoded text from either a frame or a picked image ends the activity with it.
                setResult(RESULT_OK, new Intent().putExtra(RES_TEXT, (String) msg.obj));
                finish();
                return true;
            case MSG_FRAME_FAILED:
                // Keeps scanning with the next frame while the preview runs.
                if (camera != null) {
                    requestPreviewFrame();
                }
                return true;
            case MSG_IMAGE_FAILED:
                showToast(getString(R.string.qr_not_found_in_image));
                return true;
            case MSG_AUTO_FOCUS:
                // The camera may have closed since focusing began; the repeat is skipped then, and
                // openCamera starts focusing again.
                if (camera != null) {
                    requestAutoFocus();
                }
                return true;
        }
        return false;
    }

    /** The text of a QR code in a preview frame (NV21, its luminance first), or null. */
    public String decodeFrame(byte[] data, int width, int height) {
        // The crop is the whole frame: offsets 0, the full width and height, and no horizontal
        // mirroring.
        LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return frameReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every attempt, success or failure, so no decoder state carries into the
            // next frame.
            frameReader.reset();
        }
    }

    /** The text of a QR code in a picked image, or null. */
    public String decodeImage(Bitmap bitmap) {
        // Built on each call with only TRY_HARDER, so picked images get a more thorough search
        // than preview frames and report no points to the viewfinder.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return imageReader.decode(new BinaryBitmap(new HybridBinarizer(new GrayscaleLuminanceSource(bitmap))), hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** The picked image, or null when it cannot be read. */
    public Bitmap loadImage(Uri uri) {
        // try-with-resources closes the stream; decodeStream returns null for data it cannot
        // decode, and handleMessage treats that as a failure.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "Cannot read " + uri, e);
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Loading and decoding the picked image are sent to the decode thread, keeping them
            // off the UI thread.
            decodeHandler.obtainMessage(MSG_DECODE_IMAGE, data.getData()).sendToTarget();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // A picked image can still be scanned.
            showToast(getString(R.string.no_camera_permission));
        }
    }
}

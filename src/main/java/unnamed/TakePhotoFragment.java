/*
 * Lets the user pick a color either from the center of the live camera preview or from a draggable
 * marker over a gallery image, then shows its RGB values and sends it to a mesh address. Preview
 * frames go from previewCallback into PreviewDecodeTask, which decodes the center pixel and writes
 * the shared color field; in photo mode the marker's touch handler calls sampleColor to read the
 * matching bitmap pixel instead. The surface callbacks own the camera: surfaceCreated requests
 * permission and opens it, surfaceChanged starts the preview and surfaceDestroyed releases it.
 * cameraMode selects the branch taken by sampleColor and the touch handler.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braralor.permissions.PermissionsListener;
import com.ws.mesh.europole.R;

import java.io.IOException;
import java.util.List;

/**
 * Use by user to upload a photo as light color
 */
public class TakePhotoFragment extends BaseFragment implements View.OnClickListener {
    public static final String logTag = TakePhotoFragment.class.getSimpleName();

    /**
     * get from system camera
     */
    public Camera camera;
    /**
     * The most recent decode task; previewCallback checks its status so that at most one decode
     * runs at a time.
     */
    public PreviewDecodeTask previewTask;
    /**
     * True when displaying live video,
     * False when we open a new Photo to take color from it
     */
    public boolean cameraMode = true;
    /**
     * The last sampled color as ARGB, starting as opaque white. PreviewDecodeTask writes it on a
     * background thread, sampleColor writes it on the UI thread, and updateColorPreview reads it.
     */
    public int color = 0xffffffff;
    /**
     * Filled from the host activity's intent in onCreateView; the Add button sends the color to
     * this address.
     */
    public int meshAddress;
    /**
     * which displays the color that has been sent out to panel
     */
    public View colorPreview;
    public TextView redText;
    public TextView greenText;
    public TextView blueText;
    public Bitmap photoBitmap;
    public PermissionRequester permissionRequester;
    /**
     * Add a color to mesh network
     */
    public TextView addButton;
    public TextView cancelButton;
    public Button pickButton;
    public Button camButton;

    /**
     * opened Photo
     */
    public ImageView photoView;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public ImageView centerMarker;

    /**
     * Index 0 (CAMERA) is the entry that onRequestPermissionsResult and onActivityResult check.
     */
    public String[] permissions = {Manifest.permission.CAMERA};

    /**
     * click [Add] by automatically
     */
    public Runnable autoClickTask = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            // Cancel or back may have detached the fragment by now; then nothing is clicked.
            if (activity == null) {
                return;
            }
            // The click is posted to the UI thread because onClick updates views before it sends
            // the color.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClick(addButton);
                }
            });

        }
    };

    /**
     * Get called after user clicked [OK] on permission request
     */
    public final void onCameraPermissionResult(int result) {
        // A denial shows the rationale dialog and leaves the camera closed. A grant opens the
        // camera and starts the preview right away.
        if (result != PackageManager.PERMISSION_GRANTED) {
            String rational = getString(R.string.no_camera_permission);
            permissionRequester.showRationaleDialog(rational, getString(R.string.confirm),
                    getString(R.string.cancel),
                    getString(R.string.tip_no_locate_permission));
        } else {
            camera = Camera.open();
            startPreview();
        }
    }

    /**
     * Update color picked from center of display
     */
    public int updateColorPreview() {
        // The background gets the raw color including alpha; the color is then rebuilt with
        // Color.rgb, which forces alpha to 255, so 0x80FF0000 becomes 0xFFFF0000 and the texts
        // read 255, 0, 0.
        colorPreview.setBackgroundColor(color);
        int[] rgbVal = new int[3];
        rgbVal[0] = Color.red(color);
        rgbVal[1] = Color.green(color);
        rgbVal[2] = Color.blue(color);
        color = Color.rgb(rgbVal[0], rgbVal[1], rgbVal[2]);
        redText.setText("" + rgbVal[0]);
        greenText.setText("" + rgbVal[1]);
        blueText.setText("" + rgbVal[2]);
        return color;
    }

    /**
     * Decode preview image to int value of r, g, b
     */
    public class PreviewDecodeTask extends AsyncTask<Void, Void, Void> {
        public byte[] data = null;

        public PreviewDecodeTask(byte[] data) {
            this.data = data;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Frames the throttle gate rejects are skipped and leave color untouched.
            if (throttle.tryAcquire() && null != camera) {
                int R, G, B;
                int Cr = 0;
                int Cb = 0;
                int Y = 0;
                float Y1 = 0;
                int w = 0;
                int h = 0;
                int color = 0;

                // The size is read from the camera each time, so w and h match what startPreview
                // set.
                Size size = camera.getParameters().getPreviewSize();
                w = size.width;
                h = size.height;

                // The offsets follow NV21, Android's default preview format: a w*h luma plane,
                // then interleaved V/U rows at half height. For 640x480, Y is at 240*640+320 =
                // 153920, Cr at 307200+640*120+320 = 384320 and Cb one byte after it.
                Y = data[h / 2 * w + w / 2] & 0xff;
                Cb = data[h * w + w * (h / 2 / 2) + w / 2 + 1] & 0xff;
                Cr = data[h * w + w * (h / 2 / 2) + w / 2] & 0xff;


                // These are the standard BT.601 coefficients for video-range YCbCr, where luma 16
                // is black; Y=16 with Cr=Cb=128 gives 0, 0, 0, and Y=235 gives a gray of 254.
                Y1 = (Y - 16) * 1.164f;

                R = (int) (Y1 + 1.596f * (Cr - 128));
                G = (int) (Y1 - 0.813f * (Cr - 128) - 0.391f * (Cb - 128));
                B = (int) (Y1 + 2.018f * (Cb - 128));

                // The formulas can leave 0..255; for example Y=235 with Cr=240 gives R of about
                // 433. Without clamping, the shifts below would spill bits into the neighbouring
                // channel or the alpha byte.
                if (R < 0)
                    R = 0;
                else if (R > 255)
                    R = 255;
                if (G < 0)
                    G = 0;
                else if (G > 255)
                    G = 255;
                if (B < 0)
                    B = 0;
                else if (B > 255)
                    B = 255;

                // This is the same opaque ARGB layout that Color.rgb produces.
                color = (0xff << 24) | (R << 16) | (G << 8) | B;

                Log.i(logTag, "R: " + R + " G: " + G + " B:" + B);
                TakePhotoFragment.this.color = color;
            }

            return null;
        }
    }

    public ViewUtils.ThrottleGate throttle = new ViewUtils.ThrottleGate(80);

    public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (null == camera) {
                return;
            }

            // If the previous task is RUNNING, this frame is dropped. A PENDING task is cancelled
            // so the newest frame replaces it, and a finished task is simply replaced.
            if (null != previewTask) {
                switch (previewTask.getStatus()) {
                    case RUNNING:
                        return;
                    case PENDING:
                        previewTask.cancel(false);
                        break;
                }

            }

            previewTask = new PreviewDecodeTask(data);
            previewTask.execute((Void) null);

        }
    };


    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // If permission is already granted, the camera is opened here and the surfaceChanged
            // call that follows creation starts the preview. A grant reported later through
            // onRequestPermissionsResult goes to onCameraPermissionResult, which starts the
            // preview itself.
            permissionRequester.setListenerAndRequest(new PermissionsListener() {
                @Override
                public void onPermissionDenied() {
                    getActivity().finish();
                }

                @Override
                public void onPermissionsMissing(String... permissions) {
                    permissionRequester.requestPermissionsNow(permissions);
                }

                @Override
                public void onPermissionsGranted() {
                    camera = Camera.open();
                }
            });


        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The preview is restarted on every format or size change, but only while a camera is
            // open.
            if (null != camera) {
                startPreview();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(logTag, "surfaceDestroyed  ");

            // cancel(true) also interrupts a decode already in progress.
            if (null != previewTask && !previewTask.isCancelled()) {
                previewTask.cancel(true);
            }

            if (null != camera) {
                // The callback is cleared first so that no frame is delivered while the camera is
                // being stopped and released.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                // The decode and later checks skip a null camera; surfaceCreated opens a new one.
                camera = null;
            }

            // This undoes the keep-screen-on flag that startPreview sets.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View curr = inflater.inflate(R.layout.take_photo, container, false);
        Intent intent = getActivity().getIntent();
        meshAddress = intent.getIntExtra("mCurrMeshAddress", 0xffff);

        addButton = (TextView) curr.findViewById(R.id.photo_add);
        cancelButton = (TextView) curr.findViewById(R.id.photo_cancel);
        pickButton = (Button) curr.findViewById(R.id.pic_pick);
        camButton = (Button) curr.findViewById(R.id.cam_pick);

        colorPreview = curr.findViewById(R.id.color_preview);
        redText = (TextView) curr.findViewById(R.id.tv_rgb_r);
        greenText = (TextView) curr.findViewById(R.id.tv_rgb_g);
        blueText = (TextView) curr.findViewById(R.id.tv_rgb_b);

        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pickButton.setOnClickListener(this);
        camButton.setOnClickListener(this);

        centerMarker = (ImageView) curr.findViewById(R.id.photo_center);
        photoView = (ImageView) curr.findViewById(R.id.photo_pic);
        // The fragment starts in camera mode: the image view is hidden and the surface is shown.
        photoView.setVisibility(View.INVISIBLE);
        surfaceView = (SurfaceView) curr.findViewById(R.id.photo_cam);
        surfaceHolder = surfaceView.getHolder();

        centerMarker.setOnTouchListener(new View.OnTouchListener() {
            // At ACTION_DOWN these record the touch point inside the marker and the marker's size;
            // ACTION_MOVE reuses them.
            public int downX, downY, viewW, viewH;
            public ViewUtils.ThrottleGate moveThrottle = new ViewUtils.ThrottleGate(80);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();

                // In camera mode the marker stays fixed, and events are still consumed so that no
                // drag begins.
                if (cameraMode)
                    return true;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        viewW = v.getWidth();
                        viewH = v.getHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // The new left/top is the marker's position plus the finger's travel since
                        // ACTION_DOWN, which keeps the grabbed point under the finger.
                        int currX = v.getLeft() + (int) event.getX() - downX;
                        int currY = v.getTop() + (int) event.getY() - downY;

                        View container = photoView;

                        // The clamp keeps the whole marker inside photoView; with photoView
                        // spanning left 0 to right 1000 and viewW 100, currX is held within
                        // 0..900.
                        if (currX < container.getLeft()) {
                            currX = container.getLeft();
                        } else if (currX > container.getRight() - viewW) {
                            currX = container.getRight() - viewW;
                        }

                        if (currY < container.getTop()) {
                            currY = container.getTop();
                        } else if (currY > container.getBottom() - viewH) {
                            currY = container.getBottom() - viewH;
                        }

                        v.layout(currX, currY, viewW + currX, viewH + currY);
                        v.postInvalidate();

                        // Sampling is throttled while dragging, but ACTION_UP always samples, so
                        // the final position is what counts.
                        if (moveThrottle.tryAcquire())
                            sampleColor();

                        break;
                    case MotionEvent.ACTION_UP:
                        Log.d(logTag, " ACTION_UP event ");
                        sampleColor();
                        break;
                }

                return true;
            }
        });

        surfaceHolder.addCallback(surfaceCallback);

        permissionRequester = new PermissionRequester(getActivity(), permissions);

        return curr;
    }

    @Override
    public void onClick(View view) {
        //to reset other views shape
        if (view.getId() != R.id.photo_add) {
            ViewUtils.resetView(view);
        }

        switch (view.getId()) {
            case R.id.photo_add:
                // The color is re-sampled first. updateColorPreview then strips the alpha, and the
                // final pickedColor lets the background runnable send exactly the color shown.
                sampleColor();
                final int pickedColor = updateColorPreview();

                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The low 8 bits are kept, so channel values above 127 become negative
                        // bytes (200 becomes -56), and the log prints them signed.
                        byte r = (byte) (Color.red(pickedColor) & 0xff),
                                g = (byte) (Color.green(pickedColor) & 0xff),
                                b = (byte) (Color.blue(pickedColor) & 0xff);

                        Log.i(logTag, "R: " + r + " G: " + g + " B:" + b + " -- ");
                        // r, g and b sit at positions 1 to 3 of the nine-byte payload, between
                        // fixed leading and trailing bytes. The payload is sent to meshAddress
                        // with command byte 0xe2.
                        byte[] data = {0x09, r, g, b, 0, 0, 0, 0, 0x07};
                        CommandSender.sendCommand(meshAddress, (byte) 0xe2, data);
                    }
                });

                break;
            case R.id.photo_cancel:
                getActivity().finish();
                break;
            case R.id.pic_pick:
                pickFromGallery();
                break;
            case R.id.cam_pick:
                showCameraControls();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If CAMERA is absent from the results, as when the request is interrupted, result keeps
        // its current grant state.
        if (requestCode == 100 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The loop overwrites result with the grant reported for CAMERA; if the permission is
            // listed more than once, the last entry wins.
            int result = ContextCompat.checkSelfPermission(getActivity(), this.permissions[0]);
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(this.permissions[0])) {
                    result = grantResults[i];
                }
            }
            onCameraPermissionResult(result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 666 is the request code used by pickFromGallery. On success the fragment switches to
        // photo mode and shows the chosen image, so the marker can then be dragged over it. A
        // cancel or missing data shows a toast, returns to camera mode and skips the check below.
        if (requestCode == 666) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                cameraMode = false;
                Uri uri = data.getData();
                Log.d(logTag, "onActivityResult " + uri);
                surfaceView.setVisibility(View.INVISIBLE);
                photoView.setImageURI(uri);
                photoView.setVisibility(View.VISIBLE);
                photoView.postInvalidate();
            } else {
                showToast(getResources().getString(R.string.take_pic_fail), false);
                showCameraControls();
                return;
            }
        }

        // The current CAMERA grant is re-read and routed through the same handler as a permission
        // dialog result.
        if (requestCode == 101 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            onCameraPermissionResult(ContextCompat.checkSelfPermission(getActivity(), permissions[0]));
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen schedules autoClickTask, which taps Add and sends the current color;
        // onResume cancels it if the fragment returns first.
        super.onPause();
        //simulate click by app
        TaskExecutor.getExecutor().schedule(autoClickTask, 80, 0);
    }

    @Override
    public void onResume() {
        TaskExecutor.getExecutor().cancel(autoClickTask);
        super.onResume();
    }

    /**
     * 像素采样
     */
    public int sampleColor() {
        // The marker's center is computed in its parent's coordinates; getX and getY include any
        // translation.
        int x = (int) centerMarker.getX() + centerMarker.getWidth() / 2;
        int y = (int) centerMarker.getY() + centerMarker.getHeight() / 2;

        Bitmap bitmap;

        if (cameraMode)
            bitmap = photoBitmap;
        else if (photoView.getDrawable() == null)
            // A picked image that could not be decoded leaves nothing to sample.
            bitmap = null;
        else {
            try {
                bitmap = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
            } catch (ClassCastException ex) {
                // If the drawable is not a BitmapDrawable, the bundled placeholder image is
                // sampled instead.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.not_support);
            }
        }

        if (null != bitmap) {
            if (cameraMode) {
                // In camera mode the marker's center is used directly as bitmap coordinates.
                color = bitmap.getPixel(x, y);
            } else {
                // The image is assumed to be scaled to fit and centered in photoView; container
                // becomes the rectangle the image actually covers inside the view.
                Rect container = new Rect();
                Rect viewArea = new Rect();
                photoView.getDrawingRect(viewArea);
                Rect imageArea = photoView.getDrawable().getBounds();

                // Comparing aspect ratios decides whether the bars appear above and below the
                // image or at its sides.
                boolean imageWiderThanView = (double) imageArea.width() / imageArea.height() > (double) viewArea.width() / viewArea.height();
                if (imageWiderThanView) {
                    // For a 1000x1000 view and a 2000x1000 image, the height is 500, so top is
                    // 250, bottom is 750 and container is (0, 250, 1000, 750).
                    int height = (int) (viewArea.width() * imageArea.height() / imageArea.width());

                    int top = (int) (viewArea.height() - height) / 2;
                    int bottom = (int) (viewArea.height() + height) / 2;

                    container = new Rect(0, top, (int) (viewArea.right), bottom);
                } else {
                    // For a 1000x1000 view and a 500x1000 image, the width is 500, so left is 250,
                    // right is 750 and container is (250, 0, 750, 1000).
                    int width = (int) (viewArea.height() * imageArea.width() / imageArea.height());

                    int left = (int) (viewArea.width() - width) / 2;
                    int right = (int) (viewArea.width() + width) / 2;

                    container = new Rect(left, 0, right, viewArea.height());
                }

                // The ratios give the marker center's position across the displayed image; (500,
                // 500) in (0, 250, 1000, 750) gives 0.5 and 0.5, which is pixel (1000, 500) of a
                // 2000x1000 bitmap.
                double wRatio = (double) (x - container.left) / (double) container.width();
                double hRatio = (double) (y - container.top) / (double) container.height();


                // The strict bounds keep both ratios inside 0..1, so getPixel stays in range; a
                // point on the bars or the edge gives white.
                if (container.left < x && x < container.right && container.top < y && y < container.bottom) {
                    x = (int) (wRatio * bitmap.getWidth());
                    y = (int) (hRatio * bitmap.getHeight());

                    color = bitmap.getPixel(x, y);
                } else {
                    color = Color.rgb(255, 255, 255);
                }

            }
        } else {
            Log.d(logTag, "null ((BitmapDrawable) mPhotoView.getDrawable()).getBitmap()");

        }
        // When there is no bitmap, the previous color is returned unchanged.
        return color;
    }

    public final void pickFromGallery() {
        // The result comes back in onActivityResult with code 666. The button icons swap right
        // away, before any image is chosen.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);   //pick a photo from gallery
        intent.setType("image/*");
        getActivity().startActivityForResult(intent, 666);

        camButton.setBackgroundResource(R.drawable.icon_camera_light);
        pickButton.setBackgroundResource(R.drawable.icon_pic_white);
    }

    public final void showCameraControls() {
        photoView.setVisibility(View.INVISIBLE);
        surfaceView.setVisibility(View.VISIBLE);

        // Setting cameraMode makes the touch handler ignore drags and sends sampleColor down the
        // camera branch.
        cameraMode = true;
        camButton.setBackgroundResource(R.drawable.icon_camera_white);
        pickButton.setBackgroundResource(R.drawable.icon_pic_light);
    }


    public final void startPreview() {
        // This needs an open camera; every caller either checks for one or has just opened it.
        Camera.Parameters params = camera.getParameters();
        List<Size> previewSizes = params.getSupportedPreviewSizes();

        Size fitSize;
        // The code keeps whichever end of the size list has the greater height, judged from the
        // first two entries: heights 1080, 720, 480 pick the first entry, and 240, 480, 1080 pick
        // the last. At least two sizes are required.
        if (previewSizes.get(0).height >= previewSizes.get(1).height) {
            fitSize = previewSizes.get(0);
        } else {
            fitSize = previewSizes.get(previewSizes.size() - 1);
        }

        params.setPreviewSize(fitSize.width, fitSize.height);
        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous-picture focus is set only when the camera lists it; otherwise the focus mode
        // is left as it is.
        for (String focusMode : focusModes) {
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                break;
            }
        }
        camera.setParameters(params);
        // Only the on-screen preview is rotated; the frames passed to previewCallback are not,
        // which does not matter here because only the center pixel is decoded.
        camera.setDisplayOrientation(90);    //顺时针旋转，也只能旋转90,180,270;0表示正方向,不旋转；
        camera.setPreviewCallback(previewCallback);    //设置预览回调
        try {
            camera.setPreviewDisplay(surfaceHolder);     //通过SurfaceView显示取景画面
            camera.startPreview();    //开始预览

            camera.cancelAutoFocus();
        } catch (IOException e) {
            // On failure the camera is released and set to null so that the callbacks and the
            // decode skip it; the keep-screen-on flag below is still added.
            camera.release();//释放相机资源
            camera = null;
            Log.d(logTag, e.getMessage());
        }

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}

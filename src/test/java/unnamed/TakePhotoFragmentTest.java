/*
 * Opens MoreActivity on its photo-colour page for the lamp at address 5 and exercises
 * TakePhotoFragment through fields the tests reach directly. Robolectric never creates a surface,
 * so open calls each surface callback by hand, which is when the camera opens. Colours come either
 * from a preview frame fed to the shadow camera or from a picked photo. The photo is served by the
 * shadow content resolver and decoded for real. Work the fragment hands to TaskExecutor is awaited
 * through drainExecutor, the futures it keeps, or the executor's scheduled map. The tests cover
 * the colour under the marker, the command sent, the denied permission, the surface being
 * destroyed and recreated, and cancelling while the executor is busy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.telink.bluetooth.light.LightService;
import com.ws.mesh.europole.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode gives real pixel storage, PNG encoding and decoding, which pickPhoto and
 * the marker colour checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePhotoFragmentTest {
    /**
     * Set in setUp; the other three fields are set by open, which each test calls first.
     */
    private MeshLampApplication app;
    private ActivityController<MoreActivity> controller;
    private MoreActivity activity;
    private TakePhotoFragment fragment;

    @Before
    public void setUp() {
        app = AppTestSetup.app();
    }

    /** MoreActivity page 10 for the lamp at address 5, as ContentActivity's "more" menu opens it. */
    private void open(boolean cameraGranted) {
        // Granted or denied before the activity is built, since the fragment checks the permission
        // during setup.
        if (cameraGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = new Intent(app, MoreActivity.class).putExtra("page_type", 10).putExtra("mCurrMeshAddress", 5);
        controller = Robolectric.buildActivity(MoreActivity.class, intent).setup();
        activity = controller.get();
        fragment = (TakePhotoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_third_content);
        SurfaceHolder holder = fragment.surfaceView.getHolder();
        // Calls every callback the fragment registered, created then changed to 320 by 240, in
        // place of a real surface.
        for (SurfaceHolder.Callback callback : shadowOf(fragment.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 240);
        }
    }

    /** Waits for the tasks already handed to TaskExecutor. */
    private static void drainExecutor() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getExecutor().execute(done::countDown);
        // Fails the test if the latch task has not run within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Picks a 20x10 photo, red on its left half and blue on its right. */
    private void pickPhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                bitmap.setPixel(x, y, x < 10 ? Color.RED : Color.BLUE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encoded as PNG so the fragment decodes real image bytes, not a ready Bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://gallery.test/photo/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        fragment.pickButton.performClick();
        // The pick button starts an activity for result; its intent is answered with RESULT_OK and
        // the photo's uri as data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs the work the result posted to the main looper, so the photo is shown before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touchMarker(int action, float x, float y) {
        // Down time and event time are both 0; x and y are relative to the marker view, so -1000
        // moves it left by far more than the photo's width.
        fragment.centerMarker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void previewFrameCentreColourShowsInPreviewAndValues() throws Exception {
        open(true);
        Camera.Size size = fragment.camera.getParameters().getPreviewSize();
        // A 4:2:0 frame: width*height luma bytes, then width*height/2 bytes of chroma pairs
        // written Cr before Cb.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Y 100 with Cr 200 and Cb 128 is RGB (212, 39, 97).
        Arrays.fill(frame, 0, size.width * size.height, (byte) 100);
        for (int i = size.width * size.height; i < frame.length; i += 2) {
            frame[i] = (byte) 200;
            frame[i + 1] = (byte) 128;
        }
        shadowOf(fragment.camera).invokePreviewCallback(frame);
        // The frame is turned into a colour off the main thread; waiting on the task's future
        // makes the result visible here.
        fragment.previewTask.get(5, TimeUnit.SECONDS);

        fragment.addButton.performClick();

        assertEquals(Color.rgb(212, 39, 97), ((ColorDrawable) fragment.colorPreview.getBackground()).getColor());
        assertEquals("212", fragment.redText.getText().toString());
        assertEquals("39", fragment.greenText.getText().toString());
        assertEquals("97", fragment.blueText.getText().toString());
    }

    @Test
    public void pickedPhotoGivesColourUnderMarker() throws Exception {
        open(true);
        pickPhoto();
        assertTrue(!fragment.cameraMode);

        // The marker starts over the middle of the photo's right half.
        touchMarker(MotionEvent.ACTION_DOWN, 0, 0);
        touchMarker(MotionEvent.ACTION_UP, 0, 0);
        // Touched in place, the marker reads the colour under its starting point.
        assertEquals(Color.BLUE, fragment.color);

        // Dragged to the left edge it lies over the red half.
        touchMarker(MotionEvent.ACTION_DOWN, 0, 0);
        touchMarker(MotionEvent.ACTION_MOVE, -1000, 0);
        touchMarker(MotionEvent.ACTION_UP, -1000, 0);
        assertEquals(Color.RED, fragment.color);
    }

    @Test
    public void addSendsColourToTheLamp() throws Exception {
        open(true);
        pickPhoto();
        LightService service = TelinkLightService.Instance();
        service.sentCommands.clear();

        fragment.addButton.performClick();
        // The command is sent from TaskExecutor, so it is only recorded after draining.
        drainExecutor();

        assertEquals(1, service.sentCommands.size());
        LightService.Command command = service.sentCommands.get(0);
        assertEquals((byte) 0xE2, command.opcode);
        // 5 is the mCurrMeshAddress extra that open puts in the intent.
        assertEquals(5, command.address);
        assertArrayEquals(new byte[]{0x09, 0, 0, (byte) 255, 0, 0, 0, 0, 0x07}, command.params);
    }

    @Test
    public void deniedCameraPermissionShowsRationale() {
        open(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        // Answers the permission request as denied, as the system would after the user declines.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_camera_permission), shadowOf(dialog).getTitle().toString());
        // With the permission denied, the surface callbacks in open never left a camera behind.
        assertNull(fragment.camera);
    }

    @Test
    public void leavingTheScreenDropsTheReleasedCameraAndComingBackOpensOne() {
        open(true);
        Camera released = fragment.camera;
        SurfaceHolder holder = fragment.surfaceView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(fragment.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        // Destroying the surface must release the camera and drop the fragment's reference to it.
        assertTrue(shadowOf(released).isReleased());
        assertNull(fragment.camera);

        for (SurfaceHolder.Callback callback : shadowOf(fragment.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 320, 240);
        }
        // Recreating the surface must open a new camera and start its preview.
        assertNotNull(fragment.camera);
        assertTrue(shadowOf(fragment.camera).isPreviewing());
    }

    @Test
    public void cancelLeavesNoFailingAutoAdd() throws Exception {
        open(true);
        // The executor is held until the screen has gone, as when it runs behind other work.
        CountDownLatch hold = new CountDownLatch(1);
        // Holds the executor's thread on the latch, so any task queued behind it waits until the
        // screen has been destroyed.
        TaskExecutor.getExecutor().execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        fragment.cancelButton.performClick();
        controller.pause().stop().destroy();
        hold.countDown();
        // get rethrows a failure of the auto-click task as ExecutionException and times out if it
        // never runs, so either would fail the test.
        TaskExecutor.getExecutor().scheduled.get(fragment.autoClickTask).get(5, TimeUnit.SECONDS);
    }

    @Test
    public void undecodablePhotoLetsMarkerAndAddRun() throws Exception {
        open(true);
        Uri uri = Uri.parse("content://gallery.test/photo/8");
        // Three bytes that no image decoder accepts, so the photo view is left with no drawable.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        fragment.pickButton.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.photoView.getDrawable());

        LightService service = TelinkLightService.Instance();
        service.sentCommands.clear();
        touchMarker(MotionEvent.ACTION_DOWN, 0, 0);
        touchMarker(MotionEvent.ACTION_UP, 0, 0);
        fragment.addButton.performClick();
        drainExecutor();
        // Marker and add must still run, and add must still send exactly one command.
        assertEquals(1, service.sentCommands.size());
    }
}

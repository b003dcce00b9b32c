/*
 * Runs MusicFragment inside MoreActivity page 9 for lamp 5, using a fake media store, shadow media
 * players and a scripted microphone. setUp registers the three-track provider, gives every source
 * a 10 s duration and binds PlayMusicService. Each test calls open with permissions granted or
 * denied, then drives time by idling the main looper. Record-mode ticks also drain the record and
 * command handler loopers, so a microphone read becomes a command in TelinkLightService's
 * sentCommands.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.service.PlayMusicService;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicFragmentTest {
    /**
     * Track n is expected to play as this URI with n appended.
     */
    private static final Uri TRACKS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /** The device's media store: three tracks of 10 s. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same three rows whatever the URI, selection or order.
            // MatrixCursor.RowBuilder.add by name fills only columns in the projection, and
            // requested columns outside these four stay null.
            MatrixCursor cursor = new MatrixCursor(projection);
            String[] titles = {"Alpha", "Beta", "Gamma"};
            for (int i = 0; i < titles.length; i++) {
                cursor.newRow().add(MediaStore.Audio.Media._ID, i + 1L).add(MediaStore.Audio.Media.TITLE, titles[i])
                        .add(MediaStore.Audio.Media.ARTIST, "Singer " + (i + 1)).add(MediaStore.Audio.Media.DURATION, 10000);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private MeshLampApplication app;
    private ActivityController<MoreActivity> controller;
    private MoreActivity activity;
    private MusicFragment fragment;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = AppTestSetup.app();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Every source reports a 10000 ms duration with no preparation delay. Every player created
        // is recorded in creation order for the checks below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PlayMusicService service = Robolectric.buildService(PlayMusicService.class).create().get();
        // Registering the service's binder lets bindService from the fragment connect to this
        // PlayMusicService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayMusicService.class), service.onBind(null));
    }

    /** MoreActivity page 9 for the lamp at address 5, as ContentActivity's "more" menu opens it. */
    private void open(boolean granted) {
        // Both permissions are granted or denied together before the activity is built.
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (granted) {
            shadowOf(app).grantPermissions(permissions);
        } else {
            shadowOf(app).denyPermissions(permissions);
        }
        Intent intent = new Intent(app, MoreActivity.class).putExtra("page_type", 9).putExtra("mCurrMeshAddress", 5);
        controller = Robolectric.buildActivity(MoreActivity.class, intent).setup();
        activity = controller.get();
        fragment = (MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_third_content);
        // Runs tasks already due on the main looper before the test inspects the fragment.
        idleFor(0);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Uri playing() {
        // Fails unless the newest player is STARTED, and throws if none was created. Returns that
        // player's source URI.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        return shadowOf(player).getSourceUri();
    }

    private static int icon(ImageView view) {
        // Returns the resource id the drawable was created from, so a test can check which icon an
        // ImageView shows.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsDeviceMusicAndControlsActOnIt() {
        open(true);
        // With permissions granted, the first track starts without any tap, playing id 1 with its
        // title and artist shown.
        assertEquals(3, fragment.musicAdapter.getItemCount());
        assertEquals(ContentUris.withAppendedId(TRACKS, 1), playing());
        assertEquals("Alpha", fragment.musicNameText.getText().toString());
        assertEquals("Singer 1", fragment.singerText.getText().toString());

        // Pause leaves the player PAUSED and swaps the icon, and a second tap swaps it back.
        fragment.pauseImage.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());
        assertEquals(R.drawable.icon_music_playing, icon(fragment.pauseImage));
        fragment.pauseImage.performClick();
        assertEquals(R.drawable.icon_music_paused, icon(fragment.pauseImage));

        // Next plays track 2 and moves the list selection to position 1.
        fragment.nextImage.performClick();
        assertEquals(ContentUris.withAppendedId(TRACKS, 2), playing());
        assertEquals("Beta", fragment.musicNameText.getText().toString());
        assertEquals(1, fragment.musicAdapter.selectedPosition);

        // Seek: the player moves and the bar follows on the next progress report.
        fragment.progressSeekBar.setProgress(4000);
        shadowOf(fragment.progressSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(fragment.progressSeekBar);
        idleFor(500);
        // The same first player is still in use. The bar's max has become the 10000 ms duration.
        assertTrue(players.get(0).getCurrentPosition() >= 4000);
        assertEquals(10000, fragment.progressSeekBar.getMax());
        assertTrue(fragment.progressSeekBar.getProgress() >= 4000);

        // Single loop repeats the finished track, random takes another, list loop the next.
        fragment.modeImage.performClick();
        // After the seek and 500 ms, track 2 is at about 4500 ms, so 6000 ms more carries it past
        // its end and the same URI starts again. Next, a full 10000 ms in the second mode yields a
        // URI other than track 2. Finally, selecting position 2 (the last of three) and running
        // 10000 ms wraps to track 1 at position 0.
        assertEquals(R.drawable.icon_music_single_cycle, icon(fragment.modeImage));
        idleFor(6000);
        assertEquals(ContentUris.withAppendedId(TRACKS, 2), playing());
        fragment.modeImage.performClick();
        idleFor(10000);
        assertNotEquals(ContentUris.withAppendedId(TRACKS, 2), playing());
        fragment.modeImage.performClick();
        fragment.musicAdapter.itemSelectListener.onItemSelected(2);
        idleFor(10000);
        assertEquals(ContentUris.withAppendedId(TRACKS, 1), playing());
        assertEquals("Alpha", fragment.musicNameText.getText().toString());
        assertEquals(0, fragment.musicAdapter.selectedPosition);
    }

    /** Fills every microphone read with the sample value. */
    private static void microphone(short level) {
        // Each read fills exactly the requested span and reports it as full, so the recorder
        // always gets a complete buffer of one level.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, level);
                return size;
            }
        });
    }

    /** Lets the recorder run once and the command it posts be sent. */
    private static void recordTick() {
        // Runs main-looper work due within 80 ms, then drains the record handler's looper, then
        // the command handler's. The last drain sends whatever the record step posted.
        idleFor(80);
        shadowOf(HandlerProvider.recordHandler().getLooper()).idle();
        shadowOf(HandlerProvider.commandHandler().getLooper()).idle();
    }

    @Test
    public void recordModeSendsColourWhenLoud() {
        open(true);
        List<LightService.Command> sent = TelinkLightService.Instance().sentCommands;
        microphone((short) 10);
        // Entering record mode pauses the music player. A level of 10 then produces no command.
        fragment.recordImage.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());
        recordTick();
        assertTrue(sent.isEmpty());

        // A mean magnitude of 10000 (log 4) is three quarters of the way from blue to red: yellow.
        microphone((short) 10000);
        // Level 10000 yields exactly one command, opcode 0xE2 to address 5, carrying these nine
        // bytes.
        recordTick();
        assertEquals(1, sent.size());
        assertEquals((byte) 0xE2, sent.get(0).opcode);
        assertEquals(5, sent.get(0).address);
        assertArrayEquals(new byte[]{9, (byte) 255, (byte) 255, 0, 0, 0, 0, 0, 7}, sent.get(0).params);

        // Back to music: the microphone stops and the track plays on.
        fragment.musicImage.performClick();
        // After switching back to music, a tick sends nothing further and the track is playing
        // again.
        recordTick();
        assertEquals(1, sent.size());
        playing();
    }

    @Test
    public void deniedPermissionsShowRationale() {
        open(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Both permissions come back denied. A rationale dialog appears, no player is ever
        // created, and its negative button finishes the activity.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_recode_sdcard_permission), shadowOf(dialog).getTitle().toString());
        assertTrue(players.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordModeColoursFromTheSpectrum() {
        open(true);
        List<LightService.Command> sent = TelinkLightService.Instance().sentCommands;
        // A click: one sample of 1000 among silence spreads 1000 over every frequency bin.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 0);
                data[offset] = 1000;
                return size;
            }
        });
        // Every other sample is 0, yet this single value is enough for one command after a single
        // tick.
        fragment.recordImage.performClick();
        recordTick();
        assertEquals(1, sent.size());
    }

    @Test
    public void recordWorksWhenTheMicrophoneIsGrantedAfterTheStart() {
        open(false);
        // Made in onStart before the grant, the recorder is left uninitialised by the device.
        ReflectionHelpers.setField(fragment.recorder.audioRecord, "mState", AudioRecord.STATE_UNINITIALIZED);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The grant arrives through onRequestPermissionsResult after the recorder already exists.
        // One command after a loud tick shows record mode still reads the microphone.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleFor(0);

        microphone((short) 10000);
        fragment.recordImage.performClick();
        recordTick();
        assertEquals(1, TelinkLightService.Instance().sentCommands.size());
    }

    @Test
    public void recordModeListensAgainWhenTheScreenComesBack() {
        open(true);
        microphone((short) 10000);
        fragment.recordImage.performClick();
        // Runs a full pause, stop, restart and resume cycle while in record mode. The loud tick
        // after it must still send one command.
        controller.pause().stop().restart().resume();
        recordTick();
        assertEquals(1, TelinkLightService.Instance().sentCommands.size());
    }

    @Test
    public void controlsWaitForTheMusicService() {
        // With permissions denied, musicService stays null. Next, pause, mode and releasing the
        // seek bar must not throw, and nothing starts playing.
        open(false);
        fragment.nextImage.performClick();
        fragment.pauseImage.performClick();
        fragment.modeImage.performClick();
        shadowOf(fragment.progressSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(fragment.progressSeekBar);
        assertNull(fragment.musicService);
        assertFalse(fragment.playing);
    }
}

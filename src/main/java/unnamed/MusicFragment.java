/*
 * Plays music through a bound PlayMusicService and, in record mode, turns microphone audio into
 * colours sent to a mesh address. onCreateView binds views and asks for microphone and storage
 * access; once both are granted, the service is started and bound, and MusicServiceConnection
 * fills the track list and registers musicPlayListener to keep the seek bar and titles current.
 * onStart builds a fresh AudioRecorder and onStop releases it; musicMode carries the mode across
 * them. Each recorder pass runs an FFT on a decimated window of samples and hands the spectrum to
 * recordDataListener, which averages it, takes log10, maps it to RGB and posts
 * CommandSender.sendColor.
 */
package unnamed;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.service.PlayMusicService;
import com.braralor.meshlamp.ui.adapter.MusicAdapter;
import com.braralor.permissions.PermissionsListener;
import com.ws.mesh.europole.R;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment implements View.OnClickListener {
    public SeekBar progressSeekBar;
    public RecyclerView musicList;
    public TextView musicNameText;
    public TextView singerText;
    public MusicAdapter musicAdapter;
    /**
     * This is the same list the service returns from getMusicData, and the adapter is built on it,
     * so adapter positions are the positions passed to selectMusic.
     */
    public List<MusicInfo> musicDataList;
    public PermissionRequester permissionHelper;

    public PlayMusicService musicService;

    /**
     * Mirrors whether music is meant to be playing: togglePlayPause flips it, and onMusicChanged,
     * playNext and a return to music mode set it true, while entering record mode sets it false.
     */
    public boolean playing = false;

    public ImageView pauseImage, nextImage, listImage, modeImage, recordImage, musicImage, centerIcon;
    public LinearLayout listLayout;

    /**
     * Indexed by modeIndex; entries 0, 1 and 2 go with LIST_LOOP, SINGLE_LOOP and RANDOM_LOOP in
     * switchPlayMode.
     */
    public int[] modeIcons = new int[]{R.drawable.icon_music_cycle, R.drawable.icon_music_single_cycle, R.drawable.icon_music_random};
    public int modeIndex = 0;
    /**
     * True while the player controls are active and false in record mode; onClick branches on it,
     * and onStart resumes recording when it is false.
     */
    public boolean musicMode = true;
    /**
     * Static, so it is shared by every instance; onCreateView sets it from the launching intent,
     * and recordDataListener sends each colour to it.
     */
    public static int currentMeshAddress;
    /**
     * Order matters: both permission callbacks read index 0 as the microphone permission and index
     * 1 as storage.
     */
    public String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Runs when the service binds: it registers the play listener, builds the list from the
     * service's tracks, and only then calls initMediaData, so any onMusicChanged that call
     * triggers finds musicAdapter already set.
     */
    public class MusicServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            musicService = ((PlayMusicService.MusicBinder) iBinder).getService();
            musicService.setMusicPlayListener(musicPlayListener);
            musicDataList = musicService.getMusicData();
            musicAdapter = new MusicAdapter(getActivity(), musicDataList);
            musicList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            musicList.addItemDecoration(new GridDividerDecoration(getContext(), 1, Color.parseColor("#7A848A")));
            musicList.setAdapter(musicAdapter);
            // A tap selects the track in the service, then moves the highlight and redraws the
            // whole list.
            musicAdapter.setItemSelectListener(new MusicAdapter.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    Log.i("MUSIC", position + "");
                    musicService.selectMusic(position);
                    musicAdapter.setSelectedPosition(position);
                    musicAdapter.notifyDataSetChanged();
                }
            });
            musicService.initMediaData();
        }

        /**
         * Nulling musicService makes onClick, the seek bar and startAndBindService treat the
         * service as absent; startAndBindService would then bind anew.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            musicService.setMusicPlayListener(null);
            musicService = null;
        }
    }

    public MusicServiceConnection serviceConnection;

    public PlayMusicService.MusicPlayListener musicPlayListener = new PlayMusicService.MusicPlayListener() {
        @Override
        public void onProgressChanged(int progress, int max) {
            super.onProgressChanged(progress, max);
            // Max is set first because SeekBar clamps progress to its current max; with an old max
            // of 100, a progress of 150 would stick at 100.
            progressSeekBar.setMax(max);
            progressSeekBar.setProgress(progress);
            Log.i("MUSIC", progress + " : " + max);
        }

        @Override
        public void onMusicChanged(String musicName, String singerName, int position) {
            super.onMusicChanged(musicName, singerName, position);
            // A new track means playback is running, so playing is set and the button shows the
            // pause icon, matching togglePlayPause.
            playing = true;
            musicNameText.setText(musicName);
            singerText.setText(singerName);
            musicAdapter.setSelectedPosition(position);
            pauseImage.setImageResource(R.drawable.icon_music_paused);
        }
    };


    /**
     * Starts at once and returns the running animator, so callers can attach an end listener, as
     * toggleList does to chain a fade back in.
     */
    public final ObjectAnimator fadeAlpha(View view, float start, float end, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", start, end).setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        return animator;
    }

    /**
     * Moves listLayout horizontally; 0 shows it fully, and the display width, where onStart parks
     * it, is off-screen to the right.
     */
    public final ObjectAnimator slideList(float start, float end, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(listLayout, "X", start, end).setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
        return animator;
    }


    /**
     * Records 8000 Hz mono 16-bit microphone audio. resume starts the AudioRecord and schedules
     * recordRunnable on HandlerProvider.recordHandler(); pause unschedules it and stops recording;
     * release does pause and then frees the recorder, after which onStart makes a new
     * AudioRecorder rather than reusing this one.
     */
    public static class AudioRecorder {
        /**
         * Decimation stride used when sampling the window for the FFT; the constructor replaces
         * this default.
         */
        public int step = 4;
        /**
         * Each read appends the runnable's buffer array to this list under the list's own lock.
         */
        public ArrayList<short[]> pcmBuffers = new ArrayList<>();
        /**
         * Holds spectra waiting for the listener; each pass adds one and then empties the list
         * into a copy, so the listener gets exactly one spectrum per call.
         */
        public ArrayList<int[]> spectrums = new ArrayList<>();
        /**
         * Overwritten on each pass with the largest power of two not above the number of samples
         * read.
         */
        public int windowSize = 256;
        /**
         * Minimum AudioRecord buffer size for 8000 Hz mono 16-bit; it also sizes the read buffer
         * and limits each read to bufferSize / 8 samples.
         */
        public int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        public PlayMusicService.IAudioRecordDataListener dataListener;
        public AudioRecord audioRecord;
        public boolean recording = false;

        public void setDataListener(PlayMusicService.IAudioRecordDataListener dataListener) {
            this.dataListener = dataListener;
        }

        public AudioRecorder() {
            this(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        }

        public AudioRecorder(int bufferSize) {
            this.bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // One sample in every bufferSize / 128 is kept, with a minimum stride of one: a
            // bufferSize of 1280 gives step 10, and 100 gives 1.
            this.step = this.bufferSize > 128 ? this.bufferSize / 128 : 1;
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
        }

        /**
         * Only logs; recording starts in resume.
         */
        public synchronized void init() {
            Log.i("MusicFragment", "Start to init record!");
        }

        public synchronized void pause() {
            Log.i("MusicFragment", "Start to pause record!");
            // Does nothing unless recording: it unschedules the runnable first, then stops the
            // AudioRecord only if it is actually recording.
            if (recording) {
                recording = false;
                HandlerProvider.recordHandler().remove(recordRunnable);
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            }
        }

        public synchronized void resume() {
            Log.i("MusicFragment", "Start to resume record!");
            // A recorder made before the microphone was granted stays uninitialised; it is made
            // again once recording is asked for.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            }
            // Only a stopped recorder is started, so calling resume while already recording leaves
            // the recorder running as it is.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                audioRecord.startRecording();
            }
            // Set before scheduling so that the runnable's first check of recording passes.
            recording = true;
            HandlerProvider.recordHandler().schedule(recordRunnable, 80, 0);
        }

        public synchronized void release() {
            Log.i("MusicFragment", "Start to release record!");
            // pause runs first so the runnable is unscheduled and recording stopped before the
            // native recorder is freed; release itself runs only on an initialised recorder.
            pause();
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
            }
        }


        /**
         * One pass reads samples, keeps a power-of-two window, decimates it by step, runs an FFT
         * on it and passes the magnitudes to dataListener.
         */
        public Runnable recordRunnable = new Runnable() {
            // Sized from bufferSize's field initialiser, which has already run because that field
            // is declared earlier in the class.
            short[] buffer = new short[bufferSize];
            // Receives the window copy; it fits while bufferSize / 8 is below 16384, since
            // windowSize never exceeds the number of samples read.
            short[] history = new short[8192];
            // A pass does any work only when tryAcquire on this gate succeeds.
            ViewUtils.ThrottleGate throttle = new ViewUtils.ThrottleGate(80 /*duration*/);

            @Override
            public void run() {
                if (!recording || !throttle.tryAcquire()) {
                    return;
                }
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    return;
                }

                // Reads at most bufferSize / 8 samples; with a bufferSize of 1280 that is 160.
                int length = audioRecord.read(buffer, 0, bufferSize / 8);
                if (length <= 0) {
                    // An error code from read: an FFT of no samples would never end.
                    return;
                }
                synchronized (pcmBuffers) {
                    pcmBuffers.add(buffer);
                }

                windowSize = floorPowerOfTwo(length);
                /**
                 * the best window size is a power of 2, if there is some data left, ignore the data left
                 * for example, if there are 257 items, then slice the first 256 items and ignore the last item.
                 */
                System.arraycopy(buffer, 0, history, 0, windowSize);
                // The decimated length is the window divided by step, rounded up, then floored to
                // a power of two for fft. Example: windowSize 128 and step 10 give (128 + 9) / 10
                // = 13, floored to 8, so history[0], history[10] … history[70] are used. The
                // indexes stay below windowSize, so only copied samples are read.
                int sliceLength = floorPowerOfTwo((windowSize + step - 1) / step);
                int[] spectrum = new int[sliceLength];
                Complex[] complexList = new Complex[sliceLength];
                for (int s = 0; s < sliceLength; s++) {
                    complexList[s] = new Complex(history[s * step]);
                }
                // sliceLength is a power of two and at least 1 because length is positive, so fft
                // neither throws nor recurses on an empty array.
                complexList = fft(complexList);
                Log.i("MusicFragment", "do FFT stamp");
                for (int s = 0; s < sliceLength; s++) {
                    spectrum[s] = complexList[s].magnitude();
                }
                // The queued spectra are copied and cleared under the lock, so the listener runs
                // outside it.
                ArrayList<int[]> currentList = new ArrayList<>();
                synchronized (spectrums) {
                    spectrums.add(spectrum);
                    currentList = (ArrayList<int[]>) spectrums.clone();
                    spectrums.clear();
                }
                // With no listener, the spectrum is simply dropped, since the list was already
                // cleared.
                if (dataListener != null) {
                    Log.d("MusicFragment", "new record value:     " + currentList.toString());
                    dataListener.onRecordData(currentList);
                }
                Log.i("MusicFragment", "end stamp");
            }
        };

        /**
         * Doubles i while it is at most n, then steps back one doubling: n = 160 gives i = 256 and
         * returns 128, n = 256 returns 256, and any n below 1 returns 0.
         */
        public static int floorPowerOfTwo(int n) {
            int i = 1;
            while (i <= n)
                i <<= 1;
            return i >> 1;
        }

        /**
         * Recursive radix-2 FFT: it transforms the even-index and odd-index halves and combines
         * them with twiddle factors. Lengths must be powers of two; an odd length above 1 throws,
         * and an empty array recurses without end. q is refilled with the odd elements after the
         * first recursive call, which works because each call returns a new array rather than q.
         */
        public static Complex[] fft(Complex[] complexList) {
            int n = complexList.length;
            if (n == 1) {
                return new Complex[]{complexList[0]};
            }
            if (n % 2 != 0) {
                throw new RuntimeException("n is not a power of 2");
            }
            Complex[] q = new Complex[n / 2];
            for (int k = 0; k < n / 2; k++) {
                q[k] = complexList[2 * k];
            }
            Complex[] q0 = fft(q);
            for (int k = 0; k < n / 2; k++) {
                q[k] = complexList[2 * k + 1];
            }

            Complex[] q1 = fft(q);

            Complex[] y = new Complex[n];
            for (int k = 0; k < n / 2; k++) {
                // The twiddle factor is e^(-2πik/n); the butterfly puts E + wO in the first half
                // and E − wO in the second. For n = 4 and k = 1, kth = −π/2 and wk is about (0,
                // −1).
                double kth = -2 * k * Math.PI / n;
                Complex wk = new Complex(Math.cos(kth), Math.sin(kth));
                y[k] = q0[k].plus(wk.times(q1[k]));
                y[k + n / 2] = q0[k].minus(wk.times(q1[k]));
            }
            return y;
        }
    }

    /**
     * Fragment-level gate for recordDataListener, separate from the gate inside recordRunnable.
     */
    public ViewUtils.ThrottleGate throttle = new ViewUtils.ThrottleGate(80);

    /**
     * Turns a spectrum into a colour: the mean magnitude of the first spectrum goes through log10
     * and then colorMapper. Example: magnitudes 10 and 30 average 20, giving a logDb of about
     * 1.30.
     */
    public PlayMusicService.IAudioRecordDataListener recordDataListener = new PlayMusicService.IAudioRecordDataListener() {
        ColorMapper colorMapper = new ColorMapper();

        @Override
        public void onRecordData(ArrayList<int[]> dataList) {
            Log.i("MusicFragment", "DB -> RGB: " + "--- + c");
            if (dataList.size() <= 0 || !throttle.tryAcquire()) {
                return;
            }
            double dbSum = 0.0;
            for (int dbValue : dataList.get(0))
                dbSum += dbValue;
            double logDb = Math.log10(dbSum / dataList.get(0).length);
            ColorModels.RgbColor rgb = colorMapper.map(logDb);

            // Sending is posted to HandlerProvider.commandHandler() instead of running on the
            // recording thread; logDb and rgb are captured with their current values.
            HandlerProvider.commandHandler().post(new Runnable() {
                @Override
                public void run() {
                    Log.i("MusicFragment", "DB -> RGB: " + logDb + " -> " + rgb);
                    // Values at or below ColorMapper.QUIET send no command.
                    if (logDb > ColorMapper.QUIET) {
                        CommandSender.sendColor(currentMeshAddress, (byte) 0xE2, rgb);
                    }
                }
            });
        }
    };

    public AudioRecorder recorder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the container passed in is not used.
        View view = inflater.inflate(R.layout.fragment_music_play, null);
        Intent intent = getActivity().getIntent();
        currentMeshAddress = intent.getIntExtra("mCurrMeshAddress", 65535);
        bindViews(view);
        initListeners();
        // The listener decides the outcome: denial finishes the activity, missing permissions are
        // asked for again, and a full grant starts and binds the service.
        permissionHelper = new PermissionRequester(getActivity(), permissions);
        permissionHelper.setListenerAndRequest(new PermissionsListener() {
            @Override
            public void onPermissionDenied() {
                getActivity().finish();
            }

            @Override
            public void onPermissionsMissing(String... forbidden) {
                permissionHelper.requestPermissionsNow(forbidden);
            }

            @Override
            public void onPermissionsGranted() {
                startAndBindService();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 rechecks both permissions as they stand now; runtime checks apply only
        // from Android M, so older versions do nothing here.
        if (requestCode == 101) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int audioPermission = ContextCompat.checkSelfPermission(getActivity(), permissions[0]);
                int storagePermission = ContextCompat.checkSelfPermission(getActivity(), permissions[1]);
                handlePermissionResult(audioPermission, storagePermission);
            }
        }
    }

    /**
     * resolving permission
     *
     * @param permissions  the permission
     * @param grantResults the result of granted
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass call above.
        if (requestCode == 100) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int audioPermission = ContextCompat.checkSelfPermission(getActivity(), this.permissions[0]);
                int storagePermission = ContextCompat.checkSelfPermission(getActivity(), this.permissions[1]);
                for (int i = 0; i < permissions.length; i++) {
                    // audioPermission holds the result for permissions[0] (RECORD_AUDIO) and
                    // storagePermission the result for permissions[1] (READ_EXTERNAL_STORAGE).
                    // Both start as the current grant state, so a permission absent from the result
                    // arrays (not asked, or the request interrupted) counts as it stands.
                    if (permissions[i].equals(this.permissions[0]))
                        audioPermission = grantResults[i];
                    if (permissions[i].equals(this.permissions[1]))
                        storagePermission = grantResults[i];
                }
                handlePermissionResult(audioPermission, storagePermission);

            }
        }
    }

    /**
     * The null check stops a second start once the service is connected; startService keeps the
     * service running beyond this binding, and BIND_AUTO_CREATE creates it if needed.
     */
    public final void startAndBindService() {
        if (musicService == null) {
            Intent intent1 = new Intent(getActivity(), PlayMusicService.class);
            getActivity().startService(intent1);
            serviceConnection = new MusicServiceConnection();
            getActivity().bindService(intent1, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Picks the message for whichever permissions are missing (both, microphone only or storage
     * only) and shows the rationale dialog; only when both are granted does it start the service
     * instead.
     */
    public final void handlePermissionResult(int audioPermission, int storagePermission) {
        String msg1, msg2, msg3;
        if (audioPermission != PackageManager.PERMISSION_GRANTED
                && storagePermission != PackageManager.PERMISSION_GRANTED) {
            msg1 = getString(R.string.no_recode_sdcard_permission);
        } else if (audioPermission != PackageManager.PERMISSION_GRANTED) {
            msg1 = getString(R.string.no_recode_permission);
        } else if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            msg1 = getString(R.string.no_sdcard_permission);
        } else {
            startAndBindService();
            return;
        }

        msg2 = getString(R.string.confirm);
        msg3 = getString(R.string.cancel);
        String msg4 = getString(R.string.tip_no_locate_permission);

        permissionHelper.showRationaleDialog(msg1, msg2, msg3, msg4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds only when a connection was made and the fragment is still attached, then stops
        // playback if the service had connected.
        if (isAdded() && getActivity() != null && serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
            if (musicService != null) {
                musicService.stop();
            }
        }
    }

    /**
     * Must run before initListeners, which attaches listeners to these views.
     */
    public final void bindViews(View view) {
        progressSeekBar = view.findViewById(R.id.sb_music);
        musicList = view.findViewById(R.id.music_list);
        pauseImage = view.findViewById(R.id.img_pause);
        nextImage = view.findViewById(R.id.img_next);
        listImage = view.findViewById(R.id.img_list);
        modeImage = view.findViewById(R.id.img_music_mode);
        musicNameText = view.findViewById(R.id.tv_music_name);
        singerText = view.findViewById(R.id.tv_music_singer);
        listLayout = view.findViewById(R.id.llayout_list);
        recordImage = view.findViewById(R.id.iv_record);
        musicImage = view.findViewById(R.id.img_music);
        centerIcon = view.findViewById(R.id.iv_center_icon);
    }

    /**
     * Seeking happens only when a drag ends, so the service gets one setProgress per drag; the
     * callbacks left empty need no action.
     */
    public final void initListeners() {
        listImage.setOnClickListener(this);
        modeImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        pauseImage.setOnClickListener(this);
        recordImage.setOnClickListener(this);
        musicImage.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (musicService == null) {
                    return;
                }
                musicService.setProgress(seekBar.getProgress());
            }
        });
    }

    /**
     * Needs a connected musicService; onClick checks for it before calling.
     */
    public void togglePlayPause() {
        playing = !playing;
        if (playing) {
            pauseImage.setImageResource(R.drawable.icon_music_paused);
            musicService.start();
        } else {
            pauseImage.setImageResource(R.drawable.icon_music_playing);
            musicService.pause();
        }
    }

    public void switchPlayMode() {
        // Advances modeIndex through 0, 1, 2 and back to 0, showing the matching icon; from 2 it
        // wraps to 0, which is LIST_LOOP.
        modeImage.setImageResource(modeIcons[modeIndex = (modeIndex < 2 ? ++modeIndex : 0)]);
        switch (modeIndex) {
            case 0:
                musicService.setPlayMode(PlayMusicService.MODE.LIST_LOOP);
                break;
            case 1:
                musicService.setPlayMode(PlayMusicService.MODE.SINGLE_LOOP);
                break;
            case 2:
                musicService.setPlayMode(PlayMusicService.MODE.RANDOM_LOOP);
                break;
        }
    }

    /**
     * GONE means hidden. A hidden list is shown and slid from its current X to 0 over 500 ms while
     * the icon fades out, swaps background and fades back in. Otherwise the list slides to the
     * display width over 300 ms and becomes GONE when the slide ends. In both cases
     * disableTemporarily is given the slide's duration.
     */
    public void toggleList() {
        if (listLayout.getVisibility() == View.GONE) {
            listLayout.setVisibility(View.VISIBLE);
            slideList(listLayout.getX(), 0, 500);
            fadeAlpha(listImage, 1, 0, 250).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listImage.setBackgroundResource(R.drawable.select_mb_blue);
                    fadeAlpha(listImage, 0, 1, 250);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            ViewUtils.disableTemporarily(listImage, 500);
        } else {

            // The display width matches where onStart parks the list, off-screen to the right.
            slideList(0, getActivity().getWindowManager().getDefaultDisplay().getWidth(), 300).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listLayout.setVisibility(View.GONE);
                    listImage.setBackgroundResource(R.drawable.select_m_blue);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            fadeAlpha(listImage, 1, 0, 250).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listImage.setBackgroundResource(R.drawable.select_m_blue);
                    fadeAlpha(listImage, 0, 1, 250);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });


            ViewUtils.disableTemporarily(listImage, 300);
        }
    }

    /**
     * recorder exists only after onStart, so both wrappers rely on the fragment having started.
     */
    public final void pauseRecording() {
        recorder.pause();
    }

    public final void resumeRecording() {
        recorder.resume();
    }

    public void playNext() {
        // nextMusic returns the new position, which the adapter then highlights.
        musicAdapter.setSelectedPosition(musicService.nextMusic());
        musicAdapter.notifyDataSetChanged();
        pauseImage.setImageResource(R.drawable.icon_music_paused);
        playing = true;
    }

    @Override
    public void onClick(View v) {
        // Every control drives the music service, so none acts before it has connected.
        if (musicService == null) {
            return;
        }
        // While musicMode is true every player control responds. After switching to recording,
        // only img_music is handled.
        if (musicMode)
            switch (v.getId()) {
                // Switches to record mode: it swaps the highlight and centre icon, hides the
                // titles, starts recording, pauses the music, closes an open list, and hides the
                // list and mode buttons, which onClick ignores in this mode.
                case R.id.iv_record:
                    musicImage.setBackgroundResource(R.drawable.icon_music_normal);
                    recordImage.setBackgroundResource(R.drawable.icon_music_record_highlight);
                    centerIcon.setImageResource(R.drawable.icon_record_note);
                    singerText.setVisibility(View.GONE);
                    musicNameText.setVisibility(View.GONE);
                    musicMode = false;
                    recorder.init();
                    resumeRecording();

                    playing = false;
                    musicService.pause();
                    if (listLayout.getVisibility() == View.VISIBLE)
                        toggleList();

                    listImage.setVisibility(View.INVISIBLE);
                    modeImage.setVisibility(View.INVISIBLE);
                    break;
                // The same mode switch, without changing any views.
                case R.id.llayout_record:
                    musicMode = false;
                    recorder.init();
                    resumeRecording();

                    playing = false;
                    musicService.pause();
                    break;
                case R.id.img_next:
                    playNext();
                    break;
                case R.id.img_pause:
                    togglePlayPause();
                    break;
                case R.id.img_music_mode:
                    switchPlayMode();
                    break;
                case R.id.img_list:
                    toggleList();
                    break;
            }
        else
            if (v.getId() == R.id.img_music) {
                musicImage.setBackgroundResource(R.drawable.icon_music_highlight);
                recordImage.setBackgroundResource(R.drawable.icon_music_record_normal);
                centerIcon.setImageResource(R.drawable.icon_music_note);
                singerText.setVisibility(View.VISIBLE);
                musicNameText.setVisibility(View.VISIBLE);
                musicMode = true;
                pauseRecording();

                playing = true;
                musicService.start();

                if (listImage.getVisibility() == View.INVISIBLE) {
                    listImage.setVisibility(View.VISIBLE);
                    modeImage.setVisibility(View.VISIBLE);
                }
            }
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = getActivity().getWindowManager();
        // Parks the list off-screen to the right so toggleList can slide it in.
        listLayout.setX(wm.getDefaultDisplay().getWidth());
        // A new recorder on each start, because onStop releases the previous one.
        recorder = new AudioRecorder();
        recorder.setDataListener(recordDataListener);
        recorder.init();
        // Record mode outlives a stop, so the new recorder listens on where the released one left off.
        if (!musicMode) {
            resumeRecording();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaching the listener first means a pass that reaches its listener check after this
        // point sends nothing.
        recorder.setDataListener(null);
        recorder.release();
    }
}

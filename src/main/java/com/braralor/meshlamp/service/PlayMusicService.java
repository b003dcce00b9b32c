package com.braralor.meshlamp.service;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.MusicInfo;

/**
 * Plays the device's music for the music page: lists the tracks of the media store, plays one at
 * a time and moves on by the play mode, and reports the track and its progress to the listener.
 */
public class PlayMusicService extends Service {
    private static final String TAG = "PlayMusicService";
    /** How often the progress is reported while a track plays. */
    private static final int PROGRESS_INTERVAL = 500;

    /** What follows a finished track: the next of the list, the same one, or another at random. */
    public enum MODE {
        LIST_LOOP, SINGLE_LOOP, RANDOM_LOOP
    }

    /** Takes the spectra read from the microphone, oldest first. */
    public interface IAudioRecordDataListener {
        void onRecordData(ArrayList<int[]> dataList);
    }

    /** Told of the playing track and its progress, on the main thread. */
    public static class MusicPlayListener {
        /** progress and max in milliseconds. */
        public void onProgressChanged(int progress, int max) {
        }

        /** A track (re)starts playing. */
        public void onMusicChanged(String musicName, String singerName, int position) {
        }
    }

    public class MusicBinder extends Binder {
        public PlayMusicService getService() {
            return PlayMusicService.this;
        }
    }

    private final MusicBinder binder = new MusicBinder();
    private final List<MusicInfo> musicData = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int position = -1;
    private MODE mode = MODE.LIST_LOOP;
    private MusicPlayListener listener;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            if (prepared && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public void setMusicPlayListener(MusicPlayListener listener) {
        this.listener = listener;
    }

    /** The track list; initMediaData fills this same list. */
    public List<MusicInfo> getMusicData() {
        return musicData;
    }

    /**
     * Lists the music of the device's media store by title and plays the first track.
     */
    public void initMediaData() {
        musicData.clear();
        Uri tracks = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        Cursor cursor = getContentResolver().query(tracks, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    musicData.add(new MusicInfo(id, cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                            ContentUris.withAppendedId(tracks, id)));
                }
            } finally {
                cursor.close();
            }
        }
        if (!musicData.isEmpty()) {
            play(0);
        }
    }

    public void selectMusic(int position) {
        if (position >= 0 && position < musicData.size()) {
            play(position);
        }
    }

    /**
     * Plays the next track (another one at random in RANDOM_LOOP) and returns its position, or -1
     * when there is no music.
     */
    public int nextMusic() {
        if (musicData.isEmpty()) {
            return -1;
        }
        int next = mode == MODE.RANDOM_LOOP ? randomOther() : (position + 1) % musicData.size();
        play(next);
        return next;
    }

    /** Resumes the current track, or plays the first when none was loaded. */
    public void start() {
        if (!prepared) {
            if (!musicData.isEmpty()) {
                play(Math.max(position, 0));
            }
            return;
        }
        mediaPlayer.start();
        notifyMusicChanged();
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeCallbacks(progressRunnable);
    }

    /** Moves the current track to progress ms. */
    public void setProgress(int progress) {
        if (prepared) {
            mediaPlayer.seekTo(progress);
            reportProgress();
        }
    }

    public void setPlayMode(MODE mode) {
        this.mode = mode;
    }

    /** Ends playing and the service. */
    public void stop() {
        release();
        stopSelf();
    }

    private void play(int index) {
        position = index;
        handler.removeCallbacks(progressRunnable);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onTrackFinished();
                }
            });
        }
        mediaPlayer.reset();
        prepared = false;
        try {
            mediaPlayer.setDataSource(this, musicData.get(index).uri);
            mediaPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot play " + musicData.get(index).uri, e);
            return;
        }
        prepared = true;
        mediaPlayer.start();
        notifyMusicChanged();
        handler.post(progressRunnable);
    }

    private void onTrackFinished() {
        switch (mode) {
            case SINGLE_LOOP:
                play(position);
                break;
            case RANDOM_LOOP:
                play(randomOther());
                break;
            default:
                play((position + 1) % musicData.size());
                break;
        }
    }

    /** A position other than the current one, when there is another. */
    private int randomOther() {
        int size = musicData.size();
        return size > 1 ? (position + 1 + random.nextInt(size - 1)) % size : 0;
    }

    private void notifyMusicChanged() {
        if (listener != null) {
            MusicInfo music = musicData.get(position);
            listener.onMusicChanged(music.title, music.artist, position);
        }
    }

    private void reportProgress() {
        if (listener != null && prepared) {
            listener.onProgressChanged(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
        }
    }

    private void release() {
        handler.removeCallbacks(progressRunnable);
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

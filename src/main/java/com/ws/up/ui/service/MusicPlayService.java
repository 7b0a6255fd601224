/*
 * Keeps a list of audio files found on disk and plays them one at a time with a MediaPlayer.
 * scanMusic collects files on the task pool and merges them on the service's handler. play
 * replaces the player, attaches a Visualizer whose FFT frames go to the frame callback, and
 * reports to the PlaybackListener. While playing, a tick every 500 ms sends progress, and the end
 * of a song leads back to play or next according to the play mode.
 */
package com.ws.up.ui.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ws.utils.TaskPool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Plays the music found on the device for the music-light scene. Play modes: 0 = go through the
 * list, 1 = repeat one song, 2 = random. Started with the extra "scan_path" it scans that folder.
 */
public class MusicPlayService extends Service {
    private static final String TAG = MusicPlayService.class.getSimpleName();
    /**
     * Matched against the lower-cased file name; the first matching extension is cut off to form
     * the fallback title.
     */
    private static final String[] AUDIO = {".mp3", ".wav", ".ogg", ".m4a", ".aac", ".flac", ".amr"};

    /** Told about playback; called on the main thread. */
    public interface PlaybackListener {
        void onConnected();

        void updateProgress(int position, int duration);

        void onPlayStateChanged(boolean playing);

        void onPlayModeChanged(int mode);

        void onScanFinished();
    }

    /** Gets the spectrum of the sound being played or recorded. */
    public interface PlaybackCallback {
        void onAudioFrame(double[] magnitudes);
    }

    public class PlaybackBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this service, so other
     * classes can reach the running instance without binding.
     */
    private static MusicPlayService instance;

    private final IBinder binder = new PlaybackBinder();
    private final Handler handler = new Handler();
    private final List<SongInfo> songs = new ArrayList<>();
    private final Random random = new Random();
    private MediaPlayer player;
    private Visualizer visualizer;
    private PlaybackListener listener;
    private PlaybackCallback frameCallback;
    /**
     * -1 means no song has been chosen yet; next then starts at (−1 + 1) % size = 0.
     */
    private int current = -1;
    private int playMode = 0;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            // Reports only while playing and reschedules itself every 500 ms; once playback stops
            // the chain ends, and playStateChanged starts a new one.
            if (listener != null && isPlaying()) listener.updateProgress(getCurrentPosition(), getDuration());
            if (isPlaying()) handler.postDelayed(this, 500);
        }
    };

    /** The running service, or null. */
    public static MusicPlayService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start with the scan_path extra does anything. START_NOT_STICKY means the system
        // does not recreate the service after killing it.
        if (intent != null && intent.hasExtra("scan_path")) scanMusic(intent.getStringExtra("scan_path"));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Drops pending progress ticks and scan results before the player is released.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public void setListener(PlaybackListener l) {
        listener = l;
    }

    public void setListener(PlaybackCallback c) {
        frameCallback = c;
    }

    /** Adds the audio file, or those under the folder, in the background; the listener hears when done. */
    public void scanMusic(final String path) {
        TaskPool.DefTaskPool().PushTask(new Runnable() {
            @Override
            public void run() {
                final List<SongInfo> found = new ArrayList<>();
                // A null path scans the root of external storage.
                collect(new File(path == null ? Environment.getExternalStorageDirectory().getPath() : path), found, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Merged on the handler. A path already in songs is skipped, including one
                        // added earlier in the same batch.
                        for (SongInfo s : found) {
                            boolean known = false;
                            for (SongInfo k : songs) known |= k.path.equals(s.path);
                            if (!known) songs.add(s);
                        }
                        if (listener != null) listener.onScanFinished();
                    }
                });
            }
        });
    }

    private void collect(File dir, List<SongInfo> out, int depth) {
        File[] files = dir.isFile() ? new File[]{dir} : dir.listFiles();
        // A single file is treated as a one-entry folder. An unreadable folder (a null listing) or
        // a depth past 8 stops the descent.
        if (files == null || depth > 8) return;
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, out, depth + 1);
                continue;
            }
            String name = f.getName();
            for (String ext : AUDIO) {
                // The match ignores case: Song.MP3 matches .mp3 and gets the fallback title Song.
                if (name.toLowerCase(Locale.ROOT).endsWith(ext)) {
                    out.add(describe(f, name.substring(0, name.length() - ext.length())));
                    break;
                }
            }
        }
    }

    private static SongInfo describe(File f, String fallbackTitle) {
        String title = fallbackTitle, artist = "";
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(f.getPath());
            String t = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String a = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // The tag title replaces the file-name title only when it is present and non-empty; a
            // missing artist stays empty.
            if (t != null && !t.isEmpty()) title = t;
            if (a != null) artist = a;
        } catch (RuntimeException e) {
            // no tags
        } finally {
            // The retriever is released even when reading failed, and any failure in release is
            // ignored.
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
        return new SongInfo(title, artist, f.getPath());
    }

    public int getSongCount() {
        return songs.size();
    }

    public SongInfo getSong(int index) {
        // An index out of range gives null.
        return index >= 0 && index < songs.size() ? songs.get(index) : null;
    }

    public int getCurrentIndex() {
        return current;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int mode) {
        // The mode is stored as given; onSongEnd and next treat any value other than 1 and 2 like
        // 0.
        playMode = mode;
        if (listener != null) listener.onPlayModeChanged(mode);
    }

    public void play(int index) {
        // An index out of range leaves the current song playing.
        if (index < 0 || index >= songs.size()) return;
        // Clears the old song's flag, so only one SongInfo is marked as playing.
        if (current >= 0 && current < songs.size()) songs.get(current).playing = false;
        current = index;
        SongInfo song = songs.get(index);
        song.playing = true;
        // The old player and its visualizer are released before the new player is built.
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setDataSource(song.path);
            // The end of the song hands over to onSongEnd, which picks what plays next.
            player.setOnCompletionListener(mp -> onSongEnd());
            player.prepare();
            player.start();
            startVisualizer();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + song.path, e);
            releasePlayer();
        }
        playStateChanged();
    }

    private void onSongEnd() {
        // Mode 1 restarts the same song; any other mode moves on to next.
        if (playMode == 1) play(current);
        else next();
    }

    public void next() {
        if (songs.isEmpty()) return;
        // Mode 2 picks any index, possibly the current one again. Otherwise the index wraps: with
        // 5 songs, (4 + 1) % 5 = 0 follows index 4.
        play(playMode == 2 ? random.nextInt(songs.size()) : (current + 1) % songs.size());
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setPlaying(boolean playing) {
        if (player == null) {
            // With no player, resuming starts the current song, or the first one if none was
            // chosen; pausing does nothing.
            if (playing) play(Math.max(current, 0));
            return;
        }
        if (playing && !player.isPlaying()) player.start();
        if (!playing && player.isPlaying()) player.pause();
        playStateChanged();
    }

    private void playStateChanged() {
        // Removes any pending tick first, so only one tick chain runs.
        handler.removeCallbacks(progressTick);
        if (isPlaying()) handler.post(progressTick);
        if (listener != null) listener.onPlayStateChanged(isPlaying());
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }

    /** Position in the song, in ms. */
    public int getProgress() {
        return getCurrentPosition();
    }

    public void seekTo(int ms) {
        if (player != null) player.seekTo(ms);
    }

    /** Feeds the frame callback with the played sound's spectrum (needs the record permission). */
    private void startVisualizer() {
        try {
            visualizer = new Visualizer(player.getAudioSessionId());
            // Uses the smallest capture size the device supports.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int rate) {
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] fft, int rate) {
                    // Reads the callback once, so a setListener call in between cannot swap it
                    // during the frame.
                    PlaybackCallback c = frameCallback;
                    if (c == null) return;
                    // The bytes are taken as pairs, so n bytes give n/2 magnitudes. For example, a
                    // pair 3, 4 gives hypot 5 and 5 / 128 ≈ 0.039.
                    double[] mags = new double[fft.length / 2];
                    for (int i = 0; i < mags.length; i++) mags[i] = Math.hypot(fft[2 * i], fft[2 * i + 1]) / 128.0;
                    c.onAudioFrame(mags);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (Throwable t) {
            // Any failure leaves visualizer null, and playback continues without frames.
            visualizer = null;
        }
    }

    private void releasePlayer() {
        // The visualizer is released before the player whose audio session it was built on.
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }
}

/*
 * Stand-in for the maker's voice library (com.libiitech.LBTalking, "talk back": the game repeats what
 * the player says), a small working replacement written from its callers in com.fenvabex.BaseActivity.
 *
 * Recording: 16-bit mono PCM at 16 kHz with AudioRecord on a background thread, read in 50 ms buffers
 * (never faster than real time; a read of nothing ends the recording). A buffer whose mean absolute
 * sample is over SOUND_LEVEL is sound; each start of sound is reported with onTalkingPlayingBlowed.
 * startRecord keeps the recording (at most 30 s, then it stops by itself); with autoStopAndPlay it keeps
 * only from the buffer before the first sound, stops after 0.8 s of silence that follows sound (or at
 * 30 s) and plays the recording back at autoPlayVolume. startRecordForBlowCheck only reports sound and
 * keeps nothing. stopRecord ends either.
 * Playback: playLastRecord(volume) plays the last kept recording with AudioTrack at that volume,
 * resampled: sample rate = 16000 * tempo * rate * pitch of the last startRecord (clamped to
 * 4000..192000), so every factor above 1 makes the voice faster and higher (plain resampling cannot
 * change speed and pitch apart). onTalkingPlayingStarted when playback starts, onTalkingPlayingStoped
 * when it ends or stopPlaying stops it; stopPlaying(true) also forgets the last recording.
 * Starting a recording stops the playback. Callbacks run on the main thread.
 */
package com.libiitech;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class LBTalking {

    public interface Callback {
        void onTalkingPlayingStarted();

        void onTalkingPlayingStoped();

        void onTalkingPlayingBlowed();
    }

    private static final String TAG = "LBTalking";
    private static final int SAMPLE_RATE = 16000;
    private static final int BUFFER = SAMPLE_RATE / 20;
    private static final int SOUND_LEVEL = 1500;
    private static final int SILENCE_BUFFERS = 16;
    private static final int MAX_BYTES = 30 * SAMPLE_RATE * 2;

    private static LBTalking instance;

    private volatile Callback callback;
    private volatile Thread recorder;
    private volatile Thread player;
    private volatile byte[] lastRecord;
    private volatile float speed = 1f;

    public static synchronized LBTalking getInstance() {
        if (instance == null) {
            instance = new LBTalking();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void startRecord(float tempo, float rate, float pitch, boolean autoStopAndPlay, float autoPlayVolume) {
        speed = tempo * rate * pitch;
        record(true, autoStopAndPlay, autoPlayVolume);
    }

    public void startRecordForBlowCheck() {
        record(false, false, 0f);
    }

    public void stopRecord() {
        Thread t;
        synchronized (this) {
            t = recorder;
            recorder = null;
        }
        join(t);
    }

    public void playLastRecord(float volume) {
        stopPlaying(false);
        final byte[] pcm = lastRecord;
        if (pcm == null) {
            return;
        }
        final int rate = Math.max(4000, Math.min(192000, Math.round(SAMPLE_RATE * speed)));
        Thread t = new Thread(() -> play(pcm, rate, volume), "LBTalking-play");
        synchronized (this) {
            player = t;
        }
        t.start();
    }

    public void stopPlaying(boolean forgetRecord) {
        Thread t;
        synchronized (this) {
            t = player;
            player = null;
        }
        if (forgetRecord) {
            lastRecord = null;
        }
        join(t);
    }

    private void record(final boolean keep, final boolean auto, final float volume) {
        stopRecord();
        stopPlaying(false);
        Thread t = new Thread(() -> recordLoop(keep, auto, volume), "LBTalking-record");
        synchronized (this) {
            recorder = t;
        }
        t.start();
    }

    private void recordLoop(boolean keep, boolean auto, float volume) {
        Thread me = Thread.currentThread();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        boolean heard = false;
        AudioRecord rec = null;
        try {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, BUFFER * 4));
            if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "microphone not available");
                return;
            }
            rec.startRecording();
            short[] buf = new short[BUFFER];
            boolean loud = false;
            int quiet = 0;
            long samples = 0;
            long t0 = System.nanoTime();
            while (recorder == me) {
                int n = rec.read(buf, 0, BUFFER);
                if (n <= 0) {
                    break;
                }
                long sum = 0;
                for (int i = 0; i < n; i++) {
                    sum += Math.abs(buf[i]);
                }
                boolean now = sum / n > SOUND_LEVEL;
                if (now && !loud) {
                    post(2);
                }
                loud = now;
                heard |= now;
                quiet = now ? 0 : quiet + 1;
                if (keep) {
                    if (auto && !heard) {
                        pcm.reset();
                    }
                    for (int i = 0; i < n; i++) {
                        pcm.write(buf[i]);
                        pcm.write(buf[i] >> 8);
                    }
                    if (pcm.size() >= MAX_BYTES || (auto && heard && quiet >= SILENCE_BUFFERS)) {
                        break;
                    }
                }
                samples += n;
                long ahead = samples * 1000 / SAMPLE_RATE - (System.nanoTime() - t0) / 1000000;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (InterruptedException | RuntimeException e) {
            Log.e(TAG, "recording failed", e);
        } finally {
            if (rec != null) {
                if (rec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    rec.stop();
                }
                rec.release();
            }
        }
        if (keep && (heard || !auto) && pcm.size() > 0) {
            lastRecord = pcm.toByteArray();
        }
        boolean byItself;
        synchronized (this) {
            byItself = recorder == me;
            if (byItself) {
                recorder = null;
            }
        }
        if (byItself && auto && heard) {
            playLastRecord(volume);
        }
    }

    private void play(byte[] pcm, int rate, float volume) {
        Thread me = Thread.currentThread();
        AudioTrack track = null;
        boolean started = false;
        try {
            int min = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 8192), AudioTrack.MODE_STREAM);
            if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                Log.e(TAG, "audio output not available");
                return;
            }
            track.setVolume(volume);
            track.play();
            started = true;
            post(0);
            for (int off = 0; off < pcm.length && player == me; ) {
                int n = track.write(pcm, off, Math.min(8192, pcm.length - off));
                if (n <= 0) {
                    break;
                }
                off += n;
            }
            // let what was written finish playing
            int frames = pcm.length / 2;
            long end = System.nanoTime() / 1000000 + frames * 1000L / rate + 200;
            while (player == me && track.getPlaybackHeadPosition() < frames && System.nanoTime() / 1000000 < end) {
                Thread.sleep(20);
            }
        } catch (InterruptedException | RuntimeException e) {
            Log.e(TAG, "playback failed", e);
        } finally {
            if (track != null) {
                if (track.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    track.stop();
                }
                track.release();
            }
            synchronized (this) {
                if (player == me) {
                    player = null;
                }
            }
            if (started) {
                post(1);
            }
        }
    }

    private static void join(Thread t) {
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** 0 started, 1 stoped, 2 sound heard: on the main thread, to the callback set then. */
    private void post(final int what) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Callback c = callback;
            if (c == null) {
                return;
            }
            if (what == 0) {
                c.onTalkingPlayingStarted();
            } else if (what == 1) {
                c.onTalkingPlayingStoped();
            } else {
                c.onTalkingPlayingBlowed();
            }
        });
    }
}

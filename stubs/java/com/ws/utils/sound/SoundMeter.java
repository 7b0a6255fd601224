// Stand-in for the vendor's com.ws.utils.sound.SoundMeter (not served by any registry): measures the
// microphone's loudness. The level it reports is 0.5 at the baseline (the room's quiet level, learnt
// during the first second unless set) and rises by 1/60 per dB above it, within 0..1. Listeners are
// called on the meter's own thread.
package com.ws.utils.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class SoundMeter {
    public interface Listener {
        void onLevel(double level);

        void onPreviousLevel(double level);
    }

    private static final int RATE = 8000;
    private Listener listener;
    private volatile double baseline = 0;
    private volatile Thread worker;
    private double lastLevel = 0;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBaseline(int db) {
        baseline = db;
    }

    public double getBaseline() {
        return baseline;
    }

    public synchronized void start() {
        if (worker != null) return;
        worker = new Thread(this::measure, "SoundMeter");
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() {
        Thread t = worker;
        worker = null;
        if (t != null) t.interrupt();
    }

    private void measure() {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 800);
        AudioRecord rec;
        try {
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            rec.startRecording();
        } catch (RuntimeException e) {
            worker = null;
            return;
        }
        short[] buf = new short[size / 2];
        long learnUntil = baseline > 0 ? 0 : System.currentTimeMillis() + 1000;
        double learnSum = 0;
        int learnCount = 0;
        try {
            while (worker == Thread.currentThread()) {
                int n = rec.read(buf, 0, buf.length);
                if (n <= 0) {
                    Thread.sleep(100);
                    continue;
                }
                double sum = 0;
                for (int i = 0; i < n; i++) sum += (double) buf[i] * buf[i];
                double db = 20 * Math.log10(Math.max(1, Math.sqrt(sum / n)));
                if (System.currentTimeMillis() < learnUntil) {
                    learnSum += db;
                    learnCount++;
                    continue;
                }
                if (learnCount > 0) {
                    baseline = learnSum / learnCount;
                    learnCount = 0;
                }
                double level = Math.max(0, Math.min(1, 0.5 + (db - baseline) / 60));
                Listener l = listener;
                if (l != null) {
                    l.onPreviousLevel(lastLevel);
                    l.onLevel(level);
                }
                lastLevel = level;
            }
        } catch (InterruptedException e) {
            // stopped
        } finally {
            try {
                rec.stop();
            } catch (RuntimeException ignored) {
            }
            rec.release();
        }
    }
}

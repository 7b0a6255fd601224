/*
 * Each run reads up to one FFT window of 16-bit samples and scales them to the range -1 to 1. It
 * then transforms the window and passes half the magnitudes on.
 */
package com.ws.up.ui.frags.scene;

import android.media.AudioRecord;

import com.ws.up.ui.service.Complex;

/**
 * Every poll while recording: reads one FFT window from the microphone and hands the spectrum's
 * magnitudes to the analyzer's listener.
 */
class RecordPollTask implements Runnable {
    final MusicFragment.AudioAnalyzer analyzer;

    RecordPollTask(MusicFragment.AudioAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    public void run() {
        MusicFragment.AudioAnalyzer a = analyzer;
        // The poll does nothing while the analyzer is inactive or paused, has no listener, or the
        // recorder is not recording.
        if (!a.active || a.paused || a.listener == null
                || a.audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) return;
        int n = a.fftSize;
        short[] pcm = new short[n];
        int read = a.audioRecord.read(pcm, 0, n);
        if (read <= 0) return;
        Complex[] x = new Complex[n];
        // Samples past the number read are zero, so a short read still fills the whole window.
        for (int i = 0; i < n; i++) x[i] = new Complex(i < read ? pcm[i] / 32768.0 : 0, 0);
        // The spectrum is read back from x after this call, so the transform works in place.
        MusicFragment.AudioAnalyzer.fft(x, n);
        double[] mags = new double[n / 2];
        // Only the first n/2 bins are kept, e.g. 512 for a window of 1024. Scaling by 2/n makes a
        // full-scale sine give a peak near 1.
        for (int i = 0; i < mags.length; i++) mags[i] = x[i].abs() * 2 / n;
        a.listener.onAudioFrame(mags);
    }
}

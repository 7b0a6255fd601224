/*
 * Pulls PCM from the wrapped stream through a MediaCodec encoder and returns the encoded bytes.
 * read() alternates feedInput and drainOutput until a drained buffer has data or the codec reports
 * end of stream. Each such buffer replaces mOut, which read() then hands out over one or more
 * calls. close() stops and releases the codec, after which read() throws.
 */
package com.callator.smart360.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads 16-bit mono 8 kHz PCM from a stream and gives it back encoded as AMR-NB frames
 * (12.2 kbit/s), using the platform's AMR-NB encoder. The "#!AMR\n" file header is not included.
 */
public class AmrInputStream extends InputStream {

    private static final int SAMPLE_RATE = 8000;
    // one 20 ms frame of 16-bit samples
    private static final int FRAME_BYTES = 320;
    /**
     * Each dequeue waits at most 10 ms (10,000 µs). On a timeout the step is skipped and read()
     * simply loops again.
     */
    private static final long TIMEOUT_US = 10000;

    private InputStream mIn;
    private MediaCodec mCodec;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    private final byte[] mPcm = new byte[FRAME_BYTES];
    private byte[] mOut = new byte[64];
    /**
     * The range from mOutPos to mOutLen is the part of mOut not yet returned; when the two meet,
     * read() must drain another buffer.
     */
    private int mOutPos = 0;
    private int mOutLen = 0;
    private boolean mInputDone = false;
    private boolean mOutputDone = false;

    public AmrInputStream(InputStream in) {
        mIn = in;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_NB, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
            mCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_NB);
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mCodec.start();
        } catch (IOException e) {
            throw new IllegalStateException("No AMR-NB encoder.", e);
        }
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        // Returns the byte as 0..255 so that a byte of 0xFF is not mistaken for the -1
        // end-of-stream value.
        return read(b, 0, 1) == 1 ? (b[0] & 0xff) : -1;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int offset, int length) throws IOException {
        if (mCodec == null) {
            throw new IOException("AmrInputStream is closed.");
        }
        while (mOutPos >= mOutLen) {
            if (mOutputDone) {
                return -1;
            }
            feedInput();
            drainOutput();
        }
        int n = Math.min(length, mOutLen - mOutPos);
        System.arraycopy(mOut, mOutPos, b, offset, n);
        mOutPos += n;
        return n;
    }

    private void feedInput() throws IOException {
        if (mInputDone) {
            return;
        }
        // With no free input buffer within the timeout, no PCM is read on this pass.
        int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        int size = 0;
        // Fills a whole frame unless the source ends; a short final frame, e.g. 100 bytes, is
        // queued with size 100.
        while (size < FRAME_BYTES) {
            int n = mIn.read(mPcm, size, FRAME_BYTES - size);
            if (n < 0) {
                break;
            }
            size += n;
        }
        // Only a read that got no bytes at all marks the end of input; the codec then flushes and
        // later emits an end-of-stream output buffer.
        if (size == 0) {
            mInputDone = true;
            mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        ByteBuffer buffer = mCodec.getInputBuffers()[index];
        buffer.clear();
        buffer.put(mPcm, 0, size);
        mCodec.queueInputBuffer(index, 0, size, 0, 0);
    }

    private void drainOutput() {
        int index = mCodec.dequeueOutputBuffer(mInfo, TIMEOUT_US);
        if (index < 0) {
            return;
        }
        // Codec-config and empty buffers carry no frames, so they leave mOut untouched but are
        // still released.
        if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mInfo.size > 0) {
            ByteBuffer buffer = mCodec.getOutputBuffers()[index];
            if (mOut.length < mInfo.size) {
                mOut = new byte[mInfo.size];
            }
            buffer.position(mInfo.offset);
            buffer.get(mOut, 0, mInfo.size);
            mOutPos = 0;
            mOutLen = mInfo.size;
        }
        mCodec.releaseOutputBuffer(index, false);
        // After the end-of-stream buffer, the next read() that finds mOut exhausted returns -1.
        if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mOutputDone = true;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            if (mIn != null) {
                mIn.close();
            }
        } finally {
            mIn = null;
            if (mCodec != null) {
                mCodec.stop();
                mCodec.release();
                mCodec = null;
            }
        }
    }
}

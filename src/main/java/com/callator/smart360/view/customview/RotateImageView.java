/*
 * Circular cover image that, once a bitmap is set, draws it centre-cropped into a circle at the
 * current angle mDegree. startRound begins a self-reposting task that adds half a degree every 16
 * ms and redraws, and pauseRound stops it while keeping the angle. Detaching from the window stops
 * the task and attaching restarts it, without changing mRotating.
 */
package com.callator.smart360.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形专辑封面，播放时匀速旋转，暂停时停在当前角度。
 */
public class RotateImageView extends ImageView {
    /** 每帧旋转的角度 */
    private static final float DEGREE_PER_FRAME = 0.5f;
    /**
     * At 0.5 degrees per 16 ms frame, a full turn takes 720 frames, about 11.5 seconds.
     */
    private static final long FRAME_DELAY = 16;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private Bitmap mBitmap;
    private float mDegree = 0;
    private boolean mRotating = false;

    private final Runnable mRotateTask = new Runnable() {
        @Override
        public void run() {
            if (!mRotating) {
                return;
            }
            // The modulo keeps the angle between 0 and 360 however long it spins.
            mDegree = (mDegree + DEGREE_PER_FRAME) % 360;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mPaint.setShader(bitmap == null ? null
                : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        invalidate();
    }

    public void startRound() {
        // This guard stops a second chain from being posted, which would double the speed.
        if (!mRotating) {
            mRotating = true;
            removeCallbacks(mRotateTask);
            post(mRotateTask);
        }
    }

    public void pauseRound() {
        mRotating = false;
        removeCallbacks(mRotateTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops frames while off screen; mRotating is kept so that reattaching resumes the spin.
        removeCallbacks(mRotateTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRotating) {
            post(mRotateTask);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without a bitmap it falls back to ImageView's own drawing.
        if (mBitmap == null) {
            super.onDraw(canvas);
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The shorter side spans the diameter. Rotation is applied last, about the view centre, so
        // the crop spins in place.
        float scale = size / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
        mMatrix.postRotate(mDegree, cx, cy);
        // The shader is never null here, since setBitmap installs one whenever the bitmap is
        // non-null.
        mPaint.getShader().setLocalMatrix(mMatrix);
        canvas.drawCircle(cx, cy, size / 2f, mPaint);
    }
}

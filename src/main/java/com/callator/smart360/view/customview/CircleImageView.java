/*
 * Image view that draws its drawable as a centre-cropped circle inside the padded area, optionally
 * ringed by an inner border and an outer border2. onDraw turns the drawable into a bitmap through
 * getBitmap and scales it with a BitmapShader so its shorter side spans the image circle. It then
 * strokes each ring whose width is above zero. Border widths and colours come only from XML
 * attributes, defaulting to 0 and white.
 */
package com.callator.smart360.view.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briroto.R;

/**
 * 圆形头像：图片居中裁剪成圆形，外围可画两圈边框（border在内，border2在外）。
 */
public class CircleImageView extends ImageView {
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private int mBorderColor = Color.WHITE;
    private int mBorderWidth = 0;
    private int mBorder2Color = Color.WHITE;
    private int mBorder2Width = 0;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
            mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
            mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
            mBorder2Width = a.getDimensionPixelSize(R.styleable.CircleImageView_border2_width, 0);
            mBorder2Color = a.getColor(R.styleable.CircleImageView_border2_color, Color.WHITE);
            a.recycle();
        }
        // Both rings share this stroking paint; colour and width are set just before each ring is
        // drawn.
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The radii nest from the outside in. For a 100-pixel square with border 4 and border2 2,
        // outer is 50 and imageRadius is 44. The inner ring's stroke, centred at 46, covers 44 to
        // 48, and the outer ring's stroke, centred at 49, covers 48 to 50.
        float outer = Math.min(width, height) / 2f;
        float imageRadius = outer - mBorderWidth - mBorder2Width;
        // When the borders take up the whole radius, the image is skipped but the rings are still
        // drawn.
        if (bitmap != null && imageRadius > 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Scaling by the shorter side crops the longer one. A 200x100 bitmap with imageRadius
            // 44 gets scale 0.88 and becomes 176x88. It is then translated so its centre lands on
            // the circle's centre.
            float scale = 2 * imageRadius / Math.min(bitmap.getWidth(), bitmap.getHeight());
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(mShaderMatrix);
            mBitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
        }
        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            canvas.drawCircle(cx, cy, imageRadius + mBorderWidth / 2f, mBorderPaint);
        }
        if (mBorder2Width > 0) {
            mBorderPaint.setColor(mBorder2Color);
            mBorderPaint.setStrokeWidth(mBorder2Width);
            canvas.drawCircle(cx, cy, outer - mBorder2Width / 2f, mBorderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no usable intrinsic size are rendered at the view's size, and never below
        // 1x1, because createBitmap rejects zero sizes.
        int w = Math.max(1, drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}

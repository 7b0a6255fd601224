/*
 * Holds an on/off state of 0 or 1 and draws it as a track with a thumb at the left (off) or right
 * (on) end. A click flips the state and notifies the listener; the public setState changes it
 * silently, so code that mirrors outside state causes no callback. The track is painted in onColor
 * or offColor only when no background drawable is set.
 */
package com.ws.up.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ws.up.R;

/**
 * A tap-to-toggle switch (0 = off, 1 = on) styled by the CustomSwitch attributes: background and
 * thumb drawables, on and off colours.
 */
public class CustomSwitch extends View {
    public interface OnStateChangedListener {
        void onStateChanged(int nOnOff);
    }

    private OnStateChangedListener listener;
    private int state = 0;
    private int onColor = 0xFF4CD964;
    private int offColor = 0xFFCCCCCC;
    private Drawable thumb;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CustomSwitch(Context context) {
        this(context, null);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSwitch);
            onColor = a.getColor(R.styleable.CustomSwitch_cs_onColor, onColor);
            offColor = a.getColor(R.styleable.CustomSwitch_cs_offColor, offColor);
            Drawable bg = a.getDrawable(R.styleable.CustomSwitch_cs_bgRes);
            if (bg != null) setBackground(bg);
            thumb = a.getDrawable(R.styleable.CustomSwitch_cs_thumbRes);
            a.recycle();
        }
        setClickable(true);
        // 1 - state flips between 0 and 1, which holds because setState keeps the state to those
        // two values.
        setOnClickListener(v -> setState(1 - state, true));
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        listener = l;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        setState(state, false);
    }

    private void setState(int state, boolean notify) {
        // Any non-zero value counts as on; setState(5) stores 1.
        this.state = state == 0 ? 0 : 1;
        invalidate();
        if (notify && listener != null) listener.onStateChanged(this.state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Asks for 52 x 28 dp, which resolveSize keeps unless the parent fixes or caps the size.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        if (getBackground() == null) {
            paint.setColor(state == 1 ? onColor : offColor);
            rect.set(0, 0, w, h);
            canvas.drawRoundRect(rect, r, r, paint);
        }
        // The thumb's centre sits r from an end so that a circle of radius r just fits; for a 104
        // x 56 view it is at x = 76 when on and 28 when off.
        float x = state == 1 ? w - r : r;
        if (thumb != null) {
            thumb.setBounds((int) (x - r), 0, (int) (x + r), (int) h);
            thumb.draw(canvas);
        } else {
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(x, r, r - 3, paint);
        }
    }
}

package com.ws.up.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An on/off switch whose change is confirmed by its owner. A tap on an ON switch moves it to
 * OFF_REQUESTED, on an OFF switch to ON_REQUESTED, and tells the listeners. The owner then sets ON or
 * OFF (or the old state back). Taps while a request is pending are ignored. setState may be called
 * from any thread.
 */
public class SimpleSwitch extends View {
    public static final int ON_REQUESTED = 0, ON = 1, OFF_REQUESTED = 2, OFF = 3;

    /** Both callbacks do nothing unless overridden. */
    public static class SwitchStateListener {
        public void onSwitchChanged(int mode, int prevMode, SimpleSwitch sw) {
        }

        public void onSwitchAction(int action, int origStatus, SimpleSwitch sw) {
        }
    }

    public final List<SwitchStateListener> listeners = new CopyOnWriteArrayList<>();
    public final List<SwitchStateListener> stateListeners = listeners;

    private volatile int state = OFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SimpleSwitch(Context context) {
        this(context, null);
    }

    public SimpleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    private void toggle() {
        int prev = state;
        if (prev != ON && prev != OFF) return;
        int next = prev == ON ? OFF_REQUESTED : ON_REQUESTED;
        setState(next);
        for (SwitchStateListener l : listeners) {
            l.onSwitchChanged(next, prev, this);
            l.onSwitchAction(next, prev, this);
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        postInvalidate();
    }

    public void setMode(int mode) {
        setState(mode);
    }

    public int getMode() {
        return state;
    }

    public boolean isOn() {
        return state == ON || state == ON_REQUESTED;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        int s = state;
        paint.setColor(s == ON ? 0xFF4CD964 : s == OFF ? 0xFFCCCCCC : 0xFFFFB400);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        float x = s == ON || s == ON_REQUESTED ? w - r : r;
        canvas.drawCircle(x, r, r - 3, paint);
    }
}

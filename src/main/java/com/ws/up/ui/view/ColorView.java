/*
 * Draws a hue ring, a 20-cell brightness bar and two knobs, and turns touches into a new angle or
 * linePercent. After each accepted touch it redraws, passes the colour to the listener and runs
 * onChange. SimpleColorPicker reads and writes angle, linePercent and mode directly and uses
 * onChange to fire its own event.
 */
package com.ws.up.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the ring picks the hue (an angle), the bar across the middle picks the brightness
 * (a percentage). Mode 0 shows colours, mode 1 only greys.
 */
public class ColorView extends View {
    public interface Listener {
        void recv(int color, boolean vibrate);
    }

    private Listener listener;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float angle = 0;
    float linePercent = 1;
    int mode = 0;
    Runnable onChange;

    public ColorView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{angle, mode == 0 ? 1f : 0f, linePercent});
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int[] colors = new int[7];
        // The seven stops sit at 0, 60, ..., 300 and (6*60)%360 = 0 degrees, so the gradient ends
        // on the red it starts with and the ring has no seam.
        for (int i = 0; i < 7; i++) colors[i] = Color.HSVToColor(new float[]{(i * 60) % 360, 1f, 1f});
        ring.setShader(new SweepGradient(w / 2f, h / 2f, colors, null));
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        ring.setStrokeWidth(r * 0.2f);
        canvas.drawCircle(cx, cy, r * 0.9f, ring);
        float half = r * 0.55f;
        // Cell i has brightness i/19, so the first cell is black and the last is full brightness;
        // the 20 cells split the bar width of 1.1 r evenly.
        for (int i = 0; i < 20; i++) {
            paint.setColor(Color.HSVToColor(new float[]{angle, mode == 0 ? 1f : 0f, i / 19f}));
            canvas.drawRect(cx - half + 2 * half * i / 20, cy - r * 0.1f, cx - half + 2 * half * (i + 1) / 20, cy + r * 0.1f, paint);
        }
        paint.setColor(getColor());
        canvas.drawCircle(cx - half + 2 * half * linePercent, cy, r * 0.14f, paint);
        double a = Math.toRadians(angle);
        paint.setColor(Color.WHITE);
        canvas.drawCircle((float) (cx + r * 0.9f * Math.cos(a)), (float) (cy + r * 0.9f * Math.sin(a)), r * 0.08f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float dx = e.getX() - getWidth() / 2f, dy = e.getY() - getHeight() / 2f, r = radius();
        double dist = Math.hypot(dx, dy);
        if (dist >= r * 0.7f) {
            // atan2 gives -180..180; adding 360 before the modulo maps, for example, a touch
            // straight above the centre (-90) to 270.
            angle = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        } else if (Math.abs(dy) < r * 0.25f) {
            // This is the inverse of the knob placement: dx = -0.55 r gives 0, dx = 0 gives 0.5,
            // and touches past either end clamp to 0 or 1.
            linePercent = Math.max(0f, Math.min(1f, (dx + r * 0.55f) / (r * 1.1f)));
        } else {
            // Returning true still claims the gesture, so a finger that starts here and slides
            // onto the ring or bar keeps working.
            return true;
        }
        invalidate();
        // vibrate is true only for the first contact, not for moves.
        if (listener != null) listener.recv(getColor(), e.getAction() == MotionEvent.ACTION_DOWN);
        if (onChange != null) onChange.run();
        return true;
    }
}

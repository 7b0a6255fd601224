// Stand-in for the vendor's com.ws.utils.sound.DialView (not served by any registry): a half-circle
// dial whose needle shows an angle of 0..180 degrees.
package com.ws.utils.sound;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DialView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile double angle;

    public DialView(Context context) {
        this(context, null);
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6f);
        paint.setColor(0xFFFF7E00);
    }

    /** Any thread; clamped to 0..180. */
    public void setAngle(double degrees) {
        angle = Math.max(0, Math.min(180, degrees));
        postInvalidate();
    }

    public double getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight();
        float r = Math.min(cx, cy) * 0.9f;
        double a = Math.toRadians(180 - angle);
        canvas.drawLine(cx, cy, (float) (cx + r * Math.cos(a)), (float) (cy - r * Math.sin(a)), paint);
    }
}

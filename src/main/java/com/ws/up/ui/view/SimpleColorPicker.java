/*
 * Fills itself with one ColorView and converts between its degrees-and-fraction state and
 * Util.UIColor, whose hue is a fraction of a turn. Each accepted touch on the wheel runs onChange,
 * which fires colorEvent with the current colour. setColor and setMode only redraw and fire
 * nothing.
 */
package com.ws.up.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ws.utils.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A colour picker made of a ColorView. colorEvent tells its listeners each colour picked.
 */
public class SimpleColorPicker extends FrameLayout {
    public interface OnColorListener {
        void onColor(Util.UIColor color);
    }

    /** The listeners of the picked colour. */
    public static class ColorEvent {
        /**
         * A copy-on-write list lets a listener add or remove listeners while fire is iterating.
         */
        private final List<OnColorListener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(OnColorListener l) {
            listeners.add(l);
        }

        public void removeListener(OnColorListener l) {
            listeners.remove(l);
        }

        void fire(Util.UIColor c) {
            for (OnColorListener l : listeners) l.onColor(c);
        }
    }

    public final ColorView colorView;
    public final ColorEvent colorEvent = new ColorEvent();

    public SimpleColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        colorView = new ColorView(context);
        colorView.onChange = () -> colorEvent.fire(getColor());
        addView(colorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 0 = colours, 1 = greys. */
    public void setMode(int mode) {
        colorView.mode = mode;
        colorView.invalidate();
    }

    /** The hue, in degrees 0..360. */
    public double getAngel() {
        // Degrees, unlike the hue fraction that getColor returns.
        return colorView.angle;
    }

    /** The brightness, 0..1. */
    public double getLinePercent() {
        return colorView.linePercent;
    }

    /** Puts the wheel at the colour's hue and brightness. */
    public void setColor(Util.UIColor c) {
        // A hue of 0.5 becomes 180 degrees.
        colorView.angle = (float) (c.getHue() * 360);
        colorView.linePercent = (float) c.getBrightness();
        colorView.invalidate();
    }

    public Util.UIColor getColor() {
        // The reverse of setColor, so 90 degrees gives hue 0.25; saturation is 1 in colour mode
        // and 0 otherwise, as in ColorView.getColor.
        return new Util.UIColor(colorView.angle / 360.0, colorView.mode == 0 ? 1 : 0, colorView.linePercent);
    }
}

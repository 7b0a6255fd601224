// Stand-in for the vendor's com.ws.utils.Util (not served by any registry): the HSV colour type the
// lighting code passes around, and a simple rate limiter.
package com.ws.utils;

import android.graphics.Color;

import java.io.Serializable;

public class Util {

    /** A colour as hue, saturation and brightness, each 0..1. */
    public static class UIColor implements Serializable {
        private final double hue;
        private final double saturation;
        private final double brightness;

        public UIColor(double hue, double saturation, double brightness) {
            this.hue = hue - Math.floor(hue);
            this.saturation = clamp(saturation);
            this.brightness = clamp(brightness);
        }

        private static double clamp(double v) {
            return v < 0 ? 0 : (v > 1 ? 1 : v);
        }

        public double getHue() {
            return hue;
        }

        public double getSaturation() {
            return saturation;
        }

        public double getBrightness() {
            return brightness;
        }

        public int toArgb() {
            return Color.HSVToColor(new float[]{(float) (hue * 360), (float) saturation, (float) brightness});
        }

        @Override
        public String toString() {
            return String.format("UIColor(%.3f, %.3f, %.3f)", hue, saturation, brightness);
        }
    }

    /** allow() is true at most once per interval. */
    public static class Throttle {
        private final long intervalMs;
        private long last = 0;

        public Throttle(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        public synchronized boolean allow() {
            long now = System.currentTimeMillis();
            if (now - last >= intervalMs) {
                last = now;
                return true;
            }
            return false;
        }
    }
}

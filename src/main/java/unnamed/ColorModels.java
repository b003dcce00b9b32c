package unnamed;

import android.graphics.Color;

/**
 * Colour models of the light control.
 */
public class ColorModels {

    /** An opaque colour made from hue (degrees), saturation and value (0-1). */
    public static class RgbColor {
        public final int color;

        public RgbColor(float hue, float saturation, float value) {
            color = Color.HSVToColor(new float[]{hue, saturation, value});
        }

        /** Opaque ARGB. */
        public int toColor() {
            return color;
        }

        @Override
        public String toString() {
            return String.format("#%06X", color & 0xFFFFFF);
        }
    }
}

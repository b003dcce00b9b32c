package unnamed;

/**
 * Colour models of the light control.
 */
public class ColorModels {

    /** An opaque RGB colour, each channel 0-255. */
    public static class RgbColor {
        public final int red;
        public final int green;
        public final int blue;

        /**
         * From hue (degrees, wrapped into 0-360), saturation and value (0-1, clamped), e.g.
         * (120, 1, 1) gives pure green.
         */
        public RgbColor(float hue, float saturation, float value) {
            float h = ((hue % 360f) + 360f) % 360f / 60f;
            float s = Math.max(0f, Math.min(1f, saturation));
            float v = Math.max(0f, Math.min(1f, value));
            int sector = (int) h % 6;
            float f = h - (int) h;
            float p = v * (1 - s);
            float q = v * (1 - s * f);
            float t = v * (1 - s * (1 - f));
            float r, g, b;
            switch (sector) {
                case 0: r = v; g = t; b = p; break;
                case 1: r = q; g = v; b = p; break;
                case 2: r = p; g = v; b = t; break;
                case 3: r = p; g = q; b = v; break;
                case 4: r = t; g = p; b = v; break;
                default: r = v; g = p; b = q; break;
            }
            red = Math.round(r * 255);
            green = Math.round(g * 255);
            blue = Math.round(b * 255);
        }

        /** Opaque ARGB. */
        public int toColor() {
            return 0xFF000000 | (red << 16) | (green << 8) | blue;
        }

        @Override
        public String toString() {
            return "RgbColor(" + red + ", " + green + ", " + blue + ")";
        }
    }
}

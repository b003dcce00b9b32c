package unnamed;

/**
 * Mixing of two ARGB colours.
 */
public class ColorBlend {

    /**
     * Each channel as ratio of the first colour plus (1 - ratio) of the second, ratio clamped to
     * 0-1; e.g. ratio 1 gives the first colour and 0 the second.
     */
    public static int blend(int first, int second, float ratio) {
        float r = Math.max(0f, Math.min(1f, ratio));
        int color = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (first >>> shift) & 0xFF;
            int b = (second >>> shift) & 0xFF;
            color |= Math.round(a * r + b * (1 - r)) << shift;
        }
        return color;
    }
}

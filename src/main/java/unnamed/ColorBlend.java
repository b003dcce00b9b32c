package unnamed;

import androidx.core.graphics.ColorUtils;

/**
 * Mixing of two ARGB colours.
 */
public class ColorBlend {

    /** ratio of the first colour plus (1 - ratio) of the second: ratio 1 gives the first colour. */
    public static int blend(int first, int second, float ratio) {
        return ColorUtils.blendARGB(second, first, ratio);
    }
}

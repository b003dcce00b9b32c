package unnamed;

/**
 * Turns the loudness of the microphone (log10 of the mean spectrum magnitude) into a colour: from
 * blue at the sending threshold of 2.5 through green and yellow to red at 4.5 and above.
 */
public class ColorMapper {
    public static final double QUIET = 2.5;
    public static final double LOUD = 4.5;

    public ColorModels.RgbColor map(double logDb) {
        double level = (logDb - QUIET) / (LOUD - QUIET);
        if (!(level > 0)) {
            level = 0;
        } else if (level > 1) {
            level = 1;
        }
        return new ColorModels.RgbColor((float) (240 * (1 - level)), 1f, 1f);
    }
}

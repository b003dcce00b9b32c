package unnamed;

/**
 * Names of intent extras shared between screens.
 */
public class IntentKeys {
    /** A boolean flag extra; PowerSwitchFragment sets it when it opens the alarm page. */
    public static final String EXTRA_FLAG = "extra_flag";
}

/*
 * Builds a parameter set with chained setters; each stores one integer under a fixed key through
 * the inherited put and returns the same instance.
 */
package unnamed;

public final class LightParams extends ParamsBase {
    public static LightParams create() {
        return new LightParams();
    }

    public LightParams setAutoRefreshNotificationDelay(int delayMillis) {
        put("com.telink.bluetooth.light.PARAM_AUTO_REFRESH_NOTIFICATION_DELAY", delayMillis);
        return this;
    }

    public LightParams setAutoRefreshNotificationRepeat(int repeat) {
        put("com.telink.bluetooth.light.PARAM_AUTO_REFRESH_NOTIFICATION_REPEAT", repeat);
        return this;
    }


}

/*
 * Checks that LightParams setters return the same instance for chaining and store the delay and
 * repeat values under their full string keys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LightParamsTest {

  @Test
  public void storesDelayAndRepeatUnderTheirKeys() {
    LightParams params = LightParams.create();

    assertSame(params, params.setAutoRefreshNotificationDelay(150).setAutoRefreshNotificationRepeat(4));
    assertEquals(150, params.get("com.telink.bluetooth.light.PARAM_AUTO_REFRESH_NOTIFICATION_DELAY"));
    assertEquals(4, params.get("com.telink.bluetooth.light.PARAM_AUTO_REFRESH_NOTIFICATION_REPEAT"));
  }
}

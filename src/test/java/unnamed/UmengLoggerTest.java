/*
 * Checks that UmengLogger hands each call to UmengAgent, in order, with its arguments and the
 * context it holds. getInstance keeps the first non-null context it is given. appContext and
 * UmengAgent.calls are static, so reset clears both before every test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UmengLoggerTest {

  @Before
  public void reset() {
    // Static state would otherwise carry over from the previous test.
    UmengLogger.appContext = null;
    UmengAgent.calls.clear();
  }

  @Test
  public void callsReachTheAgentWithTheGivenContext() {
    Context app = RuntimeEnvironment.getApplication();
    UmengLogger logger = UmengLogger.getInstance(app);

    logger.workEvent("launch", 3);
    logger.removeCacheData("old");
    // setupReportData returns null, and still reaches the agent.
    assertNull(logger.setupReportData(1024L));

    assertEquals(3, UmengAgent.calls.size());
    assertEquals("workEvent", UmengAgent.calls.get(0).method);
    assertArrayEquals(new Object[] {"launch", 3}, UmengAgent.calls.get(0).args);
    assertEquals("removeCacheData", UmengAgent.calls.get(1).method);
    assertEquals("setupReportData", UmengAgent.calls.get(2).method);
    for (UmengAgent.Call call : UmengAgent.calls) {
      assertSame(app, call.context);
    }
  }

  @Test
  public void keepsFirstNonNullContextOnly() {
    Context app = RuntimeEnvironment.getApplication();
    Context other = new ContextWrapper(app) {
      @Override
      public Context getApplicationContext() {
        return this;
      }
    };

    // With no context held yet, the call still reaches the agent, with a null context.
    UmengLogger.getInstance(null).workEvent("before", 1);
    UmengLogger.getInstance(app);
    UmengLogger.getInstance(other).workEvent("after", 2);

    assertNull(UmengAgent.calls.get(0).context);
    // The later context is ignored; the first non-null one, app, is kept.
    assertSame(app, UmengAgent.calls.get(1).context);
  }
}

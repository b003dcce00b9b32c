/*
 * Checks that NamedRunnable builds a name from a format string and arguments and sets it as the
 * thread name only while execute runs. The old name must be restored afterwards, even when execute
 * throws, and that exception must still reach the caller.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NamedRunnableTest {

  @Test
  public void namesThreadWhileExecuteRunsThenRestoresIt() {
    final String[] seen = new String[1];
    String old = Thread.currentThread().getName();

    // "Mesh %s %d" with "sync" and 3 formats to "Mesh sync 3".
    new NamedRunnable("Mesh %s %d", "sync", 3) {
      @Override
      public void execute() {
        seen[0] = Thread.currentThread().getName();
      }
    }.run();

    assertEquals("Mesh sync 3", seen[0]);
    assertEquals(old, Thread.currentThread().getName());
  }

  @Test
  public void restoresOldNameAfterExecuteThrows() {
    String old = Thread.currentThread().getName();
    NamedRunnable failing = new NamedRunnable("failing") {
      @Override
      public void execute() {
        throw new IllegalStateException("boom");
      }
    };

    try {
      failing.run();
      fail("the exception must reach the caller");
    } catch (IllegalStateException expected) {
      assertEquals("boom", expected.getMessage());
    }
    assertEquals(old, Thread.currentThread().getName());
  }
}

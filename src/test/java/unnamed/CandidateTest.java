/*
 * Pins Candidate's equality: it compares the items and the final boolean, ignores the middle
 * number, and must keep its items after the caller's list is cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.oned.rss.DataCharacter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class CandidateTest {

  private static List<PatternElement> items() {
    List<PatternElement> items = new ArrayList<>();
    items.add(new PatternElement(new DataCharacter(7, 3), null, null));
    return items;
  }

  @Test
  public void equalityKeepsIsLastAndSameItemsIgnoresIt() {
    List<PatternElement> items = items();
    Candidate last = new Candidate(items, 1, true);
    // Clearing the caller's list here must not empty the candidate, or every check below fails.
    items.clear();

    assertEquals(new Candidate(items(), 2, true), last);
    assertEquals(new Candidate(items(), 2, true).hashCode(), last.hashCode());
    assertNotEquals(new Candidate(items(), 1, false), last);
    assertTrue(last.sameItems(items()));
  }
}

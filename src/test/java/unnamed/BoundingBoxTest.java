/*
 * Checks BoundingBox on a 100 by 50 image: one-sided boxes, merging, row growth clamped to the
 * image edges, and refusal of a side with a top but no bottom.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import org.junit.Test;

public class BoundingBoxTest {

  private final BitMatrix image = new BitMatrix(100, 50);

  @Test
  public void mergesSidesAndAddsMissingRowsClampedToTheImage() throws NotFoundException {
    BoundingBox left = new BoundingBox(image, new ResultPoint(10, 10), new ResultPoint(12, 40), null, null);
    BoundingBox right = new BoundingBox(image, null, null, new ResultPoint(80, 8), new ResultPoint(82, 38));
    // A missing right side is put at the image's last column, x = 99 for a width of 100.
    assertEquals(99, (int) left.getTopRight().getX());

    BoundingBox merged = BoundingBox.merge(left, right);
    assertEquals(10, merged.getMinX());
    assertEquals(82, merged.getMaxX());
    assertEquals(8, merged.getMinY());
    assertEquals(40, merged.getMaxY());
    assertSame(left, BoundingBox.merge(left, null));
    assertNull(BoundingBox.merge(null, null));

    // Only the left side grows: top y 10 - 15 = -5 clamps to 0, and bottom y 40 + 20 = 60 clamps
    // to 49; the right corners stay.
    BoundingBox grown = merged.addMissingRows(15, 20, true);
    assertEquals(new ResultPoint(10, 0), grown.getTopLeft());
    assertEquals(new ResultPoint(12, 49), grown.getBottomLeft());
    assertEquals(new ResultPoint(80, 8), grown.getTopRight());
    // The source box keeps its corner, so addMissingRows returns a new box.
    assertEquals(new ResultPoint(10, 10), merged.getTopLeft());
  }

  @Test(expected = NotFoundException.class)
  public void rejectsASideWithATopButNoBottom() throws NotFoundException {
    new BoundingBox(image, new ResultPoint(1, 1), null, null, new ResultPoint(9, 9));
  }
}

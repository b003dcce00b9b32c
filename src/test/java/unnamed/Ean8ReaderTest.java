package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN8Writer;
import org.junit.Test;

public class Ean8ReaderTest {

  @Test
  public void decodesTheMiddleOfARowDrawnByZxing() throws Exception {
    // 85 modules with margins at 3 pixels each.
    BitMatrix matrix = new EAN8Writer().encode("96385074", BarcodeFormat.EAN_8, 255, 1);
    BitArray row = matrix.getRow(0, null);
    int start = row.getNextSet(0);
    StringBuilder result = new StringBuilder();

    int end = new Ean8Reader().decodeMiddle(row, new int[] {start, start + 3 * 3}, result);

    assertEquals("96385074", result.toString());
    // Start guard, four digits, middle guard, four digits: 3 + 28 + 5 + 28 modules.
    assertEquals(start + 64 * 3, end);
  }
}

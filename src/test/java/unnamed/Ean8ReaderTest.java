package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.NotFoundException;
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

  @Test
  public void refusesADigitDrawnInGCode() throws Exception {
    BitMatrix matrix = new EAN8Writer().encode("96385074", BarcodeFormat.EAN_8, 255, 1);
    BitArray row = matrix.getRow(0, null);
    int start = row.getNextSet(0);
    // The second digit, 6, redrawn in G code as an EAN-13 left half draws it: space 4, bar 1,
    // space 1, bar 1.
    String g6 = "0000101";
    for (int i = 0; i < 21; i++) {
      if (row.get(start + 30 + i) != (g6.charAt(i / 3) == '1')) {
        row.flip(start + 30 + i);
      }
    }
    StringBuilder result = new StringBuilder();
    try {
      new Ean8Reader().decodeMiddle(row, new int[] {start, start + 3 * 3}, result);
      fail("decoded " + result);
    } catch (NotFoundException expected) {
    }
  }
}

/*
 * Decodes the middle of an EAN-8 row: four digits, the middle guard, then four more digits. Each
 * digit is appended to result as a character, and the method returns the row offset after the last
 * digit.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import java.util.Arrays;

public final class Ean8Reader extends UpcEanReader {

  /**
   * Reused by every decodeMiddle call on this instance and cleared at its start, so one instance
   * should not decode two rows at once.
   */
  public final int[] decodeMiddleCounters = new int[4];

  /**
   * EAN-8 draws every digit in L code (the right half in its complement, which has the same
   * runs), so only the first ten patterns, digits 0-9, are matched.
   */
  private static final int[][] L_PATTERNS = Arrays.copyOf(L_AND_G_PATTERNS, 10);

  @Override
  public int decodeMiddle(BitArray row,
                             int[] startRange,
                             StringBuilder result) 
      throws NotFoundException {
    int[] counters = decodeMiddleCounters;
    counters[0] = 0;
    counters[1] = 0;
    counters[2] = 0;
    counters[3] = 0;
    int end = row.getSize();
    // Digits start where the start guard ended.
    int rowOffset = startRange[1];

    // The loop stops early if the row runs out, so fewer than four digits may be appended.
    for (int x = 0; x < 4 && rowOffset < end; x++) {
      int bestMatch = decodeDigit(row, counters, rowOffset, L_PATTERNS);
      // The digit index becomes a character, for example '0' + 7 gives '7'.
      result.append((char) ('0' + bestMatch));
      // Steps past the digit by the total width of the four runs in counters.
      for (int counter : counters) {
        rowOffset += counter;
      }
    }

    int[] middleRange = findGuardPattern(row, rowOffset, true, MIDDLE_PATTERN);
    // The right-hand digits begin where the middle guard ends.
    rowOffset = middleRange[1];

    for (int x = 0; x < 4 && rowOffset < end; x++) {
      int bestMatch = decodeDigit(row, counters, rowOffset, L_PATTERNS);
      result.append((char) ('0' + bestMatch));
      for (int counter : counters) {
        rowOffset += counter;
      }
    }

    return rowOffset;
  }
  
  @Override
  public BarcodeFormat getBarcodeFormat() {
    return BarcodeFormat.EAN_8;
  }

}

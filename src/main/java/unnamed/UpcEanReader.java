package unnamed;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import java.util.Arrays;

/**
 * Common part of the UPC/EAN readers: matching digits and guards against runs of a row.
 */
public abstract class UpcEanReader {

  // A run set matches a pattern when its mean error per module stays below MAX_AVG_VARIANCE and
  // no single run is off by more than MAX_INDIVIDUAL_VARIANCE of a module.
  private static final float MAX_AVG_VARIANCE = 0.48f;
  private static final float MAX_INDIVIDUAL_VARIANCE = 0.7f;

  /** Space, bar, space, bar, space of one module each between the two halves. */
  public static final int[] MIDDLE_PATTERN = {1, 1, 1, 1, 1};

  // Run widths (space, bar, space, bar) of the L code of digits 0-9.
  private static final int[][] L_CODE = {
      {3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
      {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}};

  /** Digits 0-9 in L code, then 10-19: the same digits in G code, each L pattern reversed. */
  public static final int[][] L_AND_G_PATTERNS = new int[20][];

  static {
    for (int d = 0; d < 10; d++) {
      int[] l = L_CODE[d];
      L_AND_G_PATTERNS[d] = l;
      L_AND_G_PATTERNS[d + 10] = new int[] {l[3], l[2], l[1], l[0]};
    }
  }

  public abstract int decodeMiddle(BitArray row, int[] startRange, StringBuilder result)
      throws NotFoundException;

  public abstract BarcodeFormat getBarcodeFormat();

  /**
   * Reads counters.length runs from rowOffset into counters and returns the index of the
   * pattern they fit best.
   */
  public static int decodeDigit(BitArray row, int[] counters, int rowOffset, int[][] patterns)
      throws NotFoundException {
    recordRuns(row, rowOffset, counters);
    int best = -1;
    float bestVariance = MAX_AVG_VARIANCE;
    for (int i = 0; i < patterns.length; i++) {
      float variance = variance(counters, patterns[i]);
      if (variance < bestVariance) {
        bestVariance = variance;
        best = i;
      }
    }
    if (best < 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    return best;
  }

  /**
   * Finds the first place at or after rowOffset where the runs fit pattern, starting with a
   * white run if whiteFirst. Returns its start and the offset just past it.
   */
  public static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern)
      throws NotFoundException {
    int size = row.getSize();
    int start = whiteFirst ? row.getNextUnset(rowOffset) : row.getNextSet(rowOffset);
    int[] runs = new int[pattern.length];
    int filled = 0;
    boolean black = !whiteFirst;
    for (int x = start; x < size; x++) {
      if (row.get(x) == black) {
        runs[filled]++;
        continue;
      }
      // The run of this colour ended at x.
      if (filled == runs.length - 1) {
        if (variance(runs, pattern) < MAX_AVG_VARIANCE) {
          return new int[] {start, x};
        }
        // Slide on by one space and one bar, so the window starts with the same colour again.
        start += runs[0] + runs[1];
        System.arraycopy(runs, 2, runs, 0, runs.length - 2);
        runs[runs.length - 2] = 0;
        runs[runs.length - 1] = 0;
        filled--;
      } else {
        filled++;
      }
      runs[filled] = 1;
      black = !black;
    }
    throw NotFoundException.getNotFoundInstance();
  }

  // Counts the widths of counters.length consecutive runs starting at start. Only the last run
  // may end at the row end.
  private static void recordRuns(BitArray row, int start, int[] counters) throws NotFoundException {
    int size = row.getSize();
    if (start >= size) {
      throw NotFoundException.getNotFoundInstance();
    }
    Arrays.fill(counters, 0);
    int run = 0;
    boolean black = row.get(start);
    int x = start;
    for (; x < size; x++) {
      if (row.get(x) != black) {
        if (++run == counters.length) {
          return;
        }
        black = !black;
      }
      counters[run]++;
    }
    if (run != counters.length - 1) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  // Mean deviation per pixel of the runs from the pattern scaled to their total width, or
  // +infinity when one run is too far off or the runs are narrower than one pixel a module.
  private static float variance(int[] runs, int[] pattern) {
    int total = 0;
    int modules = 0;
    for (int i = 0; i < runs.length; i++) {
      total += runs[i];
      modules += pattern[i];
    }
    if (total < modules) {
      return Float.POSITIVE_INFINITY;
    }
    float moduleWidth = (float) total / modules;
    float maxDeviation = MAX_INDIVIDUAL_VARIANCE * moduleWidth;
    float sum = 0;
    for (int i = 0; i < runs.length; i++) {
      float deviation = Math.abs(runs[i] - pattern[i] * moduleWidth);
      if (deviation > maxDeviation) {
        return Float.POSITIVE_INFINITY;
      }
      sum += deviation;
    }
    return sum / total;
  }
}

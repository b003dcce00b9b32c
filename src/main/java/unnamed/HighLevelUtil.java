package unnamed;

/**
 * Data Matrix mode choice (the look-ahead of ISO/IEC 16022, annex P). Modes: 0 ASCII, 1 C40,
 * 2 TEXT, 3 X12, 4 EDIFACT, 5 BASE256.
 */
public final class HighLevelUtil {

  private static final int ASCII = 0;
  private static final int C40 = 1;
  private static final int TEXT = 2;
  private static final int X12 = 3;
  private static final int EDIFACT = 4;
  private static final int BASE256 = 5;

  private HighLevelUtil() {
  }

  /**
   * Counts, for every mode, the codewords the characters from startpos on would take, and returns
   * the mode to go on in: the current one at the end of the message, else the first one that is
   * clearly cheaper once at least 4 characters are counted, or the cheapest at the message end.
   */
  public static int lookAheadTest(CharSequence msg, int startpos, int currentMode) {
    if (startpos >= msg.length()) {
      return currentMode;
    }
    // Counts are kept in twelfths of a codeword, so thirds and quarters add up exactly.
    // Starting costs: staying costs nothing, leaving costs the latch (and the unlatch for all
    // but ASCII); BASE256 also needs its length codeword.
    int[] counts;
    if (currentMode == ASCII) {
      counts = new int[] {0, 12, 12, 12, 12, 15};
    } else {
      counts = new int[] {12, 24, 24, 24, 24, 27};
      counts[currentMode] = 0;
    }
    int counted = 0;
    for (int pos = startpos; pos < msg.length(); pos++) {
      char c = msg.charAt(pos);
      boolean extended = c > 127;
      counted++;

      // ASCII packs two digits in a codeword; other characters start a new one, extended ones
      // after an Upper Shift.
      if (isDigit(c)) {
        counts[ASCII] += 6;
      } else {
        counts[ASCII] = roundUp(counts[ASCII]) * 12 + (extended ? 24 : 12);
      }
      counts[C40] += (c == ' ' || isDigit(c) || (c >= 'A' && c <= 'Z')) ? 8 : extended ? 32 : 16;
      counts[TEXT] += (c == ' ' || isDigit(c) || (c >= 'a' && c <= 'z')) ? 8 : extended ? 32 : 16;
      counts[X12] += isX12(c) ? 8 : extended ? 52 : 40;
      counts[EDIFACT] += (c >= ' ' && c <= '^') ? 9 : extended ? 51 : 39;
      counts[BASE256] += 12;

      if (counted >= 4) {
        int[] n = roundUp(counts);
        if (n[ASCII] + 1 <= minOf(n, ASCII)) {
          return ASCII;
        }
        if (n[BASE256] + 1 <= n[ASCII] || n[BASE256] + 1 < minOf(n, BASE256)) {
          return BASE256;
        }
        if (n[EDIFACT] + 1 < minOf(n, EDIFACT)) {
          return EDIFACT;
        }
        if (n[TEXT] + 1 < minOf(n, TEXT)) {
          return TEXT;
        }
        if (n[X12] + 1 < minOf(n, X12)) {
          return X12;
        }
        if (n[C40] + 1 < Math.min(Math.min(n[ASCII], n[BASE256]), Math.min(n[EDIFACT], n[TEXT]))) {
          if (n[C40] < n[X12]) {
            return C40;
          }
          if (n[C40] == n[X12]) {
            return x12TerminatorAhead(msg, pos + 1) ? X12 : C40;
          }
        }
      }
    }
    // Message end: ASCII wins ties, then the first of BASE256, EDIFACT, TEXT, X12 cheaper than
    // all others, else C40.
    int[] n = roundUp(counts);
    if (n[ASCII] <= minOf(n, ASCII)) {
      return ASCII;
    }
    for (int mode : new int[] {BASE256, EDIFACT, TEXT, X12}) {
      if (n[mode] < minOf(n, mode)) {
        return mode;
      }
    }
    return C40;
  }

  private static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }

  private static boolean isX12(char c) {
    return c == '\r' || c == '*' || c == '>' || c == ' ' || isDigit(c) || (c >= 'A' && c <= 'Z');
  }

  // True when a CR, '*' or '>' comes from pos on before any character X12 cannot hold.
  private static boolean x12TerminatorAhead(CharSequence msg, int pos) {
    for (; pos < msg.length(); pos++) {
      char c = msg.charAt(pos);
      if (c == '\r' || c == '*' || c == '>') {
        return true;
      }
      if (!isX12(c)) {
        return false;
      }
    }
    return false;
  }

  // Whole codewords of counts in twelfths, rounded up.
  private static int roundUp(int twelfths) {
    return (twelfths + 11) / 12;
  }

  private static int[] roundUp(int[] counts) {
    int[] n = new int[counts.length];
    for (int i = 0; i < counts.length; i++) {
      n[i] = roundUp(counts[i]);
    }
    return n;
  }

  // The smallest count of all modes but except.
  private static int minOf(int[] n, int except) {
    int min = Integer.MAX_VALUE;
    for (int i = 0; i < n.length; i++) {
      if (i != except) {
        min = Math.min(min, n[i]);
      }
    }
    return min;
  }
}

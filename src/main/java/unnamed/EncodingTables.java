package unnamed;

/**
 * Aztec text mode tables. Modes: 0 UPPER, 1 LOWER, 2 DIGIT, 3 MIXED, 4 PUNCT.
 */
public final class EncodingTables {

  public static final String[] MODE_NAMES = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};

  /**
   * LATCH_TABLE[from][to] is (bit count << 16) | bits of the shortest chain of latch codes.
   * Latch codes: L/L 28 (UPPER, MIXED), M/L 29 (UPPER, LOWER), D/L 30 (UPPER, LOWER),
   * U/L 29 (MIXED), 31 (PUNCT), 14 in 4 bits (DIGIT), P/L 30 (MIXED). Codes are 5 bits, 4 in DIGIT.
   */
  public static final int[][] LATCH_TABLE = {
      {0, codes(5, 28), codes(5, 30), codes(5, 29), codes(5, 29, 5, 30)},
      {codes(5, 30, 4, 14), 0, codes(5, 30), codes(5, 29), codes(5, 29, 5, 30)},
      {codes(4, 14), codes(4, 14, 5, 28), 0, codes(4, 14, 5, 29), codes(4, 14, 5, 29, 5, 30)},
      {codes(5, 29), codes(5, 28), codes(5, 29, 5, 30), 0, codes(5, 30)},
      {codes(5, 31), codes(5, 31, 5, 28), codes(5, 31, 5, 30), codes(5, 31, 5, 29), 0},
  };

  /**
   * SHIFT_TABLE[from][to] is the shift code for one character of mode to; only UPPER (U/S) and
   * PUNCT (P/S) can be shifted to. -1 where there is no shift.
   */
  public static final int[][] SHIFT_TABLE = {
      {-1, -1, -1, -1, 0},
      {28, -1, -1, -1, 0},
      {15, -1, -1, -1, 0},
      {-1, -1, -1, -1, 0},
      {-1, -1, -1, -1, -1},
  };

  private EncodingTables() {
  }

  // Packs pairs of (bit count, code) one after another into one table entry.
  private static int codes(int... bitsAndCode) {
    int bits = 0;
    int value = 0;
    for (int i = 0; i < bitsAndCode.length; i += 2) {
      bits += bitsAndCode[i];
      value = (value << bitsAndCode[i]) | bitsAndCode[i + 1];
    }
    return (bits << 16) | value;
  }
}

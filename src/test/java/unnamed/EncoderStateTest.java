/*
 * Checks the bit accounting of an encoder state chain against the bits its `encode` call writes.
 * Each `latchTo`, `shiftTo` or `advance` returns a new state that adds the cost of its step to
 * `getBitCount`. `encode` then writes those steps for a real message, and the tests require both
 * counts to agree, including where a byte segment crosses its 31- and 62-byte bounds.
 * `isBetterThan` is tested with hand-built states.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.common.BitArray;
import org.junit.Test;

public class EncoderStateTest {

  private static String bits(BitArray array) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < array.getSize(); i++) {
      s.append(array.get(i) ? '1' : '0');
    }
    return s.toString();
  }

  @Test
  public void stepsCountTheirBitsAndEncodeWritesThem() {
    EncoderState state = EncoderState.INITIAL
        .latchTo(2, 2)   // D/L 30 in 5 bits, value in 4
        .shiftTo(4, 1)   // P/S 0 in 4 bits from DIGIT, value in 5
        .advance(0)      // U/L 14 in 4 bits, then B/S 31, length, byte: 18
        .advance(1);     // 8
    // 9 + 9 + 4 + 18 + 8 = 48. The chain ends in mode 0 with a byte segment two long.
    assertEquals(48, state.getBitCount());
    assertEquals(0, state.getMode());
    assertEquals(2, state.getSegmentLength());

    assertEquals("11110" + "0010" + "0000" + "00001" + "1110" + "11111" + "00010"
        + "01000001" + "01000010", bits(state.encode(new byte[] {'A', 'B'})));
  }

  @Test
  public void segmentCostsAt31And62MatchTheWrittenShifts() {
    byte[] message = new byte[63];
    EncoderState state = EncoderState.INITIAL;
    for (int i = 0; i < message.length; i++) {
      state = state.advance(i);
      if (i == 31) {
        // After 32 bytes, the first length that no longer fits the short segment limit, the
        // estimated count must equal the real encoded size.
        assertEquals(state.encode(new byte[32]).getSize(), state.getBitCount());
      }
    }
    // 18 + 30 * 8 + 18 + 30 * 8 + 9: one long shift of 63 bytes.
    assertEquals(525, state.getBitCount());
    assertEquals(525, state.encode(message).getSize());
  }

  @Test
  public void betterThanChargesLatchAndOpenSegment() {
    EncoderState upper = EncoderState.INITIAL;
    EncoderState digit = new EncoderState(EncoderEdge.ROOT, 2, 0, 5);
    // 0 + 5 latch bits into DIGIT ties 5.
    assertTrue(upper.isBetterThan(digit));
    EncoderState open = new EncoderState(EncoderEdge.ROOT, 0, 1, 12);
    assertFalse(new EncoderState(EncoderEdge.ROOT, 0, 0, 3).isBetterThan(open));
    assertTrue(new EncoderState(EncoderEdge.ROOT, 0, 0, 2).isBetterThan(open));
  }
}

package unnamed;

import com.google.zxing.common.BitArray;

/**
 * One step of an Aztec encoding path, linked back to the step before it: either some code bits
 * or a binary shift over bytes of the message. ROOT starts every path and writes nothing.
 */
public final class EncoderEdge {

  public static final EncoderEdge ROOT = new EncoderEdge(null, 0, 0, 0, 0);

  private final EncoderEdge previous;
  private final int value;
  private final int bitCount;
  private final int start;
  // Bytes of a binary shift; 0 for a step of code bits.
  private final int byteCount;

  private EncoderEdge(EncoderEdge previous, int value, int bitCount, int start, int byteCount) {
    this.previous = previous;
    this.value = value;
    this.bitCount = bitCount;
    this.start = start;
    this.byteCount = byteCount;
  }

  /** The step before this one, null for ROOT. */
  public EncoderEdge previous() {
    return previous;
  }

  /** A new step after this one writing the low bitCount bits of value. */
  public EncoderEdge addBits(int value, int bitCount) {
    return new EncoderEdge(this, value, bitCount, 0, 0);
  }

  /** A new step after this one writing byteCount message bytes from start in binary shift. */
  public EncoderEdge addBinaryShift(int start, int byteCount) {
    return new EncoderEdge(this, 0, 0, start, byteCount);
  }

  /**
   * Up to 62 bytes are written as one or two short shifts (B/S, 5-bit length, bytes) of at most
   * 31 bytes; more as one long shift: B/S, 5 zero bits, the length less 31 in 11 bits, bytes.
   */
  public void writeTo(BitArray bits, byte[] message) {
    if (byteCount == 0) {
      bits.appendBits(value, bitCount);
    } else if (byteCount <= 62) {
      int first = Math.min(byteCount, 31);
      writeShift(bits, message, start, first, first, 5);
      if (byteCount > 31) {
        writeShift(bits, message, start + 31, byteCount - 31, byteCount - 31, 5);
      }
    } else {
      writeShift(bits, message, start, byteCount, byteCount - 31, 16);
    }
  }

  private static void writeShift(BitArray bits, byte[] message, int from, int count, int length, int lengthBits) {
    bits.appendBits(31, 5);
    bits.appendBits(length, lengthBits);
    for (int i = from; i < from + count; i++) {
      bits.appendBits(message[i] & 0xFF, 8);
    }
  }
}

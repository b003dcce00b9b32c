/*
 * Tests AsciiEncoder on bytes above 127. encode runs it once on a new EncoderContext and returns
 * the codewords as a string, whose characters are compared with expected values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AsciiEncoderTest {

  private static String encode(String message) {
    EncoderContext context = new EncoderContext(message);
    new AsciiEncoder().encode(context);
    return context.codewords.toString();
  }

  @Test
  public void writesLengthAndBytesScrambledByPositionUntilDigitsFollow() {
    EncoderContext context = new EncoderContext("\u00c012345678");
    new AsciiEncoder().encode(context);

    // Length 1 scrambled at position 1 (+150), 0xC0 at position 2 (+44).
    assertEquals("\u0097\u00ec", context.codewords.toString());
    // position stops at 1, so only the first character is consumed here and the digits are left.
    assertEquals(1, context.position);
    assertEquals(0, context.newEncoding);
  }

  @Test
  public void leavesLengthZeroWhenTheDataFillsTheSymbol() {
    // 2 bytes plus length fill the 3 data codewords of a 10x10 symbol; 0xC1 + 193 wraps to 130.
    assertEquals("\u0096\u00ec\u0082", encode("\u00c0\u00c1"));
  }

  @Test
  public void writesLongLengthsInTwoCodewords() {
    StringBuilder message = new StringBuilder();
    for (int i = 0; i < 300; i++) {
      message.append('\u00ff');
    }
    String codewords = encode(message.toString());

    // 300 data bytes plus two length codewords make 302.
    assertEquals(302, codewords.length());
    // 300 = 250 (249 + 300 / 250) then 50, at positions 1 and 2.
    assertEquals(AsciiEncoder.randomize((char) 250, 1), codewords.charAt(0));
    assertEquals(AsciiEncoder.randomize((char) 50, 2), codewords.charAt(1));
  }
}

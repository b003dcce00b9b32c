/*
 * Writes the remaining input as a length-prefixed run of raw character codewords, stops the run as
 * soon as the lookahead picks another encoding, and scrambles each codeword by its position before
 * writing it.
 */
package unnamed;

public final class AsciiEncoder implements Encoder {

  public int getEncodingId() {
    return 5;
  }

  @Override
  public void encode(EncoderContext context) {
    // Index 0 is reserved for the length field, which is filled in after the loop, so the data
    // starts at index 1.
    StringBuilder buffer = new StringBuilder();
    // placeholder for the length field
    buffer.append('\0'); 
    while (context.hasMoreCharacters()) {
      buffer.append(context.getCurrentChar());
      // The position is advanced before the lookahead so the test starts after the character just
      // taken.
      context.position++;

      int newMode = HighLevelUtil.lookAheadTest(context.getMessage(), context.position, getEncodingId());
      if (newMode != getEncodingId()) {
        context.signalEncoderChange(newMode);
        break;
      }
    }

    int len = buffer.length() - 1;
    // The placeholder counts as one codeword when the symbol size is updated.
    int currentSize = context.getCodewordCount() + len + 1;
    context.updateSymbolInfo(currentSize);
    boolean hasRoomLeft = context.getSymbolInfo().getDataCapacity() - currentSize > 0;

    // When the input is used up and the symbol has no spare room, the length field stays zero.
    if (context.hasMoreCharacters() || hasRoomLeft) {
      if (len <= 249) {
        buffer.setCharAt(0, (char) len);
      } else if (len <= 1555) {
        // For example, a length of 300 gives 300 / 250 + 249 = 250, followed by 300 % 250 = 50.
        buffer.setCharAt(0, (char) ((len / 250) + 249));
        buffer.insert(1, (char) (len % 250));
      } else {
        throw new IllegalStateException("Message length not in valid ranges: " + len);
      }
    }

    for (int i = 0, c = buffer.length(); i < c; i++) {
      // The position passed is one more than the codeword count at the moment each codeword is
      // written.
      context.writeCodeword(randomize(buffer.charAt(i), context.getCodewordCount() + 1));
    }
  }

  // 255-state pseudo-random scrambling of a codeword
  public static char randomize(char ch, int codewordPosition) {
    // For example, position 1 gives 149 % 255 + 1 = 150, so a value of 200 sums to 350; that is
    // over 255, so 94 is returned.
    int pseudoRandom = (149 * codewordPosition) % 255 + 1;
    int scrambledValue = ch + pseudoRandom;
    if (scrambledValue <= 255) {
      return (char) scrambledValue;
    } else {
      return (char) (scrambledValue - 256);
    }
  }

}

package unnamed;

import com.google.zxing.datamatrix.encoder.SymbolInfo;

/**
 * State of a Data Matrix encoding: the message, the position read up to, the codewords written
 * so far, the mode asked for next and the smallest symbol found to hold the data.
 */
public final class EncoderContext {

  public final String message;
  public final StringBuilder codewords = new StringBuilder();
  public int position;
  // -1 while no encoder has asked for a change.
  public int newEncoding = -1;
  public SymbolInfo symbolInfo;

  public EncoderContext(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public boolean hasMoreCharacters() {
    return position < message.length();
  }

  public char getCurrentChar() {
    return message.charAt(position);
  }

  public void writeCodeword(char codeword) {
    codewords.append(codeword);
  }

  public int getCodewordCount() {
    return codewords.length();
  }

  public void signalEncoderChange(int encoding) {
    newEncoding = encoding;
  }

  public SymbolInfo getSymbolInfo() {
    return symbolInfo;
  }

  /**
   * Looks up a larger symbol only when len codewords no longer fit the current one. Throws
   * IllegalArgumentException when no symbol holds len.
   */
  public void updateSymbolInfo(int len) {
    if (symbolInfo == null || len > symbolInfo.getDataCapacity()) {
      symbolInfo = SymbolInfo.lookup(len);
    }
  }
}

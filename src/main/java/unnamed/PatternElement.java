package unnamed;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;
import java.util.Objects;

/**
 * One pair of an expanded row: two data characters around a finder pattern. The right character
 * and the finder may be null. Equal when all three are equal.
 */
public final class PatternElement {

  public final DataCharacter leftChar;
  public final DataCharacter rightChar;
  public final FinderPattern finderPattern;

  public PatternElement(DataCharacter leftChar, DataCharacter rightChar, FinderPattern finderPattern) {
    this.leftChar = leftChar;
    this.rightChar = rightChar;
    this.finderPattern = finderPattern;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PatternElement)) {
      return false;
    }
    PatternElement that = (PatternElement) o;
    return Objects.equals(leftChar, that.leftChar)
        && Objects.equals(rightChar, that.rightChar)
        && Objects.equals(finderPattern, that.finderPattern);
  }

  @Override
  public int hashCode() {
    return Objects.hash(leftChar, rightChar, finderPattern);
  }

  @Override
  public String toString() {
    return "[ " + leftChar + " , " + rightChar + " : "
        + (finderPattern == null ? "null" : finderPattern.getValue()) + " ]";
  }
}

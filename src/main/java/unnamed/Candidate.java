/*
 * Holds a copy of a list of PatternElement items together with a score and an isLast flag.
 * Equality and hashing use the items and the flag but not the score, so candidates that differ
 * only in score are equal.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class Candidate {

  public final List<PatternElement> items;
  public final int score;
  public final boolean isLast;

  public Candidate(List<PatternElement> items, int score, boolean isLast) {
    // The list is copied so later changes to the caller's list do not affect this candidate.
    this.items = new ArrayList<>(items);
    this.score = score;
    this.isLast = isLast;
  }

  public List<PatternElement> getItems() {
    return this.items;
  }

  public int getScore() {
    return this.score;
  }

  /**
   * Compares the items only and ignores isLast.
   */
  public boolean sameItems(List<PatternElement> otherItems) {
    return this.items.equals(otherItems);
  }

  @Override
  public boolean equals(Object object) {
    if (!(object instanceof Candidate))
      return false;
    Candidate cp = (Candidate) object;
    return this.items.equals(cp.getItems()) && this.isLast == cp.isLast;
  }

  @Override
  public int hashCode() {
    return items.hashCode() ^ Boolean.valueOf(isLast).hashCode();
  }

  @Override
  public String toString() {
    return "{ " + this.items+  " }";
  }
}

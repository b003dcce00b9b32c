/*
 * Holds the four corners of a region in a BitMatrix and the integer extents derived from them.
 * When a whole side is null, computing the extents fills that side's corners with the image's left
 * or right edge, which changes the corner fields. merge joins the left side of one box with the
 * right side of another. addMissingRows returns a new box whose top or bottom on one side is
 * pushed outward, clamped to the image.
 */
package unnamed;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class BoundingBox {

  public BitMatrix image;
  public ResultPoint topLeft;
  public ResultPoint bottomLeft;
  public ResultPoint topRight;
  public ResultPoint bottomRight;
  public int minX;
  public int maxX;
  public int minY;
  public int maxY;

  public BoundingBox(BitMatrix image,
                     ResultPoint topLeft,
                     ResultPoint bottomLeft,
                     ResultPoint topRight,
                     ResultPoint bottomRight) throws NotFoundException {
    // Four cases are rejected: no top corner at all, no bottom corner at all, or a top corner
    // whose bottom partner on the same side is null.
    if ((topLeft == null && topRight == null) ||
        (bottomLeft == null && bottomRight == null) ||
        (topLeft != null && bottomLeft == null) ||
        (topRight != null && bottomRight == null)) {
      throw NotFoundException.getNotFoundInstance();
    }
    setCorners(image, topLeft, bottomLeft, topRight, bottomRight);
  }

  public BoundingBox(BoundingBox boundingBox) {
    // Shares the other box's image and corner objects, then recomputes the extents from them.
    setCorners(boundingBox.image,boundingBox.topLeft, boundingBox.bottomLeft, boundingBox.topRight, boundingBox.bottomRight);
  }

  public static BoundingBox merge(BoundingBox leftBox, BoundingBox rightBox)  throws NotFoundException {
    // If both boxes are null, null is returned.
    if (leftBox == null) {
      return rightBox;
    }
    if (rightBox == null) {
      return leftBox;
    }
    // Takes the left box's image and left corners plus the right box's right corners; the
    // constructor checks run again, so this can throw.
    return new BoundingBox(leftBox.image, leftBox.topLeft, leftBox.bottomLeft, rightBox.topRight, rightBox.bottomRight);
  }

  public BoundingBox addMissingRows(int missingStartRows, int missingEndRows, boolean isLeft) throws NotFoundException {
    ResultPoint newTopLeft = topLeft;
    ResultPoint newBottomLeft = bottomLeft;
    ResultPoint newTopRight = topRight;
    ResultPoint newBottomRight = bottomRight;

    if (missingStartRows > 0) {
      ResultPoint top = isLeft ? topLeft : topRight;
      // Coordinates are truncated to int. For example, a top at y 10 with 15 missing rows gives
      // -5, which is clamped to 0.
      int newMinY = (int) top.getY() - missingStartRows;
      if (newMinY < 0) {
        newMinY = 0;
      }
      ResultPoint newTop = new ResultPoint(top.getX(), newMinY);
      if (isLeft) {
        newTopLeft = newTop;
      } else {
        newTopRight = newTop;
      }
    }

    if (missingEndRows > 0) {
      ResultPoint bottom = isLeft ? bottomLeft : bottomRight;
      int newMaxY = (int) bottom.getY() + missingEndRows;
      // The new bottom is clamped to the last row, height - 1.
      if (newMaxY >= image.getHeight()) {
        newMaxY = image.getHeight() - 1;
      }
      ResultPoint newBottom = new ResultPoint(bottom.getX(), newMaxY);
      if (isLeft) {
        newBottomLeft = newBottom;
      } else {
        newBottomRight = newBottom;
      }
    }

    calculateMinMaxValues();

    // This box's corners are left as they were; the result is a new box built from the adjusted
    // corners.
    return new BoundingBox(image, newTopLeft, newBottomLeft, newTopRight, newBottomRight);
  }

  public final void calculateMinMaxValues() {
    // With the left side missing, both left corners go to x 0 on the right corners' rows; with the
    // right side missing, the right corners go to x width - 1 on the left corners' rows.
    if (topLeft == null) {
      topLeft = new ResultPoint(0, topRight.getY());
      bottomLeft = new ResultPoint(0, bottomRight.getY());
    } else if (topRight == null) {
      topRight = new ResultPoint(image.getWidth() - 1, topLeft.getY());
      bottomRight = new ResultPoint(image.getWidth() - 1, bottomLeft.getY());
    }

    // Each extent takes the outer value of its corner pair; for example, top corners at y 12 and 9
    // give minY 9.
    minX = (int) Math.min(topLeft.getX(), bottomLeft.getX());
    maxX = (int) Math.max(topRight.getX(), bottomRight.getX());
    minY = (int) Math.min(topLeft.getY(), topRight.getY());
    maxY = (int) Math.max(bottomLeft.getY(), bottomRight.getY());
  }

  public ResultPoint getBottomLeft() {
    return bottomLeft;
  }

  public ResultPoint getBottomRight() {
    return bottomRight;
  }

  public int getMaxX() {
    return maxX;
  }

  public int getMaxY() {
    return maxY;
  }

  public int getMinX() {
    return minX;
  }

  public int getMinY() {
    return minY;
  }

  public ResultPoint getTopLeft() {
    return topLeft;
  }

  public ResultPoint getTopRight() {
    return topRight;
  }

  public final void setCorners(BitMatrix image,
                          ResultPoint topLeft,
                          ResultPoint bottomLeft,
                          ResultPoint topRight,
                          ResultPoint bottomRight) {
    // Stores the references without copying them, then derives the extents; both constructors go
    // through here.
    this.image = image;
    this.topLeft = topLeft;
    this.bottomLeft = bottomLeft;
    this.topRight = topRight;
    this.bottomRight = bottomRight;
    calculateMinMaxValues();
  }

}

/*
 * Forwards each possible result point found during decoding to the viewfinder view, which receives
 * it through addPossibleResultPoint.
 */
package unnamed;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.braralor.zxing.view.ViewfinderView;

public final class ViewfinderResultCallback implements ResultPointCallback {

  public final ViewfinderView viewfinderView;

  public ViewfinderResultCallback(ViewfinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinderView.addPossibleResultPoint(point);
  }

}

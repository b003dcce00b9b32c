/*
 * Checks that the luminance source turns each bitmap pixel into one grey byte, (r + 2g + b) / 4
 * rounded down, row by row.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrayscaleLuminanceSourceTest {

  @Test
  public void givesTheOneTwoOneGreyOfEachPixel() {
    Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    bitmap.setPixel(0, 0, Color.rgb(100, 50, 30));
    bitmap.setPixel(1, 0, Color.rgb(200, 200, 200));
    bitmap.setPixel(0, 1, Color.rgb(255, 255, 0));
    bitmap.setPixel(1, 1, Color.rgb(0, 0, 0));

    GrayscaleLuminanceSource source = new GrayscaleLuminanceSource(bitmap);

    // (100 + 100 + 30) / 4 = 57.5, kept as 57; yellow gives 765 / 4 = 191. `getRow` fills only as
    // many bytes as the row has and leaves the rest of the given array as it was.
    assertArrayEquals(new byte[] {57, (byte) 200, (byte) 191, 0}, source.getMatrix());
    assertArrayEquals(new byte[] {(byte) 191, 0, 9}, source.getRow(1, new byte[] {9, 9, 9}));
  }
}

/*
 * Checks that group icons load from the app's assets by file name and that an absent name yields
 * null rather than an exception.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

  @Test
  public void loadsGroupIconFromAssetsAndNullForMissingOne() {
    Context context = RuntimeEnvironment.getApplication();

    // A new group is stored with icon 0, which the group list loads as "0.png".
    Bitmap icon = ImageUtils.loadGroupIcon(context, "0.png");
    assertNotNull(icon);
    // The bundled "0.png" icon is 48 pixels wide.
    assertEquals(48, icon.getWidth());

    assertNull(ImageUtils.loadGroupIcon(context, "missing.png"));
  }
}

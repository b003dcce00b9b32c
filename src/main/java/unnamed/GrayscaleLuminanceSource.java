/*
 * Converts an Android Bitmap into the 8-bit luminance array that ZXing decoders read, computing
 * every value once in the constructor. getMatrix and getRow then serve that row-major width*height
 * array without recomputing.
 */
package unnamed;

import android.graphics.Bitmap;
import com.google.zxing.LuminanceSource;

public final class GrayscaleLuminanceSource extends LuminanceSource {
    public final byte[] luminances;

    /**
     * A grayscale source to work with a Bitmap by must converting it to L8 image.
     */
    public GrayscaleLuminanceSource(Bitmap bitmap){
        super(bitmap.getWidth(), bitmap.getHeight());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int[] argbRaster = new int[size];
        bitmap.getPixels(argbRaster, 0, width, 0, 0, width, height);

        luminances = new byte[size];
        int grayColor;
        int pxIndex;

        for( int y=0; y<height; y++ ){
            pxIndex = y*width;
            for( int x=0; x<width; x++ ){
                int color = argbRaster[pxIndex+x];
                int r = color >> 16 & 0xFF;
                int g = color >> 8 & 0xFF;
                int b = color & 0xFF;

                if( r == g && g == b ){
                    //A shortcut for r/g/b which have same values
                    grayColor = r;
                }
                else {
                    // Approximates luma as (r + 2g + b) / 4 and ignores alpha; for example r=100,
                    // g=200, b=40 gives 540 >> 2 = 135.
                    grayColor = (r + g + g + b) >> 2;   //grayColor = (r*1+g*2+b*1)/4;
                }
                // Values 128 to 255 are stored as negative bytes, so readers must mask with 0xff
                // to get them back.
                luminances[pxIndex+x] = (byte)grayColor;
            }
        }
    }

    @Override
    public byte[] getMatrix() {
        // The array is returned directly, so callers share it.
        return luminances;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        // A caller's buffer is reused when it holds at least width bytes; otherwise a new row is
        // allocated and returned.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }
}

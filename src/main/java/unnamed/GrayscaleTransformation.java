/*
 * A Glide bitmap transformation that redraws an image through a zero-saturation color matrix,
 * turning it grayscale.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GrayscaleTransformation extends BitmapTransformation {

    public GrayscaleTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The output keeps the source's size, ignoring outWidth and outHeight, and is a new bitmap
        // rather than one taken from the pool.
        Bitmap bmp = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(toTransform, 0, 0, paint);
        // The source is left as it is: Glide returns it to the pool for reuse after transform
        // returns.
        return bmp;
    }

    /**
     * A fixed id, so every instance shares Glide's cache entries for this transformation.
     */
    @Override public String getId() {
        return "GrayscaleTransformation()";
    }

    public String describe() {
        return "GrayscaleTransformation()";
    }
}

/*
 * Resizing works in two decodes: one that reads only the image bounds to choose a power-of-two
 * sample size, then the real decode at that size. The result is saved as JPEG at quality 80 in the
 * cache directory. The builder calls load and callback must come before start, because the worker
 * thread and the main-thread post both use them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo off the main thread: each level halves the side of the longest image allowed
 * (level 1 keeps up to 2048 px, level 3 up to 512 px) and writes a JPEG. The callback gets the new
 * file on the main thread, or the original one when it cannot be read.
 */
public class ImageCompressor {

    public interface Callback {
        void onResult(File file);
    }

    private final Context context;
    private int level = 1;
    private File source;
    private Callback callback;

    private ImageCompressor(Context context) {
        // Keeps only the application context, so the background thread holds no screen.
        this.context = context.getApplicationContext();
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor level(int level) {
        this.level = level;
        return this;
    }

    public ImageCompressor load(File source) {
        this.source = source;
        return this;
    }

    public ImageCompressor callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        // The handler is made here, on the calling thread, but bound to the main looper. This is
        // what makes the callback run on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File result = compress();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    private File compress() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        // Level 1 gives 2048, level 2 gives 1024 and level 3 gives 512.
        int maxSide = 2048 >> (level - 1);
        int sample = 1;
        // The sample doubles until the longest side fits. For a 5000 px side and maxSide 1024, the
        // steps are 5000, 2500 and 1250, stopping at 625 with sample 8. The result can therefore
        // be up to half of maxSide. An unreadable file reports a side of -1, so sample stays 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        // Fresh options clear inJustDecodeBounds, so this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            // A file that cannot be decoded is returned unchanged instead of failing.
            return source;
        }
        // The current time in milliseconds keeps the names of successive results apart.
        File target = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return target;
        } catch (IOException e) {
            return source;
        }
    }
}

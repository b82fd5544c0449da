/*
 * Two platform helpers: one hides the soft keyboard of the window behind a token, the other turns
 * an image Uri into a file path.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

public class SystemUtils {

    public static void hideSoftInput(Activity activity, IBinder windowToken) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * The file path of a picked image: the file itself for a file Uri, else the media store's
     * DATA column.
     */
    public static String getPathFromUri(Uri uri, Context context) {
        // A file Uri already holds the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Other Uris are asked for the one DATA column. The path stays null when the query gives
        // no cursor, no rows, or a null value, and the cursor is closed once read.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}

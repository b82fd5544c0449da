package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;

/**
 * Guards against repeated taps, with small helpers that sit beside it.
 */
public class ClickGuard {

    private static final long MIN_INTERVAL = 500;

    private static long lastClickTime;

    /**
     * True when this tap comes less than half a second after the previous one.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * A plain hex hash of the text, for when no message digest is available.
     */
    public static String hash(String text) {
        return Integer.toHexString(text.hashCode());
    }

    /**
     * Puts the text on the clipboard.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}

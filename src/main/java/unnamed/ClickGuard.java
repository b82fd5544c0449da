package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;

import com.talrivex.magnifier.R;

import java.util.UUID;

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

    /**
     * The length of the text where a character that takes more than one byte (a Chinese one, say)
     * counts 2 and any other counts 1.
     */
    public static int weightedLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += String.valueOf(text.charAt(i)).getBytes().length > 1 ? 2 : 1;
        }
        return length;
    }

    /**
     * A new id that no earlier call gave, e.g. to tell one withdrawal application from a retry.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The logo of a bank; the app holds one placeholder logo for every bank.
     */
    public static int getBankLogo(String bankName) {
        return R.drawable.ic_bank_logo;
    }
}

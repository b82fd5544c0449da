package unnamed;

/**
 * Image helpers: the size of a QR code, and a listener for an image path.
 */
public class ImageUtils {

    /**
     * Told the path of an image once it is ready.
     */
    public interface OnPathListener {
        void onPathReceived(String path);
    }

    /**
     * The side of a square QR code on a screen this wide: three fifths of it, in pixels.
     */
    public static int getQrSize(int screenWidth) {
        return screenWidth * 3 / 5;
    }
}

package unnamed;

/**
 * Hears the soft keyboard open and close over a screen.
 */
public interface SoftKeyboardListener {

    void onSoftKeyboardOpened();

    void onSoftKeyboardClosed();
}

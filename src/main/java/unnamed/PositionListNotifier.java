package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the rest of the app that the user's positions changed.
 */
public class PositionListNotifier {

    /**
     * A position was changed: the "refresh" event makes the hall reload its products and the
     * counts of positions held in them. The positions tab reloads itself when it shows again.
     */
    public static void notifyChanged() {
        EventBus.getDefault().post("refresh");
    }
}

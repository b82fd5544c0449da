package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the rest of the app that trading changed the user's holdings.
 */
public class TradeEvents {

    /**
     * An order was placed: the "refresh" event makes the hall reload its products and the counts
     * of positions held in them.
     */
    public static void notifyOrderSuccess() {
        EventBus.getDefault().post("refresh");
    }
}

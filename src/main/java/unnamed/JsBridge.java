package unnamed;

import android.app.Activity;

/**
 * The object the app's rule pages reach as "AppJs"; it belongs to the page's screen.
 */
public class JsBridge {

    private final Activity activity;

    public JsBridge(Activity activity) {
        this.activity = activity;
    }
}

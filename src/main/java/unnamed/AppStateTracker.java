package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in front: it is while at least one of its activities is started.
 */
public class AppStateTracker implements Application.ActivityLifecycleCallbacks {

    private static AppStateTracker instance;

    private int startedActivities;

    /**
     * Starts following the activities of the application; the application calls it once.
     */
    public static void register(Application application) {
        instance = new AppStateTracker();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static AppStateTracker getInstance() {
        return instance;
    }

    public boolean isInBackground() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

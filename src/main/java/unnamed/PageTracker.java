package unnamed;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * Sends the pages' requests, each under its page's tag, and records the pages seen.
 */
public class PageTracker {

    private static RequestQueue queue;

    public static synchronized void add(Request<?> request, String tag) {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        request.setTag(tag);
        queue.add(request);
    }

    /**
     * Records that the page was left, under its name.
     */
    public static void track(String pageName) {
        UmengManager.recordPageEnd(pageName);
    }
}

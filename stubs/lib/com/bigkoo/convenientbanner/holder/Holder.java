// Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), which no registry serves.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Builds and fills the view of one banner page.
 */
public interface Holder<T> {

    /** Creates the page view; called once per page instance, before UpdateUI. */
    View createView(Context context);

    /** Fills the page view with the item at the given real (unlooped) position. */
    void UpdateUI(Context context, int position, T data);
}

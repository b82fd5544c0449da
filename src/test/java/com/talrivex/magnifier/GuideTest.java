/*
 * Robolectric checks of the first-run guide. The launcher intent must resolve to GuideActivity,
 * which on a first start shows a three-page pager and reveals its enter button only on the last
 * page. Tapping that button starts MainActivity and finishes the guide. A second start in the same
 * test gets no pager and forwards straight to MainActivity, so whatever the first pass records has
 * to survive into the second start.
 */
package com.talrivex.magnifier;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talrivex.magnifier.activity.GuideActivity;
import com.talrivex.magnifier.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /** The app started from the launcher, as the home screen icon starts it. */
    private static GuideActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checking the launcher component first means the test goes through the manifest's entry
        // point rather than a class picked by hand; if another activity became the launcher, this
        // fails before any setup runs.
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives create, start and resume, so the views exist and the guide has already
        // decided whether to show itself or forward.
        return Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
    }

    private static void assertOpensMain(GuideActivity guide) {
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The guide must also finish itself, so Back from the main screen does not land on it
        // again.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreenAndLaterStartsSkipIt() {
        GuideActivity guide = start();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(guide.isFinishing());
        View enter = guide.findViewById(R.id.guide_enter);
        assertEquals(View.GONE, enter.getVisibility());

        // The cow of the second page rises only once that page shows.
        View cow = guide.findViewById(R.id.guide_two_cow_ll);
        // No animation before paging proves the page change attaches it, not the inflation of the
        // layout.
        assertNull(cow.getAnimation());
        pager.setCurrentItem(1);
        assertNotNull(cow.getAnimation());
        assertEquals(View.GONE, enter.getVisibility());

        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertOpensMain(guide);

        // This must come after the enter click, because it relies on what the first pass left
        // behind.
        GuideActivity second = start();
        assertNull(second.findViewById(R.id.guide_pager));
        assertOpensMain(second);
    }
}

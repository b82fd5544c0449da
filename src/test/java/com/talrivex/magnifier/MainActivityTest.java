/*
 * Checks MainActivity's four-tab bottom bar, its registry of tab-change listeners, and opening a
 * tab either from the "position" extra or through MainActivity.launch on a running screen.
 * Listeners record what they hear into a list, and the list is compared after sorting, because the
 * order in which listeners are called is not asserted.
 */
package com.talrivex.magnifier;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrivex.magnifier.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void mainActivityOpensWithItsTabBar() {
        MainActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_tab_bar);
        assertEquals(4, bar.getChildCount());
        assertEquals("行情", ((TextView) bar.getChildAt(0)).getText().toString());
        assertEquals("我的", ((TextView) bar.getChildAt(3)).getText().toString());
        assertEquals(0, activity.getCurrentTab());
        assertTrue(bar.getChildAt(0).isSelected());
    }

    @Test
    public void tabChangesReachEveryListener() {
        MainActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        final List<String> heard = new ArrayList<>();
        // Registering for the current tab is answered at once.
        activity.setTabListener(0, tab -> heard.add("hall:" + tab));
        activity.setTabListener(1, tab -> heard.add("positions:" + tab));
        assertEquals("[hall:0]", heard.toString());

        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.main_tab_bar);
        bar.getChildAt(1).performClick();
        assertEquals(1, activity.getCurrentTab());
        assertTrue(bar.getChildAt(1).isSelected() && !bar.getChildAt(0).isSelected());
        // A click tells every registered listener the new tab, including tab 0's, so the hall
        // hears 1 as well.
        assertEquals("[hall:0, hall:1, positions:1]", sorted(heard));

        // 100, the quotation page inside tab 0, is only told to the listeners.
        heard.clear();
        // 100 leaves getCurrentTab at 1; only the listeners receive it.
        activity.switchTab(100);
        assertEquals(1, activity.getCurrentTab());
        assertEquals("[hall:100, positions:100]", sorted(heard));
    }

    /**
     * Sorts a copy, so heard keeps its arrival order.
     */
    private static String sorted(List<String> heard) {
        List<String> copy = new ArrayList<>(heard);
        java.util.Collections.sort(copy);
        return copy.toString();
    }

    @Test
    public void positionExtraOpensThatTab() {
        // With position 3 the activity opens on the last tab, "我的".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("position", 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        assertEquals(3, activity.getCurrentTab());

        // launch reaches the running screen again, which turns to the tab asked for.
        MainActivity.launch(activity, 2);
        // newIntent hands the started intent to the existing activity through onNewIntent instead
        // of building a second one, so the same instance must turn to tab 2.
        controller.newIntent(Shadows.shadowOf(activity).getNextStartedActivity());
        assertEquals(2, activity.getCurrentTab());
    }
}

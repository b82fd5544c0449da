/*
 * Decides on every start whether to show the guide at all, and if so builds a three-page pager
 * whose pages list is shared by the adapter and the page listener. The enter button sits in the
 * activity layout over the pager, and its visibility follows the selected page. setGuideShown is
 * called only from that button's click, so the flag is recorded only when the user leaves through
 * it.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.guide.GuideFragment;
import com.talrivex.magnifier.fragment.guide.GuideOneFragment;
import com.talrivex.magnifier.fragment.guide.GuideTwoFragment;

import java.util.Arrays;
import java.util.List;

import unnamed.LocalPreferences;

/**
 * The launcher. On the first start it shows the guide pages, the last one with a button into the
 * app; after that it goes straight to MainActivity.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the guide is not due, no layout is set and enterMain finishes this activity, so the
        // return keeps the pager code below from looking up views that were never inflated.
        if (!LocalPreferences.getInstance().shouldShowGuide()) {
            enterMain();
            return;
        }
        setContentView(R.layout.activity_guide);
        final GuideTwoFragment guideTwo = new GuideTwoFragment();
        GuideFragment lastPage = new GuideFragment();
        lastPage.setGuideImage(R.drawable.guide_last, false);
        // Arrays.asList gives a fixed-size list in this order; adapter positions and the last-page
        // test (size 3, so index 2) both index into it.
        final List<Fragment> pages = Arrays.asList(new GuideOneFragment(), guideTwo, lastPage);
        // Before any page change its visibility comes from the layout; afterwards only the
        // selected index decides it.
        final View enterButton = findViewById(R.id.guide_enter);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The second page animates only when it shows.
                if (pages.get(position) == guideTwo) {
                    // The check compares by identity, so only the one GuideTwoFragment instance
                    // held in guideTwo starts the animation.
                    guideTwo.startCowAnimation();
                }
                // Example: selecting index 2 gives 2 == 3 - 1, so the button shows; indexes 0 and
                // 1 hide it.
                enterButton.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalPreferences.getInstance().setGuideShown();
                enterMain();
            }
        });
    }

    /**
     * Finishing after the start keeps the guide out of the back stack, so back from MainActivity
     * does not return here.
     */
    private void enterMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

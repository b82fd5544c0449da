/*
 * Two-page screen for a held position: page 0 is an edit fragment and page 1 a detail fragment,
 * both built from the order, product and fund type in the intent. Radio tabs and the ViewPager
 * follow each other in both directions. The adapter records the tag of every fragment it
 * instantiates, so the activity can reach the edit page later. On a page change it syncs the edit
 * page's texts, and on keyboard events it hides or shows that page's footer and edit panel. The
 * keyboard is dismissed when the pager starts dragging or when the user switches from the edit tab
 * to the detail tab.
 */
package com.talrivex.magnifier.activity.position;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.position.PositionOrderDetailFragment;
import com.talrivex.magnifier.fragment.position.PositionOrderEditFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;

import java.util.HashMap;
import java.util.Map;

import unnamed.SoftKeyboardListener;

public class PositionEditActivity extends BaseActivity implements SoftKeyboardListener {
    private ViewPager viewPager;
    private RadioGroup tabGroup;

    private PositionOrder positionOrder;
    private int fundType = 0;
    /**
     * Initial page from the intent, 0 or 1; checkTab leaves the tabs unchanged for any other
     * value.
     */
    private int startPage ;

    private PositionPagerAdapter pagerAdapter;

    private InputMethodManager inputMethodManager;

    /**
     * Must match case 0 in getItem, where the edit fragment is created.
     */
    private static final int editPageIndex = 0;

    public static void start(Context context, PositionOrder order, Product product, int fundType, int page ) {
        context.startActivity(
                new Intent(context, PositionEditActivity.class)
                        .putExtra(PositionOrder.class.getSimpleName(), order)
                        .putExtra(Product.class.getSimpleName(), product)
                        .putExtra("fundType", fundType)
                        .putExtra("page", page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_edit);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needed before initViews, which reads startPage, and before the adapter's getItem, which
        // reads fundType and positionOrder.
        parserIntent(getIntent());
        initViews();

        registerSoftKeyboardListener(this);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);

        positionOrder = (PositionOrder) intent.getSerializableExtra(PositionOrder.class.getSimpleName());
        fundType = intent.getIntExtra("fundType",0);
        startPage = intent.getIntExtra("page",0);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new PositionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so their tags stay
        // recorded and the edit page survives while the detail tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(startPage);

        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Called before the listener below is attached, so this initial check does not feed back
        // into setCurrentItem.
        checkTab(startPage);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_0) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.radio_1) {
                    // Runs before the page switch while the current item is still the edit page,
                    // so the keyboard is hidden only when leaving it.
                    hideKeyboardIfEditing();
                    viewPager.setCurrentItem(1);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // tabGroup.check fires the tab listener above, which calls setCurrentItem with the
                // index already selected.
                checkTab(position);
                refreshDetail();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // peekDecorView returns null if the window has no decor view yet; otherwise its
                // window token is used to close the keyboard.
                View focused = getWindow().peekDecorView();
                if (focused != null) {
                    inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }}
        });
    }

    /**
     * 刷新实时数据页面
     */
    private void refreshDetail() {
        // Returns null until page 0 has been instantiated, so the sync is skipped then.
        Fragment fragment = pagerAdapter.getFragmentAt(editPageIndex);
        if (fragment != null && fragment instanceof PositionOrderEditFragment) {
            ((PositionOrderEditFragment) fragment).syncItemTexts();
        }
    }

    private void hideKeyboardIfEditing() {
        if (viewPager.getCurrentItem() == editPageIndex) {
            View focused = getWindow().peekDecorView();
            if (focused != null) {
                inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
        }
    }

    private void checkTab(int position) {
        switch (position) {
            case 0:
                tabGroup.check(R.id.radio_0);
                break;

            case 1:
                tabGroup.check(R.id.radio_1);
                break;
        }
    }

    /**
     * FragmentPagerAdapter names its fragments itself and finds them again by tag after
     * recreation. Recording the tag in instantiateItem therefore covers both new and restored
     * fragments, whereas getItem only sees new ones.
     */
    class PositionPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private Map<Integer, String> fragmentTags;

        public PositionPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            this.fragmentManager = fragmentManager;
            fragmentTags = new HashMap<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 or 1 yields null. Both pages receive the same three
            // arguments, and the product is read from the intent here rather than from a field.
            Fragment fragment = null;
            Bundle arguments = new Bundle();
            arguments.putInt("fundType",fundType);
            arguments.putSerializable(PositionOrder.class.getSimpleName(), positionOrder);
            arguments.putSerializable(Product.class.getSimpleName(), getIntent().getSerializableExtra(Product.class.getSimpleName()));

            switch (position) {
                case 0:
                    fragment = new PositionOrderEditFragment();
                    break;

                case 1:
                    fragment = new PositionOrderDetailFragment();
                    break;
            }

            if (fragment != null) {
                fragment.setArguments(arguments);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass either reuses a fragment already in the manager or creates one
            // through getItem; in both cases its tag is captured for getFragmentAt.
            Object item = super.instantiateItem(container, position);
            if (item instanceof Fragment) {
                String tag = ((Fragment) item).getTag();
                fragmentTags.put(position, tag);
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }

        public Fragment getFragmentAt(int position) {
            String tag = fragmentTags.get(position);
            // Returns null until the page at that position has been instantiated; after that it
            // returns whatever fragment the manager holds under the recorded tag.
            return tag == null ? null : fragmentManager.findFragmentByTag(tag);
        }
    }

    @Override
    public void onSoftKeyboardOpened() {
        // Page 0 holds PositionOrderEditFragment. The instanceof check also rejects null before the
        // page exists.
        if (pagerAdapter != null && pagerAdapter.getFragmentAt(editPageIndex) instanceof PositionOrderEditFragment) {
            PositionOrderEditFragment fragment = (PositionOrderEditFragment) pagerAdapter.getFragmentAt(editPageIndex);
            fragment.hideFooter();
        }
    }

    @Override
    public void onSoftKeyboardClosed() {
        // Same guard as onSoftKeyboardOpened: this runs only once the edit page exists.
        if (pagerAdapter != null && pagerAdapter.getFragmentAt(editPageIndex) instanceof PositionOrderEditFragment) {
            PositionOrderEditFragment fragment = (PositionOrderEditFragment) pagerAdapter.getFragmentAt(editPageIndex);
            fragment.showEditPanel();
        }
    }
}

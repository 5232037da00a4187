// Stand-in for XTabLayout (com.androidkun:XTabLayout, not served by any registry here): only the
// members this app calls.
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * A material {@link TabLayout} (so setupWithViewPager and the TabLayout attributes work as there)
 * that also takes this class's own tab listener, {@link OnTabSelectedListener}, whose callbacks get
 * an {@link XTabLayout.Tab}.
 */
public class XTabLayout extends TabLayout {

    public XTabLayout(Context context) {
        super(context);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a listener for tab selection; it is called for every later select/unselect/reselect. */
    public void addOnTabSelectedListener(final OnTabSelectedListener listener) {
        addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                listener.onTabSelected(Tab.of(tab));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                listener.onTabUnselected(Tab.of(tab));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                listener.onTabReselected(Tab.of(tab));
            }
        });
    }

    /**
     * One tab as this class's listeners see it: a view of the material tab it was made for (a new
     * Tab object for each callback).
     */
    public static final class Tab {

        private final TabLayout.Tab tab;

        private Tab(TabLayout.Tab tab) {
            this.tab = tab;
        }

        static Tab of(TabLayout.Tab tab) {
            return tab == null ? null : new Tab(tab);
        }

        /** The tab's index in its layout, or -1 when it is in none. */
        public int getPosition() {
            return tab.getPosition();
        }
    }

    /** Called when a tab is selected, unselected or selected again. Tabs may be null. */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** Shows the page of the selected tab in the given pager. */
    public static class ViewPagerOnTabSelectedListener implements OnTabSelectedListener {

        private final ViewPager viewPager;

        public ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onTabSelected(Tab tab) {
            if (tab != null) {
                viewPager.setCurrentItem(tab.getPosition());
            }
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    }
}

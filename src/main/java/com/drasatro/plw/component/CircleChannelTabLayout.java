/*
 * Tab strip whose tabs carry custom views inflated from view_circle_tab2, each tagged under
 * R.id.tag_data_first with an int id that every lookup here matches on. One of the two setup
 * methods must run first: it builds the tabs from a ViewPager or ViewPager2, sets titles and ids,
 * and sizes each title. After that, the selection listener enlarges the selected title, shrinks
 * the one left behind and reports the selected tab's id to the callback. The badge methods find a
 * tab by that id and show, hide or fill its badge views.
 */
package com.drasatro.plw.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.share.ResultCallback;

/**
 * 圈子频道切换Tab
 */
public class CircleChannelTabLayout extends TabLayout {
    /**
     * Title sizes go to TextView.setTextSize(float), so they are in sp.
     */
    private float selectedTextSize = 18;
    private float unselectedTextSize = 14;
    /**
     * Applied to each inflated tab in setupWithPagerAndTitles only when above zero; otherwise the
     * layout's own width stays.
     */
    private int tabWidth;
    private boolean isLayoutReady = false;
    /**
     * Receives the tag id of each newly selected tab.
     */
    private ResultCallback<Integer> onValueConfirmListener;

    /**
     * Every constructor registers the same selection listener, so sizing and callbacks work
     * however the view is created.
     */
    public CircleChannelTabLayout(Context context) {
        super(context);
        initTabListener();
    }

    public CircleChannelTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTabListener();
    }

    public CircleChannelTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabListener();
    }

    private void initTabListener() {
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabReselected(Tab tab) {
            }

            @Override
            public void onTabSelected(Tab tab) {
                // Tabs without a custom view, such as those left unconfigured by the setup
                // methods, get no resizing and no callback.
                if (tab == null) {
                    return;
                }
                ViewGroup containerView = (ViewGroup) tab.getCustomView();
                if (containerView == null) {
                    return;
                }
                TextView textView = containerView.findViewById(R.id.tv_tab);
                textView.setTextSize(selectedTextSize);
                // The tag is unboxed, so a custom view without an int tag under this key throws a
                // NullPointerException.
                int id = (int) containerView.getTag(R.id.tag_data_first);
                // Only a change of selection reports the id; reselecting the current tab does
                // nothing.
                if (onValueConfirmListener != null) {
                    onValueConfirmListener.onResult(id);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (tab == null) {
                    return;
                }
                ViewGroup containerView = (ViewGroup) tab.getCustomView();
                if (containerView == null) {
                    return;
                }
                TextView textView = (TextView) containerView.findViewById(R.id.tv_tab);
                textView.setTextSize(unselectedTextSize);
            }
        });
    }

    /**
     * Reports whether the badge view of the first tab with this id is visible; false when no tab
     * matches.
     */
    public final boolean hasBadge(int tag) {
        boolean result = false;
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                continue;
            }
            View containerView = tab.getCustomView();
            if (containerView == null) {
                continue;
            }
            int itemTag = (int) containerView.getTag(R.id.tag_data_first);
            if (itemTag != tag) {
                continue;
            }
            View badgeView = containerView.findViewById(R.id.badge);
            result = badgeView.getVisibility() == View.VISIBLE;
            break;
        }
        return result;
    }

    /**
     * Returns the custom view of the first tab with this id, or null when none matches.
     */
    public final View getTabViewByTag(int tag) {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                continue;
            }
            View containerView = tab.getCustomView();
            if (containerView == null) {
                continue;
            }
            int itemTag = (int) containerView.getTag(R.id.tag_data_first);
            if (itemTag != tag) {
                continue;
            }
            return containerView;
        }
        return null;
    }

    /**
     * Shows or hides the badge view of the first matching tab; hiding uses GONE, so the badge
     * takes no space.
     */
    public final void setBadgeVisible(int tag, boolean isVisible) {
        for (int i = 0, tabCount = getTabCount(); i < tabCount; i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                continue;
            }
            ViewGroup containerView = (ViewGroup) tab.getCustomView();
            if (containerView == null) {
                continue;
            }
            if (tag != (int) containerView.getTag(R.id.tag_data_first)) {
                continue;
            }
            View badgeView = containerView.findViewById(R.id.badge);
            badgeView.setVisibility(isVisible ? VISIBLE : GONE);
            break;
        }
    }

    /**
     * Uses the badge1 text view: a count of zero or less hides it, though the text is still set.
     * Counts above 99 are capped, so 120 shows 99+ while 5 shows 5.
     */
    public final void setBadgeCount(int tag, int count) {
        for (int i = 0, tabCount = getTabCount(); i < tabCount; i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                continue;
            }
            ViewGroup containerView = (ViewGroup) tab.getCustomView();
            if (containerView == null) {
                continue;
            }
            if (tag != (int) containerView.getTag(R.id.tag_data_first)) {
                continue;
            }
            TextView badgeView = containerView.findViewById(R.id.badge1);
            badgeView.setVisibility(count > 0 ? VISIBLE : GONE);
            if (count > 99) {
                badgeView.setText("99+");
            } else {
                badgeView.setText(String.valueOf(count));
            }
            break;
        }
    }

    /**
     * Hidden when content is null or only whitespace; the text is set either way.
     */
    public final void setBadgeText(int tag, String content) {
        for (int i = 0, tabCount = getTabCount(); i < tabCount; i++) {
            Tab tab = getTabAt(i);
            if (tab == null) {
                continue;
            }
            ViewGroup containerView = (ViewGroup) tab.getCustomView();
            if (containerView == null) {
                continue;
            }
            if (tag != (int) containerView.getTag(R.id.tag_data_first)) {
                continue;
            }
            TextView badgeView = containerView.findViewById(R.id.badge1);
            badgeView.setVisibility(StringUtils.isNullOrTrimmedEmpty(content) ? GONE : VISIBLE);
            badgeView.setText(content);
            break;
        }
    }


    /**
     * 不使用viewpager的Adapter提供的标题，直接传入标题列表设置Tab
     */
    public void setupWithPagerAndTitles(@Nullable ViewPager viewPager,
                                        String[] titles, int[] tabId, int selectedTabId) {
        // The pager's adapter creates the tabs first, so if titles and ids are missing or differ
        // in length, the method returns here and those default tabs remain.
        super.setupWithViewPager(viewPager);

        boolean isValid = titles != null && tabId != null;
        if (isValid) {
            isValid = titles.length == tabId.length;
        }
        if (!isValid) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Stops at the shorter of the tab count and titles.length, so extra tabs keep their
        // default look.
        for (int i = 0; i < getTabCount(); i++) {
            if (i >= titles.length) {
                break;
            }
            // Inflating against this layout without attaching gives layout params whose width can
            // be overridden before the view becomes the tab's custom view.
            View rootView = inflater.inflate(R.layout.view_circle_tab2, this, false);
            if (tabWidth > 0) {
                rootView.getLayoutParams().width = tabWidth;
            }
            Tab tab = getTabAt(i);
            if (tab != null) {
                tab.setCustomView(rootView);
            }
            TextView textView = rootView.findViewById(R.id.tv_tab);
            textView.getPaint().setFakeBoldText(true);
            if (i < titles.length) {
                textView.setText(titles[i]);
            }
            // The listener and the badge lookups read this tag back.
            rootView.setTag(R.id.tag_data_first, tabId[i]);
            // The starting size is chosen by comparing ids, not positions; only the text size is
            // set, so the pager's current page does not change.
            if (tabId[i] == selectedTabId) {
                textView.setTextSize(selectedTextSize);
            } else {
                textView.setTextSize(unselectedTextSize);
            }
        }
    }

    /**
     * 效果和setupWithPagerAndTitles差不多，用于ViewPager2
     */
    public void setupWithViewPager2(@Nullable ViewPager2 viewPager,
                                    String[] titles, int[] tabId, int selectedTabId) {
        // Once attach() runs, TabLayoutMediator calls onConfigureTab for each pager position, so
        // the number of tabs follows the pager's item count and tabId needs at least that many
        // entries.
        new com.google.android.material.tabs.TabLayoutMediator(this, viewPager, new com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull Tab tab, int position) {
                // Missing or mismatched arrays leave the tab without a custom view, so the
                // selection listener and badge methods skip it.
                if (titles == null || tabId == null
                        || titles.length != tabId.length) {
                    return;
                }
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View rootView = inflater.inflate(R.layout.view_circle_tab2, viewPager, false);
                if (tab != null) {
                    tab.setCustomView(rootView);
                }
                TextView textView = rootView.findViewById(R.id.tv_tab);
                textView.getPaint().setFakeBoldText(true);
                if (position < titles.length) {
                    textView.setText(titles[position]);
                }
                rootView.setTag(R.id.tag_data_first, tabId[position]);
                // The initial size follows the pager's current item at the moment the tab is
                // configured.
                if (viewPager.getCurrentItem() == position) {
                    textView.setTextSize(selectedTextSize);
                } else {
                    textView.setTextSize(unselectedTextSize);
                }
            }
        }).attach();
    }


    public void setOnConfirmValueCallback(ResultCallback<Integer> callback) {
        onValueConfirmListener = callback;
    }
}

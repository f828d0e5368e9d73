/*
 * Tab strip whose tabs use a custom layout with a text label and two badge views. Each tab view is
 * tagged with an integer key under R.id.common_key. Tabs are built either by binding a ViewPager
 * in setupCircleTabs or directly in addCircleTabs. The listener registered in every constructor
 * then enlarges the selected tab's text, shrinks the deselected one and passes the selected key to
 * selectCallback. Badge and lookup methods find tabs by that key, not by position. Width, text
 * sizes, the click switch and the callback are read while tabs are built or events arrive, so set
 * them before adding tabs.
 */
package com.drasatro.plw.component;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.component.share.ResultCallback;

public class TGChannelOrderTabLayout extends TabLayout {


    public TGChannelOrderTabLayout(Context context) {
        super(context);
        initTabListener();
    }

    public TGChannelOrderTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTabListener();
    }

    public TGChannelOrderTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabListener();
    }


    /**
     * Sizes are read when tab views are built and again on each selection change. Changing them
     * later affects existing tabs only on their next selection or deselection.
     */
    private float selectedTextSize = 18.0f;
    public void setSelectTextSize(float size) {
        this.selectedTextSize = size;
    }
    private float unselectedTextSize = 14.0f;
    public void setTextSize(float size) {
        this.unselectedTextSize=size;
    }


    /**
     * Tabs without a custom view are skipped. This covers the first tab, which addTab auto-selects
     * before its custom view is attached.
     */
    private void initTabListener() {
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabReselected(Tab tab) {

            }

            @Override
            public void onTabSelected(Tab tab) {
                if (tab == null) {
                    return;
                }
                ViewGroup view = (ViewGroup)tab.getCustomView();
                if (view == null) {
                    return;
                }
                TextView tvName = (TextView) view.findViewById(R.id.tv_tab);
                tvName.setTextSize(selectedTextSize);

                // Callers receive the key stored when the tab was built, not the tab position.
                final int tag = (Integer)view.getTag(R.id.common_key);

                if (selectCallback != null) {
                    selectCallback.onResult(tag);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (tab == null) {
                    return;
                }
                ViewGroup view = (ViewGroup)tab.getCustomView();
                if (view == null) {
                    return;
                }
                TextView tvName = (TextView) view.findViewById(R.id.tv_tab);
                tvName.setTextSize(unselectedTextSize);
            }
        });
    }


    /**
     * 绑定ViewPager，并为每个tab设置圆圈样式的自定义视图
     */
    public void setupCircleTabs(@Nullable ViewPager viewPager, String[] titles, int[] tags, int selectedTag) {
        // setupWithViewPager creates one tab per adapter page before custom views replace them.
        // Null or unequal arrays return after binding and leave the default tabs. tags needs an
        // entry for every page because tags[i] is read for each tab. Tabs beyond titles keep the
        // layout's text.
        super.setupWithViewPager(viewPager);
        if (titles == null || tags == null) {
            return;
        }
        if (titles.length != tags.length) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < getTabCount(); i++) {
            View layoutTab = inflater.inflate(R.layout.view_circle_tab2, this, false);
            // A tabWidth of 0 keeps the layout width, and a positive value overrides it for tabs
            // built from now on.
            if (tabWidth > 0) {
                layoutTab.getLayoutParams().width = tabWidth;
            }
            final Tab tab = getTabAt(i);
            if (tab != null) {
                tab.setCustomView(layoutTab);
            }
            TextView tvName = (TextView) layoutTab.findViewById(R.id.tv_tab);
            TextPaint paint = tvName.getPaint();
            paint.setFakeBoldText(true);

            if (i < titles.length) {
                tvName.setText(titles[i]);
            }
            final int tag = tags[i];
            layoutTab.setTag(R.id.common_key, tag);


            if (tag == selectedTag) {
              tvName.setTextSize(selectedTextSize);
            } else {
                tvName.setTextSize(unselectedTextSize);
            }
        }
    }

    public final void addCircleTabs(String[] titles, int[] tags, int selectedTag, boolean isTriggerCallback) {
        if (titles == null || tags == null) {
            return;
        }
        if (titles.length != tags.length) {
            return;
        }
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < titles.length; i++) {
            final TabLayout.Tab tab = newTab();
            addTab(tab);
            View layoutTab = inflater.inflate(R.layout.view_circle_tab2, this, false);
            if (tabWidth > 0) {
                layoutTab.getLayoutParams().width = tabWidth;
            }
            tab.setCustomView(layoutTab);

            final int tag = tags[i];
            layoutTab.setTag(R.id.common_key, tag);

            TextView tvName = (TextView) layoutTab.findViewById(R.id.tv_tab);
            TextPaint paint = tvName.getPaint();
            paint.setFakeBoldText(true);


            tvName.setText(titles[i]);

            if (tag == selectedTag) {
              tvName.setTextSize(selectedTextSize);
              // Example with tags {3, 5, 7}: for selectedTag 3, the first tab is already selected
              // by addTab, so select() would count only as a reselection, and the callback gets 3
              // here directly. For selectedTag 5, select() fires onTabSelected, which reports 5.
              if (isTriggerCallback) {
                  if (tab.isSelected()) {
                      if (selectCallback != null) {
                          selectCallback.onResult(tag);
                      }
                  } else {
                      tab.select();
                  }
              }
            } else {
                tvName.setTextSize(unselectedTextSize);
            }
            // Set only when resetTextSizes ran earlier, so tabs added before that call stay
            // clickable.
            if (clickDisabled) {
                layoutTab.setClickable(false);
                tab.view.setClickable(false);
            }
        }
    }


    /**
     * The first tab with the key decides, and the method returns false when no tab has it. It
     * reads R.id.badge, not the badge1 label used by setBadgeText and setBadgeCount.
     */
    public final boolean hasBadge(int key) {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                final View tabView = tab.getCustomView();
                if (tabView != null) {
                    int tab_key = (int)tabView.getTag(R.id.common_key);
                    if (tab_key == key) {
                        View v = tabView.findViewById(R.id.badge);
                        return v.getVisibility() == View.VISIBLE;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置Badge是否显示
     * @param key tab的标识
     * @param isShow 显示/隐藏
     */
    public final void setBadgeVisible(int key, boolean isShow) {
        // Only the first tab with the key changes, and unknown keys are ignored.
        final int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                final ViewGroup tabView = (ViewGroup)tab.getCustomView();
                if (tabView != null) {
                    int tab_key = (int)tabView.getTag(R.id.common_key);
                    if (key == tab_key) {
                        View v = tabView.findViewById(R.id.badge);
                        v.setVisibility(isShow ? View.VISIBLE : View.GONE);
                        break;
                    }
                }
            }
        }
    }


    /**
     * The text is set even when hidden. Text that isNullOrTrimmedEmpty reports empty hides the
     * badge1 view.
     */
    public final void setBadgeText(int key, String text) {
        final int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                final ViewGroup tabView = (ViewGroup) tab.getCustomView();
                if (tabView != null) {
                    int tab_key = (int)tabView.getTag(R.id.common_key);
                    if (key == tab_key) {
                        TextView tv = (TextView) tabView.findViewById(R.id.badge1);
                        tv.setVisibility(StringUtils.isNullOrTrimmedEmpty(text) ? View.GONE : View.VISIBLE);
                        tv.setText(text);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置消息总数
     * @param key tab的标识
     * @param newsCount 消息总数
     */
    public final void setBadgeCount(int key, int newsCount) {
        // A count of zero or less hides the badge, and the label is capped: 42 shows "42", 150
        // shows "99+".
        final int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                final ViewGroup tabView = (ViewGroup)tab.getCustomView();
                if (tabView != null) {
                    int tab_key = (int)tabView.getTag(R.id.common_key);
                    if (key == tab_key) {
                        TextView tabBadge = (TextView) tabView.findViewById(R.id.badge1);
                        tabBadge.setVisibility(newsCount <= 0 ? View.GONE : View.VISIBLE);
                        if (newsCount > 99) {
                            tabBadge.setText("99+");
                        } else {
                            tabBadge.setText(String.valueOf(newsCount));
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns null when no tab with a custom view carries the key.
     */
    public final View findTabView(int key) {
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            if (tab != null) {
                final View tabView = tab.getCustomView();
                if (tabView != null) {
                    int tab_key = (int)tabView.getTag(R.id.common_key);
                    if (tab_key == key) {
                        return tabView;
                    }
                }
            }
        }
        return null;
    }

    private int tabWidth;
    public void setTabWidth(int width) {
        this.tabWidth = width;
    }


    /**
     * Receives the key of a newly selected tab, either from the listener or directly from
     * addCircleTabs.
     */
    private ResultCallback<Integer> selectCallback;
    public void setOnConfirmValueCallback(ResultCallback<Integer> callback) {
        this.selectCallback = callback;
    }

    private boolean clickDisabled = false;
    /**
     * Sets both sizes to 14, so selection no longer changes text size, and makes tabs built
     * afterwards unclickable, so call it before addCircleTabs.
     */
    public void resetTextSizes() {
        unselectedTextSize = 14;
        selectedTextSize = 14;
        clickDisabled = true;
    }
}

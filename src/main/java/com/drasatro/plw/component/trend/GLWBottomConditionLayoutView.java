/*
 * A collapsible bottom panel that holds a two-page pager: a conditions page and a result page.
 * Callers add filter conditions with addCondition or insertCondition, and feed result lists
 * through bindFragments and setResultList. submitConditions then gathers the visible conditions in
 * sort order into the shared filterParams section and saves it as a record, posting an event once
 * the save succeeds. expandPanel and collapsePanel animate the panel's height between 80dp and
 * 520dp, guarded by isAnimating so that only one animation runs at a time. bindFragments must run
 * before any method that reaches the fragments or the pager.
 */
package com.drasatro.plw.component.trend;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import binder.OnConfirmListener;

import app.content.Article;
import app.content.Section;

import com.google.gson.Gson;
import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.glw.GLWConfFragment;
import com.drasatro.plw.act.glw.GLWResultFragment;
import com.drasatro.plw.act.glw.NumberFilter;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.FixedViewPager;
import com.drasatro.plw.component.TGChannelOrderTabLayout;
import com.drasatro.plw.component.TabPagerAdapter;
import com.drasatro.plw.component.ViewPagerIndicator;
import com.drasatro.plw.component.WebPageLauncher;
import com.drasatro.plw.event.TypedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GLWBottomConditionLayoutView extends FrameLayout {
    private TextView titleText, countText;
    private TextView conditionText1;
    private TextView conditionText2;
    private TextView conditionText3;
    private TextView emptyHintText;
    /**
     * Each constructor inflates the panel's children; the child view fields stay null until
     * onFinishInflate runs, which Android calls only when this view itself is inflated from XML.
     */
    public GLWBottomConditionLayoutView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GLWBottomConditionLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }



    public GLWBottomConditionLayoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private FixedViewPager viewPager;
    /**
     * Tabs
     */
    private TGChannelOrderTabLayout tabLayout;
    private ViewPagerIndicator viewIndicator;
    private View relationMask;
    /**
     * Chooses the expanded title text in setExpandPanelOnly; set by setFilterData.
     */
    private boolean isLoginState;
    /**
     * Copied into the type of a newly created record in submitCondition.
     */
    private int conditionType;
    private boolean unusedFlag;
    private GLWConfFragment confFragment;
    private GLWResultFragment resultFragment;
    private OnConfirmListener confirmListener;
    private boolean unusedFlag2 = false;
    /**
     * The count last passed to updateConditionView, reset to 0 when it receives no condition; it
     * is separate from getTotalConfSize, which counts the conditions held by the page.
     */
    private int confSize = 0;

    /**
     * 条件总数量
     *
     * @return
     */
    private int getTotalConfSize() {

        // Counts the conditions held by the conditions page, and returns 0 before bindFragments
        // creates it or while it holds no list.
        return confFragment != null && confFragment.getConditions() != null ? confFragment.getConditions().size() : 0;
    }

    private String getStringRes(int resId) {
        return getContext().getString(resId);
    }

    private String getFormattedString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }




    /**
     * Attaches the layout directly to this view and starts with the collapsed shadow background,
     * which collapsePanel restores later.
     */
    private void initViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_glw_bottom, this, true);
        setBackgroundResource(R.mipmap.shadow_up_gray);

    }

    /**
     * Updates only the header title, colours and selected state. When expanded, the title depends
     * on login state first and then on whether NumberFilter.currentPeriod holds a record.
     */
    private void setExpandPanelOnly(boolean visible) {
        if (visible) {
            if (isLoginState) {
                titleText.setText(R.string.str_fabiao);
            } else {
                if (NumberFilter.currentPeriod != null) {
                    titleText.setText(R.string.glw_subtitle2);
                } else {
                    titleText.setText(R.string.glw_subtitle1);
                }
            }
            int textColor = getContext().getResources().getColor(R.color.b9);
            titleText.setTextColor(textColor);
            countText.setTextColor(textColor);
            findViewById(R.id.layout_action).setSelected(true);
        } else {
            titleText.setText(R.string.glw_second_label31);
            titleText.setTextColor(getContext().getResources().getColor(R.color.c4));
            countText.setTextColor(getContext().getResources().getColor(R.color.c4));
            findViewById(R.id.layout_action).setSelected(false);
        }
    }

    /**
     * Updates the existing NumberFilter.currentPeriod record when there is one; otherwise it
     * builds a new Article from the section, the condition type and the exclude string, and saves
     * it.
     */
    private void submitCondition(Section question, int dataSize, String optionLabel, String exclude) {
        boolean isCurrentRecord = NumberFilter.currentPeriod != null;
        Article cp = NumberFilter.currentPeriod;
        if (!isCurrentRecord) {
            cp = new Article();
            cp.setDescription(question.getName());
            cp.setAuthor("");
            cp.setType(conditionType);
            cp.setUrl(exclude);
            cp.setSection(question);
        }
        // Count, tag and the JSON of the section are written on both paths, so an updated record
        // picks up the latest filter.
        cp.setCount(dataSize);
        cp.setTag(optionLabel);
        Gson gson = new Gson();
        cp.setName(gson.toJson(question));
        CallbackObserver<Boolean> callback;
        Article finalCp = cp;
        callback = new CallbackObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean saved) {
                // The event is posted only from onSuccess; a failed save posts nothing.
                EventBus.getDefault().post(new TypedEvent(4, finalCp));
            }
        };
        if (isCurrentRecord) {
            RuleRecordDao.update(cp, callback);
        } else {
            RuleRecordDao.save(cp, callback);
        }
    }

    /**
     * Shows the condition on the conditions page; the same as insertCondition with show set to
     * true.
     */
    public final void addCondition(Section.Rule condition) {
        insertCondition(condition, true);
    }

    public final void insertCondition(Section.Rule condition, boolean show) {
        if (condition == null) {
            return;
        }
        // A sort of 0 means no position has been given: with three conditions already held, the
        // new one gets sort 4, placing it last when submitConditions sorts.
        if (condition.getSort() == 0) {
            //		    条件优先级
            condition.setSort(getTotalConfSize() + 1);
        }
        if (confFragment != null) {
            confFragment.addCondition(condition, show);
        }
        setVisibility(VISIBLE);
    }

    public int getConfSize() {
        return confSize;
    }

    public int getDataSize() {
        return resultFragment != null ? resultFragment.getItemCount() : 0;
    }

    private int lookSame = 1;

    /**
     * True only after bindFragments has created the conditions page and that page reports a
     * change.
     */
    public final boolean hasConfCondition() {
        return confFragment != null && confFragment.isCurrentChanged();
    }

    /**
     * Returns true when no conditions page exists yet, since there is nothing to compare against.
     */
    public final boolean isNotDuplicate(Section.Rule condition) {
        if (confFragment != null && confFragment.containsCondition(condition)) {
            return false;
        }
        return true;
    }


    /**
     * Returns true only when it starts a collapse, so a caller can tell whether the panel used the
     * action.
     */
    public final boolean collapseIfExpanded() {
        if (isExpanded) {
            collapsePanel();
            return true;
        }
        return false;
    }

    /**
     * A single section reused across calls: setFilterData fills its type, name and text fields,
     * and submitConditions adds cells, items, rule groups and compare mode before saving it.
     */
    private final Section filterParams = new Section();
    /**
     * Set when an animation starts and cleared by the update listener once the target height is
     * reached; while it is set, expand and collapse requests are ignored.
     */
    private boolean isAnimating = false;
    private boolean isExpanded = false;

    /**
     * Animates the layout height from 520dp down to 80dp over 200ms and writes each value into the
     * layout params.
     */
    public final void collapsePanel() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        final int collapsedHeight = ScreenUtils.dpToPx(80f);
        final int expandedHeight = ScreenUtils.dpToPx(520f);
        ValueAnimator animator = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = animatedValue;
                setLayoutParams(params);
                // The collapsed shadow is restored only on the last frame, so the expanded shadow
                // stays visible while the panel shrinks.
                if (animatedValue <= collapsedHeight) {
                    isAnimating = false;
                    setBackgroundResource(R.mipmap.shadow_up_gray);
                }

            }
        });
        animator.start();
        setExpandPanelOnly(false);
        // The state flips at once, before the animation ends, so a click during the animation
        // already sees the panel as collapsed.
        isExpanded = false;
        if (relationMask != null) {
            relationMask.setVisibility(GONE);
        }
    }


    /**
     * Mirror of collapsePanel from 80dp to 520dp; it also fades in the relation mask and switches
     * to the expanded shadow at the start.
     */
    public final void expandPanel() {

        if (isAnimating) {
            return;
        }
        isAnimating = true;
        isExpanded = true;
        final int collapsedHeight = ScreenUtils.dpToPx(80f);
        final int expandedHeight = ScreenUtils.dpToPx(520f);
        ValueAnimator animator = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = animatedValue;
                setLayoutParams(params);
                if (animatedValue >= expandedHeight) {
                    isAnimating = false;
                }
            }
        });
        animator.start();
        setExpandPanelOnly(true);
        if (relationMask != null) {
            // Alpha is reset to 0 before showing the mask so that each expand fades in from fully
            // transparent.
            relationMask.setAlpha(0f);
            relationMask.setVisibility(VISIBLE);
            relationMask.animate()
                    .alpha(1f)
                    .setDuration(200)
                    .start();
        }
        //阴影
        setBackgroundResource(R.mipmap.shadow_up);
    }

    public final void clearState() {
        //      暂无逻辑
    }

    /**
     * Stores the type and login state, then rebuilds filterParams' type, name, title and subtitle
     * from actualType and the comma-separated subtitle.
     */
    public void setFilterData(int type, int actualType, String subtitle, boolean is_login) {
        conditionType = type;
        isLoginState = is_login;
        unusedFlag = unusedFlag;
        filterParams.setType(actualType);
        // Title and subtitle are cleared first, so branches that do not set them leave them empty;
        // the name is not cleared, and an unmatched type keeps the previous name.
        filterParams.setSubtitle("");
        filterParams.setTitle("");
        String separatorFormat = ";";


        if (actualType == 11) {
            filterParams.setName(getStringRes(R.string.glw_label3));
        } else if (actualType == 101) {
            // Types 101 and 102 split the subtitle on commas and join the parts with ';' into the
            // title, so "1,2,3" becomes "1;2;3".
            String[] subGroups = subtitle.split(",");
            filterParams.setName(getStringRes(R.string.glw_label4));
            filterParams.setTitle(StringUtils.joinStringArray(subGroups, separatorFormat));
        } else if (actualType == 102) {
            String[] subGroups = subtitle.split(",");
            filterParams.setName(getStringRes(R.string.glw_label5));
            filterParams.setTitle(StringUtils.joinStringArray(subGroups, separatorFormat));
        } else if (actualType == 104) {
            filterParams.setName(getStringRes(R.string.glw_label7));
            // Types 104, 13 and 12 put the same conversion into the subtitle instead, by replacing
            // each comma with ';'.
            String formatted = subtitle.replaceAll(",", separatorFormat);
            filterParams.setSubtitle(formatted);
        } else if (actualType == 13) {
            filterParams.setName(getStringRes(R.string.glw_label8));
            String formatted = subtitle.replaceAll(",", separatorFormat);
            filterParams.setSubtitle(formatted);
        } else if (actualType == 12) {
            filterParams.setName(getStringRes(R.string.glw_label9));
            String formatted = subtitle.replaceAll(",", separatorFormat);
            filterParams.setSubtitle(formatted);
        } else if (actualType == -2) {
            filterParams.setName(getStringRes(R.string.glw_label16));
        }
    }

    /**
     * A null condition shows the empty hint, hides the condition lines and collapses an expanded
     * panel; otherwise it shows the condition's text and source.
     */
    public final void updateConditionView(Section.Rule cond, int confSize, int order) {
        CharSequence text1, text3;
        if (cond == null) {

            this.confSize = 0;
            emptyHintText.setVisibility(VISIBLE);
            conditionText1.setVisibility(GONE);
            conditionText2.setVisibility(GONE);
            conditionText3.setVisibility(GONE);
            if (isExpanded) {
                collapsePanel();
            }
        } else {
            emptyHintText.setVisibility(GONE);
            this.confSize = confSize;
            text1 = cond.getText();
            // With an order of 2 the first line reads "2. " followed by the text; 0 or a negative
            // order shows the text alone.
            if (order > 0) {
                text1 = order + ". " + cond.getText();
            }
            conditionText1.setText(text1);
            text3 = cond.getSource();
            conditionText3.setText(text3);
            conditionText1.setVisibility(VISIBLE);
            conditionText3.setVisibility(VISIBLE);
            // Both shown lines are marked selected only when the condition's start is exactly 17.
            if (cond.getCondition().getStart() == 17) {
                conditionText1.setSelected(true);
                conditionText3.setSelected(true);
            } else {
                conditionText1.setSelected(false);
                conditionText3.setSelected(false);
            }
        }

    }

    /**
     * Does nothing before bindFragments. The exclude string is built only in hot-cold mode with a
     * non-empty selection, for example ["a","b"] becomes "a,b".
     */
    public final void submitConditions(boolean isHotCold, List<String> selectedIssues) {
        if (confFragment == null) {
            return;
        }
        String excludeNo = "";
        if (isHotCold && selectedIssues != null && !selectedIssues.isEmpty()) {
            excludeNo = StringUtils.joinCollection(selectedIssues, ",");
        }
        List<Section.Cell> cells = new ArrayList<>();
        List<Section.Item> items = new ArrayList<>();
        List<Section.ConditionGroup> cgs = new ArrayList<>();

        List<Section.Rule> allConds = new ArrayList<>();
        if (confFragment.getConditions() != null && !confFragment.getConditions().isEmpty()) {
            allConds.addAll(confFragment.getConditions());
        }
        // Sorting by sort makes the saved lists and the option label follow the order in which
        // conditions were given positions, not the order the page stores them in.
        Collections.sort(allConds, new Comparator<Section.Rule>() {
            @Override
            public int compare(Section.Rule left, Section.Rule right) {
                return Integer.compare(left.getSort(), right.getSort());
            }
        });
        StringBuilder conditionTitleBuilder = new StringBuilder();

        for (int i = 0, size = allConds.size(); i < size; i++) {
            Section.Rule condition = allConds.get(i);
            // Hidden conditions are skipped entirely: they add no node and no label text.
            if (!condition.isVisible()) {
                continue;
            }
            // The " ; " separator goes in before every visible condition except the first.
            if (conditionTitleBuilder.length() > 0) {
                conditionTitleBuilder.append(" ; ");
            }
            Section.Condition node = condition.getCondition();
            node.setSort(condition.getSort());
            if (node instanceof Section.Cell) {
                Section.Cell cell = (Section.Cell) node;
                cells.add(cell);
                String icon = cell.getIcon();
                if (!StringUtils.isNullOrTrimmedEmpty(icon)) {
                    String[] infos = icon.split("&");
                    // An icon that splits on '&' into more than three parts adds its second and
                    // third parts to the label. For "x&L&D&y" the entry reads
                    // text-source-target-D,L. Shorter icons fall through to the plain entry.
                    if (infos.length > 3) {
                        String lot = infos[1];
                        String detail = infos[2];
                        conditionTitleBuilder.append(condition.getText())
                                .append("-").append(condition.getSource())
                                .append("-").append(condition.getTarget())
                                .append("-").append(detail)
                                .append(",").append(lot);
                        continue;
                    }
                }
            } else if (node instanceof Section.Item) {
                items.add((Section.Item) node);
            } else if (node instanceof Section.ConditionGroup) {
                cgs.add((Section.ConditionGroup) node);
            }
            conditionTitleBuilder.append(condition.getText())
                    .append("-").append(condition.getSource())
                    .append("-").append(condition.getTarget());

        }
        filterParams.setCells(cells);
        filterParams.setItems(items);
        filterParams.setRules(cgs);

        // 比较
        filterParams.setCount(confFragment.getCompareMode());

        // Without a current record, a logged-out user gets a dialog with a login button, and
        // nothing is saved.
        if (NumberFilter.currentPeriod == null && !UserManager.isLoggedIn()) {
            CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(),
                    getStringRes(R.string.str_tishi),
                    getStringRes(R.string.glw_toast_label11),
                    getStringRes(R.string.dlg_btn_to_login),
                    getStringRes(R.string.cancel));
            dialog.setOkCallback(new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    WebPageLauncher.openLoginPage(getContext());
                }
            });
            dialog.show();
            return;
        }
        String optionLabel = conditionTitleBuilder.toString();
        int dataSize = getDataSize();
        submitCondition(filterParams, dataSize, optionLabel, excludeNo);
    }

    /**
     * Looks up the child views and wires the two header clicks; the view indicator is bound to the
     * pager for two pages.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = findViewById(R.id.tv_text1);
        countText = findViewById(R.id.tv_text2);
        conditionText1 = findViewById(R.id.tv_text3);
        conditionText2 = findViewById(R.id.tv_text4);
        conditionText3 = findViewById(R.id.tv_text5);
        //无条件时的提示
        emptyHintText = findViewById(R.id.tv_text6);
        findViewById(R.id.layout_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the panel is expanded, this click confirms through the listener. When
                // collapsed, it expands and jumps straight to the result page without a page
                // animation.
                if (isExpanded) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                } else {
                    //滑动到第2个页面
                    expandPanel();
                    viewPager.setCurrentItem(1,
                            false);
                }
            }
        });
        findViewById(R.id.layout_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The left area toggles the panel; when opening, it shows the conditions page
                // scrolled to the top.
                if (isExpanded) {
                    collapsePanel();
                } else {
                    expandPanel();
                    viewPager.setCurrentItem(0,
                            false);
                    if (confFragment != null) {
                        confFragment.scrollToTop();
                    }
                }
            }
        });
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        viewIndicator = findViewById(R.id.view_indicator0);
        viewIndicator.bindViewPager(viewPager, 2);
    }

    /**
     * The first call, or any call while the adapter or either fragment is missing, builds both
     * pages and the tabs. Later calls collapse the panel and clear the existing conditions
     * instead. Both paths then apply the list type and the issue list; issueList must not be null
     * because its size is shown.
     */
    public final void bindFragments(FragmentManager fragmentManager, List<String> issueList, int period0Code, int dataCompare) {
        if (viewPager.getAdapter() == null || confFragment == null || resultFragment == null) {
            List<Fragment> fragments = new ArrayList<>();
            confFragment = GLWConfFragment.newInstance(period0Code);
            fragments.add(confFragment);
            resultFragment = new GLWResultFragment();
            fragments.add(resultFragment);
            // The compare mode stored in lookSame is pushed to the new page, because setLookSame
            // had no page to reach before it existed.
            confFragment.setCompareMode(lookSame);
            String[] titles = {getStringRes(R.string.glw_second_label81),
                    getStringRes(R.string.glw_second_label74)};
            TabPagerAdapter adapter = new TabPagerAdapter(fragmentManager, fragments, titles);
            viewPager.setAdapter(adapter);
            // A limit of 2 keeps both pages alive, so the fragment references held here stay
            // attached while the user switches tabs.
            viewPager.setOffscreenPageLimit(2);
            int[] tags = {1, 2};
            tabLayout.setupCircleTabs(viewPager, titles, tags,
                    tags[0]);
            viewPager.setCurrentItem(0);
        } else {
            if (isExpanded) {
                collapsePanel();
            }
            confFragment.setCompareMode(lookSame);
            confFragment.clearConditions();
        }
        confFragment.setListType(dataCompare);
        resultFragment.updateDataList(issueList);
        countText.setText(getFormattedString(R.string.glw_second_label32,
                issueList.size()));

    }


    /**
     * 比较Tag
     *
     * @param compare
     */
    public void setLookSame(int compare) {
        // The mode is always kept in lookSame, and bindFragments applies it.
        lookSame = compare;
        // Also applied right away when the conditions page already exists.
        if (confFragment != null) {
            confFragment.setCompareMode(compare);
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    /**
     * The mask lies behind the expanded panel; a press on it above this panel's top collapses the
     * panel.
     */
    public void setRelationMask(View mask) {
        this.relationMask = mask;
        if (relationMask != null) {
            relationMask.setOnTouchListener(new OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                        int y = (int) event.getY();
                        // The touch y is in the mask's coordinates while getTop is in this view's
                        // parent, so the check assumes both share the same origin.
                        if (y < getTop()) {
                            //上面部分点击区域传递给蒙层
                            collapsePanel();
                        }
                    }
                    // Returning false lets the mask and the views below it still receive the
                    // touch.
                    return false;
                }
            });
        }
    }


    /**
     * Without forceRefresh the list is always passed on, even when null or empty. With
     * forceRefresh and a null or empty list, the existing adapter is only refreshed. The count
     * text then shows the result page's item count either way.
     */
    public final void setResultList(List<String> serialList, boolean forceRefresh) {
        if (this.resultFragment != null) {
            if (!forceRefresh || (serialList != null && !serialList.isEmpty())) {
                this.resultFragment.setResultData(serialList);
            } else {
                this.resultFragment.refreshAdapter();
            }
            countText.setText(getFormattedString(R.string.glw_second_label32,
                    resultFragment.getItemCount()));
        }
    }

    /**
     * Asks the conditions page to refresh its result, and does nothing before bindFragments
     * creates that page.
     */
    public final void clearConditions() {
        if (confFragment != null) {
            confFragment.refreshResult();
        }
    }

}

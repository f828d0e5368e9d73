/*
 * Lets the user build filter conditions in one of two tabs: a picker panel, and a formula panel
 * that is open only to logged-in users. Each added condition is a Section.Rule built on an IO
 * thread through RxManager. It is then handed to a bottom layout that rejects duplicates, and a
 * view flies from the add button to the bottom of the screen. A NumberFilter shared by all these
 * builds is created lazily from subType, value and inputFlag, and updateArguments rebuilds it.
 * Arguments are read in onCreate from the bundle built by newInstance. refreshBottomPanel does
 * nothing until onViewCreated has run; after that it reconfigures both panels, reloads the
 * conditions saved for the current period and rebinds the bottom layout.
 */
package com.drasatro.plw.act.glw;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import binder.OnConfirmListener;

import app.content.Article;
import app.content.Section;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.biz.PlwRecordLoader;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.trend.GLWBottomConditionLayoutView;
import com.drasatro.plw.component.trend.GLWGLContentLayoutView;
import com.drasatro.plw.component.trend.GLWGSContentLayoutView;
import com.drasatro.plw.component.trend.ResultFilterDialog;
import com.drasatro.plw.component.trend.UpgradeDialog;
import com.drasatro.plw.event.BatchCalculator;

import java.util.ArrayList;
import java.util.List;

public class GLWSecondFragment1 extends Fragment {

    /**
     * Read from the "type" argument; the value 1 is passed to BatchCalculator as true.
     */
    private int conditionType;
    private int dataType;
    private int subType;
    private String value;
    /**
     * postFlag goes to the bottom layout's filter data; inputFlag goes into the NumberFilter.
     */
    private boolean postFlag, inputFlag;

    private TextView label0View;
    private TextView label1View;
    private View indicator0View;
    private View indicator1View;

    private GLWGLContentLayoutView glContentLayout;
    private GLWGSContentLayoutView gsContentLayout;
    private View addButton;
    private View flyView;

    private View selectedView;
    private boolean viewCreated = false;
    /**
     * Built on first use by getRepository and reset to null by updateArguments when the arguments
     * change.
     */
    private NumberFilter repository;
    private GLWBottomConditionLayoutView bottomLayout;
    /**
     * When true, loadSavedConditions returns without loading anything.
     */
    private boolean importFlag = false;

    /**
     * The add button is disabled and the picker selection locked while the rule is built off the
     * main thread, so a second tap cannot start another build. On failure both are released; on
     * success the button is re-enabled, and a null rule or one with null tags is dropped without
     * reloading the selection.
     */
    private void addGlContentCondition() {
        addButton.setEnabled(false);
        glContentLayout.lockSelection();
        RxManager.create()
                .subscribeIo(new ContextTask<Section.Rule>() {
                    @Override
                    protected Section.Rule loadData() {
                        // Runs on an IO thread, and getRepository may construct the NumberFilter
                        // here, which is why its lazy creation is synchronized.
                        return glContentLayout.createBet(getRepository());
                    }
                }, new CallbackObserver<Section.Rule>() {

                    @Override
                    public void onFailure() {
                        addButton.setEnabled(true);
                        glContentLayout.cancelPendingSelection();
                    }

                    @Override
                    public void onSuccess(Section.Rule tag) {
                        addButton.setEnabled(true);
                        if(tag != null && tag.getTags() != null) {
                            if(bottomLayout.isNotDuplicate(tag)) { // 不重复
                                bottomLayout.addCondition(tag);
                                playFlyAnimation();
                            } else {
                                LogHelper.log("该条件已添加");
                            }

                            glContentLayout.reloadSelection();
                        }
                    }
                });
    }

    /**
     * Same flow as the picker path, but without locking the panel. The formula prefix and value
     * are read on the IO thread and turned into a rule with false as the last argument, and the
     * formula selection is cleared after a non-null rule.
     */
    private void addGsCondition() {
        addButton.setEnabled(false);
        RxManager.create()
                .subscribeIo(new ContextTask<Section.Rule>() {
                    @Override
                    protected Section.Rule loadData() {
                        String key = gsContentLayout.getGSPre();
                        String value = gsContentLayout.getGSVal();
                        return getRepository().createFormulaRule(key, value, false);
                    }
                }, new CallbackObserver<Section.Rule>() {

                    @Override
                    public void onFailure() {
                        addButton.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Section.Rule tag) {
                        addButton.setEnabled(true);
                        if(tag != null && tag.getTags() != null) {
                            if(bottomLayout.isNotDuplicate(tag)) { // 不重复
                                bottomLayout.addCondition(tag);
                                playFlyAnimation();
                            } else {
                                LogHelper.log("该条件已添加");
                            }
                            gsContentLayout.clearSelection();
                        }
                    }
                });
    }

    /**
     * Lazy creation with a double check. The field is read into a local so the common path takes
     * no lock, and it is checked again inside the lock because IO-thread tasks and the UI thread
     * can both call this while it is still null.
     */
    private NumberFilter getRepository() {
        NumberFilter current = this.repository;
        if(current != null) {
            return current;
        }

        NumberFilter result;
        synchronized(this) {
            if(this.repository == null) {
                this.repository = new NumberFilter(subType, value, inputFlag);
            }
            result = this.repository;
        }

        return result;
    }

    private void refreshBottomPanel() {
        // Does nothing until onViewCreated has found the tab labels and set viewCreated.
        if(label1View == null || !viewCreated || label0View == null) {
            return;
        }

        // Data type 11 disables the formula tab and forces the picker tab. Clearing the picker
        // tab's selected state first keeps its click handler from returning early, so the
        // indicators and panel visibility are reset.
        if(dataType == 11) {
            label1View.setEnabled(false);

            label0View.setSelected(false);
            label0View.performClick();
        } else {
            label1View.setEnabled(true);
            // For other types the formula tab is re-enabled. If the picker tab is already
            // selected, its handler is re-run so the picker panel is shown and the formula panel
            // hidden; a selected formula tab is left as it is.
            if(label0View.isSelected()) {
                label0View.setSelected(false);
                label0View.performClick();
            }
        }

        glContentLayout.configure(false, dataType, subType, value);
        gsContentLayout.loadMineGS();

        if(selectedView != null) {
            selectedView.setSelected(false);
            selectedView = null;
        }

        // 设置对应的过滤数据
        bottomLayout.setFilterData(conditionType, subType, value, postFlag);
        loadSavedConditions();
        // The child fragments are bound to the repository's group names, which may create the
        // repository.
        bottomLayout.bindFragments(getChildFragmentManager(), getConditionNames(), conditionType, subType);
    }

    /**
     * Keys written here are read back in onCreate, with "post", "input" and "import" defaulting to
     * false when missing.
     */
    public static GLWSecondFragment1 newInstance(int fullState, int type, int dt, int sub, String value, boolean numPost,
                                                 boolean input, boolean isImport) {
        GLWSecondFragment1 fragment = new GLWSecondFragment1();
        Bundle bundle = new Bundle();
        bundle.putInt("fullState", fullState);
        bundle.putInt("type", type);
        bundle.putInt("dt", dt);
        bundle.putInt("sub", sub);
        bundle.putString("val", value);
        bundle.putBoolean("post", numPost);
        bundle.putBoolean("input", input);
        bundle.putBoolean("import", isImport);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns without work during an import, or when there is no current period or the period has
     * no section. Otherwise a progress dialog is shown while the period's rules are collected on
     * an IO thread.
     */
    private void loadSavedConditions() {
        if(importFlag) return; // 导入数据的时候不加载

        Article period = NumberFilter.currentPeriod;
        if(period == null || period.getSection() == null) {
            return;
        }

        LoadingDialogUtils.showProgressDialogById(getActivity(), R.string.progress_title, R.string.progress_message_dealing);

        int count = period.getSection().getCount();
        // The period's section count is handed to the bottom layout before the rules are
        // collected.
        bottomLayout.setLookSame(count);
            RxManager.create()
                    .subscribeIo(new ContextTask<List<Section.Rule>>() {
                        @Override
                        protected List<Section.Rule> loadData() {
                            List<Section.Rule> conditions = new ArrayList<>();
                            Article latest = NumberFilter.currentPeriod;
                            // The static current period is read again here only to decide whether
                            // to collect at all; the rules themselves come from the period
                            // captured before the task started.
                            if(null != latest && latest.getSection() != null) {
                                NumberFilter.collectRuleItems(getRepository(), conditions, period);
                            }
                            return conditions;
                        }
                    }, new CallbackObserver<List<Section.Rule>>() {

                        @Override
                        public void onSuccess(List<Section.Rule> tags) {
                            // Each collected rule is inserted with false, then the bottom layout's
                            // conditions are cleared and both panels lose their current selection.
                            if(!tags.isEmpty()) {
                                for(Section.Rule tag : tags) {
                                    bottomLayout.insertCondition(tag, false);
                                }

                                bottomLayout.clearConditions();
                                // 清除已选的条件和选号
                                glContentLayout.reloadSelection();
                                gsContentLayout.clearSelection();

                                // If any collected rule turns up a name in the filters checked
                                // against the current issue, a dialog is shown for the first one.
                                // Confirming it reruns the calculation over all loaded rules
                                // behind a second progress dialog, which is dismissed when the
                                // calculation finishes.
                                List<String> errNodes = NumberFilter.collectOtherFilters(tags, PlwRecordLoader.queryCurrentIssue());
                                if(errNodes != null && !errNodes.isEmpty()) {
                                    UpgradeDialog dialog = new UpgradeDialog(getContext(), errNodes.get(0));
                                    dialog.setCallback(new ResultCallback<String>() {
                                        @Override
                                        public void onResult(String value) {
                                            LoadingDialogUtils.showProgressDialogById(
                                                    getActivity(), R.string.progress_title, R.string.progress_message_dealing);

                                            BatchCalculator calculator = new BatchCalculator(
                                                    tags, GLWSecondFragment1.this.conditionType == 1,
                                                    getRepository(), GLWSecondFragment1.this.subType);
                                            calculator.setOnFinished(new ResultCallback<Boolean>() {
                                                @Override
                                                public void onResult(Boolean value) {
                                                    bottomLayout.clearConditions();
                                                    LoadingDialogUtils.dismissProgressDialog();
                                                }
                                            });
                                            calculator.calculateAsync(getContext());
                                        }
                                    });
                                    dialog.show();
                                }
                            }

                            // Dismisses the first progress dialog whether or not any rules came
                            // back.
                            LoadingDialogUtils.dismissProgressDialog();
                        }
                    });
    }

    private void showLoginDialog() {
        // Only the first button has a listener, and it opens the login screen.
        DialogUtils.showConfirmDialog(getActivity(), R.string.dialog_tips, R.string.common_login_tips,
                R.string.dlg_btn_to_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { // 去登录
                openLoginActivity();
            }
        }, R.string.dlg_btn_cuoguo, null);
    }

    /**
    * 播放飞入动画
    */
    private void playFlyAnimation() {
        // The start point is in the fragment root's vertical coordinates: x is the horizontal
        // centre of the add button and y is its top minus the root's top. The motion ends at x 0
        // and y at screen height minus root top. Example: root top 200, button at screen (300,
        // 800) with width 100, screen height 2000. That gives start (350, 600), end_x -350 and
        // end_y 1200, so the view ends at (0, 1800).
        if(addButton == null || getView() == null) return;

        // 中间元素到底部元素
        int[] locationRoot = new int[2];
        getView().getLocationOnScreen(locationRoot);
        int top = locationRoot[1];

        int[] locationSrc = new int[2];
        addButton.getLocationOnScreen(locationSrc);

        int start_x = locationSrc[0] + addButton.getWidth() / 2;
        int start_y = locationSrc[1] - top;
        int end_x = -start_x;
        int end_y = ScreenUtils.getScreenHeight() - top - start_y;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) flyView.getLayoutParams();
        params.leftMargin = start_x;
        params.topMargin = start_y;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(900);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = (float) animation.getAnimatedValue();
                int newX = (int) (start_x + end_x * factor);
                // x moves linearly and y moves with the cube of the progress, so the view drifts
                // sideways first and then drops. At factor 0.5 the example gives x 175 and y 600 +
                // 1200 × 0.125 = 750.
                int newY = (int) (start_y + end_y * factor * factor * factor);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) flyView.getLayoutParams();
                params.leftMargin = newX;
                params.topMargin = newY;
                flyView.setLayoutParams(params);

                // 设置透明度
                flyView.setAlpha(factor);
                // The extra scale is 0.5 minus the distance from the midpoint: 0 at both ends and
                // 0.5 at factor 0.5, so the view grows to 1.5 times its size halfway and returns
                // to normal size.
                float scale = 0.5f - Math.abs(factor - 0.5f);
                if(factor == 0f) scale = 0;
                flyView.setScaleX(1f + scale);
                flyView.setScaleY(1f + scale);
                // Hidden once the last frame reaches 1, so it does not stay visible at the bottom.
                if(factor >= 1.0f) {
                    flyView.setVisibility(View.GONE);
                }
            }
        });

        // These run on the UI thread before any animation frame, so the view becomes visible
        // transparent and at normal scale rather than flashing at its old state.
        animator.start();
        flyView.setAlpha(0f);
        flyView.setScaleX(1f);
        flyView.setScaleY(1f);
        flyView.setVisibility(View.VISIBLE);
    }

    private void openLoginActivity() {
        Intent intent = new Intent();
        Context context = getContext();
        // A detached fragment has no context and opens nothing.
        if(context != null) {
            intent.setClass(getContext(), ActLogin.class);
            startActivity(intent);
        }
    }

    /** 参数更新之后 */
    public final void updateArguments(int dt, int sub, String value, boolean input, boolean numPost) {
        // changed is false only when dt, sub and value all match and both input and numPost are
        // false. A call with the same values but numPost true still rebuilds the repository.
        // numPost is only compared here and is not stored in postFlag.
        boolean changed = !(this.dataType == dt && this.subType == sub && this.value.equals(value) && !input && !numPost);

        this.dataType = dt;
        this.subType = sub;
        this.value = value;
        this.inputFlag = input;

        // The repository is rebuilt right away on the calling thread rather than on first use.
        if(changed) {
            this.repository = null;
            getRepository(); // 重新构造
        }

        refreshBottomPanel();
    }

    public final boolean hasConditions() {
        return bottomLayout != null && bottomLayout.hasConfCondition();
    }

    public final void applyConditions(List<String> tags, boolean clear) {
        if(bottomLayout != null) {
            bottomLayout.setResultList(tags, clear);
        }
    }

    final int getConditionCount() {
        if(bottomLayout != null) {
            return bottomLayout.getConfSize();
        }
        return 0;
    }

    public final int getDataSize() {
        if(bottomLayout != null) {
            return bottomLayout.getDataSize();
        }
        return 0;
    }

    public final List<String> getConditionNames() {
        return getRepository().getGroups();
    }

    /**
     * Returns true when something was closed: first the formula panel's picker, otherwise an
     * expanded bottom layout. Returns false when neither reports a change.
     */
    public final boolean canConfirm() {
        if(gsContentLayout.dismissPickerIfShowing()) {
            return true;
        }

        if(bottomLayout != null) {
            return bottomLayout.collapseIfExpanded();
        }

        return false;
    }

    final void confirmConditions() {
        if(bottomLayout != null) {
            // Passes the repository's cache setting and group names, so this may create the
            // repository.
            bottomLayout.submitConditions(getRepository().isCacheEnabled(), getConditionNames());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bottom layout is set up first because refreshBottomPanel, called at the end, depends
        // on it.
        bottomLayout = view.findViewById(R.id.layout_bottom);
        final View mask = view.findViewById(R.id.view_mask);
        bottomLayout.setRelationMask(mask);

        bottomLayout.setOnConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                confirmConditions();
            }
        });

        glContentLayout = view.findViewById(R.id.view_conf);
        gsContentLayout = view.findViewById(R.id.view_gs);
        glContentLayout.setOnConfirmValueCallback(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                // The picker panel reports whether its current choice can be added, and the add
                // button follows it.
                addButton.setEnabled(data);
            }
        });
        glContentLayout.setShowPcConfListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                showPcConfDialog();
            }
        });

        glContentLayout.setOnAddConfListener(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                addGlContentCondition();
            }
        });

        gsContentLayout.setOnConfirmValueCallback(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer status) {
                // Status 1 adds the formula at once and status 2 only updates whether adding is
                // allowed; any other status is ignored.
                if(status == 1) { // 添加公式
                    addGsCondition();
                } else if(status == 2) {
                    addButton.setEnabled(gsContentLayout.isReadyToConfirm());
                }
            }
        });

        label0View = view.findViewById(R.id.tv_label0);
        label0View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the tab that is already selected changes nothing.
                if(label0View.isSelected()) {
                    return;
                }

                label1View.setSelected(false);

                label0View.setSelected(true);

                indicator1View.setVisibility(View.GONE);
                indicator0View.setVisibility(View.VISIBLE);

                glContentLayout.setVisibility(View.VISIBLE);
                gsContentLayout.setVisibility(View.GONE);
            }
        });
        label0View.setSelected(true);
        indicator0View = view.findViewById(R.id.view_indicator0);

        label1View = view.findViewById(R.id.tv_label1);
        label1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(label1View.isSelected()) {
                    return;
                }

                // 需要登录
                if(!UserManager.isLoggedIn()) {
                    showLoginDialog();
                    return;
                }

                label1View.setSelected(true);
                label0View.setSelected(false);
                indicator1View.setVisibility(View.VISIBLE);
                indicator0View.setVisibility(View.GONE);

                glContentLayout.setVisibility(View.GONE);
                gsContentLayout.setVisibility(View.VISIBLE);
            }
        });
        indicator1View = view.findViewById(R.id.view_indicator1);

        addButton = view.findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button builds from whichever panel is visible.
                if(glContentLayout.getVisibility() == View.VISIBLE) {
                    addGlContentCondition();
                } else {
                    addGsCondition();
                }
            }
        });
        flyView = view.findViewById(R.id.tv_fly);

        // Must be set before refreshBottomPanel, which returns early without it.
        viewCreated = true;

        refreshBottomPanel();
    }

    public final void showPcConfDialog() {
        // A choice in the dialog becomes a cell rule with start value 17, built on an IO thread.
        // The key 2 maps to true, and the chosen count and looked values are not used.
        ResultFilterDialog resultDialog = ResultFilterDialog.create(getContext(), conditionType, subType);
        resultDialog.setListener(new ResultFilterDialog.ResultListener() {
            @Override
            public void onResultSelected(int key, List<String> tags, int count, int number, String pcNumber, int looked, String dateNo, String address) {
                RxManager.create()
                        .subscribeIo(new ContextTask<Section.Rule>() {
                            @Override
                            protected Section.Rule loadData() {
                                return getRepository().buildCellRule(subType,
                                        17, number, pcNumber, key == 2, 0, tags, dateNo);
                            }
                        }, new CallbackObserver<Section.Rule>() {
                            @Override
                            public void onSuccess(Section.Rule tag) {
                                addButton.setEnabled(true);
                                if(tag != null && tag.getTags() != null) {
                                    // Only start-17 conditions are cast to a cell and given the
                                    // dialog's address as their icon.
                                    if(tag.getCondition().getStart() == 17) {
                                        ((Section.Cell)tag.getCondition()).setIcon(address);
                                    }
                                    if(bottomLayout.isNotDuplicate(tag)) { // 不重复
                                        bottomLayout.addCondition(tag);
                                        playFlyAnimation();
                                    } else {
                                        LogHelper.log("该条件已添加");
                                    }
                                }
                            }
                        });
            }
        });
        resultDialog.showDialog();
    }

    /**
     * Runs the calculation for a single rule in the background and reports completion to the given
     * callback.
     */
    public final void submitCondition(Section.Rule tag, ResultCallback<Boolean> callback) {
        BatchCalculator calculator = new BatchCalculator(tag, conditionType == 1, getRepository(), subType);
        calculator.setOnFinished(callback);
        calculator.calculateAsync(getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if(arguments != null) {
            // Missing int arguments read as 0 and a missing "val" as null.
            this.conditionType = arguments.getInt("type");
            this.dataType = arguments.getInt("dt");
            this.subType = arguments.getInt("sub");
            this.value = arguments.getString("val");
            this.postFlag = arguments.getBoolean("post", false);
            this.inputFlag = arguments.getBoolean("input", false);
            this.importFlag = arguments.getBoolean("import", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_glw_second1, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the page with a fixed name on show and on hide.
        ActivityHelper.onFragmentShow(this, "过滤王-GLWSecondFragment1");
    }

    @Override
    public void onPause() {
        ActivityHelper.onFragmentHide(this, "过滤王-GLWSecondFragment1");
        super.onPause();
    }

    public final void updateCondition(Section.Rule tag, int looked, int count) {
        if(bottomLayout != null) {
            bottomLayout.updateConditionView(tag, looked, count);
        }
    }
}

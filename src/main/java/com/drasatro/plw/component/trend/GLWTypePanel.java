/*
 * A drop-down panel for picking a type from six labelled tabs or an import tab, then narrowing it
 * with option chips. Taps on tabs, chips and the import dialog all change typeId, fromImport and
 * selectedIds. applyType rebuilds tab state, title, mode, count and chips from typeId, and
 * updateResultCount recomputes the count and label text from selectedIds. Each change goes
 * straight to a hosting GLWActivity through setHeader or showSecondFragment, and for any other
 * host to the TypeChangeListener. Callers drive the panel through setType, setInitialType,
 * initWithImport and showWithImport, and setArrow must come first because showing and hiding
 * rotate arrowView.
 */
package com.drasatro.plw.component.trend;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import binder.OnCancelCallback;
import binder.OnConfirmListener;
import binder.ViewBinder;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.glw.GLWActivity;
import com.drasatro.plw.act.glw.NumberFilter;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.WebPageLauncher;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 类型选择面板
 */
public class GLWTypePanel extends FrameLayout {

    /**
     * True from the start of showPanel until hidePanel begins; setType and collapseIfExpanded read
     * it to decide whether to close instead.
     */
    private boolean expanded;
    private View maskView; // 蒙层
    private View contentView; // 内容区域
    private TextView labelTab0;
    private TextView labelTab1;
    private TextView labelTab2;
    private TextView labelTab3;
    private TextView labelTab4;
    private TextView labelTab5;
    private TextView importTab;                 // 导入号码
    private ImageView iconView;
    private TextView resultView;                // 结果数量

    /**
     * Six chips for the letter-pattern options; only as many as the current option list are
     * filled.
     */
    private TextView[] valueViews;
    /**
     * Ten chips used when the options are the digits 0 to 9 (the isFull layout).
     */
    private TextView[] extraValueViews;
    /**
     * Container whose height is animated; a height of 1 px is the collapsed state.
     */
    private View valueLayout;
    /**
     * Whichever of the two groups is VISIBLE tells the other methods which chip array is current.
     */
    private Group valueGroup;
    private Group extraValueGroup;
    /**
     * Tab currently shown as selected, possibly importTab; tab clicks compare against it to ignore
     * re-taps.
     */
    private View selectedTab;
    private View arrowView;

    /**
     * Either 6 or 11 in this code; passed to the host with every type change.
     */
    private int typeMode = 6;
    /**
     * Current type: one of the tab tags 11, 101, 102, 104, 13, 12, or -2, as handled in applyType.
     */
    private int typeId = 11;
    /**
     * Last committed type; hidePanel resets typeId to it when the two differ.
     */
    private int savedTypeId = 11;
    /**
     * Comma-separated option tags to reselect in restoreSelection, e.g. "7,9".
     */
    private String valueList;
    private String typeTitle;
    private int resultCount = 0;
    /**
     * Text of the selected chips for the header, emptied when every option is selected.
     */
    private String selectedLabels;
    /**
     * Set when the current type comes from imported numbers. applyType then highlights importTab
     * and takes the count from NumberFilter's cache, and restoreSelection does nothing.
     */
    private boolean fromImport;
    /**
     * Stays -1 until setType records the first type it shows.
     */
    private int initialTypeId = -1;
    // 只记录已选值
    private final Set<Integer> selectedIds = new HashSet<>();

    /**
     * Used only when the host context is not a GLWActivity; it may stay null, and every call site
     * checks for that.
     */
    private TypeChangeListener typeChangeListener;

    /**
     * onTypeChanged carries everything needed to reload content; onResultChanged only refreshes
     * title, labels and count.
     */
    public interface TypeChangeListener {
        void onTypeChanged(int mode, int tid, String values, String title, int count);
        void onResultChanged(String title, String labels, int count);
    }

    /**
     * Every constructor inflates and binds the layout at once, so all views exist before any
     * public setter runs.
     */
    public GLWTypePanel(@NonNull Context context) {
        super(context);
        initViews();
    }

    public GLWTypePanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GLWTypePanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Animates valueLayout's layout height over 200 ms, starting from its current height. Frames
     * at exactly 1 px hide the content with alpha 0 and all other frames show it; when no change
     * is needed it only restores full alpha.
     */
    private void animateContentHeight(int toHeight) {
        int fromHeight = valueLayout.getHeight();
        if (toHeight == fromHeight) {
            valueLayout.setAlpha(1.0f);
            return;
        }

        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newHeight = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = valueLayout.getLayoutParams();
                params.height = newHeight;
                valueLayout.setLayoutParams(params);

                if (newHeight == 1) {
                    valueLayout.setAlpha(0f);
                } else {
                    valueLayout.setAlpha(1f);
                }
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Clears all six tabs, then for the current typeId picks the tab (or importTab when
     * fromImport), the base count, title, mode and chip set. The counts assume every option is
     * selected: 10000, 4000, 600, 715, 220 or 55, and 100000 for -2; an import uses the size of
     * NumberFilter's cached groups instead. It ends by pushing title, labels and count to the
     * header.
     */
    private void applyType() {
        labelTab0.setSelected(false);
        labelTab1.setSelected(false);
        labelTab2.setSelected(false);
        labelTab3.setSelected(false);
        labelTab4.setSelected(false);
        labelTab5.setSelected(false);

        // 根据不同的typeId显示不同的值选项
        switch (typeId) {
            case 11:
                if (!fromImport) {
                    labelTab0.setSelected(true);
                    selectedTab = labelTab0;
                    resultCount = 10000;
                } else {
                    importTab.setSelected(true);
                    selectedTab = importTab;
                    resultCount = NumberFilter.getCachedGroups().size();
                }
                resultView.setText(getContext().getString(R.string.glw_label10, resultCount));

                typeTitle = getContext().getString(R.string.glw_label3);
                typeMode = 6;
                // This type has no options, so the chip area collapses to 1 px.
                setValueOptions(null, null, false);
                break;
            case 101:
                if (!fromImport) {
                    labelTab1.setSelected(true);
                    resultCount = 4000;
                    selectedTab = labelTab1;
                } else {
                    importTab.setSelected(true);
                    selectedTab = importTab;
                    resultCount = NumberFilter.getCachedGroups().size();
                }

                resultView.setText(getContext().getString(R.string.glw_label10, resultCount));

                typeTitle = getContext().getString(R.string.glw_label4);
                typeMode = 6;
                // Four pattern chips with tags 7 to 10; with all four selected updateResultCount
                // gives 4 × 1000 = 4000, the same as the count set above.
                setValueOptions(new String[]{"ABCX", "ABXD", "AXCD", "XBCD"}, new int[]{7, 8, 9, 10}, false);
                break;
            case 102:
                if (!fromImport) {
                    labelTab2.setSelected(true);
                    selectedTab = labelTab2;
                    resultCount = 600;
                } else {
                    importTab.setSelected(true);
                    selectedTab = importTab;
                    resultCount = NumberFilter.getCachedGroups().size();
                }
                resultView.setText(getContext().getString(R.string.glw_label10, resultCount));

                typeTitle = getContext().getString(R.string.glw_label5);
                typeMode = 6;
                // Six chips with tags 1 to 6; all six selected gives 6 × 100 = 600.
                setValueOptions(new String[]{"AXXD", "XBCX", "ABXX", "AXCX", "XBXD", "XXCD"},
                        new int[]{1, 2, 3, 4, 5, 6}, false);
                break;
            case 104:
            case 13:
            case 12:
                if (typeId == 104) {
                    resultCount = 715;
                    typeTitle = getContext().getString(R.string.glw_label7);
                    selectedTab = labelTab3;
                    typeMode = 11;
                    labelTab3.setSelected(true);
                } else if (typeId == 13) {
                    resultCount = 220;
                    typeTitle = getContext().getString(R.string.glw_label8);
                    selectedTab = labelTab4;
                    typeMode = 11;
                    labelTab4.setSelected(true);
                } else {
                    resultCount = 55;
                    typeTitle = getContext().getString(R.string.glw_label9);
                    selectedTab = labelTab5;
                    typeMode = 11;
                    labelTab5.setSelected(true);
                }
                // An import replaces the tab chosen above but keeps its title and mode.
                if (fromImport) {
                    selectedTab.setSelected(false);
                    importTab.setSelected(true);
                    selectedTab = importTab;
                    resultCount = NumberFilter.getCachedGroups().size();
                }
                resultView.setText(getContext().getString(R.string.glw_label10, resultCount));
                // Digit chips use the ten-chip array at five per row.
                setValueOptions(new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"},
                        new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, true);
                break;
            // -2 has no tab or chips of its own, so the tabs stay cleared and the chip area is
            // left as it was.
            case -2:
                resultCount = 100000;
                typeTitle = getContext().getString(R.string.glw_label16);
                typeMode = 6;
                resultView.setText(getContext().getString(R.string.glw_label10, resultCount));
                break;
        }

        // setValueOptions has already reset selectedLabels, so in every case except -2 the header
        // gets empty labels here.
        if (getContext() instanceof GLWActivity) {
            GLWActivity activity = (GLWActivity) getContext();
            activity.setHeader(typeTitle, selectedLabels, resultCount);
        } else {
            if (typeChangeListener != null) {
                typeChangeListener.onResultChanged(typeTitle, selectedLabels, resultCount);
            }
        }
    }

    /**
     * 切换绑定值选中状态
     *
     * @param view   view
     * @param isFull 是否是全量
     */
    final void toggleValueView(View view, boolean isFull) {
        // 获取当前点击的值
        int number = (int) view.getTag(R.id.common_key);
        // The array is chosen from the chip's own common_key1 tag, set in setValueOptions; isFull
        // only picks the message text.
        boolean full = (boolean) view.getTag(R.id.common_key1);
        // Selecting always succeeds, but deselecting the last selected chip is refused, so at
        // least one option stays selected. Either change goes through updateResultCount(true),
        // which triggers a full content reload.
        if (!view.isSelected()) {
            view.setSelected(true);
            selectedIds.add(number);
            updateResultCount(true);
        } else {
            TextView[] values = full ? extraValueViews : valueViews;
            // 当前选中的数量
            int selectedCount = 0;
            for (TextView v : values) {
                if (v.isSelected()) {
                    selectedCount++;
                }
            }

            // 只有当选中数量大于1时才能取消选择
            if (selectedCount > 1) {
                view.setSelected(false);
                selectedIds.remove(number);
                updateResultCount(true);
            } else {
                // Refused deselect: the message resource gets 1 as its format argument.
                LogHelper.log(getContext().getString(isFull ? R.string.glw_toast_lable0 : R.string.glw_toast_lable1, 1));
            }
        }
    }

    /**
     * 隐藏面板
     */
    private void hidePanel() {
        // Fades the mask and slides the content up 420 dp over 200 ms. Only when the content
        // animation ends does the panel go GONE and an unsaved typeId get rolled back.
        maskView.animate()
                .setDuration(200)
                .alpha(0f)
                .start();

        contentView.animate()
                .alpha(0f)
                .translationY(-ScreenUtils.dp2px(420f))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setVisibility(GONE);
                        // Rolling back calls applyType again, so tabs, chips and header return to
                        // the saved type.
                        if (typeId != savedTypeId) {
                            typeId = savedTypeId;
                            applyType();
                        }
                    }
                })
                .setDuration(200)
                .start();
        // Cleared at once rather than at the animation's end, so a second call during the fade is
        // not blocked.
        expanded = false;

        arrowView.animate().rotation(0f).setDuration(200).start();
    }

    /**
     * 绑定组件
     */
    private void initViews() {
        // Inflated with attachToRoot true, so the layout's views become children of this panel and
        // the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_glw_type_panel, this, true);

        maskView = findViewById(R.id.view_mask);
        contentView = findViewById(R.id.layout_content);
        labelTab0 = findViewById(R.id.tv_label0);
        labelTab1 = findViewById(R.id.tv_label1);
        labelTab2 = findViewById(R.id.tv_label2);
        labelTab3 = findViewById(R.id.tv_label3);
        labelTab4 = findViewById(R.id.tv_label4);
        labelTab5 = findViewById(R.id.tv_label5);
        importTab = findViewById(R.id.tv_label7);
        iconView = findViewById(R.id.iv_icon);

        resultView = findViewById(R.id.tv_result);

        valueLayout = findViewById(R.id.layout_view0);
        valueGroup = findViewById(R.id.group0);
        extraValueGroup = findViewById(R.id.group1);

        // Shared by the six type tabs; each tab's type id is read from its common_key tag, which
        // is assigned further down.
        OnClickListener tvLabelClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the tab that is already current does nothing.
                if (selectedTab == view) return;

                final int tid = (int) view.getTag(R.id.common_key);

                // Only tag 11 is open without login.
                if (tid != 11) {
                    if (!UserManager.isLoggedIn()) {
                        promptLogin();
                        return;
                    }
                }

                // When the host reports checked items, the switch waits for confirmation in a
                // dialog; cancelling leaves everything unchanged.
                if (getConfSize() > 0) {
                    final CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getContext().getString(R.string.str_tishi),
                            getContext().getString(R.string.glw_toast_lable7),
                            getContext().getString(R.string.confirm), getContext().getString(R.string.cancel));
                    dialog.setOkCallback(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            view.setSelected(true);
                            if (selectedTab != null) {
                                selectedTab.setSelected(false);
                            }
                            // typeId and fromImport must be set before applyType, which reads
                            // both. savedTypeId is set last so that hidePanel does not roll this
                            // choice back.
                            typeId = tid;
                            fromImport = false;
                            applyType();
                            if (getContext() instanceof GLWActivity) {
                                ((GLWActivity) getContext()).showSecondFragment(typeMode, typeId, getSelectedValue(), typeTitle, resultCount, false);
                            } else {
                                if (typeChangeListener != null) {
                                    typeChangeListener.onTypeChanged(typeMode, typeId, getSelectedValue(), typeTitle, resultCount);
                                }
                            }
                            savedTypeId = typeId;
                        }
                    });
                    dialog.show();
                } else {
                    view.setSelected(true);
                    if (selectedTab != null) {
                        selectedTab.setSelected(false);
                    }
                    typeId = tid;
                    fromImport = false;
                    applyType();
                    if (getContext() instanceof GLWActivity) {
                        ((GLWActivity) getContext()).showSecondFragment(typeMode, typeId, getSelectedValue(), typeTitle, resultCount, false);
                    } else {
                        if (typeChangeListener != null) {
                            typeChangeListener.onTypeChanged(typeMode, typeId, getSelectedValue(), typeTitle, resultCount);
                        }
                    }
                    savedTypeId = typeId;
                }
            }
        };

        labelTab0.setOnClickListener(tvLabelClick);
        labelTab1.setOnClickListener(tvLabelClick);
        labelTab2.setOnClickListener(tvLabelClick);
        labelTab3.setOnClickListener(tvLabelClick);
        labelTab4.setOnClickListener(tvLabelClick);
        labelTab5.setOnClickListener(tvLabelClick);

        // Per-tab type ids; these are the values switched on in applyType and updateResultCount.
        labelTab0.setTag(R.id.common_key, 11);
        labelTab1.setTag(R.id.common_key, 101);
        labelTab2.setTag(R.id.common_key, 102);
        labelTab3.setTag(R.id.common_key, 104);
        labelTab4.setTag(R.id.common_key, 13);
        labelTab5.setTag(R.id.common_key, 12);

        // 导入号码
        importTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Import needs login. Confirmation is asked only when import is already the active
                // tab and the host has checked items.
                if (!UserManager.isLoggedIn()) {
                    promptLogin();
                    return;
                }
                if (importTab.isSelected() && getConfSize() > 0) {
                    final CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getContext().getString(R.string.str_tishi),
                            getContext().getString(R.string.glw_toast_lable71),
                            getContext().getString(R.string.confirm), getContext().getString(R.string.cancel));
                    dialog.setOkCallback(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            showImportDialog();
                        }
                    });
                    dialog.show();
                } else {
                    showImportDialog();
                }
            }
        });

        // 点击蒙层关闭
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });

        // A clickable content view consumes its own touches, so taps inside the panel don't fall
        // through to the mask and close it.
        contentView.setClickable(true);

        bindValueViews();
    }

    /**
     * Collects the 6 pattern chips and 10 digit chips, and starts valueLayout collapsed at 1 px
     * with alpha 0, the same collapsed state animateContentHeight tests for.
     */
    private void bindValueViews() {
        selectedIds.clear();

        valueViews = new TextView[6];
        valueViews[0] = findViewById(R.id.tv_val0);
        valueViews[1] = findViewById(R.id.tv_val1);
        valueViews[2] = findViewById(R.id.tv_val2);
        valueViews[3] = findViewById(R.id.tv_val3);
        valueViews[4] = findViewById(R.id.tv_val4);
        valueViews[5] = findViewById(R.id.tv_val5);

        extraValueViews = new TextView[10];
        extraValueViews[0] = findViewById(R.id.tv_val6);
        extraValueViews[1] = findViewById(R.id.tv_val7);
        extraValueViews[2] = findViewById(R.id.tv_val8);
        extraValueViews[3] = findViewById(R.id.tv_val9);
        extraValueViews[4] = findViewById(R.id.tv_val10);
        extraValueViews[5] = findViewById(R.id.tv_val11);
        extraValueViews[6] = findViewById(R.id.tv_val12);
        extraValueViews[7] = findViewById(R.id.tv_val13);
        extraValueViews[8] = findViewById(R.id.tv_val14);
        extraValueViews[9] = findViewById(R.id.tv_val15);

        ViewGroup.LayoutParams params = valueLayout.getLayoutParams();
        params.height = 1;
        valueLayout.setLayoutParams(params);
        valueLayout.setAlpha(0f);
        valueLayout.setVisibility(VISIBLE);
    }

    /**
     * 显示导入号码对话框
     */
    private void showImportDialog() {
        // isFirst is true here, so a successful import replaces valueList with the full option
        // list of the chosen type.
        final NumberImportDialog dialog = new NumberImportDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        bindImportDialog(dialog, true);
    }

    /**
     * 恢复选中状态
     */
    private void restoreSelection() {
        // Applies valueList to the current chip array: listed tags are selected and added to
        // selectedIds, all other tagged chips are cleared and removed. For example, on type 101
        // with "7,9", chips 7 and 9 stay selected and updateResultCount sets 2 × 1000 = 2000.
        if (StringUtils.isEmpty(valueList)) {
            return;
        }

        // 导入号码时不恢复选中状态
        if (fromImport) {
            return;
        }

        List<String> selectedValues = Arrays.asList(valueList.split(","));
        TextView[] values = valueGroup.getVisibility() == VISIBLE ? valueViews : extraValueViews;
        for (TextView value : values) {
            if (value.getTag(R.id.common_key) != null) {
                int number = (int) value.getTag(R.id.common_key);
                if (selectedValues.contains(String.valueOf(number))) {
                    value.setSelected(true);
                    selectedIds.add(number);
                } else {
                    value.setSelected(false);
                    selectedIds.remove(number);
                }
            }
        }

        // false means only the header is refreshed, with no content reload.
        updateResultCount(false);
    }

    /**
     * Sets the import dialog's confirm callback and shows the dialog. The callback gets the chosen
     * type id and the numbers; non-VIP users get a VIP prompt instead and nothing is imported.
     */
    private void bindImportDialog(final NumberImportDialog dialog, final boolean isFirst) {
        dialog.setConfirmListener(new ViewBinder<List<String>>() {
            @Override
            public void bind(int tid, View view, List<String> numbers) {
                if (!UserManager.isVip()) {
                    final CommonDialog dlg = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getContext().getString(R.string.str_tishi),
                            getContext().getString(R.string.glw_pc_label22),
                            getContext().getString(R.string.board_setting_dialog_text53),
                            getContext().getString(R.string.cancel));
                    CommonDialog appSetDialog = dlg;
                    appSetDialog.setCanceledOnTouchOutside(false);
                    dlg.setOkCallback(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            WebPageLauncher.openVipPage(getContext());
                        }
                    });
                    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // When the panel was opened for an import, dismissing the VIP prompt
                            // by cancelling finishes the whole activity.
                            if (fromImport) {
                                Activity activity = FormatUtils.getActivity(getContext());
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }
                    });
                    dlg.show();
                    return;
                }

                // Read before adding, so it tells whether numbers went into a cache that already
                // had groups; it only picks the log message.
                boolean isRemove = NumberFilter.getCachedGroups().size() > 0;

                NumberFilter.addCachedGroups(numbers);

                // The count is the cache size after merging, not the number just imported.
                resultCount = NumberFilter.getCachedGroups().size();
                resultView.setText(getContext().getString(R.string.glw_label10, resultCount));

                if (selectedTab != null) {
                    selectedTab.setSelected(false);
                }
                selectedTab = importTab;
                importTab.setSelected(true);

                // Mode 6 by default; the digit types 104, 13 and 12 switch to 11, as in applyType.
                typeMode = 6;
                String valList = "";
                if (tid == 11) {
                    typeTitle = getContext().getString(R.string.glw_label3);
                } else if (tid == 101) {
                    typeTitle = getContext().getString(R.string.glw_label4);
                    valList = StringUtils.joinIntArray(new int[]{7, 8, 9, 10}, ",");
                } else if (tid == 102) {
                    typeTitle = getContext().getString(R.string.glw_label5);
                    valList = StringUtils.joinIntArray(new int[]{1, 2, 3, 4, 5, 6}, ",");
                } else if (tid == 104 || tid == 13 || tid == 12) {
                    typeMode = 11;
                    if (tid == 104) {
                        typeTitle = getContext().getString(R.string.glw_label7);
                    } else if (tid == 13) {
                        typeTitle = getContext().getString(R.string.glw_label8);
                    } else {
                        typeTitle = getContext().getString(R.string.glw_label9);
                    }
                    valList = "0,1,2,3,4,5,6,7,8,9";
                }
                // Only an import started from the import tab takes the full option list;
                // showWithImport passes false and keeps the values it was given.
                if (isFirst) {
                    valueList = valList;
                }
                // The type switch, reload and closing happen only under a GLWActivity host; other
                // hosts see just the count and tab change.
                if (getContext() instanceof GLWActivity) {
                    typeId = tid;
                    savedTypeId = typeId;
                    fromImport = true;
                    // The chip area collapses while an import is active.
                    setValueOptions(null, null, false);
                    ((GLWActivity) getContext()).showSecondFragment(typeMode, typeId, valueList, typeTitle, resultCount, true);
                    hidePanel();
                }

                LogHelper.log(isRemove ? "导入成功，已去重" : "导入成功");
            }
        });
        dialog.show();
    }

    /**
     * Starts the mask and the content transparent, with the content 410 dp above its place, makes
     * everything visible, then animates both in over 200 ms.
     */
    private void showPanel() {
        maskView.setAlpha(0f);
        maskView.setVisibility(VISIBLE);

        contentView.setAlpha(0f);
        contentView.setTranslationY(-ScreenUtils.dp2px(410f));
        contentView.setVisibility(VISIBLE);

        setVisibility(VISIBLE);

        maskView.animate()
                .alpha(1f)
                .setDuration(200)
                .start();

        // setListener(null) removes the end listener left by hidePanel. ViewPropertyAnimator keeps
        // listeners between animations, so without it this show would end by setting the panel
        // GONE.
        contentView.animate()
                .alpha(1f)
                .translationY(0f)
                .setListener(null)
                .setDuration(200)
                .start();
        expanded = true;

        arrowView.animate().rotation(180f).setDuration(200).start();
    }


    /**
     * Used wherever login is required; its confirm button opens the login page and cancel does
     * nothing.
     */
    private void promptLogin() {
        DialogUtils.showDialog(FormatUtils.getActivity(getContext()),
                R.string.dialog_tips, R.string.dlg_to_login_tips,
                R.string.dlg_btn_to_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WebPageLauncher.openLoginPage(getContext());
                    }
                }, R.string.cancel, null);
    }

    /**
     * Recomputes resultCount from how many option ids are selected, then for every type except 11
     * rebuilds selectedLabels and reports. With needCallback true it sends a full reload
     * (showSecondFragment or onTypeChanged); with false it only refreshes the header.
     */
    private void updateResultCount(boolean needCallback) {
        switch (typeId) {
            case 11:
                resultCount = 10000;
                break;
            case 101:
                // e.g. 3 of the 4 patterns selected gives 3000.
                resultCount = selectedIds.size() * 1000;
                break;
            case 102:
                resultCount = selectedIds.size() * 100;
                break;
            case 13:
            case 12:
            case 104:
                // Builds every index string of length 2, 3 or 4 over 0..size-1 and counts the
                // distinct keys that StringUtils.sortChars returns. The loops use positions, not
                // the chips' tags, so only how many digits are selected matters, not which.
                int size = selectedIds.size();
                Set<String> stringSet = new HashSet<>();
                // Key length: 4 for 104, 3 for 13, 2 for 12.
                int count = 2;
                if (104 == typeId) {
                    count = 4;
                } else if (13 == typeId) {
                    count = 3;
                }
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < size; j++) {
                        if (count > 2) {
                            for (int k = 0; k < size; k++) {
                                if (count > 3) {
                                    for (int l = 0; l < size; l++) {
                                        stringSet.add(StringUtils.sortChars(String.valueOf(i) + String.valueOf(j)
                                                + String.valueOf(k) + String.valueOf(l)));
                                    }
                                } else {
                                    stringSet.add(StringUtils.sortChars(String.valueOf(i) + String.valueOf(j) + String.valueOf(k)));
                                }
                            }
                        } else {
                            stringSet.add(StringUtils.sortChars(String.valueOf(i) + String.valueOf(j)));
                        }
                    }
                }
                resultCount = stringSet.size();
                break;
        }

        resultView.setText(getContext().getString(R.string.glw_label10, resultCount));

        // Type 11 has no chips, so its labels are left untouched and nothing is reported from
        // here.
        if (11 != typeId) {
            StringBuilder sb = new StringBuilder();
            TextView[] values = valueGroup.getVisibility() == VISIBLE ? valueViews : extraValueViews;
            for (TextView value : values) {
                if (value.isSelected()) {
                    if (101 == typeId || 102 == typeId) {
                        // Pattern labels are joined with a full-width comma; digit labels are
                        // placed side by side.
                        sb.append(value.getText()).append("，");
                    } else {
                        sb.append(value.getText());
                    }
                }
            }
            selectedLabels = sb.toString();
            // A full selection shows no labels: 4 patterns for 101 (the trailing separator adds no
            // split part), 6 for 102, or ten single-character digits.
            if (101 == typeId) {
                if (selectedLabels.split("，").length >= 4) {
                    selectedLabels = "";
                }
            } else if (102 == typeId) {
                if (selectedLabels.split("，").length == 6) {
                    selectedLabels = "";
                }
            } else {
                if (selectedLabels.length() >= 10) {
                    selectedLabels = "";
                }
            }

            if (needCallback) {
                if (getContext() instanceof GLWActivity) {
                    ((GLWActivity) getContext()).showSecondFragment(typeMode, typeId, getSelectedValue(), typeTitle, resultCount, fromImport);
                } else {
                    if (typeChangeListener != null) {
                        typeChangeListener.onTypeChanged(typeMode, typeId, getSelectedValue(), typeTitle, resultCount);
                    }
                }
            } else {
                if (getContext() instanceof GLWActivity) {
                    GLWActivity activity = (GLWActivity) getContext();
                    activity.setHeader(typeTitle, selectedLabels, resultCount);
                } else {
                    if (typeChangeListener != null) {
                        typeChangeListener.onResultChanged(typeTitle, selectedLabels, resultCount);
                    }
                }
            }
        }
    }

    public void setArrow(View arrow) {
        this.arrowView = arrow;
    }

    public void setCallback(TypeChangeListener callback) {
        this.typeChangeListener = callback;
    }

    /**
     * Makes the three digit tabs INVISIBLE so they keep their layout space, unlike hideTabs, which
     * removes them. The import tab and icon go GONE, and the listener is installed as in
     * setCallback.
     */
    public void setConfList(TypeChangeListener listener) {
        labelTab3.setVisibility(INVISIBLE);
        labelTab4.setVisibility(INVISIBLE);
        labelTab5.setVisibility(INVISIBLE);
        importTab.setVisibility(GONE);
        iconView.setVisibility(GONE);
        this.typeChangeListener = listener;
    }

    /**
     * 设置值选项及其点击事件
     */
    private void setValueOptions(String[] vals, int[] tags, boolean isFull) {
        // Always clears selectedLabels first, and with no values collapses the chip area to 1 px.
        // Otherwise it fills one chip per value with the matching tag, marks every chip selected
        // and puts every tag in selectedIds. vals and tags must therefore match in length and fit
        // the 6- or 10-chip array.
        selectedLabels = "";
        if (vals == null || vals.length == 0) {
            animateContentHeight(1);
            return;
        }

        int numsInRow = 4;
        if (isFull) {
            numsInRow = 5;
        }

        int valuesSize = vals.length;
        float textSize = isFull ? 18 : 14;
        // e.g. 4 patterns at 4 per row → 1 row → 60 dp; 6 patterns → 2 rows → 105 dp; 10 digits at
        // 5 per row → 2 rows → 125 dp. Any other row count leaves the height unchanged.
        int row = (int) Math.ceil(valuesSize * 1F / numsInRow);
        // 初始化时全部号码都需要回显
        selectedIds.clear();

        // One listener serves every chip; isFull becomes its multiSelect flag.
        OnClickListener valueClickListener = new ValueClickListener(this, isFull);

        for (int i = 0; i < vals.length; i++) {
            TextView value;
            if (isFull) {
                value = extraValueViews[i];
            } else {
                value = valueViews[i];
            }

            value.setText(vals[i]);
            value.setSelected(true);
            value.setTag(R.id.common_key, tags[i]);
            // Records which array the chip belongs to; toggleValueView reads it.
            value.setTag(R.id.common_key1, isFull);
            value.setTextSize(textSize);
            value.setGravity(Gravity.CENTER);
            value.setOnClickListener(valueClickListener);

            selectedIds.add(tags[i]);
        }

        // getSelectedValue, restoreSelection and updateResultCount pick the current array from
        // this group visibility.
        if (isFull) {
            valueGroup.setVisibility(GONE);
            extraValueGroup.setVisibility(VISIBLE);
        } else {
            extraValueGroup.setVisibility(GONE);
            valueGroup.setVisibility(VISIBLE);
        }

        if (row == 2) {
            animateContentHeight(ScreenUtils.dp2px(isFull ? 125f : 105f));
        } else if (row == 1) {
            animateContentHeight(ScreenUtils.dp2px(isFull ? 70f : 60f));
        }
    }

    /**
     * 获取所有选中的值，以","分隔
     *
     * @return 选中的值，以","分隔
     */
    private String getSelectedValue() {
        // Empty when the chip arrays were never bound or the type has no options.
        if (valueViews == null && extraValueViews == null) {
            return "";
        }
        if (typeId == 11) return "";
        StringBuilder sb = new StringBuilder();
        TextView[] values;
        if (valueGroup.getVisibility() == VISIBLE) {
            values = valueViews;
        } else {
            values = extraValueViews;
        }
        // Caps the scan at the current option count (4, 6 or 10), so chips past it are ignored.
        // e.g. type 101 with chips 7 and 9 selected gives "7,9".
        int size;
        if (typeId == 101) {
            size = 4;
        } else if (typeId == 102) {
            size = 6;
        } else {
            size = 10;
        }
        for (int i = 0; i < values.length; i++) {
            if (i >= size) {
                break;
            }
            View value = values[i];
            if (value.isSelected() && value.getVisibility() == VISIBLE && value.getTag(R.id.common_key) != null) {
                sb.append(value.getTag(R.id.common_key).toString()).append(",");
            }
        }
        String joined = sb.toString();
        // Drops the final separator; an empty selection stays empty.
        return joined.length() > 0 ? joined.substring(0, joined.length() - 1) : joined;
    }

    /**
     * 显示并导入号码
     *
     * @param type typeId
     * @param list 号码列表
     */
    public void showWithImport(int type, String values, List<String> list) {
        // fromImport is set before setInitialType so that applyType highlights the import tab. The
        // dialog is then bound with isFirst false, which keeps the passed values in valueList, and
        // cancelling it finishes the activity.
        fromImport = true;
        setInitialType(type, values);

        // Runs after setInitialType, so the count applyType just showed came from the cache as it
        // was before clearing.
        NumberFilter.clearCache();
        final NumberImportDialog dialog = new NumberImportDialog(getContext(), list, type);
        dialog.setCancelListener(new OnCancelCallback() {
            @Override
            public void onCancel() {
                Activity activity = FormatUtils.getActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        bindImportDialog(dialog, false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Fills NumberFilter's cache from list before setInitialType, so applyType's count is the
     * number of cached groups; no dialog is shown.
     */
    public final void initWithImport(int type, String values, List<String> list) {
        fromImport = true;
        NumberFilter.clearCache();
        NumberFilter.addCachedGroups(list);

        setInitialType(type, values);
    }

    /**
     * Returns true only when it had to start hiding the panel.
     */
    public final boolean collapseIfExpanded() {
        if (expanded) {
            hidePanel();
            return true;
        }
        return false;
    }

    /**
     * applyType selects every option first; restoreSelection then narrows the selection to values.
     */
    public final void setInitialType(int typeId, String values) {
        this.typeId = typeId;
        this.savedTypeId = typeId;
        this.valueList = values;
        applyType();
        restoreSelection();
    }

    /**
     * Opens the panel for a type; with toggle set and the panel open, it only closes. tid -1
     * reapplies the current type and reports a full reload, a different tid reapplies without
     * reporting, and the same tid leaves the chips as they are.
     */
    public void setType(int tid, String values, boolean toggle) {
        if (toggle && expanded) {
            hidePanel();
            return;
        }

        this.valueList = values;

        if (tid != -1) {
            boolean isChanged = typeId != tid;
            this.typeId = tid;
            this.savedTypeId = typeId;
            if (isChanged) {
                applyType();
                restoreSelection();
            }
        } else {
            applyType();
            restoreSelection();
            if (getContext() instanceof GLWActivity) {
                GLWActivity activity = (GLWActivity) getContext();
                activity.showSecondFragment(typeMode, typeId, getSelectedValue(), typeTitle, resultCount, false);
            } else {
                if (typeChangeListener != null) {
                    typeChangeListener.onTypeChanged(typeMode, typeId, getSelectedValue(), typeTitle, resultCount);
                }
            }
        }

        // Only the first type shown is kept.
        if (initialTypeId == -1) {
            initialTypeId = typeId;
        }
        showPanel();
    }

    public void hideTabs() {
        labelTab3.setVisibility(GONE);
        labelTab4.setVisibility(GONE);
        labelTab5.setVisibility(GONE);
        importTab.setVisibility(GONE);
        iconView.setVisibility(GONE);
    }

    /**
     * Nonzero only under a GLWActivity with checked items; a nonzero value makes tab, chip and
     * import changes ask for confirmation first.
     */
    public int getConfSize() {
        int confSize = 0;
        if (getContext() instanceof GLWActivity) {
            GLWActivity activity = (GLWActivity) getContext();
            confSize = activity.getCheckedCount();
        }
        return confSize;
    }

    /**
     * When isAll is true, the import tab and its icon are hidden; otherwise both are shown.
     */
    public void setFullState(boolean isAll) {
        importTab.setVisibility(isAll ? GONE : VISIBLE);
        iconView.setVisibility(isAll ? GONE : VISIBLE);
    }
}

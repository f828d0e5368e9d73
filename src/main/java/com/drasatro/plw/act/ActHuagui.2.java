package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.common.components.DrawingView;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;
import java.util.ArrayList;

/**
 * Drawing screen with a DrawingView and a settings panel. Each setting control stores the settings
 * root view in tag_data_first, so listeners can find sibling controls from the clicked view alone.
 */
public class ActHuagui extends BaseActivity {

    DrawingView drawingView;

    /**
     * Shared by every instance because it is static. The extra-two-line toggle sets it to 6 when
     * that option is enabled and to 4 when it is disabled. It is the count of trailing drawItems
     * entries stepped back to pick the drawing start position. For example, with 10 items and a
     * value of 6, the position comes from index 4.
     */
    public static int undoLimit = 6;

    private BoardTheme currentConfig;

    /**
     * Sets each control's selected and enabled state from config, preferences and state, then
     * attaches listeners. The listeners save to preferences immediately and post handler messages
     * so the drawing is refreshed.
     */
    private void bindOptions(final View settingView, final BoardTheme config, DrawState state) {
        final int shapeStyle = config.shapeStyle;
        View sizeItem0 = settingView.findViewById(R.id.item_content_size_0);
        View sizeItem1 = settingView.findViewById(R.id.item_content_size_1);
        View sizeItem2 = settingView.findViewById(R.id.item_content_size_2);
        sizeItem0.setTag(R.id.tag_data_first, settingView);
        sizeItem1.setTag(R.id.tag_data_first, settingView);
        sizeItem2.setTag(R.id.tag_data_first, settingView);
        // Only 0, 1 and 2 are recognised. Any other value leaves all three size items unselected.
        if (shapeStyle == 0) {
            sizeItem0.setSelected(true);
        } else {
            sizeItem0.setSelected(false);
        }
        if (shapeStyle == 1) {
            sizeItem1.setSelected(true);
        } else {
            sizeItem1.setSelected(false);
        }
        if (shapeStyle == 2) {
            sizeItem2.setSelected(true);
        } else {
            sizeItem2.setSelected(false);
        }
        // The index passed to updateSizeSelection is the shapeStyle value tested above.
        sizeItem0.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                updateSizeSelection(view, 0);
            }
        });
        sizeItem1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                updateSizeSelection(view, 1);
            }
        });
        sizeItem2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                updateSizeSelection(view, 2);
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////
        final int styleType = config.styleType;
        View optionToday = settingView.findViewById(R.id.option_divider_current_year);
        View optionCommon = settingView.findViewById(R.id.option_divider_common);
        View optionAll = settingView.findViewById(R.id.option_divider_all);
        optionToday.setTag(R.id.tag_data_first, settingView);
        optionCommon.setTag(R.id.tag_data_first, settingView);
        optionAll.setTag(R.id.tag_data_first, settingView);
        // The order here is not the layout order. Value 1 selects optionAll and value 2 selects
        // optionCommon. The listeners below pass the same mapping, so change both places together.
        if (styleType == 0) {
            optionToday.setSelected(true);
            optionCommon.setSelected(false);
            optionAll.setSelected(false);
        } else if (styleType == 1) {
            optionToday.setSelected(false);
            optionCommon.setSelected(false);
            optionAll.setSelected(true);
        } else if (styleType == 2) {
            optionToday.setSelected(false);
            optionCommon.setSelected(true);
            optionAll.setSelected(false);
        }
        optionToday.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                updateOptionSelection(view, 0);
            }
        });
        // Passes 2, matching styleType 2 above.
        optionCommon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                updateOptionSelection(view, 2);
            }
        });
        // Passes 1, matching styleType 1 above.
        optionAll.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                updateOptionSelection(view, 1);
            }
        });


        ///////////////////////////////////////////////////////////////////////////////////////
        int boardColumns = config.boardColumns;
        // The value passed for each item is its boardColumns index, 0 to 3, and does not follow
        // the variable names.
        View option10 = settingView.findViewById(R.id.style_shiyuan);
        View option8 = settingView.findViewById(R.id.style_kongyuan);
        View option6 = settingView.findViewById(R.id.style_shifang);
        View option4 = settingView.findViewById(R.id.style_kongfang);
        option10.setTag(R.id.tag_data_first, settingView);
        option8.setTag(R.id.tag_data_first, settingView);
        option6.setTag(R.id.tag_data_first, settingView);
        option4.setTag(R.id.tag_data_first, settingView);
        // The index passed is the boardColumns value used in the switch below.
        option10.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                updateStyleSelection(view, 0);
            }
        });
        option8.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                updateStyleSelection(view, 1);
            }
        });
        option6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                updateStyleSelection(view, 2);
            }
        });
        option4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                updateStyleSelection(view, 3);
            }
        });
        option10.setSelected(false);
        option8.setSelected(false);
        option6.setSelected(false);
        option4.setSelected(false);
        // Each item is cleared first, then at most one is selected. boardColumns values 0 to 3
        // select option10, option8, option6 and option4 in that order. Any other value leaves none
        // selected.
        switch (boardColumns) {
            case 0:
                option10.setSelected(true);
                break;
            case 1:
                option8.setSelected(true);
                break;
            case 2:
                option6.setSelected(true);
                break;
            case 3:
                option4.setSelected(true);
                break;
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        int numSelector = AppPrefs.getUseNumSelector();
        View numSelectorToggle = settingView.findViewById(R.id.num_selector_toggle);
        numSelectorToggle.setTag(R.id.tag_data_first, settingView);
        if (numSelector == 1) {
            numSelectorToggle.setSelected(true);
        } else {
            numSelectorToggle.setSelected(false);
        }
        numSelectorToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The next value is computed from the stored preference. Any value other than 1
                // toggles to 1.
                int src = AppPrefs.getUseNumSelector();
                int tar = 1;
                if (src == 1) {
                    tar = 0;
                }
                // 保存
                AppPrefs.setUseNumSelector(tar);
                // 刷新下
                View view = (View) v.getTag(R.id.tag_data_first);
                View numSelectorToggle = view.findViewById(R.id.num_selector_toggle);
                if (1 == tar) {
                    numSelectorToggle.setSelected(true);
                } else {
                    numSelectorToggle.setSelected(false);
                }
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////
        int mode = config.mode;
        View fontToggle = settingView.findViewById(R.id.font_toggle);
        fontToggle.setTag(R.id.tag_data_first, settingView);
        // The initial state comes from config.mode. The click handler computes its next value from
        // the stored font mode instead.
        if (1 == mode) {
            fontToggle.setSelected(true);
        } else {
            fontToggle.setSelected(false);
        }
        fontToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int src = AppPrefs.getFontUseHuagui();
                int nextVal;
                if (src == 1) {
                    nextVal = 0;
                } else {
                    nextVal = 1;
                }
                // 刷新下
                View view = (View) v.getTag(R.id.tag_data_first);
                View fontToggle = view.findViewById(R.id.font_toggle);
                if (1 == nextVal) {
                    fontToggle.setSelected(true);
                } else {
                    fontToggle.setSelected(false);
                }
                // The font mode is saved, the theme rebuilt and the font applied only when the new
                // value differs from the current theme. Otherwise only the toggle view changes.
                if (nextVal != currentConfig.mode) {// 风格变换了
                    // 修改样式
                    int mode = nextVal;
                    AppPrefs.setFontUseHuagui(mode);
                    // Rebuilt after the preference is written, the same order used by every
                    // setting in this method.
                    currentConfig = buildBoardTheme();
                    // 更换字体
                    ActHuagui.this.applyFont(currentConfig.getFontType());
                }
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////
        boolean extra2LineFlag = config.isEnabled();
        View extra2LineToggle = settingView.findViewById(R.id.extra_2_line_toggle);
        extra2LineToggle.setTag(R.id.tag_data_first, settingView);
        if (extra2LineFlag) {
            extra2LineToggle.setSelected(true);
        } else {
            extra2LineToggle.setSelected(false);
        }
        extra2LineToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // The target state is computed from the stored preference, not from the toggle
                // view. Nothing happens unless it differs from the flag in currentConfig, so a
                // repeat click that matches the current theme is ignored.
                final boolean enabled = !AppPrefs.isShowExtra2Line();
                if (enabled != currentConfig.isEnabled()) {// 开关状态发生变化了

                    // 已有绘制内容就先提示
                    DrawingView drawingView = ActHuagui.this.drawingView;
                    // A missing drawing view is treated like a view that already has content, so
                    // both cases ask before clearing. Cancel leaves the preference, the theme,
                    // undoLimit and the toggle unchanged.
                    if (drawingView == null || !drawingView.isClean()) {
                        DialogUtils.showConfirmDialog(ActHuagui.this, R.string.dialog_tips, R.string.huagui_setting_dlg_clear_extra2line_tips,
                                R.string.sure, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppPrefs.setShowExtra2Line(enabled);
                                        // 修改样式
                                        currentConfig = buildBoardTheme();
                                        // 改变了加载状态，之前的路径存储与当前计算的不一样了，之前的进行清除
                                        try {
                                            // The size check keeps drawItems.size() - undoLimit at
                                            // zero or above. With fewer items than undoLimit, the
                                            // view is neither cleared nor given a start position.
                                            // undoLimit here still holds the value from before
                                            // this change, because it is reassigned only after
                                            // this block.
                                            if ((ActHuagui.this.drawingView != null) && (drawItems.size() >= undoLimit)) {
                                                ActHuagui.this.drawingView.clear();
                                                ActHuagui.this.drawingView.setStartPosition(drawItems.get(drawItems.size() - undoLimit).position);
                                            }
                                        } catch (Exception e) {
                                            // A failure in clear or setStartPosition is printed
                                            // and swallowed, and the remaining steps still run.
                                            e.printStackTrace();
                                        }
                                        // 已经绘制的重新绘制
                                        if (enabled) {
                                            undoLimit = 6;
                                        } else {
                                            undoLimit = 4;
                                        }
                                        // Posted only after currentConfig and undoLimit hold their
                                        // new values.
                                        ActHuagui.this.handler.sendEmptyMessage(0);
                                        // 刷新视图
                                        ActHuagui.this.bindSettings(currentConfig);

                                        View view = (View) v.getTag(R.id.tag_data_first);
                                        View extra2LineToggle = view.findViewById(R.id.extra_2_line_toggle);
                                        if (enabled) {
                                            extra2LineToggle.setSelected(true);
                                        } else {
                                            extra2LineToggle.setSelected(false);
                                        }
                                    }
                                }, R.string.cancel, null);
                        // The steps below apply the change immediately. They run only when the
                        // drawing view exists and is clean. The confirm branch above repeats them,
                        // so both copies must be changed together.
                        return;
                    }

                    // 保存
                    AppPrefs.setShowExtra2Line(enabled);
                    // 修改样式
                    currentConfig = buildBoardTheme();
                    // 改变了加载状态，之前的路径存储与当前计算的不一样了，之前的进行清除
                    try {
                        // Same rule as the confirm branch. The start index is size minus the
                        // current undoLimit, so a list of exactly undoLimit items starts from
                        // index 0. undoLimit is updated only after this block runs.
                        if ((ActHuagui.this.drawingView != null) && (drawItems.size() >= undoLimit)) {
                            ActHuagui.this.drawingView.clear();
                            ActHuagui.this.drawingView.setStartPosition(drawItems.get(drawItems.size() - undoLimit).position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 已经绘制的重新绘制
                    if (enabled) {
                        undoLimit = 6;
                    } else {
                        undoLimit = 4;
                    }
                    ActHuagui.this.handler.sendEmptyMessage(0);
                    // 刷新视图
                    ActHuagui.this.bindSettings(currentConfig);

                    // 刷新下
                    View contentView = (View) v.getTag(R.id.tag_data_first);
                    View extra2LineToggle = contentView.findViewById(R.id.extra_2_line_toggle);
                    if (enabled) {
                        extra2LineToggle.setSelected(true);
                    } else {
                        extra2LineToggle.setSelected(false);
                    }
                }
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////
        boolean hasWartmark = AppPrefs.getWatermarkFlag();
        View watermarkToggle = settingView.findViewById(R.id.watermark_toggle);
        watermarkToggle.setTag(R.id.tag_data_first, settingView);
        // Selection is inverted here. The toggle shows selected when no watermark is set, and the
        // click handler below keeps the same inversion.
        if (hasWartmark) {
            watermarkToggle.setSelected(false);
        } else {
            watermarkToggle.setSelected(true);
        }
        watermarkToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // Debounce. A click within 500 ms of the last accepted click is dropped, and the
                // boundary is inclusive. For example, if a click is accepted at t=1000, a click at
                // 1500 is dropped and one at 1501 is accepted. The time is stamped before the
                // membership check, so a rejected non-member click also starts the window.
                Long lastClick = (Long) v.getTag(R.id.tag_data_last_time);
                if ((lastClick != null)
                        && ((System.currentTimeMillis() - lastClick) <= 500l)) {
                    return;
                }
                // Stamped only after the debounce check passes, so each window is measured from
                // the last accepted click.
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                // 非会员
                if (! UserManager.isVip()) {
                    DialogUtils.showConfirmDialog(ActHuagui.this, R.string.dialog_tips, R.string.tips_huagui_watermark_to_be_vip,
                            R.string.dlg_btn_to_be_vip, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(ActHuagui.this, ActVip.class);
                                    intent.putExtra("targetLevel", "1");
                                    startActivity(intent);
                                }
                            }, R.string.cancel, null);
                    return;
                }
                // The new value is the negation of the stored preference, not of the view state.
                boolean enabled = ! AppPrefs.getWatermarkFlag();
                // 保存
                AppPrefs.setWatermarkFlag(enabled);
                // 刷新下
                View watermarkToggle = settingView.findViewById(R.id.watermark_toggle);
                if (enabled) {
                    watermarkToggle.setSelected(false);
                } else {
                    watermarkToggle.setSelected(true);
                }
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////
        int skinIdx = config.themeIndex;
        View skinLl0 = settingView.findViewById(R.id.skin_ll_0);
        View skinLl1 = settingView.findViewById(R.id.skin_ll_1);
        View skinLl2 = settingView.findViewById(R.id.skin_ll_2);
        View skinLl3 = settingView.findViewById(R.id.skin_ll_3);
        View skinLl4 = settingView.findViewById(R.id.skin_ll_4);
        View skinLl5 = settingView.findViewById(R.id.skin_ll_5);
        View skinLl6 = settingView.findViewById(R.id.skin_ll_6);
        View skinLl7 = settingView.findViewById(R.id.skin_ll_7);
        View skinLl8 = settingView.findViewById(R.id.skin_ll_8);
        skinLl0.setSelected(false);
        skinLl1.setSelected(false);
        skinLl2.setSelected(false);
        skinLl3.setSelected(false);
        skinLl4.setSelected(false);
        skinLl5.setSelected(false);
        skinLl6.setSelected(false);
        skinLl7.setSelected(false);
        skinLl8.setSelected(false);
        skinLl0.setTag(R.id.tag_data_first, settingView);
        skinLl1.setTag(R.id.tag_data_first, settingView);
        skinLl2.setTag(R.id.tag_data_first, settingView);
        skinLl3.setTag(R.id.tag_data_first, settingView);
        skinLl4.setTag(R.id.tag_data_first, settingView);
        skinLl5.setTag(R.id.tag_data_first, settingView);
        skinLl6.setTag(R.id.tag_data_first, settingView);
        skinLl7.setTag(R.id.tag_data_first, settingView);
        skinLl8.setTag(R.id.tag_data_first, settingView);
        skinLl0.setTag(R.id.tag_data_second, 0);
        skinLl1.setTag(R.id.tag_data_second, 1);
        skinLl2.setTag(R.id.tag_data_second, 2);
        skinLl3.setTag(R.id.tag_data_second, 3);
        skinLl4.setTag(R.id.tag_data_second, 4);
        skinLl5.setTag(R.id.tag_data_second, 5);
        skinLl6.setTag(R.id.tag_data_second, 6);
        skinLl7.setTag(R.id.tag_data_second, 7);
        skinLl8.setTag(R.id.tag_data_second, 8);
        // One listener serves all nine skin items and tells them apart by tag.
        View.OnClickListener skinSwitchListener = new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                View view = (View) v.getTag(R.id.tag_data_first);
                // The index comes from tag_data_second, set to 0 through 8 above. Selection is
                // left to selectWithLoginCheck.
                int index = (Integer) v.getTag(R.id.tag_data_second);
                selectWithLoginCheck(view, index);
            }
        };
        skinLl0.setOnClickListener(skinSwitchListener);
        skinLl1.setOnClickListener(skinSwitchListener);
        skinLl2.setOnClickListener(skinSwitchListener);
        skinLl3.setOnClickListener(skinSwitchListener);
        skinLl4.setOnClickListener(skinSwitchListener);
        skinLl5.setOnClickListener(skinSwitchListener);
        skinLl6.setOnClickListener(skinSwitchListener);
        skinLl7.setOnClickListener(skinSwitchListener);
        skinLl8.setOnClickListener(skinSwitchListener);
        // Every skin item is cleared above. An index outside 0 to 8 falls back to selecting skin
        // 0.
        switch (skinIdx){
            case 0: skinLl0.setSelected(true); break;
            case 1: skinLl1.setSelected(true); break;
            case 2: skinLl2.setSelected(true); break;
            case 3: skinLl3.setSelected(true); break;
            case 4: skinLl4.setSelected(true); break;
            case 5: skinLl5.setSelected(true); break;
            case 6: skinLl6.setSelected(true); break;
            case 7: skinLl7.setSelected(true); break;
            case 8: skinLl8.setSelected(true); break;
            default:
                skinLl0.setSelected(true);
        }

        ///////////////////////////////////////////////////////////////////////////////////////
        int boardRows = config.boardRows;
        View item40 = settingView.findViewById(R.id.item_40);
        View item60 = settingView.findViewById(R.id.item_60);
        View item80 = settingView.findViewById(R.id.item_80);
        View item100 = settingView.findViewById(R.id.item_100);
        item40.setTag(R.id.tag_data_first, settingView);
        item60.setTag(R.id.tag_data_first, settingView);
        item80.setTag(R.id.tag_data_first, settingView);
        item100.setTag(R.id.tag_data_first, settingView);
        item40.setTag(R.id.tag_data_second, 40);
        item60.setTag(R.id.tag_data_second, 60);
        item80.setTag(R.id.tag_data_second, 80);
        item100.setTag(R.id.tag_data_second, 100);
        // Only 40, 60, 80 and 100 are recognised. Any other stored value leaves all four items
        // unselected.
        if (boardRows == 40) {
            item40.setSelected(true);
            item60.setSelected(false);
            item80.setSelected(false);
            item100.setSelected(false);
        } else if (boardRows == 60) {
            // The same single-selection refresh is repeated after a row change in both the confirm
            // and immediate paths.
            item40.setSelected(false);
            item60.setSelected(true);
            item80.setSelected(false);
            item100.setSelected(false);
        } else if (boardRows == 80) {
            item40.setSelected(false);
            item60.setSelected(false);
            item80.setSelected(true);
            item100.setSelected(false);
        } else if (boardRows == 100) {
            item40.setSelected(false);
            item60.setSelected(false);
            item80.setSelected(false);
            item100.setSelected(true);
        }
        View.OnClickListener countSwitchListener = new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // tag_data_second holds the Integer row count, one of 40, 60, 80 or 100, set
                // during binding.
                final int boardRow = (Integer) v.getTag(R.id.tag_data_second);
                // Choosing the row count already in use does nothing: no dialog, no save and no
                // redraw.
                if (boardRow == currentConfig.boardRows) {
                    return;
                }
                // 有绘制了，提示以下 -> 保存
                final View settingRootView = (View) v.getTag(R.id.tag_data_first);
                DrawingView drawingView = ActHuagui.this.drawingView;
                // As with the extra-two-line toggle, a missing drawing view or one with content
                // asks for confirmation first. Cancel changes nothing.
                if (drawingView == null || !drawingView.isClean()) {
                    DialogUtils.showConfirmDialog(ActHuagui.this, R.string.dialog_tips, R.string.huagui_setting_dlg_clear_tips,
                            R.string.sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 保存
                                    AppPrefs.setIssueCount(boardRow);
                                    // 修改样式
                                    currentConfig = buildBoardTheme();
                                    // 改变了加载状态，之前的路径存储与当前计算的不一样了，之前的进行清除
                                    try {
                                        // Clears and repositions only when at least undoLimit
                                        // items exist. undoLimit is not changed by a row-count
                                        // switch.
                                        if ((ActHuagui.this.drawingView != null) && (drawItems.size() >= undoLimit)) {
                                            ActHuagui.this.drawingView.clear();
                                            ActHuagui.this.drawingView.setStartPosition(drawItems.get(drawItems.size() - undoLimit).position);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // 已经绘制的重新绘制
                                    ActHuagui.this.handler.sendEmptyMessage(0);
                                    // 刷新视图
                                    ActHuagui.this.bindSettings(currentConfig);
                                    // 刷新下
                                    View view = settingRootView;
                                    View item40 = view.findViewById(R.id.item_40);
                                    View item60 = view.findViewById(R.id.item_60);
                                    View item80 = view.findViewById(R.id.item_80);
                                    View item100 = view.findViewById(R.id.item_100);
                                    if (boardRow == 40) {
                                        item40.setSelected(true);
                                        item60.setSelected(false);
                                        item80.setSelected(false);
                                        item100.setSelected(false);
                                    } else if (boardRow == 60) {
                                        item40.setSelected(false);
                                        item60.setSelected(true);
                                        item80.setSelected(false);
                                        item100.setSelected(false);
                                    } else if (boardRow == 80) {
                                        item40.setSelected(false);
                                        item60.setSelected(false);
                                        item80.setSelected(true);
                                        item100.setSelected(false);
                                    } else if (boardRow == 100) {
                                        item40.setSelected(false);
                                        item60.setSelected(false);
                                        item80.setSelected(false);
                                        item100.setSelected(true);
                                    }
                                }
                            }, R.string.cancel, null);
                    // The steps below are the immediate path for a clean drawing view. They repeat
                    // the confirm branch, so both must be changed together.
                    return;
                }
                // 保存
                AppPrefs.setIssueCount(boardRow);
                // 修改样式
                currentConfig = buildBoardTheme();
                // 改变了加载状态，之前的路径存储与当前计算的不一样了，之前的进行清除
                try {
                    if ((ActHuagui.this.drawingView != null) && (drawItems.size() >= undoLimit)) {
                        ActHuagui.this.drawingView.clear();
                        ActHuagui.this.drawingView.setStartPosition(drawItems.get(drawItems.size() - undoLimit).position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 已经绘制的重新绘制
                ActHuagui.this.handler.sendEmptyMessage(0);
                // 刷新视图
                ActHuagui.this.bindSettings(currentConfig);
                // 刷新下
                View view = settingRootView;
                // The view lookups come from the settings root captured from the tag before the
                // dialog decision. The same root is used on both paths.
                View item40 = view.findViewById(R.id.item_40);
                View item60 = view.findViewById(R.id.item_60);
                View item80 = view.findViewById(R.id.item_80);
                View item100 = view.findViewById(R.id.item_100);
                if (boardRow == 40) {
                    item40.setSelected(true);
                    item60.setSelected(false);
                    item80.setSelected(false);
                    item100.setSelected(false);
                } else if (boardRow == 60) {
                    item40.setSelected(false);
                    item60.setSelected(true);
                    item80.setSelected(false);
                    item100.setSelected(false);
                } else if (boardRow == 80) {
                    item40.setSelected(false);
                    item60.setSelected(false);
                    item80.setSelected(true);
                    item100.setSelected(false);
                } else if (boardRow == 100) {
                    item40.setSelected(false);
                    item60.setSelected(false);
                    item80.setSelected(false);
                    item100.setSelected(true);
                }
            }
        };
        item40.setOnClickListener(countSwitchListener);
        item60.setOnClickListener(countSwitchListener);
        item80.setOnClickListener(countSwitchListener);
        item100.setOnClickListener(countSwitchListener);

        ///////////////////////////////////////////////////////////////////////////////////////
        final ImageView switchStateLineToggle = (ImageView) settingView.findViewById(R.id.switch_state_line_toggle);
        switchStateLineToggle.setTag(R.id.tag_data_first, settingView);
        if (AppPrefs.isShowLog()) {
            switchStateLineToggle.setTag(R.id.tag_data_second, true);
            switchStateLineToggle.setSelected(true);
        } else {
            switchStateLineToggle.setTag(R.id.tag_data_second, false);
            switchStateLineToggle.setSelected(false);
        }
        switchStateLineToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // 300 ms debounce on this toggle, using the same inclusive comparison as the
                // watermark toggle.
                Long lastClick = (Long) v.getTag(R.id.tag_data_last_time);
                if ((lastClick != null)
                        && ((System.currentTimeMillis() - lastClick) <= 300l)) {
                    return;
                }
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                // The current state is read from tag_data_second, which must hold a Boolean set
                // during binding. A missing tag would make this unboxing throw.
                boolean enabled = !((Boolean) v.getTag(R.id.tag_data_second));
                v.setTag(R.id.tag_data_second, enabled);
                // 保存
                AppPrefs.setShowLog(enabled);
                // 刷新
                v.setSelected(enabled);
                // 通知刷新
                handler.sendEmptyMessage(139);
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////
        ImageView imgToggle = (ImageView) settingView.findViewById(R.id.img_toggle);
        imgToggle.setTag(R.id.tag_data_first, settingView);
        // The image toggle is usable only while countIndex is 1 or less. The colour and interval
        // options below are usable only while it is above 1. The count listeners keep these two
        // groups mutually exclusive.
        if (state.countIndex > 1) {
            imgToggle.setEnabled(false);
        } else {
            imgToggle.setEnabled(true);
        }
        if (state.enabledFlag) {
            imgToggle.setSelected(true);
        } else {
            imgToggle.setSelected(false);
        }
        imgToggle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // Clicks are also ignored here while countIndex is above 1, so the rule does not
                // depend on the enabled state of the view alone.
                if (state.countIndex > 1) {
                    return;
                }
                // State is the single DrawState shared by all line-setting listeners. Each change
                // is saved to its own preference right away.
                state.enabledFlag = !state.enabledFlag;
                View toggleView = (View) v.getTag(R.id.tag_data_first);
                View viewById = toggleView.findViewById(R.id.img_toggle);
                if (state.enabledFlag) {
                    viewById.setSelected(true);
                } else {
                    viewById.setSelected(false);
                }
                // 保存
                AppPrefs.setZhinengxianShowDrag(state.enabledFlag);
                // 通知刷新
                handler.sendEmptyMessage(2);
            }
        });
        ///////////////////////////////////////////////////////////////////////////////////////
        // 颜色
        TextView yanse1 = (TextView) settingView.findViewById(R.id.yanse_1);
        TextView yanse2 = (TextView) settingView.findViewById(R.id.yanse_2);
        yanse1.setTag(R.id.tag_data_first, settingView);
        yanse2.setTag(R.id.tag_data_first, settingView);
        // Same threshold as the image toggle, but inverted.
        if (state.countIndex <= 1) {
            yanse1.setEnabled(false);
            yanse2.setEnabled(false);
        } else {
            yanse1.setEnabled(true);
            yanse2.setEnabled(true);
        }
        // Any colorIndex other than 0 shows the second option as selected.
        if (state.colorIndex == 0) {
            yanse1.setSelected(true);
            yanse2.setSelected(false);
        } else {
            yanse1.setSelected(false);
            yanse2.setSelected(true);
        }
        yanse1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // Clicks are ignored while countIndex is 1 or less, matching the disabled state
                // set during binding.
                if (state.countIndex <= 1) {
                    return;
                }
                // Re-selecting the current colour does nothing: no save and no message.
                if (state.colorIndex != 0) {
                    state.colorIndex = 0;
                    TextView yanse1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_1);
                    TextView yanse2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_2);
                    yanse1.setSelected(true);
                    yanse2.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianMulColor(state.colorIndex);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        yanse2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (state.countIndex <= 1) {
                    return;
                }
                if (1 != state.colorIndex) {
                    state.colorIndex = 1;
                    TextView yanse1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_1);
                    TextView yanse2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_2);
                    yanse1.setSelected(false);
                    yanse2.setSelected(true);
                    // 保存
                    AppPrefs.setZhinengxianMulColor(state.colorIndex);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////
        // 线型
        TextView xianxingShang = (TextView) settingView.findViewById(R.id.xianxing_shang);
        TextView xianxingXia = (TextView) settingView.findViewById(R.id.xianxing_xia);
        TextView xianxingZhixian = (TextView) settingView.findViewById(R.id.xianxing_zhixian);
        xianxingShang.setTag(R.id.tag_data_first, settingView);
        xianxingXia.setTag(R.id.tag_data_first, settingView);
        xianxingZhixian.setTag(R.id.tag_data_first, settingView);
        // Stored through setLineStyle despite the field name. 0 selects xianxing_zhixian, 1
        // selects xianxing_shang and 2 selects xianxing_xia. Other values leave all three
        // unselected.
        int xianxing = state.alphaValue;
        if (xianxing == 0) {
            xianxingZhixian.setSelected(true);
            xianxingShang.setSelected(false);
            xianxingXia.setSelected(false);
        } else if (xianxing == 1) {
            xianxingZhixian.setSelected(false);
            xianxingShang.setSelected(true);
            xianxingXia.setSelected(false);
        } else if (xianxing == 2) {
            xianxingZhixian.setSelected(false);
            xianxingShang.setSelected(false);
            xianxingXia.setSelected(true);
        }
        xianxingZhixian.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // The line style has no countIndex guard, unlike colour and interval.
                if (state.alphaValue != 0) {
                    state.alphaValue = 0;
                    TextView xianxingZhixian = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.xianxing_zhixian);
                    TextView xianxingShang = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.xianxing_shang);
                    TextView xianxingXia = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.xianxing_xia);
                    xianxingZhixian.setSelected(true);
                    xianxingShang.setSelected(false);
                    xianxingXia.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianType(state.alphaValue);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        xianxingShang.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (1 != state.alphaValue) {
                    state.alphaValue = 1;
                    TextView xianxingZhixian = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.xianxing_zhixian);
                    TextView xianxingShang = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.xianxing_shang);
                    TextView xianxingXia = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.xianxing_xia);
                    xianxingZhixian.setSelected(false);
                    xianxingShang.setSelected(true);
                    xianxingXia.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianType(state.alphaValue);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        xianxingXia.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (2 != state.alphaValue) {
                    state.alphaValue = 2;
                    TextView xianxingZhixian = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.xianxing_zhixian);
                    TextView xianxingShang = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.xianxing_shang);
                    TextView xianxingXia = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.xianxing_xia);
                    xianxingZhixian.setSelected(false);
                    xianxingShang.setSelected(false);
                    xianxingXia.setSelected(true);
                    // 保存
                    AppPrefs.setZhinengxianType(state.alphaValue);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////
        // 间隔
        TextView jiange0 = (TextView) settingView.findViewById(R.id.jiange_0);
        TextView jiange1 = (TextView) settingView.findViewById(R.id.jiange_1);
        TextView jiange2 = (TextView) settingView.findViewById(R.id.jiange_2);
        TextView jiange3 = (TextView) settingView.findViewById(R.id.jiange_3);
        TextView jiange4 = (TextView) settingView.findViewById(R.id.jiange_4);
        jiange0.setTag(R.id.tag_data_first, settingView);
        jiange1.setTag(R.id.tag_data_first, settingView);
        jiange2.setTag(R.id.tag_data_first, settingView);
        jiange3.setTag(R.id.tag_data_first, settingView);
        jiange4.setTag(R.id.tag_data_first, settingView);
        jiange0.setSelected(false);
        jiange1.setSelected(false);
        jiange2.setSelected(false);
        jiange3.setSelected(false);
        jiange4.setSelected(false);
        // The enabled state is set here by the countIndex threshold and set again in the count
        // block below for values 1 to 5. Outside 1 to 5, only this first setting applies.
        if (state.countIndex <= 1) {
            jiange0.setEnabled(false);
            jiange1.setEnabled(false);
            jiange2.setEnabled(false);
            jiange3.setEnabled(false);
            jiange4.setEnabled(false);
        } else {
            jiange0.setEnabled(true);
            jiange1.setEnabled(true);
            jiange2.setEnabled(true);
            jiange3.setEnabled(true);
            jiange4.setEnabled(true);
        }
        // Stored through setLineInterval despite the field name. Values 0 to 4 select the matching
        // item, and anything else leaves none selected.
        int jiange = state.colorIndex2;
        if (jiange == 0) {
            jiange0.setSelected(true);
        } else if (jiange == 1) {
            jiange1.setSelected(true);
        } else if (jiange == 2) {
            jiange2.setSelected(true);
        } else if (jiange == 3) {
            jiange3.setSelected(true);
        } else if (jiange == 4) {
            jiange4.setSelected(true);
        }
        jiange0.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // Interval clicks are ignored while countIndex is 1 or less.
                if (state.countIndex <= 1) {
                    return;
                }
                if (state.colorIndex2 != 0) {
                    state.colorIndex2 = 0;
                    TextView jiange0 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_0);
                    TextView jiange1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_1);
                    TextView jiange2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_2);
                    TextView jiange3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_3);
                    TextView jiange4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_4);
                    jiange0.setSelected(true);
                    jiange1.setSelected(false);
                    jiange2.setSelected(false);
                    jiange3.setSelected(false);
                    jiange4.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianJiange(state.colorIndex2);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        jiange1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (state.countIndex <= 1) {
                    return;
                }
                if (1 != state.colorIndex2) {
                    state.colorIndex2 = 1;
                    TextView jiange0 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_0);
                    TextView jiange1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_1);
                    TextView jiange2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_2);
                    TextView jiange3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_3);
                    TextView jiange4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_4);
                    jiange0.setSelected(false);
                    jiange1.setSelected(true);
                    jiange2.setSelected(false);
                    jiange3.setSelected(false);
                    jiange4.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianJiange(state.colorIndex2);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        jiange2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (state.countIndex <= 1) {
                    return;
                }
                if (2 != state.colorIndex2) {
                    state.colorIndex2 = 2;
                    TextView jiange0 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_0);
                    TextView jiange1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_1);
                    TextView jiange2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_2);
                    TextView jiange3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_3);
                    TextView jiange4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_4);
                    jiange0.setSelected(false);
                    jiange1.setSelected(false);
                    jiange2.setSelected(true);
                    jiange3.setSelected(false);
                    jiange4.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianJiange(state.colorIndex2);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        jiange3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (state.countIndex <= 1) {
                    return;
                }
                if (3 != state.colorIndex2) {
                    state.colorIndex2 = 3;
                    TextView jiange0 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_0);
                    TextView jiange1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_1);
                    TextView jiange2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_2);
                    TextView jiange3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_3);
                    TextView jiange4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_4);
                    jiange0.setSelected(false);
                    jiange1.setSelected(false);
                    jiange2.setSelected(false);
                    jiange3.setSelected(true);
                    jiange4.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianJiange(state.colorIndex2);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        jiange4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (state.countIndex <= 1) {
                    return;
                }
                if (4 != state.colorIndex2) {
                    state.colorIndex2 = 4;
                    TextView jiange0 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_0);
                    TextView jiange1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_1);
                    TextView jiange2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_2);
                    TextView jiange3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_3);
                    TextView jiange4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_4);
                    jiange0.setSelected(false);
                    jiange1.setSelected(false);
                    jiange2.setSelected(false);
                    jiange3.setSelected(false);
                    jiange4.setSelected(true);
                    // 保存
                    AppPrefs.setZhinengxianJiange(state.colorIndex2);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });


        ///////////////////////////////////////////////////////////////////////////////////////
        // 线数
        TextView bishu_1 = (TextView) settingView.findViewById(R.id.bishu_1);
        TextView bishu_2 = (TextView) settingView.findViewById(R.id.bishu_2);
        TextView bishu_3 = (TextView) settingView.findViewById(R.id.bishu_3);
        TextView bishu_4 = (TextView) settingView.findViewById(R.id.bishu_4);
        TextView bishu_5 = (TextView) settingView.findViewById(R.id.bishu_5);
        bishu_1.setTag(R.id.tag_data_first, settingView);
        bishu_2.setTag(R.id.tag_data_first, settingView);
        bishu_3.setTag(R.id.tag_data_first, settingView);
        bishu_4.setTag(R.id.tag_data_first, settingView);
        bishu_5.setTag(R.id.tag_data_first, settingView);
        bishu_1.setSelected(false);
        bishu_2.setSelected(false);
        bishu_3.setSelected(false);
        bishu_4.setSelected(false);
        bishu_5.setSelected(false);
        int bishu = state.countIndex;
        // Count 1 disables the interval options, and counts 2 to 5 enable them. A count outside 1
        // to 5 selects no count item.
        if (bishu == 1) {
            bishu_1.setSelected(true);
            // 关闭可修改选择
            jiange0.setEnabled(false);
            jiange1.setEnabled(false);
            jiange2.setEnabled(false);
            jiange3.setEnabled(false);
            jiange4.setEnabled(false);
        } else if (bishu == 2) {
            bishu_2.setSelected(true);
            // 打开可修改选择
            jiange0.setEnabled(true);
            jiange1.setEnabled(true);
            jiange2.setEnabled(true);
            jiange3.setEnabled(true);
            jiange4.setEnabled(true);
        } else if (bishu == 3) {
            bishu_3.setSelected(true);
            // 打开可修改选择
            jiange0.setEnabled(true);
            jiange1.setEnabled(true);
            jiange2.setEnabled(true);
            jiange3.setEnabled(true);
            jiange4.setEnabled(true);
        } else if (bishu == 4) {
            bishu_4.setSelected(true);
            // 打开可修改选择
            jiange0.setEnabled(true);
            jiange1.setEnabled(true);
            jiange2.setEnabled(true);
            jiange3.setEnabled(true);
            jiange4.setEnabled(true);
        } else if (bishu == 5) {
            bishu_5.setSelected(true);
            // 打开可修改选择
            jiange0.setEnabled(true);
            jiange1.setEnabled(true);
            jiange2.setEnabled(true);
            jiange3.setEnabled(true);
            jiange4.setEnabled(true);
        }
        bishu_1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // Selecting count 1 re-enables the image toggle and disables colour and interval.
                // Counts 2 to 5 do the reverse. This must stay in line with the initial binding
                // above.
                if (1 != state.countIndex) {
                    state.countIndex = 1;
                    View imgToggle = ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.img_toggle);
                    TextView yanse1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_1);
                    TextView yanse2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_2);
                    TextView jiange0 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_0);
                    TextView jiange1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_1);
                    TextView jiange2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_2);
                    TextView jiange3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_3);
                    TextView jiange4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_4);
                    TextView bishu_1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_1);
                    TextView bishu_2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_2);
                    TextView bishu_3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_3);
                    TextView bishu_4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_4);
                    TextView bishu_5 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_5);
                    // Enabling the image toggle here matches the rule that it is usable only at
                    // count 1 or less.
                    imgToggle.setEnabled(true);
                    // 关闭可修改选择
                    yanse1.setEnabled(false);
                    yanse2.setEnabled(false);
                    jiange0.setEnabled(false);
                    jiange1.setEnabled(false);
                    jiange2.setEnabled(false);
                    jiange3.setEnabled(false);
                    jiange4.setEnabled(false);
                    // 选中状态
                    bishu_1.setSelected(true);
                    bishu_2.setSelected(false);
                    bishu_3.setSelected(false);
                    bishu_4.setSelected(false);
                    bishu_5.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianBishu(state.countIndex);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        bishu_2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // Same pattern for counts 2 to 5: the image toggle is disabled and colour and
                // interval are enabled. Only the selected item differs between the handlers.
                if (2 != state.countIndex) {
                    state.countIndex = 2;
                    View imgToggle = ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.img_toggle);
                    TextView yanse1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_1);
                    TextView yanse2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_2);
                    TextView jiange0 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_0);
                    TextView jiange1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_1);
                    TextView jiange2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_2);
                    TextView jiange3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_3);
                    TextView jiange4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_4);
                    TextView bishu_1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_1);
                    TextView bishu_2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_2);
                    TextView bishu_3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_3);
                    TextView bishu_4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_4);
                    TextView bishu_5 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_5);
                    imgToggle.setEnabled(false);
                    // 打开可修改选择
                    yanse1.setEnabled(true);
                    yanse2.setEnabled(true);
                    jiange0.setEnabled(true);
                    jiange1.setEnabled(true);
                    jiange2.setEnabled(true);
                    jiange3.setEnabled(true);
                    jiange4.setEnabled(true);
                    // 选中状态
                    bishu_1.setSelected(false);
                    bishu_2.setSelected(true);
                    bishu_3.setSelected(false);
                    bishu_4.setSelected(false);
                    bishu_5.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianBishu(state.countIndex);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        bishu_3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (3 != state.countIndex) {
                    state.countIndex = 3;
                    View imgToggle = ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.img_toggle);
                    TextView yanse1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_1);
                    TextView yanse2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_2);
                    TextView jiange0 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_0);
                    TextView jiange1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_1);
                    TextView jiange2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_2);
                    TextView jiange3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_3);
                    TextView jiange4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_4);
                    TextView bishu_1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_1);
                    TextView bishu_2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_2);
                    TextView bishu_3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_3);
                    TextView bishu_4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_4);
                    TextView bishu_5 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_5);
                    imgToggle.setEnabled(false);
                    // 打开可修改选择
                    yanse1.setEnabled(true);
                    yanse2.setEnabled(true);
                    jiange0.setEnabled(true);
                    jiange1.setEnabled(true);
                    jiange2.setEnabled(true);
                    jiange3.setEnabled(true);
                    jiange4.setEnabled(true);
                    // 选中状态
                    bishu_1.setSelected(false);
                    bishu_2.setSelected(false);
                    bishu_3.setSelected(true);
                    bishu_4.setSelected(false);
                    bishu_5.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianBishu(state.countIndex);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        bishu_4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (4 != state.countIndex) {
                    state.countIndex = 4;
                    View imgToggle = ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.img_toggle);
                    TextView yanse1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_1);
                    TextView yanse2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_2);
                    TextView jiange0 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_0);
                    TextView jiange1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_1);
                    TextView jiange2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_2);
                    TextView jiange3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_3);
                    TextView jiange4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_4);
                    TextView bishu_1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_1);
                    TextView bishu_2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_2);
                    TextView bishu_3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_3);
                    TextView bishu_4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_4);
                    TextView bishu_5 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_5);
                    imgToggle.setEnabled(false);
                    // 打开可修改选择
                    yanse1.setEnabled(true);
                    yanse2.setEnabled(true);
                    jiange0.setEnabled(true);
                    jiange1.setEnabled(true);
                    jiange2.setEnabled(true);
                    jiange3.setEnabled(true);
                    jiange4.setEnabled(true);
                    // 选中状态
                    bishu_1.setSelected(false);
                    bishu_2.setSelected(false);
                    bishu_3.setSelected(false);
                    bishu_4.setSelected(true);
                    bishu_5.setSelected(false);
                    // 保存
                    AppPrefs.setZhinengxianBishu(state.countIndex);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });
        bishu_5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                if (5 != state.countIndex) {
                    state.countIndex = 5;
                    View imgToggle = ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.img_toggle);
                    TextView yanse1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_1);
                    TextView yanse2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.yanse_2);
                    TextView jiange0 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_0);
                    TextView jiange1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_1);
                    TextView jiange2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_2);
                    TextView jiange3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_3);
                    TextView jiange4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.jiange_4);
                    TextView bishu_1 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_1);
                    TextView bishu_2 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_2);
                    TextView bishu_3 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_3);
                    TextView bishu_4 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_4);
                    TextView bishu_5 = (TextView) ((View) v.getTag(R.id.tag_data_first)).findViewById(R.id.bishu_5);
                    imgToggle.setEnabled(false);
                    // 打开可修改选择
                    yanse1.setEnabled(true);
                    yanse2.setEnabled(true);
                    jiange0.setEnabled(true);
                    jiange1.setEnabled(true);
                    jiange2.setEnabled(true);
                    jiange3.setEnabled(true);
                    jiange4.setEnabled(true);
                    // 选中状态
                    bishu_1.setSelected(false);
                    bishu_2.setSelected(false);
                    bishu_3.setSelected(false);
                    bishu_4.setSelected(false);
                    bishu_5.setSelected(true);
                    // 保存
                    AppPrefs.setZhinengxianBishu(state.countIndex);
                    // 通知刷新
                    handler.sendEmptyMessage(2);
                }
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////
    }

    int neirongIndex = 0;
    PageListener pageListener = new PageListener();
    ChangeListener changeListener = new ChangeListener();
    /**
     * Starts at -1 before any page has been drawn.
     */
    int lastDrawPageIndex = -1;
    /**
     * Read by the settings listeners from the end of the list, using undoLimit as the offset. Each
     * element provides the start position for the drawing view.
     */
    ArrayList<IssueRecord> drawItems = new ArrayList<IssueRecord>();

    /**
     * Holds the five line settings in memory. Field-to-preference mapping: countIndex to
     * LineCount, enabledFlag to LineImageEnabled, colorIndex to LineColor, colorIndex2 to
     * LineInterval, and alphaValue to LineStyle.
     */
    public static class DrawState {
        public int countIndex;
        public boolean enabledFlag;
        public int colorIndex;
        public int colorIndex2;
        public int alphaValue;
        /**
         * Loads all five fields from preferences, overwriting any unsaved in-memory changes.
         */
        public void load() {
            alphaValue = AppPrefs.getZhinengxianType();
            countIndex = AppPrefs.getZhinengxianBishu();
            colorIndex2 = AppPrefs.getZhinengxianJiange();
            colorIndex = AppPrefs.getZhinengxianMulColor();
            enabledFlag = AppPrefs.isZhinengxianShowDrag();
        }
        /**
         * Writes all five fields back. The listeners in bindOptions save each field on its own
         * instead.
         */
        public void save() {
            AppPrefs.setZhinengxianShowDrag(enabledFlag);
            AppPrefs.setZhinengxianJiange(colorIndex2);
            AppPrefs.setZhinengxianBishu(countIndex);
            AppPrefs.setZhinengxianMulColor(colorIndex);
            AppPrefs.setZhinengxianType(alphaValue);
        }
    }

    /**
     * Receives message 0 after board-row or extra-two-line changes, 2 after any line setting, and
     * 139 after the state-line toggle.
     */
    private final UiHandler handler = new UiHandler(this);

}

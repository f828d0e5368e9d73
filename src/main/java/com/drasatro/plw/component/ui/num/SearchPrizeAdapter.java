/*
 * Lists NumberPanel items, each drawn by a SearchGroupView, below a header with a share button, a
 * notification prompt and a bottom area. Style values from setSearchParams reach a group view when
 * its holder is created or through applyTo. Display flags, the color table and the current
 * selection are pushed on every bind, so setters that call notifyChanged affect all rows. Tapping
 * a number cell that can be picked drives a selection cycle stored in selectedNum, selectedPos and
 * selectState; this state is shared by all rows and redrawn through notifyChanged.
 */
package com.drasatro.plw.component.ui.num;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.HeaderFooterAdapter;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.dlg.TipDialog;

public class SearchPrizeAdapter extends HeaderFooterAdapter<NumberPanel> {

    /**
     * Header views stay null until onHeaderViewInit runs.
     */
    private TextView stateText;
    private LinearLayout footLayout;
    private View bottomLayout;
    private ImageView switchIcon;
    /**
     * Indexed by slot minus 2; a non-zero entry blocks picking a type 3 cell in that slot.
     */
    private int[] limits;
    private int[][] limitTable;
    private int findIssueId;
    private ItemSizer sizer;
    private int defaultColor;
    private int highlightColor;
    private int gridColor;
    private int findBackgroundColor;
    private int selectedId;
    private boolean singleMode;
    private ResultCallback<Integer> shareListener;
    private boolean showNum;
    private boolean colorByCol;

    private boolean footVisible;
    private boolean showIssueDefault;
    private boolean showSumDefault;
    /**
     * -1 means no number is picked; selectedPos is then -1 as well.
     */
    private int selectedNum;
    private int selectedPos;
    // 0是普选状态，1是选择数字，2是结束选择模式
    private int selectState;

    /**
     * Starts with numbers and sums shown, issue hidden, per-column colors on and nothing picked.
     */
    public SearchPrizeAdapter() {
        super(R.layout.adapter_search_prize_foot_view, 0);
        this.footVisible = true;
        this.showNum = true;
        this.showIssueDefault = false;
        this.showSumDefault = true;
        this.colorByCol = true;
        this.selectedNum = -1;
        this.selectedPos = -1;
        this.selectState = 0;
    }

    /**
     * Only hides the prompt once notifications are on; it never shows the prompt again.
     */
    public void hideFootIfNeeded(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (notificationManager.areNotificationsEnabled()) {
            if (stateText != null)
                stateText.setVisibility(View.GONE);
            if (switchIcon != null)
                switchIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 until setSearchParams has supplied a sizer.
     */
    public int getInnerWidth() {
        if (sizer != null)
            return sizer.getInnerWidth();
        else
            return 0;
    }

    public LinearLayout getFootLayout() {
        return footLayout;
    }

    public ItemSizer getSizer() {
        return sizer;
    }

    public boolean isFootVisible() {
        return this.footVisible;
    }

    public void setColorByCol(boolean colorByCol) {
        this.colorByCol = colorByCol;
        notifyChanged();
    }

    public void setLimits(int[] limits, int[][] limitTable) {
        this.limits = limits;
        this.limitTable = limitTable;
        notifyChanged();
    }

    /**
     * No notifyChanged here: the new id reaches rows on their next bind.
     */
    public void setFindIssueId(int issueId) {
        this.findIssueId = issueId;
    }

    public void setFootVisible(boolean footVisible) {
        this.footVisible = footVisible;
        if (bottomLayout != null) {
            bottomLayout.setVisibility(this.footVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holders already created keep the old style until applyTo is called on their views, since
     * only initViews and applyTo pass these values to applyStyle.
     */
    public final void setSearchParams(boolean singleMode, int defaultColor, int highlightColor, int gridColor, int findBackgroundColor, int selectedId, ItemSizer sizer) {
        this.singleMode = singleMode;
        this.sizer = sizer;
        this.defaultColor = defaultColor;
        this.highlightColor = highlightColor;
        this.gridColor = gridColor;
        this.findBackgroundColor = findBackgroundColor;
        this.selectedId = selectedId;
    }

    /**
     * Overwrites the same selectedId that setSearchParams sets.
     */
    public void setMaxIssue(int maxIssue) {
        this.selectedId = maxIssue;
    }

    public void setShareListener(ResultCallback<Integer> shareListener) {
        this.shareListener = shareListener;
    }

    public void setShowIssueDefault(boolean showIssueDefault) {
        this.showIssueDefault = showIssueDefault;
        notifyChanged();
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
        notifyChanged();
    }

    public void setShowSumDefault(boolean showSumDefault) {
        this.showSumDefault = showSumDefault;
        notifyChanged();
    }

    public void applyTo(SearchGroupView groupView) {
        groupView.applyStyle(singleMode, defaultColor, highlightColor, gridColor, findBackgroundColor, selectedId, sizer);
    }

    @Override
    protected BaseListAdapter.ViewHolder<NumberPanel> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = InflaterUtils.getLayoutInflater(parent.getContext());
        View itemView = inflater.inflate(R.layout.adapter_search_prize_item, parent, false);

        return new BaseListAdapter.ViewHolder<NumberPanel>(itemView) {

            SearchGroupView groupView;

            @Override
            protected void initViews(View itemView) {
                this.groupView = (SearchGroupView) itemView;
                this.groupView.applyStyle(singleMode, defaultColor, highlightColor, gridColor, findBackgroundColor, selectedId, sizer);
                // Runs when a cell's value is confirmed in any row. It only changes adapter state
                // and then redraws all rows; blank values and already checked cells are ignored.
                this.groupView.setOnConfirmValueCallback(new ResultCallback<NumberCell>() {
                    @Override
                    public void onResult(NumberCell numberCell) {
                        int type = numberCell.getType();
                        int slot = numberCell.getSlot();
                        String value = numberCell.getValue();

                        if (StringUtils.isNullOrTrimmedEmpty(value) || numberCell.isChecked())
                            return;

                        // 只处理类型3和类型4（类型4需显示号码）
                        if (type != 3 && type != 4 || (type == 4 && !showNum)) {
                            return;
                        }

                        // 不可选的
                        if (limits != null && type == 3) {
                            // Example: slot 2 checks limits[0]. Slots falling outside limits are
                            // refused.
                            int index = slot - 2;
                            if (index < 0 || index >= limits.length || limits[index] != 0) {
                                return;
                            }
                        }

                        // The value must be a plain integer string, or parseInt throws.
                        int num = Integer.parseInt(value);
                        // Matching is by number, not slot. Tapping 5 picks it (state 1), tapping
                        // any 5 again confirms it (state 2), and a third tap clears it (state 0,
                        // both fields -1). Tapping 7 instead restarts at state 1 with 7's slot.
                        if (num == selectedNum) {
                            if (selectState == 1) {
                                // 再次选中状态
                                selectState = 2;
                            } else {
                                // 取消选中状态
                                selectState = 0;
                                selectedNum = -1;
                                selectedPos = -1;
                            }
                        } else {
                            selectedNum = num;
                            selectState = 1;
                            selectedPos = slot;
                        }

                        // Rebinds every row so each group view receives the new target.
                        notifyChanged();
                    }
                });
            }

            @Override
            protected View findClickView(View view) {
                return null;
            }

            @Override
            protected void bind(NumberPanel numberPanel, int position) {
                // Pushes all shared state on each bind, so a recycled view never keeps another
                // row's settings.
                groupView.setFindIssueId(findIssueId);
                groupView.setColorTable(limits, limitTable);
                groupView.setShowNum(showNum);
                groupView.setShowIssueDefault(showIssueDefault);
                groupView.setShowSumDefault(showSumDefault);
                groupView.setFindTarget(selectedNum, selectedPos, selectState);
                groupView.setColorByCol(colorByCol);
                groupView.setData(numberPanel);
            }
        };
    }

    @Override
    protected void onHeaderViewInit(View view) {
        View tvShare = view.findViewById(R.id.tv_share_result);
        // Reports 1 to the share listener, the value LayoutConstants names SHARE_TYPE_RESULT.
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null)
                    shareListener.onResult(1);
            }
        });

        footLayout = view.findViewById(R.id.layout_foot);
        stateText = view.findViewById(R.id.tv_state);
        switchIcon = view.findViewById(R.id.switch0);
        bottomLayout = view.findViewById(R.id.layout_bottom);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(view.getContext());
        // With notifications off, the prompt is shown, and tapping it opens a TipDialog that an
        // outside touch cannot cancel. With notifications on, the layout's own visibility is kept.
        if (!notificationManager.areNotificationsEnabled()) {
            stateText.setVisibility(View.VISIBLE);
            switchIcon.setVisibility(View.VISIBLE);

            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog tipDialog = new TipDialog(v.getContext());
                    tipDialog.setCanceledOnTouchOutside(false);
                    tipDialog.show();
                }
            };
            stateText.setOnClickListener(clickListener);
            switchIcon.setOnClickListener(clickListener);
        }
        // Applies footVisible here too, so a setFootVisible call made before the header existed
        // still takes effect.
        bottomLayout.setVisibility(footVisible ? View.VISIBLE : View.GONE);
    }
}

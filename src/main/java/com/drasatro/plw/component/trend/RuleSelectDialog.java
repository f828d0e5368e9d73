/*
 * Lets the user tick rules from a list and pick a count, then returns the ticked rules and that
 * count to an OnRulesSelectedListener. Ticks live in checkedStates, keyed by list position. Each
 * item click flips one entry, recounts the ticked rules and derives maxQuantity, the upper bound
 * for the count that the plus and minus buttons change. OK stays disabled until three rules are
 * ticked, and submitting more than three requires a VIP user; otherwise a login or upgrade prompt
 * appears. Views are built in onCreate, so setListener may be called before show.
 */
package com.drasatro.plw.component.trend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.Section;

import androidx.annotation.NonNull;

import binder.OnConfirmListener;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.WebPageLauncher;

import java.util.ArrayList;
import java.util.List;

public class RuleSelectDialog extends Dialog {

    /**
     * Rows shown in the list; the positions stored in checkedStates index into this list through
     * the adapter.
     */
    private final List<Section.Rule> items;
    /**
     * quantity is the chosen count, from 1 up to maxQuantity; maxQuantity is half the ticked total
     * rounded down, but at least 1; selectedTotal is the ticked total as of the last click.
     */
    private int quantity = 1, maxQuantity = 1, selectedTotal = 0;
    private final int minSelect = 3;
    private OnRulesSelectedListener listener;
    private ConfAdapter adapter;
    private TextView subtitleView, countView;
    private Button confirmButton;
    /**
     * Maps position to ticked flag. Unticking stores false instead of removing the key, so counts
     * must test each value rather than use size().
     */
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();

    public RuleSelectDialog(@NonNull Context context, List<Section.Rule> ruleList) {
        super(context, R.style.DialogTransparent);

        this.items = ruleList;
    }

    private void setupView() {

        View view = View.inflate(getContext(), R.layout.dialog_glw_conf_rc, null);

        subtitleView = view.findViewById(R.id.tv_subtitle);
        // The subtitle starts at zero ticked rules.
        subtitleView.setText(getContext().getString(R.string.glw_second_label842, 0));

        //份数
        countView = view.findViewById(R.id.tv_num0);
        countView.setText(getContext().getString(R.string.glw_second_label845, quantity));
        //加减
        view.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the limit the count stays where it is and a message explains why: one message
                // when fewer than three rules are ticked, otherwise one built from the ticked
                // total and the limit.
                if (quantity >= maxQuantity) {
                    int allSelectedSize = checkedStates.size();
                    int selectedSize = 0;
                    for (int i = 0; i < allSelectedSize; i++) {
                        int key = checkedStates.keyAt(i);
                        boolean isChecked = checkedStates.get(key);
                        if (isChecked) {
                            selectedSize++;
                        }
                    }
                    if (selectedSize < 3) {
                        LogHelper.log(getContext().getString(R.string.glw_second_label84));
                    } else {
                        LogHelper.log(getContext().getString(R.string.glw_second_label843, selectedTotal, maxQuantity));
                    }
                    return;
                }
                quantity++;
                countView.setText(getContext().getString(R.string.glw_second_label845, quantity));
            }
        });

        view.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never goes below 1.
                if (quantity <= 1) {
                    LogHelper.log(getContext().getString(R.string.glw_second_label844));
                    return;
                }
                quantity--;
                countView.setText(getContext().getString(R.string.glw_second_label845, quantity));
            }
        });

        //列表
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        TextView tipView = view.findViewById(R.id.tv_tip);
        view.findViewById(R.id.tv_info0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageLauncher.openWebPage(getContext(),
                        "https://static.example/resources/ueditor/content/html/20220706104145096934.html",
                        "过滤王容错条件");
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // isItemChecked reads checkedStates, so a rebound row shows its current tick.
        adapter = new ConfAdapter(getContext()) {
            @Override
            public int getItemViewType(int position) {
                return ConfAdapter.TYPE_ITEM1;
            }

            @Override
            protected boolean isItemChecked(int position) {
                return checkedStates.get(position, false);
            }
        };

        adapter.setItems(items);

        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item) {
                try {
                    // The click payload is cast to an int and used as the row position; a failed
                    // cast jumps to the catch below before anything is changed.
                    int position = (int) item;
                    boolean newValue = !checkedStates.get(position, false);
                    // append replaces an existing entry for the same position, so repeated clicks
                    // toggle one key.
                    checkedStates.append(position, newValue);
                    adapter.notifyItemChanged(position);
                    //合计
                    int allSelectedSize = checkedStates.size();
                    int selectedSize = 0;
                    for (int i = 0; i < allSelectedSize; i++) {
                        int key = checkedStates.keyAt(i);
                        boolean isChecked = checkedStates.get(key);
                        if (isChecked) {
                            selectedSize++;
                        }
                    }
                    selectedTotal = selectedSize;
                    // For example, 7 ticked rules give floor(3.5) = 3, and 1 ticked rule gives 0,
                    // which is raised to 1.
                    maxQuantity = (int) Math.floor(selectedTotal * 0.5f);
                    if (maxQuantity < 1) {
                        maxQuantity = 1;
                    }
                    // When the count is above the new limit, it falls back to 1 instead of
                    // being clamped. A count equal to the new limit is kept.
                    if (quantity > maxQuantity) {
                        quantity = 1;
                        countView.setText(getContext().getString(R.string.glw_second_label845, quantity));
                    }
                    // confirmButton is assigned further down in setupView; it is already set by
                    // the time any click arrives.
                    confirmButton.setEnabled(selectedSize >= 3 ? true : false);

                    subtitleView.setText(getContext().getString(R.string.glw_second_label842, selectedSize));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        //说明
        String tip = getContext().getString(R.string.glw_second_label85);
        Spannable spannable = new SpannableString(tip);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.c8));
        // The span covers a fixed character range, so the tip string must be at least 25
        // characters long or setSpan throws.
        spannable.setSpan(colorSpan, 18, 25, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tipView.setText(spannable);

        confirmButton = view.findViewById(R.id.btn_ok);
        // Stays disabled until the item click handler counts three or more ticked rules.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty rule list, OK does nothing.
                if (!items.isEmpty()) {
                    List<Section.Rule> selectList = new ArrayList<>();
                    int allSelectedSize = checkedStates.size();
                    // SparseBooleanArray keeps its keys in ascending order, so the selection
                    // follows list order.
                    for (int i = 0; i < allSelectedSize; i++) {
                        int value = checkedStates.keyAt(i);
                        boolean isChecked = checkedStates.get(value);
                        if (isChecked) {
                            Section.Rule section = adapter.getItem(value);
                            if (section != null) {
                                selectList.add(section);
                            }
                        }
                    }
                    // The minimum is checked again here; with fewer than three rules the dialog
                    // stays open.
                    if (selectList.size() < 3) {
                        LogHelper.log(getContext().getString(R.string.glw_second_label84));
                        return;
                    }
                    // Exactly three rules are allowed for everyone, and more than three need VIP.
                    // A logged-out user gets a login prompt over this still-open dialog; a
                    // logged-in user without VIP gets this dialog closed and an upgrade prompt.
                    if (selectList.size() > 3 && !UserManager.isVip()) {
                        if (!UserManager.isLoggedIn()) {
                            CommonDialog tipDialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(),
                                    getContext().getString(R.string.str_tishi),
                                    getContext().getString(R.string.common_login_tips),
                                    getContext().getString(R.string.dlg_btn_to_register),
                                    getContext().getString(R.string.cancel));
                            tipDialog.setCanceledOnTouchOutside(true);
                            tipDialog.setOkCallback(new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(getContext(), ActLogin.class);
                                    // REORDER_TO_FRONT brings an existing login activity forward
                                    // instead of stacking a new one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    getContext().startActivity(intent);
                                }
                            });
                            tipDialog.show();
                            return;
                        }
                        dismiss();
                        CommonDialog tipDialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(),
                                getContext().getString(R.string.str_tishi),
                                getContext().getString(R.string.glw_second_label87),
                                getContext().getString(R.string.board_setting_dialog_text53),
                                getContext().getString(R.string.cancel));
                        tipDialog.setOkCallback(new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                WebPageLauncher.openVipPage(getContext());
                            }
                        });
                        tipDialog.show();
                    } else {
                        // The listener gets the ticked rules and the chosen count; with no
                        // listener set, the dialog just closes.
                        if (listener != null) {
                            listener.onSelected(selectList, quantity);
                        }
                        dismiss();
                    }
                }
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Same sizing as the detail dialog: screen width less 40dp, with the window background
            // removed below.
            layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(40.0F);
            window.setAttributes(layoutParams);

            window.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    public void setListener(OnRulesSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnRulesSelectedListener {
        void onSelected(List<Section.Rule> selectList, int num);
    }
}

package com.drasatro.plw.act;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.lottery.bean.BetSlipJson;
import com.drasatro.lottery.bean.DigitCodeBean;
import com.drasatro.plw.biz.UserManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * 编辑预测方案
 * 每次只能编辑一个选号方案
 * 切换时，如果当前方案已修改，则需要提示是否保存
 */
public class ActPostYuceFangan extends BaseActivity {
    ListView planListView;
    FanganTypeAdapter adapter;
    /**
     * Keyed by typeCode, so each type holds at most one plan.
     */
    HashMap<String, DigitCodeBean> savedPlans; // 已保存的方案
    HashMap<String, DigitCodeBean> basePlans;  // 已发布的方案
    private DigitCodeBean currentPlan;  // 当前方案
    MessageHandler handler;
    private int maxPlanCount; // 最大可保存的方案数量

    // 点击玩法类型
    protected void onTypeClicked(final int position) {
        final DashiType selectedItem = adapter.getItem(position);
        // A type that already has a published plan cannot be opened. The tip is shown and the
        // selection stays on the current type.
        if (basePlans.get(selectedItem.code) != null) {
            DialogUtils.showTextTipDialog(this, R.string.dialog_tips, getString(
                    R.string.str_fangan_already_posted_tips, selectedItem.label), R.string.sure, null);
            return;
        }
        DigitCodeBean savedPlan = savedPlans.get(currentPlan.typeCode);
        // If this unsaved plan is invalid, the else branch switches straight away and its picks
        // are discarded.
        if (savedPlan == null && currentPlan.hasAnyCodes()) {  // 当前需要保存
            String msg = getString(R.string.str_fangan_not_saved_yet_tips_2,
                    DashiType.findByCode(currentPlan.typeCode).label);
            if (currentPlan.isValid()) { // 当前方案合法
                DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                        msg, R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When the rule check fails, nothing is saved and the list stays
                                // on the current type, even though "save" was chosen.
                                if (! validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
                                    return;
                                }
                                Set<String> keys = savedPlans.keySet();
                                // The limit only applies to adding a new type. Replacing the plan
                                // of a type already saved keeps the count. For example, with
                                // maxPlanCount 5 and five saved plans, re-saving one of them still
                                // passes.
                                if (! keys.contains(currentPlan.typeCode)) {  // keys里面没有才算多
                                    if (maxPlanCount == 0) {
                                        DialogUtils.showTipDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                                R.string.str_fangan_already_count_5_tips, R.string.sure, null);
                                    } else if (keys.size() >= maxPlanCount) {
                                        DialogUtils.showTipDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                            R.string.str_fangan_count_5_tips, R.string.sure, null);
                                        return;
                                    }
                                }
                                savedPlans.put(currentPlan.typeCode, currentPlan);  // 保存当前
                                currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));  // 重新加载
                                showResult(currentPlan);
                                TextView tvConfirmNum = (TextView)findViewById(R.id.tvConfirmNum);
                                // The counter reads saved/max, for example "3/5".
                                tvConfirmNum.setText(savedPlans.size() + "/" + maxPlanCount);
                                refreshConfirmButton();
                                // 切换到选择号码
                                adapter.notifyDataSetChanged();
                                loadItemAt(position);
                                adapter.setSelectedPosition(position);
                                adapter.getSelectedItem();
                                ToastUtils.showToast(ActPostYuceFangan.this, R.string.str_edit_success);
                            }
                },  R.string.not_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {  // 不保存，切换
                                loadItemAt(position);
                                adapter.setSelectedPosition(position);
                                adapter.getSelectedItem();
                            }
                        });
            }else { // 当前方案不合法
                loadItemAt(position);
                adapter.setSelectedPosition(position);
                adapter.getSelectedItem();
            }
        }else if (savedPlan != null && ! savedPlan.toDisplayText(false).equals(currentPlan.toDisplayText(false))) {
            // Unlike a new plan, which is silently dropped when invalid, an invalid edit of an
            // already saved plan blocks the switch until it is fixed.
            if (currentPlan.isValid()) {
                DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                        getString(R.string.str_fangan_not_saved_yet_tips_2,
                                DashiType.findByCode(currentPlan.typeCode).label), R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (! validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
                            return;
                        }
                        Set<String> keys = savedPlans.keySet();
                        if (! keys.contains(currentPlan.typeCode)) { // keys里面没有才算多
                            if (maxPlanCount == 0) {
                                DialogUtils.showTipDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                        R.string.str_fangan_already_count_5_tips, R.string.sure, null);
                            } else if (keys.size() >= maxPlanCount) {
                                DialogUtils.showTipDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                        R.string.str_fangan_count_5_tips, R.string.sure, null);
                                return;
                            }
                        }
                        savedPlans.put(currentPlan.typeCode, currentPlan);
                        currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
                        showResult(currentPlan);
                        TextView tvConfirmNum = (TextView)findViewById(R.id.tvConfirmNum);
                        tvConfirmNum.setText(savedPlans.size() + "/" + maxPlanCount);
                        refreshConfirmButton();
                        // 切换到选择号码
                        adapter.notifyDataSetChanged();
                        loadItemAt(position);
                        adapter.setSelectedPosition(position);
                        adapter.getSelectedItem();
                        ToastUtils.showToast(ActPostYuceFangan.this, R.string.str_edit_success);
                    }
                }, R.string.not_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {  // 不保存，切换
                        loadItemAt(position);
                        adapter.setSelectedPosition(position);
                        adapter.getSelectedItem();
                    }
                });
            }else { // 当前方案不合法，不允许切换
                DialogUtils.showTextTipDialog(this, R.string.dialog_tips, getString(
                        R.string.str_fangan_update_can_not_be_save_tips,
                        DashiType.findByCode(currentPlan.typeCode).label), R.string.sure, null);
            }
        }else {
            loadItemAt(position);
            adapter.setSelectedPosition(position);
            adapter.getSelectedItem();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actpostyucefangan);
        handler = new MessageHandler(this);
        savedPlans = new HashMap<>();
        basePlans = new HashMap<>();
        currentPlan = new DigitCodeBean();
        int menuTitle = R.string.str_shezhifangan;
        // The "data" extra is read as an ArrayList of DigitCodeBean. Plans sharing a typeCode
        // overwrite each other, so the last one in the list wins.
        Serializable data = getIntent().getSerializableExtra("data");
        if (data != null) {
            ArrayList<DigitCodeBean> plans = (ArrayList<DigitCodeBean>)data;
            for(DigitCodeBean p : plans) {
                savedPlans.put(p.typeCode, p);  // 缓存已设置的方案
            }
            // A non-empty incoming list switches the title to edit mode. An empty or missing list
            // keeps the set-up title.
            if (plans.size() > 0) {
                menuTitle = R.string.str_xiugaifangan;
            }
        }
        TextView menuTitleView = (TextView)findViewById(R.id.menu_title);
        menuTitleView.setText(menuTitle);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int savedPlanCount = savedPlans.size();
                // 1. 当前方案没有选号，不判断直接提交
                // 2. 当前方案已达到最大数量或不合法，且没有保存过方案时，直接取消退出
                if (currentPlan.hasAnyCodes()) {
                    // When the limit is reached but something is already saved, the current picks
                    // are not offered for saving and the code falls through to collectSelections.
                    if (savedPlanCount >= maxPlanCount) { // 已达到最大数量
                        if (savedPlanCount == 0) {
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                    } else if (! currentPlan.isValid()) { // 当前方案不合法
                        if (savedPlanCount == 0) {
                            setResult(RESULT_CANCELED);
                            finish();
                            return;
                        }
                    } else { // 当前方案合法
                        // When this type already has a saved entry, edited picks are not saved on
                        // this path and collectSelections runs directly.
                        if (! savedPlans.containsKey(currentPlan.typeCode)) { // 以前保存的方案缓存中没有当前玩法的方案
                            String msg = getString(R.string.str_fangan_can_be_save_tips, DashiType.findByCode(currentPlan.typeCode).label);
                            DialogUtils.showConfirmDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                    msg, R.string.save, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A failed rule check leaves the screen open with
                                            // nothing submitted.
                                            if (! validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
                                                return;
                                            }
                                            savedPlans.put(currentPlan.typeCode, currentPlan);
                                            currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
                                            collectSelections();
                                        }
                                    },  R.string.not_save, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {  // 不保存，提交
                                            collectSelections();
                                        }
                                    });
                            // Return here so collectSelections runs only from a dialog button, not
                            // a second time.
                            return;
                        }
                    }
                }
                collectSelections();
            }
        });
        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {   // 点击确定
            @Override
            public void onClick(View v) {
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                // Clicks within 1000 ms of the last accepted click are ignored. The time is kept
                // in the button's own view tag, so only accepted clicks reset the window.
                if (lastTime != null && System.currentTimeMillis() - lastTime <= 1000L) { // 防止重复点击
                    return;
                }
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                DigitCodeBean savedPlan = savedPlans.get(currentPlan.typeCode);
                if (savedPlan == null) { // 以前保存的方案缓存中没有当前玩法的方案
                    if (currentPlan.hasAnyCodes()) {
                        if (! currentPlan.isValid()) { // 当前方案不合法
                            // An invalid new plan blocks submitting only when nothing is saved
                            // yet. With at least one saved plan it is dropped, and
                            // collectSelections still runs.
                            if (savedPlans.size() == 0) {
                                DialogUtils.showTipDialog(ActPostYuceFangan.this, R.string.dialog_tips,
                                        R.string.str_post_fangan_not_valid, R.string.sure, null);
                                return;
                            }
                        } else { // 当前方案合法需要保存
                            if (! validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
                                return;
                            }
                            savedPlans.put(currentPlan.typeCode, currentPlan);
                            currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
                            showResult(currentPlan);
                            TextView tvConfirmNum = (TextView)findViewById(R.id.tvConfirmNum);
                            tvConfirmNum.setText(savedPlans.size() + "/" + maxPlanCount);
                            refreshConfirmButton();
                        }
                    }
                } else if (! savedPlan.toDisplayText(false).equals(currentPlan.toDisplayText(false))
                        && currentPlan.isValid()) { // 与以前保存的方案不同且当前方案合法，需要保存
                    if (! validateRuleByType(basePlans, savedPlans, currentPlan, true)) {
                        return;
                    }
                    savedPlans.put(currentPlan.typeCode, currentPlan);
                    currentPlan = setupPlanView(DashiType.findByCode(currentPlan.typeCode));
                    showResult(currentPlan);
                    TextView tvConfirmNum = (TextView)findViewById(R.id.tvConfirmNum);
                    tvConfirmNum.setText(savedPlans.size() + "/" + maxPlanCount);
                    refreshConfirmButton();
                }
                collectSelections();
            }
        });
        planListView = findViewById(R.id.lvTypeTag);
        planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onTypeClicked(position);
            }
        });
        adapter = new FanganTypeAdapter();
        planListView.setAdapter(adapter);
        loadNumberList();
        // startComputeTask runs from the handler queue, after onCreate has returned, rather than
        // inline here.
        handler.sendEmptyMessage(4);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For Back, super.onKeyDown is not called. The screen closes only when checkBeforeExit
        // returns true, and that value is returned as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean b = checkBeforeExit();
            if (b) {
                finish();
            }
            return b;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(ActPostYuceFangan.this,"编辑预测方案-ActPostYuceFangan");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(ActPostYuceFangan.this,"编辑预测方案-ActPostYuceFangan");
    }

    /**
     * selectedPosition starts at 0, so getSelectedItem needs at least one item.
     */
    class FanganTypeAdapter extends BaseAdapter {
        int selectedColor = 0;
        int normalColor = 0;
        int descColor = 0;
        int selectedPosition = 0;
        ArrayList<DashiType> items = new ArrayList<>();
        LayoutInflater inflater;

        FanganTypeAdapter() {
            inflater = LayoutInflater.from(ActPostYuceFangan.this);
            selectedColor = getResources().getColor(R.color.main_base_v7);
            normalColor = getResources().getColor(R.color.text_color_level_1);
            descColor = getResources().getColor(R.color.text_color_desc);
        }

        public void setItems(ArrayList<DashiType> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        public DashiType getSelectedItem() {
            return items.get(selectedPosition);
        }

        @Override
        public DashiType getItem(int position) {
            return items.get(position);
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fangan_type_item, parent, false);
            }
            View img = convertView.findViewById(R.id.img);
            TextView tvDesc = (TextView) convertView.findViewById(R.id.desc);
            DashiType item = getItem(position);
            tvDesc.setText(item.label);
            // Colour priority is selected first, then saved, then published, then normal.
            // Background and colour are set on every call because recycled views keep the previous
            // row's state.
            if (selectedPosition == position) {  // 选中
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
                tvDesc.setTextColor(selectedColor);
                img.setVisibility(View.VISIBLE);
            }else {
                convertView.setBackgroundColor(getResources().getColor(R.color.color_bg_v3));
                if (savedPlans.containsKey(item.code)) {
                    tvDesc.setTextColor(selectedColor);
                }else if (basePlans != null && basePlans.containsKey(item.code)) {
                    tvDesc.setTextColor(descColor);
                    convertView.setBackgroundColor(getResources().getColor(R.color.color_eeeeee));
                }else {
                    tvDesc.setTextColor(normalColor);
                }
                img.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * This is static and holds the activity weakly, so queued messages do not keep a closed screen
     * alive. A message that arrives after the activity is gone is dropped.
     */
    static class MessageHandler extends Handler {
        WeakReference<ActPostYuceFangan> activity;

        MessageHandler(ActPostYuceFangan zst) {
            this.activity = new WeakReference<>(zst);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final ActPostYuceFangan zst = activity.get();
            if (zst == null) {
                return;
            }
            switch (msg.what) {
                // 4 starts the compute task. 5 carries a BetSlipJson in obj. 6 and 118 apply null
                // data. 119 logs out and finishes the screen from the dialog's button.
                case 4: {
                    zst.startComputeTask();
                    break;
                }
                case 6:
                case 118: {
                    LoadingDialogUtils.dismissProgressDialog();  // 关闭进度条
                    zst.applyPlanData(null);
                    break;
                }
                case 5: {
                    LoadingDialogUtils.dismissProgressDialog();  // 关闭进度条
                    zst.applyPlanData((BetSlipJson) msg.obj);
                    break;
                }
                case 119: {
                    LoadingDialogUtils.dismissProgressDialog();  // 关闭
                    UserManager.logoutWithListener(zst, msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            zst.finish();
                        }
                    });
                    break;
                }
            }
        }
    }

    class ConflictDialog extends Dialog {
        TextView contentView;
        TextView extraTipsView;    // 详情
        String content;
        String extraTips;

        public ConflictDialog(@NonNull Context context) {
            super(context);
        }

        public ConflictDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        protected ConflictDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }

        // 初始化dialog
        private void initViews() {
            final ConflictDialog ad = this;
            View ll = View.inflate(getContext(), R.layout.dialog_fangan_conflict, null);
            View btn_ok = ll.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.dismiss();
                }
            });
            contentView = (TextView) ll.findViewById(R.id.tv_content);
            extraTipsView = (TextView) ll.findViewById(R.id.tv_extra_tips);
            // setContent must be called before the dialog is first shown. The content is parsed as
            // HTML, so line breaks are turned into <br> to survive the parsing.
            contentView.setText(Html.fromHtml(content.replace("\n", "<br>")));
            String tips = extraTips;
            extraTipsView.setText(tips);
            setContentView(ll);
            Window dialogWindow = getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // In landscape the width is taken from getScreenHeight instead of getScreenWidth,
                // minus 40 dp in both cases.
                if (ScreenUtils.isLandscape()) {
                    lp.width = ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(40.0F);
                } else {
                    lp.width = ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(40.0F);
                }
                dialogWindow.setAttributes(lp);
                // Clearing the window background leaves only the inflated layout's own background
                // visible.
                dialogWindow.setBackgroundDrawable(null);
            }
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setExtraTips(String extraTips) {
            this.extraTips = extraTips;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initViews();
        }
    }
}

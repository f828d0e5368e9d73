/*
 * Shows the user's filter rules as rows in a RecyclerView inside a GLWSecondFragment1 parent, and
 * lets the user pin, unpin, enable, disable, edit, delete, combine, dissolve and clear them. Every
 * edit changes the adapter's list in place, tells the adapter which rows moved or changed, and
 * then usually calls notifySecondFragment and refreshResult. notifySecondFragment reports the
 * visible and total row counts to the parent. refreshResult copies the rows, runs
 * NumberFilter.resolveGroups off the main thread and hands the resulting keys to the parent's
 * applyConditions. The loading and pendingRefresh flags make sure only one of these loads runs at
 * a time. The adapter is built in onViewCreated, so addCondition, clearConditions and the click
 * handlers need the view to exist first.
 */
package com.drasatro.plw.act.glw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.Article;
import app.content.Section;

import binder.OnConfirmListener;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.WebPageLauncher;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.trend.ConfAdapter;
import com.drasatro.plw.component.trend.ConfStyleDialog;
import com.drasatro.plw.component.trend.ItemMenuDialog;
import com.drasatro.plw.component.trend.RuleDetailDialog;
import com.drasatro.plw.component.trend.RuleSelectDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class GLWConfFragment extends Fragment{
    /**
     * Compare mode, one of 1 to 4 as handled by setCompareMode; it starts at 1 and is sent with
     * every refreshResult load and checked by isChangedFrom.
     */
    private int compareMode=1;
    private ConfAdapter adapter;
    private RecyclerView recyclerView;
    private TextView compareModeText;
    /**
     * List type read from the "type" argument; it stays 0 when the argument is absent and is
     * passed to resolveGroups on every refresh.
     */
    private int listType;

    /**
     * Set while a background resolve is running and cleared in onComplete; pendingRefresh records
     * that another refresh was asked for meanwhile.
     */
    private boolean loading;
    private boolean pendingRefresh;

    /**
     * Condition names from the parent, used as one input of resolveGroups; null when the parent is
     * not a GLWSecondFragment1.
     */
    private List<String> getSecondFragmentKeys(){
        Fragment fragment = getParentFragment();
        if(fragment instanceof GLWSecondFragment1){
            return ((GLWSecondFragment1)fragment).getConditionNames();
        }
        return null;
    }
    /**
     * Stores the list type in the arguments bundle, so onCreate can read it back when the
     * framework recreates the fragment.
     */
    public static GLWConfFragment newInstance(int listType) {
        GLWConfFragment fragment = new GLWConfFragment();
        Bundle args = new Bundle();
        args.putInt("type", listType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The key check leaves listType at its current value instead of resetting it to 0 when no
        // type was passed.
        if (args != null && args.containsKey("type")) {
            listType = args.getInt("type");
        }
    }

    /**
     * Asks before deleting the row at position; rows whose text is null or blank are skipped and
     * no dialog appears.
     */
    private void confirmDeleteCondition(int position){
        Section.Rule item = adapter.getItem(position);
        if(item==null){
            return;
        }
        String name = item.getText();
        if(StringUtils.isNullOrTrimmedEmpty(name)){
            return;
        }
        name = name.trim();
        // The message gets the row's number counted from the bottom (item count minus position, so
        // in a list of 5 the top row is 5) and the trimmed name.
        CommonDialog cd = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getString(R.string.str_tishi), getString(R.string.glw_toast_label3, adapter.getItemCount() - position, name), getString(R.string.delete), getString(R.string.cancel));
        cd.setCanceledOnTouchOutside(true);
        cd.setOkCallback(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // After the delete, the row now at index 0 is reported to the parent as the
                // current condition, or null once the list is empty, and the results are
                // recomputed.
                adapter.delete(position);
                if (adapter.size() > 0) {
                    Section.Rule first =  adapter.getItem(0);
                    notifySecondFragment(first);
                } else {
                    notifySecondFragment(null);
                }
                refreshResult();
            }
        });
        cd.show();
    }

    /**
     * Opens the per-row menu; the chosen code decides the action: 1 pins, 2 unpins, 3 enables, 4
     * disables, 5 submits an edit through the parent, 9 opens GlwResultActivity.
     */
    private void showItemMenu(Section.Rule condition,int position){
        if (condition == null || getContext() == null) {
            return;
        }
        // Same bottom-up numbering as the delete dialog: with 6 rows, position 0 is shown as 6 and
        // position 5 as 1.
        final int number = adapter.size() - position;
        ItemMenuDialog menuDialog = new ItemMenuDialog(getContext(),condition,number,false);
        menuDialog.setListener(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer item) {
                if (item == 1) {
                    //设置为固定
                    if (adapter == null) return;
                    List<Section.Rule> items = adapter.getItems();
                    if (items.isEmpty()) return;

                    // Scans from the end for the last row that is not pinned. Example: rows [a, b,
                    // C, D] with C and D pinned gives index 1; if every row is pinned, the default
                    // size - 1 is kept.
                    int lastUnfixedIndex = items.size() - 1;
                    for (int j = items.size() - 1; j >= 0; j--) {
                        if (!items.get(j).isRequired()) {
                            lastUnfixedIndex = j;
                            break;
                        }
                    }
                    // Pinning also forces the row visible, so the hidden state is taken before the
                    // change; only in that case do the results need recomputing.
                    boolean changeVisible = !condition.isVisible();
                    condition.setRequired(true);
                    condition.setVisible(true);

                    int fromPosition = position;
                    int toPosition = lastUnfixedIndex;

                    // A negative position or one already at the target only redraws that row.
                    if (fromPosition >= 0 && fromPosition != toPosition) {
                        adapter.notifyItemMoved(fromPosition, toPosition);
                        Collections.swap(items, fromPosition, toPosition);
                        // Rows are rebound from fromPosition to the end of the list, so their
                        // bound contents follow the new order.
                        adapter.notifyItemRangeChanged(fromPosition, items.size() - fromPosition);
                    } else {
                        adapter.notifyItemChanged(position);
                    }
                    if (changeVisible) refreshResult();
                } else if (item == 2) {
                    //取消固定
                    if (adapter == null) return;
                    List<Section.Rule> items = adapter.getItems();
                    if (items.isEmpty()) return;
                    // Finds the first pinned row, which becomes the target of the unpinned row.
                    // Example: rows [P0, P1, c] with P0 and P1 pinned; unpinning position 1 gives
                    // target 0, and the list becomes [P1, P0, c]. With no pinned row, the target
                    // stays 0.
                    int i = 0;
                    for (int j = 0, size = items.size(); j < size; j++) {
                        Section.Rule rule = items.get(j);
                        if (rule.isRequired()) {
                            i = j;
                            break;
                        }
                    }
                    condition.setRequired(false);

                    int fromPosition = position;
                    int toPosition = i;
                    if (fromPosition >= 0 && fromPosition != toPosition) {
                        adapter.notifyItemRemoved(fromPosition);
                        // Remove-then-insert moves the row and shifts the rows in between by one,
                        // unlike the swap used for pinning.
                        items.add(toPosition, items.remove(fromPosition));
                        adapter.notifyItemInserted(toPosition);
                        // Rebinds the block between the two positions inclusive; from 3 to 1 that
                        // is 3 rows starting at index 1.
                        adapter.notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(fromPosition - toPosition) + 1);
                    } else {
                        adapter.notifyItemChanged(position);
                    }
                } else if (item == 4) {
                    //关闭（之前是开启）
                    condition.setVisible(false);
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                        refreshResult();
                    }
                } else if (item == 3) {
                    //开启（之前是关闭）
                    condition.setVisible(true);
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                        refreshResult();
                    }
                } else if (item == 5) {
                    //修改条件
                    Fragment instance = getParentFragment();
                    // Editing needs the parent's submitCondition; with any other parent the menu
                    // choice does nothing.
                    if (!(instance instanceof GLWSecondFragment1)) {
                        return;
                    }
                    GLWSecondFragment1 fragment = (GLWSecondFragment1) instance;
                    // The progress dialog is dismissed only in the submit callback, after the row
                    // is redrawn and a refresh is started.
                    LoadingDialogUtils.showProgressDialogById(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
                    //修改条件
                    fragment.submitCondition(condition, new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean s) {
                            adapter.notifyItemChanged(position);
                            refreshResult();
                            LoadingDialogUtils.dismissProgressDialog();
                        }
                    });
                } else if (item == 9) {
                    // Opens the result screen with this row's tags and text; no list state
                    // changes.
                    GlwResultActivity.start(getContext(),condition.getTags(),condition.getText());
                }
            }
        });
        menuDialog.show();
    }

    /**
     * Opens the detail dialog for a combined row; its callback only asks for confirmation, and the
     * dissolving happens in the confirm handler.
     */
    private void showGroupMenu(Section.Branch branch,int pos){
        if (branch == null || getContext() == null) {
            return;
        }
        RuleDetailDialog detailDialog = new RuleDetailDialog(getContext(),branch,pos);
        detailDialog.setCallback(new ResultCallback<Section.Branch>() {
            @Override
            public void onResult(Section.Branch bb) {
                //提示解散
                CommonDialog cc = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getString(R.string.str_tishi), getString(R.string.glw_second_label91), getString(R.string.confirm), getString(R.string.cancel));
                cc.setCanceledOnTouchOutside(false);
                cc.setOkCallback(new OnConfirmListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onConfirm() {
                        // A branch with null or empty children is left in place, and nothing is
                        // redrawn or refreshed.
                        List<Section.Rule> children = branch.getChildren();
                        if(children!=null&&!children.isEmpty()) {
                            List<Section.Rule> all = adapter.getItems();
                            // The branch row is replaced by its children, and the whole list is
                            // re-sorted by getSort ascending. Integer.compare avoids the overflow
                            // that subtracting sort values could cause.
                            all.remove(branch);
                            all.addAll(children);
                            Collections.sort(all, new Comparator<Section.Rule>() {
                                @Override
                                public int compare(Section.Rule o1, Section.Rule o2) {
                                    return Integer.compare(o1.getSort(), o2.getSort());
                                }
                            });
                            adapter.notifyDataSetChanged();
                            refreshResult();
                            // The list cannot be empty here because at least one child was added,
                            // so index 0 exists.
                            notifySecondFragment(all.get(0));
                        }
                    }
                });
                cc.show();
            }
        });
        detailDialog.setCanceledOnTouchOutside(false);
        detailDialog.show();
    }

    /**
     * Reports to the parent the given condition, the number of visible rows and the total row
     * count. Example: 5 rows with 2 hidden report 3 and 5.
     */
    private void notifySecondFragment(Section.Rule condition){
        Fragment fragment = getParentFragment();
        if(fragment instanceof GLWSecondFragment1){
            List<Section.Rule> items = adapter.getItems();
            int activeNumber = 0;
            if(items!=null&&!items.isEmpty()){
                for(Section.Rule item:items){
                    if(item.isVisible()){
                        activeNumber++;
                    }
                }
            }
            ((GLWSecondFragment1)fragment).updateCondition(condition,activeNumber,adapter.size());
        }
    }

    /**
     * New rules go to index 0, so the newest row is on top and gets the highest bottom-up number
     * in the menus.
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void addCondition(Section.Rule condition,boolean refreshResult){
        adapter.addAt(condition,0);
        adapter.notifyDataSetChanged();
        if(refreshResult) {
            refreshResult();
        }
        notifySecondFragment(condition);
    }

    /**
     * Compares against the section of NumberFilter.currentPeriod; with no period, or a period
     * without a section, it reports no change.
     */
    public final boolean isCurrentChanged(){
        Article period = NumberFilter.currentPeriod;
        if(period!=null&&period.getSection()!=null){
            return isChangedFrom(period.getSection());
        }
        return false;
    }

    /**
     * Reports a change when the row count differs from the section's items plus cells plus groups,
     * when the stored compare mode differs, or when some item, cell or group equals no row's
     * getCondition(). A null section, a null adapter or a null row list gives false.
     */
    public final boolean isChangedFrom(Section section){
        if(section!=null&&adapter!=null&&adapter.getItems()!=null){
            // The lists are copied into local ArrayLists, so the null checks are done once and the
            // loops below never touch null lists.
            List<Section.Rule> items = new ArrayList<>();
            if (!adapter.getItems().isEmpty()) {
                items.addAll(adapter.getItems());
            }
            List<Section.Item> secItems = new ArrayList<>();
            if (section.getItems() != null && !section.getItems().isEmpty()) {
                secItems.addAll(section.getItems());
            }
            List<Section.Cell> secCells = new ArrayList<>();
            if (section.getCells() != null && !section.getCells().isEmpty()) {
                secCells.addAll(section.getCells());
            }
            List<Section.ConditionGroup> secGroups = new ArrayList<>();
            if (section.getRules() != null && !section.getRules().isEmpty()) {
                secGroups.addAll(section.getRules());
            }

            int size = items.size();
            int itemCount = secItems.size();
            int cellCount = secCells.size();
            int groupCount = secGroups.size();
            // Example: a section with 2 items, 1 cell and 0 groups needs exactly 3 rows to go on
            // to the mode and content checks.
            if(size!=(itemCount+cellCount+groupCount)){
                return true;
            }
            int secCompareMode = section.getCount();//比较方式要相同
            if(secCompareMode!=this.compareMode){
                return true;
            }
            if(itemCount>0) {
                // Each section item must equal the condition of at least one row. The cell and
                // group loops below apply the same test to their own lists.
                for (Section.Item item : secItems) {
                    boolean has = false;
                    for (Section.Rule it : items) {
                        if (item.equals(it.getCondition())) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        return true;
                    }
                }
            }
            if(cellCount>0) {
                for (Section.Cell item : secCells) {
                    boolean has = false;
                    for (Section.Rule it : items) {
                        if (item.equals(it.getCondition())) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        return true;
                    }
                }
            }
            if(groupCount>0) {
                for (Section.ConditionGroup item : secGroups) {
                    boolean has = false;
                    for (Section.Rule it : items) {
                        if (item.equals(it.getCondition())) {
                            has = true;
                            break;
                        }
                    }
                    if (!has) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Matches on the wrapped condition's equals, not on the row object. A null rule or a rule
     * without a condition is never reported as present.
     */
    public final boolean containsCondition(Section.Rule condition){
        if (condition == null || condition.getCondition() == null) {
            return false;
        }
        List<Section.Rule> all = adapter.getItems();
        if(all!=null&&!all.isEmpty()){
            for (Section.Rule item:all){
                if(item.getCondition()!=null&&item.getCondition().equals(condition.getCondition())){
                    return true;
                }
            }
        }
        return false;
    }

    public final void refreshResult(){
        // Calls made while a load is running are remembered, and one more load runs after
        // onComplete clears the flag.
        if(loading){
            pendingRefresh=true;
            return;
        }
        loading=true;
        // The keys depend on all current rows, the condition names from the second fragment, the
        // list type and the compare mode, read here on the main thread. The adapter is null until
        // onViewCreated builds it, and its list is null until the first row is added.
        final List<Section.Rule> rows = adapter==null?null:(adapter.getItems()==null?new ArrayList<Section.Rule>():new ArrayList<>(adapter.getItems()));
        final List<String> names = getSecondFragmentKeys();
        // listType and compareMode are copied into finals, so the background task uses the values
        // from the moment of the call.
        final int type = listType;
        final int mode = compareMode;
        RxManager.create().subscribeIo(new ContextTask<List<String>>() {
            @Override
            protected List<String> loadData() {
                try {
                    // When the adapter is not built yet, rows is null and null is passed on as the
                    // result.
                    return rows==null?null:NumberFilter.resolveGroups(rows,names,type,mode);
                }catch (Exception e){
                }
                // Reached only when resolveGroups throws. The second fragment then receives an empty
                // key list.
                return Collections.emptyList();
            }
        },new CallbackObserver<List<String>>() {
            @Override
            public void onComplete() {
                // The flag is cleared before the pending check, so the follow-up call is not
                // itself deferred. Several calls made during one load cause just one extra load.
                loading=false;
                if(pendingRefresh){
                    pendingRefresh=false;
                    refreshResult();
                }
            }

            @Override
            public void onSuccess(List<String> keys) {
                // The parent is looked up when the result arrives, and keys are applied only if it
                // is a GLWSecondFragment1.
                Fragment fragment = getParentFragment();
                if(fragment instanceof GLWSecondFragment1){
                    ((GLWSecondFragment1)fragment).applyConditions(keys,false);
                }
            }
        });
    }
    /**
     * Before onViewCreated this returns an immutable empty list, so callers must not add to it at
     * that stage.
     */
    public final List<Section.Rule> getConditions(){
        if(adapter!=null) {
            return adapter.getItems();
        }
        return Collections.emptyList();
    }

    public final int getCompareMode(){
        return compareMode;
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void clearConditions(){
        // Unlike the clear button, which keeps pinned rows, this removes every row and reports
        // null to the parent without recomputing results.
        adapter.clear();
        adapter.notifyDataSetChanged();
        notifySecondFragment(null);
    }

    public final void scrollToTop(){
        if(recyclerView!=null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public final void setListType(int type){
        this.listType=type;
        // The arguments bundle is updated too, so onCreate restores the new type after the
        // fragment is recreated.
        if(getArguments()!=null){
            getArguments().putInt("type",type);
        }
    }

    public void setCompareMode(int compareMode) {
        // The mode is stored even when isAdded() is false, so a value set early is shown later by the
        // call in onViewCreated.
        this.compareMode = compareMode;
        if (!isAdded()) {
            return;
        }
        if(compareModeText!=null){
            // Only modes 1 to 4 set a label; any other value is stored, but the text is left as it
            // was.
            switch (compareMode){
                case 2 :
                    compareModeText.setText(R.string.glw_compare_label1);
                    break;
                case 1 :
                    compareModeText.setText(R.string.glw_compare_label2);
                    break;
                case 3 :
                    compareModeText.setText(R.string.glw_compare_label13);
                    break;
                case 4 :
                    compareModeText.setText(R.string.glw_compare_label12);
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_glw_bottom_conf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new ConfAdapter(view.getContext());
        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // The click can arrive after the fragment was detached; the check stops dialogs
                // from being built without a context.
                if (!isAdded()||getContext() == null) {//已经销毁
                    return;
                }
                // The adapter sends the clicked position as data. Out-of-range positions are
                // ignored because the list can change between binding and the click.
                int pos = (Integer) data;
                if (pos < 0 || pos >= adapter.getItemCount()) {
                    return;
                }
                Section.Rule condition = adapter.getItem(pos);
                if (view.getId() == R.id.iv_delete) {
                    // On a pinned row the delete icon opens the menu instead, so a pinned row is
                    // never deleted directly.
                    if(condition.isRequired()) {
                        showItemMenu(condition, pos);
                    }else{
                        //删除
                        confirmDeleteCondition(pos);
                    }
                } else if (R.id.iv_arrow == view.getId()) {
                    //折叠箭头
                    if(condition instanceof Section.Branch) {
                        ((Section.Branch) condition).setExpanded(!((Section.Branch) condition).isExpanded());
                        // Only the expanded flag flips; the adapter redraws the row to show or
                        // hide its children.
                        adapter.notifyItemChanged(pos);
                    }
                } else {
                    // A click on the body of a combined row opens the group dialog, and a click on
                    // any other row opens the item menu.
                    if(condition instanceof Section.Branch){
                        showGroupMenu((Section.Branch)condition,pos);
                    }else {
                        showItemMenu(condition, pos);
                    }
                }
            }
        });

        //添加组合
        view.findViewById(R.id.tv_action1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(adapter==null||getContext()==null){
                    return;
                }
                List<Section.Rule> items = adapter.getItems();
                if(items == null|| items.isEmpty()){
                    LogHelper.log("请先添加条件！");
                    return;
                }
                // Only visible rows whose condition is not already a ConditionGroup can be chosen
                // for combining; visible groups are only counted.
                List<Section.Rule> canSelectItems = new ArrayList<>();
                int groupSize = 0;
                for(Section.Rule fitem:items){
                    if(fitem.isVisible()){
                        if(fitem.getCondition() instanceof Section.ConditionGroup){
                            groupSize++;
                        }else {
                            canSelectItems.add(fitem);
                        }
                    }
                }
                if(canSelectItems.isEmpty()){
                    CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getString(R.string.str_tishi), getString(R.string.glw_second_label86), getString(R.string.confirm), getString(R.string.cancel)).show();
                    return;
                }
                // While at least one visible combined group exists, another combination needs a
                // logged-in user, checked first, and then a VIP account.
                if(groupSize>=1&&!UserManager.isLoggedIn()){
                    CommonDialog cd = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getContext().getString(R.string.str_tishi), getContext().getString(R.string.common_login_tips), getContext().getString(R.string.dlg_btn_to_register), getContext().getString(R.string.cancel));
                    cd.setCanceledOnTouchOutside(true);
                    cd.setOkCallback(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(getContext(), ActLogin.class);
                            getContext().startActivity(intent);
                        }
                    });
                    cd.show();
                    return;
                }
                if(groupSize>=1&&!UserManager.isVip()){
                    CommonDialog cd = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getContext().getString(R.string.str_tishi), getContext().getString(R.string.glw_second_label88), getContext().getString(R.string.board_setting_dialog_text53), getContext().getString(R.string.cancel));

                    cd.setOkCallback(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            WebPageLauncher.openVipPage(getContext());
                        }
                    });
                    cd.show();
                    return;
                }
                RuleSelectDialog dialog = new RuleSelectDialog(getContext(),canSelectItems);
                dialog.setListener(new RuleSelectDialog.OnRulesSelectedListener() {
                    @Override
                    public void onSelected(List<Section.Rule> value, int mode) {
                        if(value==null||value.isEmpty()){
                            return;
                        }
                        // The combined rule is built on the IO thread. On success the chosen rows
                        // are removed, and the new rule is added on top with a refresh.
                        RxManager.create().subscribeIo(new ContextTask<Section.Rule>() {
                            @Override
                            protected Section.Rule loadData() {
                                return NumberFilter.buildResult(value, mode);
                            }
                        }, new CallbackObserver<Section.Rule>() {
                            @SuppressLint("NotifyDataSetChanged")
                            @Override
                            public void onSuccess(Section.Rule rule) {
                                if (rule != null) {
                                    adapter.removeAll(value);
                                    addCondition(rule,true);
                                }
                            }
                        });
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        //清除条件
        view.findViewById(R.id.tv_action2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list only writes a log message; no dialog is shown.
                if (adapter.size() == 0) {
                    LogHelper.log("还没有添加条件噢～");
                    return;
                }
                //提示清除
                CommonDialog cc = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(getContext(), getString(R.string.str_tishi), getString(R.string.glw_second_label75), getString(R.string.confirm), getString(R.string.cancel));
                cc.setOkCallback(new OnConfirmListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onConfirm() {
                        // Only unpinned rows are removed through the iterator, so pinned rows
                        // survive a clear, and the parent then gets the first remaining row or
                        // null.
                        Iterator<Section.Rule> iterator = adapter.getItems().listIterator();
                        while (iterator.hasNext()) {
                            Section.Rule rule = iterator.next();
                            if (!rule.isRequired()) {
                                iterator.remove();
                            }
                        }
                        adapter.notifyDataSetChanged();
                        if (adapter.size() > 0) {
                            Section.Rule first = adapter.getItem(0);
                            notifySecondFragment(first);
                        } else {
                            notifySecondFragment(null);
                        }
                        refreshResult();
                    }
                });
                cc.show();
            }
        });
        //比较方式
        compareModeText = (TextView) view.findViewById(R.id.tv_action0);
        compareModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog needs the group count from GLWActivity, so with any other host the
                // button does nothing.
                if(!(getActivity() instanceof GLWActivity)){
                    return;
                }
                int groupNumber = ((GLWActivity)getActivity()).getGroupCount();
                ConfStyleDialog dialog = new ConfStyleDialog(getActivity(), compareMode,groupNumber);
                dialog.setOnConfirmListener(new ResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer mode) {
                        // Choosing the mode already in use neither relabels nor recomputes.
                        if (compareMode!=mode) {
                            setCompareMode(mode);
                            refreshResult();
                        }
                    }
                });
                dialog.show();
            }
        });
        // Shows the label for a mode that was set before the view existed, because setCompareMode
        // skips the label while the fragment is not added.
        setCompareMode(compareMode);

        // The adapter is attached last, after its click listener and the button handlers are set.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }
}

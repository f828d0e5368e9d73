/*
 * Shows a paged list of saved notes (Article objects) for one list type and lets the user delete,
 * edit, copy, compare, import from and inspect them. Pages of 20 are read from RuleRecordDao using
 * a timestamp cursor in lastId, and showNotes either replaces the rows (cursor 0) or appends to
 * them. Row buttons reach the activity through adapter callback action codes. Compare mode gathers
 * matching notes into compareList. Objects handed to other screens go through static NumberFilter
 * fields, which onDestroy clears. Every full reload resets lastId to 0 before calling loadNotes.
 */
package com.drasatro.plw.act.glw;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import binder.OnConfirmListener;
import binder.ViewBinder;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.WebPageLauncher;
import com.drasatro.plw.component.trend.EditTicketDialog;
import com.drasatro.plw.component.trend.RuleRecordDao;
import com.drasatro.plw.component.trend.TicketAdapter;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.recycler.ErrorLayoutView;
import com.drasatro.plw.component.ui.recycler.MRefreshListView;
import com.drasatro.plw.event.BaseRequestEvent;
import com.drasatro.plw.event.TypedEvent;

import app.content.Article;
import app.content.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

public class GLWListActivity extends BaseActivity {
    
    /**
     * Holds the rows. Items with a non-blank summary are handled as headers and items with a blank
     * summary as notes, both in deleteNote and in showNotes.
     */
    private TicketAdapter adapter;
    private MRefreshListView refreshList;
    private ErrorLayoutView errorLayout;
    /**
     * Paging cursor holding the timestamp of the last note row loaded. 0 means the next showNotes
     * call clears the adapter instead of appending.
     */
    private long lastId = 0;
    /**
     * Page size sent to the query. A returned page shorter than this ends load-more.
     */
    private final int pageSize = 20;
    private TextView expandButton;
    private TextView compareToggle;
    private TextView addButton;
    /**
     * Toggled by the expand button and pushed to the adapter through setShowTags. It also picks
     * that button's label and arrow.
     */
    private boolean expanded = true;
    /**
     * Notes picked in compare mode, kept in descending count order. It is null outside compare
     * mode and after delete-all. It is published to NumberFilter.periodList when the compare
     * screen is opened.
     */
    private List<Article> compareList;
    /**
     * Read from the "all" extra. It picks the subtitle, the query scope, the empty-hint code (-2
     * or 11) and is forwarded to GLWActivity.
     */
    private boolean showAll = false;
    /**
     * Stops importResults from starting a second background run. Both the success and the failure
     * callbacks clear it.
     */
    private boolean loading = false;
    
    /**
     * Read from the "type" extra (default 2). It is passed to every query and to every screen
     * started from here.
     */
    private int listType;
    
    /**
     * 非会员只能使用不含类型17单元、且仅有一组不超过4个条件的笔记
     */
    private boolean checkOperationAllowed(Article article, String noteHint, String resultHint) {
        // Checks run in a fixed order. A logged-out user is sent to login and refused, a VIP is
        // allowed, and non-VIP notes then face the cell and rule limits, each of which shows a
        // dialog whose confirm opens the VIP page.
        if (!UserManager.isLoggedIn()) {
            WebPageLauncher.openLoginPage(this);
            return false;
        }
        
        if (UserManager.isVip()) {
            return true;
        }
        
        // A note with no section is refused without any dialog.
        if (article.getSection() == null) {
            return false;
        }
        final List<Section.Cell> cells = article.getSection().getCells();
        if (cells != null && !cells.isEmpty()) {
            for (Section.Cell cell : cells) {
                // The first cell whose start is 17 ends the check with the noteHint dialog. The
                // later rule checks are not reached.
                if (cell.getStart() == 17) {
                    CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this,
                            getString(R.string.str_tishi), noteHint,
                            getString(R.string.board_setting_dialog_text53),
                            getString(R.string.cancel));
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOkCallback(new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            WebPageLauncher.openVipPage(GLWListActivity.this);
                        }
                    });
                    dialog.show();
                    return false;
                }
            }
        }
        
        final List<Section.ConditionGroup> rules = article.getSection().getRules();
        // A note with no rule groups passes for non-VIP users.
        if (rules == null || rules.isEmpty()) {
            return true;
        }
        
        // Only a single group is sized. More than one group is refused at once, whatever its size.
        final boolean isSingle = rules.size() == 1;
        boolean overThreshold = false;
        if (isSingle) {
            for (Section.ConditionGroup rule : rules) {
                int count = 0;
                if (rule.getCells() != null) {
                    count += rule.getCells().size();
                }
                if (rule.getItems() != null) {
                    count += rule.getItems().size();
                }
                // Cells and items are counted together. For example, 3 cells plus 2 items gives 5,
                // which is over 4 and is refused. 2 cells plus 2 items gives 4, which passes.
                if (count > 4) {
                    overThreshold = true;
                    break;
                }
            }
        }
        
        if (!isSingle || overThreshold) {
            CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this,
                    getString(R.string.str_tishi), resultHint,
                    getString(R.string.board_setting_dialog_text53),
                    getString(R.string.cancel));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOkCallback(new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    WebPageLauncher.openVipPage(GLWListActivity.this);
                }
            });
            dialog.show();
            return false;
        }
        
        return true;
    }
    
    /**
     * Called with the object returned by EditTicketDialog in copy mode (action 6). It saves a new
     * Article and does not modify the source.
     */
    private void copyNote(Article article) {
        if (article == null) {
            return;
        }
        
        if (!checkOperationAllowed(article,
                getString(R.string.glw_pc_label27),
                getString(R.string.glw_pc_label28))) {
            return;
        }
        
        // Only the eight fields set below carry over. The timestamp is set to the current time,
        // not copied.
        final Article copyItem = new Article();
        copyItem.setDescription(article.getDescription());
        copyItem.setType(article.getType());
        copyItem.setAuthor(article.getAuthor());
        copyItem.setTimestamp(System.currentTimeMillis());
        copyItem.setCount(article.getCount());
        copyItem.setUrl(article.getUrl());
        copyItem.setName(article.getName());
        copyItem.setTag(article.getTag());
        
        RuleRecordDao.save(copyItem, new CallbackObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                // The save result can arrive after the activity has begun finishing, and the list
                // views must not be touched then.
                if (isFinishing()) return;
                if (success) {
                    // Resetting the cursor makes the reload replace the list from its first page
                    // instead of appending.
                    lastId = 0;
                    loadNotes();
                    LogHelper.log("复制成功");
                    refreshList.getRecyclerView().scrollToPosition(0);
                } else {
                    LogHelper.log("复制失败");
                }
            }
        });
    }
    
    /**
     * Asks for confirmation with the note's description and group count, then deletes it through
     * RuleRecordDao. It also removes the header directly above it when no note follows under that
     * header.
     */
    private void deleteNote(final int position) {
        final Article article = adapter.getItem(position);
        String detail = getString(R.string.glw_toast_label4, article.getDescription() + " (共" + article.getCount() + "组)");
        CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this,
                getString(R.string.str_tishi), detail,
                getString(R.string.delete), getString(R.string.cancel));
        dialog.setOkCallback(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                RuleRecordDao.delete(article, new CallbackObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        if (success) {
                            // For example, with rows [H1, A, H2, B], deleting B checks prev H2 (a
                            // header) and next at index 4. When next is null, H2 goes too.
                            // Deleting A removes H1 because the next row H2 is also a header. A
                            // header followed by a note is kept.
                            Article prev = adapter.getItem(position - 1);
                            if (prev != null && !StringUtils.isNullOrTrimmedEmpty(prev.getSummary())) {
                                Article next = adapter.getItem(position + 1);
                                if (next == null || !StringUtils.isNullOrTrimmedEmpty(next.getSummary())) {
                                    adapter.remove(prev);
                                }
                            }
                            adapter.remove(article);
                            // A full refresh is used because one or two rows may have been
                            // removed.
                            adapter.notifyDataSetChanged();
                            // When the last row is gone, the empty hint code follows showAll, the
                            // same as in showNotes.
                            if (adapter.size() == 0) {
                                errorLayout.showEmptyHint(showAll ? -2 : 11);
                            }
                            LogHelper.log("删除成功");
                        } else {
                            LogHelper.log("删除失败");
                        }
                    }
                });
            }
        });
        dialog.show();
    }
    
    private void importResults(Article article) {
        // The permission dialog is checked before the loading flag, so it can still appear while
        // an import is running.
        if (!checkOperationAllowed(article,
                getString(R.string.glw_pc_label25),
                getString(R.string.glw_pc_label26))) {
            return;
        }
        
        final Section section = article.getSection();
        if (section == null || loading) return;
        
        loading = true;
        final int subType = section.getType();
        // Title and subtitle are joined with no separator before semicolons become commas. For
        // example, "1;2" and "3;4" give "1,23,4".
        final String selectVal = (section.getTitle() + section.getSubtitle()).replaceAll(";", ",");
        
        RxManager.create().subscribeIo(new ContextTask<List<String>>() {
            @Override
            protected List<String> loadData() {
                ArrayList<Section.Rule> items = new ArrayList<>();
                String url = article.getUrl();
                NumberFilter filter;
                // A non-blank url is treated as a comma-separated list and takes priority.
                // Otherwise the filter is rebuilt from the section type and selectVal.
                if (!StringUtils.isNullOrTrimmedEmpty(url)) {
                    filter = new NumberFilter(Arrays.asList(url.split(",")));
                } else {
                    filter = new NumberFilter(subType, selectVal, false);
                }
                NumberFilter.collectRuleItems(filter, items, article);
                return NumberFilter.resolveGroups(items, filter.getGroups(), subType, section.getCount());
            }
            
        }, new CallbackObserver<List<String>>() {
            @Override
            public void onFailure() {
                // Clearing the flag on failure lets the user retry the import.
                loading = false;
            }
            
            @Override
            public void onSuccess(List<String> groups) {
                loading = false;
                // Non-empty groups are stored in NumberFilter and GLWActivity opens with from=4
                // under request 1, whose result reloads the list when data is returned. An empty
                // result clears any stored groups instead.
                if (groups != null && !groups.isEmpty()) {
                    NumberFilter.saveGroups(groups);
                    Intent intent = new Intent(GLWListActivity.this, GLWActivity.class);
                    intent.putExtra("type", listType);
                    intent.putExtra("all", showAll);
                    intent.putExtra("from", 4);
                    intent.putExtra("sub", subType);
                    intent.putExtra("desc", section.getName());
                    intent.putExtra("selectVal", selectVal);
                    startActivityForResult(intent, 1);
                } else {
                    NumberFilter.clearSavedGroups();
                    LogHelper.log("当前笔记结果为0组，无法使用导入功能");
                }
            }
        });
    }
    
    private void readIntentExtras(Intent intent) {
        // Defaults apply when the extras are absent: showAll false and type 2.
        showAll = intent.getBooleanExtra("all", false);
        listType = intent.getIntExtra("type", 2);
    }
    
    private void initViews() {
        bindBackClick(findViewById(R.id.view_back));
        
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.glw_list_title);
        
        TextView subtitle = findViewById(R.id.tv_subtitle);
        subtitle.setText(showAll ? R.string.common_abcde : R.string.common_abcd_en);
        
        refreshList = findViewById(R.id.refreshList);
        errorLayout = findViewById(R.id.layout_error);
        // Pull-to-refresh is off. Paging happens only through load-more, which calls loadNotes
        // with the current cursor.
        refreshList.getRefreshLayout().setEnableRefresh(false);
        refreshList.getRefreshLayout().setEnableLoadMore(true);
        refreshList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadNotes();
            }
        });
        
        adapter = new TicketAdapter();
        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object tag) {
                // Plain row clicks act only in select mode. The tag is expected to be the row
                // position as an Integer.
                if (adapter.getSelectMode()) {
                    int selectedIndex = (Integer) tag;
                    toggleCompareSelection(selectedIndex);
                }
            }
        });
        
        adapter.setCallback(new ViewBinder<Integer>() {
            @Override
            public void bind(int action, View view, final Integer position) {
                // Action codes: 1 delete, 2 edit in GLWActivity, 3 detail screen, 4 compare
                // toggle, 5 edit dialog saved in place, 6 edit dialog in copy mode, 7 import
                // results, 8 open the result screen.
                if (action == 1) {
                    deleteNote(position);
                } else if (action == 2) {
                    editNote(position);
                } else if (action == 3) {
                    openDetail(position);
                } else if (action == 4) {
                    toggleCompareSelection(position);
                } else if (action == 5) {
                    EditTicketDialog dialog = new EditTicketDialog(GLWListActivity.this,
                            adapter.getItem(position), false);
                    dialog.setCallback(new ResultCallback<Article>() {
                        @Override
                        public void onResult(Article newData) {
                            saveNote(newData, position);
                        }
                    });
                    dialog.show();
                } else if (action == 6) {
                    EditTicketDialog dialog = new EditTicketDialog(GLWListActivity.this,
                            adapter.getItem(position), true);
                    dialog.setCallback(new ResultCallback<Article>() {
                        @Override
                        public void onResult(Article newData) {
                            copyNote(newData);
                        }
                    });
                    dialog.show();
                } else if (action == 7) {
                    Article article = adapter.getItem(position);
                    if (article != null) {
                        importResults(article);
                    }
                } else if (action == 8) {
                    Article article = adapter.getItem(position);
                    String url = article.getUrl();
                    // The url holds comma-separated values. A blank url opens nothing.
                    if (!StringUtils.isNullOrTrimmedEmpty(url)) {
                        GlwResultActivity.start(GLWListActivity.this, Arrays.asList(url.split(",")),
                                article.getDescription());
                    }
                }
            }
        });
        refreshList.setAdapter(adapter);
        
        compareToggle = findViewById(R.id.tv_vs0);
        compareToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list cannot enter compare mode.
                if (adapter == null || adapter.size() == 0) {
                    LogHelper.log("还没有笔记噢～");
                    return;
                }
                
                boolean wasInCompareMode = adapter.getSelectMode();
                adapter.setSelectMode(!wasInCompareMode);
                compareToggle.setSelected(!wasInCompareMode);
                
                int btnText = wasInCompareMode ? R.string.glw_list_subtitle3
                        : R.string.glw_list_subtitle4;
                compareToggle.setText(btnText);
                
                int icon = wasInCompareMode ? R.mipmap.icon_vs0 : R.mipmap.icon_vs1;
                Drawable d = ResourcesCompat.getDrawable(getResources(), icon, null);
                // setCompoundDrawables draws nothing unless the drawable's bounds are set first,
                // so its minimum size is used.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                compareToggle.setCompoundDrawables(d, null, null, null);
                
                // Entering compare mode turns the add button into "compare", enabled only when at
                // least two notes are picked, and hides the delete-all menu. Leaving it restores
                // the add button and drops compareList.
                if (adapter.getSelectMode()) {
                    addButton.setText(R.string.glw_list_label13);
                    addButton.setEnabled(compareList != null && compareList.size() > 1);
                    findViewById(R.id.tv_menu).setVisibility(View.GONE);
                    refreshList.getRecyclerView().scrollToPosition(0);
                } else {
                    addButton.setText(R.string.glw_list_subtitle2);
                    addButton.setEnabled(true);
                    compareList = null;
                    findViewById(R.id.tv_menu).setVisibility(View.VISIBLE);
                }
            }
        });
        
        addButton = findViewById(R.id.tv_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getSelectMode()) {
                    // Compare path: the picked list is handed over through the static field, and
                    // request 4 handles the returned "update" flag.
                    NumberFilter.periodList = compareList;
                    Intent intent = new Intent(GLWListActivity.this, GLWListCompareActivity1.class);
                    intent.putExtra("type", listType);
                    startActivityForResult(intent, 4);
                } else {
                    // Clearing currentPeriod opens GLWActivity for a new note, whereas editNote
                    // sets it to the chosen note before the same launch.
                    NumberFilter.currentPeriod = null;
                    Intent intent = new Intent(GLWListActivity.this, GLWActivity.class);
                    intent.putExtra("type", listType);
                    intent.putExtra("all", showAll);
                    intent.putExtra("from", 0);
                    startActivityForResult(intent, 1);
                }
            }
        });
        
        expandButton = findViewById(R.id.tv_expand);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                expandButton.setText(expanded ? R.string.glw_list_label20 : R.string.glw_list_label19);
                adapter.setShowTags(expanded);
                
                int arrowIcon = !expanded ? R.mipmap.arrow_down_gray1 : R.mipmap.arrow_up_gray2;
                Drawable d = ResourcesCompat.getDrawable(getResources(), arrowIcon, null);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                expandButton.setCompoundDrawables(null, null, d, null);
            }
        });
        
        findViewById(R.id.tv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllNotes();
            }
        });
    }
    
    private void loadNotes() {
        // The query runs asynchronously. showNotes runs in its callback unless the activity is
        // finishing, and initShareText is called without waiting for it.
        errorLayout.showBlank();
        RuleRecordDao.queryPage(listType, showAll, lastId, pageSize, new CallbackObserver<List<Article>>() {
            @Override
            public void onSuccess(List<Article> list) {
                if (isFinishing()) return;
                showNotes(list);
            }
        });
        NumberFilter.initShareText();
    }
    
    private void showNotes(List<Article> list) {
        errorLayout.hide();
        if (list != null && !list.isEmpty()) {
            // Decided before lastId is updated below, so it reflects the page that was requested.
            boolean isFirstPage = lastId == 0;
            if (isFirstPage) {
                adapter.clear();
            } else {
                Article firstItem = list.get(0);
                // Drops a leading header that repeats the last header already shown. For example,
                // existing rows ending [H "x", A] and a new page [H "x", B] append only B. Only
                // the nearest header from the end is compared.
                if (!StringUtils.isNullOrTrimmedEmpty(firstItem.getSummary())) {
                    List<Article> existing = adapter.getItems();
                    if (existing != null && !existing.isEmpty()) {
                        for (int i = existing.size() - 1; i >= 0; i--) {
                            Article item = existing.get(i);
                            if (!StringUtils.isNullOrTrimmedEmpty(item.getSummary())) {
                                if (firstItem.getSummary().trim().equals(item.getSummary().trim())) {
                                    list.remove(firstItem);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            
            // The cursor becomes the timestamp of the page's last note with a positive timestamp.
            // If there is none, lastId keeps its previous value.
            for (int i = list.size() - 1; i >= 0; i--) {
                Article item = list.get(i);
                if (StringUtils.isNullOrTrimmedEmpty(item.getSummary()) && item.getTimestamp() > 0) {
                    lastId = item.getTimestamp();
                    break;
                }
            }
            
            adapter.addAll(list);
            // Compares the size after any header was dropped, not the raw page size.
            if (list.size() < pageSize) {
                refreshList.getRefreshLayout().finishLoadMoreWithNoMoreData();
            } else {
                refreshList.getRefreshLayout().finishLoadMore();
            }
            
            // After a first-page reload the rows are new objects, so selections are rebuilt by
            // index and marked active. For example, picks with indexes 5 and 9 and a page holding
            // only 5 leave compareList with the new object for 5.
            if (isFirstPage && compareList != null && !compareList.isEmpty()) {
                List<Article> updated = new ArrayList<>();
                for (Article prev : compareList) {
                    int prevId = prev.getIndex();
                    for (Article item : list) {
                        if (item.getIndex() == prevId) {
                            item.setActive(true);
                            updated.add(item);
                            break;
                        }
                    }
                }
                compareList = updated;
            }
            adapter.notifyDataSetChanged();
        } else {
            // An empty page on an empty adapter shows the hint. An empty first-page reload over
            // existing rows clears them. An empty later page only stops load-more.
            if (adapter.size() == 0) {
                errorLayout.showEmptyHint(showAll ? -2 : 11);
            } else if (lastId == 0) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                errorLayout.showEmptyHint(showAll ? -2 : 11);
            }
            refreshList.getRefreshLayout().finishLoadMoreWithNoMoreData();
        }
    }
    
    private void toggleCompareSelection(int position) {
        if (adapter == null) return;
        
        Article note = adapter.getItem(position);
        // Notes without a section are ignored in compare mode.
        if (note.getSection() == null) return;
        
        int currentType = note.getSection().getType();
        
        if (compareList != null && !compareList.isEmpty()) {
            // Tapping a note already picked removes it and returns early. The add button stays
            // enabled only while at least two remain.
            if (note.isActive() && compareList.contains(note)) {
                note.setActive(false);
                adapter.notifyItemChanged(position);
                compareList.remove(note);
                addButton.setEnabled(compareList.size() > 1);
                return;
            }
            
            // At most 10 notes can be compared. The limit is checked only when adding to a
            // non-empty list.
            if (compareList.size() >= 10) {
                LogHelper.log("最多只能选择10组数据进行对比");
                return;
            }
            
            if (note.getCount() == 0 || note.getSection() == null) {
                LogHelper.log("结果为0，无法进行比较");
                return;
            }
            
            // Messages name the section of the first pick, since the first pick sets the required
            // type.
            String firstName = compareList.get(0).getSection().getName();
            String targetSub = "";
            // targetSub is filled only for section types 101 and 102. It is compared only when the
            // existing pick has one of those types, which by then equals currentType.
            if (currentType == 101 || currentType == 102) {
                targetSub = note.getSection().getTitle();
            }
            
            for (Article existing : compareList) {
                // Article types are compared only when both are positive. The message depends on
                // whether the existing pick's type is 1.
                if (existing.getType() > 0 && note.getType() > 0 &&
                        existing.getType() > 0 && existing.getType() != note.getType()) {
                    if (existing.getType() == 1) {
                        LogHelper.log("请选择七星彩数据进行对比");
                    } else {
                        LogHelper.log("请选择排列五数据进行对比");
                    }
                    return;
                }
                
                int existingType = existing.getSection().getType();
                if (currentType != existingType) {
                    LogHelper.log("请选择" + firstName + "数据进行比较");
                    return;
                }
                
                if (existingType == 101 || existingType == 102) {
                    String existingSub = existing.getSection().getTitle();
                    if (!existingSub.equals(targetSub)) {
                        String msg = firstName + " [" + NumberFilter.codesToPatternText(targetSub) +
                                "]与其他比较笔记的子类型[" + NumberFilter.codesToPatternText(existingSub) + "]不一致";
                        Dialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this,
                                getString(R.string.str_tishi), msg, getString(R.string.confirm), "");
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        return;
                    }
                }
            }
            
            // 按结果组数从大到小插入
            int insertPos = -1;
            // Inserts before the first pick with a strictly smaller count, so equal counts keep
            // their order. For example, counts [50, 30, 10] plus a new 30 gives insertPos 2 and
            // [50, 30, 30, 10]. A new 5 finds no position and is appended.
            for (int i = 0, size = compareList.size(); i < size; i++) {
                if (note.getCount() > compareList.get(i).getCount()) {
                    insertPos = i;
                    break;
                }
            }
            if (!compareList.contains(note)) {
                if (insertPos >= 0) {
                    compareList.add(insertPos, note);
                } else {
                    compareList.add(note);
                }
            }
        } else {
            // The first pick only needs a section. The count and limit checks apply to later
            // picks.
            compareList = new ArrayList<>();
            compareList.add(note);
        }
        
        note.setActive(true);
        adapter.notifyItemChanged(position);
        addButton.setEnabled(compareList.size() > 1);
    }
    
    private void openDetail(int position) {
        // A note with zero results or no section cannot be opened. Otherwise it is kept in
        // backupPeriod and request 3 receives "position" and "update" on return.
        Article item = adapter.getItem(position);
        if (item != null) {
            if (item.getCount() == 0 || item.getSection() == null) {
                LogHelper.log("笔记结果为0，无法查看结果");
                return;
            }
            NumberFilter.backupPeriod = item;
            Intent intent = new Intent(this, GLWListDetailActivity1.class);
            intent.putExtra("id", item.getIndex());
            intent.putExtra("position", position);
            startActivityForResult(intent, 3);
        }
    }
    
    private void editNote(int position) {
        Article item = adapter.getItem(position);
        if (item != null) {
            // Passes the note through the static field so GLWActivity edits it instead of starting
            // a new one.
            NumberFilter.currentPeriod = item;
            Intent intent = new Intent(this, GLWActivity.class);
            intent.putExtra("type", listType);
            intent.putExtra("all", showAll);
            intent.putExtra("from", 0);
            startActivityForResult(intent, 1);
        }
    }
    
    private void saveNote(Article newData, final int position) {
        if (newData == null) return;
        
        // newData is the object returned by EditTicketDialog. Only that row is redrawn after a
        // successful update, and nothing is reloaded.
        RuleRecordDao.update(newData, new CallbackObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (isFinishing()) return;
                if (success) {
                    refreshItem(position);
                } else {
                    LogHelper.log("保存失败");
                }
            }
        });
    }
    
    public final void refreshItem(int position) {
        // Out-of-range positions are ignored, which covers positions that arrive through
        // TypedEvent values.
        if (position >= 0 && position < adapter.size()) {
            adapter.notifyItemChanged(position);
        }
    }
    
    final void deleteAllNotes() {
        if (adapter == null || adapter.size() == 0) {
            LogHelper.log("还没有笔记");
            return;
        }
        String title;
        // The confirmation text depends on listType: 1, 2 or any other value.
        if (listType == 1) {
            title = getString(R.string.glw_toast_lable5);
        } else if (listType == 2) {
            title = getString(R.string.glw_toast_lable6);
        } else {
            title = getString(R.string.glw_toast_label10);
        }
        CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this,
                getString(R.string.str_tishi), title,
                getString(R.string.delete), getString(R.string.cancel));
        dialog.setOkCallback(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Deletes every note of this type and scope at once. On success compareList is
                // dropped together with the rows.
                RuleRecordDao.deleteByType(listType, showAll, new CallbackObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        if (success) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            errorLayout.showEmptyHint(showAll ? -2 : 11);
                            compareList = null;
                        }
                    }
                });
            }
        });
        dialog.show();
    }
    
    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is not started here. A non-OK result closes the screen when the user is logged
        // out or nothing has been loaded yet.
        if (2 == requestCode && resultCode != RESULT_OK) {
            if (!UserManager.isLoggedIn() || (lastId == 0 && adapter.size() == 0)) {
                finish();
                return;
            }
        } else if (3 == requestCode) {
            if (data != null && resultCode == RESULT_OK) {
                int position = data.getIntExtra("position", 0);
                // The returned position defaults to 0 when absent.
                adapter.notifyItemChanged(position);
                boolean needRefresh = data.getBooleanExtra("update", false);
                if (needRefresh) {
                    lastId = 0;
                    if (adapter.getSelectMode()) {
                        // performClick runs the toggle listener, so select mode, labels, icon and
                        // compareList are reset together. With an empty adapter that listener
                        // returns early and select mode stays on.
                        compareToggle.performClick();
                    }
                    loadNotes();
                }
            }
            return;
        } else if (4 == requestCode) {
            // The whole list is redrawn whatever the compare screen returned. A reload follows
            // only when OK, data and "update" are all present.
            adapter.notifyDataSetChanged();
            if (data != null && resultCode == RESULT_OK) {
                boolean needRefresh = data.getBooleanExtra("update", false);
                if (needRefresh) {
                    lastId = 0;
                    if (adapter.getSelectMode()) {
                        compareToggle.performClick();
                    }
                    loadNotes();
                }
            }
            return;
        } else if (requestCode == 160) {
            new BaseRequestEvent(this).start();
            return;
        }
        // Requests 1 and 2 and any other unhandled code fall through here, and any returned data
        // triggers a reload from the first page.
        if (data != null) {
            lastId = 0;
            loadNotes();
        }
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glw_list);
        // Extras are read before initViews because the subtitle depends on showAll. initViews runs
        // before loadNotes because loading uses errorLayout and the adapter.
        readIntentExtras(getIntent());
        initViews();
        loadNotes();
        EventBus.getDefault().register(this);
        NoOpHooks.onCreate(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static NumberFilter fields are cleared here so their Article references do not
        // outlive this screen.
        EventBus.getDefault().unregister(this);
        NumberFilter.currentPeriod = null;
        NumberFilter.backupPeriod = null;
        NumberFilter.periodList = null;
        NumberFilter.ruleItemList = null;
        NumberFilter.clearCache();
        if (compareToggle != null) {
            compareToggle.removeCallbacks(null);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TypedEvent event) {
        if (event != null) {
            if (event.getEventType() == 0) {
                finish();
                return;
            } else if (3 == event.getEventType()) {
                refreshItem(event.getValue());
            }
        }
    }
    
    @Override
    protected void onPause() {
        // The same key is used in onResume, so the saved pause time and the expiry check refer to
        // this screen.
        ActivityHelper.saveLastPauseTime(this, "过滤王-GLWListActivity");
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "过滤王-GLWListActivity");
    }
}

/*
 * Compares the number groups of several notes, which arrive through the static
 * NumberFilter.periodList, and shows the combined result in a six-column grid. Each note gets a
 * selectable row. On create, every note's groups are computed on an I/O thread and stored under
 * that note's index, and when the last load reports back the result is rebuilt on a computation
 * thread. Four mutually exclusive radio buttons choose the result: the union of the active notes,
 * the values common to all of them, or the largest base group list minus either of those. Values
 * the user deletes go into a list shared with the viewer and the delete dialog, and every later
 * rebuild leaves them out. The result can be copied, exported, or saved and handed to GLWActivity,
 * and a successful import closes this screen with an update flag.
 */
package com.drasatro.plw.act.glw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.Article;
import app.content.Section;

import androidx.annotation.Nullable;

import binder.OnConfirmListener;
import binder.ViewBinder;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.trend.DeletedDialog;
import com.drasatro.plw.component.trend.FilterNodeResultAdapter;
import com.drasatro.plw.component.trend.GLWViewLayoutView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implements View.OnClickListener only for the copy, export and import buttons; the other views
 * get their own anonymous listeners.
 */
public class GLWListCompareActivity1 extends BaseActivity implements View.OnClickListener {
    private TextView resultText;
    private RecyclerView recyclerView;
    private TextView copyButton;
    private TextView exportButton;
    private TextView importButton;
    private TextView deleteButton;
    private TextView overflowButton;
    /**
     * Full-screen viewer of the result list, opened from the overflow button when the grid is
     * capped; it reports restore and delete actions back through handleSelectionAction.
     */
    private GLWViewLayoutView compareView;
    private LinearLayout containerLayout;
    private FilterNodeResultAdapter itemAdapter;
    private List<Article> noteItems;
    /**
     * Groups of each note, keyed by the note's position in noteItems. Loads can finish in any
     * order, and refreshList reads each entry by the same index.
     */
    private SparseArray<List<String>> itemValues;
    /**
     * Largest unfiltered group list among all notes, used as the starting set for the two
     * subtraction modes. It is written from I/O threads under a lock on the activity.
     */
    private List<String> baseValues;
    /**
     * Values the user has deleted from the result. The same instance is shared with compareView
     * and DeletedDialog, and it is removed from every rebuilt result so deletions survive a change
     * of mode or selection.
     */
    private final List<String> selectedItems = new ArrayList<String>();
    /**
     * Section type of the last note that has a section. It decides the result ordering, the
     * caption label, and whether import is offered (hidden for -2).
     */
    private int subType;
    private int mainType;
    private boolean hasRemark;// 是否存在备注
    /**
     * Number of note loads still outstanding; each successful load lowers it by one, and the first
     * rebuild runs when it reaches zero.
     */
    private int pendingCount = 0;
    private RadioButton radioOne;
    private RadioButton radioZero;
    private RadioButton radioThree;
    private RadioButton radioTwo;
    private TextView labelText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glw_compare1);
        initViews();
        buildCompareItems();
        NoOpHooks.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static hand-off list so the notes are not held after this screen is gone; a
        // new launch needs the list set again.
        NumberFilter.periodList = null;
    }

    // 构建对比笔记列表
    private void buildCompareItems() {
        // Notes come in through a static field rather than the intent; with none to compare, the
        // screen closes at once.
        noteItems = NumberFilter.periodList;
        if (noteItems == null || noteItems.isEmpty()) {
            GLWListCompareActivity1.this.finish();
            return;
        }
        // The progress dialog stays up until refreshList finishes and dismisses it.
        LoadingDialogUtils.showProgressDialogById(GLWListCompareActivity1.this, R.string.progress_title, R.string.progress_message_dealing);
        // Shared row click handler. It toggles the note's active flag, which the row's selected
        // state mirrors, and then rebuilds the result.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int count = 0;
                for (Article note : noteItems) {
                    if (note.isActive()) {
                        count++;
                    }
                }
                // Refuses to deselect the last active note, so at least one note stays in the
                // comparison. For example, with one active note and its row tapped, nothing
                // changes.
                if (count == 1 && view.isSelected()) {
                    LogHelper.log("请至少选中一个笔记");// 至少选中1项
                    return;
                }
                view.setSelected(!view.isSelected());
                // The note is read back from the tag that was set when the row was built.
                Article note = (Article) view.getTag(R.id.common_key);
                note.setActive(view.isSelected());
                refreshList();
            }
        };
        // Each row is 65dp tall with a 6dp gap above it, and the same LayoutParams object is
        // reused for every row.
        int itemHeight = ScreenUtils.dip2px(65), topMargin = ScreenUtils.dip2px(6);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        param.topMargin = topMargin;
        for (int i = 0, length = noteItems.size(); i < length; i++) {
            View itemView = View.inflate(GLWListCompareActivity1.this, R.layout.view_glw_compare_item, null);
            TextView val = itemView.findViewById(R.id.tv_val0);
            TextView num = itemView.findViewById(R.id.tv_val1);
            TextView user = itemView.findViewById(R.id.tv_val2);
            Article onePeriod = noteItems.get(i);
            if (onePeriod != null) {
                String prefix = "";
                // Notes with a non-blank URL get an extra label prefix before their title.
                if (!StringUtils.isNullOrTrimmedEmpty(onePeriod.getUrl())) {
                    prefix = getString(R.string.glw_label17) + "  ";
                }
                int sectionCount = 0;
                if (onePeriod.getSection() != null) {
                    sectionCount = onePeriod.getSection().getItemCount();
                }
                // The title uses a format that includes the section's item count when that count
                // is positive; otherwise it uses a format with the description alone.
                val.setText(sectionCount > 0 ? (prefix + getString(R.string.glw_list_label15, onePeriod.getDescription(), sectionCount)) : (prefix + getString(R.string.glw_list_label18, onePeriod.getDescription())));
                String author = onePeriod.getAuthor();
                // A blank author falls back to a default label.
                if (StringUtils.isNullOrTrimmedEmpty(author)) {
                    author = getString(R.string.glw_list_label17);
                }
                user.setText(author);
                num.setText(getString(R.string.glw_list_label5, onePeriod.getCount()));
                containerLayout.addView(itemView, param);
                itemView.setSelected(onePeriod.isActive());
                itemView.setOnClickListener(listener);
                itemView.setTag(R.id.common_key, onePeriod);
                // Both types are overwritten for each note that has a section, so the last such
                // note in list order decides mainType and subType.
                if (onePeriod.getSection() != null) {
                    mainType = onePeriod.getType();
                    subType = onePeriod.getSection().getType();
                }
            }
        }
        // Import is not offered when subType is -2; refreshList applies the same rule again once
        // results exist.
        importButton.setVisibility(subType == -2 ? View.GONE : View.VISIBLE);
        compareView.setSubType(subType);
        itemValues = new SparseArray<>();
        // Set before any load is started.
        pendingCount = noteItems.size();
        for (int i = 0; i < pendingCount; i++) {
            Article one = noteItems.get(i);
            // Stops at the first note with a non-blank URL, leaving hasRemark true; if no note has
            // one, it ends false from the last note.
            hasRemark = !StringUtils.isNullOrTrimmedEmpty(one.getUrl());// 该笔记是否存在备注
            if (hasRemark) {
                break;
            }
        }
        // Each load passes its index, so its result lands in the matching itemValues slot.
        for (int i = 0; i < pendingCount; i++) {
            Article one = noteItems.get(i);
            loadItemValues(one, i);
        }
    }

    // 初始化界面
    private void initViews() {
        // Must run before buildCompareItems, which uses containerLayout, importButton and
        // compareView set up here.
        bindBackClick(findViewById(R.id.view_back));
        TextView titleText = findViewById(R.id.tv_title);
        containerLayout = findViewById(R.id.layout_container);
        resultText = findViewById(R.id.tv_result);
        recyclerView = findViewById(R.id.recyclerView);
        copyButton = findViewById(R.id.tv_copy);
        exportButton = findViewById(R.id.tv_export);
        importButton = findViewById(R.id.tv_import);
        copyButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        importButton.setOnClickListener(this);
        deleteButton = findViewById(R.id.tv_del);
        overflowButton = findViewById(R.id.tv_overflow);
        // The overflow button opens the full viewer with a 200ms fade-in from fully transparent.
        overflowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // compareView is read only when the click fires, which is after it is assigned
                // below.
                compareView.setAlpha(0);
                compareView.setVisibility(View.VISIBLE);
                // 执行渐显动画
                compareView.animate()
                        .alpha(1.0f)
                        .setDuration(200)
                        .start();
            }
        });
        compareView = findViewById(R.id.view_viewer);
        // Passes the same list instance, so deletions made on this screen and in the viewer are
        // visible to both.
        compareView.setDeleteSource(selectedItems);
        compareView.setOnConfirmActionListener(new ViewBinder<String>() {
            @Override
            public void bind(int pos, View v, String data) {
                handleSelectionAction(pos, data);
            }
        });
        // Viewer callback code 2 exports and code 1 copies; other codes do nothing.
        compareView.setOnConfirmValueCallback(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer type) {
                if (type == 2) {
                    exportItems();
                } else if (type == 1) {
                    copyItems();
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete dialog opens only when there are deleted values and the result list
                // is not empty.
                if (!selectedItems.isEmpty() && itemAdapter.getItemCount() != 0) {
                    DeletedDialog dialog = new DeletedDialog(GLWListCompareActivity1.this, selectedItems);
                    dialog.setListener(new ViewBinder<String>() {
                        @Override
                        public void bind(int pos, View v, String data) {
                            handleSelectionAction(pos, data);
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });
        itemAdapter = new FilterNodeResultAdapter(this);
        itemAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, Object item) {
                // While the grid is capped (overflow button visible), a tap opens the full viewer;
                // otherwise the tapped value is offered for deletion. The item passed to this
                // listener is the position.
                if (overflowButton.getVisibility() != View.VISIBLE) {
                    int pos = (Integer) item;
                    showDeleteConfirm(pos);
                } else {
                    overflowButton.performClick();
                }
            }
        });
        // Six values per row; refreshList computes the grid height from this count.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        radioOne = findViewById(R.id.rb1);
        radioZero = findViewById(R.id.rb0);
        radioThree = findViewById(R.id.rb3);
        radioTwo = findViewById(R.id.rb2);
        labelText = findViewById(R.id.tv_label3);
        // The four radio buttons act as one group. Checking one unchecks the other three, whose
        // listeners ignore the unchecked event, so refreshList runs once per change.
        radioOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioZero.setChecked(false);
                    radioThree.setChecked(false);
                    radioTwo.setChecked(false);
                    labelText.setText(R.string.glw_compare_label14);
                    refreshList();
                }
            }
        });
        radioThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioZero.setChecked(false);
                    radioOne.setChecked(false);
                    radioTwo.setChecked(false);
                    // The subtraction modes include the sub type label in their caption.
                    labelText.setText(getString(R.string.glw_compare_label15, getSubTypeLabel()));
                    refreshList();
                }
            }
        });

        radioZero.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioOne.setChecked(false);
                    radioThree.setChecked(false);
                    radioTwo.setChecked(false);
                    labelText.setText(R.string.glw_compare_label16);
                    refreshList();
                }
            }
        });
        radioTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioZero.setChecked(false);
                    radioOne.setChecked(false);
                    radioThree.setChecked(false);
                    labelText.setText(getString(R.string.glw_compare_label17, getSubTypeLabel()));
                    refreshList();
                }
            }
        });
        titleText.setText(getString(R.string.glw_detail_title));
    }

    /**
     * Maps a few subType codes to fixed labels; any other code gives an empty string.
     */
    private String getSubTypeLabel() {
        return subType == 11 ? "四定10000" : (subType == 101 ? "三定4000" : (subType == 102 ? "二定600" : (subType == 104 ? "四现715" : (subType == 13 ? "三现220" : (subType == 12 ? "二现55" : "")))));
    }

    // 加载单个笔记的号码组合
    private void loadItemValues(Article note, int noteIndex) {
        // A note without a section is skipped and sends no callback.
        if (note == null || note.getSection() == null) {
            return;
        }
        // The groups are computed on an I/O thread, and the result is delivered to onSuccess.
        RxManager.create().subscribeIo(new ContextTask<List<String>>() {
            @Override
            protected List<String> loadData() {
                List<Section.Rule> rules = new ArrayList<Section.Rule>();
                List<String> result;
                String key;
                Section sec = note.getSection();
                if (sec != null) {
                    // The filter key is the section title followed by its subtitle, with every ';'
                    // replaced by ','. For example, title 'a;b' and subtitle 'c' give 'a,bc'.
                    key = sec.getTitle() + sec.getSubtitle();
                    if (!StringUtils.isNullOrTrimmedEmpty(key)) {
                        key = key.replaceAll(";", ",");// 重点:组合key时，用逗号替代分号
                    }
                    // A note with a non-blank URL builds its filter from the comma-separated URL
                    // values instead of from the key.
                    boolean isOuterEdit = !StringUtils.isNullOrTrimmedEmpty(note.getUrl());
                    NumberFilter filter;
                    if (isOuterEdit) {
                        filter = new NumberFilter(Arrays.asList(note.getUrl().split(",")));
                    } else {
                        filter = new NumberFilter(sec.getType(), key, false);
                    }
                    // The base candidate always comes from the key-based filter, even when the
                    // rule filter was built from the URL.
                    if (isOuterEdit) {
                        result = new NumberFilter(sec.getType(), key, false).getGroups();
                    } else {
                        result = filter.getGroups();
                    }
                    // Several loads may run at once, so the size check and the write happen under
                    // a lock on the activity; on a tie, the list already stored is kept.
                    synchronized (GLWListCompareActivity1.this) {
                        if (baseValues == null) {
                            baseValues = result;
                        } else {
                            if (result.size() > baseValues.size()) {
                                baseValues = result;
                            }
                        }
                    }
                    // Rules collected for the note narrow the filter's groups; with no rules, the
                    // plain groups are the note's result.
                    NumberFilter.collectRuleItems(filter, rules, note);
                    if (!rules.isEmpty()) {
                        result = NumberFilter.resolveGroups(rules, filter.getGroups(), sec.getType(), sec.getCount());
                    } else {
                        result = filter.getGroups();
                    }
                } else {
                    result = Collections.emptyList();
                }
                return result;
            }
        }, new CallbackObserver<List<String>>() {
            @Override
            public void onSuccess(List<String> result) {
                // Stored by note index, not by arrival order.
                itemValues.append(noteIndex, result);
                pendingCount--;
                if (pendingCount <= 0) {
                    refreshList();
                }
            }
        });
    }

    // 刷新结果列表
    private void refreshList() {
        LoadingDialogUtils.showProgressDialogById(GLWListCompareActivity1.this, R.string.progress_title, R.string.progress_message_dealing);
        RxManager.create().subscribeComputation(new ContextTask<List<String>>() {
            @Override
            protected List<String> loadData() {
                // Sub types 101 and 102 keep insertion order and get a custom sort at the end; all
                // other sub types use TreeSet's natural String order.
                final boolean hundred = subType == 101 || subType == 102;
                Set<String> union = hundred ? new LinkedHashSet<String>() : new TreeSet<String>(), common =
                        hundred ? new LinkedHashSet<String>() : new TreeSet<String>();
                Map<String, Integer> freq = new LinkedHashMap<>();
                // heat is the highest count seen so far. While the common set is non-empty, it
                // equals the number of notes processed.
                int size = noteItems.size(), heat = 1, selCount = 0;
                boolean first = true, aborted = false;
                List<String> result;
                Article a;
                List<String> values;
                for (int i = 0; i < size; i++) {
                    a = noteItems.get(i);
                    if (a.isActive()) {// 当前选择
                        selCount++;
                        int type = a.getSection().getType();
                        if (radioOne.isChecked() || radioThree.isChecked()) {
                            // Merges the values of every active note into one set, the union.
                            union.addAll(itemValues.get(i));
                        } else if (radioZero.isChecked() || radioTwo.isChecked()) {
                            // An active note with no values makes the common set empty, so the
                            // loop stops.
                            values = itemValues.get(i);
                            if (values == null || values.isEmpty()) {
                                aborted = true;
                                break;
                            }
                            // 统计各号码在选中笔记中出现的次数
                            int max = heat;
                            // Example: A={1,2,3}, B={2,3,4}, C={3,5}. After A, heat is 1. B lifts
                            // 2 and 3 to a count of 2, so heat becomes 2. C lifts 3 to 3, so heat
                            // is 3 and only 3 is common. If C were {5,6}, no count would pass 2
                            // and the loop would stop.
                            for (String value : values) {
                                Integer f = freq.get(value);
                                if (f == null) {
                                    freq.put(value, 1);
                                } else {
                                    freq.put(value, f + 1);
                                    max = Math.max(f + 1, max);
                                }
                            }
                            // 最高次数未增加时不存在共同号码
                            if (heat == max && !first) {
                                // Aborting leaves common empty, because the keep step below
                                // requires aborted to be false.
                                aborted = true;
                                break;
                            }
                            heat = max;
                            first = false;
                        }
                    }
                }
                // Keeps only values seen in every processed note, i.e. count equal to heat. With a
                // single selected note every count is 1, so all its values are kept. In the
                // radioOne and radioThree modes freq stays empty, so common stays empty.
                if (!aborted && (heat > 1 || selCount == 1)) {
                    Set<Map.Entry<String, Integer>> entries = freq.entrySet();
                    for (Map.Entry<String, Integer> entry : entries) {
                        if (entry.getValue() == heat) {
                            common.add(entry.getKey());
                        }
                    }
                }
                // The subtraction modes start from a copy of baseValues and remove either the
                // union or the common set.
                if (radioThree.isChecked() || radioTwo.isChecked()) {
                    // baseValues is still null if no load produced a list, and the empty list then
                    // gives an empty result.
                    if (baseValues == null) {
                        baseValues = new ArrayList<String>();
                    }
                    result = new ArrayList<String>(baseValues);// 原始组合
                    if (radioThree.isChecked()) {
                        result.removeAll(union);
                    } else {
                        result.removeAll(common);
                    }
                } else {
                    if (radioOne.isChecked()) {
                        result = new ArrayList<String>(union);
                    } else {
                        result = new ArrayList<String>(common);
                    }
                }
                // Deleted values are dropped from every rebuild.
                if (!selectedItems.isEmpty() && !result.isEmpty()) {
                    result.removeAll(selectedItems);
                }
                if (hundred) {// 对结果排序
                    // The buffer is reused across comparisons. It is refilled with A to D before
                    // each sortKey call, so both keys start from the same letters.
                    final char[] kChars = new char[4];
                    Collections.sort(result, new Comparator<String>() {
                        @Override
                        public int compare(String a, String b) {
                            if (a == null) return b == null ? 0 : -1;
                            if (b == null) return 1;

                            // Shorter strings sort first; strings of equal length are ordered by
                            // NumberFilter.sortKey.
                            int cmp = a.length() - b.length();
                            if (cmp != 0) {
                                return Integer.compare(a.length(), b.length());
                            } else {
                                kChars[0] = 'A';
                                kChars[1] = 'B';
                                kChars[2] = 'C';
                                kChars[3] = 'D';
                                int keyA = NumberFilter.sortKey(a, kChars);
                                kChars[0] = 'A';
                                kChars[1] = 'B';
                                kChars[2] = 'C';
                                kChars[3] = 'D';
                                int keyB = NumberFilter.sortKey(b, kChars);
                                return Integer.compare(keyA, keyB);
                            }

                        }
                    });
                }
                return result;
            }
        }, new CallbackObserver<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                // The grid, the count text and the button states are updated here, and the
                // progress dialog is dismissed at the end.
                itemAdapter.setItems(data);
                itemAdapter.notifyDataSetChanged();
                resultText.setText(getString(R.string.glw_compare_label18, itemAdapter.getItemCount()));
                recyclerView.scrollToPosition(0);
                int size = itemAdapter.getItemCount(), h = ScreenUtils.dip2px(28), m10 = ScreenUtils.dip2px(10), m320 = ScreenUtils.dip2px(320);
                // Height is the number of rows times 28dp plus 10dp top and bottom, clamped
                // between two rows and 320dp. For example, 20 values give 4 rows, so 112+20=132dp;
                // 61 values give 11 rows, so 328dp, which exceeds 320dp and shows the overflow
                // button.
                int height = (int) (Math.ceil(size / 6f) * h);
                height += (2 * m10);// 总高度
                ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
                lp.height = Math.min(m320, Math.max(height, h * 2 + 2 * m10));
                recyclerView.setLayoutParams(lp);
                if (height > m320) {
                    overflowButton.setVisibility(View.VISIBLE);
                    overflowButton.setText(getString(R.string.glw_list_label5, size));
                    // The viewer's data is refreshed only while the grid is capped.
                    compareView.setData(itemAdapter.getItems());
                } else {
                    overflowButton.setVisibility(View.GONE);
                }
                // With no results, copy, export and import are all hidden.
                if (size == 0) {
                    copyButton.setVisibility(View.GONE);
                    exportButton.setVisibility(View.GONE);
                    importButton.setVisibility(View.GONE);
                } else {
                    copyButton.setVisibility(View.VISIBLE);
                    exportButton.setVisibility(View.VISIBLE);
                    importButton.setVisibility(subType == -2 ? View.GONE : View.VISIBLE);
                }
                deleteButton.setText(getString(R.string.glw_compare_label7, selectedItems.size()));
                deleteButton.setSelected(selectedItems.size() > 0);
                LoadingDialogUtils.dismissProgressDialog();
            }
        });
    }

    // 确认删除单个号码
    private void showDeleteConfirm(final int pos) {
        // The value is read before the dialog opens, so the removal on confirm targets the
        // position that was shown at that time.
        String value = itemAdapter.getItem(pos);
        CommonDialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(this, getString(R.string.str_tishi), getString(R.string.glw_detail_label14, value), getString(R.string.delete), getString(R.string.cancel));
        dialog.setOkCallback(new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Removal happens only on confirm. The value joins the deleted list, so later
                // rebuilds keep it out, and the viewer title then shows the new count.
                itemAdapter.removeAt(pos);
                itemAdapter.notifyDataSetChanged();
                resultText.setText(getString(R.string.glw_compare_label18, itemAdapter.getItemCount()));
                overflowButton.setText(getString(R.string.glw_list_label5, itemAdapter.getItemCount()));
                selectedItems.add(value);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setText(getString(R.string.glw_compare_label7, selectedItems.size()));
                deleteButton.setSelected(selectedItems.size() > 0);
                compareView.updateTitle();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    // 1:恢复单个号码, 2:恢复全部已删除号码, 3:删除单个号码
    @SuppressLint("NotifyDataSetChanged")
    private void handleSelectionAction(int action, String value) {
        // Restore one: acts only if the value was in the deleted list, then re-adds it and sorts
        // the adapter's list in natural String order.
        if (action == 1) {
            if (selectedItems.remove(value)) {
                // Edits the list returned by the adapter in place, then notifies the adapter.
                List<String> items = itemAdapter.getItems();
                items.add(value);
                Collections.sort(items);
                itemAdapter.notifyDataSetChanged();
                compareView.setData(itemAdapter.getItems());
            }
        } else if (action == 2) {
            // Restore all: moves every deleted value back, sorts the list, and empties the deleted
            // list.
            if (!selectedItems.isEmpty()) {
                List<String> items = itemAdapter.getItems();
                items.addAll(selectedItems);
                Collections.sort(items);
                itemAdapter.notifyDataSetChanged();
                selectedItems.clear();
                compareView.setData(itemAdapter.getItems());
            }
        } else if (action == 3 && !selectedItems.contains(value)) {
            // Delete one from the viewer: a value that is already deleted is ignored; otherwise it
            // is recorded and removed from the adapter.
            selectedItems.add(value);
            itemAdapter.removeAll(selectedItems);
            itemAdapter.notifyDataSetChanged();
        }
        // The labels are refreshed after every action, even when nothing changed.
        resultText.setText(getString(R.string.glw_detail_label2, itemAdapter.getItemCount()));
        overflowButton.setText(getString(R.string.glw_list_label5, itemAdapter.getItemCount()));
        deleteButton.setText(getString(R.string.glw_compare_label7, selectedItems.size()));
        deleteButton.setSelected(selectedItems.size() > 0);
    }

    // 导出数据
    private void exportItems() {
        // Does nothing while the activity is finishing; an empty result is only logged.
        if (isFinishing()) {
            return;
        }
        if (itemAdapter != null) {
            List<String> data = itemAdapter.getItems();
            if (data != null && !data.isEmpty()) {
                NumberFilter.showResultDialog(this, data);
            } else {
                LogHelper.log("无数据");
            }
        }
    }

    // 复制数据
    private void copyItems() {
        // Same guards as exportItems, but the values are copied to the clipboard.
        if (isFinishing()) {
            return;
        }
        if (itemAdapter != null) {
            List<String> data = itemAdapter.getItems();
            if (data != null && !data.isEmpty()) {
                NumberFilter.copyToClipboard(this, data);
            } else {
                LogHelper.log("无数据");
            }
        }
    }

    // 导入数据
    private void importItems() {
        if (itemAdapter == null) {
            return;
        }
        // Saves the current result through NumberFilter, then starts GLWActivity with request code
        // 2. The extras carry the main type, the sub type, whether the sub type is -2, and a
        // source code of 4.
        NumberFilter.saveGroups(itemAdapter.getItems());
        Intent i = new Intent(this, GLWActivity.class);
        i.putExtra("type", mainType);
        i.putExtra("all", subType == -2);
        i.putExtra("from", 4);
        i.putExtra("sub", subType);
        i.putExtra("selectVal", "");
        startActivityForResult(i, 2);
    }


    /**
     * Combines the tags of the visible rules. With intersect set, it keeps the tags shared by
     * every visible rule; otherwise it merges them all. intOrder chooses insertion order over
     * sorted order.
     */
    private List<String> intersectValues(List<Section.Rule> rules, boolean intersect, boolean intOrder) {
        final Set<String> intersection = intOrder ? new LinkedHashSet<String>() : new TreeSet<String>(), middle =
                intOrder ? new LinkedHashSet<String>() : new TreeSet<String>();
        if (intersect) {
            if (!rules.isEmpty()) {
                int ruleSize = rules.size(), ruleCount = 0;
                List<String> all;
                for (int i = 0; i < ruleSize; i++) {
                    Section.Rule rule = rules.get(i);
                    // Hidden rules are skipped in both branches.
                    if (!rule.isVisible()) {
                        continue;
                    }
                    all = rule.getTags();
                    // A visible rule with no tags empties the result and stops the scan.
                    if (all == null || all.isEmpty()) {
                        intersection.clear();
                        break;
                    }
                    if (ruleCount == 0) {
                        intersection.addAll(rule.getTags());
                        ruleCount++;
                    } else {
                        // Each later rule keeps only the tags already present. For example, tags
                        // {1,2,3}, then {2,3,4}, then {3,9} leave {3}. Once the set is empty, it
                        // stays empty.
                        for (String val : all) {
                            if (intersection.contains(val)) {
                                middle.add(val);
                            }
                        }
                        intersection.clear();
                        if (!middle.isEmpty()) {
                            intersection.addAll(middle);
                            middle.clear();
                        }
                    }
                }
            }
        } else {
            if (!rules.isEmpty()) {
                for (Section.Rule rule : rules) {
                    if (!rule.isVisible()) {
                        continue;
                    }
                    intersection.addAll(rule.getTags());
                }
            }
        }
        return new ArrayList<String>(intersection);
    }

    @Override
    public void onClick(View v) {
        // Handles only the copy, export and import buttons registered in initViews.
        int id = v.getId();
        if (R.id.tv_copy == id) {
            copyItems();
        } else if (R.id.tv_export == id) {
            exportItems();
        } else if (R.id.tv_import == id) {
            importItems();
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes the viewer's keyboard, then the viewer itself; the default handling
        // runs only when neither applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (compareView.hideKeyboard()) {
                return true;
            }
            if (compareView.getVisibility() == View.VISIBLE) {
                compareView.setVisibility(View.GONE);
                return true;// 消费事件
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful import from request 2 returns an update flag to the caller and closes this
        // screen.
        if (2 == requestCode && resultCode == RESULT_OK) {// 导入成功
            Intent intent = new Intent();
            intent.putExtra("update", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The same label is passed on pause and on resume, so both ActivityHelper calls refer to
        // this screen.
        ActivityHelper.saveLastPauseTime(this, "过滤王对比-GLWListCompareActivity1");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "过滤王对比-GLWListCompareActivity1");
    }
}

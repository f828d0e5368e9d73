/*
 * Shows one saved filter note and its recomputed result. The note comes from the static
 * NumberFilter.backupPeriod or is read by id through RuleRecordDao. showNote fills the header,
 * then computeResult rebuilds the rules and groups on an IO thread through RxManager and fills
 * both lists in the callback. article is the shared current note: the remark dialog and the reload
 * after GLWActivity replace it. Any save that succeeds marks updated, which finish reports to the
 * caller.
 */
package com.drasatro.plw.act.glw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.trend.ConfAdapter;
import com.drasatro.plw.component.trend.EditTicketDialog;
import com.drasatro.plw.component.trend.FilterNodeResultAdapter;
import com.drasatro.plw.component.trend.ItemMenuDialog;
import com.drasatro.plw.component.trend.RuleDetailDialog;
import com.drasatro.plw.component.trend.RuleRecordDao;

import app.content.Article;
import app.content.Section;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Detail of one saved filter note, opened from GLWListActivity with the note in
 * NumberFilter.backupPeriod and its "id" and list "position" as extras. The note's conditions are
 * rebuilt over its numbers and combined with its compare mode into the result, which can be
 * copied, exported or viewed whole. The remark can be edited and the conditions opened in
 * GLWActivity. The caller gets RESULT_OK with "position" and "update" (true when the note was
 * changed here) back.
 */
public class GLWListDetailActivity1 extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private TextView subtitleText;
    private TextView remarkText;
    private TextView conditionText;
    private TextView resultText;
    private ConfAdapter conditionAdapter;
    private FilterNodeResultAdapter resultAdapter;
    private RecyclerView resultList;
    /**
     * Null until a note is shown; onClick ignores every tap until then.
     */
    private Article article;
    /**
     * Echoed back unchanged in finish so the caller can find the list row.
     */
    private int position;
    /**
     * Set when a save reports TRUE, or when GLWActivity returns RESULT_OK.
     */
    private boolean updated;
    /**
     * Stops a second computation while one runs. A showNote call during that time shows the header
     * but skips the recompute.
     */
    private boolean loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glw_list_detail1);
        position = getIntent().getIntExtra("position", 0);
        initViews();
        int id = getIntent().getIntExtra("id", -1);
        Article passed = NumberFilter.backupPeriod;
        // The passed note is used when it has a section and either no id was given or its index
        // matches. For example, id 5 with a passed note of index 3 falls through to the lookup by
        // id 5. With neither a note nor an id, the page closes.
        if (passed != null && (id < 0 || passed.getIndex() == id) && passed.getSection() != null) {
            showNote(passed);
        } else if (id >= 0) {
            RuleRecordDao.queryById(id, new CallbackObserver<Article>() {
                @Override
                public void onSuccess(Article value) {
                    // The lookup answers asynchronously, so the page may already be closing.
                    if (isFinishing()) return;
                    if (value == null || value.getSection() == null) {
                        LogHelper.log("笔记不存在");
                        finish();
                        return;
                    }
                    showNote(value);
                }
            });
        } else {
            finish();
        }
    }

    private void initViews() {
        bindBackClick(findViewById(R.id.view_back));
        titleText = findViewById(R.id.tv_title);
        subtitleText = findViewById(R.id.tv_subtitle);
        remarkText = findViewById(R.id.tv_remark);
        conditionText = findViewById(R.id.tv_conf_title);
        resultText = findViewById(R.id.tv_result);

        RecyclerView conditionList = findViewById(R.id.recyclerView);
        conditionList.setLayoutManager(new LinearLayoutManager(this));
        conditionList.setNestedScrollingEnabled(false);
        conditionAdapter = new ConfAdapter(this);
        conditionAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // Click data is the row position as an Integer; anything else, or a position out
                // of range, is ignored.
                if (!(data instanceof Integer)) return;
                int pos = (Integer) data;
                if (pos < 0 || pos >= conditionAdapter.getItemCount()) return;
                showCondition(conditionAdapter.getItem(pos), pos);
            }
        });
        conditionList.setAdapter(conditionAdapter);

        resultList = findViewById(R.id.result_list);
        // Result groups are laid out six to a row.
        resultList.setLayoutManager(new GridLayoutManager(this, 6));
        resultList.setNestedScrollingEnabled(false);
        resultAdapter = new FilterNodeResultAdapter(this);
        resultList.setAdapter(resultAdapter);

        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.tv_export).setOnClickListener(this);
        findViewById(R.id.tv_all).setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        remarkText.setOnClickListener(this);
    }

    private void showNote(Article note) {
        article = note;
        Section section = note.getSection();
        titleText.setText(note.getDescription());
        // The subtitle is built from the section name, then the title as pattern text for types
        // 101 and 102 (otherwise the subtitle without semicolons), then the time. trim() removes
        // the leading space left by a blank name.
        StringBuilder sub = new StringBuilder(StringUtils.isNullOrTrimmedEmpty(section.getName()) ? "" : section.getName());
        if (section.getType() == 101 || section.getType() == 102) {
            sub.append(" ").append(NumberFilter.codesToPatternText(section.getTitle()));
        } else if (!StringUtils.isNullOrTrimmedEmpty(section.getSubtitle())) {
            sub.append(" ").append(section.getSubtitle().replace(";", ""));
        }
        sub.append("  ").append(RuleRecordDao.formatTime(note.getTimestamp()));
        subtitleText.setText(sub.toString().trim());
        String remark = note.getAuthor();
        // A blank remark shows the hint, which still opens the remark dialog.
        remarkText.setText(StringUtils.isNullOrTrimmedEmpty(remark) ? getString(R.string.glw_detail_remark_hint) : remark);
        computeResult();
    }

    /**
     * Rebuilds the note's rules over its own numbers (the imported ones when it has any) and
     * combines them by the saved compare mode, as GLWListActivity does for an import.
     */
    private void computeResult() {
        if (article == null || loading) return;
        loading = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        // The note is captured so the task keeps working on it even if article is replaced
        // meanwhile.
        final Article note = article;
        RxManager.create().subscribeIo(new ContextTask<Object[]>() {
            @Override
            protected Object[] loadData() {
                Section section = note.getSection();
                // For example, title "01;02;" and subtitle "03;" give the key "01,02,03,".
                String key = (section.getTitle() + section.getSubtitle()).replaceAll(";", ",");
                String url = note.getUrl();
                // A non-empty url holds the note's imported numbers, comma-separated. Without it,
                // the filter is built from the section type and the key.
                NumberFilter filter = !StringUtils.isNullOrTrimmedEmpty(url)
                        ? new NumberFilter(Arrays.asList(url.split(",")))
                        : new NumberFilter(section.getType(), key, false);
                List<Section.Rule> rules = NumberFilter.collectRuleItems(filter, new ArrayList<Section.Rule>(), note);
                // With no rules, every group of the filter is copied as the result; otherwise
                // resolveGroups narrows them by the rules.
                List<String> groups = rules.isEmpty() ? new ArrayList<>(filter.getGroups())
                        : NumberFilter.resolveGroups(rules, filter.getGroups(), section.getType(), section.getCount());
                // The array order, rules then groups, is what onSuccess casts back.
                return new Object[]{rules, groups};
            }
        }, new CallbackObserver<Object[]>() {
            @SuppressWarnings("unchecked")
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(Object[] value) {
                // The flag and dialog are cleared before the finishing check, so they reset even
                // when the page is closing.
                loading = false;
                LoadingDialogUtils.dismissProgressDialog();
                if (isFinishing()) return;
                List<Section.Rule> rules = (List<Section.Rule>) value[0];
                List<String> groups = (List<String>) value[1];
                // newest condition first, as the condition panel shows them
                List<Section.Rule> shown = new ArrayList<>(rules);
                java.util.Collections.reverse(shown);
                conditionAdapter.setItems(shown);
                conditionAdapter.notifyDataSetChanged();
                conditionText.setText(shown.isEmpty() ? getString(R.string.glw_detail_no_conditions)
                        : getString(R.string.glw_detail_conditions, shown.size()));
                resultAdapter.setItems(groups);
                resultAdapter.notifyDataSetChanged();
                resultText.setText(getString(R.string.glw_detail_result, groups.size()));
                // Conditions from past draws may give another count than the one saved.
                if (groups.size() != article.getCount()) {
                    // For example, a saved count of 120 that now computes to 96 is stored as 96.
                    // The save sets updated when it succeeds.
                    article.setCount(groups.size());
                    saveNote();
                }
            }

            @Override
            public void onFailure() {
                // On failure the flag and dialog are cleared and the message is only logged; the
                // lists keep their old contents.
                loading = false;
                LoadingDialogUtils.dismissProgressDialog();
                LogHelper.log("计算失败");
            }
        });
    }

    private void showCondition(Section.Rule rule, int pos) {
        if (rule == null) return;
        // Branch rules open a read-only detail dialog; other rules open the item menu.
        if (rule instanceof Section.Branch) {
            RuleDetailDialog dialog = new RuleDetailDialog(this, (Section.Branch) rule);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return;
        }
        // The number passed counts from the bottom because the list is reversed. For example, with
        // 5 items, position 0 is number 5.
        ItemMenuDialog dialog = new ItemMenuDialog(this, rule, conditionAdapter.getItemCount() - pos, true);
        dialog.setListener(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer value) {
                // Only a reply of 9 on a rule with tags opens the result page with those tags.
                if (value != null && value == 9 && rule.getTags() != null) {
                    GlwResultActivity.start(GLWListDetailActivity1.this, rule.getTags(), rule.getText());
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void saveNote() {
        if (article == null) return;
        RuleRecordDao.update(article, new CallbackObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                // A false or null reply leaves updated unchanged.
                if (Boolean.TRUE.equals(value)) {
                    updated = true;
                }
            }
        });
    }

    private List<String> results() {
        List<String> items = resultAdapter.getItems();
        // Gives an empty list for null, so the callers' isEmpty checks always work.
        return items == null ? new ArrayList<String>() : items;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (article == null) return;
        if (id == R.id.tv_copy) {
            if (results().isEmpty()) {
                LogHelper.log("无数据");
            } else {
                NumberFilter.copyToClipboard(this, results());
            }
        } else if (id == R.id.tv_export) {
            if (results().isEmpty()) {
                LogHelper.log("无数据");
            } else {
                NumberFilter.showResultDialog(this, results());
            }
        } else if (id == R.id.tv_all) {
            if (!results().isEmpty()) {
                GlwResultActivity.start(this, results(), article.getDescription(), false);
            }
        } else if (id == R.id.tv_edit) {
            // The note is handed to GLWActivity through the static currentPeriod. The type
            // defaults to 2 when not positive, "all" is true for section type -2, and request code
            // 1 is matched in onActivityResult.
            NumberFilter.currentPeriod = article;
            Intent intent = new Intent(this, GLWActivity.class);
            intent.putExtra("type", article.getType() > 0 ? article.getType() : 2);
            intent.putExtra("all", article.getSection().getType() == -2);
            intent.putExtra("from", 2);
            startActivityForResult(intent, 1);
        } else if (id == R.id.tv_remark) {
            // The dialog returns the edited note; it replaces article and is saved.
            EditTicketDialog dialog = new EditTicketDialog(this, article, false);
            dialog.setCallback(new ResultCallback<Article>() {
                @Override
                public void onResult(Article value) {
                    if (value == null) return;
                    article = value;
                    remarkText.setText(TextUtils.isEmpty(value.getAuthor())
                            ? getString(R.string.glw_detail_remark_hint) : value.getAuthor());
                    saveNote();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && article != null) {
            // The conditions were saved again: read the note back and recompute.
            updated = true;
            // updated is already set before the read, so the caller refreshes even if the read
            // returns nothing.
            RuleRecordDao.queryById(article.getIndex(), new CallbackObserver<Article>() {
                @Override
                public void onSuccess(Article value) {
                    if (!isFinishing() && value != null && value.getSection() != null) {
                        showNote(value);
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        // Every close returns RESULT_OK with these extras, including back and the not-found closes
        // in onCreate.
        Intent data = new Intent();
        data.putExtra("position", position);
        data.putExtra("update", updated);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onPause() {
        // The page name given here must match the one in onResume for the helper to compare the
        // pause time.
        ActivityHelper.saveLastPauseTime(this, "过滤王笔记详情-GLWListDetailActivity1");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "过滤王笔记详情-GLWListDetailActivity1");
    }
}

/*
 * Shows statistics for a number pattern of up to four characters and lets the user enter a new one
 * on an on-screen keypad. The starting keyword comes from the Intent. A "现" marker in it is
 * stripped and carried instead as xianFlag, which search() appends back before the title is drawn
 * and the NumberSearch request is sent. Keypad presses edit searchInput and enable the delete and
 * confirm keys only when they can act. The confirm key pads short input with X to four characters.
 * gridShown tracks the animated keypad panel so back presses and taps on the input can close or
 * ignore it.
 */
package com.drasatro.plw.act.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.drasatro.common.components.search.NumberSearch;
import com.drasatro.common.components.search.SearchPage;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.BaseActivity;
import com.drasatro.plw.act.SearchResultActivity;
import com.drasatro.plw.act.jiangbiao.ActNum;
import com.drasatro.plw.biz.MainSearchHistory;
import com.drasatro.plw.component.CallbackObserver;

public class ActMainSearchNumResult extends BaseActivity {
    TextView searchInput;
    TextView contentText;
    TextView descText1;
    TextView descText2;
    View gridLayout;
    String keyword;

    TextView confirmButton;
    TextView deleteButton;
    /**
     * Set true as soon as showGrid runs, but set false only when the hide animation ends, so it
     * stays true during the 300 ms slide-out.
     */
    boolean gridShown = false;
    int fromSource;
    /**
     * When true, the query is the typed text plus "现" with no X padding; the delete key clears it
     * once the input empties.
     */
    boolean xianFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_search_num_result);

        findViewById(R.id.menu_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first closes an open keypad; only a second press leaves the page.
                if (gridShown) { // 判断gridLayout是否可见
                    hideGrid();
                } else {
                    finish();
                }
            }
        });
        findViewById(R.id.tv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = getInputText();
                // Requires at least one character other than X, so empty input starts no search.
                if (hasDigits()) { // 判断输入中是否至少有一个数字
                    if (xianFlag) {
                        search(inputText, 1, xianFlag);
                        return;
                    }
                    // appendDigit caps input at four characters, so lengths 1 to 4 cover every
                    // case. Short input is padded with X, e.g. "12" becomes "12XX".
                    int length = inputText.length();
                    switch (length) {
                        case 1:
                            search(inputText + "XXX", 1, xianFlag);
                            break;
                        case 2:
                            search(inputText + "XX", 1, xianFlag);
                            break;
                        case 3:
                            search(inputText + "X", 1, xianFlag);
                            break;
                        case 4:
                            search(inputText, 1, xianFlag);
                            break;
                    }

                }

            }
        });
        searchInput = findViewById(R.id.tv_search);
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field while the keypad is open, or still sliding out, does nothing.
                if (gridShown) {
                    // 如果gridLayout已经显示了，则直接返回
                    return;
                }
                showGrid();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入为空时隐藏删除按钮
                if (s.length() == 0) {

                    findViewById(R.id.iv_delete).setVisibility(View.GONE);
                } else {

                    findViewById(R.id.iv_delete).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing also drops xianFlag and disables the keypad's delete and confirm keys,
                // matching the empty state.
                searchInput.setText("");
                deleteButton.setEnabled(false);
                confirmButton.setEnabled(false);
                xianFlag = false;
            }
        });
        findViewById(R.id.btn_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ActMainSearchNumResult.this, SearchResultActivity.class);
                intent.putExtra("type", 2);
                // Reads the keyword and flag that showResultTitle stored on this button for the
                // last search.
                boolean withXian = (boolean) v.getTag(R.id.tag_data_second);
                String s = (String) v.getTag(R.id.tag_data_first);
                if (withXian) {
                    intent.putExtra("keyword", s + "现");
                } else {
                    // Pads to four characters, e.g. "7" becomes "7XXX". With the flag set, the
                    // text gets "现" appended instead and is not padded.
                    while (s.length() < 4) {
                        s = s + "X";
                    }
                    intent.putExtra("keyword", s);
                }
                intent.putExtra("from", 12);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_jiangbiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                openJiangbiaoPage();
                v.setOnClickListener(this);
            }
        });
        bindGridKeys();
        readIntentKeyword();
        initSearchViews();
        // The first search uses the Intent's keyword, so readIntentKeyword and initSearchViews
        // must run before it to set the keyword, flag and text views.
        search(keyword, fromSource, xianFlag);
    }

    @Override
    protected void onPause() {
        com.drasatro.common.utils.ActivityHelper.saveLastPauseTime(this, "首页号码搜索结果-ActMainSearchNumResult");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.drasatro.common.utils.ActivityHelper.showAdIfExpired(this, "首页号码搜索结果-ActMainSearchNumResult");
    }

    private void search(String keyword, int type, boolean xianFlag) {
        // An empty keyword returns before the keypad is hidden or anything is shown.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        if (gridShown) {
            hideGrid();
        }
        // E.g. keyword "12XX" with the flag off stays "12XX", while "12" with the flag on becomes
        // "12现".
        String query = keyword + (xianFlag ? "现" : "");
        showResultTitle(query);
        loadSearchStats(query);
    }

    private String getInputText() {
        return searchInput.getText().toString();
    }

    private void bindGridKeys() {
        gridLayout = findViewById(R.id.grid_layout);
        findViewById(R.id.tv_grid0).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid1).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid2).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid3).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid4).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid5).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid6).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid7).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid8).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid9).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid10).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid11).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid12).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid13).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid14).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid15).setOnClickListener(keypadListener);
        findViewById(R.id.tv_grid16).setOnClickListener(keypadListener);
        // tv_grid13 and tv_grid14 act as the delete and confirm keys in keypadListener. Both start
        // disabled until initSearchViews sets them from the text.
        confirmButton = findViewById(R.id.tv_grid14);
        deleteButton = findViewById(R.id.tv_grid13);
        deleteButton.setEnabled(false);
        confirmButton.setEnabled(false);
    }

    private void readIntentKeyword() {
        Intent intent = getIntent();
        keyword = intent.getStringExtra("keyword");
        fromSource = intent.getIntExtra("from", 1);
        xianFlag = intent.getBooleanExtra("xian", false);
        // A marker anywhere in the keyword is removed and turned into the flag, e.g. "12现" becomes
        // keyword "12" with xianFlag true. A flag of true from the Intent is kept even without the
        // marker.
        if (keyword.contains("现")) {
            keyword = keyword.replaceAll("现", "");
            xianFlag = true;
        }
    }

    private void initSearchViews() {
        contentText = findViewById(R.id.search_content);
        descText1 = findViewById(R.id.tv_desc1);
        descText2 = findViewById(R.id.tv_desc2);
        searchInput.setText(keyword.replaceAll("现", ""));
        // Delete is enabled for any text; confirm only when hasDigits finds a character other than
        // X.
        deleteButton.setEnabled(keyword.length() > 0);
        confirmButton.setEnabled(hasDigits());
    }

    private void loadSearchStats(String queryKeyword) {
        if (StringUtils.isEmpty(queryKeyword)) {
            return;
        }
        // Requests page 0 asynchronously, and only the success callback updates the statistics.
        // The keyword goes into history straight away, whatever the request's outcome.
        NumberSearch.searchNumbers(queryKeyword, 0, new CallbackObserver<SearchPage>() {
            @Override
            public void onSuccess(SearchPage t) {
                showStatistics(t.getHintCount(), t.getTotalCount(), t.getPageNo(), t.getKeyword());
            }
        });
        MainSearchHistory.addHistory(queryKeyword);
    }

    private void showResultTitle(String keyword) {
        // Picks the title format by the marker and stores the bare keyword plus a boolean on
        // btn_view; its click handler rebuilds the query from these two tags.
        if (keyword.contains("现")) {
            String titleFormat = getString(R.string.search_result_detail_title1);
            contentText.setText(String.format(titleFormat, keyword.replaceAll("现", "")));
            findViewById(R.id.btn_view).setTag(R.id.tag_data_first, keyword.replaceAll("现", ""));
            findViewById(R.id.btn_view).setTag(R.id.tag_data_second, true);
        } else {
            String titleFormat = getString(R.string.search_result_detail_title);
            contentText.setText(String.format(titleFormat, keyword));
            findViewById(R.id.btn_view).setTag(R.id.tag_data_first, keyword);
            findViewById(R.id.btn_view).setTag(R.id.tag_data_second, false);
        }
    }

    /**
     * Handles every keypad key: tv_grid13 deletes, tv_grid14 confirms, and any other key with
     * non-empty text appends that text.
     */
    View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
        TextView valueView = (TextView) v;
        int id = v.getId();
        String value = valueView.getText().toString();
        String curText = getInputText();
        switch (id) {
            case R.id.tv_grid13:
                delete();
                curText = getInputText();
                deleteButton.setEnabled(curText.length() > 0);
                confirmButton.setEnabled(hasDigits());
                // Emptying the input also drops xianFlag, so a new entry starts without the
                // marker.
                xianFlag = curText.length() > 0 && xianFlag;
                break;
            case R.id.tv_grid14:
                if (hasDigits()) {
                    if (xianFlag) {
                        search(curText, 1, xianFlag);
                        // Returns without padding: with the flag set, the text is searched as
                        // typed.
                        return;
                    }
                    int length = curText.length();
                    switch (length) {
                        case 1:
                            search(curText + "XXX", 1, xianFlag);
                            break;
                        case 2:
                            search(curText + "XX", 1, xianFlag);
                            break;
                        case 3:
                            search(curText + "X", 1, xianFlag);
                            break;
                        case 4:
                            search(curText, 1, xianFlag);
                            break;
                    }

                }
                break;

            default:
                // Keys with empty text are ignored, so blank keypad cells do nothing.
                if (!TextUtils.isEmpty(value)) {
                    appendDigit(value);
                    curText = getInputText();
                    deleteButton.setEnabled(curText.length() > 0);
                    confirmButton.setEnabled(hasDigits());
                }
                break;
        }
        }
    };

    private void showGrid() {
        // Starts one panel-height below and fully transparent, then slides up and fades in over
        // 300 ms. setListener(null) detaches hideAnimListener, so the end of this show animation
        // does not hide the panel again.
        gridLayout.setTranslationY(gridLayout.getHeight());
        gridLayout.setVisibility(View.VISIBLE);
        gridLayout.setAlpha(0f);
        gridLayout.animate().alpha(1f).translationY(0).setDuration(300).setListener(null).start();
        gridShown = true;
    }

    private void openJiangbiaoPage() {
        Intent intent = new Intent();
        intent.setClass(this, ActNum.class);
        startActivity(intent);
    }

    /**
     * The four-character cap bounds the padding cases in the confirm handlers to lengths 1 to 4.
     */
    public void appendDigit(String digit) {
        String currentText = getInputText();
        if (currentText.length() >= 4) {
            // 如果已经输入了4个数字，不再允许继续添加
            return;
        }
        String newText = currentText + digit;
        searchInput.setText(newText);
    }

    public boolean hasDigits() {
        // Counts the characters other than X, so "XXXX" has none and "X1XX" has one.
        String searchText = getInputText().replaceAll("X", "");
        return searchText.length() >= 1;
    }

    private final AnimatorListenerAdapter hideAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Hides the panel and clears gridShown only once the slide-out finishes.
            gridLayout.setVisibility(View.GONE);
            gridShown = false;
        }
    };

    public void hideGrid() {
        // Reverse of showGrid: slides down by the panel height and fades out over 300 ms, then
        // hideAnimListener finishes the hiding.
        gridLayout.animate()
                .alpha(0f)
                .translationY(gridLayout.getHeight())
                .setDuration(300)
                .setListener(hideAnimListener)
                .start();
    }

    public void showStatistics(int predictCount, int historyCount, int historyPage, String historyIssue) {
        String desc0 = getString(R.string.search_result_detail_str0);
        String desc1 = getString(R.string.search_result_detail_str1);

        if (descText1 != null) {
            // Each number is wrapped in a red font tag, inserted into a string-resource format,
            // then rendered through Html.fromHtml.
            descText1.setText(Html.fromHtml(String.format(desc0, "<font color='#fd3d44'>" + predictCount + "</font>")));
        }
        if (descText2 != null) {
            // The issue part is left out entirely when historyIssue is empty.
            String issuePart = StringUtils.isEmpty(historyIssue) ? "" : "<font color='#fd3d44'>(第" + historyIssue + "期)</font>";
            descText2.setText(Html.fromHtml(String.format(desc1, "历史上",
                    "<font color='#fd3d44'>" + historyCount + "</font>",
                    "<font color='#fd3d44'>" + historyPage + "</font>",
                    issuePart
            )));
        }
    }

    public void delete() {
        String currentText = getInputText();
        // Removes the last character; on empty input nothing changes.
        if (currentText.length() > 0) {
            String newText = currentText.substring(0, currentText.length() - 1);
            searchInput.setText(newText);
        }
    }

}

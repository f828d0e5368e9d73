/*
 * Search-result screen driven by launch data. parseIntent reads either the query parameters of a
 * data URI or intent extras into the mode (fromType), keyword and target fields; bindViews hooks
 * up the views; refreshUi runs the first search in the embedded SearchResultView. A slide-up key
 * grid edits inputText, at most four characters, and echoes it to the search field through the
 * shared conditionListener. The submit key sends it through onSortChanged into showResult. Plain
 * keyword searches are also posted to a server from a thread-pool thread, and on finish the stored
 * keyword goes back to the caller.
 */
package com.drasatro.plw.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.components.search.SearchConditionListener;
import com.drasatro.common.components.search.SearchResultView;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.LogHelper;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {
    private TextView menuText;
    /**
     * True while the search field is in edit mode with the Cancel label; every path that closes
     * the menu clears it before calling toggleMenu(false).
     */
    private boolean menuOpen = false;
    private View searchLayout;
    private TextView searchText;
    private View gridLayout;

    private boolean normalType;
    private String keyword;
    /**
     * Mode from the launcher: 4 is a targeted search edited on the grid, 10 searches with
     * secondKeyword and extra, 3 passes true as the last searchByKeyword argument; other values, 1
     * by default, are a plain keyword search.
     */
    private int fromType;
    private String secondKeyword;//联动第二关键词
    private String extra;
    private String targetName;
    /**
     * Used only when fromType is 4: targetIndex 5 treats input as distinct characters limited by
     * targetValue, and any other index treats it as a number checked against maxLength.
     */
    private int targetIndex;
    private int targetValue;
    private int maxLength;

    private SearchResultView resultView;


    private TextView deleteView;
    private TextView submitView;

    /**
     * Text being edited on the grid. It starts from the keyword, the target value or extra plus
     * the marker "现", and appendInput caps it at four characters.
     */
    private String inputText;


    private final View.OnClickListener gridClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            int id = v.getId();
            // Captured before any edit, so the submit key and onSearch use the text as it was when
            // the key was pressed.
            String oldText = inputText;

            String text = tv.getText().toString();
            switch (id) {
                case R.id.tv_grid13: {
                    delete();
                    deleteView.setEnabled(inputText.length() > 0);
                    submitView.setEnabled(canSubmit());
                    if (conditionListener != null) {
                        conditionListener.onSearch(oldText, inputText);
                    }

                }
                break;
                case R.id.tv_grid14: {
                    // Submit key: the pre-press text goes through onSortChanged with sort type 12,
                    // which shows it and runs showResult.
                    if (conditionListener != null && canSubmit()) {
                        // pad the input with "X" up to four characters
                        if (fromType != 4 && !oldText.contains("现")) {
                            // Example: "12" is sent as "12XX". Mode 4 and text containing "现" are
                            // sent as is; text longer than four characters matches no case and
                            // sends nothing.
                            switch (oldText.length()) {
                                case 1:
                                    conditionListener.onSortChanged(oldText + "XXX", 12);
                                    break;
                                case 2:
                                    conditionListener.onSortChanged(oldText + "XX", 12);
                                    break;
                                case 3:
                                    conditionListener.onSortChanged(oldText + "X", 12);
                                    break;
                                case 4:
                                    conditionListener.onSortChanged(oldText, 12);
                                    break;
                            }
                        } else {
                            conditionListener.onSortChanged(oldText, 12);
                        }
                    }
                }
                break;
                default:
                    // Any other key with a non-empty label is a character key; keys with empty
                    // labels do nothing.
                    if (!StringUtils.isEmpty(text)) {
                        if (fromType == 4) {
                            String currentText = inputText + text;
                            //处理输入重复字符
                            if (5 == targetIndex) {
                                // Set mode: a character already present is ignored. The length
                                // after the press may not exceed 3 when targetValue is 13, or 6
                                // otherwise; over that, a message is logged and the press is
                                // dropped.
                                if (oldText.contains(text)) {
                                    return;
                                }
                                int limit = 3;
                                if (13 != targetValue) {
                                    limit = 6;
                                }
                                if (currentText.length() > limit) {
                                    LogHelper.log(getString(R.string.search_result_he_tip, targetName, limit));
                                    return;
                                }
                            } else {
                                // Numeric mode checks the would-be value before appending: with
                                // maxLength 18 and input "1", pressing 9 gives 19 and opens the
                                // dialog instead. A label that is not digits would make parseInt
                                // throw.
                                int value = Integer.parseInt(currentText);
                                if (value > maxLength) {
                                    Context context = SearchResultActivity.this;
                                    Dialog dialog = CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(context, getString(R.string.str_tishi), String.format(getString(R.string.search_result_overflow_tip), keyword, targetName, maxLength, maxLength), getString(R.string.sure), "");
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                    return;
                                }
                            }


                        }
                        // appendInput ignores the key once four characters are held, yet onSearch
                        // still fires with the unchanged text.
                        appendInput(text);
                        if (fromType == 4 && 5 == targetIndex) {
                            // Set-mode input is passed through StringUtils.sortChars after every
                            // append.
                            inputText = StringUtils.sortChars(inputText);
                        }
                        deleteView.setEnabled(inputText.length() > 0);
                        submitView.setEnabled(canSubmit());
                        if (conditionListener != null) {
                            conditionListener.onSearch(oldText, inputText);
                        }

                    }
                    break;
            }
        }
    };


    /**
     * Shared by the grid and SearchResultView: the grid calls onSearch on each edit and
     * onSortChanged on submit, and bindViews gives the view this same listener.
     */
    private final SearchConditionListener conditionListener = new SearchConditionListener() {
        @Override
        public void onTypeChanged(int typeIndex) {
            // Hides the grid but leaves menuOpen set, so the next tap on the search field brings
            // the grid back instead of reopening the menu.
            hideGrid();
            resultView.reload(typeIndex);
        }

        @Override
        public void onSortChanged(String keyword, int sortType) {
            // Runs the search first, then makes the submitted text the shown and edited text; the
            // activity's keyword field is not changed here.
            showResult(keyword, sortType);
            searchText.setText(keyword);
            inputText = keyword;
        }

        @Override
        public void onSearch(String fromKeyword, String toKeyword) {
            searchText.setText(toKeyword);

        }

        @Override
        public void onReset() {

        }
    };

    public void appendInput(String chars) {
        if (inputText.length() >= 4) {
            return;
        }
        inputText += chars;
    }

    public boolean canSubmit() {
        // Needs at least one character other than X: "XX3X" leaves "3" and can submit, while
        // "XXXX" or "" cannot.
        return inputText.replaceAll("X", "").length() >= 1;
    }

    public void hideGrid() {
        // Slides the grid down by its own height while fading it; hideAnimListener sets GONE only
        // when the animation ends.
        gridLayout.animate().alpha(0).translationY(gridLayout.getHeight()).setDuration(300)
                .setListener(hideAnimListener).start();
    }

    private final AnimatorListenerAdapter hideAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            gridLayout.setVisibility(View.GONE);
        }
    };

    public void delete() {
        if (inputText.length() > 0) {
            inputText = inputText.substring(0, inputText.length() - 1);

        }
    }

    private void showResult(String keyword, int sortType) {

        // An empty keyword returns at once, leaving the menu as it is.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        // A submit collapses an open edit menu and removes the grid at once, without waiting for
        // the hide animation.
        if (menuOpen) {
            menuOpen = false;
            toggleMenu(false);
            gridLayout.setVisibility(View.GONE);
        }
        if (fromType == 4) {
            // In set mode with sort type 12, the submitted text is passed through sortChars and
            // stored as the activity keyword before the search. Mode 4 searches are never reported
            // to the server.
            if (targetIndex == 5) {
                if (sortType == 12) {
                    this.keyword = StringUtils.sortChars(keyword);
                }
                resultView.search(normalType, this.keyword, targetIndex, targetName, targetValue);
            } else {
                // Numeric mode parses the submitted text as the target value, while the keyword
                // passed on stays the launch keyword.
                int value = Integer.parseInt(keyword);
                resultView.search(normalType, this.keyword, targetIndex, targetName, value);
            }

            return;
        }

        // Mode 10 uses its option search unless the call is a submit (12) or sort type 3; sort
        // type 3 also sets the searchByKeyword flag, as fromType 3 does.
        if (fromType == 10 && sortType != 12 && sortType != 3) {
            resultView.setSearchOptions(normalType, keyword, secondKeyword, extra);
        } else {
            resultView.searchByKeyword(normalType, keyword, 3 == fromType || 3 == sortType);
        }

        reportAsync(keyword);
    }

    /**
     * First render: it needs the fields from parseIntent and the views from bindViews. In mode 4
     * five grid keys are disabled and nothing is reported.
     */
    private void refreshUi() {
        if (fromType == 4) {
            resultView.search(normalType, keyword, targetIndex, targetName, targetValue);
            findViewById(R.id.tv_grid0).setEnabled(false);
            findViewById(R.id.tv_grid1).setEnabled(false);
            findViewById(R.id.tv_grid2).setEnabled(false);
            findViewById(R.id.tv_grid3).setEnabled(false);
            findViewById(R.id.tv_grid15).setEnabled(false);
        } else {
            if (fromType == 10) {
                resultView.setSearchOptions(normalType, keyword, secondKeyword, extra);
            } else {
                resultView.searchByKeyword(normalType, keyword, 3 == fromType);
            }
            reportAsync(keyword);

        }

        searchText.setText(inputText);
        deleteView.setEnabled(inputText.length() > 0);
        submitView.setEnabled(canSubmit());
    }

    private void parseIntent() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String type = uri.getQueryParameter("type");
            // Only a type parameter of "2", in any case, turns normalType off; a missing one
            // leaves it true.
            normalType = !String.valueOf(2).equalsIgnoreCase(type);
            String fromType = uri.getQueryParameter("from");
            if (!StringUtils.isEmpty(fromType)) {
                // The from, index and value parameters must be decimal integers, or parseInt
                // throws NumberFormatException during onCreate.
                this.fromType = Integer.parseInt(fromType);
            } else {
                this.fromType = 1;
            }
            this.keyword = uri.getQueryParameter("keyword");
            if (this.fromType == 4) {
                this.targetName = uri.getQueryParameter("name");
                String index = uri.getQueryParameter("index");
                if (!StringUtils.isEmpty(index)) {
                    this.targetIndex = Integer.parseInt(index);
                }
                String value = uri.getQueryParameter("value");
                if (!StringUtils.isEmpty(value)) {
                    this.targetValue = Integer.parseInt(value);
                }
            }

        } else {
            // Extras path: type must equal 1 (the default) for normalType, index defaults to 8,
            // and value arrives as a string.
            normalType = getIntent().getIntExtra("type", 1) == 1;

            fromType = getIntent().getIntExtra("from", 1);
            keyword = getIntent().getStringExtra("keyword");
            secondKeyword = getIntent().getStringExtra("keyword1");
            extra = getIntent().getStringExtra("extra");
            this.targetName = getIntent().getStringExtra("name");
            this.targetIndex = getIntent().getIntExtra("index", 8);
            String value = getIntent().getStringExtra("value");
            if (!StringUtils.isEmpty(value)) {
                this.targetValue = Integer.parseInt(value);
            }
        }
        inputText = keyword;
        // Numeric mode 4 shows the target value instead of the keyword; mode 10 shows extra
        // followed by "现".
        if (fromType == 4) {
            //把target value转换为显示内容
            if (targetIndex != 5) {
                inputText = String.valueOf(targetValue);
            }

        } else if (fromType == 10) {
            inputText = extra + "现";
        }
        if (!StringUtils.isEmpty(keyword)) {
            // For targetIndex 0 the bound scales with the characters of the keyword other than X:
            // "12XX" has 2, so maxLength is 18. Otherwise, or with no keyword, it is 9.
            int validLength = keyword.replaceAll("X", "").length();
            if (this.targetIndex == 0) {
                maxLength = validLength * 9;
            } else {
                maxLength = 9;
            }
        } else {
            maxLength = 9;
        }
    }

    private void bindViews() {
        // The left menu view calls finish, so the caller still gets the keyword result. Delete and
        // submit start disabled until refreshUi sets them from inputText.
        this.findViewById(R.id.menu_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resultView = this.findViewById(R.id.view_result);
        resultView.setOnSearchConditionListener(conditionListener);
        menuText = findViewById(R.id.tv_menu);
        searchLayout = findViewById(R.id.layout_search);
        searchText = findViewById(R.id.tv_search);
        searchLayout.setOnClickListener(menuClickListener);
        menuText.setOnClickListener(menuClickListener);
        gridLayout = findViewById(R.id.grid_layout);

        findViewById(R.id.tv_grid0).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid1).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid2).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid3).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid4).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid5).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid6).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid7).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid8).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid9).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid10).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid11).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid12).setOnClickListener(gridClickListener);
        deleteView = findViewById(R.id.tv_grid13);
        submitView = findViewById(R.id.tv_grid14);
        deleteView.setOnClickListener(gridClickListener);
        submitView.setOnClickListener(gridClickListener);
        deleteView.setEnabled(false);
        submitView.setEnabled(false);
        findViewById(R.id.tv_grid15).setOnClickListener(gridClickListener);
        findViewById(R.id.tv_grid16).setOnClickListener(gridClickListener);
    }

    /**
     * Reached only through reportAsync, off the UI thread. Text containing "现" is sent as type 2
     * with the marker removed, so "5现" goes as keyword "5"; other text is sent as type 1. Any
     * exception is printed and swallowed.
     */
    private void reportSearch(String param) {
        if (TextUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONObject args = new JSONObject();
            args.put("upk", UserManager.getUserId());
            args.put("deviceType", "1");
            args.put("deviceId", DeviceUtils.getDeviceId(this));
            args.put("token", UserManager.getUserToken());
            args.put("type", param.contains("现") ? "2" : "1");
            args.put("keyword", param.replaceAll("现", ""));
            JSONObject resp = HttpClient.request(ApiUrls.getSearchKeywordUrl(), "POST", args);
            // the response code is not acted on
            "200".equals(JsonParseUtils.optString(resp, "code", "-1"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // The first tap on the search field opens the menu; a tap while it is open only
                // brings the grid back, for example after a type change hid it.
                case R.id.layout_search:
                    if (!menuOpen) {
                        menuOpen = true;
                        toggleMenu(true);
                    } else {
                        showGrid();
                    }
                    break;
                case R.id.tv_menu:
                    if (menuOpen) {
                        menuOpen = false;
                        toggleMenu(false);
                    }
                    break;

            }
        }
    };

    /**
     * Opening animates the search field's left margin from 60dp to 20dp over 300 ms and shows the
     * grid; closing runs the margin back and hides the grid. The right margin stays at 60dp.
     */
    private void toggleMenu(boolean open) {
        if (open) {
            menuText.setText(R.string.cancel);
            int left = ScreenUtils.dp2px(20f);
            final int right = ScreenUtils.dp2px(60f);
            ValueAnimator animator = ValueAnimator.ofInt(right, left);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
                    params.leftMargin = value;
                    params.rightMargin = right;
                    searchLayout.setLayoutParams(params);
                }
            });
            animator.setDuration(300);
            animator.start();
            showGrid();

        } else {
            menuText.setText("");
            int right = ScreenUtils.dp2px(60f);
            final int left = ScreenUtils.dp2px(20f);
            ValueAnimator animator = ValueAnimator.ofInt(left, right);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
                    params.leftMargin = value;
                    params.rightMargin = right;
                    searchLayout.setLayoutParams(params);
                }
            });
            animator.setDuration(300);
            animator.start();
            hideGrid();
        }
    }

    private void showGrid() {
        // The grid starts one grid height down and fully transparent, then slides up and fades in.
        gridLayout.setTranslationY(gridLayout.getHeight());
        gridLayout.setVisibility(View.VISIBLE);
        gridLayout.setAlpha(0);
        // Clearing the listener stops hideAnimListener, left over from an earlier hide, from
        // setting the grid GONE at the end of this show.
        gridLayout.animate().alpha(1).translationY(0).setDuration(300)
                .setListener(null).start();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // Order matters: bindViews must run before refreshUi, which uses the parsed fields and the
        // bound views.
        parseIntent();
        bindViews();
        refreshUi();
    }

    private void reportAsync(final String keyword) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                reportSearch(keyword);
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes an open menu and consumes the key; otherwise default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuOpen) {
                menuOpen = false;
                toggleMenu(false);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void finish() {
        // Every exit passes through here, so the caller always gets RESULT_OK with the activity
        // keyword; after launch that keyword changes only on a set-mode submit.
        Intent intent = new Intent();
        intent.putExtra("keyword", this.keyword);
        setResult(RESULT_OK, intent);
        super.finish();
    }

}

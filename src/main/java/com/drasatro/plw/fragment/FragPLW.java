package com.drasatro.plw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.act.ActMoreTool;
import com.drasatro.plw.act.ActMyMsg;
import com.drasatro.plw.act.jiangbiao.ActNum;
import com.drasatro.plw.act.search.ActMainSearchNumResult;

import org.json.JSONObject;

/**
 * The home tab of the main screen (首页, ActMain index 0). It shows the latest draw from the local
 * number table (table_numberdomain, falling back to the "num" row of table_summary_tag before the
 * first number sync), a number-pattern search that opens ActMainSearchNumResult, and the entries
 * to the draw-results table (ActNum) and the tools (ActMoreTool).
 * ActMain starts its summary sync only for the other tabs, so this tab asks for it (message 4)
 * whenever it shows; when the sync ends ActMain refreshes its tips (message 28), which calls
 * {@link #setMessageCount(int)} here, and the draw is read again then.
 */
public class FragPLW extends Fragment {
    /** ActMain message code that starts the summary and number sync. */
    private static final int MSG_SYNC_SUMMARY = 4;

    private View rootView;
    private TextView issueText;
    private TextView dateText;
    private TextView sumText;
    private TextView emptyText;
    private View ballsLayout;
    private final TextView[] ballViews = new TextView[5];
    private EditText searchInput;
    private TextView msgCountText;
    private int messageCount = 0;

    /** One draw as read from the local tables. */
    static final class DrawInfo {
        String issue;
        String pubtime;
        String sum;
        final String[] digits = new String[5];
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_plw, container, false);
        BarUtils.adjustViewForStatusBar(getContext(), rootView);
        issueText = rootView.findViewById(R.id.tv_draw_issue);
        dateText = rootView.findViewById(R.id.tv_draw_date);
        sumText = rootView.findViewById(R.id.tv_draw_sum);
        emptyText = rootView.findViewById(R.id.tv_draw_empty);
        ballsLayout = rootView.findViewById(R.id.layout_draw_balls);
        ballViews[0] = rootView.findViewById(R.id.tv_ball_1);
        ballViews[1] = rootView.findViewById(R.id.tv_ball_2);
        ballViews[2] = rootView.findViewById(R.id.tv_ball_3);
        ballViews[3] = rootView.findViewById(R.id.tv_ball_4);
        ballViews[4] = rootView.findViewById(R.id.tv_ball_5);
        searchInput = rootView.findViewById(R.id.et_search_num);
        msgCountText = rootView.findViewById(R.id.tv_msg_count);

        rootView.findViewById(R.id.layout_latest_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJiangbiao();
            }
        });
        rootView.findViewById(R.id.btn_jiangbiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openJiangbiao();
            }
        });
        rootView.findViewById(R.id.btn_more_tool).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActMoreTool.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.btn_search_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchNumber();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchNumber();
                    return true;
                }
                return false;
            }
        });
        rootView.findViewById(R.id.layout_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ActMyMsg.class);
                startActivity(intent);
            }
        });
        showMessageCount();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) onShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) onShown();
    }

    @Override
    public void onPause() {
        ActivityHelper.onFragmentHide(this, "首页-FragPLW");
        super.onPause();
    }

    private void onShown() {
        ActivityHelper.onFragmentShow(this, "首页-FragPLW");
        loadLatestDraw();
        Activity activity = getActivity();
        if (activity instanceof ActMain) {
            ((ActMain) activity).sendMessageWhat(MSG_SYNC_SUMMARY);
        }
    }

    /**
     * The unread sum ActMain computes (comments, messages and notices; 0 for a guest). It shows on
     * the message entry of the title bar, capped at "99+". ActMain calls this after each summary
     * sync, so the latest draw is read again too.
     */
    public void setMessageCount(int count) {
        messageCount = count;
        if (rootView != null) {
            showMessageCount();
            loadLatestDraw();
        }
    }

    private void showMessageCount() {
        if (msgCountText == null) return;
        if (messageCount > 0) {
            msgCountText.setText(messageCount > 99 ? "99+" : String.valueOf(messageCount));
            msgCountText.setVisibility(View.VISIBLE);
        } else {
            msgCountText.setVisibility(View.GONE);
        }
    }

    private void openJiangbiao() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActNum.class);
        startActivity(intent);
    }

    /**
     * Accepts up to 4 positions of digits or X (any digit), optionally with "现"; at least one
     * digit is needed. Like the keypad of ActMainSearchNumResult, a plain pattern is padded with X
     * to 4 positions ("12" becomes "12XX") while a 现 pattern is passed as typed.
     */
    private void searchNumber() {
        String input = searchInput.getText().toString().trim().toUpperCase();
        boolean xian = input.contains("现");
        String pattern = input.replace("现", "");
        if (!pattern.matches("[0-9X]{1,4}") || !pattern.matches(".*[0-9].*")) {
            ToastUtils.showToast(getActivity(), R.string.plw_search_invalid);
            return;
        }
        String keyword = pattern;
        if (xian) {
            keyword = pattern + "现";
        } else {
            while (keyword.length() < 4) keyword += "X";
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActMainSearchNumResult.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("from", 1);
        intent.putExtra("xian", xian);
        startActivity(intent);
    }

    /** Reads the latest draw on a pool thread and shows it on the UI thread. */
    private void loadLatestDraw() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                DrawInfo info = null;
                try {
                    info = queryLatestDraw();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final DrawInfo result = info;
                final View view = rootView;
                if (view == null) return;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && rootView == view) showDraw(result);
                    }
                });
            }
        });
    }

    static DrawInfo queryLatestDraw() throws Exception {
        SqliteManager manager = SqliteManager.getInstance();
        Cursor cursor = manager.query("select issue, cissue, sum, one, two, three, four, five, pubtime"
                + " from table_numberdomain order by cast(cissue as DECIMAL) desc limit 1");
        if (cursor != null) {
            try {
                DrawInfo info = new DrawInfo();
                info.issue = cursor.getString(1);
                if (TextUtils.isEmpty(info.issue)) info.issue = cursor.getString(0);
                info.sum = cursor.getString(2);
                for (int i = 0; i < 5; i++) info.digits[i] = cursor.getString(3 + i);
                info.pubtime = cursor.getString(8);
                return info;
            } finally {
                cursor.close();
            }
        }
        // Before the first number sync only the summary row may hold the newest draw; its "num"
        // has the digits spaced out ("1 2 3 4 5 ").
        Cursor tag = manager.query("select data from table_summary_tag where tag = ?", new String[] { "num" });
        if (tag == null) return null;
        String data;
        try {
            data = tag.getString(0);
        } finally {
            tag.close();
        }
        if (TextUtils.isEmpty(data)) return null;
        JSONObject json = new JSONObject(data);
        String num = JsonParseUtils.optString(json, "num", "").replace(" ", "");
        if (num.length() < 5) return null;
        DrawInfo info = new DrawInfo();
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            info.digits[i] = num.substring(i, i + 1);
            sum += Character.digit(num.charAt(i), 10);
        }
        info.issue = JsonParseUtils.optString(json, "countryIssue", JsonParseUtils.optString(json, "issue", ""));
        info.sum = JsonParseUtils.optString(json, "sum", String.valueOf(sum));
        info.pubtime = JsonParseUtils.optString(json, "pubtime", "");
        return info;
    }

    private void showDraw(DrawInfo info) {
        if (info == null) {
            emptyText.setVisibility(View.VISIBLE);
            ballsLayout.setVisibility(View.GONE);
            issueText.setText("");
            dateText.setText("");
            sumText.setText("");
            return;
        }
        emptyText.setVisibility(View.GONE);
        ballsLayout.setVisibility(View.VISIBLE);
        issueText.setText(TextUtils.isEmpty(info.issue) ? "" : getString(R.string.plw_draw_issue, info.issue));
        dateText.setText(info.pubtime == null ? "" : info.pubtime);
        sumText.setText(TextUtils.isEmpty(info.sum) ? "" : getString(R.string.plw_draw_sum, info.sum));
        for (int i = 0; i < 5; i++) ballViews[i].setText(info.digits[i]);
    }
}

/*
 * Turns network replies into a list and keyword chips. onCreate shows the local history at once
 * and starts two background loads: hot keywords and recent dreams. Each search starts a third
 * load. Every load runs on a ThreadPoolUtils thread through post and hands its result or failure
 * to DreamHandler, which applies it on the main thread. Two flags are shared. searching blocks
 * overlapping searches until a result, failure or logout message clears it. searched stops the
 * recent-dream reply from replacing search results.
 */
package com.drasatro.plw.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.DreamSearchHistory;
import com.drasatro.plw.biz.UserManager;
import com.google.android.flexbox.FlexboxLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 解梦: turns a dream keyword into numbers. The typed keyword is sent to the dream search path and
 * each matching dream is listed with its explanation and numbers. Before any search the list holds
 * the recent dream data; the hot keywords and the local search history (DreamSearchHistory) are
 * offered as one-tap keywords. Every list reply reads {"state", "rspMsg", "result": {"data": [...]}}
 * (or "data" at the top); a dream is {"id", "title", "desc", "num"}.
 */
public class ActDream extends BaseActivity {

    private static final int MSG_RECENT = 1, MSG_RESULT = 2, MSG_HOT = 3, MSG_FAIL = 6, MSG_LOGOUT = 119;

    private EditText keywordEdit;
    private TextView listTitle;
    private TextView emptyText;
    private FlexboxLayout hotLayout, historyLayout;
    private View hotPart, historyPart;
    private DreamAdapter adapter;
    private DreamHandler handler;
    /**
     * Set by search() and cleared by MSG_RESULT, MSG_FAIL or MSG_LOGOUT. Every path of the search
     * task posts one of these, so the flag cannot stay set after a reply.
     */
    private boolean searching = false;
    /**
     * Set on the first search and never reset, so a recent-dream reply arriving later is dropped.
     */
    private boolean searched = false;

    /** One dream of a reply. */
    static class DreamItem {
        String id;
        String title;
        String desc;
        String num;

        static DreamItem parse(JSONObject json) {
            DreamItem item = new DreamItem();
            item.id = JsonParseUtils.optString(json, "id", "");
            item.title = JsonParseUtils.optString(json, "title", "");
            item.desc = JsonParseUtils.optString(json, "desc", "");
            item.num = JsonParseUtils.optString(json, "num", "");
            return item;
        }
    }

    /**
     * Reaches the activity only through a weak reference. A message handled after the screen is
     * gone or finishing finds null or the finishing flag and is dropped.
     */
    static class DreamHandler extends Handler {
        final WeakReference<ActDream> ref;

        DreamHandler(ActDream activity) {
            ref = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(@NonNull Message msg) {
            ActDream activity = ref.get();
            if (activity == null || activity.isFinishing()) return;
            switch (msg.what) {
                case MSG_RECENT:
                    // A search started before the recent data arrived wins over it.
                    if (activity.searched) break;
                    activity.showDreams((List<DreamItem>) msg.obj, activity.getString(R.string.dream_recent_title));
                    break;
                case MSG_RESULT:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.searching = false;
                    activity.showDreams((List<DreamItem>) msg.obj,
                            activity.getString(R.string.dream_result_title, msg.getData().getString("keyword")));
                    break;
                case MSG_HOT:
                    activity.showKeywords(activity.hotPart, activity.hotLayout, (List<String>) msg.obj);
                    break;
                case MSG_FAIL:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.searching = false;
                    activity.updateEmpty();
                    // A null obj falls back to the system_busy text.
                    ToastUtils.showToast(activity, msg.obj != null ? (String) msg.obj : activity.getString(R.string.system_busy));
                    break;
                case MSG_LOGOUT:
                    LoadingDialogUtils.dismissProgressDialog();
                    activity.searching = false;
                    UserManager.logoutWithMessage(activity, msg);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dream);
        // Created before the loads below so they have a handler to post to. The no-argument
        // Handler binds to this thread's Looper, which makes handleMessage run on the main thread.
        handler = new DreamHandler(this);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.menu_title)).setText(R.string.dream_title);

        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search; other actions return false
                // so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(keywordEdit.getText().toString());
            }
        });
        hotPart = findViewById(R.id.layout_hot);
        hotLayout = (FlexboxLayout) findViewById(R.id.flex_hot);
        historyPart = findViewById(R.id.layout_history);
        historyLayout = (FlexboxLayout) findViewById(R.id.flex_history);
        findViewById(R.id.tv_clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DreamSearchHistory.clearHistory();
                // Redraws after clearing; an empty history makes showKeywords hide the whole
                // history part.
                showHistory();
            }
        });

        listTitle = (TextView) findViewById(R.id.tv_list_title);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        ListView listView = (ListView) findViewById(R.id.lv_result);
        adapter = new DreamAdapter();
        listView.setAdapter(adapter);

        // History is local, so it shows at once; the two network loads fill in later through the
        // handler.
        showHistory();
        loadHotKeywords();
        loadRecent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "解梦-ActDream");
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this, "解梦-ActDream");
        super.onPause();
    }

    /**
     * Every request carries these four fields; search adds "keyword" on top.
     */
    private JSONObject baseParams() throws Exception {
        JSONObject para = new JSONObject();
        para.put("upk", UserManager.getUserId());
        para.put("deviceType", "1");
        para.put("deviceId", DeviceUtils.getDeviceId(this));
        para.put("token", UserManager.getUserToken());
        return para;
    }

    /**
     * Runs on a pool thread. Returns the reply's "ret" object when the envelope code is 200 and the
     * state is "1"; otherwise posts the failure (or the logout for state "-1") and returns null.
     */
    private JSONObject post(String url, JSONObject para, boolean quiet) {
        try {
            JSONObject reply = HttpClient.request(url, "POST", para);
            // A missing code defaults to "-1", so any reply without code "200" fails here. Quiet
            // callers (recent, hot) stay silent.
            if (!"200".equals(JsonParseUtils.optString(reply, "code", "-1"))) {
                if (!quiet) handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.msg_invalid_request)));
                return null;
            }
            // "ret" is read as text and parsed again. A missing ret gives "{}", whose state
            // defaults to "0" and so counts as a plain failure.
            JSONObject ret = new JSONObject(JsonParseUtils.optString(reply, "ret", "{}"));
            String state = JsonParseUtils.optString(ret, "state", "0");
            if ("1".equals(state)) {
                return ret;
            }
            // The logout is posted even for quiet callers, so a rejected session during a
            // background load still logs the user out.
            if ("-1".equals(state)) {
                handler.sendMessage(handler.obtainMessage(MSG_LOGOUT,
                        JsonParseUtils.optString(ret, "rspMsg", getString(R.string.login_code_error))));
            } else if (!quiet) {
                handler.sendMessage(handler.obtainMessage(MSG_FAIL,
                        JsonParseUtils.optString(ret, "rspMsg", getString(R.string.request_failed_2))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!quiet) handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
        }
        return null;
    }

    /**
     * Prefers result.data and otherwise falls back to a top-level data array. For example,
     * {"result":{}, "data":[...]} uses the top-level array.
     */
    private static JSONArray dataOf(JSONObject ret) {
        JSONObject result = ret.optJSONObject("result");
        JSONArray data = result != null ? result.optJSONArray("data") : null;
        return data != null ? data : ret.optJSONArray("data");
    }

    private static List<DreamItem> parseDreams(JSONObject ret) {
        List<DreamItem> list = new ArrayList<>();
        JSONArray data = dataOf(ret);
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                // Entries that are not objects are skipped, not turned into blank dreams.
                JSONObject node = data.optJSONObject(i);
                if (node != null) {
                    list.add(DreamItem.parse(node));
                }
            }
        }
        return list;
    }

    /** The recent dream data fills the list until the first search; a failure leaves it empty. */
    private void loadRecent() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject ret = post(ApiUrls.getJinqiDreamDataUrl(), baseParams(), true);
                    // This emptiness check runs off the main thread. The handler's searched check
                    // on the main thread still drops the list if a search came first.
                    if (ret != null && adapter.items.isEmpty()) {
                        handler.sendMessage(handler.obtainMessage(MSG_RECENT, parseDreams(ret)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Hot keywords come as strings or as objects carrying "keyword". */
    private void loadHotKeywords() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject ret = post(ApiUrls.getRemenDreamKeywordsUrl(), baseParams(), true);
                    JSONArray data = ret == null ? null : dataOf(ret);
                    if (data != null) {
                        List<String> words = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject node = data.optJSONObject(i);
                            // For example, ["a", {"keyword":"b"}, {"x":1}] gives ["a","b"]: the
                            // third entry yields "" and is skipped.
                            String word = node != null ? JsonParseUtils.optString(node, "keyword", "") : data.optString(i);
                            if (!TextUtils.isEmpty(word)) {
                                words.add(word);
                            }
                        }
                        // The list is sent even when empty, so showKeywords hides the hot part.
                        handler.sendMessage(handler.obtainMessage(MSG_HOT, words));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A blank keyword only asks for one. The keyword goes into the history at once, whatever the
     * reply; a search already running makes the tap do nothing.
     */
    void search(String text) {
        // Trims, so "  snake " searches "snake" and all-blank input counts as empty.
        final String keyword = text == null ? "" : text.trim();
        if (keyword.isEmpty()) {
            ToastUtils.showToast(this, R.string.dream_keyword_empty);
            return;
        }
        if (searching) {
            return;
        }
        searching = true;
        searched = true;
        KeyboardUtils.hideKeyboard(this, keywordEdit);
        // A chip tap or trimmed text is written back into the box so it shows what was searched,
        // with the cursor placed at the end.
        if (!keyword.equals(keywordEdit.getText().toString())) {
            keywordEdit.setText(keyword);
            keywordEdit.setSelection(keyword.length());
        }
        // History is updated before the request, so a keyword stays in history even when its
        // search fails.
        DreamSearchHistory.addHistory(keyword);
        showHistory();
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject para = baseParams();
                    para.put("keyword", keyword);
                    JSONObject ret = post(ApiUrls.getDreamSearchUrl(), para, false);
                    if (ret != null) {
                        Message msg = handler.obtainMessage(MSG_RESULT, parseDreams(ret));
                        msg.getData().putString("keyword", keyword);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when building the parameters throws; post already catches its own
                    // errors.
                    handler.sendMessage(handler.obtainMessage(MSG_FAIL, getString(R.string.system_busy)));
                }
            }
        });
    }

    void showDreams(List<DreamItem> list, String title) {
        // Replaces the whole list, so recent data and earlier results never mix.
        adapter.items.clear();
        adapter.items.addAll(list);
        adapter.notifyDataSetChanged();
        listTitle.setText(title);
        listTitle.setVisibility(View.VISIBLE);
        updateEmpty();
    }

    void updateEmpty() {
        // After a failure the previous list stays and this only re-checks whether it is empty.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    void showHistory() {
        // Copied into a List because showKeywords takes one.
        String[] history = DreamSearchHistory.getHistory();
        List<String> words = new ArrayList<>();
        for (String word : history) {
            words.add(word);
        }
        showKeywords(historyPart, historyLayout, words);
    }

    /** One chip per keyword; tapping a chip searches it. No keyword hides the whole part. */
    void showKeywords(View part, FlexboxLayout layout, List<String> words) {
        // Old chips are removed first, so repeated redraws do not stack.
        layout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (final String word : words) {
            // Inflated against the layout for its layout params but not attached yet; addView
            // attaches it below.
            TextView chip = (TextView) inflater.inflate(R.layout.act_dream_chip, layout, false);
            chip.setText(word);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through search, so the blank and busy guards apply and the word is
                    // added to history again.
                    search(word);
                }
            });
            layout.addView(chip);
        }
        part.setVisibility(words.isEmpty() ? View.GONE : View.VISIBLE);
    }

    class DreamAdapter extends BaseAdapter {
        final ArrayList<DreamItem> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DreamItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field and the desc visibility are set on each call to
            // clear the previous row's values.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.act_dream_item, parent, false);
            }
            DreamItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.title);
            TextView descView = (TextView) convertView.findViewById(R.id.tv_desc);
            descView.setText(item.desc);
            descView.setVisibility(TextUtils.isEmpty(item.desc) ? View.GONE : View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.tv_nums)).setText(
                    getString(R.string.dream_item_nums, TextUtils.isEmpty(item.num) ? "-" : item.num));
            return convertView;
        }
    }
}

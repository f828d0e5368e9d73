/*
 * Loads the user's favorites list from the server on an IO thread and marks each returned issue as
 * a favorite in FavoriteStore. init() must run first, because it stores the device id used in the
 * request. It then starts loadAsync(), which is skipped while a load is still running.
 */
package com.drasatro.plw.event;

import android.content.Context;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.ResultItem;
import com.drasatro.plw.biz.FavoriteStore;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.RxManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常规号码加载器 - 异步从服务器加载常规号码列表，并写入本地收藏状态
 */
public class RegularIssueLoader extends BaseEvent {

    private String deviceId;
    private boolean loading = false;

    private ArrayList<ResultItem> fetchRegularIssues() {
        try {
            JSONObject payload = new JSONObject();
            payload.put("upk", UserManager.getUserId());
            payload.put("deviceType", "1");
            payload.put("deviceId", deviceId);
            payload.put("token", UserManager.getUserO());
            payload.put("count", "0");

            JSONObject resp = HttpClient.request(ApiUrls.getFavoriteListUrl(), "POST", payload);
            String code = JsonParseUtils.optString(resp, "code", "-1");
            // Non-200 codes, state "-1", any state other than "1", and any exception all return
            // null, and nothing is saved.
            if (!"200".equals(code)) {
                return null;
            }

            JSONObject retObj = new JSONObject(JsonParseUtils.optString(resp, "ret", "{}"));
            String state = JsonParseUtils.optString(retObj, "state", "0");
            if ("-1".equals(state)) {
                return null;
            } else if ("1".equals(state)) {
                ArrayList<ResultItem> items = new ArrayList<>();
                JSONArray data = retObj.getJSONArray("data");
                for (int i = 0, n = data.length(); i < n; i++) {
                    ResultItem item = new ResultItem();
                    JSONObject obj = data.getJSONObject(i);
                    // The user key is added to each entry before it is serialized into rawJson; a
                    // missing regularId becomes "0".
                    obj.put("upk", UserManager.getUserId());
                    item.rawJson = obj.toString();
                    String regularId = JsonParseUtils.optString(obj, "regularId", "0");
                    String issue = JsonParseUtils.optString(obj, "issue", "");
                    String countryIssue = JsonParseUtils.optString(obj, "countryIssue", "");
                    String id = JsonParseUtils.optString(obj, "id", "");
                    item.regularId = regularId;
                    item.id = id;
                    item.issue = issue;
                    item.countryIssue = countryIssue;
                    item.note = null;
                    items.add(item);
                }
                // Saved on the IO thread before returning, so the favorites are written even
                // though onSuccess does not use the list.
                saveIssues(items);
                return items;
            }
        } catch (Exception e) {

        }
        return null;
    }

    private void loadAsync() {
        if (loading) {
            return;
        }
        loading = true;
        RxManager.create().subscribeIo(new ContextTask<ArrayList<ResultItem>>() {
            @Override
            protected ArrayList<ResultItem> loadData() {
                return fetchRegularIssues();
            }
        }, new CallbackObserver<ArrayList<ResultItem>>() {
            @Override
            public void onSuccess(ArrayList<ResultItem> result) {
                // loading is reset only here, after the fetch and save have finished.
                loading = false;
            }
        });
    }

    public final void saveIssues(ArrayList<ResultItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The class-wide lock makes saves from all instances of this loader run one at a time.
        synchronized (RegularIssueLoader.class) {
            for (ResultItem item : list) {
                // Each entry is stored by issue and id with the favorite flag set to true; this
                // method only adds favorites and never clears them.
                FavoriteStore.setFavorite(item.issue, item.id, true);
            }
        }
    }

    public final void init(Context context) {
        this.deviceId = DeviceUtils.getDeviceId(context);
        loadAsync();
    }
}

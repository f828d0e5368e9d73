/*
 * Keeps a shared cache of the latest issue info up to date by polling the server at most once
 * every five minutes. refresh() checks the interval and an in-progress flag, then runs
 * fetchIssueInfo() on an IO thread through RxManager. The observer clears the flag. Only when the
 * result has a non-blank name and a publish time other than empty or "0" does it store the result
 * in PlwRecordLoader.cachedInfo and restart the interval.
 */
package com.drasatro.plw.event;

import android.content.Context;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.LabelInfo;
import com.drasatro.plw.biz.PlwRecordLoader;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.RxManager;

import org.json.JSONObject;

/**
 * 期号信息刷新器 - 从服务器拉取最新的期号信息，更新 PlwRecordLoader 的缓存
 * <p>
 * 刷新间隔: 5分钟 (INTERVAL_MS = 5 * 60 * 1000)
 */
public class IssueInfoRefresher extends BaseEvent {

    /**
     * 刷新间隔 (毫秒) - 300秒 = 5分钟
     */
    private static final long INTERVAL_MS = 5 * 60 * 1000;

    /**
     * 上次刷新时间 (毫秒)
     */
    private long lastRefreshTime = 0L;

    /**
     * 正在刷新标记 - 防止并发刷新
     */
    private boolean refreshing = false;

    /**
     * 从服务器获取期号信息
     * <p>
     * 参数: upk, deviceType, deviceId, token
     *
     * @param deviceId 设备ID
     * @return 期号信息对象 (包含 issue、countryIssue、pubtime)
     */
    public final LabelInfo fetchIssueInfo(String deviceId) {
        // Every exit returns this object, so the result is never null; on failure its fields stay
        // as constructed.
        LabelInfo info = new LabelInfo();
        try {
            JSONObject payload = new JSONObject();
            payload.put("upk", UserManager.getUserId());
            payload.put("deviceType", "1");
            payload.put("deviceId", deviceId);
            payload.put("token", UserManager.getUserO());

            JSONObject resp = HttpClient.request(ApiUrls.getUnkjIssueDataUrl(), "POST", payload);
            String code = JsonParseUtils.optString(resp, "code", "-1");
            // Non-200 codes, a state other than "1", or a missing "result" or "data" object all
            // return the unfilled info.
            if (!"200".equals(code)) {
                return info;
            }
            JSONObject retObj = new JSONObject(JsonParseUtils.optString(resp, "ret", "{}"));
            String state = JsonParseUtils.optString(retObj, "state", "0");
            if ("1".equals(state)) {
                JSONObject data = retObj.optJSONObject("result");
                if (data == null) {
                    return info;
                }
                JSONObject latestRecord = data.optJSONObject("data");
                if (latestRecord == null) {
                    return info;
                }
                String name = latestRecord.optString("issue", "");
                String desc = latestRecord.optString("countryIssue", "");
                // A missing pubtime becomes "0", which refresh() treats as invalid.
                String extra = latestRecord.optString("pubtime", "0");
                info.name = name;
                info.desc = desc;
                info.extra = extra;
            }
        } catch (Exception e) {
            // Exceptions are only printed, and the caller receives the unfilled info.
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 刷新期号信息
     * <p>
     * 检查条件:
     * 1. 距离上次刷新是否超过5分钟
     * 2. 是否正在刷新中 (防止并发)
     * <p>
     * 刷新成功后:
     * - 更新 lastRefreshTime
     * - 更新 PlwRecordLoader.cachedInfo 缓存
     *
     * @param context 上下文
     */
    public final void refresh(Context context) {
        // 检查距离上次刷新是否超过5分钟
        if (System.currentTimeMillis() - this.lastRefreshTime < INTERVAL_MS) {
            // lastRefreshTime starts at 0, so the first call always passes; after a successful
            // refresh, calls within 300000 ms return here.
            return;
        }
        // 检查是否正在刷新中
        if (this.refreshing) {
            return;
        }

        // Set on the calling thread and cleared only in onSuccess, so overlapping calls stop at
        // the check above until the fetch completes.
        this.refreshing = true;
        String deviceId = DeviceUtils.getDeviceId(context);

        // 异步拉取期号信息
        RxManager.create().subscribeIo(new ContextTask<LabelInfo>() {
            @Override
            protected LabelInfo loadData() {
                return fetchIssueInfo(deviceId);
            }
        }, new CallbackObserver<LabelInfo>() {
            @Override
            public void onSuccess(LabelInfo result) {
                refreshing = false;
                String extra = result.extra;
                // 验证数据有效性
                if (StringUtils.isNullOrTrimmedEmpty(result.name)
                        || StringUtils.isEmpty(extra) || "0".equals(extra)) {
                } else {
                    // Only valid data advances lastRefreshTime, so an empty or "0" result leaves
                    // the cache untouched and lets the next refresh() retry at once.
                    lastRefreshTime = System.currentTimeMillis();
                    // 更新缓存
                    PlwRecordLoader.cachedInfo = result;
                }
            }
        });
    }
}

/*
 * Polls a private-message list endpoint on a repeating cycle, runs one-shot syncs of settings and
 * messages, and uploads new messages with image and video attachments. Network work runs on
 * ThreadPoolUtils threads, and every result is posted through a main-looper Handler to protected
 * no-op hooks, so a subclass's overrides run on the main thread. A poll cycle alternates a
 * PollTask on the pool with a DelayedPollTask on the handler; stop() bumps generation and clears
 * the handler so that leftover tasks cannot reschedule. Fetches hold this object's monitor and
 * uploads hold a separate lock, so a fetch and an upload may overlap.
 */
package com.drasatro.plw.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.img.BitmapUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.PostDetail;
import com.drasatro.lottery.bean.UserProfile2;
import com.drasatro.plw.biz.UserManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息轮询器，负责轮询私信消息和用户配置
 */
public class MessagePoller extends BaseEvent {
    /**
     * Once failCount reaches this value, each later cycle calls onPollLimitReached before it
     * reschedules; polling itself does not stop.
     */
    private static final int MAX_FAIL_COUNT = 5;
    /**
     * Floor for the poll interval, applied in start().
     */
    private static final int MIN_INTERVAL_MS = 2000;

    /**
     * Main-looper handler that carries every callback and the wait between polls; stop() empties
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Serializes uploads from sendMessage, while fetches lock the poller itself.
     */
    private final Object lock = new Object();

    private int intervalMs = 5000;
    /**
     * Each task checks this flag before it fetches or reschedules.
     */
    private boolean running;
    /**
     * Set while a startSync run is in flight; a second call during that time returns at once.
     */
    private boolean loading = false;

    private int requestCount; // 请求计数
    private int failCount; // 失败次数
    /**
     * Volatile so that pool threads see the increment made by stop(). Each PollTask takes a
     * snapshot and drops its reschedule when the value no longer matches.
     */
    private volatile int generation; // 轮询代次

    /**
     * Created on the first sendMessage with that activity and reused for all later uploads.
     */
    private DiskCache imageCache;

    /**
     * 启动轮询器
     *
     * @param context         上下文
     * @param intervalSeconds 轮询间隔（秒）
     */
    public final void start(Context context, int intervalSeconds) {
        // A running poller keeps its current interval and cycle; call stop() first to restart with
        // a new interval.
        if (running) {
            return;
        }

        // Zero, negative or overflowing inputs fall below the floor. For example, 1 s gives 1000
        // and is raised to 2000, and 3,000,000 s overflows int to -1,294,967,296 and also becomes
        // 2000.
        this.intervalMs = intervalSeconds * 1000;
        if (intervalMs < MIN_INTERVAL_MS) {
            intervalMs = MIN_INTERVAL_MS;
        }

        // Bumps generation and clears handler work left from an earlier cycle, so only the cycle
        // started here can reschedule.
        stop();
        running = true;

        // The first poll is queued on the pool right away; the interval applies only between later
        // polls.
        String deviceId = DeviceUtils.getDeviceUuid(context);
        schedulePoll(deviceId);
    }

    /**
     * 停止轮询器
     */
    public final void stop() {
        running = false;
        generation++;
        // This also drops result callbacks that were already posted but have not run yet, not just
        // pending polls.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 内部轮询任务
     */
    static class PollTask implements Runnable {
        final MessagePoller poller;
        final String       deviceId;
        final int          generation;

        PollTask(MessagePoller poller, String deviceId) {
            this.poller = poller;
            this.deviceId = deviceId;
            // Snapshot taken when the task is built, compared after the fetch to detect a stop()
            // or restart that happened in the meantime.
            this.generation = poller.generation;
        }

        @Override
        public void run() {
            if (!poller.running) {
                return;
            }

            // Called on the pool thread, so a subclass override must be callable off the main
            // thread.
            long lastReadTime = poller.getLastReadTime();
            if (lastReadTime > 0) {
                // Holding the poller's monitor keeps this fetch from overlapping one started by
                // startSync.
                synchronized (poller) {
                    poller.fetchMessages(deviceId, lastReadTime, 1);
                }
            }

            // A stop() during the fetch changes generation even if a new start() follows, so this
            // old task ends here instead of running alongside the new cycle.
            if (!poller.running || generation != poller.generation) {
                return;
            }
            // The next fetch is queued only after this delay, so intervals are measured from the
            // end of one fetch, not its start.
            poller.handler.postDelayed(new DelayedPollTask(this), poller.intervalMs);
        }

        /**
         * Runs on the main thread once the interval has passed and hands the next fetch back to
         * the pool.
         */
        static class DelayedPollTask implements Runnable {
            final PollTask pollTask;

            DelayedPollTask(PollTask pollTask) {
                this.pollTask = pollTask;
            }

            @Override
            public void run() {
                // Only running is checked here; a stale instance is kept from running because
                // stop() removes it from the handler.
                if (!pollTask.poller.running) {
                    return;
                }
                if (pollTask.poller.failCount >= MAX_FAIL_COUNT) {
                    pollTask.poller.onPollLimitReached();
                }
                pollTask.poller.schedulePoll(pollTask.deviceId);
            }
        }
    }

    // ==================== 核心任务调度 ====================

    /**
     * 启动定时轮询任务
     */
    final void schedulePoll(String deviceId) {
        // Called from start() and from DelayedPollTask; a stopped poller schedules nothing.
        if (!running) {
            return;
        }

        ThreadPoolUtils.execute(new PollTask(this, deviceId));
    }

    /**
     * 发送私信消息
     */
    public final void sendMessage(final Activity activity, final String content, final List<String> imagePaths, final String filePath) {
        if (imageCache == null) {
            imageCache = new DiskCache(activity, AppConstants.CacheType.APP_CACHE);
        }
        // Device data is read on the caller's thread before the work moves to the pool.
        final String deviceId = DeviceUtils.getDeviceId(activity);
        final String deviceSummary = DeviceUtils.getDeviceSummary(activity);
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                // Only one upload runs at a time; further sends wait on this lock in their pool
                // threads.
                synchronized (lock) {
                    uploadMessage(deviceId, deviceSummary, content, imagePaths, filePath);
                }
            }

        });
    }

    /**
     * 同步配置和消息
     *
     * @param context  上下文
     * @param lastTime 最后读取时间
     * @param type     同步类型，为 0 时同时获取配置
     */
    public final void startSync(Context context, final long lastTime, final int type) {
        // A call made while a sync is in flight is dropped, not queued.
        if (loading) {
            return;
        }
        loading = true;

        final String deviceId = DeviceUtils.getDeviceUuid(context);
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                // With type 0 the settings are requested first, so onConfigLoaded is posted before
                // the message result and arrives first.
                if (type == 0) {
                    requestConfig(deviceId);
                }
                synchronized (MessagePoller.this) {
                    fetchMessages(deviceId, lastTime, type);
                }
                // fetchMessages catches its own exceptions, so the flag is also cleared after
                // failed requests.
                loading = false;
            }

        });
    }

    // ==================== 网络请求实现 ====================

    /**
     * 获取用户私信配置
     */
    private void requestConfig(final String deviceId) {
        // Each outcome posts onConfigLoaded once. A filled UserProfile2 is posted only for code
        // "200", state "1" and a result object; null is posted for every other response and for
        // any exception.
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", deviceId);
            params.put("token", UserManager.getUserToken());

            JSONObject response = HttpClient.request(ApiUrls.getMySxmsgSettingUrl(), "POST", params);
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onConfigLoaded(null);
                    }

                });
                return;
            }

            // "ret" is read as a string and parsed again; the default "{}" gives an object without
            // a state, which ends in the null callback.
            JSONObject result = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
            String state = JsonParseUtils.optString(result, "state", "0");

            if ("1".equals(state)) {
                JSONObject data = result.optJSONObject("result");
                if (data != null) {
                    // Server fields are copied into the setters as named; optInt and optString
                    // give 0 or "" for missing keys.
                    final UserProfile2 config = new UserProfile2();
                    config.setTimestamp(data.optInt("intervalRequestTime"));
                    config.setStatus(data.optInt("sxState"));
                    config.setNickname(data.optString("sxBanWordExpireTimeDesc"));
                    config.setLevel(data.optInt("noLoginSendCount"));
                    config.setAvatar(data.optString("tipDesc"));
                    config.setRank(data.optInt("videoMaxSize"));

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            onConfigLoaded(config);
                        }

                    });
                    return;
                }
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    onConfigLoaded(null);
                }

            });
        } catch (Exception e) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    onConfigLoaded(null);
                }

            });
        }
    }

    /**
     * 获取私信消息列表
     */
    final void fetchMessages(final String deviceId, long lastTime, final int type) {
        try {
            // Counts every fetch attempt, whether it succeeds or not.
            requestCount++;

            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", deviceId);
            params.put("token", UserManager.getUserToken());
            // Every type other than 2 sends "1", so types 0 and 1 look the same to the server.
            params.put("type", type == 2 ? "2" : "1");
            params.put("time", String.valueOf(lastTime));

            JSONObject response = HttpClient.request(ApiUrls.getMySxmsgListUrl(), "POST", params);
            // A code other than "200" counts toward MAX_FAIL_COUNT and reports a null list.
            if (!"200".equals(JsonParseUtils.optString(response, "code", "-1"))) {
                failCount++;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onMessagesFetched(null, type);
                    }

                });
                return;
            }

            JSONObject result = new JSONObject(JsonParseUtils.optString(response, "ret", "{}"));
            String state = JsonParseUtils.optString(result, "state", "0");

            // Failure accounting: state "0" adds to failCount. Any other state other than "1", and
            // a state "1" reply without a result object, report null without counting.
            if ("1".equals(state)) {
                List<PostDetail> list = new ArrayList<>();
                // Largest message time in the batch; it stays 0 for an empty list, and that 0 is
                // still reported.
                long maxTime = 0;
                JSONObject data = result.optJSONObject("result");
                if (data != null) {
                    final long readTime = data.optLong("readTime");

                    JSONArray dataList = data.optJSONArray("data");
                    int count = dataList != null ? dataList.length() : 0;

                    for (int i = 0; i < count; i++) {
                        PostDetail item = new PostDetail();
                        JSONObject json = dataList.optJSONObject(i);

                        item.setName(json.optString("id"));
                        item.setTitle(json.optString("content"));
                        item.setCount(json.optInt("selfSend"));
                        item.setTimestamp(json.optLong("time"));
                        item.setDescription(json.optString("msgUrl"));

                        // Attachment fields map onto ItemEntry as attachUrl to label, attachEtag
                        // to value and attachType to url. A missing or empty attachList leaves
                        // items unset.
                        JSONArray attachList = json.optJSONArray("attachList");
                        if (attachList != null && attachList.length() > 0) {
                            List<PostDetail.ItemEntry> entries = new ArrayList<>();
                            item.setItems(entries);
                            int entryCount = attachList.length();
                            for (int j = 0; j < entryCount; j++) {
                                JSONObject entryJson = attachList.optJSONObject(j);
                                PostDetail.ItemEntry entry = new PostDetail.ItemEntry();
                                entry.setLabel(entryJson.optString("attachUrl"));
                                entry.setValue(entryJson.optString("attachEtag"));
                                entry.setUrl(entryJson.optString("attachType"));
                                entries.add(entry);
                            }
                        }

                        // selfSend 0 gives category 1; otherwise a blank msgUrl gives 0 and a
                        // non-blank one gives 2. For example, selfSend 1 with msgUrl "" gives 0.
                        // uploadMessage applies the same rule.
                        if (item.getCount() == 0) {
                            item.setCategory(1);
                        } else if (StringUtils.isNullOrTrimmedEmpty(item.getDescription())) {
                            item.setCategory(0);
                        } else {
                            item.setCategory(2);
                        }

                        list.add(item);
                        maxTime = Math.max(maxTime, item.getTimestamp());
                    }

                    // Both hooks run in one main-thread task, with the read-time update first.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            onReadTimeUpdated(readTime);
                            onMessagesFetched(list, type);
                        }

                    });

                    // 上报已读时间
                    if (type == 0 || type == 1) {
                        // Runs on this pool thread after the callback is posted, so the UI may get
                        // the list before the server records the read time. Type 2 never reports.
                        reportReadTime(deviceId, maxTime);
                    }
                    return;
                }
            } else if ("0".equals(state)) {
                failCount++;
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    onMessagesFetched(null, type);
                }

            });
        } catch (Exception e) {
            // Parse errors and network exceptions count as failures, just like a bad code.
            failCount++;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    onMessagesFetched(null, type);
                }

            });
        }
    }

    /**
     * 上报已读时间
     */
    private void reportReadTime(String deviceId, long maxTime) {
        // The response is ignored and errors are swallowed, so a failed report neither counts
        // toward failCount nor reaches any hook.
        try {
            JSONObject params = new JSONObject();
            params.put("upk", UserManager.getUserId());
            params.put("deviceType", "1");
            params.put("deviceId", deviceId);
            params.put("token", UserManager.getUserToken());
            params.put("time", String.valueOf(maxTime));

            HttpClient.request(ApiUrls.getSetSxReadedUrl(), "POST", params);
        } catch (Exception e) {
            // 静默处理上报失败
        }
    }

    /**
     * Runs under lock on a pool thread and sends one multipart request. States "-1", "0" and "1"
     * and any exception each post one onSendResult; a reply with any other state posts none.
     */
    private void uploadMessage(String deviceId, String deviceSummary, final String content, List<String> images, String video) {
        try {
            Map<String, String> formFields = new HashMap<>();
            formFields.put("upk", UserManager.getUserId());
            formFields.put("token", UserManager.getUserToken());
            formFields.put("deviceId", deviceId);
            formFields.put("deviceType", "1");
            formFields.put("content", content);
            formFields.put("deviceSummary", deviceSummary);

            String desVal = Md5Utils.getMd5String(UserManager.getUserId() + Md5Utils.buildLookupString());
            formFields.put("desTag", desVal);

            // 文件上传
            ArrayList<File> files = new ArrayList<>();
            if (images != null && !images.isEmpty()) {
                for (String path : images) {
                    // Blank paths are skipped rather than failing the send.
                    if (StringUtils.isNullOrTrimmedEmpty(path)) {
                        continue;
                    }

                    try {
                        // Each image is re-encoded as JPEG at quality 60 into a cache file keyed
                        // by its path, and that copy is uploaded instead of the original.
                        Bitmap bm = BitmapUtils.decodeSampled(path, false, 640, -1);
                        File file = imageCache.getCacheFile(path);

                        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
                        try {
                            // If decoding yields null, the cache file is still created and added,
                            // with nothing written to it.
                            if (bm != null) {
                                bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
                            }
                            out.flush();
                        } finally {
                            out.close();
                        }
                        if (bm != null) {
                            // Recycled only after compress has written its bytes, which frees the
                            // bitmap before the next image is decoded.
                            bm.recycle();
                        }
                        files.add(file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Rethrown so that the outer catch reports the generic failure with code 0
                        // and nothing is uploaded.
                        throw e;
                    }
                }
            }

            // 视频上传
            if (!StringUtils.isNullOrTrimmedEmpty(video)) {
                // The video path is added unchanged after the images, under the same "attachFiles"
                // field.
                files.add(new File(video));
            }

            String result = HttpClient.upload(ApiUrls.getSendSixinUrl(), formFields, "attachFiles", files);
            final JSONObject json = new JSONObject(result);
            String rc = JsonParseUtils.optString(json, "state", "0");
            // States "-1" and "0" pass the server's rspMsg through with codes -1 and 0.
            if ("-1".equals(rc)) {
                final String rspMsg = JsonParseUtils.optString(json, "rspMsg", "");
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onSendResult(-1, rspMsg, false, null);
                    }

                });
            } else if ("0".equals(rc)) {
                final String rspMsg = JsonParseUtils.optString(json, "rspMsg", "");
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onSendResult(0, rspMsg, false, null);
                    }

                });
            } else if ("1".equals(rc)) {
                JSONObject map = json.optJSONObject("result");
                // A success state without a result object is reported as code 0 with a fixed
                // message.
                if (map == null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            onSendResult(0, "数据异常，请稍后再试", false, null);
                        }

                    });
                    return;
                }

                final PostDetail post = new PostDetail();
                post.setName(map.optString("id"));
                post.setTitle(map.optString("content"));
                post.setCount(map.optInt("selfSend"));
                post.setTimestamp(map.optLong("time"));

                post.setDescription(map.optString("msgUrl"));
                JSONArray attachList = map.optJSONArray("attachList");
                if (attachList != null && attachList.length() > 0) {
                    List<PostDetail.ItemEntry> entries = new ArrayList<>();
                    post.setItems(entries);
                    int count = attachList.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject entryJson = attachList.optJSONObject(i);
                        PostDetail.ItemEntry entry = new PostDetail.ItemEntry();
                        entry.setLabel(entryJson.optString("attachUrl"));
                        entry.setValue(entryJson.optString("attachEtag"));
                        entry.setUrl(entryJson.optString("attachType"));
                        entries.add(entry);
                    }
                }

                if (post.getCount() == 0) {
                    post.setCategory(1);
                } else if (StringUtils.isNullOrTrimmedEmpty(post.getDescription())) {
                    post.setCategory(0);
                } else {
                    post.setCategory(2);
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        onSendResult(1, "", true, post);
                    }

                });
            }
        } catch (Exception e) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    onSendResult(0, "发送失败", false, null);
                }

            });
        }
    }

    /**
     * The base value 0 disables fetching in every poll; a subclass returns a positive time to
     * enable it.
     */
    protected long getLastReadTime() {
        return 0; // 默认返回0，子类可重写
    }

    /**
     * Runs on the main thread before each reschedule once failCount has reached MAX_FAIL_COUNT.
     */
    protected void onPollLimitReached() {
        // 轮询失败次数过多回调
    }

    protected void onConfigLoaded(UserProfile2 config) {
        // 配置加载回调
    }

    /**
     * messages is null on every failure, and type echoes the value passed to fetchMessages.
     */
    protected void onMessagesFetched(List<PostDetail> messages, int type) {
        // 消息获取回调
    }

    protected void onReadTimeUpdated(long readTime) {
        // 已读时间更新回调
    }

    /**
     * code is -1, 0 or 1; success and post are set only when code is 1.
     */
    protected void onSendResult(int code, String rspMsg, boolean success, PostDetail post) {
        // 发送结果回调
    }
}

/*
 * Requests a server-side list of historical draw results for one set of parameters on a pool
 * thread and delivers it to a ViewBinder on the main thread. The parameters come either from a
 * Metrics value and section type, or from a 9-segment "&" code that this class produced earlier.
 * requestResult() posts bind type 1 with a Group2 on success, type 3 when the server state is "2",
 * and type 2 with a message otherwise. start() uses the loading flag to refuse a second request
 * while one is running.
 */
package com.drasatro.plw.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ExceptionLogger;
import com.drasatro.plw.component.FormatUtils;
import app.content.Group2;
import app.content.Metrics;
import app.content.Paragraph;
import binder.ViewBinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssueResultLoader extends BaseEvent {

    /**
     * Sent as "type"; it decides whether issueCount (type 1) or startIssue and endIssue (type 7)
     * are added to the payload.
     */
    private int type;
    private String startIssue;
    private String endIssue;
    private String item;
    private int times;
    private int issueCount;
    private boolean loading = false;
    /**
     * Every callback is posted here, so ViewBinder.bind runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewBinder<Object> callback;

    public IssueResultLoader(
            Metrics sourceInfo,
            int sectionType,
            int times) {
        this.times = times;
        this.item = String.valueOf(sectionType);
        if (sourceInfo != null) {
            // The width selects the type: 0 gives 8, -1 gives 2, -2 gives 5, -3 gives 6, and -4
            // gives 7 with margin and depth as the issue range. A positive width gives type 1 with
            // that width as issueCount, e.g. width 30 gives type 1 and issueCount 30. A width
            // below -4, or a null sourceInfo, leaves type at 0.
            int number = sourceInfo.getWidth();
            if (number == 0) {
                this.type = 8;
            } else if (number == -1) {
                this.type = 2;
            } else if (number == -2) {
                this.type = 5;
            } else if (number == -3) {
                this.type = 6;
            } else if (number == -4) {
                this.type = 7;
                this.startIssue = String.valueOf(sourceInfo.getMargin());
                this.endIssue = String.valueOf(sourceInfo.getDepth());
            } else if (number > 0) {
                this.type = 1;
                this.issueCount = number;
            }
        }
    }

    public IssueResultLoader(String[] data) {
        try {
            // Reads segments 3 to 8 of a code built like resultCode below. A parse failure is only
            // logged, and fields after the failing segment keep their defaults, e.g. a non-numeric
            // segment 6 keeps type and the issue range but leaves issueCount and times at 0 and
            // item null.
            this.type = Integer.parseInt(data[3]);
            this.startIssue = data[4];
            this.endIssue = data[5];
            this.issueCount = Integer.parseInt(data[6]);
            this.item = data[7];
            this.times = Integer.parseInt(data[8]);
        } catch (Exception e) {
            ExceptionLogger.logException("[Exception]", e.getMessage());
        }
    }

    private void requestResult(Context context) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("upk", UserManager.getUserId());
            payload.put("deviceType", "1");
            payload.put("deviceId", DeviceUtils.getDeviceId(context));
            payload.put("token", UserManager.getUserO());
            payload.put("type", String.valueOf(this.type));
            // Only types 1 and 7 add extra fields; item and times are sent for every type.
            if (this.type == 1) {
                payload.put("issueCount", String.valueOf(this.issueCount));
            } else if (this.type == 7) {
                payload.put("startIssue", this.startIssue);
                payload.put("endIssue", this.endIssue);
            }
            payload.put("item", this.item);
            payload.put("times", String.valueOf(this.times));
            JSONObject resp = HttpClient.request(ApiUrls.getPaichuHistoryHaomaUrl(), "POST", payload);
            String code = JsonParseUtils.optString(resp, "code", "-1");
            if (!"200".equals(code)) {
                // Non-200 codes report type 2 with an empty message, which BatchCalculator
                // replaces with its own default text.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.bind(2, null, "");
                        }
                    }
                });
                return;
            }
            JSONObject retObj = new JSONObject(JsonParseUtils.optString(resp, "ret", "{}"));
            String state = JsonParseUtils.optString(retObj, "state", "0");
            // rspMsg defaults to "" and is passed with both type 3 and type 2 results.
            String msg = JsonParseUtils.optString(retObj, "rspMsg", "");
            if ("1".equals(state)) {
                final Group2 r = new Group2();
                List<Paragraph> data = new ArrayList<>();
                r.setItems(data);
                JSONObject resultObj = retObj.optJSONObject("result");
                // With state "1" but no result object, control falls through to the type 2 post
                // below with the rspMsg.
                if (resultObj != null) {
                    String issueName = resultObj.optString("cissue");
                    String pub = resultObj.optString("pubtime");
                    r.setName(issueName);
                    r.setLabel(pub);
                    Calendar cal = Calendar.getInstance();
                    JSONArray outList = resultObj.optJSONArray("data");
                    // Resolved once per response and applied to every span through highlight().
                    int red = context.getResources().getColor(R.color.c5);
                    // A missing data array gives an empty paragraph list, not an error.
                    for (int i = 0, n = outList != null ? outList.length() : 0; i < n; i++) {
                        Paragraph p = new Paragraph();
                        JSONObject obj = outList.optJSONObject(i);
                        p.setText(obj.optString("desc"));
                        JSONArray items = obj.optJSONArray("itemData");
                        if (items != null) {
                            List<Paragraph.Span> spans = new ArrayList<>();
                            p.setSpans(spans);
                            for (int j = 0, count = items.length(); j < count; j++) {
                                JSONObject c = items.optJSONObject(j);
                                Paragraph.Span span = new Paragraph.Span();
                                span.setKey(c.optString("countryIssue"));
                                span.setTag(c.optString("issue"));
                                span.setLabel(c.optString("num"));
                                span.setHint(c.optString("pubtime"));
                                span.setDescription(c.optString("showIssue"));
                                span.highlight(p.getText(), red);
                                span.setValue(p.getText());
                                spans.add(span);
                                String key = span.getKey();
                                try {
                                    // The pubtime is read as epoch milliseconds, and for a year
                                    // before 2010 the key gets a leading 0, e.g. "1234" becomes
                                    // "01234"; a non-numeric pubtime leaves the key unchanged.
                                    cal.setTimeInMillis(Long.parseLong(span.getHint()));
                                    int year = cal.get(Calendar.YEAR);
                                    // 2010 年以前的期号补一个前导 0
                                    if (year < 2010) {
                                        key = "0" + key;
                                        span.setKey(key);
                                    }
                                } catch (NumberFormatException ignored) {

                                }
                            }
                        }
                        data.add(p);
                    }
                    // A blank start or end issue is written as a single space, so each of the nine
                    // segments stays non-empty when the code is split on "&".
                    String sIssue = StringUtils.isNullOrTrimmedEmpty(startIssue) ? " " : startIssue;
                    String eIssue = StringUtils.isNullOrTrimmedEmpty(endIssue) ? " " : endIssue;
                    String date = FormatUtils.formatChineseDateString(pub);
                    // Segments 3 to 8 are exactly what the String[] constructor reads back, so a
                    // code stored as an icon rebuilds the same request.
                    String resultCode = "2&" +
                            issueName +
                            "&" +
                            date +
                            "&" +
                            type +
                            "&" +
                            sIssue +
                            "&" +
                            eIssue +
                            "&" +
                            issueCount +
                            "&" +
                            item +
                            "&" +
                            times;
                    r.setCode(resultCode);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // Type 1 passes the Group2, and the View argument is null.
                                callback.bind(1, null, r);
                            }
                        }
                    });
                    return;
                }
            } else if ("2".equals(state)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // State "2" maps to type 3, which BatchCalculator answers with a
                            // dialog leading to the login page.
                            callback.bind(3, null, msg);
                        }
                    }
                });
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.bind(2, null, msg);
                    }
                }
            });
        } catch (Exception e) {
            // Any Exception, including one from a null entry in the data arrays, ends as type 2
            // with an empty message.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.bind(2, null, "");
                    }
                }
            });
        }
    }

    public final void start(final Context context) {
        // Returns silently while a request is running; the call is not queued.
        if (loading) {
            return;
        }
        loading = true;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                requestResult(context);
                // Reset on the pool thread after requestResult returns, which catches every
                // Exception itself.
                loading = false;
            }
        });
    }

    /**
     * The field is read when each posted Runnable runs, so the callback can still be replaced
     * until the result arrives.
     */
    public void setCallback(ViewBinder<Object> callback) {
        this.callback = callback;
    }
}

/*
 * Fetches the current user's profile from the server on a pool thread and reports the outcome to
 * the main thread as a numeric code. start() checks the busy flag, shows a loading dialog when the
 * context resolves to an Activity, and runs requestLogin() off the main thread. requestLogin()
 * posts a CallbackTask to the main-looper handler, whose listener dismisses the dialog and then
 * forwards to the overridable onResult(). Depending on the response, the cached user is replaced,
 * cleared or left as it was.
 */
package com.drasatro.plw.event;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CallbackTask;
import com.drasatro.plw.component.FormatUtils;

import org.json.JSONObject;

/**
 * 基础请求事件 - 在后台线程拉取用户信息
 *
 * <p>【核心功能】</p>
 * <ul>
 *   <li>在后台线程执行用户信息拉取</li>
 *   <li>网络请求失败时回调失败结果</li>
 *   <li>state="2" 时清除用户缓存</li>
 *   <li>解析用户信息并保存到本地缓存</li>
 * </ul>
 *
 * <p>【扩展点】</p>
 * <ul>
 *   <li>onResult()：处理请求结果</li>
 *   <li>isSuccessCode()：判断是否为成功状态码</li>
 * </ul>
 */
public class BaseRequestEvent extends BaseEvent {

    /** 主线程 Handler，用于将结果分发到主线程 */
    private final Handler handler;
    /** 上下文，用于显示进度对话框和读取字符串资源 */
    private final Context context;
    /** 回调监听器，处理请求结果 */
    private final CallbackTask.OnResultCallback resultListener;
    /** 忙碌状态标志，防止重复请求 */
    volatile boolean busy;

    public BaseRequestEvent(Context context) {
        // Bound to the main looper, so every CallbackTask posted from the worker thread runs on
        // the UI thread, and cancel() can remove all of them in one call.
        this.handler = new Handler(Looper.getMainLooper());
        this.busy = false;
        this.context = context;

        // 构造回调监听器
        this.resultListener = new CallbackTask.OnResultCallback() {
            // Runs on the main thread: the dialog is dismissed first, then the subclass's onResult
            // receives the same code, message, data and view id unchanged.
            @Override
            public void onResult(int code, String msg, Object data, int viewId) {
                // 停止进度显示
                dismissProgress();
                // 回调子类处理
                BaseRequestEvent.this.onResult(code, msg, data, viewId);
            }
        };
    }

    /**
     * 子类回调：处理请求结果
     *
     * <p>【状态码说明】</p>
     * <ul>
     *   <li>5：成功，data 为用户信息</li>
     *   <li>6：失败</li>
     *   <li>63：state="2"，用户缓存已清除</li>
     *   <li>118：请求无效</li>
     *   <li>119：登录码错误</li>
     * </ul>
     */
    protected void onResult(int code, String msg, Object data, int viewId) {
    }

    /**
     * 取消请求：移除所有待分发的回调
     */
    public final void cancel() {
        // A null token removes every callback and message still queued on this handler; a result
        // posted after this call is still delivered.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 关闭进度显示
     */
    public final void dismissProgress() {
        LoadingDialogUtils.dismissProgressDialog();
    }

    /**
     * 启动请求
     *
     * <p>【执行流程】</p>
     * <ol>
     *   <li>检查 busy 标志，防止重复请求</li>
     *   <li>设置 busy = true，显示进度</li>
     *   <li>在子线程调用 requestLogin() 执行网络请求</li>
     *   <li>请求完成后设置 busy = false，关闭进度</li>
     * </ol>
     */
    public final void start() {
        // 防重检查：如果正忙则直接返回
        if (!busy) {
            busy = true;

            // 显示进度对话框
            Activity activity = FormatUtils.getActivity(context);
            if (activity != null) {
                LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message_dealing);
            }

            // 在子线程执行网络请求
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    requestLogin();
                    // Cleared on the worker thread once requestLogin() returns; requestLogin
                    // catches every Exception, so the flag is also reset after failures.
                    busy = false;
                    dismissProgress();
                }
            });
        }
    }

    /**
     * 执行网络请求 - 拉取用户信息
     *
     * <p>【返回状态判定】</p>
     * <ul>
     *   <li>code="200" + state="1" → 成功，保存用户信息</li>
     *   <li>code="200" + state="-1" → 登录码错误</li>
     *   <li>code="200" + state="2" → 清除用户缓存</li>
     *   <li>code="200" + 其他 state → 其他失败原因</li>
     *   <li>code≠"200" → 请求无效</li>
     * </ul>
     *
     * <p>此方法在子线程执行，回调通过 Handler 分发到主线程。</p>
     */
    private void requestLogin() {
        try {
            // 构造请求参数
            JSONObject payload = new JSONObject();
            // The body holds the user key, a fixed device type "1", the device id and the stored
            // token, all read when the request runs.
            payload.put("upk", UserManager.getUserId());
            payload.put("deviceType", "1");
            payload.put("deviceId", DeviceUtils.getDeviceId(this.context));
            payload.put("token", UserManager.getUserO());

            // 发送请求
            JSONObject resp = HttpClient.request(ApiUrls.getUserInfoUrl(), "POST", payload);
            // A missing "code" defaults to "-1", which takes the else branch and reports 118.
            String code = JsonParseUtils.optString(resp, "code", "-1");

            // 根据请求状态码处理
            if ("200".equals(code)) {
                // 解析返回数据
                String ret = JsonParseUtils.optString(resp, "ret", "{}");
                JSONObject retObj = new JSONObject(ret);
                // getString throws when "state" is absent; with the "{}" default for a missing
                // "ret" this ends in the catch and reports code 6.
                String state = retObj.getString("state");

                if ("-1".equals(state)) {
                    // 登录码错误
                    this.handler.post(new CallbackTask(119, context.getString(R.string.login_code_error), resultListener));
                } else if ("1".equals(state)) {
                    // 保存用户信息
                    JSONObject data = retObj.getJSONObject("result");
                    // The bean is built only from the server result, so the two login-type fields
                    // are copied from the cached user to keep them through saveUser().
                    UserBean user = new UserBean(data);

                    // 保留当前用户的登录方式信息
                    user.loginType = UserManager.getCurrentUser().loginType;
                    user.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;

                    // 保存消息提示
                    if (!data.isNull("msgTips")) {
                        // Tips are stored only when "msgTips" is present and not null; otherwise
                        // the previously stored tips stay.
                        JSONObject obj = data.getJSONObject("msgTips");
                        MessageCount mc = new MessageCount(obj);
                        UserManager.setUserMsgTips(mc.toJson());
                    }

                    // 保存用户信息到缓存
                    UserManager.saveUser(user);
                    // Code 5 carries the saved UserBean as data; isSuccessCode() treats only 5 as
                    // success by default.
                    this.handler.post(new CallbackTask(5, user, 1, resultListener));
                } else if ("2".equals(state)) {
                    // 清除用户缓存
                    UserManager.clearUser();
                    // The cached user is cleared before 63 is posted with an empty message.
                    this.handler.post(new CallbackTask(63, "", resultListener));
                } else {
                    // 其他失败原因
                    String msg = JsonParseUtils.optString(retObj, "rspMsg", context.getString(R.string.request_failed_2));
                    this.handler.post(new CallbackTask(6, msg, resultListener));
                }
            } else {
                // 请求无效
                this.handler.post(new CallbackTask(118, context.getString(R.string.msg_invalid_request), resultListener));
            }
        } catch (Exception e) {
            // 异常处理
            String msg = context.getString(R.string.request_failed_2);
            // Any Exception thrown while building, sending or parsing the request is reported as
            // code 6 with the generic failure text.
            this.handler.post(new CallbackTask(6, msg, resultListener));
        }
    }

    /**
     * 判断是否为成功状态码，默认 code==5 视为成功
     *
     * @param code 状态码
     * @return true 表示成功状态
     */
    protected boolean isSuccessCode(int code) {
        return code == 5;
    }
}

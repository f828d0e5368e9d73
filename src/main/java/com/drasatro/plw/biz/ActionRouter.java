/*
 * Turns a MessageAction into navigation. dispatchAction compares the msgType string against a
 * fixed list and calls one private open helper. Most helpers build an explicit Intent and start a
 * screen, sometimes copying values from the action's JSON param or extra fields into extras. Types
 * 19, 32 and 46 first fetch a post: the helper reads an id, runs an AsyncTask that POSTs off the
 * main thread and parses the reply into an IssueInfo. Back on the main thread, the task opens a
 * screen with the post as a JSON string. OnlineConfig flags decide which screen the dashi types
 * open.
 */
package com.drasatro.plw.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActAsset;
import com.drasatro.plw.act.ActBlacklist;
import com.drasatro.plw.act.ActChangtiao;
import com.drasatro.plw.act.ActChangtiaoTJ;
import com.drasatro.plw.act.ActComment;
import com.drasatro.plw.act.ActDashiCikaInfo;
import com.drasatro.plw.act.ActDashibaoshi;
import com.drasatro.plw.act.ActEggChangeDetail;
import com.drasatro.plw.act.ActHuagui;
import com.drasatro.plw.act.ActMyAtte;
import com.drasatro.plw.act.ActMyFans;
import com.drasatro.plw.act.ActMyMsg;
import com.drasatro.plw.act.ActPostLaomuji;
import com.drasatro.plw.act.ActPostMianshen;
import com.drasatro.plw.act.ActPostTugui;
import com.drasatro.plw.act.ActPostTuzhi;
import com.drasatro.plw.act.ActSetting;
import com.drasatro.plw.act.ActShouyi;
import com.drasatro.plw.act.ActSuoshuiList;
import com.drasatro.plw.act.ActSystemMsg;
import com.drasatro.plw.act.ActUserInfo;
import com.drasatro.plw.act.ActViewEggChangeRelative;
import com.drasatro.plw.act.ActVip;
import com.drasatro.plw.act.ActWebView;
import com.drasatro.plw.act.ActXiaomishu;
import com.drasatro.plw.act.ActYunguiV3;
import com.drasatro.plw.act.ActZixuangui;
import com.drasatro.plw.act.dashi.ActDashiMoreV3;
import com.drasatro.plw.act.dashi.ActMingrenbang;
import com.drasatro.plw.act.jiangbiao.ActNum;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.MessageInfo.MessageAction;
import com.drasatro.lottery.bean.UserBean;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All routing entry points are static. An instance is created only so the non-static inner
 * LoadRelativeTask and LoadCommentTask can be built with new ActionRouter().new, and it carries no
 * state.
 */
public class ActionRouter {
	/**
	 * The cika screen wins when its flag is on; otherwise openDashiDefault applies its own flag.
	 * Message types 40 and 44 both come here, and ac is not read.
	 */
	private static void openDashiPage(Activity context, MessageAction ac) {
		if (OnlineConfig.isCikaEnabled()) {
			openDashiCika(context);
		} else {
			openDashiDefault(context);
		}
	}

	/**
	 * 根据帖子rid获得帖子详情并打开详情页
	 */
	private static void loadPostByRid(Activity context, MessageAction ac) {
		JSONObject param = ac.param;
		String rid = "";
		try {
			rid = JsonParseUtils.optString(param, "rid", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A missing or unreadable rid leaves rid empty, and then nothing happens: no dialog, no
		// request, no screen.
		if (!TextUtils.isEmpty(rid)) {
			// The progress dialog is shown here rather than in LoadPostTask.onPreExecute, and
			// LoadPostTask.onPostExecute dismisses it.
			LoadingDialogUtils.showProgressDialogById(context, R.string.progress_title, R.string.progress_message_dealing);
			LoadPostTask task = new LoadPostTask(context);
			// The device id is read on the calling thread and passed as params[0], with the rid as
			// params[1], the order in which doInBackground reads them.
			task.execute(DeviceUtils.getDeviceId(context), rid);
		}
	}

	private static void openZixuanguiHistory(Context context, MessageAction ac) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActZixuangui.class);
		// Opens the same screen as openZixuangui, but with the showHistory flag set to true.
		openIntent.putExtra("showHistory", true);
		context.startActivity(openIntent);
	}

	private static void openEggChangeDetail(Context context, MessageAction ac) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActEggChangeDetail.class);
		context.startActivity(openIntent);
	}

	/**
	 * Opens only when the param has a non-empty type, with the label DashiType.findByCode gives
	 * for it. Any exception while resolving the type or starting the screen is printed and
	 * swallowed, so nothing opens.
	 */
	private static void openDashiMore(Context context, MessageAction ac) {
		try {
			JSONObject param = ac.param;
			String type = JsonParseUtils.optString(param, "type", "");
			if (!TextUtils.isEmpty(type)) {
				DashiType dt = DashiType.findByCode(type);
				Intent openIntent = new Intent();
				openIntent.setClass(context, ActDashiMoreV3.class);
				openIntent.putExtra("type", type);
				openIntent.putExtra("typeDesc", dt.label);
				context.startActivity(openIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the shared progress dialog; the param argument is not read.
	 */
	private static void showProgress(Activity context, String param) {
		LoadingDialogUtils.showProgressDialogById(context, R.string.progress_title, R.string.progress_message_dealing);
	}

	private static void openWebView(Context context, MessageAction ac) {
		JSONObject param = ac.param;
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActWebView.class);

		String url = "";
		String title = "";
		try {
			// The url falls back to ac.msgUrl when the param has no url key. If a read throws, url
			// keeps whatever value it already had and title stays empty.
			url = JsonParseUtils.optString(param, "url", ac.msgUrl);
			title = JsonParseUtils.optString(param, "title", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		openIntent.putExtra("url", url);
		openIntent.putExtra("title", title);

		// allowResetTitle is added only when no title was given; otherwise the extra is absent.
		if (TextUtils.isEmpty(title)) {
			openIntent.putExtra("allowResetTitle", true);
		}

		// 分享数据
		String share = ac.extra1;
		String shareTitle = ac.extra2;
		String shareDesc = ac.extra3;

		// The three share values are copied as they are, null or not.
		openIntent.putExtra("share", share);
		openIntent.putExtra("shareTitle", shareTitle);
		openIntent.putExtra("shareDesc", shareDesc);

		// For the award page, explanation extras are added and the title is replaced by the app
		// name, overriding any title from the param.
		if (!TextUtils.isEmpty(url) && url.contains("everyissueegg/award")) {
			openIntent.putExtra("shuoming", "1");
			openIntent.putExtra("shuomingTitle", "评优说明");
			openIntent.putExtra("shuomingUrl", context.getString(R.string.url_v3_meiqipingyou));
			openIntent.putExtra("title", context.getResources().getString(R.string.app_name));
		}

		context.startActivity(openIntent);
	}

	private static void openZixuangui(Context context, MessageAction ac) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActZixuangui.class);
		context.startActivity(openIntent);
	}

	/**
	 * Returns true only for type 35; every other listed type returns false after starting its
	 * screen or task. A null, empty or unlisted msgType starts nothing and returns false. Types 36
	 * and 38 open the same VIP rights view, and 40 and 44 both go through openDashiPage.
	 */
	public static boolean dispatchAction(Activity context, MessageAction ac) {
		String msgType = ac.msgType;

		if ("-2".equals(msgType)) {
			// 无动作
			return false;
		} else if ("-1".equals(msgType)) {
			// 打开web页面
			openWebView(context, ac);
			return false;
		} else if ("11".equals(msgType)) {
			// 奖标
			openNum(context);
			return false;
		} else if ("12".equals(msgType)) {
			// 长条
			openChangtiao(context);
			return false;
		} else if ("13".equals(msgType)) {
			// 长条统计
			openChangtiaoTJ(context);
			return false;
		} else if ("14".equals(msgType)) {
			openYunguiV3(context);
			return false;
		} else if ("15".equals(msgType)) {
			// 花轨
			openHuagui(context);
			return false;
		} else if ("16".equals(msgType)) {
			// 锁水列表
			openSuoshuiList(context);
			return false;
		} else if ("19".equals(msgType)) {
			// 评论详情页
			openCommentView(context, ac);
			return false;
		} else if ("20".equals(msgType)) {
			// 我的消息
			openMyMsg(context);
			return false;
		} else if ("21".equals(msgType)) {
			// 小秘书
			openXiaomishu(context);
			return false;
		} else if ("22".equals(msgType)) {
			// 设置
			openSetting(context);
			return false;
		} else if ("23".equals(msgType)) {
			// 购买vip
			openVip(context);
			return false;
		} else if ("24".equals(msgType)) {
			// 我的资产
			openAsset(context);
			return false;
		} else if ("27".equals(msgType)) {
			// 我的关注
			openMyAtte(context);
			return false;
		} else if ("28".equals(msgType)) {
			// 我的粉丝
			openMyFans(context);
			return false;
		} else if ("30".equals(msgType)) {
			// 个人资料
			openUserInfo(context);
			return false;
		} else if ("31".equals(msgType)) {
			// 黑名单
			openBlacklist(context, ac);
			return false;
		} else if ("32".equals(msgType)) {
			openRelativeView(context, ac);
			return false;
		} else if ("34".equals(msgType)) {
			// 系统消息
			openSystemMsg(context, ac);
			return false;
		} else if ("35".equals(msgType)) {
			// 名人榜
			openMingrenbang(context, ac);
			// The one branch that returns true.
			return true;
		} else if ("36".equals(msgType)) {
			// vip特权
			openVipRights(context, ac);
			return false;
		} else if ("37".equals(msgType)) {
			// 金蛋兑换记录
			openEggChangeDetail(context, ac);
			return false;
		} else if ("38".equals(msgType)) {
			// vip特权
			openVipRights(context, ac);
			return false;
		} else if ("39".equals(msgType)) {
			// 自选规
			openZixuangui(context, ac);
			return false;
		} else if ("40".equals(msgType)) {
			// 大师报仕
			openDashiPage(context, ac);
			return false;
		} else if ("41".equals(msgType)) {
			// 联系我们
			openContactWays(context, ac);
			return false;
		} else if ("42".equals(msgType)) {
			openZixuanguiHistory(context, ac);
			return false;
		} else if ("43".equals(msgType)) {
			// 收益
			openShouyi(context, ac);
			return false;
		} else if ("44".equals(msgType)) {
			// 大师报仕
			openDashiPage(context, ac);
			return false;
		} else if ("45".equals(msgType)) {
			// 大师更多
			openDashiMore(context, ac);
			return false;
		} else if ("46".equals(msgType)) {
			// 根据rid打开帖子详情
			loadPostByRid(context, ac);
			return false;
		}
		return false;
	}

	/**
	 * 判断传入的消息类型是否需要跳转，如果需要跳转，返回true，否则返回false
	 */
	public static boolean isRedirectCode(MessageAction ac) {
		String msgType = ac.msgType;
		if (TextUtils.isEmpty(msgType)) {
			return false;
		}

		if ("-2".equals(msgType)) {
			// 无动作
			return false;
		} else if ("-1".equals(msgType)) {
			// 打开web页面
			return true;
		} else {
			try {
				// Any code other than -1 and -2 counts only if it parses to an int of at least 10.
				// For example, 11 or 99 count, 5 does not, and a non-numeric value throws, is
				// printed and ends in false. This check does not consult dispatchAction's list, so
				// a code such as 10 counts here even though dispatchAction opens nothing for it.
				int type = Integer.parseInt(msgType);
				if (type >= 10) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	private static void openXiaomishu(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActXiaomishu.class);
		openIntent.putExtra("index", 1);
		context.startActivity(openIntent);
	}

	private static void openMyMsg(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActMyMsg.class);
		context.startActivity(openIntent);
	}

	private static void openVip(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActVip.class);
		context.startActivity(openIntent);
	}

	/**
	 * The name comes from the param, or is empty when absent. The blacklist screen opens either
	 * way.
	 */
	private static void openBlacklist(Context context, MessageAction ac) {
		JSONObject param = ac.param;
		String name = "";
		try {
			name = JsonParseUtils.optString(param, "name", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent openIntent = new Intent();
		openIntent.setClass(context, ActBlacklist.class);
		openIntent.putExtra("name", name);
		context.startActivity(openIntent);
	}

	private static void openChangtiao(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActChangtiao.class);
		context.startActivity(openIntent);
	}

	private static void openChangtiaoTJ(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActChangtiaoTJ.class);
		context.startActivity(openIntent);
	}

	private static void openMingrenbang(Context context, MessageAction ac) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActMingrenbang.class);
		context.startActivity(openIntent);
	}

	private static void openHuagui(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActHuagui.class);
		context.startActivity(openIntent);
	}

	private static void openNum(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActNum.class);
		context.startActivity(openIntent);
	}

	private static void openMyAtte(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActMyAtte.class);
		context.startActivity(openIntent);
	}

	private static void openMyFans(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActMyFans.class);
		context.startActivity(openIntent);
	}

	private static void openRelativeView(Activity context, MessageAction ac) {
		JSONObject param = ac.param;
		String pid = "";
		try {
			pid = JsonParseUtils.optString(param, "pid", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// No dialog is shown here because LoadRelativeTask shows its own in onPreExecute and
		// dismisses it when done.
		if (!TextUtils.isEmpty(pid)) {
			// LoadRelativeTask is an inner (non-static) class, so it needs an enclosing
			// ActionRouter instance to be constructed.
			LoadRelativeTask task = new ActionRouter().new LoadRelativeTask(context);
			// The pid goes in as params[0], which the task sends to the server under the rid key.
			task.execute(pid);
		}
	}

	private static void openCommentView(Activity context, MessageAction ac) {
		JSONObject param = ac.param;
		String pid = "";
		try {
			pid = JsonParseUtils.optString(param, "pid", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The pid is sent under the rid key, and LoadCommentTask shows no progress dialog while it
		// loads.
		if (!TextUtils.isEmpty(pid)) {
			LoadCommentTask task = new ActionRouter().new LoadCommentTask(context);
			task.execute(pid);
		}
	}

	private static void openAsset(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActAsset.class);
		context.startActivity(openIntent);
	}

	private static void openSetting(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActSetting.class);
		context.startActivity(openIntent);
	}

	private static void openShouyi(Context context, MessageAction ac) {
		// The earnings hook is notified before the screen starts.
		NoOpHooks.onOpenShouyi(context);
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActShouyi.class);
		context.startActivity(openIntent);
	}

	private static void openSuoshuiList(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActSuoshuiList.class);
		context.startActivity(openIntent);
	}

	private static void openSystemMsg(Context context, MessageAction ac) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActSystemMsg.class);
		context.startActivity(openIntent);
	}

	private static void openUserInfo(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActUserInfo.class);
		context.startActivity(openIntent);
	}

	/**
	 * Message types 36 and 38 both land here. Unlike openVip, this adds showRights=true to the
	 * same ActVip screen.
	 */
	private static void openVipRights(Context context, MessageAction ac) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActVip.class);
		openIntent.putExtra("showRights", true);
		context.startActivity(openIntent);
	}

	private static void openYunguiV3(Context context) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActYunguiV3.class);
		context.startActivity(openIntent);
	}

	private static void openContactWays(Context context, MessageAction ac) {
		Intent openIntent = new Intent();
		openIntent.setClass(context, ActWebView.class);

		openIntent.putExtra("title", context.getString(R.string.contact_ways));
		// The contact URL is formatted from a string resource with the activity base URL and a
		// fresh random UUID, so each call builds a different URL.
		openIntent.putExtra("url", context.getString(R.string.contact_way_url, ApiUrls.getActivityBaseUrl(),
				UUID.randomUUID().toString()));
		openIntent.putExtra("back", context.getString(R.string.back));
		openIntent.putExtra("allowOpenLocal", true);
		context.startActivity(openIntent);
	}

	/**
	 * When the dsby flag is off, this opens the same ActMingrenbang screen as type 35; when it is
	 * on, it opens ActDashibaoshi.
	 */
	private static void openDashiDefault(Activity activity) {
		if (!OnlineConfig.isDsbyEnabled()) {
			Intent openIntent = new Intent();
			openIntent.setClass(activity, ActMingrenbang.class);
			activity.startActivity(openIntent);
		} else {
			Intent openIntent = new Intent();
			openIntent.setClass(activity, ActDashibaoshi.class);
			activity.startActivity(openIntent);
		}
	}

	private static void openDashiCika(Activity activity) {
		Intent openIntent = new Intent();
		openIntent.setClass(activity, ActDashiCikaInfo.class);
		activity.startActivity(openIntent);
	}

	/**
	 * Holds a strong reference to the activity and to the enclosing ActionRouter until the task
	 * finishes. It shows the progress dialog before the request and dismisses it afterwards.
	 */
	class LoadRelativeTask extends AsyncTask<String, Void, IssueInfo> {
		private final Activity activity;

		public LoadRelativeTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title,
					R.string.progress_message_dealing);
		}

		@Override
		protected IssueInfo doInBackground(String... params) {
			// item stays null unless the reply has code 200 and state 1, and a null result makes
			// onPostExecute open nothing.
			IssueInfo item = null;
			try {
				JSONObject param = new JSONObject();
				param.put("upk", UserManager.getUserId());
				param.put("deviceType", "1");
				param.put("deviceId", DeviceUtils.getDeviceId(activity));
				param.put("token", UserManager.getUserToken());
				// The empty-string concatenation turns a null argument into the text null instead
				// of putting a JSON null.
				param.put("rid", "" + params[0]);
				JSONObject json = HttpClient.request(ApiUrls.getPostItemUrl(), "POST", param);

				// A missing code key yields -1, which skips parsing and leaves item null.
				String code = JsonParseUtils.optString(json, "code", "-1");
				if ("200".equals(code)) {
					// ret holds JSON as a string and is parsed a second time. When it is absent,
					// the fallback {} has no state key, so getString throws a JSONException, which
					// is caught and leaves item null.
					String data = JsonParseUtils.optString(json, "ret", "{}");
					JSONObject obj = new JSONObject(data);
					String state = obj.getString("state");
					if ("1".equals(state)) {
						JSONObject result = obj.getJSONObject("result");

						UserBean user = null;
						item = new IssueInfo();
						// userinfo is optional; when it is absent or null, userBean ends up null.
						if (!result.isNull("userinfo")) {
							JSONObject info = result.getJSONObject("userinfo");
							user = new UserBean(info);

						}

						// Without postinfo, the IssueInfo stays unparsed but non-null, so a screen
						// still opens with it. postappend is read only when postinfo is present.
						if (!result.isNull("postinfo")) {
							JSONObject info = result.getJSONObject("postinfo");
							item.parse(info);
							if (!result.isNull("postappend")) {
								JSONArray ja = result.getJSONArray("postappend");
								item.parsePostAppend(ja);
							}

						}

						item.userBean = user;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		protected void onPostExecute(IssueInfo result) {
			// The dialog is dismissed whether or not a post was loaded.
			LoadingDialogUtils.dismissProgressDialog();
			if (result != null) {
				Intent openIntent = new Intent();
				openIntent.setClass(activity, ActViewEggChangeRelative.class);
				Bundle bundle = new Bundle();
				// The post is handed to ActViewEggChangeRelative as a JSON string under the
				// postinfo key.
				bundle.putString("postinfo", result.toJson());
				openIntent.putExtras(bundle);
				activity.startActivity(openIntent);
			}
		}
	}

	/**
	 * Sends the same request and parses the reply the same way as LoadRelativeTask, but shows no
	 * progress dialog. It opens ActComment, setting backDesc to the user_info string.
	 */
	class LoadCommentTask extends AsyncTask<String, Void, IssueInfo> {
		private final Activity activity;

		public LoadCommentTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected IssueInfo doInBackground(String... params) {
			IssueInfo item = null;
			try {
				JSONObject param = new JSONObject();
				param.put("upk", UserManager.getUserId());
				param.put("deviceType", "1");
				param.put("deviceId", DeviceUtils.getDeviceId(activity));
				param.put("token", UserManager.getUserToken());
				param.put("rid", "" + params[0]);
				JSONObject json = HttpClient.request(ApiUrls.getPostItemUrl(), "POST", param);

				String code = JsonParseUtils.optString(json, "code", "-1");
				if ("200".equals(code)) {
					String data = JsonParseUtils.optString(json, "ret", "{}");
					JSONObject obj = new JSONObject(data);
					String state = obj.getString("state");
					if ("1".equals(state)) {
						JSONObject result = obj.getJSONObject("result");

						UserBean user = null;
						item = new IssueInfo();
						if (!result.isNull("userinfo")) {
							JSONObject info = result.getJSONObject("userinfo");
							user = new UserBean(info);

						}

						if (!result.isNull("postinfo")) {
							JSONObject info = result.getJSONObject("postinfo");
							item.parse(info);
							if (!result.isNull("postappend")) {
								JSONArray ja = result.getJSONArray("postappend");
								item.parsePostAppend(ja);
							}

						}

						item.userBean = user;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		protected void onPostExecute(IssueInfo result) {
			if (result != null) {
				Intent openIntent = new Intent();
				openIntent.setClass(activity, ActComment.class);
				Bundle bundle = new Bundle();
				// backDesc is taken from the user_info string resource of the activity that
				// started the task.
				bundle.putString("backDesc", activity.getString(R.string.user_info));
				bundle.putString("postinfo", result.toJson());
				openIntent.putExtras(bundle);
				activity.startActivity(openIntent);
			}
		}
	}

	/**
	 * A static nested class that holds the activity only through a WeakReference, so a pending
	 * request does not keep the activity reachable. It calls a different URL than the other two
	 * tasks and does not read userinfo.
	 */
	static class LoadPostTask extends AsyncTask<String, Void, IssueInfo> {
		private final WeakReference<Activity> activityRef;

		LoadPostTask(final Activity activity) {
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected IssueInfo doInBackground(String... params) {
			IssueInfo item = null;
			try {
				JSONObject param = new JSONObject();
				param.put("upk", UserManager.getUserId());
				param.put("deviceType", "1");
				// The device id is the value loadPostByRid read before starting the task.
				param.put("deviceId", params[0]);
				param.put("token", UserManager.getUserToken());
				param.put("rid", params[1]);
				JSONObject json = HttpClient.request(ApiUrls.getJujuePostDetailUrl(),
						"POST", param);

				// The same code/ret/state checks as the other tasks apply. A failing step leaves
				// item null, and the caught exception is printed.
				String code = JsonParseUtils.optString(json, "code", "-1");

				if ("200".equals(code)) {
					String data = JsonParseUtils.optString(json, "ret", "{}");

					JSONObject obj = new JSONObject(data);
					String state = obj.getString("state");
					if ("1".equals(state)) {
						JSONObject result = obj.getJSONObject("result");

						item = new IssueInfo();

						if (!result.isNull("postinfo")) {
							JSONObject info = result.getJSONObject("postinfo");
							item.parse(info);
							if (!result.isNull("postappend")) {
								JSONArray ja = result.getJSONArray("postappend");
								item.parsePostAppend(ja);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return item;
		}

		@Override
		protected void onPostExecute(IssueInfo post) {
			// The dialog from loadPostByRid is dismissed first, even when the activity is gone or
			// no post came back.
			LoadingDialogUtils.dismissProgressDialog();

			Activity activity = activityRef.get();
			// Nothing opens if the activity has been collected or is finishing.
			if ((activity != null && !activity.isFinishing()) && post != null) {
				Intent intent = new Intent();
				String type = post.type;

				// The post's type, and for type 1 its subType, picks the screen. For example, type
				// 1 with subType 2 opens ActPostTugui, and type 5 opens ActPostLaomuji whatever
				// its subType.
				if ("1".equals(type)) {
					String subType = post.subType;
					if ("1".equals(subType)) {
						intent.setClass(activity, ActPostMianshen.class);
					} else if ("2".equals(subType)) {
						intent.setClass(activity, ActPostTugui.class);
					} else if ("3".equals(subType)) {
						intent.setClass(activity, ActPostTuzhi.class);
					}
				} else if ("5".equals(type)) {
					intent.setClass(activity, ActPostLaomuji.class);
				}

				Bundle bundle = new Bundle();
				bundle.putString("postinfo", post.toJson());
				intent.putExtras(bundle);

				// An unmatched combination, such as type 1 with subType 4 or type 2, leaves no
				// class set, so getComponent is null and nothing starts.
				if (intent.getComponent() != null) {
					activity.startActivity(intent);
				}
			}
		}
	}
}

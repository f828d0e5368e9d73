/*
 * Shows a pull-to-refresh list of comments for one item, identified by the "rid" and "upk" intent
 * extras and fetched from the server. Opening the screen or pulling down posts message 4, which
 * reloads from time "0" and replaces the list. Pulling up posts message 7, which sends the key of
 * the last shown row and appends the result. Requests run on a thread pool and report back through
 * CommentHandler, whose message code chooses replace, append, an error toast or logout. A volatile
 * loading flag stops a new refresh or load-more from starting while one is running.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.components.face.FaceManager;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.MessageWrapper;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更多评论
 * 
 */
public class ActMoreComment extends BaseActivity {

	/**
	 * Holds the activity only through a weak reference, so a pending message or a slow request
	 * does not keep a finished activity alive; messages that arrive after it is collected are
	 * dropped.
	 */
	private CommentHandler handler = new CommentHandler(this);

	private ListView listView;

	private PullToRefreshListView pullListView;

	private CommentAdapter adapter;

	/**
	 * Value of the "rid" extra, sent as "rid" in every request.
	 */
	private String commentId;

	/**
	 * Value of the "upk" extra, sent as "infoUpk" and kept apart from the logged-in user's own
	 * "upk".
	 */
	private String infoUpk;

	private static class CommentHandler extends Handler {
		WeakReference<ActMoreComment> activityRef;

		CommentHandler(ActMoreComment activity) {
			this.activityRef = new WeakReference<ActMoreComment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActMoreComment activity = this.activityRef.get();
			if (null == activity) {
				// Activity has been released
				return;
			}
			// Codes 4 and 7 start a refresh or load-more; 5 and 8 carry a parsed list to replace
			// or append; 6 is a failure with optional server text; 118 is a non-200 response; 119
			// means the login is no longer valid.
			switch (msg.what) {
			case 5:
				// 点击刷新，到顶了
				if (msg.obj != null) {
					// requestComments puts an ArrayList<MessageWrapper> in obj when it posts code
					// 5, so this unchecked cast matches what it sends.
					activity.adapter.setItems((ArrayList<MessageWrapper>) msg.obj);
				}
				activity.pullListView.onRefreshComplete();
				// 关闭进度条
				LoadingDialogUtils.dismiss();
				break;
			case 4:
				// 更新数据
				activity.refreshComments();

				break;
			case 7:
				// 加载更多评论
				activity.loadMoreComments();
				break;
			case 8:
				if (msg.obj != null) {
					activity.adapter.appendItems((ArrayList<MessageWrapper>) msg.obj);
				}
				activity.pullListView.onRefreshComplete();
				// 关闭进度条
				LoadingDialogUtils.dismiss();
				break;
			case 6:
				activity.pullListView.onRefreshComplete();
				// 关闭进度条
				LoadingDialogUtils.dismiss();
				// The catch block in requestComments posts code 6 with no obj, so that path falls
				// back to the generic system_busy text.
				if (TextUtils.isEmpty((String) msg.obj)) {
					ToastUtils.showToast(activity, R.string.system_busy);
				} else {
					ToastUtils.showToast(activity, (String) msg.obj);
				}
				break;
			case 119:
				LoadingDialogUtils.dismiss();// 关闭进度条
				// obj holds the server's rspMsg, or login_code_error when none was sent.
				UserManager.logoutWithMessage(activity, msg);
				break;
			case 118:
				activity.pullListView.onRefreshComplete();
				// 关闭进度条
				LoadingDialogUtils.dismiss();
				ToastUtils.showToast(activity, (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Posts to the handler rather than loading directly, so a pull goes through the same path as
	 * the first load in onCreate.
	 */
	private PullToRefreshBase.OnRefreshListener headerRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// 用户拉动了一次刷新
			handler.sendEmptyMessage(4);
		}
	};

	private PullToRefreshBase.OnRefreshListener footerRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// 上拉加载更多
			handler.sendEmptyMessage(7);
		}

	};

	/**
	 * Set on the main thread and cleared on a pool thread, hence volatile; it is cleared only
	 * after the result message has been posted.
	 */
	private volatile boolean loading;

	/**
	 * 请求网络评论
	 * 
	 * @param startTime
	 * @param what
	 * @param errorWhat
	 */
	private void requestComments(String startTime, int what, int errorWhat) {
		// Null or empty becomes "0", the same value refreshComments passes to ask for the first
		// page.
		if (TextUtils.isEmpty(startTime)) {
			startTime = "0";
		}

		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserManager.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserManager.getUserToken());
			params.put("infoUpk", infoUpk);
			params.put("rid", commentId);
			params.put("time", startTime);
			String url = ApiUrls.getQueryUserCommentUrl();
			JSONObject ret = HttpClient.request(url, "POST", params);

			// A response without a "code" is treated as not 200 and reported with code 118.
			String code = JsonParseUtils.optString(ret, "code", "-1");
			if ("200".equals(code)) {
				// "ret" holds JSON text that is parsed a second time; if it is missing, the empty
				// object has no "state", which defaults to "0" and ends up as error 6.
				JSONObject rspJSONobj = new JSONObject(JsonParseUtils.optString(ret, "ret", "{}"));

				String errorState = JsonParseUtils.optString(rspJSONobj, "state", "0");
				// A state of "-1" means the login is no longer valid (119), "1" means success, and
				// any other value is reported as failure 6.
				if ("-1".equals(errorState)) {
					Message msg = Message.obtain();
					msg.what = 119;
					msg.obj = JsonParseUtils.optString(rspJSONobj, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msg);
				} else if ("1".equals(errorState)) {
					ArrayList<MessageWrapper> msgList = new ArrayList<MessageWrapper>();

					JSONObject itemObj = null;
					// getJSONArray throws when "data" is missing, which lands in the catch block
					// and posts errorWhat.
					JSONArray rspDataArray = rspJSONobj.getJSONArray("data");
					for (int j = 0; j < rspDataArray.length(); j++) {
						MessageWrapper msgWrapper = new MessageWrapper();
						itemObj = rspDataArray.getJSONObject(j);
						// Each field is copied only when present and not JSON null. key keeps the
						// row's "time", which loadMoreComments later sends as the paging cursor.
						if (!itemObj.isNull("time")) {
							msgWrapper.key = itemObj.getString("time");
						}
						if (!itemObj.isNull("goodtimes")) {
							msgWrapper.label = itemObj.getString("goodtimes");
						}

						if (!itemObj.isNull("info")) {
							// entry is the comment itself and extra, from "atinfo", is the comment
							// it answers. In both, time stores the floor number and status stores
							// createTime.
							msgWrapper.entry = msgWrapper.new Sender();

							JSONObject infoObj = itemObj.getJSONObject("info");

							if (!infoObj.isNull("cid")) {
								msgWrapper.entry.id = infoObj.getString("cid");
							}
							if (!infoObj.isNull("comment")) {
								msgWrapper.entry.text = infoObj.getString("comment");
							}
							if (!infoObj.isNull("floor")) {
								msgWrapper.entry.time = infoObj.getString("floor");
							}
							if (!infoObj.isNull("userinfo")) {
								msgWrapper.entry.user = new UserBean(infoObj.getJSONObject("userinfo"));
							}
							if (!infoObj.isNull("createTime")) {
								msgWrapper.entry.status = infoObj.getString("createTime");
							}
						}
						if (!itemObj.isNull("atinfo")) {
							msgWrapper.extra = msgWrapper.new Sender();

							JSONObject atInfoObj = itemObj.getJSONObject("atinfo");

							if (!atInfoObj.isNull("cid")) {
								msgWrapper.extra.id = atInfoObj.getString("cid");
							}
							if (!atInfoObj.isNull("comment")) {
								msgWrapper.extra.text = atInfoObj.getString("comment");
							}
							if (!atInfoObj.isNull("floor")) {
								msgWrapper.extra.time = atInfoObj.getString("floor");
							}
							if (!atInfoObj.isNull("userinfo")) {
								msgWrapper.extra.user = new UserBean(atInfoObj.getJSONObject("userinfo"));
							}
							if (!atInfoObj.isNull("createTime")) {
								msgWrapper.extra.status = atInfoObj.getString("createTime");
							}
						}

						msgList.add(msgWrapper);

					}

					Message msg = Message.obtain();
					// 5 when called from refreshComments and 8 from loadMoreComments, which picks
					// replace or append in the handler.
					msg.what = what;
					msg.obj = msgList;
					handler.sendMessage(msg);

				} else {
					// 错误进入这里
					Message msg = Message.obtain();
					msg.what = 6;
					msg.obj = JsonParseUtils.optString(rspJSONobj, "rspMsg", getString(R.string.request_failed_2));
					handler.sendMessage(msg);
				}
			} else {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			// Any JSON or network failure posts errorWhat with no obj.
			e.printStackTrace();
			handler.sendEmptyMessage(errorWhat);
		}

	}

	/**
	 * 刷新评论
	 */
	private void refreshComments() {
		// Both callers run on the handler's thread, so this check and set cannot interleave with
		// each other. The dialog shown below is dismissed by the handler on codes 5, 8, 6, 118 and
		// 119.
		if (!loading) {
			loading = true;
			// 显示进度条
			LoadingDialogUtils.show(ActMoreComment.this, R.string.progress_title, R.string.progress_message_dealing);

			ThreadPoolUtils.execute(new Runnable() {

				@Override
				public void run() {
					requestComments("0", 5, 6);
					// Reached even when the request fails, because requestComments catches its own
					// exceptions.
					loading = false;
				}
			});
		}

	}

	/**
	 * 加载更多评论
	 */
	private void loadMoreComments() {
		if (!loading) {
			loading = true;
			// 显示进度条
			LoadingDialogUtils.show(ActMoreComment.this, R.string.progress_title, R.string.progress_message_dealing);

			// With an empty list, getCount() - 1 is -1, getItem returns null and lastId becomes
			// "0", so the first page is fetched and appended.
			final MessageWrapper lastItem = adapter.getItem(adapter.getCount() - 1);
			final String lastId = lastItem != null && lastItem.key != null ? lastItem.key.toString() : "0";

			ThreadPoolUtils.execute(new Runnable() {

				@Override
				public void run() {
					requestComments(lastId, 8, 6);
					loading = false;
				}
			});
		}

	}

	/**
	 * 评论列表Adapter
	 * 
	 */
	class CommentAdapter extends BaseAdapter {

		/**
		 * All three colours are resolved once in the constructor rather than per row.
		 */
		int vipColor = 0;

		int maleColor = 0;// 男性颜色

		int femaleColor = 0;// 女

		ArrayList<MessageWrapper> items = new ArrayList<MessageWrapper>();

		LayoutInflater inflater = LayoutInflater.from(ActMoreComment.this);

		CommentAdapter() {
			this.vipColor = getResources().getColor(R.color.vip_orange_color);// VIP用户
			maleColor = getResources().getColor(R.color.color_male);
			femaleColor = getResources().getColor(R.color.color_female);
		}

		/**
		 * 添加 list
		 * 
		 * @param list
		 */
		public void appendItems(ArrayList<MessageWrapper> list) {
			// An empty page means the server has no more rows, so the "all shown" tip appears
			// after the list is refreshed.
			this.items.addAll(list);
			this.notifyDataSetChanged();
			if (list.size() == 0) {
				ToastUtils.showToast(ActMoreComment.this, R.string.str_more_comment_show_all_bottom_tips);
			}
		}

		public void setItems(ArrayList<MessageWrapper> list) {
			this.items.clear();
			this.items.addAll(list);
			this.notifyDataSetChanged();
		}

		@Override
		public MessageWrapper getItem(int position) {
			// Returns null for out-of-range positions instead of throwing; loadMoreComments relies
			// on this when the list is empty.
			if (position >= 0 && position < items.size()) {
				return this.items.get(position);
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so both branches below set the text of all three views again to
			// avoid showing a previous row's text.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.usercommented_item_comment, parent, false);
			}

			MessageWrapper commentWrapper = getItem(position);

			TextView ori_name = (TextView) convertView.findViewById(R.id.ori_name);
			TextView ori_floor = (TextView) convertView.findViewById(R.id.ori_floor);
			TextView ori_content = (TextView) convertView.findViewById(R.id.ori_content);

			// 显示原评论
			MessageWrapper.Sender sender = commentWrapper.entry;
			if (sender != null) {
				// 昵称
				ori_name.setText(sender.user != null ? sender.user.name : "");
				// 昵称颜色 根据性别
				if (sender.user != null && "2".equals(commentWrapper.entry.user.sex)) {
					ori_name.setTextColor(femaleColor);
				} else {
					ori_name.setTextColor(maleColor);
				}
				// 设置vip用户昵称颜色
				if (sender.user != null && "1".equals(commentWrapper.entry.user.isVIP)) {
					ori_name.setTextColor(vipColor);
				}

				// 楼层
				ori_floor.setText("(" + commentWrapper.entry.time + "楼)");

				// 内容
				ori_content.setText(FaceManager.getInstance().getFaceSpannable(ActMoreComment.this, commentWrapper.entry.text));
			} else {
				ori_name.setText("");
				ori_floor.setText("");
				ori_content.setText("");
			}

			// The replied-to comment is appended after the content as "//@name(floor楼)text". For
			// example, user "a" on floor 3 appends "//@a(3楼)" followed by that comment's text.
			if (commentWrapper.extra != null) {

				// @原创
				SpannableString forwardatSpan = new SpannableString("//@" + (commentWrapper.extra.user != null ? commentWrapper.extra.user.name : ""));
				// Colours the whole "//@name" prefix in the VIP colour; the floor and text
				// appended after it are not covered by this span.
				forwardatSpan.setSpan(new ForegroundColorSpan(vipColor), 0, forwardatSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString ori_contentString2 = FaceManager.getInstance().getFaceSpannable(ActMoreComment.this, commentWrapper.extra.text);

				ori_content.append(forwardatSpan);
				ori_content.append("(" + commentWrapper.extra.time + "楼)");
				ori_content.append(ori_contentString2);

			}

			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.actmorecomment);

		TextView title = (TextView) findViewById(R.id.menu_title);
		title.setText(R.string.more_comment_title);

		// 菜单返回键事件状态
		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActMoreComment.this.finish();

			}
		});

		// 接收传过来的rid
		Intent intent = getIntent();
		// The extras are read before the first request is posted below, because every request
		// sends them.
		commentId = intent.getStringExtra("rid");

		infoUpk = intent.getStringExtra("upk");

		adapter = new CommentAdapter();

		pullListView = (PullToRefreshListView) findViewById(R.id.lv);
		pullListView.setHeaderOnRefreshListener(headerRefreshListener);
		pullListView.setFooterOnRefreshListener(footerRefreshListener);

		listView = pullListView.getRefreshableView();
		listView.setAdapter(adapter);

		// The first load is queued rather than run inline, so it starts only after onCreate has
		// finished setting up the adapter and listeners.
		handler.sendEmptyMessage(4);
	}

	@Override
	protected void onPause() {

		// The same page label is passed to showAdIfExpired in onResume, pairing the two calls.
		ActivityHelper.saveLastPauseTime(ActMoreComment.this, "更多评论-ActMoreComment");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityHelper.showAdIfExpired(ActMoreComment.this, "更多评论-ActMoreComment");
	}
}

/*
 * Loads and shows the posts of one channel, driven by message codes on LaomujiHandler. Lifecycle
 * and list callbacks post codes to the handler, which starts blocking requests on ThreadPoolUtils
 * threads, and those requests post their results back as further codes. Resume sends 97, which
 * fetches issue info and answers with 98. Code 98 saves the newest issue, sets the tab badge and
 * may send 4, which reloads that issue's posts and answers with 5. Load-more sends 7, which
 * fetches the next page and answers with 8. The postsLoading and infoLoading flags allow one
 * request of each kind at a time, and AppPrefs entries keyed by CHANNEL_ID carry the newest issue,
 * max issue and max time between these steps.
 */
package com.drasatro.plw.fragment.CaiyouquanChannel;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.ChannelAdapter;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.GroupInfo;
import com.drasatro.lottery.bean.HitTypeLabel;
import com.drasatro.lottery.bean.HomeData2;
import com.drasatro.lottery.bean.LabelInfo;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ui.recycler.MRefreshListView2;
import com.drasatro.plw.fragment.FragCaiyouquanV3;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelLaomujiFragment extends ChannelBaseFragment {
	/**
	 * Keys every AppPrefs entry used here, becomes the GroupInfo title, and is parsed to 3 as arg1
	 * of post results.
	 */
	private static final String CHANNEL_ID = "3";
	/**
	 * Sent as "tag" in both request bodies.
	 */
	private static final String TAG_VALUE = "5";

	/**
	 * The arguments carry the tag's code and name, and the parent is attached before the fragment
	 * is shown.
	 */
	public static ChannelLaomujiFragment newInstance(FragCaiyouquanV3 parent, HitTypeLabel tag) {
		ChannelLaomujiFragment fragment = new ChannelLaomujiFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("id", tag.getCode());
		bundle.putString("name", tag.getName());
		fragment.setArguments(bundle);
		fragment.onParentAttached(parent);

		return fragment;
	}

	boolean postsLoading = false;
	boolean infoLoading = false;

	/**
	 * Blocking; runs on a pool thread. A code other than "200" sends 118, state "-1" sends 119
	 * with the server's rspMsg, and state "1" sends 98 carrying the GroupInfo with arg1 set to
	 * arg. An exception sends 99, and any other state sends no message.
	 */
	private void requestIssueInfo(String max, String time, int arg) {
		try {
			Message msg = Message.obtain();
			msg.arg1 = arg;
			JSONObject requestBody = new JSONObject();
			requestBody.put("upk", UserManager.getUserId());
			requestBody.put("deviceType", "1");
			requestBody.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			requestBody.put("token", UserManager.getUserToken());
			requestBody.put("issue", max);
			requestBody.put("tag", TAG_VALUE);
			requestBody.put("time", time);
			JSONObject rspJson = HttpClient.request(ApiUrls.getCheckOtherContentUrl(), "POST", requestBody);
			String ret_code = JsonParseUtils.optString(rspJson, "code", "-1");
			if (!"200".equals(ret_code)) {
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				uiHandler.sendMessage(msg);
				return;
			}
			// "ret" holds JSON as a string; if it is absent, "{}" leaves state at "0", so no
			// message is sent.
			String result = JsonParseUtils.optString(rspJson, "ret", "{}");
			JSONObject json = new JSONObject(result);

			GroupInfo group = new GroupInfo();
			group.title = CHANNEL_ID;

			String state = JsonParseUtils.optString(json, "state", "0");
			if ("-1".equals(state)) {
				msg.what = 119;
				msg.obj = JsonParseUtils.optString(json, "rspMsg", getString(R.string.login_code_error));
				uiHandler.sendMessage(msg);
				return;
			}
			if (state.equals("1")) {
				// State "1" with a null result still sends 98, carrying a GroupInfo that has only
				// its title set.
				if (!json.isNull("result")) {
					JSONObject issueJson = json.getJSONObject("result");
					if (!issueJson.isNull("state"))
						group.dateText = issueJson.getString("state");
					if (!issueJson.isNull("newest_issue"))
						group.statusText = issueJson.getString("newest_issue");
					if (!issueJson.isNull("numbers")) {
						group.entries = new ArrayList<>();
						JSONArray numbers = issueJson.getJSONArray("numbers");
						// Each element needs issue, num and countryIssue; one missing key throws,
						// and the whole group is dropped in favour of 99.
						for (int k = 0; k < numbers.length(); ++k) {
							JSONObject numberJson = numbers.getJSONObject(k);
							LabelInfo info = new LabelInfo();
							info.name = numberJson.getString("issue");
							info.value = numberJson.getString("num");
							info.desc = numberJson.getString("countryIssue");
							group.entries.add(info);
						}
					}
					if (!issueJson.isNull("newest_version"))
						group.note =  issueJson.getString("newest_version");
				}
				msg.what = 98;
				msg.obj = group;
				uiHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uiHandler.sendEmptyMessage(99);
		}
	}

	/**
	 * Refresh passes 5 and 6 and load-more passes 8 and 6. A state other than "1" or "-1" still
	 * sends successCode, but with a null obj, which both handlers treat as "finish without data".
	 */
	private void requestPosts(String maxIss, String maxTime, int successCode, int errorCode) {
		try {
			Message msg = Message.obtain();
			JSONObject requestBody = new JSONObject();
			requestBody.put("upk", UserManager.getUserId());
			requestBody.put("deviceType", "1");
			requestBody.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
			requestBody.put("token", UserManager.getUserToken());
			requestBody.put("tag", TAG_VALUE);
			requestBody.put("issue", maxIss);
			requestBody.put("time", maxTime);

			JSONObject         rspJson  = HttpClient.request(ApiUrls.getOtherContentListUrl(), "POST", requestBody);
			String ret_code = JsonParseUtils.optString(rspJson, "code", "-1");
			if (!"200".equals(ret_code)) {
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				uiHandler.sendMessage(msg);
				return;
			}
			String result = JsonParseUtils.optString(rspJson, "ret", "{}");
			JSONObject json = new JSONObject(result);

			String state = JsonParseUtils.optString(json, "state", "0");
			if ("-1".equals(state)) {
				msg.what = 118;
				msg.obj = JsonParseUtils.optString(json, "rspMsg", getString(R.string.login_code_error));
				uiHandler.sendMessage(msg);
				return;
			}
			HomeData2 data = (state.equals("1") ? new HomeData2(json) : null);
			msg.what = successCode;
			msg.obj = data;
			// Gives 3, which case 5 passes to scrollToTop.
			msg.arg1 = Integer.parseInt(CHANNEL_ID);
			uiHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			uiHandler.sendEmptyMessage(errorCode);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// arg1 = 2 when the channel was last viewed more than 30 minutes ago
		long sinceLastView = System.currentTimeMillis() - AppPrefs.getCircleLastViewTime();
		// arg1 2 makes case 98 reload the posts unconditionally. Otherwise arg1 stays 0, and 98
		// reloads only when the list is empty or the issue changed.
		if(sinceLastView > REFRESH_INTERVAL_MS) {
			Message msg = Message.obtain();
			msg.arg1 = 2;
			msg.what = 97;
			uiHandler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.what = 97;
			uiHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onPageChanged(final int position) {
		// A second call while a fetch runs is ignored. requestIssueInfo catches its exceptions, so
		// a failed fetch still clears the flag.
		if (!infoLoading) {
			infoLoading = true;
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					// Sends the issue and time that case 5 saved when the newest issue was last
					// shown.
					String max = AppPrefs.loadCircleTagMaxIssue(CHANNEL_ID);
					String maxTime = AppPrefs.loadCircleTagMaxTime(CHANNEL_ID);
					requestIssueInfo(max, maxTime, position);

					infoLoading = false;
				}
			});
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		rootView = view;

		// The adapter gets the handler so that item events can post to it.
		postAdapter = new ChannelAdapter(getActivity(), (ViewGroup) rootView, uiHandler);
		postAdapter.setItemTagClickListener(itemTagClickListener);
		MRefreshListView2 refreshList = (MRefreshListView2) view.findViewById(R.id.refreshList);
		bindRefreshListView(refreshList);
		ListView listView = refreshList.getListView();
		listView.setAdapter(postAdapter);
		listView.setEmptyView(view.findViewById(R.id.empty_view));

		refreshList.setOnRefreshLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
				// Load-more needs a login; without one, finishLoadMore(false) stops the footer
				// spinner.
				if(!UserManager.isLoggedIn()) {
					showLoginDialog();
					finishLoadMore(false);
					return;
				}
				uiHandler.sendEmptyMessage(7);
			}
			@Override
			public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
				// Falls back to sendIssueMessage when the base class's newest-issue reload does
				// not start.
				if(!reloadNewestIfUpdated())
					sendIssueMessage();
			}
		});
	}

	@Override
	protected void loadMorePosts(final String issue) {
		// The flag is shared with refreshPosts, so a load-more and a reload never run at the same
		// time.
		if (!postsLoading) {
			postsLoading = true;
			// An empty list pages from "0"; otherwise the adapter's last post time serves as the
			// cursor.
			final String time = (postAdapter.items.size() == 0 ? "0" : postAdapter.getLastTime());
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					requestPosts(issue, time, 8, 6);
					postsLoading = false;
				}
			});
		}
	}

	@Override
	protected void refreshPosts(final String newIssue) {
		if (!postsLoading) {
			postsLoading = true;
			ThreadPoolUtils.execute(new Runnable() {@Override public void run() {
				// Time "0" loads the issue from the start, unlike loadMorePosts, which continues
				// after the last post.
				requestPosts(newIssue, "0", 5, 6);
				postsLoading = false;
			}});
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler must exist before onViewCreated and onResume post to it.
		uiHandler = new LaomujiHandler(this);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_channel_lmj, container, false);
	}

	View rootView;
	String channelName;

	/**
	 * Turns each message code into one step of the refresh and load-more flows; the codes it does
	 * not handle go to the base handler.
	 */
	static class LaomujiHandler extends ChannelBaseFragment.UiHandler {
		protected LaomujiHandler(ChannelBaseFragment fragment) {
			super(fragment);
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			ChannelBaseFragment fragment = this.fragmentRef.get();
			// Messages that arrive after the fragment reference is cleared are dropped.
			if (fragment == null) return;

			switch (msg.what) {
				case 4: {
					// If a post request is already running, refreshPosts does nothing and no 5
					// would close the dialog, so it is not shown.
					if (!((ChannelLaomujiFragment) fragment).postsLoading) {
						LoadingDialogUtils.showProgressDialogById(fragment.getActivity(), R.string.progress_title, R.string.progress_message_dealing);
					}
					// A null obj comes from 98 with arg1 1 or 2, so the newest issue that 98 just
					// saved is used.
					if (msg.obj != null) fragment.issue = (String) msg.obj;
					else fragment.issue = AppPrefs.loadCircleTagNewestIssue(CHANNEL_ID);
					fragment.applyIssue(fragment.issue);
					fragment.refreshPosts(fragment.issue);
				} break;
				case 5: {
					// A failed or empty reload only ends the spinner and dialog.
					if (msg.obj == null) { fragment.finishRefresh(); LoadingDialogUtils.dismissProgressDialog(); break; }
					AppPrefs.setCircleLastViewTime(System.currentTimeMillis());
					HomeData2 data = (HomeData2)msg.obj;
					fragment.reserved = data.currentVersion;
					fragment.postAdapter.setData(data);
					fragment.scrollToTop(msg.arg1);
					// Max issue, max time and the cleared badge are saved only when the shown
					// issue is the newest; with newest "105" and shown issue "104" nothing is
					// saved.
					String newIssue = AppPrefs.loadCircleTagNewestIssue(CHANNEL_ID);
					if (newIssue.equals(fragment.issue)) {
						AppPrefs.saveCircleTagMaxIssue(CHANNEL_ID, fragment.issue);
						if(fragment.postAdapter != null && fragment.postAdapter.items.size() > 0){
							// The first item's time becomes the max time sent by the next
							// issue-info fetch.
							AppPrefs.saveCircleTagMaxTime(CHANNEL_ID, fragment.postAdapter.items.get(0).time);
						}
						fragment.updateTabBadge(false);
					}
					fragment.finishRefresh(); LoadingDialogUtils.dismissProgressDialog();
				} break;
				case 7: {
					if(TextUtils.isEmpty(fragment.issue)) {
						fragment.issue = AppPrefs.loadCircleTagNewestIssue(CHANNEL_ID);
					}
					fragment.loadMorePosts(fragment.issue);
				} break;
				case 8: {
					if (msg.obj != null) {
						HomeData2 data = (HomeData2)msg.obj;
						fragment.postAdapter.appendData(data);
						// An empty page shows the last-data toast and passes true to
						// finishLoadMore, while a null result passes false.
						if (data.posts != null && data.posts.size() != 0) {
							fragment.finishLoadMore(false);
						} else {
							ToastUtils.showToast(fragment.getActivity(), R.string.str_caiyouquan_data_last);
							fragment.finishLoadMore(true);
						}
					} else {
						fragment.finishLoadMore(false);
					}
					// Any load-more answer counts as a view for onResume's interval check.
					AppPrefs.setCircleLastViewTime(System.currentTimeMillis());
				} break;
				case 97: {
					// Goes through onPageChanged, so its infoLoading guard also covers resumes.
					fragment.onPageChanged(msg.arg1);
				} break;
				case 98: {
					if (msg.obj != null) {
						GroupInfo info = (GroupInfo) msg.obj;
						// statusText holds newest_issue, which cases 4 and 7 fall back to.
						AppPrefs.saveCircleTagNewestIssue(CHANNEL_ID, info.statusText);
						fragment.applyChannelInfo(info);
						// arg1 1 or 2: reload the posts of the newest issue
						if (msg.arg1 == 1) {
							fragment.uiHandler.sendEmptyMessage(4); fragment.updateTabBadge(false);
							return;
						} else if (msg.arg1 == 2) {
							fragment.uiHandler.sendEmptyMessage(4); fragment.updateTabBadge(false);
							break;
						}

						// Any dateText other than "0", including a null one, shows the tab
						// badge.
						if (!"0".equals(info.dateText)) {
							fragment.updateTabBadge(true);
						} else {
							fragment.updateTabBadge(false);
						}
						// For arg1 0 from resume, the displayed issue text is reloaded when the
						// list is empty or differs from fragment.issue; with issue "104" and text
						// "105", 4 is sent with "105".
						if (fragment.postAdapter != null && fragment.postAdapter.items.size() == 0) {
							Message message = Message.obtain();
							message.what = 4;
							message.obj = fragment.getIssueText(); fragment.uiHandler.sendMessage(message);
						} else if (!fragment.getIssueText().equals(fragment.issue)) {
							Message message = Message.obtain();
							message.what = 4;
							message.obj = fragment.getIssueText(); fragment.uiHandler.sendMessage(message);
						}
					}
				} break;
				default: {
					// Codes this handler does not handle, such as 118, 119, 99 and 6, go to the
					// base handler.
					super.handleMessage(msg);
					break;
				}
			}
		}
	}
}

/*
 * Shows the user's favourited rule results from the server as a pinned-section list grouped by
 * issue, and deletes them one at a time, by issue, or all at once. Pull gestures, the delayed
 * first load and the detail screen's result all lead to refresh or loadMore. These fetch on a
 * ThreadPoolUtils task and report back to ResultHandler by message code. ResultHandler then feeds
 * FavoriteAdapter, whose groups list shares its per-issue lists with the activity's groupedItems
 * map. Deletes go through sendDeleteRequest, which posts the outcome to the handler and, on
 * success, lets the caller update FavoriteStore.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.components.PinnedSectionListView;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshBase;
import com.drasatro.common.components.stay.pull.lib.PullToRefreshListView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.HexColorUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.SessionCache;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.ChartSection;
import com.drasatro.lottery.bean.OptionItem;
import com.drasatro.lottery.bean.ResultItem;
import com.drasatro.lottery.bean.SubGroup;
import com.drasatro.plw.biz.FavoriteStore;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.event.RegularIssueLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActFavoriteZhinenggui extends BaseActivity {

	/**
	 * Created in onCreate on the UI thread, so every message the worker tasks send is handled
	 * there. Its message codes are the only way loadFavorites and sendDeleteRequest talk to the
	 * screen.
	 */
	ResultHandler handler = null;
	PullToRefreshListView listView = null;
	FavoriteAdapter adapter = null;
	/**
	 * Holds draw numbers per issue. loadFavorites fills it and createGroupView reads it, and both
	 * synchronize on the map. It is never cleared, so an issue with a local row is queried once,
	 * while an issue without a row is queried again on every load.
	 */
	HashMap<String, String> issueResultCache;
	/**
	 * Maps each issue to the same list object held in FavoriteAdapter.groups, so adding to or
	 * removing from a list shows in both places.
	 */
	HashMap<String, ArrayList<ResultItem>> groupedItems;
	/**
	 * Guards refresh and loadMore. It is set on the UI thread and cleared by the worker task when
	 * loadFavorites returns, so a pull made while a load runs is dropped rather than queued.
	 */
	boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actfavoritezhinenggui);
		groupedItems = new HashMap<String, ArrayList<ResultItem>>();
		// The handler must exist before the listeners and the delayed first load below post to it.
		handler = new ResultHandler(this);

		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
		listView = (PullToRefreshListView) findViewById(R.id.lv);
		ListView lv = listView.getRefreshableView();

		// A header pull asks for a fresh first page (code 4) and a footer pull for the next page
		// (code 7). Both go through the handler, so refresh and loadMore run on the UI thread.
		listView.setHeaderOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(4);
			}
		});
		listView.setFooterOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(7);
			}
		});

		issueResultCache = new HashMap<String, String>();
		lv.setAdapter(adapter = new FavoriteAdapter());
		findViewById(R.id.btnMenuRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounce of 800 ms stored in the view's tag. Taps at 1000 and 1500 ms: the
				// second is ignored because 500 is not more than 800, and the tag keeps 1000, so a
				// tap at 1900 passes (900 > 800).
				Long time = (Long) v.getTag(R.id.tag_data_last_time);
				if (time == null || System.currentTimeMillis() - time > 800) {
					v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
					// With nothing listed, an alert says there is no favourite. Otherwise,
					// deleting everything waits for the user to confirm.
					if (adapter.getCount() == 0) {
						DialogUtils.showAlertDialog(ActFavoriteZhinenggui.this, R.string.progress_title, R.string.str_empty_no_favorite_zixuangui, R.string.sure, null);
					} else {
						DialogUtils.showConfirmDialog(ActFavoriteZhinenggui.this, R.string.dialog_tips, R.string.str_zhinenggui_shanchuquanbu, R.string.sure, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteAllFavorites();
							}
						}, R.string.cancel, null);
					}
				}
			}
		});
		// The first load starts 500 ms after creation and is skipped if the activity is already
		// finishing. It shows the progress dialog itself, and refresh shows it again.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					LoadingDialogUtils.showProgressDialogById(ActFavoriteZhinenggui.this, R.string.progress_title, R.string.progress_message_dealing);
					handler.sendEmptyMessage(4);
				}
			}
		}, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.showAdIfExpired(this, "收藏的智能规-ActFavoriteZhinenggui");
	}

	@Override
	protected void onPause() {
		ActivityHelper.saveLastPauseTime(this, "收藏的智能规-ActFavoriteZhinenggui");
		super.onPause();
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive. Once the activity is collected, messages are ignored.
	 */
	static class ResultHandler extends Handler {
		WeakReference<ActFavoriteZhinenggui> activityRef;

		ResultHandler(ActFavoriteZhinenggui act) {
			activityRef = new WeakReference<ActFavoriteZhinenggui>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			ActFavoriteZhinenggui act = activityRef.get();
			if (act == null) return;
			// Codes 4 and 7 start loads, 5 replaces a page and 8 appends one, and 6, 118 and 119
			// are load or request failures. Codes 93 and 94 are delete outcomes. Every load
			// outcome stops the pull animation and closes the progress dialog.
			switch (msg.what) {
				case 4:
					act.refresh();
					break;
				case 7:
					act.loadMore();
					break;
				case 5: {
					ArrayList<ResultItem> data = (ArrayList<ResultItem>) msg.obj;
					// A null list only stops the spinners. Only a replace updates the empty view,
					// so an appended page leaves it as it was.
					if (data != null) {
						act.adapter.replaceItems(data);
						act.adapter.updateEmptyView();
					}
					act.listView.onRefreshComplete();
					LoadingDialogUtils.dismissProgressDialog();
					break;
				}
				case 8: {
					ArrayList<ResultItem> data = (ArrayList<ResultItem>) msg.obj;
					if (data != null) {
						act.adapter.addItems(data);
					}
					act.listView.onRefreshComplete();
					LoadingDialogUtils.dismissProgressDialog();
					break;
				}
				case 6: {
					String msgString = (String) msg.obj;
					// obj is null when loadFavorites caught an exception, so the generic failure
					// text is shown.
					if (!TextUtils.isEmpty(msgString)) {
						ToastUtils.showToast(act, msgString);
					} else {
						ToastUtils.showToast(act, R.string.request_failed);
					}
					act.listView.onRefreshComplete();
					LoadingDialogUtils.dismissProgressDialog();
					break;
				}
				case 118: {// 参数错误
					act.listView.onRefreshComplete();
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(act, (String) msg.obj);
					break;
				}
				case 119: {// token过期
					act.listView.onRefreshComplete();
					LoadingDialogUtils.dismissProgressDialog();
					// The whole Message is passed on, with rspMsg or the login-error text in obj.
					UserManager.logoutWithMessage(act, msg);
					break;
				}
				case 93: {// 删除成功
					// arg1 tells the adapter which kind of delete ran, and obj carries the issue
					// or ids; see sendDeleteRequest.
					act.adapter.handleDeleteResult(msg);
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(act, R.string.str_zhinenggui_delete_success);
					break;
				}
				case 94: {// 删除失败
					String msgString = (String) msg.obj;
					if (!TextUtils.isEmpty(msgString)) {
						ToastUtils.showToast(act, msgString);
					} else {
						ToastUtils.showToast(act, R.string.str_zhinenggui_delete_fail);
					}
					LoadingDialogUtils.dismissProgressDialog();
					break;
				}
			}
		}
	}

	/**
	 * Shared by the three delete methods, so only one delete request runs at a time. A delete
	 * confirmed while another is pending is dropped without feedback.
	 */
	private boolean dealing = false;

	/**
	 * Posts the delete, then reports by message: 119 for state -1, 93 for state 1, 94 for any
	 * other state or an exception, and 118 for a non-200 code. Returns true only for state 1,
	 * which callers use to decide whether to update FavoriteStore.
	 */
	private boolean sendDeleteRequest(String clear, String issue, String ids) {
		try {
			JSONObject reqInfo = new JSONObject();
			reqInfo.put("upk", UserManager.getUserId());
			reqInfo.put("deviceType", "1");
			reqInfo.put("deviceId", DeviceUtils.getDeviceId(this));
			reqInfo.put("token", UserManager.getUserToken());
			reqInfo.put("clear", clear);
			reqInfo.put("issue", issue);
			reqInfo.put("ids", ids);
			JSONObject jsonObject = HttpClient.request(ApiUrls.getDelFavoriteUrl(), "POST", reqInfo);
			String retCode = JsonParseUtils.optString(jsonObject, "code", "-1");
			if ("200".equals(retCode)) {
				JSONObject retObject = new JSONObject(JsonParseUtils.optString(jsonObject, "ret", "{}"));
				String state = JsonParseUtils.optString(retObject, "state", "0");
				if ("-1".equals(state)) {
					String msg = JsonParseUtils.optString(retObject, "rspMsg", getString(R.string.login_code_error));
					Message message = Message.obtain();
					message.what = 119;
					message.obj = msg;
					handler.sendMessage(message);
				} else if ("1".equals(state)) {
					Message message = Message.obtain();
					message.what = 93;
					// arg1 encodes the kind of delete from the arguments. clear "1" gives 1.
					// Otherwise a non-"0" issue gives 2 with the issue as obj, else 3 with ids as
					// obj. For example, deleteRegularFavorite passes issue "0" and a regularId,
					// giving arg1 3 with that regularId as obj.
					if ("1".equals(clear)) {
						message.arg1 = 1;
					} else {
						if (!"0".equals(issue)) {
							message.arg1 = 2;
							message.obj = issue;
						} else {
							message.arg1 = 3;
							message.obj = ids;
						}
					}
					handler.sendMessage(message);
					return true;
				} else {
					String msg = JsonParseUtils.optString(retObject, "rspMsg", "");
					Message message = Message.obtain();
					message.what = 94;
					message.obj = msg;
					handler.sendMessage(message);
				}
			} else {
				Message message = Message.obtain();
				message.what = 118;
				message.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Sent as an empty message, so obj is null and the handler shows the default
			// delete-failure text.
			handler.sendEmptyMessage(94);
		}
		return false;
	}
	/**
	 * Sends clear "1", which sendDeleteRequest maps to arg1 1, so the adapter is emptied on
	 * success.
	 */
	private void deleteAllFavorites() {
		if (!dealing) {
			dealing = true;
			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					boolean success = sendDeleteRequest("1", "0", "");
					if (success) {
						// FavoriteStore changes only after the handler message has been sent, so
						// the list can update before the store does.
						FavoriteStore.clearAllFavorites();
					}
					// Reset after every outcome, because sendDeleteRequest catches its own
					// exceptions.
					dealing = false;
				}
			});
		}
	}

	private void deleteIssueFavorites(final String issue) {
		if (!dealing) {
			dealing = true;
			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					// ids "0" with a real issue selects arg1 2, so the adapter drops that issue's
					// whole group.
					boolean success = sendDeleteRequest("0", issue, "0");
					if (success) {
						FavoriteStore.removeCountryFavorites(issue);
					}
					dealing = false;
				}
			});
		}
	}

	private void deleteRegularFavorite(final String issue, final String regularId, final String id) {
		if (!dealing) {
			dealing = true;
			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					// The server gets the regularId, but FavoriteStore is updated with the result
					// id, matching the key set in loadFavorites.
					boolean success = sendDeleteRequest("0", "0", regularId);
					if (success) {
						FavoriteStore.setFavorite(issue, id, false);
					}
					dealing = false;
				}
			});
		}
	}

	/**
	 * start is sent as the server "count" offset, and what selects the success message: 5 replaces
	 * the list and 8 appends to it. Each entry is parsed into a ResultItem and draw numbers for
	 * new issues are cached from the local database. The list is then posted and its issues are
	 * saved through RegularIssueLoader.
	 */
	public void loadFavorites(String start, int what) {
		try {
			JSONObject reqInfo = new JSONObject();
			reqInfo.put("upk", UserManager.getUserId());
			reqInfo.put("deviceType", "1");
			reqInfo.put("deviceId", DeviceUtils.getDeviceId(this));
			reqInfo.put("token", UserManager.getUserToken());
			reqInfo.put("count", start);
			JSONObject jsonObject = HttpClient.request(ApiUrls.getFavoriteListUrl(), "POST", reqInfo);
			String retCode = JsonParseUtils.optString(jsonObject, "code", "-1");
			if ("200".equals(retCode)) {
				JSONObject retObject = new JSONObject(JsonParseUtils.optString(jsonObject, "ret", "{}"));
				String state = JsonParseUtils.optString(retObject, "state", "0");
				if ("-1".equals(state)) {
					String msg = JsonParseUtils.optString(retObject, "rspMsg", getString(R.string.login_code_error));
					Message message = Message.obtain();
					message.what = 119;
					message.obj = msg;
					handler.sendMessage(message);
				} else if ("1".equals(state)) {
					ArrayList<ResultItem> items = new ArrayList<ResultItem>();
					JSONArray dataArray = retObject.getJSONArray("data");
					int len = dataArray.length();
					for (int i = 0; i < len; i++) {
						ResultItem item = new ResultItem();
						JSONObject obj = dataArray.getJSONObject(i);
						// upk is added before the JSON is stored as rawJson, so the kept copy
						// carries the user id.
						obj.put("upk", UserManager.getUserId());
						item.rawJson = obj.toString();
						String regularId = JsonParseUtils.optString(obj, "regularId", "0");
						String issue = JsonParseUtils.optString(obj, "issue", "");
						String countryIssue = JsonParseUtils.optString(obj, "countryIssue", "");
						String name = JsonParseUtils.optString(obj, "name", "");
						String groupType = JsonParseUtils.optString(obj, "type", "");
						String descType = JsonParseUtils.optString(obj, "descType", "");
						String result = JsonParseUtils.optString(obj, "result", "");
						String hit = JsonParseUtils.optString(obj, "hit", "2");
						String memberIds = JsonParseUtils.optString(obj, "member", "0");
						String comment = JsonParseUtils.optString(obj, "comment", "");
						String color = JsonParseUtils.optString(obj, "colorType", "000000");
						String quShi = JsonParseUtils.optString(obj, "listComment", "");
						String order = JsonParseUtils.optString(obj, "order", "");
						String regularName = JsonParseUtils.optString(obj, "regularName", "");
						String position = JsonParseUtils.optString(obj, "position", "");
						String catalog = JsonParseUtils.optString(obj, "catalog", "");
						String repeatCount = JsonParseUtils.optString(obj, "repeatCount", "");
						String regularType = JsonParseUtils.optString(obj, "regularType", "");
						String duiShu = JsonParseUtils.optString(obj, "valueDuishu", "");
						String qihao = JsonParseUtils.optString(obj, "regularIssues", "");
						String jiange = JsonParseUtils.optString(obj, "regularInterval", "");
						String bit = JsonParseUtils.optString(obj, "bits", "");
						String hezhi = JsonParseUtils.optString(obj, "hezhi", "");
						String firstCombo = JsonParseUtils.optString(obj, "firstCombo", "");
						String secondCombo = JsonParseUtils.optString(obj, "secondCombo", "");
						String duiYing = JsonParseUtils.optString(obj, "duiYing", "");
						String id = JsonParseUtils.optString(obj, "id", "");

						item.regularId = regularId;
						item.id = id;
						// FavoriteStore keys a favourite by the rule result id, as RegularIssueLoader stores it.
						item.favoriteKey = id;
						item.title = name;
						// The title shown in the list is built from order and result; for example,
						// order 3 and result 12 fill the two slots of this format.
						item.title = "【" + order + "】 " + "结果：" + result;
						item.type = groupType;
						item.result = result;
						item.hit = hit;
						item.member = memberIds;
						item.comment = comment;
						item.descType = descType;
						// colorType is a hex string, defaulting to 000000, that HexColorUtils
						// parses into the stored color.
						item.color = HexColorUtils.parseHexColor(color);
						item.listComment = quShi;
						item.order = order;
						item.regularName = regularName;
						item.issue = issue;
						item.countryIssue = countryIssue;

						item.position = position;
						item.regularCatalog = catalog;
						item.repeatCount = repeatCount;
						item.regularType = regularType;
						item.valueDuishu = duiShu;
						item.regularIssues = qihao;
						item.regularInterval = jiange;
						item.bits = bit;
						item.hezhi = hezhi;
						item.firstCombo = firstCombo;
						item.secondCombo = secondCombo;
						item.duiYing = duiYing;

						if (!TextUtils.isEmpty(item.comment)) {
							// Turns literal backslash-n pairs sent by the server into real line
							// breaks.
							item.comment = item.comment.replace("\\n", "\n");
						}
						JSONArray chartArray = null;
						item.regularList = null;
						// isNull is true for a missing key and for JSON null alike, so either
						// leaves regularList null rather than empty.
						if (!obj.isNull("regular"))
							chartArray = obj.getJSONArray("regular");
						if (chartArray != null) {
							item.regularList = new ArrayList<ChartSection>();
							int chartLen = chartArray.length();
							for (int j = 0; j < chartLen; j++) {
								ChartSection section = new ChartSection();
								JSONObject chartObject = chartArray.getJSONObject(j);
								// Each chart section reuses ChartSection fields: regionstyle goes
								// into title, linestyle into subtitle and the parsed color into
								// count.
								String regionStyle = JsonParseUtils.optString(chartObject, "regionstyle", "0");
								String lineStyle = JsonParseUtils.optString(chartObject, "linestyle", "0");
								String c = JsonParseUtils.optString(chartObject, "color", "FFFFFF");
								section.title = regionStyle;
								section.subtitle = lineStyle;
								section.count = HexColorUtils.parseHexColor(c);
								section.items = null;
								JSONArray choice = null;
								if (!chartObject.isNull("numberlist"))
									choice = chartObject.getJSONArray("numberlist");
								if (choice != null) {
									section.items = new ArrayList<OptionItem>();
									int choiceLen = choice.length();
									for (int k = 0; k < choiceLen; k++) {
										JSONObject choiceObject = choice.getJSONObject(k);
										if (choiceObject != null) {
											OptionItem numberItem = new OptionItem();
											// Number entries map issue to id, index to name
											// (default "-1") and circlestyle to value.
											String numberIssue = JsonParseUtils.optString(choiceObject, "issue", "");
											String index = JsonParseUtils.optString(choiceObject, "index", "-1");
											String style = JsonParseUtils.optString(choiceObject, "circlestyle", "0");
											numberItem.id = numberIssue;
											numberItem.name = index;
											numberItem.value = style;
											section.items.add(numberItem);
										}
									}
								}
								item.regularList.add(section);
							}
						}
						items.add(item);
					}
					for (ResultItem resultItem : items) {
						String issue = resultItem.issue;
						// Issues that are empty or already cached skip the query. An issue with no
						// local row is queried again for each item that shares it.
						if (!TextUtils.isEmpty(issue) && !issueResultCache.containsKey(issue)) {
							Cursor cursor = SqliteManager.getInstance().query(getString(R.string.query_jiangbiao_5), new String[]{issue});
							// an issue not drawn yet has no row
							if (cursor != null && cursor.moveToFirst()) {
								String n1 = cursor.getString(cursor.getColumnIndex("one"));
								String n2 = cursor.getString(cursor.getColumnIndex("two"));
								String n3 = cursor.getString(cursor.getColumnIndex("three"));
								String n4 = cursor.getString(cursor.getColumnIndex("four"));
								String n5 = cursor.getString(cursor.getColumnIndex("five"));
								synchronized (issueResultCache) {
									// The five columns are joined as strings, so 1, 2, 3, 4 and 5
									// become "12345", which is shown in the group header.
									issueResultCache.put(issue, (n1 + n2 + n3 + n4 + n5));
								}
							}
							if (cursor != null) {
								cursor.close();
							}
						}
					}
					// Posted before saveIssues, so the list can update while its issues are still
					// being saved.
					Message message = Message.obtain();
					message.obj = items;
					message.what = what;
					handler.sendMessage(message);
					RegularIssueLoader loader = new RegularIssueLoader();
					loader.saveIssues(items);
				} else {
					String msg = JsonParseUtils.optString(retObject, "rspMsg", "");
					Message message = Message.obtain();
					message.what = 6;
					message.obj = msg;
					handler.sendMessage(message);
				}
			} else {
				Message message = Message.obtain();
				message.what = 118;
				message.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or network exception becomes code 6 with no text.
			handler.sendEmptyMessage(6);
		}
	}
	/**
	 * Always asks for offset 0 and replaces the whole list through message 5.
	 */
	public void refresh() {
		if (!loading) {
			loading = true;
			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					loadFavorites("" + 0, 5);
					// Cleared only after loadFavorites returns, and loadFavorites catches its own
					// exceptions.
					loading = false;
				}
			});
		}
	}
	public void loadMore() {
		if (!loading) {
			loading = true;
			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
			// The offset counts items only, not headers, so groups of 2 and 3 items send "5". It
			// is read on the UI thread before the task starts.
			final int start = adapter.getItemTotal();
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					loadFavorites("" + start, 8);
					loading = false;
				}
			});
		}
	}

	/**
	 * Flattens groups into rows. Each group gives one header row, which shows its first item's
	 * issue, followed by one row per item.
	 */
	class FavoriteAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		private int TYPE_GROUP = 0;
		private int TYPE_ITEM = 1;
		ArrayList<ArrayList<ResultItem>> groups = new ArrayList<ArrayList<ResultItem>>();
		LayoutInflater inflater;

		public FavoriteAdapter() {
			inflater = LayoutInflater.from(ActFavoriteZhinenggui.this);
		}

		/**
		 * An empty list shows the empty view and turns pulling off, so pull gestures cannot start
		 * loads while it is empty.
		 */
		private void updateEmptyView() {
			if (groups.isEmpty()) {
				findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
				listView.setPullToRefreshEnabled(false);
			} else {
				findViewById(R.id.empty_view).setVisibility(View.GONE);
				listView.setPullToRefreshEnabled(true);
			}
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only header rows stay pinned.
			return viewType == TYPE_GROUP;
		}

		@Override
		public int getCount() {
			// Rows are groups plus items, so groups of 2 and 3 items give 7 rows.
			int count = 0;
			if (groups != null && groups.size() != 0) {
				for (ArrayList<ResultItem> group : groups) {
					count++;
					count += group.size();
				}
			}
			return count;
		}

		@Override
		public ResultItem getItem(int position) {
			// Walks the groups, subtracting size + 1 for each. With groups of 2 and 3, position 0
			// is group 0's header and returns its first item, position 2 returns group 0's second
			// item, and position 3 becomes 0 and returns group 1's header item. Positions past the
			// end return null.
			for (ArrayList<ResultItem> group : groups) {
				if (position <= group.size()) {
					if (position == 0) {
						return group.get(0);
					} else {
						return group.get(position - 1);
					}
				} else {
					position = position - group.size() - 1;
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Uses the same walk as getItem. Out-of-range positions fall back to TYPE_GROUP.
			for (ArrayList<ResultItem> group : groups) {
				if (position <= group.size()) {
					if (position == 0) {
						return TYPE_GROUP;
					} else {
						return TYPE_ITEM;
					}
				} else {
					position = position - group.size() - 1;
				}
			}
			return TYPE_GROUP;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Each call inflates a new row for its type; convertView is not reused.
			int type = getItemViewType(position);
			if (TYPE_GROUP == type) {
				view = createGroupView(position, parent);
			} else {
				view = createItemView(position, parent);
			}
			return view;
		}

		/**
		 * Counts items only; loadMore sends this as the server offset.
		 */
		public int getItemTotal() {
			int total = 0;
			for (int i = 0; i < groups.size(); i++) {
				total += groups.get(i).size();
			}
			return total;
		}

		/**
		 * Uses the same walk as getItem and returns the group that owns a header or item row. The
		 * detail screen receives this group as its list.
		 */
		public ArrayList<ResultItem> getGroupAt(int position) {
			for (ArrayList<ResultItem> group : groups) {
				if (position <= group.size()) {
					return group;
				}
				position = position - group.size() - 1;
			}
			return null;
		}

		/**
		 * Rebuilds groups in first-seen issue order. Items of the same issue join one list even
		 * when they are not next to each other in newItems.
		 */
		private void replaceItems(ArrayList<ResultItem> newItems) {
			groups.clear();
			groupedItems.clear();
			for (ResultItem item : newItems) {
				ArrayList<ResultItem> g = groupedItems.get(item.issue);
				if (g == null) {
					g = new ArrayList<ResultItem>();
					groups.add(g);
					groupedItems.put(item.issue, g);
				}
				g.add(item);
			}
			notifyDataSetChanged();
		}

		/**
		 * Appends without clearing, so an item for an issue already listed joins that earlier
		 * group instead of getting a new header.
		 */
		private void addItems(ArrayList<ResultItem> newItems) {
			for (ResultItem item : newItems) {
				ArrayList<ResultItem> g = groupedItems.get(item.issue);
				if (g == null) {
					g = new ArrayList<ResultItem>();
					groups.add(g);
					groupedItems.put(item.issue, g);
				}
				g.add(item);
			}
			notifyDataSetChanged();
		}

		/**
		 * arg1 1 empties everything, 2 drops one issue's group, and 3 drops items by regularId.
		 * The empty view is updated afterwards in every case.
		 */
		public void handleDeleteResult(Message message) {
			if (message.arg1 == 1) {
				adapter.replaceItems(new ArrayList<ResultItem>());
			} else if (message.arg1 == 2) {//期
				String issue = (String) message.obj;
				for (int i = groups.size() - 1; i >= 0; i--) {
					ArrayList<ResultItem> group = groups.get(i);
					// Scans from the end and removes only the first matching group, which is
					// enough because replaceItems and addItems keep one group per issue.
					if (group.size() > 0 && issue.equals(group.get(0).issue)) {
						groups.remove(i);
						break;
					}
				}
				groupedItems.remove(issue);
				notifyDataSetChanged();
			} else if (message.arg1 == 3) {//单条
				String id = (String) message.obj;
				for (int i = groups.size() - 1; i >= 0; i--) {
					ArrayList<ResultItem> group = groups.get(i);
					for (int j = group.size() - 1; j >= 0; j--) {
						// Matches regularId, the value sendDeleteRequest put in obj as ids. Every
						// item with that id is removed, in any group.
						if (id.equals(group.get(j).regularId)) {
							group.remove(j);
						}
					}
					if (group.size() == 0) {
						groups.remove(i);
					}
				}
				// Groups share their lists with groupedItems, so lists emptied above are already
				// empty in the map and their keys are swept out here.
				Iterator<String> iterator = groupedItems.keySet().iterator();
				while (iterator.hasNext()) {
					String issue = iterator.next();
					ArrayList<ResultItem> group = groupedItems.get(issue);
					if (group == null || group.isEmpty()) {
						iterator.remove();
					}
				}
				notifyDataSetChanged();
			}
			updateEmptyView();
		}

		private View createItemView(int position, ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.actfavoritezhinenggui_item_content, parent, false);
			TextView tvSort = (TextView) convertView.findViewById(R.id.sort);
			TextView tvPos = (TextView) convertView.findViewById(R.id.tvPos);
			TextView tvCatelog = (TextView) convertView.findViewById(R.id.tvCatelog);
			TextView tvResult = (TextView) convertView.findViewById(R.id.tvResult);
			TextView tvRepeatTime = (TextView) convertView.findViewById(R.id.tvRepeatTime);
			TextView tvQuShi = (TextView) convertView.findViewById(R.id.tvQushi);
			View actionView = convertView.findViewById(R.id.actionTag);

			// The row and its delete action both carry the item as tag. The row also carries its
			// group under tag_data_first for itemClickListener.
			ResultItem item = getItem(position);
			tvSort.setText(item.order);
			tvPos.setText(getString(R.string.format_zixuangui_result_pos, item.position));
			tvCatelog.setText(getString(R.string.format_zixuangui_result_catelog, item.regularName));

			tvResult.setText(getString(R.string.format_zixuangui_result_result, item.result));
			tvRepeatTime.setText(getString(R.string.format_zixuangui_result_repeatTime, item.repeatCount));
			tvQuShi.setText(getString(R.string.format_zixuangui_result_zoushi, item.listComment));
			actionView.setTag(item);
			actionView.setOnClickListener(deleteItemClickListener);
			convertView.setTag(item);
			convertView.setTag(R.id.tag_data_first, getGroupAt(position));
			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}

		public View createGroupView(int position, ViewGroup parent) {
			View convertView = inflater.inflate(R.layout.actfavoritezhinenggui_item_group, parent, false);
			TextView issue = (TextView) convertView.findViewById(R.id.issue);
			TextView num = (TextView) convertView.findViewById(R.id.num);
			ResultItem item = getItem(position);
			if (item != null) {
				// The header shows countryIssue and the cached draw numbers, or the pending-draw
				// text when the issue has no local row yet.
				issue.setText(getString(R.string.format_issue, item.countryIssue));
				String result;
				synchronized (issueResultCache) {
					result = issueResultCache.get(item.issue);
				}
				if (TextUtils.isEmpty(result)) {
					num.setText(getString(R.string.str_daikaijiang));
				} else {
					num.setText(result);
				}
			} else {
				issue.setText("");
				num.setText("");
			}
			// The delete button carries the header's item, so the dialog can name countryIssue and
			// delete by issue.
			convertView.findViewById(R.id.btn_delete).setTag(item);
			convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final ResultItem item = (ResultItem) v.getTag();
					DialogUtils.showMessageConfirmDialog(ActFavoriteZhinenggui.this, R.string.dialog_tips, getString(R.string.str_zhinenggui_shanchubenqi, item.countryIssue),
							R.string.sure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteIssueFavorites(item.issue);
								}
							}, R.string.cancel, null);

				}
			});
			return convertView;
		}
	}

	/**
	 * Shared by every item row. The confirmation names countryIssue and order before
	 * deleteRegularFavorite runs.
	 */
	private final View.OnClickListener deleteItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final ResultItem item = (ResultItem) v.getTag();
			DialogUtils.showMessageConfirmDialog(ActFavoriteZhinenggui.this, R.string.dialog_tips, getString(R.string.str_zhinenggui_shanchuyitiao, item.countryIssue, item.order),
					R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteRegularFavorite(item.issue, item.regularId, item.id);
						}
					}, R.string.cancel, null);
		}
	};

	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// index is the last position whose regularId equals the tapped item's, or 0 if none
			// matches. The detail screen opens at that position.
			ArrayList<ResultItem> group = (ArrayList<ResultItem>) v.getTag(R.id.tag_data_first);
			ResultItem item = (ResultItem) v.getTag();
			if (group != null) {
				int index = 0;
				for (int i = 0; i < group.size(); i++) {
					if (group.get(i).regularId.equals(item.regularId)) {
						index = i;
					}
				}
				SubGroup g = new SubGroup();
				g.code = item.issue;
				g.subtitle = item.countryIssue;
				g.children = group;
				// SubGroup carries the issue as code, countryIssue as subtitle and the whole group
				// as children. It is both stored in SessionCache and passed in the bundle.
				g.title = "1";
				SessionCache.setCurrentGroup(g);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", g);
				bundle.putInt("index", index);
				bundle.putString("regularName", item.regularName);
				bundle.putBoolean("find", false);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(ActFavoriteZhinenggui.this, ActZixuanguiDetail.class);
				// Request code 1 is what onActivityResult checks for.
				startActivityForResult(intent, 1);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with changed set to true reloads the first page. A result with no data leaves
		// the list as it is.
		if (requestCode == 1 && data != null) {
			if (data.getBooleanExtra("changed", false)) {
				refresh();
			}
		}
	}


}

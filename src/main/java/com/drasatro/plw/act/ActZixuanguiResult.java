/*
 * Shows a list of ResultItem rows taken from SessionCache, lets the user re-sort them and opens a
 * detail screen for a tapped row. onCreate copies the cached rows into results, then posts the
 * intent's msgID and msgStr to ResultHandler, which sets listMode and copies results into
 * ResultAdapter. For code 110 the handler also shows a dialog leading to login or the VIP page,
 * but only when the message text is empty. SortMenu is a drop-down PopupWindow whose two entries
 * reorder results in place through sortResults and refresh the adapter. FavoriteTask posts a row's
 * rawJson plus user and device fields to the favorite endpoint and records successes in
 * FavoriteStore and favoritedKeys; getView reads FavoriteStore to mark favorite rows.
 */
package com.drasatro.plw.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.DisplayUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.SessionCache;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.PlayOption;
import com.drasatro.lottery.bean.ResultItem;
import com.drasatro.lottery.bean.SubGroup;
import com.drasatro.plw.biz.FavoriteStore;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.event.RegularIssueLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 自选规查询结果
 */
public class ActZixuanguiResult extends BaseActivity {
	/**
	 * Request codes passed to startActivityForResult by openVipPage and matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 1;
	private static final int REQUEST_VIP = 2;
	PlayOption condition;
	/**
	 * The rows shown on screen. The instance is kept for the activity's life: sortResults clears
	 * and refills it, so any SubGroup that already holds it as children sees the new order.
	 */
	ArrayList<ResultItem> results;
	int maxItems = 10;
	ResultAdapter resultAdapter;
	ResultHandler handler;
	private ListView listView;
	/**
	 * Read from the "msgID" extra and posted to ResultHandler; the value 110 also selects the
	 * footer and explanation-button layout in onCreate.
	 */
	private int msgId;
	private String msgText;
	/**
	 * Keys confirmed as favorite during this screen's life. FavoriteTask checks them first, so a
	 * repeat request for one of these keys is answered locally without a network call.
	 */
	Set<String> favoritedKeys;

	final private int modeOff = 0;
	final private int modeOn = 1;

	int viewMode = modeOn;

	/**
	 * Starts at modeOff and is switched by ResultHandler; getView shows favorite marks only when
	 * this equals modeOn.
	 */
	int listMode = modeOff;
	private SortMenu sortMenu;
	/**
	 * A value of -1 means no sort has been chosen yet. SortMenu sets 0 (repeat count) or 1
	 * (result) and ignores a tap on the entry that is already chosen.
	 */
	private int sortType = -1;
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			@SuppressWarnings("ConstantConditions")
			final Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
			if ((lastTime == null)
					|| (System.currentTimeMillis() - lastTime > 800L)) {
				v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
				ResultItem item = (ResultItem) v
						.getTag(R.id.tag_data_first);
				FavoriteTask task = new FavoriteTask();
				task.execute(item);
				v.setSelected(v.isSelected());
			}
		}
	};
	/**
	 * Debounced: the time of the last accepted tap is stored in the view's tag, and a tap within
	 * 1000 ms of it is ignored. For example, taps at 0, 600 and 1100 ms open the detail screen at
	 * 0 and 1100 only. Ignored taps do not move the stored time.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			@SuppressWarnings("ConstantConditions")
			final Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
			if ((lastTime == null)
					|| (System.currentTimeMillis() - lastTime > 1000L)) {
				v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

				ResultItem resultItem = (ResultItem) v.getTag();
				// The whole results list goes into SessionCache as the group's children. The row's
				// adapter position, stored under tag_data_first by getView, is passed as "index"
				// so the detail screen can locate this row in that list.
				SubGroup group = new SubGroup();
				group.code = resultItem.issue;
				group.subtitle =  resultItem.countryIssue;
				group.children = results;
				group.title = "1" ;
				SessionCache.setCurrentGroup(group);


				Bundle bundle = new Bundle();
				int idx = (int) v.getTag(R.id.tag_data_first);
				bundle.putInt("index", idx);
				bundle.putString("regularName",resultItem.regularName);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(ActZixuanguiResult.this,
						ActZixuanguiDetail.class);

				startActivity(intent);
			}
		}
	};

	private View.OnClickListener vipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openVipPage();
		}
	};

	/**
	 * Copies results into the adapter's own list and redraws. Does nothing if onCreate has not yet
	 * built the adapter.
	 */
	private void refreshAdapter(int viewMode) {
		if (resultAdapter == null) {
			return;
		}
		resultAdapter.replaceItems(results);
	}

	/**
	 * Static, and holds the activity only through a WeakReference, so a queued message does not
	 * keep a finished activity alive; handleMessage returns early once the activity has been
	 * collected.
	 */
	static class ResultHandler extends Handler {
		WeakReference<ActZixuanguiResult> activityRef;

		public ResultHandler(ActZixuanguiResult activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActZixuanguiResult activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Only codes 110 and 5 copy results into the adapter. With any other code the list
			// stays empty until a sort entry is chosen.
			switch (msg.what) {
			case 110:
				// not vip
				activity.listMode = activity.modeOff;
				activity.refreshAdapter(activity.viewMode);
				// With non-empty message text only the list is refreshed and no dialog is shown.
				if (TextUtils.isEmpty((String) msg.obj)) {
					DialogUtils.showDialog(
							activity,
							R.string.dialog_tips,
							R.string.str_zixuangui_to_be_vip3_tips,
                            R.string.dlg_btn_to_be_vip_v3,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface
                                                            dialog, int which) {
									activity.openVipPage();
								}
							}, R.string.str_cuoguo, null);
				}
				break;
			case 5:
				// vip, normal list
				activity.listMode = activity.modeOn;
				activity.refreshAdapter(activity.viewMode);
				break;
			}
		}
	}

	/**
	 * A logged-out user goes to login first. If login succeeds without VIP status,
	 * onActivityResult sends the user on to the VIP page.
	 */
	private void openVipPage() {
		if (!UserManager.isLoggedIn()) {
			Intent intent = new Intent();
			intent.setClass(ActZixuanguiResult.this, ActLogin.class);
			startActivityForResult(intent, REQUEST_LOGIN);
		} else {
			Intent intent = new Intent();
			intent.setClass(ActZixuanguiResult.this, ActVip.class);
			intent.putExtra("targetLevel", "3");
			startActivityForResult(intent, REQUEST_VIP);
		}
	}

	/**
	 * Dismissing first means show() always finds the popup closed, so each tap opens the menu
	 * again rather than toggling it shut.
	 */
	protected void toggleSortMenu() {
		sortMenu.dismiss();
		sortMenu.show();
	}

	/**
	 * Appends the current user id as the upk query parameter to the explanation page address.
	 */
	protected void openExplainPage() {
		Intent intent = new Intent();
		intent.setClass(ActZixuanguiResult.this, ActWebView.class);
		intent.putExtra("url",
				getString(R.string.url_v1_zixuangui_shuoming) + "?upk=" + UserManager.getUserId());
		intent.putExtra("title", getString(R.string.str_zinenggui_shuoming_title));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on. After login, a VIP user closes this screen and any other
		// user is sent to the VIP page; a successful VIP page also closes it. Other results fall
		// through to the superclass.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_LOGIN) {
				if (UserManager.isVip()) {
					ActZixuanguiResult.this.finish();
					return;
				} else {
					openVipPage();
				}
			}
			if (requestCode == REQUEST_VIP) {
				finish();
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actzixuanguilist);
		com.drasatro.plw.biz.NoOpHooks.initActivity(this);
		// The menu is built before results is assigned. Its constructor clicks the sort-by-result
		// entry, but sortResults returns at once on the null list, so that click only sets
		// sortType to 1 and the ticks, without sorting.
		sortMenu = new SortMenu(ActZixuanguiResult.this,
				findViewById(R.id.top_menu_action));

		handler = new ResultHandler(this);
		condition = (PlayOption) getIntent().getSerializableExtra(
				"condition");
		favoritedKeys = new HashSet<>();

		String title = getIntent().getStringExtra("title");
		// The rows come from SessionCache rather than the intent. They are appended to results,
		// which is created here if it is still null.
		ArrayList<ResultItem> res = SessionCache.getCachedList();
		if (results == null) {
			results = new ArrayList<>();
		}
		results.addAll(res);

		msgId = getIntent().getIntExtra("msgID", 0);
		msgText = getIntent().getStringExtra("msgStr");

		TextView menuTitle = (TextView) findViewById(R.id.menu_title);
		menuTitle.setText(title);

		findViewById(R.id.btnMenuLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActZixuanguiResult.this.finish();
					}
				});
		// Uses the same tag-stored debounce as the row listener, with an 800 ms window, before
		// opening the sort menu.
		findViewById(R.id.btnMenuRight).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						@SuppressWarnings("ConstantConditions")
						final Long lastTime = (Long) v
								.getTag(R.id.tag_data_last_time);
						if ((lastTime == null)
								|| (System.currentTimeMillis() - lastTime > 800L)) {
							v.setTag(R.id.tag_data_last_time,
									System.currentTimeMillis());
							toggleSortMenu();

						}
					}
				});

		listView = (ListView) findViewById(R.id.lv);
		resultAdapter = new ResultAdapter();
		// For code 110 the footer and bottom tag are shown and the right button becomes an
		// explanation button. Setting a new click listener replaces the sort-menu listener set
		// above, so in this mode the right button opens the explanation page instead of the sort
		// menu.
		if (msgId == 110) {
			findViewById(R.id.bottom_tag).setVisibility(View.VISIBLE);
			// footer
			LayoutInflater inflater = LayoutInflater.from(this);
			View footerView = inflater.inflate(
					R.layout.actzixuangui_result_not_vip_footer, null);
			footerView.setClickable(false);
			listView.addFooterView(footerView);

			// title_button
			TextView rightButton = (TextView) findViewById(R.id.menu_right);
			rightButton.setText(R.string.str_shuoming);
			Drawable icon = ResourcesCompat.getDrawable(
					getResources(), R.drawable.icon_sm_0, null);
			if (icon != null) {
				// The icon is scaled to 20 dp square. setCompoundDrawables draws with the bounds
				// already set on the drawable, so they must be given explicitly here.
				int size = (int) DisplayUtils.dpToPx(this, 20.0F);
				icon.setBounds(0, 0, size, size);
				rightButton.setCompoundDrawables(null, icon, null, null);
			}
			findViewById(R.id.btnMenuRight).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							@SuppressWarnings("ConstantConditions")
							final Long lastTime = (Long) v
									.getTag(R.id.tag_data_last_time);
							if ((lastTime == null)
									|| (System.currentTimeMillis() - lastTime > 800L)) {
								v.setTag(R.id.tag_data_last_time,
										System.currentTimeMillis());
								openExplainPage();
							}
						}
					});
		} else {
			findViewById(R.id.bottom_tag).setVisibility(View.GONE);
		}

		listView.setAdapter(resultAdapter);

		findViewById(R.id.to_be_vip).setOnClickListener(vipClickListener);

		// The message is queued rather than handled inline, so listMode and the adapter contents
		// are set after onCreate returns.
		Message msg = Message.obtain();
		msg.what = msgId;
		msg.obj = msgText;
		handler.sendMessage(msg);

		// Posts a new RegularIssueLoader event on the default EventBus each time the screen is
		// created.
		EventBus.getDefault().post(
				new RegularIssueLoader());
	}

	@Override
	protected void onPause() {
		ActivityHelper.saveLastPauseTime(this,
				"智能规查询结果-ActZhixuanguiResult");
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		ActivityHelper.showAdIfExpired(this,
				"智能规查询结果-ActZhixuanguiResult");
		// getView reads FavoriteStore on every bind, so redrawing on resume picks up favorite
		// changes made while another screen was showing.
		if (resultAdapter != null) {
			resultAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A drop-down PopupWindow anchored to the top menu action view. It holds two sort entries that
	 * write sortType and call sortResults on the activity's results.
	 */
	class SortMenu {
		protected LayoutInflater inflater;
		protected int unusedOffset;
		protected Context context;
		protected View menuView, anchor;
		protected PopupWindow popup;

		public SortMenu(Context context, View anchor) {
			this.context = context;
			this.anchor = anchor;
			init();
		}

		public void dismiss() {
			if ((popup != null) && (popup.isShowing())) {
				popup.dismiss();
			}
		}

		/**
		 * The entry currently drawn as selected. It is cleared when another entry is chosen, so
		 * only one entry shows as selected.
		 */
		private View selectedItemView;

		public void init() {
			inflater = LayoutInflater.from(this.context);
			menuView = inflater.inflate(R.layout.zixuangui_result_menu,
					null, false);

			View item = menuView.findViewById(R.id.item_sort_repeat_count);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (sortType != 0) {
						menuView.findViewById(R.id.item_sort_repeat_count_tick).setSelected(true);
						menuView.findViewById(R.id.item_sort_result_tick).setSelected(false);
						sortType = 0;
						sortResults(results, sortType);
						if (selectedItemView != null) {
							selectedItemView.setSelected(false);
						}
						view.setSelected(true);
						selectedItemView = view;
					}
					dismiss();
				}
			});
			// Starts as the repeat-count entry; the performClick below moves the selection to the
			// result entry.
			selectedItemView = item;

			item = menuView.findViewById(R.id.item_sort_result);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (sortType != 1) {
						menuView.findViewById(R.id.item_sort_repeat_count_tick).setSelected(false);
						menuView.findViewById(R.id.item_sort_result_tick).setSelected(true);
						sortType = 1;
						sortResults(results, sortType);
						if (selectedItemView != null) {
							selectedItemView.setSelected(false);
						}
						view.setSelected(true);
						selectedItemView = view;
					}
					dismiss();
				}
			});

			// Tapping the menu's own background, outside the entries, closes it.
			menuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

			// Runs the sort-by-result handler once at build time, so that entry starts ticked and
			// sortType starts at 1.
			menuView.findViewById(R.id.item_sort_result).performClick();

			popup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup.setAnimationStyle(android.R.style.Animation_Dialog);
			popup.setOutsideTouchable(true);
			popup.setFocusable(false);
			popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		public boolean isShowing() {
			return popup.isShowing();
		}

		public void show() {
			if (!popup.isShowing()) {
				popup.showAsDropDown(anchor, 0, 0);
				popup.update();
			}
		}
	}

	private ResultComparator resultComparator = new ResultComparator();

	/**
	 * Sorts a copy because list is normally results itself, which is cleared below. The sorted
	 * rows are then written back into the same results instance, the adapter is refilled and the
	 * list scrolls to the top. A sortType other than 0 or 1 leaves the order unchanged but still
	 * refreshes the list.
	 */
	private void sortResults(List<ResultItem> list, int sortType) {
		if (list == null) {
			return;
		}
		List<ResultItem> res = new ArrayList<>();
		res.addAll(list);
		switch (sortType) {
		case 0:
			Collections.sort(res, countComparator);
			break;

		case 1:
			Collections.sort(res, resultComparator);
		}

		results.clear();
		results.addAll(res);
		refreshAdapter(viewMode);
		listView.setSelection(0);
	}

	/**
	 * Orders rows by repeatCount, highest first, then by sortIndex, lowest first. Repeat counts
	 * "5" and "3" give -1, so the 5 row comes first; equal counts with sortIndex "2" and "7" also
	 * give -1. Equal sortIndex values return 1, and any parse failure returns 0.
	 */
	private Comparator countComparator = new Comparator<ResultItem>() {
		@Override
		public int compare(ResultItem left, ResultItem right) {
			try {
				int leftValue = Integer.parseInt(left.repeatCount);
				int rightValue = Integer.parseInt(right.repeatCount);
				if (leftValue > rightValue) {
					return -1;
				}
				if (leftValue < rightValue) {
					return 1;
				}

				int leftSortIndex = Integer.parseInt(left.sortIndex);
				int rightSortIndex = Integer.parseInt(right.sortIndex);
				if (leftSortIndex < rightSortIndex) {
					return -1;
				}
				return 1;

			} catch (Exception e) {
				return 0;
			}
		}
	};

	/**
	 * Orders rows by the first character of result, read as a digit and lowest first, then by
	 * sortIndex, lowest first. Results starting with 3 and with 7 give -1. A non-digit first
	 * character, an empty or null result, or an unparsable sortIndex returns 0.
	 */
	private class ResultComparator implements Comparator<ResultItem> {

		@Override
		public int compare(ResultItem left, ResultItem right) {
			try {
				String leftText = left.result.substring(0, 1);
				String rightText = right.result.substring(0, 1);

				int leftValue = Integer.parseInt(leftText);
				int rightValue = Integer.parseInt(rightText);
				if (leftValue < rightValue) {
					return -1;
				}
				if (leftValue > rightValue) {
					return 1;
				}
				leftText = left.sortIndex;
				rightText = right.sortIndex;
				leftValue = Integer.parseInt(leftText);
				rightValue = Integer.parseInt(rightText);
				if (leftValue < rightValue) {
					return -1;
				}
				return 1;
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * Keeps its own list, separate from results, so a change to results appears on screen only
	 * after replaceItems.
	 */
	class ResultAdapter extends BaseAdapter {
		ArrayList<ResultItem> items;
		LayoutInflater inflater;

		public ResultAdapter() {
			items = new ArrayList<>();
			inflater = LayoutInflater.from(ActZixuanguiResult.this);
		}

		private void replaceItems(List<ResultItem> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public ResultItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, so every field and the favorite mark are set
		 * again on each bind. The row carries its ResultItem as the plain tag and its position
		 * under tag_data_first, which itemClickListener reads. The action icon carries the
		 * ResultItem under tag_data_first.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater
						.inflate(R.layout.actzixuanguilist_item, parent, false);
			}

			TextView sortString = (TextView) view
					.findViewById(R.id.sort);
			TextView positionString = (TextView) view
					.findViewById(R.id.tvPos);
			TextView catelogString = (TextView) view
					.findViewById(R.id.tvCatelog);
			TextView resultString = (TextView) view
					.findViewById(R.id.tvResult);
			TextView repeatTimeString = (TextView) view
					.findViewById(R.id.tvRepeatTime);
			TextView trendString = (TextView) view
					.findViewById(R.id.tvQushi);
			ImageView actionTag = (ImageView) view
					.findViewById(R.id.actionTag);

			ResultItem resultItem = getItem(position);
			sortString.setText(resultItem.sortIndex);
			positionString.setText(getString(R.string.format_zixuangui_result_pos,
					resultItem.position));
			catelogString.setText(getString(R.string.format_zixuangui_result_catelog,
					resultItem.regularName));
			resultString.setText(getString(R.string.format_zixuangui_result_result,
					resultItem.result));
			repeatTimeString.setText(getString(R.string.format_zixuangui_result_repeatTime,
					resultItem.repeatCount));
			trendString.setText(resultItem.listComment);

			actionTag.setTag(R.id.tag_data_first, resultItem);
			// Hidden by default so that a recycled row does not keep the mark of the row it last
			// showed.
			actionTag.setVisibility(View.INVISIBLE);

			view.setTag(resultItem);
			view.setTag(R.id.tag_data_first, position);
			// Both modes attach the same tap listener. Only modeOn shows the favorite mark, and
			// only for rows with non-empty rawJson when a condition was passed in.
			if (modeOn == listMode) {
				view.setOnClickListener(itemClickListener);
				if (!TextUtils.isEmpty(resultItem.rawJson)
						&& condition != null) {
					if(FavoriteStore.isFavorite(resultItem.favoriteKey)){
						actionTag.setImageResource(R.drawable.action_tag_1);
						actionTag.setVisibility(View.VISIBLE);
					}
				}
			} else if (modeOff == listMode) {
				view.setOnClickListener(itemClickListener);
			}

			return view;
		}
	}

	/**
	 * Shows a progress dialog, sends the favorite request off the main thread and handles the
	 * reply on the main thread. item is set in doInBackground and read in onPostExecute.
	 */
	class FavoriteTask extends
			AsyncTask<ResultItem, Void, String> {
		ResultItem item;

		@Override
		protected String doInBackground(ResultItem... params) {
			String response = null;
			try {
				item = params[0];
				String favoriteKey = item.favoriteKey;
				Set<String> existings = favoritedKeys;
				// A key already known as favorite, either in favoritedKeys or in FavoriteStore,
				// gets a local reply of state "1", so onPostExecute follows the success path
				// without sending any request.
				if ((existings != null) && (existings.contains(favoriteKey))) {
					JSONObject json = new JSONObject();
					json.put("state", "1");
					response = json.toString();
					return response;
				}
				if (FavoriteStore.isFavorite(favoriteKey)) {
					JSONObject json = new JSONObject();
					json.put("state", "1");
					response = json.toString();
					return response;
				}

				// The request body is the row's rawJson with the user id, an MD5 tag, device type
				// "1", the device id and the token added. Any failure, including unparsable
				// rawJson or a failed request, yields null, which onPostExecute reports as a
				// failed favorite.
				JSONObject json = new JSONObject(item.rawJson);
				json.put("desTag",
						Md5Utils.getMd5String(UserManager.getUserId()
								+ Md5Utils.buildLookupString()));
				json.put("upk", UserManager.getUserId());
				json.put("deviceType", "1");
				json.put("deviceId", DeviceUtils.getDeviceId(ActZixuanguiResult.this));
				json.put("token", UserManager.getUserToken());

				response = HttpClient.request(
						ApiUrls.getSetFavoriteUrl(), "POST",json.toString());
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
			return response;
		}

		@Override
        protected void onPostExecute(String response) {
			try {
				if (!TextUtils.isEmpty(response)) {
					JSONObject json = new JSONObject(response);
					// A missing state reads as "0", the failure case. States -1, 0, 1 and 2 are
					// handled; any other state shows nothing.
					String state = JsonParseUtils.optString(json, "state", "0");
					String rspMsg = JsonParseUtils
							.optString(json, "rspMsg", "");

					// State -1 logs the user out, passing message code 119 with the server text,
					// or a login error string when the server sends none.
					if ("-1".equals(state)) {
						Message msg = Message.obtain();
						msg.what = 119;
						if (TextUtils.isEmpty(rspMsg)) {
							msg.obj = getString(R.string.login_code_error);
						} else {
							msg.obj = rspMsg;
						}
						UserManager.logoutWithMessage(ActZixuanguiResult.this, msg);
					} else if ("0".equals(state)) {

						if (TextUtils.isEmpty(rspMsg)) {
							rspMsg = getResources().getString(
									R.string.str_shoucang_fail);
						}
						ToastUtils.showToast(ActZixuanguiResult.this, rspMsg);
					} else if ("1".equals(state)) {

						if (TextUtils.isEmpty(rspMsg)) {
							rspMsg = getResources().getString(
									R.string.str_shoucang_success);
						}
						String issueKey = item.favoriteKey;
						// On success the key is stored in FavoriteStore and added to
						// favoritedKeys, and the adapter redraws so the row's mark can appear.
						FavoriteStore.setFavorite(item.issue, issueKey, true);
						if (resultAdapter != null) {
							resultAdapter.notifyDataSetChanged();
						}
						favoritedKeys.add(issueKey);
						ToastUtils.showToast(ActZixuanguiResult.this, rspMsg);

					} else if ("2".equals(state)) {
						if (TextUtils.isEmpty(rspMsg)) {
							rspMsg = getResources().getString(
									R.string.str_shoucang_count_limits);
						}
						ToastUtils.showToast(ActZixuanguiResult.this, rspMsg);
					}
				} else {
					ToastUtils.showToast(ActZixuanguiResult.this, getResources()
							.getString(R.string.str_shoucang_fail));
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showToast(ActZixuanguiResult.this,
						getResources().getString(R.string.str_shoucang_fail));
			}
			// Runs after every outcome, including caught exceptions, and closes the dialog opened
			// in onPreExecute.
			LoadingDialogUtils.dismissProgressDialog();
		}

		@Override
        protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialogUtils.showProgressDialogById(
					ActZixuanguiResult.this, R.string.progress_title,
					R.string.progress_message_dealing);
		}

	}
}

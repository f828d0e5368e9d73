/*
 * Shows the user's saved groups, fetched from a server, as a list that can be reordered by
 * long-press dragging, deleted one at a time or cleared entirely. Each network call runs on a
 * thread pool and reports back by posting a numbered Message to ZuheHandler, which updates the
 * adapter on the main thread. A drag only animates rows. The backing list is reordered in
 * onMoveResult after the server confirms, and any error redraws the unchanged list. The flags
 * loading, deleting, clearing and moving each block a second request of the same kind while one is
 * pending.
 */
package com.drasatro.plw.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.ListDataAdapter;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.GroupBean;
import com.drasatro.lottery.bean.ImagePost;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user's saved combinations; they can be reordered by dragging and deleted.
 */
public class ActWodeZuhe extends BaseActivity {

	/** View Construction */
	View emptyView;
	/**
	 * Shows the group count. It is hidden while the list is empty, when emptyView shows instead.
	 */
	TextView descView;
	ZuheAdapter adapter;
	RecyclerView recyclerView;

	/**
	 * Maps each post type to the ImagePost from the response's "item" array; requestGroups reads
	 * it to build each group's posts.
	 */
	private HashMap<String, ImagePost> itemMap;
	/** Status Management */
	ZuheHandler handler;
	/**
	 * Set on the main thread by startLoad and cleared on the worker thread once requestGroups
	 * returns, whatever the outcome.
	 */
	boolean loading = false;

	/**
	 * Shared by every row's delete view, which bindData tags with its GroupBean. The id is
	 * captured before the dialog, so confirming deletes that group even if rows change meanwhile.
	 */
	private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final GroupBean data = (GroupBean) view.getTag(R.id.tag_data_first);
			if (data == null) {
				return;
			}
			final String groupId = data.id;
			DialogUtils.showConfirmDialog(ActWodeZuhe.this, R.string.dialog_tips, R.string.dlg_delete_or_not, R.string.sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					startDelete(groupId);
				}
			}, R.string.cancel, null);
		}
	};

	boolean deleting = false;
	boolean clearing = false;
	/**
	 * Besides blocking a second move, it turns off long-press drag and stops onMove from animating
	 * while a move request is pending.
	 */
	private boolean moving = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.actwodezuhe);
		handler = new ZuheHandler(this);

		findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActWodeZuhe.this.finish();
			}
		});
		// The menu button clears all groups after confirmation; with no groups it only logs and
		// shows no dialog.
		findViewById(R.id.tv_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (adapter.getDataCount() == 0) {
					LogHelper.log("请先添加我的订阅");
					return;
				}
				DialogUtils.showConfirmDialog(ActWodeZuhe.this, R.string.str_tishi, R.string.wodezuhe_delete_all, R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						startClearAll();
					}
				}, R.string.cancel, null);
			}
		});


		descView = (TextView) findViewById(R.id.desc);
		adapter = new ZuheAdapter();
		emptyView = findViewById(R.id.view_empty);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

		itemMap = new HashMap<String, ImagePost>();

		// Posting the message instead of calling startLoad directly means loading begins on a
		// later turn of the main loop, after onCreate returns.
		handler.sendEmptyMessage(4);

		// Only up and down dragging is enabled; the swipe flags are 0, so onSwiped is never
		// needed.
		new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
				ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
			// fromPos is recorded when a drag starts, and toPos follows every onMove; both return
			// to -1 when the drag ends.
			private int fromPos = -1, toPos = -1;

			@Override
			public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
				// Only the views move here; adapter.getItems() keeps its old order until the
				// server confirms. Dragging row 0 down past two rows calls onMove 0→1, then 1→2,
				// so toPos ends at 2 while fromPos stays 0.
				if (adapter != null && !moving) {
					int from = viewHolder.getAdapterPosition();
					int to = target.getAdapterPosition();
					adapter.notifyItemMoved(from, to);
					toPos = to;
					return true;
				}

				return true;
			}

			@Override
			@SuppressLint("NotifyDataSetChanged")
			public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
				super.onSelectedChanged(viewHolder, actionState);
				// There are three states:
				// 0 = ACTION_STATE_IDLE; 1 = ACTION_STATE_SWIPE; 2 = ACTION_STATE_DRAG
				if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
					// Dropping at a new position sends the move. Otherwise (for example, dragged
					// away and back) notifyDataSetChanged redraws the rows from the unchanged
					// list, undoing any animated shifts.
					if (fromPos >= 0 && toPos >= 0 && fromPos != toPos) {
						startMove(fromPos, toPos);
					} else {
						adapter.notifyDataSetChanged();
					}

					fromPos = -1;
					toPos = -1;
				}

				// On the idle callback the holder is null, so the drag bookkeeping above must run
				// before this return.
				if (viewHolder == null) {
					return;
				}
				int pos = viewHolder.getAdapterPosition();
				if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
					fromPos = pos;
				}
			}

			@Override
			public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

			}

			@Override
			public boolean isLongPressDragEnabled() {
				return !moving;
			}

		}).attachToRecyclerView(recyclerView);
	}

	/**
	 * Runs on a worker thread. The envelope needs code "200"; its "ret" string is parsed as JSON,
	 * where state "-1" means logout (119), "1" means success (73), and anything else shows rspMsg
	 * (6). An exception also posts 6.
	 */
	private void requestClearAll() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("upk", UserManager.getUserId());
			obj.put("deviceType", "1");
			obj.put("deviceId", DeviceUtils.getDeviceId(this));
			obj.put("token", UserManager.getUserToken());

			JSONObject respJo = HttpClient.request(ApiUrls.getDelAllCombitemUrl(), "POST", obj);

			String code = JsonParseUtils.getString(respJo, "code", "-1");
			if (!"200".equals(code)) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			String rspStr = JsonParseUtils.getString(respJo, "ret", "{}");
			JSONObject rspJo = new JSONObject(rspStr);

			String state = JsonParseUtils.getString(rspJo, "state", "0");
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonParseUtils.getString(rspJo, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else if ("1".equals(state)) {
				handler.sendEmptyMessage(73);
			} else {
				String msgTxt = JsonParseUtils.getString(rspJo, "rspMsg", getString(R.string.request_failed_2));
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = msgTxt;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = getString(R.string.request_failed);
			handler.sendMessage(msg);
		}
	}

	/**
	 * fromIndex and toIndex are not sent to the server; they come back to the handler in message
	 * 72 as "from,to" so onMoveResult can repeat the move locally.
	 */
	private void requestMove(final String preId, String curId, final String afterId, String fromIndex, String toIndex) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("upk", UserManager.getUserId());
			obj.put("deviceType", "1");
			obj.put("deviceId", DeviceUtils.getDeviceId(this));
			obj.put("token", UserManager.getUserToken());

			obj.put("preId", preId);
			obj.put("curId", curId);
			obj.put("afterId", afterId);

			JSONObject respJo = HttpClient.request(ApiUrls.getDragsortMycombineUrl(), "POST", obj);

			String code = JsonParseUtils.getString(respJo, "code", "-1");
			if (!"200".equals(code)) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			String rspStr = JsonParseUtils.getString(respJo, "ret", "{}");
			JSONObject rspJo = new JSONObject(rspStr);

			String state = JsonParseUtils.getString(rspJo, "state", "0");
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonParseUtils.getString(rspJo, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else {

				Message msg = Message.obtain();
				if ("1".equals(state)) {
					msg.what = 72;
					// For a drag from row 0 to row 2, this text is "0,2".
					msg.obj = fromIndex + "," + toIndex;
				} else {
					String msgTxt = JsonParseUtils.getString(rspJo, "rspMsg", getString(R.string.request_failed_2));
					msg.what = 6;
					msg.obj = msgTxt;
				}
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = getString(R.string.request_failed_2);
			handler.sendMessage(msg);
		}
	}

	/**
	 * The response carries two arrays: "item" gives one image post per type, and "list" gives the
	 * groups, each naming its types joined by ";".
	 */
	private void requestGroups() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("upk", UserManager.getUserId());
			obj.put("deviceType", "1");
			obj.put("deviceId", DeviceUtils.getDeviceId(this));
			obj.put("token", UserManager.getUserToken());

			JSONObject respJo = HttpClient.request(ApiUrls.getMycombineUrl(), "POST", obj);

			String code = JsonParseUtils.getString(respJo, "code", "-1");
			if (!"200".equals(code)) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			String rspStr = JsonParseUtils.getString(respJo, "ret", "{}");
			JSONObject rspJo = new JSONObject(rspStr);

			String state = JsonParseUtils.getString(rspJo, "state", "0");
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonParseUtils.getString(rspJo, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else if ("1".equals(state)) {
				JSONArray array = rspJo.getJSONArray("item");
				ArrayList<ImagePost> list = new ArrayList<ImagePost>();
				for (int j = 0, len2 = array.length(); j < len2; j++) {
					JSONObject imgJo = array.getJSONObject(j);
					ImagePost post = new ImagePost(JsonParseUtils.getString(imgJo, "name", ""), new OSSImageAttrBean(JsonParseUtils.getString(imgJo, "ossLogoUrl", ""), JsonParseUtils.getString(imgJo, "ossLogoEtag", "")), null);
					post.type = JsonParseUtils.getString(imgJo, "type", "");
					list.add(post);
				}
				// Must run before the groups are built, because each group looks up its posts by
				// type in itemMap; a type missing there yields a null post, which bindData skips.
				cacheItems(list);

				ArrayList<GroupBean> groups = new ArrayList<GroupBean>();
				synchronized (itemMap) {
					array = rspJo.getJSONArray("list");
					for (int index = 0, size = array.length(); index < size; index++) {
						JSONObject groupJo = array.getJSONObject(index);
						String id = JsonParseUtils.getString(groupJo, "id", "");
						String item = JsonParseUtils.getString(groupJo, "item", "");
						String types = JsonParseUtils.getString(groupJo, "types", "");

						GroupBean group = new GroupBean();
						group.id = id;
						group.type = item;
						// "A;B" gives [A, B]. An empty "types" string gives a single empty type,
						// so the group gets one post looked up under "".
						String[] ts = types.split(";");
						group.types = new ArrayList<String>();
						group.posts = new ArrayList<ImagePost>();
						for (String t : ts) {
							group.types.add(t);
							group.posts.add(itemMap.get(t));
						}

						// placeholder shown as an "X" in the slots the layout type leaves open
						ImagePost placeholder = new ImagePost();
						placeholder.postId = "X";
						placeholder.displayType = "2";

						// The layout type decides where "X" placeholders go so the group fills
						// four slots. Type "1" with types "A;B": [A,B], add(1) gives [A,X,B],
						// add(2) gives [A,X,X,B]. Type "2" gives [X,A,B,X]. Types "7" to "10"
						// insert one placeholder among three posts. Too few posts for an index
						// makes add throw, and the catch reports it as message 6.
						if ("1".equals(item)) {
							group.posts.add(1, placeholder);
							group.posts.add(2, placeholder);
						}
						if ("2".equals(item)) {
							group.posts.add(0, placeholder);
							group.posts.add(3, placeholder);
						}
						if ("3".equals(item)) {
							group.posts.add(2, placeholder);
							group.posts.add(3, placeholder);
						}
						if ("4".equals(item)) {
							group.posts.add(1, placeholder);
							group.posts.add(3, placeholder);
						}
						if ("5".equals(item)) {
							group.posts.add(0, placeholder);
							group.posts.add(2, placeholder);
						}
						if ("6".equals(item)) {
							group.posts.add(0, placeholder);
							group.posts.add(1, placeholder);
						}

						if ("7".equals(item)) {
							group.posts.add(3, placeholder);
						}

						if ("8".equals(item)) {
							group.posts.add(2, placeholder);
						}

						if ("9".equals(item)) {
							group.posts.add(1, placeholder);
						}

						if ("10".equals(item)) {
							group.posts.add(0, placeholder);
						}

						groups.add(group);
					}
				}

				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = groups;
				handler.sendMessage(msg);
			} else {
				String msgTxt = JsonParseUtils.getString(rspJo, "rspMsg", getString(R.string.request_failed_2));
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = msgTxt;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = getString(R.string.request_failed);
			handler.sendMessage(msg);
		}
	}

	/**
	 * On success the deleted id travels in message 28 so the handler can drop that row locally
	 * without reloading.
	 */
	private void requestDelete(String groupId) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("upk", UserManager.getUserId());
			obj.put("deviceType", "1");
			obj.put("deviceId", DeviceUtils.getDeviceId(this));
			obj.put("token", UserManager.getUserToken());

			obj.put("id", groupId);

			JSONObject respJo = HttpClient.request(ApiUrls.getDelMylistItemUrl(), "POST", obj);

			String code = JsonParseUtils.getString(respJo, "code", "-1");
			if (!"200".equals(code)) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}

			String rspStr = JsonParseUtils.getString(respJo, "ret", "{}");
			JSONObject rspJo = new JSONObject(rspStr);

			String state = JsonParseUtils.getString(rspJo, "state", "0");
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonParseUtils.getString(rspJo, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else if ("1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = 28;
				msg.obj = groupId;
				handler.sendMessage(msg);
			} else {
				String msgTxt = JsonParseUtils.getString(rspJo, "rspMsg", getString(R.string.request_failed_2));
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = msgTxt;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = getString(R.string.request_failed);
			handler.sendMessage(msg);
		}
	}

	/**
	 * clearing is reset on the worker thread after requestClearAll returns. That method catches
	 * its own exceptions, so the flag is always cleared.
	 */
	private void startClearAll() {
		if (clearing) {
			return;
		}

		clearing = true;
		LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				requestClearAll();
				clearing = false;
			}
		});
	}

	/**
	 * Computes the neighbours the moved group will have after the move, reading the still-unmoved
	 * backing list. For [a,b,c,d], moving 0→2 gives preId c, afterId d, curId a, so a lands
	 * between c and d. Moving 3→1 gives preId a, afterId b. Moving to the last row leaves afterId
	 * "", and moving to row 0 leaves preId "".
	 */
	private void startMove(int fromIndex, int toIndex) {
		if (moving) {
			return;
		}

		moving = true;

		// Captured before toIndex is incremented below, so the handler receives the original drop
		// position.
		final String from = String.valueOf(fromIndex);
		final String to = String.valueOf(toIndex);

		String preId = "";
		String afterId = "";
		if (fromIndex < toIndex) {
			preId = adapter.getItem(toIndex).id;
			// Moving down, the group lands after the item now at toIndex, so the next row (if any)
			// becomes its after-neighbour.
			toIndex += 1;
			if (toIndex < adapter.getDataCount()) {
				afterId = adapter.getItem(toIndex).id;
			}
		} else {
			if (toIndex > 0) {
				preId = adapter.getItem(toIndex - 1).id;
			}
			afterId = adapter.getItem(toIndex).id;
		}

		final String curId = adapter.getItem(fromIndex).id;

		LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing2);
		final String preIdFinal = preId;
		final String afterIdFinal = afterId;
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				requestMove(preIdFinal, curId, afterIdFinal, from, to);
				moving = false;
			}
		});
	}

	private void startDelete(final String groupId) {
		if (!deleting) {
			deleting = true;
			LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					requestDelete(groupId);
					deleting = false;
				}
			});
		}
	}

	/**
	 * Shows the loading dialog before the worker starts; each handler result message (5, 6, 118,
	 * 119) dismisses it.
	 */
	private void startLoad() {
		if (!loading) {
			loading = true;
			LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					requestGroups();
					loading = false;
				}
			});
		}
	}

	/**
	 * Applies a confirmed move to the list. For [a,b,c,d] with "0,2": inserting at 3 gives
	 * [a,b,c,a,d], then removing 0 gives [b,c,a,d]. With "3,1": inserting at 1 gives [a,d,b,c,d],
	 * then removing 4 gives [a,d,b,c]. Any text that does not split into exactly two parts, such
	 * as "", skips the reorder and only reaches adapter.notifyDataSetChanged().
	 */
	@SuppressLint("NotifyDataSetChanged")
	private void onMoveResult(String txt) {
		String[] array = txt.split(",");
		if (array.length == 2) {
			int from = Integer.parseInt(array[0]);
			int to = Integer.parseInt(array[1]);

			GroupBean moved = adapter.getItem(from);
			List<GroupBean> list = adapter.getItems();
			if (from > to) {
				list.add(to, moved);
				list.remove(from + 1);
			} else {
				list.add(to + 1, moved);
				list.remove(from);
			}
		}

		// Runs on both paths, so an error also rebinds every row, restoring positions and the
		// 1-based numbers.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Keyed by type, so a later post with the same type replaces an earlier one.
	 */
	public void cacheItems(ArrayList<ImagePost> posts) {
		for (ImagePost post : posts) {
			itemMap.put(post.type, post);
		}
	}


	/**
	 * Holds the activity weakly, so queued messages do not keep it in memory. A message arriving
	 * after the activity has been collected is dropped.
	 */
	static class ZuheHandler extends Handler {

		WeakReference<ActWodeZuhe> activityRef;

		ZuheHandler(ActWodeZuhe activity) {
			this.activityRef = new WeakReference<ActWodeZuhe>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActWodeZuhe act = activityRef.get();
			if (act == null) {
				return;
			}

			// 4 starts loading, 28 removes a deleted row, 5 shows loaded groups, 6 and 118 show an
			// error, 72 applies a confirmed move, 73 empties the list, 119 logs out.
			if (msg.what == 4) {
				act.startLoad();
			} else if (msg.what == 28) {
				LoadingDialogUtils.dismiss();
				act.adapter.removeItem((String) msg.obj);
			} else if (msg.what == 5) {
				LoadingDialogUtils.dismiss();
				ArrayList<GroupBean> list = (ArrayList<GroupBean>) msg.obj;
				act.adapter.setData(list);
			} else if (msg.what == 6 || msg.what == 118) {
				LoadingDialogUtils.dismiss();
				ToastUtils.showToast(act, (String) msg.obj);
				// Passing "" skips any reorder but still rebinds the list, so rows moved by a drag
				// snap back when the move request fails.
				act.onMoveResult("");
			} else if (msg.what == 72) {
				LoadingDialogUtils.dismiss();
				act.onMoveResult((String) msg.obj);
			} else if (msg.what == 73) {
				LoadingDialogUtils.dismiss();
				act.adapter.reloadAfterClear();
			} else if (msg.what == 119) {
				LoadingDialogUtils.dismiss();
				UserManager.logoutWithMessage(act, msg);
			}
		}

	}


	private class ZuheAdapter extends ListDataAdapter<GroupBean> {
		LayoutInflater inflater;
		ImageLoader imageLoader;

		ZuheAdapter() {
			inflater = LayoutInflater.from(ActWodeZuhe.this);
			imageLoader = new ImageLoader(ActWodeZuhe.this, AppConstants.CacheType.APP_CACHE);
		}

		@Override
		@NonNull
		protected ItemViewHolder<GroupBean> createHolder(@NonNull ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.actwodezuhe_item, parent, false);
			return new ItemViewHolder<GroupBean>(view) {
				TextView position;
				ImageView img1, img2, img3, img4;
				View delTag;

				@Override
				protected void initViews(View itemView) {
					position = (TextView) itemView.findViewById(R.id.tv_position);
					img1 = (ImageView) itemView.findViewById(R.id.img1);
					img2 = (ImageView) itemView.findViewById(R.id.img2);
					img3 = (ImageView) itemView.findViewById(R.id.img3);
					img4 = (ImageView) itemView.findViewById(R.id.img4);
					delTag = itemView.findViewById(R.id.del_tag);
				}

				@Override
				protected void bindData(GroupBean data, int position) {
					// Shown 1-based, so the first row reads "1".
					this.position.setText(String.valueOf(position + 1));
					ArrayList<ImageView> images = new ArrayList<ImageView>();
					images.add(img1);
					images.add(img2);
					images.add(img3);
					images.add(img4);
					// Each post's index picks the image slot, so a group needs at most four posts.
					// Type "0" loads the remote image with its etag, "2" shows the X drawable, and
					// "3" shows another fixed drawable. Null posts and other types leave the view
					// as it is.
					for (int index = 0; index < data.posts.size(); index++) {
						ImagePost post = data.posts.get(index);
						if (post == null) {
							continue;
						}
						if ("0".equals(post.displayType)) {
							imageLoader.display(post.firstImage.url, images.get(index), imageLoader.new DisplayOptions(ImagePost.defaultImageRes, -1, -1, post.firstImage.etag));
						} else if ("2".equals(post.displayType)) {
							images.get(index).setImageResource(R.drawable.changtiao_x);
						} else if ("3".equals(post.displayType)) {
							images.get(index).setImageResource(R.drawable.changtiao_weizhi);
						}
					}

					// deleteClickListener reads this tag to know which group the tapped row holds.
					delTag.setTag(R.id.tag_data_first, data);
					delTag.setOnClickListener(deleteClickListener);
				}
			};
		}

		/** load data into the list */
		public void setData(ArrayList<GroupBean> data) {
			// Replaces all rows and then updates the count text and empty view.
			setItems(data);
			refreshEmptyState();
		}

		/**
		 * Runs after a successful clear-all, so the empty view shows without another request.
		 */
		public void reloadAfterClear() {
			clearItems();
			refreshEmptyState();
		}

		/**
		 * Removes only the first group whose id matches. An empty id, an empty list or no match
		 * changes nothing and skips the refresh.
		 */
		public void removeItem(String id) {
			if (TextUtils.isEmpty(id)) {
				return;
			}

			List<GroupBean> list = getItems();
			if (list == null || list.isEmpty()) {
				return;
			}

			Iterator<GroupBean> it = list.listIterator();
			while (it.hasNext()) {
				GroupBean data = it.next();
				if (id.equals(data.id)) {
					it.remove();
					refreshEmptyState();
					break;
				}
			}
		}

		@SuppressLint("NotifyDataSetChanged")
		private void refreshEmptyState() {
			int total = getDataCount();
			if (total == 0) {
				descView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				descView.setText(getString(R.string.format_wodezuhe_count, total));
				descView.setVisibility(View.VISIBLE);
			}

			notifyDataSetChanged();
			setResult(Activity.RESULT_OK);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		ActivityHelper.saveLastPauseTime(this, "我的组合-ActWodeZuhe");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.showAdIfExpired(this, "我的组合-ActWodeZuhe");
	}
}

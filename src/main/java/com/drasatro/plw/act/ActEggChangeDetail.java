/*
 * Shows a paged list of change records fetched from the server, with pull-down to reload from the
 * first record and pull-up to append the next page. The pull listeners and onCreate post message
 * codes to DetailHandler on the main thread. Codes 4 and 7 start reload or loadMore, which run
 * requestDetailList on a pool thread. That request posts back result or error codes, and their
 * handling updates the adapter, ends the refresh indicator and closes the progress dialog. Rows of
 * type "7" or "8" are clickable: they fetch a related post through requestPostDetail, and its
 * parsed result opens ActViewEggChangeRelative.
 */
package com.drasatro.plw.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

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
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActEggChangeDetail extends BaseActivity{
	DetailHandler handler;
	DetailAdapter adapter;
    PullToRefreshListView pullListView;

    View emptyView;
	ListView listView;
	
	/**
	 * A header pull posts code 4, which the handler turns into reload() on the main thread.
	 */
	private PullToRefreshBase.OnRefreshListener reloadListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			handler.sendEmptyMessage(4);
		}
	};
	/**
	 * A footer pull posts code 7, which the handler turns into loadMore().
	 */
	private PullToRefreshBase.OnRefreshListener loadMoreListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			handler.sendEmptyMessage(7);
		}
	};
	
	/**
	 * Shared by reload and loadMore, so only one list request runs at a time; it is set on the
	 * main thread and cleared on the pool thread once requestDetailList returns.
	 */
	private boolean loading = false;
	
	/**
	 * Holds the activity only weakly, so queued messages do not keep a closed activity alive; a
	 * message that arrives after the activity is collected is dropped.
	 */
	private static class DetailHandler extends Handler{
		WeakReference<ActEggChangeDetail> activityRef;
		DetailHandler(ActEggChangeDetail activity){
			activityRef = new WeakReference<ActEggChangeDetail>(activity);
		}
		
		@Override
		public void handleMessage(@androidx.annotation.NonNull Message msg) {
			ActEggChangeDetail activity = activityRef.get();
			if(activity==null){
				return;
			}
			switch (msg.what) {
			case 4:
				//首次加载
				activity.reload();
				break;
			case 5:
				// Code 5 is a first page, which replaces all rows; the empty view's tip is made
				// visible only after a first answer, so the no-data text does not show during the
				// initial load.
				activity.adapter.replaceItems((ArrayList<ChangeItem>)msg.obj);
				activity.pullListView.onRefreshComplete();
				activity.emptyView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
				LoadingDialogUtils.dismissProgressDialog();
				break;
			// Code 6 covers a non-success state or an exception in the list request; obj holds the
			// text to toast and is checked for null.
			case 6:
				activity.pullListView.onRefreshComplete();
				LoadingDialogUtils.dismissProgressDialog();
				if(msg.obj!=null)
					ToastUtils.showToast(activity, (String)msg.obj);
				break;
			case 7:
				activity.loadMore();
				break;
			// Code 8 is a later page, whose rows are appended after the current ones.
			case 8:
				activity.adapter.appendItems((ArrayList<ChangeItem>)msg.obj);
				activity.pullListView.onRefreshComplete();
				LoadingDialogUtils.dismissProgressDialog();
				break;
			
			// Code 118 comes from either request when the HTTP-level code is not "200".
			case 118:
				activity.pullListView.onRefreshComplete();
				activity.emptyView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
				LoadingDialogUtils.dismissProgressDialog();
				ToastUtils.showToast(activity, (String)msg.obj);
				break;
			// Code 119 means the server answered state "-1"; the whole message, carrying the
			// server text, is passed on to logoutWithMessage.
			case 119:
				activity.emptyView.findViewById(R.id.tips).setVisibility(View.VISIBLE);
				LoadingDialogUtils.dismissProgressDialog();
				UserManager.logoutWithMessage(activity, msg);
				break;
			// Code 34 is a post request that returned state "2" or any other non-success state.
			case 34:
				LoadingDialogUtils.dismissProgressDialog();
				if(msg.obj!=null)
					ToastUtils.showToast(activity, (String)msg.obj);
				break;
			// Code 67 carries the parsed IssueInfo for the tapped row.
			case 67:
				LoadingDialogUtils.dismissProgressDialog();
				activity.openRelativePost((IssueInfo)msg.obj);
				break;
				
			// Code 68 means the post request threw.
			case 68:
				LoadingDialogUtils.dismissProgressDialog();
				ToastUtils.showToast(activity, R.string.system_busy);
				break;
			}
		}
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_egg_change_detail);
		handler = new DetailHandler(this);
		
		((TextView)findViewById(R.id.menu_title)).setText(R.string.title_huochai_trade_detail);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new DetailAdapter();
		pullListView = (PullToRefreshListView)findViewById(R.id.lv);
        pullListView.setHeaderOnRefreshListener(reloadListener);
        pullListView.setFooterOnRefreshListener(loadMoreListener);
        listView = pullListView.getRefreshableView();
        // The empty view is added to the list's parent so setEmptyView can show it in place of the
        // list; its tip starts invisible until a first response arrives.
        emptyView = LayoutInflater.from(this).inflate(R.layout.empty_common, null, false);
        (emptyView.findViewById(R.id.tips)).setVisibility(View.INVISIBLE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        // The first load is posted as code 4 with a 500 ms delay rather than calling reload
        // directly, so it goes through the same loading guard.
        handler.sendEmptyMessageDelayed(4, 500);
	}
	
	@Override
	protected void onPause() {
		ActivityHelper.saveLastPauseTime(this, "查看消费明细-ActEggChangeDetail");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.showAdIfExpired(this, "查看消费明细-ActEggChangeDetail");
	}
	
	/**
	 * Runs on a pool thread; start is the offset, "0" for the first page and otherwise the current
	 * row count. A code other than "200" posts 118, state "-1" posts 119, state "1" parses the
	 * rows, and any other state or exception posts 6. For example, with 20 rows shown, loadMore
	 * passes "20" and the returned rows are appended.
	 */
	private void requestDetailList(String start){
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserManager.getUserId());
			params.put("deviceType", "1");
			params.put("deviecId", DeviceUtils.getDeviceId(this));
			params.put("token", UserManager.getUserToken());
			// The offset is sent under the key "count".
			params.put("count", start);

			JSONObject responseJson = HttpClient.request(ApiUrls.getEggDetailUrl(), "POST", params);
			String retCode = JsonParseUtils.optString(responseJson, "code", "-1");
			if(!"200".equals(retCode)){
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}
			// The "ret" field holds JSON as a string and is parsed a second time; when it is
			// missing, "{}" gives state "0", which falls to the failure branch.
			String ret = JsonParseUtils.optString(responseJson, "ret", "{}");
			JSONObject jsonObject = new JSONObject(ret);
			String state = JsonParseUtils.optString(jsonObject, "state", "0");
			if("-1".equals(state)){
				//token退出
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonParseUtils.optString(jsonObject, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			}else if("1".equals(state)){
				// getJSONArray throws when "data" is absent, which ends in the catch and code 6.
				JSONArray data = jsonObject.getJSONArray("data");
				ArrayList<ChangeItem> items = new ArrayList<ChangeItem>();
				for(int i = 0; i<data.length(); i++){
					JSONObject row = data.getJSONObject(i);
					ChangeItem item = new ChangeItem();
					item.change = JsonParseUtils.optString(row, "change", "");
					item.desc = JsonParseUtils.optString(row, "desc", "");
					item.time = JsonParseUtils.optString(row, "time", "");
					item.rid = JsonParseUtils.optString(row, "rid", "");
					item.type = JsonParseUtils.optString(row, "type", "");
					items.add(item);
				}
				Message msg = Message.obtain();
				// The offset chooses the message, so only a request from offset "0" replaces the
				// list.
				msg.what = "0".equals(start) ? 5 : 8;
				msg.obj = items;
				handler.sendMessage(msg);
			}else{
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = JsonParseUtils.optString(jsonObject, "rspMsg", getString(R.string.request_failed_2));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = getString(R.string.request_failed_2);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Guards startPostDetail; it is cleared on the pool thread after requestPostDetail returns.
	 */
	boolean submitting = false;
	/**
	 * Fetches the post linked to a row's rid on a pool thread. State "1" builds an IssueInfo and
	 * posts 67. Post info is parsed only when "postinfo" is present, and "postappend" only inside
	 * that case. State "2" or another state posts 34 with the server text or a local fallback, and
	 * an exception posts 68.
	 */
	private void requestPostDetail(final String rid){
		try {
			JSONObject params = new JSONObject();
			params.put("upk", UserManager.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserManager.getUserToken());
			params.put("rid", ""+rid);

			JSONObject responseJson = HttpClient.request(ApiUrls.getPostItemUrl(), "POST", params);
			String retCode = JsonParseUtils.optString(responseJson, "code", "-1");
			if(!"200".equals(retCode)){
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return;
			}
			String ret = JsonParseUtils.optString(responseJson, "ret", "{}");
			
			JSONObject jsonObject = new JSONObject(ret);
			String state = JsonParseUtils.optString(jsonObject, "state", "0");
			if("-1".equals(state)){
				//token退出
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonParseUtils.optString(jsonObject, "rspMsg", getString(R.string.login_code_error));
				handler.sendMessage(msg);
				return;
			}else if("1".equals(state)){
				JSONObject result = jsonObject.getJSONObject("result");
				IssueInfo info = new IssueInfo();
				// A null "userinfo" leaves userBean null instead of throwing.
				JSONObject userinfo = result.isNull("userinfo") ? null : result.getJSONObject("userinfo");//个人信息
				info.userBean = userinfo == null ? null : new UserBean(userinfo);//个人信息
				if(!result.isNull("postinfo")){
					info.parse(result.getJSONObject("postinfo"));//内容信息
					if(!result.isNull("postappend")){
						info.parsePostAppend(result.getJSONArray("postappend"));
					}
				}
				Message msg = Message.obtain();
				msg.what = 67;
				msg.obj = info;
				// arg1 is set to 1, but the handler's case 67 does not read it.
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}else if("2".equals(state)){
				Message msg = Message.obtain();
				msg.what = 34;
				msg.obj = JsonParseUtils.optString(jsonObject, "rspMsg", ""+getString(R.string.str_post_deleted));
				handler.sendMessage(msg);
			}else{
				Message msg = Message.obtain();
				msg.what = 34;
				msg.obj = JsonParseUtils.optString(jsonObject, "rspMsg", ""+getString(R.string.str_action_fail));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(68);
		}
	}
	
	/**
	 * Shows the progress dialog and then runs the request; taps made while a request is running
	 * are ignored.
	 */
	private void startPostDetail(final String rid){
		if(submitting)
			return;
		submitting = true;
		LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				requestPostDetail(rid);
				submitting = false;
			}
		});
	}
	
	/**
	 * The offset comes from adapter.getCount(), read on the pool thread when the task starts.
	 */
	private void loadMore(){
		if(!loading){
			loading = true;
			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					requestDetailList(""+adapter.getCount());
					loading = false;
				}
			});
		}
	}
	
	/**
	 * Always requests offset "0", so the response replaces every row; it is ignored while any list
	 * request is still running.
	 */
	private void reload(){
		if(!loading){
			loading = true;
			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					requestDetailList("0");
					loading = false;
				}
			});
		}
	}
	
	/**
	 * Attached only to rows of type "7" or "8", which getView has tagged with their ChangeItem.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ChangeItem c = (ChangeItem)v.getTag(R.id.tag_data_first);
			startPostDetail(c.rid);
		}
	};
	
	/**
	 * Keeps the rows in memory; they are changed only by appendItems and replaceItems, which are
	 * called from the handler on the main thread.
	 */
	class DetailAdapter extends BaseAdapter{
		ArrayList<ChangeItem> items = new ArrayList<ActEggChangeDetail.ChangeItem>();
		LayoutInflater inflater = LayoutInflater.from(ActEggChangeDetail.this);
		
		
		//追加数据
		private void appendItems(ArrayList<ChangeItem> plus){
			items.addAll(plus);
			notifyDataSetChanged();
		}
		
		//覆盖重置数据
		private void replaceItems(ArrayList<ChangeItem> replace){
			items.clear();
			items.addAll(replace);
			notifyDataSetChanged();
		}
		
		@Override
		public ChangeItem getItem(int position) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views keep their old listener and arrow state, so both branches below set
			// these explicitly.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.egg_change_detail_item, parent, false);
			}
			
			TextView desc = (TextView)convertView.findViewById(R.id.desc);
			TextView time = (TextView)convertView.findViewById(R.id.time);
			TextView count = (TextView)convertView.findViewById(R.id.count);
			View next = convertView.findViewById(R.id.next);
			
			ChangeItem change = getItem(position);
			desc.setText(change.desc);
			time.setText(change.time);
			count.setText(change.change);
			
			if("7".equals(change.type) || "8".equals(change.type)){
				next.setVisibility(View.VISIBLE);
				convertView.setTag(R.id.tag_data_first, change);
				convertView.setOnClickListener(itemClickListener);
			}else{
				convertView.setOnClickListener(null);
				next.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds one parsed row; each field is a string, set to "" when the server omits it.
	 */
	static class ChangeItem{
		String change;
		String desc;
		String time;
		String rid;
		String type;
	}
	
	/**
	 * Passes the post to the next screen as a JSON string under "postinfo", with showActions set
	 * to false.
	 */
	private void openRelativePost(IssueInfo info) {
		Intent intent = new Intent();
		intent.setClass(this, ActViewEggChangeRelative.class);
		Bundle bundle = new Bundle();
		bundle.putString("postinfo", info.toJson());
		bundle.putBoolean("showActions", false);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}

/*
 * Shows the stored history records of one statistic type for a given issue and open value, fetched
 * from the server and cached in SQLite. Work runs in a fixed chain of handler messages: 4 shows a
 * progress dialog and starts the request on a pool thread. The reply leads to 5 or 6, which queue
 * 2 to reload from the cache. The cache loader parses the row into HistoryItem objects and posts
 * 3, which fills the adapter and closes the dialog. In parallel, 120 fetches ad data and 121 binds
 * it as one extra row after the last history row. Background threads touch no views and only post
 * message codes to the main-thread handler.
 */
package com.drasatro.plw.act;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.AdInfo;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.watermark.MrbListViewWatermark;
import ad.AdViewHelper;
import prefs.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActChangtiaoTJItemHistory extends BaseActivity {
	/**
	 * 窗体标题
	 */
	private String title;
	/**
	 * 玩法类型
	 */
	String typeTag;
	/**
	 * 当前类型ID
	 */
	String type;
	/**
	 * 玩法描述
	 */
	String typeTagDesc;
	/**
	 * 期数
	 */
	String issue;
	/**
	 * 开奖号码
	 */
	String open;
	/**
	 * 数据类型
	 */
	private String typeName;
	/**
	 * The writer and reader both build the cache key as prefix + typeTag + "_" + type + tagSuffix,
	 * so the two must stay in step; for example typeTag "hezhi", type "3", issue "101" and open
	 * "123" give "changtiao_tj_v2_hezhi_3_101_123".
	 */
	private final String tagPrefix = "changtiao_tj_v2_";//统计历史数据Tag

	/**
	 * Set in onCreate to "_" + issue + "_" + open, so each issue and open pair gets its own cache
	 * row.
	 */
	private String tagSuffix = "";
	/**
	 * Comes from the "count" extra, default 4, and is sent unchanged as the request's "count"
	 * field.
	 */
	private Integer count;
	/**
	 * Set and cleared by the worker thread around the request; fetchDataAsync skips starting
	 * another request while it is true.
	 */
	private boolean loading = false;

	/**
	 * Runs on a pool thread because HttpClient.request blocks. A missing code defaults to "-1" and
	 * leads to 118 with the invalid-request text. State "-1" leads to 119, which logs the user out
	 * with the server's rspMsg. State "1" caches the data and posts 5, any other state also posts
	 * 5, and an exception posts 6. Only 5 and 6 lead on to a cache reload.
	 */
	protected void fetchAndCacheData() {
		try {
			SqliteManager sqlite = SqliteManager.getInstance();
			JSONObject json = new JSONObject();
			json.put("upk", UserManager.getUserId());
			json.put("deviceType", "1");
			json.put("deviceId", DeviceUtils.getDeviceId(this));
			json.put("token", UserManager.getUserToken());
			json.put("paramtype", typeTag);
			json.put("type", type);
			json.put("issue", issue);
			json.put("open", open);
			json.put("count", count);
			JSONObject result_json = HttpClient.request(ApiUrls.getItemHistoryUrl(),
					"POST", json);
			String code = JsonParseUtils.optString(result_json, "code", "-1");
			if (!"200".equals(code)) {// 请求错误
				Message message = Message.obtain();
				message.what = 118;
				message.obj = ActChangtiaoTJItemHistory.this.getString(R.string.msg_invalid_request);
				handler.sendMessage(message);
				return;
			}
			// "ret" holds JSON as a string; that raw text is what gets cached, so CacheLoader
			// parses exactly the same text again later.
			String responseData = JsonParseUtils.optString(result_json, "ret", "{}");
			JSONObject ret_json = new JSONObject(responseData);
			String rs = JsonParseUtils.optString(ret_json, "state", "0");
			if ("-1".equals(rs)) {
				Message message = Message.obtain();
				message.what = 119;
				message.obj = JsonParseUtils.optString(ret_json, "rspMsg", this.getString(R.string.login_code_error));
				handler.sendMessage(message);
			}else if ("1".equals(rs)) {
				JSONObject result = ret_json.getJSONObject("result");
				if(!result.isNull("data")) {
					JSONArray result_data = result.getJSONArray("data");
					// Only a non-empty data array replaces the cache, deleting before inserting so
					// one row stays per tag; an empty or null array leaves the older row in place
					// to be shown.
					if(result_data.length()>0) {
						sqlite.delete("table_summary_tag", "[tag]=?", new String[]{tagPrefix + typeTag + "_" + type + tagSuffix});
						ContentValues values = new ContentValues();
						values.put("tag", tagPrefix+typeTag+"_" + type + tagSuffix);
						values.put("data", responseData);
						sqlite.insert("table_summary_tag", values);
					}
				}
				Message message = Message.obtain();
				message.what = 5;
				handler.sendMessage(message);
			}else {
				Message message = Message.obtain();
				message.what = 5;
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failure still ends in message 2 after the toast, so the list falls back to cached
			// data and the dialog is closed by message 3.
			handler.sendEmptyMessage(6);
		}
	}

	protected void loadFromCache() {
		// Uses what 3 so the parsed list lands in the handler case that fills the adapter.
		ThreadPoolUtils.execute(new CacheLoader(3));
	}

	/**
	 * Only the check happens on the calling thread; the worker holds the flag true for the length
	 * of the request.
	 */
	protected void fetchDataAsync() {
		if (!loading) {
			ThreadPoolUtils.execute(new Runnable() {
				public void run() {
					loading = true;
					fetchAndCacheData();
					loading = false;
				}
			});
		}
	}

	/**
	 * One history record from the cached "data" array. Each string field defaults to "" when
	 * absent, so createItemView can call length and split without null checks.
	 */
	class HistoryItem {
		public String issue,num,content,state,matchItem,match;
		public ArrayList<OSSImageAttrBean> pictures;
	}

	/**
	 * Reads the cached row for the current tag with the SQL from the resources and turns it into a
	 * list. The message is always posted, even when there is no row or parsing throws; the list is
	 * then empty or holds the items parsed before the failure.
	 */
	private class CacheLoader implements Runnable {
		private int what=0;
		CacheLoader(int what) {
			this.what = what;
		}
		@Override
		public void run() {
			String sql = getResources().getString(R.string.query_changtiao_tj_2);
			SqliteManager sqliteManager = SqliteManager.getInstance();
			Cursor cursor = sqliteManager.query(sql, new String[]{tagPrefix+typeTag+"_" + type + tagSuffix});
			ArrayList<HistoryItem> list = new ArrayList<>();
			try {
				if(cursor != null && cursor.getCount()>0) {
					String responseData = cursor.getString(0);
					cursor.close();
					JSONObject ret_json = new JSONObject(responseData);
					JSONObject result = ret_json.getJSONObject("result");
					if(!result.isNull("data")) {
						JSONArray result_data = result.getJSONArray("data");
						for(int i = 0,l=result_data.length();i<l;i++){
							JSONObject jsonObject = result_data.getJSONObject(i);
							HistoryItem item = new HistoryItem();
							item.issue = JsonParseUtils.optString(jsonObject, "issue","");
							item.num =  JsonParseUtils.optString(jsonObject, "num","");
							item.content = JsonParseUtils.optString(jsonObject, "content","");
							item.state = JsonParseUtils.optString(jsonObject, "state","");
							// Always set, even without "pics", so the row click handler sees an
							// empty list rather than null.
							item.pictures = new ArrayList<>();
							if(!jsonObject.isNull("pics")) {
								JSONArray pics = jsonObject.getJSONArray("pics");
								for(int p = 0; p < pics.length();p++) {
									JSONObject pic = pics.getJSONObject(p);
									OSSImageAttrBean bean = new OSSImageAttrBean();
									bean.url = JsonParseUtils.optString(pic, AppConstants.OSS_MD5_URL, "");
									bean.etag = JsonParseUtils.optString(pic, AppConstants.OSS_MD5_ETAG, "");
									item.pictures.add(bean);
								}
							}
							item.matchItem = JsonParseUtils.optString(jsonObject, "matchItem","");
							item.match = JsonParseUtils.optString(jsonObject, "match","");
							list.add(item);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message message = Message.obtain();
			message.what = what;
			message.obj = list;
			handler.sendMessage(message);
		}
	}
	AdInfo adData = null;
	View adView = null;
	/**
	 * Inflates the ad layout and lets AdViewHelper parse the reply into adData; the runnable
	 * redraws the ad view later. Once adData is non-null, getCount reports one extra row.
	 */
	private void bindAdView(JSONObject json) {
		adView = LayoutInflater.from(this).inflate(R.layout.ad_item_margintop, null, false);
		adData =AdViewHelper.parseAd(this, json,adView, adapter, new Runnable() {
			@Override
			public void run() {
				AdViewHelper.refreshAdView(ActChangtiaoTJItemHistory.this, adView, adData, adapter.imageLoader, listView);
			}
		});
	}

	HistoryAdapter adapter;
	/**
	 * Rows 0 to items.size()-1 show history items and position items.size() shows the ad when
	 * adData is set; with 3 items and an ad, getCount is 4 and position 3 is TYPE_AD.
	 */
	class HistoryAdapter extends BaseAdapter{
		int TYPE_ITEM = 0,TYPE_AD=1;
		ImageLoader imageLoader= new ImageLoader(ActChangtiaoTJItemHistory.this,
				AppConstants.CacheType.AD_CACHE);
		LayoutInflater inflater = LayoutInflater.from(ActChangtiaoTJItemHistory.this);
		ArrayList<HistoryItem> items=new ArrayList();
		/**
		 * Copies into the adapter's own list, so the list posted through the handler is not kept.
		 */
		public void setItems(List<HistoryItem> dataSet) {
			items.clear();
			items.addAll(dataSet);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			if(position==items.size())
				return TYPE_AD;
			return TYPE_ITEM;
		}

		@Override
		public int getCount() {
			return items.size() + (adData==null?0:1);
		}

		@Override
		public HistoryItem getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if(TYPE_ITEM == getItemViewType(i)){
				return createItemView(i,view,viewGroup);
			}else {
				return createAdView();
			}
		}

		public View createAdView() {
			return AdViewHelper.createAdView(ActChangtiaoTJItemHistory.this, adView, adData, imageLoader);
		}

		public View createItemView(final int i, View view, ViewGroup viewGroup) {
			// Every row is inflated fresh and the passed view is replaced, so no state carries
			// over between rows.
			view =inflater.inflate(R.layout.actchangtiaoitemhistory_item, viewGroup, false);
			HistoryItem item = getItem(i);
			TextView issue = (TextView) view.findViewById(R.id.issue);
			TextView num = (TextView) view.findViewById(R.id.num);
			TextView content = (TextView) view.findViewById(R.id.content);
			ImageView ismatch = (ImageView) view.findViewById(R.id.ismatch);
			issue.setText(String.format(contentFormat, item.issue));
			// Colours at most the first four characters: "12345" highlights "1234", "12"
			// highlights all of it, and an empty num shows nothing.
			if(item.num.length() > 4) {
				SpannableString spannableString = new SpannableString(item.num);
				spannableString.setSpan(new ForegroundColorSpan(highlightColor), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				num.setText(spannableString);
			}else if(item.num.length()>0) {
				SpannableString spannableString = new SpannableString(item.num);
				spannableString.setSpan(new ForegroundColorSpan(highlightColor), 0, item.num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				num.setText(spannableString);
			}else {
				num.setText("");
			}
			// With sort type 0 the server order is kept; with 1 the numbers are sorted.
			boolean isAsc = dataSortType == 0;
			// Content looks like "label:a;b;c". With exactly two parts only the text after the
			// colon is used; otherwise the whole content is. Semicolons become the separator,
			// which is "," only for hezhi, erzixian and sanzixian and "" for the rest. For
			// example, "x:3;1;2" under hezhi gives "3,1,2" in type 0 and "1,2,3" in type 1.
			String[] nums = item.content.split(":");
			String separator="";
			if("hezhi".equals(typeTag)||"erzixian".equals(typeTag)||"sanzixian".equals(typeTag))
				separator=",";
			String numsContent = "";
			if(nums.length == 2) {
				if (isAsc) {
					numsContent = nums[1].replaceAll(";", separator);
				} else {
					// This is a string sort, so "10" comes before "2".
					List<String> list = Arrays.asList(nums[1].split(";"));
					Collections.sort(list);
					numsContent = StringUtils.joinCollection(list, separator);
				}
			}else{
				// Without exactly one colon the joined text is sorted character by character when
				// sort type is 1; for example "3;1;2" with an empty separator becomes "312" and
				// then "123".
				numsContent = item.content.replaceAll(";", separator);
				if (!isAsc) {
					numsContent = StringUtils.sortChars(numsContent);
				}
			}
			String fullContent = typeTagDesc+": "+numsContent;
			SpannableString cs =new SpannableString(fullContent);
			// Matches are coloured only for state "2". Each entry of matchItem colours its first
			// occurrence in fullContent, which may fall inside the typeTagDesc prefix.
			if("2".equals(item.state) && (!TextUtils.isEmpty(item.matchItem))) {
				String[] matchItems = item.matchItem.split(",");
				for (String s : matchItems) {
					int startIndex = fullContent.indexOf(s);
					if (startIndex >= 0)
						cs.setSpan(new ForegroundColorSpan(matchColor), startIndex, startIndex + s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			content.setText(cs);
			// Icon per state: "1" uses the delete icon, "2" the right icon, and "0" or any other
			// value the info icon.
			if("0".equals(item.state)) {
				ismatch.setImageResource(R.drawable.icon_info);
			}else if("1".equals(item.state)) {
				ismatch.setImageResource(R.drawable.icon_delete);
			}else if("2".equals(item.state)) {
				ismatch.setImageResource(R.drawable.icon_right);
			}else {
				ismatch.setImageResource(R.drawable.icon_info);
			}
			// The listeners read the item back from the view tag instead of the captured position.
			view.setTag(item);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HistoryItem tag = (HistoryItem) v.getTag();
					if(tag.pictures!=null&&tag.pictures.size() != 0) {
						for(OSSImageAttrBean bean:tag.pictures) {
							// Each picture's checked flag is set false when the title starts with
							// the zhizun string and true otherwise, before the beans are handed to
							// the image screen.
							bean.checked = !title.startsWith(getString(R.string.zhizun));
						}
						openImages(tag.pictures, title, typeName);
					}else {
						DialogUtils.showMessageDialog(ActChangtiaoTJItemHistory.this, R.string.dialog_tips, getString(R.string.str_no_changtiao), R.string.sure, null);
					}
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					HistoryItem item = (HistoryItem)v.getTag();
					if(item  == null){
						return false;
					}
					DialogUtils.showConfirmDialog(ActChangtiaoTJItemHistory.this, R.string.dialog_tips, R.string.tips_before_copy, R.string.sure, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							copyItem(item);
						}
					}, R.string.cancel, null);
					return false;
				}
			});
			return view;
		}

		/**
		 * true maps to 0 and false to 1. The rows redraw and the value is saved under
		 * "tj_ct_sort_type"; onCreate takes its starting value from the "dataSortType" extra
		 * instead.
		 */
		public void setSortType(boolean b) {
			dataSortType = b ? 0 : 1;
			notifyDataSetChanged();
			SharedPrefs.create(ActChangtiaoTJItemHistory.this).putInt("tj_ct_sort_type", dataSortType).commit();
		}

	}
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 5:
					// Reposting 2 queues the cache load behind messages already waiting, rather
					// than loading inline.
					handler.sendEmptyMessage(2);
					break;
				case 6:
					ToastUtils.showToast(ActChangtiaoTJItemHistory.this, R.string.request_failed);
					handler.sendEmptyMessage(2);
					break;
				case 2:
					loadFromCache();
					break;
				case 3:
					if (msg.obj != null) {
						adapter.setItems((ArrayList<HistoryItem>) msg.obj);
						if(listView!=null)
							listView.smoothScrollToPosition(adapter.getCount());
					}
					LoadingDialogUtils.dismissProgressDialog();
					break;
				case 120:
					startFetchSummary();
					break;
				case 121:
					if(msg.obj!=null){
						bindAdView((JSONObject) msg.obj);
						AdViewHelper.refreshAdView(ActChangtiaoTJItemHistory.this, adView, adData, adapter.imageLoader, listView);
					}
					break;
				case 118:
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(ActChangtiaoTJItemHistory.this, (String)msg.obj);
					break;
				case 119:
					LoadingDialogUtils.dismissProgressDialog();
					UserManager.logoutWithMessage(ActChangtiaoTJItemHistory.this, msg);
					break;
				case 4:
					LoadingDialogUtils.showProgressDialogById(ActChangtiaoTJItemHistory.this, R.string.progress_title, R.string.progress_message_dealing);
					fetchDataAsync();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * The clip text is the formatted issue line, a tab and two spaces, the num, a newline, then
	 * the raw content with its colon and semicolons unchanged; for issue line "X", num "1234" and
	 * content "a:1;2" it is "X\t  1234\na:1;2". Empty content copies nothing and shows a toast.
	 */
	private void copyItem(HistoryItem item) {
		if(item == null)
			return ;
		String numsContent = item.content;
		String fullContent = getString(R.string.ct_history_content_issue,item.issue);
		if(!TextUtils.isEmpty(numsContent)) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			if(clipboard == null) return ;
			ClipData clip = ClipData.newPlainText(fullContent, fullContent + "\t  " + item.num + "\n" + numsContent);
			clipboard.setPrimaryClip(clip);
			ToastUtils.showToast(ActChangtiaoTJItemHistory.this, R.string.copied);
		}else {
			ToastUtils.showToast(ActChangtiaoTJItemHistory.this, R.string.current_content_empty);
		}
	}

	/**
	 * matchColor and highlightColor are both loaded from the same colour resource in onCreate.
	 */
	private int matchColor=0;
	String contentFormat="";
	private int secondaryTextColor=0;
	private ListView listView = null;
	/**
	 * Runs on a pool thread and asks for data with pos "5". It succeeds only on code "200" and
	 * state "1", where a missing state counts as "1". Message 121 is always posted; on failure its
	 * obj is null, so the handler binds no ad.
	 */
	private void fetchRemoteSummary() {
		try {
			JSONObject json = new JSONObject();
			json.put("upk", UserManager.getUserId());
			json.put("deviceType", "1");
			json.put("deviceId", DeviceUtils.getDeviceId(this));
			json.put("token", UserManager.getUserToken());
			json.put("pos", "5");
			JSONObject result_json = HttpClient.request(ApiUrls.getQueryOtherUrl(),
					"POST", json);
			String code = JsonParseUtils.optString(result_json, "code", "-1");
			if("200".equals(code)) {
				JSONObject ret = new JSONObject(JsonParseUtils.optString(result_json, "ret", "{}"));
				String state = JsonParseUtils.optString(ret, "state", "1");
				if("1".equals(state)){
					Message msg = Message.obtain();
					msg.obj = ret;
					msg.what = 121;
					handler.sendMessage(msg);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		msg.what =121;
		handler.sendMessage(msg);
	}

	boolean fetching = false;
	/**
	 * Unlike loading, this flag is set on the calling thread before the task is queued and cleared
	 * by the worker when it finishes.
	 */
	private void startFetchSummary() {
		if(!fetching) {
			fetching = true;
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					fetchRemoteSummary();
					fetching = false;
				}
			});
		}
	}
	/**
	 *数据排序方式 0,降序  1,升序
	 */
	int dataSortType = 0;
	/**
	 * sortLayout is the sort popup, and item0Layout and item1Layout are its options for sort type
	 * 0 and 1.
	 */
	View sortLayout,item0Layout,item1Layout;
	int highlightColor = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		typeTag = intent.getStringExtra("typeTag");
		type = intent.getStringExtra("type");
		typeTagDesc = intent.getStringExtra("typeTagDesc");
		count = intent.getIntExtra("count", 4);
		typeName = intent.getStringExtra("typeName");
		issue = intent.getStringExtra("issue");
		open = intent.getStringExtra("open");
		dataSortType = intent.getIntExtra("dataSortType",0);
		tagSuffix = "_"+issue+"_"+open;

		setContentView(R.layout.actchangtiaotjitemhistory);
		NoOpHooks.onContentViewSet(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_menu = (TextView) findViewById(R.id.tv_menu);
		tv_menu.setVisibility("sanzixian".equals(typeTag)||"erzixian".equals(typeTag)?View.GONE:View.VISIBLE);
		tv_menu.setOnClickListener(new View.OnClickListener() {  //排序
			@Override
			public void onClick(View v) {
				if(sortLayout.getVisibility()==View.VISIBLE){
					sortLayout.setVisibility(View.GONE);
				}else {
					sortLayout.setVisibility(View.VISIBLE);
					// Marks the option matching the current sort type each time the popup opens.
					item0Layout.setSelected(dataSortType == 0);
					item1Layout.setSelected(dataSortType != 0);
				}
			}
		});
		sortLayout = findViewById(R.id.layout_sort);
		sortLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               sortLayout.setVisibility(View.GONE);
			}
		});
		item0Layout =findViewById(R.id.layout_item0);
		item0Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.setSortType(true);
				sortLayout.setVisibility(View.GONE);
			}
		});
		item1Layout = findViewById(R.id.layout_item1);
		item1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.setSortType(false);
				sortLayout.setVisibility(View.GONE);
			}
		});
		highlightColor = getResources().getColor(R.color.main_base_v7);
		secondaryTextColor = getResources().getColor(R.color.text_color_level_2);
		contentFormat = getString(R.string.ct_history_content_issue);
		adapter =new HistoryAdapter();
		listView = (ListView) findViewById(R.id.lv);
		View footerView = new View(this);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		footerView.setBackgroundColor(Color.TRANSPARENT);
		// Adds a transparent, non-selectable footer 55 dp tall below the last row; at density 2.0
		// that is 110 pixels.
		footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (55 * dm.density)));
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		matchColor = getResources().getColor(R.color.main_base_v7);
		// Both messages are queued rather than run here, so they execute after onCreate has
		// created the adapter and list.
		handler.sendEmptyMessage(4);
		handler.sendEmptyMessage(120);
		MrbListViewWatermark watermark = (MrbListViewWatermark) findViewById(R.id.watermark);
		watermark.setWatermark(getString(R.string.app_name), OnlineConfig.getWatermarkDomain(), getString(R.string.app_name));
	}
	@Override
	protected void onDestroy() {
		// Closes any progress dialog still showing so it does not outlive the screen.
		LoadingDialogUtils.dismissProgressDialog();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		ActivityHelper.saveLastPauseTime(this, "精细统计历史详情-ActChangtiaoTJItemHistory");
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.showAdIfExpired(this, "精细统计历史详情-ActChangtiaoTJItemHistory");
	}
	/**
	 * The typeName argument goes into the "title" extra and the screen title goes into "backdesc".
	 */
	private void openImages(ArrayList<OSSImageAttrBean> pics,String title,String type) {
		Intent intent = new Intent();
		intent.setClass(this, ActCTTJImage.class);
		intent.putExtra("urls", pics);
		intent.putExtra("title", type);
		intent.putExtra("backdesc", title);
		intent.putExtra("orientationHorizontal", true);
		startActivity(intent);
	}
}

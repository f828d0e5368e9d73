/*
 * Shows a swipeable set of chart pages, one for each child of the SubGroup taken from
 * SessionCache, each drawn by a ViewingView from issue rows kept in the local SQLite table
 * table_numberdomain. onCreate posts message 4 after 100 ms, which shows a progress dialog and
 * runs syncIssueData on a pool thread to pull newer issue rows from the server. That method sends
 * message 0 whether the request succeeds or fails, which starts buildPages on a pool thread; the
 * page arrays are then posted to the main thread before message 1 installs the pager adapter and
 * fills in the pages not yet drawn. The handler, pool threads and AsyncTasks all share detailData,
 * styleSettings, currentIndex, pageLayouts and pageLoaded. Toolbar buttons add or cancel a
 * server-side favorite, save or share a bitmap of the current page with a server-made QR code, and
 * open a style dialog whose choices are written to AppPrefs and trigger a full page rebuild.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.constants.ShareUrls;

import com.drasatro.common.components.GuideImageView;
import com.drasatro.common.components.ViewingView;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.SessionCache;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.ChartSection;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.lottery.bean.OptionItem;
import com.drasatro.lottery.bean.ResultItem;
import com.drasatro.lottery.bean.SubGroup;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.FavoriteStore;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.PlwRecordLoader;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.ShareHelper;
import com.drasatro.plw.component.progress.ImageShareDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as the pager's page-change listener only in message 1, so
 * onPageSelected never runs before pageLayouts and pageLoaded have been assigned.
 */
public class ActZixuanguiDetail extends BaseActivity implements ViewPager.OnPageChangeListener {
 
	/**
	 * Overlay built by showGuideIfNeeded and added to the window; tapping it removes it again.
	 */
	private GuideImageView guideView;

	private ShareHelper shareHelper;
	private View topMenuView;
	/**
	 * Request codes for gotoVip and gotoLogin; onActivityResult finishes this screen with
	 * RESULT_OK when either of them returns RESULT_OK.
	 */
	private final int requestVipCode = 1;
	private final int requestLoginCode = 2;
	/**
	 * Created during field initialisation on the main thread, so both the messages sent from pool
	 * threads and the runnables posted to it run on the main thread.
	 */
	private final DetailHandler handler = new DetailHandler(this);
	/**
	 * Taken from SessionCache in onCreate, not from the intent; it stays null when the intent has
	 * no extras, and the pager then reports zero pages.
	 */
	private SubGroup detailData = null;
    /**
     * Rebuilt from AppPrefs by createSettings each time a style or skin choice changes, then read
     * by every page binding.
     */
    private BoardTheme styleSettings;
    private TextView titleView = null;
    private TextView pageIndexView= null;
    /**
     * One inflated page per child of detailData, in child order; replaced as a whole only on the
     * main thread, by the runnable that buildPages posts.
     */
    private LinearLayout[] pageLayouts = null;
    /**
     * Same length as pageLayouts; entry i turns true once page i's ViewingView has been bound, so
     * neither onPageSelected nor loadRemainingPages binds it a second time.
     */
    private boolean[] pageLoaded  = null; //指示每页是否已经加载过
	private ViewPager viewPager = null;
	private LayoutInflater inflater = null;
    private ListView moreListView = null;
    /**
     * Bounds used by queryIssueList to clamp the number of issue rows requested for a page; a
     * computed span of 102 is cut to 80, and one of 7 is raised to 20.
     */
    private int maxRange = 80;
    private int minRange = 20;
	/**
	 * Set from the "index" extra and then by onPageSelected; the share, save and favorite buttons
	 * and the menu highlight all act on this index.
	 */
	private int currentIndex = 0;  //当前分组下标
	private MoreMenu moreMenu = null;
	/**
	 * Extra passed to each ViewingView bound in onPageSelected via setGroupName; pages bound by
	 * buildPages or loadRemainingPages do not receive it.
	 */
	private String regularName = "";
	private Typeface font;
	/**
	 * Guards fetchIssuesIfIdle; the pool runnable sets it before syncIssueData and clears it
	 * afterwards.
	 */
	boolean loadingData = false;
	/**
	 * Favorite keys added or removed during this screen's lifetime; these are checked together
	 * with FavoriteStore whenever the favorite state is decided.
	 */
	Set<String> favoriteIds;
	
	/**
	 * Drop-down list of every child of detailData, anchored to the find button; tapping a row
	 * moves the pager to that child.
	 */
	class MoreMenu{
		private PopupWindow popup;
		private View contentView;
		private int layoutId;
		private Context context;
		private LayoutInflater inflater;
		private View anchorView;
		
		/**
		 * Builds the popup at once, so the menu lists detailData's children as they stand at
		 * construction time; onCreate therefore creates it last, after detailData is set.
		 */
		public MoreMenu(Context context, int layoutId, View anchorView){
			this.context=context;
			this.layoutId=layoutId;
			this.anchorView = anchorView;
			createMenu();
		}
		
		/**
		 * Dismissing fires the OnDismissListener set in createMenu, which plays the slide-out
		 * animation on the list.
		 */
		public void dismissMenu(){
			if(popup!=null && popup.isShowing()){
				popup.update();
				popup.dismiss();
			}
		}
		
		//创建弹出菜单
		public void createMenu(){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView= inflater.inflate(layoutId, null);			
			// The third argument makes the popup focusable; its height fills the parent, so the
			// list occupies the full height below the anchor.
			popup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, true);
			popup.setOnDismissListener(new OnDismissListener(){
				@Override
				public void onDismiss() {
					// The list is hidden only after the slide-out finishes; showMenu makes it
					// visible again before sliding it in.
					Animation animationOut = AnimationUtils.loadAnimation(ActZixuanguiDetail.this, R.anim.huagui_slide_out_from_right);
					animationOut.setAnimationListener(new AnimationListener(){
						@Override
						public void onAnimationEnd(Animation animation) {
							if(moreListView!=null)
								moreListView.setVisibility(View.GONE);
						} 
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationStart(Animation animation) {
						}      						
					});
					if(moreListView!=null)
						moreListView.startAnimation(animationOut);
				} 
			});
			popup.setOutsideTouchable(true);			
			popup.setFocusable(true);
			// A background drawable is set because, as is well known for PopupWindow, outside
			// touches dismiss the popup only when a background is present.
			popup.setBackgroundDrawable(new BitmapDrawable());
			moreListView = (ListView) contentView.findViewById(R.id.lv);
			// The adapter copies the child list into its own ArrayList; if detailData is null, the
			// menu stays empty.
			MenuAdapter menuAdapter = new MenuAdapter();
			if(detailData !=null)
				menuAdapter.setItems(detailData.children);
			moreListView.setAdapter(menuAdapter);
		}
		
		/**
		 * Does nothing while the popup is already showing, so repeated taps on the find button do
		 * not stack animations.
		 */
		public void showMenu(){
			if(!popup.isShowing()){
				popup.showAsDropDown(anchorView, 0, 0);
		        popup.update();  
		        moreListView.setVisibility(View.VISIBLE);
		        Animation animationIn = AnimationUtils.loadAnimation(ActZixuanguiDetail.this, R.anim.huagui_slide_in_from_right);
		        moreListView.startAnimation(animationIn);
		    }
		}
	}

	/**
	 * Holds the activity weakly, so messages still queued after the screen is gone are dropped by
	 * the null check instead of touching a finished activity.
	 */
	private static class DetailHandler extends Handler{
		WeakReference<ActZixuanguiDetail>  activityRef;
		
		DetailHandler(ActZixuanguiDetail activity){
			activityRef = new WeakReference<ActZixuanguiDetail>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {		
			ActZixuanguiDetail activity = activityRef.get();
			if(activity == null) return;
			switch(msg.what){
				// Messages 10 and 11 come from saveImage's pool runnable: 10 when
				// ViewingView.saveImage returns 0, 11 for any other result.
				case 11:{
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.str_baocunshibai));
					break;
				}
				case 10:{
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.huagui_save_success));
					break;
				}
				// By the time this runs, the runnable that buildPages posted before sending
				// message 1 has already assigned pageLayouts and pageLoaded, so the new adapter
				// finds its pages.
				case 1:{
					// Listener and adapter are set before setCurrentItem, so moving to
					// currentIndex goes through onPageSelected, which binds that page if it is
					// still unloaded.
					activity.viewPager.setOnPageChangeListener(activity);
					activity.viewPager.setAdapter(activity.new DetailPagerAdapter());
					activity.viewPager.setCurrentItem(activity.currentIndex);
					// Draws every page left unloaded; this is the step that dismisses nothing, so
					// the progress dialog is closed right after it.
					activity.loadRemainingPages();
					activity.updateFavoriteButton();
					LoadingDialogUtils.dismissProgressDialog();
					break;
				}
				// syncIssueData sends this once its sync attempt is over, in both the success and
				// failure cases.
				case 0:{
					activity.loadPagesAsync();					
					break;
				}
				// Sent by onCreate after 100 ms; the progress dialog it shows is dismissed by
				// message 1.
				case 4:{
					LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message);
					activity.fetchIssuesIfIdle();						
					break;
				}
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order in onCreate: read the intent, build settings, wire the buttons, schedule the data
		// load, then create the menu that needs both detailData and the find button.
		super.onCreate(savedInstanceState);
		BarUtils.setTranslucentStatusBarDefault(this);
		setContentView(R.layout.zhinenggui_detail);    
		NoOpHooks.onDetailCreate(this);
		font = Typeface.createFromAsset(getAssets(), "font/huagui.ttf");
		Intent intent = getIntent();
		favoriteIds = new HashSet<String>();
		boolean showFind = false;
		// Without extras, detailData stays null and currentIndex stays 0; updateTitle then shows
		// only "1/".
		if(intent!=null && intent.getExtras()!=null){
			Bundle extras = intent.getExtras();			
			detailData = SessionCache.getCurrentGroup();
			// Index of the child to open first; buildPages eagerly binds this page and its two
			// neighbours.
			currentIndex = extras.getInt("index");
			regularName = extras.getString("regularName");
			showFind = extras.getBoolean("find", false);
		}	
		// Must come before updateBackgroundColor, which reads styleSettings.borderColor.
		styleSettings = createSettings();
		topMenuView = findViewById(R.id.top_menu_action);
		BarUtils.adjustViewForStatusBar(this, topMenuView);
		updateBackgroundColor();
		
		findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}					
		});
		titleView = (TextView) findViewById(R.id.menu_title);
		pageIndexView = (TextView) findViewById(R.id.menu_title_tips);
		Button findButton = (Button) findViewById(R.id.menu_right2);
		// The find button is hidden when the caller passes "find" as true.
		findButton.setVisibility(showFind?View.GONE:View.VISIBLE);
		findButton.setText(R.string.str_chazhao);
		findButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(moreListView !=null && moreMenu!=null) moreMenu.showMenu();
			}			
		});
		
		findViewById(R.id.tv_share).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The time of the last accepted tap is kept in the view's tag; a tap within 800 ms
				// of it is ignored. For example, taps at 0 ms and 500 ms share once, and a tap at
				// 900 ms shares again.
				Long lastClickTime=(Long) v.getTag(R.id.tag_data_last_time);
	      		if(null == lastClickTime || System.currentTimeMillis() - lastClickTime > 800){
	      			v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
		      		shareImage(currentIndex);
	      		}				
			}
		});
		
		findViewById(R.id.tv_save).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Long lastClickTime=(Long) v.getTag(R.id.tag_data_last_time);
	      		if(null == lastClickTime || System.currentTimeMillis() - lastClickTime > 800){
	      			v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
		      		saveImage(currentIndex);
	      		}				
			}			
		});
		
		findViewById(R.id.tv_favorite).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Long lastClickTime=(Long) v.getTag(R.id.tag_data_last_time);
	      		// The same 800 ms rule as share and save, written as an early return.
	      		if(null != lastClickTime && System.currentTimeMillis() - lastClickTime <= 800){
	      			return;
	      		}
	      		v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
	      		// The toggle goes ahead only when UserManager.checkLoginOrRedirect returns false.
	      		if(!UserManager.checkLoginOrRedirect(ActZixuanguiDetail.this, 0)){
	      			ResultItem data = detailData.children.get(currentIndex);
	      			String favoriteKey = data.favoriteKey;
					// A key is treated as favorited if either this session's set or FavoriteStore
					// holds it; the same test is used in updateFavoriteButton and AddFavoriteTask.
					if((favoriteIds!=null && favoriteIds.contains(favoriteKey)) || FavoriteStore.isFavorite(favoriteKey)){
	    				new CancelFavoriteTask().execute(new ResultItem[]{data});
	    			}
	    			else{
	    				new AddFavoriteTask().execute(new ResultItem[]{data});
	    			}
				}
			}			
		});

		findViewById(R.id.tv_setting).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showStyleDialog();
			}			
		});
		inflater = LayoutInflater.from(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Starts the load chain 4 → syncIssueData → 0 → buildPages → 1.
		handler.sendEmptyMessageDelayed(4, 100);
		// Runs before any pages exist, using detailData's child list to fill in the title and the
		// "n/total" hint.
		updateTitle(currentIndex);
	    moreMenu = new MoreMenu(this, R.layout.zhinenggui_detail_menu_more, findButton);	
	}
	
	@Override
    protected void onPause() {
		// Paired with showAdIfExpired in onResume under the same page name.
		ActivityHelper.saveLastPauseTime(this, "浏览智能规-ActZixuanguiDetail");
        super.onPause(); 
    } 

	@Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "浏览智能规-ActZixuanguiDetail");
		showGuideIfNeeded(); 
	}
	
	
	/**
	 * Does nothing while loadingData is true; in that case the progress dialog shown by message 4
	 * stays up until the message 1 from the run already in progress dismisses it.
	 */
	protected void fetchIssuesIfIdle() {
		if(!loadingData){
			ThreadPoolUtils.execute(new Runnable(){
				@Override
				public void run() {
					loadingData = true;
					syncIssueData();	
					loadingData = false;
				}				
			});	
		}
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Called through setCurrentItem from message 1, from menu taps and from swipes; it updates the
	 * title and index, may prompt about a locked page, refreshes the favorite button and binds the
	 * page if it has not been drawn yet.
	 */
	@Override
	public void onPageSelected(int position) {
		updateTitle(position);
		currentIndex = position;
		if(detailData!=null && detailData.children !=null){
			// A child whose member is "1" and that is not unlocked prompts the user, but its page
			// is still bound and shown below.
			if("1".equals(detailData.children.get(position).member) && !detailData.children.get(position).unlocked){
				// A user who is not logged in is offered login (gotoLogin); a user who is logged
				// in but not VIP is offered VIP (gotoVip).
				if(!UserManager.isLoggedIn())
					DialogUtils.showDialog(this, R.string.dialog_tips, R.string.str_not_login_tips,R.string.dlg_btn_to_login,new DialogInterface.OnClickListener(){
	                	@Override
	        			public void onClick(DialogInterface arg0, int arg1) {
	        				gotoLogin();
	        			}                
	                }, R.string.cancel, null);
				else if(!UserManager.isVip()){
					NoOpHooks.onVipTipsShown(this);
					DialogUtils.showDialog(this, R.string.dialog_tips, R.string.str_zhinenggui_spc_be_vip_tips,R.string.dlg_btn_to_be_vip,new DialogInterface.OnClickListener(){
	                	@Override
	        			public void onClick(DialogInterface arg0, int arg1) {
	        				gotoVip();
	        			}                
	                }, R.string.cancel, null);
				}  			
			}
			DisplayMetrics dMetrics = new DisplayMetrics();getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
			updateFavoriteButton();
			// The bounds check guards against positions past the arrays; it relies on pageLayouts
			// already being set, which holds because this listener is attached only in message 1.
			if(position< pageLayouts.length){
				if(!pageLoaded[position]){
					ViewingView viewingView = (ViewingView) pageLayouts[position].findViewById(R.id.viewing_view);
					viewingView.setContentLayerTypeface(font);
					ArrayList<IssueRecord> listIssue = queryIssueList(detailData, position);
					int size = listIssue.size();
					// blankRows counts the trailing placeholder rows that queryIssueList appends,
					// since only those have an empty "one". Example: 12 rows whose last 3 are
					// placeholders gives 3. The i < size bound stops the count before index -1
					// when every row is blank.
					int blankRows = 0;
					for (int i = 0; i < size && TextUtils.isEmpty(listIssue.get(size - blankRows - 1).one); i++) {
						blankRows ++;
					}
					// Only this binding path also calls setGroupName with regularName.
					viewingView.bindData(detailData.code, listIssue, styleSettings, dMetrics, blankRows);
					viewingView.drawGroupItem(detailData, position, styleSettings.boardColumns+"");
					viewingView.setGroupName(regularName);	
					viewingView.setShareWatermark(AppPrefs.isShowWatermark2());
					viewingView.setShowWatermark(OnlineConfig.isGuilvWatermarkOn());
					// Marking the page here makes loadRemainingPages' posted runnable skip it.
					pageLoaded[position] = true;
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Reflects the current child's favorite state in the button's selected flag and label; it does
	 * nothing when detailData is null or currentIndex is past the end of the list.
	 */
	private void updateFavoriteButton() {
		TextView tv_favorite = (TextView) findViewById(R.id.tv_favorite);
		if(detailData!=null && detailData.children.size() > currentIndex){
			String favoriteKey = detailData.children.get(currentIndex).favoriteKey;
			if((favoriteIds!=null && favoriteIds.contains(favoriteKey)) || FavoriteStore.isFavorite(favoriteKey)){
				tv_favorite.setSelected(true);
				tv_favorite.setText(R.string.str_quxiaoshoucang);
			}
			else{
				tv_favorite.setSelected(false);
				tv_favorite.setText(R.string.str_shoucang);
			}
		}
	}

	private void updateBackgroundColor() {
		topMenuView.setBackgroundColor(styleSettings.borderColor);
	}

	/**
	 * Runs the database queries for every unloaded page on a pool thread, then posts one
	 * main-thread runnable per page to bind its ViewingView.
	 */
	public void loadRemainingPages(){
		if (pageLoaded == null)return;
		updateBackgroundColor();
		// Only the SQLite reads happen on the pool thread; all view calls are made inside the
		// posted runnables.
		ThreadPoolUtils.execute(new Runnable(){
			@Override
			public void run() {
				try {
					if (pageLayouts == null) return;
					// The arrays are captured once, so the posted runnables mark and draw the
					// arrays that existed when this pass began.
					final LinearLayout[] layouts = pageLayouts;
					final boolean[] loaded = pageLoaded;
					final DisplayMetrics dMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
					for (int i = 0; i < pageLayouts.length; i++) {						
						if (loaded[i]) continue;
						final int index = i;
						// Queried up front, off the main thread, so the posted runnable only has
						// to bind the result.
						final ArrayList<IssueRecord> listIssue = queryIssueList(detailData, i);
						int size = listIssue.size();
						int blankRows = 0;
						for (int i2 = 0; i2 < size && TextUtils.isEmpty(listIssue.get(size - blankRows - 1).one); i2++) {
							blankRows++;
						}
						final int blankRowCount = blankRows;
						handler.post(new Runnable(){
							@Override
							public void run() {
								try {
									// Checked again on the main thread because onPageSelected may
									// have bound this page between the query and the post.
									if (loaded[index]) return;
									ViewingView viewingView = (ViewingView) layouts[index].findViewById(R.id.viewing_view);
									viewingView.setContentLayerTypeface(font);
									viewingView.bindData(detailData.code, listIssue, styleSettings, dMetrics, blankRowCount);
									viewingView.drawGroupItem(detailData, index, styleSettings.boardColumns+"");
									viewingView.setShareWatermark(AppPrefs.isShowWatermark2());
									viewingView.setShowWatermark(OnlineConfig.isGuilvWatermarkOn());
									loaded[index] = true;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}			
		});
	}

	/**
	 * Incremental sync: it sends the "time" of the row with the highest cissue and writes each
	 * returned row into table_numberdomain, updating a row whose cissue already exists and
	 * inserting one that does not.
	 */
	protected void syncIssueData() {
		SqliteManager sqliteManager = SqliteManager.getInstance();
		try {
			// Rows are ordered by cissue cast to a number, so "100" ranks above "99"; an empty
			// table yields null, which is replaced by "0".
			String lastDataTime = sqliteManager.queryString("table_numberdomain", "time", "order by cast(cissue  as DECIMAL) desc");
			if(lastDataTime == null || lastDataTime.equals("")){
				lastDataTime = "0";
			}
	    	JSONObject jsonObjectParam = new JSONObject();
	    	jsonObjectParam.put("upk", UserManager.getUserId());
	    	jsonObjectParam.put("deviceType", "1");
	    	jsonObjectParam.put("deviceId", DeviceUtils.getDeviceId(this));
	    	jsonObjectParam.put("token",  UserManager.getUserToken());
	    	jsonObjectParam.put("time", lastDataTime);
			// The request goes to ApiUrls.getNumUrl(), with the user, device and token fields sent
			// by every request in this class.
			JSONObject jsonObject = HttpClient.request(ApiUrls.getNumUrl(), "POST", jsonObjectParam);
			String code = JsonParseUtils.optString(jsonObject, "code", "-1");
			// Rows are written only when code is "200" and the inner ret object has state "1";
			// every other result skips straight to message 0.
			if("200".equals(code)){
				String ret = JsonParseUtils.optString(jsonObject, "ret", "{}");
				JSONObject retOb = new JSONObject(ret);	
				String state = JsonParseUtils.optString(retOb, "state", "0");
				if("1".equals(state)){
					JSONArray datas = retOb.getJSONArray("data");
			        if (datas != null) {
			            int len = datas.length();
			            for (int i = 0; i < len; i++) {
			                JSONObject row = datas.getJSONObject(i);
			                String cissue = row.getString("countryIssue"); // cissue 
			                String issue = row.getString("issue"); // issue
			                String sum = row.getString("sum");
			                String num = row.getString("num");
			                long pubtime = row.getLong("pubtime");
			                String time = row.getLong("time")+"";
			                String drawState = row.get("state").toString();
			                // Double quotes inside cissue are doubled so the value stays a single
			                // string literal in the count query.
			                String sql = "where cissue=\"" + cissue.replace("\"", "\"\"") + "\"";
			                if (sqliteManager.queryCount("table_numberdomain", sql) > 0) {
			                	ContentValues content = new ContentValues();
			                	content.put("issue", issue);
			                	content.put("sum", sum);
			                	// num is split into five single characters; "12345" becomes one
			                	// "1", two "2", three "3", four "4", five "5". A num shorter than
			                	// five characters throws, which the catch turns into message 0
			                	// with the remaining rows left unwritten.
			                	content.put("one", num.substring(0, 1));
			                	content.put("two", num.substring(1, 2));
			                	content.put("three", num.substring(2, 3));
			                	content.put("four", num.substring(3, 4));
			                	content.put("five", num.substring(4, 5));
			                	// pubtime is stored as a yyyy-MM-dd date, while time keeps the raw
			                	// millisecond value as text.
			                	content.put("pubtime", DateUtils.formatMillis(pubtime, "yyyy-MM-dd"));
			                	content.put("time", time);
			                	content.put("state", drawState);
			                	sqliteManager.update("table_numberdomain", content, "cissue=?", new String[]{cissue});
			                } else {
			                	ContentValues content = new ContentValues();
			                	content.put("cissue", cissue);
			                	content.put("issue", issue);
			                	content.put("sum", sum);
			                	content.put("one", num.substring(0, 1));
			                	content.put("two", num.substring(1, 2));
			                	content.put("three", num.substring(2, 3));
			                	content.put("four", num.substring(3, 4));
			                	content.put("five", num.substring(4, 5));
			                	content.put("pubtime", DateUtils.formatMillis(pubtime, "yyyy-MM-dd"));
			                	content.put("time", time);
			                	content.put("state", drawState);
			                	sqliteManager.insert("table_numberdomain", content);
			                }
			            }
			            // Sent once, after every row has been written, so buildPages reads the
			            // updated table.
			            handler.sendEmptyMessage(0);
			        }
				}
				else{
					handler.sendEmptyMessage(0);
				}
			}
			else{
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures still send message 0, so the pages are built from whatever the table
			// already holds.
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Returns the issue rows for one page plus trailing placeholder rows. The span is derived from
	 * the numeric option ids in the child's regularList.
	 */
	private ArrayList<IssueRecord> queryIssueList(SubGroup detailData, int position){
		// Start values chosen so that the first numeric id becomes both the minimum and the
		// maximum.
		int qsArea = 99999;
		int endArea = 0;
		if(detailData!=null && detailData.children!=null && position < detailData.children.size()){
			for (ChartSection tmp : detailData.children.get(position).regularList) {	
				for (OptionItem option : tmp.items) {
					if(TextUtils.isEmpty(option.id)) continue;
					// Empty ids are skipped; a non-numeric id throws NumberFormatException.
					int value = Integer.parseInt(option.id);
					if (value > endArea)
						endArea = value;
					if (value < qsArea)
						qsArea = value;
				}
			}
		}
		// Span is max − min + 3, clamped to minRange..maxRange. Ids 5..30 give 28; ids 1..100 give
		// 102, which becomes 80.
		int range =  endArea-qsArea+3;
		if( range < minRange ) range = minRange;
		if( range > maxRange ) range = maxRange;
		// With no numeric ids endArea falls back to detailData.code. qsArea is still 99999, so range
		// was negative and has already been clamped to 20.
		if( endArea==0) endArea =Integer.parseInt(detailData.code);
		// The query text comes from a string resource formatted with endArea and range.
		String sql = String.format(getString(R.string.query_yungui_bg_1), endArea, range);
	   
		ArrayList<IssueRecord> listHeader = new ArrayList<IssueRecord>();
		// A null cursor or an empty result gives an empty list with no placeholders.
		Cursor cursor = SqliteManager.getInstance().query(sql);
		if(cursor!=null){
			if(cursor.getCount() > 0){
				cursor.moveToFirst();
				do {
					String cissue = cursor.getString(cursor.getColumnIndex("cissue"));
					String issue = cursor.getString(cursor.getColumnIndex("issue"));
					String one = cursor.getString(cursor.getColumnIndex("one"));
					String two = cursor.getString(cursor.getColumnIndex("two"));
					String three = cursor.getString(cursor.getColumnIndex("three"));
					String four = cursor.getString(cursor.getColumnIndex("four"));
					String five = cursor.getString(cursor.getColumnIndex("five"));
					String sum = cursor.getString(cursor.getColumnIndex("sum"));
					String pubtime = cursor.getString(cursor.getColumnIndex("pubtime"));
					IssueRecord item = new IssueRecord(cissue, issue, sum, one, two, three, four, five, pubtime);
					// Each row is inserted at the front, so the list holds the cursor rows in
					// reverse order and its last element is the cursor's first row.
					listHeader.add(0, item);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		if(listHeader.size() > 0){
			IssueRecord lastItem = listHeader.get(listHeader.size()-1); 
			// The last element's issue must parse as an int, because placeholders are counted from
			// it.
			int no = Integer.parseInt(lastItem.issue);
			lastItem.pubtime.substring(0, 10).split("-");
			// Appends rows while no + i ≤ endArea + 4. With last issue 30 and endArea 30, four
			// rows are added; with last issue 33, one row; with 34 or higher, none.
			for (int i = 1; no + i <= endArea + 4; i++) {
				if(i==1){
					// Only the first placeholder carries the next issue and its number from
					// PlwRecordLoader; later ones are fully blank.
					String issue = PlwRecordLoader.getNextIssue();
					String issueNumber = PlwRecordLoader.getNextIssueNumber();
					IssueRecord firstItem = new IssueRecord(issue, issueNumber, "", "", "", "", "", "", "");
					listHeader.add(firstItem);
				}
				else{
					IssueRecord item = new IssueRecord("", "", "", "", "", "", "", "", "");
					listHeader.add(item);
				}
			}	
		}
		return listHeader;
	}


	/**
	 * Feeds the MoreMenu list: a name per child, a member tag for children whose member is "1",
	 * and a highlight on the current page.
	 */
	class MenuAdapter extends BaseAdapter{
		
		/**
		 * The adapter's own list; setItems replaces its contents and notifies the list view.
		 */
		private ArrayList<ResultItem> items = new ArrayList<ResultItem>();
		private LayoutInflater inflater;
		
		public MenuAdapter(){
			inflater = LayoutInflater.from(ActZixuanguiDetail.this);
		}
		
		@Override
		public ResultItem getItem(int position){
			return items.get(position);
		}

		public void setItems(ArrayList<ResultItem> listGroup){
			items.clear();
			items.addAll(listGroup);
			notifyDataSetChanged();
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
		 * Row views are reused through convertView, so the background and the tag visibility are
		 * set on every call so that no state is left over from a previous row.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.zhinenggui_more_item, parent, false);				
			}
			final ResultItem group = getItem(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView memberTag = (ImageView) convertView.findViewById(R.id.member_tag);
			name.setText(group.name);
			if("1".equals(group.member)){
				if(group.unlocked){ 
					memberTag.setImageResource(R.drawable.vip_0);
				}
				else{
					memberTag.setImageResource(R.drawable.vip_0);
				}
				memberTag.setVisibility(View.VISIBLE);
			}
			else{
				memberTag.setVisibility(View.INVISIBLE);
			}
			// The highlight follows currentIndex as it stands when the row is drawn; the adapter
			// is not notified when the page changes.
			if(currentIndex==position){
				convertView.setBackgroundResource(R.drawable.yungui_item_selected);
			}
			else{
				convertView.setBackgroundResource(R.drawable.bg_yungui_menu_item_selector);
			}
			// The position stored here is what menuItemClickListener reads back to pick the page.
			convertView.setTag(position);  
			convertView.setOnClickListener(menuItemClickListener);
			
			return convertView;
		}	
	}
	
    /**
     * Shared by all menu rows; it moves the pager only when the tapped position differs from the
     * current one, which triggers onPageSelected, and it always closes the menu.
     */
    private final OnClickListener menuItemClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
        	int position = (Integer)v.getTag();
        	if(viewPager!=null && viewPager.getCurrentItem()!=position){
    			viewPager.setCurrentItem(position);
    		}
        	moreMenu.dismissMenu();
        }
    };
    
    
    /**
     * Pages are the prebuilt layouts in pageLayouts, not views created on demand; the page count
     * follows detailData's children.
     */
    public class DetailPagerAdapter extends PagerAdapter {

		/**
		 * Zero pages when detailData or its child list is null.
		 */
		@Override
		public int getCount() {
			if(detailData==null)
				return 0;
			else if(detailData.children==null)
				return 0;
			else
				return detailData.children.size();
		}

		/**
		 * buildPages makes pageLayouts the same length as the child list, so the modulo leaves the
		 * position unchanged.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageLayouts[ position % pageLayouts.length]);
		}

		/**
		 * The layout is added to the container and also returned as the key object, which is what
		 * isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageLayouts[ position % pageLayouts.length], 0);
            return pageLayouts[ position % pageLayouts.length];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
    }
    
	/**
	 * Removes a favorite on the server, keyed by relationId; on success it clears the key locally
	 * and marks the result as changed for the caller.
	 */
	class CancelFavoriteTask extends AsyncTask<ResultItem, Void, JSONObject> {	
		
		/**
		 * Set in doInBackground and read in onPostExecute once the server replies.
		 */
		ResultItem favoriteItem;
		
		/**
		 * Returns null on any exception, which onPostExecute reports as a cancel failure.
		 */
		@Override
		protected JSONObject doInBackground(ResultItem... params) {
			JSONObject retval = null;
			try {
				favoriteItem = params[0];
				String favoriteKey = favoriteItem.favoriteKey; 
				JSONObject paramsObject = new JSONObject();
				paramsObject.put("upk", UserManager.getUserId());
				paramsObject.put("deviceType", "1");
				paramsObject.put("deviceId", DeviceUtils.getDeviceId(ActZixuanguiDetail.this));
				paramsObject.put("token",  UserManager.getUserToken());
				// Fixed values for clear, issue and ids; only relationId identifies the favorite
				// being removed.
				paramsObject.put("clear", "0");
				paramsObject.put("issue", "0");
				paramsObject.put("ids", "");
				paramsObject.put("relationId", favoriteKey);
				retval = HttpClient.request(ApiUrls.getDelFavoriteUrl(), "POST", paramsObject);
			} catch (Exception e) {
				e.printStackTrace();
			}		
	        return retval;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			try {
				// The reply is nested: code must be "200", and ret is a JSON string whose state
				// picks the outcome.
				if(jsonObject != null) {
					String code = JsonParseUtils.optString(jsonObject, "code", "-1");
					if("200".equals(code)){
						String ret = JsonParseUtils.optString(jsonObject, "ret", "{}");
						JSONObject retOb = new JSONObject(ret);	
						String state = JsonParseUtils.optString(retOb, "state", "0");
						String rspMsg = JsonParseUtils.optString(retOb, "rspMsg", "");						
						// State "-1" logs the user out with a what-119 message, using the server's
						// rspMsg or a default text.
						if("-1".equals(state)) {
							Message msg = Message.obtain();
							msg.what = 119;
							if (TextUtils.isEmpty(rspMsg)) {
								msg.obj = getString(R.string.login_code_error);
							} else {
								msg.obj = rspMsg;
							}
							UserManager.logoutWithMessage(ActZixuanguiDetail.this, msg);
						} else if ("0".equals(state)) {
							// State "0" shows the server's message, or a default failure text when
							// that message is empty.
							if(TextUtils.isEmpty(rspMsg)){
								rspMsg = getResources().getString(R.string.str_quxiaoshoucang_fail);	
							}
							ToastUtils.showToast(ActZixuanguiDetail.this, rspMsg);
						} else if ("1".equals(state)) {
							 // State "1" removes the key from both the session set and
							 // FavoriteStore before refreshing the button, so the button reads the
							 // new state.
							 if(TextUtils.isEmpty(rspMsg)){
								 rspMsg = getResources().getString(R.string.str_quxiaoshoucang_success);	
							 }
							 String favoriteKey =  favoriteItem.favoriteKey;
							 favoriteIds.remove(favoriteKey);
							 FavoriteStore.setFavorite(favoriteItem.issue, favoriteKey, false);
							 updateFavoriteButton();				
						     ToastUtils.showToast(ActZixuanguiDetail.this, rspMsg);	  
						     // The result carries "changed" = true so the screen that opened this
						     // one can tell that a favorite was removed.
						     Intent intent = new Intent();
						     intent.putExtra("changed", true);
						     setResult(RESULT_OK, intent);
					     }
					}
					else{
						String rspMsg = getResources().getString(R.string.str_quxiaoshoucang_fail);
						ToastUtils.showToast(ActZixuanguiDetail.this, rspMsg);	
					}
				}
				else{
					String rspMsg = getResources().getString(R.string.str_quxiaoshoucang_fail);
					ToastUtils.showToast(ActZixuanguiDetail.this, rspMsg);	
				}
			} catch (Exception e) {
				e.printStackTrace();
				String rspMsg = getResources().getString(R.string.str_quxiaoshoucang_fail);
				ToastUtils.showToast(ActZixuanguiDetail.this, rspMsg);	 
			}
			// Runs on every path, including state values other than -1, 0 and 1, which show no
			// toast.
			LoadingDialogUtils.dismissProgressDialog();
		}

		/**
		 * Shows the progress dialog on the main thread before the request starts; onPostExecute
		 * closes it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialogUtils.showProgressDialogById(ActZixuanguiDetail.this, R.string.progress_title, R.string.progress_message_dealing);
		}
    }	
	
	/**
	 * Adds a favorite on the server; unlike the cancel task, its reply is read as a flat JSON
	 * string whose state picks the outcome.
	 */
	class AddFavoriteTask extends AsyncTask<ResultItem, Void, String> {	
		
		/**
		 * Set in doInBackground and read in onPostExecute.
		 */
		ResultItem favoriteItem;
		
		@Override
		protected String doInBackground(ResultItem... params) {
			String retval = null;
			try {
				favoriteItem = params[0];
				String favoriteKey = favoriteItem.favoriteKey; 
				// If the key is already known as a favorite, no request is sent and a synthetic
				// {"state":"1"} takes the success path, which rewrites the same state.
				if((favoriteIds!=null && favoriteIds.contains(favoriteKey)) || FavoriteStore.isFavorite(favoriteKey)){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("state", "1");
					retval = jsonObject.toString();
				}
				else{
			        // The request body is the child's rawJson with the user fields added; invalid
			        // rawJson throws, the task returns null, and onPostExecute shows the failure
			        // toast.
			        JSONObject paramsObject = new JSONObject(favoriteItem.rawJson);
					// desTag is the MD5 of the user id joined with Md5Utils.buildLookupString().
					paramsObject.put("desTag", Md5Utils.getMd5String(
							UserManager.getUserId() + Md5Utils.buildLookupString()));
					paramsObject.put("upk", UserManager.getUserId());
					paramsObject.put("deviceType", "1");
					paramsObject.put("deviceId", DeviceUtils.getDeviceId(ActZixuanguiDetail.this));
					paramsObject.put("token",  UserManager.getUserToken());
					retval = HttpClient.request(ApiUrls.getSetFavoriteUrl(), "POST", paramsObject.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retval;
		}

		/**
		 * Outcomes: -1 logs out, 0 reports a failure, 1 records the favorite, 2 reports a count
		 * limit, and an empty reply reports a failure.
		 */
		@Override
		protected void onPostExecute(String res) {
			try {
				if(!TextUtils.isEmpty(res)){					
				    JSONObject json = new JSONObject(res);
			        // Missing state defaults to "0", which is reported as a failure.
			        String state = JsonParseUtils.optString(json, "state", "0");
			        String rspMsg  = JsonParseUtils.optString(json, "rspMsg", "");
			        if("-1".equals(state)) {
			        	Message msg = Message.obtain();
						msg.what = 119;
						if (TextUtils.isEmpty(rspMsg)) {
							msg.obj = getString(R.string.login_code_error);
						} else {
							msg.obj = rspMsg;
						}
						UserManager.logoutWithMessage(ActZixuanguiDetail.this, msg);
			        }
			        else if("0".equals(state)) {
			        	 if(TextUtils.isEmpty(rspMsg)){
							rspMsg = getResources().getString(R.string.str_shoucang_fail);	
						 }
					     ToastUtils.showToast(ActZixuanguiDetail.this, rspMsg);		 
					} 
			        else if("1".equals(state)) {
				        if(TextUtils.isEmpty(rspMsg)){
				        	rspMsg = getResources().getString(R.string.str_shoucang_success);	
				        }
				        String favoriteKey =  favoriteItem.favoriteKey;
				        FavoriteStore.setFavorite(favoriteItem.issue, favoriteKey, true);
					    updateFavoriteButton();		
					    favoriteIds.add(favoriteKey);
					    ToastUtils.showToast(ActZixuanguiDetail.this, rspMsg);  
					    Intent intent = new Intent();
					    intent.putExtra("changed", true);
					    setResult(RESULT_OK, intent);
					} 
			        else if("2".equals(state)) {
			        	 // State "2" shows the server's message or the default count-limit text;
			        	 // nothing is stored.
			        	 if(TextUtils.isEmpty(rspMsg)){
			        		 rspMsg = getResources().getString(R.string.str_shoucang_count_limits);	
						 }
						 ToastUtils.showToast(ActZixuanguiDetail.this, rspMsg);		 
					}  
				}
				else{
					String rspMsg = getResources().getString(R.string.str_shoucang_fail);
					ToastUtils.showToast(ActZixuanguiDetail.this, rspMsg);	
				}
			} catch (Exception e) {
				e.printStackTrace();
				String rspMsg = getResources().getString(R.string.str_shoucang_fail);
				ToastUtils.showToast(ActZixuanguiDetail.this, rspMsg);	 
			}
			// Closed on every path, including any unrecognised state.
			LoadingDialogUtils.dismissProgressDialog();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialogUtils.showProgressDialogById(ActZixuanguiDetail.this, R.string.progress_title, R.string.progress_message_dealing);
		}
    }
	
	
	/*---------保存或分享-----------------*/
	private boolean sharing = false;
	/**
	 * Saves the page at index as a JPEG; the sharing flag ignores new saves while one is still
	 * running.
	 */
	public void saveImage(final int index) {
		if(!sharing){
			// Without the storage permission it asks for it and returns; nothing in this method
			// retries the save, so the user must tap save again.
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
				return;
			}
			// Set on the main thread before the background work starts, so a second tap arriving
			// in the meantime is ignored.
			sharing = true;
			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message);
			ThreadPoolUtils.execute(new Runnable(){
				@Override
				public void run() {
					// The QR code is fetched over the network on the pool thread; a null bitmap is
					// passed on when the fetch fails.
					Bitmap qrCode = buildQrCodeBitmap();
					ViewingView target = (ViewingView) pageLayouts[index % pageLayouts.length]
							.findViewById(R.id.viewing_view);
					// The file name is the child group's subtitle, an underscore and the current
					// time in milliseconds, with .jpg appended.
					int retval = target.saveImage(detailData.subtitle + "_" + DateUtils.currentTimeMillisString()  +".jpg", qrCode);
					// A return of 0 counts as success and maps to message 10; any other value maps
					// to message 11.
					if (retval == 0) {
						handler.sendEmptyMessage(10);
					} else {
						handler.sendEmptyMessage(11);
					}
					sharing = false;			
				}			
			});
		}
	}
	
	/**
	 * Shares the page at index by rendering it to a bitmap in ShareTask, then showing the share
	 * dialog.
	 */
	protected void shareImage(int index){
		new ShareTask().execute(new Integer[]{index});
	}
	
    /**
     * Renders off the main thread and shows the dialog in onPostExecute; the dialog is shown even
     * when rendering failed and the bitmap is null.
     */
    class ShareTask extends AsyncTask<Integer, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap retval = null;
			try {
				// Same network QR fetch as saveImage, which is why this runs in doInBackground.
				Bitmap qrCode = buildQrCodeBitmap();
				ViewingView target = (ViewingView) pageLayouts[params[0] % pageLayouts.length].findViewById(R.id.viewing_view);
				// The page's ViewingView draws its content together with the QR code into a single
				// bitmap.
				retval = target.renderToBitmap(qrCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retval;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			// The dialog pulls the bitmap through a provider that hands back the one produced by
			// doInBackground.
			new ImageShareDialog(ActZixuanguiDetail.this, new ImageShareDialog.BitmapProvider() {
				@Override
				public Bitmap getBitmap() {
					return result;
				}
			}).show(9, 2);
		}
    }
    
    /**
     * Requests a 300×300 QR code image for the share link and decodes it; it returns null on any
     * failure, and it makes a blocking network call, so both callers run it off the main thread.
     */
    private Bitmap buildQrCodeBitmap() {
    	// Base link with type 2, extended by ShareUrls with the current user's invite code, or an
    	// empty one when no user is logged in.
    	String baseUrl = String.format(Locale.getDefault(), "exampleapp://yungui?type=%d", 2);
		UserBean userBean = UserManager.getCurrentUser();
		String paramStr = userBean != null ? userBean.inviteCode : "";
		baseUrl = ShareUrls.buildShareUrl(baseUrl, paramStr, "yungui");
    	Bitmap retval = null;
        try {
            JSONObject postObject = new JSONObject();
            postObject.put("upk", UserManager.getUserId());
            postObject.put("deviceType", "1");
            postObject.put("deviceId", DeviceUtils.getDeviceId(this));
            postObject.put("token", UserManager.getUserToken());
            postObject.put("content", baseUrl);
            postObject.put("height", "300");
            postObject.put("width", "300");
            JSONObject resObject = HttpClient.request(ApiUrls.getQrcodeUrl(), "POST", postObject);
            // Accepted only when code is "200", the nested state is "1", and qrcodeContent is not
            // empty.
            String code = JsonParseUtils.optString(resObject, "code" ,"{}");
            if ("200".equals(code)) {
                String ret = JsonParseUtils.optString(resObject, "ret", "{}");
                JSONObject jsonObject = new JSONObject(ret);
                if ("1".equals(jsonObject.getString("state"))) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    String qrCode = JsonParseUtils.optString(result, "qrcodeContent", "");
                    if (!StringUtils.isEmpty(qrCode)) {
                        // qrcodeContent is Base64 image data, decoded with BitmapFactory; bytes
                        // that do not form an image yield null.
                        byte[] imageBytes = Base64.decode(qrCode, Base64.DEFAULT);
                        retval = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    }
                }
            }
        } catch (Exception e) {
             e.printStackTrace();
        }
        // Null when any step fails or throws.
        return retval;
    }
	
	/**
	 * Sets the title to the child's title and the hint to "position/total"; index 0 of 5 children
	 * shows "1/5".
	 */
	private void updateTitle(int index) {
		String hintText = (index+1)+"/";
		if(detailData!=null && detailData.children !=null){
			hintText +=  detailData.children.size();
		}
		// A local variable, separate from the field of the same name, which is left unchanged.
		String regularName = "";
		if(detailData!=null && detailData.children !=null){
			// index must be within the child list when detailData is present.
			regularName = detailData.children.get(index).title;
		}
		titleView.setText(regularName);
		pageIndexView.setText(hintText);
	}
	
	//跳转到VIP充值
	private void gotoVip(){
		// Opens ActVip with targetLevel "1" for a result; a RESULT_OK reply closes this screen
		// through onActivityResult.
		NoOpHooks.onVipClick(this);
		NoOpHooks.onVipSource(this, "智能规详情", "1");
    	Intent intent = new Intent();
		intent.setClass(this, ActVip.class);
		intent.putExtra("targetLevel", "1");
		// requestVipCode lets onActivityResult recognise this reply.
		startActivityForResult(intent, requestVipCode);
	}

	private void gotoLogin(){
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		// The login reply is handled the same way as the VIP one: RESULT_OK finishes this screen
		// with RESULT_OK.
		startActivityForResult(intent, requestLoginCode);
	}
	

	/**
	 * The style dialog currently open, kept so that a new one can cancel it first.
	 */
	AlertDialog menuDialog;
	/**
	 * Last accepted style tap time, used for the 300 ms check in selectStyle.
	 */
	Long lastStyleClickTime = null;
	/**
	 * 弹出风格设置窗口
	 */
	protected void showStyleDialog() {
		// Any earlier dialog is cancelled so that only one is open at a time.
		if (menuDialog !=null) {
			menuDialog.cancel();
		}
		menuDialog = new AlertDialog.Builder(this).create() ;
		View view = getLayoutInflater().inflate(R.layout.popup_yungui_zinenggui, null);
		view.findViewById(R.id.close).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (menuDialog != null) 
					menuDialog.cancel();				
			}         	
        });
		// Settings are read fresh from AppPrefs so the dialog marks the stored choices.
		bindDialogStyles(view, createSettings());
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.show();
		// Width, gravity, content and transparent background are applied after show(), directly to
		// the dialog window that now exists; the dialog spans the screen width at the bottom.
		Window window = menuDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
        menuDialog.getWindow().setGravity(Gravity.BOTTOM);
        window.setContentView(view); 
        window.setBackgroundDrawableResource(android.R.color.transparent);
	}	
	/**
	 * Handles a tap on one of the four style options: it marks the option and, if the choice
	 * differs from styleSettings.boardColumns, stores it and rebuilds every page.
	 */
	private void selectStyle(View parent, int columnCount) {
		// Taps within 300 ms of the last accepted one are ignored.
		if(null != lastStyleClickTime && System.currentTimeMillis() - lastStyleClickTime < 300){
			return;
		}
		lastStyleClickTime = System.currentTimeMillis();
		View styleshiyuan =parent.findViewById( R.id.style_shiyuan);
		View stylekongyuan = parent.findViewById(R.id.style_kongyuan);
		View styleshifang = parent.findViewById( R.id.style_shifang);
		View stylekongfang = parent.findViewById(R.id.style_kongfang);

		styleshiyuan.setSelected(false);
		styleshifang.setSelected(false);
		stylekongfang.setSelected(false);
		stylekongyuan.setSelected(false);
		// Values 0..3 map to the four options in the order that bindDialogStyles assigns them.
		switch (columnCount) {
		case 0: styleshiyuan.setSelected(true);break;
		case 1: stylekongyuan.setSelected(true);break;
		case 2: styleshifang.setSelected(true);break;
		case 3: stylekongfang.setSelected(true); break;
		}
		// Choosing the option already active does no rebuild.
		if (columnCount != styleSettings.boardColumns) {
			AppPrefs.setYunguiClickType(columnCount);
			styleSettings = createSettings();
			refreshContent();
		}
	}

	/**
	 * Last accepted skin tap time for the 300 ms check in skinClickListener.
	 */
	Long lastSkinClickTime = null;
	/**
	 * Shared by the nine skin views; it reads the dialog root and the skin index from the tags set
	 * in bindDialogStyles.
	 */
	View.OnClickListener skinClickListener = new OnClickListener(){
		@Override
		public void onClick(View view) {
			if(null == lastSkinClickTime || System.currentTimeMillis() - lastSkinClickTime > 300){
				lastSkinClickTime = System.currentTimeMillis();
				onSkinClick((View)view.getTag(R.id.tag_data_first), (Integer)view.getTag(R.id.tag_data_second));
			}
		}       	
	};	
	/**
	 * Skins with index 4 or above need a logged-in user; otherwise the user is prompted to log in,
	 * and ActLogin is started without waiting for a result.
	 */
	private void onSkinClick(View view, int index) {
		if(index>=4 && !UserManager.isLoggedIn()){
			DialogUtils.showDialog(this, R.string.dialog_tips, R.string.tips_huagui_to_login_tips,R.string.dlg_btn_to_login,new DialogInterface.OnClickListener(){
            	@Override
    			public void onClick(DialogInterface dialog, int which) {
    				Intent intent = new Intent();
    				intent.setClass(ActZixuanguiDetail.this, ActLogin.class);
    				startActivity(intent);
    			}                
            }, R.string.cancel, null);
		}
		else{
			selectSkin(view, index);
		}
	}
	
	/**
	 * Marks the chosen skin among the nine views; if it differs from styleSettings.themeIndex, it
	 * stores the skin and rebuilds all pages.
	 */
	private void selectSkin(View view, int skinIndex) {
		View v0 = view.findViewById(R.id.skin_ll_0); 
		View v1 = view.findViewById(R.id.skin_ll_1); 
		View v2 = view.findViewById(R.id.skin_ll_2); 
		View v3 = view.findViewById(R.id.skin_ll_3); 
		View v4 = view.findViewById(R.id.skin_ll_4); 
		View v5 = view.findViewById(R.id.skin_ll_5); 
		View v6 = view.findViewById(R.id.skin_ll_6); 
		View v7 = view.findViewById(R.id.skin_ll_7); 
		View v8 = view.findViewById(R.id.skin_ll_8); 
		v0.setSelected(false);
		v1.setSelected(false);
		v2.setSelected(false);
		v3.setSelected(false);
		v4.setSelected(false);
		v5.setSelected(false);
		v6.setSelected(false);
		v7.setSelected(false);
		v8.setSelected(false);
		switch (skinIndex) {
		case 0: v0.setSelected(true); break;
		case 1: v1.setSelected(true); break;
		case 2: v2.setSelected(true); break;
		case 3: v3.setSelected(true); break;
		case 4: v4.setSelected(true); break;
		case 5: v5.setSelected(true); break;
		case 6: v6.setSelected(true); break;
		case 7: v7.setSelected(true); break;
		case 8: v8.setSelected(true); break;
		// An index outside 0..8 marks the first skin, but the index itself is still compared and
		// stored as given.
		default: v0.setSelected(true); break;
		}

		if (skinIndex != styleSettings.themeIndex) {
			AppPrefs.setYunguiSkinTag(skinIndex);
			styleSettings = createSettings();
			refreshContent();
		}
	}
	
	/**
	 * 弹出框的事件绑定
	 */	
	private void bindDialogStyles(final View popView, BoardTheme settings) {

		// Wires the dialog: every option is tagged with the dialog root so that the handlers can
		// find the other options, and the current style and skin are marked.
		int columnCount = settings.boardColumns;
		View styleshiyuan = popView.findViewById( R.id.style_shiyuan);
		View stylekongyuan = popView.findViewById(R.id.style_kongyuan);
		View styleshifang = popView. findViewById(R.id.style_shifang);
		View stylekongfang = popView. findViewById(R.id.style_kongfang);	
		// The root view is stored on each option so that selectStyle can clear and set selection
		// across all four.
		styleshiyuan.setTag(R.id.tag_data_first, popView);
		stylekongyuan.setTag(R.id.tag_data_first, popView);
		styleshifang.setTag(R.id.tag_data_first, popView);
		stylekongfang.setTag(R.id.tag_data_first, popView);

		styleshiyuan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectStyle((View)v.getTag(R.id.tag_data_first), 0);
			}
		});
		stylekongyuan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectStyle((View)v.getTag(R.id.tag_data_first), 1);
			}
		});
		styleshifang.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectStyle((View)v.getTag(R.id.tag_data_first), 2);
			}
		});
		stylekongfang.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectStyle((View)v.getTag(R.id.tag_data_first), 3);
			}
		});
		// Everything is cleared first, so exactly one style is marked when boardColumns is 0..3
		// and none otherwise.
		styleshiyuan.setSelected(false);
		stylekongyuan.setSelected(false);
		styleshifang.setSelected(false);
		stylekongfang.setSelected(false);
		switch (columnCount) {
		case 0: styleshiyuan.setSelected(true); break;
		case 1: stylekongyuan.setSelected(true); break;
		case 2: styleshifang.setSelected(true); break;
		case 3: stylekongfang.setSelected(true); break;
		}
		// Skin options work the same way, with the index kept in a second tag for
		// skinClickListener.
		int skinIndex = settings.themeIndex;

		View v0 = popView.findViewById(R.id.skin_ll_0); 
		View v1 = popView.findViewById(R.id.skin_ll_1); 
		View v2 = popView.findViewById(R.id.skin_ll_2); 
		View v3 = popView.findViewById(R.id.skin_ll_3); 
		View v4 = popView.findViewById(R.id.skin_ll_4); 
		View v5 = popView.findViewById(R.id.skin_ll_5); 
		View v6 = popView.findViewById(R.id.skin_ll_6); 
		View v7 = popView.findViewById(R.id.skin_ll_7); 
		View v8 = popView.findViewById(R.id.skin_ll_8); 
		v0.setSelected(false);
		v1.setSelected(false);
		v2.setSelected(false);
		v3.setSelected(false);
		v4.setSelected(false);
		v5.setSelected(false);
		v6.setSelected(false);
		v7.setSelected(false);
		v8.setSelected(false);
		v0.setTag(R.id.tag_data_first, popView);
		v1.setTag(R.id.tag_data_first, popView);
		v2.setTag(R.id.tag_data_first, popView);
		v3.setTag(R.id.tag_data_first, popView);
		v4.setTag(R.id.tag_data_first, popView);
		v5.setTag(R.id.tag_data_first, popView);
		v6.setTag(R.id.tag_data_first, popView);
		v7.setTag(R.id.tag_data_first, popView);
		v8.setTag(R.id.tag_data_first, popView);
		v0.setTag(R.id.tag_data_second, 0);
		v1.setTag(R.id.tag_data_second, 1);
		v2.setTag(R.id.tag_data_second, 2);
		v3.setTag(R.id.tag_data_second, 3);
		v4.setTag(R.id.tag_data_second, 4);
		v5.setTag(R.id.tag_data_second, 5);
		v6.setTag(R.id.tag_data_second, 6);
		v7.setTag(R.id.tag_data_second, 7);
		v8.setTag(R.id.tag_data_second, 8);
		v0.setOnClickListener(skinClickListener);
		v1.setOnClickListener(skinClickListener);
		v2.setOnClickListener(skinClickListener);
		v3.setOnClickListener(skinClickListener);
		v4.setOnClickListener(skinClickListener);
		v5.setOnClickListener(skinClickListener);
		v6.setOnClickListener(skinClickListener);
		v7.setOnClickListener(skinClickListener);
		v8.setOnClickListener(skinClickListener);
		// Unlike the style switch, an out-of-range skin index marks the first skin.
		switch (skinIndex) {
		case 0: v0.setSelected(true); break;
		case 1: v1.setSelected(true); break;
		case 2: v2.setSelected(true); break;
		case 3: v3.setSelected(true); break;
		case 4: v4.setSelected(true); break;
		case 5: v5.setSelected(true); break;
		case 6: v6.setSelected(true); break;
		case 7: v7.setSelected(true); break;
		case 8: v8.setSelected(true); break;
		default: v0.setSelected(true); break;
		}
	}
	
	/**
	 * Only a RESULT_OK reply to the VIP or login request matters; the screen then closes and
	 * passes RESULT_OK back to its caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK && (requestCode == requestVipCode || requestCode == requestLoginCode)){
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Called after a style or skin change; it rebuilds every page with the new styleSettings.
	 */
	private void refreshContent() {
		loadPagesAsync();		
	}
	
	/**
	 * Rebuilds all pages on a pool thread, then sends message 1 to install a new adapter; if
	 * buildPages throws, message 1 is not sent and the old pages stay.
	 */
	protected void loadPagesAsync() {
		// Runs on the calling thread before the background work, so the top bar already shows the
		// new border colour while the pages rebuild.
		updateBackgroundColor();
		ThreadPoolUtils.execute(new Runnable(){
			@Override
			public void run() {
				try {
					buildPages();
					// Sent after buildPages has posted its array assignment, so that assignment
					// reaches the main thread first.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}			
		});		
	}

	
	/**
	 * Builds a BoardTheme from the stored skin, style, issue count, line type, draw type, text
	 * size and divider type, together with the fixed values 2 and 0.
	 */
	private BoardTheme createSettings() {
		return BoardTheme.create(AppPrefs.getYunguiSkinTag(), AppPrefs.getYunguiClickType(), 
				AppPrefs.getIssueCount(), 2,0,
				AppPrefs.getZhinengxianType(),AppPrefs.getDefaultDrawType(), AppPrefs.getContentTextSize(),
				AppPrefs.getDividerTypeWithCommon());
	}
	
	/**
	 * Runs on a pool thread: it inflates one page per child, binds the current page and its
	 * neighbours at once, and leaves the rest for loadRemainingPages.
	 */
	private void buildPages() {
		// With no data, no arrays are posted, and the adapter from message 1 reports zero pages.
		if (detailData == null || detailData.children == null)
			return;
		// Fresh arrays are filled locally and made visible to the activity only through the post
		// below.
		final LinearLayout[] layouts = new LinearLayout[detailData.children.size()];
		final boolean[] loaded = new boolean[detailData.children.size()];
		Arrays.fill(loaded, false);
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		for (int i = 0; i < layouts.length; i++) {
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.zhinenggui_detail_content,
					(LinearLayout) findViewById(R.id.viewGroup), false);
			// Eager pages are currentIndex − 1, currentIndex and currentIndex + 1. With
			// currentIndex 3 that is pages 2, 3 and 4; with currentIndex 0 it is pages 0 and 1.
			if ( i == currentIndex-1 || i == currentIndex || i == currentIndex+1) {
				ViewingView viewingView = (ViewingView) layout.findViewById(R.id.viewing_view);
				viewingView.setContentLayerTypeface(font);
				// The same trailing-blank count as in onPageSelected, so that each binding path
				// passes the same blankRows for a page.
				ArrayList<IssueRecord> listIssue = queryIssueList(detailData, i);
				int size = listIssue.size();
				int blankRows = 0;
				for (int i2 = 0; i2 < size && TextUtils.isEmpty(listIssue.get(size - blankRows - 1).one); i2++) {
					blankRows++;
				}
				viewingView.bindData(detailData.code, listIssue, styleSettings, dMetrics, blankRows);
				viewingView.drawGroupItem(detailData, i, styleSettings.boardColumns+"");
				viewingView.setShareWatermark(AppPrefs.isShowWatermark2());
				viewingView.setShowWatermark(OnlineConfig.isGuilvWatermarkOn());
				// Marking eager pages keeps loadRemainingPages and onPageSelected from binding
				// them again.
				loaded[i] = true;
			}
			layouts[i] = layout;
		}
		// Both arrays are published together on the main thread, ahead of message 1.
		handler.post(new Runnable(){
			@Override
			public void run() {
				pageLayouts = layouts;
				pageLoaded = loaded;
			}
		});
	}

	/*------------引导图-----------------*/
	private boolean guideShowing = false;
	/**
	 * Shows the full-screen guide image until the user taps it; the tap stores the resource value
	 * under the key, so the guide returns only when that value changes.
	 */
	private void showGuideIfNeeded(){
		String lastVersion = PreferenceUtils.getSystemString(getResources().getString(R.string.last_yunguidetail_version_key), "");
		if(!getResources().getString(R.string.last_yunguidetail_version_value).equals(lastVersion)){
			// guideShowing stops a second overlay from being queued on later resumes while one is
			// pending or visible.
			if(!guideShowing){
				guideShowing = true;
				// The one-second delay gives the decor view time to be laid out, because its width
				// and height size the overlay.
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						View decorView = getWindow().getDecorView();
						guideView = (GuideImageView) LayoutInflater.from(ActZixuanguiDetail.this).inflate(R.layout.guideimageview, (ViewGroup)decorView, false);
						guideView.setLayoutParams(new LayoutParams(decorView.getWidth(), decorView.getHeight()));
						// A zero-sized highlight area leaves no part of the screen marked.
						guideView.setHighlightArea(0, 0, 0, 0);
						guideView.setImageResource(R.drawable.yungui_guide);
						guideView.setClickable(true);
						// Tapping removes the overlay from its parent, records the value so the
						// guide is not shown again, and clears guideShowing.
						guideView.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View view) {
								((ViewGroup)view.getParent()).removeView(view);
								PreferenceUtils.putSystemString(getResources().getString(R.string.last_yunguidetail_version_key), 
								getResources().getString(R.string.last_yunguidetail_version_value));
								guideShowing = false;
							}						
						});
						getWindow().addContentView(guideView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));						
					}					
				},1000);
			}
		}
	}
}

/*
 * Shows rule results as swipeable chart pages in a ViewPager, with a side menu listing every
 * result, a style and skin settings dialog, and image save and share. Loading starts in onCreate,
 * which posts message 4; the handler then runs fetchDataAsync on a pool thread. That task first
 * merges new draw records into the local table_numberdomain table through syncNumberDomain, then
 * fetchRegularList posts the rule list as message 0. Message 0 stores the list in articles and
 * builds one layout per article through loadPagesAsync, and message 1 attaches PagesAdapter and
 * queues the remaining pages to be drawn. The code shares articles, pageLayouts, pageRendered,
 * currentPage and settings, and rebuilds settings from AppPrefs whenever a style or skin choice
 * changes.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drasatro.common.components.GuideImageView;
import com.drasatro.common.components.ViewingView;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.BoardTheme;
import com.drasatro.lottery.bean.ChartSection;
import com.drasatro.lottery.bean.IssueRecord;
import com.drasatro.lottery.bean.OptionItem;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.PlwRecordLoader;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.LoginLimitViewPage;
import com.drasatro.plw.component.progress.ImageShareDialog;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.GuideClickImgView;

import app.constants.ShareUrls;
import com.drasatro.lottery.bean.ResultItem;
import com.drasatro.lottery.bean.SubGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActYunguiV3 extends BaseActivity implements ViewPager.OnPageChangeListener {
	private final static int vipLevel = 4;
	private String tag = "YUNGUI";
	private final int tabOne = 1;
	private final int tabTwo = 2;
	/**
	 * One entry per pager page and per menu row, and the list index is the page index. Message 0
	 * replaces the whole list, and onCreate starts it as an empty list so that size checks made
	 * before any data arrives still work.
	 */
	private ArrayList<ResultItem> articles;
	/**
	 * Rebuilt from AppPrefs by buildSettings. selectStyle compares a click against its
	 * boardColumns and selectSkin compares against its themeIndex, so a repeated choice does not
	 * reload the pages.
	 */
	private BoardTheme settings;
	/**
	 * Loaded once from the assets folder in onCreate and handed to every page's ViewingView in
	 * bindPageView.
	 */
	private Typeface typeface;

	/**
	 * Every background task reports back through this handler, so UI work such as dialogs, toasts
	 * and the adapter swap happens on the main thread.
	 */
	private final MsgHandler handler = new MsgHandler(this);

	private TextView titleTips = null;

	private TextView showIssueView = null;
	private TextView numView = null;
	private TextView typeDescView = null;
	private TextView staticsDescView = null;
	private View prevButton = null;
	private View nextButton = null;
	private View bottomPanel = null;
	/**
	 * Parallel arrays of the same length as articles when buildPageViews ran: the inflated layout
	 * of page i, and whether bindPageView has drawn it yet. buildPageViews swaps both arrays in
	 * together.
	 */
	private LinearLayout[] pageLayouts = null;
	private boolean[] pageRendered = null;
	private LoginLimitViewPage viewPager = null;
	private LayoutInflater inflater = null;

	/**
	 * Bounds for the number of draw records queryIssueList asks for. For example, a computed range
	 * of 5 becomes 20, and 120 becomes 80.
	 */
	private int maxRange = 80;
	private int minRange = 20;

	/**
	 * Index of the page the pager shows. onPageSelected updates it, and the menu highlight, share
	 * and save all read it.
	 */
	private int currentPage = 0;

	private PagePopupMenu pageMenu = null;

	/**
	 * Dispatches on msg.what: 0 delivers the fetched list, 1 reports that the page layouts are
	 * built, 4 starts loading, 6 and 118 show error text, 10 and 11 report the save result, and
	 * 119 handles a login failure. The activity is held through a WeakReference, so a message that
	 * arrives after the activity has been collected is dropped.
	 */
	private static class MsgHandler extends Handler{
		WeakReference<ActYunguiV3> activityRef;
		MsgHandler(ActYunguiV3 activity){
			this.activityRef = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ActYunguiV3 activity = activityRef.get();
			if(activity == null) return;

			switch (msg.what) {
				case 0:
					// A null payload becomes an empty list, so later size() calls work and the
					// pager gets zero pages.
					if (msg.obj != null) {
						activity.articles = (ArrayList<ResultItem>) msg.obj;
					} else {
						activity.articles = new ArrayList<ResultItem>();
					}
					activity.loadPagesAsync();
					break;
				case 1:
					// The adapter is attached only here because PagesAdapter reads pageLayouts,
					// which buildPageViews filled just before it sent this message.
					activity.viewPager.setOnPageChangeListener(activity);
					activity.viewPager.setAdapter(activity.new PagesAdapter());
					activity.viewPager.setCurrentItem(activity.currentPage);
					// setCurrentItem runs first, and buildPageViews has already drawn the pages
					// next to currentPage. bindPagesAsync then queues the others, and the menu
					// gets the new list at the same time.
					activity.bindPagesAsync();
					activity.pageMenu.adapter.setItems(activity.articles);
					LoadingDialogUtils.dismissProgressDialog();
					break;
				case 4:
					// onCreate posts this message 100 ms after start. The progress dialog stays up
					// until one of the other messages dismisses it.
					LoadingDialogUtils.showProgressDialogById(activity,R.string.progress_title, R.string.progress_message);
					activity.fetchDataAsync();
					break;
				case 6:
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(activity, (String) msg.obj);
					break;
				case 10:
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.huagui_save_success));
					break;
				case 11:
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(activity, activity.getResources().getString(R.string.str_baocunshibai));
					break;
				case 118:
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(activity,(String)msg.obj);
					break;
				case 119:
					LoadingDialogUtils.dismissProgressDialog();
					// The whole message is passed on; its obj carries the server text or the
					// default login error string set in fetchRegularList.
					UserManager.logoutWithMessage(activity,msg);
					break;
			}
		}
	}

	/**
	 * A menu row carries its position as its tag, which IssueAdapter.getView sets. A guest only
	 * gets the login dialog, and the menu closes in both cases.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!UserManager.isLoggedIn()) {
				pageMenu.dismissMenu();
				showLoginDialog();
				return;
			}
			int pos = (Integer) v.getTag();
			if(viewPager != null) {
				if(viewPager.getCurrentItem()!=pos){
					viewPager.setCurrentItem(pos);
				}
			}
			pageMenu.dismissMenu();
		}
	};

	/**
	 * Popup list of all results, anchored to btnMenuRight. onCreate creates it once, and message 1
	 * refreshes its adapter after each load.
	 */
	private class PagePopupMenu{
		private View anchorView;
		private PopupWindow popupWindow;
		private LayoutInflater inflater;
		private View contentView;
		private ListView listView = null;
		IssueAdapter adapter;
		private int layoutRes = 0;
		private TextView issueText;
		private TextView numText;
		private Context context;

		public PagePopupMenu(Context context,int layoutRes,View anchorView){
			this.context = context;
			this.layoutRes = layoutRes;
			this.anchorView = anchorView;
			createMenuView();
		}

		public void dismissMenu() {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.update();
				popupWindow.dismiss();
			}
		}

		/**
		 * The layout must contain the ids lv, tag, shuoming, group_issue and group_num, because
		 * each of them is looked up and used right away.
		 */
		public void createMenuView() {
			// We need to use it to instantiate the menu XML file.
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			contentView = inflater.inflate(layoutRes, null);
			// Passing focusable, together with setOutsideTouchable and a background drawable,
			// makes a tap outside the popup close it.
			popupWindow = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// When the popup closes, the slide-out animation runs on contentView; its
					// listener does nothing.
					Animation animation = AnimationUtils.loadAnimation(
							ActYunguiV3.this, R.anim.huagui_slide_out_from_right);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					if (contentView != null) {
						contentView.startAnimation(animation);
					}
				}
			});

			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			listView = (ListView) contentView.findViewById(R.id.lv);
			adapter = new IssueAdapter();
			// When onCreate builds the menu, articles is still the empty list; the real rows
			// arrive through setItems in message 1.
			if (ActYunguiV3.this.articles != null) {
				adapter.setItems(ActYunguiV3.this.articles);
			}
			listView.setAdapter(adapter);

			contentView.findViewById(R.id.tag).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupWindow.dismiss();
				}
			});

			contentView.findViewById(R.id.shuoming).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(ActYunguiV3.this, ActWebView.class);
					// The help page gets the current user id as the upk query parameter.
					intent.putExtra("url", getString(R.string.url_v3_yungui) + "?upk=" + UserManager.getUserId());
					intent.putExtra("title", getString(R.string.str_yunguishuoming));
					startActivity(intent);
				}
			});
			issueText = (TextView) contentView.findViewById(R.id.group_issue);
			numText = (TextView) contentView.findViewById(R.id.group_num);
		}

		/**
		 * The header shows the first result's issue and number, the list scrolls to the page the
		 * pager is showing, and the popup slides in under the anchor. Calling it while the popup
		 * is already showing does nothing.
		 */
		public void showMenu() {
			if (!popupWindow.isShowing()) {
				if (ActYunguiV3.this.articles != null && ActYunguiV3.this.articles.size() > 0) {
					ResultItem result = ActYunguiV3.this.articles.get(0);
					issueText.setText(getString(R.string.format_issue, result.issue));
					numText.setText(result.num);
				}
				int selectIndex = 0;
				if (ActYunguiV3.this.viewPager != null) {
					selectIndex = ActYunguiV3.this.viewPager.getCurrentItem();
					listView.setSelection(selectIndex);
				}
				popupWindow.showAsDropDown(anchorView, 0, 0);

				popupWindow.update();
				Animation animation = AnimationUtils.loadAnimation(ActYunguiV3.this,
						R.anim.huagui_slide_in_from_right);
				contentView.startAnimation(animation);
			}
		}
	}

	/**
	 * The view's tag_data_first holds the dialog content view and tag_data_second holds the skin
	 * index; bindSettingView sets both. A click within 300 ms of the last accepted one is ignored:
	 * clicks at 0 ms and 250 ms count once, and a click at 400 ms counts again.
	 */
	private TextView.OnClickListener skinClickListener = new TextView.OnClickListener(){
		public void onClick(View v){
			if (lastSkinClickTime == null || (System.currentTimeMillis() - lastSkinClickTime) > 300) {
				lastSkinClickTime = System.currentTimeMillis();
				onSkinClicked((View) v.getTag(R.id.tag_data_first), (int) v.getTag(R.id.tag_data_second));
			}
		}
	};

	private Long lastStyleClickTime = null;
	private Long lastSkinClickTime = null;
	/**
	 * Has its own 300 ms debounce. It marks exactly one of the four style views for which 0 to 3,
	 * and clears all four for any other value. The preference is written and the pages rebuilt
	 * only when which differs from the current boardColumns.
	 */
	private void selectStyle(View v,int which){
		if (lastStyleClickTime != null && (System.currentTimeMillis() - lastStyleClickTime) < 300) {
			return;
		}
		lastStyleClickTime = System.currentTimeMillis();
		View shiyuan = v.findViewById(R.id.style_shiyuan);
		View kongyuan = v.findViewById(R.id.style_kongyuan);
		View shifang = v.findViewById(R.id.style_shifang);
		View kongfang = v.findViewById(R.id.style_kongfang);
		shiyuan.setSelected(false);
		kongyuan.setSelected(false);
		shifang.setSelected(false);
		kongfang.setSelected(false);

		switch (which) {
			case 0:
				shiyuan.setSelected(true);
				break;
			case 1:
				kongyuan.setSelected(true);
				break;
			case 2:
				shifang.setSelected(true);
				break;
			case 3:
				kongfang.setSelected(true);
				break;
		}
		// The pages are rebuilt only when the choice changes. settings is refreshed first so the
		// comparison on the next click sees the new value.
		if (which != this.settings.boardColumns) {
			AppPrefs.setYunguiClickType(which);
			this.settings = buildSettings();
			// Every page layout is rebuilt from scratch, and message 1 then attaches a new adapter
			// at currentPage.
			reloadPages();
		}
	}

	/**
	 * Skins numbered 4 and up require login. A guest gets a dialog that leads to ActLogin, and the
	 * selection and preference stay unchanged.
	 */
	private void onSkinClicked(View v,int which){
		if (which >= 4) {
			if (!UserManager.isLoggedIn()) {
				DialogUtils.showDialog(this, R.string.dialog_tips, R.string.tips_huagui_to_login_tips, R.string.dlg_btn_to_login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent();
						intent.setClass(ActYunguiV3.this, ActLogin.class);
						startActivity(intent);
					}
				}, R.string.cancel, null);
				return;
			}
		}
		selectSkin(v,which);
	}

	/**
	 * Nine skin views are used. A value outside 0 to 8 highlights skin 0, but it is still saved
	 * when it differs from themeIndex.
	 */
	private void selectSkin(View v, int which) {
		View ll0 = v.findViewById(R.id.skin_ll_0);
		View ll1 = v.findViewById(R.id.skin_ll_1);
		View ll2 = v.findViewById(R.id.skin_ll_2);
		View ll3 = v.findViewById(R.id.skin_ll_3);
		View ll4 = v.findViewById(R.id.skin_ll_4);
		View ll5 = v.findViewById(R.id.skin_ll_5);
		View ll6 = v.findViewById(R.id.skin_ll_6);
		View ll7 = v.findViewById(R.id.skin_ll_7);
		View ll8 = v.findViewById(R.id.skin_ll_8);
		ll0.setSelected(false);
		ll1.setSelected(false);
		ll2.setSelected(false);
		ll3.setSelected(false);
		ll4.setSelected(false);
		ll5.setSelected(false);
		ll6.setSelected(false);
		ll7.setSelected(false);
		ll8.setSelected(false);
		switch (which) {
			case 0:
				ll0.setSelected(true);
				break;
			case 1:
				ll1.setSelected(true);
				break;
			case 2:
				ll2.setSelected(true);
				break;
			case 3:
				ll3.setSelected(true);
				break;
			case 4:
				ll4.setSelected(true);
				break;
			case 5:
				ll5.setSelected(true);
				break;
			case 6:
				ll6.setSelected(true);
				break;
			case 7:
				ll7.setSelected(true);
				break;
			case 8:
				ll8.setSelected(true);
				break;
			default:
				ll0.setSelected(true);
				break;
		}

		if (which != this.settings.themeIndex) {
			AppPrefs.setYunguiSkinTag(which);
			this.settings = buildSettings();
			reloadPages();
		}
	}

	/**
	 * Guide state: guideShowing stops a second guide from being scheduled while one is pending or
	 * on screen across onResume calls.
	 */
	private GuideImageView guideView;
	private boolean guideShowing = false;
	/**
	 * The stored version string is compared with the resource value. When they differ, the
	 * ViewStub is inflated after 1000 ms with two highlighted regions. The version is saved only
	 * in the finish callback, so the guide appears again on a later resume until the user finishes
	 * it.
	 */
	private void showGuideIfNeeded() {
		String lastVersion = PreferenceUtils
				.getSystemString(
						getResources().getString(
								R.string.last_yunguidetail_version_key), "");
		if (!getResources().getString(
				R.string.last_yunguidetail_version_value).equals(lastVersion)) {
			if (!guideShowing) {
				guideShowing = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ViewStub vs = (ViewStub) findViewById(R.id.view_stub);
						GuideClickImgView guide = (GuideClickImgView) vs.inflate();
						int[] xy = new int[2];
						List<GuideClickImgView.HighlightItem> items = new ArrayList<>();
						// offset widens each highlight by 10 dp on the left and right. arrowOffset
						// puts the second bitmap's left edge 200 dp to the left of the menu
						// button's center.
						int offset = ScreenUtils.dpToPx(10);
						int arrowOffset = ScreenUtils.dpToPx(200);
						View titleView = findViewById(R.id.regular_title_desc_part);
						titleView.getLocationOnScreen(xy);
						GuideClickImgView.HighlightItem item = new GuideClickImgView.HighlightItem();
						item.left = xy[0] - offset;
						item.top = xy[1];
						item.right = xy[0] + titleView.getMeasuredWidth() + offset;
						item.bottom = xy[1] + titleView.getMeasuredHeight();
						item.bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.guide_yungui_0);
						// The first bitmap is drawn just below the title region and centered on
						// it. For example, with the title at x=100, width 200 and a bitmap 80
						// wide, the center is 200, so drawRight is 240 and drawLeft is 160.
						item.drawTop = item.bottom;
						item.drawRight = xy[0] + titleView.getMeasuredWidth()/2 + item.bitmap.getWidth()/2;
						item.drawLeft = item.drawRight - item.bitmap.getWidth();
						items.add(item);

						// The second region highlights btnMenuRight, the button that opens the
						// result menu.
						View titleLeftView = findViewById(R.id.btnMenuRight);
						titleLeftView.getLocationOnScreen(xy);
						item = new GuideClickImgView.HighlightItem();
						item.left = xy[0] - offset;
						item.top = xy[1];
						item.right = xy[0] + titleLeftView.getMeasuredWidth() + offset;
						item.bottom = xy[1] + titleLeftView.getMeasuredHeight();
						// Here drawRight is the button's horizontal center and drawLeft lies
						// arrowOffset to its left, so the bitmap is not centered the way the first
						// one is.
						item.drawRight = xy[0] + titleLeftView.getMeasuredWidth()/2;
						item.drawLeft = item.drawRight - arrowOffset;
						item.drawTop = item.bottom;
						item.bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.guide_yungui_1);
						items.add(item);
						guide.setData(items);
						guide.setOnFinishCallback(new ResultCallback<Object>() {
							@Override
							public void onResult(Object o) {
								PreferenceUtils
										.putSystemString(
												getResources()
														.getString(
																R.string.last_yunguidetail_version_key),
												getResources()
														.getString(
																R.string.last_yunguidetail_version_value));
								guideShowing = false;
							}
						});
					}
				}, 1000);
			}
		}
	}

	/**
	 * A non-VIP user on a skin of 4 or higher keeps it only until the end time AppPrefs stores for
	 * that skin, after which it falls back to skin 1. This runs in onCreate before buildSettings,
	 * so the first settings already see the reset value.
	 */
	private void checkVipExpiry() {
		int yunguiSkinTag = AppPrefs.getYunguiSkinTag();
		if (yunguiSkinTag >= 4) {
			if (!UserManager.isVip()) {
				long endTime = AppPrefs.getYunguiAdSkinTime(yunguiSkinTag);
				Date now = new Date(System.currentTimeMillis());
				if (now.getTime() > endTime) {
					AppPrefs.setYunguiSkinTag(1);
				}
			}
		}
	}

	private void reloadPages() {
		loadPagesAsync();
	}

	/**
	 * Wires up the settings dialog. Every style and skin view is tagged with contentView so its
	 * handler can find the sibling views, skin views also get their index, and the initial
	 * selection comes from setting.
	 */
	private void bindSettingView(View contentView, BoardTheme setting) {
		View shiyuan = null;
		View kongyuan = null;
		View shifang = null;
		View kongfang = null;
		int which = setting.boardColumns;
		shiyuan = contentView.findViewById(R.id.style_shiyuan);
		kongyuan = contentView.findViewById(R.id.style_kongyuan);
		shifang = contentView.findViewById(R.id.style_shifang);
		kongfang = contentView.findViewById(R.id.style_kongfang);
		shiyuan.setTag(R.id.tag_data_first, contentView);
		kongyuan.setTag(R.id.tag_data_first, contentView);
		shifang.setTag(R.id.tag_data_first, contentView);
		kongfang.setTag(R.id.tag_data_first, contentView);
		shiyuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View container = (View) view.getTag(R.id.tag_data_first);
				selectStyle(container, 0);
			}
		});
		kongyuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View container = (View) view.getTag(R.id.tag_data_first);
				selectStyle(container, 1);
			}
		});
		shifang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View container = (View) view.getTag(R.id.tag_data_first);
				selectStyle(container, 2);
			}
		});
		kongfang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View container = (View) view.getTag(R.id.tag_data_first);
				selectStyle(container, 3);
			}
		});
		shiyuan.setSelected(false);
		kongyuan.setSelected(false);
		shifang.setSelected(false);
		kongfang.setSelected(false);
		// Same mapping as selectStyle: a boardColumns value outside 0 to 3 leaves no style view
		// marked.
		switch (which) {
			case 0:
				shiyuan.setSelected(true);
				break;
			case 1:
				kongyuan.setSelected(true);
				break;
			case 2:
				shifang.setSelected(true);
				break;
			case 3:
				kongfang.setSelected(true);
				break;
		}

		View ll0 = null;
		View ll1 = null;
		View ll2 = null;
		View ll3 = null;
		View ll4 = null;
		View ll5 = null;
		View ll6 = null;
		View ll7 = null;
		View ll8 = null;
		which = setting.themeIndex;
		ll0 = contentView.findViewById(R.id.skin_ll_0);
		ll1 = contentView.findViewById(R.id.skin_ll_1);
		ll2 = contentView.findViewById(R.id.skin_ll_2);
		ll3 = contentView.findViewById(R.id.skin_ll_3);
		ll4 = contentView.findViewById(R.id.skin_ll_4);
		ll5 = contentView.findViewById(R.id.skin_ll_5);
		ll6 = contentView.findViewById(R.id.skin_ll_6);
		ll7 = contentView.findViewById(R.id.skin_ll_7);
		ll8 = contentView.findViewById(R.id.skin_ll_8);
		ll0.setSelected(false);
		ll1.setSelected(false);
		ll2.setSelected(false);
		ll3.setSelected(false);
		ll4.setSelected(false);
		ll5.setSelected(false);
		ll6.setSelected(false);
		ll7.setSelected(false);
		ll8.setSelected(false);
		ll0.setTag(R.id.tag_data_first, contentView);
		ll1.setTag(R.id.tag_data_first, contentView);
		ll2.setTag(R.id.tag_data_first, contentView);
		ll3.setTag(R.id.tag_data_first, contentView);
		ll4.setTag(R.id.tag_data_first, contentView);
		ll5.setTag(R.id.tag_data_first, contentView);
		ll6.setTag(R.id.tag_data_first, contentView);
		ll7.setTag(R.id.tag_data_first, contentView);
		ll8.setTag(R.id.tag_data_first, contentView);
		ll0.setTag(R.id.tag_data_second, 0);
		ll1.setTag(R.id.tag_data_second, 1);
		ll2.setTag(R.id.tag_data_second, 2);
		ll3.setTag(R.id.tag_data_second, 3);
		ll4.setTag(R.id.tag_data_second, 4);
		ll5.setTag(R.id.tag_data_second, 5);
		ll6.setTag(R.id.tag_data_second, 6);
		ll7.setTag(R.id.tag_data_second, 7);
		ll8.setTag(R.id.tag_data_second, 8);
		ll0.setOnClickListener(skinClickListener);
		ll1.setOnClickListener(skinClickListener);
		ll2.setOnClickListener(skinClickListener);
		ll3.setOnClickListener(skinClickListener);
		ll4.setOnClickListener(skinClickListener);
		ll5.setOnClickListener(skinClickListener);
		ll6.setOnClickListener(skinClickListener);
		ll7.setOnClickListener(skinClickListener);
		ll8.setOnClickListener(skinClickListener);
		switch (which) {
			case 0:
				ll0.setSelected(true);
				break;
			case 1:
				ll1.setSelected(true);
				break;
			case 2:
				ll2.setSelected(true);
				break;
			case 3:
				ll3.setSelected(true);
				break;
			case 4:
				ll4.setSelected(true);
				break;
			case 5:
				ll5.setSelected(true);
				break;
			case 6:
				ll6.setSelected(true);
				break;
			case 7:
				ll7.setSelected(true);
				break;
			case 8:
				ll8.setSelected(true);
				break;
			default:
				ll0.setSelected(true);
				break;
		}
	}

	/**
	 * settings is rebuilt from the preferences on every call, so a page drawn late follows the
	 * current choices. The page's records are queried, the trailing rows without a draw are
	 * counted, and everything is handed to the page's ViewingView.
	 */
	private void bindPageView(DisplayMetrics dm,LinearLayout contentLayout,int pageIndex){
		this.settings = buildSettings();
		ViewingView viewingView = (ViewingView) contentLayout.findViewById(R.id.viewing_view);
		viewingView.setContentLayerTypeface(this.typeface);
		ArrayList<IssueRecord> issueRecords = queryIssueList(this.articles.get(pageIndex));
		int size = issueRecords.size();
		// count the trailing placeholder rows that have no draw yet
		int nullIssueSize = 0;
		// The loop walks from the end and stops at the first row whose one field is set. For
		// example, if the query ended at issue 100 with maxIssue 100, four appended rows follow,
		// the expected-issue row included, and all of them have an empty one field, so
		// nullIssueSize is 4.
		for(int j = 0; j < size; j++){

			String d = issueRecords.get(size - j - 1).one;

			if(!TextUtils.isEmpty(d)){

				break;

			}
			nullIssueSize++;
		}
		viewingView.bindData(this.articles.get(pageIndex).baseIssue, issueRecords, settings,dm,nullIssueSize);
		viewingView.drawPageRecord(articles.get(pageIndex),""+settings.boardColumns);
		viewingView.setGroupName(articles.get(pageIndex).groupName);
		viewingView.setShareWatermark(AppPrefs.isShowWatermark2());//share
		viewingView.setShowWatermark(OnlineConfig.isGuilvWatermarkOn());
	}

	/**
	 * Fresh arrays are filled and assigned only at the end, so code still holding the old pair
	 * keeps a consistent layout and flag set. Only currentPage and its two neighbours are drawn
	 * here. With currentPage 0, pages 0 and 1 are drawn, because index -1 never matches.
	 */
	private void buildPageViews() {
		if (this.articles != null) {
			LinearLayout[] layouts = new LinearLayout[this.articles.size()];
			boolean[] rendered = new boolean[this.articles.size()];
			for(int i = 0;i < rendered.length; i++) {
				rendered[i] = false;
			}
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			for (int i = 0; i < layouts.length; i++) {
				// The viewGroup is passed only to supply layout params; the layout is not
				// attached, and the pager adds it later in instantiateItem.
				LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.yungui_detail_content,(LinearLayout)findViewById(R.id.viewGroup),false);
				if(i == currentPage - 1 || i == currentPage || i == currentPage + 1) {
					bindPageView(dm,contentLayout,i);
					rendered[i] = true;
				}
				layouts[i] = contentLayout;
			}
			pageRendered = rendered;
			pageLayouts = layouts;
		}
	}

	/**
	 * Finds the lowest and highest numeric option id across every section of the article, then
	 * sets range = max - min + 3, clamped to 20..80. For example, ids 120 and 150 give 33. With no
	 * ids, range starts at 0 - 999999 + 3, clamps to 20, and maxIssue falls back to baseIssue.
	 */
	private ArrayList<IssueRecord> queryIssueList(ResultItem article) {
		int maxIssue = 0;
		int minIssue = 999999;
		if (article != null) {
			Iterator<ChartSection> iterator = article.regularList.iterator();
			while (iterator.hasNext()) {
				ChartSection chartSection = iterator.next();
				Iterator<OptionItem> itemIterator = chartSection.items.iterator();
				while (itemIterator.hasNext()) {
					OptionItem item = itemIterator.next();
					if (!TextUtils.isEmpty(item.id)) {
						// An id that is not numeric throws NumberFormatException out of this
						// method.
						int issue = Integer.parseInt(item.id);
						if (issue > maxIssue) {
							maxIssue = issue;
						}
						if (issue < minIssue) {
							minIssue = issue;
						}
					}
				}
			}
		}
		int range = maxIssue - minIssue + 3;
		if (range < minRange) {
			range = minRange;
		}
		if (range > maxRange) {
			range = maxRange;
		}
		if (maxIssue == 0) {
			maxIssue = Integer.parseInt(article.baseIssue);
		}
		// The query template comes from resources and is filled with the highest issue and the row
		// count.
		String queryStr = String.format(getString(R.string.query_yungui_bg_1), maxIssue, range);

		ArrayList<IssueRecord> issueList = new ArrayList<>();
		Cursor cursor;
		if ((cursor = SqliteManager.getInstance().query(queryStr)) != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					String cissue = cursor.getString(cursor
							.getColumnIndex("cissue"));
					String issue = cursor.getString(cursor
							.getColumnIndex("issue"));
					String n1 = cursor.getString(cursor
							.getColumnIndex("one"));
					String n2 = cursor.getString(cursor
							.getColumnIndex("two"));
					String n3 = cursor.getString(cursor
							.getColumnIndex("three"));
					String n4 = cursor.getString(cursor
							.getColumnIndex("four"));
					String n5 = cursor.getString(cursor
							.getColumnIndex("five"));
					String hz = cursor.getString(cursor
							.getColumnIndex("sum"));
					String timeStr = cursor.getString(cursor
							.getColumnIndex("pubtime"));

					IssueRecord issueRecord = new IssueRecord(
							cissue, issue, hz, n1, n2, n3, n4,
							n5, timeStr);
					// Each row is inserted at the front, so the list runs in the reverse of cursor
					// order. The code below treats the last element as the latest issue.
					issueList.add(0,issueRecord);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		if (issueList.size() > 0) {
			IssueRecord lastIssue = issueList.get(issueList.size() - 1);
			int lastIssueNumber = Integer.parseInt(lastIssue.issue);
			String dateStr = lastIssue.pubtime.substring(0, 10);
			dateStr.split("-");
			// append the next expected issue followed by empty rows
			for (int j = 1; (lastIssueNumber + j) <= maxIssue + 4; j++) {
				if (j == 1) {
					String expectIssue = PlwRecordLoader.getNextIssue();
					String expectNumber = PlwRecordLoader.getNextIssueNumber();
					issueList.add(new IssueRecord(expectIssue, expectNumber,"", "", "", "", "", "", ""));
				} else {
					issueList.add(new IssueRecord("", "", "", "", "", "", "", "", ""));
				}
			}
		}
		return issueList;
	}

	/**
	 * Reads the current preferences on every call, so any change saved through AppPrefs shows up
	 * in the next BoardTheme. The third and fourth arguments are fixed at 2 and 0.
	 */
	private BoardTheme buildSettings() {
		return BoardTheme.create(AppPrefs.getYunguiSkinTag(),
				AppPrefs.getYunguiClickType(),
				AppPrefs.getIssueCount(),
				2,
				0,
				AppPrefs.getZhinengxianType(),
				AppPrefs.getDefaultDrawType()
				,AppPrefs.getContentTextSize(),
				AppPrefs.getDividerTypeWithCommon());
	}

	/**
	 * Highest result issue seen by this activity instance, compared numerically as a long. It
	 * starts at "0", is kept across fetches, and is written to AppPrefs only once it has moved
	 * past "0".
	 */
	private String lastVersion = "0";

	/**
	 * Blocking network call that runs on a pool thread. Within a 200 response it posts 119 for
	 * state -1, 6 for state 0 and 0 with the list for state 1. Other response codes post 118, and
	 * any exception posts 6 with the system-busy text.
	 */
	private void fetchRegularList() {
		try {
			JSONObject reqBody = new JSONObject();
			reqBody.put("upk", UserManager.getUserId());
			reqBody.put("deviceType", "1");
			reqBody.put("deviceId", DeviceUtils.getDeviceId(this));
			reqBody.put("token", UserManager.getUserToken());
			JSONObject response = HttpClient.request(ApiUrls.getYunguiStaticsUrl(), "POST", reqBody);
			String errorCode = JsonParseUtils.optString(response, "code", "-1");
			if ("200".equals(errorCode)) {
				String dataString = JsonParseUtils.optString(response, "ret", "{}");
				JSONObject dataObject = new JSONObject(dataString);
				String state = JsonParseUtils.optString(dataObject, "state", "0");
				if ("-1".equals(state)) {//登录异常
					Message msg = Message.obtain();
					msg.what = 119;
					String str = JsonParseUtils.optString(dataObject, "rspMsg", getString(R.string.login_code_error));
					msg.obj = str;
					handler.sendMessage(msg);
					return;
				} else if ("0".equals(state)) {
					String rspMsg = JsonParseUtils.optString(dataObject, "rspMsg", getResources().getString(R.string.system_busy));
					Message message = Message.obtain();
					message.what = 6;
					message.obj = rspMsg;
					handler.sendMessage(message);
					return;
				} else if ("1".equals(state)) {
					JSONObject resultObject = dataObject.getJSONObject("result");
					ArrayList<ResultItem> articles = new ArrayList<>();
					JSONArray jsonArray = resultObject.getJSONArray("data");
					// Flattens the groups into one list in server order. Each entry gets its
					// group's name, and only the first entry of each group gets groupFirst, which
					// IssueAdapter uses to show a group header.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject group = jsonArray.getJSONObject(i);
						String groupName = JsonParseUtils.optString(group, "groupName", "");
						JSONArray regularAry = group.getJSONArray("regularData");
						for (int j = 0; j < regularAry.length(); j++) {
							JSONObject rObj = regularAry.getJSONObject(j);
							ResultItem drawResult = new ResultItem();
							drawResult.parse(rObj);
							drawResult.groupName = groupName;
							if (j == 0) {
								drawResult.groupFirst = true;
							}
							articles.add(drawResult);
							if (!TextUtils.isEmpty(drawResult.issue)) {
								// An issue that is not numeric throws here; the outer catch
								// reports it as message 6 and the whole list is dropped.
								if (Long.parseLong(drawResult.issue) > Long.parseLong(lastVersion)) {
									lastVersion = drawResult.issue;
								}
							}
						}
					}
					if (!"0".equals(lastVersion))
						AppPrefs.setViewNewYunguiLastTime(lastVersion);
					AppPrefs.setViewNewYungui(true);
					Message message = Message.obtain();
					message.what = 0;
					message.obj = articles;
					handler.sendMessage(message);
					return;
				}
			} else {
				Message message = Message.obtain();
				message.what = 118;
				message.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String rspMsg = getResources().getString(R.string.system_busy);
			Message message = Message.obtain();
			message.what = 6;
			message.obj = rspMsg;
			handler.sendMessage(message);
		}
	}

	/**
	 * Blocking call used off the main thread by saveImage and ShareTask. It asks the server for a
	 * 300 by 300 QR image of a share link built from the deep link with the user's invite code,
	 * which is empty for a guest. It returns null when the request, the state check or the
	 * decoding fails.
	 */
	private Bitmap fetchQrBitmap() {
		String orgContent = String.format(Locale.getDefault(), "drasatro://yungui?type=%d", 2);
		UserBean user = UserManager.getCurrentUser();
		String content = ShareUrls.buildShareUrl(orgContent, user!=null?user.inviteCode:"", "yungui");
		Bitmap bitmap = null;
		try {
			JSONObject reqBody = new JSONObject();
			reqBody.put("upk", UserManager.getUserId());
			reqBody.put("deviceType", "1");
			reqBody.put("deviceId", DeviceUtils.getDeviceId(this));
			reqBody.put("token", UserManager.getUserToken());
			reqBody.put("content", content);
			reqBody.put("height", "300");
			reqBody.put("width", "300");

			JSONObject response = HttpClient.request(ApiUrls.getQrcodeUrl(), "POST", reqBody);
			// The "{}" default simply makes a missing code fail the 200 check, so the method
			// returns null.
			String errorCode = JsonParseUtils.optString(response, "code", "{}");
			if ("200".equals(errorCode)) {//返回正确
				String data = JsonParseUtils.optString(response, "ret", "{}");
				JSONObject dataObject = new JSONObject(data);
				if ("1".equals(dataObject.getString("state"))) {
					String qrcodeContent = JsonParseUtils.optString(dataObject.getJSONObject("result"), "qrcodeContent", "");
					if (!StringUtils.isEmpty(qrcodeContent)) {
						// The server sends the image as Base64 text; it is decoded into bytes and
						// then into a Bitmap.
						byte[] decoded = Base64.decode(qrcodeContent, Base64.DEFAULT);
						bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * The title reads page/total. For example, pageIndex 2 of 10 results gives "3/10". An index
	 * past the end clears the fields and removes the click handler; in onCreate, with the empty
	 * list, this gives "1/0".
	 */
	private void showPageInfo(int pageIndex){
		int page = pageIndex + 1;
		String title = "" + page + "/";
		if (this.articles != null) {
			title += this.articles.size();
		}
		View titleContainer = findViewById(R.id.regular_title_desc_part);
		if (pageIndex < this.articles.size()) {
			ResultItem article = this.articles.get(pageIndex);
			showIssueView.setText(getString(R.string.format_issue, article.issue));
			numView.setText(article.num);
			typeDescView.setText(page+"."+article.groupName+"-"+article.groupSubDesc);
			staticsDescView.setText(article.staticsDesc);
			staticsDescView.setVisibility(View.VISIBLE);
			titleContainer.setTag(R.id.tag_data_first,article);
			// A tap on the title opens the statistics history for the shown rule, but only when it
			// has a regularId. A guest gets the login dialog instead.
			titleContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ResultItem drawResult = (ResultItem) v.getTag(R.id.tag_data_first);
					if(!UserManager.isLoggedIn()){
						showLoginDialog();
						return;
					}
					if(!TextUtils.isEmpty(drawResult.regularId)) {
						Intent intent = new Intent();
						intent.setClass(ActYunguiV3.this, ActYunguiStaticsHistory.class);
						intent.putExtra("groupName", drawResult.groupName);
						intent.putExtra("groupSubDesc", drawResult.groupSubDesc);
						intent.putExtra("regularId", drawResult.regularId);
						startActivity(intent);
					}
				}
			});
		} else {
			showIssueView.setText("");
			numView.setText("");
			typeDescView.setText("");
			staticsDescView.setText("");
			staticsDescView.setVisibility(View.INVISIBLE);
			titleContainer.setOnClickListener(null);
		}
		titleTips.setText(title);
	}

	/**
	 * The previous arrow is hidden on the first page and the next arrow on the last. With an empty
	 * list, size - 1 is -1, so both are hidden.
	 */
	private void updateArrows(int pageIndex){
		if (pageIndex <= 0) {
			prevButton.setVisibility(View.GONE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
		}
		if (pageIndex >= this.articles.size() - 1) {
			nextButton.setVisibility(View.GONE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	private void showLoginDialog(){
		DialogUtils.showDialog(this, R.string.dialog_tips, R.string.common_login_tips, R.string.dlg_btn_to_register, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openLogin();
			}
		}, R.string.dlg_btn_cuoguo, null);
	}

	/**
	 * A guest gets the login dialog; otherwise the pager moves forward only while a next page
	 * exists.
	 */
	private void showNextPage(){
		if (this.viewPager != null) {
			if (!UserManager.isLoggedIn()) {
				showLoginDialog();
				return;
			}
			int page = this.viewPager.getCurrentItem() + 1;
			if (page < this.articles.size()) {
				viewPager.setCurrentItem(page);
			}
		}
	}

	private void showPrevPage(){
		if (this.viewPager != null) {
			if (!UserManager.isLoggedIn()) {
				showLoginDialog();
				return;
			}
			int page = viewPager.getCurrentItem() - 1;
			if (page >= 0) {
				viewPager.setCurrentItem(page);
			}
		}
	}

	/**
	 * Calls the VIP hooks before starting ActVip with request code 1, which onActivityResult
	 * handles.
	 */
	private void openVip(){
		NoOpHooks.onOpenVipClick(ActYunguiV3.this);
		NoOpHooks.onOpenVipFrom(ActYunguiV3.this, "云规详情", "1");
		NoOpHooks.onOpenVipStart(ActYunguiV3.this);
		Intent intent = new Intent();
		intent.setClass(ActYunguiV3.this, ActVip.class);
		intent.putExtra("targetLevel", "1");
		startActivityForResult(intent, 1);
	}

	/**
	 * Request code 2 lets onActivityResult recognise a return from login.
	 */
	private void openLogin(){
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		startActivityForResult(intent, 2);
	}

	private void openZixuangui(){
		Intent intent = new Intent();
		intent.setClass(this, ActZixuangui.class);
		startActivity(intent);
	}

	/**
	 * A successful return from VIP (1) or login (2) passes RESULT_OK to this activity's caller and
	 * closes it. Every other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && (requestCode == 1 || requestCode == 2)) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * checkVipExpiry runs before buildSettings, and articles is set to an empty list before
	 * showPageInfo and updateArrows read it. pageMenu is assigned after message 4 is queued; the
	 * handler runs on this same main thread only after onCreate returns, so message 1 finds
	 * pageMenu set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BarUtils.setTranslucentStatusBarDefault(this);
		setContentView(R.layout.yungui_v3);
		checkVipExpiry();
		NoOpHooks.onYunguiDetailCreate(this);

		showIssueView = (TextView) findViewById(R.id.regular_showissue);
		numView = (TextView) findViewById(R.id.regular_num);
		typeDescView = (TextView) findViewById(R.id.regular_type_desc);
		staticsDescView = (TextView) findViewById(R.id.regular_statics_desc);
		prevButton = findViewById(R.id.prev);
		nextButton = findViewById(R.id.next);
		bottomPanel = findViewById(R.id.bottom_oper_pannel);

		settings = buildSettings();
		typeface = Typeface.createFromAsset(this.getAssets(), "font/huagui.ttf");
		articles = new ArrayList<ResultItem>();

		BarUtils.adjustViewForStatusBar(this,findViewById(R.id.top_menu_action));

		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrevPage();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextPage();
			}
		});
		titleTips = (TextView) findViewById(R.id.menu_title_tips);
		findViewById(R.id.btnMenuRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserManager.isLoggedIn()) {
					showLoginDialog();
					return;
				}
				if (pageMenu != null) pageMenu.showMenu();
			}
		});

		findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share, save and zng buttons each keep their last accepted tap time in their
				// own tag, and ignore taps within 800 ms of it.
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
				long now = System.currentTimeMillis();
				if (last == null || (now - last) > 800) {
					v.setTag(R.id.tag_data_last_time, now);
					shareImage(currentPage);
				}
			}
		});
		findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
				long now = System.currentTimeMillis();
				if (last == null || (now - last) > 800) {
					v.setTag(R.id.tag_data_last_time, now);
					saveImage(currentPage);
				}
			}
		});
		findViewById(R.id.tv_zng).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
				long now = System.currentTimeMillis();
				if (last == null || (now - last) > 800) {
					v.setTag(R.id.tag_data_last_time, now);
					openZixuangui();
				}
			}
		});
		findViewById(R.id.tv_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingPopup();
			}
		});

		inflater = LayoutInflater.from(this);
		viewPager = (LoginLimitViewPage) findViewById(R.id.viewPager);

		handler.sendEmptyMessageDelayed(4, 100);
		showPageInfo(currentPage);
		updateArrows(currentPage);
		pageMenu = new PagePopupMenu(this,R.layout.actyungui_v3_menu,findViewById(R.id.btnMenuRight));
	}

	@Override
	protected void onPause() {
		ActivityHelper.saveLastPauseTime(this,"云规-ActYunguiV3");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.showAdIfExpired(this, "云规-ActYunguiV3");
		showGuideIfNeeded();
	}

	/**
	 * At most one settings dialog exists; opening a new one cancels the previous one.
	 */
	AlertDialog settingDialog;
	protected void showSettingPopup() {
		if (settingDialog != null) {
			settingDialog.cancel();
		}
		settingDialog = new AlertDialog.Builder(this).create();
		View contentView = getLayoutInflater().inflate(R.layout.popup_yungui_zinenggui, null);
		final AlertDialog diaglog = settingDialog;
		View close = contentView.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (settingDialog != null) {
					settingDialog.cancel();
				}
			}
		});
		BoardTheme setting = buildSettings();
		bindSettingView(contentView, setting);
		diaglog.setCanceledOnTouchOutside(true);
		diaglog.show();
		// The window is adjusted after show(): full width, docked at the bottom, with a
		// transparent background and the inflated content.
		Window window = diaglog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		window.setContentView(contentView);
		window.setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * Rows of the result menu. setItems clears the adapter's own list and copies the given entries
	 * into it, so later changes to the source list are not seen until setItems is called again.
	 */
	class IssueAdapter extends BaseAdapter {

		private ArrayList<ResultItem> items = new ArrayList<ResultItem>();
		private LayoutInflater inflater = LayoutInflater.from(ActYunguiV3.this);

		public ResultItem getItem(int pos) {
			return items.get(pos);
		}

		public void setItems(ArrayList<ResultItem> items) {
			this.items.clear();
			this.items.addAll(items);
			this.notifyDataSetChanged();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.actyungui_v3_menu_item, parent, false);
			}
			ResultItem item = getItem(position);

			TextView groupTitleView = (TextView) convertView.findViewById(R.id.group_title);
			TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
			ImageView selectImageView = (ImageView) convertView.findViewById(R.id.img_selected);
			TextView staticsTextView = (TextView) convertView.findViewById(R.id.statics);
			TextView orderTextView = (TextView) convertView.findViewById(R.id.order);
			if (item.groupFirst) {
				groupTitleView.setVisibility(View.VISIBLE);
				groupTitleView.setText(item.groupName);
				// The group header opens the group's rules as a pager of their own.
				groupTitleView.setTag(R.id.tag_data_first, item);
				groupTitleView.setOnClickListener(groupClickListener);

			} else {
				groupTitleView.setVisibility(View.GONE);
			}
			// highlight the characters that are also contained in hitCodes
			String name = "" + item.groupSubDesc + ":";
			// For example, codes "1234" with hitCodes "24" wrap 2 and 4 in the font tag and leave
			// 1 and 3 plain. Html.fromHtml then renders the result.
			for (int i = 0; i < item.codes.length(); i++) {
				String word = item.codes.substring(i, i + 1);
				if (!TextUtils.isEmpty(item.hitCodes) && item.hitCodes.contains(word)) {
					name += "<font color='#fd3d44'>" + word + "</font>";
				} else {
					name += word;
				}
			}

			orderTextView.setText("" + (position + 1));
			nameTextView.setText(Html.fromHtml(name));
			staticsTextView.setText(item.staticsDesc);
			staticsTextView.setTag(R.id.tag_data_first, item);
			// A tap on the statistics text opens the history screen for that row's rule. Unlike
			// the title click, it does not check regularId first.
			staticsTextView.setOnClickListener(new TextView.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!UserManager.isLoggedIn()) {
						showLoginDialog();
						return;
					}
					ResultItem drawResult = (ResultItem) v.getTag(R.id.tag_data_first);
					Intent intent = new Intent();
					intent.setClass(ActYunguiV3.this,ActYunguiStaticsHistory.class);
					intent.putExtra("groupName",drawResult.groupName);
					intent.putExtra("groupSubDesc",drawResult.groupSubDesc);
					intent.putExtra("regularId",drawResult.regularId);
					startActivity(intent);
				}
			});
			// The row matching currentPage is marked selected. Rows refresh only when the list
			// redraws them, for example when the menu opens again.
			if (currentPage == position) {
				selectImageView.setSelected(true);
				nameTextView.setSelected(true);
			} else {
				selectImageView.setSelected(false);
				nameTextView.setSelected(false);
			}
			// itemClickListener reads this position to move the pager.
			convertView.setTag(position);
			convertView.setOnClickListener(itemClickListener);
			return convertView;
		}
	}

	/**
	 * Used by group header rows. A guest gets the login dialog; otherwise openGroupDetail receives
	 * the row's result.
	 */
	private final View.OnClickListener groupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!UserManager.isLoggedIn()) {
				showLoginDialog();
				return;
			}
			openGroupDetail((ResultItem) v.getTag(R.id.tag_data_first));
		}
	};

	/**
	 * Opens ActYunguiDetail over the rules of first's group, in page order. The group's issue is
	 * the base issue its chart window ends at, as the pages here use it.
	 */
	private void openGroupDetail(ResultItem first) {
		SubGroup group = new SubGroup();
		group.title = first.groupName;
		group.code = TextUtils.isEmpty(first.baseIssue) ? first.issue : first.baseIssue;
		group.subtitle = first.countryIssue;
		// Every entry in articles with the same groupName is collected in list order, including
		// first's own entry when it is in that list.
		for (ResultItem article : articles) {
			if (TextUtils.equals(article.groupName, first.groupName)) {
				group.children.add(article);
			}
		}
		if (pageMenu != null) {
			pageMenu.dismissMenu();
		}
		Intent intent = new Intent(this, ActYunguiDetail.class);
		intent.putExtra("data", group);
		intent.putExtra("index", 0);
		startActivity(intent);
	}

	/**
	 * Serves the prebuilt layouts instead of creating views. The count comes from articles and the
	 * views from pageLayouts, so message 1 attaches it only after buildPageViews has filled that
	 * array.
	 */
	public class PagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if (articles == null) {
				return 0;
			}
			return articles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageLayouts[position % pageLayouts.length]);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageLayouts[position % pageLayouts.length],
					0);
			return pageLayouts[position % pageLayouts.length];
		}
	}

	/**
	 * Builds the layouts on a pool thread, then sends message 1 so the adapter swap happens on the
	 * main thread.
	 */
	protected void loadPagesAsync() {
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				buildPageViews();
				handler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * Updates the title and arrows at once, then queues every page that buildPageViews left
	 * unrendered to be drawn on the main thread, one page per message.
	 */
	public void bindPagesAsync() {
		showPageInfo(currentPage);
		updateArrows(currentPage);
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				final DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The arrays are captured once, so a reload that swaps in new arrays cannot mix
				// old layouts with new flags. Each posted runnable checks its flag again, so a
				// page already drawn by onPageSelected is not drawn twice.
				final LinearLayout[] layouts = pageLayouts;
				final boolean[] rendered = pageRendered;
				for (int i = 0; i < layouts.length; i++) {
					final int index = i;
					handler.post(new Runnable() {
						public void run() {
							if (rendered[index] == false){
								LinearLayout contentLayout = layouts[index];
								bindPageView(dm,contentLayout,index);
								rendered[index] = true;
							}
						}
					});
				}
			}
		});
	}

	/**
	 * While a fetch is running, loadingData makes further calls do nothing. The number sync
	 * finishes before the rule list is fetched, so the pages' later queries see the updated table.
	 */
	protected void fetchDataAsync(){
		if(!loadingData) {
			ThreadPoolUtils.execute(new Runnable() {
				public void run() {
					loadingData = true;
					syncNumberDomain();
					fetchRegularList();
					loadingData = false;
				}
			});
		}
	}

	/**
	 * Uses the time column of the row with the largest numeric cissue as the sync point, or "0"
	 * when there is none. Each returned record is updated or inserted by cissue, and its num is
	 * split into the five single-character columns one to five. Any exception, including a num
	 * shorter than five characters, stops the loop and is only logged; fetchRegularList still runs
	 * afterwards.
	 */
	protected void syncNumberDomain() {

		SqliteManager db = SqliteManager
				.getInstance();
		try {
			String maxTimeItem = "order by cast(cissue  as DECIMAL) desc";
			String time = db.queryString(
					"table_numberdomain", "time", maxTimeItem);
			if (time == null || time.equals("")) {
				time = "0";
			}

			JSONObject body = new JSONObject();
			body.put("upk", UserManager.getUserId());
			body.put("deviceType", "1");
			body.put("deviceId", DeviceUtils.getDeviceId(this));
			body.put("token", UserManager.getUserToken());
			body.put("time", time);
			JSONObject response = HttpClient.request(ApiUrls.getNumUrl(), "POST", body);

			String errorCode = JsonParseUtils.optString(response, "code", "-1");
			if ("200".equals(errorCode)) {//返回正确
				String data = JsonParseUtils.optString(response, "ret", "{}");
				JSONObject dataObject = new JSONObject(data);
				if ("1".equals(JsonParseUtils.optString(dataObject, "state", "0"))) {
					JSONArray array = dataObject.getJSONArray("data");
					if (array != null) {
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = array.getJSONObject(i);
							String cissue = obj.getString("countryIssue");
							String issue = obj.getString("issue");
							String hz = obj.getString("sum");
							String numjuhe = obj.getString("num");
							long ltime = obj.getLong("pubtime");
							String itemTime = "" + obj.getLong("time");
							String cstate = obj.get("state").toString();
							boolean exist = db.queryCount(
									"table_numberdomain",
									"where cissue=\"" + cissue.replace("\"", "\"\"") + "\"") > 0;
							if (exist) {
								ContentValues values = new ContentValues();
								values.put("issue", issue);
								values.put("sum", hz);
								values.put("one", numjuhe.substring(0, 1));
								values.put("two", numjuhe.substring(1, 2));
								values.put("three", numjuhe.substring(2, 3));
								values.put("four", numjuhe.substring(3, 4));
								values.put("five", numjuhe.substring(4, 5));
								// pubtime is stored as yyyy-MM-dd, the ten characters
								// queryIssueList later cuts from it.
								values.put("pubtime", DateUtils
										.formatMillis(ltime, "yyyy-MM-dd"));
								values.put("time", itemTime);
								values.put("state", cstate);
								db.update("table_numberdomain",
										values, "cissue=?",
										new String[]{cissue});
							} else {
								ContentValues values = new ContentValues();
								values.put("cissue", cissue);
								values.put("issue", issue);
								values.put("sum", hz);
								values.put("one", numjuhe.substring(0, 1));
								values.put("two", numjuhe.substring(1, 2));
								values.put("three", numjuhe.substring(2, 3));
								values.put("four", numjuhe.substring(3, 4));
								values.put("five", numjuhe.substring(4, 5));
								values.put("pubtime", DateUtils
										.formatMillis(ltime, "yyyy-MM-dd"));
								values.put("time", itemTime);
								values.put("state", cstate);
								db.insert("table_numberdomain", values);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean loadingData = false;
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * savingImage stops a second save while one is running and is cleared when the task ends.
	 * Without storage permission, the call only requests it and returns.
	 */
	private boolean savingImage = false;
	public void saveImage(final int pos) {
		if(savingImage) return;
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED){
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
			return;
		}
		savingImage = true;
		LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message);
		ThreadPoolUtils.execute(new Runnable() {
			public void run() {
				if (articles.size() > 0) {
					Bitmap qrcode = fetchQrBitmap();
					ViewingView viewingView = (ViewingView) pageLayouts[pos
							% pageLayouts.length]
							.findViewById(R.id.viewing_view);
					// The file name joins issue, group name, subgroup text and a timestamp. A
					// result of 0 posts message 10 and anything else posts 11; an empty list also
					// posts 11.
					int result = viewingView.saveImage(articles.get(pos).issue+"_"+articles.get(pos).groupName+"-"+articles.get(pos).groupSubDesc+"_"+DateUtils.currentTimeMillisString()+".jpg", qrcode);
					if(result == 0) {
						handler.sendEmptyMessage(10);
					} else {
						handler.sendEmptyMessage(11);
					}
				}else{
					handler.sendEmptyMessage(11);
				}
				savingImage = false;
			}
		});
	}

	/**
	 * The title, arrows and currentPage update before the login check, so a guest sees the page
	 * info but gets the login dialog on any page after the first. A VIP-only page shows the VIP
	 * prompt to non-VIP users, and the page is still drawn if it has not been yet.
	 */
	@Override
	public void onPageSelected(int pageIndex) {
		showPageInfo(pageIndex);
		updateArrows(pageIndex);
		currentPage = pageIndex;
		if (pageIndex > 0 && !UserManager.isLoggedIn()) {
			showLoginDialog();
			return;
		}
		if(this.articles != null){
			if("1".equals(this.articles.get(pageIndex).vipOnly) && !UserManager.isVip()) {
				NoOpHooks.onYunguiSpecialVipTip(ActYunguiV3.this);
				DialogUtils.showDialog(ActYunguiV3.this, R.string.dialog_tips, R.string.str_zhinenggui_spc_be_vip_tips, R.string.dlg_btn_to_be_vip, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						openVip();
					}
				}, R.string.cancel, null);
			}
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			if(pageIndex < this.pageLayouts.length && !this.pageRendered[pageIndex]){
				bindPageView(dm,pageLayouts[pageIndex],pageIndex);
				this.pageRendered[pageIndex] = true;
			}
		}
	}

	/**
	 * Receives the page index from the share button handler, which passes currentPage when the tap
	 * is accepted.
	 */
	protected void shareImage(int pos) {
		ShareTask task = new ShareTask();
		task.execute(pos);
	}

	/**
	 * Fetches the QR image and renders the page to a bitmap in the background. If either step
	 * throws, the bitmap is null and the share dialog opens anyway with that null bitmap.
	 */
	class ShareTask extends AsyncTask<Integer,Void,Bitmap>{
		@Override
		protected Bitmap doInBackground(Integer... positions) {
			Bitmap bitmap = null;
			try {

				Bitmap qrcode = fetchQrBitmap();

				ViewingView viewingView = (ViewingView) pageLayouts[positions[0]
						% pageLayouts.length]
						.findViewById(R.id.viewing_view);
				bitmap = viewingView.renderToBitmap(qrcode);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			ImageShareDialog shareDialog = new ImageShareDialog(ActYunguiV3.this, new ImageShareDialog.BitmapProvider() {
				@Override
				public Bitmap getBitmap() {
					return bitmap;
				}
			});
			int shareBusinessType = 9;
			int shareType = 2;
			shareDialog.show(shareBusinessType, shareType);
		}
	}
}

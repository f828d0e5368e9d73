/*
 * Runs a screen where the signed-in user buys a VIP plan for themselves or gifts one to another
 * user, paying partly with their egg balance when buying for themselves. onCreate binds the views,
 * draws the user and a zero price, then posts message 4. VipHandler answers message 4 by showing
 * progress and starting a worker that refreshes the user, fetches the plan list and posts it back
 * as message 5. Plan clicks, the egg toggle and receiver choice all write the shared
 * PurchaseState, and refreshPriceView turns it into the pay button amount. The pay button posts
 * 92, which submits the purchase on a worker; its result comes back as handler messages that show
 * success, open ActPay or show an error, so every view change happens on the handler's thread.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.common.components.CircleHeadImageWithVipTag;
import com.drasatro.common.components.VipDialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.ContentFields;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开通会员界面
 * 
 * 
 */
public class ActVip extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult looks at them only when the
	 * result code is RESULT_OK.
	 */
	private static final int REQUEST_PAY = 1;
	private static final int REQUEST_LOGIN = 2; // 登陆成功后才购买
	private static final int REQUEST_SELECT_USER = 3;
	/**
	 * Plan type codes; of these only TYPE_DAY_7 is compared in this class, by the pay listener,
	 * which refuses to gift it.
	 */
	private static final String TYPE_MONTH_1 = "m1";
	private static final String TYPE_MONTH_3 = "m3";
	private static final String TYPE_MONTH_6 = "m6";
	private static final String TYPE_MONTH_12 = "m12";
	private static final String TYPE_DAY_7 = "d7";

	/**
	 * Egg views are assigned in onCreate; refreshPriceView writes them whenever a user is stored,
	 * so it must not run before onCreate has found them.
	 */
	private TextView useEggCountView; // 正常显示使用的红色豆
	private TextView afterUseCountView; // 正常显示使用红色豆后的余额 的文字
	private ImageView useEggSelectView;
	private Button payButton;

	/**
	 * Created in the field initializer with no Looper argument, so it delivers on the Looper of
	 * the thread that constructs the activity; worker threads reach the UI only by posting to it.
	 */
	private VipHandler handler = new VipHandler(this);
	/**
	 * Checked by loadPlans and loadEggInfo to skip starting another worker; each worker sets its
	 * flag to true when it starts and back to false when it ends.
	 */
	private boolean plansLoading = false;
	private boolean infoLoading = false;
	
	// 状态
	String pageState = "4";
	/**
	 * The single record of the current choice; click listeners and onActivityResult write it on
	 * the UI thread, and submitPurchase reads it on a worker thread.
	 */
	private PurchaseState purchaseState = new PurchaseState();
	/**
	 * Set by startBuy before it starts its worker and cleared by that worker after the user
	 * refresh, so repeated calls while it runs do nothing.
	 */
	private boolean buying = false;
	/**
	 * The goods item that is currently highlighted; goodsClickListener unselects it before
	 * selecting a new one, so at most one item looks selected.
	 */
	View selectedGoodsView = null;

	/**
	 * Attached by showGoodsList to each visible slot, whose tag holds that slot's VipGoods; a
	 * click copies the id, type and price into purchaseState and redraws the price.
	 */
	private View.OnClickListener goodsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A slot with no VipGoods tag ignores the click, so this cast sees either null or a
			// plan.
			final VipGoods vipBeanInfo = (VipGoods) v.getTag();
			if (vipBeanInfo == null) {
				return;
			}
			if (selectedGoodsView != null) {
				selectedGoodsView.setSelected(false);
			}
			selectedGoodsView = v;
			selectedGoodsView.setSelected(true);
			purchaseState.goodsId = vipBeanInfo.goodsId;
			purchaseState.goodsType = vipBeanInfo.goodsType;
			purchaseState.price = vipBeanInfo.price;

			refreshPriceView();
		}
	};
	/**
	 * Debounced per view: the time of the last accepted click is kept in that view's tag under
	 * tag_data_last_time, so with clicks at 1000, 1250 and 1301 ms only the first and last toggle.
	 * The icon and the whole row share this listener, and each keeps its own timestamp.
	 */
	private View.OnClickListener eggClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Long lastClick = (Long) v.getTag(R.id.tag_data_last_time);
			if (lastClick != null && System.currentTimeMillis() - lastClick <= 300) {
				return;
			}
			v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

			// Flips whether eggs count toward the price; refreshPriceView then redraws both egg
			// figures and the button.
			if (purchaseState.useEgg) {
				purchaseState.useEgg = false;
			} else {
				purchaseState.useEgg = true;
			}
			refreshPriceView();
		}
	};
	/**
	 * Checks run in this order: a 1000 ms debounce, the agreement tick, login, a chosen plan, and
	 * the gift rule for 7-day plans. Any failed check stops with a toast or a login dialog, and
	 * only a fully valid click posts message 92.
	 */
	private View.OnClickListener payClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Long lastClick = (Long) v.getTag(R.id.tag_data_last_time);
			if (lastClick != null && System.currentTimeMillis() - lastClick <= 1000) {
				return;
			}
			v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
			if (!isProtocolChecked()) {
				ToastUtils.showToast(ActVip.this, R.string.bevip_tick_agreement_first);
				return;
			}
			// Login is required only when no receiver is set; checkLogin shows the login dialog
			// when logged out, and a successful login returns through onActivityResult as
			// REQUEST_LOGIN.
			if (TextUtils.isEmpty(purchaseState.toUpk)) {
				if (!checkLogin()) {
					return;
				}
			}

			if (TextUtils.isEmpty(purchaseState.goodsId)) {
				ToastUtils.showToast(ActVip.this, R.string.pay_item_vip_select);
				return;
			}

			// A d7 plan cannot be bought while a receiver is selected.
			if (TYPE_DAY_7.equals(purchaseState.goodsType) && !TextUtils.isEmpty(purchaseState.toUpk)) {
				ToastUtils.showToast(ActVip.this, R.string.pay_item_vip_select_not_allowed);

				return;
			}
			// Message 92 makes VipHandler show progress and call loadEggInfo, which submits on a
			// worker.
			handler.sendEmptyMessage(92);
		}
	};
	/**
	 * Shared by every success dialog, so closing one ends the screen with RESULT_OK.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			setResult(RESULT_OK);
			finish();
		}
	};
	/**
	 * Same 800 ms per-view debounce as the other listeners, then opens ActDashibaoshi.
	 */
	View.OnClickListener dashibaoshiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Long lastClick = (Long) view.getTag(R.id.tag_data_last_time);
			if (lastClick != null && System.currentTimeMillis() - lastClick <= 800) {
				return;
			}
			view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
			Intent intent = new Intent();
			intent.setClass(ActVip.this, ActDashibaoshi.class);
			startActivity(intent);
		}
	};

	/**
	 * Fills six fixed slots. All of them are hidden first so a shorter list leaves no stale plans
	 * visible, plans past the sixth are dropped, and the first slot is then clicked so the first
	 * plan becomes the selection. An empty list leaves every slot hidden and purchaseState
	 * unchanged.
	 */
	private void showGoodsList(List<VipGoods> list) {
		ArrayList<View> items = new ArrayList<View>();
		items.add(findViewById(R.id.item_1));
		items.add(findViewById(R.id.item_2));
		items.add(findViewById(R.id.item_3));
		items.add(findViewById(R.id.item_4));
		items.add(findViewById(R.id.item_5));
		items.add(findViewById(R.id.item_6));
		for (View item : items) {
			// INVISIBLE keeps each slot's layout space, so the grid does not reflow when fewer
			// than six plans arrive.
			item.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < list.size() && i < items.size(); i++) {
			VipGoods vipGoods = list.get(i);
			View itemView = items.get(i);
			itemView.setOnClickListener(goodsClickListener);
			itemView.setTag(vipGoods);
			itemView.setVisibility(View.VISIBLE);
			TextView titleView = (TextView) itemView.findViewById(R.id.title);
			// Clears the title explicitly, because the slot may still hold text from an earlier
			// list.
			if (!TextUtils.isEmpty(vipGoods.title)) {
				titleView.setText(vipGoods.title);
			} else {
				titleView.setText("");
			}
			TextView priceView = (TextView) itemView.findViewById(R.id.price);
			priceView.setText(vipGoods.priceDesc);
			TextView oldPriceView = (TextView) itemView.findViewById(R.id.oldPriceDesc);
			// The old price appears through format_old_price_desc; when it is empty the view is
			// GONE and takes no space.
			if (!TextUtils.isEmpty(vipGoods.oldPriceDesc)) {
				oldPriceView.setText(getString(R.string.format_old_price_desc, vipGoods.oldPriceDesc));
				oldPriceView.setVisibility(View.VISIBLE);
			} else {
				oldPriceView.setVisibility(View.GONE);
			}
			TextView priceTips = (TextView) itemView.findViewById(R.id.item_discount_tips);
			// With no topDesc the tip badge is made INVISIBLE and keeps its space.
			if (!TextUtils.isEmpty(vipGoods.topDesc)) {
				priceTips.setText(vipGoods.topDesc);
			} else {
				priceTips.setVisibility(View.INVISIBLE);
			}

		}
		// performClick runs goodsClickListener at once, so purchaseState and the button amount
		// already reflect the first plan when this method returns.
		if (list.size() > 0) {
			items.get(0).performClick();
		}
	}

	/**
	 * Reads the agreement checkbox at the moment of the call; the pay listener checks it before
	 * anything else.
	 */
	private boolean isProtocolChecked() {
		CheckBox checkBox = (CheckBox) findViewById(R.id.protocol_tick_part);
		return checkBox.isChecked();
	}

	/**
	 * Pay amount is price minus eggs used, where eggs used is min(balance, price) shown as a
	 * negative number. With price 30 and balance 12 that gives -12 used, 18 to pay and 0 left;
	 * with balance 50 it gives -30, 0 to pay and 20 left. Both price and egg must be integer
	 * strings for parseInt. With no stored user only the full price is shown.
	 */
	private void refreshPriceView() {
		UserBean currentUser = UserManager.getCurrentUser();
		// price starts as "0" in PurchaseState, so the button reads zero until a plan is selected.
		int payPrice = Integer.parseInt(purchaseState.price);
		if (currentUser != null) {
			int userEggCount = 0;
			if (!TextUtils.isEmpty(currentUser.egg)) {
				userEggCount = Integer.parseInt(currentUser.egg);
			}
			if (purchaseState.useEgg) {
				// Kept negative so it can be shown as a deduction and added directly to both
				// totals.
				int useEggCount = -Math.min(userEggCount, payPrice);
				payPrice = payPrice + useEggCount;
				useEggCountView.setText("" + useEggCount);
				afterUseCountView.setText("" + (userEggCount + useEggCount));
				useEggSelectView.setSelected(true);
			} else {
				// With eggs off, the deduction shows 0 and the balance is unchanged.
				useEggCountView.setText("" + 0);
				afterUseCountView.setText("" + userEggCount);
				useEggSelectView.setSelected(false);
			}
		}

		payButton.setText(getString(R.string.str_quedingzhifu_format, "" + payPrice));
	}

	/**
	 * Needs both a stored user and a logged-in state; otherwise it shows the default head, the
	 * not-logged-in name and the non-VIP text. The head view's tag is "vip" only for VIP users and
	 * null in every other case.
	 */
	private void refreshUserInfo() {
		CircleHeadImageWithVipTag userHeadView = (CircleHeadImageWithVipTag) findViewById(R.id.user_head);
		TextView userNameView = (TextView) findViewById(R.id.nickname);
		TextView vipStateView = (TextView) findViewById(R.id.vip_state);
		ImageLoader imageLoader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);

		UserBean currentUser = UserManager.getCurrentUser();
		if (currentUser != null && UserManager.isLoggedIn()) {
			OSSImageAttrBean ossHeadAttr = currentUser.ossThumb;
			// Loads the thumbnail through the head cache, with default_head as the placeholder and
			// the etag passed on to the loader.
			imageLoader.display(ossHeadAttr.url, userHeadView,
					imageLoader.new DisplayOptions(R.drawable.default_head, -1, -1, ossHeadAttr.etag));
			userNameView.setText(currentUser.name);
			// isVIP "1" means VIP; vipExpireTime must be a millisecond string and is shown as
			// yyyy-MM-dd.
			if ("1".equals(currentUser.isVIP)) {
				userHeadView.setTag("vip");
				vipStateView.setSelected(true);
				vipStateView.setText(getString(R.string.format_vip_vip_expire_time,
						DateUtils.formatMillis(Long.parseLong(currentUser.vipExpireTime), "yyyy-MM-dd")));
			} else {
				userHeadView.setTag(null);
				vipStateView.setSelected(false);
				vipStateView.setText(R.string.str_vip_state_not_vip);
			}
		} else {
			userHeadView.setImageResource(R.drawable.default_head);
			userHeadView.setTag(null);
			userNameView.setText(R.string.not_login_nickname);
			vipStateView.setSelected(false);
			vipStateView.setText(R.string.str_vip_state_not_vip);

		}
	}

	/**
	 * 显示权益提示
	 */
	private void showRightsDialog() {
		// Shown from the right menu button, and automatically on first open or when asked for by
		// the showRights extra.
		VipDialog vipDialog = new VipDialog(this);
		vipDialog.show();
	}

	/**
	 * The result returns as REQUEST_LOGIN, and on RESULT_OK onActivityResult calls startBuy.
	 */
	private void goToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, ActLogin.class);
		startActivityForResult(intent, REQUEST_LOGIN);
	}

	/**
	 * Only the confirm button leads to login; cancel has no listener and just closes the dialog.
	 */
	private void showLoginDialog() {
		DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.dlg_to_login_tips,R.string.dlg_btn_to_login,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToLogin();
					}
				}, R.string.cancel, null);
	}

	/**
	 * type 0 is a purchase for oneself and 1 is a gift, taken from the message's arg1. ActPay
	 * hands back a "type" extra, which onActivityResult uses to pick the success dialog.
	 */
	private void goToPay(int type, ContentFields extraInfo) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("billrequestbean", extraInfo);
		bundle.putString("type", String.valueOf(type));
		intent.putExtras(bundle);
		intent.setClass(this, ActPay.class);
		startActivityForResult(intent, REQUEST_PAY);
	}

	/**
	 * 开始加载服务端价目,后台进行，登陆态下先向服务器重新拉取一下用户信息
	 */
	private void loadPlans() {
		// The check happens here but the flag is set inside the worker; the worker both refreshes
		// the user and loads the plans.
		if (!plansLoading) {
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					plansLoading = true;
					loadPlansFromServer();
					plansLoading = false;
				}
			});

		}
	}

	/**
	 * Shows the "dealing" progress dialog and refreshes the user from the server on a worker; the
	 * result comes back as message 28, 63, 118, 119 or 6.
	 */
	private void startBuy() {
		if (!buying) {
			buying = true;
			LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					refreshUserInfoFromServer();
					buying = false;
				}
			});
		}
	}

	/**
	 * The chosen user comes back as REQUEST_SELECT_USER carrying a "userinfo" JSON string.
	 */
	private void goToSearchUser() {
		Intent intent = new Intent();
		intent.setClass(this, ActUserSearchForVip.class);
		startActivityForResult(intent, REQUEST_SELECT_USER);
	}

	/**
	 * Every branch is skipped unless resultCode is RESULT_OK, so a cancelled login, search or
	 * payment changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_LOGIN) {
				startBuy();
			} else if (requestCode == REQUEST_SELECT_USER) {
				try {
					// A missing extra or malformed JSON throws before any view changes and is only
					// printed, so the screen stays as it was.
					Bundle bundle = intent.getExtras();
					JSONObject extraInfo = new JSONObject(bundle.getString("userinfo"));
					UserBean userBean = new UserBean(extraInfo);

					findViewById(R.id.selected_user_part).setVisibility(View.VISIBLE);
					TextView selectedUserView = (TextView) findViewById(R.id.selected_user);
					selectedUserView.setText(getString(R.string.str_vip_send_to_format, userBean.name));
					// A non-empty toUpk switches to gift mode: the egg row is hidden and useEgg is
					// forced off, so the full price shows and submitPurchase calls the gift
					// endpoint.
					purchaseState.toUpk = userBean.upk;
					purchaseState.receiverName = userBean.name;
					findViewById(R.id.select_user).setVisibility(View.GONE);
					findViewById(R.id.use_huochai_part).setVisibility(View.GONE);
					purchaseState.useEgg = false;
					refreshPriceView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == REQUEST_PAY) {
				// "0" shows the purchase-success dialog and "1" shows the gift-success dialog
				// naming receiverName; any other value shows nothing.
				Bundle extra = intent.getExtras();
				String payType = extra.getString("type");
				if ("0".equals(payType)) {
					DialogUtils.showSuccessDialog(this, R.string.dialog_tips, R.string.str_buy_vip_success,
							R.string.sure, dismissListener);
				} else if ("1".equals(payType)) {
					DialogUtils.showSuccessDialogWithText(this, R.string.dialog_tips,
							getString(R.string.str_send_vip_success_format, purchaseState.receiverName), R.string.sure,
							dismissListener);
				}

			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, before the layout is set.
		NoOpHooks.onActivityCreate(this);

		setContentView(R.layout.actvip);

		((TextView) findViewById(R.id.menu_title)).setText(R.string.bevip_title);

		// Back button simply finishes, leaving whatever result was set earlier.
		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The right menu button opens the rights dialog, with the same 800 ms per-view debounce.
		View dashiDetailView=findViewById(R.id.btnMenuRight5);
		dashiDetailView.setVisibility(View.VISIBLE);
		dashiDetailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Long lastClick = (Long) view.getTag(R.id.tag_data_last_time);
				if (lastClick != null && System.currentTimeMillis() - lastClick <= 800) {
					return;
				}
				view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
				showRightsDialog();
			}
		});
		TextView menu5 = (TextView) findViewById(R.id.menu_right5);
		menu5.setText(R.string.str_huiyuantequan);
		menu5.setTextColor(this.getResources().getColor(R.color.main_base_v7));

		// Colors the part of the agreement sentence that matches str_protocol_huiyuan with
		// link_color. Clicks are handled by the whole text view, not by the span.
		TextView tickTextView = (TextView) findViewById(R.id.protocol_tick_text_part);
		String text = getString(R.string.str_actbevip_agreement);
		SpannableString spStr = new SpannableString(text);
		int agreeIndex = text.indexOf(getString(R.string.str_protocol_huiyuan));
		spStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), agreeIndex,
				agreeIndex + getString(R.string.str_protocol_huiyuan).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tickTextView.setText(spStr);
		// Opens the agreement page in ActWebView, with the current user id added as the upk query
		// parameter.
		tickTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Long lastClick = (Long) view.getTag(R.id.tag_data_last_time);
				if (lastClick != null && System.currentTimeMillis() - lastClick <= 800) {
					return;
				}
				view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
				Intent intent = new Intent();
				intent.setClass(ActVip.this, ActWebView.class);
				intent.putExtra("url", getString(R.string.url_huiyuanxieyi) + "?upk=" + UserManager.getUserId());
				intent.putExtra("title", getString(R.string.str_huiyuanxieyi));
				startActivity(intent);
			}
		});

		// Cleared until refreshPriceView fills them in for a stored user.
		useEggCountView = (TextView) findViewById(R.id.use_huochai_count);
		useEggCountView.setText("");
		afterUseCountView = (TextView) findViewById(R.id.after_use_huochai_count);
		afterUseCountView.setText("");
		useEggSelectView = (ImageView) findViewById(R.id.use_huochai_select);
		// Both the icon and the whole row toggle eggs.
		useEggSelectView.setOnClickListener(eggClickListener);
		findViewById(R.id.use_huochai_part).setOnClickListener(eggClickListener);

		payButton = (Button) findViewById(R.id.btn_sure);
		payButton.setOnClickListener(payClickListener);

		findViewById(R.id.select_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSearchUser();
			}
		});
		// receiverName is left as it was, and useEgg stays false after a gift choice, so the
		// restored egg row starts unticked.
		findViewById(R.id.delete_selected_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back to buying for oneself: the egg section shows again.
				purchaseState.toUpk = "";
				findViewById(R.id.selected_user_part).setVisibility(View.GONE);
				findViewById(R.id.select_user).setVisibility(View.VISIBLE);
				findViewById(R.id.use_huochai_part).setVisibility(View.VISIBLE);
				refreshPriceView();
			}
		});

		// Draws the user and a zero price before any plan exists; the real plans replace this
		// after message 5.
		refreshUserInfo();
		refreshPriceView();

		// Queued rather than called directly, so the progress dialog and plan loading start after
		// onCreate returns.
		handler.sendEmptyMessage(4);

		// The vip_first_open flag is set to false before the click, so the rights dialog opens
		// automatically only once unless the showRights extra asks for it.
		boolean showRights = getIntent().getBooleanExtra("showRights", false);
		if (PreferenceUtils.getSystemBoolean("vip_first_open", true) || showRights) {
			PreferenceUtils.putSystemBoolean("vip_first_open", false);
			dashiDetailView.performClick();
		}
	}

	/**
	 * Records when this screen was paused, under the label given, for statistics.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		//统计
		ActivityHelper.saveLastPauseTime(this, "开通会员-ActBeVip");
	}
	@Override
	protected void onResume() {
		super.onResume();
		//统计
		ActivityHelper.showAdIfExpired(this, "开通会员-ActBeVip");
	}

	/**
	 * An empty or null toUpk means buying for oneself. Defaults are a price of "0" and eggs on.
	 */
	static class PurchaseState {
		String toUpk;
		String goodsId;
		String goodsType;
		String price = "0";
		boolean useEgg = true;
		String receiverName = "";
	}

	/**
	 * One plan from the server's "data" array; a field missing from the response becomes "".
	 */
	private static class VipGoods {
		String goodsId;
		String goodsDesc;
		String goodsType;
		String price;
		String priceDesc;
		String oldPriceDesc;
		String topDesc;
		String title;
	}

	/**
	 * Returns true when logged in; otherwise it shows the login dialog and returns false.
	 */
	protected boolean checkLogin() {
		if (UserManager.isLoggedIn()) {
			return true;
		} else {
			showLoginDialog();
		}
		return false;
	}

	/**
	 * Runs on a worker thread. Every outcome is reported only through handler messages: 118 for a
	 * non-200 code, 119 for state -1, 28 after saving for state 1, 63 after clearing the user for
	 * state 2, and 6 with rspMsg otherwise. An exception sends 6 without obj.
	 */
	protected void refreshUserInfoFromServer() {
		// Sends the same four identity fields used by every request in this class.
		try {

			JSONObject requestInfo = new JSONObject();
			requestInfo.put("upk", UserManager.getUserId());
			requestInfo.put("deviceType", "1");
			requestInfo.put("deviceId", DeviceUtils.getDeviceId(this));
			requestInfo.put("token", UserManager.getUserToken());

			JSONObject requestResult = HttpClient.request(ApiUrls.getUserInfoUrl(), "POST", requestInfo);
			String code = JsonParseUtils.optString(requestResult, "code", "-1");
			if (!"200".equals(code)) { // 无效请求
				Message msgInfo = Message.obtain();
				msgInfo.what = 118;
				msgInfo.obj = getString(R.string.msg_invalid_request);
				handler.sendMessage(msgInfo);

				return; // 失败
			} else {
				String ret = JsonParseUtils.optString(requestResult, "ret", "{}");
				JSONObject retInfo = new JSONObject(ret);
				// getString throws when "state" is absent; the catch then posts 6 without a
				// message.
				String status = retInfo.getString("state"); // 1--正确,-1--显示错误信息,2--需重新登录
				if ("-1".equals(status)) {

					Message msgInfo = Message.obtain();
					msgInfo.what = 119;
					msgInfo.obj = getString(R.string.login_code_error);
					handler.sendMessage(msgInfo);

					return; // 失败
				}
				if ("1".equals(status)) {
					JSONObject baseInfo = retInfo.getJSONObject("result");
					UserBean userBean = new UserBean(baseInfo);
					// getCurrentUser must not be null here; loginType and versionLoginByPhone are
					// copied from the stored user onto the fresh bean before it replaces that
					// user.
					userBean.loginType = UserManager.getCurrentUser().loginType;
					userBean.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;

					if (!baseInfo.isNull("msgTips")) {// 提示数量
						JSONObject jsonObject = baseInfo.getJSONObject("msgTips");
						MessageCount countBean = new MessageCount(jsonObject);
						UserManager.setUserMsgTips(countBean.toJson());
					}

					UserManager.saveUser(userBean);

					handler.sendEmptyMessage(28);
					return; // 成功，需要处理一些界面的显示、隐藏、赋值

				} else if ("2".equals(status)) {
					UserManager.clearUser();
					handler.sendEmptyMessage(63);
					return;// 失败
				}

				Message msgInfo = Message.obtain();
				msgInfo.what = 6;
				msgInfo.obj = JsonParseUtils.optString(retInfo, "rspMsg", getString(R.string.request_failed_2));
				handler.sendMessage(msgInfo);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}
		return;
	}

	// 加载服务价格
	protected void loadPlansFromServer() {
		// Has two phases. When logged in it first refreshes the user exactly as
		// refreshUserInfoFromServer does, stopping on 118, 119 or 63, but on success or any other
		// state it goes on without posting 28. It then requests the price list and posts 5 with
		// the plans, 118, 119, or 6 with rspMsg. An exception posts 6 with no message.
		try {
			if (UserManager.isLoggedIn()) {
				// 登陆态先拿用户信息刷新一下
				JSONObject requestInfo = new JSONObject();
				requestInfo.put("upk", UserManager.getUserId());
				requestInfo.put("deviceType", "1");
				requestInfo.put("deviceId", DeviceUtils.getDeviceId(this));
				requestInfo.put("token", UserManager.getUserToken());

				JSONObject requestResult = HttpClient.request(ApiUrls.getUserInfoUrl(), "POST", requestInfo);
				String code = JsonParseUtils.optString(requestResult, "code", "-1");
				if (!"200".equals(code)) { // 无效请求
					Message msgInfo = Message.obtain();
					msgInfo.what = 118;
					msgInfo.obj = getString(R.string.msg_invalid_request);
					handler.sendMessage(msgInfo);

					return; // 失败
				} else {
					String ret = JsonParseUtils.optString(requestResult, "ret", "{}");
					JSONObject retInfo = new JSONObject(ret);
					String status = retInfo.getString("state"); // 1--正确,-1--显示错误信息,2--需重新登录
					if ("-1".equals(status)) {

						Message msgInfo = Message.obtain();
						msgInfo.what = 119;
						msgInfo.obj = getString(R.string.login_code_error);
						handler.sendMessage(msgInfo);

						return; // 失败
					}
					if ("1".equals(status)) {
						JSONObject baseInfo = retInfo.getJSONObject("result");
						UserBean userBean = new UserBean(baseInfo);
						userBean.loginType = UserManager.getCurrentUser().loginType;
						userBean.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;

						if (!baseInfo.isNull("msgTips")) {// 提示数量
							JSONObject jsonObject = baseInfo.getJSONObject("msgTips");
							MessageCount countBean = new MessageCount(jsonObject);
							UserManager.setUserMsgTips(countBean.toJson());
						}

						UserManager.saveUser(userBean);

					} else if ("2".equals(status)) {
						UserManager.clearUser();
						handler.sendEmptyMessage(63);
						return;// 失败
					}

				}

			}
			{
				// 请求价格信息
				JSONObject requestInfo = new JSONObject();
				// The price request is sent even when logged out, using whatever id and token
				// UserManager returns.
				requestInfo.put("upk", UserManager.getUserId());
				requestInfo.put("deviceType", "1");
				requestInfo.put("deviceId", DeviceUtils.getDeviceId(this));
				requestInfo.put("token", UserManager.getUserToken());

				JSONObject priceInfoResult = HttpClient.request(ApiUrls.getVipPriceUrl(), "POST", requestInfo);
				String code = JsonParseUtils.optString(priceInfoResult, "code", "-1");
				if (!"200".equals(code)) { // 无效请求
					Message msgInfo = Message.obtain();
					msgInfo.what = 118;
					msgInfo.obj = getString(R.string.msg_invalid_request);
					handler.sendMessage(msgInfo);
					return; // 失败
				}
				String retString = JsonParseUtils.optString(priceInfoResult, "ret", "{}");
				JSONObject retInfo = new JSONObject(retString);
				//1--正确,-1----应该显示错误信息,其他----显示rspMsg
				String state = JsonParseUtils.optString(retInfo, "state", "0");
				if ("-1".equals(state)) {
					Message msgInfo = Message.obtain();
					msgInfo.what = 119;
					msgInfo.obj = JsonParseUtils.optString(retInfo, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msgInfo);
					return; // 失败
				}
				if ("1".equals(state)) {
					// "data" must be an array of objects; a missing array or a non-object element
					// throws and ends as message 6.
					JSONArray jsonArray = retInfo.getJSONArray("data");
					ArrayList<VipGoods> goodsList = new ArrayList<VipGoods>();
					int size = jsonArray.length();
					for (int i = 0; i < size; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						VipGoods goods = new VipGoods();
						goods.goodsId = JsonParseUtils.optString(jsonObject, "id", "");
						goods.goodsDesc = JsonParseUtils.optString(jsonObject, "desc", "");
						goods.goodsType = JsonParseUtils.optString(jsonObject, "type", "");
						goods.price = JsonParseUtils.optString(jsonObject, "price", "");
						goods.priceDesc = JsonParseUtils.optString(jsonObject, "priceDesc", "");
						goods.oldPriceDesc = JsonParseUtils.optString(jsonObject, "oldPriceDesc", "");
						goods.topDesc = JsonParseUtils.optString(jsonObject, "topDesc", "");
						goods.title = JsonParseUtils.optString(jsonObject, "title", "");
						goodsList.add(goods);
					}
					// The list is handed over in obj; message 5 closes the progress dialog and
					// renders it.
					Message msgInfo = Message.obtain();
					msgInfo.what = 5;
					msgInfo.obj = goodsList;
					handler.sendMessage(msgInfo);
					return;

				}
				{
					// For any state other than 1 or -1, the server's rspMsg is shown, or
					// request_failed_2 when it is absent.
					Message msgInfo = Message.obtain();
					msgInfo.what = 6;
					msgInfo.obj = JsonParseUtils.optString(retInfo, "rspMsg", getString(R.string.request_failed_2));
					handler.sendMessage(msgInfo);
				}
			}

		} catch (Exception e) {
			handler.sendEmptyMessage(6);
		}

	}

	/***
	 * 在后台提交购买
	 */
	public void loadEggInfo() {
		// Runs submitPurchase on a worker behind the infoLoading check; message 92 calls it after
		// showing the progress dialog.
		if (!infoLoading) {
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					infoLoading = true;
					submitPurchase();
					infoLoading = false;
				}
			});
		}

	}

	/**
	 * 提交购买, 正常可能全部抵用了，就直接提示成功 还可能需要调用支付接口
	 */
	protected void submitPurchase() {

		// Picks a path from purchaseState. With no receiver and a logged-in user it buys for
		// oneself and sends useEgg and price; with a receiver it gifts and sends toUpk with no
		// useEgg. With no receiver and no login neither branch runs, so no request is sent and no
		// message is posted.
		try {

			if (TextUtils.isEmpty(purchaseState.toUpk) && UserManager.isLoggedIn()) {
				// 单独购买流程

				JSONObject requestInfo = new JSONObject();
				requestInfo.put("upk", UserManager.getUserId());
				requestInfo.put("deviceType", "1");
				requestInfo.put("deviceId", DeviceUtils.getDeviceId(this));
				requestInfo.put("token", UserManager.getUserToken());

				requestInfo.put("id", purchaseState.goodsId);
				requestInfo.put("type", purchaseState.goodsType);

				// The server is told whether eggs should be used and given the listed price, not
				// the reduced amount shown on the button.
				requestInfo.put("useEgg", purchaseState.useEgg ? "1" : "0");
				requestInfo.put("price", purchaseState.price);

				JSONObject requestResult = HttpClient.request(ApiUrls.getBuyVipUrl(), "POST", requestInfo);
				String code = JsonParseUtils.optString(requestResult, "code", "-1");
				if (!"200".equals(code)) { // 无效请求
					Message msgInfo = Message.obtain();
					msgInfo.what = 118;
					msgInfo.obj = getString(R.string.msg_invalid_request);
					handler.sendMessage(msgInfo);
					return; // 失败
				}

				String ret = JsonParseUtils.optString(requestResult, "ret", "{}");
				JSONObject retInfo = new JSONObject(ret);

				String state = JsonParseUtils.optString(retInfo, "state", "0");
				if ("-1".equals(state)) {
					Message msgInfo = Message.obtain();
					msgInfo.what = 119;
					msgInfo.obj = JsonParseUtils.optString(retInfo, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msgInfo);
					return; // 失败
				}
				// State 1 means the purchase is complete without payment: the new egg balance from
				// the response ("0" if absent) is saved, and message 93 shows success.
				if ("1".equals(state)) {
					UserBean currentUser = UserManager.getCurrentUser();
					currentUser.egg = JsonParseUtils.optString(retInfo, "egg", "0");
					UserManager.saveUser(currentUser);

					// 开通成功
					Message msgInfo = Message.obtain();
					msgInfo.what = 93;
					handler.sendMessage(msgInfo);
					return; // 成功，需要处理一些界面的显示、隐藏、赋值

				} else if ("2".equals(state)) {
					// 需要支付
					ContentFields extraInfo = new ContentFields();
					extraInfo.title = JsonParseUtils.optString(retInfo, "aid", "");
					extraInfo.subtitle = JsonParseUtils.optString(retInfo, "needPay", "");
					extraInfo.content = JsonParseUtils.optString(retInfo, "desc", "");// 描述

					Message msgInfo = Message.obtain();
					msgInfo.what = 95;
					msgInfo.arg1 = 0;
					msgInfo.obj = extraInfo;
					handler.sendMessage(msgInfo);
					return; // 成功，需要处理一些界面的显示、隐藏、赋值
				}

				Message msgInfo = Message.obtain();
				msgInfo.what = 6;
				msgInfo.obj = JsonParseUtils.optString(retInfo, "rspMsg", getString(R.string.request_failed_2));
				handler.sendMessage(msgInfo);

			} else if (!TextUtils.isEmpty(purchaseState.toUpk)) {
				// 赠送流程

				JSONObject requestInfo = new JSONObject();
				requestInfo.put("upk", UserManager.getUserId());
				requestInfo.put("deviceType", "1");
				requestInfo.put("deviceId", DeviceUtils.getDeviceId(this));
				requestInfo.put("token", UserManager.getUserToken());

				requestInfo.put("toUpk", purchaseState.toUpk);
				requestInfo.put("id", purchaseState.goodsId);
				requestInfo.put("type", purchaseState.goodsType);
				requestInfo.put("price", purchaseState.price);

				JSONObject requestResult = HttpClient.request(ApiUrls.getBuyVipOtherUrl(), "POST", requestInfo);
				String code = JsonParseUtils.optString(requestResult, "code", "-1");
				if (!"200".equals(code)) { // 无效请求
					Message msgInfo = Message.obtain();
					msgInfo.what = 118;
					msgInfo.obj = getString(R.string.msg_invalid_request);
					handler.sendMessage(msgInfo);
					return; // 失败
				}

				String ret = JsonParseUtils.optString(requestResult, "ret", "{}");
				JSONObject retInfo = new JSONObject(ret);

				String state = JsonParseUtils.optString(retInfo, "state", "0");
				if ("-1".equals(state)) {
					Message msgInfo = Message.obtain();
					msgInfo.what = 119;
					msgInfo.obj = JsonParseUtils.optString(retInfo, "rspMsg", getString(R.string.login_code_error));
					handler.sendMessage(msgInfo);
					return; // 失败
				}
				// For a gift, both state 1 and state 2 lead to payment, with arg1 1 so ActPay and
				// the success dialog treat it as a gift.
				if ("1".equals(state) || "2".equals(state)) {
					// 需要支付
					ContentFields extraInfo = new ContentFields();
					extraInfo.title = JsonParseUtils.optString(retInfo, "aid", "");
					extraInfo.subtitle = JsonParseUtils.optString(retInfo, "needPay", "");
					extraInfo.content = JsonParseUtils.optString(retInfo, "desc", "");// 描述

					Message msgInfo = Message.obtain();
					msgInfo.what = 95;
					msgInfo.obj = extraInfo;
					msgInfo.arg1 = 1;
					handler.sendMessage(msgInfo);
					return; // 成功，需要处理一些界面的显示、隐藏、赋值

				}

				Message msgInfo = Message.obtain();
				msgInfo.what = 6;
				msgInfo.obj = JsonParseUtils.optString(retInfo, "rspMsg", getString(R.string.request_failed_2));
				handler.sendMessage(msgInfo);

			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(6);
		}

	}

	/**
	 *  避免handler内存泄露
	 */
	private static class VipHandler extends Handler {
		WeakReference<ActVip> activityRef;

		VipHandler(ActVip act) {
			activityRef = new WeakReference<ActVip>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final ActVip activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case 4:
					// 加载价目表等
					LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message);
					activity.loadPlans();
					break;
				case 5: {
					LoadingDialogUtils.dismissProgressDialog();
					// 价目表完成
					Object objPlans = msg.obj;
					if (objPlans != null) {
						// The unchecked cast holds because loadPlansFromServer is the only sender
						// of message 5 and it sends an ArrayList of VipGoods.
						ArrayList<VipGoods> plans = (ArrayList<ActVip.VipGoods>) objPlans;
						activity.showGoodsList(plans);
					}
				}

				break;

				case 6: {
					LoadingDialogUtils.dismissProgressDialog();

					// A text in obj is shown in a dialog; with no obj, as after an exception, only
					// the request_failed_2 toast appears.
					Object tipMsgObj = msg.obj;
					if (tipMsgObj != null) {
						String tipMsg = (String) tipMsgObj;
						DialogUtils.showMessageDialog(activity,R.string.dialog_tips,tipMsg,R.string.sure,null);
					} else {
						ToastUtils.showToast(activity, R.string.request_failed_2);
					}
				}

				break;
				case 63: {
					LoadingDialogUtils.dismissProgressDialog();

					// Confirming finishes the screen; clearUser ran on the worker before this
					// message was posted.
					DialogUtils.showDialogWithCallback(
							activity,R.string.dialog_tips, R.string.str_need_relogin, R.string.sure,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.finish();
								}
							});
				}

				break;
				case 92: {
					// 点提交
					LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message);

					activity.loadEggInfo();
					break;
				}
				case 93: {
					// 购买成功
					LoadingDialogUtils.dismissProgressDialog();
					// submitPurchase posts 93 with no obj, so the toast is skipped; the result is
					// set to RESULT_OK before the dialog, in case the screen closes another way.
					Object obj = msg.obj;
					if (obj != null) {
						ToastUtils.showToast(activity, (String) obj);
					}
					activity.setResult(RESULT_OK);
					DialogUtils.showSuccessDialog(activity, R.string.dialog_tips, R.string.str_buy_vip_success,R.string.sure, activity.dismissListener);

					break;
				}
				case 94: {
					LoadingDialogUtils.dismissProgressDialog();
					Object obj = msg.obj;
					if (obj != null) {
						ToastUtils.showToast(activity, (String) obj);
					}

					break;
				}
				case 95: {
					// ;//进入支付页面
					Object obj = msg.obj;
					if (obj != null) {
						// Payment opens before the progress dialog closes; a message without obj
						// only closes the dialog.
						activity.goToPay(msg.arg1, (ContentFields) obj);
					}
					LoadingDialogUtils.dismissProgressDialog();

					break;
				}

				case 118:
					LoadingDialogUtils.dismissProgressDialog();
					ToastUtils.showToast(activity, (String) msg.obj);
					break;
				case 119:
					LoadingDialogUtils.dismissProgressDialog();
					// The whole message, with its text in obj, goes to logoutWithMessage, and the
					// screen then redraws in the logged-out state.
					UserManager.logoutWithMessage(activity, msg);

					activity.refreshUserInfo();
					activity.refreshPriceView();
					break;

				// Sent after startBuy's refresh, so the new egg balance and VIP state show in both
				// the header and the price.
				case 28: {
					LoadingDialogUtils.dismissProgressDialog();
					activity.refreshUserInfo();
					activity.refreshPriceView();
				}
				break;

			}
		}
	}

}

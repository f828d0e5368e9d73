/*
 * Runs the paid-post purchase flow. A show method first refreshes the logged-in user on an
 * AsyncTask, then a builder inflates a bottom payment sheet. The sheet picks card or match payment
 * from the refreshed coupons and balance, and turns the user's choice into a BuyRequest posted to
 * the caller's Handler. Three request methods send the HTTP purchase, update the cached UserBean's
 * balance and cards, record bought ids in a static set and report each outcome as a Message whose
 * what code separates success from each failure. Follow and unfollow share one static pending
 * flag, so only one of them is in flight at a time.
 */
package com.drasatro.plw.bean.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.DateUtils;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActAsset;
import com.drasatro.plw.act.ActDashiCikaCostDetail;
import com.drasatro.plw.act.ActDashiCikaInfo;
import com.drasatro.plw.act.ActDashibaoshi;
import com.drasatro.plw.act.ActEggChangeDetail;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.CouponInfo;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;

import purchase.BuyRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the two fields below are shared by all callers in the process rather
 * than held per screen or per dialog.
 */
public class PostPurchaseHelper {
	
	/**
	 * Set on the calling thread before a follow or unfollow task is queued, and cleared by that
	 * task after its HTTP call returns. While it is true, followUser and unfollowUser drop new
	 * requests.
	 */
	private static boolean followRequestPending;
	/**
	 * Created lazily by markPurchased, so both null and empty mean nothing is recorded. The
	 * request methods add buyRid, not rid, and only for a buyType other than "0".
	 */
	private static Set<String> purchasedIds;
	
	/**
	 * When checkLoginOrRedirect returns true, nothing else runs and no dialog appears. Otherwise
	 * the arguments travel in a PurchaseArgs through an AsyncTask: spinner first, then
	 * refreshUserState off the UI thread, then the sheet. Because of this order, the coupons and
	 * match balance the builder reads from UserManager are the refreshed ones when the refresh
	 * succeeds, and the previously stored ones when it fails.
	 */
	public static void showPurchaseDialog(final Activity act, final Handler handler, final ViewGroup container, final String rid, final String buyRid, final String payToUpk,
									 final String payCost, final String predictType, final String issueno) {
		if (UserManager.checkLoginOrRedirect(act, 0)) {
			return ;
		}
		// The PurchaseArgs field names do not follow these parameters: costText receives payToUpk,
		// countText receives payCost, extraText receives predictType and tipText receives the
		// issue number.
		final PurchaseArgs args = new PurchaseArgs();
		args.activity = act;
		args.handler = handler;
		args.container = container;
		args.rid = rid;
		args.buyRid = buyRid;
		args.costText = payToUpk;
		args.countText = payCost;
		args.extraText = predictType;
		args.tipText = issueno;
		// This is the only field that differs from showPurchaseDialogWithTips, which stores its
		// display time here instead.
		args.lastTimeText = "";
		AsyncTask<PurchaseArgs, Void, PurchaseArgs> task = new AsyncTask<PurchaseArgs, Void, PurchaseArgs>() {
			@Override
			protected PurchaseArgs doInBackground(PurchaseArgs... params) {
				PurchaseArgs args = params[0];
				// Blocks on the network on the worker thread. refreshUserState catches its own
				// exceptions, so a failed refresh still returns args and the sheet is built from
				// the stored user.
				refreshUserState(args.activity);
				return args;
			}

			@Override
			protected void onPostExecute(PurchaseArgs args) {
				// Closes the spinner opened in onPreExecute before the sheet appears, so the two
				// never overlap.
				LoadingDialogUtils.dismissProgressDialog();
				// The builder takes these by position, and its parameter names differ from the
				// fields. Its payCost receives rid, rid receives buyRid, buyRid receives costText,
				// payToUpk receives countText, userContent receives extraText, issueno receives
				// tipText and predictType receives lastTimeText. Keep both lists in the same order
				// when editing either one.
				buildPurchaseDialog(args.activity, args.handler, args.container, args.rid, args.buyRid, args.costText, args.countText, args.extraText, args.tipText, args.lastTimeText);
			}

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread before doInBackground starts, so the spinner
				// covers the whole refresh.
				LoadingDialogUtils.showProgressDialogById(args.activity, R.string.progress_title, R.string.progress_message_dealing);
			}
		};
		task.execute(args);
	}
	
	/**
	 * Wires every control through view tags and click listeners, then shows the sheet. Card
	 * payment posts buyType "2" and match payment posts buyType "1"; the anonymous row posts
	 * buyType "1" with anonymous "1". Every purchase posts what=131 to handler with the BuyRequest
	 * in obj. The default payment row is clicked once in code before show(), so need_desc, the
	 * asset text and the confirm listener are filled in before the user sees the sheet.
	 */
	private static void buildPurchaseDialog(final Activity activity, final Handler handler, final ViewGroup container, final String payCost, final String rid, final String buyRid,
									 final String payToUpk, final String userContent, final String issueno, final String predictType) {
		//构建dialog
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_buy_post_v3, container, false);
		// The dialog is stored as the plain tag of the coupon, confirm and anonymous views, and
		// their listeners close it through v.getTag(). Keyed tags set later live apart from the
		// plain tag and do not overwrite it.
		final Dialog dialog=new AlertDialog.Builder(activity).create();
		dialog.setCanceledOnTouchOutside(true);
		
		//期号
		TextView titleTv = (TextView) view.findViewById(R.id.title);
		// An issue string that already contains 期 goes through the format resource; otherwise it
		// is wrapped directly, so "123" becomes "第123期". A null issueno throws here.
		if (issueno.contains("期")) {
			titleTv.setText(activity.getString(R.string.format_buy_post_title, issueno));
		} else {
			titleTv.setText("第" + issueno + "期");
		}
		
		//item_youhui
		view.findViewById(R.id.item_youhui).setTag(dialog);
		//confirm
		view.findViewById(R.id.confirm).setTag(dialog);
		// Confirm listeners read rid, buyRid, payee and predictType back from these keys, not from
		// captured variables, so each key must keep the meaning that the readers below expect.
		view.findViewById(R.id.confirm).setTag(R.id.tag_data_first, rid);
		view.findViewById(R.id.confirm).setTag(R.id.tag_data_second, buyRid);
		view.findViewById(R.id.confirm).setTag(R.id.tag_data_third, payToUpk);
		view.findViewById(R.id.confirm).setTag(R.id.tag_data_forth, predictType);
		//item_niming
		view.findViewById(R.id.item_niming).setTag(dialog);
		// Same four keyed tags as on confirm, because the anonymous listener builds its BuyRequest
		// in the same way.
		view.findViewById(R.id.item_niming).setTag(R.id.tag_data_first, rid);
		view.findViewById(R.id.item_niming).setTag(R.id.tag_data_second, buyRid);
		view.findViewById(R.id.item_niming).setTag(R.id.tag_data_third, payToUpk);
		view.findViewById(R.id.item_niming).setTag(R.id.tag_data_forth, predictType);
		
		//关注
		view.findViewById(R.id.atte).setTag(R.id.tag_data_first, activity);
		// The payee key is sent as toUpk by the follow listener; the activity tag is the Activity
		// it passes along for the device id.
		view.findViewById(R.id.atte).setTag(R.id.tag_data_second, payToUpk);
		// By the time onClick runs, the click has already toggled the CheckBox, so isChecked() is
		// the new state. Checked calls followUser and unchecked calls unfollowUser.
		view.findViewById(R.id.atte).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				// A logged-out user gets the login prompt. The checkbox keeps its new toggled
				// state because nothing here reverts it.
				if (!ensureLoggedIn(activity)) {
					return;
				}
				Activity hostActivity = (Activity) checkBox.getTag(R.id.tag_data_first);
				String payeeUpk = (String) checkBox.getTag(R.id.tag_data_second);
				if (checkBox.isChecked()) {
					followUser(hostActivity, payeeUpk);
				} else {
					unfollowUser(hostActivity, payeeUpk);
				}
			}
		});
		//account
		final UserBean userBean = UserManager.getCurrentUser();
		// Buying one's own post: the follow box gives way to the self-purchase label and the
		// anonymous row is hidden. The comparison uses upk from the refreshed user, and a null
		// payToUpk throws NullPointerException.
		if (payToUpk.equals(userBean.upk)) {
			view.findViewById(R.id.atte).setVisibility(View.GONE);
			view.findViewById(R.id.tv_buy_self).setVisibility(View.VISIBLE);
			view.findViewById(R.id.item_niming).setVisibility(View.INVISIBLE);
		}
		//所需费用描述
		final TextView needDescTv = (TextView) view.findViewById(R.id.need_desc);
		// This text only lasts until the default payment listener runs below, because both payment
		// listeners overwrite need_desc.
		needDescTv.setText(activity.getString(R.string.format_buy_post_need_cost, payCost));
		//
		TextView userContentTv = (TextView) view.findViewById(R.id.user_content);
		userContentTv.setText(activity.getString(R.string.format_buy_post_user_content, userContent));
		//打赏互柴：卡和活柴都展示
		final View payWayCika = view.findViewById(R.id.payway_cika);
		final View payWayHuochai = view.findViewById(R.id.payway_huochai);
		// Both rows start visible with card checked. The coupon check below hides the card row and
		// checks matches when no card is still valid.
		payWayCika.setVisibility(View.VISIBLE);
		payWayHuochai.setVisibility(View.VISIBLE);
		final RadioGroup payWayRg = (RadioGroup) view.findViewById(R.id.payway_rg);
		// Provisional selection; the branch below may switch it, and performClick sets it again
		// through the chosen listener.
		payWayRg.check(R.id.payway_cika);
		
		final View targetTv;
		// dashiCards can be null. A null list and a list whose cards have all expired both lead to
		// the match default and the discount entry.
		final ArrayList<CouponInfo> couponList = userBean.dashiCards;
		if (couponList != null) {
			// A card is valid while its expireTimes, parsed as a long, is not below
			// System.currentTimeMillis(); equal counts as valid. The loop stops at the first valid
			// card. A non-numeric expireTimes throws NumberFormatException out of the builder.
			boolean foundNotExpired = false;
			for (CouponInfo tmpBean : couponList) {
				long expireTime = Long.parseLong(tmpBean.expireTimes);
				long nowTime = System.currentTimeMillis();
				if (expireTime < nowTime) continue;
				foundNotExpired = true;
				break;
			}
			// A valid card makes card payment the default. The discount row is hidden with
			// INVISIBLE, so it keeps its space in the layout.
			if (foundNotExpired) {
				//隐藏优惠
				view.findViewById(R.id.item_youhui).setVisibility(View.INVISIBLE);
				targetTv = payWayCika;
			} else {
				//可优惠
				view.findViewById(R.id.item_youhui).setVisibility(View.VISIBLE);
				// Clicks within 1000 ms of the last accepted one are dropped before any work is
				// done. Example: accepted at 5000 ms, a tap at 5800 ms returns at once, and a tap
				// at 6100 ms goes through and restamps the tag.
				view.findViewById(R.id.item_youhui).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
						if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
							v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
						} else {
							return;
						}
						if (!ensureLoggedIn(activity)) {
							return;
						}
						// OnlineConfig decides between the baoshi page and the card info page. In
						// both cases the sheet is then dismissed through the dialog stored in the
						// plain tag.
						if (!OnlineConfig.isCikaEnabled()) {
							openBaoshiPage(activity);
						} else {
							//不管有没有打赏次卡，都进入次卡界面
							openCikaInfoPage(activity);
						}
						((Dialog)v.getTag()).dismiss();
					}
				});
				// No valid card: the card row is removed from the layout and matches become the
				// default.
				payWayCika.setVisibility(View.GONE);
				payWayRg.check(R.id.payway_huochai);
				targetTv = payWayHuochai;
			}
		} else {
			//可优惠
			view.findViewById(R.id.item_youhui).setVisibility(View.VISIBLE);
			// Same discount listener as the all-expired branch; this one handles a null card list.
			view.findViewById(R.id.item_youhui).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
					if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
						v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
					} else {
						return;
					}
					if (!ensureLoggedIn(activity)) {
						return;
					}
					if (!OnlineConfig.isCikaEnabled()) {
						openBaoshiPage(activity);
					} else {
						//不管有没有打赏次卡，都进入次卡界面
						openCikaInfoPage(activity);
					}
					((Dialog)v.getTag()).dismiss();
				}
			});
			payWayCika.setVisibility(View.GONE);
			payWayRg.check(R.id.payway_huochai);
			targetTv = payWayHuochai;
		}
		// Card payment: checks the card radio, lists each valid card with an optional expiry tip,
		// and rebinds confirm to a buyType "2" request. It runs once through performClick when a
		// card is valid, and again on every tap of the card row. Each run replaces whatever the
		// match listener left in the shared views.
		payWayCika.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//卡
				((RadioGroup) view.findViewById(R.id.payway_rg)).check(R.id.payway_cika);
				//计次卡：打赏，次卡数量
				needDescTv.setText(activity.getString(R.string.str_tips_buy_post_need_cost_cika));
				// The tag label and asset text are rewritten on every run because the match
				// listener writes its own wording into the same two views.
				TextView payWayDescAssetTagTv = (TextView) view.findViewById(R.id.pay_way_desc_asset_tag);
				payWayDescAssetTagTv.setText(R.string.str_dashicika_2);
				TextView payWayDescAssetTv = (TextView) view.findViewById(R.id.pay_way_desc_asset);
				StringBuilder expireTipSb = new StringBuilder();
				{
					// index counts valid cards. sb gets one line per valid card, and expireTipSb
					// gets one tip per valid card whose relative-day label is non-empty.
					int index = 0;
					StringBuilder sb = new StringBuilder();
					if (couponList != null) {
						for (CouponInfo tmpBean : couponList) {
							// Validity is re-checked at click time with the same rule as the
							// default choice, so a card that expires while the sheet is open drops
							// out on the next tap.
							long expireTime = Long.parseLong(tmpBean.expireTimes);
							long nowTime = System.currentTimeMillis();
							if (expireTime < nowTime) {
								continue;
							}
							index++;
							int balanceCount = Integer.parseInt(tmpBean.balanceCount);
							// Each line is title, remaining count for today and 次. A tip is added
							// only when DateUtils returns a non-empty label for expireTimes.
							sb.append(tmpBean.title + "，今日剩余" + tmpBean.balanceCount + "次");
							sb.append("\n");
							String tmpToExpire = DateUtils.getRelativeDayLabel(tmpBean.expireTimes);
							if (!TextUtils.isEmpty(tmpToExpire)) {
								expireTipSb.append(tmpBean.title + "，" + tmpToExpire + "过期");
								expireTipSb.append("/");
							}
						}
					}
					// Trailing separators are removed. For valid cards A with 3 left and B with 1
					// left, sb ends as "A，今日剩余3次\nB，今日剩余1次" once the final \n is deleted, and the
					// tip list loses its final "/" the same way.
					if (couponList != null && index > 0) {
						sb.delete(sb.length() - 1, sb.length());
						payWayDescAssetTv.setText(sb.toString());
						payWayDescAssetTv.setTextColor(activity.getResources().getColor(R.color.main_base_v7));
						if (expireTipSb.length() > 0) {
							expireTipSb.delete(expireTipSb.length() - 1, expireTipSb.length());
						}
						// The expiry row shows only when at least one card produced a label;
						// otherwise it is INVISIBLE and keeps its space.
						if (expireTipSb.length() > 0) {
							TextView expireTipTv = (TextView) view.findViewById(R.id.expire_tips);
							expireTipTv.setVisibility(View.VISIBLE);
							expireTipTv.setText(expireTipSb.toString());
						} else {
							view.findViewById(R.id.expire_tips).setVisibility(View.INVISIBLE);
						}
					} else {
						// Zero valid cards at click time: the none text is shown in the secondary
						// colour and the expiry row is hidden.
						payWayDescAssetTv.setText(R.string.str_wu1);
						payWayDescAssetTv.setTextColor(activity.getResources().getColor(R.color.text_color_level_2));
						view.findViewById(R.id.expire_tips).setVisibility(View.INVISIBLE);
					}
				}
				//按钮
				TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
				// On one's own post the button reads as free viewing, but it still posts a card
				// request, with selfFlag "1".
				confirmTv.setText(activity.getString(R.string.format_buy_post_btn_pay_cika));
				if (payToUpk.equals(userBean.upk)) {
					confirmTv.setText(activity.getString(R.string.str_mianfeichakan));
				}
				// Replaces any confirm listener set by an earlier tap on the match row. A second
				// tap within 1000 ms sends nothing but still dismisses the sheet, because dismiss
				// sits outside the time check. A logged-out user returns before dismiss, so the
				// sheet stays open.
				confirmTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
						if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
							v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
							if (!ensureLoggedIn(activity)) {
								return;
							}
							// Nothing in this listener closes this spinner after the message is
							// posted.
							LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message_dealing);
							String tmpRid = (String) v.getTag(R.id.tag_data_first);
							String tmpBuyRid = (String) v.getTag(R.id.tag_data_second);
							String tmpPayToUpk = (String) v.getTag(R.id.tag_data_third);
							String tmpExtra = (String) v.getTag(R.id.tag_data_forth);
							// Card purchase: buyType "2", anonymous "0", and the predictType taken
							// from the fourth keyed tag. selfFlag is "1" only when the payee tag
							// equals UserManager.getUserId().
							BuyRequest bd = new BuyRequest();
							bd.anonymous = "0";
							bd.buyType = "2";
							bd.rid = tmpRid;
							bd.buyRid = tmpBuyRid;
							bd.predictType = tmpExtra;
							bd.selfFlag = tmpPayToUpk.equals(UserManager.getUserId()) ? "1" : "0";
							Message msg = Message.obtain();
							// All purchase paths in this builder post what=131. The dialog sends
							// no HTTP request itself; the BuyRequest travels in obj.
							msg.what = 131;
							msg.obj = bd;
							handler.sendMessage(msg);
						}
						((Dialog) v.getTag()).dismiss();
					}
				});
				// Anonymous purchase is offered only with matches, so card selection always hides
				// the row.
				view.findViewById(R.id.item_niming).setVisibility(View.INVISIBLE);
			}
		});
		// Same TextView as needDescTv, used by the match listener below.
		final TextView needDescTv1 = needDescTv;
		// Match payment: shows cost and balance, then sets up confirm in one of three ways. One's
		// own post gets free viewing, a short balance gets a recharge link, and otherwise the user
		// can pay or pay anonymously.
		payWayHuochai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//活柴
				((RadioGroup) view.findViewById(R.id.payway_rg)).check(R.id.payway_huochai);
				//有效次卡数量，用于补齐行数
				int khuochai = 0;
				// Counts valid cards with the same expiry rule as the card listener, to size the
				// padding below.
				if (couponList != null) {
					for (CouponInfo tmpBean : couponList) {
						long expireTime = Long.parseLong(tmpBean.expireTimes);
						long nowTime = System.currentTimeMillis();
						if (expireTime < nowTime) continue;
						khuochai ++;
					}
				}
				// Cost text switches to the match wording with payCost in place of the card
				// wording.
				needDescTv1.setText(activity.getString(R.string.format_huochai_count_cost, payCost));
				TextView payWayDescAssetTagTv = (TextView) view.findViewById(R.id.pay_way_desc_asset_tag);
				payWayDescAssetTagTv.setText(R.string.str_wodehuochai_2);
				TextView payWayDescAssetTv = (TextView) view.findViewById(R.id.pay_way_desc_asset);

				// The balance shown is userBean.egg as loaded when the sheet was built; it does
				// not change while the sheet is open.
				String content = activity.getString(R.string.format_huochai_count_rest, userBean.egg);
				// The pre-decrement appends one newline fewer than the card count. Three valid
				// cards give 2 newlines, so the balance text spans 3 lines like the card list;
				// zero or one card gives none.
				for (int i = --khuochai; i > 0; i--) {
					content += "\n";
				}
				payWayDescAssetTv.setText(content);
				payWayDescAssetTv.setTextColor(activity.getResources().getColor(R.color.main_base_v7));
				// Match payment has no expiry tips, so the row left by the card listener is
				// hidden.
				view.findViewById(R.id.expire_tips).setVisibility(View.INVISIBLE);
				//按钮
				if (payToUpk.equals(userBean.upk)) {
					// Own post: no anonymous option, and confirm posts a match request (buyType
					// "1") labelled as free viewing.
					view.findViewById(R.id.item_niming).setVisibility(View.INVISIBLE);
					TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
					confirmTv.setText(activity.getString(R.string.str_mianfeichakan));
					confirmTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
							if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
								v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
								if (!ensureLoggedIn(activity)) {
									return;
								}
								LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message_dealing);
								String tmpRid = (String) v.getTag(R.id.tag_data_first);
								String tmpBuyRid = (String) v.getTag(R.id.tag_data_second);
								String tmpPayToUpk = (String) v.getTag(R.id.tag_data_third);
								String tmpExtra = (String) v.getTag(R.id.tag_data_forth);
								BuyRequest bd = new BuyRequest();
								bd.anonymous = "0";
								// buyType "1" marks match payment even on this free-view path;
								// selfFlag is what separates it.
								bd.buyType = "1";
								bd.rid = tmpRid;
								bd.buyRid = tmpBuyRid;
								bd.predictType = tmpExtra;
								bd.selfFlag = tmpPayToUpk.equals(UserManager.getUserId()) ? "1" : "0";
								Message msg = Message.obtain();
								msg.what = 131;
								msg.obj = bd;
								handler.sendMessage(msg);
							}
							((Dialog) v.getTag()).dismiss();
						}
					});
				} else {
					//判断是否足够消费
					if (Integer.parseInt(payCost) > Integer.parseInt(userBean.egg)) {
						// Reached when the cost is above the balance, both parsed as int. payCost
						// "10" with egg "6" lands here, while "10" with "10" can pay. A
						// non-numeric value throws NumberFormatException inside the click.
						view.findViewById(R.id.item_niming).setVisibility(View.INVISIBLE);
						TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
						// The button becomes a recharge link and anonymous is hidden, so no
						// purchase can be posted while the balance is short.
						confirmTv.setText(R.string.str_huochaibuzuquchongzhi);
						confirmTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
								if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
									v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
									if (!ensureLoggedIn(activity)) {
										return;
									}
									// Opens the asset page instead of buying; no message goes to
									// the handler on this path.
									openAssetPage(activity);
								}
								((Dialog) v.getTag()).dismiss();
							}
						});
					} else {
						TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
						// Enough matches: the button shows the cost and posts a match purchase
						// under the buyer's own account setting, anonymous "0".
						confirmTv.setText(activity.getString(R.string.format_buy_post_btn_pay_huochai, payCost));
						confirmTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
								if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
									v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
									if (!ensureLoggedIn(activity)) {
										return;
									}
									LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message_dealing);
									String tmpRid = (String) v.getTag(R.id.tag_data_first);
									String tmpBuyRid = (String) v.getTag(R.id.tag_data_second);
									String tmpPayToUpk = (String) v.getTag(R.id.tag_data_third);
									String tmpExtra = (String) v.getTag(R.id.tag_data_forth);
									BuyRequest bd = new BuyRequest();
									// Named match purchase: anonymous "0", buyType "1", with
									// predictType from the fourth keyed tag.
									bd.anonymous = "0";
									bd.buyType = "1";
									bd.rid = tmpRid;
									bd.buyRid = tmpBuyRid;
									bd.predictType = tmpExtra;
									bd.selfFlag = tmpPayToUpk.equals(UserManager.getUserId()) ? "1" : "0";
									Message msg = Message.obtain();
									msg.what = 131;
									msg.obj = bd;
									handler.sendMessage(msg);
								}
								((Dialog) v.getTag()).dismiss();
							}
						});
						//匿名
						View niming = view.findViewById(R.id.item_niming);
						// Shown again here because the card listener hides this row, and a user
						// may tap cards and then matches.
						niming.setVisibility(View.VISIBLE);
						niming.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
								if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
									v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
									if (!ensureLoggedIn(activity)) {
										return;
									}
									LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message_dealing);
									String tmpRid = (String) v.getTag(R.id.tag_data_first);
									String tmpBuyRid = (String) v.getTag(R.id.tag_data_second);
									String tmpPayToUpk = (String) v.getTag(R.id.tag_data_third);
									String tmpExtra = (String) v.getTag(R.id.tag_data_forth);
									BuyRequest bd = new BuyRequest();
									// Differs from the confirm request only in anonymous "1".
									bd.anonymous = "1";
									bd.buyType = "1";
									bd.rid = tmpRid;
									bd.buyRid = tmpBuyRid;
									bd.predictType = tmpExtra;
									bd.selfFlag = tmpPayToUpk.equals(UserManager.getUserId()) ? "1" : "0";
									Message msg = Message.obtain();
									msg.what = 131;
									msg.obj = bd;
									handler.sendMessage(msg);
								}
								((Dialog) v.getTag()).dismiss();
							}
						});
					}
				}
			}
		});
		
		//默认选择的支付方式
		targetTv.performClick();
		
		// show() comes before setContentView. AlertDialog builds its own layout when it is first
		// shown, so the inflated view is set afterwards to replace it.
		dialog.show();
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lParams = w.getAttributes();
		// Full width, anchored to the bottom, with a transparent window background, so only the
		// inflated layout's own background is visible.
		lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lParams);
		w.setGravity(Gravity.BOTTOM);
		w.setContentView(view);
		w.setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	/**
	 * Carries the show methods' arguments from the UI thread through the AsyncTask to
	 * onPostExecute.
	 */
	static class PurchaseArgs {
		Activity activity;
		Handler handler;
		ViewGroup container;
		String rid;
		String buyRid;
		/**
		 * Holds payToUpk.
		 */
		String costText;
		/**
		 * Holds payCost.
		 */
		String countText;
		/**
		 * Holds predictType.
		 */
		String extraText;
		/**
		 * Filled only by showEggPurchaseDialog.
		 */
		String authorUpk;
		/**
		 * Holds the issue number.
		 */
		String tipText;
		/**
		 * Set by the two post show methods only; the egg flow leaves it null.
		 */
		String lastTimeText;
	}
	
	/**
	 * Same flow as showPurchaseDialog. The only difference is that ssqDisplayTime goes into
	 * lastTimeText, which reaches the builder as its last argument, named predictType there.
	 */
	public static void showPurchaseDialogWithTips(final Activity activity, final Handler handler, final ViewGroup container, final String rid, final String buyRid, final String payToUpk,
											 final String payCost, final String predictType, final String issueNo, final String ssqDisplayTime) {
		if (UserManager.checkLoginOrRedirect(activity, 0)) {
			return ;
		}
		final PurchaseArgs args = new PurchaseArgs();
		args.activity = activity;
		args.handler = handler;
		args.container = container;
		args.rid = rid;
		args.buyRid = buyRid;
		args.costText = payToUpk;
		args.countText = payCost;
		args.extraText = predictType;
		args.tipText = issueNo;
		// This value ends up in the BuyRequest's predictType field built by the post dialog.
		args.lastTimeText = ssqDisplayTime;
		AsyncTask<PurchaseArgs, Void, PurchaseArgs> task = new AsyncTask<PurchaseArgs, Void, PurchaseArgs>() {
			@Override
			protected PurchaseArgs doInBackground(PurchaseArgs... params) {
				PurchaseArgs args = params[0];
				refreshUserState(args.activity);
				return args;
			}

			@Override
			protected void onPostExecute(PurchaseArgs args) {
				LoadingDialogUtils.dismissProgressDialog();
				buildPurchaseDialog(args.activity, args.handler, args.container, args.rid, args.buyRid, args.costText, args.countText, args.extraText, args.tipText, args.lastTimeText);
			}

			@Override
			protected void onPreExecute() {
				LoadingDialogUtils.showProgressDialogById(args.activity, R.string.progress_title, R.string.progress_message_dealing);
			}
		};
		task.execute(args);
	}
	
	/**
	 * Egg variant of the show flow: it also carries authorUpk, leaves lastTimeText unset, and
	 * builds with buildEggPurchaseDialog after the user refresh.
	 */
	public static void showEggPurchaseDialog(final Activity act, final Handler handler, final ViewGroup container, final String authorUpk, final String rid, final String buyRid, final String payToUpk,
									 final String payCost, final String predictType, final String issueno) {
		if (UserManager.checkLoginOrRedirect(act, 0)) {
			return ;
		}
		final PurchaseArgs args = new PurchaseArgs();
		args.activity = act;
		args.handler = handler;
		args.container = container;
		// Only this show method sets authorUpk; it becomes the builder's first string argument.
		args.authorUpk = authorUpk;
		args.rid = rid;
		args.buyRid = buyRid;
		args.costText = payToUpk;
		args.countText = payCost;
		args.extraText = predictType;
		args.tipText = issueno;
		AsyncTask<PurchaseArgs, Void, PurchaseArgs> task = new AsyncTask<PurchaseArgs, Void, PurchaseArgs>() {
			@Override
			protected PurchaseArgs doInBackground(PurchaseArgs... params) {
				PurchaseArgs args = params[0];
				refreshUserState(args.activity);
				return args;
			}

			@Override
			protected void onPostExecute(PurchaseArgs args) {
				LoadingDialogUtils.dismissProgressDialog();
				// By position, the egg builder's predictType receives authorUpk, payCost receives
				// rid, rid receives buyRid, buyRid receives costText, payToUpk receives countText,
				// userContent receives extraText and issueno receives tipText.
				buildEggPurchaseDialog(args.activity, args.handler, args.container, args.authorUpk, args.rid, args.buyRid, args.costText, args.countText, args.extraText, args.tipText);
			}

			@Override
			protected void onPreExecute() {
				LoadingDialogUtils.showProgressDialogById(args.activity, R.string.progress_title, R.string.progress_message_dealing);
			}
		};
		task.execute(args);
	}
	
	/**
	 * Same sheet, coupon check and payment logic as buildPurchaseDialog, with these differences.
	 * The user_content text depends on predictType "2" or "3", no predictType is put on any
	 * BuyRequest, and every purchase goes out as what=134 with arg1=2 instead of what=131.
	 */
	public static void buildEggPurchaseDialog(final Activity activity, final Handler handler, final ViewGroup container, final String predictType, final String payCost, final String rid, final String buyRid,
									 final String payToUpk, final String userContent, final String issueno) {
		//构建dialog
		View view = LayoutInflater.from(activity).inflate(R.layout.popup_buy_post_v3, container, false);
		final Dialog dialog=new AlertDialog.Builder(activity).create();
		dialog.setCanceledOnTouchOutside(true);
		
		//期号
		TextView titleTv = (TextView) view.findViewById(R.id.title);
		titleTv.setText(activity.getString(R.string.format_buy_post_title, issueno));
		// Same issue-title rule as the post builder: strings containing 期 use the format resource,
		// and others are wrapped as 第…期.
		if (issueno.contains("期")) {
			titleTv.setText(activity.getString(R.string.format_buy_post_title, issueno));
		} else {
			titleTv.setText("第" + issueno + "期");
		}
		
		//item_youhui
		view.findViewById(R.id.item_youhui).setTag(dialog);
		//confirm
		view.findViewById(R.id.confirm).setTag(dialog);
		view.findViewById(R.id.confirm).setTag(R.id.tag_data_first, rid);
		view.findViewById(R.id.confirm).setTag(R.id.tag_data_second, buyRid);
		// Only three keyed tags here, because the egg requests carry no predictType.
		view.findViewById(R.id.confirm).setTag(R.id.tag_data_third, payToUpk);
		//item_niming
		view.findViewById(R.id.item_niming).setTag(dialog);
		view.findViewById(R.id.item_niming).setTag(R.id.tag_data_first, rid);
		view.findViewById(R.id.item_niming).setTag(R.id.tag_data_second, buyRid);
		view.findViewById(R.id.item_niming).setTag(R.id.tag_data_third, payToUpk);
		
		//关注
		view.findViewById(R.id.atte).setTag(R.id.tag_data_first, activity);
		view.findViewById(R.id.atte).setTag(R.id.tag_data_second, payToUpk);
		// Same follow toggle as the post sheet, sharing followRequestPending with it.
		view.findViewById(R.id.atte).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				if (!ensureLoggedIn(activity)) {
					return;
				}
				Activity hostActivity = (Activity) checkBox.getTag(R.id.tag_data_first);
				String payeeUpk = (String) checkBox.getTag(R.id.tag_data_second);
				if (checkBox.isChecked()) {
					followUser(hostActivity, payeeUpk);
				} else {
					unfollowUser(hostActivity, payeeUpk);
				}
			}
		});
		//account
		final UserBean userBean = UserManager.getCurrentUser();
		// Own post: the follow box becomes the self label and anonymous is hidden, with the same
		// null rule as the post builder.
		if (payToUpk.equals(userBean.upk)) {
			view.findViewById(R.id.atte).setVisibility(View.GONE);
			view.findViewById(R.id.tv_buy_self).setVisibility(View.VISIBLE);
			view.findViewById(R.id.item_niming).setVisibility(View.INVISIBLE);
		}
		//描述
		final TextView needDescTv = (TextView) view.findViewById(R.id.need_desc);
		needDescTv.setText(activity.getString(R.string.format_buy_post_need_cost, payCost));
		TextView userContentTv = (TextView) view.findViewById(R.id.user_content);
		// Only "2" and "3" set the content text; any other predictType leaves user_content as the
		// layout defines it.
		if ("2".equals(predictType)) {
			userContentTv.setText(activity.getString(R.string.format_buy_post_user_img_guilv, userContent));
		} else if ("3".equals(predictType)) {
			userContentTv.setText(activity.getString(R.string.format_buy_post_user_img_tuzhi, userContent));
		}
		//打赏互柴：卡和活柴都展示
		final View payWayCika = view.findViewById(R.id.payway_cika);
		final View payWayHuochai = view.findViewById(R.id.payway_huochai);
		payWayCika.setVisibility(View.VISIBLE);
		payWayHuochai.setVisibility(View.VISIBLE);
		final RadioGroup payWayRg = (RadioGroup) view.findViewById(R.id.payway_rg);
		// Provisional card selection, replaced when no card is valid and set again by
		// performClick.
		payWayRg.check(R.id.payway_cika);
		
		final View targetTv;
		// Null and all-expired lists both fall back to matches, exactly as in the post builder.
		final ArrayList<CouponInfo> couponList = userBean.dashiCards;
		if (couponList != null) {
			boolean foundNotExpired = false;
			for (CouponInfo tmpBean : couponList) {
				long expireTime = Long.parseLong(tmpBean.expireTimes);
				long nowTime = System.currentTimeMillis();
				if (expireTime < nowTime) continue;
				foundNotExpired = true;
				break;
			}
			if (foundNotExpired) {
				//隐藏优惠
				view.findViewById(R.id.item_youhui).setVisibility(View.GONE);
				// GONE here removes the discount row's space, unlike the INVISIBLE used by the
				// post builder for the same case.
				targetTv = payWayCika;
			} else {
				//可优惠
				view.findViewById(R.id.item_youhui).setVisibility(View.VISIBLE);
				// Same 1000 ms guard and page choice as the post sheet's discount row.
				view.findViewById(R.id.item_youhui).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
						if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
							v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
						} else {
							return;
						}
						if (!ensureLoggedIn(activity)) {
							return;
						}
						if (!OnlineConfig.isCikaEnabled()) {
							openBaoshiPage(activity);
						} else {
							//不管有没有打赏次卡，都进入次卡界面
							openCikaInfoPage(activity);
						}
						((Dialog)v.getTag()).dismiss();
					}
				});
				// No valid card: the card row disappears and matches are checked.
				payWayCika.setVisibility(View.GONE);
				payWayRg.check(R.id.payway_huochai);
				targetTv = payWayHuochai;
			}
		} else {
			//可优惠
			view.findViewById(R.id.item_youhui).setVisibility(View.VISIBLE);
			// Null card list: same discount listener and match default.
			view.findViewById(R.id.item_youhui).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
					if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
						v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
					} else {
						return;
					}
					if (!ensureLoggedIn(activity)) {
						return;
					}
					if (!OnlineConfig.isCikaEnabled()) {
						openBaoshiPage(activity);
					} else {
						//不管有没有打赏次卡，都进入次卡界面
						openCikaInfoPage(activity);
					}
					((Dialog)v.getTag()).dismiss();
				}
			});
			payWayCika.setVisibility(View.GONE);
			payWayRg.check(R.id.payway_huochai);
			targetTv = payWayHuochai;
		}
		// Card payment for the egg sheet: the same listing and trimming as the post sheet, but
		// confirm posts what=134.
		payWayCika.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//卡
				((RadioGroup) view.findViewById(R.id.payway_rg)).check(R.id.payway_cika);
				//计次卡：打赏，次卡数量
				needDescTv.setText(activity.getString(R.string.str_tips_buy_post_need_cost_cika));
				TextView payWayDescAssetTagTv = (TextView) view.findViewById(R.id.pay_way_desc_asset_tag);
				payWayDescAssetTagTv.setText(R.string.str_dashicika_2);
				TextView payWayDescAssetTv = (TextView) view.findViewById(R.id.pay_way_desc_asset);
				StringBuilder expireTipSb = new StringBuilder();
				{
					int index = 0;
					StringBuilder sb = new StringBuilder();
					if (couponList != null) {
						for (CouponInfo tmpBean : couponList) {
							// Validity is re-checked on each tap, so a card that expires while the
							// sheet is open is dropped here.
							long expireTime = Long.parseLong(tmpBean.expireTimes);
							long nowTime = System.currentTimeMillis();
							if (expireTime < nowTime) {
								continue;
							}
							index++;
							int balanceCount = Integer.parseInt(tmpBean.balanceCount);
							sb.append(tmpBean.title + "，今日剩余" + tmpBean.balanceCount + "次");
							sb.append("\n");
							String tmpToExpire = DateUtils.getRelativeDayLabel(tmpBean.expireTimes);
							if (!TextUtils.isEmpty(tmpToExpire)) {
								expireTipSb.append(tmpBean.title + "，" + tmpToExpire + "过期");
								expireTipSb.append("/");
							}
						}
					}
					// Joined lines and tips lose their final separator, as in the post sheet's
					// worked example.
					if (couponList != null && index > 0) {
						sb.delete(sb.length() - 1, sb.length());
						payWayDescAssetTv.setText(sb.toString());
						payWayDescAssetTv.setTextColor(activity.getResources().getColor(R.color.main_base_v7));
						if (expireTipSb.length() > 0) {
							expireTipSb.delete(expireTipSb.length() - 1, expireTipSb.length());
						}
						if (expireTipSb.length() > 0) {
							TextView expireTipTv = (TextView) view.findViewById(R.id.expire_tips);
							expireTipTv.setVisibility(View.VISIBLE);
							expireTipTv.setText(expireTipSb.toString());
						} else {
							view.findViewById(R.id.expire_tips).setVisibility(View.INVISIBLE);
						}
					} else {
						payWayDescAssetTv.setText(R.string.str_wu1);
						payWayDescAssetTv.setTextColor(activity.getResources().getColor(R.color.text_color_level_2));
						view.findViewById(R.id.expire_tips).setVisibility(View.INVISIBLE);
					}
				}
				//按钮
				TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
				confirmTv.setText(activity.getString(R.string.format_buy_post_btn_pay_cika));
				// Own post keeps the card request but shows the free-view label.
				if (payToUpk.equals(userBean.upk)) {
					confirmTv.setText(activity.getString(R.string.str_mianfeichakan));
				}
				// Dismisses even when a second tap inside 1000 ms sends nothing; a logged-out user
				// keeps the sheet open.
				confirmTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
						if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
							v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
							if (!ensureLoggedIn(activity)) {
								return;
							}
							LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message_dealing);
							String tmpRid = (String) v.getTag(R.id.tag_data_first);
							String tmpBuyRid = (String) v.getTag(R.id.tag_data_second);
							String tmpPayToUpk = (String) v.getTag(R.id.tag_data_third);
							// Card purchase for the egg sheet: buyType "2", anonymous "0", and no
							// predictType field.
							BuyRequest bd = new BuyRequest();
							bd.anonymous = "0";
							bd.buyType = "2";
							bd.rid = tmpRid;
							bd.buyRid = tmpBuyRid;
							bd.selfFlag = tmpPayToUpk.equals(UserManager.getUserId()) ? "1" : "0";
							Message msg = Message.obtain();
							msg.what = 134;
							msg.obj = bd;
							// arg1=2 is set on every egg purchase, whatever the buyType, matching
							// the pair sendBuyRequestAlt posts.
							msg.arg1 = 2;
							handler.sendMessage(msg);
						}
						((Dialog) v.getTag()).dismiss();
					}
				});
				// Anonymous is hidden whenever cards are selected.
				view.findViewById(R.id.item_niming).setVisibility(View.INVISIBLE);
			}
		});
		final TextView needDescTv1 = needDescTv;
		// Match payment for the egg sheet: same three confirm setups as the post sheet, all
		// posting what=134 with arg1=2.
		payWayHuochai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//活柴
				((RadioGroup) view.findViewById(R.id.payway_rg)).check(R.id.payway_huochai);
				//有效次卡数量，用于补齐行数
				int khuochai = 0;
				// Valid-card count for padding; 3 valid cards give 2 extra newlines after the
				// balance line.
				if (couponList != null) {
					for (CouponInfo tmpBean : couponList) {
						long expireTime = Long.parseLong(tmpBean.expireTimes);
						long nowTime = System.currentTimeMillis();
						if (expireTime < nowTime) continue;
						khuochai ++;
					}
				}
				needDescTv1.setText(activity.getString(R.string.format_huochai_count_cost, payCost));
				TextView payWayDescAssetTagTv = (TextView) view.findViewById(R.id.pay_way_desc_asset_tag);
				payWayDescAssetTagTv.setText(R.string.str_wodehuochai_2);
				TextView payWayDescAssetTv = (TextView) view.findViewById(R.id.pay_way_desc_asset);

				String content = activity.getString(R.string.format_huochai_count_rest, userBean.egg);
				// Adds one newline fewer than the valid-card count, so the balance text spans as
				// many lines as the card list.
				for (int i = --khuochai; i > 0; i--) {
					content += "\n";
				}
				payWayDescAssetTv.setText(content);
				payWayDescAssetTv.setTextColor(activity.getResources().getColor(R.color.main_base_v7));
				view.findViewById(R.id.expire_tips).setVisibility(View.INVISIBLE);
				//按钮
				if (payToUpk.equals(userBean.upk)) {
					// Own post: free-view label, buyType "1", anonymous hidden.
					view.findViewById(R.id.item_niming).setVisibility(View.INVISIBLE);
					TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
					confirmTv.setText(activity.getString(R.string.str_mianfeichakan));
					confirmTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
							if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
								v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
								if (!ensureLoggedIn(activity)) {
									return;
								}
								LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message_dealing);
								String tmpRid = (String) v.getTag(R.id.tag_data_first);
								String tmpBuyRid = (String) v.getTag(R.id.tag_data_second);
								String tmpPayToUpk = (String) v.getTag(R.id.tag_data_third);
								BuyRequest bd = new BuyRequest();
								bd.anonymous = "0";
								bd.buyType = "1";
								bd.rid = tmpRid;
								bd.buyRid = tmpBuyRid;
								bd.selfFlag = tmpPayToUpk.equals(UserManager.getUserId()) ? "1" : "0";
								Message msg = Message.obtain();
								msg.what = 134;
								msg.obj = bd;
								msg.arg1 = 2;
								handler.sendMessage(msg);
							}
							((Dialog) v.getTag()).dismiss();
						}
					});
				} else {
					//判断是否足够消费
					if (Integer.parseInt(payCost) > Integer.parseInt(userBean.egg)) {
						// Short balance, by the same int comparison as the post sheet: a recharge
						// link with no purchase and anonymous hidden.
						view.findViewById(R.id.item_niming).setVisibility(View.INVISIBLE);
						TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
						confirmTv.setText(R.string.str_huochaibuzuquchongzhi);
						confirmTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
								if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
									v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
									if (!ensureLoggedIn(activity)) {
										return;
									}
									openAssetPage(activity);
								}
								((Dialog) v.getTag()).dismiss();
							}
						});
					} else {
						TextView confirmTv = (TextView) view.findViewById(R.id.confirm);
						confirmTv.setText(activity.getString(R.string.format_buy_post_btn_pay_huochai, payCost));
						// Enough matches: a named match purchase with what=134 and arg1=2.
						confirmTv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
								if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
									v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
									if (!ensureLoggedIn(activity)) {
										return;
									}
									LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message_dealing);
									String tmpRid = (String) v.getTag(R.id.tag_data_first);
									String tmpBuyRid = (String) v.getTag(R.id.tag_data_second);
									String tmpPayToUpk = (String) v.getTag(R.id.tag_data_third);
									BuyRequest bd = new BuyRequest();
									bd.anonymous = "0";
									bd.buyType = "1";
									bd.rid = tmpRid;
									bd.buyRid = tmpBuyRid;
									bd.selfFlag = tmpPayToUpk.equals(UserManager.getUserId()) ? "1" : "0";
									Message msg = Message.obtain();
									msg.what = 134;
									msg.obj = bd;
									msg.arg1 = 2;
									handler.sendMessage(msg);
								}
								((Dialog) v.getTag()).dismiss();
							}
						});
						//匿名
						View niming = view.findViewById(R.id.item_niming);
						// Shown again because the card listener hides it.
						niming.setVisibility(View.VISIBLE);
						niming.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Object tmpLastTime = v.getTag(R.id.tag_data_last_time);
								if (tmpLastTime == null || System.currentTimeMillis() - (Long)tmpLastTime > 1000L) {
									v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
									if (!ensureLoggedIn(activity)) {
										return;
									}
									LoadingDialogUtils.showProgressDialogById(activity, R.string.progress_title, R.string.progress_message_dealing);
									String tmpRid = (String) v.getTag(R.id.tag_data_first);
									String tmpBuyRid = (String) v.getTag(R.id.tag_data_second);
									String tmpPayToUpk = (String) v.getTag(R.id.tag_data_third);
									BuyRequest bd = new BuyRequest();
									// Anonymous match purchase; the only difference from confirm
									// is anonymous "1".
									bd.anonymous = "1";
									bd.buyType = "1";
									bd.rid = tmpRid;
									bd.buyRid = tmpBuyRid;
									bd.selfFlag = tmpPayToUpk.equals(UserManager.getUserId()) ? "1" : "0";
									Message msg = Message.obtain();
									msg.what = 134;
									msg.obj = bd;
									msg.arg1 = 2;
									handler.sendMessage(msg);
								}
								((Dialog) v.getTag()).dismiss();
							}
						});
					}
				}
			}
		});
		
		//默认选择的支付方式
		targetTv.performClick();
		
		// Shown before setContentView so the inflated view replaces the layout the AlertDialog
		// creates on first show.
		dialog.show();
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lParams = w.getAttributes();
		lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lParams);
		w.setGravity(Gravity.BOTTOM);
		w.setContentView(view);
		w.setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	/** 购买成功以后弹窗提示 type  1：活柴购买  2：次卡购买 */
	public static void showPurchaseSuccessDialog(final Activity activity, @NonNull Handler handler, final int type) {
		// Type 0 shows nothing. Type 1 links to the match change detail page and type 2 to the
		// card cost detail page. Any other non-zero type shows the dialog with the layout's own
		// button text and a click that does nothing.
		if (type == 0) return;
		// A plain Dialog is given its layout directly, unlike the purchase sheets, so findViewById
		// works before show().
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.popup_buy_post_success_v3);
		dialog.setCanceledOnTouchOutside(true);
		// Only the button text depends on type; the rest of the layout is fixed.
		if(1 == type) {
			TextView tvclick = (TextView) dialog.findViewById(R.id.tv_click);
			tvclick.setText(R.string.str_chakanhuochaimingxi);
		} else if(2 == type) {
			TextView tvclick = (TextView) dialog.findViewById(R.id.tv_click);
			tvclick.setText(R.string.str_chakancikamingxi);
		}
		// Each handled type starts its page and then closes this dialog.
		dialog.findViewById(R.id.tv_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == type) {
					Intent intent = new Intent();
					intent.setClass(activity, ActEggChangeDetail.class);
					activity.startActivity(intent);
					dialog.dismiss();
				} else if(2 == type) {
					Intent intent = new Intent();
					intent.setClass(activity, ActDashiCikaCostDetail.class);
					activity.startActivity(intent);
					dialog.dismiss();
				}
			}
		});
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lParams = w.getAttributes();
		lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lParams);
		w.setGravity(Gravity.BOTTOM);
		w.setBackgroundDrawableResource(android.R.color.transparent);
		// With no dimming and FLAG_NOT_TOUCH_MODAL, the screen behind stays visible and receives
		// touches outside the dialog.
		w.setDimAmount(0);
		// FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE to the window for those outside
		// touches, so the decor listener below can react to them.
		w.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		w.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		w.getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch outside closes the dialog while the touch itself reaches the screen
				// behind.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dialog.dismiss();
				}
				// Returning false leaves the event for the decor view's normal handling.
				return false;
			}
		});
		dialog.show();
		
		// Closes the dialog after 3000 ms through the caller's handler. The isShowing check skips
		// a dialog that a tap has already closed.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, 3000);
	}
	
	/**
	 * Target of the recharge button shown when matches are short.
	 */
	private static void openAssetPage(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ActAsset.class);
		activity.startActivity(intent);
	}

	/**
	 * Opened from the discount row when OnlineConfig reports cards disabled.
	 */
	private static void openBaoshiPage(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ActDashibaoshi.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Opened from the discount row when cards are enabled.
	 */
	private static void openCikaInfoPage(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ActDashiCikaInfo.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Reached from the positive button of the login-required prompt.
	 */
	private static void openLoginPage(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, ActLogin.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Prompt shown by ensureLoggedIn. Its positive button opens the login page, and its negative
	 * button is passed a null listener.
	 */
	private static void showLoginRequiredDialog(final Activity activity) {
		DialogUtils.showDialog(activity, R.string.dialog_tips, R.string.dlg_to_buy_post_to_login, R.string.dlg_btn_sure_free_registry_and_login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						openLoginPage(activity);
					}
				},
				R.string.cancel, null);
	}
	
	/**
	 * Queues a follow call unless one is pending. A tap while the flag is set is ignored even
	 * though the checkbox has already flipped. The flag is set before the task is queued, so a
	 * second quick tap sees it.
	 */
	private static void followUser(final Activity activity, final String toUpk) {
		if (!followRequestPending) {
			followRequestPending = true;
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					requestFollowUser(activity, toUpk);
					// Reset even when the request fails, because requestFollowUser catches its own
					// exceptions.
					followRequestPending = false;
				}
			});
		}
	}
	
	/**
	 * Mirror of followUser for an unchecked box. It shares followRequestPending, so a follow and
	 * an unfollow are never in flight together.
	 */
	private static void unfollowUser(final Activity activity, final String toUpk) {
		if (!followRequestPending) {
			followRequestPending = true;
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					requestUnfollowUser(activity, toUpk);
					// Reached after failures too, because requestUnfollowUser catches its own
					// exceptions.
					followRequestPending = false;
				}
			});
		}
	}
	
	/**
	 * Blocking POST for the current user's profile, called from the AsyncTask worker. Only code
	 * "200" with state "1" replaces the saved user. Any other reply or exception leaves
	 * UserManager as it was, and the exception is only printed.
	 */
	private static void refreshUserState(Context context) {
		try {
			JSONObject jsonBefore = new JSONObject();
			jsonBefore.put("upk", UserManager.getUserId());
			jsonBefore.put("deviceType", "1");
			jsonBefore.put("deviceId", DeviceUtils.getDeviceId(context));
			jsonBefore.put("token", UserManager.getUserToken());
			String url = ApiUrls.getUserInfoUrl();
			JSONObject jsonObject = HttpClient.request(url, "POST", jsonBefore);
			// A missing code defaults to "-1", which counts as failure.
			String code = JsonParseUtils.optString(jsonObject, "code", "-1");
			if (!"200".equals(code)) {
				return;
			}
			String res = JsonParseUtils.optString(jsonObject, "ret", "{}");
			JSONObject jo = new JSONObject(res);
			// getString throws JSONException when state is absent; the catch then skips the
			// update.
			String state = jo.getString("state");
			if ("1".equals(state)) {
				JSONObject jl = jo.getJSONObject("result");
				UserBean userBean = new UserBean(jl);
				// The UserBean is built from the response, but loginType and versionLoginByPhone
				// are copied from the stored user, so a refresh keeps the local values.
				userBean.loginType = UserManager.getCurrentUser().loginType;
				userBean.versionLoginByPhone = UserManager.getCurrentUser().versionLoginByPhone;
				//--获取消息数
				if (!jl.isNull("msgTips")) {
					// Message counts are stored separately, and only when msgTips is present and
					// not null.
					JSONObject msgTips = jl.getJSONObject("msgTips");
					MessageCount messageCount = new MessageCount(msgTips);
					UserManager.setUserMsgTips(messageCount.toJson());
				}
				// Saved last, so the stored user includes the copied login fields.
				UserManager.saveUser(userBean);
			}
		} catch (Exception e) {
			// Failures are only printed; the caller cannot tell a failed refresh from a successful
			// one.
			e.printStackTrace();
		}
	}
	
	/**
	 * Lazily creates the set; adding the same id twice keeps one entry. The request methods call
	 * it with buyRid after a paid purchase succeeds.
	 */
	public static void markPurchased(String rid) {
		if (purchasedIds == null) purchasedIds = new HashSet<>();
		purchasedIds.add(rid);
	}
	
	/**
	 * Returns false after showing the login prompt, so click handlers stop before posting or
	 * dismissing.
	 */
	private static boolean ensureLoggedIn(Activity activity) {
		if (!UserManager.isLoggedIn()) {
			showLoginRequiredDialog(activity);
			return false;
		}
		return true;
	}
	
	/**
	 * Empties the set but keeps the object; hasPurchases returns false afterwards.
	 */
	public static void clearPurchased() {
		if (purchasedIds != null) purchasedIds.clear();
	}
	
	/**
	 * Posts a buyType "0" request with predictType under what=131, the code the post sheet uses,
	 * with no dialog or login check. selfFlag is left unset, and the request methods do not record
	 * buyType "0" as purchased.
	 */
	public static void sendBuyRequest(Handler handler, String rid, String buyRid, String predictType) {
		BuyRequest bd = new BuyRequest();
		bd.anonymous = "0";
		bd.buyType = "0";
		bd.rid = rid;
		bd.buyRid = buyRid;
		bd.predictType = predictType;
		Message msg = Message.obtain();
		msg.what = 131;
		msg.obj = bd;
		handler.sendMessage(msg);
	}
	
	/**
	 * Same as sendBuyRequest but without predictType.
	 */
	public static void sendSimpleBuyRequest(Handler handler, String rid, String buyRid) {
		BuyRequest bd = new BuyRequest();
		bd.anonymous = "0";
		bd.buyType = "0";
		bd.rid = rid;
		bd.buyRid = buyRid;
		Message msg = Message.obtain();
		msg.what = 131;
		msg.obj = bd;
		handler.sendMessage(msg);		
	}
	
	/**
	 * buyType "0" under what=134 with arg1=2, the code pair the egg sheet posts.
	 */
	public static void sendBuyRequestAlt(Handler handler, String rid, String buyRid) {
		BuyRequest bd = new BuyRequest();
		bd.anonymous = "0";
		bd.buyType = "0";
		bd.rid = rid;
		bd.buyRid = buyRid;
		Message msg = Message.obtain();
		msg.what = 134;
		msg.obj = bd;
		msg.arg1 = 2;
		handler.sendMessage(msg);
	}
	
	/**
	 * True only after at least one markPurchased since the last clear.
	 */
	public static boolean hasPurchases() {
		return purchasedIds != null && purchasedIds.size() != 0;
	}
	
	/**
	 * Exact string match against the stored buyRid values; a null or empty set gives false without
	 * a lookup.
	 */
	public static boolean isPurchased(String id) {
		if (purchasedIds == null || purchasedIds.size() == 0) return false;
		return purchasedIds.contains(id);
	}
	
	/**
	 * Blocking POST with actionType "1" to the attention URL, run on the pool thread by
	 * followUser. A non-200 code returns silently and any exception is printed, so the checkbox is
	 * never reverted.
	 */
	private static void requestFollowUser(final Activity activity, final String toUpk) {
		JSONObject jsonBefore;
		try {
			jsonBefore = new JSONObject();
			jsonBefore.put("upk", UserManager.getUserId());
			jsonBefore.put("deviceType", "1");
			jsonBefore.put("deviceId", DeviceUtils.getDeviceIdByActivity(activity));
			jsonBefore.put("token", UserManager.getUserToken());
			jsonBefore.put("toUpk", toUpk);
			jsonBefore.put("actionType", "1");
			String url = ApiUrls.getModifyAttsUrl();
			JSONObject jsonObject = HttpClient.request(url, "POST", jsonBefore);
			String code = JsonParseUtils.optString(jsonObject, "code", "-1");
			if (!"200".equals(code)) {
				return ;
			}
			String res = JsonParseUtils.optString(jsonObject, "ret", "{}");
			JSONObject jo = new JSONObject(res);
			jo.getString("state");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * actionType "0" is sent for an unchecked box; otherwise the request is identical to
	 * requestFollowUser.
	 */
	private static void requestUnfollowUser(final Activity activity, final String toUpk) {
		// Runs on the pool thread from unfollowUser; failures are as silent as in
		// requestFollowUser.
		JSONObject jsonBefore;
		try {
			jsonBefore = new JSONObject();
			jsonBefore.put("upk", UserManager.getUserId());
			jsonBefore.put("deviceType", "1");
			jsonBefore.put("deviceId", DeviceUtils.getDeviceIdByActivity(activity));
			jsonBefore.put("token", UserManager.getUserToken());
			jsonBefore.put("toUpk", toUpk);
			jsonBefore.put("actionType", "0");
			String url = ApiUrls.getModifyAttsUrl();
			JSONObject jsonObject = HttpClient.request(url, "POST", jsonBefore);
			String code = JsonParseUtils.optString(jsonObject, "code", "-1");
			if (!"200".equals(code)) {
				return ;
			}
			String res = JsonParseUtils.optString(jsonObject, "ret", "{}");
			JSONObject jo = new JSONObject(res);
			jo.getString("state");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 获取帖子信息 */
	public static IssueInfo fetchPostInfo(final Context context, final String targetRid) {
		// Blocking POST for one post by rid. It returns null for a non-200 code, for a state other
		// than "1" (a missing state counts as "0") or for any exception. Otherwise it returns an
		// IssueInfo whose userBean is null when userinfo is absent.
		try {
			JSONObject _jsonBefore = new JSONObject();
			_jsonBefore.put("upk", UserManager.getUserId());
			_jsonBefore.put("deviceType", "1");
			_jsonBefore.put("deviceId", DeviceUtils.getDeviceId(context));
			_jsonBefore.put("token", UserManager.getUserToken());
			// Concatenation sends the rid as a string, so a null targetRid is sent as "null".
			_jsonBefore.put("rid", ""+targetRid);
			String url = ApiUrls.getPostItemUrl();
			JSONObject jsonObject = HttpClient.request(url, "POST", _jsonBefore);
			String code = JsonParseUtils.optString(jsonObject, "code", "-1");
			if (!"200".equals(code)) {
				return null;
			}
			String res = JsonParseUtils.optString(jsonObject, "ret", "{}");
			JSONObject jo = new JSONObject(res);
			// The default "0" puts a reply without state on the null-return path.
			String state = JsonParseUtils.optString(jo, "state", "0");
			IssueInfo bean;
			if ("1".equals(state)) {
				JSONObject result = jo.getJSONObject("result");
				bean = new IssueInfo();
				// The IssueInfo is returned even when postinfo is absent, with only its user
				// filled in.
				if (!result.isNull("userinfo")) {
					JSONObject userinfo = result.getJSONObject("userinfo");
					bean.userBean = new UserBean(userinfo);
				} else {
					bean.userBean = null;
				}
				if (!result.isNull("postinfo")) {
					JSONObject postinfo = result.getJSONObject("postinfo");
					bean.parse(postinfo);
					// postappend is read only inside the postinfo branch, so appended content
					// without postinfo is ignored.
					if (!result.isNull("postappend")) {
						JSONArray postappend = result.getJSONArray("postappend");
						bean.parsePostAppend(postappend);
					}
				}
				return bean;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/** 购买帖子 */
	public static void requestBuyPost(final Context context, final Handler handler, final BuyRequest data) {
		// Blocking purchase call to the post-pic URL that reports every outcome to handler. Codes:
		// 118 for a non-200 code, 119 for state "-1", 135 with the updated IssueInfo for state
		// "1", 117 for state "2", and 136 for any other state or an exception. It sends rid and
		// buyRid but not predictType.
		try {
			JSONObject jsonBefore = new JSONObject();
			jsonBefore.put("upk", UserManager.getUserId());
			jsonBefore.put("deviceType", "1");
			jsonBefore.put("deviceId", DeviceUtils.getDeviceId(context));
			jsonBefore.put("token", UserManager.getUserToken());
			jsonBefore.put("anonymous", data.anonymous);
			jsonBefore.put("rid", data.rid);
			jsonBefore.put("buyRid", data.buyRid);
			jsonBefore.put("buyType", data.buyType);
			String url = ApiUrls.getBuyPostPicUrl();
			JSONObject jsonObject = HttpClient.request(url, "POST", jsonBefore);
			String code = JsonParseUtils.optString(jsonObject, "code", "-1");
			if (!"200".equals(code)) {  //判断访问一级状态
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = context.getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return ;
			}
			String res = JsonParseUtils.optString(jsonObject, "ret", "{}");
			JSONObject jo = new JSONObject(res);
			// A missing state defaults to "0" and falls through to the generic 136 branch.
			String state = JsonParseUtils.optString(jo, "state", "0");
			if ("-1".equals(state)) {  //判断返回二级状态
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else if ("1".equals(state)) {  //判断返回二级状态，执行购买成功
				// Free buys (buyType "0") are not recorded; paid ones record buyRid, the id
				// isPurchased is then queried with.
				if (!"0".equals(data.buyType)) {
					markPurchased(data.buyRid);
				}
				final UserBean userBean = UserManager.getCurrentUser();
				// Only fields present in the reply change the cached user: egg when the key
				// exists, and the card list when dashiCardList is present and not null.
				if (jo.has("egg")) {
					String egg = JsonParseUtils.optString(jo, "egg", "0");
					userBean.egg = egg;
				}
				if (jo.has("dashiCardList") && !jo.isNull("dashiCardList")) {
					JSONArray cardList = jo.getJSONArray("dashiCardList");
					// A new list replaces the old one, so cards missing from the reply are
					// dropped. An empty array leaves an empty list, which the sheets treat as no
					// valid card.
					userBean.dashiCards = new ArrayList<>();
					for (int i = 0; i < cardList.length(); i++) {
						JSONObject cardStr = cardList.getJSONObject(i);
						CouponInfo card = new CouponInfo(cardStr);
						userBean.dashiCards.add(card);
					}
				}
				UserManager.saveUser(userBean);
				//--解析新item数据，并返回给界面更新
				final IssueInfo entity = new IssueInfo();
				// If result is missing, getJSONObject throws and the catch sends 136 after the
				// user has already been saved.
				JSONObject result = jo.getJSONObject("result");
				if (!result.isNull("userinfo")) {
					JSONObject userinfo2 = result.getJSONObject("userinfo");
					entity.userBean = new UserBean(userinfo2);
				}
				if (!result.isNull("postinfo")) {
					JSONObject postinfo = result.getJSONObject("postinfo");
					entity.parse(postinfo);
					if (!result.isNull("postappend")) {
						JSONArray postappend = result.getJSONArray("postappend");
						entity.parsePostAppend(postappend);
					}
				}
				Message msg = Message.obtain();
				// 135 carries the re-parsed post, with user and appended content, for the screen
				// to redraw.
				msg.what = 135;
				msg.obj = entity;
				handler.sendMessage(msg);
			} else if ("2".equals(state)) {
				// info stays null for buyType "0", so the 117 message then carries no text.
				String info = null;
				if ("1".equals(data.buyType)) {
					info = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.str_buy_post_egg_not_enough));
				} else if ("2".equals(data.buyType)) {
					info = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.str_buy_post_taocan_cika_not_enough));
				}
				Message msg = Message.obtain();
				msg.what = 117;
				msg.obj = info;
				handler.sendMessage(msg);
			} else {
				// Unknown states report rspMsg when present, else the generic failure text.
				String info = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.request_failed_2));
				Message msg = Message.obtain();
				msg.what = 136;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including JSON parsing of the reply, is reported as 136 with the
			// generic text.
			Message msg = Message.obtain();
			msg.what = 136;
			msg.obj = context.getString(R.string.request_failed_2);
			handler.sendMessage(msg);
		}
	}
	
	/** 购买帖子 */
	public static void requestBuyPostWithPredict(final Context context, final Handler handler, final BuyRequest data) {
		// Same parsing and user update as requestBuyPost, but it posts to getMrbPostInfoUrl with
		// predictType and without rid. Success is reported as 132 with arg1, and failures other
		// than 117, 118 and 119 as 133.
		try {
			JSONObject jsonBefore = new JSONObject();
			jsonBefore.put("upk", UserManager.getUserId());
			jsonBefore.put("deviceType", "1");
			jsonBefore.put("deviceId", DeviceUtils.getDeviceId(context));
			jsonBefore.put("token", UserManager.getUserToken());
			jsonBefore.put("anonymous", data.anonymous);
			jsonBefore.put("buyRid", data.buyRid);
			jsonBefore.put("buyType", data.buyType);
			// predictType may be null for requests built by the egg sheet or sendSimpleBuyRequest.
			jsonBefore.put("predictType", data.predictType);
			String url = ApiUrls.getMrbPostInfoUrl();
			JSONObject jsonObject = HttpClient.request(url, "POST", jsonBefore);
			String code = JsonParseUtils.optString(jsonObject, "code", "-1");
			if (!"200".equals(code)) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = context.getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return ;
			}
			String res = JsonParseUtils.optString(jsonObject, "ret", "{}");
			JSONObject jo = new JSONObject(res);
			String state = JsonParseUtils.optString(jo, "state", "0");
			if ("-1".equals(state)) {  //判断返回二级状态
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else if ("1".equals(state)) {
				if (!"0".equals(data.buyType)) {
					markPurchased(data.buyRid);
				}
				final UserBean userBean = UserManager.getCurrentUser();
				if (jo.has("egg")) {
					String egg = JsonParseUtils.optString(jo, "egg", "0");
					userBean.egg = egg;
				}
				if (jo.has("dashiCardList") && !jo.isNull("dashiCardList")) {
					JSONArray cardList = jo.getJSONArray("dashiCardList");
					userBean.dashiCards = new ArrayList<>();
					for (int i = 0; i < cardList.length(); i++) {
						JSONObject cardStr = cardList.getJSONObject(i);
						CouponInfo card = new CouponInfo(cardStr);
						userBean.dashiCards.add(card);
					}
				}
				UserManager.saveUser(userBean);
				//--解析新item数据，并返回给界面更新
				final IssueInfo entity = new IssueInfo();
				JSONObject result = jo.getJSONObject("result");
				if (!result.isNull("userinfo")) {
					JSONObject userinfo2 = result.getJSONObject("userinfo");
					entity.userBean = new UserBean(userinfo2);
				}
				if (!result.isNull("postinfo")) {
					JSONObject postinfo = result.getJSONObject("postinfo");
					entity.parse(postinfo);
					if (!result.isNull("postappend")) {
						JSONArray postappend = result.getJSONArray("postappend");
						entity.parsePostAppend(postappend);
					}
				}
				Message msg = Message.obtain();
				// 132 carries the refreshed IssueInfo, with arg1 set below.
				msg.what = 132;
				msg.obj = entity;
				// arg1 carries the buy type as 0, 1 or 2, the same codes showPurchaseSuccessDialog
				// takes. An unrecognised buyType leaves arg1 at 0, because Message.obtain returns
				// a cleared message.
				if ("0".equals(data.buyType)) {
					msg.arg1 = 0;
				} else if ("1".equals(data.buyType)) {
					msg.arg1 = 1;
				} else if ("2".equals(data.buyType)) {
					msg.arg1 = 2;
				}
				// Buying one's own post forces arg1 to 0; for example buyType "2" with selfFlag
				// "1" ends as 0.
				if ("1".equals(data.selfFlag)) {
					msg.arg1 = 0;
				}
				handler.sendMessage(msg);
			} else if ("2".equals(state)) {
				String info = null;
				if ("1".equals(data.buyType)) {
					info = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.str_buy_post_egg_not_enough));
				} else if ("2".equals(data.buyType)) {
					info = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.str_buy_post_taocan_cika_not_enough));
				}
				Message msg = Message.obtain();
				msg.what = 117;
				msg.obj = info;
				handler.sendMessage(msg);
			} else {
				// Generic failures use 133 here rather than the 136 of requestBuyPost.
				String info = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.request_failed_2));
				Message msg = Message.obtain();
				msg.what = 133;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 133;
			msg.obj = context.getString(R.string.request_failed_2);
			handler.sendMessage(msg);
		}
	}
	
	/** 购买帖子 */
	public static void requestBuyPostByRid(final Context context, final Handler handler, final BuyRequest data) {
		// Replies and codes match requestBuyPostWithPredict (132 with arg1, 133, 117, 118, 119),
		// but this calls getBuyPostUrl and sends rid instead of predictType.
		try {
			JSONObject jsonBefore = new JSONObject();
			jsonBefore.put("upk", UserManager.getUserId());
			jsonBefore.put("deviceType", "1");
			jsonBefore.put("deviceId", DeviceUtils.getDeviceId(context));
			jsonBefore.put("token", UserManager.getUserToken());
			jsonBefore.put("anonymous", data.anonymous);
			jsonBefore.put("rid", data.rid);
			jsonBefore.put("buyRid", data.buyRid);
			jsonBefore.put("buyType", data.buyType);
			// The same rid, buyRid, buyType and anonymous fields as requestBuyPost, sent to a
			// different URL.
			String url = ApiUrls.getBuyPostUrl();
			JSONObject jsonObject = HttpClient.request(url, "POST", jsonBefore);
			String code = JsonParseUtils.optString(jsonObject, "code", "-1");
			if (!"200".equals(code)) {
				Message msg = Message.obtain();
				msg.what = 118;
				msg.obj = context.getString(R.string.msg_invalid_request);
				handler.sendMessage(msg);
				return ;
			}
			String res = JsonParseUtils.optString(jsonObject, "ret", "{}");
			JSONObject jo = new JSONObject(res);
			String state = JsonParseUtils.optString(jo, "state", "0");
			if ("-1".equals(state)) {  //判断返回二级状态
				Message msg = Message.obtain();
				msg.what = 119;
				msg.obj = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.login_code_error));
				handler.sendMessage(msg);
			} else if ("1".equals(state)) {
				if (!"0".equals(data.buyType)) {
					markPurchased(data.buyRid);
				}
				final UserBean userBean = UserManager.getCurrentUser();
				if (jo.has("egg")) {
					String egg = JsonParseUtils.optString(jo, "egg", "0");
					userBean.egg = egg;
				}
				if (jo.has("dashiCardList") && !jo.isNull("dashiCardList")) {
					JSONArray cardList = jo.getJSONArray("dashiCardList");
					userBean.dashiCards = new ArrayList<>();
					for (int i = 0; i < cardList.length(); i++) {
						JSONObject cardStr = cardList.getJSONObject(i);
						CouponInfo card = new CouponInfo(cardStr);
						userBean.dashiCards.add(card);
					}
				}
				UserManager.saveUser(userBean);
				//--解析新item数据，并返回给界面更新
				final IssueInfo entity = new IssueInfo();
				JSONObject result = jo.getJSONObject("result");
				if (!result.isNull("userinfo")) {
					JSONObject userinfo2 = result.getJSONObject("userinfo");
					entity.userBean = new UserBean(userinfo2);
				}
				if (!result.isNull("postinfo")) {
					JSONObject postinfo = result.getJSONObject("postinfo");
					entity.parse(postinfo);
					if (!result.isNull("postappend")) {
						JSONArray postappend = result.getJSONArray("postappend");
						entity.parsePostAppend(postappend);
					}
				}
				Message msg = Message.obtain();
				// arg1 below follows the same buy type mapping and self override as
				// requestBuyPostWithPredict.
				msg.what = 132;
				msg.obj = entity;
				if ("0".equals(data.buyType)) {
					msg.arg1 = 0;
				} else if ("1".equals(data.buyType)) {
					msg.arg1 = 1;
				} else if ("2".equals(data.buyType)) {
					msg.arg1 = 2;
				}
				if ("1".equals(data.selfFlag)) {
					msg.arg1 = 0;
				}
				handler.sendMessage(msg);
			} else if ("2".equals(state)) {
				String info = null;
				if ("1".equals(data.buyType)) {
					info = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.str_buy_post_egg_not_enough));
				} else if ("2".equals(data.buyType)) {
					info = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.str_buy_post_taocan_cika_not_enough));
				}
				Message msg = Message.obtain();
				msg.what = 117;
				msg.obj = info;
				handler.sendMessage(msg);
			} else {
				String info = JsonParseUtils.optString(jo, "rspMsg", context.getString(R.string.request_failed_2));
				Message msg = Message.obtain();
				msg.what = 133;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 133;
			msg.obj = context.getString(R.string.request_failed_2);
			handler.sendMessage(msg);
		}
	}
}

/*
 * Shows the settings screen: push-notification toggles, ad and watermark toggles, cache size and
 * clearing, and logout. Slow work runs on ThreadPoolUtils workers, which report back through
 * `handler` or `handler.post` so that views are only touched on the main thread. Clearing the
 * cache chains through handler messages 69, 70, 72 and 28, ending with a fresh size reading and
 * the dialog dismissed. `onCreate` pulls the user's push settings from the server into the stored
 * setting tag, then message 73 redraws every toggle from that stored state. `onResume` rebuilds
 * the user rows and toggles each time the screen comes back.
 */
package com.drasatro.plw.act;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.ForumApi;
import com.drasatro.plw.biz.NotifySettings;
import com.drasatro.plw.biz.UserManager;

import org.json.JSONObject;

/**
 * 设置
 * 
 */
@SuppressLint("HandlerLeak")
public class ActSetting extends BaseActivity {
	
	/**
	 * Main-thread dispatcher for the worker threads; each case below is one step of the cache or
	 * settings flow, keyed only by `msg.what`.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts a clear only when none is flagged as running, so a second tap doesn't start a
			// second clear or show the dialog twice.
			case 69:
				if(!cacheBusy) {
					LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
					clearCache();
				}
				break;
				
			// Sent by `clearCache` when the deletes finish; it re-queues 72 so the size shown
			// after clearing is measured again, not assumed to be zero.
			case 70:
				handler.sendEmptyMessage(72);
				break;
			
			case 72:
				calculateCacheSize();
				break;
				
			// `msg.obj` is the long from `calculateCacheSize`, autoboxed to Long. `showCacheSize`
			// divides by 1024 twice with integer math, so 5,000,000 bytes becomes 4882 and then 4,
			// shown as "4MB"; anything under 1 MiB shows "0MB".
			case 28:
				if(msg.obj != null) {
					showCacheSize((Long) msg.obj);
				}
				LoadingDialogUtils.dismiss();
				break;
				
			// Ends every server round trip that changes stored settings; `setupToggles` redraws
			// all icons from stored state, so an icon flipped early is corrected if the stored
			// value did not change.
			case 73:
				LoadingDialogUtils.dismiss();
				
				setupToggles();
				break;
			}
		}
	};
	
	/**
	 * Guards case 69 against starting overlapping clears; set on the main thread in `clearCache`.
	 */
	private boolean cacheBusy = false;
	/**
	 * Created in `onCreate` before any toggle listener can fire; the toggles and logout use it to
	 * write local notice settings.
	 */
	private NotifySettings settings;
	/**
	 * Set while a background size sum is running, so repeated 72 messages don't start parallel
	 * scans.
	 */
	private boolean sizeCalculating = false;
	
	/**
	 * 获取论坛图片缓存的文件大小
	 */
	private long getCacheSize(){
		// Sums only the default, app and ad caches; the head cache that `clearCache` also deletes
		// is not counted here.
		DiskCache defaultCache = new DiskCache(ActSetting.this);
		DiskCache appCache = new DiskCache(ActSetting.this, AppConstants.CacheType.APP_CACHE);
		DiskCache adCache = new DiskCache(ActSetting.this, AppConstants.CacheType.AD_CACHE);
		
		long defaultCacheSize =defaultCache.getSize();
		long appCacheSize = appCache.getSize();
		long adCacheSize = adCache.getSize(); 
		return defaultCacheSize + appCacheSize + adCacheSize;
	}
	
	private void showLogoutDialog() {
		DialogUtils.showDialog(ActSetting.this, R.string.dialog_msg_logout_title, R.string.dialog_msg_logout_msg,
				R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog stays up until the worker below finishes and then calls
						// `finish()`.
						LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
						
						// Runs on a worker because the logout request is a blocking HTTP call.
						ThreadPoolUtils.execute(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONObject bodyData = new JSONObject();
									// The request reads upk and token, so it has to run before
									// UserManager.clearUser() further down.
									bodyData.put("upk", UserManager.getUserId());
									bodyData.put("deviceType", String.valueOf("1"));
									bodyData.put("deviceId", DeviceUtils.getDeviceId(ActSetting.this));
									bodyData.put("token", UserManager.getUserToken());
									String urlString = ApiUrls.getLogoutUrl();
									HttpClient.request(urlString, "POST", bodyData);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								// Local cleanup runs whether the request succeeded or threw,
								// because the catch above swallows any exception. Notices are
								// reset, the last update time goes to 0, and every row of the
								// recommend table is deleted, since " 1=1 " matches all rows.
								settings.resetAllNotices();
								AppPrefs.setLastUpdateTime(0L);
								
								// 清空推荐的数据
								SqliteManager.getInstance().delete("table_recommanddomain", " 1=1 ", null);
								
								UserManager.clearUser();
								LoadingDialogUtils.dismiss();
								
								finish();
							}
						});
						
					}
				}, R.string.cancel, null);
	}
	
	/**
	 * 显示论坛图片缓存的文件大小
	 * @param cacheSize
	 */
	private void showCacheSize(long cacheSize) {
		((TextView) findViewById(R.id.cache_size)).setText((cacheSize / 1024 / 1024)
				+ "MB");
	}
	
	/**
	 * Wires the toggle rows and draws their icons from stored state. It is called from
	 * `updateUserViews` on each resume and from message 73. Each call replaces the listeners, but
	 * the debounce time lives in the view's tag, so it survives.
	 */
	private void setupToggles() {
		final View pushPostView = findViewById(R.id.push_new_post);
		pushPostView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Debounce: a click counts only if at least 800 ms have passed since the last
				// accepted one. For example, an accepted click at t=1000 makes a click at 1500
				// ignored (500 < 800), while one at 1800 is accepted (800 >= 800).
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
		    	if(last == null || System.currentTimeMillis() - last >= 800) {
		    		v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
		    	} else {
		    		return;
		    	}
				
				ImageView view = (ImageView) v.findViewById(R.id.new_post_toggle);
				// The local flag and icon flip before the request and are not restored if the
				// server rejects it; the server result only decides whether the success toast
				// appears.
				if (NotifySettings.isPostEnabled()) {
					settings.applySetting("new_post", false);
					view.setImageResource(R.drawable.item_toggle_btn_normal);
					
					LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
					ThreadPoolUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							// `submitPushConfig` takes its values by position: the first slot
							// carries the new-post flag ("0" off, "1" on) and the other slots are
							// left null.
							String result = ForumApi.submitPushConfig(ActSetting.this, "0", null, null, null, null, null);
							try {
								JSONObject obj = new JSONObject(result);
								// A missing "state" counts as "0", i.e. failure. Unparseable
								// results land in the catch, and every branch dismisses the dialog
								// via `handler.post`.
								String state = JsonParseUtils.getString(obj, "state", "0");
								if("1".equals(state)) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
											ToastUtils.showToast(ActSetting.this, R.string.modify_success);
										}
									});
								} else {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialogUtils.dismiss();
									}
								});
							}
						}
					});
				} else {
					// Mirror of the branch above: local flag set on first, then "1" is sent in the
					// same first slot.
					settings.applySetting("new_post", true);
					view.setImageResource(R.mipmap.toggle_1);
					
					LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
					ThreadPoolUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							String result = ForumApi.submitPushConfig(ActSetting.this, "1", null, null, null, null, null);
							try {
								JSONObject obj = new JSONObject(result);
								String state = JsonParseUtils.getString(obj, "state", "0");
								if("1".equals(state)) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
											ToastUtils.showToast(ActSetting.this, R.string.modify_success);
										}
									});
								} else {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialogUtils.dismiss();
									}
								});
							}
						}
					});
					
				}
			}
		});
		
		// Same pattern as the post row, for the attention setting under key "new_attention".
		final View pushAttentionView = findViewById(R.id.push_new_atte);
		pushAttentionView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
		    	if(last == null || System.currentTimeMillis() - last >= 800) {
		    		v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
		    	} else {
		    		return;
		    	}
				
				ImageView view = (ImageView) v.findViewById(R.id.new_atte_toggle);
				if (NotifySettings.isAttentionEnabled()) {
					settings.applySetting("new_attention", false);
					view.setImageResource(R.drawable.item_toggle_btn_normal);
					
					LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
					ThreadPoolUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							// The attention flag is the third positional argument.
							String result = ForumApi.submitPushConfig(ActSetting.this, null, null, "0", null, null, null);
							try {
								JSONObject obj = new JSONObject(result);
								String state = JsonParseUtils.getString(obj, "state", "0");
								if("1".equals(state)) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
											ToastUtils.showToast(ActSetting.this, R.string.modify_success);
										}
									});
								} else {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialogUtils.dismiss();
									}
								});
							}
						}
					});
				} else {
					settings.applySetting("new_attention", true);
					view.setImageResource(R.mipmap.toggle_1);
					
					LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
					ThreadPoolUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							String result = ForumApi.submitPushConfig(ActSetting.this, null, null, "1", null, null, null);
							try {
								JSONObject obj = new JSONObject(result);
								String state = JsonParseUtils.getString(obj, "state", "0");
								if("1".equals(state)) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
											ToastUtils.showToast(ActSetting.this, R.string.modify_success);
										}
									});
								} else {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialogUtils.dismiss();
									}
								});
							}
						}
					});
					
				}
			}
		});
		
		// Same pattern again, for comments under key "new_comment".
		final View pushCommentView = findViewById(R.id.push_new_comment);
		pushCommentView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
		    	if(last == null || System.currentTimeMillis() - last >= 800) {
		    		v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
		    	} else {
		    		return;
		    	}
				
				final ImageView view = (ImageView) v.findViewById(R.id.new_comment_toggle);
				if (NotifySettings.isCommentEnabled()) {
					settings.applySetting("new_comment", false);
					view.setImageResource(R.drawable.item_toggle_btn_normal);
					
					LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
					ThreadPoolUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							// The comment flag is the second positional argument.
							String result = ForumApi.submitPushConfig(ActSetting.this, null, "0", null, null, null, null);
							try {
								JSONObject obj = new JSONObject(result);
								String state = JsonParseUtils.getString(obj, "state", "0");
								if("1".equals(state)) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
											ToastUtils.showToast(ActSetting.this, R.string.modify_success);
										}
									});
								} else {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialogUtils.dismiss();
									}
								});
							}
						}
					});
				} else {
					settings.applySetting("new_comment", true);
					view.setImageResource(R.mipmap.toggle_1);
					
					LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
					ThreadPoolUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							String result = ForumApi.submitPushConfig(ActSetting.this, null, "1", null, null, null, null);
							try {
								JSONObject obj = new JSONObject(result);
								String state = JsonParseUtils.getString(obj, "state", "0");
								if("1".equals(state)) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
											ToastUtils.showToast(ActSetting.this, R.string.modify_success);
										}
									});
								} else {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialogUtils.dismiss();
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialogUtils.dismiss();
									}
								});
							}
						}
					});
				}
			}
		});
		
		// Unlike the push rows, this one is gated on VIP, and its stored value changes only after
		// the server confirms.
		final View adPartView = findViewById(R.id.ad_part);
		adPartView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
		    	if(last == null || System.currentTimeMillis() - last >= 800) {
		    		v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
		    	} else {
		    		return;
		    	}
		    	
		    	// Non-VIP users get a dialog offering `openVip` and nothing is changed.
		    	if(!UserManager.isVip()) {
		    		DialogUtils.showDialog(ActSetting.this, R.string.dialog_tips, R.string.advertis_vip_only, R.string.dlg_btn_to_be_vip, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openVip();
						}
					}, R.string.close, null);
		    		return;
		    	}
		    	
				final ImageView view = (ImageView) v.findViewById(R.id.advertis_toggle);
				// The icon mapping here is the reverse of the push rows: enabled shows the normal
				// drawable, matching the drawing in the logged-in block below. This branch
				// switches the setting off.
				if (NotifySettings.isAdvertiseEnabled()) {
					view.setImageResource(R.mipmap.toggle_1);
					
					LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
					ThreadPoolUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							// The advertise flag is the fifth positional argument.
							String result = ForumApi.submitPushConfig(ActSetting.this, null, null, null, null, "0", null);
							try {
								JSONObject obj = new JSONObject(result);
								String state = JsonParseUtils.getString(obj, "state", "0");
								if("1".equals(state)) {
									// Stored only on state "1"; otherwise the stored value is left
									// as it was, and message 73 redraws the icon back from it.
									settings.applySetting("dgjplw_advertise", false);
									
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											ToastUtils.showToast(ActSetting.this, R.string.modify_success);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Sent after success, failure or exception alike, so the dialog is
							// always dismissed and the icons resynced.
							handler.sendEmptyMessage(73);
						}
					});
				} else {
					view.setImageResource(R.drawable.item_toggle_btn_normal);
					
					LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
					ThreadPoolUtils.execute(new Runnable() {
						
						@Override
						public void run() {
							String result = ForumApi.submitPushConfig(ActSetting.this, null, null, null, null, "1", null);
							try {
								JSONObject obj = new JSONObject(result);
								String state = JsonParseUtils.getString(obj, "state", "0");
								if("1".equals(state)) {
									settings.applySetting("dgjplw_advertise", true);
									
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											ToastUtils.showToast(ActSetting.this, R.string.modify_success);
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							handler.sendEmptyMessage(73);
						}
					});
					
				}
			}
		});
		
		// Local-only toggle: no request, just the AppPrefs flag, also gated on VIP.
		final View watermarkView = findViewById(R.id.watermark_part);
		watermarkView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
		    	if(last == null || System.currentTimeMillis() - last >= 800) {
		    		v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
		    	} else {
		    		return;
		    	}
		    	
		    	if(!UserManager.isVip()) {
		    		DialogUtils.showDialog(ActSetting.this, R.string.dialog_tips, R.string.watermark_vip_only, R.string.dlg_btn_to_be_vip, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openVip();
						}
					}, R.string.close, null);
		    		return;
		    	}
		    	
				final ImageView view = (ImageView) v.findViewById(R.id.watermark_toggle);
				// Inverts the stored flag; true is drawn with the normal drawable, the same
				// mapping used at the initial draw.
				boolean tmp = !AppPrefs.getWatermarkFlag();
				AppPrefs.setWatermarkFlag(tmp);
				if (tmp) {
					view.setImageResource(R.drawable.item_toggle_btn_normal);
				} else {
					view.setImageResource(R.mipmap.toggle_1);
				}
				
				ToastUtils.showToast(ActSetting.this, R.string.modify_success);
			}
		});
		
		final ImageView newPostToggle = (ImageView) findViewById(R.id.new_post_toggle);
		final ImageView newCommentToggle = (ImageView) findViewById(R.id.new_comment_toggle);
		final ImageView newAtteToggle = (ImageView) findViewById(R.id.new_atte_toggle);
		final ImageView advertisToggle = (ImageView) findViewById(R.id.advertis_toggle);
		final ImageView watermarkToggle = (ImageView) findViewById(R.id.watermark_toggle);
		final ImageView postAntiCopyToggle = (ImageView) findViewById(R.id.post_anti_copy_toggle);

		// Icons are set only when logged in; when logged out the push rows are hidden and the
		// icons keep whatever they last showed.
		if(UserManager.isLoggedIn()){
			pushPostView.setVisibility(View.VISIBLE);
			pushCommentView.setVisibility(View.VISIBLE);
			pushAttentionView.setVisibility(View.VISIBLE);
			
			if(NotifySettings.isPostEnabled()) {
				newPostToggle.setImageResource(R.mipmap.toggle_1);
			} else {
				newPostToggle.setImageResource(R.drawable.item_toggle_btn_normal);
			}
			
			if(NotifySettings.isCommentEnabled()) {
				newCommentToggle.setImageResource(R.mipmap.toggle_1);
			} else {
				newCommentToggle.setImageResource(R.drawable.item_toggle_btn_normal);
			}
			
			if(NotifySettings.isAttentionEnabled()) {
				newAtteToggle.setImageResource(R.mipmap.toggle_1);
			} else {
				newAtteToggle.setImageResource(R.drawable.item_toggle_btn_normal);
			}
			
			// Reverse mapping, matching the advertise click handler: enabled draws the normal
			// drawable.
			if(NotifySettings.isAdvertiseEnabled()) {
				advertisToggle.setImageResource(R.drawable.item_toggle_btn_normal);
			} else {
				advertisToggle.setImageResource(R.mipmap.toggle_1);
			}
			
			if(AppPrefs.getWatermarkFlag()) {
				watermarkToggle.setImageResource(R.drawable.item_toggle_btn_normal);
			} else {
				watermarkToggle.setImageResource(R.mipmap.toggle_1);
			}
			
			// This icon follows `NotifySettings.isWatermarkEnabled`, whereas `watermarkToggle`
			// above follows AppPrefs.
			if(NotifySettings.isWatermarkEnabled()) {
				postAntiCopyToggle.setImageResource(R.mipmap.toggle_1);
			} else {
				postAntiCopyToggle.setImageResource(R.drawable.item_toggle_btn_normal);
			}
			
			// The ad row is hidden for any of VIP, a valid timed VIP, or an unexpired coupon,
			// checked in that order; it is shown only when none apply.
			if(UserManager.isVip()){
				adPartView.setVisibility(View.GONE);
			} else if(UserManager.isTimedVipValid()) {
				adPartView.setVisibility(View.GONE);
			} else if(UserManager.hasUnexpiredCoupon()) {
				adPartView.setVisibility(View.GONE);
			} else {
				adPartView.setVisibility(View.VISIBLE); 
			}
		} else {
			pushPostView.setVisibility(View.GONE);
			pushCommentView.setVisibility(View.GONE);
			pushAttentionView.setVisibility(View.GONE);
			adPartView.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Matches the account rows to login state on each resume, then redraws the toggles, so logging
	 * in or out elsewhere shows up on return.
	 */
	private void updateUserViews(){
		View logoutView = findViewById(R.id.logout);
		if(UserManager.isLoggedIn()) {
			logoutView.setVisibility(View.VISIBLE);
			logoutView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLogoutDialog();
				}
			});
			findViewById(R.id.userinfo_part).setVisibility(View.VISIBLE);
			findViewById(R.id.user_config).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_logout).setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the logout view's space, unlike the GONE rows below. Its old click
			// listener is not removed here.
			logoutView.setVisibility(View.INVISIBLE);
			findViewById(R.id.userinfo_part).setVisibility(View.GONE);
			findViewById(R.id.user_config).setVisibility(View.GONE);
			findViewById(R.id.tv_logout).setVisibility(View.GONE);
		}
		
		setupToggles();
	}
	
	private void openAbout() {
		Intent intent = new Intent();
		intent.setClass(ActSetting.this, ActAbout.class);
		startActivity(intent);
	}

	
	private void openBlacklist() {
		Intent intent = new Intent();
		intent.setClass(ActSetting.this, ActBlacklist.class);
		startActivity(intent);
	}
	
	/**
	 * 计算论坛图片缓存的文件大小
	 */
	private void calculateCacheSize() {
		// Only the first request while a sum is running starts a worker; a later request during
		// that time is dropped, not queued.
		if(!sizeCalculating) {
			sizeCalculating = true;
			ThreadPoolUtils.execute(new Runnable() {
				
				@Override
				public void run() {
					long cacheSize = getCacheSize();
					Message msg = Message.obtain();
					msg.what = 28;
					msg.obj = cacheSize;
					handler.sendMessage(msg);
					// Cleared on the worker after the message is queued, so a size request
					// arriving before then is still ignored.
					sizeCalculating = false;
				}
			});
		}
	}
	
	private void openVip() {
		Intent intent = new Intent();
		intent.setClass(ActSetting.this, ActVip.class);
		startActivity(intent);
	}
	
	private void openUserInfo() {
		Intent intent = new Intent();
		intent.setClass(ActSetting.this, ActUserInfo.class);
		startActivity(intent);
	}
	
	/**
	 * Marks the clear as running, then deletes the caches on a worker and hands off to message 70
	 * for the re-measure.
	 */
	protected void clearCache() {
		this.cacheBusy = true;
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				ActSetting.this.cacheBusy = false;
				DiskCache defaultCache = new DiskCache(ActSetting.this);
				DiskCache headCache = new DiskCache(ActSetting.this, AppConstants.CacheType.HEAD_CACHE);
				DiskCache appCache = new DiskCache(ActSetting.this, AppConstants.CacheType.APP_CACHE);
				DiskCache adCache = new DiskCache(ActSetting.this, AppConstants.CacheType.AD_CACHE);
				
				// Four caches are deleted, including the head cache that `getCacheSize` doesn't
				// count.
				headCache.clear();
				defaultCache.clear();
				appCache.clear();
				adCache.clear();
				handler.sendEmptyMessage(70);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
		setContentView(R.layout.setting);
		
		ActivityHelper.setStatusBarColor(this, getResources().getColor(R.color.top_menu_white));
		
		TextView menuTitleView = ((TextView) findViewById(R.id.menu_title));
		menuTitleView.setText(R.string.setting);
		
		findViewById(R.id.btnMenuLeft).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.userinfo).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Navigation rows use a 1000 ms window with a strict >, so a click exactly 1000 ms
				// after the last accepted one is still ignored.
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
		    	if(last == null || System.currentTimeMillis() - last > 1000) {
		    		v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
		    	} else {
		    		return;
		    	}
		    	
				openUserInfo();
			}
		});
		
		findViewById(R.id.blacklist).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
		    	if(last == null || System.currentTimeMillis() - last > 1000) {
		    		v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
		    	} else {
		    		return;
		    	}
		    	
				openBlacklist();
			}
		});
		
		findViewById(R.id.about).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Long last = (Long) v.getTag(R.id.tag_data_last_time);
		    	if(last == null || System.currentTimeMillis() - last > 1000) {
		    		v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
		    	} else {
		    		return;
		    	}
		    	
				openAbout();
			}
		});
		
		findViewById(R.id.clear_cache).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Routed through the handler so the busy check and dialog in case 69 run on the
				// main thread.
				handler.sendEmptyMessage(69);
			}
		});
		
		findViewById(R.id.tv_logout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActSetting.this, ActLogout.class));
			}
		});
		
		
		// Queues the first size reading; it is handled after `onCreate` returns, by which time
		// `settings` below is set.
		handler.sendEmptyMessage(72);
		
		settings = new NotifySettings(this);
		
		// The dialog covers the user-data fetch and is dismissed by message 73.
		LoadingDialogUtils.show(ActSetting.this, R.string.progress_title, R.string.progress_message_dealing);
		ThreadPoolUtils.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					String result = ForumApi.requestUserData(ActSetting.this);
					JSONObject obj = new JSONObject(result);
					String state = JsonParseUtils.getString(obj, "state", "0");
					if("1".equals(state)) {
						JSONObject data = obj.getJSONObject("result");
						
						// Each key the server omits defaults to "1", i.e. on.
						String newPost = JsonParseUtils.getString(data, "newPost", "1");
						String newComment = JsonParseUtils.getString(data, "newComment", "1");
						String newAtte = JsonParseUtils.getString(data, "newAtte", "1");
						String useSound = JsonParseUtils.getString(data, "useSound", "1");
						String advertise = JsonParseUtils.getString(data, "advertise", "1");
						String postAntiCopy = JsonParseUtils.getString(data, "postAntiCopy", "1");
						
						
						// Merges into the existing stored tag, mapping server names to local keys:
						// newAtte to new_attention, advertise to dgjplw_advertise, postAntiCopy to
						// watermark. If the stored tag isn't valid JSON, the catch skips the save.
						String settingjson = UserManager.getSettingUserTag();
						JSONObject settingObj = new JSONObject(settingjson);
						settingObj.put("new_post", newPost);
						settingObj.put("new_comment", newComment);
						settingObj.put("new_attention", newAtte);
						settingObj.put("dgjplw_advertise", advertise);
						settingObj.put("use_sound", useSound);
						settingObj.put("watermark", postAntiCopy);
						
						UserManager.setSettingUserTag(settingObj.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether or not the fetch succeeded, so the dialog always closes and the
				// toggles are drawn from whatever is stored.
				handler.sendEmptyMessage(73);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Closes a dialog a worker may still have open when the screen goes away.
		LoadingDialogUtils.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Records when this screen paused, under the label that `onResume` passes to the ad check.
		ActivityHelper.saveLastPauseTime(this, "设置-ActSetting");
		super.onPause();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		// Uses the same label saved in `onPause`, so the ad check can measure how long this screen
		// was away.
		ActivityHelper.showAdIfExpired(this, "设置-ActSetting");
		
		handler.sendEmptyMessage(2);
		// Rebuilds the account rows and toggles each time the screen returns.
		updateUserViews();
    }

}

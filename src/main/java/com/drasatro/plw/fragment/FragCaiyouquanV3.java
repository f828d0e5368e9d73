/*
 * Hosts a tabbed, swipeable set of channel pages plus a header for picking an issue, and it routes
 * the user to post, comment, rules and channel-editing screens. The channel list is built from a
 * semicolon-separated preference, or from LotteryConfig.STATUS_CODES when that is blank. Each code
 * becomes a HitTypeLabel, and ChannelPagerAdapter turns each label into a ChannelBaseFragment
 * subclass. Issue data arrives through updateIssues and feeds the header, the period picker and
 * the post dialog title. The channel fragments call back into the public methods for badges,
 * update banners and bar visibility. onCreate must run before onCreateView, because its first run
 * sets needResetPage, which initViews uses once to open page 0.
 */
package com.drasatro.plw.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActCircleChannelEdit;
import com.drasatro.plw.act.ActComment;
import com.drasatro.plw.act.ActPostLaomuji;
import com.drasatro.plw.act.ActPostMianshen;
import com.drasatro.plw.act.ActPostTugui;
import com.drasatro.plw.act.ActPostTuzhi;
import com.drasatro.plw.act.ActWebView;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.GroupInfo;
import com.drasatro.lottery.bean.HitTypeLabel;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.LabelInfo;
import com.drasatro.lottery.bean.LotteryConfig;
import com.drasatro.plw.bean.post.PostPurchaseHelper;
import com.drasatro.plw.biz.AppConfig;
import com.drasatro.plw.biz.AppPrefs;
import com.drasatro.plw.biz.OnlineConfig;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CircleChannelTabLayout;
import com.drasatro.plw.component.FixedViewPager;
import com.drasatro.plw.component.share.PeriodPickerDialog;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.event.BooleanEvent;
import com.drasatro.plw.fragment.CaiyouquanChannel.ChannelBaseFragment;
import com.drasatro.plw.fragment.CaiyouquanChannel.ChannelGuanzhuFragment;
import com.drasatro.plw.fragment.CaiyouquanChannel.ChannelLaomujiFragment;
import com.drasatro.plw.fragment.CaiyouquanChannel.ChannelOtherFragment;
import com.drasatro.plw.fragment.CaiyouquanChannel.ChannelTouTiaoFragment;
import com.drasatro.plw.fragment.CaiyouquanChannel.ChannelYuceFragment;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragCaiyouquanV3 extends Fragment {

   /**
    * Inflated once and kept. onCreateView reuses it while it is non-null, and onDestroyView clears
    * it so the next onCreateView inflates again and reruns initViews.
    */
   private View rootView;

   private static final int DEFAULT_REQUEST_CODE = 0;

   private static final int DEFAULT_TAB_INDEX = 1;

   private static final int DEFAULT_PAGE_SIZE = 2;

   /**
    * The issue the header currently shows. It is set by updateIssues, selectIssue and the period
    * picker callback, and it is sent to the visible channel fragment when it changes.
    */
   public String currentIssue;//期号

   /**
    * Entries from the last GroupInfo that had a non-empty list; null until updateIssues first
    * succeeds. Its first entry's desc titles the post dialog.
    */
   private ArrayList<LabelInfo> issueList;

   private LabelInfo currentIssueInfo;

   private View updateLayout;
   private TextView updateTip;

   private View actionLayout;
   private CircleChannelTabLayout tabLayout;

   FragmentManager fragmentManager;
   private FixedViewPager viewPager;

   /**
    * Created in onCreate only while null, and set to null in onDestroyView.
    */
   private MessageHandler messageHandler;

   ChannelPagerAdapter pagerAdapter;

   /**
    * Each ChannelPagerAdapter takes the current value and then increments it. Its ids therefore
    * differ from those of every earlier adapter, so FragmentPagerAdapter, which tags fragments by
    * item id, does not reattach fragments made for an older adapter.
    */
   private int adapterGeneration = 0;

   private final int tabTypePost = 0;

   private TextView menuTitle, menuDesc;

   /**
    * Request codes for startActivityForResult. Only requestChannelEdit and requestMianshen are
    * tested in onActivityResult.
    */
   private int requestComment = 1;//评论请求
   private int requestOther = 2;//其他
   private int requestMianshen = 3;//免审发帖
   private int requestChannelEdit = 4;//频道设置

   ImageLoader headCache, appCache, adCache;

   ImageView postButton;

   private static final long REFRESH_INTERVAL_MS = 1800000L;


   /**
    * Set by onCreate on its first handler creation. initViews consumes it to move the pager to
    * page 0 and then clears it.
    */
   boolean needResetPage = false;


   /**
    * statusText of the last non-empty GroupInfo; isCurrentIssue compares against it.
    */
   private String latestIssue;// 最新期号

   /**
    * Login and VIP state captured in initViews. checkLoginChange compares the current state
    * against them and refreshes them on each call.
    */
   private boolean lastLogin;
   private boolean lastVip;

   /**
    * The last visibility posted on EventBus, so updateBarVisibility posts only when the state
    * actually flips.
    */
   boolean barHidden = false;

   /**
    * Saved by onCreateView; showPostTypeDialog inflates with it, so that dialog can only be shown
    * after the view has been created.
    */
   private LayoutInflater layoutInflater = null;

   public FragCaiyouquanV3() {

   }

   /**
    * Reads the channel code stored in the custom view tag of the tab at the pager's current
    * position. This relies on tab order matching page order. It returns 0 when the index is out of
    * range or the tab has no custom view.
    */
   private int getSelectedChannelId() {
      int index = viewPager.getCurrentItem();
      if (index < 0 || index >= tabLayout.getTabCount()) {
         return 0;
      }
      TabLayout.Tab tab = tabLayout.getTabAt(index);
      if (tab == null || tab.getCustomView() == null) {
         return 0;
      }
      return (int) tab.getCustomView().getTag(R.id.tag_data_first);
   }

   /**
    * Opens the comment screen only when the fragment is attached, the item has a user and the item
    * is marked selected. The item travels as JSON under "postinfo".
    */
   private void openComment(IssueInfo item) {
      if (getActivity() != null) {
         if (item != null && item.userBean != null) {
            if (item.selected) {
               // 点击评论
               Bundle bundle = new Bundle();
               Intent mIntent = new Intent();
               mIntent.setClass(getActivity(), ActComment.class);
               bundle.putString("backDesc", getString(R.string.caiyouquan));
               bundle.putString("postinfo", item.toJson());
               mIntent.putExtras(bundle);
               startActivityForResult(mIntent, requestComment);
            }
         }
      }
   }

   /**
    * Shared by the post button and the right menu button. With a first issue whose desc is "123",
    * the dialog title becomes "第123期"; with no issues loaded it is empty.
    */
   private final View.OnClickListener postClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         if (issueList != null && issueList.size() > 0) {
            String desc = issueList.get(0).desc;
            desc = "第" + desc + "期";
            showPostTypeDialog(desc);
         } else {
            showPostTypeDialog("");
         }
      }
   };

   /**
    * Takes the login/VIP snapshot, clears purchase state, builds the channel list, then wires the
    * pager, tabs and every header listener. It runs once per inflated root view.
    */
   private void initViews(@NonNull View parentView) {
      lastLogin = UserManager.isLoggedIn();
      lastVip = UserManager.isTimedVipValid();
      PostPurchaseHelper.clearPurchased();
      postButton = parentView.findViewById(R.id.btn_post);
      postButton.setOnClickListener(postClickListener);
      menuDesc = parentView.findViewById(R.id.menu_desc);
      menuTitle = parentView.findViewById(R.id.menu_title);
      actionLayout = parentView.findViewById(R.id.layout_action);
      tabLayout = parentView.findViewById(R.id.tab_layout);
      fragmentManager = getChildFragmentManager();
      viewPager = parentView.findViewById(R.id.viewPager);
      viewPager.setOffscreenPageLimit(1);

      int[] channels;
      // For example, "-1;-3;5" yields [-1, -3, 5]. An empty or unparseable segment leaves 0 in its
      // slot, and that 0 then goes through fromCode like any other code.
      String channelSetting = AppPrefs.getCircleChannelSetting();
      if (StringUtils.isNullOrTrimmedEmpty(channelSetting)) {
         channels = LotteryConfig.STATUS_CODES;
      } else {
         String[] strs = channelSetting.split(";");
         channels = new int[strs.length];
         for (int i = 0, len = strs.length; i < len; i++) {
            if (!StringUtils.isEmpty(strs[i])) {
               try {
                  channels[i] = Integer.parseInt(strs[i]);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }
      }
      List<HitTypeLabel> items = new ArrayList<>();
      // fromCode may return null; those codes are dropped, so items can be shorter than channels.
      for (int code : channels) {
         HitTypeLabel info = HitTypeLabel.fromCode(getContext(), code);
         if (info != null) {
            items.add(info);
         }
      }
      // Parallel arrays in page order: the tab layout pairs label i with code i and uses the code
      // to tag each tab.
      String[] itemLabels = new String[items.size()];
      int[] codes = new int[items.size()];
      for (int i = 0, len = itemLabels.length; i < len; i++) {
         HitTypeLabel info = items.get(i);
         itemLabels[i] = info.getName();
         codes[i] = info.getCode();
      }

      // 设置频道管理
      actionLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Because && binds tighter than ||, the click is handled when no earlier click time is
            // stored, or when more than 800 ms have passed and the fragment is attached. Clicks
            // within 800 ms of the last handled one are ignored.
            Long t = (Long) v.getTag(R.id.tag_data_last_time);
            if (t == null || System.currentTimeMillis() - t > 800 && getActivity() != null) {
               v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

               Intent intent = new Intent();
               intent.setClass(getContext(), ActCircleChannelEdit.class);
               // Passes the visible channel's code so the editor can preselect it. The editor may
               // return a different "selected" code, which onActivityResult reads.
               intent.putExtra("selected", getSelectedChannelId());
               startActivityForResult(intent, requestChannelEdit);
            }
         }
      });

      // 头部选择期号
      parentView.findViewById(R.id.lotteryPart).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            PeriodPickerDialog dialog = PeriodPickerDialog.create(getContext(), issueList, currentIssue);
            dialog.setCallback(new ResultCallback<LabelInfo>() {
               @Override
               public void onResult(LabelInfo result) {
                  try {
                     // selectIssue updates the header only if result.name exists in issueList. The
                     // two assignments after it apply in either case.
                     selectIssue(result.name);
                     currentIssue = result.name;
                     currentIssueInfo = result;
                     int index = viewPager.getCurrentItem();
                     // Only the fragment at the current page is notified, and only when its issue
                     // differs. findFragment returns null for a page not yet instantiated, and
                     // then nothing is sent.
                     Fragment fragment = pagerAdapter.findFragment(index);
                     if (fragment instanceof ChannelBaseFragment) {
                        ChannelBaseFragment baseFragment = (ChannelBaseFragment)fragment;
                        if (!result.name.equals(baseFragment.issue)) {
                           baseFragment.sendMessageToUi(currentIssue);
                        }
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            });
            dialog.show();
         }
      });

      pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), items);
      if (viewPager != null) {
         viewPager.setAdapter(pagerAdapter);
      }
      // codes[0] makes the first channel's tab the initially selected one.
      tabLayout.setupWithPagerAndTitles(viewPager, itemLabels, codes, codes[0]);
      tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
         @Override
         public void onTabSelected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView == null) {
               return;
            }
            int id = (int) customView.getTag(R.id.tag_data_first);
            // A visible badge on the newly selected tab triggers a refresh of the pager's primary
            // fragment through an empty UI message.
            if (tabLayout.hasBadge(id)) {
               // 有角标时，选中即刷新当前频道
               Fragment fragment = pagerAdapter.getPrimaryFragment();
               if (fragment instanceof ChannelBaseFragment) {
                  ChannelBaseFragment baseFragment = (ChannelBaseFragment) fragment;
                  baseFragment.sendEmptyUiMessage();
               }
            }
         }

         @Override
         public void onTabUnselected(TabLayout.Tab tab) {

         }

         @Override
         public void onTabReselected(TabLayout.Tab tab) {

         }
      });
      // Created only once per fragment instance, so they survive a re-inflated view.
      if (headCache == null) {
         headCache = new ImageLoader(getActivity(), AppConstants.CacheType.HEAD_CACHE);
      }
      if (appCache == null) {
         appCache = new ImageLoader(getActivity(), AppConstants.CacheType.APP_CACHE);
      }
      if (adCache == null) {
         adCache = new ImageLoader(getActivity(), AppConstants.CacheType.AD_CACHE);
      }
      final View btnMenuRight = parentView.findViewById(R.id.btnMenuRight);
      btnMenuRight.setOnClickListener(postClickListener);
      parentView.findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // 规则说明
            openRules();
         }
      });
      updateLayout = parentView.findViewById(R.id.layout_update);
      updateTip = parentView.findViewById(R.id.tv_update_tip);
      // Tapping the update banner hides it at once and refreshes the primary channel page.
      updateLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // 去刷新
            updateLayout.setVisibility(View.GONE);
            Fragment fragment = pagerAdapter.getPrimaryFragment();
            if (fragment instanceof ChannelBaseFragment) {
               ChannelBaseFragment baseFragment = (ChannelBaseFragment) fragment;
               baseFragment.sendEmptyUiMessage();
            }
         }
      });
      // Only the first initViews after onCreate created the handler resets to page 0.
      if (needResetPage) {
         if (viewPager != null) {
            viewPager.setCurrentItem(0);
         }
      }
      needResetPage = false;
   }

   /**
    * Rebuilds the adapter for the same channel list and position. The new adapter has a new
    * generation and an empty cache, so every page is created afresh instead of reattached. The tab
    * for the same index is reselected and the page is restored without animation.
    */
   private void rebuildAdapter() {
      if (pagerAdapter != null && viewPager != null) {
         final int index = viewPager.getCurrentItem();
         List<HitTypeLabel> items = pagerAdapter.items;
         pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), items);
         viewPager.setAdapter(pagerAdapter);
         String[] itemLabels = new String[items.size()];
         int[] codes = new int[items.size()];
         for (int i = 0, len = itemLabels.length; i < len; i++) {
            HitTypeLabel info = items.get(i);
            itemLabels[i] = info.getName();
            codes[i] = info.getCode();
         }
         tabLayout.setupWithPagerAndTitles(viewPager, itemLabels, codes, codes[index]);
         viewPager.setCurrentItem(index, false);
      }
   }

   /**
    * Rebuilds only on gaining access: logged out then logged in, or logged in without VIP then
    * VIP. Logging out or losing VIP leaves the pages as they are. Because of the else-if, a user
    * who logs in and gains VIP at once counts as a login change.
    */
   private void checkLoginChange() {
      boolean thisLogin = UserManager.isLoggedIn();
      boolean thisVip = UserManager.isTimedVipValid();
      boolean need = false;
      if (!lastLogin) {
         // 上次没登陆，这次登陆成功了
         need = thisLogin;
      } else if (!lastVip) {
         // 上次不是vip，这次是了
         need = thisVip;
      }
      if (need) {
         rebuildAdapter();
      }
      lastLogin = thisLogin;
      lastVip = thisVip;
   }


   // 跳转到免审发帖页
   private void startMianshenPost(String desc) {
      // The result returns under requestMianshen; "from" is passed as the fixed value 160.
      Intent intent = new Intent();
      intent.setClass(getActivity(), ActPostMianshen.class);
      intent.putExtra("title", desc);
      intent.putExtra("from", 160);
      startActivityForResult(intent, requestMianshen);
   }

   /**
    * The Laomuji, Tugui and Tuzhi post screens start without a result and receive only the issue
    * title.
    */
   private void startLaomujiPost(String desc) {
      Intent intent = new Intent();
      intent.setClass(getActivity(), ActPostLaomuji.class);
      intent.putExtra("title", desc);
      startActivity(intent);
   }

   private void startTuguiPost(String desc) {
      Intent intent = new Intent();
      intent.setClass(getActivity(), ActPostTugui.class);
      intent.putExtra("title", desc);
      startActivity(intent);
   }

   private void startTuzhiPost(String desc) {
      Intent intent = new Intent();
      intent.setClass(getActivity(), ActPostTuzhi.class);
      intent.putExtra("title", desc);
      startActivity(intent);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode == this.requestChannelEdit) {
         // 设置频道返回
         String settings = AppPrefs.getCircleChannelSetting();
         if (!StringUtils.isEmpty(settings)) {
            String[] texts = settings.split(";");
            // A rebuild is needed when the count differs, or when any tab's code differs from the
            // saved text at the same position. For example, a saved "-1;-3" against tabs -1,-2
            // differs at index 1. Tabs without a custom view are skipped in the comparison.
            boolean need = texts.length != tabLayout.getTabCount();
            if (!need) {
               // 数量一样，继续检查内容是否变了
               for (int i = 0, len = tabLayout.getTabCount(); i < len; i++) {
                  TabLayout.Tab tab = tabLayout.getTabAt(i);
                  if (tab == null || tab.getCustomView() == null) {
                     continue;
                  }
                  int code = (int) tab.getCustomView().getTag(R.id.tag_data_first);
                  if (!texts[i].equals(String.valueOf(code))) {
                     // 频道变了
                     need = true;
                     break;
                  }
               }
            }
            int mine = getSelectedChannelId();
            // Takes the editor's choice only on RESULT_OK with data; otherwise, or when the extra
            // is absent, it keeps the visible channel's code.
            int selected = (resultCode == Activity.RESULT_OK && data != null) ? data.getIntExtra("selected", mine) : mine;
            if (need) {
               // Unparseable or unmapped codes are skipped, so types may hold fewer entries than
               // texts.
               List<HitTypeLabel> types = new ArrayList<>();
               for (String text : texts) {
                  try {
                     int code = Integer.parseInt(text);
                     HitTypeLabel info = HitTypeLabel.fromCode(getContext(), code);
                     if (info != null) {
                        types.add(info);
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
               // A new adapter takes a new generation, so pages for the new list are never matched
               // to fragments of the old list.
               pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), types);
               if (viewPager != null) {
                  viewPager.setAdapter(pagerAdapter);
               }
               // Falls back to page 0 when the selected channel is no longer in the list.
               int index = 0;
               for (int i = 0, len = types.size(); i < len; i++) {
                  HitTypeLabel item = types.get(i);
                  if (item != null && item.getCode() == selected) {
                     index = i;
                     break;
                  }
               }
               String[] itemLabels = new String[types.size()];
               int[] codes = new int[types.size()];
               for (int i = 0, len = itemLabels.length; i < len; i++) {
                  HitTypeLabel info = types.get(i);
                  itemLabels[i] = info.getName();
                  codes[i] = info.getCode();
               }
               tabLayout.setupWithPagerAndTitles(viewPager, itemLabels, codes, codes[index]);
               viewPager.setCurrentItem(index, false);
            } else if (selected != mine) {
               // 频道数量没有变化，但是选中的变了
               for (int i = 0, len = tabLayout.getTabCount(); i < len; i++) {
                  TabLayout.Tab tab = tabLayout.getTabAt(i);
                  if (tab == null || tab.getCustomView() == null) {
                     continue;
                  }
                  int code = (int) tab.getCustomView().getTag(R.id.tag_data_first);
                  if (code == selected) {
                     viewPager.setCurrentItem(i, false);
                     break;
                  }
               }
            }
         }
      } else if (resultCode == Activity.RESULT_OK) {
         if (requestCode == requestMianshen) {
            Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
            if (fragment instanceof ChannelYuceFragment) {
            } else if (fragment instanceof ChannelOtherFragment) {
            }
         }
      }
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      rootView = null;
      messageHandler = null;
   }

   /**
    * True while the badge for that channel code is visible.
    */
   public final boolean isChannelChecked(int code) {
      return tabLayout.hasBadge(code);
   }

   /**
    * True only for a non-blank status equal to latestIssue, and so false before any issues have
    * loaded.
    */
   public final boolean isCurrentIssue(String status) {
      return !StringUtils.isNullOrTrimmedEmpty(status) && status.equals(latestIssue);
   }

   /**
    * Always jumps to position 1. The reload only happens when the fragment cached there is a
    * ChannelYuceFragment that is added, so with a reordered channel list the page still changes
    * but nothing reloads.
    */
   public final void switchToYuce() {
      int index = 1;
      viewPager.setCurrentItem(index, false);
      Fragment fragment = pagerAdapter.findFragment(index);
      if (fragment instanceof ChannelYuceFragment) {
         ChannelYuceFragment yuceFragment = (ChannelYuceFragment) fragment;
         if (yuceFragment.isAdded()) {
            yuceFragment.reloadIfLoaded();
         }
      }
   }

   public final LabelInfo getCurrentIssueInfo() {
      return currentIssueInfo;
   }

   /**
    * Ignores null or empty input and returns false. The header is reset to the latest issue on the
    * first load, when currentIssue is blank, or when currentIssue equals "1700"; otherwise the
    * user's chosen issue is kept and only the list is replaced. It returns true only when the
    * header was reset.
    */
   public boolean updateIssues(GroupInfo groupIssues) {
      boolean updateFrag = false;
      if (groupIssues != null && groupIssues.entries != null && groupIssues.entries.size() > 0) {
         latestIssue = groupIssues.statusText;
         if (issueList == null || "1700".equals(currentIssue) || StringUtils.isNullOrTrimmedEmpty(currentIssue)) {
            currentIssue = groupIssues.statusText;
            // This title is a fallback used when no entry matches statusText; in that case
            // menuDesc and currentIssueInfo keep their old values.
            menuTitle.setText("第" + groupIssues.statusText + "期");
            for (LabelInfo info : groupIssues.entries) {
               if (groupIssues.statusText.equals(info.name)) {
                  // 当前期数时，显示当前期数信息
                  menuDesc.setText(info.value);
                  // A matching entry overrides the title with its desc and supplies the
                  // description line and currentIssueInfo.
                  menuTitle.setText("第" + info.desc + "期");
                  currentIssueInfo = info;
                  break;
               }
            }
            updateFrag = true;
         }
         issueList = groupIssues.entries;
      }
      return updateFrag;
   }

   /**
    * Runs postClickListener as if tapped; it does nothing until initViews has found the button.
    */
   public final void clickPostButton() {
      if (postButton != null) {
         postButton.performClick();
      }
   }

   @Override
   public void onPause() {
      // Any exception from the hide hook is printed and swallowed, so super.onPause still runs.
      try {
         ActivityHelper.onFragmentHide(this, "彩友圈-FragCaiyouquan");
      } catch (Exception e) {
         e.printStackTrace();
      }
      super.onPause();
   }

   /**
    * Calls onFilterRequested on the visible channel, but only if it is cached and currently added.
    */
   public final void refreshCurrentChannel() {
      final int index = viewPager.getCurrentItem();
      Fragment fragment = pagerAdapter.findFragment(index);
      if (fragment instanceof ChannelBaseFragment) {
         ChannelBaseFragment channelFragment = (ChannelBaseFragment) fragment;
         if (channelFragment.isAdded()) {
            channelFragment.onFilterRequested();
         }
      }
   }

   /**
    * Ignores an empty status, "0", or a missing list. A status not found in issueList leaves all
    * state unchanged. The view null checks let this run before the views exist.
    */
   public void selectIssue(String status) {
      if (!TextUtils.isEmpty(status) && !"0".equals(status) && issueList != null) {
         for (LabelInfo info : issueList) {
            if (status.equals(info.name)) {
               if (menuTitle != null) {
                  menuTitle.setText("第" + info.desc + "期");
               }
               if (menuDesc != null) {
                  menuDesc.setText(info.value);
               }
               currentIssueInfo = info;
               currentIssue = status;
               break;
            }
         }
      }
   }

   /**
    * Sets the badge for the code. The update banner shows only on an off-to-on change with noTip
    * false; a badge that is already on shows nothing.
    */
   public void updateTabState(int code, boolean checked, boolean noTip) {
      boolean oldChecked = tabLayout.hasBadge(code);
      tabLayout.setBadgeVisible(code, checked);
      if (checked && !oldChecked) {
         if (!noTip) {
            showUpdateTip();
         }
      }
   }

   @SuppressLint("NotifyDataSetChanged")
   @Override
   public void onResume() {
      super.onResume();
      try {
         ActivityHelper.onFragmentShow(this, "彩友圈-FragCaiyouquan");
         // The secure flag is set when the online config value equals "0", and cleared for any
         // other value, including null.
         if (("0").equals(OnlineConfig.getScreenShotCyq())) {
            ActivityHelper.setSecureFlag(getActivity(), true);
         } else {
            ActivityHelper.setSecureFlag(getActivity(), false);
         }
         AppConfig.loadConfig();
         int openParam = AppPrefs.getOpenParamCaiyouquan();
         // A positive open parameter is consumed by resetting it to 0, then the pager moves to
         // page 0.
         if (openParam > 0) {
            AppPrefs.setOpenParamCaiyouquan(0);
            if (viewPager != null) {
               int pageType = 0;
               if (viewPager.getCurrentItem() != pageType) {
                  viewPager.setCurrentItem(pageType);
               }
            }
         }
         checkLoginChange();
      } catch (Exception ignore) {
         ignore.printStackTrace();
      }
   }

   /**
    * Held in fields so removeCallbacks can cancel a pending hide before a new one is posted.
    */
   private final Runnable hideUpdateRunnable = new Runnable() {
      @Override
      public void run() {
         updateLayout.setVisibility(View.GONE);
      }
   };

   private final Runnable hideTipRunnable = new Runnable() {
      @Override
      public void run() {
         updateTip.setVisibility(View.GONE);
      }
   };

   /**
    * Moving up (pos below last) shows the bar if hidden. Otherwise the bar hides only when pos
    * exceeds last by more than 1: with last 3, pos 4 keeps it shown and pos 5 hides it.
    */
   public final void updateBarVisibility(int pos, int last, int range) {
      if (pos < last) {// 上升
         if (barHidden) {
            barHidden = false;
            EventBus.getDefault().post(new BooleanEvent(barHidden));
         }
      } else {// 下降
         if (!barHidden) {
            if (pos > last + 1) {
               barHidden = true;
               EventBus.getDefault().post(new BooleanEvent(barHidden));
            }
         }
      }
   }

   /**
    * Each of the four post-type entries applies the same guard chain: a 1000 ms debounce via the
    * view tag, a login check, and the agreement checkbox, which must be ticked or a toast appears.
    * Only then does it open its screen with desc as the title and dismiss the dialog.
    */
   public void showPostTypeDialog(final String desc) {
      View parentView = layoutInflater.inflate(R.layout.actposttypeselect, null);
      final CheckBox checkBox;
      final AlertDialog dlg = new AlertDialog.Builder(getContext()).create();
      dlg.setCanceledOnTouchOutside(true);
      ((TextView) parentView.findViewById(R.id.issue)).setText(desc);
      checkBox = parentView.findViewById(R.id.checkbox);
      parentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dlg.dismiss();
         }
      });
      parentView.findViewById(R.id.tag_laomuji).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Long t = (Long) v.getTag(R.id.tag_data_last_time);
            if (t != null && System.currentTimeMillis() - t <= 1000) {
               return;
            }
            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            // 登陆检查
            if (UserManager.checkLoginOrRedirect(getActivity(), 0)) {
               dlg.dismiss();
               return;
            }
            if (!checkBox.isChecked()) {
               ToastUtils.showToast(getActivity(), R.string.str_post_type_not_agree_tips);
            } else {
               startLaomujiPost(desc);
               dlg.dismiss();
            }
         }
      });

      parentView.findViewById(R.id.tag_mianshen).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Long t = (Long) v.getTag(R.id.tag_data_last_time);
            if (t != null && System.currentTimeMillis() - t <= 1000) {
               return;
            }
            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            // 登陆检查
            if (UserManager.checkLoginOrRedirect(getActivity(), 0)) {
               dlg.dismiss();
               return;
            }
            if (!checkBox.isChecked()) {
               ToastUtils.showToast(getActivity(), R.string.str_post_type_not_agree_tips);
            } else {
               startMianshenPost(desc);
               dlg.dismiss();
            }
         }
      });

      parentView.findViewById(R.id.tag_tuzhi).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Long t = (Long) v.getTag(R.id.tag_data_last_time);
            if (t != null && System.currentTimeMillis() - t <= 1000) {
               return;
            }
            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            // 登陆检查
            if (UserManager.checkLoginOrRedirect(getActivity(), 0)) {
               dlg.dismiss();
               return;
            }
            if (!checkBox.isChecked()) {
               ToastUtils.showToast(getActivity(), R.string.str_post_type_not_agree_tips);
            } else {
               // 点击进入下一页面
               startTuzhiPost(desc);
               dlg.dismiss();
            }
         }
      });

      parentView.findViewById(R.id.tag_tugui).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Long t = (Long) v.getTag(R.id.tag_data_last_time);
            if (t != null && System.currentTimeMillis() - t <= 1000) {
               return;
            }
            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            // 登陆检查
            if (UserManager.checkLoginOrRedirect(getActivity(), 0)) {
               dlg.dismiss();
               return;
            }
            if (!checkBox.isChecked()) {
               ToastUtils.showToast(getActivity(), R.string.str_post_type_not_agree_tips);
            } else {
               // 点击进入下一页面
               startTuguiPost(desc);
               dlg.dismiss();
            }
         }
      });
      parentView.findViewById(R.id.tv_fatieguifan).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Long t = (Long) v.getTag(R.id.tag_data_last_time);
            if (t != null && System.currentTimeMillis() - t <= 1000) {
               return;
            }
            v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActWebView.class);
            String uri = getString(R.string.url_v2_caiyouquan_guifan);
            // The user id is appended as the upk query parameter of the posting-rules page.
            uri += "?upk=" + UserManager.getUserId();
            intent.putExtra("url", uri);
            intent.putExtra("title", getString(R.string.str_post_protol));
            startActivity(intent);
         }
      });

      // The window is adjusted after show(). It gets full width, bottom gravity, the inflated
      // layout as its content and a transparent background.
      dlg.show();
      Window window = dlg.getWindow();
      WindowManager.LayoutParams params = window.getAttributes();
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      window.setAttributes(params);
      window.setGravity(Gravity.BOTTOM);
      window.setContentView(parentView);
      window.setBackgroundDrawableResource(android.R.color.transparent);
   }


   // -------------------------------------------------------------------
   private static final long ANIMATION_DURATION = 220;

   /**
    * Starts the banner 50 dp above its resting place, slides it down over 220 ms, then hides it
    * 2000 ms after the slide ends. A repeat call cancels the pending hide, so the banner stays 2 s
    * after the latest call.
    */
   public final void showUpdateTip() {
      updateLayout.setTranslationY(-ScreenUtils.dpToPx(50.0F));
      updateLayout.setVisibility(View.VISIBLE);
      updateLayout.clearAnimation();
      updateLayout.removeCallbacks(hideUpdateRunnable);
      final int delay = 2000;// 显示的时常
      updateLayout.animate().translationY(0).setDuration(ANIMATION_DURATION)
            .setListener(new AnimatorListenerAdapter() {
               @Override
               public void onAnimationEnd(Animator animator) {
                  super.onAnimationEnd(animator);
                  updateLayout.removeCallbacks(hideUpdateRunnable);
                  updateLayout.postDelayed(hideUpdateRunnable, delay);
               }
            }).start();

   }

   /**
    * Shown only for the latest issue; for example, desc "X" displays "X已更新", with the same
    * slide-in and 2 s auto-hide as showUpdateTip.
    */
   public final void showUpdateMessage(String desc, String issueStatus) {
      if (!isCurrentIssue(issueStatus)) {
         return;
      }
      desc += "已更新";
      updateTip.setText(desc);
      updateTip.setTranslationY(-ScreenUtils.dpToPx(50.0F));
      updateTip.setVisibility(View.VISIBLE);
      updateTip.clearAnimation();
      updateTip.removeCallbacks(hideTipRunnable);
      final int delay = 2000;// 显示的时常
      updateTip.animate().translationY(0).setDuration(ANIMATION_DURATION)
            .setListener(new AnimatorListenerAdapter() {
               @Override
               public void onAnimationEnd(Animator animator) {
                  super.onAnimationEnd(animator);
                  updateTip.removeCallbacks(hideTipRunnable);
                  updateTip.postDelayed(hideTipRunnable, delay);
               }
            }).start();
   }


   // -------------------------------------------------------------------

   protected void openRules() {
      // Opens the rules page in the web view, with the user id appended as upk.
      Intent intent = new Intent();
      intent.setClass(getActivity(), ActWebView.class);
      String quanshuouming = getString(R.string.url_v2_caiyouquan_shuoming);
      quanshuouming += "?upk=" + UserManager.getUserId();
      intent.putExtra("url", quanshuouming);
      intent.putExtra("title", getString(R.string.str_caiyouquan_shuoming));
      startActivity(intent);
   }//规则说明


   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The handler is created only if none exists, and only that first creation marks the page
      // for resetting to 0.
      super.onCreate(savedInstanceState);
      if (messageHandler == null) {
         messageHandler = new MessageHandler(this);
         needResetPage = true;
      }
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.layoutInflater = inflater;
      if (rootView == null) {
         rootView = inflater.inflate(R.layout.frag_caiyouquan_v3, container, false);
         BarUtils.adjustViewForStatusBar(getContext(), rootView);
         initViews(rootView);
      } else {
         ViewGroup parent = (ViewGroup) rootView.getParent();
         if (parent != null) {
            parent.removeAllViews();
         }
      }
      return rootView;
   }

   /**
    * Holds the fragment weakly so queued messages don't keep it alive, and drops a message if the
    * fragment has been collected.
    */
   private static class MessageHandler extends Handler {
      WeakReference<FragCaiyouquanV3> fragmentRef;

      MessageHandler(FragCaiyouquanV3 fragment) {
         fragmentRef = new WeakReference<>(fragment);
      }

      @Override
      public void handleMessage(Message msg) {
         FragCaiyouquanV3 fragment = fragmentRef.get();
         if (fragment == null) {
            return;
         }
         switch (msg.what) {
            // obj must be a String; it is shown as a toast.
            case 34:
               if (msg.obj != null) {
                  ToastUtils.showToast(fragment.getActivity(), (String)msg.obj);
               }
               break;
            // arg1 is a channel code and obj a Boolean; the badge for that code is shown or hidden
            // to match it.
            case 72:
               if (msg.obj != null) {
                  fragment.tabLayout.setBadgeVisible(msg.arg1, (Boolean)msg.obj);
                  break;
               }
            default:
               break;
         }
      }
   }


   /**
    * Maps each channel label to a page fragment. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only
    * the current page reach the resumed state.
    */
   public class ChannelPagerAdapter extends FragmentPagerAdapter {

      private final List<HitTypeLabel> items;
      /**
       * Keyed by channel code, not position; findFragment maps a position to its code through
       * items.
       */
      private HashMap<Integer, Fragment> fragmentCache;
      /**
       * Set by setPrimaryItem, so it stays null until the pager first settles on a page.
       */
      private Fragment primaryFragment;
      private final long generation;


      public ChannelPagerAdapter(@NonNull FragmentManager fm, List<HitTypeLabel> labels) {
         super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
         items = labels;
         fragmentCache = new HashMap<>();
         generation = adapterGeneration++;
      }

      @Override
      public int getCount() {
         return items != null ? items.size() : 0;
      }

      @Override
      public long getItemId(int position) {
         // Places the generation in the high 32 bits and the code in the low 32. The mask stops a
         // negative code from sign-extending over the generation: generation 1 with code -1 gives
         // 0x1FFFFFFFF, or 8589934591.
         return (generation << 32) | (items.get(position).getCode() & 0xFFFFFFFFL);
      }

      @NonNull
      @Override
      public Object instantiateItem(@NonNull ViewGroup container, int position) {
         // FragmentPagerAdapter can return an existing fragment found by its tag instead of
         // calling getItem. Caching here records the fragment the pager actually shows.
         Object object = super.instantiateItem(container, position);
         if (object instanceof Fragment) {
            fragmentCache.put(items.get(position).getCode(), (Fragment) object);
         }
         return object;
      }

      @Override
      public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
         primaryFragment = (Fragment)object;
         super.setPrimaryItem(container, position, object);
      }

      @NonNull
      @Override
      public Fragment getItem(int position) {
         // An out-of-range position yields a blank Fragment instead of throwing.
         if (position < 0 || items == null || position >= items.size()) {
            return new Fragment();
         }
         HitTypeLabel item = items.get(position);
         // A cached fragment is reused only while added; otherwise a new one is built and replaces
         // it in the cache.
         if (fragmentCache.containsKey(item.getCode())) {
            Fragment fragment = fragmentCache.get(item.getCode());
            if (fragment.isAdded()) {
               return fragment;
            }
         }
         ChannelBaseFragment fragment;
         // Codes -1 to -4 each map to a dedicated channel class, and every other code maps to
         // ChannelOtherFragment.
         if (item.getCode() == -1) {
            fragment = ChannelTouTiaoFragment.newInstance(FragCaiyouquanV3.this, item);
         } else if (item.getCode() == -2) {
            fragment = ChannelGuanzhuFragment.newInstance(FragCaiyouquanV3.this, item);
         } else if (item.getCode() == -3) {
            fragment = ChannelYuceFragment.newInstance(FragCaiyouquanV3.this, item);
         } else if (item.getCode() == -4) {
            fragment = ChannelLaomujiFragment.newInstance(FragCaiyouquanV3.this, item);
         } else {
            fragment = ChannelOtherFragment.newInstance(FragCaiyouquanV3.this, item);
         }
         fragmentCache.put(item.getCode(), fragment);
         return fragment;
      }

      public final Fragment getPrimaryFragment() {
         return primaryFragment;
      }

      /**
       * Returns null when the page at that position has not been instantiated yet. The position
       * must be within items.
       */
      private Fragment findFragment(int position) {
         return fragmentCache.get(items.get(position).getCode());
      }
   }

}

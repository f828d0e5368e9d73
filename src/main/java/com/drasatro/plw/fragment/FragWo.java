/*
 * Binds the me-tab layout once in onCreateView and wires the user header and each entry row to the
 * activity it opens. It then repaints the header and the unread badges through onShown whenever
 * the fragment becomes visible. Visibility is caught from two sides: onResume while not hidden,
 * and onHiddenChanged while resumed. That way both an activity resume and a show after a hide
 * refresh the data. The shown state is read from UserManager on every refresh; the fragment keeps
 * only its view references and a lazily built image loader.
 */
package com.drasatro.plw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.UserBean;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActAsset;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.act.ActMyCollection;
import com.drasatro.plw.act.ActMyMsg;
import com.drasatro.plw.act.ActSetting;
import com.drasatro.plw.act.ActShouyi;
import com.drasatro.plw.act.ActSystemMsg;
import com.drasatro.plw.act.ActUserInfo;
import com.drasatro.plw.act.ActVip;
import com.drasatro.plw.biz.UserManager;

/**
 * The "me" tab of the main screen (我, ActMain index 3): the current user (head, name, id, VIP
 * state and matches) or a login entry for a guest, and the entries to settings, VIP, matches
 * balance, earnings, collections, system messages and my messages with their unread counts.
 * Entries with personal data ask a guest to log in first (UserManager.checkLoginOrRedirect).
 * Everything is read again each time the tab shows, so a login or logout elsewhere is reflected.
 */
public class FragWo extends Fragment {
    /**
     * Request code passed to UserManager.checkLoginOrRedirect when a guest taps an entry that
     * needs login.
     */
    private static final int REQUEST_LOGIN = 0x3b1;

    private View rootView;
    private ImageView headImage;
    private TextView nameText;
    private TextView descText;
    private TextView vipText;
    private TextView eggText;
    private TextView systemMsgCount;
    private TextView myMsgCount;
    private ImageLoader imageLoader;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_wo, container, false);
        BarUtils.adjustViewForStatusBar(getContext(), rootView);
        headImage = rootView.findViewById(R.id.iv_head);
        nameText = rootView.findViewById(R.id.tv_name);
        descText = rootView.findViewById(R.id.tv_desc);
        vipText = rootView.findViewById(R.id.tv_vip_state);
        eggText = rootView.findViewById(R.id.tv_egg);
        systemMsgCount = rootView.findViewById(R.id.tv_system_msg_count);
        myMsgCount = rootView.findViewById(R.id.tv_my_msg_count);

        rootView.findViewById(R.id.layout_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The target is picked at click time, not at bind time, so a login made since the
                // view was built leads to the profile instead of the login screen. No request code
                // is used here.
                intent.setClass(getActivity(), UserManager.isLoggedIn() ? ActUserInfo.class : ActLogin.class);
                startActivity(intent);
            }
        });
        bindEntry(R.id.wo_setting, ActSetting.class, false);
        bindEntry(R.id.wo_vip, ActVip.class, false);
        bindEntry(R.id.wo_asset, ActAsset.class, true);
        bindEntry(R.id.wo_shouyi, ActShouyi.class, true);
        bindEntry(R.id.wo_collection, ActMyCollection.class, true);
        bindEntry(R.id.wo_system_msg, ActSystemMsg.class, true);
        bindEntry(R.id.wo_my_msg, ActMyMsg.class, true);
        return rootView;
    }

    /**
     * The login state is read at click time for every entry; entries bound with needLogin false,
     * such as settings and VIP, open for guests too.
     */
    private void bindEntry(int viewId, final Class<? extends Activity> target, final boolean needLogin) {
        rootView.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // getActivity is null once the fragment is detached, so a late click does nothing.
                if (activity == null) return;
                // A true result from checkLoginOrRedirect ends the click, so the target opens only
                // when that call returns false.
                if (needLogin && UserManager.checkLoginOrRedirect(activity, REQUEST_LOGIN)) return;
                Intent intent = new Intent();
                intent.setClass(activity, target);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is resumed along with its activity, so the refresh here runs only for
        // the visible tab, and onHiddenChanged covers the later show.
        if (!isHidden()) onShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isResumed skips a show that arrives before onResume, which then does the refresh itself.
        if (!hidden && isResumed()) onShown();
    }

    @Override
    public void onPause() {
        // Reported before super.onPause, under the same tag that onShown uses for onFragmentShow.
        ActivityHelper.onFragmentHide(this, "我-FragWo");
        super.onPause();
    }

    private void onShown() {
        ActivityHelper.onFragmentShow(this, "我-FragWo");
        showUser();
        showMessageCounts();
    }

    private void showUser() {
        // The guest branch resets every field, the head image included, so values left from a user
        // who logged out elsewhere are not shown.
        if (!UserManager.isLoggedIn()) {
            nameText.setText(R.string.wo_login_now);
            descText.setText(R.string.wo_not_login_desc);
            vipText.setVisibility(View.GONE);
            eggText.setVisibility(View.GONE);
            headImage.setImageResource(R.drawable.default_head);
            return;
        }
        UserBean user = UserManager.getCurrentUser();
        // A user without a name is shown by upk, the same value the id line uses.
        nameText.setText(TextUtils.isEmpty(user.name) ? user.upk : user.name);
        descText.setText(getString(R.string.wo_user_id, user.upk));
        vipText.setVisibility(View.VISIBLE);
        vipText.setText(UserManager.isVip() ? R.string.wo_vip_yes : R.string.wo_vip_no);
        eggText.setVisibility(View.VISIBLE);
        // An empty egg value is shown as 0 instead of a blank count.
        eggText.setText(getString(R.string.wo_egg_count, TextUtils.isEmpty(user.egg) ? "0" : user.egg));
        // Created on the first logged-in refresh and reused by every later one.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getActivity(), AppConstants.CacheType.HEAD_CACHE);
        }
        // Like the profile screen: the head image first, then the thumbnail.
        if (user.ossHead != null && !TextUtils.isEmpty(user.ossHead.url)) {
            // Both loads use default_head as the placeholder and pass the image's etag along with
            // its url.
            imageLoader.display(user.ossHead.url, headImage,
                    imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, user.ossHead.etag));
        } else if (user.ossThumb != null && !TextUtils.isEmpty(user.ossThumb.url)) {
            imageLoader.display(user.ossThumb.url, headImage,
                    imageLoader.new DisplayOptions(R.drawable.default_head, 0, 0, user.ossThumb.etag));
        } else {
            // Without either url, the default head replaces any image a previous user left in the
            // view.
            headImage.setImageResource(R.drawable.default_head);
        }
    }

    /**
     * System notices go to the system-messages entry; comments to me go to my messages, which
     * lists and clears them. A guest has no counts.
     */
    private void showMessageCounts() {
        // A guest skips getUserMsgTips, and a null result for a logged-in user also gives zero for
        // both counts.
        MessageCount mc = UserManager.isLoggedIn() ? UserManager.getUserMsgTips() : null;
        int system = mc == null ? 0 : parseCount(mc.systemCount);
        int mine = mc == null ? 0 : parseCount(mc.atMeCount);
        showCount(systemMsgCount, system);
        showCount(myMsgCount, mine);
    }

    /**
     * Turns a server count into an int: null or empty gives 0, " 7 " gives 7 after the trim, and
     * "7a" gives 0 through the caught NumberFormatException.
     */
    private static int parseCount(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Caps the badge text: 5 shows "5" and 150 shows "99+", while 0 or less hides the badge.
     */
    private static void showCount(TextView view, int count) {
        if (count > 0) {
            view.setText(count > 99 ? "99+" : String.valueOf(count));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
}

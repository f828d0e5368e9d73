/*
 * Drives one channel tab of a post feed that sits inside a FragCaiyouquanV3 parent. It asks the
 * parent for the current issue and reports scrolling, tab badges and issue changes back to it.
 * Network work (loadPostList, doPostAction and the purchase helpers) ends by posting Message codes
 * to uiHandler. The UiHandler subclass then updates the list, refresh layout, progress dialog and
 * toasts on its own thread. uiHandler, refreshListView and postAdapter are shared state that most
 * paths use without null checks, so they must be set before loads or actions run. The filter
 * dialog stores the chosen type, subTag and isDashi as view tags on its search button and passes
 * them to ActCircleFilter.
 */
package com.drasatro.plw.fragment.CaiyouquanChannel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.act.ActAsset;
import com.drasatro.plw.act.ActCircleFilter;
import com.drasatro.plw.act.ActComment;
import com.drasatro.plw.act.ActLogin;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.adapter.ChannelAdapter;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.GroupInfo;
import com.drasatro.lottery.bean.HomeData2;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.LabelInfo;
import com.drasatro.plw.bean.post.PostPurchaseHelper;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.biz.post.PostFavoriteUtils;
import com.drasatro.plw.component.ui.recycler.MRefreshListView2;
import com.drasatro.plw.fragment.FragCaiyouquanV3;

import purchase.BuyRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class ChannelBaseFragment extends Fragment {
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;
    public static final int MODE_PRIMARY = 1;
    public static final int MODE_SECONDARY = 2;
    /**
     * These codes are sent to the server as subTag. loadPostList maps 2, 3, 101 and 102 to a title
     * suffix, and the filter dialog stores 2, 3, 101 and 102 as plain tags on its subTag options.
     */
    public static final String TAG_DEFAULT = "0";
    public static final String TAG_DASHI = "1";
    public static final String TAG_GUILV = "2";
    public static final String TAG_TUZHI = "3";
    public static final String TAG_MOST_LIKED = "101";
    public static final String TAG_HOTTEST = "102";
    /**
     * Assigned by bindRefreshListView. stopRefreshAnimation, finishLoadMore, finishRefresh and
     * handler case 72 use it without a null check, so it must be bound before any load result
     * reaches uiHandler.
     */
    protected MRefreshListView2 refreshListView;
    protected String reserved; // 附加字段
    /**
     * Receives every result code posted in this class. sendRefreshMessage is the only sender that
     * checks it for null, so it must be assigned before any load, post action or purchase starts.
     */
    protected Handler uiHandler;
    /**
     * Filled in onCreate from the "id" argument, defaulting to 0. It is passed to the parent by
     * reloadNewestIfUpdated and updateTabBadge.
     */
    protected int channelId;
    /**
     * Filled in onCreate from the "name" argument, defaulting to "". It is used for the resume
     * event and showUpdateMessage.
     */
    protected String channelName;

    /**
     * Used as the filter query's issue, compared with the parent's current issue in
     * reloadNewestIfUpdated, and sent as obj by sendRefreshMessage.
     */
    public String issue; // 期号
    /**
     * Created in onCreate. Handler cases 72 and 73 overwrite its version with the returned
     * HomeData2.currentVersion each time they get data.
     */
    QueryParams queryParams;
    protected ChannelAdapter postAdapter;
    String sortType; // 排序方式
    /**
     * Rows of any type other than ChannelAdapter.TYPE_POST are ignored, and post rows still pass
     * through openComment's checks.
     */
    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (postAdapter != null) {
                int itemViewType = postAdapter.getItemViewType(position);
                // 只响应类型为1的条目
                if (ChannelAdapter.TYPE_POST == itemViewType) {
                    IssueInfo bean = postAdapter.getItem(position);
                    openComment(bean);
                }
            }
        }
    };

    /**
     * Reads the IssueInfo stored under tag_data_first on the clicked view; if no tag is there,
     * openComment receives null and does nothing.
     */
    protected View.OnClickListener itemTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IssueInfo bean = (IssueInfo)v.getTag(R.id.tag_data_first);
            openComment(bean);
        }
    };

    /**
     * All fields are strings that loadPostList copies into the request. A null or empty subTag is
     * sent as "", and isDashi "1" selects master picks.
     */
    protected static class QueryParams {
        String issue; //期号
        String version; //最新版本号
        String count;
        String type;
        String subTag; //2:规律 3:图纸 101:点赞最多 102：讨论最热
        String isDashi; //是否是大师推荐，1:大师推荐，0:其他
    }

    //防止重复提交
    private boolean isPosting = false;
    /**
     * isPosting and isChecking each guard one purchase call. Each is set before the pool task is
     * queued and cleared on the pool thread after the helper returns, so a second request while
     * one runs is dropped without a new dialog.
     */
    private boolean isChecking = false;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which is thirty minutes. The product fits in an int before it
     * is widened to long.
     */
    public static final long REFRESH_INTERVAL_MS = 30 * 60 * 1000;

    /**
     * Returns true and posts an empty what 4 only when three checks pass: the parent is a
     * FragCaiyouquanV3, the parent says issue is not current, and the parent reports this
     * channelId as checked. In every other case it returns false and posts nothing.
     */
    protected boolean reloadNewestIfUpdated() {
        Fragment fg = getParentFragment();
        if (fg instanceof FragCaiyouquanV3) {
            FragCaiyouquanV3 parent = (FragCaiyouquanV3) fg;
            if (!parent.isCurrentIssue(issue)) {
                if (parent.isChannelChecked(channelId)) {
                    sendEmptyUiMessage();
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Hands the activity, adapter and handler to PostFavoriteUtils.loadPendingPosts; any result
     * comes back through uiHandler or the adapter.
     */
    protected void refreshFavoriteState() {
        PostFavoriteUtils.loadPendingPosts(getActivity(), postAdapter, uiHandler);
    }

    /**
     * Returns the parent's currentIssue, or "" when the fragment is not hosted in a
     * FragCaiyouquanV3.
     */
    protected String getIssueText() {
        FragCaiyouquanV3 parent = getCaiyouquanFragment();
        if (parent != null) {
            return parent.currentIssue;
        }
        return "";
    }

    /**
     * Returns null unless the direct parent fragment is a FragCaiyouquanV3, which is why every
     * caller checks for null before delegating.
     */
    private FragCaiyouquanV3 getCaiyouquanFragment() {
        Fragment fg = getParentFragment();
        if (fg instanceof FragCaiyouquanV3) {
            return (FragCaiyouquanV3) fg;
        } else {
            return null;
        }
    }

    /**
     * Closes whichever header or footer animation is open; refreshListView must already be bound.
     */
    protected void stopRefreshAnimation() {
        refreshListView.getRefreshLayout().closeHeaderOrFooter();
    }

    /**
     * Called for every scroll callback from the listener set in bindRefreshListView; without a
     * parent the positions are dropped.
     */
    private void notifyScrollChanged(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        FragCaiyouquanV3 parent = getCaiyouquanFragment();
        if (parent != null) {
            parent.updateBarVisibility(firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Opens ActComment only when the activity exists, the post and its userBean are non-null, and
     * bean.selected is true. The post goes as its toJson text under "postinfo", and request code 1
     * identifies the result in onActivityResult.
     */
    protected void openComment(IssueInfo bean) {
        if (getActivity() != null && bean != null && bean.userBean != null && bean.selected) {
            Bundle bd = new Bundle();
            Intent intent = new Intent();
            intent.setClass(getActivity(), ActComment.class);
            bd.putString("backDesc", getString(R.string.caiyouquan));
            bd.putString("postinfo", bean.toJson());
            intent.putExtras(bd);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * true marks the footer as having no more data, which is used after an empty page in case 73;
     * false ends this load and allows another.
     */
    protected void finishLoadMore(boolean noMoreData) {
        if (noMoreData) {
            refreshListView.getRefreshLayout().finishLoadMoreWithNoMoreData();
        } else {
            refreshListView.getRefreshLayout().finishLoadMore();
        }
    }

    protected void finishRefresh() {
        refreshListView.getRefreshLayout().finishRefresh();
    }

    /**
     * Forwards the channel's GroupInfo to the parent's updateIssues; without a FragCaiyouquanV3
     * parent it is ignored.
     */
    protected void applyChannelInfo(GroupInfo info) {
        FragCaiyouquanV3 parentFragment = getCaiyouquanFragment();
        if (parentFragment != null) {
            parentFragment.updateIssues(info);
        }
    }

    /**
     * 刷新ui
     * @param issueText
     */
    public void sendMessageToUi(String issueText){
        // Posts what 4 with the given issue text; uiHandler must be non-null here.
        Message message = Message.obtain();
        message.what = 4;
        message.obj = issueText;
        uiHandler.sendMessage(message);
    }

    /**
     * These four loaders do nothing here; subclasses override them, and the String argument is
     * passed through as they define it.
     */
    protected void refreshTaggedPosts(String arg) {}

    protected void loadMoreTaggedPosts(String arg) {}

    protected void loadMorePosts(String arg) {}

    protected void refreshPosts(String arg) {}

    /**
     * No-op in this class; a subclass reacts to a new sort selection here.
     */
    public void onSortChanged(int newItem) {

    }

    /**
     * Stops here if reloadNewestIfUpdated already sent an empty what 4; otherwise sends the current
     * issue text.
     */
    public final void onFilterRequested() {
        if (reloadNewestIfUpdated()) {
            return;
        }
        sendIssueMessage();
    }

    /**
     * HttpClient.request returns the parsed response directly, so this method waits for the
     * server, and results leave only through uiHandler. Outcomes: code other than "200" posts 118,
     * state "-1" posts 119, any other state posts refreshType, and any exception posts 6.
     */
    void loadPostList(QueryParams qp, int refreshType) {
        try {
            JSONObject request = new JSONObject();
            request.put("upk", UserManager.getUserId());
            request.put("deviceType", "1");
            request.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            request.put("token", UserManager.getUserToken());
            request.put("issue", qp.issue);
            request.put("version", qp.version);
            request.put("count", qp.count);
            request.put("type", qp.type);
            // The server always receives a subTag key; null or empty becomes "".
            if (!TextUtils.isEmpty(qp.subTag)) {
                request.put("subTag", qp.subTag);
            } else {
                request.put("subTag", "");
            }
            request.put("isDashi", qp.isDashi);

            JSONObject ret = HttpClient.request(ApiUrls.getQueryFilterListUrl(), "POST", request);
            // A missing code defaults to "-1", which takes the 118 branch below.
            String recode = JsonParseUtils.optString(ret, "code", "-1");
            if ("200".equals(recode)) {
                JSONObject retObj = new JSONObject(JsonParseUtils.optString(ret, "ret", "{}"));
                String state = JsonParseUtils.optString(retObj, "state", "0");
                // A session error: 119 carries rspMsg, or the login-error text when it is missing,
                // so the handler can log the user out.
                if ("-1".equals(state)) {
                    Message mss = Message.obtain();
                    mss.what = 119;
                    mss.obj = JsonParseUtils.optString(retObj, "rspMsg", getString(com.drasatro.plw.R.string.login_code_error));
                    uiHandler.sendMessage(mss);
                    return;
                }

                // hd stays null for any state other than "1", but the message is still sent so the
                // handler can close the loading footer and dialog.
                HomeData2 hd = null;
                // Unlike the optString read above, getString throws when "state" is absent; that
                // JSONException is caught below and becomes what 6.
                if ("1".equals(retObj.getString("state"))) {
                    hd = new HomeData2(retObj);
                    // reserved1 keeps the requested type and reserved3 the isDashi flag, so the
                    // adapter can tell which query produced this page.
                    hd.reserved1 = qp.type;
                    hd.reserved3 = qp.isDashi;//请求大师推荐标志
                    // Example: isDashi "1" gives " + 大师" whatever subTag is; isDashi "0" with
                    // subTag "3" gives " + 图纸". subTag "0", "1" or an unknown code leaves the
                    // suffix as "".
                    String suffix = "";
                    if ("1".equals(qp.isDashi)) {
                        suffix = " + " + "大师";
                    }
                    else {
                        if (!TextUtils.isEmpty(qp.subTag)) {
                            if (TAG_GUILV.equals(qp.subTag)) {
                                suffix = " + " + "规律";
                            } else if (TAG_TUZHI.equals(qp.subTag)) {
                                suffix = " + " + "图纸";
                            } else if (TAG_MOST_LIKED.equals(qp.subTag)) {
                                suffix = " + " + "点赞最多";
                            } else if (TAG_HOTTEST.equals(qp.subTag)) {
                                suffix = " + " + "讨论最热";
                            }
                        }
                    }
                    hd.reserved2 = suffix;
                }
                // refreshType becomes what, so the caller picks the handler branch. In case 72 the
                // data replaces the list and it scrolls to top; in case 73 the data is set and
                // load-more ends, with no more data flagged on an empty page.
                Message message = Message.obtain();
                message.what = refreshType;
                message.obj = hd;
                uiHandler.sendMessage(message);
            } else {
                // In case 118 the handler only finishes the refresh and dismisses the dialog; it
                // does not display this text.
                Message mss = Message.obtain();
                mss.what = 118;
                mss.obj = getString(com.drasatro.plw.R.string.msg_invalid_request);
                uiHandler.sendMessage(mss);
            }
        } catch (Exception e) {
            // Any failure, including a JSON error or a missing state, is reported as 6: a
            // system-busy toast plus closing every refresh indicator and the dialog.
            e.printStackTrace();
            uiHandler.sendEmptyMessage(6);
        }
    }

    /**
     * Sends a purchase by rid through PostPurchaseHelper on the thread pool. The helper reports
     * back through uiHandler, and isPosting blocks overlapping calls.
     */
    protected void runPostTask(BuyRequest pl) {
        if (isPosting) {
            return;
        }
        isPosting = true;
        // The dialog is shown on the calling thread before the task is queued; handler cases such
        // as 132, 133, 135, 136 and 117 dismiss it.
        LoadingDialogUtils.showProgressDialogById(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                PostPurchaseHelper.requestBuyPostByRid(getActivity(), uiHandler, pl);
                isPosting = false;
            }
        });
    }

    /**
     * Same pattern as runPostTask, but calls requestBuyPost and uses the separate isChecking
     * guard, so a check and a purchase can run at the same time.
     */
    protected void runCheckTask(BuyRequest pl) {
        if (isChecking) {
            return;
        }
        isChecking = true;
        LoadingDialogUtils.showProgressDialogById(getActivity(), R.string.progress_title, R.string.progress_message_dealing);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                PostPurchaseHelper.requestBuyPost(getActivity(), uiHandler, pl);
                isChecking = false;
            }
        });
    }

    /**
     * 在后台线程提交帖子操作
     */
    protected void runPostAction(IssueInfo bean, int actionType) {
        // Reached from handler case ChannelAdapter.MSG_POST_ACTION with msg.arg1 as actionType,
        // moving the blocking doPostAction off the handler's thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                doPostAction(bean, actionType);
            }
        });
    }

    /**
     * Sends actionType for post bean.rid. The local flag is turned on only when state is "1".
     * Any other result turns it off, except when actionType is 3, where the local flag is left as
     * it was.
     */
    protected void doPostAction(IssueInfo bean, int actionType) {
        // Each outcome posts exactly one code except success: code other than "200" posts 118,
        // state "-1" posts 119, an exception posts 99, and otherwise 34 is posted only when rspMsg
        // is non-empty.
        try {
            JSONObject request = new JSONObject();
            request.put("upk", UserManager.getUserId());
            request.put("deviceType", "1");
            request.put("deviceId", DeviceUtils.getDeviceId(getActivity()));
            request.put("token", UserManager.getUserToken());
            request.put("rid", bean.rid);
            // Sent as text, so for example actionType 2 goes out as "2".
            request.put("actionType", "" + actionType);
            JSONObject ret = HttpClient.request(ApiUrls.getSetEvaluateCountUrl(), "POST", request);
            String recode = JsonParseUtils.optString(ret, "code", "-1");
            // Before any error message is posted, the local social flag for actionType and rid is
            // cleared, unless actionType is 3.
            if (!"200".equals(recode)) {
                if (actionType != 3) {
                    UserManager.setPostSocialActionOff(actionType, bean.rid);
                }
                Message mss = Message.obtain();
                mss.what = 118;
                mss.obj = getString(com.drasatro.plw.R.string.msg_invalid_request);
                uiHandler.sendMessage(mss);
                return;
            }
            JSONObject retObj = new JSONObject(JsonParseUtils.optString(ret, "ret", "{}"));
            String state = JsonParseUtils.optString(retObj, "state", "0");
            if ("-1".equals(state)) {
                if (actionType != 3) {
                    UserManager.setPostSocialActionOff(actionType, bean.rid);
                }
                Message mss = Message.obtain();
                mss.what = 119;
                mss.obj = JsonParseUtils.optString(retObj, "rspMsg", getString(com.drasatro.plw.R.string.login_code_error));
                uiHandler.sendMessage(mss);
                return;
            }
            // A missing "state" key throws here, which falls into the catch block: the flag is
            // cleared, unless actionType is 3, and 99 is posted.
            if ("1".equals(retObj.getString("state"))) {
                UserManager.setPostSocialActionOn(actionType, bean.rid);
            } else {
                if (actionType != 3) {
                    UserManager.setPostSocialActionOff(actionType, bean.rid);
                }
            }
            // The server message is toasted through case 34 whether the action was accepted or
            // not.
            String rspMsg = JsonParseUtils.optString(retObj, "rspMsg", "");
            if (!TextUtils.isEmpty(rspMsg)) {
                Message mss = Message.obtain();
                mss.obj = rspMsg;
                mss.what = 34;
                uiHandler.sendMessage(mss);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (actionType != 3) {
                UserManager.setPostSocialActionOff(actionType, bean.rid);
            }
            uiHandler.sendEmptyMessage(99);
        }
    }

    /**
     * Posts what 4 with the parent's current issue, or "" without a parent.
     */
    protected void sendIssueMessage() {
        Message msg = Message.obtain();
        msg.obj = getIssueText();
        msg.what = 4;
        uiHandler.sendMessage(msg);
    }

    /**
     * Posts what 4 with a null obj, which reloadNewestIfUpdated uses to request the newest data
     * rather than a specific issue.
     */
    public void sendEmptyUiMessage() {
        uiHandler.sendEmptyMessage(4);
    }

    /**
     * Asks the parent to select the given issue text; without a FragCaiyouquanV3 parent nothing
     * happens.
     */
    protected void applyIssue(String issueText) {
        FragCaiyouquanV3 parentFragment = getCaiyouquanFragment();
        if (parentFragment != null) {
            parentFragment.selectIssue(issueText);
        }
    }

    /**
     * Posts what 4 with this fragment's issue and arg1 = 1. It is the only sender that skips
     * posting when uiHandler is null.
     */
    public void sendRefreshMessage() {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = issue;
        msg.arg1 = 1;

        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the channelName to NoOpHooks each time the fragment resumes.
        NoOpHooks.onChannelEvent(getActivity(), channelName);
    }

    /**
     * Passes all five values as string extras under their own names; ActCircleFilter reads them,
     * and null values are passed through unchanged.
     */
    private void startFilterActivity(String issue, String type, String subTag, String isDashi, String newestIssue) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActCircleFilter.class);
        intent.putExtra("issue", issue);
        intent.putExtra("type", type);
        intent.putExtra("subTag", subTag);
        intent.putExtra("isDashi", isDashi);
        intent.putExtra("newestIssue", newestIssue);
        startActivity(intent);
    }

    /**
     * The first button opens ActLogin. The second button is given a null listener, so it runs no
     * extra action here.
     */
    protected void showLoginDialog() {
        DialogUtils.showTwoButtonDialog(getActivity(), R.string.dialog_tips, R.string.common_login_tips, R.string.dlg_btn_to_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startLoginActivity();
            }
        }, R.string.dlg_btn_cuoguo, null);
    }

    private void startLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ActLogin.class);
        startActivity(intent);
    }

    /**
     * Builds the filter popup. The search button's three tags hold the selection: tag_data_first
     * holds the type, tag_data_second the subTag, and tag_data_third isDashi. Option clicks only
     * rewrite those tags, and the search click reads them.
     */
    public void showFilterDialog() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_circle_filter2, null);
        // The dialog starts empty; the inflated view becomes its content only after show() at the
        // end of this method.
        final Dialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setCanceledOnTouchOutside(true);

        TextView tvIssue = (TextView) view.findViewById(R.id.tv_issue);
        // The issue label is filled from the parent's current LabelInfo; with no parent or no
        // label it keeps the layout's own text.
        if (this.getParentFragment() instanceof FragCaiyouquanV3) {
            FragCaiyouquanV3 fg = (FragCaiyouquanV3) this.getParentFragment();
            LabelInfo labelInfo = fg.getCurrentIssueInfo();
            if (labelInfo != null) {
                String dialogIssue = getString(R.string.str_caiyouquan_issue_format, labelInfo.desc, labelInfo.value);
                tvIssue.setText(dialogIssue);
            }
        }

        // Read once, when the dialog is built, and passed unchanged as newestIssue on every search
        // from this dialog.
        final String newestIssue = tvIssue.getText().toString();
        final View btn_search = view.findViewById(R.id.btn_search);
        // All three selection tags start as null, so opening the dialog always starts with nothing
        // chosen.
        btn_search.setTag(R.id.tag_data_first, null);
        btn_search.setTag(R.id.tag_data_second, null);
        btn_search.setTag(R.id.tag_data_third, null);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String type = (String) v.getTag(R.id.tag_data_first);
                final String subTag = (String) v.getTag(R.id.tag_data_second);
                final String isDashi = (String) v.getTag(R.id.tag_data_third);
                // Example: type "", subTag "" and isDashi "0" shows the toast and keeps the dialog
                // open. isDashi "1" alone is enough to search.
                if (TextUtils.isEmpty(type) && TextUtils.isEmpty(subTag)
                        && (TextUtils.isEmpty(isDashi) || "0".equals(isDashi))) {
                    ToastUtils.showToast(getActivity(), "请选择类型搜索");
                    return;
                }
                // version and count are set to "0", but only issue, type, subTag, isDashi and
                // newestIssue are passed to startFilterActivity.
                QueryParams qp = new QueryParams();
                qp.issue = issue;
                qp.version = "0";
                qp.count = "0";
                qp.type = type;
                qp.subTag = subTag;
                qp.isDashi = isDashi;
                // A dialog where the master option was never touched leaves isDashi null; it is
                // sent as "0".
                if (TextUtils.isEmpty(qp.isDashi)) {
                    qp.isDashi = "0";
                }
                startFilterActivity(qp.issue, qp.type, qp.subTag, qp.isDashi, newestIssue);
                dialog.dismiss();
            }
        });

        // Twenty-five type options, thirteen tv_item_N and twelve tv_item_2_N, form one
        // single-choice group that writes only tag_data_first on the search button.
        final ArrayList<TextView> views1 = new ArrayList<>();
        TextView tv_item1_1 = view.findViewById(R.id.tv_item_1);
        TextView tv_item1_2 = view.findViewById(R.id.tv_item_2);
        TextView tv_item1_3 = view.findViewById(R.id.tv_item_3);
        TextView tv_item1_4 = view.findViewById(R.id.tv_item_4);
        TextView tv_item1_5 = view.findViewById(R.id.tv_item_5);
        TextView tv_item1_6 = view.findViewById(R.id.tv_item_6);
        TextView tv_item1_7 = view.findViewById(R.id.tv_item_7);
        TextView tv_item1_8 = view.findViewById(R.id.tv_item_8);
        TextView tv_item1_9 = view.findViewById(R.id.tv_item_9);
        TextView tv_item1_10 = view.findViewById(R.id.tv_item_10);
        TextView tv_item1_11 = view.findViewById(R.id.tv_item_11);
        TextView tv_item1_12 = view.findViewById(R.id.tv_item_12);
        TextView tv_item1_13 = view.findViewById(R.id.tv_item_13);
        TextView tv_item2_1 = view.findViewById(R.id.tv_item_2_1);
        TextView tv_item2_2 = view.findViewById(R.id.tv_item_2_2);
        TextView tv_item2_3 = view.findViewById(R.id.tv_item_2_3);
        TextView tv_item2_4 = view.findViewById(R.id.tv_item_2_4);
        TextView tv_item2_5 = view.findViewById(R.id.tv_item_2_5);
        TextView tv_item2_6 = view.findViewById(R.id.tv_item_2_6);
        TextView tv_item2_7 = view.findViewById(R.id.tv_item_2_7);
        TextView tv_item2_8 = view.findViewById(R.id.tv_item_2_8);
        TextView tv_item2_9 = view.findViewById(R.id.tv_item_2_9);
        TextView tv_item2_10 = view.findViewById(R.id.tv_item_2_10);
        TextView tv_item2_11 = view.findViewById(R.id.tv_item_2_11);
        TextView tv_item2_12 = view.findViewById(R.id.tv_item_2_12);
        views1.add(tv_item1_1);
        views1.add(tv_item1_2);
        views1.add(tv_item1_3);
        views1.add(tv_item1_4);
        views1.add(tv_item1_5);
        views1.add(tv_item1_6);
        views1.add(tv_item1_7);
        views1.add(tv_item1_8);
        views1.add(tv_item1_9);
        views1.add(tv_item1_10);
        views1.add(tv_item1_11);
        views1.add(tv_item1_12);
        views1.add(tv_item1_13);
        views1.add(tv_item2_1);
        views1.add(tv_item2_2);
        views1.add(tv_item2_3);
        views1.add(tv_item2_4);
        views1.add(tv_item2_5);
        views1.add(tv_item2_6);
        views1.add(tv_item2_7);
        views1.add(tv_item2_8);
        views1.add(tv_item2_9);
        views1.add(tv_item2_10);
        views1.add(tv_item2_11);
        views1.add(tv_item2_12);

        // The list and the search button are stored as tags on each option, so the one listener
        // body can find them from the clicked view.
        for (int i = 0; i < views1.size(); i++) {
            views1.get(i).setTag(R.id.tag_data_first, views1);
            views1.get(i).setTag(R.id.tag_data_second, btn_search);
            views1.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View btn = (View) v.getTag(R.id.tag_data_second);
                    final ArrayList<TextView> clickViews = (ArrayList<TextView>) v.getTag(R.id.tag_data_first);
                    // Every option in the group is cleared first, so at most one stays selected
                    // after the toggle below.
                    for (int i = 0; i < clickViews.size(); i++) {
                        clickViews.get(i).setSelected(false);
                    }
                    // The type code is the view's plain tag. Clicking the selected type again
                    // stores "" and leaves all options unselected, which the search check treats
                    // as no type.
                    String type = (String) v.getTag();
                    if (type.equals((String) btn.getTag(R.id.tag_data_first))) {//再次点击取消该查询
                        btn.setTag(R.id.tag_data_first, "");
                    } else {
                        v.setSelected(true);
                        btn.setTag(R.id.tag_data_first, type);
                    }
                }
            });
        }

        TextView tv_guilv = view.findViewById(R.id.tv_item_guilv);
        TextView tv_tuzhi = view.findViewById(R.id.tv_item_tuzhi);
        TextView tv_dashi = view.findViewById(R.id.tv_item_dashi);
        TextView tv_dianzan = view.findViewById(R.id.tv_item_dianzan);
        TextView tv_taolun = view.findViewById(R.id.tv_item_taolun);
        // Holds the four subTag options and the master option. The master option must stay last
        // because the loops below use size() - 1 to leave it out.
        final ArrayList<TextView> views = new ArrayList<>();
        // The listener can be set before the list is filled because it reads the same list object,
        // which is complete before the dialog is shown.
        tv_dashi.setTag(R.id.tag_data_first, views);
        tv_dashi.setTag(R.id.tag_data_second, btn_search);
        tv_dashi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View btn = (View) v.getTag(R.id.tag_data_second);
                final ArrayList<TextView> clickViews = (ArrayList<TextView>) v.getTag(R.id.tag_data_first);
                // size() - 1 clears only the four subTag options and leaves the master option
                // itself to the toggle below.
                for (int i = 0; i < clickViews.size() - 1; i++) {
                    clickViews.get(i).setSelected(false);
                }
                // Toggles isDashi between "1" and "0". subTag is then set to "", so the master
                // option and a subTag are never sent together.
                String isDashi = (String) btn.getTag(R.id.tag_data_third);
                if ("1".equals(isDashi)) {
                    ((TextView) v).setSelected(false);
                    btn.setTag(R.id.tag_data_third, "0");
                } else {
                    ((TextView) v).setSelected(true);
                    btn.setTag(R.id.tag_data_third, "1");
                }
                btn.setTag(R.id.tag_data_second, "");
            }
        });

        views.add(tv_guilv);
        views.add(tv_tuzhi);
        views.add(tv_dianzan);
        views.add(tv_taolun);
        views.add(tv_dashi);
        // These plain tags are the subTag codes that the click handler stores on the search
        // button.
        tv_guilv.setTag(TAG_GUILV);
        tv_tuzhi.setTag(TAG_TUZHI);
        tv_dianzan.setTag(TAG_MOST_LIKED);
        tv_taolun.setTag(TAG_HOTTEST);
        // The bound stops before the last entry, so the master option keeps its own listener set
        // above.
        for (int i = 0; i < views.size() - 1; i++) {
            views.get(i).setTag(R.id.tag_data_first, views);
            views.get(i).setTag(R.id.tag_data_second, btn_search);
            views.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final View btn = (View) v.getTag(R.id.tag_data_second);
                    final ArrayList<TextView> clickViews = (ArrayList<TextView>) v.getTag(R.id.tag_data_first);
                    // Clears all five options, including the master option, before applying the
                    // new subTag.
                    for (int i = 0; i < clickViews.size(); i++) {
                        clickViews.get(i).setSelected(false);
                    }
                    String lastType = (String) btn.getTag(R.id.tag_data_second);
                    String type = (String) v.getTag();
                    // Example: with "3" stored, clicking the 图纸 option again stores "" and leaves
                    // it unselected; clicking 规律 stores "2" and selects it.
                    if (type.equals(lastType)) {
                        btn.setTag(R.id.tag_data_second, "");
                    } else {
                        v.setSelected(true);
                        btn.setTag(R.id.tag_data_second, type);
                    }
                    // Choosing or clearing a subTag always resets isDashi to "0", which keeps the
                    // two choices exclusive.
                    btn.setTag(R.id.tag_data_third, "0");
                }
            });
        }

        // The window's attributes are changed after show() and the content is set afterwards,
        // which is the order this method uses to size the dialog.
        dialog.show();
        Window dialogWindow = dialog.getWindow();

        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Makes the popup as wide as the screen; the height is left as the window's default.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;//宽
        dialogWindow.setAttributes(p);

        dialogWindow.setGravity(Gravity.CENTER);//弹窗位置
        dialogWindow.setContentView(view);
        // Replaces the dialog window's default background with transparent, so only the inflated
        // layout draws a frame.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * pos is not read. The list jumps to its first row, and then the parent is asked to show its
     * update message for this channel and issue.
     */
    public void scrollToTop(int pos) {
        if (null == refreshListView) {
            return;
        }
        //scrollToFirst
        refreshListView.getListView().setSelection(0);
        if (this.getParentFragment() instanceof FragCaiyouquanV3) {
            FragCaiyouquanV3 fg = (FragCaiyouquanV3) this.getParentFragment();
            fg.showUpdateMessage(channelName, issue);
        }
    }

    /**
     * Reports the asset event to NoOpHooks before opening ActAsset.
     */
    protected void openAssetPage() {
        NoOpHooks.onAssetEvent(getActivity());

        Intent intent = new Intent();
        intent.setClass(getActivity(), ActAsset.class);
        startActivity(intent);
    }

    /**
     * No-op in this class; a subclass reacts when the visible page index changes.
     */
    protected void onPageChanged(int pageIndex) {

    }

    /**
     * No-op in this class; it gives a subclass the parent fragment once it is attached.
     */
    public void onParentAttached(FragCaiyouquanV3 parent) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns the base Fragment view; this class inflates no layout of its own.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Reads the "id" and "name" arguments when present, then creates a fresh QueryParams and
     * resets the sort order to "0" on every creation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            channelId = bundle.getInt("id", 0);
            channelName = bundle.getString("name", "");
        }

        queryParams = new QueryParams();
        sortType = "0";
    }

    /**
     * The channel counts as empty when the adapter, its items list, or both are null, or when the
     * list has no entries. That flag and hasUpdate go to the parent's tab.
     */
    public void updateTabBadge(boolean hasUpdate) {
        Fragment fg = getParentFragment();
        if (fg instanceof FragCaiyouquanV3) {
            boolean isEmpty = this.postAdapter == null || this.postAdapter.items == null || this.postAdapter.items.isEmpty();
            FragCaiyouquanV3 parent = (FragCaiyouquanV3) fg;
            parent.updateTabState(this.channelId, hasUpdate, isEmpty);
        }
    }

    /**
     * Passing null clears the reference and installs no scroll listener. Otherwise every scroll
     * reaches the parent through notifyScrollChanged.
     */
    public void bindRefreshListView(MRefreshListView2 rl) {
        refreshListView = rl;
        if (refreshListView != null) {
            refreshListView.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    notifyScrollChanged(firstVisibleItem, visibleItemCount, totalItemCount);
                }
            });
        }
    }

    /**
     * Runs every result code on its thread. It holds the fragment weakly, so a pending message
     * does not keep a destroyed fragment alive, and messages that arrive after it is collected are
     * dropped.
     */
    static class UiHandler extends Handler {
        WeakReference<ChannelBaseFragment> fragmentRef;

        protected UiHandler(ChannelBaseFragment fragment) {
            // The no-argument Handler constructor binds to the Looper of the thread that creates
            // it, so creating it on the main thread keeps all UI updates there.
            super();
            this.fragmentRef = new WeakReference<ChannelBaseFragment>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ChannelBaseFragment fragment = this.fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // Posted by loadPostList on an exception. It shows system busy and closes the
                // refresh, the header or footer animation, and the progress dialog.
                case 6: {
                    ToastUtils.showToast(fragment.getActivity(), com.drasatro.plw.R.string.system_busy);
                    fragment.finishRefresh();
                    fragment.stopRefreshAnimation();
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                }
                // Used by doPostAction to toast the server's rspMsg; a null obj shows nothing.
                case 34: {
                    if (msg.obj != null) {
                        ToastUtils.showToast(fragment.getActivity(), (String) msg.obj);
                    }
                    break;
                }
                // postAdapter must be non-null here, since only the list is redrawn and no data is
                // reloaded.
                case 28: {
                    fragment.postAdapter.notifyDataSetChanged();
                    break;
                }
                // msg.obj is the post and msg.arg1 the actionType; the request is moved to the
                // thread pool through runPostAction.
                case ChannelAdapter.MSG_POST_ACTION: {
                    IssueInfo postItem = (IssueInfo) msg.obj;
                    fragment.runPostAction(postItem, msg.arg1);
                    break;
                }
                // Posted by doPostAction on an exception. Unlike case 6, it closes only the
                // refresh and leaves the progress dialog alone.
                case 99: {
                    ToastUtils.showToast(fragment.getActivity(), com.drasatro.plw.R.string.system_busy);
                    fragment.finishRefresh();
                    break;
                }
                // Dismisses the progress dialog and shows msg.obj as the text of a confirmation
                // dialog.
                case 117: {
                    LoadingDialogUtils.dismissProgressDialog();

                    DialogUtils.showMessageDialog(fragment.getActivity()
                            , com.drasatro.plw.R.string.dialog_tips
                            , (String) msg.obj
                            , com.drasatro.plw.R.string.dlg_btn_sure
                            , null);
                    break;
                }
                // Posted by loadPostList and doPostAction on a non-200 code. It only closes the
                // refresh and the progress dialog.
                case 118: {
                    fragment.finishRefresh();
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                }
                // Logs the user out with the message's text. The host activity is cast to ActMain
                // so its tips can be refreshed.
                case 119: {
                    UserManager.logoutWithMessage(fragment.getActivity(), msg);
                    fragment.finishRefresh();
                    LoadingDialogUtils.dismissProgressDialog();

                    ActMain main = (ActMain) fragment.getActivity();
                    if (null != main) {
                        main.refreshAllTips();
                    }
                    break;
                }
                // Load-more result. With data, the version is stored and the adapter is given the
                // page; a null obj only ends the load without changing the list.
                case 73: {
                    if (null != msg.obj) {
                        HomeData2 hd = (HomeData2) msg.obj;
                        fragment.queryParams.version = hd.currentVersion;
                        fragment.postAdapter.setData(hd);
                        // An empty result after replacing the data means there are no more posts:
                        // a toast is shown and finishLoadMore(true) is called instead of false.
                        if (hd.posts == null || hd.posts.size() == 0) {
                            ToastUtils.showToast(fragment.getActivity(), R.string.str_caiyouquan_data_last);
                            fragment.finishLoadMore(true);
                        } else {
                            fragment.finishLoadMore(false);
                        }
                    } else {
                        fragment.finishLoadMore(false);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                }
                // Refresh result. Both refresh indicators are closed before and after the data is
                // applied. msg.arg1 is not set by loadPostList, and scrollToTop ignores it.
                case 72: {//更新列表并scroll列表
                    fragment.refreshListView.getRefreshLayout().closeHeaderOrFooter();
                    fragment.refreshListView.getRefreshLayout().finishRefresh();

                    fragment.finishLoadMore(false);
                    if (null != msg.obj) {
                        HomeData2 hd = (HomeData2) msg.obj;
                        fragment.queryParams.version = hd.currentVersion;
                        fragment.postAdapter.setData(hd);
                        fragment.scrollToTop(msg.arg1);
                    }
                    fragment.finishLoadMore(false);
                    fragment.finishRefresh();
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                }
                //支付
                case 134: {
                    // Code 134 starts runCheckTask with the BuyRequest in obj. Code 131 below
                    // starts runPostTask in the same way.
                    fragment.runCheckTask((BuyRequest) msg.obj);
                    break;
                }
                case 131: {
                    fragment.runPostTask((BuyRequest) msg.obj);
                    break;
                }
                // Both success codes show the purchase dialog with msg.arg1. When obj carries the
                // post, that post is refreshed in the adapter.
                case 132:
                case 135: {
                    PostPurchaseHelper.showPurchaseSuccessDialog(fragment.getActivity(), this, msg.arg1);
                    if (msg.obj != null) {
                        IssueInfo postInfo = (IssueInfo)msg.obj;
                        fragment.postAdapter.refreshItem(postInfo);
                    }
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                }
                // Both failure codes show msg.obj in a dialog when it is non-empty; otherwise a
                // system-busy toast is shown.
                case 133:
                case 136: {
                    LoadingDialogUtils.dismissProgressDialog();
                    String msgStr = (String)msg.obj;
                    if (!TextUtils.isEmpty(msgStr)) {
                        DialogUtils.showMessageDialog(fragment.getActivity(), R.string.dialog_tips, msgStr, R.string.sure, null);
                    } else {
                        ToastUtils.showToast(fragment.getActivity(), R.string.system_busy);
                    }
                    break;
                }
            }//end switch
        }//end handleMessage()

    }
}

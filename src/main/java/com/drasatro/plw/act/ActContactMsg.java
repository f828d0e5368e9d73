/*
 * Runs a chat-style contact screen: one tab lists messages with an admin contact in a reversed
 * list, and the other shows a FAQ page in a WebView. Below the list is a composer for text plus up
 * to three images or one video. Message data comes through the MessagePoller subclass. onCreate
 * calls loadMessages(0), poller.startSync fetches, and onMessagesFetched passes the batch to
 * handleMessages, which merges it, updates the oldest and newest timestamps, re-marks date headers
 * and, after the first load, starts the poller. Pull-to-refresh fetches older history with
 * oldestMsgTime, and sending goes through poller.sendMessage to onSendResult. The composer state
 * (imagePaths, videoPath, videoMode) is shared by the pickers, updateMediaPreview and sendMessage.
 */
package com.drasatro.plw.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.FileUtils2;
import com.drasatro.common.utils.KeyboardUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.plw.adapter.ContactMsgAdapter;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.MessageCount;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.lottery.bean.PostDetail;
import com.drasatro.lottery.bean.UserProfile2;
import com.drasatro.plw.biz.UrlRouter;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CustomImageView;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.TGChannelOrderTabLayout;
import com.drasatro.plw.component.WebPageLauncher;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.recycler.MRefreshListView;
import com.drasatro.plw.event.MessagePoller;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * The fields below are written both by the view listeners set up in initViews and by the poller
 * callbacks, so either side may see the other's changes.
 */
public class ActContactMsg extends BaseActivity {

    /**
     * 消息管理处理
     */
    private MRefreshListView listView;
    /**
     * Items are kept newest-first: sent messages go in at index 0, and the reversed
     * LinearLayoutManager draws index 0 at the bottom.
     */
    private ContactMsgAdapter adapter;

    /**
     * Set by loadMessages and cleared in handleMessages, so a second fetch cannot start until the
     * first one's result has been handled.
     */
    private boolean loading;

    /**
     * Both timestamps are recomputed in handleMessages from the first and last items the adapter
     * reports as a known view type; latestMsgTime is also what the poller reads back through
     * getLastReadTime.
     */
    private long oldestMsgTime; // 本地最老消息时间，用于上拉加载历史消息
    private long latestMsgTime; // 本地最新消息时间，用于轮询拉取新消息

    /**
     * 输入框相关
     */
    private View inputPanel;
    private ImageView arrowView;
    private TextView sendView;
    private EditText inputView;
    private TextView tipView;
    /**
     * Pending image picks in slot order; slot i is previewed in mediaViews[i]. The list is cleared
     * whenever the preview switches to video mode.
     */
    private final List<String> imagePaths = new ArrayList<>();
    private final int maxImages = 3;
    /**
     * An empty or null path means no video is pending.
     */
    private String videoPath;
    private boolean panelExpanded;
    /**
     * The three preview arrays are indexed the same way, with slot 0 bound to the views whose ids
     * end in 2 (see initViews).
     */
    private CustomImageView[] mediaViews;
    private ImageView[] maskViews;
    private View[] deleteButtons;
    /**
     * Chooses whether sendMessage checks the video or the image list, and which layout
     * updateMediaPreview draws.
     */
    private boolean videoMode;

    /**
     * Null until onConfigLoaded runs. Its level gates input, its rank sets the video size limit in
     * MB, and its timestamp sets the poll retry count.
     */
    private UserProfile2 contactConfig;
    private final MessagePoller poller = new MessagePoller() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void onConfigLoaded(UserProfile2 profile) {
            // Level 1 leaves the input and arrow disabled, as initViews set them, shows the
            // nickname as the hint and keeps send off. Any other level enables all three controls.
            if (profile != null) {
                if (profile.getLevel() == 1) {
                    inputView.setHint(profile.getNickname());
                    sendView.setEnabled(false);
                } else {
                    inputView.setEnabled(true);
                    arrowView.setEnabled(true);
                    sendView.setEnabled(true);
                }
                // A non-blank avatar string is shown as a category-3 list row, with literal
                // backslash-n pairs turned into real line breaks, so "a\nb" as typed becomes two
                // lines.
                if (!StringUtils.isNullOrTrimmedEmpty(profile.getAvatar())) {
                    PostDetail tPost = new PostDetail();
                    tPost.setCategory(3);
                    tPost.setTitle(profile.getAvatar().replace("\\n", "\n"));
                    adapter.add(tPost);
                    adapter.notifyDataSetChanged();
                }
            }
            // Stored even when null; sendMessage and handleMessages read it later.
            contactConfig = profile;
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void onReadTimeUpdated(long ts) {
            adapter.setReadTimeMark(ts);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onMessagesFetched(List<PostDetail> posts, int requestType) {
            handleMessages(posts, requestType);
            LoadingDialogUtils.dismissProgressDialog();

            // Only the initial load resets the stored system-message unread count to "0" and saves
            // it back as JSON.
            if (requestType == 0) {
                MessageCount count = UserManager.getUserMsgTips();
                count.sxSysCount = "0";
                UserManager.setUserMsgTips(count.toJson());
            }
        }

        @Override
        protected long getLastReadTime() {
            // Hands the poller the newest known message time, which handleMessages and
            // onSendResult keep current.
            return latestMsgTime;
        }

        @Override
        protected void onPollLimitReached() {
            // The tip stays visible until a later successful send or non-null fetch hides it.
            tipView.setVisibility(View.VISIBLE);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void onSendResult(int resultCode, String message, boolean success, PostDetail tPost) {
            // Send was disabled in sendMessage, so it is re-enabled here whatever the outcome.
            sendView.setEnabled(true);
            if (success) {
                tipView.setVisibility(View.GONE);
                LogHelper.log("发送成功");
                // Clearing the text, video and images and then redrawing the previews empties
                // every preview slot for the current mode.
                inputView.setText("");
                videoPath = "";
                imagePaths.clear();
                updateMediaPreview(videoMode);
                if (tPost != null) {
                    // Index 0 is the newest end, which the reversed list shows at the bottom,
                    // hence the scroll to position 0.
                    adapter.addAt(tPost, 0);
                    // the first message of an empty chat starts the poller's time
                    if (latestMsgTime == 0) latestMsgTime = tPost.getTimestamp();
                    // The new item may be the first of its date, so the date markers are
                    // recomputed.
                    markFirstPerDate();
                    adapter.notifyDataSetChanged();
                    listView.getRecyclerView().scrollToPosition(0);
                    KeyboardUtils.hideKeyboard(ActContactMsg.this, inputView);
                }
                // Collapses the media panel the same way the arrow button does.
                panelExpanded = false;
                arrowView.setImageResource(R.mipmap.icon_add_black);
                inputPanel.animate().translationY(0).setDuration(220).start();
            } else {
                if (!StringUtils.isNullOrTrimmedEmpty(message)) {
                    LogHelper.log(message);
                } else {
                    LogHelper.log(ActContactMsg.this.getString(R.string.toast_tips_network_error));
                }
            }
            // Also dismisses the dialog that sendMessage shows when media is attached.
            LoadingDialogUtils.dismissProgressDialog();
        }
    };

    /**
     * 对每个日期只把最早的一条消息标记为selected，其余消息标记为非selected
     */
    private void markFirstPerDate() {
        // Walks from the last item, the oldest, toward index 0, so the oldest message of each date
        // key is marked selected and later ones on that date are not. Example: [B day2 10:00, A
        // day2 09:00, C day1] gives C selected, A selected, B not. Map values are only ever TRUE,
        // so the test reduces to "not seen yet".
        List<PostDetail> items = adapter.getItems();
        if (items == null || items.isEmpty()) return;
        Map<String, Boolean> seen = new HashMap<>();
        for (int j = items.size() - 1; j >= 0; j--) {
            PostDetail msg = items.get(j);
            // Items of unknown view type keep their flag and do not count toward their date.
            if (adapter.isKnownViewType(msg.getCategory())) {
                String key = FormatUtils.formatChineseDate(msg.getTimestamp());
                Boolean seenBefore = seen.get(key);
                msg.setSelected(seenBefore == null || Boolean.FALSE.equals(seenBefore));
                seen.put(key, Boolean.TRUE);
            }
        }
    }

    /**
     * Besides being the page the WebView loads, its host decides which links get the token
     * appended.
     */
    private static final String FAQ_URL = "https://static.app.example/document/help/adminfaq.html";

    private String appendTokenToUrl(String url) {
        if (url != null && url.indexOf("tokenflag") > 0) {
            if (url.indexOf("?") > 0) {
                url += "&token=" + UserManager.getUserToken();
            } else {
                url += "?token=" + UserManager.getUserToken();
            }
        }

        return url;
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(this);
    }

    // 咨询客服所使用的初始Tab状态
    private int tabIndex;

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        TGChannelOrderTabLayout layout = findViewById(R.id.tab_layout);
        listView = findViewById(R.id.recyclerView);

        // Each tab value maps back to tabIndex in the callback: 0x01 gives 0, and any other value
        // gives 1.
        final int[] values = new int[]{0x01, 0x02};
        final String[] names = new String[]{"管理员", "常见问题"};
        layout.addCircleTabs(names, values, values[tabIndex], true);
        layout.setOnConfirmValueCallback(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer t) {
                int previousTab = tabIndex;
                if (t == 0x01) {
                    tabIndex = 0;
                } else {
                    tabIndex = 1;
                }
                // The FAQ layout is only toggled on a real change. contentLayout is assigned later
                // in initViews, before any tap can arrive.
                if (previousTab != tabIndex) {
                    if (tabIndex == 1) {
                        contentLayout.setVisibility(View.VISIBLE);
                    } else {
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // A value of 0x01 from the list view opens the soft keyboard.
        listView.setOnConfirmValueCallback(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer t) {
                if (t == 0x01) {
                    showKeyboard();
                }
            }
        });

        // Load-more is off; pulling to refresh instead fetches older history as request type 2.
        // The third constructor argument reverses the layout so index 0 sits at the bottom.
        listView.getRefreshLayout().setEnableLoadMore(false);
        listView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        listView.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadMessages(2);
            }
        });

        // Clicks pass the adapter position as the tag, and the clicked view's id picks the action.
        adapter = new ContactMsgAdapter();
        adapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object tag) {
                try {
                    int pos = (Integer) tag;
                    int id = view.getId();
                    PostDetail post = (PostDetail) adapter.getItem(pos);
                    // One of three thumbnails was tapped; current becomes the starting gallery
                    // page (icon0 gives 0, icon1 gives 1, icon2 gives 2).
                    if (id == R.id.iv_icon0 || R.id.iv_icon1 == id || id == R.id.iv_icon2) {
                        int current = 0;
                        if (R.id.iv_icon1 == id) {
                            current = 1;
                        } else if (R.id.iv_icon2 == id) {
                            current = 2;
                        }

                        final List<PostDetail.ItemEntry> entryList = post.getItems();
                        if (entryList != null && entryList.size() > 0) {
                            // A single entry whose url field is "3", tapped on the first
                            // thumbnail, is opened directly from its label instead of through the
                            // gallery.
                            if (entryList.size() == 1 && current == 0) {
                                PostDetail.ItemEntry entry = entryList.get(0);
                                if ("3".equals(entry.getUrl())) {
                                    WebPageLauncher.openMedia(ActContactMsg.this, entry.getLabel());
                                    return;
                                }
                            }

                            // Every entry becomes a gallery item, with its label as the image URL
                            // and its value as the etag, and the gallery starts at the tapped
                            // thumbnail.
                            int max = entryList.size();
                            final ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
                            for (int k = 0; k < max; k++) {
                                PostDetail.ItemEntry entry = entryList.get(k);
                                OSSImageAttrBean ossAttr = new OSSImageAttrBean();
                                ossAttr.url = entry.getLabel();
                                ossAttr.etag = entry.getValue();
                                urls.add(ossAttr);
                            }

                            final Intent intent = new Intent();
                            intent.setClass(ActContactMsg.this, ActGalleryExplore.class);
                            intent.putExtra("urls", urls);
                            intent.putExtra("currentPage", current);
                            intent.putExtra("orientationHorizontal", true);
                            startActivity(intent);
                        }
                    } else {
                        String navUrl = post.getDescription();
                        if (!StringUtils.isNullOrTrimmedEmpty(navUrl)) {
                            if (navUrl.contains("?")) {
                                navUrl = navUrl + "&upk=" + UserManager.getUserId();
                            } else {
                                navUrl = navUrl + "?upk=" + UserManager.getUserId();
                            }
                            WebPageLauncher.openUrl(ActContactMsg.this, navUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        listView.setAdapter(adapter);

        findViewById(R.id.menu_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Holds the FAQ WebView and is only visible while tab 1 is selected.
        contentLayout = findViewById(R.id.layout_content1);
        WebView web = findViewById(R.id.web);
        WebSettings settings = web.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");//设置编码
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(true);
        settings.setNeedInitialFocus(true);
        settings.setBuiltInZoomControls(true);//设置放大缩小
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The app version is appended to the stock user agent, giving "<default>;
        // sampleapp/V<version>".
        String ua = settings.getUserAgentString();
        settings.setUserAgentString(ua + "; sampleapp/V" + DeviceUtils.getVersionName(getApplication()));

        // Pages loaded over https may not pull in plain-http resources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        web.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                // Resources with a "tel:" scheme are not handed to the default handler.
                if (url.startsWith("tel:")) {
                    return;
                } else {
                    super.onLoadResource(view, url);
                }
            }

            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                // Web and data URLs load normally. A URL with the app scheme prefix is routed to
                // an activity while the WebView still gets no response for it. Because "http" is
                // checked first, the "https" test never adds a case.
                if (url.startsWith("http") || url.startsWith("https")
                        || url.startsWith("data:")) {// 如果是网页类型
                    return super.shouldInterceptRequest(view, url);
                } else if (url.equalsIgnoreCase("about:blank")) {
                    return null;
                } else if (url.startsWith(AppConstants.JS_SCHEME_PREFIX)) {
                    Intent intent = buildSchemeIntent(url);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                return null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http(s) links load inside the same WebView, with the token added only when the
                // host equals the FAQ host. App-scheme links open through the router, and other
                // schemes open an external viewer if one resolves. Returning false lets the
                // WebView handle anything left.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(Uri.parse(FAQ_URL).getHost().equalsIgnoreCase(Uri.parse(url).getHost()) ? appendTokenToUrl(url) : url);
                    return true;
                } else if (url.startsWith(AppConstants.JS_SCHEME_PREFIX)) {
                    Intent intent = buildSchemeIntent(url);
                    if (intent != null) {
                        startActivity(intent);
                        return true;
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        return true;
                    }
                }
                return false;
            }
        });

        inputPanel = findViewById(R.id.layout_item0);
        arrowView = findViewById(R.id.iv_arrow);
        sendView = findViewById(R.id.tv_send);
        inputView = findViewById(R.id.et_input);
        tipView = findViewById(R.id.tv_tip);

        // All three controls start disabled; onConfigLoaded enables them for non-level-1 profiles.
        inputView.setEnabled(false);
        arrowView.setEnabled(false);
        sendView.setEnabled(false);

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow toggles the panel between its resting position and 60dp higher,
                // swapping its icon to match.
                if (panelExpanded) {
                    panelExpanded = false;
                    arrowView.setImageResource(R.mipmap.icon_add_black);
                    inputPanel.animate().translationY(0).setDuration(220).start();
                } else {
                    panelExpanded = true;
                    arrowView.setImageResource(R.mipmap.arrow_down_black);
                    inputPanel.setTranslationY(0);
                    inputPanel.animate().translationY(-ScreenUtils.dp2px(60.0F)).setDuration(220).start();
                }
            }
        });

        findViewById(R.id.iv_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery is limited to the slots still free, for example two images picked
                // leaves one. Request code 1 is matched in onActivityResult.
                int count = imagePaths.size();
                if (count >= maxImages) {
                    LogHelper.log("每次最多限发送3张图片");
                    return;
                }
                ActivityHelper.openImageGallery(ActContactMsg.this, false, maxImages - count, 1);
            }
        });

        findViewById(R.id.iv_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 marks the video pick in onActivityResult.
                ActivityHelper.openVideoPicker(ActContactMsg.this, 2);
            }
        });

        // Views are stored in reverse of their id suffixes, so slot 0 is iv_icon2 and slot 2 is
        // iv_icon0.
        mediaViews = new CustomImageView[3];
        mediaViews[0] = findViewById(R.id.iv_icon2);
        mediaViews[1] = findViewById(R.id.iv_icon1);
        mediaViews[2] = findViewById(R.id.iv_icon0);

        maskViews = new ImageView[3];
        maskViews[0] = findViewById(R.id.iv_mask2);
        maskViews[1] = findViewById(R.id.iv_mask1);
        maskViews[2] = findViewById(R.id.iv_mask0);

        deleteButtons = new View[3];
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each delete button maps to the slot index of its matching preview, so iv_delete0
                // is slot 2, as in deleteButtons.
                int id = v.getId();
                int index = -1;
                if (id == R.id.iv_delete0) {
                    index = 2;
                } else if (id == R.id.iv_delete1) {
                    index = 1;
                } else if (id == R.id.iv_delete2) {
                    index = 0;
                }

                if (index >= 0) {
                    // In video mode any delete button clears the pending video; otherwise the
                    // image in that slot is removed and later images shift down one slot.
                    if (videoMode) {
                        videoPath = "";
                    } else {
                        imagePaths.remove(index);
                    }
                    updateMediaPreview(videoMode);
                }
            }
        };

        deleteButtons[0] = findViewById(R.id.iv_delete2);
        deleteButtons[0].setOnClickListener(deleteListener);
        deleteButtons[1] = findViewById(R.id.iv_delete1);
        deleteButtons[1].setOnClickListener(deleteListener);
        deleteButtons[2] = findViewById(R.id.iv_delete0);
        deleteButtons[2].setOnClickListener(deleteListener);

        web.loadUrl(FAQ_URL);
    }

    /**
     * 拉取消息
     *
     * @param requestType 拉取消息类型（0：首次加载，1：合并新消息，2：加载历史消息）
     */
    private void loadMessages(int requestType) {
        // Calls made while a fetch is in flight are dropped, including refresh pulls.
        if (loading) return;
        loading = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);

        // History requests start from the oldest local time, and initial and merge requests from
        // the newest.
        poller.startSync(
                ActContactMsg.this,
                requestType == 2 ? oldestMsgTime : latestMsgTime,
                requestType
        );
    }

    private LinearLayout contentLayout;

    /**
     * 发送消息
     */
    private void sendMessage() {
        // The upload list is only used for the size and emptiness checks below.
        List<String> uploads = new ArrayList<>();
        if (videoMode) {
            uploads.add(videoPath);
            File file = new File(videoPath);
            // The limit is the profile rank times 1 MiB, so rank 10 allows 10485760 bytes. The
            // check is skipped when the file does not exist.
            long maxSize = contactConfig.getRank() * 1048576L;
            if (file.exists() && FileUtils2.getFileSize(file) > maxSize) {
                LogHelper.log("发送的视频超出大小限制");
                return;
            }
        } else {
            uploads.addAll(imagePaths);
        }

        final String text = inputView.getText().toString();
        // With no media, whitespace-only text is rejected. With media, empty text is allowed and a
        // progress dialog is shown until onSendResult.
        if (uploads.isEmpty()) {
            if (StringUtils.isNullOrTrimmedEmpty(text)) {
                LogHelper.log(getString(R.string.toast_tips_contact_msg_send_error));
                return;
            }
        } else {
            // 有图片或视频则弹出进度框
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        }

        // Stays disabled until onSendResult re-enables it.
        sendView.setEnabled(false);
        poller.sendMessage(ActContactMsg.this, text, imagePaths, videoPath);
    }

    /**
     * 消息展示处理
     *
     * @param posts       新/旧消息数据
     * @param requestType 拉取消息类型（0：首次加载，1：合并新消息，2：加载历史消息）
     */
    @SuppressLint("NotifyDataSetChanged")
    private void handleMessages(List<PostDetail> posts, int requestType) {
        // Results that arrive after the screen began finishing are discarded.
        if (isFinishing()) return;

        loading = false;
        // A null batch means the fetch failed; only a history request reports the error and stops
        // the refresh spinner.
        if (posts == null) {
            if (requestType == 2) {
                LogHelper.log(getString(R.string.toast_tips_network_error));
                listView.getRefreshLayout().finishRefresh();
            }
        } else {
            tipView.setVisibility(View.GONE);
            if (!posts.isEmpty()) {
                // A merge skips incoming messages whose name already exists locally or earlier in
                // the batch, then puts the rest at the newest end in batch order. Example: local
                // names {a,b} and batch [c,a,d] give [c,d,a,b].
                if (requestType == 1) {
                    // compare with local messages
                    List<PostDetail> localMsgs = adapter.getItems();
                    if (localMsgs != null) {
                        // insert to adapter
                        Map<String, String> keys = new HashMap<>();

                        for (PostDetail tMsg : localMsgs) {
                            keys.put(tMsg.getName(), String.valueOf(tMsg.getTimestamp()));
                        }

                        List<PostDetail> cache = new ArrayList<>();
                        for (PostDetail item : posts) {
                            if (keys.containsKey(item.getName())) {
                                continue;
                            }

                            cache.add(item);
                            keys.put(item.getName(), String.valueOf(item.getTimestamp()));
                        }
                        if (!cache.isEmpty()) {
                            localMsgs.addAll(0, cache);
                        }
                    } else {
                        adapter.setItems(posts);
                    }
                } else {
                    // Initial and history batches are appended at the oldest end.
                    adapter.addAll(posts);
                }

                // The time bounds come from the first and last known-type items, so both skip rows
                // of other categories.
                List<PostDetail> allMsgs = adapter.getItems();
                if (allMsgs != null && !allMsgs.isEmpty()) {
                    for (PostDetail m : allMsgs) {
                        if (adapter.isKnownViewType(m.getCategory())) {
                            latestMsgTime = m.getTimestamp();
                            break;
                        }
                    }
                    for (int i = allMsgs.size() - 1; i >= 0; i--) {
                        PostDetail m = allMsgs.get(i);
                        if (adapter.isKnownViewType(m.getCategory())) {
                            oldestMsgTime = m.getTimestamp();
                            break;
                        }
                    }
                    markFirstPerDate();
                }
                adapter.notifyDataSetChanged();
            }

            // After the initial load the poller starts with a retry limit taken from the profile's
            // timestamp field, or 5 when no profile has loaded.
            if (requestType == 0) {
                int maxRetry = contactConfig == null ? 5 : (int) contactConfig.getTimestamp();
                poller.start(this, maxRetry);
            } else if (requestType == 2) {
                listView.getRefreshLayout().finishRefresh();
            }
        }
    }

    /**
     * 更新待发送图片/视频的预览
     */
    private void updateMediaPreview(boolean isVideo) {
        // Video mode clears the image list and uses only slot 0, with the mask overlay. Image mode
        // clears the video and fills slots in list order, hiding masks and empty slots.
        videoMode = isVideo;
        if (isVideo) {
            imagePaths.clear();
            for (int i = 1; i < 3; i++) {
                mediaViews[i].setVisibility(View.GONE);
                maskViews[i].setVisibility(View.GONE);
                deleteButtons[i].setVisibility(View.GONE);
            }

            if (StringUtils.isNullOrTrimmedEmpty(videoPath)) {
                mediaViews[0].setVisibility(View.GONE);
                maskViews[0].setVisibility(View.GONE);
                deleteButtons[0].setVisibility(View.GONE);
                // Resource id 0 clears the thumbnail so a removed video leaves no stale image.
                mediaViews[0].setImageResource(0);
            } else {
                mediaViews[0].setVisibility(View.VISIBLE);
                maskViews[0].setVisibility(View.VISIBLE);
                deleteButtons[0].setVisibility(View.VISIBLE);
                mediaViews[0].setImageUrl(videoPath);
            }
        } else {
            videoPath = "";
            for (int i = 0; i < 3; i++) {
                if (i < imagePaths.size()) {
                    String imagePath = imagePaths.get(i);
                    mediaViews[i].setVisibility(View.VISIBLE);
                    mediaViews[i].setImageUrl(imagePath);
                    deleteButtons[i].setVisibility(View.VISIBLE);
                } else {
                    mediaViews[i].setVisibility(View.GONE);
                    deleteButtons[i].setVisibility(View.GONE);
                }
                maskViews[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resolves app-scheme URLs to an Intent; callers treat a null result as nothing to open.
     */
    protected Intent buildSchemeIntent(String scheme) {
        return UrlRouter.resolveIntent(this, scheme);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // New, non-duplicate image paths fill free slots up to three, then overwrite slots from 0
        // onward. Example: [a,b,c] plus a pick of [d,e] gives [d,e,c].
        if (1 == requestCode) {
            if (resultCode == RESULT_OK) {
                int index = 0;
                List<String> paths = Matisse.obtainPathResult(data);
                for (String path : paths) {
                    if (!imagePaths.contains(path)) {
                        if (imagePaths.size() < 3) {
                            imagePaths.add(path);
                        } else {
                            imagePaths.set(index, path);
                            index++;
                        }
                    }
                }

                updateMediaPreview(false);
            }
        } else if (2 == requestCode) {
            // Only the first returned video path is kept, and the preview switches to video mode.
            if (resultCode == RESULT_OK) {
                List<String> paths = Matisse.obtainPathResult(data);
                if (paths != null && !paths.isEmpty()) {
                    videoPath = paths.get(0);
                    updateMediaPreview(true);
                }
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_msg);
        initViews();
        // The view setup must run first, because the poller callbacks write to the adapter and the
        // input controls.
        loadMessages(0);
    }

    @Override
    protected void onPause() {
        // Records the pause time under this screen's tag; onResume passes the same tag to the ad
        // check.
        ActivityHelper.saveLastPauseTime(this, "私信-ActContactMsg");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "私信-ActContactMsg");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The poller is stopped only when the activity is finishing; a stop without finishing
        // leaves it unchanged.
        if (isFinishing()) {
            poller.stop();
        }
    }
}

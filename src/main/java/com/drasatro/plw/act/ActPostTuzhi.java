/*
 * Lets a user compose a drawing post from prediction entries and up to eight album pictures, then
 * uploads everything as one multipart form. onCreate builds two BetSlipJson drafts, can prefill
 * entries and images from a "postinfo" JSON extra, and wires the buttons. Results from the entry
 * editor and the album picker come back through onActivityResult, which updates postDraft.entries
 * or picPaths and redraws. The post button checks login and picture count, then sends message 92
 * to PostMessageHandler, which calls startSubmit. startSubmit runs submitPost on a worker thread,
 * and submitPost reports back with messages 93, 94 or 119. The grid adapter, the drag callback and
 * the upload all read the shared picPaths list.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatro.common.components.CommonDialog;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.lottery.bean.BetSlipJson;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.DigitCodeBean;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.biz.UserManager;
import com.drasatro.plw.component.CustomImageView;
import com.drasatro.plw.component.FormatUtils;
import com.drasatro.plw.component.ImageCompressor;
import com.drasatro.plw.component.ImageVerifier;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.recycler.DividerDecoration;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发表预测 放案
 */
public class ActPostTuzhi extends BaseActivity {

    /**
     * Request code for the entry editor, ActPostYuceFangan; onActivityResult matches it to copy
     * back the returned "data" and "posteddata" lists.
     */
    private static final int REQUEST_YUCE_FANGAN = 1;

    /**
     * Created in onCreate on the main thread, so messages sent from submitPost on the worker
     * thread are handled on the main thread.
     */
    private PostMessageHandler messageHandler;

    /**
     * 放案标题
     */
    private String pageTitle;

    /**
     * Picture limit: the post button rejects more pictures than this, and the grid adapter caps
     * its cell count at it, so at 8 pictures no "+" cell is shown. pickImages and the permission
     * path use a literal 8 instead.
     */
    private int maxPicCount = 8;
    private int maxDragColumns = 2;

    private PicGridAdapter picAdapter;

    /**
     * Request code used when previewPicture opens ActGalleryLocalExplore; onActivityResult has no
     * branch for it.
     */
    private int REQUEST_CODE_GALLERY = 3;

    private RecyclerView recyclerView;

    private DiskCache imageLoader;

    /**
     * Local paths of the chosen pictures, in display order. The grid shows them in this order,
     * drag moves reorder them, drag-to-delete removes them, and submitPost compresses and uploads
     * them in this order.
     */
    ArrayList<String> picPaths = new ArrayList<>();

    /**
     * Draft being composed. refreshFanganView displays its entries and fills bonus with their
     * joined text, and submitPost sends its fields as form parameters. drawNumber holds "0" or "1"
     * as the pay flag.
     */
    private BetSlipJson postDraft = null;

    /**
     * Holds the "posteddata" list returned by the entry editor; only whether it is non-empty is
     * read, to show append_view.
     */
    private BetSlipJson postedDraft = null;

    /**
     * Set to 15 by initDragHelper; getMovementFlags copies it for each picture cell, so while it
     * is 0 no cell can be dragged.
     */
    private int dragFlags = 0;

    private LinearLayout fanganLayout;

    /**
     * Drop zone shown during a drag; its screen top is compared with the dragged cell's bottom to
     * decide whether releasing deletes the picture.
     */
    private LinearLayout deleteLayout;
    private TextView dragTipText;

    /**
     * Filled by loadPostInfo only when a non-empty "postinfo" extra is present; while it stays
     * null, onCreate skips the prefill.
     */
    private IssueInfo postInfo = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Album result: appends only paths not already in picPaths. Example: picking A and B when
        // A is present adds B only, so updateCount is 1 and one duplicate is logged. Nothing here
        // enforces maxPicCount; the post button does.
        if (requestCode == ActivityHelper.ALBUM_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            List<String> selectedPaths = Matisse.obtainPathResult(data);
            int updateCount = 0;
            for (String imagePath : selectedPaths) {
                if (!picPaths.contains(imagePath)) {
                    updateCount++;
                    picPaths.add(imagePath);
                }
            }
            if (updateCount < selectedPaths.size()) {
                LogHelper.log("已为您去掉" + (selectedPaths.size() - updateCount) + "张重复图片");
            }
            refreshAdapter();
        }

        // Entry editor result: OK replaces the draft entries with the returned list, and the
        // posted list too if present; any other result clears every entry.
        if (requestCode == REQUEST_YUCE_FANGAN) {
            if (resultCode == RESULT_OK) {
                Object object = data.getSerializableExtra("data");
                if (object != null) {
                    ArrayList<DigitCodeBean> betBeans = (ArrayList<DigitCodeBean>) object;
                    // The list is cleared and refilled, not reassigned, so postDraft keeps the
                    // same list object that openYuceFangan hands to the editor.
                    postDraft.entries.clear();
                    postDraft.entries.addAll(betBeans);
                }
                Object postedobject = data.getSerializableExtra("posteddata");
                if (postedobject != null) {
                    ArrayList<DigitCodeBean> betBeans = (ArrayList<DigitCodeBean>) postedobject;
                    postedDraft.entries.clear();
                    postedDraft.entries.addAll(betBeans);
                }
                refreshFanganView();
            } else {
                postDraft.entries.clear();
                refreshFanganView();
            }
        }

        // If the storage permission is now granted, opens the album with a limit of 8, not the
        // remaining count that pickImages computes.
        if (requestCode == permissionRequestCode) {
            if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                ActivityHelper.openAlbumPicker(this, false, 8);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the runtime permission prompt, pickImages is retried; with the permission granted
        // it goes straight to the album picker.
        if (requestCode == permissionRequestCode && hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            pickImages();
        }
    }

    /**
     * Returns true when nothing has been entered. Otherwise it shows a confirm dialog whose
     * confirm button finishes the activity, and returns false so the caller does not finish right
     * away.
     */
    private boolean canExit() {
        if (postDraft.entries.size() > 0 || picPaths.size() > 0) {
            DialogUtils.showConfirm(this, R.string.dialog_tips, R.string.str_back_clear_post_tips, R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, R.string.cancel, null);
            return false;
        }

        return true;
    }

    /**
     * Builds the drafts and views in a fixed order: the adapter must exist before the RecyclerView
     * and drag helper are set up, and the prefill runs before the first refresh so the prefilled
     * entries are drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actposttuzhi);
        messageHandler = new PostMessageHandler(this);
        imageLoader = new DiskCache(this, AppConstants.CacheType.APP_CACHE);
        TextView textView = (TextView) findViewById(R.id.menu_title);
        textView.setText("图纸图书");

        // Falls back to "预测" when no title extra is given; a parsed postInfo later replaces it.
        pageTitle = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = "预测";
        }
        TextView textViewFangan = (TextView) findViewById(R.id.fangan_issue);
        textViewFangan.setText(pageTitle);

        // Starting values for a new draft: issueNo carries the user id, status and remark are sent
        // as "tag" and "subTag", and drawNumber "0" means no payment.
        postDraft = new BetSlipJson();
        postDraft.issueNo = UserManager.getUserId();
        postDraft.status = "1";
        postDraft.remark = "3";

        postDraft.entries = new ArrayList<>();
        postDraft.bonus = "";
        postDraft.drawNumber = "0";
        postDraft.openTime = "";

        postedDraft = new BetSlipJson();
        postedDraft.entries = new ArrayList<>();

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: the view tag keeps the last click time, and clicks within 800 ms of it
                // are ignored. The other buttons here use 1000 ms.
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime == null || (System.currentTimeMillis() - lastTime) > 800) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                    if (canExit()) {
                        finish();
                    }
                }
            }
        });

        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime == null || (System.currentTimeMillis() - lastTime > 1000)) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());


                    // Editing is blocked while a submission is running, so the entries cannot
                    // change under submitPost.
                    if (submitting) {
                        return;
                    }

                    // Passes a fresh empty list when there are no entries; otherwise passes the
                    // draft's own list.
                    if (postDraft.entries.size() == 0) {
                        openYuceFangan(new ArrayList<DigitCodeBean>());
                    } else {
                        openYuceFangan(postDraft.entries);
                    }
                }
            }
        });

        findViewById(R.id.btn_post).setOnClickListener(postClickListener);

        // The empty placeholder reuses whatever listener refreshFanganView last installed on
        // tv_set.
        findViewById(R.id.fangan_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.tv_set).performClick();
            }
        });

        // The pay section is visible only to a logged-in user whose payFlag is "1" and whose
        // payLimitMsg is empty.
        if (UserManager.isLoggedIn() && "1".equals(UserManager.getCurrentUser().payFlag) && TextUtils.isEmpty(UserManager.getCurrentUser().payLimitMsg)) {
            findViewById(R.id.pay_part).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pay_part).setVisibility(View.GONE);
        }
        findViewById(R.id.toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning pay on needs at least 6 pictures: with 5, the limit dialog shows and
                // drawNumber stays "0"; with 6, the toggle is selected and drawNumber becomes "1".
                // Turning it off is always allowed.
                if ("0".equals(postDraft.drawNumber)) {
                    if (picPaths.size() < 6) {
                        CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(ActPostTuzhi.this, getString(R.string.str_tishi), getString(R.string.post_tuzhi_need_pay_limits), getString(R.string.confirm), "").show();
                    } else {
                        v.setSelected(true);
                        postDraft.drawNumber = "1";
                    }
                } else if ("1".equals(postDraft.drawNumber)) {
                    v.setSelected(false);
                    postDraft.drawNumber = "0";
                }
            }
        });
        refreshToggle();

        fanganLayout = (LinearLayout) findViewById(R.id.ll_fangan);

        picAdapter = new PicGridAdapter();
        picAdapter.setItems(picPaths);
        picAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object object) {
                // The tag is the adapter position set in bind; an index equal to picPaths.size()
                // is the trailing "+" cell, so it opens the picker.
                int index = (int) object;
                if (index == picPaths.size()) {
                    // + 号
                    pickImages();
                } else {
                    if (index >= 0 && index < picPaths.size()) {
                        String path = picPaths.get(index);
                        if (StringUtils.isEmpty(path)) {
                            pickImages();
                        } else {
                            previewPicture(view);
                        }
                    }
                }
            }
        });

        deleteLayout = (LinearLayout) findViewById(R.id.layout_delete);
        dragTipText = (TextView) findViewById(R.id.tv_drag_to_delete);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three columns, so the up to 8 cells fill at most three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerDecoration());
        recyclerView.setAdapter(picAdapter);

        // Attached after the adapter is set; the callback reads picPaths and picAdapter directly.
        initDragHelper();

        // Prefill from an existing post: each element of postInfo.dataJson is parsed into a
        // DigitCodeBean, and the title is rebuilt from countryIssue. Any exception is swallowed,
        // so entries added before it stay in place.
        try {
            loadPostInfo();

            if (postInfo != null) {
                JSONArray jsonArray = new JSONArray(postInfo.dataJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    DigitCodeBean betBean = new DigitCodeBean();
                    betBean.parseJson(jsonArray.getJSONObject(i));
                    postDraft.entries.add(betBean);
                }
                pageTitle = getString(R.string.kjxc_content_title, postInfo.countryIssue);
                textViewFangan.setText(pageTitle);
            }
        } catch (Exception e) {
        }

        // Draws the entries and the grid, then schedules the one-time height adjustment.
        refreshFanganView();
        refreshAdapter();
        adjustRecyclerHeight();
    }

    /**
     * Parses the "postinfo" extra into postInfo and starts loading its images. If parsing throws,
     * the error is printed, and postInfo stays non-null with whatever fields were set.
     */
    private void loadPostInfo() {
        Bundle extras = getIntent().getExtras();
        String postinfo = extras.getString("postinfo");
        if (!TextUtils.isEmpty(postinfo)) {
            postInfo = new IssueInfo();
            try {
                JSONObject jsonObject = new JSONObject(postinfo);
                postInfo.parse(jsonObject);
                loadImages(postInfo.images);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a progress dialog and verifies each image through one shared callback. Paths that
     * exist as files are appended to picPaths in the order the callbacks arrive. When every image
     * has reported, the grid height is adjusted and the dialog dismissed.
     */
    private void loadImages(List<OSSImageAttrBean> bindImages) {
        if (bindImages != null && !bindImages.isEmpty()) {
            LoadingDialogUtils.showProgressDialogById(ActPostTuzhi.this, R.string.progress_title, R.string.progress_message);
            final int loadSize = bindImages.size();
            ImageVerifier imageVerifier = new ImageVerifier(ActPostTuzhi.this);
            imageVerifier.setCallback(new ResultCallback<String>() {
                // Counts every callback, even those with an empty or missing file. Example: with 3
                // images where one fails, two paths are added and the dialog closes on the third
                // callback.
                private int loadedCount;

                @Override
                public void onResult(String cachedFilePath) {
                    if (!StringUtils.isEmpty(cachedFilePath)) {
                        File file = new File(cachedFilePath);
                        if (file.exists() && file.isFile()) {
                            picPaths.add(file.getAbsolutePath());
                            refreshAdapter();
                        }
                    }
                    loadedCount++;
                    if (loadedCount >= loadSize) {
                        adjustRecyclerHeight();
                        LoadingDialogUtils.dismissProgressDialog();
                    }
                }
            });
            for (OSSImageAttrBean bindImage : bindImages) {
                imageVerifier.loadAndVerify(bindImage);
            }
        }
    }

    @Override
    protected void onPause() {
        // Records the pause under this screen's label; onResume passes the same label.
        ActivityHelper.saveLastPauseTime(this, "发表图纸-ActPostTuzhi");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "发表图纸-ActPostTuzhi");
    }

    private void refreshToggle() {
        if ("1".equals(postDraft.drawNumber)) {
            ImageView view = (ImageView) findViewById(R.id.toggle);
            view.setImageResource(R.drawable.red_toggle_1);
        } else {
            ImageView view = (ImageView) findViewById(R.id.toggle);
            view.setImageResource(R.drawable.item_red_toggle_btn_normal);
        }
    }

    /**
     * Waits until fanganLayout has a non-zero height, then removes the listener so the code runs
     * once. It stretches the grid to the screen height minus the grid's top and 60dp, but only if
     * that is more than 350dp. Example: if 60dp is 180px and 350dp is 1050px, a 2000px screen with
     * the grid at 800 gives 1020, so the height is left unchanged.
     */
    private void adjustRecyclerHeight() {
        fanganLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewHeight = fanganLayout.getHeight();
                if (viewHeight > 0) {
                    fanganLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    int[] location = new int[2];
                    recyclerView.getLocationOnScreen(location);

                    int contentHeight = ScreenUtils.dp2px(350.0F);
                    int maxContentHeight = ScreenUtils.getScreenHeight() - location[1] - ScreenUtils.dp2px(60.0F);
                    if (maxContentHeight > contentHeight) {
                        layoutParams.height = maxContentHeight;
                        recyclerView.setLayoutParams(layoutParams);
                    }
                }
            }
        });
    }

    /**
     * A full refresh; called after picPaths changes outside the drag callback.
     */
    private void refreshAdapter() {
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the local gallery at the position of the clicked grid cell.
     */
    private void previewPicture(View view) {
        // Same 1-second debounce. The start page is the clicked view's index among the
        // RecyclerView's current children; it stays 0 if the view is not found.
        Long lastTime = (Long) view.getTag(R.id.tag_data_last_time);
        if (lastTime == null || (System.currentTimeMillis() - lastTime > 1000)) {
            view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

            int position = 0;
            if (view.getParent() instanceof RecyclerView) {
                RecyclerView parent = (RecyclerView) view.getParent();
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = parent.getChildAt(i);
                    if (view == child) {
                        position = i;
                        break;
                    }
                }
            }

            Intent intent = new Intent();
            intent.putExtra("paths", picPaths);
            intent.putExtra("currentPage", position);
            intent.setClass(this, ActGalleryLocalExplore.class);
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
    }

    /**
     * Rebuilds the entry rows from scratch and switches between the empty and filled layouts. It
     * also recomputes postDraft.bonus, which submitPost sends as content, so it must run after
     * every change to the entries.
     */
    private void refreshFanganView() {
        List<DigitCodeBean> fangan = postDraft.entries;

        LayoutInflater inflater = LayoutInflater.from(this);

        LinearLayout fanganView = (LinearLayout) findViewById(R.id.fangan_part);
        fanganView.removeAllViews();

        View itemTemplate;

        // append_view is only ever made visible here, once the posted list is non-empty.
        if (postedDraft != null && postedDraft.entries.size() > 0) {
            findViewById(R.id.append_view).setVisibility(View.VISIBLE);
        }

        for (DigitCodeBean entry : fangan) {
            itemTemplate = inflater.inflate(R.layout.pre_post_fangan_item, fanganView, false);

            TextView textView = (TextView) itemTemplate.findViewById(R.id.desc);
            TextView entryView = (TextView) itemTemplate.findViewById(R.id.yuce_content);

            // An entry with an unknown typeCode gets no row, but it still counts toward the empty
            // check and still goes into bonus.
            DashiType dashiType = DashiType.findByCode(entry.typeCode);
            if (dashiType == null) {
                continue;
            }
            textView.setText("[" + dashiType.label + "]");
            entryView.setText(entry.toDisplayText(false));

            fanganView.addView(itemTemplate);
        }

        // tv_set always opens the editor with a blank list, whatever entries exist.
        findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                if (lastTime == null || (System.currentTimeMillis() - lastTime > 1000)) {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                    if (submitting) {
                        return;
                    }

                    openYuceFangan(new ArrayList<DigitCodeBean>());
                }
            }
        });

        // Empty draft: shows the set prompt and placeholder, and hides the actions with INVISIBLE,
        // which keeps their space; tapping the area opens a blank editor. Otherwise, tapping opens
        // the editor with the current entries.
        if (postDraft.entries.size() == 0) {
            findViewById(R.id.tv_set).setVisibility(View.VISIBLE);
            findViewById(R.id.action_part).setVisibility(View.INVISIBLE);
            findViewById(R.id.fangan_empty).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_fangan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                    if (lastTime == null || (System.currentTimeMillis() - lastTime > 1000)) {
                        v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                        if (submitting) {
                            return;
                        }

                        openYuceFangan(new ArrayList<DigitCodeBean>());
                    }
                }
            });
        } else {
            findViewById(R.id.tv_set).setVisibility(View.GONE);
            findViewById(R.id.action_part).setVisibility(View.VISIBLE);
            findViewById(R.id.fangan_empty).setVisibility(View.GONE);
            findViewById(R.id.ll_fangan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
                    if (lastTime == null || (System.currentTimeMillis() - lastTime > 1000)) {
                        v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                        if (submitting) {
                            return;
                        }

                        openYuceFangan(postDraft.entries);
                    }
                }
            });
        }

        // Each entry's toDisplayText(true) is followed by two newlines, and the final pair is cut
        // off. Example: "A" and "B" give "A\n\nB"; an empty list gives "".
        StringBuilder builder = new StringBuilder();
        for (DigitCodeBean entry : fangan) {
            String code = entry.toDisplayText(true);
            builder.append(code);
            builder.append("\n");
            builder.append("\n");
        }
        postDraft.bonus = builder.toString();
        if (!TextUtils.isEmpty(postDraft.bonus)) {
            postDraft.bonus = postDraft.bonus.substring(0, postDraft.bonus.length() - 2);
        }
    }

    /**
     * The list travels as a Serializable extra, and the edited result comes back under
     * REQUEST_YUCE_FANGAN.
     */
    protected void openYuceFangan(ArrayList<DigitCodeBean> fangan) {
        Intent intent = new Intent();
        intent.setClass(this, ActPostYuceFangan.class);
        intent.putExtra("data", fangan);
        startActivityForResult(intent, REQUEST_YUCE_FANGAN);
    }

    /**
     * Prevents a second submission and blocks the editor buttons. startSubmit sets it on the main
     * thread, and the worker clears it after submitPost returns.
     */
    private boolean submitting = false;

    /**
     * Reached through message 92. If a submission is already running, the call does nothing.
     */
    public void startSubmit() {
        if (!submitting) {
            submitting = true;

            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    submitPost();
                    submitting = false;
                }
            });
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep it strongly
     * reachable. Codes: 92 starts the submit, 93 is success, 94 is failure with optional text in
     * obj, and 119 is an expired login.
     */
    private static class PostMessageHandler extends Handler {

        WeakReference<ActPostTuzhi> activityRef;

        PostMessageHandler(ActPostTuzhi activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActPostTuzhi activity = activityRef.get();
            switch (msg.what) {
                // Expired login: closes the progress dialog and hands the message, whose obj holds
                // the server text, to the logout routine.
                case 119:
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(activity, msg);
                    break;

                case 92:
                    activity.startSubmit();
                    break;

                // Success: the activity finishes when the notice dialog is dismissed.
                case 93: {
                    DialogUtils.showAlertOnDismiss(activity, R.string.dialog_tips, R.string.str_post_success_waiting_audit, R.string.sure,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    activity.finish();
                                }
                            });
                    LoadingDialogUtils.dismissProgressDialog();
                }
                break;

                case 94: {
                    // Failure text comes from obj; a null or empty obj, as from an exception,
                    // falls back to str_post_fail.
                    String tips = "";
                    if (msg.obj != null) {
                        tips = (String) msg.obj;
                    }
                    if (TextUtils.isEmpty(tips)) {
                        tips = activity.getString(R.string.str_post_fail);
                    }
                    DialogUtils.showAlertMessage(activity, R.string.dialog_tips, tips, R.string.sure, null);
                    LoadingDialogUtils.dismissProgressDialog();
                }
                break;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Runs on a worker thread and reports to the UI only through messageHandler. An exception
     * sends the generic failure message.
     */
    protected void submitPost() {
        try {
            Map<String, String> params = new HashMap<String, String>();

            // The form carries the user id and token, device data, the entry text and the JSON
            // entries. needPay is drawNumber, and desTag is an MD5 of the user id plus a suffix.
            params.put("upk", UserManager.getUserId());
            params.put("token", UserManager.getUserToken());

            params.put("deviceId", DeviceUtils.getDeviceId(ActPostTuzhi.this));
            params.put("deviceType", "1");
            params.put("postVersion", "7.0.0");

            // bonus is the joined entry text that refreshFanganView builds.
            params.put("content", postDraft.bonus);
            params.put("tag", postDraft.status);
            params.put("subTag", postDraft.remark);
            params.put("dataJson", postDraft.toJson());

            params.put("extContent", postDraft.openTime);

            // "0" 表示不需要支付，"1"表示需要支付
            params.put("needPay", postDraft.drawNumber);

            params.put("desTag", Md5Utils.encode(UserManager.getUserId() + Md5Utils.getSuffix()));

            // Each picture is compressed at quality 88 into a separate file, and the upload list
            // keeps picPaths order.
            ArrayList<File> listFiles = new ArrayList<>();
            for (String path : picPaths) {
                ImageCompressor fileCompressor = new ImageCompressor(ActPostTuzhi.this)
                        .setQuality(88);
                File compressedImageFile = fileCompressor.compressToFile(new File(path));

                listFiles.add(compressedImageFile);
            }

            // File.length() returns 0 for missing files, so a total of zero means nothing usable
            // to upload. In that case no request is made, and a failure is sent with
            // str_tips_pic_no_size.
            long uploadSize = 0L;
            for (File listFile : listFiles) {
                uploadSize += listFile.length();
            }

            if (uploadSize != 0L) {
                // Pictures are sent under the "imgFiles" field. A missing "state" counts as "0".
                // "-1" leads to message 119, "0" to 94 with rspMsg, and "1" to 93; any other state
                // sends no message.
                String str = HttpClient.postMultipart(ApiUrls.getFormPostUrl(), params, "imgFiles", listFiles);
                JSONObject jsonObject = new JSONObject(str);

                String state = JsonParseUtils.optString(jsonObject, "state", "0");
                if ("-1".equals(state)) {
                    // 登录过期
                    Message message = Message.obtain();
                    message.what = 119;
                    message.obj = JsonParseUtils.optString(jsonObject, "rspMsg", getString(R.string.login_code_error));
                    messageHandler.sendMessage(message);
                } else if ("0".equals(state)) {
                    // 发帖失败
                    String rspMsg = JsonParseUtils.optString(jsonObject, "rspMsg", "");
                    Message message = Message.obtain();
                    message.what = 94;
                    message.obj = rspMsg;
                    messageHandler.sendMessage(message);
                } else if ("1".equals(state)) {
                    messageHandler.sendEmptyMessage(93);
                }
            } else {
                Message message = Message.obtain();
                message.what = 94;
                message.obj = getString(R.string.str_tips_pic_no_size);
                messageHandler.sendMessage(message);
            }
        } catch (Exception e) {
            // Any exception, from compression, network or JSON, sends a bare 94, and the handler
            // then shows the generic failure text.
            e.printStackTrace();
            messageHandler.sendEmptyMessage(94);
        }
    }

    /**
     * Without storage permission, it asks first and requests the permission on confirm;
     * onRequestPermissionsResult then retries. With the permission, the picker limit is 8 minus
     * picAdapter.size(), floored at 1. Example: a size of 6 allows 2, and a size of 8 still allows
     * 1.
     */
    public void pickImages() {
        if (!hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            DialogUtils.showConfirm(ActPostTuzhi.this, R.string.dialog_tips, R.string.file_permission_request_tips, R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                }
            }, R.string.cancel, null);
        } else {
            int remainCount = 8 - picAdapter.size();
            if (remainCount <= 0) {
                remainCount = 1;
            }
            ActivityHelper.openAlbumPicker(this, false, remainCount);
        }
    }

    private final View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The debounce time is stamped only after the login and picture checks pass, so a
            // click rejected by those checks does not start the 1-second wait.
            Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
            if (lastTime == null || (System.currentTimeMillis() - lastTime > 1000)) {
                if (!UserManager.isLoggedIn()) {
                    DialogUtils.showConfirm(ActPostTuzhi.this, R.string.dialog_tips, R.string.dlg_to_post_post_to_login, R.string.dlg_btn_sure_free_registry_and_login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openLogin();
                        }
                    }, R.string.cancel, null);
                    return;
                }

                // A post needs 1 to maxPicCount pictures; either limit breaks shows an alert and
                // stops the post.
                if (picPaths == null || picPaths.size() == 0) {
                    DialogUtils.showAlert(ActPostTuzhi.this, R.string.dialog_tips, R.string.str_tips_tuizhi_no_pic, R.string.sure, null);
                    return;
                } else if (picPaths.size() > maxPicCount) {
                    DialogUtils.showAlert(ActPostTuzhi.this, R.string.dialog_tips, R.string.str_tips_pic_too_much, R.string.sure, null);
                    return;
                }

                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                NoOpHooks.onPostClicked(ActPostTuzhi.this, "图纸");

                // The progress dialog goes up here, and submission starts by sending message 92,
                // not by a direct call.
                LoadingDialogUtils.showProgressDialogById(ActPostTuzhi.this, R.string.progress_title, R.string.progress_message_dealing);

                messageHandler.sendEmptyMessage(92);
            }
        }
    };

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(ActPostTuzhi.this, ActLogin.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through canExit, so unsaved entries or pictures trigger the same
        // confirm dialog as the back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (canExit()) {
                finish();
                return true;
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 15 is UP|DOWN|LEFT|RIGHT (1|2|4|8) in ItemTouchHelper, so a picture can be dragged in any
     * direction within the grid.
     */
    private void initDragHelper() {
        dragFlags = 15;
        new ItemTouchHelper(dragCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * One cell per picture plus a trailing "+" cell, capped at maxPicCount.
     */
    class PicGridAdapter extends BaseListAdapter<String> {

        @Override
        protected ViewHolder<String> createHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = createInflater(parent.getContext()).inflate(R.layout.drag_image_adapter_item, parent, false);
            return new ViewHolder<String>(itemView) {

                CustomImageView imageView;

                int iconPadding;

                @Override
                protected void initViews(View root) {
                    imageView = (CustomImageView) root.findViewById(R.id.iv_icon);
                    iconPadding = ScreenUtils.dp2px(20.0F);
                }

                @Override
                protected void onChildClick(View view, Object tag) {
                    PicGridAdapter.this.dispatchItemClick(view, tag);
                }

                @Override
                protected void bind(String data, int position) {
                    // The tag is the position, which the item click listener reads back as an int
                    // index.
                    setItemTag(position);

                    // Positions at or past the real item count are the "+" cell.
                    if (position >= PicGridAdapter.super.getItemCount()) {
                        imageView.setImageResource(R.drawable.icon_add_pic);

                        imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                    } else {
                        // A path of "0" shows the placeholder image and loads nothing.
                        if ("0".equalsIgnoreCase(data)) {
                            imageView.setImageResource(R.drawable.no_image);
                            imageView.setPadding(45, 27, 45, 40);
                        } else {
                            imageView.setPadding(45, 27, 45, 40);
                            imageView.loadImage(data, R.drawable.no_image);
                        }
                    }
                }
            };
        }

        @Override
        public int getItemCount() {
            // Example: 3 pictures give 4 cells, 7 give 8 with "+" last, and 8 give 8 with no "+".
            return Math.min(super.getItemCount() + 1, maxPicCount);
        }
    }

    /**
     * A drag within the grid reorders pictures; releasing over deleteLayout removes the dragged
     * one. Its fields carry state between onChildDraw calls for the length of one drag.
     */
    private final ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {

        // Becomes false when a drag starts; the first inactive drag frame sets it back to true, so
        // release handling runs once.
        private boolean idle = true;

        private boolean vibrated = false;

        private int dragFromPos = -1;

        // Screen tops last measured during an active drag, reused at release when the view may
        // already be settling.
        private int childTop = 0;
        private int deleteTop = 0;

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ActPostTuzhi.this.dragFlags;

            // Only cells holding a real, non-empty path can move; the "+" cell and positions
            // outside the list get no drag flags.
            int fromPos = viewHolder.getLayoutPosition();
            if (fromPos < 0 || fromPos >= picPaths.size()
                    || StringUtils.isEmpty(picPaths.get(fromPos))) {
                // 禁动最后一张
                dragFlags = 0;
            }

            System.out.println("----------getFlags: " + fromPos + ", " + dragFlags);
            // No swipe directions are given; swiping is also disabled above.
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            if (recyclerView.getAdapter() == null) {
                return false;
            }

            BaseListAdapter adapter = (BaseListAdapter) recyclerView.getAdapter();

            // The target must be a picture cell, so nothing can be dropped onto or past the "+"
            // cell.
            int toPos = target.getLayoutPosition();
            if (toPos < 0 || toPos >= picPaths.size()) {
                return false;
            }
            String path = picPaths.get(toPos);
            if (StringUtils.isEmpty(path)) {
                // 禁动"添加"按钮
                return false;
            }

            int fromPos = viewHolder.getLayoutPosition();
            int toPosition = target.getLayoutPosition();
            // The adapter is told about the move first; then the adapter's item list is rearranged
            // by insert-then-remove.
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

            final String item = picAdapter.getItem(fromPos);
            List<String> list = picAdapter.getItems();
            // Example with [A,B,C]: moving 2 to 0 inserts C at 0 to give [C,A,B,C], then removes
            // index 3 to give [C,A,B]. Moving 0 to 2 inserts A at 3 to give [A,B,C,A], then
            // removes index 0 to give [B,C,A].
            if (fromPos > toPosition) {
                list.add(toPosition, item);
                list.remove(fromPos + 1);
            } else {
                list.add(toPosition + 1, item);
                list.remove(fromPos);
            }
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Drag start fades the delete area in over 200 ms. Return to idle hides it, restores
            // the tip text and resets vibrated so the next drag can vibrate again.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // 显示垃圾碎纸机
                deleteLayout.setVisibility(View.VISIBLE);
                deleteLayout.setAlpha(0f);
                deleteLayout.animate().alpha(1f).setDuration(200).start();

                idle = false;
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // 隐藏垃圾碎纸机
                deleteLayout.setVisibility(View.GONE);
                dragTipText.setText(R.string.str_drag_and_delete_tips);

                // 置为 false，拖动删除时才振动一下，提示用户。
                vibrated = false;
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            // Runs on the first frame after release while still in drag state. It compares the
            // last measured tops; if the cell's bottom reaches the delete area, the picture at
            // that position leaves picPaths and the whole grid refreshes.
            if (!idle && !isCurrentlyActive && ItemTouchHelper.ACTION_STATE_DRAG == actionState && dragFromPos >= 0) {
                // 停止拖动
                idle = true;

                int toPos = viewHolder.getLayoutPosition();
                final View dragChild = recyclerView.getChildAt(toPos);
                if (dragChild != null) {
                    int height = dragChild.getHeight();

                    // Example: childTop 1500, height 300 and deleteTop 1700 give 1800 > 1700, so
                    // the picture is deleted.
                    if (childTop + height > deleteTop) {
                        if (null != picAdapter) {
                            // Removes the dragged picture at its current position.
                            picPaths.remove(toPos);
                            picAdapter.notifyDataSetChanged();
                        }
                    }
                }

                dragFromPos = -1;
            } else if (isCurrentlyActive && ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                // 拖动中
                int toPos = viewHolder.getLayoutPosition();

                // Records the starting position once per drag; the release branch needs it to be
                // non-negative and resets it to -1.
                if (dragFromPos < 0) {
                    dragFromPos = toPos;
                }

                final View dragChild = recyclerView.getChildAt(toPos);
                if (dragChild != null) {
                    final int[] childLoc = new int[2];
                    dragChild.getLocationOnScreen(childLoc);
                    final int[] deleteLoc = new int[2];
                    deleteLayout.getLocationOnScreen(deleteLoc);

                    int height = dragChild.getHeight();
                    childTop = childLoc[1];
                    deleteTop = deleteLoc[1];

                    // While the cell overlaps the delete area, the tip changes to the release text
                    // and the device vibrates once per drag; moving off restores the drag tip.
                    if (childTop + height > deleteTop && null != picAdapter) {
                        dragTipText.setText(R.string.str_release_and_delete_tips);

                        if (!vibrated) {
                            // 震动一下
                            FormatUtils.vibrate(ActPostTuzhi.this);
                            System.out.println("---------onMove: vibrate ... " + dragFromPos);
                        }
                        vibrated = true;
                    } else {
                        dragTipText.setText(R.string.str_drag_and_delete_tips);
                    }
                }
            }
        }

    };

}

/*
 * Screen for composing a text post with up to eight images and sending it as one multipart upload.
 * Images come from the album picker, or from ImageVerifier when an existing post arrives as JSON
 * in the "postinfo" extra, and all of them live in imagePaths, which the grid adapter shows
 * followed by an add-image cell. An ItemTouchHelper callback lets the user reorder images by
 * dragging and delete one by dropping it on a zone under the grid. Submitting goes through
 * ActivityHandler: message 92 starts a worker thread that runs submitPost, which reports back with
 * 93, 94 or 119.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.BetSlipJson;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.OSSImageAttrBean;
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

import org.json.JSONObject;

/**
 * 发表老母鸡
 */
public class ActPostLaomuji extends BaseActivity {

    private RecyclerView recyclerView; //图片列表
    private TextView dragTipsText; //拖动删除的提示文字
    private LinearLayout deleteLayout; //删除区域布局

    private ImageDragAdapter imageAdapter;
    /**
     * Holds the images that are shown and uploaded. The picker result, the drag callback, the
     * click listener and submitPost all read or change it. An empty entry is treated like the add
     * cell by the click and drag code.
     */
    ArrayList<String> imagePaths = new ArrayList<>(); //当前已添加的图片文件路径

    /**
     * Holds the fields that submitPost sends. onCreate fills in the defaults, and the post button
     * copies the typed text into bonus.
     */
    private BetSlipJson postBean = null;
    private ActivityHandler handler = null;
    /**
     * Stops startSubmit from starting a second upload. It is cleared on the worker thread after
     * submitPost returns.
     */
    private boolean submitting = false; //是否正在提交

    /**
     * Request code for the image viewer opened by openImagePreview.
     */
    protected final static int REQUEST_CODE_GALLERY = 1;

    /**
     * Caps the adapter's cell count and the image count that the post button accepts. The picker
     * is asked only for the slots that are left.
     */
    private int maxImageCount = 8; //图片最大数量
    private int spanCount = 2;
    private LinearLayout containerLayout; //图片选择区域的容器。
    private DiskCache imageLoader; //图片缓存

    //#################################################################################
    // 处理退出页面的情况
    //#################################################################################
    private boolean confirmExit() {
        // Returns true when there is nothing to lose, so the caller finishes at once. Otherwise it
        // shows a confirm dialog whose OK button finishes the activity itself, and returns false.
        // bonus is filled only when the post button passes validation, so here only posted text
        // and added images count.
        if (TextUtils.isEmpty(postBean.bonus) &&
                imagePaths.size() <= 0)
            return true;

        DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                R.string.str_back_clear_laomuji_tips,
                R.string.str_sure_clear_and_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 退出
                        finish();
                    }
                },
                R.string.cancel, null);

        return false;
    }

    /**
     * Fetches and checks each image of a post being loaded, and adds each local file that exists
     * to imagePaths as its callback arrives. A progress dialog stays up until as many callbacks
     * have come back as there are images; then the grid height is adjusted. A null or empty list
     * returns before the dialog is shown.
     */
    private void loadOssImages(List<OSSImageAttrBean> imageList) {
        if (imageList == null || imageList.isEmpty()) {
            return;
        }

        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title,
                R.string.progress_message);

        int total = imageList.size();

        ImageVerifier verifier = new ImageVerifier(this);
        verifier.setCallback(new ResultCallback<String>() {
            // The counter lives in the callback object, so each call of loadOssImages counts its
            // own results.
            private int count = 0; // 已处理完成的图片个数

            @Override
            public void onResult(String localFilePath) {
                if (!StringUtils.isEmpty(localFilePath)) {
                    File localFile = new File(localFilePath);
                    if (localFile.exists() && localFile.isFile()) {
                        imagePaths.add(localFile.getAbsolutePath());
                        refreshImageAdapter();
                    }
                }

                // Counted even when no file came back, so a failed image still lets the dialog
                // close. With 3 images, the third callback closes it.
                count++;
                //全部下载完成后，调整图片列表的高度并关闭加载对话框
                if (count >= total) {
                    adjustRecyclerHeight();
                    LoadingDialogUtils.dismissProgressDialog();
                }
            }
        });

        //开始加载图片
        for (OSSImageAttrBean imgInfo : imageList) {
            // Each image is handed to the verifier in list order, and every result comes back
            // through the callback above.
            verifier.loadAndVerify(imgInfo);
        }
    }

    //#################################################################################
    // 以下处理RecycleView 的拖动实现
    //#################################################################################
    private int dragFlags = 0;
    /**
     * Drag handling for the grid: only image cells move, each move keeps the list in step with the
     * views, and releasing an item over the delete zone removes it. The fields declared further
     * down hold per-drag state between onChildDraw calls.
     */
    private final ItemTouchHelper.Callback dragCallback =
            new ItemTouchHelper.Callback() {
                //当是否可以上下左右拖动
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView,
                             @NonNull RecyclerView.ViewHolder viewHolder) {
                    // Cells outside imagePaths, such as the trailing add cell, and cells with an
                    // empty path get no drag flags, so they can't be picked up. Swipe flags are
                    // always 0.
                    int position = viewHolder.getLayoutPosition();
                    int dragFlag = dragFlags;
                    if (position < 0 || position >= imagePaths.size() ||
                            StringUtils.isEmpty(imagePaths.get(position))) {
                        dragFlag = 0; // 不可拖动
                    }
                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlag, 0);
                }

                //当Item被拖动的时候回调
                //拖动的item的ViewHolder为viewHolder，拖动的目标位置的ViewHolder为target。
                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView,
                                 @NonNull RecyclerView.ViewHolder viewHolder,
                                 @NonNull RecyclerView.ViewHolder target) {
                    if (recyclerView.getAdapter() != null) {
                        BaseListAdapter adapter = (BaseListAdapter) recyclerView.getAdapter();

                        // Rejects targets that are not a real image, so an image can't be dropped
                        // onto the add cell.
                        int position = target.getLayoutPosition();
                        if (position < 0 || position >= imagePaths.size()) {
                            return false;
                        }

                        String targetPath = imagePaths.get(position);
                        if (StringUtils.isEmpty(targetPath)) {
                            return false;
                        }

                        // Adapter positions drive the list move, while the layout position above
                        // only vets the target.
                        int from = viewHolder.getBindingAdapterPosition();
                        int to = target.getBindingAdapterPosition();
                        // Keeps the delete check pointed at the image's new slot after each swap.
                        draggedPosition = to;
                        adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

                        String dragImage = imageAdapter.getItem(from);
                        List<String> list = imageAdapter.getItems();
                        // Moves one element inside the adapter's list. From 3 to 1 in [a,b,c,d], d
                        // is added at 1 to give [a,d,b,c,d], then index 4 is removed, leaving
                        // [a,d,b,c]. From 1 to 3, b is added at 4, then index 1 is removed,
                        // leaving [a,c,d,b].
                        if (from > to) {
                            list.add(to, dragImage);
                            list.remove(from + 1);
                        } else {
                            list.add(to + 1, dragImage);
                            list.remove(from);
                        }
                    }
                    return true;
                }

                //滑动删除功能是否被打开
                @Override
                public boolean isItemViewSwipeEnabled() {
                    return false;
                }

                //当手指操作某个Item的时候，该Item的状态改变时候回调，即空闲->拖动->释放。
                @Override
                public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
                    super.onSelectedChanged(viewHolder, actionState);
                    // When a drag starts, the delete zone fades in over 200 ms and settled is
                    // cleared so that the release check is armed.
                    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) { // 拖动中
                        deleteLayout.setVisibility(View.VISIBLE);
                        deleteLayout.setAlpha(0F);
                        deleteLayout.animate()
                                .alpha(1F)
                                .setDuration(200)
                                .start();
                        settled = false;
                    } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) { // 空闲
                        deleteLayout.setVisibility(View.GONE);
                        dragTipsText.setText(R.string.str_drag_and_delete_tips);
                        overDeleteZone = false;
                    }
                }

                //滑动删除已关闭，无需处理
                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                }

                // Stays false from the start of a drag until the first frame after release, so the
                // delete check runs once per drag.
                private boolean settled = true;//NOTE:设定状态值
                // Set on the first entry into the delete zone and cleared only at idle, so the
                // phone vibrates at most once per drag.
                private boolean overDeleteZone = false;//NOTE:设定状态值，是否已超过删除区域
                // itemTop and deleteTop are taken on each active frame. The release branch
                // compares these saved values instead of measuring again.
                private int itemTop;//拖动的ItemTop距顶部的绝对距离
                private int deleteTop;//删除区域距顶部的绝对距离
                // Holds the dragged image's current index. It is -1 when no drag is in progress.
                private int draggedPosition = -1;//被拖动的一项

                //绘制对应状值时的样式
                @Override
                public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                              @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                              int actionState, boolean isCurrentlyActive) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    // This runs on the first frame after the finger lifts. It deletes the image
                    // if, at the last active frame, the bottom of the item lay below the top of
                    // the zone. For example, an item top of 900 px with a height of 200 px against
                    // a zone top of 1050 px gives 1100 > 1050, so the image is removed.
                    if (!settled && !isCurrentlyActive && ItemTouchHelper.ACTION_STATE_DRAG == actionState && draggedPosition >= 0) {//NOTE:拖动结束，判断是否删除
                        settled = true;
                        View itemView = recyclerView.getChildAt(viewHolder.getLayoutPosition());
                        if (itemView != null && itemTop + itemView.getHeight() > deleteTop) { //确认删除
                            if (imageAdapter != null) {
                                // draggedPosition is the position recorded at the first active
                                // frame of this drag and updated on each move. Resetting it to -1
                                // below lets the next drag record its own start.
                                imagePaths.remove(draggedPosition);
                                imageAdapter.notifyDataSetChanged();
                            }
                        }
                        // Reset whether or not an image was deleted, so the next drag records its
                        // own start.
                        draggedPosition = -1;
                    } else if (isCurrentlyActive && ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                        int position = viewHolder.getLayoutPosition();
                        // Recorded at the first frame of a drag; onMove keeps it in step with the
                        // dragged image's new position.
                        if (draggedPosition < 0) draggedPosition = position;

                        View itemView = recyclerView.getChildAt(position);
                        if (itemView == null) return;

                        // Both positions are on-screen coordinates, so they compare directly
                        // whatever their parent views are.
                        int[] dragXY = new int[2];//拖动的Item屏幕绝对坐标
                        itemView.getLocationOnScreen(dragXY);
                        int[] deleteXY = new int[2];//删除区域屏幕绝对坐标
                        deleteLayout.getLocationOnScreen(deleteXY);

                        itemTop = dragXY[1];
                        deleteTop = deleteXY[1];

                        // The tip switches to release-to-delete while the item's bottom is past
                        // the zone's top, and switches back when it moves out.
                        if (itemTop + itemView.getHeight() > deleteXY[1] && imageAdapter != null) {
                            dragTipsText.setText(R.string.str_release_and_delete_tips);
                            if (!overDeleteZone) FormatUtils.vibrate(ActPostLaomuji.this);
                            overDeleteZone = true;
                        } else {
                            dragTipsText.setText(R.string.str_drag_and_delete_tips);
                        }
                    }
                }
            };

    /**
     * 开启图片列表的拖动排序
     */
    private void setupDragCallback() {
        // 15 is UP(1) | DOWN(2) | LEFT(4) | RIGHT(8) in ItemTouchHelper's flags. getMovementFlags
        // reads the value through dragFlags.
        int dragFlag = 15; // 上 | 下 | 左 | 右

        dragFlags = dragFlag;//NOTE:设置item可拖动,items可向任意方向拖动
        // Must run after recyclerView and the delete views are assigned, because the callback uses
        // them as soon as a drag begins.
        new ItemTouchHelper(dragCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * Fills the editor from an existing post passed as JSON in the "postinfo" extra. It sets the
     * content with the cursor at the end, then starts loading the images. Parse errors are printed
     * and the screen stays as it was.
     */
    private void parseIntentPostInfo() {
        Bundle bundle = getIntent().getExtras();
        String info = bundle.getString("postinfo");
        if (TextUtils.isEmpty(info)) return;

        IssueInfo issue = new IssueInfo();
        try {
            issue.parse(new JSONObject(info));

            if (!StringUtils.isNullOrTrimmedEmpty(issue.content)) {
                EditText contentField = (EditText) findViewById(R.id.content);
                contentField.setText(issue.content);
                contentField.setSelection(contentField.getText().length());
            }

            loadOssImages(issue.images);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every list change here triggers a full rebind, since the position of the add cell moves with
     * the list size.
     */
    private void refreshImageAdapter() {
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Stretches the grid to fill the screen below its top, minus 60 dp, but only when that is more
     * than 350 dp. The listener waits for a layout in which the container has a height, then
     * removes itself. Example in dp: a screen of 800 and a grid top of 200 give 540, which is
     * above 350, so the grid becomes 540 high.
     */
    private void adjustRecyclerHeight() {
        final ViewTreeObserver observer = containerLayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (containerLayout.getHeight() <= 0) return;

                containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                int[] xy = new int[2];
                recyclerView.getLocationOnScreen(xy);
                int lowerOffset = 350, exceptHeight = ScreenUtils.dp2px(lowerOffset);
                int availableHeight = ScreenUtils.getScreenHeight() - xy[1] - ScreenUtils.dp2px(60);
                if (availableHeight > exceptHeight) {
                    params.height = availableHeight;
                    recyclerView.setLayoutParams(params);
                }
            }
        });
    }

    //#################################################################################
    // 大图浏览
    //#################################################################################
    private void openImagePreview(View srcView) {
        // Ignores taps within 1000 ms of the last accepted one, using a timestamp stored as a view
        // tag.
        Long tag = (Long) srcView.getTag(R.id.tag_data_last_time);
        if (tag != null) {
            if (System.currentTimeMillis() - tag > 1000) {
                srcView.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            } else {
                return;
            }
        } else {
            srcView.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
        }

        // The start page is the tapped view's index among the RecyclerView's current children, or
        // 0 when the parent is another kind of view.
        int currentPage = 0;
        if (srcView.getParent() instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) srcView.getParent();
            int max = rv.getChildCount();
            for (int p = 0; p < max; p++) {
                if (srcView == rv.getChildAt(p)) {
                    currentPage = p;
                    break;
                }
            }
        }

        Intent intent = new Intent();
        // The viewer receives every image path, not only the tapped one.
        intent.putExtra("paths", imagePaths);
        intent.putExtra("currentPage", currentPage);
        intent.setClass(this, ActGalleryLocalExplore.class);
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(this, ActLogin.class);

        startActivity(intent);
    }

    /**
     * Opens the album picker for the free slots, asking for at least 1. With a maximum of 8 and an
     * adapter size of 5, it asks for 3. Without read permission it explains first and then
     * requests it, and the result handlers below reopen the picker.
     */
    public void pickImages() {
        if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            int count = maxImageCount - imageAdapter.size();
            Activity context = this;
            ActivityHelper.openAlbumPicker(context, false, count <= 0 ? 1 : count);
        } else {
            DialogUtils.showConfirmDialog(this, R.string.dialog_tips,
                    R.string.file_permission_request_tips,
                    R.string.sure, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 170 is the request code that onRequestPermissionsResult checks
                            // before reopening the picker.
                            requestPermissions(new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    },
                    R.string.cancel, null);
        }
    }

    //#################################################################################
    // 提交到服务器
    //#################################################################################
    protected void submitPost() {
        // Runs on the worker thread started by startSubmit, so it reports only through handler
        // messages: 119 for an expired login with the server message, 94 for a failure with an
        // optional message, and 93 for success.
        try {
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("upk", UserManager.getUserId());
            pairs.put("token", UserManager.getUserToken());
            pairs.put("deviceId", DeviceUtils.getDeviceId(this));
            pairs.put("deviceType", "1");
            pairs.put("postVersion", "7.0.0");
            pairs.put("content", postBean.bonus);
            pairs.put("tag", postBean.status);
            pairs.put("subTag", postBean.remark);
            pairs.put("extContent", postBean.openTime);
            pairs.put("needPay", postBean.drawNumber);
            pairs.put("desTag", Md5Utils.encode(UserManager.getUserId() + Md5Utils.getKey()));

            // Each image is compressed at quality 88 before upload. The files go into one request
            // under "imgFiles" in imagePaths order, which the drag reorder controls.
            ArrayList<File> postFileList = new ArrayList<>();
            for (String path : imagePaths) {
                File file = new File(path);
                file = new ImageCompressor(this).setQuality(88).compressToFile(file);
                postFileList.add(file);
            }

            String response = HttpClient.postMultipart(
                    ApiUrls.getFormPostUrl(), pairs, "imgFiles", postFileList);
            JSONObject object = new JSONObject(response);
            // A missing state reads as "0", the plain failure case.
            String valueStatus = JsonParseUtils.getString(object, "state", "0");
            // State -1 means the login has expired, 0 means failure and 1 means success. Any other
            // state, or an exception, is reported as a failure.
            if ("-1".equals(valueStatus)) {
                Message message = Message.obtain();
                message.what = 119; // 登录状态失效
                message.obj = JsonParseUtils.getString(object, "rspMsg",
                        getString(R.string.login_code_error));
                handler.sendMessage(message);
            } else if ("0".equals(valueStatus)) {
                String rspMsg = JsonParseUtils.getString(object, "rspMsg", "");
                Message message = Message.obtain();
                message.what = 94; // 发表失败
                message.obj = rspMsg;
                handler.sendMessage(message);
            } else if ("1".equals(valueStatus)) {
                handler.sendEmptyMessage(93); // 发表成功
            } else {
                handler.sendEmptyMessage(94); // 发表失败
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(94); // 发表失败
        }
    }

    /**
     * The only entry point for uploads, reached through message 92. The flag blocks a second
     * upload while one is running. The progress dialog is closed by whichever result message the
     * handler receives.
     */
    public void startSubmit() {
        if (submitting) return;

        submitting = true;
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title,
                R.string.progress_message_dealing);

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                submitPost();
                submitting = false;
            }
        });
    }

    //#################################################################################
    // 图片选择返回
    //#################################################################################
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album result: adds only paths that are not already present, in pick order, and logs how
        // many duplicates were dropped. For example, picking a and b when a is present adds b and
        // logs 1. The count isn't capped here; the post button rejects more than maxImageCount.
        if (resultCode == RESULT_OK && requestCode == ActivityHelper.ALBUM_REQUEST_CODE) {
            if (data != null) {
                //原始选择的图片
                List<String> imgPaths = Matisse.obtainPathResult(data);
                int countUsed = 0;
                //去重后加入集合
                for (String filePath : imgPaths) {
                    if (!imagePaths.contains(filePath)) {
                        imagePaths.add(filePath);
                        countUsed++;
                    }
                }

                if (countUsed < imgPaths.size()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("已为您去掉").append(imgPaths.size() - countUsed).append("张重复图片");
                    LogHelper.log(sb.toString());
                }

                refreshImageAdapter();
            }
        }

        // Reopens the picker for 8 images if this request code comes back here and read permission
        // is now held.
        if (requestCode == permissionRequestCode) {
            if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                ActivityHelper.openAlbumPicker(this, false, 8);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the permission dialog, reopens the picker if read permission was granted. It asks
        // for 8 images whatever has already been added.
        if (requestCode == permissionRequestCode) {
            if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                ActivityHelper.openAlbumPicker(this, false, 8);
            }
        }
    }

    //#################################################################################
    // 生命周期方法
    //#################################################################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The handler and postBean exist before any click can send a message. The
        // adapter is set before parseIntentPostInfo, whose image callbacks refresh it. Drag setup
        // needs recyclerView and the delete views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actpostlaomuji);

        handler = new ActivityHandler(this);
        imageLoader = new DiskCache(this, AppConstants.CacheType.APP_CACHE);

        // Defaults for what submitPost sends: tag "5", subTag "0", needPay "0", and empty content
        // and extContent.
        postBean = new BetSlipJson();
        postBean.status = "5";
        postBean.remark = "0";
        postBean.bonus = "";
        postBean.drawNumber = "0";
        postBean.openTime = "";

        postBean.entries = new ArrayList<>();


        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap guard of 800 ms for the back button, stored as a view tag.
                Long tag = (Long) v.getTag(R.id.tag_data_last_time);
                if (tag != null) {
                    if (System.currentTimeMillis() - tag > 800) {
                        v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    } else {
                        return;
                    }
                } else {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                }

                if (confirmExit()) finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.menu_title);
        titleView.setText("老母鸡汤");

        findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap guard of 1000 ms. The timestamp is stored only after the login check
                // passes, so a logged-out tap does not block the next one.
                Long tag = (Long) v.getTag(R.id.tag_data_last_time);
                if (tag != null && System.currentTimeMillis() - tag <= 1000) {
                    return;
                }

                if (!UserManager.isLoggedIn()) {
                    DialogUtils.showConfirmDialog(ActPostLaomuji.this,
                            R.string.dialog_tips,
                            R.string.dlg_to_post_post_to_login,
                            R.string.dlg_btn_sure_free_registry_and_login,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    openLogin();
                                }
                            },
                            R.string.cancel, null);

                    return;
                } else {
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                }

                // Checks run in this order: empty text, fewer than 6 characters, then more than
                // maxImageCount images. Only after all pass is the text stored and the upload
                // started through message 92.
                String content = ((EditText) findViewById(R.id.content)).getText().toString();
                if (TextUtils.isEmpty(content)) {
                    DialogUtils.showTipsDialog(ActPostLaomuji.this, R.string.dialog_tips,
                            R.string.str_post_laomuji_empty, R.string.sure, null);
                } else if (content.length() < 6) {
                    DialogUtils.showTipsDialog(ActPostLaomuji.this, R.string.dialog_tips,
                            R.string.str_post_laomuji_content_too_short, R.string.sure, null);
                } else if (imagePaths.size() > maxImageCount) {
                    DialogUtils.showTipsDialog(ActPostLaomuji.this, R.string.dialog_tips,
                            R.string.str_tips_pic_too_much, R.string.sure, null);
                } else {
                    postBean.bonus = content;
                    handler.sendEmptyMessage(92); // 开始提交
                }
            }
        });

        //图片的拖动选择
        containerLayout = (LinearLayout) findViewById(R.id.layout_container);
        imageAdapter = new ImageDragAdapter();
        imageAdapter.setItems(imagePaths);
        imageAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, Object obj) {
                // The click data is the cell index. An index equal to the image count is the
                // trailing add cell.
                int index = (Integer) obj;
                if (index == imagePaths.size()) { // 添加图片
                    pickImages();
                } else {
                    if (index < 0 || index >= imagePaths.size()) return;
                    String item = imagePaths.get(index);
                    if (StringUtils.isEmpty(item)) { // 添加图片
                        pickImages();
                    } else { // 预览图片
                        openImagePreview(v);
                    }
                }
            }
        });

        deleteLayout = (LinearLayout) findViewById(R.id.layout_delete);
        dragTipsText = (TextView) findViewById(R.id.tv_drag_to_delete);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three columns, so a full set of 8 cells takes rows of 3, 3 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setNestedScrollingEnabled(false); // 禁止嵌套滑动行为
        recyclerView.addItemDecoration(new DividerDecoration()); // 添加分隔线
        recyclerView.setAdapter(imageAdapter);
        setupDragCallback();

        // Runs after the adapter is attached, so images loaded for an existing post appear as they
        // arrive.
        parseIntentPostInfo();
        refreshImageAdapter();

        adjustRecyclerHeight();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same exit check as the top-left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (confirmExit()) {
                finish();
                return true;
            } else {
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause and onResume pass the same page label to ActivityHelper.
        ActivityHelper.saveLastPauseTime(this, "发表老母鸡-ActPostLaomuji");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "发表老母鸡-ActPostLaomuji");
    }

    //#################################################################################
    // 图片选择列表的主体适配器+持有者
    //#################################################################################
    class ImageDragAdapter extends BaseListAdapter<String> {
        @Override
        protected ViewHolder<String> createHolder(
                @NonNull ViewGroup parent, int viewType) {
            View itemView = createInflater(parent.getContext())
                    .inflate(R.layout.drag_image_adapter_item, parent, false);
            // Each holder shows an image, or the add icon when it sits past the last image.
            return new ViewHolder<String>(itemView) {
                CustomImageView imageView;
                // 添加按钮的内边距
                int iconPadding;

                @Override
                protected void initViews(View itemView) {
                    imageView = (CustomImageView) itemView.findViewById(R.id.iv_icon);
                    iconPadding = ScreenUtils.dp2px(20);
                }

                @Override
                protected void onChildClick(View dispatchView, Object dispatchData) {
                    dispatchItemClick(dispatchView, dispatchData);
                }

                @Override
                protected void bind(String data, int pos) {
                    // The click listener later reads the dispatched data as this cell's index.
                    setItemTag(pos);
                    // Positions past the base count are the extra add-button cell added by getItemCount()
                    // below.
                    if (pos >= ImageDragAdapter.super.getItemCount()) { // 添加图片
                        imageView.setImageResource(R.drawable.icon_add_pic);
                        imageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                    } else {
                        // An entry of "0" shows the placeholder without loading anything. Any
                        // other path is loaded with the placeholder as its fallback. Image cells
                        // use fixed pixel padding, while the add cell uses 20 dp.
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
            // Adds one cell for the add button, capped at maxImageCount. 3 images give 4 cells and
            // 7 give 8, but 8 give 8 with no add cell, so the picker can't be reached from the
            // grid when it is full.
            return Math.min(super.getItemCount() + 1, maxImageCount); //增加添加照片的按钮
        }
    }


    /**
     * Carries results from the upload thread to the activity. The weak reference keeps a pending
     * message from holding the activity in memory.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<ActPostLaomuji> activityRef;

        ActivityHandler(ActPostLaomuji activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActPostLaomuji activity = activityRef.get();

            switch (msg.what) {
                // 119: the login has expired, so the dialog is closed and UserManager logs out
                // with the server message.
                case 119: // 登录状态失效
                    LoadingDialogUtils.dismissProgressDialog();
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                case 92: // 开始提交
                    activity.startSubmit();
                    break;
                // 93: the success dialog finishes the activity when it is dismissed.
                case 93: // 发表成功
                    DialogUtils.showDismissDialog(activity, R.string.dialog_tips,
                            R.string.str_post_success_waiting_audit, R.string.sure,
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    activity.finish();
                                }
                            });
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                // 94: shows the server message, or the generic failure text when the message is
                // null or empty.
                case 94: // 发表失败
                    String failMessage = "";
                    if (msg.obj != null) {
                        failMessage = (String) msg.obj;
                    }
                    if (TextUtils.isEmpty(failMessage)) {
                        failMessage = activity.getString(R.string.str_post_fail);
                    }
                    DialogUtils.showTipsMessageDialog(activity, R.string.dialog_tips, failMessage,
                            R.string.sure, null);
                    LoadingDialogUtils.dismissProgressDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}

/*
 * Lets a logged-in user compose a post from prediction entries plus up to eight local images, and
 * upload it as one multipart request. onCreate sets postData defaults, may seed entries and images
 * from a "postinfo" extra, and wires the buttons. The entry editor and the album picker report
 * back through onActivityResult, which updates postData.entries or imagePaths and refreshes the
 * views. Images sit in a three-column grid whose adapter appends an add slot, and an
 * ItemTouchHelper callback reorders them or deletes one dropped over the delete bar. Posting
 * validates the input, then sends message 92 to PostHandler, which starts uploadPost on a pool
 * thread; uploadPost reports back with message 93, 94 or 119, handled on the main thread.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.BaseListAdapter;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.BetSlipJson;
import com.drasatro.lottery.bean.DashiType;
import com.drasatro.lottery.bean.DigitCodeBean;
import com.drasatro.lottery.bean.IssueInfo;
import com.drasatro.lottery.bean.OSSImageAttrBean;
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
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActPostTugui extends BaseActivity {

    /**
     * Request code for the entry editor started by openFanganEditor; onActivityResult reads the
     * edited lists back under this code.
     */
    private static final int REQUEST_FANGAN_EDIT = 1;

    private static final int REQUEST_RESERVED = 2;

    /**
     * Request code passed when previewImage opens the local gallery viewer.
     */
    private static final int REQUEST_GALLERY = 3;

    /**
     * Page title shown in fangan_issue. It comes from the "title" extra, falls back to a fixed
     * label, and is replaced by the issue title when a postinfo extra parses.
     */
    private String title;

    private LinearLayout imageContainer;
    private LinearLayout deleteLayout;

    /**
     * Hint under the delete bar; the drag callback switches its text between the drag hint and the
     * release-to-delete hint.
     */
    private TextView dragTipsView;

    /** 最大图片数量 */
    private final int maxImages = 8;

    private RecyclerView recyclerView;

    private PostImageAdapter imageAdapter;

    private DiskCache imageLoader;

    /**
     * Local file paths of the chosen images, in display order. The list is handed to the adapter
     * and changed by the picker result, loadPostImages and drag-delete; uploadPost reads it on a
     * worker thread. Empty-string entries are treated like the add slot by the click and drag
     * handling.
     */
    ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * Post being composed. entries holds the prediction items, bonus holds the text built from
     * them, and drawNumber holds the "0"/"1" pay flag; uploadPost sends these as content, dataJson
     * and needPay, among other fields.
     */
    private BetSlipJson postData = null;

    /**
     * Entries the editor returns as "posteddata"; refreshFanganViews only checks whether this list
     * is non-empty, to show append_view.
     */
    private BetSlipJson postedData = null;

    private PostHandler postHandler;

    /**
     * Created in onCreate on the main thread, so messages that uploadPost sends from the pool
     * thread are handled on the main thread. The activity is held weakly, so pending messages do
     * not keep it alive.
     */
    private static class PostHandler extends Handler {
        WeakReference<ActPostTugui> activityRef;

        PostHandler(ActPostTugui activity) {
            activityRef = new WeakReference<>(activity);// 相关联的Activity
        }
        @Override
        public void handleMessage(Message msg) {
            ActPostTugui activity = activityRef.get();
            switch (msg.what) {
                case 119:// 需要登录
                    LoadingDialogUtils.dismiss();
                    // The whole message, with the server text in obj, goes to logoutWithMessage
                    // once the loading dialog is gone.
                    UserManager.logoutWithMessage(activity, msg);
                    break;
                case 92:// 开始提交
                    activity.submitPost();
                    break;
                case 93:// success
                    // Closing the success dialog finishes the activity; the loading dialog is
                    // dismissed right after the dialog is shown.
                    DialogUtils.showDismissDialog(activity, R.string.dialog_tips, R.string.str_post_success_waiting_audit,
                            R.string.sure, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    activity.finish();
                                }
                            });
                    LoadingDialogUtils.dismiss();
                    break;
                case 94:// 失败提示
                    // msg.obj carries the server's rspMsg or a local notice; when it is absent or
                    // empty, the generic failure string is shown instead.
                    String s = "";
                    if (msg.obj != null) s = (String) msg.obj;
                    DialogUtils.showMessageDialog(activity, R.string.dialog_tips,
                            TextUtils.isEmpty(s) ? activity.getString(R.string.str_post_fail) : s,
                            R.string.sure, null);
                    LoadingDialogUtils.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Drag direction flags for image cells; set once in initDragHelper and returned by
     * getMovementFlags for real images.
     */
    private int dragFlags;

    /**
     * Drives drag-to-reorder and drag-to-delete for the image grid. onSelectedChanged shows the
     * delete bar when a drag starts. While the finger is down, onChildDraw tracks the cell's
     * screen position against the bar. After release, onChildDraw decides once whether to delete
     * the image.
     */
    private final ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        // 本次拖动是否已处理
        private boolean settled = true;
        // 是否即将删除
        private boolean overDelete = false;

        // Screen Y of the dragged cell's top and of the delete bar's top. Both are captured on the
        // last active drag frame and reused after release.
        private int startTop;
        private int deleteTop;

        // Layout position where the current drag began, or -1 when no drag is tracked; the release
        // branch of onChildDraw runs only while it is set.
        private int dragFromPosition = -1;

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // 指定拖动方向
            int position = viewHolder.getLayoutPosition();
            int dragFlags;
            // Positions outside the image list, such as the trailing add slot, and empty entries
            // get no drag flags, so only real images can be picked up.
            if (position < 0 || position >= imagePaths.size()
                    || StringUtils.isEmpty(imagePaths.get(position))) {
                dragFlags = 0;
            } else {
                dragFlags = ActPostTugui.this.dragFlags;
            }
            // Swiping is disabled; onSwiped is left empty for the same reason.
            int swipeFlags = 0;
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            if (recyclerView.getAdapter() != null) {
                BaseListAdapter adapter = (BaseListAdapter) recyclerView.getAdapter();

                int position = target.getLayoutPosition();
                // A target that is the add slot or an empty entry refuses the move, which keeps
                // the add slot last.
                if (position < 0 || position >= imagePaths.size()
                        || StringUtils.isEmpty(imagePaths.get(position))) {
                    return false;
                }

                // 拖拽时交换数据
                int fromPosition = source.getBindingAdapterPosition();
                int toPosition = target.getBindingAdapterPosition();
                adapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                String fromImage = imageAdapter.getItem(fromPosition);
                List<String> data = imageAdapter.getItems();
                // Mirrors the visual move in the adapter's item list. Moving from 3 to 1:
                // inserting at 1 shifts the old copy to 4, so index 4 is removed. Moving from 1 to
                // 3: insert at 4, then removing index 1 shifts the new copy back to 3.
                if (fromPosition > toPosition) {
                    data.add(toPosition, fromImage);
                    data.remove(fromPosition + 1);
                } else {
                    data.add(toPosition + 1, fromImage);
                    data.remove(fromPosition);
                }
            }
            return true;
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // 手指按下
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                // Fades the delete bar in from transparent over 200 ms, and clears settled so the
                // coming release is evaluated exactly once.
                deleteLayout.setVisibility(View.VISIBLE);
                deleteLayout.setAlpha(0f);
                deleteLayout.animate().alpha(1f).setDuration(200).start();
                settled = false;
            } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // Drag finished: hide the bar, restore the drag hint, and reset overDelete for the
                // next drag.
                deleteLayout.setVisibility(View.GONE);
                dragTipsView.setText(R.string.str_drag_and_delete_tips);
                overDelete = false;
            }
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // 不处理侧滑删除
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            // After the finger lifts, ItemTouchHelper keeps drawing in drag state while the cell
            // animates back; settled lets this branch run only on the first such frame.
            if (!settled && !isCurrentlyActive && ItemTouchHelper.ACTION_STATE_DRAG == actionState
                    && dragFromPosition >= 0) {
                settled = true;

                View target = recyclerView.getChildAt(viewHolder.getLayoutPosition());
                if (target != null) {
                    // Uses the positions from the last active frame. For example, a cell top of
                    // 1500 px with height 300 px against a bar top of 1700 px gives 1800 > 1700,
                    // so the image is removed from imagePaths and the grid rebinds.
                    if (startTop + target.getHeight() > deleteTop) {
                        if (imageAdapter != null) {
                            imagePaths.remove(viewHolder.getBindingAdapterPosition());
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                }
                dragFromPosition = -1;
            } else if (isCurrentlyActive && ItemTouchHelper.ACTION_STATE_DRAG == actionState) {
                // Active drag: record the start position once, then compare the cell's bottom edge
                // against the bar's top on every frame.
                int position = viewHolder.getLayoutPosition();
                if (dragFromPosition < 0) {
                    dragFromPosition = position;
                }
                View target = recyclerView.getChildAt(position);
                if (target != null) {
                    int[] startPos = new int[2];
                    target.getLocationOnScreen(startPos);

                    int[] pos = new int[2];
                    deleteLayout.getLocationOnScreen(pos);

                    startTop = startPos[1];
                    deleteTop = pos[1];

                    if (startTop + target.getHeight() > pos[1] && imageAdapter != null) {
                        dragTipsView.setText(R.string.str_release_and_delete_tips);
                        // Vibrates only on the first frame that crosses into the bar, because
                        // overDelete stays true until the drag ends.
                        if (!overDelete) {
                            FormatUtils.vibrate(ActPostTugui.this);
                        }
                        overDelete = true;
                    } else {
                        dragTipsView.setText(R.string.str_drag_and_delete_tips);
                    }
                }
            }
        }
    };

    /**
     * 加载帖子已有的图片并加入列表
     */
    private void loadPostImages(List<OSSImageAttrBean> result) {
        // A null or empty list returns before the loading dialog is shown.
        if (result == null || result.isEmpty()) return;

        LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message);

        final int total = result.size();
        // Each image goes to ImageVerifier. The callback counts every result, including empty or
        // missing paths, so the grid is sized and loading ends once all total results have
        // arrived.
        ImageVerifier verifier = new ImageVerifier(this);
        verifier.setCallback(new ResultCallback<String>() {
            private int processed = 0;
            @Override
            public void onResult(String localPath) {
                if (!StringUtils.isEmpty(localPath)) {
                    // Only a path naming an existing regular file is added, and it is stored as an
                    // absolute path.
                    if (new File(localPath).exists() && new File(localPath).isFile()) {
                        imagePaths.add(new File(localPath).getAbsolutePath());
                        notifyImagesChanged();
                    }
                }

                processed++;
                if (processed >= total) {
                    adjustRecyclerHeight();
                    // 全部处理完成，关闭加载弹窗
                    LoadingDialogUtils.dismiss();
                }
            }
        });

        for (OSSImageAttrBean image : result) {
            verifier.loadAndVerify(image);
        }
    }

    /**
     * Returns true when nothing has been composed. Otherwise it shows a confirm dialog, whose
     * confirm button finishes the activity, and returns false so the caller does not finish. Both
     * the top-left back button and the back key use it.
     */
    private boolean canExitDirectly() {
        if (postData.entries.size() > 0 || imagePaths.size() > 0) {// 已有方案或图片，返回时需要提醒
            DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.str_back_clear_post_tips,
                    R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActPostTugui.this.finish();
                        }
                    }, R.string.cancel, null);
            return false;
        }
        return true;
    }

    private void initDragHelper() {
        // Must run after recyclerView is assigned and bound to its adapter in onCreate.
        dragFlags = 15;
        ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * 解析传入的帖子信息
     */
    private void parsePostInfo() {
        // Reads the "postinfo" extra as JSON into postInfo and starts loading its images. postInfo
        // is assigned before parsing, so after a parse failure it is non-null but may be only
        // partly filled.
        Bundle bundle = getIntent().getExtras();
        String s = bundle.getString("postinfo");
        if (!TextUtils.isEmpty(s)) {
            postInfo = new IssueInfo();
            try {
                JSONObject jsonObject = new JSONObject(s);
                postInfo.parse(jsonObject);
                loadPostImages(postInfo.images);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Post being reworked, parsed from the "postinfo" extra. It stays null when that extra is
     * absent or empty, in which case onCreate keeps the empty entry list.
     */
    private IssueInfo postInfo = null;

    /**
     * 根据是否付费展示开关状态
     */
    private void refreshPayToggle() {
        // drawNumber "1" means pay is on and selects the active toggle image.
        if ("1".equals(postData.drawNumber)) {
            ((ImageView) findViewById(R.id.toggle)).setImageResource(R.drawable.red_toggle_1);
        } else {
            ((ImageView) findViewById(R.id.toggle)).setImageResource(R.drawable.item_red_toggle_btn_normal);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void notifyImagesChanged() {
        // Full rebind, because items are added in several places and the add slot's position moves
        // with the list size.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * 更新规律预测方案
     */
    private void refreshFanganViews() {
        // Rebuilds the entry rows and the post text from postData.entries; call it after every
        // change to the entries.
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout container = findViewById(R.id.fangan_part);
        container.removeAllViews();
        if (postedData != null && postedData.entries.size() > 0) {
            findViewById(R.id.append_view).setVisibility(View.VISIBLE);
        }
        for (DigitCodeBean d : postData.entries) {
            View v = inflater.inflate(R.layout.pre_post_fangan_item, container, false);
            TextView descView = v.findViewById(R.id.desc);
            TextView contentView = v.findViewById(R.id.yuce_content);
            DashiType type = DashiType.findByCode(d.typeCode);
            // An entry whose typeCode matches no DashiType gets no row, but it still contributes
            // to the text built below.
            if (type == null) continue;
            descView.setText("[" + type.label + "]");
            contentView.setText(d.toDisplayText(false));

            container.addView(v);
        }
        // With no entries, the set prompt and the empty view show, and tapping the area opens an
        // empty editor. Otherwise the edit actions show, and tapping opens the editor with the
        // current entries.
        if (postData.entries.size() == 0) {
            findViewById(R.id.tv_set).setVisibility(View.VISIBLE);
            findViewById(R.id.action_part).setVisibility(View.INVISIBLE);

            findViewById(R.id.fangan_empty).setVisibility(View.VISIBLE);
            // 编辑事件
            findViewById(R.id.ll_fangan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Long last = (Long) view.getTag(R.id.tag_data_last_time);
                    // One-second debounce stored in the view's tag; taps are also ignored while a
                    // submission is running.
                    if (last == null || System.currentTimeMillis() - last > 1000) {
                        view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                        if (!submitting) {
                            openFanganEditor(new ArrayList<DigitCodeBean>());
                        }
                    }
                }
            });
        } else {
            findViewById(R.id.tv_set).setVisibility(View.GONE);
            findViewById(R.id.action_part).setVisibility(View.VISIBLE);

            findViewById(R.id.fangan_empty).setVisibility(View.GONE);

            // 编辑事件
            findViewById(R.id.ll_fangan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Long last = (Long) view.getTag(R.id.tag_data_last_time);
                    if (last == null || System.currentTimeMillis() - last > 1000) {
                        view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                        if (!submitting) {
                            openFanganEditor(postData.entries);
                        }
                    }
                }
            });
        }

        // 更新帖子展示内容
        StringBuilder builder = new StringBuilder();
        // Example: entries rendering as "A" and "B" give "A\n\nB\n\n", and the trim below cuts the
        // last two characters, leaving "A\n\nB".
        for (DigitCodeBean d : postData.entries) {
            builder.append(d.toDisplayText(true));
            builder.append("\n");
            builder.append("\n");
        }
        postData.bonus = builder.toString();
        // The trim is skipped for an empty result, because no entries means there is no trailing
        // separator to remove.
        if (!TextUtils.isEmpty(postData.bonus)) {
            postData.bonus = postData.bonus.substring(0, postData.bonus.length() - 2);
        }
    }

    /**
     * 调整RecyclerView高度
     * 根据其在屏幕中的位置计算可用高度，仅在大于350dp时生效
     */
    private void adjustRecyclerHeight() {
        // 首先获取父布局高度（ll_fangan的高度）
        imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a layout pass in which the container has a height, then removes
                // itself, so each call sizes the grid once.
                if (imageContainer.getHeight() > 0) {
                    imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // 获取RecyclerView的布局参数
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
                    int[] location = new int[2];
                    recyclerView.getLocationOnScreen(location);
                    int finalLayoutHeight = 350;
                    finalLayoutHeight = ScreenUtils.dp2px(finalLayoutHeight);
                    // Example: on a 2000 px screen with the grid top at 600 px and density 3, 2000
                    // - 600 - 180 = 1220 px, which exceeds 350 dp = 1050 px, so the grid becomes
                    // 1220 px tall. A smaller result leaves the layout height unchanged.
                    int height = ScreenUtils.getScreenHeight() - location[1] - ScreenUtils.dp2px(60);
                    if (height > finalLayoutHeight) {
                        params.height = height;
                        recyclerView.setLayoutParams(params);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actposttugui);
        postHandler = new PostHandler(this);
        imageLoader = new DiskCache(this, AppConstants.CacheType.APP_CACHE);

        title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) title = "预测";
        TextView titleView = findViewById(R.id.fangan_issue);
        titleView.setText(title);
        TextView textView = findViewById(R.id.menu_title);
        textView.setText("规律预测");

        // Defaults for a new post: issueNo carries the user id, status and remark are sent as tag
        // "1" and subTag "2", and drawNumber "0" starts with pay off.
        postData = new BetSlipJson();
        postData.issueNo = UserManager.getUserId();
        postData.status = "1";
        postData.remark = "2";
        postData.entries = new ArrayList<>();
        postData.bonus = "";
        postData.openTime = "";
        postData.drawNumber = "0";
        // postedData starts with an empty list so refreshFanganViews can read its size before the
        // editor has returned anything.
        postedData = new BetSlipJson();
        postedData.entries = new ArrayList<>();

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long last = (Long) view.getTag(R.id.tag_data_last_time);
                // 800 ms debounce. The activity exits only when nothing would be lost; otherwise
                // canExitDirectly shows its confirm dialog.
                if (last == null || System.currentTimeMillis() - last > 800L) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    if (canExitDirectly()) {
                        finish();
                    }
                }
            }
        });

        // 编辑事件
        findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long last = (Long) view.getTag(R.id.tag_data_last_time);
                if (last == null || System.currentTimeMillis() - last > 1000) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    if (!submitting) {
                        openFanganEditor(new ArrayList<DigitCodeBean>());
                    }
                }
            }
        });

        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long last = (Long) view.getTag(R.id.tag_data_last_time);
                if (last == null || System.currentTimeMillis() - last > 1000) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    if (!submitting) {
                        openFanganEditor(postData.entries);
                    }
                }
            }
        });

        findViewById(R.id.btn_post).setOnClickListener(postClickListener);

        // Tapping the empty placeholder behaves like tapping the set prompt.
        findViewById(R.id.fangan_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.tv_set).performClick();
            }
        });

        // The pay switch is shown only to a logged-in user with payFlag "1" and an empty
        // payLimitMsg.
        if (UserManager.isLoggedIn() && "1".equals(UserManager.getCurrentUser().payFlag)) {
            if (TextUtils.isEmpty(UserManager.getCurrentUser().payLimitMsg)) {
                findViewById(R.id.pay_part).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.pay_part).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.pay_part).setVisibility(View.GONE);
        }

        // 付费开关事件
        findViewById(R.id.toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Long last = (Long) view.getTag(R.id.tag_data_last_time);
                if (last == null || System.currentTimeMillis() - last > 800L) {
                    view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                    // Turning pay on needs at least six images; with fewer, a dialog explains the
                    // limit and the state is unchanged. Turning pay off has no condition.
                    if ("0".equals(postData.drawNumber)) {
                        if (imagePaths.size() < 6) {
                            CommonDialog.createWithTitleAndContentAndCancelAndConfirmText(ActPostTugui.this, getString(R.string.str_tishi),
                                    getString(R.string.post_tuzhi_need_pay_limits2), getString(R.string.confirm), "")
                                    .show();
                            return;
                        }
                        // The selected state is switched here directly; refreshPayToggle is only
                        // called once in onCreate, for the initial image.
                        view.setSelected(true);
                        postData.drawNumber = "1";
                    } else if ("1".equals(postData.drawNumber)) {
                        view.setSelected(false);
                        postData.drawNumber = "0";
                    }
                }
            }
        });

        refreshPayToggle();

        imageContainer = findViewById(R.id.ll_fangan);

        imageAdapter = new PostImageAdapter();
        imageAdapter.setItems(imagePaths);
        // data is the Integer position the holder stored through setItemTag. The position equal to
        // the image count is the add slot and opens the picker; an empty entry also opens the
        // picker; a real image opens the preview.
        imageAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                int position = (Integer) data;
                if (position == imagePaths.size()) {
                    pickImages();
                } else if (position >= 0 && position < imagePaths.size()) {
                    if (StringUtils.isEmpty(imagePaths.get(position))) {
                        pickImages();
                    } else {
                        previewImage(view);
                    }
                }
            }
        });
        deleteLayout = findViewById(R.id.layout_delete);
        dragTipsView = findViewById(R.id.tv_drag_to_delete);

        recyclerView = findViewById(R.id.recyclerView);
        // Three columns. Nested scrolling is off, so the grid scrolls with the page and
        // adjustRecyclerHeight sets its height.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerDecoration());
        recyclerView.setAdapter(imageAdapter);
        initDragHelper();
        // Seeds entries from the existing post's dataJson array and retitles the page with its
        // issue. Any exception is swallowed, and the page continues with whatever was parsed
        // before it.
        try {
            parsePostInfo();
            if (postInfo != null) {
                JSONArray jsonArray = new JSONArray(postInfo.dataJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    DigitCodeBean item = new DigitCodeBean();
                    item.parseJson(jsonArray.getJSONObject(i));
                    postData.entries.add(item);
                }
                title = getString(R.string.kjxc_content_title, postInfo.countryIssue);
                titleView.setText(title);
            }
        } catch (Exception e) {
        }
        // After the optional seeding, render the entries, bind the images and size the grid.
        refreshFanganViews();
        notifyImagesChanged();
        adjustRecyclerHeight();
    }

    /**
     * 查看大图
     */
    private void previewImage(View view) {
        Long last = (Long) view.getTag(R.id.tag_data_last_time);
        if (last == null || System.currentTimeMillis() - last > 1000) {
            view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
            // The page index is the view's position among the RecyclerView's current child views;
            // it stays 0 when the view is not found.
            int page = 0;
            if (view.getParent() instanceof RecyclerView) {
                RecyclerView parent = (RecyclerView) view.getParent();
                int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (view == parent.getChildAt(i)) {
                        page = i;
                        break;
                    }
                }
            }
            Intent intent = new Intent();
            // The viewer receives the whole path list and opens at the computed page.
            intent.putExtra("paths", imagePaths);
            intent.putExtra("currentPage", page);
            intent.setClass(ActPostTugui.this, ActGalleryLocalExplore.class);
            startActivityForResult(intent, REQUEST_GALLERY);
        }
    }

    /**
     * 跳转登录
     */
    private void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(ActPostTugui.this, ActLogin.class);
        startActivity(intent);
    }

    /**
     * Checks, in order: logged in, at least one image, no more than maxImages images, at least one
     * entry. The debounce time is stored only after every check passes, so a rejected tap does not
     * block the next tap.
     */
    private final View.OnClickListener postClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Long last = (Long) view.getTag(R.id.tag_data_last_time);
            if (last == null || System.currentTimeMillis() - last > 1000) {
                if (!UserManager.isLoggedIn()) {
                    DialogUtils.showConfirmDialog(ActPostTugui.this, R.string.dialog_tips, R.string.dlg_to_post_post_to_login,
                            R.string.dlg_btn_sure_free_registry_and_login,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gotoLogin();
                                }
                            }, R.string.cancel, null);
                    return;
                }
                // 开始发帖
                if (imagePaths == null || imagePaths.size() == 0) {
                    DialogUtils.showTipsDialog(ActPostTugui.this, R.string.dialog_tips, R.string.str_tips_tuigui_no_pic,
                            R.string.sure, null);
                    return;
                }
                if (imagePaths.size() > maxImages) {
                    DialogUtils.showTipsDialog(ActPostTugui.this, R.string.dialog_tips, R.string.str_tips_pic_too_much,
                            R.string.sure, null);
                    return;
                }
                if (postData.entries.size() == 0) {
                    ToastUtils.showToast(ActPostTugui.this, R.string.str_tips_shezhifangan);
                    return;
                }
                NoOpHooks.onPostEvent(ActPostTugui.this, "规律");
                // send msg
                view.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                // Loading shows at once; message 92 makes PostHandler call submitPost on the main
                // thread.
                LoadingDialogUtils.show(ActPostTugui.this, R.string.progress_title, R.string.progress_message_dealing);
                postHandler.sendEmptyMessage(92);
            }
        }
    };

    public void pickImages() {
        // Request code 170 matches the check in onRequestPermissionsResult that reopens the picker.
        if (!hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.file_permission_request_tips,
                    R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }, R.string.cancel, null);
        } else {
            // Limits the picker to the remaining slots: with 5 images it allows 3 more. When no
            // slots remain it still passes 1.
            int max = maxImages - imageAdapter.size();
            if (max <= 0) max = 1;
            ActivityHelper.openAlbumPicker(this,
                    false, max);
        }
    }

    /**
     * 图片列表适配器，末尾附加添加图片的占位项
     */
    class PostImageAdapter extends BaseListAdapter<String> {

        @Override
        protected BaseListAdapter.ViewHolder<String> createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = createInflater(parent.getContext()).inflate(R.layout.drag_image_adapter_item, parent, false);
            return new BaseListAdapter.ViewHolder<String>(view) {
                CustomImageView imageView;
                int padding;
                @Override
                protected void initViews(View root) {
                    imageView = root.findViewById(R.id.iv_icon);
                    padding = ScreenUtils.dp2px(20);
                }

                @Override
                protected void onChildClick(View view, Object extra) {
                    PostImageAdapter.this.dispatchItemClick(view, extra);
                }

                @Override
                protected void bind(String data, int position) {
                    setItemTag(position);
                    // Positions at or beyond the real item count are the add slot, which shows the
                    // add icon with 20 dp padding on every side.
                    if (position >= PostImageAdapter.super.getItemCount()) {
                        // 占位展示
                        imageView.setImageResource(R.drawable.icon_add_pic);
                        imageView.setPadding(padding, padding, padding, padding);
                    } else {
                        // The string "0" shows the no-image drawable; any other value is loaded as
                        // a path by CustomImageView, with no_image as the fallback. Both branches
                        // use the same fixed pixel padding.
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
            // Adds one cell for the add slot, capped at maxImages. With 7 images the grid shows 8
            // cells ending in the add slot; with 8 images it shows the 8 images and no add slot.
            return Math.min(super.getItemCount() + 1, maxImages);
        }
    }

    /**
     * True while an upload runs. It blocks a second submitPost and opening the editor. It is set
     * on the main thread and cleared on the pool thread.
     */
    private boolean submitting = false;

    public void submitPost() {
        if (!submitting) {
            submitting = true;
            LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    uploadPost();
                    // Cleared after uploadPost returns on the worker thread, whichever message it
                    // posted.
                    submitting = false;
                }
            });
        }
    }

    /**
     * Runs on a pool thread and reports only through postHandler. An exception posts 94 with no
     * text; for a state other than "-1", "0" or "1", no message is posted.
     */
    protected void uploadPost() {
        try {
            // 发表内容的其他参数
            Map<String, Object> map = new HashMap<>();
            map.put("upk", UserManager.getUserId());
            map.put("token", UserManager.getUserToken());
            map.put("deviceId", DeviceUtils.getDeviceId(this));
            map.put("deviceType", "1");
            map.put("postVersion", "7.0.0");
            map.put("content", postData.bonus);
            map.put("tag", postData.status);
            map.put("subTag", postData.remark);
            // dataJson is the serialized entry list; content is the text that refreshFanganViews
            // built from the same entries.
            map.put("dataJson", postData.toJson());
            map.put("extContent", postData.openTime);
            map.put("needPay", postData.drawNumber);
            // 校验标记
            map.put("desTag", Md5Utils.md5(UserManager.getUserId() + Md5Utils.getSalt()));
            // 图片文件
            ArrayList<File> imgFiles = new ArrayList<>();
            for (String path : imagePaths) {
                // Each image is compressed at quality 88 into a file, and the upload sends these
                // compressed files rather than the originals.
                File srcFile = new ImageCompressor(this).setQuality(88).compressToFile((new File(path)));
                imgFiles.add(srcFile);
            }
            // Total bytes of the compressed files. A total of 0 posts message 94 with a no-size
            // notice, and nothing is sent.
            long imgMaxSize = 0L;
            for (File imgFile : imgFiles) {
                imgMaxSize += imgFile.length();
            }
            if (imgMaxSize == 0L) {
                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = getString(R.string.str_tips_pic_no_size);
                postHandler.sendMessage(msg);
                return;
            }
            // The files go under the multipart field "imgFiles", with the map entries as the other
            // form fields.
            String result = HttpClient.postMultipart(ApiUrls.getFormPostUrl(), map, "imgFiles", imgFiles);
            JSONObject jsonObject = new JSONObject(result);
            // A missing state reads as "0", which is reported as a failure with rspMsg. An empty
            // rspMsg makes PostHandler show the generic failure text.
            String state = JsonParseUtils.getString(jsonObject, "state", "0");
            if ("-1".equals(state)) {
                // error token
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = JsonParseUtils.getString(jsonObject, "rspMsg", getString(R.string.login_code_error));
                postHandler.sendMessage(msg);
                return;
            } else if ("0".equals(state)) {
                String errMsg = JsonParseUtils.getString(jsonObject, "rspMsg", "");
                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = errMsg;
                postHandler.sendMessage(msg);
                return;
            } else if ("1".equals(state)) {
                postHandler.sendEmptyMessage(93);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            postHandler.sendEmptyMessage(94);
        }
    }

    protected void openFanganEditor(ArrayList<DigitCodeBean> data) {
        // The editor receives the list as a Serializable extra and returns its results under
        // REQUEST_FANGAN_EDIT.
        Intent intent = new Intent();
        intent.setClass(this, ActPostYuceFangan.class);
        intent.putExtra("data", data);
        startActivityForResult(intent, REQUEST_FANGAN_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album result: paths already in imagePaths are skipped. Picking 3 images where 1 is
        // already present adds 2 and logs that 1 duplicate was removed.
        if (requestCode == ActivityHelper.ALBUM_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            List<String> result = Matisse.obtainPathResult(data);
            int add = 0;
            for (String path : result) {
                if (imagePaths.contains(path)) continue;
                imagePaths.add(path);
                add++;
            }
            if (add < result.size()) {
                LogHelper.log("已为您去掉" + (result.size() - add) + "张重复图片");
            }
            notifyImagesChanged();
        }

        // The editor result replaces entries from "data" and postedData from "posteddata" when
        // each is present. If the entries end up empty the activity finishes, and
        // refreshFanganViews still runs afterwards.
        if (requestCode == REQUEST_FANGAN_EDIT && resultCode == RESULT_OK) {
            Serializable editedEntries = data.getSerializableExtra("data");
            if (editedEntries != null) {
                ArrayList<DigitCodeBean> list = (ArrayList<DigitCodeBean>) editedEntries;
                postData.entries.clear();
                postData.entries.addAll(list);
            }
            Serializable postedEntries = data.getSerializableExtra("posteddata");
            if (postedEntries != null) {
                ArrayList<DigitCodeBean> list = (ArrayList<DigitCodeBean>) postedEntries;
                postedData.entries.clear();
                postedData.entries.addAll(list);
            }
            if (postData.entries.size() == 0) finish();
            refreshFanganViews();
        }

        // 授权
        if (requestCode == permissionRequestCode && hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            // Opens the picker with the full maxImages limit, not the remaining-slot count that
            // pickImages uses.
            ActivityHelper.openAlbumPicker(this, false, maxImages);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the permission request completes, the picker is reopened once read access is held.
        if (requestCode == permissionRequestCode && hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            ActivityHelper.openAlbumPicker(this, false, maxImages);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed when the exit goes ahead. When the confirm dialog is shown
        // instead, the method returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canExitDirectly()) {
                this.finish();
                return true;
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Pairs with showAdIfExpired in onResume under the same page name.
        ActivityHelper.saveLastPauseTime(this, "发表图规-ActPostTugui");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "发表图规-ActPostTugui");
    }
}

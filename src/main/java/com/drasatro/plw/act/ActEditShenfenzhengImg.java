/*
 * Shows three image slots named front, back and handheld, fills them from URLs passed in the
 * launching intent, lets the user replace any slot with a gallery pick, and uploads the changed
 * slots in one multipart request. Each slot keeps three pieces of shared state: the original URL
 * from the intent, the URL or path currently shown, and the id of a picked gallery image (-1 until
 * a pick result arrives). The activity compares these to decide whether the user may only view the
 * images, whether anything changed, and which files to send. Uploading runs on a pool thread, and
 * its outcome returns to the main thread as UiHandler messages 93 (success), 94 (failure) and 119
 * (login expired).
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.components.pickgallery.ActShowBigPic;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.ToastUtils;
import com.drasatro.common.utils.img.BitmapUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.common.web.HttpClient;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.R;
import com.drasatro.plw.biz.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActEditShenfenzhengImg extends BaseActivity {

	/**
	 * These three values are also the request codes passed to the gallery and matched in
	 * onActivityResult. They must stay distinct from the permission codes 171 to 173.
	 */
	private final int handheldType = 3;
    private final int backType = 2;
    private final int frontType = 1;

    /**
     * Picked gallery ids. -1 means no pick result has arrived for the slot, and any other value,
     * including 0 when the result carried no id, marks the slot as changed.
     */
    private int frontId = -1;
    private int backId = -1;
    private int handheldId = -1;

    /**
     * Set to the intent URL once that image's display callback runs, or to the local path of a
     * pick. A slot counts as unchanged only while this still equals the matching *Url field.
     */
    private String frontLoadedUrl = "";
    private String backLoadedUrl = "";
    private String handheldLoadedUrl = "";

    /**
     * Original URLs from the intent extras "img1Url", "img2Url" and "img3Url". Each stays "" when
     * its extra is absent or empty.
     */
    private String frontUrl = "";
    private String backUrl = "";
    private String handheldUrl = "";

    ImageView frontView, backView, handheldView;
    /**
     * Counts finished display callbacks in onCreate; the loading dialog is dismissed once this
     * reaches the number of non-empty intent URLs.
     */
    int loadedCount = 0;
    /**
     * Set on the main thread when an upload is scheduled and cleared on the pool thread when
     * uploadImages returns.
     */
    boolean uploading = false;

    /**
     * HEAD_CACHE store shared by ImageLoadTask, which writes recompressed previews into it, and
     * uploadImages, which writes the files it sends.
     */
    DiskCache imageCache;
    UiHandler handler;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_shenfenzheng_img);
        // Created before any background work can post to it. UiHandler only keeps a weak reference
        // to this activity.
        handler = new UiHandler(this);
        imageCache = new DiskCache(this, AppConstants.CacheType.HEAD_CACHE);

        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithConfirm();
            }
        });
        TextView title = (TextView) findViewById(R.id.menu_title);
        title.setText(R.string.str_shenfenzheng_1);

        Intent intent = getIntent();
        String img1 =  intent.getStringExtra("img1Url");
        String img2 =  intent.getStringExtra("img2Url");
        String img3 =  intent.getStringExtra("img3Url");
        String state = intent.getStringExtra("state");
        // Only non-empty URLs are collected, in front, back, handheld order. The view-only branch
        // below reads indexes 0 to 2 and relies on that order.
        final ArrayList<String> urls = new ArrayList<>();
        if (!TextUtils.isEmpty(img1)) {
            urls.add(img1);
            frontUrl = img1;
        }
        if (!TextUtils.isEmpty(img2)) {
            urls.add(img2);
            backUrl = img2;
        }
        if (!TextUtils.isEmpty(img3)) {
            urls.add(img3);
            handheldUrl = img3;
        }


        // Each slot's display callback shows its marker view, records the URL as loaded and bumps
        // loadedCount. For example, with two intent URLs the loading dialog is dismissed by
        // whichever callback runs second.
        ImageLoader loader = new ImageLoader(this, AppConstants.CacheType.HEAD_CACHE);
        ImageView pickFrontIcon = (ImageView) findViewById(R.id.tag_1);
        ImageView pickBackIcon = (ImageView) findViewById(R.id.tag_2);
        ImageView pickHandheldIcon = (ImageView) findViewById(R.id.tag_3);
        frontView = (ImageView) findViewById(R.id.iv_icon0);
        backView = (ImageView) findViewById(R.id.iv_icon1);
        handheldView = (ImageView) findViewById(R.id.iv_icon2);
        if(!TextUtils.isEmpty(frontUrl)){
            loader.display(frontUrl, pickFrontIcon, loader.new DisplayOptions(0, 1536, 1536, new Runnable() {
                @Override
                public void run() {
                    frontView.setVisibility(View.VISIBLE);
                    frontLoadedUrl = frontUrl;
                    loadedCount ++;
                    if(loadedCount >= urls.size()){
                        LoadingDialogUtils.dismiss();
                    }
                }
            }));
        }

        if(!TextUtils.isEmpty(backUrl)){
            loader.display(backUrl, pickBackIcon, loader.new DisplayOptions(0, 1536, 1536, new Runnable() {
                @Override
                public void run() {
                    backView.setVisibility(View.VISIBLE);
                    backLoadedUrl = backUrl;
                    loadedCount ++;
                    if(loadedCount >= urls.size()){
                        LoadingDialogUtils.dismiss();
                    }
                }
            }));
        }

        if(!TextUtils.isEmpty(handheldUrl)){
            loader.display(handheldUrl, pickHandheldIcon, loader.new DisplayOptions(0, 1536, 1536, new Runnable() {
                @Override
                public void run() {
                    handheldView.setVisibility(View.VISIBLE);
                    handheldLoadedUrl = handheldUrl;
                    loadedCount ++;
                    if(loadedCount >= urls.size()){
                        LoadingDialogUtils.dismiss();
                    }
                }
            }));
        }

        // The dialog is shown only when at least one display was started, because only those
        // callbacks dismiss it.
        if(urls.size() > 0)
        LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);

        // Clear all slot listeners and hide confirm first, so each slot stays inert until one of
        // the two modes below wires it.
        findViewById(R.id.tag_1).setOnClickListener(null);
        findViewById(R.id.tag_2).setOnClickListener(null);
        findViewById(R.id.tag_3).setOnClickListener(null);
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);

        // View-only mode needs all three URLs and a non-empty state other than "3" or "4". For
        // example, three URLs with state "1" open the images read-only, state "3" allows editing,
        // and two URLs always allow editing whatever the state is.
        if(urls.size() == 3){
            // Some states only allow viewing the uploaded images
            if(!TextUtils.isEmpty(state) && !"3".equals(state) && !"4".equals(state)) {
                // All three entries are known to be non-empty here, so they map to front, back and
                // handheld in that order.
                final String url1 = urls.get(0);
                final String url2 = urls.get(1);
                final String url3 = urls.get(2);
                if(!TextUtils.isEmpty(url1)) {
                    findViewById(R.id.tag_1).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the explorer with a one-item list holding just this slot's
                            // URL, with sharing off and horizontal orientation on.
                            Intent intent = new Intent();
                            ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
                            urls.add(new OSSImageAttrBean(url1, ""));
                            intent.putExtra("urls", urls);
                            intent.putExtra("shareable", false);
                            intent.putExtra("orientationHorizontal", true);
                            intent.setClass(ActEditShenfenzhengImg.this, ActGalleryExplore.class);
                            startActivity(intent);
                        }
                    });
                }
                if(!TextUtils.isEmpty(url2)) {
                    findViewById(R.id.tag_2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
                            urls.add(new OSSImageAttrBean(url2, ""));
                            intent.putExtra("urls", urls);
                            intent.putExtra("shareable", false);
                            intent.putExtra("orientationHorizontal", true);
                            intent.setClass(ActEditShenfenzhengImg.this, ActGalleryExplore.class);
                            startActivity(intent);
                        }
                    });
                }
                if(!TextUtils.isEmpty(url3)) {
                    findViewById(R.id.tag_3).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            ArrayList<OSSImageAttrBean> urls = new ArrayList<>();
                            urls.add(new OSSImageAttrBean(url3, ""));
                            intent.putExtra("urls", urls);
                            intent.putExtra("shareable", false);
                            intent.putExtra("orientationHorizontal", true);
                            intent.setClass(ActEditShenfenzhengImg.this, ActGalleryExplore.class);
                            startActivity(intent);
                        }
                    });
                }
            } else {
                bindConfirmButton();
            }
        } else {
            bindConfirmButton();
        }
    }

    /**
     * Switches the page to edit mode: each slot opens its chooser popup and confirm becomes
     * visible.
     */
    private void bindConfirmButton(){
        findViewById(R.id.tag_1).setOnClickListener(frontClickListener);
        findViewById(R.id.tag_2).setOnClickListener(backClickListener);
        findViewById(R.id.tag_3).setOnClickListener(handheldClickListener);

        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: the last accepted click time is kept in a view tag. The first click
                // finds null, and later clicks within 800 ms are ignored.
                Long lt = (Long) v.getTag(R.id.tag_data_last_time);
                long currentTime = System.currentTimeMillis();
                if(lt == null || (currentTime - lt) > 800){
                    v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

                    // Confirm finishes without uploading when all three slots are unchanged,
                    // meaning no id was picked and the shown URL equals the original. For example,
                    // picking only the back image (backId 12) gives sum 2, so submitImages runs.
                    // An intent image whose display never finished also counts as changed, because
                    // its loaded URL is still "".
                    if(validateImages()){
                        boolean frontUnchanged = frontId == -1 && frontLoadedUrl.equals(frontUrl);
                        boolean backUnchanged = backId == -1 && backLoadedUrl.equals(backUrl);
                        boolean handheldUnchanged = handheldId == -1 && handheldLoadedUrl.equals(handheldUrl);
                        int sum = 0;
                        if(frontUnchanged) sum++;
                        if(backUnchanged) sum++;
                        if(handheldUnchanged) sum++;

                        if(sum >= 3){
                            finish();
                        }else{
                            submitImages();
                        }
                    }
                }
            }
        });
    }

    /**
     * Checks the slots in front, back, handheld order and toasts only the first one that is
     * missing. A slot passes if it has a picked id or an original URL.
     */
    private boolean validateImages(){
        boolean pass = true;
        if(-1 == frontId && TextUtils.isEmpty(frontUrl)){
            pass = false;
            ToastUtils.showToast(this, R.string.str_qingxuanzeshenfenzhengzhengmianxiangpian);
        }else if(-1 == backId && TextUtils.isEmpty(backUrl)){
            pass = false;
            ToastUtils.showToast(this, R.string.str_qingxuanzeshenfenzhengfanmianxiangpian);
        }else if(-1 == handheldId && TextUtils.isEmpty(handheldUrl)){
            pass = false;
            ToastUtils.showToast(this, R.string.str_qingxuanzeshenfenzhengshouchixiangpian);
        }
        return pass;
    }

    /**
     * Uses the same 800 ms debounce as confirm. The tag is stored per view, so each slot is
     * debounced on its own.
     */
    private View.OnClickListener frontClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long lt = (Long) v.getTag(R.id.tag_data_last_time);
            long currentTime = System.currentTimeMillis();
            if(lt == null || (currentTime - lt) > 800){
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                showFrontPopup();
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long lt = (Long) v.getTag(R.id.tag_data_last_time);
            long currentTime = System.currentTimeMillis();
            if(lt == null || (currentTime - lt) > 800){
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                showBackPopup();
            }
        }
    };

    private View.OnClickListener handheldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Long lt = (Long) v.getTag(R.id.tag_data_last_time);
            long currentTime = System.currentTimeMillis();
            if(lt == null || (currentTime - lt) > 800){
                v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
                showHandheldPopup();
            }
        }
    };

    /**
     * The layout is inflated against the container only for its layout parameters and is not
     * attached. The dialog is stored in the button's tag so the click handler can dismiss it after
     * the pick starts.
     */
    private void showFrontPopup() {
        View root = LayoutInflater.from(this).inflate(R.layout.popup_shenfenzheng_zhengmian, (ViewGroup) findViewById(R.id.container), false);
        Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(root);
        root.findViewById(R.id.btn_select).setTag(dialog);
        root.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFrontPhoto();
                Dialog dialog = (Dialog) v.getTag();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the front popup, using the back layout and pickBackPhoto.
     */
    private void showBackPopup() {
        View root = LayoutInflater.from(this).inflate(R.layout.popup_shenfenzheng_fanmian, (ViewGroup) findViewById(R.id.container), false);
        Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(root);
        root.findViewById(R.id.btn_select).setTag(dialog);
        root.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBackPhoto();
                Dialog dialog = (Dialog) v.getTag();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as the front popup, using the handheld layout and pickHandheldPhoto.
     */
    private void showHandheldPopup() {
        View root = LayoutInflater.from(this).inflate(R.layout.popup_shenfenzheng_shouchi, (ViewGroup) findViewById(R.id.container), false);
        Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(root);
        root.findViewById(R.id.btn_select).setTag(dialog);
        root.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickHandheldPhoto();
                Dialog dialog = (Dialog) v.getTag();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * With read permission, the gallery opens with frontType, so the result returns to
     * onActivityResult under that code. Without it, a confirm dialog asks first, and accepting
     * requests the permission under 171, which onRequestPermissionsResult turns back into a
     * gallery open.
     */
    private void pickFrontPhoto(){
        if(hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})){
            ActivityHelper.openImageGallery(this,false,1, frontType);
        }else {
            DialogUtils.showConfirm(this, R.string.dialog_tips, R.string.file_permission_request_tips, R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 171);
                }
            }, R.string.cancel, null);
        }

    }

    /**
     * Same flow as pickFrontPhoto, with backType and permission code 172.
     */
    private void pickBackPhoto(){
        if(hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})){
            ActivityHelper.openImageGallery(this,false,1, backType);
        }else {
            DialogUtils.showConfirm(this, R.string.dialog_tips, R.string.file_permission_request_tips, R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 172);
                }
            }, R.string.cancel, null);
        }

    }

    /**
     * Same flow as pickFrontPhoto, with handheldType and permission code 173.
     */
    private void pickHandheldPhoto(){
        if(hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})){
            ActivityHelper.openImageGallery(this,false,1, handheldType);
        }else {
            DialogUtils.showConfirm(this, R.string.dialog_tips, R.string.file_permission_request_tips, R.string.sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 173);
                }
            }, R.string.cancel, null);
        }

    }

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same unsaved-changes check as the toolbar button, and the
        // event is reported as not handled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            exitWithConfirm();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
	}
	
	@Override
	protected void onPause() {
		// saveLastPauseTime here and showAdIfExpired in onResume use the same page name and must stay paired.
		ActivityHelper.saveLastPauseTime(this, "\u7f16\u8f91\u8eab\u4efd\u8bc1\u7167\u7247-ActEditShenfenzhengImg");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.showAdIfExpired(this, "\u7f16\u8f91\u8eab\u4efd\u8bc1\u7167\u7247-ActEditShenfenzhengImg");
	}


    /**
     * The flag is set before the job is queued, so a second confirm while an upload is running
     * only re-shows the loading dialog. The ids are listed in front, back, handheld order.
     * uploadImages catches its own exceptions, so the flag is cleared after both success and
     * failure.
     */
    private void submitImages(){

        if(!uploading){
            uploading = true;
            LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Integer> imageIds = new ArrayList<>();
                    imageIds.add(frontId);
                    imageIds.add(backId);
                    imageIds.add(handheldId);
                    uploadImages(imageIds);
                    uploading = false;
                }
            });
        }else{
            LoadingDialogUtils.show(this, R.string.progress_title, R.string.progress_message_dealing);
        }

    }

    /**
     * Delegates to parseIdExtra.
     */
    private int getIdExtra(Intent intent){
        return parseIdExtra(intent);
    }


    /**
     * Returns the first entry of the "ids" string list as an int, or -1 when the intent, the extra
     * or the list is missing or empty. A non-numeric entry throws NumberFormatException.
     */
    private int parseIdExtra(Intent data){
        int ret = -1;
        if(data != null && data.hasExtra("ids")){
            List<String> mSelected = data.getStringArrayListExtra("ids");
            if(mSelected != null && mSelected.size() > 0){
                ret = Integer.parseInt(mSelected.get(0));
            }
        }
        return ret;
    }
    private String getResultPathExtra(Intent intent){
        return parseResultPathExtra(intent);
    }


    /**
     * Returns the first entry of the "result" list, or null when the intent, the extra or the list
     * is missing or empty.
     */
    private String parseResultPathExtra(Intent data){
        String ret = null;
        if(data != null && data.hasExtra("result")){
            List<String> mSelected = data.getStringArrayListExtra("result");
            if(mSelected != null && mSelected.size() > 0){
                ret = mSelected.get(0);
            }
        }
        return ret;
    }
	
	private void showBigPicById(int id){
		Intent intent = new Intent();
		intent.setClass(ActEditShenfenzhengImg.this, ActShowBigPic.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

    private void showBigPicByPath(String path){
        Intent intent = new Intent();
        intent.setClass(ActEditShenfenzhengImg.this, ActShowBigPic.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    /**
     * Runs only after a front pick. The picked image is copied into APP_CACHE under its id, and a
     * preview task starts when the stream opened. The target size is the slot view's current size,
     * which is 0 before layout, and the task then decodes without bounds. cachePath and the file
     * the task writes both come from imageCache keyed by the same path.
     */
    private void loadFrontImage(){

        final ImageView pickIcon = (ImageView) findViewById(R.id.tag_1);
        if(-1 != frontId){
            InputStream imageData = ImageSaver.openImageById(this, frontId);
            String imagePath = BitmapUtils.saveStreamToCache(new DiskCache(this, AppConstants.CacheType.APP_CACHE), "" + frontId, imageData);
            if(imageData != null){
                ImageLoadTask imageLoadTask = new ImageLoadTask(pickIcon, frontView);
                LoadParams loadParams = new LoadParams();
                loadParams.path = imagePath;
                loadParams.width = pickIcon.getWidth();
                loadParams.height = pickIcon.getHeight();
                loadParams.cachePath = imageCache.getPath(imagePath);
                imageLoadTask.execute(loadParams);
            }
        }
    }
    /**
     * Same steps as loadFrontImage, for backId and the back slot.
     */
    private void loadBackImage(){

        final ImageView pickIcon = (ImageView) findViewById(R.id.tag_2);
        if(-1 != backId){
            InputStream imageData = ImageSaver.openImageById(this, backId);
            String imagePath = BitmapUtils.saveStreamToCache(new DiskCache(this, AppConstants.CacheType.APP_CACHE), "" + backId, imageData);
            if(imageData != null){
                ImageLoadTask imageLoadTask = new ImageLoadTask(pickIcon, backView);
                LoadParams loadParams = new LoadParams();
                loadParams.path = imagePath;
                loadParams.width = pickIcon.getWidth();
                loadParams.height = pickIcon.getHeight();
                loadParams.cachePath = imageCache.getPath(imagePath);
                imageLoadTask.execute(loadParams);
            }
        }
    }
    /**
     * Same steps as loadFrontImage, for handheldId and the handheld slot.
     */
    private void loadHandheldImage(){

        final ImageView pickIcon = (ImageView) findViewById(R.id.tag_3);
        if(-1 != handheldId){
            InputStream imageData = ImageSaver.openImageById(this, handheldId);
            String imagePath = BitmapUtils.saveStreamToCache(new DiskCache(this, AppConstants.CacheType.APP_CACHE), "" + handheldId, imageData);
            if(imageData != null){
                ImageLoadTask imageLoadTask = new ImageLoadTask(pickIcon, handheldView);
                LoadParams loadParams = new LoadParams();
                loadParams.path = imagePath;
                loadParams.width = pickIcon.getWidth();
                loadParams.height = pickIcon.getHeight();
                loadParams.cachePath = imageCache.getPath(imagePath);
                imageLoadTask.execute(loadParams);
            }
        }
    }

    /**
     * Input for ImageLoadTask: the source file, the cache location to read the preview back from,
     * and the slot size in pixels (0 when unknown).
     */
    static class LoadParams{
        String path;
        String cachePath;
        int width;
        int height;
    }

    /**
     * Builds a downscaled JPEG copy of a picked image off the main thread, then decodes a preview
     * sized to the slot. It shows the preview and the marker view, or a placeholder on failure.
     */
    class ImageLoadTask extends AsyncTask<LoadParams, Void, Bitmap>{
        ImageView imageView;
        ImageView visibilityView;
        private int maxWidth = 1536;
        private int maxHeight = 1536;
        public ImageLoadTask(ImageView imageView, ImageView visibilityView){
            this.imageView = imageView;
            this.visibilityView = visibilityView;
        }
        @Override
        protected Bitmap doInBackground(LoadParams... params) {
            Bitmap retImage = null;
            try{
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the dimensions without allocating pixels. The halving
                // loop then picks a power-of-two sample size. For example, 4000x3000 becomes
                // 2000x1500 with inSampleSize 2, and the loop stops because 1000 and 750 are both
                // below 1536.
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                BitmapFactory.decodeFile(params[0].path, options);
                int width = options.outWidth;
                int height = options.outHeight;
                int inSampleSize = 1;
                while (width/2 >= maxWidth || height/2 >= maxHeight) {   //两个等于之一不成立，循环退出
                    width /= 2;
                    height /= 2;
                    inSampleSize *= 2;
                }

                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeFile(params[0].path, options);

                // The RGB_565 bitmap is rewritten as a quality-80 JPEG into imageCache and
                // recycled, and only the rewritten file is decoded again below.
                File file = imageCache.getFile(params[0].path);

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                bitmap.recycle();

                if(!TextUtils.isEmpty(params[0].cachePath)){
                    // These locals shadow the 1536 fields and hold the slot's view size. When
                    // either side is 0, the preview is decoded with the unbounded flag instead.
                    int maxWidth = params[0].width;
                    int maxHeight = params[0].height;

                    if(maxWidth > 0 && maxHeight > 0){
                        retImage = BitmapUtils.decodeSampled(params[0].cachePath, false, maxWidth, maxHeight);
                    }else{
                        retImage = BitmapUtils.decodeSampled(params[0].cachePath, true, 0, 0);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return retImage;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(bitmap != null){
                imageView.setImageBitmap(bitmap);
                visibilityView.setVisibility(View.VISIBLE);
            }else{
                imageView.setImageResource(R.drawable.no_image);
            }
            // The loading dialog is dismissed in both branches.
            LoadingDialogUtils.dismiss();
        }
    }
	/**
	 * Nothing is handled unless the result is RESULT_OK. Codes 171 to 173 reopen the matching
	 * gallery when permission is now held, and the type codes carry picker results.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(Activity.RESULT_OK == resultCode){
            if(173 == requestCode && hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})){//权限申请
                ActivityHelper.openImageGallery(ActEditShenfenzhengImg.this,false,1, handheldType);
            }
            if(171 == requestCode && hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})){//权限申请
                ActivityHelper.openImageGallery(ActEditShenfenzhengImg.this,false,1, frontType);
            }
            if(172 == requestCode && hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})){//权限申请
                ActivityHelper.openImageGallery(ActEditShenfenzhengImg.this,false,1, backType);
            }
			if(frontType == requestCode){
				if(data != null) {
                    List<String> result = com.zhihu.matisse.Matisse.obtainPathResult(data);
                    List<String> ids = com.zhihu.matisse.Matisse.obtainIdResult(data);
                    try{
                        int defaultId = 0;
                        String defaultUrl = "";

                        // The first id (0 when none) and the first path ("" when none) are taken.
                        // A path differs from the original URL, so the slot becomes changed. If
                        // the id is not numeric, the exception skips both assignments and the slot
                        // is reloaded from its earlier id.
                        frontId = ids == null || ids.isEmpty()?defaultId:Integer.parseInt(ids.get(0));
                        frontLoadedUrl = result == null || result.isEmpty()?defaultUrl:result.get(0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    loadFrontImage();
                }
			}else if(backType == requestCode) {
			    if(data != null) {
                    List<String> result = com.zhihu.matisse.Matisse.obtainPathResult(data);
                    List<String> ids = com.zhihu.matisse.Matisse.obtainIdResult(data);
                    try{
                        int defaultId = 0;
                        String defaultUrl = "";

                        // Same parsing as the front slot, into backId and backLoadedUrl.
                        backId = ids == null || ids.isEmpty()?defaultId:Integer.parseInt(ids.get(0));
                        backLoadedUrl = result == null || result.isEmpty()?defaultUrl:result.get(0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    loadBackImage();
                }
            } else if(handheldType == requestCode) {
                if(data != null) {
                    List<String> result = com.zhihu.matisse.Matisse.obtainPathResult(data);
                    List<String> ids = com.zhihu.matisse.Matisse.obtainIdResult(data);
                    try{
                        int defaultId = 0;
                        String defaultUrl = "";

                        // Same parsing as the front slot, into handheldId and handheldLoadedUrl.
                        handheldId = ids == null || ids.isEmpty()?defaultId:Integer.parseInt(ids.get(0));
                        handheldLoadedUrl = result == null || result.isEmpty()?defaultUrl:result.get(0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    loadHandheldImage();
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The permission asked for by a slot's pick opens that slot's gallery once granted.
		if(hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})){
			if(171 == requestCode){
				ActivityHelper.openImageGallery(this,false,1, frontType);
			}else if(172 == requestCode){
				ActivityHelper.openImageGallery(this,false,1, backType);
			}else if(173 == requestCode){
				ActivityHelper.openImageGallery(this,false,1, handheldType);
			}
		}
	}

    /**
     * Finishes at once when nothing changed. Otherwise a confirm dialog appears, and only its
     * positive button finishes.
     */
    private void exitWithConfirm(){
        if(hasUnsavedChanges()){
            DialogUtils.showConfirm(this, R.string.dialog_tips, R.string.str_sfz_img_not_upload, R.string.sure_return, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, R.string.cancel, null);
        }else{
            finish();
        }
    }

    /**
     * Uses the same per-slot unchanged test as the confirm button and reports true as soon as any
     * one of the three slots has changed.
     */
    private boolean hasUnsavedChanges(){

        boolean frontUnchanged = frontId == -1 && frontLoadedUrl.equals(frontUrl);
        boolean backUnchanged = backId == -1 && backLoadedUrl.equals(backUrl);
        boolean handheldUnchanged = handheldId == -1 && handheldLoadedUrl.equals(handheldUrl);

        int sum = 0;
        if(frontUnchanged) sum++;
        if(backUnchanged) sum++;
        if(handheldUnchanged) sum++;

        if(sum >= 3){
            return false;
        }else{
            return true;
        }

    }

    /**
     * Without a cursor, the URI's own path is returned. Otherwise the DATA column of the first row
     * is returned.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null ,null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    /**
     * Runs on a pool thread and reports back only through handler messages. desTag is the MD5 of
     * the user id concatenated with the salt.
     */
    private void uploadImages(ArrayList<Integer> imageIds){
        try{
            Map params = new HashMap();
            params.put("upk", UserManager.getUserId());
            params.put("token", UserManager.getUserToken());
            params.put("deviceId", DeviceUtils.getDeviceId(this));
            params.put("deviceType", "1");
            params.put("desTag", Md5Utils.md5(UserManager.getUserId() + Md5Utils.getSalt()));


            // A sign is "1" when the slot had no original URL or now shows something else. For
            // example, frontUrl "a" with frontLoadedUrl set to a picked path gives img1Sign "1",
            // while an untouched slot gives "0".
            params.put("img1Sign", TextUtils.isEmpty(frontUrl) || !frontUrl.equals(frontLoadedUrl)?"1":"0");
            params.put("img2Sign", TextUtils.isEmpty(backUrl) ||  !backUrl.equals(backLoadedUrl)?"1":"0");
            params.put("img3Sign", TextUtils.isEmpty(handheldUrl) || !handheldUrl.equals(handheldLoadedUrl)?"1":"0");


            //照片
            ArrayList<File> uploadFiles = new ArrayList<File>();
            // Ids are matched by value against the slot ids, so the -1 of an unchanged slot is
            // skipped by its "0" sign. For example, with front picked as 12 and back and handheld
            // untouched, only 12 passes. An id equal to an unchanged slot's id is skipped even if
            // it came from another slot.
            for(Integer imageId:imageIds){
                if( (imageId == frontId && "0".equals(params.get("img1Sign"))) || (imageId == backId && "0".equals(params.get("img2Sign"))) || (imageId == handheldId && "0".equals(params.get("img3Sign"))) ){
                    continue;
                }
                // Each image is copied into imageCache under its id, decoded within 8192 pixels,
                // and rewritten over the same file as quality-100 JPEG before being queued. When
                // the copy's path is empty, the same steps use the bounds 640 and -1.
                InputStream imageData = ImageSaver.openImageById(this, imageId);
                if(imageData != null){
                    String imagePath = BitmapUtils.saveStreamToCache(imageCache, "" + imageId, imageData);
                    if(imagePath.length() > 0){
                        Bitmap bitmap = BitmapUtils.decodeSampled(imagePath, false, 8192, 8192);
                        File fImage = imageCache.getFile(imagePath);
                        FileOutputStream fOut = new FileOutputStream(fImage);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            fOut.flush();
                        } finally {
                            fOut.close();
                        }
                        bitmap.recycle();

                        uploadFiles.add(fImage);
                    }else{
                        Bitmap bitmap = BitmapUtils.decodeSampled(imagePath, false, 640, -1);
                        File fImage = imageCache.getFile(imagePath);
                        FileOutputStream fOut = new FileOutputStream(fImage);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            fOut.flush();
                        } finally {
                            fOut.close();
                        }
                        bitmap.recycle();

                        uploadFiles.add(fImage);
                    }

                }
            }

            // An empty list and files of zero length both give a total of 0. In that case message
            // 94 is sent with the no-size tip, and nothing goes to the network.
            long totalSize = 0;
            for(File file:uploadFiles){
                totalSize += file.length();
            }
            if(totalSize == 0){
                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = getString(R.string.str_tips_pic_no_size);
                handler.sendMessage(msg);
                return;
            }

            // All files are posted under the single part name "imgFiles". A missing "state"
            // defaults to "0", which is handled as a failure.
            String response = HttpClient.postMultipart(ApiUrls.getUploadIdcardImgUrl(), params, "imgFiles", uploadFiles);
            JSONObject resp = new JSONObject(response);

            String stateCode = JsonParseUtils.optString( resp ,"state","0");
            //状态码
            if("-1".equals(stateCode)){//登录过期
                String rspMsg = JsonParseUtils.optString( resp ,"rspMsg",getString(R.string.login_code_error));
                Message msg = Message.obtain();
                msg.what = 119;
                msg.obj = rspMsg;
                handler.sendMessage(msg);
            }else if("0".equals(stateCode)){//失败
                String rspMsg = JsonParseUtils.optString( resp ,"rspMsg",getString(R.string.str_shenfenzheng_upload_fail));
                Message msg = Message.obtain();
                msg.what = 94;
                msg.obj = rspMsg;
                handler.sendMessage(msg);
            }else if("1".equals(stateCode)){
                handler.sendEmptyMessage(93);
            }

        }catch (Exception e){
            e.printStackTrace();
            Message msg = Message.obtain();
            msg.what = 94;
            msg.obj = getString(R.string.str_shenfenzheng_upload_fail);
            handler.sendMessage(msg);
        }
    }

    /**
     * Keeps the activity weakly. Once it has been collected, incoming messages are dropped without
     * effect.
     */
    private static class UiHandler extends Handler{
        WeakReference<ActEditShenfenzhengImg> activityRef;
        UiHandler(ActEditShenfenzhengImg act){
            activityRef = new WeakReference<ActEditShenfenzhengImg>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActEditShenfenzhengImg act = activityRef.get();
            if(act == null){
                return;
            }
            String tip;
            switch (msg.what){
                // Starts the submit flow again, including its in-progress guard.
                case 92:
                    act.submitImages();
                    break;
                case 93:
                    // The result is set before the alert, so the caller already sees RESULT_OK
                    // when the alert's button finishes the activity.
                    act.setResult(Activity.RESULT_OK);
                    DialogUtils.showAlert(act, R.string.dialog_tips, R.string.str_shenfenzheng_upload_success, R.string.sure, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            act.finish();
                        }
                    });
                    LoadingDialogUtils.dismiss();
                    break;
                case 94:
                    // A null or empty text falls back to the generic failure string. The button
                    // only closes the alert, so the user stays on the page and can try again.
                    tip = msg.obj!=null?(String) msg.obj:"";
                    DialogUtils.showTextAlert(act, R.string.dialog_tips,
                            TextUtils.isEmpty(tip) ? act.getString(R.string.str_shenfenzheng_upload_fail) : tip, R.string.sure,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    LoadingDialogUtils.dismiss();
                    break;
                case 119:
                    // The loading dialog is dismissed, and the message carrying the server text is
                    // passed to logoutWithMessage.
                    LoadingDialogUtils.dismiss();
                    UserManager.logoutWithMessage(act,msg);
                    break;
            }

            super.handleMessage(msg);
        }
    }
}

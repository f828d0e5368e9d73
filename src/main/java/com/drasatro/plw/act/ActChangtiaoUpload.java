/*
 * Lets a logged-in user pick up to MAX_PIC_COUNT local images, preview them in fixed slots and
 * upload them together as one multipart request. Picker results fill selectedImageIds.
 * refreshPicViews turns that list into thumbnails, add buttons and delete buttons. The submit
 * listener checks login and image count, then posts MSG_PERFORM_UPLOAD to UploadHandler, whose
 * startUpload runs uploadImages on a pool thread. uploadImages recompresses each image into the
 * disk cache, posts the files with the user's credentials and reports the server state back to
 * UploadHandler, which shows dialogs and dismisses the progress dialog on the main thread; the
 * uploading flag stops a second upload from starting while one is running.
 */
package com.drasatro.plw.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.DeviceUtils;
import com.drasatro.common.utils.DialogUtils;
import com.drasatro.common.utils.JsonParseUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.Md5Utils;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.common.utils.img.BitmapUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.common.web.HttpClient;
import com.drasatro.plw.R;
import com.drasatro.lottery.bean.ApiUrls;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.biz.UserManager;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ActChangtiaoUpload extends BaseActivity {

	/**
	 * Request code for the local gallery viewer that a filled slot opens.
	 */
	private static final int REQUEST_GALLERY = 3;
	/**
	 * Upper bound on selected images; it also bounds the slot loops in refreshPicViews, so
	 * visibility and images are set only for the first MAX_PIC_COUNT slots.
	 */
	private static final int MAX_PIC_COUNT = 2;
	// 图片选择器的请求码
	private static final int REQUEST_PICK_IMAGE = 2;
	/**
	 * Message codes for UploadHandler; the pool thread reports outcomes only through these, so
	 * dialogs are shown on the main thread where the handler was created.
	 */
	private static final int MSG_PERFORM_UPLOAD = 92;
	private static final int MSG_UPLOAD_SUCCESS = 93;
	private static final int MSG_UPLOAD_FAIL = 94;
	private static final int MSG_LOGIN_KICK = 119;
	/**
	 * Picker ids as strings in selection order, where index i maps to slot i; each is parsed with
	 * Integer.parseInt before opening, so a non-numeric id throws.
	 */
	ArrayList<String> selectedImageIds = new ArrayList<String>();
	private DiskCache imageCache;
	/**
	 * Set on the main thread in startUpload and cleared on the pool thread; volatile makes the
	 * clear visible to the next check.
	 */
	private volatile boolean uploading = false;
	private UploadHandler uploadHandler;

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
	 * that arrive after it has been collected are dropped.
	 */
	private static class UploadHandler extends Handler{
		WeakReference<ActChangtiaoUpload> activityRef;
		UploadHandler(ActChangtiaoUpload activity) {
			activityRef = new WeakReference<ActChangtiaoUpload>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final ActChangtiaoUpload activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_LOGIN_KICK:
				LoadingDialogUtils.dismissProgressDialog();
				UserManager.logoutWithMessage(activity,msg);    
				break;
			case MSG_PERFORM_UPLOAD:
				activity.startUpload();
				break;
			case MSG_UPLOAD_FAIL:
				// A missing or empty message falls back to the generic post-failure text, which is
				// what the exception path gets, since it sends no obj.
				String errorMsg = msg.obj!=null?(String)msg.obj:"";
				DialogUtils.showTipDialog(activity, R.string.dialog_tips, TextUtils.isEmpty(errorMsg)?
						activity.getString(R.string.str_post_fail):errorMsg, R.string.sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				LoadingDialogUtils.dismissProgressDialog();
				break;
			case MSG_UPLOAD_SUCCESS:
				DialogUtils.showMessageDialog(activity,
						R.string.dialog_tips, R.string.dlg_ct_uploaded,  R.string.sure,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// Only confirming the success dialog closes the screen; a failure keeps
						// the selection so the user can retry.
						activity.finish();
					}
				});
				LoadingDialogUtils.dismissProgressDialog();
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Checks stop at the first failure, and the click timestamp is stored only after every check
	 * passes, so a rejected tap does not block the next one.
	 */
	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
			if (lastTime != null) {
				long current = System.currentTimeMillis();
				// Ignores repeat taps within one second: a tap at 5000 ms is accepted, one at 5800
				// is dropped and one at 6100 is accepted.
				if (current - lastTime <= 1000) return;
			}

			//登录之后才可以上传
			if (!UserManager.isLoggedIn()) {
				//没用登录，强制去登录
				DialogUtils.showConfirmDialog(ActChangtiaoUpload.this,
						R.string.dialog_tips,  R.string.dlg_to_login_tips,  R.string.dlg_btn_to_login, 
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								gotoLogin();
							}
						}, R.string.cancel, null);
				return;
			}

			if (selectedImageIds==null||selectedImageIds.size()==0) {
				DialogUtils.showMessageDialog(ActChangtiaoUpload.this, R.string.dialog_tips,  R.string.dlg_ct_upload_no_pic, R.string.sure, null);
				return;
			}
			// The picker merge can leave more than MAX_PIC_COUNT ids, so the count is checked
			// again here before any upload.
			if(selectedImageIds.size()>MAX_PIC_COUNT) {
				DialogUtils.showMessageDialog(ActChangtiaoUpload.this, R.string.dialog_tips,  R.string.dlg_ct_upload_too_much, R.string.sure, null);
				return;
			}

			v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());

			// The upload starts through the handler, so startUpload runs on the main thread on a
			// later loop pass rather than inside this click.
			LoadingDialogUtils.showProgressDialogById(ActChangtiaoUpload.this,R.string.progress_title, R.string.progress_message_dealing);

			//上传
			uploadHandler.sendEmptyMessage(MSG_PERFORM_UPLOAD);

		}
	};

	private void gotoLogin() {
		Intent intent = new Intent();
		intent.setClass(ActChangtiaoUpload.this, ActLogin.class);
		startActivity(intent);
	}

	public void openPicker() {

		// Multi-select is capped at MAX_PIC_COUNT, and results come back to onActivityResult under
		// REQUEST_PICK_IMAGE.
		ActivityHelper.openImageGallery(this, false, MAX_PIC_COUNT, REQUEST_PICK_IMAGE);

	}

	/**
	 * Runs on a pool thread and posts its outcome to uploadHandler; any exception becomes
	 * MSG_UPLOAD_FAIL with no message text.
	 */
	protected void uploadImages() {
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("upk", UserManager.getUserId());
			params.put("deviceType", "1");
			params.put("deviceId", DeviceUtils.getDeviceId(this));
			params.put("token", UserManager.getUserToken());
			// desTag is the MD5 of the user id followed by the string from buildLookupString.
			params.put("desTag", Md5Utils.getMd5String(UserManager.getUserId()+Md5Utils.buildLookupString()));

			//网络请求

			ArrayList<File> files  = new ArrayList<File>();
			for(String s:selectedImageIds) {
				// Ids whose stream is null are skipped without notice, so files can hold fewer
				// entries than selectedImageIds.
				InputStream is = ImageSaver.openImageById(this, Integer.parseInt(s));
				if (is!=null) {
					// The original is first copied into the cache, then decoded with width 640
					// (height passed as -1) and re-encoded as JPEG at quality 50 into the file
					// imageCache.getCacheFile returns for that path; that recompressed file is
					// what gets uploaded.
					String path = BitmapUtils.saveStreamToCache(imageCache, s, is);
					Bitmap bitmap = BitmapUtils.decodeSampled(path, false, 640, -1);
					File f = imageCache.getCacheFile(path);
					FileOutputStream fos = new FileOutputStream(f);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
						fos.flush();
					} finally {
						// The finally block closes the stream even if compress throws, and the
						// exception still reaches the outer catch.
						fos.close();
					}
					bitmap.recycle();
					files.add(f);
				}
			}
			long total = 0;
			for(File f:files) { total += f.length();}
			// Covers both the case where no image could be opened and the case of empty files; the
			// pic_no_size text is reported without any network call.
			if (total==0) {
				Message msg = Message.obtain();
				msg.what = MSG_UPLOAD_FAIL;
				msg.obj = getString(R.string.str_tips_pic_no_size);
				uploadHandler.sendMessage(msg);
				return;
			}

			// All files go in one request under the part name imgFiles, with params sent as form
			// fields.
			String response = HttpClient.postMultipart(ApiUrls.getUploadCtUrl(), params, "imgFiles", files);

			JSONObject rootJson = new JSONObject(response);
			// A missing state defaults to "0", which the next branches treat as a failure.
			String state 	= JsonParseUtils.optString(rootJson, "state","0");
			// A state of -1 means the session was rejected; the handler logs out with rspMsg or,
			// if that is absent, the login_code_error text.
			if ("-1".equals(state)) {
				Message msg = Message.obtain();
				msg.what = MSG_LOGIN_KICK;
				msg.obj = JsonParseUtils.optString(rootJson, "rspMsg",getString(R.string.login_code_error));
				uploadHandler.sendMessage(msg);
				return;
			}
			if ("0".equals(state)) {
				String rspMsg =  JsonParseUtils.optString(rootJson,"rspMsg", "");
				Message msg = Message.obtain();
				msg.what = MSG_UPLOAD_FAIL;
				msg.obj = rspMsg;
				uploadHandler.sendMessage(msg);
				return;
			}
			if ("1".equals(state)) {
				uploadHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			uploadHandler.sendEmptyMessage(MSG_UPLOAD_FAIL);
		}
	}

	/**
	 * The guard runs on the main thread, and the flag clears only after uploadImages returns, so a
	 * second MSG_PERFORM_UPLOAD during an upload is ignored.
	 */
	public void startUpload() {
		if (uploading) {
			return;
		}
		uploading = true;
		LoadingDialogUtils.showProgressDialogById(this,R.string.progress_title, R.string.progress_message_dealing);
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				uploadImages();
				uploading = false;
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful picker results that carry data are merged; every other result goes
		// straight to super.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			List<String> selectResults = Matisse.obtainIdResult(data);
			// New ids are merged only while fewer than MAX_PIC_COUNT are held, and ids already
			// present are skipped; holding one id and picking two new ones gives three.
			if (selectedImageIds.size()<MAX_PIC_COUNT) {
				for(String s:selectResults){
					if (!selectedImageIds.contains(s)) {
						selectedImageIds.add(s);
					}
				}
				refreshPicViews();
			}

		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decode request for one slot: the cached file path plus the target view's size.
	 */
	static class ThumbnailParams {
		String path;
		int width;
		int height;
	}

	static class ThumbnailTask extends AsyncTask<ThumbnailParams, Void, Bitmap>{
		ImageView imageView;
		public ThumbnailTask(ImageView view) {
			imageView = view;
		}

		@Override
		protected Bitmap doInBackground(ThumbnailParams... params) {
			Bitmap bmp = null;
			if (!TextUtils.isEmpty(params[0].path)) {
				ThumbnailParams param = params[0];
				// Views not yet laid out report 0 by 0, as on the first call from onCreate, so the
				// sized decode is used only when both dimensions are positive; otherwise the other
				// decode mode runs with flag true and zero sizes.
				if (param.width>0&&param.height>0) {
					bmp = BitmapUtils.decodeSampled(param.path,false, param.width, param.height);
				} else {
					bmp = BitmapUtils.decodeSampled(param.path,true, 0, 0);
				}
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A failed decode shows the no_image placeholder instead of leaving the previous
			// bitmap in place.
			if (result!=null) {
				imageView.setImageBitmap(result);
			} else {
				imageView.setImageResource(R.drawable.no_image);
			}
		}

	}

	/**
	 * Rebuilds every slot from selectedImageIds on each call; it runs after every add and every
	 * delete.
	 */
	private void refreshPicViews() {
		List<View> imageTags = new ArrayList<View>();
		List<ImageView> imageViews = new ArrayList<ImageView>();
		List<View> delViews = new ArrayList<View>();

		imageTags.add(findViewById(R.id.img_tag_1));
		imageTags.add(findViewById(R.id.img_tag_2));
		imageTags.add(findViewById(R.id.img_tag_3));
		imageTags.add(findViewById(R.id.img_tag_4));

		imageViews.add((ImageView)findViewById(R.id.img1));
		imageViews.add((ImageView)findViewById(R.id.img2));
		imageViews.add((ImageView)findViewById(R.id.img3));
		imageViews.add((ImageView)findViewById(R.id.img4));

		delViews.add(findViewById(R.id.del_1));
		delViews.add(findViewById(R.id.del_2));
		delViews.add(findViewById(R.id.del_3));
		delViews.add(findViewById(R.id.del_4));

		int selectedCount = this.selectedImageIds.size();
		//图片添加/显示按钮处理
		for (int i=0;i<=selectedCount;i++) {
			if (i>=MAX_PIC_COUNT) break;
			imageTags.get(i).setVisibility(View.VISIBLE);
		} 
		for (int i=selectedCount+1;i<MAX_PIC_COUNT;++i) {
			imageTags.get(i).setVisibility(View.INVISIBLE);
		}
		//删除图片按钮处理
		for (int i=0;i<selectedCount;i++) {
			if (i>=MAX_PIC_COUNT) break;
			delViews.get(i).setVisibility(View.VISIBLE);
		} 
		// Delete buttons stay visible only on filled slots; empty slots set them to GONE so they
		// take no space.
		for (int i=selectedCount;i<MAX_PIC_COUNT;++i) {
			delViews.get(i).setVisibility(View.GONE);
		}

		//ImageView图片显示
		for (int i=0;i<selectedCount;i++) {
			if (i>=MAX_PIC_COUNT) break;
			ImageView imgView = imageViews.get(i);
			// Thumbnails are decoded from the cache copy, keyed by the same id that uploadImages
			// later uses.
			InputStream is = ImageSaver.openImageById(this, Integer.parseInt(selectedImageIds.get(i)));
			if (is!=null) {
				String path = BitmapUtils.saveStreamToCache(imageCache, selectedImageIds.get(i), is);
				AsyncTask<ThumbnailParams, Void, Bitmap> task  = new ThumbnailTask(imgView);
				ThumbnailParams params = new ThumbnailParams();
				params.path = path;
				params.width = imgView.getWidth();
				params.height = imgView.getHeight();
				task.execute(params);
			}
		} 
		// Empty slots show the add icon; when selectedCount is already at or above MAX_PIC_COUNT
		// this loop does nothing.
		for (int i=selectedCount;i<MAX_PIC_COUNT;++i) {
			imageViews.get(i).setImageResource(R.drawable.icon_changtiao_upload_add);
		}

		//添加/显示图片按钮点击事件
		for (int i=0;i<selectedCount;i++) {
			if (i>=MAX_PIC_COUNT) break;
			View ivClick = imageTags.get(i);
			ivClick.setTag(R.id.tag_data_first, i);
			ivClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag(R.id.tag_data_first);
					Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
					if (lastTime != null) {
						long current = System.currentTimeMillis();
						if (current - lastTime <= 1000) return;
					}
					v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
					Intent intent=new Intent();
					intent.putExtra("ids", selectedImageIds);
					intent.putExtra("currentPage", position);
					intent.setClass(ActChangtiaoUpload.this, ActGalleryLocalExplore.class);
					startActivityForResult(intent, REQUEST_GALLERY);
				}
			});
		} 
		// The slot just after the last filled one becomes the add button that opens the picker;
		// with two ids this is slot index 2.
		if (selectedCount<4) {
			imageTags.get(selectedCount).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Long lastTime = (Long) v.getTag(R.id.tag_data_last_time);
					if (lastTime != null) {
						long current = System.currentTimeMillis();
						if (current - lastTime <= 1000) return;
					}  
					v.setTag(R.id.tag_data_last_time, System.currentTimeMillis());
					openPicker();
				}
			});
		}

		//删除图片按钮点击事件
		for (int i=0;i<delViews.size();i++) {
			View v = delViews.get(i);
			v.setTag(R.id.tag_data_first, i);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag(R.id.tag_data_first);
					selectedImageIds.remove(position);
					refreshPicViews();
				}
			});
		} 
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actchangtiaoupload);
		// The handler and the cache are created before refreshPicViews and the click listeners,
		// which use both.
		uploadHandler = new UploadHandler(this);
		//初始化
		this.imageCache = new DiskCache(this, AppConstants.CacheType.APP_CACHE);

		//菜单
		((TextView)findViewById(R.id.menu_title)).setText(R.string.title_ct_upload);
		findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canExit()) {
					finish();
				}
			}
		});

		//submit
		findViewById(R.id.submit).setOnClickListener(submitClickListener);

		//图片区域
		refreshPicViews();
	}

	/**
	 * With a non-empty selection, this shows a confirm dialog and returns false; finish then
	 * happens only from that dialog's confirm button.
	 */
	private boolean canExit() {
		if (selectedImageIds.size()>0) {
			DialogUtils.showConfirmDialog(this, R.string.dialog_tips, R.string.dlg_clear_ct_upload, R.string.str_sure_clear_and_exit, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, R.string.cancel, null);
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			if (canExit()) {
				finish();
				return true;
			}
			return false;
		} else {  
			return super.onKeyDown(keyCode, event);  
		}  

	} 

	@Override
	protected void onPause() {
		// The same label is passed to showAdIfExpired in onResume, so both calls refer to this
		// screen.
		ActivityHelper.saveLastPauseTime(this,"长条上传-ActChangtiaoUpload");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHelper.showAdIfExpired(this,"长条上传-ActChangtiaoUpload");
	}
}

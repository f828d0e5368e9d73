/*
 * Shows a swipeable full-screen gallery of remote images passed in the launching intent, with a
 * bottom sheet for sharing the current image to two channels or saving it to the album. onCreate
 * reads the intent extras, builds a PhotoPagerAdapter over the image list and keeps currentIndex
 * in step with the selected page. share and saveToAlbum both read adapter.getItem(currentIndex),
 * load that image's bitmap at original size through Glide inside a ContextTask, and hand it on
 * while a progress dialog is up. The share button slides the bottom sheet in; a photo tap, a
 * finished save or a successful share hides it.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.App;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.PhotoPagerAdapter;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.FixedViewPager;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.ShareHelper;
import com.drasatro.plw.component.ui.photo.OnPhotoTapListener;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * 展示图片
 */
public class ActGalleryExplore extends BaseActivity {

    /**
     * Image list from the "urls" extra; onCreate finishes early if it is null or empty, so the
     * rest of the code can assume at least one entry.
     */
    private ArrayList<OSSImageAttrBean> images;
    /**
     * Optional per-page titles from "titleArray"; updateTitle indexes it by page position, so when
     * present it needs an entry for every image.
     */
    private ArrayList<String> titles;
    private PhotoPagerAdapter adapter;
    /**
     * Page shown now; share and save read the adapter at this index. It is seeded from the
     * "currentPage" extra in onCreate and then updated by onPageSelected.
     */
    private int currentIndex;
    /**
     * Bottom sheet with the share and save buttons. It is assigned in onCreate after the share
     * button's listener is attached; that listener reads it only when clicked, by which time it is
     * set.
     */
    private View bottomLayout;

    /**
     * Saves the current image as a PNG. Without WRITE_EXTERNAL_STORAGE it only requests that
     * permission with request code 0 and saves nothing on this tap. With the permission it shows a
     * progress dialog and runs the load-and-save task.
     */
    private void saveToAlbum() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(ActGalleryExplore.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            RxManager.create().subscribe(new ContextTask<Integer>() {
                @Override
                protected Integer loadData() {
                    OSSImageAttrBean imageAttrBean = adapter.getItem(currentIndex);
                    // 原始尺寸
                    Future<Bitmap> future = Glide.with(App.getInstance())
                            .asBitmap()
                            .load(imageAttrBean.url)
                            .skipMemoryCache(true)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    Bitmap myBitmap = null;
                    try {
                        // get() blocks until Glide has decoded the image; any exception from the
                        // load turns into result code -2 and no file is written.
                        myBitmap = future.get();
                    } catch (Exception e) {
                        return -2;
                    }
                    // The name joins "preview" and the current epoch milliseconds, so repeated
                    // saves get distinct file names; savePng's return value becomes the result
                    // code checked below.
                    return ImageSaver.savePng(ActGalleryExplore.this, "preview" + System.currentTimeMillis() + ".png", myBitmap);
                }
            }, new CallbackObserver<Integer>() {
                @Override
                public void onFailure() {
                    super.onFailure();
                }

                @Override
                public void onSuccess(Integer errCode) {
                    LoadingDialogUtils.dismissProgressDialog();
                    // Only 0 counts as success; -2 from the load above or any other code from
                    // savePng logs the failure string.
                    if (errCode == 0) {
                        LogHelper.log(getResources().getString(R.string.str_baocunchenggong));
                    } else {
                        LogHelper.log(getResources().getString(R.string.str_baocunshibai));
                    }
                    // The sheet is hidden after either outcome.
                    bottomLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected boolean isLightStatusBarSkipped() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the current image at original size and passes it to ShareHelper for the chosen
     * channel. Unlike saveToAlbum it uses subscribeIo and checks no permission, and it dismisses
     * the progress dialog in onComplete rather than in onSuccess.
     */
    private void share(ShareHelper.ShareChannel shareChannel) {
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        RxManager.create().subscribeIo(new ContextTask<Bitmap>() {
            @Override
            protected Bitmap loadData() {
                OSSImageAttrBean imageAttrBean = adapter.getItem(currentIndex);
                // 原始尺寸
                Future<Bitmap> future = Glide.with(App.getInstance())
                        .asBitmap()
                        .load(imageAttrBean.url)
                        .skipMemoryCache(true)
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                Bitmap myBitmap;
                try {
                    myBitmap = future.get();
                } catch (Exception e) {
                    // A failed load returns null instead of a bitmap.
                    return null;
                }
                return myBitmap;
            }
        }, new CallbackObserver<Bitmap>() {
            @Override
            public void onComplete() {
                LoadingDialogUtils.dismissProgressDialog();
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                new ShareHelper(ActGalleryExplore.this).shareImage(
                        ActGalleryExplore.this,
                        bitmap,
                        shareChannel,
                        new ShareHelper.ShareListener() {
                            @Override
                            public void onSuccess(ShareHelper.ShareChannel platform) {
                                // The sheet closes only when ShareHelper reports a successful
                                // share.
                                bottomLayout.setVisibility(View.GONE);
                            }
                        }
                );
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_gallery_explore);

        images = (ArrayList<OSSImageAttrBean>) getIntent().getSerializableExtra("urls");
        titles = getIntent().getStringArrayListExtra("titleArray");
        // "shareable" defaults to true and "currentPage" to 0 when the extras are absent.
        boolean canShare = getIntent().getBooleanExtra("shareable", true);
        int currentPage = getIntent().getIntExtra("currentPage", 0);
        final String title = getIntent().getStringExtra("title");

        TextView tv = (TextView) findViewById(R.id.menu_title);
        tv.setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.top_menu_action).setBackgroundResource(R.color.header_footer);
        // With no images the screen closes before the pager, adapter or any listener is set up.
        if (null == images || images.isEmpty()) {
            finish();
            return;
        }

        FixedViewPager viewPager = (FixedViewPager) findViewById(R.id.viewPager);

        ImageView backImageView = (ImageView) findViewById(R.id.menu_left);
        backImageView.setImageResource(R.drawable.top_menu_back_white);
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton shareImageView = (ImageButton) findViewById(R.id.menu_right);
        // When sharing is disabled, the right menu button gets no icon or listener here, so
        // nothing on this screen opens the bottom sheet.
        if (canShare) {
            shareImageView.setImageResource(R.drawable.icon_huagui_share);
            shareImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slide-in: the sheet starts 100dp below its resting place, is made visible,
                    // then animates back to offset 0 over 200 ms.
                    bottomLayout.setTranslationY(ScreenUtils.dpToPx(100.0F));
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomLayout.animate().translationY(0).setDuration(200).start();
                }
            });
        }
        bottomLayout = findViewById(R.id.layout_bottom);

        adapter = new PhotoPagerAdapter(images);
        adapter.setAutoScale(false);
        // Tapping the photo closes the sheet.
        adapter.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                bottomLayout.setVisibility(View.GONE);
            }
        });
        viewPager.setAdapter(adapter);
        // The page listener is added only after this call, so it does not report the initial page;
        // the title and currentIndex for that page are therefore set explicitly further down.
        viewPager.setCurrentItem(currentPage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateTitle(position);
            }
        });

        // The "title" extra is shown only when it is non-blank and there is exactly one image.
        // Otherwise updateTitle supplies the header, e.g. "1/1" for one image with a blank title.
        if (StringUtils.isNullOrTrimmedEmpty(title) || images.size() != 1) {
            updateTitle(currentPage);
        } else {
            tv.setText(title);
        }

        currentIndex = currentPage;

        findViewById(R.id.tv_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(ShareHelper.ShareChannel.CHANNEL_WX);
            }
        });
        findViewById(R.id.tv_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(ShareHelper.ShareChannel.CHANNEL_CIRCLE);
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToAlbum();
            }
        });
    }

    /**
     * Header text for a page: titles.get(position) when a title list was passed, else a 1-based
     * counter. For example, position 2 with 5 images gives "3/5".
     */
    private void updateTitle(int position) {
        TextView tv = (TextView) findViewById(R.id.menu_title);
        if (null != titles) {
            tv.setText(titles.get(position));
        } else {
            tv.setText((position + 1) + "/" + images.size());
        }
    }

    @Override
    protected void onPause() {
        // Records the pause under a fixed tag string; onResume passes the same tag to
        // showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "\u6d4f\u89c8\u56fe\u518c-ActGalleryExplore");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "\u6d4f\u89c8\u56fe\u518c-ActGalleryExplore");
    }
}

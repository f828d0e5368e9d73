/*
 * Shows the images passed in the launching Intent in a swipeable pager, with a title that follows
 * the selected page and a bottom bar for sharing to one of two channels or saving to storage.
 * readIntent must run before initViews, because initViews builds the pager adapter from imageBeans
 * and reads currentPage. The currentPage field is shared: the page listener rewrites it, and the
 * save and share tasks read it to choose which image to fetch through Glide off the main thread.
 * After a successful save attempt or share, the bottom bar is hidden again.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.drasatro.common.utils.App;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ActivityHelper;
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

public class ActCTTJImage extends BaseActivity {
    private ArrayList<OSSImageAttrBean> imageBeans;
    private TextView titleView;
    private ArrayList<String> titles;
    private ArrayList<String> tags;
    private String title;
    private View bottomBar;
    private PhotoPagerAdapter adapter;
    /**
     * Index of the page on screen. It starts from the Intent extra and is rewritten by
     * onPageSelected, and the background tasks read it at the moment they run.
     */
    private int currentPage = 0;

    private void saveImage() {
        // When the write permission is missing, this branch only requests it with request code 0
        // and does not save, so the user has to tap save again.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
            RxManager.create().subscribe(new ContextTask<Integer>() {
                @Override
                protected Integer loadData() {
                    OSSImageAttrBean item = adapter.getItem(currentPage);
                    // Integer.MIN_VALUE for width and height is Glide's original-size value.
                    // Skipping the memory cache forces a fresh decode, and future.get() blocks the
                    // worker thread until the bitmap is ready.
                    Future future = Glide.with(App.getInstance())
                            .asBitmap()
                            .load(item.url)
                            .skipMemoryCache(true)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    Bitmap bitmap = null;
                    try {
                        bitmap = (Bitmap) future.get();
                    } catch (Exception ex) {
                        // -2 marks a failed download; onSuccess treats every nonzero code as a
                        // failed save.
                        return -2;
                    }
                    // The file name is "ct" followed by the current millisecond count, so saves
                    // made at different moments get distinct names.
                    return ImageSaver.savePng(ActCTTJImage.this, "ct" + System.currentTimeMillis() + ".png", bitmap);
                }
            }, new CallbackObserver<Integer>() {
                @Override
                public void onFailure() {
                    super.onFailure();
                }

                @Override
                public void onSuccess(Integer imgCode) {
                    LoadingDialogUtils.dismissProgressDialog();
                    // A code of 0 from ImageSaver.savePng counts as saved; any other value shows
                    // the failure message.
                    if (imgCode == 0) {
                        LogHelper.log(getResources().getString(R.string.str_baocunchenggong));
                    } else {
                        LogHelper.log(getResources().getString(R.string.str_baocunshibai));
                    }

                    // The menu closes after either outcome.
                    bottomBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void shareImage(ShareHelper.ShareChannel channel) {
        LoadingDialogUtils.showProgressDialogById(this, R.string.progress_title, R.string.progress_message_dealing);
        RxManager.create().subscribeIo(new ContextTask<Bitmap>() {
            @Override
            protected Bitmap loadData() {
                OSSImageAttrBean item = adapter.getItem(currentPage);
                Future future = Glide.with(App.getInstance())
                        .asBitmap()
                        .load(item.url)
                        .skipMemoryCache(true)
                        .submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                try {
                    // Unlike saveImage, a failed load returns null rather than an error code.
                    return (Bitmap) future.get();
                } catch (Exception ex) {
                    return null;
                }
            }
        }, new CallbackObserver<Bitmap>() {
            @Override
            public void onComplete() {
                // The dialog is dismissed when the stream completes, rather than in onSuccess.
                LoadingDialogUtils.dismissProgressDialog();
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                new ShareHelper(ActCTTJImage.this).shareImage(ActCTTJImage.this, bitmap, channel, new ShareHelper.ShareListener() {
                    @Override
                    public void onSuccess(ShareHelper.ShareChannel channel) {
                        // The bar closes only when ShareHelper reports a successful share.
                        bottomBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void readIntent() {
        // An extra that is absent from the Intent leaves its field null; only currentPage has a
        // default, which is 0.
        imageBeans = getIntent().getParcelableArrayListExtra("urls");
        titles = getIntent().getStringArrayListExtra("titleArray");
        title = getIntent().getStringExtra("title");
        tags = getIntent().getStringArrayListExtra("tags");
        currentPage = getIntent().getIntExtra("currentPage", 0);
    }

    private void initViews() {
        //处理状态栏
        BarUtils.setTranslucentStatusBarDefault(this);
        BarUtils.adjustViewForStatusBar(this, findViewById(R.id.layout_title));
        bindBackClick(findViewById(R.id.view_back));

        // The cast means the layout must contain a FixedViewPager with this id.
        ViewPager viewPager = (FixedViewPager) findViewById(R.id.viewPager);
        titleView = findViewById(R.id.tv_title);
        bottomBar = findViewById(R.id.layout_bottom);

        // The menu button shows the bottom bar, and a tap on the photo hides it again.
        findViewById(R.id.tv_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.tv_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(ShareHelper.ShareChannel.CHANNEL_WX);
            }
        });
        findViewById(R.id.tv_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(ShareHelper.ShareChannel.CHANNEL_CIRCLE);
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        //切换了page尝试设置一次标题
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage must be stored before updateTitle runs, because updateTitle indexes
                // titles with it.
                currentPage = position;
                updateTitle();
            }
        });

        // The adapter field is assigned inline, so it is already set when the tap listener is
        // attached and when the save and share tasks read it.
        viewPager.setAdapter(adapter = new PhotoPagerAdapter(imageBeans));
        viewPager.setCurrentItem(currentPage);

        adapter.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                //关闭菜单
                bottomBar.setVisibility(View.GONE);
            }
        });

        //设置标题
        updateTitle();
    }

    /**
     * When titles has an entry for the current page, that entry wins. For example, with 3 titles
     * and page 4, it falls back to the single title extra. If that extra is empty too, the text is
     * left unchanged.
     */
    private void updateTitle() {
        try {
            if (titles != null && titles.size() > currentPage) {
                String title = titles.get(currentPage);
                titleView.setText(title);
                return;
            }

            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cttj_image);
        readIntent();
        initViews();
    }

    @Override
    protected void onPause() {
        // The label identifies this screen when the pause time is recorded, and onResume passes
        // the same label when it asks to show an ad.
        ActivityHelper.saveLastPauseTime(this, "长条统计图片浏览-ActCTTJImage");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "长条统计图片浏览-ActCTTJImage");
    }
}

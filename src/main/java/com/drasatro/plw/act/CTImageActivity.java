/*
 * Shows a swipeable pager of images passed in the intent, with titles and tags indexed by the same
 * page position. A bottom menu slides up to share the current image, save it, or open
 * CTDetailActivity for its tag. currentPage follows the pager and is read by the menu actions and
 * by updateTitle. Save and share both load the current image again as a full-size bitmap inside a
 * ContextTask run through RxManager, then report the save result or pass the bitmap to
 * ShareHelper, hiding the menu afterwards.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.App;
import com.drasatro.common.utils.BarUtils;
import com.drasatro.common.utils.LoadingDialogUtils;
import com.drasatro.common.utils.ScreenUtils;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.plw.R;
import com.drasatro.plw.adapter.PhotoPagerAdapter;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.biz.NoOpHooks;
import com.drasatro.plw.component.CallbackObserver;
import com.drasatro.plw.component.ContextTask;
import com.drasatro.plw.component.FixedViewPager;
import com.drasatro.plw.component.LogHelper;
import com.drasatro.plw.component.RxManager;
import com.drasatro.plw.component.ShareHelper;
import com.drasatro.plw.component.ui.photo.OnPhotoTapListener;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class CTImageActivity extends BaseActivity {
    private View bottomLayout;
    private ArrayList<OSSImageAttrBean> urls;
    private ArrayList<String> titles;
    private ArrayList<String> tags;
    /**
     * Index of the page on screen. It starts from the intent value and is updated on each page
     * change.
     */
    private int currentPage=0;
    private TextView titleView;
    private TextView subtitleView;
    private PhotoPagerAdapter imageAdapter;

    /*保存图片*/
    private void saveImage(){
        // Without write permission this method only asks for it and returns, so nothing is saved
        // on this tap.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
            return;
        }
        LoadingDialogUtils.showProgressDialogById(this,R.string.progress_title,R.string.progress_message_dealing);
        RxManager.create().subscribe(new ContextTask<Integer>() {
            @Override
            protected Integer loadData() {
                OSSImageAttrBean image= CTImageActivity.this.imageAdapter.getItem(currentPage);
                // Integer.MIN_VALUE for both sizes is Glide's original-size marker, and the memory
                // cache is skipped, so the image is decoded at full size.
                Future target = ((RequestBuilder)Glide.with(App.getInstance()).asBitmap().load(image.url).skipMemoryCache(true)).submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                Bitmap bitmap;
                try {
                    // get() blocks until the bitmap is ready. A failed load returns -2 instead of
                    // throwing.
                    bitmap =(Bitmap) target.get();
                } catch (Exception e) {
                    return -2;
                }
                return ImageSaver.savePng(CTImageActivity.this, "ct"+System.currentTimeMillis()+".png",bitmap);
            }
        }, new CallbackObserver<Integer>() {
            @Override
            public void onFailure() {
                super.onFailure();
            }

            @Override
            public void onSuccess(Integer flag) {
                LoadingDialogUtils.dismissProgressDialog();
                // Only 0 counts as saved. The -2 from a failed load, or any other value from
                // ImageSaver, logs the failure text.
                if(flag==0) LogHelper.log(getResources().getString(R.string.str_baocunchenggong));
                else LogHelper.log(getResources().getString(R.string.str_baocunshibai));
                // The menu closes whatever the result was.
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    /*分享图片*/
    private void shareImage(final ShareHelper.ShareChannel channel){
        LoadingDialogUtils.showProgressDialogById(this,R.string.progress_title,R.string.progress_message_dealing);
        // A failed download returns null instead of throwing.
        RxManager.create().subscribeIo(new ContextTask<Bitmap>() {
            @Override
            protected Bitmap loadData() {
                OSSImageAttrBean image= CTImageActivity.this.imageAdapter.getItem(currentPage);
                Future target = ((RequestBuilder)Glide.with(App.getInstance()).asBitmap().load(image.url).skipMemoryCache(true)).submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                try {
                    return (Bitmap) target.get();
                } catch (Exception e) {
                    return null;
                }
            }
        },new CallbackObserver<Bitmap>() {
            @Override
            public void onComplete() {
                // The progress dialog is closed on completion, independently of the share itself.
                LoadingDialogUtils.dismissProgressDialog();
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                new ShareHelper(CTImageActivity.this).shareImage(CTImageActivity.this, bitmap, channel, new ShareHelper.ShareListener() {
                    @Override
                    public void onSuccess(ShareHelper.ShareChannel channel) {
                        // The menu is hidden only after ShareHelper reports success.
                        bottomLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * urls, titleArray and tags are expected to line up by index. currentPage selects the starting
     * page and defaults to 0.
     */
    private void readIntent(){
        urls=getIntent().getParcelableArrayListExtra("urls");
        titles=getIntent().getStringArrayListExtra("titleArray");
        tags=getIntent().getStringArrayListExtra("tags");
        currentPage=getIntent().getIntExtra("currentPage",0);
    }
    private void initViews(){
        BarUtils.setTranslucentStatusBarDefault(this);
        BarUtils.adjustViewForStatusBar(this,findViewById(R.id.layout_title));
        bindBackClick(findViewById(R.id.view_back));
        ViewPager pager=(FixedViewPager) findViewById(R.id.viewPager);
        titleView = (TextView) findViewById(R.id.tv_title);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        bottomLayout =  findViewById(R.id.layout_bottom);

        //菜单
        View ct_menuView = findViewById(R.id.tv_menu); ct_menuView.setOnClickListener(new View.OnClickListener() {
            @Override					public void onClick(View view) {
                // The menu starts 100dp below its place and animates up over 200 ms.
                bottomLayout.setTranslationY(ScreenUtils.dpToPx(100.0F));
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.animate().translationY(0).setDuration(200).start();
            }
        });
        findViewById(R.id.tv_menu1).setOnClickListener(new View.OnClickListener() {
            @Override					public void onClick(View view) {
                try {
                    // Opens the detail screen with the current page's title and tag but no count,
                    // so that screen starts on its 4 tab. A null or too-short titles or tags list
                    // only prints the exception.
                    NoOpHooks.onOpenDetail(CTImageActivity.this);
                    String title=titles.get(currentPage); String topic=tags.get(currentPage);
                    Intent intent=new Intent(CTImageActivity.this, CTDetailActivity.class);
                    intent.putExtra("name",title); intent.putExtra("tag", topic); startActivity(intent);
                }catch (Exception e){e.printStackTrace();}
            }
        });
        findViewById(R.id.tv_wx).setOnClickListener(new View.OnClickListener() {
            @Override					public void onClick(View v) { shareImage(ShareHelper.ShareChannel.CHANNEL_WX); }
        });
        findViewById(R.id.tv_circle).setOnClickListener(new View.OnClickListener() {
            @Override					public void onClick(View v) { shareImage(ShareHelper.ShareChannel.CHANNEL_CIRCLE);}
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override					public void onClick(View v) {
                saveImage();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updateTitle();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        imageAdapter=new PhotoPagerAdapter(urls);
        pager.setAdapter(imageAdapter);
        // Jumps to the page given in the intent; updateTitle at the end of this method sets the
        // header for it.
        pager.setCurrentItem(currentPage);
        imageAdapter.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // Tapping the photo closes the menu.
                bottomLayout.setVisibility(View.GONE);
            }
        });
        imageAdapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {findViewById(R.id.tv_menu).performClick();
                return false;
            }
        });
        updateTitle();
    }

    private void updateTitle(){
        try{
            // The header counts from 1: page index 2 of 10 images reads "3/10". If titles is null
            // or shorter than the pages, the exception is caught after the counter is set, so the
            // old title stays.
            String subTitle=(currentPage+1)+"/"+imageAdapter.getCount();
            subtitleView.setText(subTitle);
            String title=titles.get(currentPage);
            titleView.setText(title);

            NoOpHooks.onShowTitle(this, title);

        }catch (Exception e){e.printStackTrace();}

    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ct_image);

        // readIntent must come first, because initViews builds the adapter from urls and opens it
        // at currentPage.
        readIntent();
        initViews();
    }

    @Override
    protected void onPause() {
        ActivityHelper.saveLastPauseTime(this,"长条图片浏览-CTImageActivity");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this,"长条图片浏览-CTImageActivity");
    }
}

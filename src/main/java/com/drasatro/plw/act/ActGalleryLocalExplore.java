/*
 * Shows a swipeable gallery of local images named either by numeric ids or by file paths from the
 * launching intent. onCreate builds every page up front. Each id is opened as a stream, copied
 * into the app disk cache and loaded from the cached path; each path is loaded directly with
 * placeholder images. LocalPagerAdapter then serves these prebuilt views, and onPageSelected keeps
 * the "n/total" header in step with the pager.
 */
package com.drasatro.plw.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.img.BitmapUtils;
import com.drasatro.common.utils.img.DiskCache;
import com.drasatro.common.utils.img.ImageLoader;
import com.drasatro.common.utils.img.ImageSaver;
import com.drasatro.lottery.bean.AppConstants;
import com.drasatro.plw.R;
import com.drasatro.plw.component.CustomImageView;
import com.drasatro.plw.component.FixedViewPager;
import com.drasatro.plw.component.ui.photo.PhotoView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 展示本地图片
 */
public class ActGalleryLocalExplore extends BaseActivity implements ViewPager.OnPageChangeListener {

    private WeakHandler handler;
    private FixedViewPager viewPager;
    /**
     * One inflated page per entry of the active list, in the same order; the adapter and the
     * header count both read this list.
     */
    private ArrayList<LinearLayout> pageViews;
    LayoutInflater inflater;
    private ArrayList<String> paths;
    private ArrayList<String> ids;
    /**
     * True when the "ids" extra is non-null and non-empty; ids then take precedence over any
     * paths.
     */
    private boolean useIds;

    ImageLoader imageCache;

    /**
     * The list that page building and the initial count go through.
     */
    private ArrayList<String> getActiveList() {
        return this.useIds ? this.ids : this.paths;
    }

    @Override
    protected boolean isLightStatusBarSkipped() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_gallery_explore);

        handler = new WeakHandler(this);

        inflater = LayoutInflater.from(this);
        imageCache = new ImageLoader(this, AppConstants.CacheType.APP_CACHE);

        viewPager = (FixedViewPager) findViewById(R.id.viewPager);

        paths = getIntent().getStringArrayListExtra("paths");
        this.ids = getIntent().getStringArrayListExtra("ids");
        this.useIds = ids != null && !ids.isEmpty();

        // Falls back to page 0 when the extra is absent.
        int currentPage = getIntent().hasExtra("currentPage") ? getIntent().getIntExtra("currentPage", 0) : 0;

        ((TextView) findViewById(R.id.menu_title)).setText(1 + "/" + getActiveList().size());
        findViewById(R.id.btnMenuLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        pageViews = new ArrayList<LinearLayout>();
        // All pages are created and their loads started here, not lazily as the pager scrolls.
        for (int i = 0; i < getActiveList().size(); i++) {
            LinearLayout container = (LinearLayout) inflater.inflate(R.layout.common_scale_image_view, viewPager, false);
            final CustomImageView imageView = (PhotoView) container.findViewById(R.id.view_image);

            pageViews.add(container);

            if (useIds) {
                // Each id is parsed as an int, so a non-numeric id throws NumberFormatException
                // here; a null stream leaves that page without an image.
                InputStream in = ImageSaver.openImageById(this, Integer.parseInt(ids.get(i)));
                if (in != null) {
                    // Copies the stream into the APP_CACHE disk cache keyed by the id, then loads
                    // from the returned path with no_image as the fallback.
                    String cachedPath = BitmapUtils.saveStreamToCache(new DiskCache(ActGalleryLocalExplore.this,
                            AppConstants.CacheType.APP_CACHE), ids.get(i), in);
                    imageView.loadImage(cachedPath, R.drawable.no_image);
                }
            } else {
                imageView.loadImageWithPlaceholders(getActiveList().get(i), R.drawable.loading, R.drawable.no_image);
            }

            // Runs at once on this thread, not posted, so each page's loading view is hidden as
            // soon as its load call has been issued.
            new HideLoadingRunnable(i).run();
        }

        viewPager.setAdapter(new LocalPagerAdapter());
        viewPager.setOnPageChangeListener(this);
        // For a currentPage other than 0, ViewPager reports the change to the listener registered
        // just above, which replaces the initial "1/N" header; for 0 the header stays "1/N".
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHelper.saveLastPauseTime(this, "\u67e5\u770b\u672c\u5730\u56fe\u518c-ActGalleryLocalExplore");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "\u67e5\u770b\u672c\u5730\u56fe\u518c-ActGalleryLocalExplore");
    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a finished
     * activity alive; handleMessage returns early once the reference is cleared.
     */
    private static class WeakHandler extends Handler {
        WeakReference<ActGalleryLocalExplore> activityRef;

        WeakHandler(ActGalleryLocalExplore activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            int self = msg.what;
        }
    }

    /**
     * Serves the prebuilt pageViews. Each page's view is also its key, so isViewFromObject is an
     * identity check and destroyItem removes the same view that instantiateItem added.
     */
    public class LocalPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Header shows the 1-based position over the page count, e.g. position 0 of 3 pages gives
     * "1/3".
     */
    @Override
    public void onPageSelected(int position) {
        ((TextView) findViewById(R.id.menu_title)).setText((position + 1) + "/" + pageViews.size());
    }

    /**
     * Hides the child with id loading inside the page at the given position.
     */
    class HideLoadingRunnable implements Runnable {
        private int position;

        HideLoadingRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            pageViews.get(position).findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }
}

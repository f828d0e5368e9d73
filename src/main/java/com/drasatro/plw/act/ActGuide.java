/*
 * First-run guide screen: a pager of four fixed images with a row of indicator dots, closed by the
 * start button, which stores the guide version preference and finishes. onCreate builds the image
 * pages and the dots, and the page listener calls updateIndicator and the onPageChanged hook on
 * every selection. The back key is swallowed. A storage permission granted under request code 123
 * triggers a trial query on the shared SqliteManager on a pool thread.
 */
package com.drasatro.plw.act;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;

import com.drasatro.common.utils.ActivityHelper;
import com.drasatro.common.utils.PermissionUtils;
import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.common.utils.SqliteManager;
import com.drasatro.common.utils.ThreadPoolUtils;
import com.drasatro.plw.R;

import java.util.ArrayList;

// 引导页
public class ActGuide extends BaseActivity {


    private ViewPager viewPager;
    private ArrayList<View> pageViews;

    /**
     * Guide images in page order; their count also sets the number of pages and of indicator dots.
     */
    private int[] guideImageIds = new int[]{
            R.drawable.guide_load0,
            R.drawable.guide_load1,
            R.drawable.guide_load2,
            R.drawable.guide_load3
    };

    /**
     * Index 0 is the dot for pages not shown, index 1 the dot for the current page.
     */
    private int[] indicatorImageIds = new int[]{
            R.drawable.item_indicator_not_current,
            R.drawable.item_indicator_current
    };

    private ImageView[] indicators;

    /**
     * Empty hook for subclasses, called on each page selection and once with 0 from onCreate.
     */
    protected void onPageChanged(int current) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actguide);
        PermissionUtils.checkPermissionsAlwaysGranted(ActGuide.this);

        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the version value under the version key in system preferences, then
                // finishes; with back disabled, this button is the screen's own way out.
                PreferenceUtils.putSystemString(getResources().getString(R.string.last_guide_version_key), getResources().getString(R.string.last_guide_version_value));
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageViews = new ArrayList<View>();
        ImageView imageView;
        for (int i = 0; i < guideImageIds.length; i++) {
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageResource(guideImageIds[i]);
            pageViews.add(imageView);
        }

        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
                onPageChanged(position);
            }
        });

        // One dot per guide image, all added with the same wrap-content params.
        indicators = new ImageView[guideImageIds.length];

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
        for (int i = 0; i < guideImageIds.length; i++) {
            imageView = new ImageView(this);
            indicators[i] = imageView;
            indicators[i].setImageResource(indicatorImageIds[0]);
            // Dot 0 starts highlighted to match the first page.
            if (i == 0) {
                indicators[i].setImageResource(indicatorImageIds[1]);
            }
            group.addView(indicators[i], params);
        }

        // setCurrentItem(0) on a pager already at page 0 reports no selection, so onPageChanged(0)
        // is called directly to give the hook the first page.
        viewPager.setCurrentItem(0);
        onPageChanged(0);
    }

    /**
     * Resets every dot to the not-current image, then highlights the one at position. The index
     * stays in range because pages and dots are both built from guideImageIds.
     */
    protected void updateIndicator(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageResource(indicatorImageIds[0]);
        }
        indicators[position].setImageResource(indicatorImageIds[1]);
    }

    /**
     * Adapter over pageViews. getCount equals the list size, so position % size is always just
     * position, e.g. position 3 with 4 pages gives 3.
     */
    public class GuidePagerAdapter extends PagerAdapter {

        private ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position % pageViews.size()));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position % pageViews.size()), layoutParams);
            return pageViews.get(position % pageViews.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * For back it returns false without calling super, so the default back handling in
     * Activity.onKeyDown is not reached; all other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 禁用返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Records the pause under the same tag that onResume passes to showAdIfExpired.
        ActivityHelper.saveLastPauseTime(this, "guide-ActGuide");
        super.onPause();
    }

    /**
     * Only request code 123 is handled. The loop looks for WRITE_EXTERNAL_STORAGE; if it was
     * granted, a task running SELECT 1 through SqliteManager.getInstance() is queued on
     * ThreadPoolUtils and the method returns. A denial, or a result without that permission, falls
     * through to break.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            ThreadPoolUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    SqliteManager db = SqliteManager.getInstance();
                                    try {
                                        db.query("SELECT 1;");
                                    } catch (Exception e) {
                                        // Query errors are printed and dropped, so a failure never
                                        // reaches the UI.
                                        e.printStackTrace();
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.showAdIfExpired(this, "guide-ActGuide");
    }
}

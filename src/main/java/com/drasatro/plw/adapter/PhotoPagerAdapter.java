/*
 * Supplies zoomable photo pages to a ViewPager, one page per OSSImageAttrBean in the list. Each
 * page is inflated fresh in instantiateItem from the custom or default layout. Its PhotoView then
 * gets the current autoScale flag and listeners and starts loading the image URL, while a progress
 * bar shows until the load callback hides it. Because getItemPosition always returns
 * POSITION_NONE, calling setItems followed by notifyDataSetChanged makes the pager destroy and
 * rebuild every page. The setters only affect pages created after they are called.
 */
package com.drasatro.plw.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.drasatro.plw.R;
import com.drasatro.lottery.bean.OSSImageAttrBean;
import com.drasatro.plw.component.InflaterUtils;
import com.drasatro.plw.component.share.ResultCallback;
import com.drasatro.plw.component.ui.photo.OnPhotoTapListener;
import com.drasatro.plw.component.ui.photo.PhotoView;

import java.util.List;

public class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private List<OSSImageAttrBean> items;
    @LayoutRes
    private int layoutRes = 0;
    private boolean autoScale = true;

    public PhotoPagerAdapter(List<OSSImageAttrBean> items) {
        this.items = items;
    }

    private int layoutResId() {
        return layoutRes == 0 ? R.layout.view_photo : layoutRes;
    }

    public void setLayoutRes(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    private View.OnLongClickListener longClickListener;

    public void setOnPhotoTapListener(OnPhotoTapListener photoTapListener) {
        this.photoTapListener = photoTapListener;
    }

    private OnPhotoTapListener photoTapListener;

    public void setCurrentPosition(int position) {
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager never asks instantiateItem to read it.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated without a parent because container.addView below attaches it. The
        // layout must contain the view_image and progress_bar ids, and its root must be a
        // FrameLayout for the cast in isViewFromObject.
        View photoLayout = InflaterUtils.getLayoutInflater(container.getContext()).inflate(layoutResId(), null, false);
        PhotoView photoView = photoLayout.findViewById(R.id.view_image);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setAutoScale(autoScale);

        OSSImageAttrBean image = items.get(position);// 获取图片
        ProgressBar progressBar = photoLayout.findViewById(R.id.progress_bar);
        // The progress bar is hidden on any result, whether or not the callback reports an image.
        photoView.setOnConfirmValueCallback(new ProgressBarCallback(progressBar));// 回调
        photoView.setType(2);
        photoView.setImageUrl(image.url);
        photoView.setOnPhotoTapListener(photoTapListener);
        photoView.setOnLongClickListener(longClickListener);

        container.addView(photoLayout);
        return photoLayout;
    }

    public static class ProgressBarCallback implements ResultCallback<Boolean> {
        ProgressBar progressBar;

        public ProgressBarCallback(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onResult(Boolean isImage) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the inflated root that instantiateItem returned, so comparing by
        // identity matches each view to its page.
        return view == (FrameLayout) object;
    }

    /**
     * An out-of-range position or a null list returns null instead of throwing, so callers must
     * check the result.
     */
    public OSSImageAttrBean getItem(int pos) {
        try {
            return items.get(pos);
        } catch (Exception exception) {
            return null;
        }
    }

    public void setAutoScale(boolean autoFit) {
        this.autoScale = autoFit;
    }

    public void setItems(List<OSSImageAttrBean> items) {
        this.items = items;
    }
}

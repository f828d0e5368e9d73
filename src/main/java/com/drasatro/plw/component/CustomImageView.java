/*
 * Loads remote images into an AppCompatImageView with Glide, choosing between two request shapes
 * by the bit-flag field type. Zero gives a centre-cropped ARGB_8888 load, and any other value
 * builds a transformation chain in getTransformation and decodes RGB_565. The type flags, the
 * thumbnail request from setThumbnail(String) and the confirm callback are read only when a load
 * starts, so set them before calling loadImage, loadImageWithPlaceholders or loadImageWithSize.
 * Each load attaches an ImageLoadListener built with the current confirm callback, and the view's
 * own RequestListener methods report success or failure to that same callback through
 * notifyConfirmValue.
 */
package com.drasatro.plw.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.drasatro.common.utils.StringUtils;
import com.drasatro.plw.component.share.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class CustomImageView extends AppCompatImageView implements RequestListener<Drawable>{

    /**
     * Flag values are distinct bits so they can be OR-ed together, and getTransformation tests
     * each bit on its own.
     */
    public static final int TYPE_CENTER_CROP = 0x0001;
    public static final int TYPE_FIT_CENTER = 0x0004;

    public static final int TYPE_CIRCLE = 0x0002;

    public static final int TYPE_ROUNDED = 0x0008;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float thumbnailMultiplier = 1.0f;

    public void setThumbnail(float thumbnailMultiplier) {
        this.thumbnailMultiplier = thumbnailMultiplier;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    // 取消加载
    public void cancelLoad() {
        // Clears the request Glide holds for this view, which stops any pending load started by
        // the methods below.
        GlideApp.with(this).clear(this);
    }

    /**
     * Zero selects the plain centre-crop path. Any non-zero value takes the transformed path, even
     * one with no recognised bit.
     */
    private int type = 0;
    public void setType(int type) {
        this.type = type;
    }

    private int roundedRadius = 0;
    /**
     * ORs in TYPE_ROUNDED and keeps the caller's other bits. For example, (TYPE_CENTER_CROP, 12)
     * gives type 0x9, which getTransformation turns into CenterCrop followed by
     * RoundedCorners(12).
     */
    public void setTypeWithRoundedCorners(int type,int roundedRadius) {
        this.roundedRadius = roundedRadius;
        this.type = type | TYPE_ROUNDED;
    }

    public static final int TYPE_WITH_CIRCLE = 0x0010;
    public void setTypeWithCircle(int type) {
        this.type = type | TYPE_WITH_CIRCLE;
    }

    /**
     * Overwrites every earlier flag and leaves only TYPE_WITH_CIRCLE, so the image becomes a plain
     * circle crop.
     */
    public void setTypeWithBorder() {
        this.type = TYPE_WITH_CIRCLE;
    }

    public int getType(){
        return type;
    }
    /**
     * Null until setThumbnail(String) runs. After that, the same builder is passed to thumbnail()
     * on every later load of this view.
     */
    protected RequestBuilder<Drawable> requestBuilder;

    public void setThumbnail(String thumbnailUrl) {
            requestBuilder = GlideApp
                    .with(this)
                    .load(Uri.parse(thumbnailUrl));
    }
    /**
     * Loads return early for a missing, finishing or destroyed activity, so no Glide request is
     * started for a screen that is going away.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || activity.isDestroyed();
    }
    public void loadImage(String imageUrl, @DrawableRes int errorImageResId) {
        loadImageWithPlaceholders(imageUrl, 0, errorImageResId);
    }

    /**
     * A resource id of 0 for loading or error means no such drawable. An empty URL skips Glide and
     * shows the error resource at once, without notifying the confirm callback.
     */
    public void loadImageWithPlaceholders(String imageUrl, @DrawableRes int loadingImageResId, @DrawableRes int errorImageResId) {
        Activity activity = FormatUtils.getActivity(getContext());
        if (isActivityDestroyed(activity)) {
            return;
        }
        if(StringUtils.isEmpty(imageUrl)) {
            setImageResource(errorImageResId);
            return;
        }

        imageUrl = UriParamUtils.toHttps(imageUrl);

        if(type==0) {

            Glide.with(this)
                    .load(imageUrl)
                    .thumbnail(requestBuilder)
                    .placeholder(loadingImageResId)
                    .centerCrop()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .listener(new ImageLoadListener<Drawable>(getContext(),imageUrl,confirmCallback))
                    .dontAnimate()
                    .error(errorImageResId)
                    .into(this);
        }else{
            MultiTransformation<Bitmap> transformation=getTransformation();
            // Skips the memory cache, so each load of the same URL decodes again, and requests the
            // source at its original size. The value 70 is the quality Glide uses when it encodes
            // the transformed bitmap to its disk cache.
            Glide.with(this)
                    .load(imageUrl)
                    .thumbnail(requestBuilder)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .skipMemoryCache(true)
                    .override(Target.SIZE_ORIGINAL)
                    .encodeQuality(70)
                    .placeholder(loadingImageResId)
                    .transform(transformation)
                    .listener(new ImageLoadListener<Drawable>(getContext(),imageUrl,confirmCallback))
                    .error(errorImageResId)
                    .into(this);
        }
    }

    /**
     * Follows the same rules as loadImageWithPlaceholders, but decodes the image to width by
     * height and fades it in over 200 ms.
     */
    public void loadImageWithSize(String imageUrl, int width, int height,@DrawableRes int loadingImageResId, @DrawableRes int errorImageResId) {
        Activity activity = FormatUtils.getActivity(getContext());
        if (isActivityDestroyed(activity)) {
            return;
        }
        if(StringUtils.isEmpty(imageUrl)) {
            setImageResource(errorImageResId);
            return;
        }
        imageUrl = UriParamUtils.toHttps(imageUrl);
        if(type==0){
            Glide.with(this)
                    .load(imageUrl)
                    .thumbnail(requestBuilder)
                    .override(width,height)//resize
                    .placeholder(loadingImageResId)
                    .centerCrop()
                    .listener(new ImageLoadListener<Drawable>(getContext(),imageUrl,confirmCallback))
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .error(errorImageResId)
                    .into(this);
        }else{
            MultiTransformation<Bitmap> transformation=getTransformation();
            Glide.with(this)
                    .load(imageUrl)
                    .thumbnail(requestBuilder)
                    .override(width,height)
                    .centerCrop()
                    .listener(new ImageLoadListener<Drawable>(getContext(),imageUrl,confirmCallback))
                    .placeholder(loadingImageResId)
                    .transform(transformation)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .error(errorImageResId)//失败或空时显示图片
                    .into(this);
        }
    }

    /**
     * Loads with no loading or error drawable, so an empty URL passes resource id 0 to
     * setImageResource.
     */
    public void setImageUrl(String imageUrl) {
        loadImageWithPlaceholders(imageUrl, 0, 0);
    }

    /**
     * Bits are checked in a fixed order: TYPE_FIT_CENTER plus TYPE_CIRCLE (0x6) yields FitCenter
     * then CircleCrop. TYPE_CIRCLE and TYPE_WITH_CIRCLE each add a CircleCrop. If nothing was
     * added, for example TYPE_ROUNDED with radius 0, CenterCrop is used alone.
     */
    protected MultiTransformation<Bitmap> getTransformation() {
        List<com.bumptech.glide.load.Transformation<Bitmap>> transformations
                = new ArrayList<>(5);
        if ((this.type & TYPE_CENTER_CROP) == TYPE_CENTER_CROP) {
            transformations.add(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
        }
        if ((this.type & TYPE_FIT_CENTER) == TYPE_FIT_CENTER) {
            transformations.add(new com.bumptech.glide.load.resource.bitmap.FitCenter());
        }
        if ((this.type & TYPE_CIRCLE) == TYPE_CIRCLE) {
            transformations.add(new com.bumptech.glide.load.resource.bitmap.CircleCrop());
        }
        if ((this.type & TYPE_ROUNDED) == TYPE_ROUNDED && roundedRadius > 0) {
            transformations.add(new RoundedCorners(roundedRadius));
        }
        if ((this.type & TYPE_WITH_CIRCLE) == TYPE_WITH_CIRCLE) {
            transformations.add(new com.bumptech.glide.load.resource.bitmap.CircleCrop());
        }

        if (transformations.isEmpty()) {
            return new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop());
        } else {
            return new MultiTransformation<>(transformations);
        }
    }

    private ResultCallback<Boolean> confirmCallback;
    public void setOnConfirmValueCallback(ResultCallback<Boolean> callback) {
        this.confirmCallback = callback;
    }
    /**
     * Reports true when an image is ready and false on failure, and does nothing when no callback
     * was set.
     */
    protected void notifyConfirmValue(boolean isSuc) {
        if(confirmCallback!=null){
            confirmCallback.onResult(isSuc);
        }
    }


    /**
     * Returning false lets Glide go on and set the drawable on the target as usual.
     */
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        notifyConfirmValue(true);
        return false;
    }

    /**
     * Returning false lets Glide still apply its error drawable.
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        notifyConfirmValue(false);
        return false;
    }
}

package com.drasatro.plw.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;

/**
 * 常用的Options
 */
public final class ImageRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable{
    /**
     * Each factory that has no cached field starts from a new instance, so settings made on its
     * result never reach another caller's options.
     */
    @CheckResult
    @NonNull
    public static ImageRequestOptions bitmapTransform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // transform is overridden in this class with a narrowed return type, so the chained call already
        // yields ImageRequestOptions and needs no cast; the same holds for every factory here that
        // chains onto a new instance.
        return new ImageRequestOptions().transform(transformation);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions priorityOf(@NonNull com.bumptech.glide.Priority priority) {
        return new ImageRequestOptions().priority(priority);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions centerCropTransform() {
        // The object is built on the first call and kept in a static field, and every later call
        // returns that same object, so all callers share it and a change made through one caller
        // is visible to the rest.
        if (centerCropTransformOptions == null) {
            // centerCrop() runs before autoClone(), and the value stored is whatever autoClone() returns, not necessarily
            // the object centerCrop() returned.
            centerCropTransformOptions = new ImageRequestOptions().centerCrop().autoClone();
        }
        return centerCropTransformOptions;
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions centerInsideTransform() {
        // Same sharing rule as centerCrop: one instance per field, built on first use and returned
        // to every caller after that.
        if (centerInsideTransformOptions == null) {
            centerInsideTransformOptions = new ImageRequestOptions().centerInside().autoClone();
        }
        return centerInsideTransformOptions;
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions signatureOf(@NonNull com.bumptech.glide.load.Key key) {
        return new ImageRequestOptions().signature(key);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions circleCropTransform() {
        if (circleCropTransformOptions == null) {
            circleCropTransformOptions = new ImageRequestOptions().circleCrop().autoClone();
        }
        return circleCropTransformOptions;
    }

    /**
     * The value has a declared range of 0.0 to 1.0 and is passed to sizeMultiplier, which declares the same
     * range.
     */
    @CheckResult
    @NonNull
    public static ImageRequestOptions sizeMultiplierOf(
            @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return new ImageRequestOptions().sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions skipMemoryCacheOf(boolean flag) {
        return new ImageRequestOptions().skipMemoryCache(flag);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions decodeTypeOf(@NonNull Class<?> resourceClass) {
        return new ImageRequestOptions().decode(resourceClass);
    }

    /**
     * Declared lower bound is 0 with no upper bound, so negative values fall outside the range.
     */
    @CheckResult
    @NonNull
    public static ImageRequestOptions timeoutOf(@IntRange(from = 0) int value) {
        return new ImageRequestOptions().timeout(value);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions diskCacheStrategyOf(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return new ImageRequestOptions().diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions downsampleOf(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return new ImageRequestOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return new ImageRequestOptions().encodeFormat(format);
    }

    /**
     * Declared range is 0 to 100 inclusive, so 100 is allowed and 101 is not.
     */
    @CheckResult
    @NonNull
    public static ImageRequestOptions encodeQualityOf(@IntRange(from = 0, to = 100) int quality) {
        return new ImageRequestOptions().encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions errorOf(@DrawableRes int resourceId) {
        return new ImageRequestOptions().error(resourceId);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions errorOf(@Nullable Drawable drawable) {
        return new ImageRequestOptions().error(drawable);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions fitCenterTransform() {
        // This is the shared instance again, like the other lazily built fields; callers get the
        // same object every time.
        if (fitCenterTransformOptions == null) {
            fitCenterTransformOptions = new ImageRequestOptions().fitCenter().autoClone();
        }
        return fitCenterTransformOptions;
    }


    @CheckResult
    @NonNull
    public static ImageRequestOptions formatOf(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        return new ImageRequestOptions().format(format);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions frameOf(@IntRange(from = 0) long frameTime) {
        return new ImageRequestOptions().frame(frameTime);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions noAnimation() {
        if (noAnimationOptions == null) {
            noAnimationOptions = new ImageRequestOptions().dontAnimate().autoClone();
        }
        return noAnimationOptions;
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions noTransformation() {
        if (noTransformationOptions == null) {
            noTransformationOptions = new ImageRequestOptions().dontTransform().autoClone();
        }
        return noTransformationOptions;
    }

    /**
     * T ties the value to the option's type, so an option typed Option<Integer> accepts only an
     * Integer value at compile time.
     */
    @CheckResult
    @NonNull
    public static <T> ImageRequestOptions option(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        return new ImageRequestOptions().set(option, value);
    }

    /**
     * A single size is forwarded to override(int), while overrideOf(int, int) passes width and height separately to
     * override(int, int).
     */
    @CheckResult
    @NonNull
    public static ImageRequestOptions overrideOf(int size) {
        return new ImageRequestOptions().override(size);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions overrideOf(int width, int height) {
        return new ImageRequestOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions placeholderOf(@DrawableRes int resourceId) {
        return new ImageRequestOptions().placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions placeholderOf(@Nullable Drawable drawable) {
        return new ImageRequestOptions().placeholder(drawable);
    }


    // 首次使用时创建的共享实例
    private static ImageRequestOptions centerCropTransformOptions;
    private static ImageRequestOptions fitCenterTransformOptions;
    private static ImageRequestOptions noAnimationOptions;
    private static ImageRequestOptions noTransformationOptions;
    private static ImageRequestOptions centerInsideTransformOptions;
    private static ImageRequestOptions circleCropTransformOptions;

    /**
     * Each override below only calls the superclass and narrows the return type with a cast, so
     * chains started from this class keep returning ImageRequestOptions; the cast throws
     * ClassCastException if the superclass ever returns an object of another class.
     */
    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions centerCrop() {
        return (ImageRequestOptions) super.centerCrop();
    }

    @CheckResult
    @Override
    @NonNull
    public <Y> ImageRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions centerInside() {
        return (ImageRequestOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (ImageRequestOptions) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions circleCrop() {
        return (ImageRequestOptions) super.circleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * The cast requires super.clone() to produce an instance of this class.
     */
    @Override
    @CheckResult
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions skipMemoryCache(boolean flag) {
        return (ImageRequestOptions) super.skipMemoryCache(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (ImageRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions theme(@Nullable Resources.Theme theme) {
        return (ImageRequestOptions) super.theme(theme);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions disallowHardwareConfig() {
        return (ImageRequestOptions) super.disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions timeout(@IntRange(from = 0) int value) {
        return (ImageRequestOptions) super.timeout(value);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions dontAnimate() {
        return (ImageRequestOptions) super.dontAnimate();
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> ImageRequestOptions transform(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (ImageRequestOptions) super.transform(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions dontTransform() {
        return (ImageRequestOptions) super.dontTransform();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (ImageRequestOptions) super.downsample(strategy);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final ImageRequestOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (ImageRequestOptions) super.transform(transformations);
    }

    @SafeVarargs
    @Deprecated
    @CheckResult
    @NonNull
    @Override
    public final ImageRequestOptions transforms(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (ImageRequestOptions) super.transforms(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (ImageRequestOptions) super.encodeFormat(format);
    }

    @CheckResult
    @NonNull @Override
    public ImageRequestOptions useAnimationPool(boolean flag) {
        return (ImageRequestOptions) super.useAnimationPool(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (ImageRequestOptions) super.encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions error(@DrawableRes int resourceId) {
        return (ImageRequestOptions) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions error(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.error(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions fallback(@DrawableRes int resourceId) {
        return (ImageRequestOptions) super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions fallback(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.fallback(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions fitCenter() {
        return (ImageRequestOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions format(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        return (ImageRequestOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        return (ImageRequestOptions) super.frame(frameTimeMicros);
    }

    @NonNull
    @Override
    public ImageRequestOptions lock() {
        return (ImageRequestOptions) super.lock();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (ImageRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions optionalCenterCrop() {
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions optionalCircleCrop() {
        return (ImageRequestOptions) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions optionalFitCenter() {
        return (ImageRequestOptions) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions optionalTransform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> toTransform) {
        return (ImageRequestOptions) super.optionalTransform(toTransform);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> ImageRequestOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> toTransform) {
        return (ImageRequestOptions) super.optionalTransform(resourceClass, toTransform);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions override(int overrideSize) {
        return (ImageRequestOptions) super.override(overrideSize);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions override(int width, int height) {
        return (ImageRequestOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions placeholder(@DrawableRes int resourceId) {
        return (ImageRequestOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions placeholder(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.placeholder(drawable);
    }

    /**
     * Options of any type parameter are accepted and merged, and the result is returned as this
     * class.
     */
    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        return (ImageRequestOptions) super.apply(requestOptions);
    }

    /**
     * The cached factories above store the object this returns.
     */
    @NonNull
    @Override
    public ImageRequestOptions autoClone() {
        return (ImageRequestOptions) super.autoClone();
    }

}

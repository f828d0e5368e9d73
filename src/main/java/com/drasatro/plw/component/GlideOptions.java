/*
 * Builds Glide request options whose chained calls keep returning GlideOptions rather than the
 * base RequestOptions type. Most static factories make a fresh instance, apply one setting and
 * return it, so each caller gets its own object to keep changing. Six no-argument factories
 * instead build their options once, switch on auto-cloning, store the result in a static field and
 * return that same object on every later call. Every instance override only delegates to
 * RequestOptions and casts, which keeps whole chains typed as GlideOptions.
 */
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
public final class GlideOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable{
    /**
     * Each call builds a new instance, so transformations passed in separate calls never pile up
     * on one shared object.
     */
    @CheckResult
    @NonNull
    public static GlideOptions bitmapTransform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        // transform is overridden in this class with a narrowed return type, so the chained call already
        // yields GlideOptions and needs no cast; the same holds for every factory here that
        // chains onto a new instance.
        return new GlideOptions().transform(transformation);
    }

    @CheckResult
    @NonNull
    public static GlideOptions priorityOf(@NonNull com.bumptech.glide.Priority priority) {
        // A fresh instance each call, so changing the returned options affects only this caller.
        return new GlideOptions().priority(priority);
    }

    /**
     * After the first call every caller receives the same object; because it is auto-cloning,
     * Glide makes a copy when a caller chains another setting onto it, so the stored centre-crop
     * options stay as built.
     */
    @CheckResult
    @NonNull
    public static GlideOptions centerCropTransform() {
        if (centerCropTransformOptions == null) {
            // centerCrop() runs before autoClone(), and the value stored is whatever autoClone() returns, not necessarily
            // the object centerCrop() returned.
            centerCropTransformOptions = new GlideOptions().centerCrop().autoClone();
        }
        return centerCropTransformOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions centerInsideTransform() {
        // Same lazy pattern as centerCropTransform: built on the first call, then reused.
        if (centerInsideTransformOptions == null) {
            centerInsideTransformOptions = new GlideOptions().centerInside().autoClone();
        }
        return centerInsideTransformOptions;
    }

    /**
     * Glide adds the key to the cache key of the load, so a different key misses entries cached
     * under an earlier one.
     */
    @CheckResult
    @NonNull
    public static GlideOptions signatureOf(@NonNull com.bumptech.glide.load.Key key) {
        return new GlideOptions().signature(key);
    }

    @CheckResult
    @NonNull
    public static GlideOptions circleCropTransform() {
        if (circleCropTransformOptions == null) {
            // Built by circleCrop, then auto-cloning, so the shared instance is not changed by
            // later chained calls.
            circleCropTransformOptions = new GlideOptions().circleCrop().autoClone();
        }
        return circleCropTransformOptions;
    }

    /**
     * The value has a declared range of 0.0 to 1.0 and is passed to sizeMultiplier, which declares the same
     * range.
     */
    @CheckResult
    @NonNull
    public static GlideOptions sizeMultiplierOf(
            @FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return new GlideOptions().sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static GlideOptions skipMemoryCacheOf(boolean flag) {
        // True makes the load bypass the memory cache; each call still returns a new, unshared
        // instance.
        return new GlideOptions().skipMemoryCache(flag);
    }

    @CheckResult
    @NonNull
    public static GlideOptions decodeTypeOf(@NonNull Class<?> resourceClass) {
        // The class names the resource type to decode, for example Bitmap.class or a drawable
        // type.
        return new GlideOptions().decode(resourceClass);
    }

    @CheckResult
    @NonNull
    public static GlideOptions timeoutOf(@IntRange(from = 0) int value) {
        // Only a lower bound of 0 is declared; no upper bound is checked here before the value is
        // forwarded.
        return new GlideOptions().timeout(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions diskCacheStrategyOf(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return new GlideOptions().diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions downsampleOf(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        // The strategy decides how a larger source image is scaled down to the requested size.
        return new GlideOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions encodeFormatOf(@NonNull Bitmap.CompressFormat format) {
        return new GlideOptions().encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static GlideOptions encodeQualityOf(@IntRange(from = 0, to = 100) int quality) {
        // Quality is declared as 0 to 100; for example 90 is passed on unchanged to encodeQuality.
        return new GlideOptions().encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    public static GlideOptions errorOf(@DrawableRes int resourceId) {
        // Takes a drawable resource id; the overload below takes a Drawable that may be null.
        return new GlideOptions().error(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideOptions errorOf(@Nullable Drawable drawable) {
        return new GlideOptions().error(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideOptions fitCenterTransform() {
        // Same build-once, auto-cloning pattern as the other cached factories; fitCenter sets the
        // transformation.
        if (fitCenterTransformOptions == null) {
            fitCenterTransformOptions = new GlideOptions().fitCenter().autoClone();
        }
        return fitCenterTransformOptions;
    }


    @CheckResult
    @NonNull
    public static GlideOptions formatOf(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        return new GlideOptions().format(format);
    }

    /**
     * The override of frame names this parameter frameTimeMicros, so the value is a time in
     * microseconds.
     */
    @CheckResult
    @NonNull
    public static GlideOptions frameOf(@IntRange(from = 0) long frameTime) {
        return new GlideOptions().frame(frameTime);
    }

    @CheckResult
    @NonNull
    public static GlideOptions noAnimation() {
        // Built from dontAnimate, so loads using the shared instance show the image without a
        // transition.
        if (noAnimationOptions == null) {
            noAnimationOptions = new GlideOptions().dontAnimate().autoClone();
        }
        return noAnimationOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions noTransformation() {
        // Built from dontTransform, which clears any transformation set before it in the chain.
        if (noTransformationOptions == null) {
            noTransformationOptions = new GlideOptions().dontTransform().autoClone();
        }
        return noTransformationOptions;
    }

    /**
     * T ties the value to the option's type, so an option typed Option<Integer> accepts only an
     * Integer value at compile time.
     */
    @CheckResult
    @NonNull
    public static <T> GlideOptions option(@NonNull com.bumptech.glide.load.Option<T> option, @NonNull T value) {
        // Glide stores the value under the option, so applying the same option twice keeps the
        // later value.
        return new GlideOptions().set(option, value);
    }

    /**
     * A single size is forwarded to override(int), while overrideOf(int, int) passes width and height separately to
     * override(int, int).
     */
    @CheckResult
    @NonNull
    public static GlideOptions overrideOf(int size) {
        // Glide's override(int) uses the size for both sides, so overrideOf(200) gives the same
        // result as overrideOf(200, 200).
        return new GlideOptions().override(size);
    }

    @CheckResult
    @NonNull
    public static GlideOptions overrideOf(int width, int height) {
        return new GlideOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideOptions placeholderOf(@DrawableRes int resourceId) {
        return new GlideOptions().placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideOptions placeholderOf(@Nullable Drawable drawable) {
        // The drawable is nullable; the resource-id overload above is the one for a res id.
        return new GlideOptions().placeholder(drawable);
    }


    // 首次使用时创建的共享实例
    private static GlideOptions centerCropTransformOptions;
    /**
     * Like the other cache fields, this is assigned only inside its own factory and is never
     * cleared by this class.
     */
    private static GlideOptions fitCenterTransformOptions;
    private static GlideOptions noAnimationOptions;
    private static GlideOptions noTransformationOptions;
    private static GlideOptions centerInsideTransformOptions;
    private static GlideOptions circleCropTransformOptions;

    /**
     * Each override below only calls the superclass and narrows the return type with a cast, so
     * chains started from this class keep returning GlideOptions; the cast throws
     * ClassCastException if the superclass ever returns an object of another class.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideOptions priority(@NonNull com.bumptech.glide.Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }

    @CheckResult
    @Override
    @NonNull
    public <Y> GlideOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        // Y ties the value to the option's type in the same way as the static option factory.
        return (GlideOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    public GlideOptions clone() {
        // Object.clone keeps the runtime class, so the cast holds; Glide's copy is neither locked
        // nor auto-cloning, so a clone of a shared instance can be changed freely.
        return (GlideOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions skipMemoryCache(boolean flag) {
        return (GlideOptions) super.skipMemoryCache(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions theme(@Nullable Resources.Theme theme) {
        // A null theme is accepted here, as the annotation declares.
        return (GlideOptions) super.theme(theme);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions disallowHardwareConfig() {
        // No argument: this turns off Glide's hardware bitmap config for the load.
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions timeout(@IntRange(from = 0) int value) {
        return (GlideOptions) super.timeout(value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideOptions transform(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> transformation) {
        return (GlideOptions) super.transform(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions transform(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transform(transformations);
    }

    /**
     * Deprecated like the superclass method; it forwards to super.transforms and returns the same
     * narrowed type as transform.
     */
    @SafeVarargs
    @Deprecated
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions transforms(@NonNull com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
        return (GlideOptions) super.transforms(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    /**
     * The flag is forwarded unchanged to the superclass.
     */
    @CheckResult
    @NonNull @Override
    public GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (GlideOptions) super.encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions error(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions fallback(@DrawableRes int resourceId) {
        // Takes a drawable resource id; the next overload takes a Drawable that may be null.
        return (GlideOptions) super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions fallback(@Nullable Drawable drawable) {
        return (GlideOptions) super.fallback(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions format(@NonNull com.bumptech.glide.load.DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions frame(@IntRange(from = 0) long frameTimeMicros) {
        return (GlideOptions) super.frame(frameTimeMicros);
    }

    @NonNull
    @Override
    public GlideOptions lock() {
        // Unlike the setters this carries no @CheckResult, because Glide locks and returns the
        // same object; any later setter call on it throws until it is cloned.
        return (GlideOptions) super.lock();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions onlyRetrieveFromCache(boolean flag) {
        // True restricts the load to cached data and makes Glide skip the source.
        return (GlideOptions) super.onlyRetrieveFromCache(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions optionalCenterCrop() {
        // The optional variants differ from centerCrop and the others only in Glide's handling of
        // resource types that have no matching transformation.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions optionalTransform(@NonNull com.bumptech.glide.load.Transformation<Bitmap> toTransform) {
        return (GlideOptions) super.optionalTransform(toTransform);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.Transformation<Y> toTransform) {
        return (GlideOptions) super.optionalTransform(resourceClass, toTransform);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions override(int overrideSize) {
        return (GlideOptions) super.override(overrideSize);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions override(int width, int height) {
        // Width and height go to the superclass separately, so 300 and 200 request a 300 by 200
        // target.
        return (GlideOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions placeholder(@Nullable Drawable drawable) {
        return (GlideOptions) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        // Copies the settings that are set in requestOptions onto this instance, so later apply
        // calls win where they overlap.
        return (GlideOptions) super.apply(requestOptions);
    }

    @NonNull
    @Override
    public GlideOptions autoClone() {
        // The cached factories call this last; Glide returns the object it marked for
        // auto-cloning, and a later setter on it then works on a copy.
        return (GlideOptions) super.autoClone();
    }

}

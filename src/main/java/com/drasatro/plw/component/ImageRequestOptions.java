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
public final class ImageRequestOptions extends com.bumptech.glide.request.h_2 implements Cloneable{
    /**
     * Each factory that has no cached field starts from a new instance, so settings made on its
     * result never reach another caller's options.
     */
    @CheckResult
    @NonNull
    public static ImageRequestOptions withTransform(@NonNull com.bumptech.glide.load.n_2<Bitmap> transformation) {
        // P0 is overridden in this class with a narrowed return type, so the chained call already
        // yields ImageRequestOptions and needs no cast; the same holds for every factory here that
        // chains onto a new instance.
        return new ImageRequestOptions().P0(transformation);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions withTransition(@NonNull com.bumptech.glide.i_2 transitionOptions) {
        return new ImageRequestOptions().E0(transitionOptions);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions centerCrop() {
        // The object is built on the first call and kept in a static field, and every later call
        // returns that same object, so all callers share it and a change made through one caller
        // is visible to the rest.
        if (centerCropOptions == null) {
            // c() runs before b(), and the value stored is whatever b() returns, not necessarily
            // the object c() returned.
            centerCropOptions = new ImageRequestOptions().c().b();
        }
        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions dontAnimate() {
        // Same sharing rule as centerCrop: one instance per field, built on first use and returned
        // to every caller after that.
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new ImageRequestOptions().k().b();
        }
        return dontAnimateOptions;
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions withSignature(@NonNull com.bumptech.glide.load.g_2 key) {
        return new ImageRequestOptions().K0(key);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions dontTransform() {
        if (dontTransformOptions == null) {
            dontTransformOptions = new ImageRequestOptions().n().b();
        }
        return dontTransformOptions;
    }

    /**
     * The value has a declared range of 0.0 to 1.0 and is passed to L0, which declares the same
     * range.
     */
    @CheckResult
    @NonNull
    public static ImageRequestOptions withAlpha(
            @FloatRange(from = 0.0, to = 1.0) float alpha) {
        return new ImageRequestOptions().L0(alpha);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions withFlag(boolean flag) {
        return new ImageRequestOptions().M0(flag);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions withResourceClass(@NonNull Class<?> resourceClass) {
        return new ImageRequestOptions().q(resourceClass);
    }

    /**
     * Declared lower bound is 0 with no upper bound, so negative values fall outside the range.
     */
    @CheckResult
    @NonNull
    public static ImageRequestOptions withIntValue(@IntRange(from = 0) int value) {
        return new ImageRequestOptions().O0(value);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.j_2 strategy) {
        return new ImageRequestOptions().s(strategy);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions downsample(@NonNull com.bumptech.glide.load.resource.bitmap.q_2 strategy) {
        return new ImageRequestOptions().x(strategy);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return new ImageRequestOptions().y(format);
    }

    /**
     * Declared range is 0 to 100 inclusive, so 100 is allowed and 101 is not.
     */
    @CheckResult
    @NonNull
    public static ImageRequestOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return new ImageRequestOptions().z(quality);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions placeholderResource(@DrawableRes int resourceId) {
        return new ImageRequestOptions().A(resourceId);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions placeholderDrawable(@Nullable Drawable drawable) {
        return new ImageRequestOptions().C(drawable);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions circleCrop() {
        // This is the shared instance again, like the other lazily built fields; callers get the
        // same object every time.
        if (circleCropOptions == null) {
            circleCropOptions = new ImageRequestOptions().G().b();
        }
        return circleCropOptions;
    }


    @CheckResult
    @NonNull
    public static ImageRequestOptions decodeFormat(@NonNull com.bumptech.glide.load.b_2 format) {
        return new ImageRequestOptions().H(format);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions frameTime(@IntRange(from = 0) long frameTime) {
        return new ImageRequestOptions().I(frameTime);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions fitCenter() {
        if (fitCenterOptions == null) {
            fitCenterOptions = new ImageRequestOptions().v().b();
        }
        return fitCenterOptions;
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions centerInside() {
        if (centerInsideOptions == null) {
            centerInsideOptions = new ImageRequestOptions().w().b();
        }
        return centerInsideOptions;
    }

    /**
     * T ties the value to the option's type, so an option typed i_2<Integer> accepts only an
     * Integer value at compile time.
     */
    @CheckResult
    @NonNull
    public static <T> ImageRequestOptions withOption(@NonNull com.bumptech.glide.load.i_2<T> option, @NonNull T value) {
        return new ImageRequestOptions().J0(option, value);
    }

    /**
     * A single size is forwarded to A0, while overrideSize passes width and height separately to
     * B0.
     */
    @CheckResult
    @NonNull
    public static ImageRequestOptions overrideSquare(int size) {
        return new ImageRequestOptions().A0(size);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions overrideSize(int width, int height) {
        return new ImageRequestOptions().B0(width, height);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions errorResource(@DrawableRes int resourceId) {
        return new ImageRequestOptions().C0(resourceId);
    }

    @CheckResult
    @NonNull
    public static ImageRequestOptions errorDrawable(@Nullable Drawable drawable) {
        return new ImageRequestOptions().D0(drawable);
    }


    // 首次使用时创建的共享实例
    private static ImageRequestOptions centerCropOptions;
    private static ImageRequestOptions circleCropOptions;
    private static ImageRequestOptions fitCenterOptions;
    private static ImageRequestOptions centerInsideOptions;
    private static ImageRequestOptions dontAnimateOptions;
    private static ImageRequestOptions dontTransformOptions;

    /**
     * Each override below only calls the superclass and narrows the return type with a cast, so
     * chains started from this class keep returning ImageRequestOptions; the cast throws
     * ClassCastException if the superclass ever returns an object of another class.
     */
    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions E0(@NonNull com.bumptech.glide.i_2 transitionOptions) {
        return (ImageRequestOptions) super.E0(transitionOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions c() {
        return (ImageRequestOptions) super.c();
    }

    @CheckResult
    @Override
    @NonNull
    public <Y> ImageRequestOptions J0(@NonNull com.bumptech.glide.load.i_2<Y> option, @NonNull Y value) {
        return (ImageRequestOptions) super.J0(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions k() {
        return (ImageRequestOptions) super.k();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions K0(@NonNull com.bumptech.glide.load.g_2 signature) {
        return (ImageRequestOptions) super.K0(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions n() {
        return (ImageRequestOptions) super.n();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions L0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (ImageRequestOptions) super.L0(sizeMultiplier);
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
    public ImageRequestOptions M0(boolean flag) {
        return (ImageRequestOptions) super.M0(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions q(@NonNull Class<?> resourceClass) {
        return (ImageRequestOptions) super.q(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions N0(@Nullable Resources.Theme theme) {
        return (ImageRequestOptions) super.N0(theme);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions r() {
        return (ImageRequestOptions) super.r();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions O0(@IntRange(from = 0) int value) {
        return (ImageRequestOptions) super.O0(value);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions s(@NonNull com.bumptech.glide.load.engine.j_2 strategy) {
        return (ImageRequestOptions) super.s(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions P0(@NonNull com.bumptech.glide.load.n_2<Bitmap> transformation) {
        return (ImageRequestOptions) super.P0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions v() {
        return (ImageRequestOptions) super.v();
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> ImageRequestOptions S0(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.n_2<Y> transformation) {
        return (ImageRequestOptions) super.S0(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions w() {
        return (ImageRequestOptions) super.w();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions x(@NonNull com.bumptech.glide.load.resource.bitmap.q_2 strategy) {
        return (ImageRequestOptions) super.x(strategy);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final ImageRequestOptions U0(@NonNull com.bumptech.glide.load.n_2<Bitmap>... transformations) {
        return (ImageRequestOptions) super.U0(transformations);
    }

    @SafeVarargs
    @Deprecated
    @CheckResult
    @NonNull
    @Override
    public final ImageRequestOptions V0(@NonNull com.bumptech.glide.load.n_2<Bitmap>... transformations) {
        return (ImageRequestOptions) super.V0(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions y(@NonNull Bitmap.CompressFormat format) {
        return (ImageRequestOptions) super.y(format);
    }

    @CheckResult
    @NonNull @Override
    public ImageRequestOptions W0(boolean flag) {
        return (ImageRequestOptions) super.W0(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions z(@IntRange(from = 0, to = 100) int quality) {
        return (ImageRequestOptions) super.z(quality);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions X0(boolean flag) {
        return (ImageRequestOptions) super.X0(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions A(@DrawableRes int resourceId) {
        return (ImageRequestOptions) super.A(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions C(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.C(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions D(@DrawableRes int resourceId) {
        return (ImageRequestOptions) super.D(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions F(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.F(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions G() {
        return (ImageRequestOptions) super.G();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions H(@NonNull com.bumptech.glide.load.b_2 format) {
        return (ImageRequestOptions) super.H(format);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions I(@IntRange(from = 0) long frameTimeMicros) {
        return (ImageRequestOptions) super.I(frameTimeMicros);
    }

    @NonNull
    @Override
    public ImageRequestOptions q0() {
        return (ImageRequestOptions) super.q0();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions r0(boolean isLocked) {
        return (ImageRequestOptions) super.r0(isLocked);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions s0() {
        return (ImageRequestOptions) super.s0();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions t0() {
        return (ImageRequestOptions) super.t0();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions u0() {
        return (ImageRequestOptions) super.u0();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions v0() {
        return (ImageRequestOptions) super.v0();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions x0(@NonNull com.bumptech.glide.load.n_2<Bitmap> toTransform) {
        return (ImageRequestOptions) super.x0(toTransform);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> ImageRequestOptions z0(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.n_2<Y> toTransform) {
        return (ImageRequestOptions) super.z0(resourceClass, toTransform);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions A0(int overrideSize) {
        return (ImageRequestOptions) super.A0(overrideSize);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions B0(int width, int height) {
        return (ImageRequestOptions) super.B0(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions C0(@DrawableRes int resourceId) {
        return (ImageRequestOptions) super.C0(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions D0(@Nullable Drawable drawable) {
        return (ImageRequestOptions) super.D0(drawable);
    }

    /**
     * Options of any type parameter are accepted and merged, and the result is returned as this
     * class.
     */
    @CheckResult
    @NonNull
    @Override
    public ImageRequestOptions a(@NonNull com.bumptech.glide.request.a_2<?> requestOptions) {
        return (ImageRequestOptions) super.a(requestOptions);
    }

    /**
     * The cached factories above store the object this returns.
     */
    @NonNull
    @Override
    public ImageRequestOptions b() {
        return (ImageRequestOptions) super.b();
    }

}

package com.drasatro.plw.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import b.e0_2;
import b.j_2;
import b.n0_2;
import b.p0_2;
import b.u_2;
import b.v_2;

/**
 * 常用的Options
 */
public final class ImageRequestOptions extends com.bumptech.glide.request.h_2 implements Cloneable{
    /**
     * Each factory that has no cached field starts from a new instance, so settings made on its
     * result never reach another caller's options.
     */
    @j_2
    @n0_2
    public static ImageRequestOptions withTransform(@n0_2 com.bumptech.glide.load.n_2<Bitmap> transformation) {
        // P0 is overridden in this class with a narrowed return type, so the chained call already
        // yields ImageRequestOptions and needs no cast; the same holds for every factory here that
        // chains onto a new instance.
        return new ImageRequestOptions().P0(transformation);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions withTransition(@n0_2 com.bumptech.glide.i_2 transitionOptions) {
        return new ImageRequestOptions().E0(transitionOptions);
    }

    @j_2
    @n0_2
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

    @j_2
    @n0_2
    public static ImageRequestOptions dontAnimate() {
        // Same sharing rule as centerCrop: one instance per field, built on first use and returned
        // to every caller after that.
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new ImageRequestOptions().k().b();
        }
        return dontAnimateOptions;
    }

    @j_2
    @n0_2
    public static ImageRequestOptions withSignature(@n0_2 com.bumptech.glide.load.g_2 key) {
        return new ImageRequestOptions().K0(key);
    }

    @j_2
    @n0_2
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
    @j_2
    @n0_2
    public static ImageRequestOptions withAlpha(
            @v_2(from = 0.0, to = 1.0) float alpha) {
        return new ImageRequestOptions().L0(alpha);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions withFlag(boolean flag) {
        return new ImageRequestOptions().M0(flag);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions withResourceClass(@n0_2 Class<?> resourceClass) {
        return new ImageRequestOptions().q(resourceClass);
    }

    /**
     * Declared lower bound is 0 with no upper bound, so negative values fall outside the range.
     */
    @j_2
    @n0_2
    public static ImageRequestOptions withIntValue(@e0_2(from = 0) int value) {
        return new ImageRequestOptions().O0(value);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions diskCacheStrategy(@n0_2 com.bumptech.glide.load.engine.j_2 strategy) {
        return new ImageRequestOptions().s(strategy);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions downsample(@n0_2 com.bumptech.glide.load.resource.bitmap.q_2 strategy) {
        return new ImageRequestOptions().x(strategy);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions encodeFormat(@n0_2 Bitmap.CompressFormat format) {
        return new ImageRequestOptions().y(format);
    }

    /**
     * Declared range is 0 to 100 inclusive, so 100 is allowed and 101 is not.
     */
    @j_2
    @n0_2
    public static ImageRequestOptions encodeQuality(@e0_2(from = 0, to = 100) int quality) {
        return new ImageRequestOptions().z(quality);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions placeholderResource(@u_2 int resourceId) {
        return new ImageRequestOptions().A(resourceId);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions placeholderDrawable(@p0_2 Drawable drawable) {
        return new ImageRequestOptions().C(drawable);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions circleCrop() {
        // This is the shared instance again, like the other lazily built fields; callers get the
        // same object every time.
        if (circleCropOptions == null) {
            circleCropOptions = new ImageRequestOptions().G().b();
        }
        return circleCropOptions;
    }


    @j_2
    @n0_2
    public static ImageRequestOptions decodeFormat(@n0_2 com.bumptech.glide.load.b_2 format) {
        return new ImageRequestOptions().H(format);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions frameTime(@e0_2(from = 0) long frameTime) {
        return new ImageRequestOptions().I(frameTime);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions fitCenter() {
        if (fitCenterOptions == null) {
            fitCenterOptions = new ImageRequestOptions().v().b();
        }
        return fitCenterOptions;
    }

    @j_2
    @n0_2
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
    @j_2
    @n0_2
    public static <T> ImageRequestOptions withOption(@n0_2 com.bumptech.glide.load.i_2<T> option, @n0_2 T value) {
        return new ImageRequestOptions().J0(option, value);
    }

    /**
     * A single size is forwarded to A0, while overrideSize passes width and height separately to
     * B0.
     */
    @j_2
    @n0_2
    public static ImageRequestOptions overrideSquare(int size) {
        return new ImageRequestOptions().A0(size);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions overrideSize(int width, int height) {
        return new ImageRequestOptions().B0(width, height);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions errorResource(@u_2 int resourceId) {
        return new ImageRequestOptions().C0(resourceId);
    }

    @j_2
    @n0_2
    public static ImageRequestOptions errorDrawable(@p0_2 Drawable drawable) {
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
    @j_2
    @n0_2
    @Override
    public ImageRequestOptions E0(@n0_2 com.bumptech.glide.i_2 transitionOptions) {
        return (ImageRequestOptions) super.E0(transitionOptions);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions c() {
        return (ImageRequestOptions) super.c();
    }

    @j_2
    @Override
    @n0_2
    public <Y> ImageRequestOptions J0(@n0_2 com.bumptech.glide.load.i_2<Y> option, @n0_2 Y value) {
        return (ImageRequestOptions) super.J0(option, value);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions k() {
        return (ImageRequestOptions) super.k();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions K0(@n0_2 com.bumptech.glide.load.g_2 signature) {
        return (ImageRequestOptions) super.K0(signature);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions n() {
        return (ImageRequestOptions) super.n();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions L0(@v_2(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (ImageRequestOptions) super.L0(sizeMultiplier);
    }

    /**
     * The cast requires super.clone() to produce an instance of this class.
     */
    @Override
    @j_2
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions M0(boolean flag) {
        return (ImageRequestOptions) super.M0(flag);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions q(@n0_2 Class<?> resourceClass) {
        return (ImageRequestOptions) super.q(resourceClass);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions N0(@p0_2 Resources.Theme theme) {
        return (ImageRequestOptions) super.N0(theme);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions r() {
        return (ImageRequestOptions) super.r();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions O0(@e0_2(from = 0) int value) {
        return (ImageRequestOptions) super.O0(value);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions s(@n0_2 com.bumptech.glide.load.engine.j_2 strategy) {
        return (ImageRequestOptions) super.s(strategy);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions P0(@n0_2 com.bumptech.glide.load.n_2<Bitmap> transformation) {
        return (ImageRequestOptions) super.P0(transformation);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions v() {
        return (ImageRequestOptions) super.v();
    }

    @j_2
    @n0_2
    @Override
    public <Y> ImageRequestOptions S0(@n0_2 Class<Y> resourceClass, @n0_2 com.bumptech.glide.load.n_2<Y> transformation) {
        return (ImageRequestOptions) super.S0(resourceClass, transformation);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions w() {
        return (ImageRequestOptions) super.w();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions x(@n0_2 com.bumptech.glide.load.resource.bitmap.q_2 strategy) {
        return (ImageRequestOptions) super.x(strategy);
    }

    @SafeVarargs
    @j_2
    @n0_2
    @Override
    public final ImageRequestOptions U0(@n0_2 com.bumptech.glide.load.n_2<Bitmap>... transformations) {
        return (ImageRequestOptions) super.U0(transformations);
    }

    @SafeVarargs
    @Deprecated
    @j_2
    @n0_2
    @Override
    public final ImageRequestOptions V0(@n0_2 com.bumptech.glide.load.n_2<Bitmap>... transformations) {
        return (ImageRequestOptions) super.V0(transformations);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions y(@n0_2 Bitmap.CompressFormat format) {
        return (ImageRequestOptions) super.y(format);
    }

    @j_2
    @n0_2 @Override
    public ImageRequestOptions W0(boolean flag) {
        return (ImageRequestOptions) super.W0(flag);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions z(@e0_2(from = 0, to = 100) int quality) {
        return (ImageRequestOptions) super.z(quality);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions X0(boolean flag) {
        return (ImageRequestOptions) super.X0(flag);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions A(@u_2 int resourceId) {
        return (ImageRequestOptions) super.A(resourceId);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions C(@p0_2 Drawable drawable) {
        return (ImageRequestOptions) super.C(drawable);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions D(@u_2 int resourceId) {
        return (ImageRequestOptions) super.D(resourceId);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions F(@p0_2 Drawable drawable) {
        return (ImageRequestOptions) super.F(drawable);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions G() {
        return (ImageRequestOptions) super.G();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions H(@n0_2 com.bumptech.glide.load.b_2 format) {
        return (ImageRequestOptions) super.H(format);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions I(@e0_2(from = 0) long frameTimeMicros) {
        return (ImageRequestOptions) super.I(frameTimeMicros);
    }

    @n0_2
    @Override
    public ImageRequestOptions q0() {
        return (ImageRequestOptions) super.q0();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions r0(boolean isLocked) {
        return (ImageRequestOptions) super.r0(isLocked);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions s0() {
        return (ImageRequestOptions) super.s0();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions t0() {
        return (ImageRequestOptions) super.t0();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions u0() {
        return (ImageRequestOptions) super.u0();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions v0() {
        return (ImageRequestOptions) super.v0();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions x0(@n0_2 com.bumptech.glide.load.n_2<Bitmap> toTransform) {
        return (ImageRequestOptions) super.x0(toTransform);
    }

    @j_2
    @n0_2
    @Override
    public <Y> ImageRequestOptions z0(@n0_2 Class<Y> resourceClass, @n0_2 com.bumptech.glide.load.n_2<Y> toTransform) {
        return (ImageRequestOptions) super.z0(resourceClass, toTransform);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions A0(int overrideSize) {
        return (ImageRequestOptions) super.A0(overrideSize);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions B0(int width, int height) {
        return (ImageRequestOptions) super.B0(width, height);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions C0(@u_2 int resourceId) {
        return (ImageRequestOptions) super.C0(resourceId);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestOptions D0(@p0_2 Drawable drawable) {
        return (ImageRequestOptions) super.D0(drawable);
    }

    /**
     * Options of any type parameter are accepted and merged, and the result is returned as this
     * class.
     */
    @j_2
    @n0_2
    @Override
    public ImageRequestOptions a(@n0_2 com.bumptech.glide.request.a_2<?> requestOptions) {
        return (ImageRequestOptions) super.a(requestOptions);
    }

    /**
     * The cached factories above store the object this returns.
     */
    @n0_2
    @Override
    public ImageRequestOptions b() {
        return (ImageRequestOptions) super.b();
    }

}

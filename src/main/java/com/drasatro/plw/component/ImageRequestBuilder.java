package com.drasatro.plw.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.IntRange;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;

import java.io.File;
import java.net.URL;

/**
 * Glide 请求生成器
 */

public class ImageRequestBuilder<TranscodeType> extends com.bumptech.glide.k_2<TranscodeType> implements Cloneable{
    /**
     * Package-private, so only classes in this package can create builders; this form copies state
     * from another builder while switching the result type.
     */
    ImageRequestBuilder(@NonNull Class<TranscodeType> transcodeClass,
                         @NonNull com.bumptech.glide.k_2<?> other) {
        super(transcodeClass, other);
    }
    /**
     * This form builds a new builder from the glide instance, the request manager, the result
     * class and a context.
     */
    ImageRequestBuilder(@NonNull com.bumptech.glide.c_2 glide, @NonNull com.bumptech.glide.l_2 requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override below calls the superclass and casts the result. At run time the cast checks
     * only the raw class, because TranscodeType is erased, so a wrong type argument would surface
     * later where the value is used rather than here.
     */
    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> C0(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.C0(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> D0(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.D0(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> E0(@NonNull com.bumptech.glide.i_2 transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.E0(transitionOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> ImageRequestBuilder<TranscodeType> J0(@NonNull com.bumptech.glide.load.i_2<Y> option, @NonNull Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.J0(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> K0(@NonNull com.bumptech.glide.load.g_2 signature) {
        return (ImageRequestBuilder<TranscodeType>) super.K0(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> L0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.L0(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> M0(boolean useUnlimitedSourceGeneratorsPool) {
        return (ImageRequestBuilder<TranscodeType>) super.M0(useUnlimitedSourceGeneratorsPool);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> N0(@Nullable Resources.Theme theme) {
        return (ImageRequestBuilder<TranscodeType>) super.N0(theme);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> G1(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.G1(sizeMultiplier);
    }

    /**
     * The thumbnail request must have the same TranscodeType as this builder.
     */
    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> H1(@Nullable com.bumptech.glide.k_2<TranscodeType> thumbRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.H1(thumbRequest);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> Y0(@Nullable com.bumptech.glide.request.g_2<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.Y0(requestListener);
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final ImageRequestBuilder<TranscodeType> I1(@Nullable com.bumptech.glide.k_2<TranscodeType>... requests) {
        return (ImageRequestBuilder<TranscodeType>) super.I1(requests);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> a(@NonNull com.bumptech.glide.request.a_2<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> O0(@IntRange(from = 0) int value) {
        return (ImageRequestBuilder<TranscodeType>) super.O0(value);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> c() {
        return (ImageRequestBuilder<TranscodeType>) super.c();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> P0(@NonNull com.bumptech.glide.load.n_2<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.P0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> k() {
        return (ImageRequestBuilder<TranscodeType>) super.k();
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> ImageRequestBuilder<TranscodeType> S0(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.n_2<Y> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.S0(resourceClass, transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> n() {
        return (ImageRequestBuilder<TranscodeType>) super.n();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> U0(@NonNull com.bumptech.glide.load.n_2<Bitmap>... transformations) {
        return (ImageRequestBuilder<TranscodeType>) super.U0(transformations);
    }

    @Override
    @CheckResult
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Deprecated
    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> V0(@NonNull com.bumptech.glide.load.n_2<Bitmap>... transformations) {
        return (ImageRequestBuilder<TranscodeType>) super.V0(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> q(@NonNull Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.q(resourceClass);
    }

    /**
     * Because of ? super TranscodeType, options written for TranscodeType or for any of its
     * supertypes are accepted.
     */
    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> J1(@NonNull com.bumptech.glide.m_2<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.J1(transitionOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> r() {
        return (ImageRequestBuilder<TranscodeType>) super.r();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> W0(boolean isRequiredToTransform) {
        return (ImageRequestBuilder<TranscodeType>) super.W0(isRequiredToTransform);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> s(@NonNull com.bumptech.glide.load.engine.j_2 diskCacheStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.s(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> X0(boolean isRequiredToProvideContext) {
        return (ImageRequestBuilder<TranscodeType>) super.X0(isRequiredToProvideContext);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> v() {
        return (ImageRequestBuilder<TranscodeType>) super.v();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> w() {
        return (ImageRequestBuilder<TranscodeType>) super.w();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> x(@NonNull com.bumptech.glide.load.resource.bitmap.q_2 strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.x(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> y(@NonNull Bitmap.CompressFormat format) {
        return (ImageRequestBuilder<TranscodeType>) super.y(format);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> z(@IntRange(from = 0, to = 100) int value) {
        return (ImageRequestBuilder<TranscodeType>) super.z(value);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> A(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.A(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> C(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.C(drawable);
    }

    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> g1(@Nullable com.bumptech.glide.k_2<TranscodeType> thumbRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.g1(thumbRequest);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> D(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.D(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> F(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.F(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> G() {
        return (ImageRequestBuilder<TranscodeType>) super.G();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> H(@NonNull com.bumptech.glide.load.b_2 decodeFormat) {
        return (ImageRequestBuilder<TranscodeType>) super.H(decodeFormat);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> I(@IntRange(from = 0) long frameTimeMicros) {
        return (ImageRequestBuilder<TranscodeType>) super.I(frameTimeMicros);
    }

    /**
     * The result type is always File, whatever TranscodeType this builder has.
     */
    @CheckResult
    @NonNull
    @Override
    protected ImageRequestBuilder<File> h1() {
        // The new builder copies its state from this one before the shared p1 options are applied.
        // The call to a() resolves to the override in this class, which already returns
        // ImageRequestBuilder<File>, so no cast is needed.
        return new ImageRequestBuilder<>(File.class, this).a(com.bumptech.glide.k_2.p1);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> q1(@Nullable com.bumptech.glide.request.g_2<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.q1(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> j(@Nullable Bitmap model) {
        return (ImageRequestBuilder<TranscodeType>) super.j(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> i(@Nullable Drawable model) {
        return (ImageRequestBuilder<TranscodeType>) super.i(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> f(@Nullable Uri model) {
        return (ImageRequestBuilder<TranscodeType>) super.f(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> h(@Nullable File model) {
        return (ImageRequestBuilder<TranscodeType>) super.h(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> o(@Nullable @RawRes @DrawableRes Integer model) {
        return (ImageRequestBuilder<TranscodeType>) super.o(model);
    }

    /**
     * Any Object is accepted, so the model type gets no compile-time check here, unlike the typed
     * methods for Bitmap, Drawable, Uri, File, Integer, String, URL and byte[].
     */
    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> m(@Nullable Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.m(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> t(@Nullable String model) {
        return (ImageRequestBuilder<TranscodeType>) super.t(model);
    }

    @CheckResult
    @Deprecated
    @Override
    public ImageRequestBuilder<TranscodeType> e(@Nullable URL model) {
        return (ImageRequestBuilder<TranscodeType>) super.e(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> g(@Nullable byte[] model) {
        return (ImageRequestBuilder<TranscodeType>) super.g(model);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> r0(boolean isLocked) {
        return (ImageRequestBuilder<TranscodeType>) super.r0(isLocked);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> s0() {
        return (ImageRequestBuilder<TranscodeType>) super.s0();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> t0() {
        return (ImageRequestBuilder<TranscodeType>) super.t0();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> u0() {
        return (ImageRequestBuilder<TranscodeType>) super.u0();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> v0() {
        return (ImageRequestBuilder<TranscodeType>) super.v0();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> x0(@NonNull com.bumptech.glide.load.n_2<Bitmap> toTransform) {
        return (ImageRequestBuilder<TranscodeType>) super.x0(toTransform);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> ImageRequestBuilder<TranscodeType> z0(@NonNull Class<Y> resourceClass, @NonNull com.bumptech.glide.load.n_2<Y> toTransform) {
        return (ImageRequestBuilder<TranscodeType>) super.z0(resourceClass, toTransform);
    }

    /**
     * A single size is forwarded to A0, while B0 below takes width and height separately.
     */
    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> A0(int overrideSize) {
        return (ImageRequestBuilder<TranscodeType>) super.A0(overrideSize);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> B0(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.B0(width, height);
    }

}

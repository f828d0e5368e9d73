package com.drasatro.plw.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import b.e0_2;
import b.j_2;
import b.n0_2;
import b.p0_2;
import b.t0_2;
import b.u_2;
import b.v_2;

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
    ImageRequestBuilder(@n0_2 Class<TranscodeType> transcodeClass,
                         @n0_2 com.bumptech.glide.k_2<?> other) {
        super(transcodeClass, other);
    }
    /**
     * This form builds a new builder from the glide instance, the request manager, the result
     * class and a context.
     */
    ImageRequestBuilder(@n0_2 com.bumptech.glide.c_2 glide, @n0_2 com.bumptech.glide.l_2 requestManager,
                 @n0_2 Class<TranscodeType> transcodeClass, @n0_2 Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Each override below calls the superclass and casts the result. At run time the cast checks
     * only the raw class, because TranscodeType is erased, so a wrong type argument would surface
     * later where the value is used rather than here.
     */
    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> C0(@u_2 int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.C0(resourceId);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> D0(@p0_2 Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.D0(drawable);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> E0(@n0_2 com.bumptech.glide.i_2 transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.E0(transitionOptions);
    }

    @j_2
    @n0_2
    @Override
    public <Y> ImageRequestBuilder<TranscodeType> J0(@n0_2 com.bumptech.glide.load.i_2<Y> option, @n0_2 Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.J0(option, value);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> K0(@n0_2 com.bumptech.glide.load.g_2 signature) {
        return (ImageRequestBuilder<TranscodeType>) super.K0(signature);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> L0(@v_2(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.L0(sizeMultiplier);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> M0(boolean useUnlimitedSourceGeneratorsPool) {
        return (ImageRequestBuilder<TranscodeType>) super.M0(useUnlimitedSourceGeneratorsPool);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> N0(@p0_2 Resources.Theme theme) {
        return (ImageRequestBuilder<TranscodeType>) super.N0(theme);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> G1(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.G1(sizeMultiplier);
    }

    /**
     * The thumbnail request must have the same TranscodeType as this builder.
     */
    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> H1(@p0_2 com.bumptech.glide.k_2<TranscodeType> thumbRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.H1(thumbRequest);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> Y0(@p0_2 com.bumptech.glide.request.g_2<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.Y0(requestListener);
    }

    @SafeVarargs
    @j_2
    @n0_2
    @Override
    public final ImageRequestBuilder<TranscodeType> I1(@p0_2 com.bumptech.glide.k_2<TranscodeType>... requests) {
        return (ImageRequestBuilder<TranscodeType>) super.I1(requests);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> a(@n0_2 com.bumptech.glide.request.a_2<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> O0(@e0_2(from = 0) int value) {
        return (ImageRequestBuilder<TranscodeType>) super.O0(value);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> c() {
        return (ImageRequestBuilder<TranscodeType>) super.c();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> P0(@n0_2 com.bumptech.glide.load.n_2<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.P0(transformation);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> k() {
        return (ImageRequestBuilder<TranscodeType>) super.k();
    }

    @j_2
    @n0_2
    @Override
    public <Y> ImageRequestBuilder<TranscodeType> S0(@n0_2 Class<Y> resourceClass, @n0_2 com.bumptech.glide.load.n_2<Y> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.S0(resourceClass, transformation);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> n() {
        return (ImageRequestBuilder<TranscodeType>) super.n();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> U0(@n0_2 com.bumptech.glide.load.n_2<Bitmap>... transformations) {
        return (ImageRequestBuilder<TranscodeType>) super.U0(transformations);
    }

    @Override
    @j_2
    public ImageRequestBuilder<TranscodeType> clone() {
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Deprecated
    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> V0(@n0_2 com.bumptech.glide.load.n_2<Bitmap>... transformations) {
        return (ImageRequestBuilder<TranscodeType>) super.V0(transformations);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> q(@n0_2 Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.q(resourceClass);
    }

    /**
     * Because of ? super TranscodeType, options written for TranscodeType or for any of its
     * supertypes are accepted.
     */
    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> J1(@n0_2 com.bumptech.glide.m_2<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.J1(transitionOptions);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> r() {
        return (ImageRequestBuilder<TranscodeType>) super.r();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> W0(boolean isRequiredToTransform) {
        return (ImageRequestBuilder<TranscodeType>) super.W0(isRequiredToTransform);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> s(@n0_2 com.bumptech.glide.load.engine.j_2 diskCacheStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.s(diskCacheStrategy);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> X0(boolean isRequiredToProvideContext) {
        return (ImageRequestBuilder<TranscodeType>) super.X0(isRequiredToProvideContext);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> v() {
        return (ImageRequestBuilder<TranscodeType>) super.v();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> w() {
        return (ImageRequestBuilder<TranscodeType>) super.w();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> x(@n0_2 com.bumptech.glide.load.resource.bitmap.q_2 strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.x(strategy);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> y(@n0_2 Bitmap.CompressFormat format) {
        return (ImageRequestBuilder<TranscodeType>) super.y(format);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> z(@e0_2(from = 0, to = 100) int value) {
        return (ImageRequestBuilder<TranscodeType>) super.z(value);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> A(@u_2 int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.A(resourceId);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> C(@p0_2 Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.C(drawable);
    }

    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> g1(@p0_2 com.bumptech.glide.k_2<TranscodeType> thumbRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.g1(thumbRequest);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> D(@u_2 int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.D(resourceId);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> F(@p0_2 Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.F(drawable);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> G() {
        return (ImageRequestBuilder<TranscodeType>) super.G();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> H(@n0_2 com.bumptech.glide.load.b_2 decodeFormat) {
        return (ImageRequestBuilder<TranscodeType>) super.H(decodeFormat);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> I(@e0_2(from = 0) long frameTimeMicros) {
        return (ImageRequestBuilder<TranscodeType>) super.I(frameTimeMicros);
    }

    /**
     * The result type is always File, whatever TranscodeType this builder has.
     */
    @j_2
    @n0_2
    @Override
    protected ImageRequestBuilder<File> h1() {
        // The new builder copies its state from this one before the shared p1 options are applied.
        // The call to a() resolves to the override in this class, which already returns
        // ImageRequestBuilder<File>, so no cast is needed.
        return new ImageRequestBuilder<>(File.class, this).a(com.bumptech.glide.k_2.p1);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> q1(@p0_2 com.bumptech.glide.request.g_2<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.q1(requestListener);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> j(@p0_2 Bitmap model) {
        return (ImageRequestBuilder<TranscodeType>) super.j(model);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> i(@p0_2 Drawable model) {
        return (ImageRequestBuilder<TranscodeType>) super.i(model);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> f(@p0_2 Uri model) {
        return (ImageRequestBuilder<TranscodeType>) super.f(model);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> h(@p0_2 File model) {
        return (ImageRequestBuilder<TranscodeType>) super.h(model);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> o(@p0_2 @t0_2 @u_2 Integer model) {
        return (ImageRequestBuilder<TranscodeType>) super.o(model);
    }

    /**
     * Any Object is accepted, so the model type gets no compile-time check here, unlike the typed
     * methods for Bitmap, Drawable, Uri, File, Integer, String, URL and byte[].
     */
    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> m(@p0_2 Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.m(model);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> t(@p0_2 String model) {
        return (ImageRequestBuilder<TranscodeType>) super.t(model);
    }

    @j_2
    @Deprecated
    @Override
    public ImageRequestBuilder<TranscodeType> e(@p0_2 URL model) {
        return (ImageRequestBuilder<TranscodeType>) super.e(model);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> g(@p0_2 byte[] model) {
        return (ImageRequestBuilder<TranscodeType>) super.g(model);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> r0(boolean isLocked) {
        return (ImageRequestBuilder<TranscodeType>) super.r0(isLocked);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> s0() {
        return (ImageRequestBuilder<TranscodeType>) super.s0();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> t0() {
        return (ImageRequestBuilder<TranscodeType>) super.t0();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> u0() {
        return (ImageRequestBuilder<TranscodeType>) super.u0();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> v0() {
        return (ImageRequestBuilder<TranscodeType>) super.v0();
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> x0(@n0_2 com.bumptech.glide.load.n_2<Bitmap> toTransform) {
        return (ImageRequestBuilder<TranscodeType>) super.x0(toTransform);
    }

    @j_2
    @n0_2
    @Override
    public <Y> ImageRequestBuilder<TranscodeType> z0(@n0_2 Class<Y> resourceClass, @n0_2 com.bumptech.glide.load.n_2<Y> toTransform) {
        return (ImageRequestBuilder<TranscodeType>) super.z0(resourceClass, toTransform);
    }

    /**
     * A single size is forwarded to A0, while B0 below takes width and height separately.
     */
    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> A0(int overrideSize) {
        return (ImageRequestBuilder<TranscodeType>) super.A0(overrideSize);
    }

    @j_2
    @n0_2
    @Override
    public ImageRequestBuilder<TranscodeType> B0(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.B0(width, height);
    }

}

/*
 * Gathers public static methods whose bodies are all empty, so every call returns at once without
 * reading its arguments, touching the Context or keeping any state. Parameter lists range from a
 * lone Context to a Context with up to eight strings. Some also take an int or a boolean, one
 * takes a Throwable, and a few take two strings and no Context. Since nothing is stored, the
 * methods can be called from any thread, in any order and any number of times. Null arguments
 * cause no exception inside them.
 */
package com.drasatro.plw.biz;

import android.content.Context;

/**
 * 空实现的钩子，所有方法均不执行任何操作
 */
public class NoOpHooks {

    /**
     * Takes only a Context and returns immediately. The Context is not retained, so passing a
     * short-lived Activity leaves no reference behind.
     */
    public static void stubHook001(Context ctx) {
    }

    public static void stubHook002(Context ctx) {
    }

    /**
     * The label is accepted and dropped; an empty or null label behaves the same as any other.
     */
    public static void stubHook003(Context ctx, String label) {
    }

    public static void stubHook004(Context ctx) {
    }

    /**
     * Neither string is read, so swapping them has no effect.
     */
    public static void stubHook005(Context ctx, String label, String value) {
    }

    public static void stubHook006(Context ctx, String label, String value) {
    }

    public static void stubHook007(Context ctx) {
    }

    /**
     * The int is not range-checked or used, so negative values or Integer.MAX_VALUE make no
     * difference.
     */
    public static void stubHook008(Context ctx, String label, String value, int count) {
    }

    public static void stubHook009(Context ctx, String label) {
    }

    public static void stubHook010(Context ctx) {
    }

    public static void stubHook011(Context ctx) {
    }

    /**
     * The boolean selects no branch here, so true and false give identical results.
     */
    public static void stubHook012(Context ctx, String label, String value, boolean flag) {
    }

    public static void stubHook013(Context ctx, String label) {
    }

    public static void stubHook014(Context ctx) {
    }

    public static void stubHook015(Context ctx, String label) {
    }

    public static void stubHook016(Context ctx) {
    }

    public static void stubHook017(Context ctx) {
    }

    public static void stubHook018(Context ctx, String label) {
    }

    public static void stubHook019(Context ctx, String label, String value) {
    }

    public static void stubHook020(Context ctx) {
    }

    public static void stubHook021(Context ctx) {
    }

    public static void stubHook022(Context ctx) {
    }

    public static void stubHook023(Context ctx) {
    }

    public static void stubHook024(Context ctx) {
    }

    public static void stubHook025(Context ctx) {
    }

    public static void stubHook026(Context ctx, String label) {
    }

    public static void stubHook027(Context ctx) {
    }

    public static void stubHook028(Context ctx) {
    }

    public static void stubHook029(Context ctx) {
    }

    public static void stubHook030(Context ctx) {
    }

    public static void stubHook031(Context ctx) {
    }

    public static void stubHook032(Context ctx) {
    }

    public static void stubHook033(Context ctx, String label) {
    }

    public static void stubHook034(Context ctx) {
    }

    public static void stubHook035(Context ctx, String label) {
    }

    public static void stubHook036(Context ctx, String label) {
    }

    public static void stubHook037(Context ctx) {
    }

    /**
     * One of the entries with no Context parameter, so it can be called where no Context is at
     * hand; both strings are discarded.
     */
    public static void stubHook038(String k, String v) {
    }

    public static void stubHook039(Context ctx) {
    }

    public static void stubHook040(Context ctx) {
    }

    public static void stubHook041(Context ctx) {
    }

    public static void stubHook042(Context ctx) {
    }

    public static void stubHook043(Context ctx) {
    }

    public static void stubHook044(Context ctx) {
    }

    public static void stubHook045(Context ctx) {
    }

    public static void stubHook046(Context ctx, String label) {
    }

    public static void stubHook047(Context ctx) {
    }

    public static void stubHook048(Context ctx) {
    }

    public static void stubHook049(Context ctx) {
    }

    public static void stubHook050(Context ctx) {
    }

    public static void stubHook051(Context ctx, String label, String value) {
    }

    public static void stubHook052(Context ctx) {
    }

    /**
     * The Throwable is neither rethrown, logged nor inspected, so an exception passed here goes no
     * further through this call.
     */
    public static void stubHook053(Throwable t) {
    }

    public static void stubHook054(Context ctx) {
    }

    public static void stubHook055(Context ctx) {
    }

    public static void stubHook056(Context ctx) {
    }

    public static void stubHook057(Context ctx) {
    }

    public static void stubHook058(Context ctx, String label) {
    }

    public static void stubHook059(Context ctx) {
    }

    public static void stubHook060(Context ctx, String label) {
    }

    public static void stubHook061(Context ctx) {
    }

    public static void stubHook062(Context ctx) {
    }

    public static void stubHook063(Context ctx, String label) {
    }

    /**
     * Here the int comes second and the strings after it. Nothing is read, but the compiler still
     * requires arguments in exactly this type order.
     */
    public static void stubHook064(Context ctx, String key, int count, String type, String value) {
    }

    public static void stubHook065(Context ctx) {
    }

    public static void stubHook066(Context ctx, String label, int count) {
    }

    public static void stubHook067(Context ctx) {
    }

    public static void stubHook068(Context ctx) {
    }

    public static void stubHook069(Context ctx, String label) {
    }

    public static void stubHook070(Context ctx, String label, String value, int count) {
    }

    public static void stubHook071(Context ctx) {
    }

    public static void stubHook072(Context ctx, String label, String value) {
    }

    public static void stubHook073(Context ctx) {
    }

    public static void stubHook074(Context ctx) {
    }

    /**
     * This is the widest signature, with eight strings after the Context. Java evaluates every
     * argument at the call site before the call, so any string building there still runs even
     * though the body ignores it.
     */
    public static void stubHook075(Context ctx, String label, String value, String extra, String detail, String note,
            String source, String target, String tag) {
    }

    /**
     * The int sits between two strings here, unlike stubHook070 where it comes last; calls must
     * follow this order to compile.
     */
    public static void stubHook076(Context ctx, String label, int count, String value) {
    }

    public static void stubHook077(Context ctx) {
    }

    public static void stubHook078(Context ctx) {
    }

    public static void stubHook079(Context ctx) {
    }

    public static void stubHook080(Context ctx) {
    }

    public static void stubHook081(Context ctx) {
    }

    public static void stubHook082(Context ctx) {
    }

    public static void stubHook083(Context ctx) {
    }

    public static void stubHook084(Context ctx, String label, String value) {
    }

    public static void stubHook085(Context ctx) {
    }

    public static void stubHook086(Context ctx) {
    }

    public static void stubHook087(Context ctx) {
    }

    public static void stubHook088(Context ctx) {
    }

    public static void stubHook089(Context ctx) {
    }

    public static void stubHook090(Context ctx) {
    }

    public static void stubHook091(Context ctx) {
    }

    public static void stubHook092(Context ctx) {
    }

    public static void stubHook093(Context ctx) {
    }

    public static void stubHook094(Context ctx) {
    }

    public static void stubHook095(Context ctx) {
    }

    public static void stubHook096(Context ctx) {
    }

    public static void stubHook097(Context ctx, String label) {
    }

    public static void stubHook098(Context ctx) {
    }

    public static void stubHook099(Context ctx) {
    }

    /**
     * Three strings after the Context, none checked for null or read.
     */
    public static void stubHook100(Context ctx, String label, String value, String extra) {
    }

    public static void stubHook101(Context ctx) {
    }

    public static void stubHook102(Context ctx) {
    }

    public static void stubHook103(Context ctx, String label) {
    }

    public static void stubHook104(Context ctx) {
    }

    public static void stubHook105(Context ctx) {
    }

    public static void stubHook106(Context ctx) {
    }

    public static void stubHook107(Context ctx) {
    }

    public static void stubHook108(Context ctx, String label) {
    }

    public static void stubHook109(Context ctx) {
    }

    public static void stubHook110(Context ctx) {
    }

    public static void stubHook111(Context ctx, String label) {
    }

    public static void stubHook112(Context ctx) {
    }

    public static void stubHook113(Context ctx) {
    }

    public static void stubHook114(Context ctx) {
    }

    public static void stubHook115(Context ctx) {
    }

    public static void stubHook116(Context ctx) {
    }

    public static void stubHook117(Context ctx) {
    }

    public static void stubHook118(Context ctx, String label) {
    }

    public static void stubHook119(Context ctx) {
    }

    public static void stubHook120(Context ctx) {
    }

    public static void stubHook121(Context ctx) {
    }

    public static void stubHook122(Context ctx) {
    }

    public static void stubHook123(Context ctx) {
    }

    public static void stubHook124(Context ctx) {
    }

    public static void stubHook125(Context ctx) {
    }

    /**
     * stubHook126 and stubHook129 take the same parameter list, so a call to one can be pointed at
     * the other with no compile change and no change in behavior.
     */
    public static void stubHook126(Context ctx, String label, String value, String extra, String detail, String note) {
    }

    public static void stubHook127(Context ctx) {
    }

    public static void stubHook128(Context ctx) {
    }

    public static void stubHook129(Context ctx, String label, String value, String extra, String detail, String note) {
    }

    public static void stubHook130(Context ctx) {
    }

    /**
     * The only parameter besides the Context is an int, which is ignored; zero and negative values
     * are accepted.
     */
    public static void stubHook131(Context ctx, int count) {
    }

    public static void stubHook132(Context ctx) {
    }

    public static void stubHook133(Context ctx) {
    }

    public static void stubHook134(Context ctx) {
    }

    public static void stubHook135(Context ctx) {
    }

    public static void stubHook136(Context ctx) {
    }

    public static void stubHook137(Context ctx, String label) {
    }

    public static void stubHook138(Context ctx) {
    }

    public static void stubHook139(Context ctx) {
    }

    public static void stubHook140(Context ctx) {
    }

    public static void stubHook141(Context ctx) {
    }

    public static void stubHook142(Context ctx) {
    }

    public static void stubHook143(Context ctx) {
    }

    public static void stubHook144(Context ctx) {
    }

    public static void stubHook145(Context ctx) {
    }

    public static void stubHook146(Context ctx) {
    }

    public static void stubHook147(Context ctx) {
    }

    /**
     * Same parameter list as stubHook038 and, further down, onLoginSuccess and onUserLogin; all
     * four take no Context and have empty bodies.
     */
    public static void stubHook148(String k, String v) {
    }

    public static void stubHook149(Context ctx, String label) {
    }

    public static void stubHook150(Context ctx) {
    }

    public static void stubHook151(Context ctx) {
    }

    public static void stubHook152(Context ctx) {
    }

    public static void stubHook153(Context ctx) {
    }

    public static void stubHook154(Context ctx) {
    }

    public static void stubHook155(Context ctx, String label) {
    }

    public static void stubHook156(Context ctx, String label) {
    }

    public static void stubHook157(Context ctx) {
    }

    public static void stubHook158(Context ctx, String label) {
    }

    /**
     * The class extends nothing, so these static methods override no framework callback despite
     * names such as onCreate or init. They take effect only as direct calls, and even then do
     * nothing.
     */
    public static void onCreate(Context ctx) {
    }

    public static void handleHeaderClick(Context ctx) {
    }

    /**
     * The two strings are dropped, and nothing about them is stored by this body.
     */
    public static void onLoginSuccess(String k, String v) {
    }

    public static void onUserLogin(String k, String v) {
    }

    public static void onOpenShouyi(Context ctx) {
    }

    public static void afterSubmitSucceeded(Context ctx) {
    }

    public static void beforeOpenWebPage(Context ctx) {
    }

    /**
     * init has an empty body, so no method here depends on it being called first, and calls can
     * come in any order.
     */
    public static void init(Context ctx) {
    }

    public static void initActivity(Context ctx) {
    }

    public static void logPostType(Context ctx, String label) {
    }

    public static void onActivityCreate(Context ctx) {
    }

    public static void onActivityCreated(Context ctx) {
    }

    public static void onAssetEvent(Context ctx) {
    }

    public static void onBang10Click(Context ctx) {
    }

    public static void onBang20Click(Context ctx) {
    }

    public static void onBang30Click(Context ctx) {
    }

    public static void onBangSwitch(Context ctx, String label) {
    }

    /**
     * The label and int are ignored; only the String-then-int order matters for a call to compile.
     */
    public static void onBangTypeClick(Context ctx, String label, int count) {
    }

    public static void onCaiyouquanTabSelected(Context ctx) {
    }

    public static void onChannelEvent(Context ctx, String label) {
    }

    public static void onContentViewSet(Context ctx) {
    }

    public static void onDashangAmountSelectCreate(Context ctx) {
    }

    public static void onDashangCreate(Context ctx, String label) {
    }

    public static void onDashiDetailOpened(Context ctx, String label) {
    }

    public static void onDetailCreate(Context ctx) {
    }

    /**
     * Three strings after the Context, none of them checked for null or emptiness.
     */
    public static void onFilterSearch(Context ctx, String label, String value, String extra) {
    }

    public static void onFollowAction(Context ctx, String label) {
    }

    public static void onGroupItemClick(Context ctx, String label, String value) {
    }

    public static void onHeadViewClick(Context ctx) {
    }

    public static void onHomeTabSelected(Context ctx) {
    }

    public static void onLianhongClick(Context ctx) {
    }

    public static void onLoadCount(Context ctx, String label) {
    }

    public static void onMingrenTabSelected(Context ctx) {
    }

    public static void onMoreDashiClicked(Context ctx, String label) {
    }

    public static void onOpenContactWays(Context ctx) {
    }

    public static void onOpenDetail(Context ctx) {
    }

    public static void onOpenEggChangeDetail(Context ctx) {
    }

    public static void onOpenVipClick(Context ctx) {
    }

    /**
     * Same Context-plus-two-strings shape as onVipSource below; both return without reading their
     * arguments.
     */
    public static void onOpenVipFrom(Context ctx, String label, String value) {
    }

    public static void onOpenVipStart(Context ctx) {
    }

    public static void onPageCreated(Context ctx) {
    }

    public static void onPanelShown(Context ctx) {
    }

    public static void onPaySuccess(Context ctx) {
    }

    public static void onPostClicked(Context ctx, String label) {
    }

    public static void onPostEvent(Context ctx, String label) {
    }

    public static void onRegisterCreate(Context ctx) {
    }

    public static void onRegisterPageCreate(Context ctx) {
    }

    public static void onRegisterSmsVerified(Context ctx) {
    }

    public static void onResultPageCreated(Context ctx) {
    }

    public static void onSelectPageCreated(Context ctx) {
    }

    /**
     * Takes the same Context and five strings as stubHook126 and onYunguiFound, and like them
     * ignores all of them.
     */
    public static void onShaguiFound(Context ctx, String label, String value, String extra, String detail, String note) {
    }

    public static void onShowTitle(Context ctx, String label) {
    }

    public static void onSmsCodeSent(Context ctx) {
    }

    /**
     * The int comes last after two strings, the same shape as stubHook008 and stubHook070.
     */
    public static void onSortChoiceClick(Context ctx, String label, String value, int count) {
    }

    public static void onSubTagClick(Context ctx, String label, String value) {
    }

    public static void onSubTagSelected(Context ctx, String label, String value) {
    }

    public static void onSubmitFailed(Context ctx) {
    }

    public static void onSubmitSucceeded(Context ctx) {
    }

    public static void onTimeClick(Context ctx) {
    }

    public static void onVipClick(Context ctx) {
    }

    public static void onVipEntry(Context ctx) {
    }

    public static void onVipOpen(Context ctx) {
    }

    public static void onVipSource(Context ctx, String label, String value) {
    }

    public static void onVipTipShown(Context ctx) {
    }

    public static void onVipTipsShown(Context ctx) {
    }

    public static void onWoTabSelected(Context ctx) {
    }

    public static void onXinjinClick(Context ctx) {
    }

    public static void onYunguiDetailCreate(Context ctx) {
    }

    public static void onYunguiFound(Context ctx, String label, String value, String extra, String detail, String note) {
    }

    public static void onYunguiSpecialVipTip(Context ctx) {
    }

    public static void onZhanjiTypeClicked(Context ctx, String label) {
    }

    public static void onZhanjiTypeShown(Context ctx, String label, String value) {
    }

    public static void onZixuanguiOpened(Context ctx) {
    }

    /**
     * Eight strings after the Context, like stubHook075. The values are ignored, yet any
     * expressions that build them still run at the call site.
     */
    public static void onZixuanguiSearch(Context ctx, String label, String value, String extra, String detail, String note, String ratio, String numbers, String digits) {
    }

    public static void register(Context ctx) {
    }

    public static void trackChangtiao(Context ctx) {
    }

    public static void trackChangtiaoTJ(Context ctx) {
    }

    public static void trackDream(Context ctx) {
    }

    /**
     * trackEvent is overloaded, and Java picks the one-string or two-string form by argument count
     * at compile time. Both bodies are empty, so the choice changes nothing at run time.
     */
    public static void trackEvent(Context ctx, String label) {
    }

    /**
     * A call such as trackEvent(ctx, "a", null) resolves here because only this overload takes
     * three arguments.
     */
    public static void trackEvent(Context ctx, String label, String value) {
    }

    public static void trackGlwSelect(Context ctx) {
    }

    /**
     * Same Context-plus-two-strings shape as onGroupItemClick; neither body uses its strings.
     */
    public static void trackGroup(Context ctx, String label, String value) {
    }

    public static void trackHuagui(Context ctx) {
    }

    public static void trackKongbaiChangtiao(Context ctx) {
    }

    public static void trackLivePlay(Context ctx) {
    }

    public static void trackMingrenbang(Context ctx) {
    }

    /**
     * The label is not read, so a page name passed here is not kept anywhere.
     */
    public static void trackPage(Context ctx, String label) {
    }

    public static void trackQxcInfo(Context ctx) {
    }

    public static void trackSearchCircle(Context ctx) {
    }

    public static void trackSharedLocal(Context ctx) {
    }

    public static void trackSuoshuiList(Context ctx) {
    }

    public static void trackVipOpen(Context ctx) {
    }

    public static void trackYjdz(Context ctx) {
    }

    public static void trackYunguiV3(Context ctx) {
    }

    /**
     * The class declares no fields and no constructor, so Java supplies a public no-argument one,
     * and an instance holds nothing.
     */
    public static void trackZixuangui(Context ctx) {
    }
}

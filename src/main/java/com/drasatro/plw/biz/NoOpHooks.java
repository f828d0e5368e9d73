package com.drasatro.plw.biz;

import android.content.Context;

/**
 * 空实现的钩子，所有方法均不执行任何操作
 */
public class NoOpHooks {

    public static void stubHook001(Context ctx) {
    }

    public static void stubHook002(Context ctx) {
    }

    public static void stubHook003(Context ctx, String label) {
    }

    public static void stubHook004(Context ctx) {
    }

    public static void stubHook005(Context ctx, String label, String value) {
    }

    public static void stubHook006(Context ctx, String label, String value) {
    }

    public static void stubHook007(Context ctx) {
    }

    public static void stubHook008(Context ctx, String label, String value, int count) {
    }

    public static void stubHook009(Context ctx, String label) {
    }

    public static void stubHook010(Context ctx) {
    }

    public static void stubHook011(Context ctx) {
    }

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

    public static void stubHook075(Context ctx, String label, String value, String extra, String detail, String note,
            String source, String target, String tag) {
    }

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

}

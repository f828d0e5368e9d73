/*
 * Replaces bracketed face codes in text with emoji strings from a fixed table filled once in the
 * private constructor. One shared instance is created lazily; each call scans the text with a
 * regex and rebuilds it, keeping unmatched text and unknown codes unchanged.
 */
package com.drasatro.common.components.face;

import android.content.Context;
import android.text.SpannableString;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the face codes that comments carry as text, like "[微笑]", into the emoji they stand for.
 * Unknown codes stay as they are.
 */
public class FaceManager {

    /**
     * Matches one to four characters between brackets, none of them a bracket; in "[[微笑]" the
     * match starts at the second bracket, and codes longer than four characters never match.
     */
    private static final Pattern FACE_CODE = Pattern.compile("\\[[^\\[\\]]{1,4}\\]");
    private static FaceManager instance;

    private final Map<String, String> faces = new LinkedHashMap<String, String>();

    private FaceManager() {
        faces.put("[微笑]", "\uD83D\uDE42");
        faces.put("[大笑]", "\uD83D\uDE04");
        faces.put("[呲牙]", "\uD83D\uDE01");
        faces.put("[偷笑]", "\uD83E\uDD2D");
        faces.put("[可爱]", "\uD83D\uDE0A");
        faces.put("[色]", "\uD83D\uDE0D");
        faces.put("[得意]", "\uD83D\uDE0E");
        faces.put("[调皮]", "\uD83D\uDE1C");
        faces.put("[流泪]", "\uD83D\uDE22");
        faces.put("[大哭]", "\uD83D\uDE2D");
        faces.put("[发怒]", "\uD83D\uDE21");
        faces.put("[惊讶]", "\uD83D\uDE2E");
        faces.put("[疑问]", "\uD83E\uDD14");
        faces.put("[尴尬]", "\uD83D\uDE05");
        faces.put("[睡]", "\uD83D\uDE34");
        faces.put("[再见]", "\uD83D\uDC4B");
        faces.put("[强]", "\uD83D\uDC4D");
        faces.put("[弱]", "\uD83D\uDC4E");
        faces.put("[握手]", "\uD83E\uDD1D");
        faces.put("[胜利]", "\u270C\uFE0F");
        faces.put("[抱拳]", "\uD83D\uDE4F");
        faces.put("[鼓掌]", "\uD83D\uDC4F");
        faces.put("[玫瑰]", "\uD83C\uDF39");
        faces.put("[爱心]", "\u2764\uFE0F");
        faces.put("[心碎]", "\uD83D\uDC94");
        faces.put("[太阳]", "\u2600\uFE0F");
        faces.put("[月亮]", "\uD83C\uDF19");
        faces.put("[红包]", "\uD83E\uDDE7");
        faces.put("[发财]", "\uD83D\uDCB0");
        faces.put("[礼物]", "\uD83C\uDF81");
    }

    /**
     * Synchronised so that threads calling at the same time share one instance.
     */
    public static synchronized FaceManager getInstance() {
        if (instance == null) {
            instance = new FaceManager();
        }
        return instance;
    }

    public SpannableString getFaceSpannable(Context context, String text) {
        // A null text gives an empty result rather than an exception.
        if (text == null) {
            return new SpannableString("");
        }
        StringBuffer out = new StringBuffer();
        Matcher matcher = FACE_CODE.matcher(text);
        while (matcher.find()) {
            String face = faces.get(matcher.group());
            // quoteReplacement keeps characters such as $ and \ in the inserted text literal
            // instead of being read as group references.
            matcher.appendReplacement(out, Matcher.quoteReplacement(face != null ? face : matcher.group()));
        }
        matcher.appendTail(out);
        // The result carries plain text only; no spans are attached.
        return new SpannableString(out);
    }
}

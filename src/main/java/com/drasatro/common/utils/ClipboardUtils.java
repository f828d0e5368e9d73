package com.drasatro.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

public final class ClipboardUtils {

    /**
     * Copy the text to clipboard.
     *
     * @param text The text.
     */
    public static void copyText(final CharSequence text) {
        ClipboardManager cm = (ClipboardManager) App.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The cast result is used without a null check, so the clipboard service must exist.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Copy the uri to clipboard.
     *
     * @param uri The uri.
     */
    public static void copyUri(final Uri uri) {
        ClipboardManager cm = (ClipboardManager) App.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // newUri uses the content resolver to find the MIME types of the clip.
        cm.setPrimaryClip(ClipData.newUri(App.getInstance().getContentResolver(), "uri", uri));
    }

    /**
     * Return the text of clipboard.
     *
     * @return the text of clipboard
     */
    public static CharSequence getText() {
        ClipboardManager cm = (ClipboardManager) App.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // Only the first item is read. coerceToText also turns URI or intent items into text.
            return clip.getItemAt(0).coerceToText(App.getInstance());
        }
        return null;
    }

    /**
     * Return the uri of clipboard.
     *
     * @return the uri of clipboard
     */
    public static Uri getUri() {
        ClipboardManager cm = (ClipboardManager) App.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // Returns null when the first item holds no URI, for example a plain-text clip.
            return clip.getItemAt(0).getUri();
        }
        return null;
    }
}

package com.drasatro.plw.component;

/**
 * The app's custom obfuscation codec, used by {@link FormatUtils} to wrap request signatures and to
 * unwrap hidden secrets. Its algorithm is not part of these sources, and no decoder for the app's
 * hidden strings is written here: both operations fail loudly instead of returning made-up values.
 * (No code path of the app reaches them: FormatUtils' encodeBase64/getSignature have no callers and
 * decodeSecret is never invoked.)
 */
public final class CodecUtils {

    private CodecUtils() {
    }

    /** Encodes with the app's custom codec, which this build does not have. */
    public static String encode(String text) {
        throw new UnsupportedOperationException("custom codec not available in this build");
    }

    /** Decodes with the app's custom codec, which this build does not have. */
    public static byte[] decodeToBytes(String text) {
        throw new UnsupportedOperationException("custom codec not available in this build");
    }
}

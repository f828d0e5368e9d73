package com.drasatro.common.utils;

import com.drasatro.lottery.bean.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex characters, and the signing secret that request "desTag"
 * values are built from (MD5 of the user key followed by the secret).
 */
public final class Md5Utils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Md5Utils() {
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }

    /** MD5 of the UTF-8 bytes of the text; null is digested as "". */
    public static String getMd5String(String text) {
        MessageDigest digest = newDigest();
        digest.update((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        return toHex(digest.digest());
    }

    public static String md5(String text) {
        return getMd5String(text);
    }

    public static String encode(String text) {
        return getMd5String(text);
    }

    /** One-way MD5 of the (already Base64-encoded) password sent to the server. */
    public static String encrypt(String text) {
        return getMd5String(text);
    }

    /** MD5 of a file's content, or null when the file is missing or cannot be read. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The request-signing secret. The app keeps it in its configuration,
     * {@link AppConstants#SIGN_SECRET}; the getters below are the names the callers use for it.
     */
    public static String buildLookupString() {
        return AppConstants.SIGN_SECRET;
    }

    public static String getSalt() {
        return buildLookupString();
    }

    public static String getKey() {
        return buildLookupString();
    }

    public static String getSuffix() {
        return buildLookupString();
    }
}

package com.drasatro.common.web;

import java.io.IOException;

/**
 * The GET of HttpClient under the name WeChatAuth calls; HttpClient does the work.
 */
public final class HttpClientUtil {

    private HttpClientUtil() {
    }

    public static String get(String url) throws IOException {
        return HttpClient.get(url);
    }
}

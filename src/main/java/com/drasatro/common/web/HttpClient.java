package com.drasatro.common.web;

import android.text.TextUtils;

import com.drasatro.plw.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking HTTP client of the app, on HttpURLConnection. Every call runs on the calling thread, so
 * callers run it on a worker (ThreadPoolUtils). The server answers JSON requests with its envelope
 * {"code":"200","ret":"&lt;JSON text&gt;"}, which request returns parsed; multipart forms answer a
 * bare JSON text, which postMultipart returns as it is.
 */
public final class HttpClient {

    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 30000;
    private static final String LINE_END = "\r\n";

    private HttpClient() {
    }

    /**
     * Sends body as JSON text and returns the reply parsed as a JSON object (an empty reply gives an
     * empty object). A failed connection or an HTTP status outside 2xx throws IOException, a reply
     * that is not a JSON object throws JSONException.
     */
    public static JSONObject request(String url, String method, JSONObject body)
            throws IOException, JSONException {
        Map<String, String> headers = headersFrom(body);
        String reply = send(url, method, body == null ? "" : body.toString(),
                "application/json; charset=utf-8", headers);
        return parseObject(reply);
    }

    /**
     * Sends a body that is already JSON text (an empty text sends no body) and returns the reply
     * text as it came; callers parse it themselves.
     */
    public static String request(String url, String method, String body) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(body)) {
            try {
                headers = headersFrom(new JSONObject(body));
            } catch (JSONException ignored) {
                // Not a JSON object: it goes out unchanged, with only the version headers.
            }
        }
        return send(url, method, body, "application/json; charset=utf-8", headers);
    }

    /**
     * A plain GET that returns the reply text.
     */
    public static String get(String url) throws IOException {
        return send(url, "GET", null, null, new LinkedHashMap<String, String>());
    }

    /**
     * Posts a multipart/form-data form: every entry of params as a text part, then each file as a
     * part named fileField (the same name repeated for several files). Returns the reply text.
     */
    public static String postMultipart(String url, Map<String, ?> params, String fileField,
            List<File> files) throws IOException {
        MultipartBody form = new MultipartBody();
        form.addFields(params);
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    form.addFile(fileField, file);
                }
            }
        }
        return postForm(url, params, form);
    }

    /**
     * Posts a multipart/form-data form whose file parts are named by the keys of files.
     */
    public static String postMultipart(String url, Map<String, ?> params, Map<String, File> files)
            throws IOException {
        MultipartBody form = new MultipartBody();
        form.addFields(params);
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                if (entry.getValue() != null) {
                    form.addFile(entry.getKey(), entry.getValue());
                }
            }
        }
        return postForm(url, params, form);
    }

    /**
     * The multipart upload under the name the message sender uses.
     */
    public static String upload(String url, Map<String, ?> params, String fileField, List<File> files)
            throws IOException {
        return postMultipart(url, params, fileField, files);
    }

    /**
     * Downloads url into the file at path. Returns 0 when the file holds the content, otherwise the
     * HTTP status, or -1 when the connection or the file failed. When etag is given, a file already
     * there is revalidated with If-None-Match (304 keeps it), and a 200 reply whose ETag header
     * differs from etag is refused (1) and leaves no file behind.
     */
    public static int download(String url, String etag, String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        return download(url, etag, new File(path));
    }

    public static int download(String url, String etag, File file) {
        if (TextUtils.isEmpty(url) || file == null) {
            return -1;
        }
        HttpURLConnection conn = null;
        File part = new File(file.getPath() + ".part");
        try {
            conn = open(url, "GET", new LinkedHashMap<String, String>());
            if (!TextUtils.isEmpty(etag) && file.exists() && file.length() > 0) {
                conn.setRequestProperty("If-None-Match", "\"" + etag + "\"");
            }
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return 0;
            }
            if (status < 200 || status >= 300) {
                return status;
            }
            if (!TextUtils.isEmpty(etag)) {
                String checkSum = conn.getHeaderField("ETag");
                if (checkSum != null) {
                    checkSum = checkSum.replace("\"", "");
                }
                if (checkSum != null && !checkSum.equalsIgnoreCase(etag)) {
                    return 1;
                }
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            if (file.exists()) {
                file.delete();
            }
            if (!part.renameTo(file)) {
                part.delete();
                return -1;
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            part.delete();
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String postForm(String url, Map<String, ?> params, MultipartBody form)
            throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        if (params != null) {
            putIfPresent(headers, "u", textOf(params.get("upk")));
            putIfPresent(headers, "d", textOf(params.get("deviceId")));
        }
        HttpURLConnection conn = open(url, "POST", headers);
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + form.boundary);
            OutputStream out = conn.getOutputStream();
            try {
                form.writeTo(out);
            } finally {
                out.close();
            }
            return readReply(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static String send(String url, String method, String body, String contentType,
            Map<String, String> headers) throws IOException {
        String verb = TextUtils.isEmpty(method) ? "POST" : method.toUpperCase();
        HttpURLConnection conn = open(url, verb, headers);
        try {
            boolean hasBody = body != null && !body.isEmpty() && !"GET".equals(verb);
            if (hasBody) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            return readReply(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The headers the app's other client (ApkDownloader) sends: v and b the app version, u the
     * user, d the device. u and d come from the request's own upk and deviceId fields.
     */
    private static HttpURLConnection open(String url, String method, Map<String, String> headers)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestMethod(method);
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty("v", BuildConfig.VERSION_NAME);
        conn.setRequestProperty("b", BuildConfig.VERSION_NAME);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        return conn;
    }

    private static Map<String, String> headersFrom(JSONObject body) {
        Map<String, String> headers = new LinkedHashMap<>();
        if (body != null) {
            putIfPresent(headers, "u", body.optString("upk", ""));
            putIfPresent(headers, "d", body.optString("deviceId", ""));
        }
        return headers;
    }

    private static String textOf(Object value) {
        return value == null ? "" : value.toString();
    }

    private static void putIfPresent(Map<String, String> headers, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            headers.put(name, value);
        }
    }

    private static String readReply(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            InputStream err = conn.getErrorStream();
            if (err != null) {
                err.close();
            }
            throw new IOException("HTTP " + status + " from " + conn.getURL());
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copy(in, buffer);
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static JSONObject parseObject(String reply) throws JSONException {
        String text = reply == null ? "" : reply.trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * A multipart/form-data body: text fields first, then the file parts, in the order added.
     */
    private static final class MultipartBody {
        final String boundary = "----plw" + UUID.randomUUID().toString().replace("-", "");
        private final ByteArrayOutputStream head = new ByteArrayOutputStream();
        private final java.util.ArrayList<Object[]> files = new java.util.ArrayList<>();

        void addFields(Map<String, ?> params) throws IOException {
            if (params == null) {
                return;
            }
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                String value = textOf(entry.getValue());
                String part = "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=utf-8" + LINE_END + LINE_END
                        + value + LINE_END;
                head.write(part.getBytes(StandardCharsets.UTF_8));
            }
        }

        void addFile(String name, File file) {
            files.add(new Object[]{name, file});
        }

        void writeTo(OutputStream stream) throws IOException {
            DataOutputStream out = new DataOutputStream(stream);
            head.writeTo(out);
            for (Object[] entry : files) {
                File file = (File) entry[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (type == null) {
                    type = "application/octet-stream";
                }
                String partHead = "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry[0] + "\"; filename=\""
                        + file.getName() + "\"" + LINE_END
                        + "Content-Type: " + type + LINE_END + LINE_END;
                out.write(partHead.getBytes(StandardCharsets.UTF_8));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.write(LINE_END.getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}

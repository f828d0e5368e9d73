/*
 * Each test starts a JDK HttpServer on the loopback address, records the last request's path,
 * method, Content-Type and body in received, and answers according to the content type: multipart
 * requests get a flat JSON object, others an envelope whose "ret" field is JSON held as a string.
 * The tests check both what HttpClient sent and what it handed back, and the server is stopped
 * after each test.
 */
package com.drasatro.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** HttpClient against a real HTTP server on the loopback interface. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String base;
    private final Map<String, String> received = new LinkedHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // received is overwritten on every request, so after one call it describes that call only.
        server.createContext("/scplw/", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            received.put("path", exchange.getRequestURI().getPath());
            received.put("method", exchange.getRequestMethod());
            received.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
            received.put("body", new String(body, StandardCharsets.UTF_8));
            String reply;
            if (received.get("type").startsWith("multipart/form-data")) {
                reply = "{\"state\":\"1\",\"rspMsg\":\"发表成功\"}";
            } else {
                // "ret" is a string of escaped JSON, so the test parses it a second time.
                reply = "{\"code\":\"200\",\"ret\":\"{\\\"state\\\":\\\"1\\\",\\\"result\\\":{\\\"nickname\\\":\\\"老王\\\"}}\"}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is given as the response length, not the character count,
            // since the reply holds multi-byte UTF-8 text.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stops with no delay so the next test's server can start at once.
        server.stop(0);
    }

    @Test
    public void requestPostsTheJsonBodyAndReturnsTheParsedEnvelope() throws Exception {
        JSONObject body = new JSONObject();
        body.put("upk", "1001");
        body.put("deviceType", "1");
        body.put("token", "t-1");

        JSONObject resp = HttpClient.request(base + "/scplw/user/v1/get/user/info", "POST", body);

        assertEquals("POST", received.get("method"));
        assertEquals("/scplw/user/v1/get/user/info", received.get("path"));
        assertTrue(received.get("type").startsWith("application/json"));
        JSONObject sent = new JSONObject(received.get("body"));
        assertEquals("1001", sent.getString("upk"));
        assertEquals("t-1", sent.getString("token"));
        assertEquals("200", resp.getString("code"));
        // request returns the outer envelope; the inner state and result come only from parsing
        // ret.
        JSONObject ret = new JSONObject(resp.getString("ret"));
        assertEquals("1", ret.getString("state"));
        assertEquals("老王", ret.getJSONObject("result").getString("nickname"));
    }

    @Test
    public void multipartUploadCarriesTheFieldsAndTheFilePart() throws Exception {
        File image = File.createTempFile("post", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write("JPEGDATA-123".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("upk", "1001");
        params.put("content", "第一帖");
        List<File> files = new ArrayList<>();
        files.add(image);

        // The file part is sent under "imgFiles" with the temp file's own name; the checks search
        // the raw form body for each field header and for the file's bytes.
        String reply = HttpClient.postMultipart(base + "/scplw/form/v2/post", params, "imgFiles", files);

        assertEquals("1", new JSONObject(reply).getString("state"));
        String form = received.get("body");
        assertTrue(form.contains("name=\"content\"") && form.contains("第一帖"));
        assertTrue(form.contains("name=\"imgFiles\"; filename=\"" + image.getName() + "\""));
        assertTrue(form.contains("JPEGDATA-123"));
    }

    /**
     * Reads the stream to its end in 4 KB chunks, stopping when read returns -1.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}

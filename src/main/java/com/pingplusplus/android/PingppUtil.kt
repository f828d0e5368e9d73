/*
 * Carries an HTTP status code, body and callback; the headers parameter is not stored.
 */
package com.pingplusplus.android

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.AsyncTask

import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Random
import java.util.Scanner

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection

import org.json.JSONArray
import org.json.JSONObject

class PingppUtil(context: Context?) {

    /**
     * Skips setup when there is no context, which happens when the holder builds the instance
     * before ins(context) has stored one.
     */
    init {
        context?.let {
            initDeviceIds2(context)
        }
    }

    fun initDeviceIds2(context: Context?) {
    }

    val deviceIds2: String
        get() = "00_NULL"

    /**
     * Returns at once; the request runs in the background and its result reaches callback only
     * through HttpRequestTask, so null means nobody is notified.
     */
    @JvmOverloads
    fun httpPost(
        urlString: String?,
        data: Any?,
        headers: Map<String, String>?,
        callback: PingppHttpCallback? = null
    ) {
        val requestParams = HttpRequestParams(urlString, data, "POST", headers, callback)
        val httpRequestTask = HttpRequestTask()
        httpRequestTask.execute(requestParams)
    }

    inner class HttpRequestParams(
        private var url: String?,
        private var data: Any?,
        private var method: String,
        private var headers: Map<String, String>?,
        private var callback: PingppHttpCallback?
    ) {

        fun getHeaders() = headers

        fun getCallback() = callback

        fun getMethod() = method

        fun getData() = data

        fun getUrl() = url
    }

    // Holds the shared instance, created on first access
    private object PingppUtilHolder {
        val instance = PingppUtil(context)
    }

    companion object {

        private var context: Context? = null

        @JvmStatic
        fun ins(): PingppUtil {
            return PingppUtilHolder.instance
        }

        @JvmStatic
        fun ins(context: Context): PingppUtil {
            // Touching the holder may build the instance while the stored context is still null,
            // so initDeviceIds2 is called again here; only the first application context is kept.
            val ret = PingppUtilHolder.instance
            if (PingppUtil.context == null) {
                PingppUtil.context = context.applicationContext
                ret.initDeviceIds2(PingppUtil.context)
            }
            return ret
        }

        @Throws(IOException::class)
        private fun getResponseBody(responseStream: InputStream): String {
            // The "\\A" delimiter makes the whole stream one token. An empty stream gives an
            // empty string.
            val scanner = Scanner(responseStream, "UTF-8").useDelimiter("\\A")
            val rBody = if (scanner.hasNext()) scanner.next() else ""
            // The stream is closed here, so callers must not read it again.
            responseStream.close()
            return rBody
        }

        fun randomInt(min: Int, max: Int): Int {
            // The result lies in [min, max): randomInt(3, 7) gives 3 to 6. nextInt throws when max
            // - min is not positive.
            return Random().nextInt(max - min) + min
        }

        @JvmStatic
        @Throws(InvalidKeyException::class)
        fun hmac(inStr: String): String? {
            try {
                // Signs the UTF-8 bytes of inStr with HMAC-SHA256 keyed by this fixed string.
                val string = "HMAC_SECRET_KEY_PLACEHOLDER"
                val sk = SecretKeySpec(string.toByteArray(Charsets.UTF_8), "HmacSHA256")
                val mac = Mac.getInstance("HmacSHA256")
                mac.init(sk)
                val hash = mac.doFinal(inStr.toByteArray(Charsets.UTF_8))
                val ret = StringBuilder()
                for (b in hash) {
                    // Masking maps the signed byte to 0..255, and the padding keeps two digits per
                    // byte: -5 becomes 251, written fb, and 10 becomes 0a, giving 64 hex
                    // characters in all.
                    val c = b.toInt() and 0xFF
                    if (c < 16) {
                        ret.append("0")
                    }
                    ret.append(java.lang.Integer.toHexString(c))
                }
                return ret.toString()
            } catch (e: NoSuchAlgorithmException) {
                PingppLog.a(e)
            } catch (e: UnsupportedEncodingException) {
                PingppLog.a(e)
            }

            return null
        }

        fun isAppInstalled(context: Context, packageName: String): Boolean {
            var packageInfo: PackageInfo?
            try {
                // getPackageInfo throws NameNotFoundException for a missing package, which is
                // logged and reported as false.
                packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            } catch (e1: PackageManager.NameNotFoundException) {
                PingppLog.a(e1)
                packageInfo = null
            }

            return packageInfo != null
        }

        /**
         * Runs one blocking request and returns null on a malformed URL or any IOException,
         * timeouts included; error statuses still return a response.
         */
        fun httpRequest(httpRequestParams: HttpRequestParams): PingppResponse? {
            var conn: HttpURLConnection? = null
            val url = httpRequestParams.getUrl()
            val data = httpRequestParams.getData()
            val method = httpRequestParams.getMethod()
            val headers = httpRequestParams.getHeaders()

            try {
                val urlObject = URL(url)
                val response: PingppResponse
                var responseBody = "{}"
                try {
                    if (urlObject.protocol == "https") {
                        conn = urlObject.openConnection() as HttpsURLConnection
                    } else {
                        conn = urlObject.openConnection() as HttpURLConnection
                    }
                    // Connecting and reading may each wait up to 5000 ms before an IOException
                    // ends the request.
                    conn!!.connectTimeout = 5000
                    conn.readTimeout = 5000
                    conn.useCaches = false
                    // A null headers map is treated as empty.
                    for ((key, value1) in headers.orEmpty()) {
                        conn.setRequestProperty(key, value1)
                    }

                    for ((key, value1) in headers.orEmpty()) {
                        conn.setRequestProperty(key, value1)
                    }

                    conn.requestMethod = method
                    if (method == "POST") {
                        conn.doOutput = true
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")

                        val writeBody: String
                        // A String is sent as given, a Map as a JSON object and a List as a JSON
                        // array; anything else, null included, is sent as {}.
                        when {
                            data is String -> writeBody = data
                            data is Map<*, *> -> writeBody =
                                JSONObject(data as Map<*, *>).toString()
                            data is List<*> -> writeBody = JSONArray(data as List<*>).toString()
                            else -> writeBody = "{}"
                        }

                        conn.outputStream.use {
                            it.write(writeBody.toByteArray(Charset.forName("UTF-8")))
                        }
                    }

                    // Status codes outside 200..299, such as 404, are read from errorStream, which
                    // can be null; in that case the body stays {}.
                    val responseCode = conn.responseCode
                    val `in`: InputStream?
                    `in` = if (responseCode < 200 || responseCode > 299) {
                        conn.errorStream
                    } else {
                        conn.inputStream
                    }
                    if (`in` != null) {
                        responseBody = getResponseBody(`in`)
                    }
                    val headers2 = conn.headerFields
                    response =
                        PingppResponse(responseCode, responseBody, headers2, httpRequestParams.getCallback())
                    return response
                } catch (e: IOException) {
                    PingppLog.a(e)
                    return null
                } finally {
                    if (conn != null) {
                        conn.disconnect()
                    }
                }
            } catch (e: MalformedURLException) {
                PingppLog.a(e)
            }

            return null
        }

        private class HttpRequestTask : AsyncTask<HttpRequestParams, Void, PingppResponse?>() {

            /**
             * Runs off the main thread and reads only the first parameter.
             */
            override fun doInBackground(vararg params: HttpRequestParams): PingppResponse? {
                return PingppUtil.Companion.httpRequest(params[0])
            }

            /**
             * Runs on the main thread, so the callback is invoked there; a null result is only
             * logged and no callback fires.
             */
            override fun onPostExecute(ret: PingppResponse?) {
                if (ret != null) {
                    PingppLog.a("status code: " + ret.statusCode)
                    PingppLog.a(ret.responseBody)
                    ret.callback?.onResponse(ret)
                } else {
                    PingppLog.d("response is null")
                }
            }
        }
    }
}

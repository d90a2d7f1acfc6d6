/*
 * Performs a blocking HTTP request with HttpURLConnection and returns the whole response body as
 * text. The public httpRequest reads a "GET" or "POST" prefix off the URL to choose the method.
 * GET turns a JSON-object parameter string into a query string, while POST writes the parameter
 * text as the body. Connection and read failures propagate as IOExceptions to the caller.
 */
package com.talvirio.sdk.iap.network

import android.util.Log
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

class HttpRequest {

    companion object {
        var TAG = "HttpRequest"

        var REQUEST_METHOD_GET = "GET"
        var REQUEST_METHOD_POST = "POST"
    }

    @Throws(IOException::class)
    fun httpRequest(url : String, paramContent : String) : String{

        var method = ""
        var requestUrl = url
        if(url.startsWith(REQUEST_METHOD_GET)){
            method = REQUEST_METHOD_GET
            requestUrl = url.substring(method.length)
        }else if(url.startsWith(REQUEST_METHOD_POST)){
            method = REQUEST_METHOD_POST
            requestUrl = url.substring(method.length)
        }

        return if(REQUEST_METHOD_POST == method) httpPost(requestUrl, paramContent) else httpGet(requestUrl, paramContent)
    }

    @Throws(IOException::class)
    private fun httpGet(url : String, paramContent: String) : String {
        return httpRequest(REQUEST_METHOD_GET, url, parseJsonToGetParams(paramContent), null)
    }

    @Throws(IOException::class)
    private fun httpPost(url : String, paramContent: String) : String {
        return httpRequest(REQUEST_METHOD_POST, url, paramContent, null)

    }

    /**
     * For example, {"a":1,"b":"x"} becomes "a=1&b=x", in JSONObject key order, with keys and
     * values appended as they are. Text that is not a JSON object is returned unchanged.
     */
    private fun parseJsonToGetParams(paramContent: String) : String{

        var content : String
        try {
            val objForParseParams = JSONObject(paramContent)
            val sb = StringBuilder()

            val keys = objForParseParams.keys()
            while (keys.hasNext()){
                val key = keys.next()
                // The separator goes only between pairs, so there is no leading or trailing "&".
                if (sb.isNotEmpty())
                    sb.append("&")
                sb.append(key)
                sb.append("=")
                sb.append(objForParseParams[key])
            }
            content = sb.toString()
        }catch (e : Exception){
            content = paramContent
        }
        return content
    }
    @Throws(IOException::class)
    private fun httpRequest(requestMethod : String, url : String, params: String, cookie : String?) : String {

        Log.e(TAG, "http request url:" + url + ",params:" + params)

        var conn : HttpURLConnection? = null

        // With no parameters, connect is called explicitly. In the other branches, the connection
        // opens implicitly when getOutputStream or getInputStream is called.
        if(params.length == 0) {

            conn = openConnection(URL(url), cookie)
            conn.requestMethod = requestMethod
            conn.doInput = true
            conn.connect()

        }else if (REQUEST_METHOD_GET == requestMethod) {

            conn = openConnection(URL(url + "?" + params), cookie)
            conn.requestMethod = requestMethod
            conn.doInput = true

        } else {

            conn = openConnection(URL(url), cookie)
            conn.requestMethod = requestMethod
            // The parameter text is sent as the raw body under this content type.
            conn.setRequestProperty("content-type", "text/plain")
            conn.doOutput = true
            conn.doInput = true

            // The body must be written and closed before the input stream is requested.
            val os = PrintWriter(conn.outputStream)
            os.write(params)
            os.flush()
            os.close()
        }

        // HttpURLConnection throws an IOException here for error status codes, so callers only
        // ever receive the body of a successful response.
        val inputStream = conn.inputStream
        val br = BufferedReader(InputStreamReader(inputStream, Charset.defaultCharset()))
        val sb = StringBuffer()

        // the whole response is read, whatever lines it spans
        br.use {
            sb.append(it.readText())
        }

        inputStream.close()

        return sb.toString()
    }

    @Throws(IOException::class)
    private fun openConnection(url: URL, cookie: String?): HttpURLConnection {
        val conn = url.openConnection() as HttpURLConnection
        // Both connect and read wait up to 10 seconds. A timeout raises SocketTimeoutException,
        // which HttpAsyncTask reports as TIME_OUT.
        conn.connectTimeout = 10000
        conn.readTimeout = 10000
        conn.useCaches = false

        // Every caller in this class passes null, so the Cookie header is set only when
        // openConnection is given a non-empty value.
        if (cookie != null && cookie.isNotEmpty()) {
            conn.setRequestProperty("Cookie", cookie)
        }
        return conn
    }
}

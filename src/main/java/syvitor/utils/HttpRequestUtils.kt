/*
 * Sends GET and POST requests with JSON headers over HttpURLConnection and reports the outcome
 * through a success callback that gets the body text, or a failure callback that gets an integer
 * code and a message. Both request functions first check that a network is active. They then build
 * and configure the connection on the calling thread and launch a coroutine on the activity's
 * lifecycleScope, which does the blocking network work on Dispatchers.IO. The activity is used
 * both for the connectivity check and to tie the coroutine to its lifecycle.
 */
package syvitor.utils

import android.content.Context
import android.net.ConnectivityManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.Charset

class HttpRequestUtils {

    companion object{

        //log
        private const val tag = "=== HttpRequestUtils ==="

        /**
         * Get请求params拼接在url:http://url?参数1=xx&参数2=xx
         */
        fun getHttp(activity: AppCompatActivity,
                    url: String,
                    params: String,
                    header: String,
                    suc: (String) -> Unit,
                    fail: (Int, String) -> Unit,
                    timeOut: Int = 3000
        ) {
            LogUtils.d("$tag getHttp ===> url:$url,params:$params")
            // With no active network the request is not attempted, and fail receives code 400
            // before the function returns.
            if (!isNetworkConnected(activity)) {
                fail(400,"网络连接错误")
                return
            }
            try {
                var urlStr = url
                // A blank params string leaves the URL unchanged; otherwise params is appended
                // after a single "?", so it must already be an encoded query such as "a=1&b=2".
                if (params.isNotBlank()) {
                    urlStr = "$url?$params"
                }
                LogUtils.d("$tag getHttp ===> urlStr:$urlStr")
                val url = URL(urlStr)
                val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = timeOut
                conn.readTimeout = timeOut
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Accept", "application/json")

                // A non-empty header is sent as a bearer token, so "abc" becomes "Authorization:
                // Bearer abc".
                if (header.isNotEmpty()) {
                    conn.setRequestProperty("Authorization", "Bearer "+header)
                }
                // The function returns right after launching, and the result arrives later through
                // suc or fail; the coroutine is cancelled if the activity's lifecycle is destroyed
                // first.
                activity.lifecycleScope.launch {
                    try {
                        withContext(Dispatchers.IO) {
                            // Reading responseCode is what sends the request and waits for the
                            // reply, so it has to happen on the IO dispatcher.
                            val code: Int = conn.responseCode
                            val message = StringBuffer()
                            if (code == 200) {
                                val reader = BufferedReader(InputStreamReader(conn.inputStream, "utf-8"))
                                reader.use {
                                    // The whole body is read; an empty body gives suc an empty
                                    // string.
                                    message.append(reader.readText())
                                }
                                // suc and fail here are called inside withContext, so they run on
                                // an IO thread rather than the main thread.
                                suc(message.toString())
                            } else {
                                // Any status other than 200 is passed on as the failure code, with
                                // a fixed message instead of the response body.
                                fail(code,"请求服务器失败(服务器地址、参数、Authorization是否正确)")
                            }
                        }
                    } catch (e: Exception) {
                        fail(401,e.toString())
                    } finally {
                        conn.disconnect()
                    }
                }
            } catch (e: Exception) {
                // Covers failures while building the URL or opening the connection, such as a
                // malformed url, reported as 401.
                fail(401,e.toString())
            }
        }

        /**
         * Post请求
         */
        fun postHttp(activity: AppCompatActivity,
                     url: String,
                     params: String,
                     header: String,
                     suc: (String) -> Unit,
                     fail: (Int, String) -> Unit,
                     timeOut: Int = 3000
        ) {
            LogUtils.d("$tag postHttp ===> url:$url,params:$params")
            //判断网络是否连接
            if (!isNetworkConnected(activity)) {
                fail(400,"网络连接错误")
                return
            }
            var connection: HttpURLConnection? = null
            var outputStream: OutputStream? = null
            var inputStream: InputStream? = null
            var inputStreamReader: InputStreamReader? = null
            var reader: BufferedReader? = null
            try {
                val mURL = URL(url)
                connection = mURL.openConnection() as HttpURLConnection
                connection.run {
                    doOutput = true
                    doInput = true
                    useCaches = false
                    requestMethod = "POST"
                    // timeOut is in milliseconds and applies to both connecting and reading.
                    connectTimeout = timeOut
                    readTimeout = timeOut
                    setRequestProperty("Connection", "Keep-Alive")
                    setRequestProperty("Accept-Charset", "UTF-8")
                    setRequestProperty("Content-Type", "application/json")
                    setRequestProperty("Accept", "application/json")
                    if (header.isNotEmpty()) {
                        setRequestProperty("Authorization", "Bearer "+header)
                    }
                }
                try {
                    activity.lifecycleScope.launch {
                        var isFail = false
                        // isFail is written on the IO thread and read only after withContext
                        // returns, so the check below sees the value set for this response.
                        val result = try {
                            withContext(Dispatchers.IO) {
                                connection!!.run {
                                    connect()
                                    outputStream = this.outputStream!!
                                    // params is written as the UTF-8 request body, typically a
                                    // JSON string.
                                    outputStream!!.write(params.toByteArray(Charset.forName("utf-8")))
                                    if (this.responseCode == 200) {
                                        isFail = false
                                        inputStream = this.inputStream
                                    } else {
                                        isFail = true
                                        // For non-200 responses the error stream is read instead,
                                        // so the server's error text reaches fail with code 402.
                                        inputStream = this.errorStream
                                    }
                                    inputStreamReader = InputStreamReader(inputStream!!,"utf-8")
                                    reader = BufferedReader(inputStreamReader!!)
                                    reader!!.readText().ifEmpty { null }
                                }
                            }
                        } catch (e: Exception) {
                            // Errors inside the coroutine report 401 and return early, skipping
                            // the suc or fail call below.
                            fail(401, e.toString())
                            return@launch
                        } finally {
                            // Closed once the reply is read: the coroutine runs after postHttp
                            // has returned.
                            inputStream?.close()
                            inputStreamReader?.close()
                            reader?.close()
                            outputStream?.close()
                            connection?.disconnect()
                        }
                        // When the body was empty, the result becomes "URL Error".
                        val mResult = result ?: "URL Error"
                        // Having left withContext, suc and fail run on the lifecycleScope's
                        // dispatcher, which is the main thread.
                        if (!isFail) suc(mResult) else fail(402, mResult)
                    }
                } catch (e: Exception) {
                    fail(403, e.toString())
                }
            } catch (e: SocketTimeoutException) {
                // Codes 405, 406 and 407 separate a timeout, other I/O errors and any remaining
                // errors raised while setting up the connection.
                fail(405, e.toString())
            } catch (e: IOException) {
                fail(406, e.toString())
            } catch (e: Exception) {
                fail(407, e.toString())
            }
        }

        /**
         * 判断是否网络连接状态
         */
        private fun isNetworkConnected(activity: AppCompatActivity): Boolean {
            val mConnectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Checks only that a default network exists, not that it can reach the server; reading
            // activeNetwork needs the ACCESS_NETWORK_STATE permission.
            return mConnectivityManager.activeNetwork != null
        }
    }
}

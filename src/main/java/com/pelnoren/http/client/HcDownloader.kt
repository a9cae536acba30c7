/*
 * Downloads over HTTP through one shared OkHttpClient held by a lazily created singleton. init
 * builds the client from an HttpClientConfig and must run before any sync or download call, which
 * otherwise throw; shutdownHttpClient detaches the client and tears it down. The sync methods run
 * a network-only GET, can drop the "authorize-token" header through a marker header, and return
 * the call with its response. The download methods resume into a file with a Range request, run
 * doRequest on the caller's thread or on the IO dispatcher, and report progress, completion or
 * failure through an IRequest.
 */
package com.pelnoren.http.client

import android.os.Looper
import android.util.Log
import android.util.Pair
import com.pelnoren.http.client.okhttp.interceptor.UserAgentInterceptor
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Objects
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class HcDownloader private constructor() {

    /**
     * Set only by init and cleared by shutdown; every request method reads it first, so it stays
     * null until init runs.
     */
    private var client: OkHttpClient? = null


    companion object {

        /**
         * Header key used as a marker: sync and request remove it before sending, and a value of
         * "1" also removes "authorize-token".
         */
        const val TAG_OF_IGNORE_AUTHORIZE = "___token-hao-chang-auth@2020"

        // Volatile标记的变量不会被编译器优化
        @Volatile
        private var ins: HcDownloader? = null


        /**
         * Double-checked locking: the unlocked check skips the lock once the instance exists, and
         * the second check inside the lock stops two racing threads from each creating one.
         */
        @JvmStatic
        fun ins(): HcDownloader {
            if (ins == null) {
                synchronized(HcDownloader::class.java) {
                    if (ins == null) {
                        ins = HcDownloader()
                    }
                }
            }
            return ins!!
        }

    }


    /**
     * Acts on the shared singleton, not on the receiver, and holds the class lock so it cannot
     * interleave with ins() creating the instance.
     */
    fun shutdownHttpClient() {
        if (ins == null) {
            return
        }

        synchronized(HcDownloader::class.java) {
            ins?.shutdown()
        }
    }

    private fun shutdown() {
        // The field is cleared before teardown, so later requests fail at their init check instead
        // of using a client that is closing.
        val lastClient = client ?: return
        client = null
        // 如果主线程释放 另起新线程释放引用避免调用甚至阻塞主线程
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Teardown is moved off the main thread when called from it; on any other thread it
            // runs inline.
            object : Thread() {
                override fun run() {
                    shutdown(lastClient)
                }
            }.start()
        } else {
            shutdown(lastClient)
        }
    }


    /**
     * Cancels queued and running calls, evicts pooled keep-alive connections, then closes the disk
     * cache if one is configured, ignoring any error from the close.
     */
    private fun shutdown(client: OkHttpClient) {
        // 关闭dispatcher
        client.dispatcher.cancelAll()

        // 取消connectionPool中的keepalive（保活机制延长的socket长连）
        client.connectionPool.evictAll()


        // 关闭cache
        val cache: Cache? = client.cache
        if (cache != null) {
            try {
                cache.close()
            } catch (ignore: Exception) {
            }
        }
    }


    /**
     * Builds a new client and replaces the current one; all timeouts are taken as milliseconds.
     * The custom interceptor is added before UserAgentInterceptor, so on each request it runs
     * first and sees the request before the user agent and base headers are applied.
     */
    fun init(config: HttpClientConfig) {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()

        val dispatcher = Dispatcher()
        // poolSize caps how many calls this dispatcher runs at once.
        dispatcher.maxRequests = config.poolSize
        builder.dispatcher(dispatcher)
        builder.connectTimeout(
            config.connectTimeout.toLong(),
            TimeUnit.MILLISECONDS
        )
        builder.readTimeout(
            config.readTimeout.toLong(),
            TimeUnit.MILLISECONDS
        )
        builder.writeTimeout(
            config.writeTimeout.toLong(),
            TimeUnit.MILLISECONDS
        )

        // 网络层显式设置跟随重定向
        builder.followSslRedirects(true)

        // okhttp的socket层设置默认为true(即FOLLOW_ALL_REDIRECTS) 这里再设置一遍 显式化
        builder.followRedirects(true)

        // 自定义DNS
        if (config.dns != null) builder.dns(config.dns)

        // 自定义校验（校验主机名是否合法）
        if (config.hostnameVerifier != null) builder.hostnameVerifier(config.hostnameVerifier!!)
        val factory = config.sslSocketFactory
        val trustManager = config.trustManager
        // A custom TLS socket factory is applied only when both it and its trust manager are
        // given; if either is missing, both are ignored.
        if (factory != null && trustManager != null) {
            // 自定义证书和钥匙相关
            builder.sslSocketFactory(factory, trustManager)
        }

        // 添加全局代理
        if (config.proxy != null) {
            builder.proxy(config.proxy)
        }

        // 添加自定义interceptor
        if (config.interceptor != null) builder.addInterceptor(
            config.interceptor!!
        )

        // 添加userAgent插件interceptor 最近添加
        builder.addInterceptor(UserAgentInterceptor(config.baseHeaders, config.userAgent))

        // 构建httpClient
        client = builder.build()
    }


    @Throws(IOException::class)
    fun syncResponse(url: String): Response {
        return syncResponse(url, false)
    }

    /**
     * Returns only the response; the caller owns it and must close it to release the connection.
     */
    @Throws(IOException::class)
    fun syncResponse(url: String, disableGZipRequest: Boolean): Response {
        return sync(url, disableGZipRequest, null).second
    }

    @Throws(IOException::class)
    fun syncResponseWithoutUserToken(url: String, disableGZipRequest: Boolean): Response {
        return syncResponseWithoutUserToken(url, disableGZipRequest, null)
    }

    /**
     * Copies the headers into a new map before adding the marker, because sync removes keys from
     * the map it receives and the caller's map must not change.
     */
    @Throws(IOException::class)
    fun syncResponseWithoutUserToken(
        url: String,
        disableGZipRequest: Boolean,
        headers: Map<String, String>?
    ): Response {
        var headersMap: MutableMap<String, String>? = null
        if (headers != null) {
            headersMap = HashMap(headers)
        } else {
            headersMap = HashMap()
        }

        headersMap[TAG_OF_IGNORE_AUTHORIZE] = "1"

        return sync(url, disableGZipRequest, headersMap).second
    }


    @Throws(IOException::class)
    fun sync(url: String, disableGZip: Boolean): Pair<Call, Response> {
        return sync(url, disableGZip, null)
    }


    /**
     * Returns the Call together with the Response so the caller can cancel the call while still
     * reading the body.
     */
    @Throws(IOException::class)
    fun sync(
        url: String,
        disableGZip: Boolean, headers: Map<String, String>?
    ): Pair<Call, Response> {
        // Throws NullPointerException with this message if init has not run or shutdown has
        // cleared the client.
        val client = Objects.requireNonNull(
            client,
            "client is null,please call init method  before use"
        )!!
        val builder = Request.Builder()

        if (headers != null && headers.isNotEmpty()) {
            // The marker is removed from the passed map itself, so a reused map reaches later
            // calls without it.
            if (headers is MutableMap) {
                val signal = headers[TAG_OF_IGNORE_AUTHORIZE]
                if (signal != null) {
                    headers.remove(TAG_OF_IGNORE_AUTHORIZE)

                    // 信号值为1 表示从headers滤掉鉴权信息
                    if (signal.contentEquals("1")) {
                        headers.remove("authorize-token")
                    }
                }
            }

            // Entries with an empty key are skipped, and any header OkHttp rejects as invalid is
            // dropped silently without failing the request.
            for ((key, value) in headers) {
                if (key.isNotEmpty() && value != null) {
                    try {
                        builder.addHeader(key, value)
                    } catch (e: IllegalArgumentException) {
                    }
                }
            }
        }

        if (disableGZip) {
            // An explicit "identity" stops OkHttp from adding gzip itself, so the body arrives
            // uncompressed and is not decompressed transparently.
            builder.addHeader("Accept-Encoding", "identity")
        }


        // FORCE_NETWORK skips any cached copy and always goes to the server.
        val cacheControl = CacheControl.FORCE_NETWORK

        val request = builder
            .url(url)
            .cacheControl(cacheControl)
            .build()

        val call = client.newCall(request)
        // Blocks the current thread until the response headers arrive; a network failure surfaces
        // as IOException.
        var response = call.execute()
        return Pair<Call, Response>(call, response)
    }





    @Throws(FileNotFoundException::class)
    fun getBySync(url: String, targetFile: File, listener: IRequest?) {
        request(url, targetFile, listener, null, true, null)
    }


    @Throws(FileNotFoundException::class)
    fun getBySync(url: String, targetFile: File, listener: IRequest?, debugMax: Int?) {
        request(url, targetFile, listener, null, true, debugMax)
    }

    @Throws(FileNotFoundException::class)
    fun getByAsync(url: String, targetFile: File, listener: IRequest?, debugMax: Int?) {
        request(url, targetFile, listener, null, false, debugMax)
    }

    @Throws(FileNotFoundException::class)
    fun getByAsync(url: String, targetFile: File, listener: IRequest?) {
        request(url, targetFile, listener, null, false, null)
    }




    /**
     * headers is null for every download entry point shown here; the marker handling below works
     * like the one in sync.
     */
    @Throws(FileNotFoundException::class)
    private fun request(
            url: String,
            targetFile: File,
            listener: IRequest?,
            headers: Map<String, String>?,
            iSync: Boolean = false,
            debugMax: Int? = null
    ) {

        val client = client ?: throw IllegalStateException("please call init method  before use")
        val builder = Request.Builder()

        if (headers != null && headers.isNotEmpty()) {
            if (headers is MutableMap) {
                val signal = headers[TAG_OF_IGNORE_AUTHORIZE]
                if (signal != null) {
                    headers.remove(TAG_OF_IGNORE_AUTHORIZE)

                    // 信号值为1 表示从headers滤掉鉴权信息
                    if (signal == "1") {
                        headers.remove("authorize-token")
                    }
                }
            }

            for ((key, value) in headers) {
                if (key.isNotEmpty() && value != null) {
                    try {
                        builder.addHeader(key, value)
                    } catch (e: IllegalArgumentException) {
                    }
                }
            }
        }

        // Resume offset: a 1000-byte partial file sends "Range: bytes=1000-"; a missing or empty
        // file sends no Range header and downloads from byte 0.
        var inputRangeLength = 0L

        if (targetFile.exists()) {
            inputRangeLength = targetFile.length()
        }

        if (inputRangeLength > 0) {
            builder.addHeader("Range", "bytes=${inputRangeLength}-")
        }

        val cacheControl = CacheControl.FORCE_NETWORK

        val request = builder
                .url(url)
                .cacheControl(cacheControl)
                .build()

        var call = client.newCall(request)

        // Opened before any background work starts, so a FileNotFoundException reaches the caller
        // even in async mode; "rws" flushes content and metadata to storage on each write.
        val file = RandomAccessFile(targetFile, "rws")

        if (iSync) {
            doRequest(call, inputRangeLength, file, listener, debugMax)
        } else {
            // Fire-and-forget: nothing tracks this job, so only the listener learns how it ended.
            GlobalScope.launch(Dispatchers.IO) {
                doRequest(call, inputRangeLength, file, listener, debugMax)
            }
        }


    }


    /**
     * Runs the call and streams the body into the file, starting at the offset the server
     * confirms. Every failure, including IOException, a bad Content-Range number or an exception
     * from onPrepare, is caught and reported only as onFail.
     */
    private fun doRequest(call: Call, inputRangeLength: Long, file:RandomAccessFile, listener: IRequest?, debugMax: Int?) {
        // Hands the call to the listener before executing, so the listener can cancel it; a
        // cancelled call throws and ends in onFail.
        listener?.onPrepare(call)
        var response: Response? = null
        var rangeLength = inputRangeLength
        try {
            response = call.execute()
            if (response!!.isSuccessful) {
                val body = response!!.body
                if (body != null) {
                    // contentLength is -1 when the server does not send a length, which turns off
                    // progress and completion below.
                    var length = body!!.contentLength()

                    val contentRange = response!!.headers["Content-Range"]

                    //\w*:{Prefix}\s{1}{first}-{last}/{length}
                    var entity = parse(contentRange)

                    var canWriteFlag = true

                    // Example with 1000 bytes on disk and "bytes 1000-4999/5000": first equals the
                    // offset, so writing resumes at 1000 and length becomes the full 5000. A first
                    // of 800 rewinds the write to 800; a first of 1200 would leave a gap, so it
                    // fails.
                    if (rangeLength > 0) {
                        if (entity != null) {
                            length = entity.length
                            if (entity.first == rangeLength) {
                                file.seek(rangeLength)
                            } else if (entity.first in 0..rangeLength) {
                                file.seek(entity.first)
                                rangeLength = entity.first
                            } else {
                                canWriteFlag = false
                            }
                        } else if (response!!.code == 200) {
                            // Full body without range support: rewrite the file from offset 0.
                            file.setLength(0)
                            // A plain 200 without Content-Range is the whole file, so the old
                            // partial data is truncated and counting restarts at 0.
                            rangeLength = 0
                        } else {
                            // 服务器不支持 fail
                            canWriteFlag = false
                        }

                        if (!canWriteFlag) {
                            Log.w("hchttp", "content range seek fail")
                            // Thrown inside the try, so it ends the download through the catch
                            // below, which calls onFail.
                            throw IOException("content range seek fail")
                        }

                    }

                    val stream = body!!.byteStream()
                    // 512 KiB buffer; each read may fill only part of it, and only len bytes are
                    // written.
                    val buffer = ByteArray(512 * 1024)
                    while (true) {
                        val len = stream?.read(buffer)
                        if (len == -1) {
                            break
                        }
                        file.write(buffer, 0, len!!)

                        rangeLength += len

                        if (length > 0 && listener != null) {
                            // The fraction is of the whole file, counting bytes already on disk:
                            // 2500 of 5000 gives 0.5. Exceptions thrown by either callback are
                            // swallowed so they cannot stop the copy.
                            val percent = (rangeLength * 1.0f / length)
                            try {
                                listener.onProgress(percent)
                            } catch (ignore: Exception) {
                            }

                            try {
                                listener.onProgress(rangeLength, length)
                            } catch (ignore: Exception) {
                            }

                        }

                        // A positive debugMax stops the copy once the file reaches that many
                        // bytes; the copy can overshoot by up to one buffer.
                        if (debugMax != null) {
                            if (debugMax > 0) {
                                if (rangeLength >= debugMax) {
                                    break
                                }
                            }
                        }

                    }
                    stream?.close()
                    file?.close()
                    // onComplete fires only when the bytes on disk equal the expected length, so a
                    // copy stopped by debugMax or of unknown length gets neither onComplete nor
                    // onFail.
                    if (length == rangeLength && listener != null) {
                        listener.onComplete()
                    }
                }
                response?.close()
            } else {
                // A non-2xx status, including 416 for an offset past the end, is reported as
                // onFail without touching the file.
                response?.close()
                listener?.onFail()
            }
        } catch (ignore: Exception) {
            response?.close()
            listener?.onFail()
        } finally {
            try {
                // Ensures the file is closed on every path; a close failure is ignored.
                file.close()
            } catch (ignore: IOException) {
            }
        }
    }


    /**
     * Callback contract for downloads: onComplete and onFail must be implemented, the other hooks
     * are optional. Every callback runs on the thread doing the download.
     */
    abstract class IRequest {
        open fun onPrepare(call: Call) {}

        open fun onProgress(progress: Float){}

        /**
         * Byte counts include the resumed offset; contentLength is the full file size when the
         * server sent a Content-Range.
         */
        open fun onProgress(progress: Long, contentLength: Long){}

        abstract fun onComplete()

        abstract fun onFail()
    }

    /**
     * Parsed form of a Content-Range value: first and last byte positions and the total length.
     */
    private class ContentRangeEntity(val first: Long, val last: Long, val length: Long) {}

    private fun parse(input: String?): ContentRangeEntity? {
        var entity: ContentRangeEntity? = null
        if (input != null) {
            // Example: "bytes 1000-4999/5000" splits into "bytes" and "1000-4999/5000", then into
            // "1000-4999" and "5000", giving first 1000, last 4999 and length 5000.
            val split = input.split(" ")
            if (split.size == 2) {
                val prefix = split[0]
                if ("bytes" == prefix) {
                    val range = split[1].split("/")
                    if (range.size == 2) {
                        val rangeValue = range[0].split("-")
                        if (rangeValue.size == 2) {
                            val first = rangeValue[0].toLong()
                            val last = rangeValue[1].toLong()
                            entity = ContentRangeEntity(first, last, range[1].toLong())
                        }
                    }
                }
            }
        }

        return entity
    }



}

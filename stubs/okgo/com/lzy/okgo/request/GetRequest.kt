// Stand-in for OkGo (no registry serves it): only what the app calls.
package com.lzy.okgo.request

import android.os.Handler
import android.os.Looper
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.callback.Callback
import java.net.URL
import kotlin.concurrent.thread

/** A GET of a text body, off the main thread; nothing caches or cancels by tag. */
class GetRequest<T>(private val url: String) {
    fun tag(tag: Any) = this

    fun cacheKey(key: String) = this

    fun cacheMode(mode: CacheMode) = this

    @Suppress("UNCHECKED_CAST")
    fun execute(callback: Callback<T>) {
        val main = Handler(Looper.getMainLooper())
        // Uses a new thread per request, where OkGo goes through OkHttp's own dispatcher.
        thread {
            try {
                val body = URL(url).readText() as T
                main.post { callback.onSuccess(body) }
            } catch (e: Exception) {
                main.post { callback.onError(e) }
            }
        }
    }
}

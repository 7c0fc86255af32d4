/*
 * Singleton holding the server base URL, which can be changed at runtime.
 */
package com.androidx.lv.base.http

object UrlManager {
    /** The server; by default the stub server on this machine. */
    var baseUrl = "http://127.0.0.1:8080"

    fun getInstance() = this
}

// Stand-in for OkGo (no registry serves it): only what the app calls.
package com.lzy.okgo.callback

/** Told on the main thread: the body, or the failure. */
interface Callback<T> {
    /**
     * OkGo's Callback has more methods and hands over responses; this one passes the bare body or
     * exception.
     */
    fun onSuccess(body: T)

    fun onError(e: Exception)
}

/*
 * Process-wide singleton holding a private map; clearCache drops one key's entry.
 */
package com.androidx.lv.base.http

object DataCache {
    private val cache = HashMap<String, Any>()

    fun getInstance() = this

    fun clearCache(key: String) {
        cache.remove(key)
    }
}

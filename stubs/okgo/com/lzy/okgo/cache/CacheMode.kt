// Stand-in for OkGo (no registry serves it): only what the app calls.
package com.lzy.okgo.cache

/**
 * Only NO_CACHE exists here, unlike OkGo, which has further modes.
 */
enum class CacheMode { NO_CACHE }

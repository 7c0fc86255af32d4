/*
 * Persists one UserInfo as JSON in a private preferences file, through a new instance per
 * getInstance call, which needs appContext set first.
 */
package com.androidx.lv.base.utils

import android.content.Context
import com.androidx.lv.base.bean.UserInfo
import com.google.gson.Gson

class SpUtils private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("lv_base", Context.MODE_PRIVATE)

    /**
     * With nothing stored, an empty JSON object is parsed, so UserInfo's defaults come back.
     */
    var userInfo: UserInfo
        get() = Gson().fromJson(prefs.getString("userInfo", null) ?: "{}", UserInfo::class.java)
        set(value) = prefs.edit().putString("userInfo", Gson().toJson(value)).apply()

    companion object {
        /** Set by BaseActivity. */
        lateinit var appContext: Context

        fun getInstance() = SpUtils(appContext)
    }
}

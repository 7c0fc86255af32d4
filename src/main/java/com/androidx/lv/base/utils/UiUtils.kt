/*
 * Converts dp to rounded pixels; 48dp at density 1.5 gives 72.
 */
package com.androidx.lv.base.utils

import android.content.res.Resources

object UiUtils {
    fun dp2px(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}

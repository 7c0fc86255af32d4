/*
 * The user's stored display choices: where growth badges show, the worn avatar frame, and the
 * medal codes shown.
 */
package com.androidx.lv.base.bean

data class UserInfo(
    var growthShowInProfile: Boolean = false,
    var growthShowInComment: Boolean = false,
    var growthShowInVideo: Boolean = false,
    var wearingAvatarFrameCode: String? = null,
    var wearingAvatarFrameUrl: String? = null,
    var displayMedalCodes: List<String>? = null
)

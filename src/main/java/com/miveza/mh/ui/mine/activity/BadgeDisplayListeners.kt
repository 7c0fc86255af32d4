/*
 * Click handlers for the badge screen, each holding the activity and, where needed, one frame or
 * badge. They change the chosen frame or badge codes and then refresh, so the adapters redraw from
 * that state. Preview builds a dialog from the current choices; save writes them all into the
 * stored UserInfo and closes the screen.
 */
package com.miveza.mh.ui.mine.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.androidx.lv.base.utils.SpUtils
import com.androidx.lv.base.utils.UiUtils

fun BadgeDisplaySettingActivity.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

class BadgeDisplayFrameItemClickListener(val activity: BadgeDisplaySettingActivity, val item: FrameInfo) : View.OnClickListener {
    override fun onClick(v: View) = with(activity) {
        // A locked frame only toasts; the worn frame stays as it was.
        if (item.locked) return toast("该头像框尚未解锁")
        wearingFrameCode = item.code
        wearingFrameUrl = BadgeDisplaySettingActivity.resolveImageUrl(this, item.imagePath, frameImageBase)
        frameAdapter.notifyDataSetChanged()
    }
}

class BadgeDisplayBadgeItemClickListener(val activity: BadgeDisplaySettingActivity, val badge: BadgeInfo) : View.OnClickListener {
    override fun onClick(v: View) = with(activity) {
        when {
            badge.locked -> toast("该徽章尚未解锁")
            // remove is true when the code was chosen, so a second click unchooses; the cap is
            // checked only for new codes, e.g. with five chosen a sixth gives 最多展示5枚徽章.
            selectedCodes.remove(badge.code) -> {}
            selectedCodes.size >= maxSelectedCount -> toast("最多展示${maxSelectedCount}枚徽章")
            else -> selectedCodes.add(badge.code)
        }
        refreshSelectedSlots()
    }
}

class BadgeDisplaySlotRemoveClickListener(val activity: BadgeDisplaySettingActivity, val badge: BadgeInfo) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.selectedCodes.remove(badge.code)
        activity.refreshSelectedSlots()
    }
}

class BadgeDisplaySlotClickListener(val activity: BadgeDisplaySettingActivity, val badge: BadgeInfo) : View.OnClickListener {
    override fun onClick(v: View) = activity.toast(badge.name)
}

object BadgeDisplayNoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}

/** Shows the worn frame and the chosen badges as the screen has them; saves nothing. */
class BadgeDisplayPreviewClickListener(val activity: BadgeDisplaySettingActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val row = LinearLayout(activity)
        // Only Badge slots count, so add slots are skipped; one frame plus two badges gives three
        // images.
        val badges = activity.selectedAdapter.slots.filterIsInstance<BadgeDisplaySettingActivity.SelectedSlot.Badge>()
        for (url in listOf(activity.wearingFrameUrl) + badges.map { BadgeDisplaySettingActivity.resolveImageUrl(activity, it.badge.imagePath, activity.badgeImageBase) }) {
            val image = ImageView(activity)
            // An empty URL, as with no worn frame, still adds a blank 48dp image.
            if (url.isNotEmpty()) BadgeDisplaySettingActivity.loadImage(activity, image, url)
            row.addView(image, UiUtils.dp2px(48), UiUtils.dp2px(48))
        }
        AlertDialog.Builder(activity).setView(row).show()
    }
}

class BadgeDisplaySaveClickListener(val activity: BadgeDisplaySettingActivity) : View.OnClickListener {
    override fun onClick(v: View) = with(activity) {
        // Fields not set below keep the values currentUserInfo returned.
        SpUtils.getInstance().userInfo = currentUserInfo().apply {
            growthShowInProfile = binding.switchProfile.isChecked
            growthShowInComment = binding.switchComment.isChecked
            growthShowInVideo = binding.switchVideo.isChecked
            wearingAvatarFrameCode = wearingFrameCode
            wearingAvatarFrameUrl = wearingFrameUrl
            // A copy, so later changes to selectedCodes leave the stored object alone.
            displayMedalCodes = selectedCodes.toList()
        }
        toast("保存成功")
        finish()
    }
}

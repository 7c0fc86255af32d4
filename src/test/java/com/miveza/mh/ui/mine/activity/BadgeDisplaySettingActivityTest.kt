/*
 * Robolectric tests of the badge screen against the stub server. Each test stores a UserInfo,
 * launches, waits for both catalogs, then clicks and idles the main looper before comparing. Most
 * checks compare the single string from state, which joins the three switch values, the worn frame
 * code, the count text and the five slot codes.
 */
package com.miveza.mh.ui.mine.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidx.lv.base.bean.UserInfo
import com.androidx.lv.base.http.UrlManager
import com.androidx.lv.base.utils.SpUtils
import com.miveza.mh.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BadgeDisplaySettingActivityTest {

    /**
     * Choices are stored before launch so the activity reads them at start; growthShowInComment is
     * always true, which is why state starts with false true false.
     */
    private fun launch(vararg codes: String, frame: String? = null): BadgeDisplaySettingActivity {
        SpUtils.appContext = RuntimeEnvironment.getApplication()
        SpUtils.getInstance().userInfo = UserInfo(growthShowInComment = true, wearingAvatarFrameCode = frame, displayMedalCodes = codes.toList())
        return StubServer.launch()
    }

    /**
     * Throws if the position is not laid out, so only rows already bound can be used.
     */
    private fun RecyclerView.item(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun click(vararg views: View) = views.forEach {
        it.performClick()
        // Runs posted work, such as toasts and adapter updates, before the next click.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Looks in the currently filtered list; a code that is absent there gives index -1 and the
     * lookup throws.
     */
    private fun BadgeDisplaySettingActivity.badge(code: String) = binding.rvBadge.item(badgeAdapter.badges.indexOfFirst { it.code == code })

    /** Switches, worn frame, count text and slots ("+": an add slot). */
    private val BadgeDisplaySettingActivity.state get() = (listOf(binding.switchProfile, binding.switchComment, binding.switchVideo).map { it.isChecked } +
        wearingFrameCode + binding.tvSelectedCount.text + selectedAdapter.slots.map { (it as? BadgeDisplaySettingActivity.SelectedSlot.Badge)?.badge?.code ?: "+" }).joinToString(" ")

    private val toast get() = ShadowToast.getTextOfLatestToast()

    @Test
    fun opensWithStoredChoices() {
        // Frame f2 and codes b1, b4 give two badge slots, three add slots and the count 2/5.
        assertEquals("false true false f2 已选择（2/5） b1 b4 + + +", launch("b1", "b4", frame = "f2").state)
    }

    @Test
    fun frameCatalogFillsFrameList() {
        val rv = launch(frame = "f2").binding.rvFrame
        val shown = (0..3).map { rv.item(it) }.map { "${it.findViewById<TextView>(R.id.tvName).text} ${it.isSelected} ${it.shown(R.id.tvUsing)} ${it.shown(R.id.ivLock)}" }
        // Position 0 is the no-frame item; the stored f2 shows as selected and in use, and the
        // last frame shows its lock.
        assertEquals(listOf("不佩戴 false false false", "金环 false false false", "粉环 true true false", "紫环 false false true"), shown)
    }

    @Test
    fun medalCatalogFillsTabsAndGrid() {
        val activity = launch("b3", "b2")
        val tabs = activity.binding.tabLayout
        assertEquals("全部 成长 活动", (0 until tabs.tabCount).joinToString(" ") { tabs.getTabAt(it)!!.text!! })
        // b2 shows its check; b3 is locked and shows the lock and no check, even though it was
        // stored.
        assertEquals("false true true false", listOf("b2", "b3").map { activity.badge(it) }.joinToString(" ") { "${it.shown(R.id.ivLock)} ${it.shown(R.id.ivCheck)}" })
    }

    @Test
    fun tabFiltersBadges() {
        val activity = launch()
        // Tab 2 is 活动, so only the activity badges remain.
        activity.binding.tabLayout.getTabAt(2)!!.select()
        assertEquals(listOf("b4", "b5", "b6", "b7"), activity.badgeAdapter.badges.map { it.code })
    }

    @Test
    fun catalogThatCannotBeHadShowsToast() {
        // A 404, then a body that is no catalog: a toast for each catalog.
        for ((i, path) in listOf("/none", "/img/b1.png?").withIndex()) {
            UrlManager.getInstance().baseUrl = StubServer.url + path
            val activity = Robolectric.buildActivity(BadgeDisplaySettingActivity::class.java).setup().get()
            // Each run adds one toast per catalog and the count carries over between runs, so 2
            // after the first and 4 after the second.
            StubServer.idleUntil { ShadowToast.shownToastCount() == 2 * i + 2 }
            // A failed catalog fills nothing, so both lists stay empty.
            assertEquals("加载失败，请稍后重试 0 0", "$toast ${activity.frameItems.size} ${activity.allBadges.size}")
        }
    }

    @Test
    fun gridSpacingSplitsGapAcrossColumns() {
        val rv = launch().binding.rvBadge
        val offsets = (0..4).map { rv.item(it) }.joinToString { with(rv.layoutManager!!) { "${getLeftDecorationWidth(it)} ${getRightDecorationWidth(it)} ${getTopDecorationHeight(it)}" } }
        // Four columns share each inner gap of 8 (6+2, 4+4, 2+6) with 0 at the outer edges; the
        // fifth item starts the second row with 8 on top.
        assertEquals("0 6 0, 2 4 0, 4 2 0, 6 0 0, 0 6 8", offsets)
    }

    @Test
    fun slotsSkipUnknownCodesAndStoredListIsCappedAtFive() {
        // The stored list is cut to its first five codes, so b6 is dropped; gone is still counted
        // (5/5), but its slot is skipped, which leaves one add slot. No frame shows as an empty
        // code.
        assertEquals("false true false  已选择（5/5） b1 b2 b4 b5 +", launch("b1", "gone", "b2", "b4", "b5", "b6").state)
    }

    @Test
    fun wearsFrameOrNone() {
        val activity = launch()
        val rv = activity.binding.rvFrame
        // Position 1 is the first catalog frame, f1, whose URL is its path on the stub server.
        click(rv.item(1))
        assertEquals("f1 ${StubServer.url}/img/f1.png true true", "${activity.wearingFrameCode} ${activity.wearingFrameUrl} ${rv.item(1).isSelected} ${rv.item(1).shown(R.id.tvUsing)}")
        click(rv.item(0))
        // The no-frame item sets both the code and the URL to empty strings.
        assertEquals(" ", activity.wearingFrameCode + " " + activity.wearingFrameUrl)
    }

    @Test
    fun choosesAndUnchoosesBadge() {
        val activity = launch()
        click(activity.badge("b2"))
        assertEquals("false true false  已选择（1/5） b2 + + + + true", activity.state + " " + activity.badge("b2").shown(R.id.ivCheck))
        // The second click on the same badge removes it, so the count returns to 0/5.
        click(activity.badge("b2"))
        assertEquals("false true false  已选择（0/5） + + + + + false", activity.state + " " + activity.badge("b2").shown(R.id.ivCheck))
    }

    @Test
    fun slotsShowRemoveOrDoNothing() {
        val activity = launch("b1", "b2")
        val rv = activity.binding.rvSelected
        // A filled slot toasts the badge name (新人 for b1); an add slot does nothing.
        click(rv.item(0), rv.item(4))
        assertEquals("新人 false true false  已选择（2/5） b1 b2 + + +", "$toast ${activity.state}")
        // The remove icon drops b1, and b2 moves up to the first slot.
        click(rv.item(0).findViewById(R.id.ivRemove))
        assertEquals("false true false  已选择（1/5） b2 + + + +", activity.state)
    }

    @Test
    fun previewShowsCurrentChoicesWithoutSaving() {
        val activity = launch("b1")
        click(activity.badge("b4"), activity.binding.btnPreview)
        val row = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom).getChildAt(0) as ViewGroup
        // Three images, the blank frame plus b1 and b4, while the store still holds only b1.
        assertEquals("3 [b1]", "${row.childCount} ${SpUtils.getInstance().userInfo.displayMedalCodes}")
    }

    @Test
    fun savesChoicesAndReopensWithThem() {
        val activity = launch()
        // Order matters: video switch on, frame f2 at position 2, badge b4, then save, which
        // finishes the activity.
        click(activity.binding.switchVideo, activity.binding.rvFrame.item(2), activity.badge("b4"), activity.binding.btnSave)
        assertEquals("true 保存成功", "${activity.isFinishing} $toast")
        val again = StubServer.launch()
        // A new launch reads the saved choices back, including the video switch and f2's full URL.
        assertEquals("false true true f2 已选择（1/5） b4 + + + + ${StubServer.url}/img/f2.png", again.state + " " + again.wearingFrameUrl)
    }

    @Test
    fun refusesLockedFrameLockedBadgeAndSixthBadge() {
        // Five chosen already: position 3 is the locked frame, b3 is locked, and b7 is refused by
        // the cap, leaving the state unchanged.
        val activity = launch("b1", "b2", "b4", "b5", "b6")
        click(activity.binding.rvFrame.item(3))
        assertEquals("该头像框尚未解锁", toast)
        click(activity.badge("b3"))
        assertEquals("该徽章尚未解锁", toast)
        click(activity.badge("b7"))
        assertEquals("最多展示5枚徽章 false true false  已选择（5/5） b1 b2 b4 b5 b6", "$toast ${activity.state}")
    }
}

/*
 * Turns catalog downloads into the badge screen's lists. A body is parsed into a Catalog of T; a
 * body that does not parse or has no list goes to onError, which toasts. Otherwise the image base
 * is resolved against UrlManager's base URL and passed with the list to fill, which rewrites the
 * activity's fields and redraws. TabChangeListener then maps the chosen tab to the badge filter.
 */
package com.miveza.mh.ui.mine.activity

import com.androidx.lv.base.http.UrlManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.callback.Callback

data class FrameInfo(val code: String, val name: String, val imagePath: String, val locked: Boolean)

data class BadgeInfo(val code: String, val name: String, val categoryId: String, val imagePath: String, val locked: Boolean)

/** apiValue is a badge's categoryId; null (ALL) stands for every badge. */
enum class BadgeCategory(val title: String, val apiValue: String?) {
    ALL("全部", null),
    GROWTH("成长", "growth"),
    ACTIVITY("活动", "activity")
}

class Catalog<T>(val imageBase: String?, val list: List<T>?)

abstract class CatalogCallback<T>(val activity: BadgeDisplaySettingActivity, val tag: String, private val type: TypeToken<Catalog<T>>) : Callback<String> {
    override fun onSuccess(body: String) {
        // A body that is not valid JSON for the catalog becomes null here, so it reaches onError
        // just as a missing list does.
        val catalog = try { Gson().fromJson(body, type) } catch (e: JsonParseException) { null }
        val list = catalog?.list ?: return onError(JsonParseException("No catalog in $tag"))
        fill(BadgeDisplaySettingActivity.resolveImageUrl(activity, catalog.imageBase.orEmpty(), UrlManager.getInstance().baseUrl), list)
    }

    override fun onError(e: Exception) = activity.toast("加载失败，请稍后重试")

    abstract fun fill(imageBase: String, list: List<T>)
}

class FrameCatalogCallback(activity: BadgeDisplaySettingActivity) : CatalogCallback<FrameInfo>(activity, "frameCatalog", object : TypeToken<Catalog<FrameInfo>>() {}) {
    override fun fill(imageBase: String, list: List<FrameInfo>) = with(activity) {
        frameImageBase = imageBase
        frameItems.clear()
        // An empty-code first item stands for wearing no frame, so each catalog frame sits one
        // position later in the list.
        frameItems.add(FrameInfo("", "不佩戴", "", false))
        frameItems.addAll(list)
        frameAdapter.notifyDataSetChanged()
    }
}

class MedalCatalogCallback(activity: BadgeDisplaySettingActivity) : CatalogCallback<BadgeInfo>(activity, "medalCatalog", object : TypeToken<Catalog<BadgeInfo>>() {}) {
    override fun fill(imageBase: String, list: List<BadgeInfo>) = with(activity) {
        badgeImageBase = imageBase
        allBadges.clear()
        allBadges.addAll(list)
        // ALL always leads, followed in enum order by the categories that containsCategory
        // accepts; with growth and activity badges this gives 全部 成长 活动.
        for (category in listOf(BadgeCategory.ALL) + BadgeCategory.values().filter { containsCategory(it) }) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(category.title).setTag(category))
        }
        refreshSelectedSlots()
    }
}

class TabChangeListener(val activity: BadgeDisplaySettingActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        // Every tab added by MedalCatalogCallback carries its BadgeCategory as the tag, which this
        // cast relies on.
        activity.selectedCategory = tab.tag as BadgeCategory
        activity.refreshBadgeList()
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}

/*
 * Lets the user pick an avatar frame, up to five badges to show and three growth display switches,
 * all drawn from the saved user info. initData fills the switches and the worn frame and selected
 * codes from that info, then requests the frame and medal catalogs through OkGo callbacks.
 * initView builds three RecyclerViews whose adapters read the activity's shared lists (frameItems,
 * allBadges, selectedCodes) directly, so after any list changes the matching adapter must be
 * notified. Slot and badge grids are rebuilt together through refreshSelectedSlots, which needs
 * the adapters from initView to exist already because they are lateinit.
 */
package com.miveza.mh.ui.mine.activity

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidx.lv.base.bean.UserInfo
import com.androidx.lv.base.http.DataCache
import com.androidx.lv.base.http.UrlManager
import com.androidx.lv.base.ui.BaseActivity
import com.androidx.lv.base.utils.SpUtils
import com.androidx.lv.base.utils.UiUtils
import com.bumptech.glide.Glide
import com.miveza.mh.databinding.ActivityBadgeDisplaySettingBinding
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.request.GetRequest

import com.miveza.mh.R

class BadgeDisplaySettingActivity : BaseActivity<ActivityBadgeDisplaySettingBinding>() {

    companion object {
        // Relative paths are appended to the base URL; absolute http(s) URLs are used as they are.
        fun resolveImageUrl(activity: BadgeDisplaySettingActivity, rawPath: String, baseUrl: String): String {
            // An empty path yields an empty string, which every caller treats as "no image" and
            // clears or skips the ImageView.
            val path = rawPath.takeIf { it.isNotEmpty() } ?: return ""
            // The prefix check ignores case, so paths starting with "HTTP" are returned unchanged
            // too.
            if (path.startsWith("http", ignoreCase = true)) return path
            val normalizedBase = baseUrl.trimEnd('/')
            // Exactly one slash joins the parts: base "cdn/" with "img/a.png" or "/img/a.png" both
            // give "cdn/img/a.png".
            return normalizedBase + if (path.startsWith("/")) path else "/$path"
        }

        /**
         * Glide.with(view) binds the request to the view's lifecycle, and into(view) replaces any
         * earlier load on that view, so recycled holders do not show stale images.
         */
        fun loadImage(activity: BadgeDisplaySettingActivity, view: android.widget.ImageView, path: String) {
            Glide.with(view).load(path).into(view)
        }
    }

    /**
     * Caps both the codes taken from the user info and the number of slots in the selected row.
     */
    val maxSelectedCount = 5
    val frameItems = mutableListOf<FrameInfo>()
    val allBadges = mutableListOf<BadgeInfo>()
    /**
     * Order here is the order of badge slots; BadgeAdapter tests membership in it to draw the
     * check mark.
     */
    val selectedCodes = mutableListOf<String>()

    /**
     * An empty value means no frame is worn, which selects the default item in FrameAdapter.
     */
    var wearingFrameCode: String = ""
    var wearingFrameUrl: String = ""
    var frameImageBase = ""
    var badgeImageBase = ""
    /**
     * Starts at ALL; refreshBadgeList filters by its apiValue and shows every badge when that is
     * null.
     */
    var selectedCategory: BadgeCategory = BadgeCategory.ALL

    lateinit var frameAdapter: FrameAdapter
    lateinit var selectedAdapter: SelectedAdapter
    lateinit var badgeAdapter: BadgeAdapter
    /**
     * Keeps TabChangeListener from being added a second time if initView runs again on the same
     * activity.
     */
    var tabListenerAdded = false

    override fun getLayoutId(): Int = R.layout.activity_badge_display_setting

    override fun initStatusBar() {
        // titleBar lets ImmersionBar offset the title bar so it is not drawn under the status bar.
        super.initStatusBar()
        ImmersionBar.with(this)
            .titleBar(binding.titleBar)
            .init()
    }

    override fun initData() {
        val info = currentUserInfo()
        binding.switchProfile.isChecked = info.growthShowInProfile
        binding.switchComment.isChecked = info.growthShowInComment
        binding.switchVideo.isChecked = info.growthShowInVideo

        // orEmpty turns a missing frame code or URL into empty, so a user without data starts on
        // the default frame.
        wearingFrameCode = info.wearingAvatarFrameCode.orEmpty()
        wearingFrameUrl = info.wearingAvatarFrameUrl.orEmpty()

        selectedCodes.clear()
        // Only the first five saved codes are kept; seven saved codes would leave the last two
        // out.
        selectedCodes.addAll(info.displayMedalCodes.orEmpty().take(maxSelectedCount))
        // Codes are matched against allBadges here, so any code not yet in that list is drawn as
        // an add slot, not a badge.
        refreshSelectedSlots()

        val urlManager = UrlManager.getInstance()
        val frameUrl = urlManager.baseUrl + "/api/avatar-frame/catalog/config"
        val frameCallback = FrameCatalogCallback(this)
        GetRequest<String>(frameUrl).tag(frameCallback.tag)
            .cacheKey(frameUrl)
            .cacheMode(CacheMode.NO_CACHE)
            .execute(frameCallback)

        val medalUrl = urlManager.baseUrl + "/api/medal/catalog/config"
        val medalCallback = MedalCatalogCallback(this)
        GetRequest<String>(medalUrl).tag(medalCallback.tag)
            .cacheKey(medalUrl)
            .cacheMode(CacheMode.NO_CACHE)
            .execute(medalCallback)
    }

    override fun initView() {
        binding.btnPreview.setOnClickListener(BadgeDisplayPreviewClickListener(this))
        binding.btnSave.setOnClickListener(BadgeDisplaySaveClickListener(this))

        frameAdapter = FrameAdapter()
        binding.rvFrame.layoutManager = LinearLayoutManager(binding.rvFrame.context, RecyclerView.HORIZONTAL, false)
        binding.rvFrame.adapter = frameAdapter

        selectedAdapter = SelectedAdapter()
        binding.rvSelected.layoutManager = LinearLayoutManager(binding.rvSelected.context, RecyclerView.HORIZONTAL, false)
        binding.rvSelected.adapter = selectedAdapter

        badgeAdapter = BadgeAdapter()
        binding.rvBadge.layoutManager = GridLayoutManager(binding.rvBadge.context, 4)
        binding.rvBadge.adapter = badgeAdapter
        binding.rvBadge.addItemDecoration(SpacingItemDecoration(4, UiUtils.dp2px(8)))

        if (!tabListenerAdded) {
            tabListenerAdded = true
            binding.tabLayout.addOnTabSelectedListener(TabChangeListener(this))
        }
    }

    fun currentUserInfo(): UserInfo =
        SpUtils.getInstance().userInfo

    /**
     * A category without an apiValue reports false, whatever allBadges holds.
     */
    fun containsCategory(category: BadgeCategory): Boolean {
        val apiValue = category.apiValue ?: return false
        return allBadges.any { it.categoryId == apiValue }
    }

    fun refreshBadgeList() {
        // A null apiValue skips filtering; otherwise only badges whose categoryId equals it
        // remain.
        val filtered = selectedCategory.apiValue?.let { apiValue ->
            allBadges.filter { it.categoryId == apiValue }
        } ?: allBadges
        // The adapter keeps its own list, so allBadges itself is never cleared here.
        badgeAdapter.badges.clear()
        badgeAdapter.badges.addAll(filtered)
        badgeAdapter.notifyDataSetChanged()
    }

    fun refreshSelectedSlots() {
        // The count uses selectedCodes, while the slots below use only codes found in allBadges;
        // with three codes and two found, the text shows 3 but two badge slots and three add slots
        // appear.
        binding.tvSelectedCount.text = "已选择（${selectedCodes.size}/$maxSelectedCount）"
        val badgeSlots = selectedCodes.mapNotNull { code ->
            allBadges.find { it.code == code }?.let { SelectedSlot.Badge(it) }
        }
        val slots = badgeSlots.toMutableList<SelectedSlot>()
        // coerceAtLeast(0) keeps repeat from getting a negative count.
        val remain = (maxSelectedCount - badgeSlots.size).coerceAtLeast(0)
        repeat(remain) {
            slots.add(SelectedSlot.AddSlot)
        }
        selectedAdapter.slots.clear()
        selectedAdapter.slots.addAll(slots)
        selectedAdapter.notifyDataSetChanged()
        // The badge grid is redrawn too, so its check marks follow the new selection.
        refreshBadgeList()
    }

    inner class FrameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = frameItems.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_badge_display_avatar_frame, parent, false)
            return FrameViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val vh = holder as FrameViewHolder
            val item = frameItems[position]
            // An empty code stands for "no frame"
            val isDefault = item.code.isEmpty()
            vh.nameText.text = item.name
            vh.lockIcon.visibility = if (isDefault || !item.locked) android.view.View.GONE else android.view.View.VISIBLE

            val url = if (isDefault) {
                null
            } else {
                resolveImageUrl(this@BadgeDisplaySettingActivity, item.imagePath, frameImageBase)
            }
            if (url.isNullOrEmpty()) {
                if (isDefault) {
                    vh.frameImage.setImageResource(R.drawable.ic_badge_display_frame_none)
                } else {
                    // A real frame with no image path clears the view so a recycled holder does
                    // not keep the last frame's image.
                    vh.frameImage.setImageDrawable(null)
                }
            } else {
                loadImage(this@BadgeDisplaySettingActivity, vh.frameImage, url)
            }

            val selected = if (isDefault) {
                wearingFrameCode.isEmpty()
            } else {
                wearingFrameCode == item.code
            }
            vh.itemView.isSelected = selected
            // The in-use label appears only on a real frame, never on the default one.
            vh.usingText.visibility = if (selected && !isDefault) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
            vh.itemView.setOnClickListener(BadgeDisplayFrameItemClickListener(this@BadgeDisplaySettingActivity, item))
        }
    }

    inner class FrameViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
        val frameImage: android.widget.ImageView = itemView.findViewById(R.id.ivFrame)
        val usingText: android.widget.TextView = itemView.findViewById(R.id.tvUsing)
        val nameText: android.widget.TextView = itemView.findViewById(R.id.tvName)
        val lockIcon: android.widget.ImageView = itemView.findViewById(R.id.ivLock)
    }

    /**
     * Each slot in the selected row is either a chosen badge or an empty placeholder.
     */
    sealed class SelectedSlot {
        data class Badge(val badge: BadgeInfo) : SelectedSlot()
        object AddSlot : SelectedSlot()
    }

    inner class SelectedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val slots = mutableListOf<SelectedSlot>()

        override fun getItemCount(): Int = slots.size

        /**
         * Type 1 inflates the badge layout and type 2 the placeholder; onCreateViewHolder relies
         * on these numbers.
         */
        override fun getItemViewType(position: Int): Int = when (slots[position]) {
            is SelectedSlot.Badge -> 1
            SelectedSlot.AddSlot -> 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                SelectedViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_badge_display_selected_badge, parent, false)
                )
            } else {
                AddSlotViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_badge_display_add_slot, parent, false)
                )
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val slot = slots[position]
            // Add slots need no binding; their click listener is set once when the holder is made.
            if (slot is SelectedSlot.Badge) {
                val vh = holder as SelectedViewHolder
                val badge = slot.badge
                val imageUrl = resolveImageUrl(this@BadgeDisplaySettingActivity, badge.imagePath, badgeImageBase)
                if (imageUrl.isNullOrEmpty()) {
                    vh.selectedIcon.setImageDrawable(null)
                } else {
                    loadImage(this@BadgeDisplaySettingActivity, vh.selectedIcon, imageUrl)
                }
                // The remove icon and the whole item get separate listeners, both tied to this
                // slot's badge.
                vh.removeIcon.setOnClickListener(BadgeDisplaySlotRemoveClickListener(this@BadgeDisplaySettingActivity, badge))
                vh.itemView.setOnClickListener(BadgeDisplaySlotClickListener(this@BadgeDisplaySettingActivity, badge))
            }
        }
    }

    inner class SelectedViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
        val selectedIcon: android.widget.ImageView = itemView.findViewById(R.id.tvSelectedIcon)
        val removeIcon: android.widget.ImageView = itemView.findViewById(R.id.ivRemove)
    }

    inner class AddSlotViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(BadgeDisplayNoOpClickListener)
        }
    }

    inner class BadgeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val badges = mutableListOf<BadgeInfo>()

        override fun getItemCount(): Int = badges.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_badge_display_badge, parent, false)
            return BadgeViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val vh = holder as BadgeViewHolder
            val badge = badges[position]
            val url = resolveImageUrl(this@BadgeDisplaySettingActivity, badge.imagePath, badgeImageBase)
            if (url.isNullOrEmpty()) {
                vh.badgeIcon.setImageDrawable(null)
            } else {
                loadImage(this@BadgeDisplaySettingActivity, vh.badgeIcon, url)
            }

            // Selection is looked up by code, so it stays right after the category filter changes
            // the list.
            val selected = selectedCodes.contains(badge.code)
            vh.itemView.isSelected = selected
            vh.lockBadgeIcon.visibility = if (badge.locked) android.view.View.VISIBLE else android.view.View.GONE
            // A locked badge shows the lock and never the check mark, even if its code is
            // selected.
            vh.checkIcon.visibility = if (!badge.locked && selected) android.view.View.VISIBLE else android.view.View.GONE
            vh.itemView.setOnClickListener(BadgeDisplayBadgeItemClickListener(this@BadgeDisplaySettingActivity, badge))
        }
    }

    inner class BadgeViewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
        val badgeIcon: android.widget.ImageView = itemView.findViewById(R.id.tvBadgeIcon)
        val lockBadgeIcon: android.widget.ImageView = itemView.findViewById(R.id.ivLock)
        val checkIcon: android.widget.ImageView = itemView.findViewById(R.id.ivCheck)
    }

    /**
     * Splits the horizontal gap across a grid's columns so each gap between cells equals spacing
     * and the outer edges stay flush.
     */
    class SpacingItemDecoration(private val spanCount: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val column = position % spanCount
            // With 4 columns and spacing 8 (integer math), left/right per column are 0/6, 2/4,
            // 4/2, 6/0, so each inner gap is 6+2, 4+4 or 2+6, that is 8.
            outRect.left = spacing * column / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Rows after the first get top spacing; the first row sits against the top edge.
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }

    override fun onDestroy() {
        // The three DataCache entries are cleared before super.onDestroy so their data does not
        // outlive this screen.
        DataCache.getInstance().apply {
            clearCache("growthDisplay")
            clearCache("catalogConfig")
            clearCache("frameConfig")
        }
        super.onDestroy()
    }
}

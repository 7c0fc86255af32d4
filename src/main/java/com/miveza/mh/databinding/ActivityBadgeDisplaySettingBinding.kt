/*
 * Finds the badge display screen's views once, from the inflated root, through the View
 * constructor that BaseActivity calls by reflection.
 */
package com.miveza.mh.databinding

import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.miveza.mh.R

/**
 * Every lookup runs at construction, so a missing id or a view of another type fails when the
 * binding is made, not on first use.
 */
class ActivityBadgeDisplaySettingBinding(val root: View) {
    val titleBar: TextView = root.findViewById(R.id.titleBar)
    val switchProfile: Switch = root.findViewById(R.id.switchProfile)
    val switchComment: Switch = root.findViewById(R.id.switchComment)
    val switchVideo: Switch = root.findViewById(R.id.switchVideo)
    val btnPreview: Button = root.findViewById(R.id.btnPreview)
    val btnSave: Button = root.findViewById(R.id.btnSave)
    val rvFrame: RecyclerView = root.findViewById(R.id.rvFrame)
    val rvSelected: RecyclerView = root.findViewById(R.id.rvSelected)
    val rvBadge: RecyclerView = root.findViewById(R.id.rvBadge)
    val tabLayout: TabLayout = root.findViewById(R.id.tabLayout)
    /**
     * Holds the count text, e.g. 已选择（2/5） with two of five badges chosen.
     */
    val tvSelectedCount: TextView = root.findViewById(R.id.tvSelectedCount)
}

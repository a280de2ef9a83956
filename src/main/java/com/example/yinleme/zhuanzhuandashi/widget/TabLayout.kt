/*
 * Lays the tabs' TextViews out in this row with equal width. The selected tab's text is blue and
 * the rest grey. A tap on a tab calls select, which updates selected and recolours before
 * notifying, so listeners already see the new state. Listeners run in the order added. Adding the
 * first tab selects it at once, which fires onTabUnselected(null) then onTabSelected; listeners
 * added after that addTab miss the event.
 */
package com.example.yinleme.zhuanzhuandashi.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of text tabs. The first tab added starts selected; a tap on another tab unselects the
 * old one and selects it, a tap on the selected tab reselects it.
 */
class TabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    interface OnTabSelectedListener {
        fun onTabSelected(p0: Tab?)
        fun onTabUnselected(p0: Tab?)
        fun onTabReselected(p0: Tab?)
    }

    inner class Tab {
        /**
         * Tab is inner so its TextView uses the layout's context.
         */
        val view = TextView(context)

        fun setText(text: CharSequence): Tab {
            view.text = text
            return this
        }

        fun getText(): CharSequence = view.text
    }

    private val tabs = ArrayList<Tab>()
    private val listeners = ArrayList<OnTabSelectedListener>()
    private var selected: Tab? = null

    fun newTab() = Tab()

    fun addTab(tab: Tab) {
        tabs.add(tab)
        tab.view.gravity = Gravity.CENTER
        tab.view.setPadding(0, 24, 0, 24)
        tab.view.setOnClickListener { select(tab) }
        // Width 0 with weight 1 shares the row equally among all tabs.
        addView(tab.view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // Later tabs only need recolouring, since they start unselected.
        if (selected == null) select(tab) else mark()
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        listeners.add(listener)
    }

    private fun select(tab: Tab) {
        val old = selected
        selected = tab
        mark()
        // Tapping the selected tab again fires only onTabReselected.
        if (old == tab) {
            listeners.forEach { it.onTabReselected(tab) }
        } else {
            // On the first selection old is null, so listeners must accept a null tab here.
            listeners.forEach { it.onTabUnselected(old) }
            listeners.forEach { it.onTabSelected(tab) }
        }
    }

    private fun mark() {
        tabs.forEach { it.view.setTextColor(if (it == selected) Color.parseColor("#3C76F8") else Color.parseColor("#666666")) }
    }
}

/*
 * Checks MainActivity's bottom tabs. It opens on HomePageFragment as its only fragment, whose
 * banner turns visible once loaded. Tapping the my tab adds MyFragment and hides the home
 * fragment, which stays added, and the new tab shows the version label.
 */
package com.example.yinleme.zhuanzhuandashi

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.MyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : AppTest() {
    @Test
    fun startsOnHomeTabAndOpensMyTab() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // single() fails if any other fragment was added at start.
        val home = activity.supportFragmentManager.fragments.single() as HomePageFragment
        assertTrue(home.isVisible)
        waitFor { home.view!!.findViewById<View>(R.id.fragment_home_banner).visibility == View.VISIBLE }

        activity.findViewById<RadioButton>(R.id.main_tab_my).performClick()
        val my = activity.supportFragmentManager.fragments.filterIsInstance<MyFragment>().single()
        assertTrue(my.isVisible)
        assertTrue(home.isHidden)
        assertEquals("V 1.0.0", my.view!!.findViewById<TextView>(R.id.fragment_my_version).text.toString())
    }
}

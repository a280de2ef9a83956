/*
 * Drives ImageSelectActivity under Robolectric against image and video files placed in shared
 * storage, checking the permission gate, the folder-based scan, the title popup filter, and
 * single- and multi-select results. Most tests reach the picker the way MainActivity does, through
 * fromSelectDialog, so the launch intent carries whatever extras that dialog sets. The other tests
 * build the intent by hand with the tag, isMultiSelect and isBackData extras. Permission is
 * granted before the picker opens, except in the first test, and scanned then waits until the grid
 * has laid out one child per adapter item, because scanning and binding finish after setup
 * returns.
 */
package com.example.yinleme.zhuanzhuandashi

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSignActivity
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ImageSelectTest : AppTest() {
    /**
     * Grants both storage permissions to the shadow application. Most tests call it before opening
     * the picker so the scan can start during setup; the first test calls it afterwards and then
     * delivers the permission result by hand.
     */
    private fun grant() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * setup() runs create, start, resume and visible, so the picker's permission check and any
     * scan it starts have already begun when this returns.
     */
    private fun open(intent: Intent): ImageSelectActivity = Robolectric.buildActivity(ImageSelectActivity::class.java, intent).setup().get()

    /**
     * Waits until the adapter exists and the RecyclerView has one child per item, which holds only
     * once every scanned file is bound. cell() relies on this, because
     * findViewHolderForAdapterPosition returns null for a position that is not laid out.
     */
    private fun scanned(a: ImageSelectActivity): ImageSelectActivity = a.also { waitFor { a.mAdapter != null && grid(a).childCount == a.mAdapter!!.itemCount } }

    private fun grid(a: ImageSelectActivity) = a.findViewById<RecyclerView>(R.id.activity_image_select_rv)

    /**
     * The !! fails the test at once if position i has no bound view holder.
     */
    private fun cell(a: ImageSelectActivity, i: Int, id: Int) = grid(a).findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id)

    /**
     * Compares paths as sets so the tests do not depend on the order the scan returns files in; a
     * null list fails through !!.
     */
    private fun paths(list: List<ImageSelectBean>?) = list!!.map { it.path }.toSet()

    /** The picker as the image select dialog of MainActivity opens it. */
    private fun fromSelectDialog(): Pair<MainActivity, Intent> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With this title the select dialog shows a hint; confirming it makes MainActivity start
        // the picker for a result. That is why the intent comes from nextStartedActivityForResult
        // rather than nextStartedActivity.
        main.showSelectDialog("图片加水印")
        clickInDialog(R.id.dialog_exit_hint_ok)
        // The MainActivity is returned as well so a test can feed the picker's result back into
        // it.
        return main to shadowOf(main).nextStartedActivityForResult.intent
    }

    /**
     * A hand-built multi-select launch under the Splicing tag. The last two tests show that
     * isBackData decides whether confirming sets a result intent.
     */
    private fun multi(isBackData: Boolean) = Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity::class.java)
        .putExtra("isBackData", isBackData).putExtra("isMultiSelect", true).putExtra("tag", "Splicing")

    /**
     * The confirm button of the strip that holds the selected images.
     */
    private fun ok(a: ImageSelectActivity) = a.findViewById<View>(R.id.activity_image_select_small_image_ok).performClick()

    @Test
    fun asksForStoragePermissionAndScansOnceGranted() {
        val photo = storageImage("DCIM/Camera/a.png")
        val picker = open(fromSelectDialog().second)
        // Before any grant, the picker's first requested permission is READ_EXTERNAL_STORAGE and
        // it builds no adapter.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(picker).lastRequestedPermission.requestedPermissions[0])
        assertNull(picker.mAdapter)

        grant()
        // Robolectric does not deliver the permission answer by itself, so the test passes the
        // request code, the picker's own permissions array and two granted results.
        picker.onRequestPermissionsResult(App.MY_PERMISSION_REQUEST_CODE, picker.permissions!!, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        scanned(picker)
        assertEquals(setOf(photo), paths(picker.mAdapter!!.data))
        assertTrue(cell(picker, 0, R.id.item_image_select_list_image).isShown)
    }

    @Test
    fun scanSplitsAlbumAndShotsByFolderAndLeavesOutAnimatedTypes() {
        val camera = storageImage("DCIM/Camera/c.jpg")
        val shot = storageImage("Pictures/Screenshots/s.png")
        val other = storageImage("Download/d.PNG")
        // The gif, webp and upper-case GIF files are left out while the upper-case .PNG is kept.
        storageImage("Download/e.gif"); storageImage("Download/f.webp"); storageImage("Download/g.GIF")
        grant()
        val picker = scanned(open(fromSelectDialog().second))
        assertEquals(setOf(camera, shot, other), paths(picker.allList))
        // Only the DCIM/Camera file lands in xiangceList and only the Pictures/Screenshots file in
        // jietuList; the Download file appears in allList alone.
        assertEquals(setOf(camera), paths(picker.xiangceList))
        assertEquals(setOf(shot), paths(picker.jietuList))
    }

    @Test
    fun gifAndVideoTagsScanTheirOwnFiles() {
        storageImage("DCIM/Camera/a.png")
        val gif = storageImage("DCIM/Camera/b.gif")
        // 2048 bytes, which the cell later shows as 2.00KB (2048 / 1024 = 2.00).
        val video = storageFile("Movies/v.mp4", 2048)
        grant()
        val base = Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity::class.java)
        // Each launch copies base, so the gif extra does not carry over into the video launch.
        val gifs = scanned(open(Intent(base).putExtra("tag", "gif")))
        assertEquals(setOf(gif), paths(gifs.mAdapter!!.data))
        // Under the gif tag the camera-folder gif also fills xiangceList, so the folder split
        // applies to this scan too.
        assertEquals(setOf(gif), paths(gifs.xiangceList))

        val videos = scanned(open(Intent(base).putExtra("tag", "video")))
        assertEquals(setOf(video.path), paths(videos.mAdapter!!.data))
        assertEquals(2048L, videos.allList[0].size)
        // Video cells hide the preview control and show a size label instead.
        assertEquals(View.GONE, cell(videos, 0, R.id.item_image_select_list_yulan).visibility)
        assertEquals("2.00KB", (cell(videos, 0, R.id.item_find_video_list_size) as TextView).text.toString())
    }

    @Test
    fun titlePopupFiltersTheGridAndItsDismissalResetsTheArrow() {
        storageImage("DCIM/Camera/c.png"); storageImage("Pictures/Screenshots/s.png"); storageImage("Download/d.png")
        grant()
        val picker = scanned(open(fromSelectDialog().second))
        val title = picker.findViewById<TextView>(R.id.activity_image_select_title)
        title.performClick()
        waitFor { picker.typePop!!.isShowing }
        // While the popup shows, the title's right drawable is the drawableRightSelectup instance;
        // dismissing the popup swaps it back to drawableRightSelectdown.
        assertSame(picker.drawableRightSelectup, title.compoundDrawables[2])

        val rows = picker.typePop!!.contentView.findViewById<RecyclerView>(R.id.view_paixu_rv)
        // Three rows, checked below in order: position 0 selects allList, 1 selects xiangceList
        // and 2 selects jietuList.
        waitFor { rows.childCount == 3 }
        rows.getChildAt(1).performClick()
        // There is one file in each folder, so the filtered grid shrinks to a single child.
        waitFor { grid(picker).childCount == 1 }
        assertFalse(picker.typePop!!.isShowing)
        assertEquals("相册", title.text.toString())
        // assertSame shows that the adapter is given the activity's own list object.
        assertSame(picker.xiangceList, picker.mAdapter!!.data)
        assertSame(picker.drawableRightSelectdown, title.compoundDrawables[2])

        title.performClick()
        waitFor { picker.typePop!!.isShowing }
        rows.getChildAt(2).performClick()
        assertSame(picker.jietuList, picker.mAdapter!!.data)
        title.performClick()
        waitFor { picker.typePop!!.isShowing }
        rows.getChildAt(0).performClick()
        assertSame(picker.allList, picker.mAdapter!!.data)
    }

    @Test
    fun singleSelectHandsThePathToTheEditorAndPreviewShowsTheBigImage() {
        val photo = storageImage("DCIM/Camera/a.png")
        grant()
        val (main, intent) = fromSelectDialog()
        val picker = scanned(open(intent))
        // The preview control opens a big-image AlertDialog and leaves the picker open.
        cell(picker, 0, R.id.item_image_select_list_yulan).performClick()
        val big = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(big.isShowing)
        assertTrue(big.window!!.findViewById<View>(R.id.dialog_big_image_image) != null)
        assertFalse(picker.isFinishing)

        // In single-select mode a tap on the image finishes the picker with RESULT_OK and the bare
        // path in the data extra.
        cell(picker, 0, R.id.item_image_select_list_image).performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(photo, shadowOf(picker).resultIntent.getStringExtra("data"))

        // Delivering that result makes MainActivity start ImageSignActivity with the path wrapped
        // as FileInForBean JSON.
        shadowOf(main).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val editor = shadowOf(main).nextStartedActivity
        assertEquals(ImageSignActivity::class.java.name, editor.component!!.className)
        assertEquals(photo, Gson().fromJson(editor.getStringExtra("data"), FileInForBean::class.java).path)
    }

    @Test
    fun multiSelectAddsToTheStripAndConfirmHandsBackTheList() {
        val a = storageImage("DCIM/Camera/a.png")
        val b = storageImage("DCIM/Camera/b.png")
        grant()
        val picker = scanned(open(multi(true)))
        val strip = picker.findViewById<View>(R.id.activity_image_select_small_image_layout)
        // The strip stays hidden until the first image is selected.
        assertEquals(View.GONE, strip.visibility)
        val first = picker.mAdapter!!.data[0].path
        cell(picker, 0, R.id.item_image_select_list_image).performClick()
        assertEquals(View.VISIBLE, strip.visibility)
        assertFalse(picker.isFinishing)
        cell(picker, 1, R.id.item_image_select_list_image).performClick()
        // Waits until both selections have a thumbnail in the strip.
        waitFor { picker.findViewById<RecyclerView>(R.id.activity_image_select_small_image_rv).childCount == 2 }

        ok(picker)
        assertTrue(picker.isFinishing)
        val back = Gson().fromJson(shadowOf(picker).resultIntent.getStringExtra("data"), Array<ImageSelectBean>::class.java)
        // The result keeps selection order: the path tapped first, then whichever of a and b
        // remains.
        assertEquals(listOf(first, setOf(a, b).minus(first).single()), back.map { it.path })
    }

    @Test
    fun confirmNeedsTwoImagesAndOnlyHandsBackWhenAsked() {
        storageImage("DCIM/Camera/a.png"); storageImage("DCIM/Camera/b.png")
        grant()
        val picker = scanned(open(multi(false)))
        ok(picker)
        // With nothing selected confirm shows the first toast; with one selection it shows the
        // second toast, and the picker stays open until two are chosen.
        assertEquals("请先选择图片!", toast())
        cell(picker, 0, R.id.item_image_select_list_image).performClick()
        ok(picker)
        assertEquals("图片不能少于两张!", toast())
        assertFalse(picker.isFinishing)

        cell(picker, 1, R.id.item_image_select_list_image).performClick()
        ok(picker)
        assertTrue(picker.isFinishing)
        // With isBackData false the picker finishes without setting a result intent.
        assertNull(shadowOf(picker).resultIntent)
    }
}

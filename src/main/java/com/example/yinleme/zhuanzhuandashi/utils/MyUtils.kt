/*
 * Helpers shared across screens: file-name and size formatting, keyboard and compound-drawable
 * handling, storage scans for images and videos, bitmap decoding and saving, the saved-files
 * record kept through SPUtils, and zip extraction. The three storage scans share one private walk
 * of external storage that skips hidden folders, so each call walks the whole tree again on the
 * calling thread. saveBitmap writes under getSaveImagePath and returns only the file name, which
 * callers can then record with saveData.
 */
package com.example.yinleme.zhuanzhuandashi.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.constants.Build as WXBuild
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.zip.ZipFile

object MyUtils {
    /**
     * scan matches these endings case-insensitively, so "IMG.JPG" counts as an image.
     */
    private val IMAGE_TYPES = arrayOf(".jpg", ".jpeg", ".png", ".bmp", ".webp", ".gif", ".apng", ".svg")
    private val VIDEO_TYPES = arrayOf(".mp4", ".3gp", ".avi", ".mov", ".mkv")

    /** The extension without its dot, e.g. "pdf"; "" when there is none. */
    @JvmStatic
    fun getFileType(path: String?): String {
        // A null path becomes "", and File.name keeps only the last path segment. So "/a.b/c"
        // yields "" because the dot is in a folder name.
        val name = File(path ?: "").name
        val dot = name.lastIndexOf('.')
        // Only the last dot counts: "x.tar.gz" gives "gz", and the hidden file ".nomedia" gives
        // "nomedia".
        return if (dot < 0) "" else name.substring(dot + 1)
    }

    /** Bytes as text: 512 -> "512B", 2048 -> "2.00KB", 3145728 -> "3.00MB". */
    @JvmStatic
    fun FormetFileSize(size: Long): String {
        // The pattern always prints two decimals with at least one integer digit.
        val df = DecimalFormat("#0.00")
        return when {
            // Boundaries are exclusive: 1023 gives "1023B", 1024 gives "1.00KB". A negative size
            // also falls here, e.g. "-5B".
            size < 1024 -> "${size}B"
            // Example: 1536 / 1024.0 = 1.5, printed as "1.50KB".
            size < 1048576 -> df.format(size / 1024.0) + "KB"
            size < 1073741824 -> df.format(size / 1048576.0) + "MB"
            else -> df.format(size / 1073741824.0) + "GB"
        }
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour. */
    @JvmStatic
    fun stringForTime(ms: Long): String {
        // Integer division drops the leftover milliseconds, so 59999 ms shows as "00:59".
        val seconds = ms / 1000
        val h = seconds / 3600
        // Example: 3661000 ms is 3661 s, h = 1, giving "1:01:01". Below an hour, 125000 ms gives
        // "02:05".
        return if (h > 0) String.format("%d:%02d:%02d", h, seconds / 60 % 60, seconds % 60)
        else String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        // A null context gives 0 rather than throwing.
        val res = context?.resources ?: return 0
        // getIdentifier returns 0 when the platform has no such dimen, which takes the 0 branch
        // below.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun showInput(editText: EditText) {
        // The field takes focus first so the input method has a target to attach to.
        editText.requestFocus()
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    @JvmStatic
    fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Puts a drawable on the right of the view (App.DrawableRight) or else on its left. */
    @JvmStatic
    fun modifyViewDrawable(view: TextView, drawable: Drawable?, position: Int) {
        // Any position other than App.DrawableRight puts the drawable on the left.
        if (position == App.DrawableRight) modifyViewDrawable(view, null, null, drawable, null)
        else modifyViewDrawable(view, drawable, null, null, null)
    }

    @JvmStatic
    fun modifyViewDrawable(view: TextView?, left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        // This call replaces all four sides, so each null passed here clears that side. The
        // two-sided helpers therefore remove any drawable already on the other sides.
        view?.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    @JvmStatic
    fun setTextDrawable(view: TextView, left: Drawable?, right: Drawable?) {
        modifyViewDrawable(view, left, null, right, null)
    }

    @JvmStatic
    fun requestPermissions(activity: Activity, permissions: Array<String>?) {
        // With null permissions it returns without asking. The answer comes back to the activity's
        // onRequestPermissionsResult under App.MY_PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(activity, permissions ?: return, App.MY_PERMISSION_REQUEST_CODE)
    }

    @JvmStatic
    fun getPackageName(): String = App.getApp().packageName

    /**
     * The elvis guards against a null brand, so callers always get a String.
     */
    @JvmStatic
    fun getPhoneBrand(): String = Build.BRAND ?: ""

    @JvmStatic
    fun isWXAppInstalled() = App.getApp().msgApi2.isWXAppInstalled

    /**
     * True when the installed WeChat reports an API level at least PAY_SUPPORTED_SDK_INT.
     */
    @JvmStatic
    fun isWXSupport() = App.getApp().msgApi2.wxAppSupportAPI >= WXBuild.PAY_SUPPORTED_SDK_INT

    /** Every file under the storage whose name ends with one of the endings. */
    private fun scan(endings: Array<String>): List<File> {
        // Returning false from onEnter skips a folder's whole subtree, so dot-folders are never
        // searched. Dot-files inside visited folders still match if their ending does.
        return Environment.getExternalStorageDirectory().walkTopDown()
            .onEnter { !it.name.startsWith(".") }
            .filter { file -> file.isFile && endings.any { file.name.endsWith(it, true) } }
            .toList()
    }

    /** Images on the storage, leaving out those whose names end with one of the given types. */
    @JvmStatic
    fun getImageFile(context: Context, exclude: Array<String>): List<String> {
        // Here exclusion is case-sensitive while the scan is not, so "A.PNG" is dropped only by
        // ".PNG".
        return scan(IMAGE_TYPES).map { it.path }.filter { path -> exclude.none { path.endsWith(it) } }
    }

    /** Files on the storage whose names end with one of the given types. */
    @JvmStatic
    fun getImageFile2(context: Context, include: Array<String>): List<String> {
        // Endings are matched case-insensitively by scan; an empty include array yields an empty
        // list.
        return scan(include).map { it.path }
    }

    @JvmStatic
    fun getVideoFile(): List<ImageSelectBean> {
        // Each video found gets its own metadata read, so the cost grows with the number of
        // videos.
        return scan(VIDEO_TYPES).map { file ->
            ImageSelectBean().apply {
                path = file.path
                size = file.length()
                // The duration metadata is a millisecond string. A missing key, an unreadable file
                // or any exception gives 0.
                duration = try {
                    val retriever = MediaMetadataRetriever()
                    retriever.setDataSource(file.path)
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                } catch (e: Exception) {
                    0L
                }
            }
        }
    }

    /** Decodes an image file; with rotate, turns it upright by its EXIF orientation. */
    @JvmStatic
    fun loadBitmap(path: String?, rotate: Boolean): Bitmap? {
        // A null path, or a file BitmapFactory cannot decode, returns null.
        val bitmap = BitmapFactory.decodeFile(path ?: return null) ?: return null
        if (!rotate) return bitmap
        // The orientation is read from the file's EXIF separately from the decode. A missing tag
        // counts as normal.
        val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        // For 90 and 270 the result's width and height are swapped. Filtering is on so the rotated
        // pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
    }

    @JvmStatic
    fun getSaveImagePath() = App.APP_PATH + "image/"

    /** Saves the bitmap as a PNG under getSaveImagePath() and answers its file name. */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap): String {
        val dir = File(getSaveImagePath())
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs()
        val name = "IMG_" + System.currentTimeMillis() + ".png"
        // use closes the stream even if compress throws; PNG is lossless, so the quality value 100
        // has no effect.
        FileOutputStream(File(dir, name)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return name
    }

    /** Records a saved file (name, time, size text) in the list of saved files. */
    @JvmStatic
    fun saveData(fileName: String, time: Long, wh: String) {
        val sp = SPUtils.getInstance()
        // The record is a JSON array string under "saveRecord", read as "[]" when unset. A
        // malformed stored value makes fromJson throw.
        val records = Gson().fromJson(sp.getString("saveRecord", "[]"), JsonArray::class.java)
        // Entries are only appended, never de-duplicated, and the whole array is rewritten below
        // on each call.
        records.add(JsonObject().apply {
            addProperty("name", fileName)
            addProperty("time", time)
            addProperty("size", wh)
        })
        sp.put("saveRecord", records.toString())
    }

    /** Unpacks a zip archive into the folder; a broken archive throws. */
    @JvmStatic
    fun unZipFiles(zipFile: File, folder: String) {
        // Entry names are decoded as GBK. A file that is not a zip makes the ZipFile constructor
        // throw, which callers see as the failure.
        ZipFile(zipFile, Charset.forName("GBK")).use { zip ->
            for (entry in zip.entries()) {
                // Each entry lands at its stored relative path under folder, and an existing file
                // there is overwritten.
                val target = File(folder, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parents are created here because an archive may hold "inner/b.zip" with no
                    // separate "inner/" directory entry.
                    target.parentFile?.mkdirs()
                    // A zero-length entry produces an empty file.
                    zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
        }
    }

    @JvmStatic
    fun upZipFile(zipFile: File, folder: String) {
        // Same behaviour as unZipFiles, including throwing on a broken archive.
        unZipFiles(zipFile, folder)
    }
}

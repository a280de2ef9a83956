/*
 * Each public loader builds Glide RequestOptions, using the same resource as placeholder and error
 * image, and passes them to load, which starts the request.
 */
package com.example.yinleme.zhuanzhuandashi.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/** Glide loads of a path, URL or drawable id; the placeholder shows while loading and on failure. */
object ImageLoadUtils {
    @JvmStatic
    fun loadImage(model: Any?, view: ImageView?, placeholder: Int) {
        load(model, view, RequestOptions().placeholder(placeholder).error(placeholder))
    }

    @JvmStatic
    fun loadCircleCropImage(model: Any?, view: ImageView?, placeholder: Int) {
        load(model, view, RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
    }

    @JvmStatic
    fun loadRoundedCornersImage(model: Any?, view: ImageView, placeholder: Int, radius: Int) {
        load(model, view, RequestOptions.bitmapTransform(RoundedCorners(radius)).placeholder(placeholder).error(placeholder))
    }

    private fun load(model: Any?, view: ImageView?, options: RequestOptions) {
        // A null view is skipped without error; loadRoundedCornersImage cannot pass one, since its
        // view is non-null.
        if (view == null) return
        // Glide is bound to the application context, so the request follows the app's lifecycle
        // rather than being paused or cleared with the screen.
        Glide.with(view.context.applicationContext).load(model).apply(options).into(view)
    }
}

/*
 * Draws a fully saturated hue gradient across the width. When the alpha slider is shown, the lower
 * half shows the current hue fading from transparent to opaque. A touch's y chooses the bar and
 * its x sets that bar's value. hue and alpha are kept as state and combined on every read of
 * color, which the listener receives after each touch event.
 */
package com.example.yinleme.zhuanzhuandashi.utils.colors

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A colour picker: a hue bar, and below it, when shown, an alpha slider. Touching either picks
 * the colour and tells the listener.
 */
class ColorPickerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface OnColorChangedListener {
        fun onColorChanged(selectedColor: Int)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var listener: OnColorChangedListener? = null
    private var alphaSliderVisible = false
    /**
     * hue is in degrees from 0 to 360 and alpha from 0 to 255, so the picker starts on opaque red.
     */
    private var hue = 0f
    private var alpha = 255

    /**
     * Saturation and value are fixed at 1, so only pure hues can be chosen.
     */
    val color: Int
        get() = Color.HSVToColor(alpha, floatArrayOf(hue, 1f, 1f))

    fun setAlphaSliderVisible(visible: Boolean) {
        alphaSliderVisible = visible
        invalidate()
    }

    fun setOnColorChangedListener(listener: OnColorChangedListener) {
        this.listener = listener
    }

    private fun barHeight() = if (alphaSliderVisible) height / 2f else height.toFloat()

    override fun onDraw(canvas: Canvas) {
        // Seven stops at 0, 60, and so on up to 360 degrees; the last equals the first, so the bar
        // starts and ends red.
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }
        paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, hues, null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), barHeight(), paint)
        if (alphaSliderVisible) {
            val opaque = Color.HSVToColor(floatArrayOf(hue, 1f, 1f))
            // Masking off the top byte gives the same colour with alpha 0 at the left edge.
            paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, opaque and 0x00FFFFFF, opaque, Shader.TileMode.CLAMP)
            canvas.drawRect(0f, barHeight(), width.toFloat(), height.toFloat(), paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Drags beyond the edges are clamped. Example: x = 150 on a 300-pixel view gives 0.5, so
        // hue 180 or alpha 127.
        val fraction = (event.x / width).coerceIn(0f, 1f)
        if (event.y < barHeight()) hue = fraction * 360f else alpha = (fraction * 255).toInt()
        invalidate()
        // Every event, including moves and the release, notifies the listener.
        listener?.onColorChanged(color)
        return true
    }
}

// Stand-in for com.crystal.crystalrangeseekbar (not served by any registry): a horizontal bar with one thumb, drawn in the colours and corner radius its owner sets.
package com.crystal.crystalrangeseekbar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CrystalSeekbar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val density = context.resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFC0C0C0.toInt() }
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF808080.toInt() }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF404040.toInt() }
    private var cornerRadius = 0f
    private val rect = RectF()

    /** Colour of the part of the bar left of the thumb. */
    fun c(color: Int): CrystalSeekbar {
        highlightPaint.color = color
        invalidate()
        return this
    }

    /** Corner radius of the bar, in pixels. */
    fun c(radius: Float): CrystalSeekbar {
        cornerRadius = radius
        invalidate()
        return this
    }

    /** Colour of the bar behind the thumb. */
    fun d(color: Int): CrystalSeekbar {
        barPaint.color = color
        invalidate()
        return this
    }

    /** Colour of the thumb. */
    fun e(color: Int): CrystalSeekbar {
        thumbPaint.color = color
        invalidate()
        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize((24 * density).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val thumbRadius = height / 2f
        val barTop = height / 2f - 2 * density
        val barBottom = height / 2f + 2 * density
        rect.set(thumbRadius, barTop, width - thumbRadius, barBottom)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, barPaint)
        rect.set(thumbRadius, barTop, thumbRadius, barBottom)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, highlightPaint)
        canvas.drawCircle(thumbRadius, height / 2f, thumbRadius, thumbPaint)
    }
}

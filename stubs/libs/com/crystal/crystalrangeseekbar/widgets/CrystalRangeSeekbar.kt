// Stand-in for com.crystal.crystalrangeseekbar (not served by any registry): a horizontal bar with a left and a right thumb that pick a range between a minimum and a maximum value.
package com.crystal.crystalrangeseekbar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener

/**
 * A two-thumb range bar that maps values linearly onto the space between the thumb centres, where
 * each thumb's radius is half the view height. setMinValue and setMaxValue move the matching thumb
 * and start value onto the new bound, while start values take effect only through apply(). A touch
 * grabs the nearer thumb, with a tie going to the left thumb, and then moves it without letting it
 * pass the other thumb. The change listener hears every move, and the final listener hears the
 * values on release, both truncated to Int.
 */
class CrystalRangeSeekbar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val density = context.resources.displayMetrics.density
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFC0C0C0.toInt(); strokeWidth = 4 * density }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF808080.toInt(); strokeWidth = 4 * density }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF404040.toInt() }

    private var minValue = 0f
    private var maxValue = 100f
    private var minStartValue = 0f
    private var maxStartValue = 100f
    private var selectedMin = 0f
    private var selectedMax = 100f
    private var draggingMin: Boolean? = null

    private var changeListener: OnRangeSeekbarChangeListener? = null
    private var finalValueListener: OnRangeSeekbarFinalValueListener? = null

    /** Sets the lowest value of the range; the thumbs are kept inside it. */
    fun setMinValue(value: Float): CrystalRangeSeekbar {
        minValue = value
        minStartValue = value
        selectedMin = value
        if (selectedMax < value) selectedMax = value
        invalidate()
        return this
    }

    /** Sets the highest value of the range; the thumbs are kept inside it. */
    fun setMaxValue(value: Float): CrystalRangeSeekbar {
        maxValue = value
        maxStartValue = value
        selectedMax = value
        if (selectedMin > value) selectedMin = value
        invalidate()
        return this
    }

    /** Sets where the left thumb starts; takes effect on apply(). */
    fun setMinStartValue(value: Float): CrystalRangeSeekbar {
        minStartValue = value
        return this
    }

    /** Sets where the right thumb starts; takes effect on apply(). */
    fun setMaxStartValue(value: Float): CrystalRangeSeekbar {
        maxStartValue = value
        return this
    }

    /** Moves the thumbs to the start values, kept inside the range and in order, and reports them. */
    fun apply() {
        selectedMin = minStartValue.coerceIn(minValue, maxValue)
        selectedMax = maxStartValue.coerceIn(selectedMin, maxValue)
        invalidate()
        changeListener?.valueChanged(selectedMin.toInt(), selectedMax.toInt())
    }

    fun setOnRangeSeekbarChangeListener(listener: OnRangeSeekbarChangeListener?) {
        changeListener = listener
    }

    fun setOnRangeSeekbarFinalValueListener(listener: OnRangeSeekbarFinalValueListener?) {
        finalValueListener = listener
    }

    private val thumbRadius: Float get() = height / 2f

    private fun xOf(value: Float): Float {
        val span = maxValue - minValue
        val fraction = if (span <= 0f) 0f else (value - minValue) / span
        return thumbRadius + fraction * (width - 2 * thumbRadius)
    }

    private fun valueAt(x: Float): Float {
        val usable = width - 2 * thumbRadius
        val fraction = if (usable <= 0f) 0f else ((x - thumbRadius) / usable).coerceIn(0f, 1f)
        return minValue + fraction * (maxValue - minValue)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize((24 * density).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f
        canvas.drawLine(thumbRadius, y, width - thumbRadius, y, barPaint)
        canvas.drawLine(xOf(selectedMin), y, xOf(selectedMax), y, rangePaint)
        canvas.drawCircle(xOf(selectedMin), y, thumbRadius, thumbPaint)
        canvas.drawCircle(xOf(selectedMax), y, thumbRadius, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The thumb nearer to the touch is the one that moves.
                draggingMin = Math.abs(event.x - xOf(selectedMin)) <= Math.abs(event.x - xOf(selectedMax))
                parent?.requestDisallowInterceptTouchEvent(true)
                moveThumb(event.x)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (draggingMin == null) return false
                moveThumb(event.x)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (draggingMin == null) return false
                moveThumb(event.x)
                draggingMin = null
                parent?.requestDisallowInterceptTouchEvent(false)
                finalValueListener?.finalValue(selectedMin.toInt(), selectedMax.toInt())
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun moveThumb(x: Float) {
        val value = valueAt(x)
        if (draggingMin == true) selectedMin = value.coerceAtMost(selectedMax)
        else selectedMax = value.coerceAtLeast(selectedMin)
        invalidate()
        changeListener?.valueChanged(selectedMin.toInt(), selectedMax.toInt())
    }
}

/*
 * Draws five stars in one row. setScore clamps the score and asks for a redraw. onMeasure sizes
 * the row from its height. onDraw refills one shared Path for each star and fills or outlines it
 * by its index.
 */
package com.talreRix.CustomView.ratingBar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * A row of five stars showing a listing's score out of five: the first `score` stars are filled,
 * the rest drawn as outlines.
 */
class CustomRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var score: Int = 0
    private val starPath = Path()
    private val filledPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#FFC107")
    }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // One density-independent pixel wide; onDraw also shrinks each star's radius by this
        // width.
        strokeWidth = resources.displayMetrics.density
        color = Color.parseColor("#BDBDBD")
    }

    /**
     * Scores below 0 show no filled star and scores above 5 show all five.
     */
    fun setScore(score: Int) {
        this.score = score.coerceIn(0, STAR_COUNT)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Without a height constraint each star is 14 dp. The height then fixes the star size, and
        // the wanted width is five stars plus padding: at density 2 with no padding, that is 28 px
        // high and 140 px wide.
        val defaultStar = (14 * resources.displayMetrics.density).toInt()
        val height = resolveSize(defaultStar + paddingTop + paddingBottom, heightMeasureSpec)
        val starSize = height - paddingTop - paddingBottom
        val width = resolveSize(starSize * STAR_COUNT + paddingLeft + paddingRight, widthMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Takes the smaller of one fifth of the inner width and the inner height, so a narrow view
        // shrinks the stars instead of clipping them; a 100x40 px view without padding gives 20.
        val size = minOf(
            (width - paddingLeft - paddingRight).toFloat() / STAR_COUNT,
            (height - paddingTop - paddingBottom).toFloat()
        )
        // Padding larger than the view leaves no room, and nothing is drawn.
        if (size <= 0f) return
        for (i in 0 until STAR_COUNT) {
            val left = paddingLeft + i * size
            // Taking the outline width off half the cell keeps the stroked outline inside its
            // cell.
            buildStar(left + size / 2, paddingTop + size / 2, size / 2 - emptyPaint.strokeWidth)
            // With score 3, stars 0 to 2 are filled and stars 3 and 4 are outlined.
            canvas.drawPath(starPath, if (i < score) filledPaint else emptyPaint)
        }
    }

    /**
     * Five outer points on a circle of radius outer, joined through inner points at 0.4 of it.
     */
    private fun buildStar(cx: Float, cy: Float, outer: Float) {
        starPath.reset()
        val inner = outer * 0.4f
        for (point in 0 until 10) {
            val radius = if (point % 2 == 0) outer else inner
            // Ten points 36 degrees apart, starting at the top; even points lie on the outer
            // circle and odd ones on the inner.
            val angle = Math.toRadians(-90.0 + point * 36.0)
            val x = cx + (radius * Math.cos(angle)).toFloat()
            val y = cy + (radius * Math.sin(angle)).toFloat()
            if (point == 0) starPath.moveTo(x, y) else starPath.lineTo(x, y)
        }
        starPath.close()
    }

    companion object {
        private const val STAR_COUNT = 5
    }
}

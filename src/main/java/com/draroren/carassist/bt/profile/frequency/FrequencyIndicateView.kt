/*
 * Draws a horizontal FM scale from 87 to 108 in whole steps and lets the user drag an indicator
 * along it. onLayout computes one tick per frequency into indicatorXs, and onDraw paints those
 * ticks, the labels and the indicator. Both dragging and the fmIndicator setter move indicatorX to
 * a stored tick position. Index i in indicatorXs stands for frequency MIN_FM + i, so layout must
 * build the list before the indicator can be placed. Drags report the chosen frequency to
 * onFmIndicatorChangedListener.
 */
package com.draroren.carassist.bt.profile.frequency

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.draroren.carassist.bt.profile.R
import kotlin.math.abs

class FrequencyIndicateView : View {

    private val MIN_FM = 87
    private val MAX_FM = 108

    private var _lineColor = Color.RED
    private var _hintLineColor = Color.GREEN

    private var _indicatorLineColor = Color.BLUE
    private var _indicatorColor = Color.BLUE

    private lateinit var linePaint: TextPaint
    private lateinit var hintLinePaint: TextPaint

    private lateinit var indicatorLinePaint: TextPaint
    private lateinit var indicatorPaint: TextPaint
    /**
     * Width of "000" in the label paint, used as the blank margin at both ends of the scale and to
     * clamp touches.
     */
    private var indicatorStringW = 0f
    private var indicatorX = 0f

    var onFmIndicatorChangedListener: OnFmIndicatorChangedListener? = null
    /**
     * One entry per frequency, 22 in all, cleared and rebuilt on every layout.
     */
    private var indicatorXs = mutableListOf<CacheCoordinate>()

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val a = context.obtainStyledAttributes(
                attrs, R.styleable.FrequencyIndicateView, defStyle, 0)

        // Each colour keeps the default above when the attribute is absent.
        _lineColor = a.getColor(R.styleable.FrequencyIndicateView_lineColor, _lineColor)
        _hintLineColor = a.getColor(R.styleable.FrequencyIndicateView_hintLineColor, _hintLineColor)

        _indicatorLineColor = a.getColor(R.styleable.FrequencyIndicateView_indicatorLineColor, _indicatorLineColor)
        _indicatorColor = a.getColor(R.styleable.FrequencyIndicateView_indicatorDrawableColor, _indicatorColor)

        a.recycle()

        linePaint = TextPaint().apply {
            textAlign = Paint.Align.LEFT
            color = _lineColor
            textSize = 30f
            strokeWidth = 5f
        }

        indicatorStringW = linePaint.measureText("000")

        hintLinePaint = TextPaint().apply {
            textAlign = Paint.Align.LEFT
            color = _hintLineColor
            strokeWidth = 5f
        }

        indicatorLinePaint = TextPaint().apply {
            color = _indicatorLineColor
            strokeWidth = 3f
        }

        indicatorPaint = TextPaint().apply {
            color = _indicatorColor
            strokeWidth = 5f
            style = Paint.Style.FILL
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            // Claiming the down event lets the following move events arrive; a tap without moving
            // changes nothing.
            MotionEvent.ACTION_DOWN -> {
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                var x = event!!.x

                // Keeps the finger inside the scale span, from the left margin to width minus the
                // margin.
                if (x < indicatorStringW) {
                    x = indicatorStringW
                }

                if (x > width - indicatorStringW) {
                    x = width - indicatorStringW
                }

                val size = indicatorXs.size
                var dx = Float.MAX_VALUE

                /**
                 * 开始寻找最佳的指示位置
                 */
                var index = 0
                for (i in 0 until size) {
                    val cacheCoordinate = indicatorXs[i]

                    /**
                     * 误差小于上一次就能更新
                     */
                    if (dx > abs(cacheCoordinate.sx - x)) {
                        // dx holds the smallest distance so far; because the test is strict, a
                        // finger exactly between two ticks picks the lower frequency.
                        dx = abs(cacheCoordinate.sx - x)
                        index = i
                    }
                }

                indicatorX = indicatorXs[index].sx
                // The index maps straight to a frequency, so index 11 reports 98; the listener
                // fires on every move, even when the frequency is unchanged.
                onFmIndicatorChangedListener?.onFmIndicatorChanged(index + MIN_FM)

                invalidate()
                return true
            }
            MotionEvent.ACTION_UP -> {
                return true
            }
            else -> {
            }
        }
        return super.onTouchEvent(event)
    }

    var fmIndicator: Int
        get() = _fmIndicator
        set(value) {
            _fmIndicator = value

            // Out-of-range values are clamped, so 120 becomes 108 and 80 becomes 87; indicatorXs
            // must already hold the layout's entries for the lookup below.
            if (value < MIN_FM) {
                _fmIndicator = MIN_FM
            }

            if (value > MAX_FM) {
                _fmIndicator = MAX_FM
            }

            indicatorX = indicatorXs[_fmIndicator - MIN_FM].sx
            invalidate()
        }

    private var _fmIndicator = MIN_FM

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        indicatorXs.clear()

        val totalLineWidth = (width - 2 * indicatorStringW)

        val height = height

        for (i in MIN_FM..MAX_FM) {
            val cacheCoordinate = CacheCoordinate()
            // The span between the margins is split into 21 equal gaps for 22 frequencies; with
            // width 1000 and a margin of 50, each step is 900/21 ≈ 42.9, so 98 lands at 11 × 42.9
            // + 50 ≈ 521.
            cacheCoordinate.sx = (i - MIN_FM) * totalLineWidth / 21f + indicatorStringW

            /**
             * 区分长线和短线
             */
            if (i % 5 == 0) {
                // Multiples of 5 (90, 95, 100, 105) run from the top to height/3 + 50; other ticks
                // start at 20 and end at height/3 + 30, since ey subtracts sy.
                cacheCoordinate.sy = 0f
                cacheCoordinate.ex = cacheCoordinate.sx
                cacheCoordinate.ey = height / 3f - cacheCoordinate.sy + 50
            } else {
                cacheCoordinate.sy = 20f
                cacheCoordinate.ex = cacheCoordinate.sx
                cacheCoordinate.ey = height / 3f - cacheCoordinate.sy + 50
            }

            indicatorXs.add(cacheCoordinate)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val size = indicatorXs.size

        for (i in 0 until size) {
            val item = indicatorXs[i]

            // Multiples of 5 use the hint paint, matching the long ticks built in onLayout.
            if ((MIN_FM + i) % 5 == 0) {
                canvas.drawLine(item.sx, item.sy, item.ex, item.ey, hintLinePaint)
            } else {
                canvas.drawLine(item.sx, item.sy, item.ex, item.ey, linePaint)
            }

            // Every third index is labelled, giving 87, 90, 93 … 108; shifting left by half the
            // margin places the text around its tick.
            if (i % 3 == 0) {
                canvas.drawText((MIN_FM + i).toString(), item.sx - indicatorStringW / 2, height / 3f + 150, linePaint)
            }
        }

        // The track sits at height/3 + 100, below the ticks; the indicator is a filled circle of
        // radius 30 on it plus a vertical line from the top to 50 below the track.
        var y = height / 3f + 100

        canvas.drawLine(indicatorStringW, y, width - indicatorStringW, y, indicatorLinePaint)
        canvas.drawCircle(indicatorX, y, 30f, indicatorPaint)
        canvas.drawLine(indicatorX, 0f, indicatorX, y + 50f, indicatorPaint)
    }

    /**
     * Start (sx, sy) and end (ex, ey) of one tick; sx is also where the indicator snaps.
     */
    class CacheCoordinate {
        var sx = 0f
        var sy = 0f
        var ex = 0f
        var ey = 0f
    }

    interface OnFmIndicatorChangedListener {
        fun onFmIndicatorChanged(fm: Int)
    }
}

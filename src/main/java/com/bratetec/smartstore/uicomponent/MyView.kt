/*
 * Custom view that draws one text string centred in its padded content area, with an optional
 * drawable stretched over that area on top. Construction reads the string, colour, size and
 * drawable from styleable attributes, then builds a TextPaint. The string, colour and dimension
 * setters each rerun updateTextPaint. This keeps the cached text width and bottom in step with the
 * values onDraw uses.
 */
package com.bratetec.smartstore.uicomponent

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.bratetec.smartstore.R

class MyView : View {
    private var _exampleString: String? = null
    private var _exampleColor: Int = Color.RED
    /**
     * Text size in pixels. It stays 0 unless the attribute is given.
     */
    private var _exampleDimension: Float = 0.toFloat()

    /**
     * Filled only by updateTextPaint and read by onDraw to centre the text.
     */
    private var textWidth: Float = 0.toFloat()
    private var textBottom: Float = 0.toFloat()
    var exampleString: String?
        get() = _exampleString
        set(v) {
            _exampleString = v
            updateTextPaint()
        }
    var exampleColor: Int
        get() = _exampleColor
        set(v) {
            _exampleColor = v
            updateTextPaint()
        }
    var exampleDimension: Float
        get() = _exampleDimension
        set(v) {
            _exampleDimension = v
            updateTextPaint()
        }
    /**
     * A plain property: assigning it later neither sets the drawable callback nor triggers a
     * redraw.
     */
    var exampleDrawable: Drawable? = null

    private var textPaint: TextPaint? = null

    constructor(context: Context) : super(context) {
        initAttributes(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(attrs, defStyle)
    }

    private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val a = context.obtainStyledAttributes(
                attrs, R.styleable.MyView, defStyle, 0)

        // Null when the attribute is absent. onDraw dereferences exampleString with !!, so a
        // string must be set before drawing.
        _exampleString = a.getString(
                R.styleable.MyView_exampleString)
        _exampleColor = a.getColor(
                R.styleable.MyView_exampleColor,
                _exampleColor)
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
        // values that should fall on pixel boundaries.
        _exampleDimension = a.getDimension(
                R.styleable.MyView_exampleDimension,
                _exampleDimension)

        if (a.hasValue(R.styleable.MyView_exampleDrawable)) {
            exampleDrawable = a.getDrawable(
                    R.styleable.MyView_exampleDrawable)
            // Lets the drawable ask this view to redraw, for example when it animates.
            exampleDrawable!!.callback = this
        }

        // Every read from the TypedArray happens above this line; it must not be used after
        // recycle.
        a.recycle()

        // Set up a default TextPaint object
        textPaint = TextPaint().apply {
            flags = Paint.ANTI_ALIAS_FLAG
            textAlign = Paint.Align.LEFT
        }

        // textPaint must exist before this call, because updateTextPaint dereferences it with !!.
        updateTextPaint()
    }

    private fun updateTextPaint() {
        textPaint!!.textSize = _exampleDimension
        textPaint!!.color = _exampleColor
        // Measured here once and cached for onDraw, instead of on every frame. No text measures 0.
        textWidth = textPaint!!.measureText(_exampleString ?: "")
        // fontMetrics.bottom is the distance from the baseline down to the lowest glyph extent.
        // onDraw uses it to shift the baseline for vertical centring.
        textBottom = textPaint!!.fontMetrics.bottom
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val paddingRight = paddingRight
        val paddingBottom = paddingBottom

        val contentWidth = width - paddingLeft - paddingRight
        // The text x is paddingLeft + (contentWidth - textWidth) / 2, and the baseline y is
        // paddingTop + (contentHeight + textBottom) / 2. For example, a content width of 200 and a
        // text width of 80 give x = paddingLeft + 60.
        val contentHeight = height - paddingTop - paddingBottom

        // Draw the text.
        canvas.drawText(exampleString!!,
                paddingLeft + (contentWidth - textWidth) / 2,
                paddingTop + (contentHeight + textBottom) / 2,
                textPaint!!)

        // Draw the example drawable on top of the text.
        if (exampleDrawable != null) {
            // Bounds are reset on every draw, so the drawable follows size and padding changes.
            exampleDrawable!!.setBounds(paddingLeft, paddingTop,
                    paddingLeft + contentWidth, paddingTop + contentHeight)
            exampleDrawable!!.draw(canvas)
        }
    }
}

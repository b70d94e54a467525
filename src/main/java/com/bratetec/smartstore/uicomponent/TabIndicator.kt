/*
 * Tab indicator that inflates tab_indicator into itself and mirrors a title string and an icon
 * drawable onto the inflated TextView and ImageView. Both setters call updateViews, so changes
 * show at once. Construction reads the title and icon from styleable attributes and finishes with
 * one full refresh.
 */
package com.bratetec.smartstore.uicomponent

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bratetec.smartstore.R

class TabIndicator : RelativeLayout {
    private var _titleString: String? = null
    var titleString: String?
        get() = _titleString
        set(v) {
            _titleString = v
            updateViews()
        }
    var iconDrawable: Drawable? = null
        set(v) {
            field = v
            updateViews()
        }

    var titleView: TextView? = null
        private set
    /**
     * Null until inflation; exposed read-only so callers can style the inflated views directly.
     */
    var iconView: ImageView? = null
        private set

    constructor(context: Context?) : super(context) {
        initAttributes(null, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initAttributes(attrs, 0)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initAttributes(attrs, defStyle)
    }

    private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
        // Inflation and the view lookups must come before reading attributes. The iconDrawable
        // setter below already calls updateViews, which needs these views.
        LayoutInflater.from(context).inflate(R.layout.tab_indicator, this, true)
        titleView = findViewById(R.id.title)
        iconView = findViewById(R.id.icon)

        val a = context.obtainStyledAttributes(
                attrs, R.styleable.TabIndicator, defStyle, 0)
        // Writes the backing field directly, so no refresh happens here. The updateViews call at
        // the end applies it.
        _titleString = a.getString(R.styleable.TabIndicator_indicatorTitle)
        if (a.hasValue(R.styleable.TabIndicator_indicatorIcon)) {
            iconDrawable = a.getDrawable(R.styleable.TabIndicator_indicatorIcon)
            iconDrawable?.callback = this
        }
        a.recycle()
        updateViews()
    }

    private fun updateViews() {
        // A null title clears the text, and a null icon clears the image.
        titleView?.text = titleString
        iconView?.setImageDrawable(iconDrawable)
    }
}

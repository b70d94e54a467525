/*
 * Tab header that inflates coupon_tab_indicator into itself and shows titleText in its title view.
 * The text is pushed only when titleText is assigned, so the layout's own text stays until the
 * first assignment.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.bratetec.smartstore.R

class CouponTabIndicator : RelativeLayout {
    /**
     * Assigning null clears the shown text.
     */
    var titleText: String? = null
        set(value) {
            field = value
            bindTitle()
        }

    constructor(context: Context?): super(context) { init() }
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) { init() }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) { init() }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.coupon_tab_indicator, this, true);
    }

    /**
     * Looks the view up on every assignment. R.id.title in coupon_tab_indicator must be a
     * TextView.
     */
    private fun bindTitle() {
        findViewById<TextView>(R.id.title).setText(titleText)
    }
}

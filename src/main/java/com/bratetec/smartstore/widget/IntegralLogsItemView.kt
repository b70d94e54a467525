/*
 * Shows one points-log row: the constructors inflate the layout into the view, and the caller
 * pushes a log in through bindLog, which writes the changed amount and the creation time.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.bratetec.commons.service.v2.model.IntegralLog
import com.bratetec.smartstore.R

class IntegralLogsItemView : RelativeLayout {
    constructor(context: Context) : super(context) { initView() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { initView() }

    private fun initView() {
        View.inflate(context, R.layout.item_integral_logs, this)
    }

    /**
     * Passing null, or a log with null fields, sets the affected texts to null and leaves them
     * empty.
     */
    fun bindLog(data: IntegralLog?) {
        findViewById<TextView>(R.id.change_integral).text = data?.changeIntegral?.toString()
        findViewById<TextView>(R.id.create_time).text = data?.createTime
    }
}

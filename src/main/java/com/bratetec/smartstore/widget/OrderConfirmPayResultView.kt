/*
 * Shows the outcome of a payment. The constructors inflate the layout and cache its icon, message
 * and submit button, and setting status switches the icon and message between success and failure.
 * show makes the view visible, and callers reach the button through submitButton to attach their
 * own handling.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bratetec.smartstore.R

class OrderConfirmPayResultView : RelativeLayout {
	private lateinit var iconView: ImageView
	private lateinit var messageView: TextView
	lateinit var submitButton: Button

	var status: Int? = null
		set(value) {
			field = value
			updateStatusViews()
		}

	constructor(context: Context) : super(context) { initView() }
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { initView() }
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) { initView() }

	private fun initView() {
		View.inflate(context, R.layout.view_pay_result, this)
		iconView = this.findViewById(R.id.icon)
		messageView = this.findViewById(R.id.message)
		submitButton = this.findViewById(R.id.submit)
	}

	private fun updateStatusViews() {
		// Only a status of exactly 0 counts as success. Null and any other value, such as 1 or -1,
		// show the failure icon and text.
		if (status != 0) {
			iconView.setImageResource(R.drawable.ic_pay_failure)
			messageView.text = "支付失败"
		} else {
			iconView.setImageResource(R.drawable.ic_pay_success)
			messageView.text = "支付成功"
		}
	}

	fun show() {
		this.visibility = View.VISIBLE
	}
}

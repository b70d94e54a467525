/*
 * Coupon row whose texts follow the data property: every assignment, including null, rebinds all
 * four fields through bindCoupon.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import com.bratetec.commons.service.v2.model.Coupon
import com.bratetec.smartstore.R

/**
 * Coupon row of CouponSelectView: name, money, remark and end time, with the checkBox that the
 * picker checks and listens to. Each assignment to data rebinds the texts.
 */
class SelectCouponItemView : RelativeLayout {
	/**
	 * Set in initView, which every constructor calls, so it is ready once the view exists.
	 */
	lateinit var checkBox: CheckBox

	var data: Coupon? = null
		set(value) {
			field = value
			// Runs after the field is stored, since bindCoupon reads data.
			bindCoupon()
		}

	constructor(context: Context) : super(context) { initView() }
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { initView() }

	private fun initView() {
		View.inflate(context, R.layout.item_select_coupon, this)
		checkBox = this.findViewById(R.id.couponCheckBox)
	}

	private fun bindCoupon() {
		this.findViewById<TextView>(R.id.selectCouponName).text = data?.couponName
		// The money is shown as the number's plain toString; a null coupon empties all four texts.
		this.findViewById<TextView>(R.id.selectCouponMoney).text = data?.couponMoney?.toString()
		this.findViewById<TextView>(R.id.selectCouponRemark).text = data?.couponRemark
		this.findViewById<TextView>(R.id.selectCouponEndTime).text = data?.endTime
	}
}

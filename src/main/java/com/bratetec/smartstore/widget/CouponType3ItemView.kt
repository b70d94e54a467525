/*
 * Shows one coupon as a row. Each constructor inflates the layout into the view, and assigning
 * data copies the coupon's name, amount, remark and end time into the layout's text views. Nothing
 * is bound until data is first set.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.bratetec.commons.service.v2.model.Coupon
import com.bratetec.smartstore.R

class CouponType3ItemView: RelativeLayout {
	var data: Coupon? = null
		set(value) {
			field = value
			// Rebinds on every assignment, including null, which sets all four texts to null and
			// so leaves them empty.
			bindCoupon()
		}

	constructor(context: Context): super(context) { initView() }
	constructor(context: Context, attrs: AttributeSet?): super(context, attrs) { initView() }
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) { initView() }

	private fun initView() {
		View.inflate(context, R.layout.item_coupon_type_3, this)
	}

	private fun bindCoupon() {
		this.findViewById<TextView>(R.id.coupon_name).text = data?.couponName
		this.findViewById<TextView>(R.id.coupon_money).text = data?.couponMoney?.toString()
		this.findViewById<TextView>(R.id.coupon_remark).text = data?.couponRemark
		this.findViewById<TextView>(R.id.end_time).text = data?.endTime
	}
}

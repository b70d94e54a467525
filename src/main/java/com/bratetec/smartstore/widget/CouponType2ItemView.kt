/*
 * Card row that inflates item_coupon_type_2 and fills the same four coupon fields as the first
 * card type, but into that layout's views. Each assignment to data rebinds every field. Nothing is
 * shown from the coupon before the first assignment.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.bratetec.commons.service.v2.model.Coupon
import com.bratetec.smartstore.R

class CouponType2ItemView : RelativeLayout {
    var data: Coupon? = null
        set(value) {
            // The setter rebinds even when the same coupon is assigned again.
            field = value
            bindData()
        }

    constructor(context: Context?): super(context) { init() }
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) { init() }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) { init() }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.item_coupon_type_2, this, true)
    }

    /**
     * Each view must be a TextView. Null data sets every field to null.
     */
    private fun bindData() {
        findViewById<TextView>(R.id.coupon_name).text = data?.couponName
        // The amount is shown through toString. A null amount with non-null data also clears this
        // view.
        findViewById<TextView>(R.id.coupon_money).text = data?.couponMoney?.toString()
        findViewById<TextView>(R.id.coupon_remark).text = data?.couponRemark
        findViewById<TextView>(R.id.end_time).text = data?.endTime
    }
}

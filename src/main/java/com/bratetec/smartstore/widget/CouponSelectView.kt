/*
 * Overlay that lists one row per usable coupon and reports the chosen coupon, or none, to a
 * listener. It hides itself after any choice or after a tap on its root. Setting either the coupon
 * list or the current coupon rebuilds every row. A row starts checked when its couponId equals
 * that of the current coupon.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.RelativeLayout
import com.bratetec.commons.service.v2.model.Coupon
import com.bratetec.smartstore.R

class CouponSelectView : RelativeLayout {
    interface OnCouponSelectedListener {
        fun onCouponSelected(couponSelectView: CouponSelectView, coupon: Coupon?)
    }

    var canuseCoupon: List<Coupon>? = null
        set(value) {
            field = value
            updateCouponList()
        }
    var coupon: Coupon? = null
        set(value) {
            field = value
            updateCouponList()
        }
    /**
     * Read at click time, so it can be set after the rows are built.
     */
    var listener: OnCouponSelectedListener? = null

    private lateinit var mRootView: View
    private lateinit var mCouponListView: ViewGroup
    private lateinit var mUseNoCouponButton: Button

    constructor(context: Context?): super(context) { init() }
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) { init() }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) { init() }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes) { init() }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_coupon_select, this, true)

        mRootView = findViewById(R.id.root)
        mCouponListView = findViewById(R.id.couponListView)
        mUseNoCouponButton = findViewById(R.id.useNoCouponButton)

        // The first build has no list yet. It only clears the container and wires the two click
        // handlers.
        updateCouponList()
    }

    private fun updateCouponList() {
        // Rows are rebuilt from scratch, so repeated setter calls never duplicate them.
        mCouponListView.removeAllViews()
        canuseCoupon?.forEach { c ->
            val view = SelectCouponItemView(context)
            view.data = c
            // With no current coupon, only items whose couponId is null start checked. The checked
            // state is set before the listener is attached, so this initial state fires no
            // callback.
            view.checkBox.setChecked(c?.couponId == coupon?.couponId)
            view.checkBox.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
                // Fires on both check and uncheck and always reports c. It does not update coupon,
                // so the checked marks change only when the caller assigns coupon.
                override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
                    listener?.onCouponSelected(this@CouponSelectView, c)
                    visibility = View.GONE
                }
            })
            mCouponListView.addView(view)
        }
        // Reassigned on every rebuild, replacing the previous handler.
        mUseNoCouponButton.setOnClickListener(object: OnClickListener {
            override fun onClick(view: View?) {
                listener?.onCouponSelected(this@CouponSelectView, null)
                visibility = View.GONE
            }
        })
        mRootView.setOnClickListener(object: OnClickListener {
            override fun onClick(view: View?) {
                visibility = View.GONE
            }
        })
    }
}

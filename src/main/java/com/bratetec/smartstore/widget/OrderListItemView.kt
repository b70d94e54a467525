/*
 * Row view for one order in an order list: bind fills the inflated item_order_list layout from an
 * OrderInfo. It may be called again on the same view, as when rows are reused.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bratetec.commons.service.v2.model.OrderInfo
import com.bratetec.smartstore.R
import com.bratetec.smartstore.activity.OrderDetailActivity

/**
 * Order row: store, time, status, amount and goods rows (one goods: the single row). Tap opens the
 * order's detail.
 */
class OrderListItemView : RelativeLayout {
	constructor(context: Context) : super(context) { initView() }
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { initView() }

	private fun initView() {
		View.inflate(context, R.layout.item_order_list, this)
	}

	fun bind(order: OrderInfo) {
		this.findViewById<TextView>(R.id.orderStoreNameView).text = order.storeName
		this.findViewById<TextView>(R.id.orderTimeView).text = order.orderTime
		this.findViewById<TextView>(R.id.orderStatusTextView).text = order.orderStatusText
		// The amount is appended as payAmount's own toString, with no fixed decimals.
		this.findViewById<TextView>(R.id.orderPayAmountView).text = "${resources.getString(R.string.currency_symbols)}${order.payAmount}"

		val goodsList = this.findViewById<LinearLayout>(R.id.orderGoodsList)
		// Cleared first so a rebound row does not keep the previous order's goods.
		goodsList.removeAllViews()
		val goods = order.goods ?: emptyList()
		// With no goods nothing is added; three goods add three OrderListGoodsListItem rows.
		if (goods.size == 1) {
			val item = OrderListGoodsListSingleItem(context)
			item.data = goods[0]
			goodsList.addView(item)
		} else {
			goods.forEach {
				val item = OrderListGoodsListItem(context)
				item.data = it
				goodsList.addView(item)
			}
		}

		// Replaced on each bind, so a tap opens the last bound order.
		setOnClickListener { OrderDetailActivity.start(context, order.orderId) }
	}
}

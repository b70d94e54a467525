/*
 * Shows one goods line using the single-item list layout: setting data loads the SKU thumbnail
 * with Glide and fills the name, price and quantity in the layout inflated at construction.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratetec.commons.service.v2.model.Goods
import com.bratetec.smartstore.R

class OrderListGoodsListSingleItem : RelativeLayout {
	var data: Goods? = null
		set(value) {
			field = value
			// Binding happens only in this setter, so a view built from XML keeps the layout's own
			// texts until data is assigned.
			bindGoods()
		}

	constructor(context: Context) : super(context) { initView() }
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { initView() }

	private fun initView() {
		View.inflate(context, R.layout.item_order_list_goods_list_single, this)
	}

	private fun bindGoods() {
		// Glide request options using the default goods image
		val options = RequestOptions()
			.placeholder(R.drawable.ic_goods_image_default)

		Glide.with(this)
			.load(data?.skuThumb)
			.apply(options)
			.into(this.findViewById<ImageView>(R.id.goodsImageView))

		this.findViewById<TextView>(R.id.goodsNameView).text = data?.goodsName
		// The price is shown as plain buyPrice text with no currency symbol.
		this.findViewById<TextView>(R.id.buyPriceView).text = data?.buyPrice?.toString()
		this.findViewById<TextView>(R.id.buyNumView).text = "x${data?.buyNum}"
	}
}

/*
 * Shows one goods line in the order list: assigning data loads the SKU thumbnail through Glide and
 * writes the name and a currency-prefixed price into the layout inflated at construction. No
 * quantity is shown.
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

class OrderListGoodsListItem : RelativeLayout {
	var data: Goods? = null
		set(value) {
			field = value
			bindGoods()
		}

	constructor(context: Context) : super(context) { initView() }
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { initView() }

	private fun initView() {
		View.inflate(context, R.layout.item_order_list_goods_list, this)
	}

	private fun bindGoods() {
		// Glide request options using the default goods image
		val options = RequestOptions()
			.placeholder(R.drawable.ic_goods_image_default)

		// The placeholder drawable fills the image view while the thumbnail loads.
		Glide.with(this)
			.load(data?.skuThumb)
			.apply(options)
			.into(this.findViewById<ImageView>(R.id.goodsImageView))

		this.findViewById<TextView>(R.id.goodsNameView).text = data?.goodsName
		// The price is the currency_symbols string followed directly by buyPrice, so a price of
		// 12.5 appears as that symbol then "12.5".
		this.findViewById<TextView>(R.id.buyPriceView).text = "${resources.getString(R.string.currency_symbols)}${data?.buyPrice}"
	}
}

/*
 * Shows one goods line in an order's detail list: assigning data loads the SKU thumbnail through
 * Glide and writes the name, quantity and price into the layout inflated at construction.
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

class OrderDetailGoodsListItem : RelativeLayout {
	var data: Goods? = null
		set(value) {
			field = value
			bindGoods()
		}

	constructor(context: Context) : super(context) { initView() }
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { initView() }

	private fun initView() {
		View.inflate(context, R.layout.item_order_detail_goods_list, this)
	}

	private fun bindGoods() {
		// Glide request options using the default goods image
		val options = RequestOptions()
			.placeholder(R.drawable.ic_goods_image_default)

		// Each assignment starts a new Glide load into the same image view, which replaces any
		// earlier load on that view, so a reused row does not keep the previous image.
		Glide.with(this)
			.load(data?.skuThumb)
			.apply(options)
			.into(this.findViewById<ImageView>(R.id.goodsImageView))

		this.findViewById<TextView>(R.id.goodsNameView).text = data?.goodsName
		// The quantity is prefixed with x, so a buyNum of 2 reads "x2".
		this.findViewById<TextView>(R.id.buyNumView).text = "x${data?.buyNum}"
		this.findViewById<TextView>(R.id.buyPriceView).text = data?.buyPrice?.toString()
	}
}

/*
 * Store list row: bind fills the inflated item_store_pages layout from a Store, loads the
 * thumbnail with Glide and sets the tap target.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bratetec.commons.service.v2.model.Store
import com.bratetec.smartstore.R
import com.bratetec.smartstore.activity.StoreInfoActivity

/**
 * Store row: thumb, name, address and status. Tap opens the store's info.
 */
class StorePagesItemView : RelativeLayout {
	constructor(context: Context) : super(context) { initView() }
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { initView() }

	private fun initView() {
		View.inflate(context, R.layout.item_store_pages, this)
	}

	fun bind(store: Store) {
		// Glide.with(this) ties the load to this view's lifecycle, and loading into the same
		// ImageView replaces any earlier request for it.
		Glide.with(this)
			.load(store.storeThumb)
			.into(this.findViewById<ImageView>(R.id.storeThumbView))

		this.findViewById<TextView>(R.id.storeNameTextView).text = store.storeName
		// Joined with no separator: the region name, then the street address.
		this.findViewById<TextView>(R.id.storeAddressView).text = "${store.regionName}${store.regionAddress}"
		this.findViewById<TextView>(R.id.storeStatusView).text = store.statusTitle

		// Passes the store object along with its id.
		setOnClickListener { StoreInfoActivity.startStoreInfo(context, store.storeId, store) }
	}
}

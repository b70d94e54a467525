/*
 * Builds a settings row with an icon, title, status text and status dot that can be set from XML
 * attributes or in code. Each constructor inflates the layout, caches its four child views, reads
 * the styleable attributes and then renders. After that, every property setter calls updateViews,
 * which refreshes all four child views at once.
 */
package com.bratetec.smartstore.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bratetec.smartstore.R

@Suppress("unused")
class MeSettingsItemView : LinearLayout {
	constructor(context: Context) : super(context) { initAttributes(null, 0) }
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initAttributes(attrs, 0) }
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { initAttributes(attrs, defStyle) }
	/**
	 * defStyleRes goes to the superclass only; attribute reading still passes 0 as the default
	 * style resource.
	 */
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) { initAttributes(attrs, defStyle) }

	var titleString: String? = null
		set(value) { field = value;  updateViews() }

	var iconDrawable: Drawable? = null
		set(value) { field = value; updateViews() }

	var statusString: String? = null
		set(value) { field = value; updateViews() }

	var showStatusDot: Boolean = false
		set(value) { field = value; updateViews() }

	var showImageView: Boolean = true
		set(value) { field = value; updateViews() }

	/**
	 * These are assigned at the start of initAttributes, before any property setter runs. The
	 * setters call updateViews, so looking the views up after reading attributes would touch unset
	 * lateinit fields.
	 */
	lateinit var iconImageView: ImageView
		private set
	lateinit var titleTextView: TextView
		private set
	lateinit var statusTextView: TextView
		private set
	lateinit var statusDotView: View
		private set

	private fun initAttributes(attrs: AttributeSet?, defStyle: Int) {
		View.inflate(context, R.layout.item_me_settings, this)
		iconImageView = this.findViewById(R.id.iconImageView)
		titleTextView = this.findViewById(R.id.titleTextView)
		statusTextView = this.findViewById(R.id.statusTextView)
		statusDotView = this.findViewById(R.id.statusView)

		val a = context.obtainStyledAttributes(attrs, R.styleable.MeSettingsItemView, defStyle, 0)
		titleString = a.getString(R.styleable.MeSettingsItemView_settingTitle)
		// The icon is read only when the attribute is present; otherwise iconDrawable stays null
		// and the image view gets no drawable.
		if (a.hasValue(R.styleable.MeSettingsItemView_settingIcon)) {
			iconDrawable = a.getDrawable(R.styleable.MeSettingsItemView_settingIcon)
			iconDrawable?.callback = this
		}
		statusString = a.getString(R.styleable.MeSettingsItemView_settingStatus)
		showStatusDot = a.getBoolean(R.styleable.MeSettingsItemView_settingShowDot, false)
		showImageView = a.getBoolean(R.styleable.MeSettingsItemView_settingShowIcon, true)
		a.recycle()

		updateViews()
	}

	private fun updateViews() {
		// GONE removes the icon from layout entirely rather than leaving an empty gap.
		iconImageView.visibility = if (showImageView) View.VISIBLE else View.GONE
		iconImageView.setImageDrawable(iconDrawable)
		titleTextView.text = titleString
		statusTextView.text = statusString
		statusDotView.visibility = if (showStatusDot) View.VISIBLE else View.GONE
	}
}

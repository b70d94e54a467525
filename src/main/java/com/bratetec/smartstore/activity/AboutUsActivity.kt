/*
 * Shows the about-us screen by giving BaseActivity a layout id and, in initData, a toolbar title;
 * the companion start method launches it from any Context with no extras.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.bratetec.smartstore.R
import com.bratetec.smartstore.base.BaseActivity

class AboutUsActivity : BaseActivity() {
    override fun initData() {
        mToolbar.title = getString(R.string.str_about_us)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.activity_about_us

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AboutUsActivity::class.java)
            context.startActivity(intent)
        }
    }
}

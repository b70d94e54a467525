/*
 * Shows the guide layout with an SSToolbar as its action bar, and the toolbar's navigation button
 * finishes the activity.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.bratetec.smartstore.R
import com.bratetec.smartstore.widget.SSToolbar

class GuideActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        setSupportActionBar(findViewById<SSToolbar>(R.id.toolbar))
        findViewById<SSToolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    companion object {
        /**
         * Starts the guide from any Context with no extras, since the activity reads none.
         */
        fun start(context: Context) {
            val intent = Intent(context, GuideActivity::class.java)
            context.startActivity(intent)
        }
    }
}

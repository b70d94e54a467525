/*
 * Hosts OrderListFragment under a toolbar whose navigation button closes the screen. start is the
 * launch helper.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.bratetec.smartstore.R
import com.bratetec.smartstore.fragment.OrderListFragment
import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // On recreation the fragment manager restores the existing fragment, so a new one is only
        // added on first creation.
        if (savedInstanceState == null){
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.content_fragment, OrderListFragment())
            transaction.commit()
        }
    }

    companion object {

        /**
         * A null context makes this a no-op.
         */
        fun start(context: Context?){
            context?.startActivity(Intent(context, OrderListActivity::class.java))
        }
    }
}

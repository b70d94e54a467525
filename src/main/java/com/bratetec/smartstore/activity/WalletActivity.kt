/*
 * Shows the current user's balance from the application's user info, and the back control closes
 * the screen; other screens open it through the companion start helper. The balance is read once
 * in onCreate, so it does not refresh while the activity stays open.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bratetec.smartstore.R
import com.bratetec.smartstore.SSApplication
import kotlinx.android.synthetic.main.activity_wallet.*

class WalletActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        updateBalance()

        backNavigation.setOnClickListener(this)
    }

    private fun updateBalance() {
        // With no user info this returns before touching the views, which keep the state the
        // layout gives them.
        val info = (application as SSApplication).getUserInfo() ?: return

        // A zero balance shows the empty view, e.g. "0.00" parses to 0.0. A null money compares as
        // false, so the empty view is hidden.
        if (info.money?.toDouble() == 0.0) {
            empty.visibility = View.VISIBLE
        } else {
            empty.visibility = View.GONE
        }
        moneyView.text = info.money
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, WalletActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.backNavigation -> {
                finish()
            }

        }
    }
}

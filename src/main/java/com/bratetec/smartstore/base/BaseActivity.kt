/*
 * Base for screens that share one startup order: onCreate sets the subclass layout, wires the
 * toolbar from that layout, then calls initData. Toolbar navigation and the home menu item both
 * finish the activity. Permission results go to PermissionHelper.
 */
package com.bratetec.smartstore.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.Toast
import com.bratetec.smartstore.R
import com.bratetec.smartstore.helper.PermissionHelper
import com.bratetec.smartstore.widget.SSToolbar

abstract class BaseActivity : AppCompatActivity() {
    lateinit var mToolbar: SSToolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initToolbar runs right after this, so every layout from getLayoutId needs an SSToolbar
        // with id toolbar.
        setContentView(getLayoutId())
        initToolbar()
        initData()
    }

    abstract fun getLayoutId(): Int
    abstract fun initData()

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }
            else ->
                super.onOptionsItemSelected(item)
        }
        // Returns true for every item, including items passed on to super.
        return true
    }

    fun showToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // PermissionHelper sees the result before the framework handling in super.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun initToolbar() {
        mToolbar = findViewById<SSToolbar>(R.id.toolbar)
        mToolbar.setNavigationOnClickListener {
            finish()
        }
    }
}

/*
 * Runs a callback once a set of runtime permissions is granted or refused, asking the system only
 * when some are missing. Pending callbacks live in one process-wide map keyed by request code. The
 * screen's onRequestPermissionsResult must call this object's onRequestPermissionsResult for them
 * to fire. showPermissionDialog is a separate hint for the denied case.
 */
package com.bratetec.smartstore.helper

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import com.bratetec.smartstore.uicomponent.MessageDialog

/**
 * Runtime permissions. A request that is not granted yet keeps its callback under its request
 * code until the screen forwards the result to onRequestPermissionsResult.
 */
object PermissionHelper {

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    /**
     * A second request with the same code before its result replaces the first callback, which
     * then never runs.
     */
    private val callbacks = HashMap<Int, PermissionCallback>()

    @JvmStatic
    fun isOverMarshmallow(): Boolean {
        // API 23 is where runtime permission prompts begin.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    @JvmStatic
    fun requestPermissions(fragment: Fragment, requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        // Already granted: the callback runs synchronously and nothing is stored.
        if (isGranted(fragment.requireContext(), permissions)) {
            callback.onGranted()
        } else {
            callbacks[requestCode] = callback
            fragment.requestPermissions(permissions, requestCode)
        }
    }

    @JvmStatic
    fun requestPermissions(activity: Activity, requestCode: Int, permissions: Array<String>, callback: PermissionCallback) {
        if (isGranted(activity, permissions)) {
            callback.onGranted()
        } else {
            callbacks[requestCode] = callback
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
        }
    }

    /**
     * The callback is removed on its first result, so a result forwarded twice runs it once.
     */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val callback = callbacks.remove(requestCode) ?: return
        // An empty grantResults, as when the prompt was interrupted, counts as denied; one refusal
        // among several permissions denies the whole request.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback.onGranted()
        } else {
            callback.onDenied()
        }
    }

    @JvmStatic
    fun showPermissionDialog(context: Context) {
        val dialog = MessageDialog.Builder(context)
                .setTitle("提示")
                .setMessage("缺少必要的权限，请在系统设置中为本应用开启相应权限。")
                .setCancelText("我知道了")
                .setSubmitVisible(false)
                .build()
        dialog.show()
    }

    private fun isGranted(context: Context, permissions: Array<String>): Boolean {
        // An empty array passes all, so such a request counts as granted at once.
        return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }
}

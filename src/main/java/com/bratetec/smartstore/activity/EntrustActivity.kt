/*
 * Shows and toggles the WeChat Pay entrust state that isWxpayEntrusted reports for the current
 * user. The switch first shows the cached user info; loadUserInfo then fetches fresh info, saves
 * it to SSApplication and resets the switch. Turning the switch on opens a WeChat web view, and
 * turning it off asks for confirmation. Whenever the code sets the switch itself, it detaches
 * checkedChangeListener first, so no dialog or web view is triggered. When the open-door extra is
 * set, pressing back posts a BundAllEvent.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.CompoundButton
import com.bratetec.commons.service.v2.Body
import com.bratetec.commons.service.v2.Services
import com.bratetec.commons.service.v2.model.UserInfo
import com.bratetec.smartstore.R
import com.bratetec.smartstore.SSApplication
import com.bratetec.smartstore.event.BundAllEvent
import com.bratetec.smartstore.extension.isWxpayEntrusted
import com.bratetec.smartstore.helper.LoadingHud
import com.tencent.mm.opensdk.modelbiz.OpenWebview
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_entrust.*
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EntrustActivity : AppCompatActivity() {
    private val tag = EntrustActivity::class.java.canonicalName
    /**
     * One shared listener object, detached and reattached by reference around every programmatic
     * change to entrustStatusSwitch.
     */
    private val checkedChangeListener :CompoundButton.OnCheckedChangeListener = object: CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                openWechatWebview()
            } else {
                // Turning off asks for confirmation; cancelling puts the switch back
                val listener = this
                val alertDialog: AlertDialog = AlertDialog.Builder(this@EntrustActivity)
                    .setTitle("提示")
                    .setMessage("关闭后将无法使用手势支付，您是否确定关闭微信免密支付功能？")
                    .setPositiveButton("确定", DialogInterface.OnClickListener { _, _ -> })
                    .setNegativeButton("取消", object:DialogInterface.OnClickListener {
                        // Inside this dialog listener `this` is the dialog listener, which is why
                        // the switch listener was captured as listener above. It is removed while
                        // the switch is flipped back on (!isChecked, which is true here), so this
                        // callback does not run again and open the web view.
                        override fun onClick(di: DialogInterface?, i: Int) {
                            val s = this@EntrustActivity.entrustStatusSwitch
                            s.setOnCheckedChangeListener(null)
                            s.isChecked = !isChecked
                            s.setOnCheckedChangeListener(listener)
                        }
                    }).create()
                alertDialog.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entrust)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // Set before the listener is attached, so the initial state fires no callback; with no
        // cached user the switch starts off.
        this.entrustStatusSwitch.isChecked = (application as SSApplication).userInfo?.isWxpayEntrusted() ?: false
        entrustStatusSwitch.setOnCheckedChangeListener(checkedChangeListener)
        // Refreshes from the server after the cached state is already shown.
        loadUserInfo()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back reports the entrust step with status -1; the event goes out only if the open-door
        // extra was set.
        postOpenDoorEvent(-1)
    }

    private fun postOpenDoorEvent(stepStatus: Int) {
        // An event is posted only when the launching intent carries the open-door flag of
        // FaceSettingActivity as true. Without it the default is false.
        if (this.intent.getBooleanExtra(FaceSettingActivity.extraKey, false)) {
            val bundAllEvent = BundAllEvent()
            bundAllEvent.setFrom("open_door")
            bundAllEvent.setStep("entrust")
            bundAllEvent.setStepStatus(stepStatus)
            EventBus.getDefault().post(bundAllEvent)
        }
    }

    private fun loadUserInfo() {
        val loadingHud = LoadingHud.createLoadingHud(this)
        // Null when no user is cached; it is passed to the request unchanged.
        val userId: Int? = (application as SSApplication).userInfo?.userId
        val call = Services.api.getInstance(this).service.appUserUserInfo(userId, null, null)
        call.enqueue(object : Callback<Body<UserInfo>> {
            // On failure only the hud is closed, and the switch keeps its cached state.
            override fun onFailure(call: Call<Body<UserInfo>>?, t: Throwable?) {
                Log.d(tag, "call: ${call}")
                Log.d(tag, "t: ${t}")
                loadingHud.dismiss()

            }

            override fun onResponse(call: Call<Body<UserInfo>>?, response: Response<Body<UserInfo>>?) {
                Log.d(tag, "call: ${call}")
                Log.d(tag, "response: ${response}")
                loadingHud.dismiss()
                // An HTTP failure or a body code other than 200 leaves both the switch and the
                // cached user unchanged.
                if (response == null || !response.isSuccessful) {
                    return
                }
                val body: Body<UserInfo>? = response.body()
                if (body == null || body.code != 200) {
                    return
                }
                val userInfo: UserInfo? = body.data
                (application as SSApplication).saveUserInfo(userInfo)
                // The saved info may be null, in which case the switch turns off; the listener is
                // detached during the change, so no dialog or web view appears.
                entrustStatusSwitch.setOnCheckedChangeListener(null)
                entrustStatusSwitch.isChecked = userInfo?.isWxpayEntrusted() ?: false
                entrustStatusSwitch.setOnCheckedChangeListener(checkedChangeListener)
            }
        })
    }

    private fun openWechatWebview() {
        // Asks the WeChat app through its SDK to open the request's URL in a web view; the ?. call
        // skips sendReq if createWXAPI returns null.
        val req = OpenWebview.Req()
        req.url = "www.qq.com"
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api?.sendReq(req)
    }

    companion object {
        /**
         * Starts without the FaceSettingActivity extra, so a back press after this launch posts no
         * event.
         */
        fun start(context: Context) {
            val intent = Intent(context, EntrustActivity::class.java)
            context.startActivity(intent)
        }
    }
}

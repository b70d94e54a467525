/*
 * Lets the user take a face photo and upload it, and shows whether a face is already set.
 * initViews reads the user info from the application and picks between the "set" and "not set"
 * layouts by hasFace, then wires the buttons. A take-photo click asks for camera and storage
 * permissions, then starts CustomCameraActivity for a result. onActivityResult keeps the returned
 * path in picPath and previews it, and the next-step button uploads that file with the user id. A
 * successful upload saves the returned URL, swaps the layouts, posts a refresh event and, in the
 * open-door flow, opens EntrustActivity after a delay.
 */
package com.bratetec.smartstore.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratetec.commons.service.v2.Body
import com.bratetec.commons.service.v2.Services
import com.bratetec.commons.service.v2.data.AppFaceUploadFaceImage
import com.bratetec.smartstore.R
import com.bratetec.smartstore.SSApplication
import com.bratetec.smartstore.event.BundAllEvent
import com.bratetec.smartstore.event.TagEvent
import com.bratetec.smartstore.prefs.LoginInfoStore
import com.bratetec.smartstore.helper.LoadingHud
import com.bratetec.smartstore.helper.PermissionHelper
import com.bratetec.smartstore.helper.ResponseHelper
import com.bratetec.smartstore.widget.MeSettingsItemView

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FaceSettingActivity : AppCompatActivity() {

    /**
     * Passed to startActivityForResult and matched in onActivityResult to accept the camera's
     * result.
     */
    val takePhotoRequestCode = 3
    /**
     * Set in initViews; uploadFaceImage dereferences it with !!, so initViews must have run, which
     * onCreate ensures.
     */
    var loginInfo: LoginInfoStore? = null
        private set
    /**
     * Copied from the extras in initViews and read only by navigateToEntrustDelayed;
     * postOpenDoorEvent reads the intent again instead.
     */
    private var fromOpenDoor = false
    /**
     * Empty until a photo result arrives; File("") does not exist, so the next-step button only
     * shows a toast until then.
     */
    var picPath = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_setting)
        initViews()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Tells the open-door flow with status -1 that the face step was left.
        postOpenDoorEvent(-1)
    }

    /**
     * Posts only when the intent carries the open-door flag as true, so an activity opened through
     * start() never posts.
     */
    private fun postOpenDoorEvent(stepStatus: Int) {
        val isFromOpenDoor = intent.getBooleanExtra(isFromOpenDoorKey, false)
        if (isFromOpenDoor) {
            val event = BundAllEvent()
            event.from = "open_door"
            event.step = "face"
            event.stepStatus = stepStatus
            EventBus.getDefault().post(event)
        }
    }

    fun initViews() {
        // Without extras, for example after start(), fromOpenDoor stays false.
        if (intent.extras != null) {
            fromOpenDoor = intent.extras.getBoolean(isFromOpenDoorKey, false)
        }

        // The cast requires the application class to be SSApplication.
        val ssApplication = application as SSApplication
        val userInfoData = ssApplication.userInfo
        loginInfo = LoginInfoStore.getInstance(this)

        // 判断是否已经设置人脸
        if (userInfoData?.hasFace == 1) {
            //隐藏第一次设置人脸的RelativeLayout
            findViewById<LinearLayout>(R.id.layoutFaceHasSet).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layoutFaceNotSet).visibility = View.GONE
        } else {
            //显示第一次设置人脸的RelativeLayout
            findViewById<LinearLayout>(R.id.layoutFaceHasSet).visibility = View.GONE
            // Also reached when userInfo is null, since null == 1 is false, so a missing user
            // shows the first-time layout.
            findViewById<RelativeLayout>(R.id.layoutFaceNotSet).visibility = View.VISIBLE
        }
        //显示拍照设置界面
        findViewById<ImageView>(R.id.takePhotoBtn).setOnClickListener(TakePhotoClickListener())

        // Crops the avatar to a circle and shows the default logo while it loads or when the URL
        // is null.
        val options = RequestOptions().
            circleCrop()
            .placeholder(R.drawable.ic_store_logo_default)

        if (userInfoData != null) {
            Glide.with(this).load(userInfoData.avatarUrl).apply(options).into(findViewById<ImageView>(R.id.avatarImg))
            findViewById<TextView>(R.id.userNickName).text = userInfoData.nickName
        }

        // The retake text runs the same permission check and camera launch; onActivityResult makes
        // it visible after the first photo.
        findViewById<TextView>(R.id.setting_step_re_take).setOnClickListener(TakePhotoClickListener())

        findViewById<Button>(R.id.nextStepBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (!File(picPath).exists()) {
                    showToast(getString(R.string.str_take_pic))
                    return
                }
                uploadFaceImage(picPath)
            }
        })

        findViewById<MeSettingsItemView>(R.id.resetFaceView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ResetFaceImageActivity.start(this@FaceSettingActivity)
            }
        })

        // This back arrow also posts status -1, while backNavigation1 below only finishes.
        findViewById<ImageView>(R.id.backNavigation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
                postOpenDoorEvent(-1)
            }
        })

        findViewById<ImageView>(R.id.backNavigation1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * 上传人脸识别设置照片
     */
    fun uploadFaceImage(imgPath: String) {
        // Dismissed in both onResponse and onFailure, so the loading view ends whichever way the
        // call completes.
        val hud = LoadingHud.createLoadingHud(this)
        hud.setLabel(getString(R.string.str_uploading))
        //可以根据图片路径生成file
        val file = File(imgPath)
        val apiService = Services.api.getInstance(this).service
        val textPlainType = MediaType.parse("text/plain")
        // The user id goes as a text/plain part; "" + turns the id into a string.
        val rbUserId = RequestBody.create(textPlainType, "" + loginInfo!!.userId)
        val type = MediaType.parse("multipart/form-data")
        // The whole photo file is the body of the image part.
        val requestFile = RequestBody.create(type, file)
        val call = apiService.appFaceUploadFaceImage(rbUserId, requestFile)
        call.enqueue(object : Callback<Body<AppFaceUploadFaceImage>> {
            override fun onResponse(call: Call<Body<AppFaceUploadFaceImage>>?, response: Response<Body<AppFaceUploadFaceImage>>?) {
                hud.dismiss()
                // On a failed response the layouts stay as they are and picPath is kept, so the
                // user can retake or press next again.
                if (ResponseHelper.isFailure(response)) {
                    val errorMessage = ResponseHelper.describeError(response)
                    showToast(errorMessage!! + "，请重新拍照")
                    return
                }
                // Only a success with a data payload reaches here; the server's message is then
                // shown as the toast.
                val faceImageResponse = response?.body()?.data as AppFaceUploadFaceImage
                if (response != null) {
                    showToast(response.body()!!.msg!!)
                }
                val imageRemoteUrl = faceImageResponse.filePath
                // The returned filePath is stored as the face image URL in LoginInfoStore.
                loginInfo!!.setFaceSettingImageUrl(imageRemoteUrl)
                findViewById<LinearLayout>(R.id.layoutFaceHasSet).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.layoutFaceNotSet).visibility = View.GONE
                // Subscribers to the "refresh_userinfo" tag can reload the user info, which
                // includes hasFace.
                val event = TagEvent("refresh_userinfo")
                EventBus.getDefault().post(event)

                // This activity stays open; a new activity is started only in the open-door flow.
                navigateToEntrustDelayed()
            }

            // No response arrived, so only a network toast is shown and picPath stays ready for
            // another attempt.
            override fun onFailure(call: Call<Body<AppFaceUploadFaceImage>>?, throwable: Throwable?) {
                hud.dismiss()
                showToast(getString(R.string.net_work_failure))
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results that carry data and were not cancelled are used.
        // inSampleSize 2 halves each side, so a 4000x3000 photo decodes to 2000x1500, a quarter of
        // the pixels.
        if (data != null && resultCode != RESULT_CANCELED) {
            // CustomCameraActivity returns the saved photo's path under the "picPath" extra.
            val picPath = data.getStringExtra("picPath")
            val options = BitmapFactory.Options()
            options.inSampleSize = 2

            if (requestCode == takePhotoRequestCode) {
                this.picPath = picPath
                val bitmap = BitmapFactory.decodeFile(picPath, options)
                // RGB_565 uses 2 bytes per pixel, so a 2000x1500 preview takes 6,000,000 bytes
                // instead of the 12,000,000 an ARGB_8888 bitmap needs.
                val bmp = bitmap.copy(Bitmap.Config.RGB_565, true);
                //显示“重新拍照”按钮
                findViewById<TextView>(R.id.setting_step_re_take).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.takePhotoBtn).setImageBitmap(bmp) //设置Bitmap
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // PermissionHelper receives the results here so it can call the onGranted or onDenied
        // callback that TakePhotoClickListener passed in.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Inner so that it can call startActivityForResult on the activity; one instance serves the
     * photo button and another the retake text.
     */
    inner class TakePhotoClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Both permissions are requested together, and the camera opens only from onGranted.
            PermissionHelper.requestPermissions(
                this@FaceSettingActivity,
                REQUEST_PERMISSION_CODE,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        val intent = Intent(this@FaceSettingActivity, CustomCameraActivity::class.java)
                        // False tells CustomCameraActivity that this photo is a face, not an
                        // identification.
                        intent.putExtra("is_take_identification", false)
                        startActivityForResult(intent, takePhotoRequestCode)
                    }

                    override fun onDenied() {
                        // No camera is started; a permission dialog is shown instead.
                        PermissionHelper.showPermissionDialog(this@FaceSettingActivity)
                    }
                }
            )
        }
    }

    fun navigateToEntrustDelayed() {
        if (fromOpenDoor) {
            // EntrustActivity opens with the open-door flag 1500 ms after the upload succeeds; the
            // Handler is bound to the thread that runs the callback.
            Handler().postDelayed({ startActivity(Intent(this@FaceSettingActivity, EntrustActivity::class.java).putExtra(extraKey, true)) }, 1500)
        }
    }

    fun showToast(msg: String) {
        // The application context lets the toast be shown from network callbacks.
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        private val REQUEST_PERMISSION_CODE = 1
        private val REQUEST_TAKE_PHOTO_CODE = 2
        /**
         * The extra name is read by initViews and postOpenDoorEvent, set by startWithFlag, and
         * reused for EntrustActivity through extraKey.
         */
        private var isFromOpenDoorKey = "is_from_opendoor"

        /**
         * Read-only access to the extra name, which navigateToEntrustDelayed uses when it starts
         * EntrustActivity.
         */
        val extraKey: String
            get() = isFromOpenDoorKey

        /**
         * Opens without the open-door flag, so no BundAllEvent is posted and no EntrustActivity
         * follows.
         */
        fun start(context: Context) {
            val intent = Intent(context, FaceSettingActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Opens with the flag, which enables the -1 back events and the delayed EntrustActivity
         * after an upload succeeds.
         */
        fun startWithFlag(context: Context, isFromOpenDoor: Boolean) {
            val intent = Intent(context, FaceSettingActivity::class.java)
            intent.putExtra(isFromOpenDoorKey, isFromOpenDoor)
            context.startActivity(intent)
        }
    }
}

/*
 * Shows the user's real-name identity status and lets them submit a name and ID number when either
 * is missing. The `updateView` method reads the cached user info from `SSApplication` and shows
 * one of two layouts. With both values present, it shows a read-only view with a masked ID number.
 * Otherwise it shows an input form whose submit button follows the two text fields. Submitting
 * builds a `Form`, validates it locally, then calls the update API asynchronously. On success the
 * submitted values are written back into the cached user info, saved, and `updateView` runs again,
 * so the screen switches to the masked display.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.bratetec.commons.service.v2.Body
import com.bratetec.commons.service.v2.Services
import com.bratetec.smartstore.R
import com.bratetec.smartstore.SSApplication
import com.bratetec.smartstore.helper.LoadingHud
import com.bratetec.smartstore.helper.ResponseHelper
import com.bratetec.smartstore.widget.SSToolbar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.regex.Pattern

class IdentityActivity : AppCompatActivity() {
    /**
     * Logging tag used by both network callbacks to print the call and its result.
     */
    val tag: String = IdentityActivity::class.java.canonicalName

    companion object {
        fun start(context: Context) {

            val intent = Intent(context, IdentityActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var realNameViewTV: TextView
    private lateinit var identityNumViewTV: TextView
    private lateinit var btnUpdateIdentity: Button
    private lateinit var realNameViewET: EditText
    private lateinit var identityNumViewET: EditText


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identity)

        findViewById<SSToolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener { finish() }
        }

        realNameViewTV = findViewById(R.id.realNameViewTV)
        identityNumViewTV = findViewById(R.id.identityNumViewTV)
        realNameViewET = findViewById(R.id.realNameViewET)
        identityNumViewET = findViewById(R.id.identityNumViewET)
        btnUpdateIdentity = findViewById(R.id.btnUpdateIdentity)


        // Must run after the five `findViewById` assignments above, because `updateView` touches
        // those `lateinit` views and would throw if they were unset.
        updateView()
    }

    private fun updateView() {
        val application = this.application as SSApplication
        val userInfo = application.getUserInfo()
        // `TextUtils.isEmpty` is true for null, so a null user info or a missing field leads to
        // the input form.
        if (TextUtils.isEmpty(userInfo?.realName) || TextUtils.isEmpty(userInfo?.identityNum)) {
            findViewById<View>(R.id.layoutIdentityTrue).visibility = View.GONE
            findViewById<View>(R.id.layoutIdentityFalse).visibility = View.VISIBLE

            // Each edit in either field re-evaluates whether the submit button may be enabled.
            realNameViewET.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updateSubmitButton()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            identityNumViewET.addTextChangedListener((object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    updateSubmitButton()
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            }))
            // Sets the button state once before any typing, so it starts disabled when both fields
            // are empty.
            updateSubmitButton()
            btnUpdateIdentity.setOnClickListener {
                submitIdentity()
            }
        } else {
            findViewById<View>(R.id.layoutIdentityTrue).visibility = View.VISIBLE
            findViewById<View>(R.id.layoutIdentityFalse).visibility = View.GONE

            //设置实名认证状态
            realNameViewTV.text = userInfo?.realName
            //设置身份证号码
            val maskedIdNum = StringBuilder(userInfo!!.identityNum)
            // Keeps indices 0–2 and whatever follows index 15, with 11 asterisks in between. An
            // 18-character number becomes 3 characters, 11 stars and its last 3 characters (17 in
            // all). A 15-character number becomes 3 characters and 11 stars.
            maskedIdNum.replace(3, 15, "***********")
            identityNumViewTV.text = maskedIdNum.toString()
        }
    }

    /**
     * Enables the button only when both fields contain something other than whitespace. For
     * example, a name of "  " keeps it disabled.
     */
    fun updateSubmitButton() {
        val realName = realNameViewET.text.toString()
        val identityNum = identityNumViewET.text.toString()
        var enabled = true
        if (TextUtils.isEmpty(realName.trim())) enabled = false
        if (TextUtils.isEmpty(identityNum.trim())) enabled = false
        btnUpdateIdentity.isEnabled = enabled

    }

    private fun submitIdentity() {
        // The form gets the raw, untrimmed field text, so surrounding spaces reach validation.
        val form = Form()
        val application = this.application as SSApplication
        val userInfo = application.getUserInfo()
        form.setUserId(userInfo?.userId)
        form.setRealName(realNameViewET.text.toString())
        form.setIdentityNum(identityNumViewET.text.toString())

        // Shows only the first error. `errors` keeps insertion order, so a name problem is
        // reported ahead of an ID problem whenever both exist.
        if (!form.validate()) {
            // 判断验证结果
            Toast.makeText(this, form.errors.entries.first().value, Toast.LENGTH_SHORT).show()
            return
        }

        // The loading HUD is dismissed in both `onResponse` and `onFailure`, so it closes whether
        // the request succeeds or fails.
        val loadingHud = LoadingHud.createLoadingHud(this)
        Services.api.getInstance(this).service.appUserUpdateIdentity(form.getUserId(), form.getRealName(), form.getIdentityNum()).enqueue(object : Callback<Body<Any?>> {
            override fun onResponse(call: Call<Body<Any?>>?, response: Response<Body<Any?>>?) {
                Log.d(tag, "call: ${call}")
                Log.d(tag, "response: ${response}")

                loadingHud.dismiss()
                // On a failed response, the error is shown and the method returns before the
                // cached user info is changed.
                if (ResponseHelper.isFailure(response)) {
                    Toast.makeText(this@IdentityActivity, ResponseHelper.describeError(response), Toast.LENGTH_LONG).show()
                    return
                }

                LoadingHud.dismissAfterDelay(LoadingHud.createLoadingHudWithText(this@IdentityActivity, "成功设置", null))

                // Re-reads the user info and writes in the values that were sent, not the current
                // field text. After `saveUserInfo`, `updateView` sees both values present and
                // shows the masked layout.
                val userInfo = application.getUserInfo()
                userInfo?.realName = form.getRealName()
                userInfo?.identityNum = form.getIdentityNum()

                application.saveUserInfo(userInfo)
                updateView()
            }

            override fun onFailure(call: Call<Body<Any?>>?, t: Throwable?) {
                Log.d(tag, "call: ${call}")
                Log.d(tag, "t: ${t}")

                loadingHud.dismiss()
                Toast.makeText(this@IdentityActivity, "网络请求失败", Toast.LENGTH_LONG).show()
            }
        })

    }

    /**
     * Mutable holder for the three submitted values, plus `validate`, which fills `errors` keyed
     * by field name and returns true only when no rule failed. `equals`, `hashCode` and `toString`
     * all use the three values.
     */
    class Form(
            private var userId: Int? = null,
            private var realName: String? = null,
            private var identityNum: String? = null
    ) {

        fun setUserId(userId: Int?) { this.userId = userId }
        fun setRealName(realName: String?) { this.realName = realName }
        fun setIdentityNum(identityNum: String?) { this.identityNum = identityNum }

        fun getUserId(): Int? { return this.userId }
        fun getRealName(): String? { return this.realName }
        fun getIdentityNum(): String? { return this.identityNum }

        /**
         * Map from field name to message. A later `put` on the same key replaces the message but
         * keeps the key's original position.
         */
        var errors:  MutableMap<String?, String> = mutableMapOf()

        fun validate(): Boolean {

            errors.clear()

            // Only the first matching case runs. For example, "张 三" records the no-spaces message,
            // because a space is not in the special-character set checked later.
            when {
                realName == null -> errors.put("real_name", "姓名不能为空")
                realName!!.isEmpty() -> errors.put("real_name", "姓名不能为空")
                realName!!.contains(" ") -> errors.put("real_name", "姓名不能有空格")
            }
            // 验证身份证号是否合法
            if (!isIdentityNumValid(identityNum)) {
                errors.put("identity_num", "身份证号码不合格")
            }
            // This runs even when the `when` above already flagged the name, and it overwrites
            // that message. For example, "a 1" ends with the digits/special-characters message.
            if (!isRealNameValid(realName)) {
                errors.put("real_name", "姓名不能含有数字或者特殊字符")
            }
            return errors.isEmpty()
        }

        private fun isIdentityNumValid(identityNum: String?): Boolean {
            // Two whole-string alternatives, checked by shape only. The 18-character form has a
            // 6-digit area code starting 1–9, a year beginning 18, 19, 2x or 3x, month 01–12, day
            // 01–31, three digits and a final digit or X/x. The 15-character form has 6 digits, a
            // 2-digit year, month, day, two digits and a final digit or X/x. Dates like 0231 still
            // match.
            val patternToken = "(^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$)|" +
                    "(^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$)"
            val pattern = Pattern.compile(patternToken)
            val matcher = pattern.matcher(identityNum)
            return matcher.matches()
        }

        // 验证实名，并验证是否含有数字和特殊字符
        private fun isRealNameValid(realName: String?):Boolean{
            // A single digit anywhere in the name fails the check.
            val patternTokenNumber = "[0-9]"
            val patternNumber = Pattern.compile(patternTokenNumber)
            val matcherNumber = patternNumber.matcher(realName)
            if (matcherNumber.find()) {
                return false
            }
            // The character set covers both ASCII and full-width punctuation. The name fails if
            // any one of these characters appears.
            val patternTokenSpecial = "[`~!@#\$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
            val patternSpecial = Pattern.compile(patternTokenSpecial)
            val matcherSpecial = patternSpecial.matcher(realName)
            return !matcherSpecial.find()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Form) return false

            if (userId != other.userId) return false
            if (realName != other.realName) return false
            if (identityNum != other.identityNum) return false

            return true
        }

        /**
         * Combines the three field hashes with the usual multiplier of 31, treating null as 0,
         * consistent with `equals`.
         */
        override fun hashCode(): Int {
            var result = userId?.hashCode() ?: 0
            result = 31 * result + (realName?.hashCode() ?: 0)
            result = 31 * result + (identityNum?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Form(user_id=$userId, real_name=$realName, identity_num=$identityNum)"
        }

    }

}

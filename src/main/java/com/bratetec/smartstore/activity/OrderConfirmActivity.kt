/*
 * Loads an order's confirmation data, shows either a status panel or the order details with coupon
 * and payment choices, then asks the server for prepay parameters and hands them to a WeChat or
 * Alipay handler. onCreate reads the order number and calls loadOrder, whose response is stored in
 * orderConfirm and passed to bindOrder, which picks the panel by order status. The fields
 * orderConfirm, selectedCoupon and paymentType are shared state: bindOrder and the selection views
 * write them, and requestPrepaid reads them when the submit button is pressed. Payment results
 * come back through paymentCallback, which shows the result panel and, on any non-zero status,
 * calls sendCancelRequest; onDestroy releases the current payment handler.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.bratetec.commons.service.v2.Body
import com.bratetec.commons.service.v2.Services
import com.bratetec.commons.service.v2.data.AppOrderConfirm
import com.bratetec.commons.service.v2.data.AppOrderPrepaid
import com.bratetec.commons.service.v2.model.Coupon
import com.bratetec.smartstore.R
import com.bratetec.smartstore.SSApplication
import com.bratetec.smartstore.payment.PayHandler
import com.bratetec.smartstore.payment.alipay.AlipayHandler
import com.bratetec.smartstore.payment.wxpay.WxpayHandler
import com.bratetec.smartstore.helper.LoadingHud
import com.bratetec.smartstore.helper.PhoneUtils
import com.bratetec.smartstore.helper.ResponseHelper
import com.bratetec.smartstore.widget.CouponSelectView
import com.bratetec.smartstore.widget.OrderConfirmGoodsItemView
import com.bratetec.smartstore.widget.PaymentSelectView
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.android.synthetic.main.activity_order_confirm.*
import org.json.JSONObject

class OrderConfirmActivity : AppCompatActivity() {

    companion object {

        /**
         * Intent extra key for the order number; start writes it and onCreate reads it, so both
         * must use this same key.
         */
        private var extraOrderNo = "order_no"

        /**
         * Launches the screen with the order number attached; startActivity is skipped through the
         * safe call when context is null.
         */
        fun start(context: Context?, orderNo: String) {
            val intent = Intent(context, OrderConfirmActivity::class.java)
            intent.putExtra(extraOrderNo, orderNo)
            context?.startActivity(intent)
        }
    }

    private val tag = OrderConfirmActivity::class.java.canonicalName

    /**
     * Set only by loadOrder's response handler and null until then; requestPrepaid and
     * sendCancelRequest take the order number from it.
     */
    var orderConfirm: AppOrderConfirm? = null
    /**
     * Null means no coupon; refreshAmounts uses it for the pay amount and requestPrepaid sends its
     * couponId.
     */
    var selectedCoupon: Coupon? = null

    /**
     * Key passed to PayHandler.PaymentType.findByType, which supplies both the display name and
     * the payChannel sent to the server.
     */
    var paymentType: String? = "wxpay"

    /**
     * Replaced with a new handler on each payment attempt in requestPrepaid and kept so onDestroy
     * can destroy it.
     */
    var payment: PayHandler? = null
    /**
     * Status 0 is treated as paid; any other value, including null, is treated as failed and
     * triggers an order cancel.
     */
    private val paymentCallback = object : PayHandler.PayCallback {
        override fun onResult(payment: PayHandler?, status: Int?, message: String?, rawResp: String?) {
            Log.d(tag, "PaymentCallback onPaymentCallback() payment: $payment status: $status message: $message rawResp: $rawResp")

            hideAllPanels()
            payResultView.visibility = View.VISIBLE
            payResultView.status = status

            // On success the button opens the order list before finishing; on failure it only
            // finishes, while the cancel request and toast run right away.
            if (status == 0) {
                payResultView.submitButton.setOnClickListener {
                    OrderListActivity.start(this@OrderConfirmActivity)
                    this@OrderConfirmActivity.finish()
                }
            } else {
                sendCancelRequest()
                payResultView.submitButton.setOnClickListener {
                    this@OrderConfirmActivity.finish()
                }
                Toast.makeText(this@OrderConfirmActivity, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    //支付方式选择监听器
    private val paymentSelectListener = object : PaymentSelectView.PaymentSelectListener {
        override fun onPaymentSelected(view: PaymentSelectView?, paymentType: String?) {
            // requestPrepaid reads this field at submit time, so the most recent selection decides
            // the pay channel.
            this@OrderConfirmActivity.paymentType = paymentType
            showPaymentType()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirm)

        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // All panels stay hidden until the confirm response tells bindOrder which one to show.
        hideAllPanels()
        // The order number may be null if the extra is absent; it is sent to the server unchanged.
        val orderNo = intent.getStringExtra(extraOrderNo)
        loadOrder(orderNo)
    }

    override fun onDestroy() {
        // The handler is destroyed before super.onDestroy so it is released while the activity is
        // still being torn down.
        payment?.destroy()
        super.onDestroy()
    }

    /**
     * Every path that shows a panel calls this first, so at most one of the three panels is
     * visible; the coupon and payment selection views are not touched here.
     */
    private fun hideAllPanels() {
        orderInfoView.visibility = View.GONE
        orderStatusView.visibility = View.GONE
        payResultView.visibility = View.GONE
    }

    private fun showPaymentType() {
        val paymentTypeItem = PayHandler.PaymentType.findByType(this, paymentType)
        paymentTypeTextView.text = paymentTypeItem.name
    }

    private fun loadOrder(orderNo: String?) {

        // Only orderNo and userId are filled; they are then passed to appOrderConfirm as separate
        // arguments.
        val form = OrderForm()
        form.orderNo = orderNo
        form.userId = (application as SSApplication).getUserInfo()?.userId

        // The loading HUD is dismissed in both callbacks, so it closes on success, server error
        // and network failure alike.
        val hud = LoadingHud.createLoadingHud(this)

        (application as SSApplication).apiService.appOrderConfirm(
                form.userId, null, form.orderNo)
                .enqueue(object : Callback<Body<AppOrderConfirm>> {
                    override fun onResponse(call: Call<Body<AppOrderConfirm>>?, response: Response<Body<AppOrderConfirm>>?) {
                        Log.d(tag, "call: $call")
                        Log.d(tag, "response: $response")
                        hud.dismiss()

                        // ResponseHelper decides failure; when it passes, body data is stored and
                        // bound even if it is null, and bindOrder then shows the status panel.
                        if (ResponseHelper.isFailure(response)) {
                            Toast.makeText(this@OrderConfirmActivity, ResponseHelper.describeError(response), Toast.LENGTH_SHORT).show()
                            return
                        }

                        val body = response?.body()

                        this@OrderConfirmActivity.orderConfirm = body?.data

                        bindOrder(this@OrderConfirmActivity.orderConfirm)
                    }

                    override fun onFailure(call: Call<Body<AppOrderConfirm>>?, t: Throwable?) {
                        Log.d(tag, "call: $call")
                        Log.d(tag, "t: $t")
                        hud.dismiss()
                        Toast.makeText(this@OrderConfirmActivity, "网络请求错误", Toast.LENGTH_SHORT).show()
                    }
                })
    }


    /**
     * Any orderStatus other than 0, including null when confirm or orderInfo is missing, shows the
     * status panel with a close button; only 0 shows the editable order details.
     */
    private fun bindOrder(confirm: AppOrderConfirm?) {
        toolbar.title = confirm?.orderInfo?.storeName
        if(confirm?.orderInfo?.orderStatus != 0){
            hideAllPanels()
            orderStatusView.visibility = View.VISIBLE
            orderStatusView.findViewById<TextView>(R.id.text).text = confirm?.orderInfo?.orderStatusText
            orderStatusView.findViewById<Button>(R.id.button).setOnClickListener {
                finish()
            }
        }else {
            hideAllPanels()
            orderInfoView.visibility = View.VISIBLE

            storeNameView.text = confirm?.orderInfo?.storeName

            // On the first bind selectedCoupon is still null, so the full order amount is shown as
            // the pay amount.
            refreshAmounts(confirm, selectedCoupon)

            // One item view is appended per goods entry; nothing here removes children already in
            // orderGoodsListView.
            for (i in 0 until (confirm?.orderInfo?.goods?.count() ?: 0)) {

                val goods = confirm?.orderInfo?.goods?.get(i)

                val view = OrderConfirmGoodsItemView(this)
                view.data = goods

                orderGoodsListView.addView(view)
            }

            // Each click opens the coupon picker preset with the current selection; a chosen
            // coupon, or null, is stored and the amounts are recomputed from the same confirm
            // object.
            couponView.setOnClickListener {
                val listener = object : CouponSelectView.OnCouponSelectedListener {
                    override fun onCouponSelected(view: CouponSelectView, coupon: Coupon?) {
                        this@OrderConfirmActivity.selectedCoupon = coupon
                        refreshAmounts(confirm, coupon)
                    }
                }
                couponSelectView.canuseCoupon = confirm?.canuseCoupon
                couponSelectView.coupon = selectedCoupon
                couponSelectView.visibility = View.VISIBLE
                couponSelectView.listener = listener
            }

            // The listener is attached before the initial type is pushed into the view, and
            // showPaymentType then syncs the label with paymentType.
            paymentSelectView.setListener(paymentSelectListener)

            paymentTypeView.setOnClickListener {
                paymentSelectView.visibility = View.VISIBLE
            }
            paymentSelectView.setPaymentType(paymentType)
            showPaymentType()

            // Each click sends a new prepaid request.
            submitBtn.setOnClickListener {
                requestPrepaid()
            }
        }
    }

    private fun requestPrepaid() {
        // The HUD is cancellable, so the user can dismiss it while the request is still in flight.
        val hud = KProgressHUD.create(this@OrderConfirmActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("获取订单中...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()

        // storeId is left null here and is sent as such.
        val form = PrepaidRequest()

        form.userId = (application as SSApplication).getUserInfo()?.userId
        form.orderNo = orderConfirm?.orderInfo?.orderNo
        form.couponId = selectedCoupon?.couponId

        val paymentTypeItem = PayHandler.PaymentType.findByType(this, paymentType)
        // The branches below treat payChannel 1 as WeChat Pay and 2 as Alipay; any other value
        // starts no payment.
        form.payType = paymentTypeItem.payChannel


        Services.api.getInstance(this.applicationContext).service
                .appOrderPrepaid(form.userId, form.storeId, form.orderNo, form.payType, form.couponId)
                .enqueue(object : Callback<Body<AppOrderPrepaid>> {
                    override fun onResponse(call: Call<Body<AppOrderPrepaid>>?, response: Response<Body<AppOrderPrepaid>>?) {
                        Log.d(tag, "onResponse() call: $call, response: $response")
                        hud.dismiss()

                        // Checks run in order: HTTP success, body present, code 200, data present;
                        // the first to fail shows a toast and stops.
                        if (response == null || !response.isSuccessful()) {
                            Toast.makeText(this@OrderConfirmActivity, "服务器请求错误", Toast.LENGTH_SHORT).show()
                            return
                        }

                        val body = response.body()
                        if (body == null) {
                            Toast.makeText(this@OrderConfirmActivity, "服务器请求错误", Toast.LENGTH_SHORT).show()
                            return
                        }

                        if (body.code != 200) {
                            Toast.makeText(this@OrderConfirmActivity, "服务器请求错误 ${body.code}:${body.msg}", Toast.LENGTH_SHORT).show()
                            return
                        }

                        val prepaid = body.data
                        if (prepaid == null) {
                            Toast.makeText(this@OrderConfirmActivity, "服务器请求错误", Toast.LENGTH_SHORT).show()
                            return
                        }

                        // orderPayStatus 0 shows the result panel as paid without starting any
                        // payment handler; its button only finishes, unlike the callback's success
                        // path.
                        if (prepaid.orderPayStatus == 0) {
                            hideAllPanels()
                            payResultView.show()
                            payResultView.status = 0
                            payResultView.submitButton.setOnClickListener {
                                this@OrderConfirmActivity.finish()
                            }
                            return
                        }

                        // Only status 1 launches a payment; any other orderPayStatus returns with
                        // no visible change after the HUD closes.
                        if (prepaid.orderPayStatus == 1) {
                            if (form.payType == 1) {//微信支付
                                try {
                                    // The WeChat payload is parsed as JSON; a retcode key is taken
                                    // as a server error and retmsg is shown, while any exception
                                    // from parsing or starting the payment is caught and shown as
                                    // a toast.
                                    val obj = JSONObject(prepaid.wapPay?.wxpay)

                                    if (!obj.has("retcode")) {
                                        payment = WxpayHandler(this@OrderConfirmActivity)
                                        payment?.setCallback(paymentCallback)
                                        payment?.pay(prepaid.wapPay?.wxpay)
                                    } else {
                                        Log.d("PAY_GET", "返回错误" + obj.getString("retmsg"))
                                        Toast.makeText(this@OrderConfirmActivity, "返回错误" + obj.getString("retmsg"), Toast.LENGTH_SHORT).show()
                                    }
                                } catch (e: Exception) {
                                    Log.e("PAY_GET", "异常：" + e.message)
                                    Toast.makeText(this@OrderConfirmActivity, "异常：" + e.message, Toast.LENGTH_SHORT).show()

                                }
                            } else if (form.payType == 2) {//支付宝
                                // Alipay needs a non-null payload string; without one a toast is
                                // shown and no handler is created.
                                if (prepaid.wapPay?.alipay != null) {
                                    payment = AlipayHandler(this@OrderConfirmActivity)
                                    payment?.setCallback(paymentCallback)
                                    payment?.pay(prepaid.wapPay?.alipay)
                                } else {
                                    Toast.makeText(this@OrderConfirmActivity, "服务器数据错误", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }

                    // A network failure only closes the HUD; no message is shown.
                    override fun onFailure(call: Call<Body<AppOrderPrepaid>>?, t: Throwable?) {
                        Log.d(tag, "onFailure() call: $call, t: $t")
                        hud.dismiss()
                    }
                })

    }

    /**
     * Recomputes both amount labels: for orderAmount 30.0 with a 5.0 coupon the pay amount is
     * 25.0, and with a 50.0 coupon the difference -20.0 is clamped to 0.0. The order amount is the
     * currency symbol joined to the raw Double, while the pay amount goes through
     * PhoneUtils.formatPrice.
     */
    private fun refreshAmounts(confirm: AppOrderConfirm?, coupon: Coupon?) {

        val setPayAmount: (Double?) -> Unit = {
            this@OrderConfirmActivity.payAmountTextView.text = PhoneUtils.formatPrice(this@OrderConfirmActivity, it)
        }

        this@OrderConfirmActivity.orderAmountTextView.text =
                "" + this@OrderConfirmActivity.getString(R.string.currency_symbols) + confirm?.orderInfo?.orderAmount

        if (coupon == null) {
            setPayAmount(confirm?.orderInfo?.orderAmount)
            // Without a coupon the row shows how many coupons are usable, counting a null list as
            // 0.
            val couponCount = confirm?.canuseCoupon?.size ?: 0
            couponCountView.text = if (couponCount == 0) "无可用的代金劵" else "可用${couponCount}张"

        } else {
            val payamount = (confirm?.orderInfo?.orderAmount ?: 0.0) - (coupon?.couponMoney ?: 0.0)
            setPayAmount(if (payamount > 0) payamount else 0.0)
            // With a coupon the same row shows the coupon's value instead of a count.
            couponCountView.text = "" + resources.getString(R.string.currency_symbols) + coupon?.couponMoney

        }
    }
    /**
     * Called from paymentCallback on a failed payment; it cancels the order number held in
     * orderConfirm for the current user.
     */
    private fun sendCancelRequest() {
        val userId = (application as SSApplication).getUserInfo()?.userId
        Services.api.getInstance(this.applicationContext).service
                .appOrderCancel(orderConfirm?.orderInfo?.orderNo, userId)
                .enqueue(object : Callback<Body<Any>> {
                    override fun onFailure(call: Call<Body<Any>>?, t: Throwable?) {
                        // A network failure shows the throwable's string form in a toast.
                        Toast.makeText(this@OrderConfirmActivity, t.toString(), Toast.LENGTH_SHORT).show()
                    }

                    // The cancel result is silent when the response is null, isSuccessful() is false or the
                    // body is missing. A body.msg toast appears only on a non-200 code.
                    override fun onResponse(call: Call<Body<Any>>?, response: Response<Body<Any>>?) {
                        if (response == null || !response.isSuccessful()) {
                            return
                        }
                        val body = response.body()
                        if (body == null) {
                            return
                        }
                        if (body.code != 200) {
                            Toast.makeText(this@OrderConfirmActivity, body.msg, Toast.LENGTH_SHORT).show()
                            return
                        }
                        Toast.makeText(this@OrderConfirmActivity, "订单已取消", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Holds the confirm request parameters and compares by value over all three fields.
     */
    class OrderForm {

        var orderId: Int? = null
        var orderNo: String? = null
        var userId: Int? = null

        constructor(orderId: Int? = null, orderNo: String? = null, userId: Int? = null) {
            this.orderId = orderId
            this.orderNo = orderNo
            this.userId = userId
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OrderForm) return false

            if (orderId != other.orderId) return false
            if (orderNo != other.orderNo) return false
            if (userId != other.userId) return false

            return true
        }

        override fun hashCode(): Int {
            // Nulls count as 0 and fields are folded with a factor of 31: orderId null, orderNo
            // null, userId 5 gives 0, then 0, then 31*0+5 = 5.
            var result = orderId?.hashCode() ?: 0
            result = 31 * result + (orderNo?.hashCode() ?: 0)
            result = 31 * result + (userId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Form(order_id=$orderId, order_no=$orderNo, user_id=$userId)"
        }
    }

    /**
     * Mutable holder for the five arguments of appOrderPrepaid, filled field by field in
     * requestPrepaid.
     */
    class PrepaidRequest {

        var userId: Int? = null
        var storeId: Int? = null
        var orderNo: String? = null
        var payType: Int? = null
        var couponId: Int? = null
    }
}

/*
 * Shows one order's details. onCreate reads the order id from the launching intent, and
 * loadOrderDetails requests the order with that id and the signed-in user's id. A loading hud
 * stays up until either callback dismisses it. A network failure, an unsuccessful HTTP response or
 * a body code other than 200 goes to showError, whose button runs loadOrderDetails again;
 * otherwise showDetails fills the container. start builds the intent under orderIdExtra.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.bratetec.commons.service.v2.Body
import com.bratetec.commons.service.v2.Services
import com.bratetec.commons.service.v2.data.AppOrderDetails
import com.bratetec.smartstore.R
import com.bratetec.smartstore.SSApplication
import com.bratetec.smartstore.helper.createLoadingHud
import com.bratetec.smartstore.widget.OrderDetailGoodsListItem
import kotlinx.android.synthetic.main.activity_order_detail.*
import java.io.Serializable

class OrderDetailActivity : AppCompatActivity() {

    private val tag = javaClass.canonicalName

    private var orderId: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        // If the extra is absent, orderId stays null and is sent as null.
        orderId = intent.getSerializableExtra(orderIdExtra) as Int?
        loadOrderDetails()
    }

    private fun showError(message: String) {
        errorView.visibility = View.VISIBLE
        // Hides the content so only the error message and its retry button are visible.
        container.visibility = View.INVISIBLE
        errorView.textView.text = message
        errorView.button.text = "点击刷新"
        errorView.button.setOnClickListener {
            loadOrderDetails()
        }
    }

    private fun loadOrderDetails(){
        errorView.visibility = View.GONE
        container.visibility = View.INVISIBLE
        val hud = this.createLoadingHud()

        val form = Form()
        form.order_id = orderId
        // If no user is signed in, userInfo is null and user_id is sent as null; open_id and
        // order_no are never set, so both go out as null.
        form.user_id = (application as SSApplication).userInfo?.userId
        Services.api.getInstance(this).service.appOrderDetails(
                form.user_id, form.open_id, form.order_id, form.order_no
        ).enqueue(object: Callback<Body<AppOrderDetails>>{
            override fun onFailure(call: Call<Body<AppOrderDetails>>?, t: Throwable?) {
                Log.d(tag, "call: $call")
                Log.d(tag, "t: $t")
                hud?.dismiss()
                showError("网络请求失败")
            }

            override fun onResponse(call: Call<Body<AppOrderDetails>>?, response: Response<Body<AppOrderDetails>>?) {
                Log.d(tag, "call: $call")
                Log.d(tag, "response: $response")
                hud?.dismiss()

                // This resets both views before the checks, and showError then hides the container
                // again on any failure path.
                errorView.visibility = View.GONE
                container.visibility = View.VISIBLE

                if (response == null || !response.isSuccessful()){
                    return showError("数据异常")
                }

                val body = response.body()
                // A null body also lands here: null != 200, so the message reads "null:null".
                if (body?.code != 200){
                    return showError("${body?.code}:${body?.msg}")
                }

                showDetails(body?.data)
            }
        })
    }

    private fun showDetails(details: AppOrderDetails?){
        // Without orderInfo nothing is filled in, and the container keeps whatever visibility
        // onResponse set.
        val order = details?.orderInfo ?: return

        container.visibility = View.VISIBLE
        // basic
        storeNameView.text = order.storeName
        timeView.text = order.orderTime
        orderStatusView.text = order.orderStatusText
        payAmountView1.text = "${getString(R.string.currency_symbols)}${order.payAmount}"
        // Elvis binds tighter than ==, so a null couponMoney becomes 0.0 and the coupon row is
        // hidden, as it is for 0.0 itself.
        couponMoneyContainer.visibility =
                if (order.couponMoney ?: 0.0 == 0.0) View.GONE else View.VISIBLE
        couponMoneyView.text = "${order.couponMoney}"

        // goods
        order.goods?.forEach {
            val item = OrderDetailGoodsListItem(this)
            item.data = it
            goodsListView.addView(item)
        }

        transNoView.text = order.transNo
        orderNoView.text = order.orderNo
        orderIntegralView.text = "${order.orderIntegral ?: 0}"
        orderAmountView.text = "${getString(R.string.currency_symbols)}${order.orderAmount}"
        payAmountView2.text = "${getString(R.string.currency_symbols)}${order.payAmount}"
    }

    data class Form(var order_id: Int? = null,
                    var order_no: String? = null,
                    var user_id: Int? = null,
                    var open_id: String? = null)

    companion object {

        val orderIdExtra = "order_id"

        fun start(context: Context, orderId: Int?) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            // The Serializable cast picks the putExtra overload that getSerializableExtra in
            // onCreate reads back, and it keeps a null id storable.
            intent.putExtra(orderIdExtra, orderId as Serializable?)
            context.startActivity(intent)
        }
    }
}

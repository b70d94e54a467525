/*
 * Declares the Retrofit endpoints of the v2 backend: stores, door opening by QR code or face
 * photo, mobile, platform and quick login, SMS codes, coupons, points history, app init and
 * orders. Services.api builds a Retrofit from its base URL and creates an implementation of this
 * interface. Every call here is therefore a POST resolved against that URL. Each returns a Call
 * whose JSON reply Gson parses into Body, typed with the endpoint's own data class. Nothing is
 * sent until the caller executes or enqueues the returned Call.
 */
package com.bratetec.commons.service.v2

import com.bratetec.commons.service.v2.data.AppAuthBindMobile
import com.bratetec.commons.service.v2.data.AppAuthPlatformLogin
import com.bratetec.commons.service.v2.data.AppAuthQuickLogin
import com.bratetec.commons.service.v2.data.AppCouponLists
import com.bratetec.commons.service.v2.data.AppFaceUploadFaceImage
import com.bratetec.commons.service.v2.data.AppHomeAppInit
import com.bratetec.commons.service.v2.data.AppOrderConfirm
import com.bratetec.commons.service.v2.data.AppOrderDetails
import com.bratetec.commons.service.v2.data.AppOrderLists
import com.bratetec.commons.service.v2.data.AppOrderPrepaid
import com.bratetec.commons.service.v2.data.AppSmsGetSmsCode
import com.bratetec.commons.service.v2.data.AppStoreLists
import com.bratetec.commons.service.v2.data.AppUserIntegralLogs
import com.bratetec.commons.service.v2.data.FaceFaceSearch
import com.bratetec.commons.service.v2.data.WxAuthData
import com.bratetec.commons.service.v2.model.UserInfo
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {

    /**
     * 门店列表
     */
    @FormUrlEncoded
    @POST("app/store/lists")
    fun appStoreLists(
        @Field("page") page: Int? = 1,
        @Field("count") count: Int? = 20,
        @Field("status") status: Int? = 1
    ): Call<Body<AppStoreLists>>

    /**
     * 门店开门
     */
    @FormUrlEncoded
    @POST("app/store/open_door")
    fun appStoreOpenDoor(
        @Field("user_id") userId: Int?,
        @Field("open_id") openId: String?,
        @Field("sceneKey") sceneKey: String?
    ): Call<Body<Any>>

    /**
     * 优惠券列表
     */
    @FormUrlEncoded
    @POST("app/coupon/lists")
    fun appCouponLists(
        @Field("user_id") userId: Int?,
        @Field("status") status: Int?,//优惠券状态
        @Field("page") page: Int? = 1,
        @Field("count") count: Int? = 20
    ): Call<Body<AppCouponLists>>

    /**
     * 更新身份信息
     */
    @FormUrlEncoded
    @POST("app/user/update_identity")
    fun appUserUpdateIdentity(
        @Field("user_id") userId: Int?,
        @Field("real_name") realName: String?,//真实姓名
        @Field("identity_num") identityNum: String?//身份证编号
    ): Call<Body<Any?>>

    /**
     * 用户信息
     */
    @FormUrlEncoded
    @POST("app/user/user_info")
    fun appUserUserInfo(
        @Field("user_id") userId: Int?,
        @Field("real_name") realName: String?,//真实姓名
        @Field("identity_num") identityNum: String?//身份证编号
    ): Call<Body<UserInfo>>

    /**
     * 人脸开门
     */
    @Multipart
    @POST("app/auth/face_open_door")
    fun appAuthFaceOpenDoor(
        @Part("store_id") storeId: RequestBody?,//门店id
        @Part("door_id") doorId: RequestBody?,//门禁id
        @Part("face_photo\"; filename=\"face_photo.jpeg") facePhoto: RequestBody?//图片文件
    ): Call<Body<Any>>

    /**
     * 获取用户openid
     */
    @FormUrlEncoded
    @POST("app/auth/get_user_openid")
    fun appAuthGetUserOpenId(
        @Field("code") code: String?
    ): Call<Body<WxAuthData>>

    /**
     * 手机登录
     */
    @FormUrlEncoded
    @POST("app/auth/mobile_login")
    fun appAuthMobileLogin(
        @Field("mobile") mobile: String?,
        @Field("sms_code") smsCode: String?
    ): Call<Body<Any>>

    /**
     * 第三方登陆
     */
    @FormUrlEncoded
    @POST("app/auth/platform_login")
    fun appAuthPlatformLogin(
        @Field("open_type") openType: Int?,
        @Field("open_id") openId: String?,
        @Field("union_id") unionId: String?,
        @Field("nick_name") nickName: String?,
        @Field("avatar_url") avatarUrl: String?
    ): Call<Body<AppAuthPlatformLogin>>

    /**
     * 绑定手机号
     */
    @FormUrlEncoded
    @POST("app/auth/bind_mobile")
    fun appAuthBindMobile(
        @Field("user_id") userId: Int?,
        @Field("mobile") mobile: String?,
        @Field("sms_code") smsCode: String?
    ): Call<Body<AppAuthBindMobile>>

    /**
     * 二维码开门
     */
    @FormUrlEncoded
    @POST("app/auth/qrcode_open_door")
    fun appAuthQrcodeOpenDoor(
        @Field("store_id") storeId: Int?,
        @Field("door_id") doorId: Int?,
        @Field("user_id") userId: Int?,
        @Field("qrcode_time") qrcodeTime: Int?
    ): Call<Body<Any>>

    /**
     * 一键登录
     */
    @FormUrlEncoded
    @POST("app/auth/quick_login")
    fun appAuthQuickLogin(
        @Field("login_encode") loginEncode: String?
    ): Call<Body<AppAuthQuickLogin>>

    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("app/sms/get_sms_code")
    fun appSmsGetSmsCode(
        @Field("mobile") mobile: String?,
        @Field("sms_type") smsType: Int?,//验证码类型
        @Field("is_encryption") isEncryption: Int?
    ): Call<Body<AppSmsGetSmsCode>>

    /**
     *  人脸上传
     */
    @Multipart
    @POST("app/face/upload_image")
    fun appFaceUploadFaceImage(
        @Part("user_id") userId: RequestBody?,
        @Part("face_photo\"; filename=\"face_photo.jpeg") facePhoto: RequestBody?
    ): Call<Body<AppFaceUploadFaceImage>>

    /**
     * 人脸搜索
     */
    @Multipart
    @POST("face/face/search")
    fun faceFaceSearch(
        @Part("store_id") store_id: RequestBody?,
        @Part("door_id") door_id: RequestBody?,
        @Part("face_photo\"; filename=\"face_photo.jpeg") face_photo: RequestBody?
    ): Call<Body<FaceFaceSearch>>

    /**
     * 用户积分明细
     */
    @FormUrlEncoded
    @POST("app/user/integral_logs")
    fun appUserIntegralLogs(
        @Field("user_id") user_id: Int?,
        @Field("start_time") start_time: String?,//开始时间
        @Field("end_time") end_time: String?,//结束时间
        @Field("page") page: Int? = 1,
        @Field("count") count: Int? = 20
    ): Call<Body<AppUserIntegralLogs>>

    /**
     * app初始化
     */
    @FormUrlEncoded
    @POST("app/home/app_init")
    fun appHomeAppInit(
        @Field("version_code") versionCode: Int?
    ): Call<Body<AppHomeAppInit>>

    /**
     * 订单列表
     */
    @FormUrlEncoded
    @POST("app/order/lists")
    fun appOrderLists(
        @Field("user_id") userId: Int?,
        @Field("open_id") openId: String?,
        @Field("page") page: Int? = 1,
        @Field("count") count: Int? = 20
    ): Call<Body<AppOrderLists>>

    /**
     * 订单详情
     */
    @FormUrlEncoded
    @POST("app/order/details")
    fun appOrderDetails(
        @Field("user_id") userId: Int?,
        @Field("open_id") openId: String?,
        @Field("order_id") orderId: Int?,
        @Field("order_no") orderNo: String?
    ): Call<Body<AppOrderDetails>>

    /**
     * 订单取消
     */
    @FormUrlEncoded
    @POST("app/order/cancel")
    fun appOrderCancel(
        @Field("order_no") orderNo: String? = null,
        @Field("user_id") userId: Int?
    ): Call<Body<Any>>

    /**
     * 订单确认
     */
    @FormUrlEncoded
    @POST("app/order/confirm")
    fun appOrderConfirm(
        @Field("user_id") userId: Int?,
        @Field("order_id") orderId: Int?,
        @Field("order_no") orderNo: String?
    ): Call<Body<AppOrderConfirm>>

    /**
     * 订单支付
     */
    @FormUrlEncoded
    @POST("/app/order/prepaid")
    fun appOrderPrepaid(
        @Field("user_id") userId: Int?,
        @Field("order_id") orderId: Int? = null,
        @Field("order_no") orderNo: String? = null,
        @Field("pay_channel") payChannel: Int?,
        @Field("coupon_id") couponId: Int? = null
    ): Call<Body<AppOrderPrepaid>>
}

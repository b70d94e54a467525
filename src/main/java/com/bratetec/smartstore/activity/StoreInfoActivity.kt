/*
 * Shows one store's details on a Baidu map screen, follows the user's position and compass heading
 * on that map, and passes the store's coordinates to an installed map app for navigation. onCreate
 * reads the store from the intent extras, starts the location client and calls bindStoreInfo,
 * which fills the text views, places the store marker and wires the share and navigation buttons.
 * Location callbacks and orientation sensor events both rebuild MyLocationData from shared fields,
 * so each reuses the latest values the other wrote. The first location fix centres the map, then
 * frames the user and the store together.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.utils.CoordinateConverter
import com.baoyz.actionsheet.ActionSheet
import com.bratetec.commons.service.v2.model.Store
import com.bratetec.smartstore.R
import com.bratetec.smartstore.helper.MapNavigation
import com.bratetec.smartstore.helper.WeChatShareHelper
import com.bratetec.smartstore.uicomponent.MessageDialog
import kotlinx.android.synthetic.main.activity_store_info.*
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Locale

/**
 * Acts as its own SensorEventListener, registered in onResume and removed in onPause, so headings
 * arrive only while the screen is in the foreground.
 */
class StoreInfoActivity : AppCompatActivity(), SensorEventListener {

    /**
     * Last location data pushed to the map; onSensorChanged and LocationReceiver each build a new
     * one rather than changing this one.
     */
    private var myLocationData: MyLocationData? = null
    /**
     * Heading in whole degrees from the last redraw; LocationReceiver reuses it so a new fix keeps
     * the current arrow direction.
     */
    private var direction : Int = 0
    /**
     * Latest fix, copied in by LocationReceiver so onSensorChanged can redraw the heading at the
     * same place; these stay at zero until the first fix arrives.
     */
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    private var radius : Float = 0.toFloat()

    /**
     * Reading at the last redraw, starting at zero, which the 1-degree threshold in
     * onSensorChanged compares against.
     */
    private var lastSensorValue: Double = 0.toDouble()
    var mapView : MapView? = null
    var baiduMap: BaiduMap? = null
    var store: Store? = null
    private var storeId:Int? = null
    /**
     * Store position in the BD09LL system, set only at the end of bindStoreInfo once the
     * coordinates pass its checks; it stays null otherwise.
     */
    private var latlngStoreBD09LL:LatLng? = null

    companion object {
        val storeIdKey = "store_id"
        val storeKey = "store"

        /**
         * Puts the id and the Store under the two keys above; onCreate reads both back with
         * getSerializableExtra under the same keys.
         */
        fun startStoreInfo(context: Context, storeId: Int?, store: Store?) {
            val intent = Intent(context, StoreInfoActivity::class.java)
            intent.putExtra(storeIdKey, storeId)
            intent.putExtra(storeKey, store)
            context.startActivity(intent)
        }
    }

    val tag =  StoreInfoActivity::class.java.canonicalName

    /**
     *定位SDK的核心类
     */
    lateinit var  locationClient:LocationClient
    /**
     * 定位监听器
     */
    private val locationReceiver:LocationReceiver = LocationReceiver()

    /**
     * True until the first non-null fix after onCreate; it gates the one-time centring and framing
     * in LocationReceiver.
     */
    var isFirstLoc = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_info)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }


        // Either extra may be absent; with a null store the text views get null values and
        // bindStoreInfo disables navigation.
        store = intent.getSerializableExtra(storeKey) as Store?
        storeId = intent.getSerializableExtra(storeIdKey) as Int?


        mapView = bmapView
        baiduMap = mapView?.map
        baiduMap?.isMyLocationEnabled = true
        this.locationClient = LocationClient(this)
        // The receiver is registered before start() so it is in place when fixes begin to arrive.
        this.locationClient.registerLocationListener(this.locationReceiver)
        val locationClientOption = LocationClientOption()
        //设置定位模式为高精度
        locationClientOption.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        //是否打开gps进行定位
        locationClientOption.isOpenGps = true
        //设置返回的定位结果坐标系
        locationClientOption.setCoorType("bd09ll")
        //设置发起定位请求的间隔(ms)
        locationClientOption.scanSpan = 1000
        this.locationClient.locOption = locationClientOption
        // Fixes then keep arriving until onDestroy stops the client; unlike the sensor, the client
        // keeps running through onPause.
        this.locationClient.start()

        toolbar.title = store?.storeName

        // Runs after the map is set up, because it adds the store marker to baiduMap.
        bindStoreInfo()
    }


    override fun onPause() {
        (getSystemService(SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        if (mapView != null) {
            mapView?.onPause()
        }
        super.onPause()
    }

    override fun onResume() {
        // The heading turns the location dot while the screen is shown.
        val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI)
        if (mapView != null) {
            mapView?.onResume()
        }
        super.onResume()
    }


    override fun onStop() {
        super.onStop()

    }

    override fun onDestroy() {
        // Stops location updates before the map is torn down; LocationReceiver also drops fixes
        // once mapView is set to null below.
        locationClient.stop()
        if (baiduMap !=null){
            baiduMap?.isMyLocationEnabled = false
        }
        if (mapView !=null){
            mapView?.onDestroy()
            mapView = null
        }

        super.onDestroy()
    }

    private fun bindStoreInfo() {
        storeNameView.text = store?.storeName
        // With a null store or field, the string template inserts the text "null" for that part.
        regionView.text = "${store?.regionName}${store?.regionAddress}"
        telePhoneView.text = store?.telephone

        shareButton.setOnClickListener {
            WeChatShareHelper.shareMiniProgram(this, store)
        }

        val lat = store?.latitude
        val lng = store?.longitude
        // Zero in either coordinate counts as missing, e.g. latitude 31.2 with longitude 0.0
        // disables navigation, skips the marker and leaves latlngStoreBD09LL null.
        if (store == null || lat == null || lat == 0.0 || lng == null || lng == 0.0) {
            navigationBtn.isEnabled = false
            return
        }

        /**
         * 百度坐标系
         **/
        val latlngStoreBD09LL = LatLng(lat, lng)

        /**
         * 火星坐标系，又称国测局坐标系。
         */
        val latlngGCJ02 = CoordinateConverter()
                .from(CoordinateConverter.CoordType.BD09LL)
                .coord(latlngStoreBD09LL)
                .convert()

        Log.d(tag, "BD09LL: " + latlngStoreBD09LL)
        Log.d(tag, "GCJ02: " + latlngGCJ02)

        // The Baidu package receives the BD09LL point and every other map app receives the
        // converted GCJ02 point; both points are captured by this listener.
        navigationBtn.setOnClickListener{
            // The list of installed map apps is rebuilt on each press, so it reflects the apps
            // present at click time.
            val packages = MapNavigation.Navigator.queryMapApps(this)
            // With no map apps, a one-button message dialog is shown instead of the action sheet.
            if (packages == null || packages.isEmpty()) {
                val dialogBuilder = MessageDialog.Builder(this)
                dialogBuilder.setTitle("\u63d0\u793a")
                dialogBuilder.setMessage("\u62b1\u6b49\uff0c\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5bfc\u822a\u8f6f\u4ef6\uff0c\u65e0\u6cd5\u5bfc\u822a\u3002")
                dialogBuilder.setCancelText("\u786e\u5b9a")
                dialogBuilder.setSubmitVisible(false)
                dialogBuilder.build().show()
            } else {
                // names keeps the order of packages, so the index the action sheet reports maps
                // straight back to packages[index].
                val names = ArrayList<String>()
                for (mapApp in packages) {
                    names.add(mapApp.loadLabel(packageManager).toString())
                }
                val actionSheetListener = object: ActionSheet.ActionSheetListener {
                    override fun onOtherButtonClick(actionSheet: ActionSheet, index: Int) {
                        val pkg = packages[index].activityInfo.applicationInfo.packageName
                        if (pkg == "com.baidu.BaiduMap") {
                            // Rounds to at most six decimals and drops trailing zeros, e.g.
                            // 31.2304567 becomes 31.230457, with a decimal point in every locale so that
                            // toDouble reads it back.
                            val decimalFormat = DecimalFormat("#.######", DecimalFormatSymbols(Locale.US))
                            MapNavigation.Navigator.openBaiduMap(this@StoreInfoActivity, "bd09ll", "com.bratetec.smartstore", decimalFormat.format(latlngStoreBD09LL.latitude).toDouble(), decimalFormat.format(latlngStoreBD09LL.longitude).toDouble(), store?.storeName ?: "", "${store?.regionName}${store?.regionAddress}")
                        } else if (pkg == "com.autonavi.minimap") {
                            val decimalFormat = DecimalFormat("#.######", DecimalFormatSymbols(Locale.US))
                            MapNavigation.Navigator.openAmap(this@StoreInfoActivity, "com.bratetec.smartstore", store?.storeName ?: "", decimalFormat.format(latlngGCJ02.latitude).toDouble(), decimalFormat.format(latlngGCJ02.longitude).toDouble(), 0)
                        } else if (pkg == "com.tencent.map") {
                            // GCJ02 values go unrounded through a geo URI aimed at the chosen
                            // package; the final branch does the same for any other app.
                            MapNavigation.Navigator.openGeoUri(this@StoreInfoActivity, pkg, latlngGCJ02.latitude, latlngGCJ02.longitude, store?.storeName)
                        } else {
                            MapNavigation.Navigator.openGeoUri(this@StoreInfoActivity, pkg, latlngGCJ02.latitude, latlngGCJ02.longitude, store?.storeName)
                        }
                    }

                    override fun onDismiss(actionSheet: ActionSheet, isCancel: Boolean) {

                    }
                }
                // setOtherButtonTitles takes varargs, so the list is spread into an array.
                ActionSheet.createBuilder(this, supportFragmentManager)
                        .setCancelButtonTitle("\u53d6\u6d88")
                        .setOtherButtonTitles(*names.toTypedArray())
                        .setCancelableOnTouchOutside(true)
                        .setListener(actionSheetListener)
                        .show()
            }
        }

        /**
         *图标
         */
        val bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)
        val option = MarkerOptions().icon(bitmap).position(latlngStoreBD09LL)
        // The marker is added once, since bindStoreInfo runs only from onCreate.
        baiduMap?.addOverlay(option)
        this.latlngStoreBD09LL = latlngStoreBD09LL
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // DATA_X of the orientation sensor is the azimuth in degrees, from 0 to 360.
        val x = event!!.values[SensorManager.DATA_X].toDouble()
        // Redraws only when the reading moves more than 1 degree from the last redraw, so
        // 10.0 → 10.8 → 11.5 redraws at 11.5.
        if (Math.abs(x - this.lastSensorValue) > 1.0) {
            // Truncated toward zero, e.g. 11.9 becomes 11.
            direction = x.toInt()

            // Reuses the latest fix fields so that only the heading changes on the map.
            myLocationData = MyLocationData.Builder()
                    .accuracy(radius)
                    .direction(direction.toFloat())
                    .latitude(latitude).longitude(longitude).build()
            baiduMap?.setMyLocationData(myLocationData)
            this.lastSensorValue = x
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        /*传感器精度发生变化时会被调用**/
    }

    /**
     * 实现定位回调监听
     */

    inner class LocationReceiver : BDLocationListener {
        /**
         * Called for each fix at the interval set in onCreate; it updates the shared fields,
         * redraws the location dot and, once only, moves the camera.
         */
        override fun onReceiveLocation(location: BDLocation?) {
            Log.d(tag, "onReceiveLocation() location: " + location)
            Log.d(tag, "onReceiveLocation() isFirstLoc: " + isFirstLoc)
            // map view 销毁后不再处理新接收的位置
            if (location == null || mapView == null) {
                return
            }

            // Stored so heading redraws in onSensorChanged place the dot at this fix.
            this@StoreInfoActivity.latitude = location.latitude
            this@StoreInfoActivity.longitude = location.longitude
            this@StoreInfoActivity.radius = location.radius

            // direction keeps the last heading, so the arrow stays put when a new fix arrives.
            myLocationData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    .direction(direction.toFloat())
                    .latitude(location.latitude).longitude(location.longitude).build()
            baiduMap?.setMyLocationData(myLocationData)
            if (isFirstLoc) {
                isFirstLoc = false
                val ll = LatLng(location.latitude, location.longitude)
                val builder = MapStatus.Builder()
                builder.target(ll)
                // Centres the map on the first fix; the framing below then adjusts the view to fit
                // the store as well.
                baiduMap?.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))

                Log.d(tag, "onReceiveLocation() ll: " + ll)
                Log.d(tag, "onReceiveLocation() latlngStoreBD09LL: " + latlngStoreBD09LL)

                // Runs 300 ms after the first centring animation starts, then zooms so the user's
                // position and the store marker both fit on screen.
                // A store without coordinates leaves only the user's position to frame.
                Handler().postDelayed({
                    val update = LatLngBounds.Builder()
                    update.include(ll)
                    latlngStoreBD09LL?.let { update.include(it) }
                    baiduMap?.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(update.build()))
                }, 300)

            }
        }
    }
}

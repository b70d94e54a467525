/*
 * Shows a Baidu map with the user's position and heading next to a paged list of stores fetched
 * from the remote service. onCreate sets up the list, its load-more listener, the location client
 * and the map, then requests page 1. Each response appends stores to the adapter, stores the page
 * number in form and drops map markers for that page's stores. LocationReceiver and the
 * orientation sensor both write the shared latitude, longitude, accuracy and heading fields, and
 * each rebuilds the map's location data from them, so every update carries the other source's
 * latest value. The sensor listener is registered in onResume and removed in onStop; the location
 * client starts after permission is granted and stops in onDestroy.
 */
package com.bratetec.smartstore.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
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
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.model.LatLng
import com.bratetec.commons.service.v2.Body
import com.bratetec.commons.service.v2.Services
import com.bratetec.commons.service.v2.data.AppStoreLists
import com.bratetec.commons.service.v2.model.Store
import com.bratetec.smartstore.R
import com.bratetec.smartstore.helper.LoadingHud
import com.bratetec.smartstore.helper.PermissionHelper
import com.bratetec.smartstore.uicomponent.LoadMoreScrollListener
import com.bratetec.smartstore.widget.PageItemView
import com.bratetec.smartstore.widget.StorePagesItemView
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.android.synthetic.main.activity_store_pages.*

class StorePagesActivity : AppCompatActivity(), SensorEventListener {

    val tag = StorePagesActivity::class.java.canonicalName
    lateinit var mLocClient: LocationClient
    private var locationListener = LocationReceiver()
    // Only the first fix moves the map target; later fixes update the location dot and leave the
    // map target where it is.
    var firstLocation = true
    private lateinit var scrollerHelper : LoadMoreScrollListener

    private var sensorManager: SensorManager? = null
    // Last heading pushed to the map, in degrees from sensor values[0]. It starts at 0, so the
    // first reading more than one degree from 0 causes a refresh.
    private var previousHeadingReading: Double = 0.toDouble()
    private var heading: Int = 0
    // Latest fix values, written by LocationReceiver and reused by onSensorChanged, which changes
    // only the direction.
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    private var accuracy: Float = 0.toFloat()
    private var locationMode: MyLocationConfiguration.LocationMode? = null
    private var locationData: MyLocationData? = null

    var mapView: MapView? = null
    var baiduMap: BaiduMap? = null
    private lateinit var adapter: StoreListAdapter
    // Holds only the most recent page's list, while the adapter keeps every page, so addMarkers
    // places markers for that page alone.
    private var stores: List<Store>? = null
    // Only page and count are read by loadPage; page is the last page a response arrived for, and
    // count is the page size sent to the service.
    val form = Form()
    // Stays 0 until a response carries totalPage, so onLoadMore requests nothing before then.
    private var totalPages: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_pages)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        adapter = StoreListAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        scrollerHelper = LoadMoreScrollListener(recyclerView, adapter)
        scrollerHelper.setOnLoadMoreListener(object: LoadMoreScrollListener.OnLoadMoreListener {
            override fun onLoadMore() {
                // page starts at 1 and is only set from loadPage's non-null arguments. Example:
                // page 2 with totalPages 3 loads page 3; at page 3 nothing is loaded.
                val page = form.page!!
                if (page < totalPages) {
                    loadPage(page + 1)
                }
            }
        })
        // Hidden until the adapter holds stores; updateListVisibility reveals it after a response.
        recyclerView.visibility = View.GONE

        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager

        locationMode = MyLocationConfiguration.LocationMode.NORMAL
        mapView = storeListMap
        baiduMap = mapView?.getMap()
        baiduMap?.setMyLocationEnabled(true)

        mLocClient = LocationClient(this)
        mLocClient.registerLocationListener(locationListener)

        val option = LocationClientOption()
        // High-accuracy mode with GPS, coordinates of type bd09ll, and a scan span of 1000 ms, so
        // fixes keep arriving about once a second, each passing through LocationReceiver.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        option.setOpenGps(true)
        option.setCoorType("bd09ll")
        option.setScanSpan(1000)
        mLocClient.setLocOption(option)

        // May only queue a permission request; the client then starts from the permission
        // callback.
        startLocation()

        // Zoom is set before any fix; the first fix later changes only the target.
        val update = MapStatusUpdateFactory.zoomTo(14f)
        baiduMap?.animateMapStatus(update)

        loadPage(1)
    }


    // On Marshmallow and later, coarse and fine location are requested with request code 2 through
    // PermissionHelper, and the client starts only when they are granted; on denial a dialog is
    // shown and no fixes arrive. On older versions the client starts at once.
    private fun startLocation() {
        if (PermissionHelper.isOverMarshmallow()) {
            val permissions = arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            PermissionHelper.requestPermissions(this, 2, permissions, object : PermissionHelper.PermissionCallback{
                override fun onGranted() {
                    mLocClient.start()
                }

                override fun onDenied() {
                    PermissionHelper.showPermissionDialog(this@StorePagesActivity)
                }
            })
        } else {
            mLocClient.start()
        }
    }

    // Passes the result to PermissionHelper so the callback registered in startLocation can run.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // The HUD is shown only for page 1; later pages rely on the footer's loading flag, and both
    // callbacks clear that flag. onFailure leaves form.page unchanged, so the next scroll asks for
    // the same page again; onResponse sets it even when the body is null.
    private fun loadPage(page: Int?) {
        var loadingHud: KProgressHUD? = null
        if (page == 1) {
            loadingHud = LoadingHud.createLoadingHud(this)
        }


        Services.api.getInstance(this).service.appStoreLists(page, form.count, 1).enqueue(object : Callback<Body<AppStoreLists>> {
            override fun onFailure(call: Call<Body<AppStoreLists>>?, t: Throwable?) {
                Log.d(tag, "call: ${call}")
                Log.d(tag, "t: ${t}")
                loadingHud?.dismiss()
                adapter.setShowLoading(false)
                updateListVisibility()
            }

            override fun onResponse(call: Call<Body<AppStoreLists>>?, response: Response<Body<AppStoreLists>>?) {
                Log.d(tag, "call: ${call}")
                Log.d(tag, "response: ${response}")
                loadingHud?.dismiss()
                adapter.setShowLoading(false)
                val result = response?.body()
                val data = result?.data
                Log.d(tag, "data: ${data}")
                Log.d(tag, "data?.list: ${data?.list}")
                Log.d(tag, "data?.total_record: ${data?.totalRecord}")
                // When the response has no totalPage, the previous value is kept.
                if (data?.totalPage != null) {
                    totalPages = data.totalPage!!
                }
                // Appends to what earlier pages loaded; a null list adds nothing.
                adapter.addStores(data?.list)
                adapter.setPageInfo(data)
                stores = data?.list
                form.page = page
                // Overlays are only ever added, so markers from earlier pages stay on the map.
                addMarkers()
                updateListVisibility()
            }
        })
    }

    // Builds one marker per store in the latest page, all sharing one icon descriptor; a store
    // without coordinates is placed at 0.0, 0.0.
    fun addMarkers() {
        if (stores == null) return
        val overlayOptions = ArrayList<OverlayOptions>()
        val bd = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)
        for (store in stores!!) {
            val latlng = LatLng(store?.latitude ?: 0.0, store?.longitude ?: 0.0)
            overlayOptions.add(MarkerOptions().position(latlng).icon(bd))
        }
        baiduMap?.addOverlays(overlayOptions)
    }

    // Checks getSize, which counts stores only and not the footer row.
    private fun updateListVisibility() {
        if (adapter.getSize() == 0) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mapView?.onResume()
        super.onResume()
        // Orientation readings at UI rate feed onSensorChanged. Because removal happens in onStop,
        // readings keep arriving while the activity is paused but still visible.
        sensorManager?.registerListener(this, sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI)
    }

    override fun onDestroy() {
        // The client stops before the location layer is disabled and the map destroyed; setting
        // mapView to null makes LocationReceiver drop any fix that arrives afterwards.
        mLocClient.stop()
        baiduMap?.setMyLocationEnabled(false)
        mapView?.onDestroy()
        mapView = null
        super.onDestroy()
    }


    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    override fun onStop() {
        sensorManager?.unregisterListener(this)
        super.onStop()
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        // The diff is not wrapped, so moving from 359 to 0 counts as 359 degrees and triggers a
        // refresh.
        val headingReading = sensorEvent.values[0].toDouble()
        // Only refresh the location marker when the heading moved by more than one degree
        if (Math.abs(headingReading - previousHeadingReading) > 1) {
            heading = headingReading.toInt()
            // Reuses the last fix's position and accuracy; before the first fix these are still 0.
            locationData = MyLocationData.Builder().accuracy(accuracy).direction(heading.toFloat()).latitude(latitude).longitude(longitude).build()
            baiduMap?.setMyLocationData(locationData)
            // Kept from the last refresh, so slow drift adds up: 10.0 → 10.6 → 11.2 refreshes at
            // 11.2.
            previousHeadingReading = headingReading
        }
    }

    // Drops null fixes and any that arrive after onDestroy. Otherwise it saves the fix into the
    // shared fields and pushes it to the map together with the latest sensor heading.
    inner class LocationReceiver : BDLocationListener {
        override fun onReceiveLocation(bdLocation: BDLocation?) {
            if (null == bdLocation || mapView == null) {
                return
            }
            latitude = bdLocation.latitude
            longitude = bdLocation.longitude
            accuracy = bdLocation.radius
            locationData = MyLocationData.Builder()
                    .accuracy(bdLocation.radius)
                    .direction(heading.toFloat())
                    .latitude(bdLocation.latitude)
                    .longitude(bdLocation.longitude).build()

            baiduMap?.setMyLocationData(locationData)
            if (firstLocation) {
                firstLocation = false
                val ll = LatLng(bdLocation.latitude, bdLocation.longitude)
                val builder = MapStatus.Builder()
                builder.target(ll)
                baiduMap?.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            }
        }
    }

    // Rows are the accumulated stores followed by one footer row that shows paging info and the
    // loading state; with no stores there are no rows at all, so no footer.
    inner class StoreListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View types returned by getItemViewType and matched in createHolder.
         */
        private val TYPE_STORE: Int = 1
        private val TYPE_FOOTER: Int = 2
        private var showLoading: Boolean = false
        /**
         * Accumulates every loaded page; null until the first addStores call.
         */
        private var stores: ArrayList<Store>? = null
        /**
         * Data from the latest response, replaced on every response even when it is null.
         */
        private var pageInfo: AppStoreLists? = null

        abstract inner class ListItemHolder(itemView: View):RecyclerView.ViewHolder(itemView)
        inner class StoreItemHolder(itemView: View):ListItemHolder(itemView)
        inner class FooterHolder(itemView: View):ListItemHolder(itemView)


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            bindHolder(holder as ListItemHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
            return createHolder(parent, viewType)
        }

        // One extra row for the paging footer when there are stores
        override fun getItemCount(): Int {
            return if (getSize() == 0) 0 else getSize() + 1
        }

        fun getSize(): Int {
            return stores?.size ?: 0
        }

        /**
         * Dispatches on the holder class. The footer receives the total record count, current
         * page, total pages, loaded count and loading flag.
         */
        fun bindHolder(holder: ListItemHolder, i: Int) {
            if (holder is StoreItemHolder) {
                val v = holder.itemView as StorePagesItemView
                val store = getStore(i)
                v.bind(store)
            } else if (holder is FooterHolder) {
                val v = holder.itemView as PageItemView
                v.setPageInfo(pageInfo?.totalRecord, pageInfo?.page, pageInfo?.totalPage, getSize(), showLoading)
            }
        }

        /**
         * No bounds check; it is reached only for store rows, whose positions are below getSize
         * because the footer is last.
         */
        private fun getStore(i: Int): Store {
            return stores!![i]
        }

        /**
         * Views are built in code with the parent's context; a view type other than the two
         * defined ones throws.
         */
        fun createHolder(parent: ViewGroup?, viewType: Int): ListItemHolder {
            if (viewType == TYPE_STORE) {
                val v = StorePagesItemView(parent!!.context)
                return StoreItemHolder(v)
            } else if (viewType == TYPE_FOOTER) {
                val v = PageItemView(parent!!.context)
                return FooterHolder(v)
            } else {
                throw NullPointerException()
            }
        }

        override fun getItemViewType(position: Int): Int {
            // With 3 stores, itemCount is 4: position 3 is the footer and positions 0 to 2 are
            // stores. It is never asked when the list is empty, because itemCount is then 0.
            if (position == itemCount - 1) {
                return TYPE_FOOTER
            } else {
                return TYPE_STORE
            }
        }

        /**
         * Creates the backing list on first use even when list is null, but redraws only when
         * something is added.
         */
        fun addStores(list: List<Store>?) {
            if (this.stores == null) {
                stores = ArrayList()
            }
            if (list != null) {
                stores?.addAll(list)
                notifyDataSetChanged()
            }
        }

        /**
         * Every setter here rebinds the whole list; one onResponse triggers three such refreshes.
         */
        fun setShowLoading(showLoading: Boolean) {
            this.showLoading = showLoading
            notifyDataSetChanged()
        }

        fun setPageInfo(pageInfo: AppStoreLists?) {
            this.pageInfo = pageInfo
            notifyDataSetChanged()
        }
    }

    // Data class holding the query state; the private filter fields are never read by loadPage.
    data class Form(private var keyw: String? = null,
                    private var province_id: String? = null,
                    private var city_id: String? = null,
                    private var district_id: String? = null,
                    var page: Int? = 1,
                    var count: Int? = 20)

    companion object Launcher {
        /**
         * Starts the screen with no extras; all state is built in onCreate.
         */
        fun startStorePages(context: Context) {
            context.startActivity(Intent(context, StorePagesActivity::class.java))
        }
    }
}

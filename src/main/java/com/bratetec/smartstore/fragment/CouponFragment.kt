/*
 * Shows one category of coupons in a paged list. Page 1 loads the first time the fragment becomes
 * visible, and further pages load as the list scrolls or when the footer is tapped. The coupon
 * type comes from the arguments and, through form, chooses both the request filter and the item
 * view class. Each response appends coupons to the inner adapter, keeps the page metadata for the
 * footer and stores the page in form.page, which the load-more paths read to request the next
 * page. updateEmptyView then chooses between the list and the empty view.
 */
package com.bratetec.smartstore.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.bratetec.commons.service.v2.Body
import com.bratetec.commons.service.v2.Services
import com.bratetec.commons.service.v2.data.AppCouponLists
import com.bratetec.commons.service.v2.model.Coupon
import com.bratetec.smartstore.R
import com.bratetec.smartstore.SSApplication
import com.bratetec.smartstore.helper.LoadingHud
import com.bratetec.smartstore.uicomponent.LoadMoreScrollListener
import com.bratetec.smartstore.widget.CouponType1ItemView
import com.bratetec.smartstore.widget.CouponType2ItemView
import com.bratetec.smartstore.widget.CouponType3ItemView
import com.bratetec.smartstore.widget.PageItemView

class CouponFragment : LazyFragment() {
    private val TAG = CouponFragment::class.java.canonicalName
    /**
     * Read from the arguments under getCouponTypeKey(). It stays null when there are no arguments,
     * and Bundle.getInt gives 0 when the key is missing.
     */
    private var couponType: Int? = null
    private lateinit var adapter: CouponAdapter
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mEmptyView: View
    /**
     * Page count from the latest response that carried one; compared with form.page so that scroll
     * loading stops at the last page.
     */
    private var totalPage: Int = 0

    private lateinit var scrollerHelper: LoadMoreScrollListener

    /**
     * Request parameters: user_id and coupon_type are filled in onFirstVisible, page holds the
     * last page that loaded successfully, and count is passed to the API unchanged.
     */
    data class Form(
            var user_id: Int? = null,
            var coupon_type: Int? = null,
            var page: Int? = null,
            val count: Int? = null
    )

    val form = Form()

    companion object {
        private var couponTypeKey: String = "coupon_type"

        fun getCouponTypeKey(): String {
            return couponTypeKey
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate() this: $this arguments: $arguments")
        super.onCreate(savedInstanceState)
        arguments?.let {
            couponType = it.getInt(getCouponTypeKey())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView() $this")

        val view = inflater.inflate(R.layout.fragment_coupon, container, false)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mEmptyView = view.findViewById(R.id.empty)

        // init list view
        adapter = CouponAdapter()
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = adapter

        // load more
        scrollerHelper = LoadMoreScrollListener(mRecyclerView, adapter)
        scrollerHelper.setOnLoadMoreListener(object : LoadMoreScrollListener.OnLoadMoreListener {
            override fun onLoadMore() {
                // Requests the next page only while the last loaded page is below totalPage, e.g.
                // page 2 of 3 loads page 3, while page 3 of 3 loads nothing. form.page is set only
                // in onResponse.
                if (form.page!! < totalPage) {
                    loadCoupons(form.page!! + 1)
                }
            }
        })

        // hidden views by default
        mRecyclerView.visibility = View.GONE
        mEmptyView.visibility = View.GONE
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated() this: $this")
        Log.d(TAG, "onViewCreated() coupon_type: ${couponType}")

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onVisible() {
        Log.d(TAG, "onLoad()")
    }

    override fun onFirstVisible() {
        Log.d(TAG, "onFirstLoad()")

        // The user id is null if the activity or the user info is missing, and it is sent that
        // way.
        val userInfo = (activity?.application as SSApplication?)?.getUserInfo()

        form.user_id = userInfo?.userId
        form.coupon_type = couponType
        loadCoupons(1)
    }

    private fun loadCoupons(page: Int) {
        // Only the first page shows the loading hud; both callbacks dismiss it if it exists.
        var hud: com.kaopiz.kprogresshud.KProgressHUD? = null
        if (page == 1) {
            hud = LoadingHud.createLoadingHud(context)
        }

        Services.api.getInstance(context).service.appCouponLists(
                form.user_id, form.coupon_type, page, form.count
        ).enqueue(object : Callback<Body<AppCouponLists>> {
            override fun onResponse(call: Call<Body<AppCouponLists>>?, response: Response<Body<AppCouponLists>>?) {
                Log.d(TAG, "call: $call")
                Log.d(TAG, "response: $response")
                hud?.dismiss()
                adapter.setLoading(false)
                val body = response?.body()
                val data = body?.data
                Log.d(TAG, "data: $data")
                Log.d(TAG, "data?.list: ${data?.lists}")
                Log.d(TAG, "data?.total_record: ${data?.totalRecord}")

                // Keeps the previous totalPage when the response leaves it out.
                data?.totalPage?.let {
                    totalPage = it
                }
                // Coupons are appended rather than replaced, so pages build up in load order; a
                // null list adds nothing.
                adapter.addCoupons(data?.lists)
                adapter.setCouponLists(data)
                // Stored only on success. After a failure form.page is unchanged, so the next
                // load-more asks for the same page again.
                form.page = page
                updateEmptyView()
            }

            override fun onFailure(call: Call<Body<AppCouponLists>>?, t: Throwable?) {
                Log.d(TAG, "call: $call")
                Log.d(TAG, "t: $t")
                hud?.dismiss()
                // A failure changes no data; the view state is recomputed from what is already
                // loaded.
                adapter.setLoading(false)
                updateEmptyView()
            }
        })
    }

    private fun updateEmptyView() {
        // With no coupons the list is hidden. The empty view is then shown for type 0 and hidden
        // for types 1 and 2, and any other value leaves it visible.
        if (adapter.getCouponCount() == 0) {
            mRecyclerView.visibility = View.GONE
            mEmptyView.visibility = View.VISIBLE

            when (couponType) {
                0 -> mEmptyView.visibility = View.VISIBLE
                1 -> mEmptyView.visibility = View.GONE
                2 -> mEmptyView.visibility = View.GONE
            }
        } else {
            mRecyclerView.visibility = View.VISIBLE
            mEmptyView.visibility = View.GONE
        }
    }

    /**
     * Adapter over the loaded coupons plus one page footer at the end; the footer appears only
     * once at least one coupon is loaded.
     */
    inner class CouponAdapter : RecyclerView.Adapter<CouponAdapter.ItemHolder>() {
        private var loading: Boolean = false
        private var couponLists: AppCouponLists? = null
        private var coupons: ArrayList<Coupon>? = null
        private val TYPE_COUPON: Int = 1
        private val TYPE_PAGE: Int = 2

        abstract inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        inner class PageHolder(itemView: View) : ItemHolder(itemView)

        inner class CouponHolder(itemView: View) : ItemHolder(itemView)

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            bindHolder(holder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return createHolder(parent, viewType)
        }

        override fun getItemCount(): Int {
            val count = getCouponCount()
            // Adds one footer row after the coupons, e.g. 10 coupons give 11 rows with the footer
            // at position 10, and no coupons give no rows at all.
            return if (count == 0) 0 else count + 1
        }

        fun getCouponCount(): Int = coupons?.size ?: 0

        fun bindHolder(holder: ItemHolder, position: Int) {
            if (holder is CouponHolder) {
                // Coupon rows sit at positions 0 to count - 1, so the adapter position indexes
                // coupons directly.
                val coupon = getCoupon(position)

                // Gives the coupon to whichever of the three item view classes createHolder built
                // for this fragment's coupon type.
                when (val itemView = holder.itemView) {
                    is CouponType1ItemView -> itemView.data = coupon
                    is CouponType2ItemView -> itemView.data = coupon
                    is CouponType3ItemView -> itemView.data = coupon
                }
            } else if (holder is PageHolder) {
                val view = holder.itemView as PageItemView
                // The footer shows the record count and page numbers from the latest response,
                // plus the number of loaded coupons and the loading flag.
                view.setPageInfo(
                        couponLists?.totalRecord,
                        couponLists?.page,
                        couponLists?.totalPage,
                        getCouponCount(),
                        loading
                )
                // A tap on the footer loads the page after form.page.
                view.cb = object : PageItemView.PageClickListener {
                    override fun onLoadMore(view: PageItemView) {
                        loadCoupons(form.page!! + 1)
                    }
                }
            }
        }

        private fun getCoupon(position: Int): Coupon? = coupons?.get(position)

        fun createHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            // item view for the given coupon type, or null for an unknown type
            fun createItemView(couponType: Int?): View? {
                // Types 0, 1 and 2 map in order to CouponType1ItemView, CouponType2ItemView and
                // CouponType3ItemView.
                return when (couponType) {
                    0 -> {
                        CouponType1ItemView(parent.context)
                    }
                    1 -> {
                        CouponType2ItemView(parent.context)
                    }
                    2 -> {
                        CouponType3ItemView(parent.context)
                    }
                    else -> {
                        null
                    }
                }
            }

            if (viewType == TYPE_COUPON) {
                // The item view class depends on form.coupon_type, which onFirstVisible copies
                // from couponType before the first request.
                val view = createItemView(form.coupon_type)!!
                return CouponHolder(view)
            } else if (viewType == TYPE_PAGE) {
                val view = PageItemView(parent.context)
                return PageHolder(view)
            }

            // Any view type other than TYPE_COUPON or TYPE_PAGE throws.
            throw NullPointerException()
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                // The last row is the footer, and every earlier row is a coupon.
                itemCount - 1 -> {
                    TYPE_PAGE
                }
                else -> {
                    TYPE_COUPON
                }
            }
        }

        fun addCoupons(lists: List<Coupon>?) {
            if (coupons == null) {
                coupons = arrayListOf()
            }

            if (lists != null) {
                coupons?.addAll(lists)
                notifyDataSetChanged()
            }
        }

        fun setLoading(loading: Boolean) {
            this.loading = loading
            notifyDataSetChanged()
        }

        fun setCouponLists(lists: AppCouponLists?) {
            // Holds only the latest response's page metadata; the coupons themselves accumulate in
            // coupons.
            couponLists = lists
            notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

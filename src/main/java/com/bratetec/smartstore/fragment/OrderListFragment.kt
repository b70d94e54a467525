/*
 * Shows a user's orders in a paged RecyclerView with pull-to-refresh, scroll-triggered load-more
 * and a footer row. onCreateView inflates and caches the view once, and onViewCreated does the
 * one-time wiring behind the initialized flag. onResume reloads page 1 every time. loadPage asks
 * the service for one page; its callback clears the list on page 1, appends orders, records
 * totalPages and the loaded page in pageParams, and switches between the list and the empty view.
 * The inner adapter adds one footer row after the orders that shows paging info and can request
 * the next page.
 */
package com.bratetec.smartstore.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bratetec.commons.service.v2.Body
import com.bratetec.commons.service.v2.Services
import com.bratetec.commons.service.v2.data.AppOrderLists
import com.bratetec.commons.service.v2.model.OrderInfo
import com.bratetec.smartstore.R
import com.bratetec.smartstore.SSApplication
import com.bratetec.smartstore.helper.LoadingHud
import com.bratetec.smartstore.uicomponent.LoadMoreScrollListener
import com.bratetec.smartstore.uicomponent.MultiSwipeRefreshLayout
import com.bratetec.smartstore.widget.OrderListItemView
import com.bratetec.smartstore.widget.PageItemView

class OrderListFragment : Fragment() {

    /**
     * Cached so that a later onCreateView returns the same hierarchy, and the view fields found
     * from it stay valid.
     */
    private var rootView: View? = null
    /**
     * Set on the first onViewCreated so the listeners and the adapter are created only once while
     * rootView is reused.
     */
    private var initialized = false
    private lateinit var adapter: OrderListAdapter
    private var swipeRefresh: MultiSwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private lateinit var scrollerHelper: LoadMoreScrollListener
    /**
     * Page count from the last response that carried one; it stays 0 until then, so scroll
     * load-more does nothing before the first reply.
     */
    private var totalPages = 0
    /**
     * Chooses a HUD rather than the swipe spinner for first-page loads; the first successful
     * response sets it to false, so later reloads use the spinner.
     */
    private var showProgress = true

    private val logTag = OrderListFragment::class.java.canonicalName

    /**
     * Its page field holds the last page loaded successfully, and the load-more checks read it.
     */
    private var pageParams: PageParams? = PageParams()

    fun getSwipeRefresh(): MultiSwipeRefreshLayout? {
        return swipeRefresh
    }

    fun setShowProgress(showProgress: Boolean) {
        this.showProgress = showProgress
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(logTag, "onCreate() view: $view")
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Reusing the cached view skips inflating and keeps the swipe, list and empty-view fields
        // pointing at live views.
        if (rootView != null) {
            return rootView
        }

        rootView = inflater.inflate(R.layout.fragment_order, container, false)

        Log.d(logTag, "onCreateView() view: $view")

        swipeRefresh = rootView?.findViewById(R.id.swiperefresh)
        recyclerView = rootView?.findViewById(android.R.id.list)
        emptyView = rootView?.findViewById(android.R.id.empty)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(logTag, "onViewCreated()")
        super.onViewCreated(view, savedInstanceState)

        activity?.title = "我的订单"

        if (initialized) {
            return
        }

        initialized = true
        // Lets the pull gesture start from either the list or the empty view, since only one of
        // them is visible at a time.
        swipeRefresh?.setSwipeableChildren(android.R.id.list, android.R.id.empty)
        swipeRefresh?.setOnRefreshListener {
            // Reset before reloading; if that request fails, the page stays 0 until a later
            // success.
            pageParams?.page = 0
            loadPage(1)
        }

        adapter = OrderListAdapter()

        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        scrollerHelper = LoadMoreScrollListener(recyclerView, adapter)
        scrollerHelper.setOnLoadMoreListener(object : LoadMoreScrollListener.OnLoadMoreListener {
            override fun onLoadMore() {
                // Example: with page 2 and totalPages 5, page 3 is requested; at page 5 nothing
                // happens.
                if (pageParams?.page!! < totalPages) {
                    loadPage(pageParams?.page!! + 1)
                }
            }
        })

        // The empty view shows until the first response reaches updateEmptyState.
        recyclerView?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    override fun onResume() {
        Log.d(logTag, "onResume()")
        super.onResume()

        // Each resume reloads the first page, which replaces the whole list once it arrives.
        loadPage(1)
    }

    private fun loadPage(page: Int) {

        var dialog: com.kaopiz.kprogresshud.KProgressHUD? = null
        // Only first-page loads show an indicator; later pages rely on the adapter's loading flag,
        // which the footer displays.
        if (page == 1) {

            if (showProgress) {
                dialog = LoadingHud.createLoadingHud(context)
            } else {
                swipeRefresh?.isRefreshing = true
            }

        }
        adapter.setLoading(true)

        val app = activity?.application as SSApplication?
        pageParams?.userId = app?.userInfo?.userId

        val service = Services.api.getInstance(context).service
        val call = service.appOrderLists(pageParams?.userId, pageParams?.keyword, page, pageParams?.pageSize)

        call.enqueue(object : retrofit2.Callback<Body<AppOrderLists>> {
            override fun onFailure(call: retrofit2.Call<Body<AppOrderLists>>?, t: Throwable?) {
                Log.d(logTag, "call: $call")
                Log.d(logTag, "t: $t")
                // A failure stops the indicators but leaves the orders, totalPages and the page
                // unchanged.
                dialog?.dismiss()
                getSwipeRefresh()?.isRefreshing = false
                adapter.setLoading(false)
                updateEmptyState()
            }

            override fun onResponse(call: retrofit2.Call<Body<AppOrderLists>>?, response: retrofit2.Response<Body<AppOrderLists>>?) {
                Log.d(logTag, "call: $call")
                Log.d(logTag, "response: $response")

                dialog?.dismiss()
                getSwipeRefresh()?.isRefreshing = false
                adapter.setLoading(false)

                val body = response?.body()
                val data = body?.data

                Log.d(logTag, "data: $data")
                Log.d(logTag, "data?.list: ${data?.list}")
                Log.d(logTag, "data?.total_record: ${data?.totalRecord}")

                // The old rows are cleared only when the reply arrives, so they stay visible while
                // a reload runs.
                if (page == 1) {
                    adapter.clearOrders()
                }

                // A missing totalPage keeps the previous count.
                if (data != null && data.totalPage != null) {
                    totalPages = data.totalPage!!
                }
                adapter.addOrders(data?.list)
                adapter.setOrderLists(data)

                // The page is recorded only after a successful reply, so load-more continues from
                // it.
                pageParams?.page = page

                updateEmptyState()

                setShowProgress(false)
            }
        })
    }

    private fun updateEmptyState() {
        if (adapter.getOrderCount() == 0) {
            recyclerView?.visibility = View.GONE
            emptyView?.visibility = View.VISIBLE
        } else {
            recyclerView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }
    }

    /**
     * The keyword stays null and pageSize is fixed at 20, so only userId and page change between
     * requests.
     */
    inner class PageParams {
        var userId: Int? = null
        val keyword: String? = null
        var page: Int? = 1
        val pageSize: Int? = 20
    }

    inner class OrderListAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var loading = false
        private var orderLists: AppOrderLists? = null

        private var orders: ArrayList<OrderInfo>? = null

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                bindHolder(holder as OrderViewHolder, position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                createHolder(parent, viewType)

        // One extra row at the end holds the paging footer
        override fun getItemCount(): Int {
            val size = getOrderCount()
            // Example: 20 orders give 21 rows, and the last row is the footer; with no orders
            // there are no rows at all, not even a footer.
            return if (size == 0) 0 else size + 1
        }

        fun getOrderCount(): Int {
            return orders?.size ?: 0
        }

        fun bindHolder(holder: OrderViewHolder, position: Int) {

            if (holder is OrderItemViewHolder) {
                val view = holder.itemView as OrderListItemView
                view.bind(getOrder(position))
            } else if (holder is PageViewHolder) {
                val view = holder.itemView as PageItemView

                // The footer gets the server's totals together with the local count and loading
                // flag, so it can show progress or a loading state.
                view.setPageInfo(
                        orderLists?.totalRecord,
                        orderLists?.page,
                        orderLists?.totalPage,
                        getOrderCount(), loading)

                view.cb = object : PageItemView.PageClickListener {
                    override fun onLoadMore(view: PageItemView) {
                        // Requests the page after the last one loaded; this path does not check
                        // totalPages the way the scroll listener does.
                        loadPage(pageParams?.page!! + 1)
                    }
                }
            }
        }

        private fun getOrder(position: Int): OrderInfo {
            return orders!![position]
        }

        fun createHolder(parent: ViewGroup, viewType: Int): OrderViewHolder {
            // Any view type other than these two ends in an exception.
            if (viewType == orderViewType) {
                return OrderItemViewHolder(OrderListItemView(parent.context))
            } else if(viewType == pageViewType) {
                return PageViewHolder(PageItemView(parent.context))
            }
            throw KotlinNullPointerException()
        }

        override fun getItemViewType(position: Int): Int {
            // With 3 orders, itemCount is 4, so position 3 is the footer and positions 0 to 2 are
            // orders.
            if (position == itemCount - 1) {
                return pageViewType
            }

            return orderViewType
        }

        fun addOrders(list: List<OrderInfo>?) {
            // The list is created on first use, so the count reads 0 before any reply.
            if (orders == null) {
                orders = ArrayList<OrderInfo>()
            }

            // A null list leaves the orders unchanged and does not notify.
            list?.let {
                orders?.addAll(it)
                notifyDataSetChanged()
            }
        }

        fun setLoading(loading: Boolean) {
            this.loading = loading
            // Rebinding refreshes the footer so it reflects the new loading state.
            notifyDataSetChanged()
        }

        fun setOrderLists(lists: AppOrderLists?) {
            orderLists = lists
            notifyDataSetChanged()
        }

        fun clearOrders() {
            // Does not notify; the addOrders and setOrderLists calls that follow in onResponse
            // trigger the redraw.
            orders?.clear()
        }

        private val orderViewType = 1
        private val pageViewType = 2

        /**
         * A shared base type lets bindHolder take any holder and branch on its subclass.
         */
        abstract inner class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
        inner class PageViewHolder(itemView: View) : OrderViewHolder(itemView)
        inner class OrderItemViewHolder(itemView: View) : OrderViewHolder(itemView)

    }

}

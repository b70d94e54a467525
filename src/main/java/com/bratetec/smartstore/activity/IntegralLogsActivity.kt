/*
 * Shows a paged list of the signed-in user's integral log entries. Each page is fetched from the
 * app's service and appended to a RecyclerView adapter. onCreate sets up the list, the scroll
 * listener and the back button, then requests page 1. Later pages come from the scroll listener or
 * from the footer row's load-more callback, and both request form.page + 1. The response callback
 * updates totalPage, appends rows, stores the page data for the footer, and switches between the
 * list and the empty view.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.bratetec.commons.service.v2.Body
import com.bratetec.commons.service.v2.Services
import com.bratetec.commons.service.v2.data.AppUserIntegralLogs
import com.bratetec.commons.service.v2.model.IntegralLog
import com.bratetec.smartstore.R
import com.bratetec.smartstore.SSApplication
import com.bratetec.smartstore.helper.LoadingHud
import com.bratetec.smartstore.uicomponent.LoadMoreScrollListener
import com.bratetec.smartstore.widget.IntegralLogsItemView
import com.bratetec.smartstore.widget.PageItemView
import com.kaopiz.kprogresshud.KProgressHUD
import kotlinx.android.synthetic.main.activity_integral_logs.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IntegralLogsActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, IntegralLogsActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * page holds the last page whose response carried data and starts at 1, so the next load asks
     * for page + 1. fetchLogs sends only user_id and page, not count.
     */
    data class Form(var user_id: Int? = null, var page: Int? = 1, var count: Int? = 20)

    val TAG = IntegralLogsActivity::class.java.canonicalName
    val form = Form()

    private lateinit var adapter: LogsAdapter
    private lateinit var scrollerHelper: LoadMoreScrollListener
    /**
     * Stays 0 until a response reports a total, so until then the scroll listener requests nothing
     * beyond page 1.
     */
    private var totalPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_logs)

        // Both stay hidden until the first response or failure lets updateEmptyState pick one.
        recyclerView.visibility = View.GONE
        empty.visibility = View.GONE

        adapter = LogsAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        scrollerHelper = LoadMoreScrollListener(recyclerView, adapter)
        scrollerHelper.setOnLoadMoreListener(object : LoadMoreScrollListener.OnLoadMoreListener {
            override fun onLoadMore() {
                // form.page is never null here, since it starts at 1 and is only reassigned from
                // pages passed to fetchLogs. Example: on page 2 of 3 this loads page 3; on page 3
                // of 3 nothing is requested.
                if (form.page!! < totalPage) {
                    fetchLogs(form.page!! + 1)
                }
            }
        })

        // Must be set before the first fetch because fetchLogs sends form.user_id. It is null when
        // there is no user info.
        form.user_id = (application as SSApplication).getUserInfo()?.userId
        fetchLogs(1)
        // Shows 0 when there is no user info or no integral value.
        integralView.text = ((application as SSApplication).getUserInfo()?.integral ?: 0).toString()
        backNavigation.setOnClickListener(this)
    }

    private fun fetchLogs(page: Int?) {
        var hud: KProgressHUD? = null
        // Only the first page shows a blocking HUD; later pages rely on the footer row. The
        // callback dismisses this hud through the captured local.
        if (page != null && page == 1) hud = LoadingHud.createLoadingHud(this)

        Services.api.getInstance(this).service.appUserIntegralLogs(form.user_id,
                null,
                null, page)
                .enqueue(object : Callback<Body<AppUserIntegralLogs>> {
                    override fun onResponse(call: Call<Body<AppUserIntegralLogs>>?, response: Response<Body<AppUserIntegralLogs>>?) {
                        Log.d(TAG, "call: $call")
                        Log.d(TAG, "response: $response")

                        hud?.dismiss()
                        adapter.setFooterLoading(false)

                        var data = response?.body()?.data
                        Log.d(TAG, "data: $data")
                        Log.d(TAG, "data?.list: ${data?.lists}")
                        Log.d(TAG, "data?.total_record: ${data?.totalRecord}")

                        // A response without a total keeps the previous totalPage.
                        data?.totalPage?.let { totalPage = it }
                        // Even when lists is null, addLogs creates an empty list, so getLogCount
                        // stays 0 and the empty view is shown.
                        adapter.addLogs(data?.lists)
                        adapter.setData(data)
                        // form.page advances only when a response carries data, so after a failure
                        // or an error answer the next load asks for the same page again.
                        if (data != null) form.page = page

                        updateEmptyState()
                    }

                    override fun onFailure(call: Call<Body<AppUserIntegralLogs>>?, t: Throwable?) {
                        Log.d(TAG, "call: $call")
                        Log.d(TAG, "t: $t")

                        // Nothing is appended and form.page stays as it was, so a later scroll or
                        // footer tap asks for the same next page.
                        hud?.dismiss()
                        updateEmptyState()
                    }
                })
    }

    /**
     * Decides by the number of rows loaded so far, not by the server's total record count.
     */
    private fun updateEmptyState() {
        if (adapter.getLogCount() == 0) {
            empty.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            empty.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.backNavigation -> finish()
        }
    }

    /**
     * Holds the accumulated log rows plus one footer row that shows page info from the latest
     * response.
     */
    inner class LogsAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val viewTypeItem = 1
        private val viewTypePage = 2

        /**
         * logs stays null until the first addLogs call. data is replaced on each response rather
         * than accumulated.
         */
        private var logs: ArrayList<IntegralLog>? = null
        private var data: AppUserIntegralLogs? = null
        private var footerLoading = false
        fun getLogCount(): Int {
            return logs?.size ?: 0
        }

        fun setData(newData: AppUserIntegralLogs?) {
            data = newData
            notifyDataSetChanged()
        }

        fun addLogs(list: List<IntegralLog>?) {
            if (logs == null) logs = ArrayList()
            if (list != null) {
                logs?.addAll(list)
                notifyDataSetChanged()
            }
        }

        fun setFooterLoading(loading: Boolean) {
            footerLoading = loading
            notifyDataSetChanged()
        }

        /**
         * Throws if i is out of range. bindItem calls it only for positions before the footer.
         */
        private fun getLog(i: Int): IntegralLog? {
            return logs?.get(i)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            bindItem(holder as BaseViewHolder, position)
        }

        fun bindItem(holder: BaseViewHolder, position: Int) {
            when (holder) {
                is ItemViewHolder -> {
                    (holder.itemView as IntegralLogsItemView).bindLog(getLog(position))
                }
                is PageViewHolder -> {
                    (holder.itemView as PageItemView).let {
                        // The footer is rebound after every notifyDataSetChanged, so it always
                        // reflects the latest response and the current loading flag.
                        it.setPageInfo(data?.totalRecord,
                                data?.page,
                                data?.totalPage,
                                getLogCount(),
                                footerLoading)
                        it.setCb(object :PageItemView.PageClickListener{
                            override fun onLoadMore(view: PageItemView) {
                                // Requests the page after the last one that carried data.
                                fetchLogs(form.page!! + 1)
                            }
                        })
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
            return createHolder(parent!!, viewType)
        }

        fun createHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            if (viewType == viewTypeItem) {
                return ItemViewHolder(IntegralLogsItemView(parent.context))
            } else if (viewType == viewTypePage) {
                return PageViewHolder(PageItemView(parent.context))
            }
            // Any view type other than the two above throws a NullPointerException here.
            return null!!
        }

        // one extra row at the end for the page footer
        override fun getItemCount(): Int {
            val count = getLogCount()
            // Example: 20 logs give 21 rows, with the footer at position 20. No logs give 0 rows,
            // so no footer is shown.
            return if (count == 0) 0 else count + 1
        }

        override fun getItemViewType(position: Int): Int {
            // The last position is always the footer, so log rows occupy positions 0 to itemCount
            // - 2.
            if (position == itemCount - 1) return viewTypePage
            return viewTypeItem
        }

        /**
         * A shared base type lets createHolder return either holder and lets bindItem tell them
         * apart by type.
         */
        abstract inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        inner class PageViewHolder(itemView: View): BaseViewHolder(itemView)

        inner class ItemViewHolder(itemView: View): BaseViewHolder(itemView)
    }
}

/*
 * Presents coupons in three swipeable pages, each a CouponFragment given its coupon type (0, 1 or
 * 2) through an argument bundle. A TabHost supplies the tab strip and a ViewPager the content.
 * TabsAdapter is both the pager's adapter and the listener on both views, so picking a tab moves
 * the pager and swiping a page selects the tab. onCreate must call mTabHost.setup before building
 * the adapter and adding tabs. The selected tab's tag is saved and restored across recreation.
 */
package com.bratetec.smartstore.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.TabHost
import android.widget.TabWidget
import com.bratetec.smartstore.R
import com.bratetec.smartstore.fragment.CouponFragment
import com.bratetec.smartstore.widget.CouponTabIndicator
import kotlinx.android.synthetic.main.activity_coupon_list.*

class CouponListActivity : AppCompatActivity() {

    private val tag = CouponListActivity::class.java.canonicalName
    lateinit var mTabHost: TabHost
    lateinit var mViewPager: ViewPager
    lateinit var mTabsAdapter: TabsAdapter


    // Keeps tabInfos in the same order as the tabs added to the TabHost, so a tab index and a
    // pager position always name the same entry; the constructor binds itself as the pager's
    // adapter and as listener on both views.
    class TabsAdapter(
        activity: FragmentActivity,
        private val mTabHost: TabHost,
        private val mViewPager: ViewPager
    ) : FragmentPagerAdapter(activity.supportFragmentManager), ViewPager.OnPageChangeListener,
        TabHost.OnTabChangeListener {

        private val className = TabsAdapter::class.java.canonicalName
        private val tabInfos: ArrayList<TabInfo> = ArrayList()
        private val mContext: Context = activity

        init {
            mTabHost.setOnTabChangedListener(this)
            mViewPager.adapter = this
            mViewPager.addOnPageChangeListener(this)
        }

        fun addTab(tabSpec: TabHost.TabSpec, clss: Class<*>, bundle: Bundle?) {
            // The TabHost only needs a placeholder view per tab, because the visible page content
            // comes from the pager's fragments.
            tabSpec.setContent(TabContentViewFactory(mContext = mContext))
            val tag = tabSpec.tag
            val info = TabInfo(tag, clss, bundle)
            tabInfos.add(info)
            mTabHost.addTab(tabSpec)
            // The pager is bound while tabInfos is still empty, so each added tab must notify it
            // of the new count.
            notifyDataSetChanged()
        }

        override fun getCount(): Int = tabInfos.size

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for a position; the
         * fragment is built from the class name with the tab's bundle as arguments, e.g. position
         * 1 gives a CouponFragment with coupon type 1.
         */
        override fun getItem(position: Int): Fragment {
            Log.d(className, "getItem() position: " + position)
            val info = tabInfos[position]
            return Fragment.instantiate(mContext, info.clss.name, info.args)
        }

        override fun onTabChanged(tabId: String) {
            Log.d(className, "onTabChanged() start tabId: " + tabId)
            // Uses the TabHost index rather than tabId because pager positions follow tab indexes;
            // false switches pages without the scroll animation.
            val position = mTabHost.currentTab
            mViewPager.setCurrentItem(position, false)
            Log.d(className, "onTabChanged() stop tabId: " + tabId)
        }

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            Log.d(className, "onPageScrolled() position: " + position)
        }

        /**
         * Runs when the pager settles on a page; setting currentTab fires onTabChanged, which sets
         * the pager to this same position.
         */
        override fun onPageSelected(position: Int) {
            Log.d(className, "onPageSelected() position: " + position)
            val widget = mTabHost.tabWidget
            // Keep the tab widget from taking focus while the tab follows the page
            val oldFocusability = widget.descendantFocusability
            widget.descendantFocusability = TabWidget.FOCUS_BLOCK_DESCENDANTS
            mTabHost.currentTab = position
            widget.descendantFocusability = oldFocusability
        }

        class TabInfo(private val tag: String, val clss: Class<*>, val args: Bundle?)

        /**
         * Each call returns a fresh empty View with zero minimum size, so the hidden tab content
         * takes no space.
         */
        class TabContentViewFactory(private val mContext: Context) : TabHost.TabContentFactory {
            override fun createTabContent(tag: String): View {
                val v = View(mContext)
                v.minimumWidth = 0
                v.minimumHeight = 0
                return v
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupon_list)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // setup must run before newTabSpec and addTab because the TabHost is looked up by id
        // rather than hosted by a TabActivity.
        mTabHost = findViewById(android.R.id.tabhost) as TabHost
        mTabHost.setup()
        mViewPager = findViewById(R.id.pager) as ViewPager

        mTabsAdapter = TabsAdapter(this, mTabHost, mViewPager)
        // Each tab gets its own Bundle because TabInfo keeps a reference and fragments are created
        // later in getItem; reusing one bundle would leave every tab reading type 2. The tab text
        // also serves as the tab's tag.
        var args = Bundle()
        args.putInt(CouponFragment.getCouponTypeKey(), 0)
        val indicator1: CouponTabIndicator = CouponTabIndicator(context = this)
        indicator1.titleText = "未使用"
        mTabsAdapter.addTab(mTabHost.newTabSpec("未使用").setIndicator(indicator1), CouponFragment::class.java, args)
        args = Bundle()
        args.putInt(CouponFragment.getCouponTypeKey(), 1)
        val indicator2: CouponTabIndicator = CouponTabIndicator(context = this)
        indicator2.titleText = "已使用"
        mTabsAdapter.addTab(mTabHost.newTabSpec("已使用").setIndicator(indicator2), CouponFragment::class.java, args)
        args = Bundle()
        args.putInt(CouponFragment.getCouponTypeKey(), 2)
        val indicator3: CouponTabIndicator = CouponTabIndicator(context = this)
        indicator3.titleText = "已过期"
        mTabsAdapter.addTab(mTabHost.newTabSpec("已过期").setIndicator(indicator3), CouponFragment::class.java, args)
        // With three tabs the limit is 3, more than the two neighbours any page can have, so all
        // three fragments stay alive once created.
        mViewPager.offscreenPageLimit = mTabsAdapter.count
        // On recreation, the tag saved in onSaveInstanceState selects the tab, which also moves
        // the pager through onTabChanged.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"))
        }
        mViewPager.setCurrentItem(0, false)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Stores the tab's tag, which is its label text, for setCurrentTabByTag in onCreate.
        outState!!.putString("tab", mTabHost.currentTabTag)
    }

    companion object {
        /**
         * Launches the coupon list with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, CouponListActivity::class.java)
            context.startActivity(intent)
        }
    }
}

/*
 * Hosts the change-table screen, with a tabbed pager of table categories inside a fragment.
 * onCreate gets the services from the app component, reads the previous table id from the "title"
 * argument and builds one tab entry per table category. onCreateView and onViewCreated must run in
 * that order, because the first binds the pager and tab views that the second wires up. The
 * fragment registers in two shared observer lists in AppData. For change-table events it is the
 * only member, from onCreate until onDestroy. For connection changes it is a member only while
 * resumed, and losing the connection brings up the server-connection dialog.
 */
package com.fenmeria.activity.tableorders

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bupos.R
import com.fenmeria.activity.KitchenUserActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cashObserver.ChangeTableObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.model.AppData
import com.fenmeria.services.OrderService
import com.fenmeria.services.TableCategoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.SlidingTabLayout
import com.fenmeria.util.scale.ScaleDialog

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ChangeTableFragment : Fragment(), ChangeTableObserver, IOnBackPressed,
    InternetConnectionObserver {

    /**
     * log records errors, while logger records user actions and is also used by
     * ChangeTableConfirmClickListener.
     */
    val log: Logger = LoggerFactory.getLogger(ChangeTableFragment::class.java)!!
    val logger: LoggerUtil = LoggerUtil(ChangeTableFragment::class.java)

    /**
     * mTabChangeTable and categories are filled in parallel, one entry each per table category, in
     * the same order.
     */
    val mTabChangeTable = java.util.ArrayList<ChangeTableContentFragment.SamplePagerItem>()
    val categories = java.util.ArrayList<String>()
    lateinit var viewPagerChangeTable: ViewPager
    lateinit var slidingTabLayout: SlidingTabLayout
    lateinit var tableCategoryService: TableCategoryServiceImpl
    /**
     * These services are set in onCreate; ChangeTableConfirmClickListener reads them and casts
     * them to their Impl classes.
     */
    lateinit var tableService: TableService
    lateinit var btnCancel: ImageView
    lateinit var orderService: OrderService
    lateinit var previousTableId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tableCategoryService = (AppData.mainApplication.component as DaggerAppComponent).tableCategoryService
        orderService = (AppData.mainApplication.component as DaggerAppComponent).orderService
        tableService = (AppData.mainApplication.component as DaggerAppComponent).tableService
        (AppData.mainApplication.component as DaggerAppComponent).cloudOperationService
        val tableList = (tableService as TableServiceImpl).getTableList(1L)
        val bundle = this.requireArguments()
        // If the argument is missing, getString returns null and toString turns it into the text
        // "null".
        previousTableId = bundle.getString("title").toString()
        ChangeTableCardAdapter(
                requireContext(),
                tableList)
        // Clearing the list first leaves this fragment as the only registered change-table
        // observer.
        AppData.mChangeTableObserver.clear()
        AppData.mChangeTableObserver.add(this)
        try {
            // All tabs share one blue colour; if reading categories fails, the tabs added so far
            // stay and the error is only logged.
            for (tableCategory in tableCategoryService.tableCategoryList) {
                mTabChangeTable.add(ChangeTableContentFragment.SamplePagerItem(tableCategory.tableCategoryName, Color.rgb(0, 95, 158)))
                categories.add(tableCategory.tableCategoryName)
            }
        } catch (e: Throwable) {
            log.error("Failed to read table categories", e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_table_orders_change, container, false)
        viewPagerChangeTable = view.findViewById<View>(R.id.viewpager12) as ViewPager
        slidingTabLayout = view.findViewById<View>(R.id.sliding_tabs_popup_change) as SlidingTabLayout
        val btnCancel = view.findViewById<View>(R.id.dismiss) as ImageView
        this.btnCancel = btnCancel
        // The cancel icon goes through the activity's back handling rather than removing the
        // fragment itself.
        btnCancel.setOnClickListener { v: View? -> this.requireActivity().onBackPressed() }
        return view
    }

    override fun onDestroy() {
        // Removes this fragment from the change-table list so AppData holds no reference to it
        // after it is destroyed.
        AppData.mChangeTableObserver.remove(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Connection updates are received only while resumed, so a paused fragment shows no
        // dialog.
        AppData.mInternetConnectionObservers.remove(this)
    }

    override fun onResume() {
        super.onResume()
        // The contains check stops a second registration if onResume runs again without a matching
        // onPause.
        if (!AppData.mInternetConnectionObservers.contains(this)) {
            AppData.mInternetConnectionObservers.add(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter gets this fragment and the child fragment manager, so the tab pages live
        // inside this fragment.
        viewPagerChangeTable.adapter = KitchenUserActivity.KitchenFragmentPagerAdapter(this, childFragmentManager, 4)
        slidingTabLayout.setViewPager(viewPagerChangeTable)
        slidingTabLayout.setSelectedIndicatorColors(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        // Every tab gets white text, whatever its position.
        slidingTabLayout.setCustomTabColorizer { position: Int -> Color.WHITE }
        viewPagerChangeTable.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun onBackPressed(): Boolean {
        // The result is always true, whatever the screen state.
        return true
    }

    override fun onConnectionStateChanged(connected: Boolean) {
        // Only a lost connection is handled. The dialog is posted to the UI thread because the
        // callback may arrive on another thread.
        if (!connected) {
            requireActivity().runOnUiThread { ScaleDialog.showFiscalPrinterProblemDialog(requireContext(), resources.getString(R.string.server_no_connection), resources.getString(R.string.turkish_quick_order), this) }
        }
    }
}

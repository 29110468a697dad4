/*
 * Shows a report screen with two states: a card screen of summary charts and a detail screen that
 * draws one report type as a pie chart, a bar chart and a list. A card click sets the column
 * headers and selectedReportType, then calls displayReport. displayReport queries
 * ReportCloudTableDaoImpl over beginCalendar to endCalendar and rebuilds the shared charts and the
 * list adapter. The date-based report first runs dateBaseBarDetail, which splits dateStart to
 * dateEnd into ten intervals and fills the sale fields that getDateBasedSales turns into list
 * rows. filterDayStart resets the range and hands the reload to LongOperation or
 * LongOperationDetail, depending on which screen is visible.
 */
package com.fenmeria.activity.report

import android.app.ProgressDialog
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.QuickOrderCartPresenter
import com.bupos.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.UserActivityHandler
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.dao.ReportCloudTableDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.ReportItem
import com.fenmeria.model.SystemStatus
import com.fenmeria.services.ReportService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.CustomDateTimePicker
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.ReportValueFormatter
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Every lateinit view field is bound in onCreateView and must be bound before any card click, date
 * pick or filterDayStart call. Otherwise the first access throws
 * UninitializedPropertyAccessException.
 */
class ReportFragment : Fragment(), IOnBackPressed {
    /**
     * Filled by inject; onCreateView casts it to SettingsServiceImpl to write a setting.
     */
    var settingsService: SettingsService? = null
    /**
     * Filled by inject; userBasedPieDetail casts it to UserServiceImpl inside a try, so a failed
     * cast is only logged there.
     */
    var userService: UserService? = null
    /**
     * Each card click sets this to a Constants.ReportTypes value and passes it to displayReport.
     * filterDayStart also hands it to LongOperationDetail when the detail screen is showing. It
     * stays 0 until the first card click.
     */
    var selectedReportType = 0
    val orderList = ArrayList<Any?>()
    /**
     * filterDayStart writes the range bounds into these two views as day.month.year hour:minute
     * text.
     */
    lateinit var tvBeginDateTime: TextView
    lateinit var tvEndDateTime: TextView
    lateinit var ibtnSelectBeginDateTime: ImageButton
    /**
     * Bounds of the detail queries: every DAO call in displayReport, userBasedPieDetail and
     * getDateBasedSales reads their time. filterDayStart replaces both with fresh instances
     * instead of changing the existing objects.
     */
    lateinit var beginCalendar: Calendar
    lateinit var endCalendar: Calendar
    var llSelectStartDateTime: LinearLayout? = null
    var llSelectEndDateTime: LinearLayout? = null
    var spnreportfilters: Spinner? = null
    /**
     * Assigned by inject from the component's provider, with a cast to ReportService that throws
     * if the provider yields another type.
     */
    lateinit var reportService: ReportService
    /**
     * The single pie chart of the detail screen, reused by every report type that draws a pie.
     */
    lateinit var pieChart: PieChart
    lateinit var barChart: BarChart
    @JvmField
    var activity: FragmentActivity? = null
    var imgDetail: ImageView? = null
    /**
     * displayReport moves it from 0 to 1 on its first call; nothing else in this class changes it.
     */
    var count = 0
    var progressDialog: ProgressDialog? = null
    /**
     * userBasedPieDetail refills these with each user's name and value2, in the same order as the
     * pie slices.
     */
    val Users = ArrayList<String>()
    val UsersSales = ArrayList<Float>()
    /**
     * Index-aligned lists filled by dateBaseBarDetail with ten entries each. SaleDates[k] labels
     * the end of interval k, and its amount and sale count sit at the same index.
     * getDateBasedSales reads them, so dateBaseBarDetail must run first.
     */
    val SaleDates = ArrayList<String>()
    val SaleAmounts = ArrayList<Float>()
    val SaleNumbers = ArrayList<Int>()
    /**
     * Sums of SaleAmounts and SaleNumbers. dateBaseBarDetail resets and rebuilds them, and
     * displayReport passes them into getDateBasedSales for the total rows.
     */
    var totalamount = 0.0
    var saleCount = 0
    var totalPayment: String? = null
    var totalUserPayment: String? = null
    /**
     * Range used by dateBaseBarDetail and the card tasks; LongOperation and LongOperationDetail
     * set both before either runs.
     */
    lateinit var dateStart: Date
    lateinit var dateEnd: Date
    var datePickerState: Boolean = false
    val isExcelFileCreating = AtomicBoolean(false)
    val handler = UserActivityHandler(this, 11)
    /**
     * onCreateView binds barChart, barChart2 and barChart3 to the same R.id.barchart view. Data,
     * axes and visibility set through any of the three names therefore apply to one chart.
     */
    lateinit var barChart2: BarChart
    lateinit var barChart3: BarChart
    /**
     * Card-screen charts, one per card, separate from the detail screen's pie and bar chart.
     */
    lateinit var barMostSaled: BarChart
    lateinit var barMostProfit: BarChart
    lateinit var piePaymentTypes: PieChart
    lateinit var pieUserSales: PieChart
    lateinit var barCriticalStock: BarChart
    lateinit var barChartSales: BarChart
    lateinit var txtvalue1: TextView
    lateinit var txtvalue2: TextView
    lateinit var txtvalue3: TextView
    lateinit var txtvalue4: TextView
    lateinit var txtName: TextView
    lateinit var llNodata1: LinearLayout
    lateinit var llNodata2: LinearLayout
    lateinit var llNodata3: LinearLayout
    lateinit var llNodata4: LinearLayout
    lateinit var llNodata5: LinearLayout
    lateinit var llNodata6: LinearLayout
    /**
     * Shown in place of the detail pie or bar chart when a report has no rows. Each report branch
     * toggles its chart and the matching layout together.
     */
    lateinit var llNodatapiechart: LinearLayout
    lateinit var llNodatabarchart: LinearLayout
    lateinit var layoutpie: LinearLayout
    lateinit var layoutlist: LinearLayout
    /**
     * Which of llCardScreen and llReportDetail is visible decides the screen. filterDayStart picks
     * its loader from it, and the back key returns from the detail screen to it.
     */
    lateinit var llCardScreen: LinearLayout
    lateinit var llCardScreen2: LinearLayout
    lateinit var llReportDetail: LinearLayout
    lateinit var llPieChart: LinearLayout
    lateinit var llBarChart: LinearLayout
    lateinit var llHeaders: LinearLayout
    lateinit var reportTitle: TextView
    lateinit var btnBack: ImageButton
    lateinit var systemStatusService: SystemStatusServiceImpl
    /**
     * Each Thread is created with the fragment and, like any Java Thread, can be started only
     * once. A second start() on the same object throws IllegalThreadStateException.
     */
    val card5Thread = Thread(ProfitChartTask(this))
    val card2Thread = Thread(SalesChartTask(this))
    val card3Thread = Thread(MostSoldChartTask(this))
    val card4Thread = Thread(UserSalesChartTask(this))
    val card6Thread = Thread(CriticalStockChartTask(this))
    val card1Thread = Thread(PaymentTypesChartTask(this))
    val handlerCard3 = MostSoldCardHandler()
    val handlerCard1 = PaymentTypesCardHandler()
    val handlerCard2 = SalesChartCardHandler()
    val handlerCard4 = UserSalesCardHandler()
    val handlerCard5 = ProfitChartCardHandler()
    val handlerCard6 = CriticalStockCardHandler()

    /**
     * Resets the range to end now and to begin at the open day's start, or now when no day is
     * open. It writes both bounds to the text views and reloads the visible screen. Example:
     * startOfDay 08:00 with endOfDay null gives 08:00 to now; an endOfDay after startOfDay leaves
     * both bounds at now.
     */
    fun filterDayStart() {
        beginCalendar = Calendar.getInstance()
        endCalendar = Calendar.getInstance()
        var systemStatus: SystemStatus?
        try {
            systemStatus = systemStatusService.systemStatus
        } catch (e: Throwable) {
            val errorMsg = Util.getErrorMsg(e)
            logger.recordException("filterDayStart", errorMsg, e)
            systemStatus = null
        }
        // an open day (no end or end before start) starts the range at the start of day
        if (systemStatus != null && systemStatus.startOfDay != null
            && (systemStatus.endOfDay == null || !systemStatus.endOfDay.after(systemStatus.startOfDay))
        ) {
            beginCalendar!!.time = systemStatus.startOfDay
        }
        // Day zero-padded, month plus 1 because Calendar.MONTH counts from 0, year, then
        // zero-padded hour and minute. Example: 5 March at 9:07 gives "05.03." followed by the
        // year and " 09:07".
        tvBeginDateTime!!.text = (String.format(Locale.getDefault(), "%02d", beginCalendar!![Calendar.DAY_OF_MONTH]) + "."
                + String.format("%02d", beginCalendar!![Calendar.MONTH] + 1) + "."
                + beginCalendar!![Calendar.YEAR] + " "
                + String.format(Locale.getDefault(), "%02d", beginCalendar!![Calendar.HOUR_OF_DAY]) + ":"
                + String.format("%02d", beginCalendar!![Calendar.MINUTE]))
        tvEndDateTime!!.text = (String.format(Locale.getDefault(), "%02d", endCalendar!![Calendar.DAY_OF_MONTH]) + "."
                + String.format("%02d", endCalendar!![Calendar.MONTH] + 1) + "."
                + endCalendar!![Calendar.YEAR] + " "
                + String.format(Locale.getDefault(), "%02d", endCalendar!![Calendar.HOUR_OF_DAY]) + ":"
                + String.format("%02d", endCalendar!![Calendar.MINUTE]))
        // The reload matches the visible screen, so a range change refreshes what the user is
        // looking at.
        if (llCardScreen.visibility == View.VISIBLE) {
            LongOperation(this).execute("")
        } else {
            LongOperationDetail(this, selectedReportType).execute("")
        }
    }

    /**
     * On a tablet layout this shows both chart containers. On a phone it leaves their visibility
     * as it is, so a container a branch hid stays hidden.
     */
    fun createReportLayoutView() {
        if (ScreenOrientationManager.isScreenSetForTablet) {
            llPieChart!!.visibility = View.VISIBLE
            llBarChart!!.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the bar container. On a phone GONE releases its space to the pie; on a tablet
     * INVISIBLE keeps the space so the layout does not shift.
     */
    fun NoBarChart() {
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            llBarChart!!.visibility = View.GONE
        } else {
            llBarChart!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Rebuilds the shared charts and the list for one report type. An exception from a type
     * branch empties the list and the charts in the inner catch and goes on to the outer catch,
     * which, as for failures in the chart reset steps and Errors from anywhere, logs it and shows
     * an alert.
     */
    fun displayReport(reportType: Int) {
        // Card clicks call this from the UI thread, so the DAO queries below run on that thread
        // too.
        log.info("ReportFragment-> displayReport")
        if (count == 0) count = 1
        // Stays null when reportType matches no branch, which leaves the list without an adapter.
        var adapterReport: ReportDetailAdapter?
        try {
            // The three bar chart names are one view, so resetting barChart here also wipes what
            // barChart2 or barChart3 drew for the previous report.
            pieChart.invalidate()
            barChart2!!.invalidate()
            barChart3!!.invalidate()
            // fitScreen resets zoom and drag, so a new report does not open at the previous
            // report's scrolled position.
            @Suppress("DEPRECATION") barChart.fitScreen()
            barChart.notifyDataSetChanged()
            barChart.clear()
            barChart.invalidate()
            resources.getStringArray(R.array.reportTypes)
            try {
                // Each branch sets the header layout, rebuilds its charts, and builds a
                // ReportDetailAdapter for the list from its own query.
                if (reportType == Constants.ReportTypes.DATE_BASED.type) {
                    log.info("ReportFragment-> displayReport -> DATE_BASED")
                    createReportLayoutView()

                    // The date-based report has no pie. The container is GONE on a phone and
                    // INVISIBLE on a tablet, so the bar chart keeps its place there.
                    if (!ScreenOrientationManager.isScreenSetForTablet) {
                        llPieChart!!.visibility = View.GONE
                    } else {
                        llPieChart!!.visibility = View.INVISIBLE
                    }

                    setHeader3Value()
                    // Must run before getDateBasedSales, because it fills SaleDates, SaleNumbers,
                    // SaleAmounts, totalamount and saleCount, which that call reads.
                    dateBaseBarDetail()
                    val infos = getDateBasedSales(
                        totalamount,
                        saleCount,
                        SaleDates,
                        SaleNumbers,
                        SaleAmounts
                    )

                    adapterReport = ReportDetailAdapter(
                        getActivity(),
                        infos, 2, 1
                    )
                } else if (reportType == Constants.ReportTypes.USER_BASED.type) {
                    // Pie only: NoBarChart hides the bar side, and userBasedPieDetail draws the
                    // pie from its own call to the user query.
                    setHeader3Value()
                    log.info("ReportFragment-> displayReport -> USER_BASED")
                    createReportLayoutView()
                    NoBarChart()
                    userBasedPieDetail()

                    // A separate query with the same range feeds the list and keeps all its rows,
                    // unlike the copy userBasedPieDetail charts.
                    val infos = ReportCloudTableDaoImpl.getPaymentReportByUsers(
                        beginCalendar!!.time,
                        endCalendar!!.time
                    )
                    adapterReport = ReportDetailAdapter(
                        getActivity(),
                        infos, 1, 2
                    )
                } else if (reportType == Constants.ReportTypes.PAYMENT_TYPES.type) {
                    log.info("ReportFragment-> displayReport -> PAYMENT_TYPES")
                    setHeader3Value()
                    createReportLayoutView()

                    // This result feeds the list in full; a second call below feeds the charts.
                    val infos = ReportCloudTableDaoImpl.getPaymentReportByPaymentType(
                        beginCalendar!!.time,
                        endCalendar!!.time
                    )
                    adapterReport = ReportDetailAdapter(
                        getActivity(),
                        infos, 2, 1
                    )

                    // The chart copy drops its last five rows, so only the rows before them reach
                    // the charts. It needs at least five rows; with fewer, removeAt(-1) throws,
                    // and the catches below clear the view and show an alert.
                    val tempInfos = ReportCloudTableDaoImpl.getPaymentReportByPaymentType(
                        beginCalendar!!.time,
                        endCalendar!!.time
                    )
                    tempInfos.removeAt(tempInfos.size - 1)
                    tempInfos.removeAt(tempInfos.size - 1)
                    tempInfos.removeAt(tempInfos.size - 1)
                    tempInfos.removeAt(tempInfos.size - 1)
                    tempInfos.removeAt(tempInfos.size - 1)


                    val yVals1 = ArrayList<PieEntry?>()

                    // Rows that share a name are merged: pairs sums value1 for the pie and
                    // pairsNumber sums value2 for the bars. Example: (Cash, 3, 120), (Card, 2,
                    // 80), (Cash, 1, 40) give pairs Cash 4, Card 2 and pairsNumber Cash 160, Card
                    // 80.
                    val pairsNumber = HashMap<String, Double>()
                    val pairs = HashMap<String, Double>()

                    for (info in tempInfos) {
                        if (pairsNumber.containsKey(info.getName()) === false) {
                            pairsNumber[info.getName()] = info.value2
                        } else {
                            pairsNumber[info.getName()] = pairsNumber[info.getName()]!! + info.value2
                        }

                        if (pairs.containsKey(info.getName()) === false) {
                            pairs[info.getName()] = info.value1
                        } else {
                            pairs[info.getName()] = pairs[info.getName()]!! + info.value1
                        }
                    }

                    // Only positive sums become slices. HashMap iteration order is unspecified, so
                    // slice order need not follow the query order, nor match the bar order.
                    for ((key, value) in pairs) {
                        if (value > 0) {
                            val total = value.toFloat()
                            yVals1.add(PieEntry(total, key))
                        }
                    }

                    val barPaymentAmountBarEntry = ArrayList<BarEntry?>()

                    val paymentTypes = ArrayList<String?>()
                    // i advances only for kept entries. Bar x positions stay 0, 1, 2 and line up
                    // with paymentTypes as label indexes even when a type with a sum of 0 is
                    // skipped.
                    var i = 0

                    for (x in pairsNumber.entries) {
                        val total = x.value.toFloat()
                        if (x.value <= 0) continue
                        barPaymentAmountBarEntry.add(BarEntry(i.toFloat(), total))
                        i++
                        paymentTypes.add(x.key)
                    }

                    val dataSetsPieChartLegend = pieChart.legend
                    dataSetsPieChartLegend.textSize = 12f
                    dataSetsPieChartLegend.textColor = Color.WHITE
                    // The pie legend is turned off; the slice labels sit outside the slices
                    // instead.
                    dataSetsPieChartLegend.isEnabled = false

                    val dataSetPiePayments = PieDataSet(yVals1, "")
                    // All three colour arguments are the same, so every slice gets that colour,
                    // and sliceSpace below keeps neighbouring slices apart.
                    dataSetPiePayments.setColors(
                        LoginActivity.getStringResources()
                            .getColor(R.color.login_text_color),
                        LoginActivity.getStringResources()
                            .getColor(R.color.login_text_color),
                        LoginActivity.getStringResources()
                            .getColor(R.color.login_text_color)
                    )

                    val pieDataPayment = PieData(dataSetPiePayments)

                    pieDataPayment.dataSet.valueTextColor = Color.WHITE
                    pieDataPayment.setValueTextSize(12f)
                    dataSetPiePayments.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
                    dataSetPiePayments.sliceSpace = 4f
                    dataSetsPieChartLegend.textColor = Color.WHITE
                    pieChart.setCenterText(LoginActivity.getStringResources().getString(R.string.PaymentPercent))
                    pieChart.setCenterTextSize(12f)
                    pieChart.setCenterTextColor(
                        LoginActivity.getStringResources()
                            .getColor(R.color.login_text_color)
                    )
                    pieChart.setEntryLabelColor(Color.WHITE)
                    pieChart.setData(pieDataPayment)

                    pieChart.setHoleColor(Color.WHITE)
                    pieChart.description.text = ""
                    // With usePercentValues each slice shows its share of the sum. With the
                    // example above, Cash reads 66.7 % and Card 33.3 %.
                    pieDataPayment.setValueFormatter(PercentFormatter(pieChart))
                    pieChart.setUsePercentValues(true)

                    val barPaymentAmount = BarDataSet(
                        barPaymentAmountBarEntry,
                        LoginActivity.getStringResources().getString(R.string.Cash)
                    )

                    val data = BarData(barPaymentAmount)
                    data.barWidth = 0.250f

                    barPaymentAmount.valueTextSize = 12f
                    // The bars reuse the pie's first colour, so both charts share one colour.
                    barPaymentAmount.setColor(dataSetPiePayments.getColor(0))

                    val xAxisValues = paymentTypes

                    val legend: Legend = barChart .legend
                    legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
                    legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
                    legend.orientation = Legend.LegendOrientation.HORIZONTAL
                    legend.textSize = 12f
                    legend.isEnabled = false

                    val yLeft: YAxis = barChart.axisLeft
                    val yRight: YAxis = barChart.axisRight

                    yLeft.axisLineColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    yRight.axisLineColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    yLeft.textColor = Color.WHITE
                    yRight.textColor = Color.WHITE

                    val xAxis = barChart .xAxis
                    xAxis.axisLineColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    xAxis.textColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    xAxis.position = XAxis.XAxisPosition.BOTTOM
                    xAxis.setDrawGridLines(false)
                    // IndexAxisValueFormatter shows paymentTypes[i] under x = i. Granularity 1
                    // keeps labels on whole x values, where the bars sit.
                    xAxis.valueFormatter = IndexAxisValueFormatter(xAxisValues)
                        xAxis.setDrawLabels(true)
                        xAxis.setGranularity(1f)
                        xAxis.labelRotationAngle = 0f
                        xAxis.labelCount = infos.size - 1
                    xAxis.textSize = 8f

                    barChart.setVisibleXRangeMaximum(30f)
                    barChart.description.text = ""
                    barChart.data = data
                    barChart.setFitBars(true)
                    barChart.setPinchZoom(false)
                    barChart.setScaleEnabled(false)

                    // Phone layouts override the sizes set above with smaller ones, so this block
                    // must stay after those earlier assignments.
                    if (ScreenOrientationManager.isScreenSetForPhone()) {
                        dataSetsPieChartLegend.textSize = 8f
                        dataSetPiePayments.valueTextSize = 9f
                        pieChart.setEntryLabelTextSize(9f)
                        pieChart.setCenterTextSize(9f)
                        barPaymentAmount.valueTextSize = 10f
                    }

                    // An empty chart copy swaps both charts for their no-data layouts; the list
                    // still shows the full first result.
                    if (tempInfos.size == 0) {
                        barChart.visibility = View.GONE
                        llNodatabarchart.visibility = View.VISIBLE
                    } else {
                        barChart.visibility = View.VISIBLE
                        llNodatabarchart.visibility = View.GONE
                    }

                    if (tempInfos.size == 0) {
                        pieChart.visibility = View.GONE
                        llNodatapiechart.visibility = View.VISIBLE
                    } else {
                        pieChart.visibility = View.VISIBLE
                        llNodatapiechart.visibility = View.GONE
                    }

                    tempInfos.clear()
                } else if (reportType == Constants.ReportTypes.MOST_PROFIT.type) {
                    // The only report with four value columns, so it widens the header with
                    // setHeader4Value instead of setHeader3Value.
                    setHeader4Value()
                    log.info("ReportFragment-> displayReport -> MOST_PROFIT")
                    layoutpie.visibility = View.VISIBLE
                    barChart2!!.invalidate()
                    createReportLayoutView()

                    val infos = ReportCloudTableDaoImpl.getReposMostProfit(
                        beginCalendar!!.time,
                        endCalendar!!.time
                    )
                    adapterReport = ReportDetailAdapter(
                        getActivity(),
                        infos, 2, 4, 0
                    )
                    val barRevenueBarEntry = ArrayList<BarEntry?>()
                    val barProfitBarEntry = ArrayList<BarEntry?>()

                    val pieProducts = ArrayList<PieEntry?>()

                    val productNames = ArrayList<String?>()

                    // As with payment types, the chart copy drops its last row. It needs at least
                    // one row, or removeAt(-1) throws into the catch below.
                    val tempInfoBar = ReportCloudTableDaoImpl.getReposMostProfit(
                        beginCalendar!!.time,
                        endCalendar!!.time
                    )
                    tempInfoBar.removeAt(tempInfoBar.size - 1)

                    // The comparator's first parameter is named info2, so it sorts descending by
                    // value3, and Collections.reverse then makes the order ascending. Example: 5,
                    // 2, 9 sorts to 9, 5, 2 and reverses to 2, 5, 9. Equal values also come out in
                    // reverse of their query order.
                    Collections.sort(
                        tempInfoBar,
                        Comparator { info2: ReportItem.SimpleReportItem?, info1: ReportItem.SimpleReportItem? ->
                            java.lang.Double.valueOf(
                                info1!!.value3
                            ).compareTo(
                                info2!!.value3
                            )
                        }
                    )
                    Collections.reverse(tempInfoBar)

                    // Product k gets two bars, at k - 0.125 and k + 0.125. With barWidth 0.25 the
                    // pair meets at k, under the label productNames[k]. Example: product 0 has
                    // bars at -0.125 and 0.125, and product 1 at 0.875 and 1.125.
                    var i = -0.125f
                    for (info in tempInfoBar) {
                        // value3 feeds the first bar of each pair, in the ProductRevenue set, and
                        // value4 feeds the second, in the ProductProfit set.
                        var total = 0.0
                        total += info.value3
                        val productRevenue = total.toFloat()

                        total = 0.0
                        total += info.value4
                        val productProfit = total.toFloat()

                        barRevenueBarEntry.add(BarEntry(i, productRevenue))
                        i = i + 0.250f

                        productNames.add(info.getName())

                        barProfitBarEntry.add(BarEntry(i, productProfit))
                        i = i + 0.750f
                    }

                    // the first 20 products above 3% get their own slice, the rest is summed up
                    var j = 0
                    // j counts slices already made. A small value adds to otherProducts and its
                    // j-- cancels the later j++, so only a new slice moves j. Example: value2 10,
                    // 2, 8 gives slices for 10 and 8, j ends at 2, and 2 goes into the other
                    // slice.
                    var otherProducts = 0.0.toFloat()
                    for (info in tempInfoBar) {
                        if (j >= 20) {
                            otherProducts = (otherProducts + info.value2).toFloat()
                            j++
                            continue
                        }

                        if (info.value2 > 3) {
                            var total = 0.0
                            total += info.value2
                            val productRevenue = total.toFloat()
                            pieProducts.add(PieEntry(productRevenue, info.getName()))
                        } else {
                            otherProducts = (otherProducts + info.value2).toFloat()
                            j--
                        }
                        j++
                    }

                    // The other slice is added only when something was summed into it.
                    if (otherProducts != 0F) pieProducts.add(
                        PieEntry(
                            otherProducts,
                            LoginActivity.getStringResources().getString(R.string.reportOtherTypes)
                        )
                    )

                    val barProductRevenue = BarDataSet(
                        barRevenueBarEntry,
                        LoginActivity.getStringResources()
                            .getString(R.string.ProductRevenue)
                    )
                    val barProductProfit = BarDataSet(
                        barProfitBarEntry,
                        LoginActivity.getStringResources().getString(R.string.ProductProfit)
                    )
                    barProductRevenue.setColor(
                        LoginActivity.getStringResources()
                            .getColor(R.color.login_text_color)
                    )
                    barProductProfit.setColor(LoginActivity.getStringResources().getColor(R.color.White))

                    barProductRevenue.setValueTextSize(14f)
                    barProductProfit.setValueTextSize(14f)

                    val data = BarData(
                        barProductRevenue,
                        barProductProfit
                    )

                    data.setBarWidth(0.250f)
                    data.setValueFormatter(ReportValueFormatter())


                    val xAxisValues = productNames

                    val legend: Legend = barChart2!!.legend
                    legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
                    legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
                    legend.orientation = Legend.LegendOrientation.HORIZONTAL
                    legend.textSize = 12f
                    val yLeft: YAxis = barChart2!!.axisLeft
                    val yRight: YAxis = barChart2!!.axisRight

                    yLeft.axisLineColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    yRight.axisLineColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    yLeft.textColor = Color.WHITE
                    yRight.textColor = Color.WHITE

                    val xAxis = barChart2!!.xAxis
                    xAxis.axisLineColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    xAxis.textColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    xAxis.position = XAxis.XAxisPosition.BOTTOM
                    xAxis.setDrawGridLines(false)
                    xAxis.valueFormatter = IndexAxisValueFormatter(xAxisValues)
                    xAxis.setDrawLabels(true)
                    xAxis.setGranularity(1f)
                    xAxis.labelCount = tempInfoBar.size
                    xAxis.textSize = 8f
                    xAxis.labelRotationAngle = -45f

                    barChart2!!.description.text = ""

                    barChart2!!.data = data

                    barChart2!!.setFitBars(true)
                    // At most six x units are visible at once. With scaling disabled, the
                    // remaining product pairs are reached by dragging the chart.
                    barChart2!!.setVisibleXRangeMaximum(6f)
                    barChart2!!.setPinchZoom(false)
                    barChart2!!.setScaleEnabled(false)

                    val dataSetPie = PieDataSet(pieProducts, "")
                    val pieData2 = PieData(dataSetPie)

                    val dataSetsPieChartLegend2 = pieChart.legend
                    dataSetsPieChartLegend2.textSize = 12f
                    dataSetsPieChartLegend2.textColor = Color.WHITE
                    dataSetsPieChartLegend2.isEnabled = false

                    dataSetPie.colors = Constants.Report_Chart_Colors_Blues
                    pieData2.dataSet.valueTextColor = Color.WHITE
                    pieData2.setValueTextSize(12f)
                    dataSetPie.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE

                    pieChart.setCenterText(LoginActivity.getStringResources().getString(R.string.ProductRevenuePercent))
                    pieChart.setCenterTextSize(14f)
                    pieChart.setEntryLabelColor(Color.WHITE)
                    pieChart.setEntryLabelTextSize(10f)

                    pieChart.setData(pieData2)

                    pieChart.description.text = ""

                    pieData2.setValueFormatter(PercentFormatter(pieChart))
                    pieChart.setUsePercentValues(true)

                    if (ScreenOrientationManager.isScreenSetForPhone()) {
                        dataSetsPieChartLegend2.textSize = 8f
                        dataSetPie.valueTextSize = 9f
                        pieChart.setEntryLabelTextSize(9f)
                        pieChart.setCenterTextSize(9f)
                        barProductRevenue.valueTextSize = 10f
                        barProductProfit.valueTextSize = 10f
                    }

                    if (tempInfoBar.size == 0) {
                        barChart2!!.visibility = View.GONE
                        llNodatabarchart.visibility = View.VISIBLE
                    } else {
                        barChart2!!.visibility = View.VISIBLE
                        llNodatabarchart.visibility = View.GONE
                    }

                    if (tempInfoBar.size == 0) {
                        pieChart.visibility = View.GONE
                        llNodatapiechart.visibility = View.VISIBLE
                    } else {
                        pieChart.visibility = View.VISIBLE
                        llNodatapiechart.visibility = View.GONE
                    }

                    tempInfoBar.clear()
                } else if (reportType == Constants.ReportTypes.MOST_SALED.type) {
                    log.info("ReportFragment-> displayReport -> MOST_SALED")
                    // Three-column header and the same chart layout as MOST_PROFIT, but sorted and
                    // sized by different value columns.
                    setHeader3Value()
                    barChart3!!.invalidate()
                    createReportLayoutView()

                    val infos = ReportCloudTableDaoImpl.getReposMostSaled(
                        beginCalendar!!.time, endCalendar!!.time
                    )
                    adapterReport = ReportDetailAdapter(
                        getActivity(),
                        infos, 2, 4
                    )
                    val barProductNumberBarEntry = ArrayList<BarEntry?>()
                    val barProductRevenueBarEntry = ArrayList<BarEntry?>()

                    val pieProducts = ArrayList<PieEntry?>()

                    val productNames = ArrayList<String?>()

                    // Like MOST_PROFIT, the chart copy drops its last row, so it needs at least
                    // one row.
                    val tempInfoBar = ReportCloudTableDaoImpl.getReposMostSaled(
                        beginCalendar!!.time,
                        endCalendar!!.time
                    )
                    tempInfoBar.removeAt(tempInfoBar.size - 1)

                    // Sorts descending by value2 truncated to Int, then reverses to ascending.
                    // Ties, including values with the same integer part such as 3.7 and 3.2, come
                    // out in reverse of their query order.
                    Collections.sort(
                        tempInfoBar,
                        Comparator { info2: ReportItem.SimpleReportItem?, info1: ReportItem.SimpleReportItem? ->
                            Integer.valueOf(
                                info1!!.value2.toInt()
                            ).compareTo(info2!!.value2.toInt())
                        }
                    )
                    Collections.reverse(tempInfoBar)

                    var i = -0.125f
                    // value1 goes to the first bar of each pair and value3 to the second, at the
                    // same x positions as in MOST_PROFIT.
                    for (info in tempInfoBar) {
                        var total = 0.0
                        total += info.value1
                        val productRevenue = total.toFloat()

                        total = 0.0
                        total += info.value3
                        val revenue = total.toFloat()

                        barProductNumberBarEntry.add(BarEntry(i, productRevenue))
                        i = i + 0.250f
                        productNames.add(info.getName())

                        barProductRevenueBarEntry.add(BarEntry(i, revenue))
                        i = i + 0.750f
                    }

                    // the first 20 products above 3% get their own slice, the rest is summed up
                    var j = 0
                    var otherProducts = 0.0.toFloat()
                    for (info in tempInfoBar) {
                        if (j >= 20) {
                            otherProducts = (otherProducts + info.value2).toFloat()
                            j++
                            continue
                        }

                        if (info.value2 > 3) {
                            var total = 0.0
                            total += info.value2
                            val productRevenue = total.toFloat()
                            pieProducts.add(PieEntry(productRevenue, info.getName()))
                        } else {
                            otherProducts = (otherProducts + info.value2).toFloat()
                            j--
                        }
                        j++
                    }

                    if (otherProducts != 0.0.toFloat()) pieProducts.add(
                        PieEntry(
                            otherProducts,
                            LoginActivity.getStringResources().getString(R.string.reportOtherTypes)
                        )
                    )

                    // The set named barProductRevenue holds the value1 bars under the
                    // SingleProductCost label. barProductNumber holds the value3 bars under
                    // SoldProductNumber.
                    val barProductRevenue = BarDataSet(
                        barProductNumberBarEntry,
                        LoginActivity.getStringResources()
                            .getString(R.string.SingleProductCost)
                    )
                    val barProductNumber = BarDataSet(
                        barProductRevenueBarEntry,
                        LoginActivity.getStringResources()
                            .getString(R.string.SoldProductNumber)
                    )
                    barProductRevenue.setColor(LoginActivity.getStringResources().getColor(R.color.White))
                    barProductNumber.setColor(
                        LoginActivity.getStringResources()
                            .getColor(R.color.login_text_color)
                    )
                    barProductRevenue.valueTextSize = 12f
                    barProductNumber.valueTextSize = 12f

                    val data = BarData(
                        barProductRevenue,
                        barProductNumber
                    )

                    data.barWidth = 0.250f
                    data.setValueFormatter(ReportValueFormatter())

                    val xAxisValues = productNames

                    val legend: Legend = barChart3 .legend
                    legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
                    legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
                    legend.orientation = Legend.LegendOrientation.HORIZONTAL
                    legend.textSize = 12f

                    val yLeft: YAxis = barChart3 .axisLeft
                    val yRight: YAxis = barChart3 .axisRight

                    yLeft.axisLineColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    yRight.axisLineColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    yLeft.textColor = Color.WHITE
                    yRight.textColor = Color.WHITE

                    val xAxis = barChart3 .xAxis
                    xAxis.axisLineColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    xAxis.textColor = LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                    xAxis.position = XAxis.XAxisPosition.BOTTOM
                    xAxis.setDrawGridLines(false)
                    xAxis.valueFormatter = IndexAxisValueFormatter(xAxisValues)
                        xAxis.setDrawLabels(true)
                        xAxis.setGranularity(1f)
                        xAxis.labelCount = tempInfoBar.size
                    xAxis.textSize = 8f
                    xAxis.labelRotationAngle = -45f

                    barChart3 .description.text = ""
                    barChart3 .data = data

                    barChart3 .setFitBars(true)
                    barChart3 .setVisibleXRangeMaximum(6f)
                    barChart3 .setPinchZoom(false)
                    barChart3 .setScaleEnabled(false)

                    val dataSetPie = PieDataSet(pieProducts, "")
                    val pieData2 = PieData(dataSetPie)

                    val dataSetsPieChartLegend2 = pieChart.legend
                    dataSetsPieChartLegend2.textSize = 12f
                    dataSetsPieChartLegend2.textColor = Color.WHITE
                    dataSetsPieChartLegend2.isEnabled = false

                    pieData2.dataSet.valueTextColor = Color.WHITE
                    dataSetPie.colors = Constants.Report_Chart_Colors_Blues
                    pieData2.setValueTextSize(12f)
                    dataSetPie.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
                    pieChart.setCenterText(LoginActivity.getStringResources().getString(R.string.ProductNumberPercent))
                    pieChart.setCenterTextSize(12f)
                    pieChart.setEntryLabelColor(Color.WHITE)
                    pieChart.setData(pieData2)
                    pieChart.description.text = ""
                    pieChart.setEntryLabelTextSize(10f)

                    pieData2.setValueFormatter(PercentFormatter(pieChart))
                    pieChart.setUsePercentValues(true)

                    if (ScreenOrientationManager.isScreenSetForPhone()) {
                        dataSetsPieChartLegend2.textSize = 8f
                        dataSetPie.valueTextSize = 9f
                        pieChart.setEntryLabelTextSize(9f)
                        pieChart.setCenterTextSize(9f)
                        barProductRevenue.valueTextSize = 10f
                        barProductNumber.valueTextSize = 10f
                    }

                    // barChart2 and barChart3 are the same view, so either name shows or hides the
                    // chart configured above.
                    if (tempInfoBar.size == 0) {
                        barChart3 .visibility = View.GONE
                        llNodatabarchart.visibility = View.VISIBLE
                    } else {
                        barChart2!!.visibility = View.VISIBLE
                        llNodatabarchart.visibility = View.GONE
                    }

                    if (tempInfoBar.size == 0) {
                        pieChart.visibility = View.GONE
                        llNodatapiechart.visibility = View.VISIBLE
                    } else {
                        pieChart.visibility = View.VISIBLE
                        llNodatapiechart.visibility = View.GONE
                    }

                    tempInfoBar.clear()
                } else if (reportType == Constants.ReportTypes.CRITICAL_STOCK.type) {
                    // Bar only, and the only branch whose query takes no date range.
                    setHeader3Value()
                    log.info("ReportFragment-> displayReport -> CRITICAL_STOCK")
                    createReportLayoutView()
                    if (!ScreenOrientationManager.isScreenSetForTablet) {
                        llPieChart!!.visibility = View.GONE
                    } else {
                        llPieChart!!.visibility = View.INVISIBLE
                    }

                    // stockBasedBarDetail makes its own getCriticaReport call. The list below uses
                    // a separate call and keeps every row.
                    stockBasedBarDetail()
                    val infos = ReportCloudTableDaoImpl.getCriticaReport()
                    adapterReport = ReportDetailAdapter(
                        getActivity(),
                        infos, 1, 2
                    )
                } else {
                    // Any type outside the five handled ones leaves the list without an adapter.
                    adapterReport = null
                }
                // Sets the adapter on the UI thread. When called from a click listener, which
                // already runs there, Activity.runOnUiThread runs the block at once.
                activity!!.runOnUiThread {
                    lstReport!!.adapter = adapterReport
                }
            } catch (e: Exception) {
                log.error(e.message)
                e.stackTrace = e.stackTrace
                // A failed report leaves neither the previous report's list nor its own half-built
                // charts; the catch below shows the error.
                lstReport!!.adapter = null
                pieChart.clear()
                barChart.clear()
                // Rethrowing hands the failure to the outer catch, which logs it and shows the
                // alert.
                throw e
            }
        } catch (ex: Throwable) {
            log.error("syncOrdes error. " + Util.getErrorAndShowMsg(ex, getActivity()))
            GuiUtil.showAlert(context, ex.message)
        }
    }

    /**
     * Collapses the fourth header column to zero height and sets weightSum to 7.5 for three value
     * columns. setHeader4Value undoes this with MATCH_PARENT height and weightSum 8.75, which is
     * 1.25, the fourth column's weight, higher.
     */
    fun setHeader3Value() {
        llHeaders!!.weightSum = 7.5f
        val p = LinearLayout.LayoutParams(0, 0, 1.25f)
        txtvalue4!!.setLayoutParams(p)
    }

    fun setHeader4Value() {
        val p = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.25f)
        txtvalue4!!.setLayoutParams(p)
        llHeaders!!.weightSum = 8.75f
    }

    /**
     * reportFilters lives in the companion and outlives the fragment, so it is cleared first;
     * without that, every new view would append another eight entries. The ArrayAdapter is built
     * on this same list.
     */
    fun fillFilters() {
        reportFilters!!.clear()
        reportFilters.add(LoginActivity.getStringResources().getString(R.string.report35))
        reportFilters.add(LoginActivity.getStringResources().getString(R.string.report36))
        reportFilters.add(LoginActivity.getStringResources().getString(R.string.report37))
        reportFilters.add(LoginActivity.getStringResources().getString(R.string.report38))
        reportFilters.add(LoginActivity.getStringResources().getString(R.string.report39))
        reportFilters.add(LoginActivity.getStringResources().getString(R.string.report40))
        reportFilters.add(LoginActivity.getStringResources().getString(R.string.report41))
        reportFilters.add(LoginActivity.getStringResources().getString(R.string.report42))
        val adapter = ArrayAdapter(
            requireActivity(), R.layout.spinnner_text_phone, reportFilters!!
        )
        adapter.setDropDownViewResource(R.layout.spinner_dd_etxt_phone)
        spnreportfilters!!.setAdapter(adapter)
    }

    /**
     * Turns the ten interval results into list rows, skipping intervals with no sales. It then
     * appends a total count row, a total amount row and a canceled-orders row. Example:
     * SaleNumbers 0, 3, 0, … add a single interval row made from SaleDates[1] and SaleAmounts[1].
     */
    fun getDateBasedSales(
        totalAmount: Double,
        totalCount: Int,
        saleDates: ArrayList<String>,
        saleNumbers: ArrayList<Int>,
        saleAmounts: ArrayList<Float>
    ): ArrayList<ReportItem.SimpleReportItem> {
        val zeroValue = 0.0
        ReportItem()
        val infos = ArrayList<ReportItem.SimpleReportItem>()
        // Reads the three lists by the same index, so they must be the same length;
        // dateBaseBarDetail gives each of them ten entries.
        for (index in 0 until saleAmounts.size) {
            if (saleNumbers[index] != 0) {
                infos.add(
                    ReportItem.SimpleReportItem(
                        saleDates[index],
                        saleAmounts[index].toDouble(), AppData.symbollocale,
                        saleNumbers[index].toDouble(),
                        LoginActivity.getStringResources().getString(R.string.Piece)
                    )
                )
            }
        }
        // The count row carries 0.0 and no currency symbol in its amount slot, and the count in
        // its second value slot.
        infos.add(
            ReportItem.SimpleReportItem(
                LoginActivity.getStringResources().getString(R.string.Total_Payment_Number),
                zeroValue, null, totalCount.toDouble(),
                LoginActivity.getStringResources().getString(R.string.Piece)
            )
        )
        infos.add(
            ReportItem.SimpleReportItem(
                LoginActivity.getStringResources().getString(R.string.Total_Payment_Amount),
                totalAmount, AppData.symbollocale
            )
        )

        // canceled orders of the selected range, from current and archived orders
        val begin = beginCalendar!!.time
        val end = endCalendar!!.time
        val writableDatabase: SQLiteDatabase = AppData.dbHelper.writableDatabase
        var canceledInfo: ReportItem.SimpleReportItem? = null
        try {
            // Sums TOTAL_AMOUNT and counts rows with ORDER_STATE 1 in ORDERS and in
            // ARCHIVE_ORDERS, and the outer select adds the two parts. COMPLETED must be at or
            // after begin and before end, so an order completed exactly at end is outside.
            // Parameters bind in the order begin, end, begin, end.
            writableDatabase.rawQuery(
                "SELECT  SUM(TOTALX)  AS TOTAL , SUM(CANCELED_COUNT) AS CANCELED_COUNT  FROM  ( SELECT SUM(TOTAL_AMOUNT)  AS TOTALX  , ORDER_STATE , COUNT(*) AS CANCELED_COUNT  FROM ORDERS WHERE ORDER_STATE ==1 AND COMPLETED >= ?  AND  COMPLETED <?  UNION ALL SELECT SUM(TOTAL_AMOUNT)  AS TOTALX  , ORDER_STATE  , COUNT(*) AS CANCELED_COUNT FROM ARCHIVE_ORDERS  WHERE ORDER_STATE ==1 AND COMPLETED >= ?  AND  COMPLETED <? )",
                arrayOf(Util.toString(begin), Util.toString(end), Util.toString(begin), Util.toString(end))
            ).use { cursor: Cursor ->
                while (cursor.moveToNext()) {
                    // The summed amount is divided by 100.0 for the row: a SUM of 12345 shows as
                    // 123.45.
                    val total = cursor.getDouble(cursor.getColumnIndex("TOTAL"))
                    val canceledCount = cursor.getDouble(cursor.getColumnIndex("CANCELED_COUNT"))
                    // The outer aggregate has no GROUP BY, so the cursor yields one row; if
                    // several rows came back, the last would win.
                    canceledInfo = ReportItem.SimpleReportItem(
                        LoginActivity.getStringResources().getString(R.string.totalcanceledOrder),
                        total / 100.0, AppData.symbollocale,
                        canceledCount, LoginActivity.getStringResources().getString(R.string.Piece)
                    )
                }
            }
        } catch (e: Throwable) {
            // Logged and rethrown, so a database failure aborts displayReport for the date-based
            // report and ends in its alert.
            ReportCloudTableDaoImpl.logger.recordException("db error. getCamcaledOrderInfo: ", Util.getErrorMsg(e), e)
            throw e
        }
        val result = canceledInfo
        // A cursor with no row leaves canceledInfo null, and the zero row below is added instead,
        // so the list ends with a canceled row on both paths.
        if (result != null) {
            infos.add(result)
            return infos
        }
        infos.add(
            ReportItem.SimpleReportItem(
                LoginActivity.getStringResources().getString(R.string.totalcanceledOrder),
                zeroValue, AppData.symbollocale, zeroValue,
                LoginActivity.getStringResources().getString(R.string.Piece)
            )
        )
        return infos
    }

    /**
     * Splits dateStart to dateEnd into ten equal intervals, queries each with getSalesByDate, and
     * draws an amount bar and a count bar per interval on barChart2. It resets the sale lists and
     * totals first, so repeated calls do not accumulate. Example: 08:00 to 18:00 gives a one-hour
     * diff, labels (08:00) to (18:00), and queries 08:00–09:00 through 17:00–18:00.
     */
    fun dateBaseBarDetail() {
        barChart2!!.invalidate()
        SaleDates.clear()
        SaleNumbers.clear()
        SaleAmounts.clear()
        totalamount = 0.0
        saleCount = 0
        val dateInterval = ArrayList<String>()
        val barPaymentNumBarEntry = ArrayList<BarEntry?>()
        val barPaymentAmountBarEntry = ArrayList<BarEntry?>()

        val value = dateEnd!!.time - dateStart!!.time

        // toDays truncates, so any range under 24 hours gives 0 and drawDay false, even across
        // midnight.
        val days = TimeUnit.MILLISECONDS.toDays(value)

        val cal1 = Calendar.getInstance()
        cal1.time = dateStart!!
        val cal2 = Calendar.getInstance()
        cal2.time = dateEnd!!
        // These are differences of calendar fields, not of elapsed time. 31 Jan 23:00 to 1 Feb
        // 01:00 gives monthDifference 1 with days 0, so the labels take setDateLabels' year form.
        // December to January gives -11 with yearDifference 1.
        val yearDifference = cal2[Calendar.YEAR] - cal1[Calendar.YEAR]
        val monthDifference = cal2[Calendar.MONTH] - cal1[Calendar.MONTH]

        val drawDay = days >= 1
        val drawMonth = monthDifference >= 1
        val drawYear = yearDifference >= 1

        // the range is split into ten equal steps
        val diff = (value.toDouble() / 10).toLong()

        // diff is truncated to whole milliseconds, so the ten intervals span 10 * diff, which
        // equals the range only when its length is a multiple of ten milliseconds.
        val iterator1 = Calendar.getInstance()
        iterator1.time = dateStart!!
        // dateInterval gets eleven x-axis labels, the start plus each interval end. SaleDates gets
        // only the ten ends, one per list row.
        dateInterval.add(setDateLabels(iterator1, drawDay, drawMonth, drawYear))

        val iterator2 = Calendar.getInstance()
        iterator2.time = dateStart!!
        iterator2.timeInMillis += diff
        dateInterval.add(setDateLabels(iterator2, drawDay, drawMonth, drawYear))

        // Each boundary is the previous one plus diff. barDate1 to barDate10 are the interval ends
        // passed to getSalesByDate below.
        SaleDates.add(setDateLabels(iterator2, drawDay, drawMonth, drawYear))
        val barDate1 = iterator2.time


        val iterator3 = Calendar.getInstance()
        iterator3.time = barDate1
        iterator3.timeInMillis += diff
        dateInterval.add(setDateLabels(iterator3, drawDay, drawMonth, drawYear))

        SaleDates.add(setDateLabels(iterator3, drawDay, drawMonth, drawYear))
        val barDate2 = iterator3.time


        val iterator4 = Calendar.getInstance()
        iterator4.time = barDate2
        iterator4.timeInMillis += diff
        dateInterval.add(setDateLabels(iterator4, drawDay, drawMonth, drawYear))

        SaleDates.add(setDateLabels(iterator4, drawDay, drawMonth, drawYear))
        val barDate3 = iterator4.time


        val iterator5 = Calendar.getInstance()
        iterator5.time = barDate3
        iterator5.timeInMillis += diff
        dateInterval.add(setDateLabels(iterator5, drawDay, drawMonth, drawYear))

        SaleDates.add(setDateLabels(iterator5, drawDay, drawMonth, drawYear))
        val barDate4 = iterator5.time


        val iterator6 = Calendar.getInstance()
        iterator6.time = barDate4
        iterator6.timeInMillis += diff
        dateInterval.add(setDateLabels(iterator6, drawDay, drawMonth, drawYear))

        SaleDates.add(setDateLabels(iterator6, drawDay, drawMonth, drawYear))
        val barDate5 = iterator6.time


        val iterator7 = Calendar.getInstance()
        iterator7.time = barDate5
        iterator7.timeInMillis += diff
        dateInterval.add(setDateLabels(iterator7, drawDay, drawMonth, drawYear))

        SaleDates.add(setDateLabels(iterator7, drawDay, drawMonth, drawYear))
        val barDate6 = iterator7.time


        val iterator8 = Calendar.getInstance()
        iterator8.time = barDate6
        iterator8.timeInMillis += diff
        dateInterval.add(setDateLabels(iterator8, drawDay, drawMonth, drawYear))

        SaleDates.add(setDateLabels(iterator8, drawDay, drawMonth, drawYear))
        val barDate7 = iterator8.time


        val iterator9 = Calendar.getInstance()
        iterator9.time = barDate7
        iterator9.timeInMillis += diff
        dateInterval.add(setDateLabels(iterator9, drawDay, drawMonth, drawYear))

        SaleDates.add(setDateLabels(iterator9, drawDay, drawMonth, drawYear))
        val barDate8 = iterator9.time


        val iterator10 = Calendar.getInstance()
        iterator10.time = barDate8
        iterator10.timeInMillis += diff
        dateInterval.add(setDateLabels(iterator10, drawDay, drawMonth, drawYear))

        SaleDates.add(setDateLabels(iterator10, drawDay, drawMonth, drawYear))
        val barDate9 = iterator10.time


        val iterator11 = Calendar.getInstance()
        iterator11.time = barDate9
        iterator11.timeInMillis += diff
        dateInterval.add(setDateLabels(iterator11, drawDay, drawMonth, drawYear))

        SaleDates.add(setDateLabels(iterator11, drawDay, drawMonth, drawYear))
        val barDate10 = iterator11.time


        run {
            // Interval k runs from the previous boundary to barDate k, with dateStart as the first
            // lower bound. value1 goes to the amount bar, and value2, truncated to Int, goes to
            // the count bar.
            val saleinfoResult = ReportCloudTableDaoImpl.getSalesByDate(dateStart, barDate1)
            val payamount = saleinfoResult.value1.toFloat()
            val paynumber = saleinfoResult.value2.toInt()

            // Interval k's pair sits at k - 0.125 and k + 0.125, centred on x = k, which the axis
            // labels with dateInterval[k], the interval's end. The third BarEntry argument is the
            // entry's data object, here 0.
            barPaymentAmountBarEntry.add(BarEntry(0.875f, payamount, 0))
            barPaymentNumBarEntry.add(BarEntry(1.125f, paynumber.toFloat(), 0))
            SaleNumbers.add(paynumber)
            SaleAmounts.add(payamount)
            totalamount += payamount.toDouble()
            saleCount += paynumber
        }

        run {
            val saleinfoResult = ReportCloudTableDaoImpl.getSalesByDate(barDate1, barDate2)

            val payamount = saleinfoResult.value1.toFloat()
            val paynumber = saleinfoResult.value2.toInt()

            barPaymentAmountBarEntry.add(BarEntry(1.875f, payamount, 0))
            barPaymentNumBarEntry.add(BarEntry(2.125f, paynumber.toFloat(), 0))
            SaleNumbers.add(paynumber)
            SaleAmounts.add(payamount)
            totalamount += payamount.toDouble()
            saleCount += paynumber
        }

        run {
            val saleinfoResult = ReportCloudTableDaoImpl.getSalesByDate(barDate2, barDate3)

            val payamount = saleinfoResult.value1.toFloat()
            val paynumber = saleinfoResult.value2.toInt()

            barPaymentAmountBarEntry.add(BarEntry(2.875f, payamount, 0))
            barPaymentNumBarEntry.add(BarEntry(3.125f, paynumber.toFloat(), 0))
            SaleNumbers.add(paynumber)
            SaleAmounts.add(payamount)
            totalamount += payamount.toDouble()
            saleCount += paynumber
        }

        run {
            val saleinfoResult = ReportCloudTableDaoImpl.getSalesByDate(barDate3, barDate4)

            val payamount = saleinfoResult.value1.toFloat()
            val paynumber = saleinfoResult.value2.toInt()

            barPaymentAmountBarEntry.add(BarEntry(3.875f, payamount, 0))
            barPaymentNumBarEntry.add(BarEntry(4.125f, paynumber.toFloat(), 0))
            SaleNumbers.add(paynumber)
            SaleAmounts.add(payamount)
            totalamount += payamount.toDouble()
            saleCount += paynumber
        }

        run {
            val saleinfoResult = ReportCloudTableDaoImpl.getSalesByDate(barDate4, barDate5)

            val payamount = saleinfoResult.value1.toFloat()
            val paynumber = saleinfoResult.value2.toInt()

            barPaymentAmountBarEntry.add(BarEntry(4.875f, payamount, 0))
            barPaymentNumBarEntry.add(BarEntry(5.125f, paynumber.toFloat(), 0))
            SaleNumbers.add(paynumber)
            SaleAmounts.add(payamount)
            totalamount += payamount.toDouble()
            saleCount += paynumber
        }

        run {
            val saleinfoResult = ReportCloudTableDaoImpl.getSalesByDate(barDate5, barDate6)

            val payamount = saleinfoResult.value1.toFloat()
            val paynumber = saleinfoResult.value2.toInt()

            barPaymentAmountBarEntry.add(BarEntry(5.875f, payamount, 0))
            barPaymentNumBarEntry.add(BarEntry(6.125f, paynumber.toFloat(), 0))
            SaleNumbers.add(paynumber)
            SaleAmounts.add(payamount)
            totalamount += payamount.toDouble()
            saleCount += paynumber
        }

        run {
            val saleinfoResult = ReportCloudTableDaoImpl.getSalesByDate(barDate6, barDate7)

            val payamount = saleinfoResult.value1.toFloat()
            val paynumber = saleinfoResult.value2.toInt()

            barPaymentAmountBarEntry.add(BarEntry(6.875f, payamount, 0))
            barPaymentNumBarEntry.add(BarEntry(7.125f, paynumber.toFloat(), 0))
            SaleNumbers.add(paynumber)
            SaleAmounts.add(payamount)
            totalamount += payamount.toDouble()
            saleCount += paynumber
        }

        run {
            val saleinfoResult = ReportCloudTableDaoImpl.getSalesByDate(barDate7, barDate8)

            val payamount = saleinfoResult.value1.toFloat()
            val paynumber = saleinfoResult.value2.toInt()

            barPaymentAmountBarEntry.add(BarEntry(7.875f, payamount, 0))
            barPaymentNumBarEntry.add(BarEntry(8.125f, paynumber.toFloat(), 0))
            SaleNumbers.add(paynumber)
            SaleAmounts.add(payamount)
            totalamount += payamount.toDouble()
            saleCount += paynumber
        }

        run {
            val saleinfoResult = ReportCloudTableDaoImpl.getSalesByDate(barDate8, barDate9)

            val payamount = saleinfoResult.value1.toFloat()
            val paynumber = saleinfoResult.value2.toInt()

            barPaymentAmountBarEntry.add(BarEntry(8.875f, payamount, 0))
            barPaymentNumBarEntry.add(BarEntry(9.125f, paynumber.toFloat(), 0))
            SaleNumbers.add(paynumber)
            SaleAmounts.add(payamount)
            totalamount += payamount.toDouble()
            saleCount += paynumber
        }

        run {
            val saleinfoResult = ReportCloudTableDaoImpl.getSalesByDate(barDate9, barDate10)

            val payamount = saleinfoResult.value1.toFloat()
            val paynumber = saleinfoResult.value2.toInt()

            barPaymentAmountBarEntry.add(BarEntry(9.875f, payamount, 0))
            barPaymentNumBarEntry.add(BarEntry(10.125f, paynumber.toFloat(), 0))
            SaleNumbers.add(paynumber)
            SaleAmounts.add(payamount)
            totalamount += payamount.toDouble()
            saleCount += paynumber
        }

        val barPaymentAmount = BarDataSet(
            barPaymentAmountBarEntry,
            LoginActivity.getStringResources().getString(R.string.Payment_Amount)
        )
        barPaymentAmount.color = LoginActivity.getStringResources().getColor(R.color.login_text_color)
        barPaymentAmount.valueTextSize = 10f
        val barpaymentNum = BarDataSet(
            barPaymentNumBarEntry,
            LoginActivity.getStringResources().getString(R.string.Payment_Number)
        )
        barpaymentNum.setColor(LoginActivity.getStringResources().getColor(R.color.White))
        barpaymentNum.valueTextSize = 10f

        val data = BarData(
            barPaymentAmount,
            barpaymentNum
        )

        data.barWidth = 0.250f
        data.setValueFormatter(ReportValueFormatter())

        val xAxisValues = dateInterval

        val legend: Legend = barChart2!!.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.textSize = 12f
        val yLeft: YAxis = barChart2!!.axisLeft
        val yRight: YAxis = barChart2!!.axisRight

        // The detail bar chart is one view, so this y-axis formatter stays on it for any report
        // drawn afterwards; no other method here resets it.
        yLeft.valueFormatter = ReportValueFormatter()
        yRight.valueFormatter = ReportValueFormatter()

        yLeft.axisLineColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
        yRight.axisLineColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
        yLeft.textColor = Color.WHITE
        yRight.textColor = Color.WHITE

        val xAxis = barChart2!!.xAxis
        xAxis.axisLineColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
        xAxis.textColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisValues)
        xAxis.setDrawLabels(true)
        xAxis.setGranularity(1f)
        // labelCount 11 asks for one label per dateInterval entry, from the start to the tenth
        // interval end.
        xAxis.labelCount = 11
        xAxis.textSize = 7f
        xAxis.labelRotationAngle = -45f

        barChart2!!.description.text = ""
        barChart2!!.data = data
        barChart2!!.setFitBars(true)
        // About five x units are visible at a time, so the ten pairs need dragging to see them
        // all.
        barChart2!!.setVisibleXRangeMaximum(5f)
        barChart2!!.setPinchZoom(false)
        barChart2!!.setScaleEnabled(false)

        // After the ten queries SaleNumbers holds ten entries, so the chart is shown even when
        // every interval sold nothing.
        if (SaleNumbers.size == 0) {
            barChart2!!.visibility = View.GONE
            llNodatabarchart.visibility = View.VISIBLE
        } else {
            barChart2!!.visibility = View.VISIBLE
            llNodatabarchart.visibility = View.GONE
        }
    }

    /**
     * Draws each critical-stock product's value1 and value2 as a bar pair on barChart2, sorted
     * descending by value1, with product names as the x labels.
     */
    fun stockBasedBarDetail() {
        barChart2!!.invalidate()
        val barQuantity = ArrayList<BarEntry?>()
        val barCritical = ArrayList<BarEntry?>()

        val productNames = ArrayList<String?>()
        val infos = ReportCloudTableDaoImpl.getCriticaReport()
        // The parameters are named in reverse, so Float.compare(info1, info2) yields descending
        // value1. There is no reverse afterwards, unlike the profit and sales sorts. Example: 4,
        // 10, 7 becomes 10, 7, 4.
        Collections.sort(
            infos,
            Comparator { info2: ReportItem.SimpleReportItem?, info1: ReportItem.SimpleReportItem? ->
                Integer.valueOf(
                    java.lang.Float.compare(info1!!.value1.toFloat(), info2!!.value1.toFloat())
                )
            }
        )

        // Same pair layout as the product reports: product k has bars at k - 0.125 and k + 0.125.
        var i = -0.125f
        for (info in infos) {
            var total = 0.0
            total += info.value1
            val productQuantity = total.toFloat()

            total = 0.0
            total += info.value2
            val criticalValue = total.toFloat()
            productNames.add(info.getName())
            barQuantity.add(BarEntry(i, productQuantity, 0))
            i = i + 0.250f
            barCritical.add(BarEntry(i, criticalValue, 0))
            i = i + 0.750f
        }

        val barPaymentQuantity = BarDataSet(
            barQuantity,
            LoginActivity.getStringResources().getString(R.string.StockManagement_Quantity)
        )
        barPaymentQuantity.setColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        barPaymentQuantity.valueTextSize = 8f
        val barpaymentCritical = BarDataSet(
            barCritical,
            LoginActivity.getStringResources().getString(R.string.StockManagement_Critical)
        )
        barpaymentCritical.setColor(LoginActivity.getStringResources().getColor(R.color.White))
        barpaymentCritical.valueTextSize = 8f

        val data = BarData(
            barPaymentQuantity,
            barpaymentCritical
        )
        data.setValueFormatter(ReportValueFormatter())

        data.barWidth = 0.250f

        val xAxisValues = productNames
        val legend: Legend = barChart2!!.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.textSize = 12f

        val yLeft: YAxis = barChart2!!.axisLeft
        val yRight: YAxis = barChart2!!.axisRight

        yLeft.axisLineColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
        yRight.axisLineColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
        yLeft.textColor = Color.WHITE
        yRight.textColor = Color.WHITE

        val xAxis = barChart2!!.xAxis
        xAxis.axisLineColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
        xAxis.textColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisValues)
        xAxis.setDrawLabels(true)
        xAxis.setGranularity(1f)
        xAxis.labelCount = 11
        xAxis.textSize = 7f
        xAxis.labelRotationAngle = -45f

        barChart2!!.description.text = ""
        barChart2!!.data = data
        barChart2!!.setFitBars(true)
        barChart2!!.setVisibleXRangeMaximum(5f)
        barChart2!!.setPinchZoom(false)
        barChart2!!.setScaleEnabled(false)
        if (infos.size == 0) {
            barChart2!!.visibility = View.GONE
            llNodatabarchart.visibility = View.VISIBLE
        } else {
            barChart2!!.visibility = View.VISIBLE
            llNodatabarchart.visibility = View.GONE
        }
    }

    /**
     * Builds the user pie from its own getPaymentReportByUsers query. value1 per user sizes the
     * slice, and the sum of value2 is shown in the centre. Example: value1 of 6 and 2 gives 75 %
     * and 25 % slices, and value2 of 300 and 100 puts the formatted 400 in the centre.
     */
    fun userBasedPieDetail() {
        pieChart.invalidate()
        Users.clear()
        UsersSales.clear()
        // A failure in this call is logged and does not stop the pie from being built.
        try {
            (userService as UserServiceImpl).getUserList()
        } catch (e: Throwable) {
            val errorMsg = Util.getErrorMsg(e)
            logger.recordException("userBasedPieDetail", errorMsg, e)
        }
        val yVals = ArrayList<PieEntry?>()
        val infos = ReportCloudTableDaoImpl.getPaymentReportByUsers(
            beginCalendar!!.time,
            endCalendar!!.time
        )
        // Drops the last row before charting. An empty result makes removeAt(-1) throw out of this
        // method into displayReport's catch.
        infos.removeAt(infos.size - 1)
        var totalSales = 0f
        for (info in infos) {
            var total = 0.0
            total += info.value1
            val userOrders = total.toFloat()

            total = 0.0
            total += info.value2
            val userSales = total.toFloat()
            totalSales += userSales
            yVals.add(PieEntry(userOrders, info.getName()))
            // Users and UsersSales are refilled in slice order, so index k matches the pie's k-th
            // entry.
            Users.add(info.getName())
            UsersSales.add(userSales)
        }

        val dataSetsPieChartLegend = pieChart.legend
        dataSetsPieChartLegend.textSize = 12f
        dataSetsPieChartLegend.textColor = Color.WHITE
        dataSetsPieChartLegend.isEnabled = false

        val dataSetPieUsers = PieDataSet(yVals, "")
        dataSetPieUsers.setColors(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        val pieDataUsers = PieData(dataSetPieUsers)
        // PercentFormatter(pieChart) replaces this formatter further down, so the later call
        // decides the output.
        pieDataUsers.setValueFormatter(PercentFormatter())
        dataSetPieUsers.valueTextColor = Color.WHITE
        dataSetPieUsers.valueLineColor = Color.WHITE
        dataSetPieUsers.valueTextSize = 12f
        dataSetPieUsers.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSetPieUsers.sliceSpace = 44f
        dataSetsPieChartLegend.textColor = Color.WHITE
        // The centre shows the TotalUPCASE string, a line break, and the value2 sum formatted with
        // the currency symbol.
        pieChart.setCenterText(
            LoginActivity.getStringResources().getString(R.string.TotalUPCASE) + "\n"
                    + Util.formatPriceWithCurrencySymbol(totalSales.toDouble())
        )
        pieChart.setCenterTextSize(11f)
        pieChart.setEntryLabelColor(Color.WHITE)
        pieChart.setData(pieDataUsers)
        pieChart.description.text = ""
        pieDataUsers.setValueFormatter(PercentFormatter(pieChart))
        pieChart.setUsePercentValues(true)

        if (infos.size == 0) {
            pieChart.visibility = View.GONE
            llNodatapiechart.visibility = View.VISIBLE
        } else {
            pieChart.visibility = View.VISIBLE
            llNodatapiechart.visibility = View.GONE
        }
    }

    /**
     * Pulls services from the application's Dagger component. onCreateView and onViewCreated both
     * call it, and the second call reassigns the same fields. A null component fails at !! with a
     * NullPointerException, and a component of another class fails the cast.
     */
    fun inject() {
        settingsService = (AppData.mainApplication.component as DaggerAppComponent?)!!.settingsService
        (AppData.mainApplication.component as DaggerAppComponent?)!!.orderService
        reportService = (AppData.mainApplication.component as DaggerAppComponent?)!!.providegetReportServiceProvider.get() as ReportService
        userService = (AppData.mainApplication.component as DaggerAppComponent?)!!.userService
        (AppData.mainApplication.component as DaggerAppComponent?)!!.mealService
        systemStatusService = (AppData.mainApplication.component as DaggerAppComponent?)!!.systemStatusService
        (AppData.mainApplication.component as DaggerAppComponent?)!!.propertyService
    }

    /**
     * Inflates the layout, binds every view field, and wires the cards, date pickers and buttons.
     * Everything after inject sits in one try: a failure is logged and shown, and the method
     * returns whatever rootView holds. That is null if inflation failed, with the later lateinit
     * views left unbound.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        log.info("ReportFragment-> onCreateView Started")
        // Kept in the field that displayReport uses for runOnUiThread.
        activity = getActivity()
        // inject must come first, because settingsService is used further down for the flavor
        // setting.
        inject()
        var rootView: View? = null
        try {
            rootView = inflater.inflate(R.layout.fragment_report_fragment, container, false)
            tvBeginDateTime = rootView.findViewById(R.id.tvBeginDateTime)
            tvEndDateTime = rootView.findViewById(R.id.tvEndDateTime)
            ibtnSelectBeginDateTime = rootView.findViewById(R.id.ibtnSelectBeginDateTime)
            llSelectStartDateTime = rootView.findViewById(R.id.llSelectStartDateTime)
            llSelectEndDateTime = rootView.findViewById(R.id.llSelectEndDateTime)
            val ibtnSelectEndDateTime = rootView.findViewById<ImageButton>(R.id.ibtnSelectEndDateTime)
            val ibtnReportExportExcel = rootView.findViewById<ImageButton>(R.id.ibtnExportExcel)
            spnreportfilters = rootView.findViewById(R.id.spnFilterReport)
            val ibtnShare = rootView.findViewById<ImageButton>(R.id.ibtnShare)
            llNodata1 = rootView.findViewById(R.id.llNodata1)
            llNodata2 = rootView.findViewById(R.id.llNodata2)
            llNodata3 = rootView.findViewById(R.id.llNodata3)
            llNodata4 = rootView.findViewById(R.id.llNodata4)
            llNodata5 = rootView.findViewById(R.id.llNodata5)
            llNodata6 = rootView.findViewById(R.id.llNodata6)
            llNodatapiechart = rootView.findViewById(R.id.llNodatapiechart)
            llNodatabarchart = rootView.findViewById(R.id.llNodatabarchart)
            // Fresh calendars set to now; the two pickers below receive these same instances.
            beginCalendar = Calendar.getInstance()
            endCalendar = Calendar.getInstance()

            pieChart = rootView.findViewById(R.id.piechart)
            barChart = rootView.findViewById(R.id.barchart)
            barChart2 = rootView.findViewById(R.id.barchart)
            barChart3 = rootView.findViewById(R.id.barchart)
            lstReport = rootView.findViewById(R.id.lstReport)
            layoutpie = rootView.findViewById(R.id.chartlayout)
            layoutlist = rootView.findViewById(R.id.listlayout)
            val layout = rootView.findViewById<LinearLayout>(R.id.alllayout)

            llCardScreen = rootView.findViewById(R.id.llCardScreen)
            llCardScreen2 = rootView.findViewById(R.id.llCardScreen2)
            llReportDetail = rootView.findViewById(R.id.llReportDetail)
            barMostSaled = rootView.findViewById(R.id.barMostSaled)
            barMostProfit = rootView.findViewById(R.id.barMostProfit)
            piePaymentTypes = rootView.findViewById(R.id.piePaymentType)
            pieUserSales = rootView.findViewById(R.id.pieUserSales)
            barCriticalStock = rootView.findViewById(R.id.barCriticalStock)
            barChartSales = rootView.findViewById(R.id.barDateSales)

            val btnHelpReportMain = rootView.findViewById<FloatingActionButton>(R.id.fbtnHelpReport)

            val cardPaymentType = rootView.findViewById<CardView>(R.id.card1)
            val cardMostSaledReport = rootView.findViewById<CardView>(R.id.card2)
            val cardMostProfitReport = rootView.findViewById<CardView>(R.id.card3)
            val cardPaymentTime = rootView.findViewById<CardView>(R.id.card4)
            val cardUserSales = rootView.findViewById<CardView>(R.id.card5)
            val cardStockMangement = rootView.findViewById<CardView>(R.id.card6)
            reportTitle = rootView.findViewById(R.id.reportTitle)
            val txt1 = rootView.findViewById<TextView>(R.id.txt1)
            val txt2 = rootView.findViewById<TextView>(R.id.txt2)
            val txt3 = rootView.findViewById<TextView>(R.id.txt3)
            val txt4 = rootView.findViewById<TextView>(R.id.txt4)
            val txt5 = rootView.findViewById<TextView>(R.id.txt5)
            val txt6 = rootView.findViewById<TextView>(R.id.txt6)
            btnBack = rootView.findViewById(R.id.imgbtnback)
            llPieChart = rootView.findViewById(R.id.llpiechart)
            llBarChart = rootView.findViewById(R.id.llbarchart)
            txtName = rootView.findViewById(R.id.txtName)
            txtvalue1 = rootView.findViewById(R.id.txtValue1)
            txtvalue2 = rootView.findViewById(R.id.txtValue2)
            txtvalue3 = rootView.findViewById(R.id.txtValue3)
            txtvalue4 = rootView.findViewById(R.id.txtValue4)
            llHeaders = rootView.findViewById(R.id.llHeaders)
            imgDetail = rootView.findViewById(R.id.imgDetail)

            fillFilters()

            // The tag names what the next click shows. With "List", a click shows the list, hides
            // the charts and flips the tag to "Pie"; the icon always points at the other view.
            imgDetail!!.tag = "List"
            val detailToggle = OnClickListener {
                if (imgDetail!!.tag == "List") {
                    layoutlist.visibility = View.VISIBLE
                    layoutpie.visibility = View.GONE
                    imgDetail!!.setImageResource(R.drawable.ic_chart)
                    imgDetail!!.setTag("Pie")
                } else {
                    layoutlist.visibility = View.GONE
                    layoutpie.visibility = View.VISIBLE
                    imgDetail!!.setImageResource(R.drawable.ic_list)
                    imgDetail!!.setTag("List")
                }
            }
            imgDetail!!.setOnClickListener(detailToggle)

            spnreportfilters!!.onItemSelectedListener = ItemSelectedListener(this, 0)

            // Compares the Play flavor's description with "buposPlay". On a match, the
            // SendReportEnable setting is written as "1" every time the view is created.
            if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay") {
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "SendReportEnable",
                    "1"
                )
            }
            createReportLayoutView()

            // Returns to the cards without touching the detail charts; the next card click
            // rebuilds them.
            btnBack.setOnClickListener(OnClickListener {
                llCardScreen.visibility = View.VISIBLE
                llReportDetail.visibility = View.GONE
            })

            ibtnShare.setOnClickListener(ReportFragmentOnClickListener(this, 10))

            resources.getStringArray(R.array.reportTypes)

            // Shared by all six cards: the view id picks the title, header texts and report type,
            // and displayReport then renders it. card1 maps to payment types, card2 to most sold,
            // card3 to most profit, card4 to date based, card5 to users and card6 to critical
            // stock.
            val clickListener =
                OnClickListener { v ->
                    if (v.id == R.id.card4) {
                        llCardScreen.visibility = View.GONE
                        llReportDetail.visibility = View.VISIBLE

                        // The date-based card shows both containers even on a phone; displayReport
                        // then hides the pie side.
                        llPieChart.visibility = View.VISIBLE
                        llBarChart.visibility = View.VISIBLE

                        reportTitle.text = resources.getString(R.string.reportPaymentTime)
                        txt1.text = LoginActivity.getStringResources().getString(R.string.Report_Range)
                        txt2.text = LoginActivity.getStringResources().getString(R.string.Payment_Number)
                        txt3.text = LoginActivity.getStringResources().getString(R.string.Payment_Amount)
                        txt4.setText("")
                        selectedReportType = Constants.ReportTypes.DATE_BASED.type
                        barChart2!!.invalidate()
                    } else if (v.id == R.id.card5) {
                        llCardScreen.visibility = View.GONE
                        llReportDetail.visibility = View.VISIBLE
                        createReportLayoutView()
                        reportTitle.text = resources.getString(R.string.report6)
                        txt1.text = LoginActivity.getStringResources().getString(R.string.User)
                        txt2.text = LoginActivity.getStringResources().getString(R.string.TotalOrder)
                        txt3.text =
                            (LoginActivity.getStringResources().getString(R.string.Payment_Amount)
                                    + " " + AppData.symbollocale)
                        txt4.setText("")
                        selectedReportType = Constants.ReportTypes.USER_BASED.type

                        NoBarChart()
                    } else if (v.id == R.id.card1) {
                        llCardScreen.visibility = View.GONE
                        llReportDetail.visibility = View.VISIBLE
                        reportTitle.text = resources.getString(R.string.report7)
                        txt1.text = LoginActivity.getStringResources().getString(R.string.Payment_Type_Name)
                        txt2.text = LoginActivity.getStringResources().getString(R.string.TotalOrder)
                        txt3.text = (LoginActivity.getStringResources().getString(R.string.Payment_Amount)
                                + " " + AppData.symbollocale)
                        txt4.setText("")
                        selectedReportType = Constants.ReportTypes.PAYMENT_TYPES.type
                        // Only when AppData.isAlaCarte() or isShowPrices() is true does this card
                        // open on the list view, with the charts hidden on a phone.
                        if (AppData.isAlaCarte() || AppData.isShowPrices()) {
                            if (!ScreenOrientationManager.isScreenSetForTablet) layoutpie.visibility = View.GONE
                            layoutlist.visibility = View.VISIBLE
                            imgDetail!!.visibility = View.VISIBLE
                            imgDetail!!.tag = "List"
                            // The toggle listener is removed while this card is open, and opening
                            // another card sets it again.
                            imgDetail!!.setOnClickListener(null)
                            imgDetail!!.setImageResource(R.drawable.ic_chart)
                        }
                        createReportLayoutView()
                    } else if (v.id == R.id.card2) {
                        llCardScreen.visibility = View.GONE
                        llReportDetail.visibility = View.VISIBLE

                        reportTitle.text = resources.getString(R.string.report8)
                        txt1.text = LoginActivity.getStringResources().getString(R.string.Product)
                        txt2.text = LoginActivity.getStringResources().getString(R.string.Repos_RevenuePercent)
                        txt3.text = LoginActivity.getStringResources().getString(R.string.Repos_Revenue)
                        txt4.setText("")

                        selectedReportType = Constants.ReportTypes.MOST_SALED.type
                    } else if (v.id == R.id.card3) {
                        llCardScreen.visibility = View.GONE
                        llReportDetail.visibility = View.VISIBLE
                        reportTitle.text = resources.getString(R.string.report9)
                        txt1.text = LoginActivity.getStringResources().getString(R.string.Product)
                        txt2.text = LoginActivity.getStringResources().getString(R.string.Repos_ProfitedPercent)
                        txt3.text = LoginActivity.getStringResources().getString(R.string.Repos_Profited)
                        txt4.setText("")
                        selectedReportType = Constants.ReportTypes.MOST_PROFIT.type
                    } else if (v.id == R.id.card6) {
                        llCardScreen.visibility = View.GONE
                        llReportDetail.visibility = View.VISIBLE
                        reportTitle.text = resources.getString(R.string.report3)
                        txt1.text = LoginActivity.getStringResources()
                            .getString(R.string.report16)
                        txt2.text = (LoginActivity.getStringResources()
                            .getString(R.string.StockManagement_Quantity))
                        txt3.text = LoginActivity.getStringResources()
                            .getString(R.string.StockManagement_Critical)
                        txt4.setText("")
                        selectedReportType = Constants.ReportTypes.CRITICAL_STOCK.type
                    }

                    if (v.id != R.id.card1) imgDetail!!.setOnClickListener(detailToggle)
                    // Runs on every card click, so reopening a card queries again with the current
                    // range.
                    displayReport(selectedReportType)
                }

            cardPaymentType.setOnClickListener(clickListener)
            cardMostSaledReport.setOnClickListener(clickListener)
            cardMostProfitReport.setOnClickListener(clickListener)
            cardPaymentTime.setOnClickListener(clickListener)
            cardUserSales.setOnClickListener(clickListener)
            cardStockMangement.setOnClickListener(clickListener)

            pieUserSales.setOnChartValueSelectedListener(ReportEndDateAndUserPieListener(this))

            val datePickerReportStartDateTime =
                CustomDateTimePicker(
                    getActivity(),
                    QuickOrderCartPresenter(this, 14, ibtnSelectEndDateTime, false),
                    beginCalendar, LoginActivity.getStringResources().getString(R.string.report43)
                )

            if (beginCalendar != null) {
                datePickerReportStartDateTime.calendar_date = beginCalendar
            }

            // The whole start row forwards its click to the image button, so both targets open the
            // same dialog.
            llSelectStartDateTime!!.setOnClickListener(OnClickListener { ibtnSelectBeginDateTime!!.performClick() })
            // Opening the begin dialog disables the end button, so only one picker can be opened
            // at a time. The end button is also handed to the begin picker's callback object
            // above.
            ibtnSelectBeginDateTime!!.setOnClickListener(OnClickListener {
                datePickerReportStartDateTime.showDialog(datePickerReportStartDateTime.calendar_date)
                ibtnSelectEndDateTime.isEnabled = false
            })
            val datePickerReportEndDateTime =
                CustomDateTimePicker(
                    getActivity(),
                    ReportEndDateAndUserPieListener(this),
                    endCalendar, LoginActivity.getStringResources().getString(R.string.report44)
                )

            if (endCalendar != null) {
                datePickerReportEndDateTime.calendar_date = endCalendar
            }

            llSelectEndDateTime!!.setOnClickListener(OnClickListener { ibtnSelectEndDateTime.performClick() })
            // Mirror of the begin handler: opening the end dialog disables the begin button.
            ibtnSelectEndDateTime.setOnClickListener(OnClickListener {
                datePickerReportEndDateTime.showDialog(datePickerReportEndDateTime.calendar_date)
                ibtnSelectBeginDateTime!!.isEnabled = false
            })

            ibtnReportExportExcel.setOnClickListener(ReportFragmentOnClickListener(this, 7))

            btnHelpReportMain.setOnTouchListener(ReportHelpButtonDragListener(this, 0))

            btnHelpReportMain.setOnClickListener(ReportFragmentOnClickListener(this, 8))
        } catch (e: Throwable) {
            log.error("onCreateView error. " + Util.getErrorAndShowMsg(e, getActivity()))
        }

        return rootView
    }

    /**
     * Always returns false; leaving the detail screen is handled by the key listener in
     * onViewCreated.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A second inject after onCreateView's; it reassigns the same service fields.
        inject()

        // The root view must be focusable and focused to receive key events, or the back-key
        // listener below never runs.
        requireView().isFocusableInTouchMode = true
        this.requireView().requestFocus()

        requireView().setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!llCardScreen.isShown()) {
                        llCardScreen.visibility = View.VISIBLE

                        llReportDetail.visibility = View.GONE
                        return@setOnKeyListener true
                    }
                }
            }
            return@setOnKeyListener false
        }
    }

    var dX = 0f
    var dY = 0f

    /**
     * Shared by every instance of the fragment: the loggers, the detail list view and the
     * spinner's filter texts.
     */
    companion object {
        val log: Logger = LoggerFactory.getLogger(
            ReportFragment::class.java
        )
        val logger = LoggerUtil(ReportFragment::class.java)
        /**
         * Each onCreateView overwrites this, so it holds the most recently created detail list for
         * all instances; displayReport sets its adapter.
         */
        var lstReport: ListView? = null
        val reportFilters = ArrayList<String?>()

        /**
         * Formats one chart label from a calendar. It gives the time only when no flag is set,
         * day/month plus time when drawDay is set without drawYear, and day/month/year plus time
         * otherwise. Example: 9:07 on 5 March gives "(09:07)" with no flags and "(05/03/ 09:07)"
         * with drawDay only.
         */
        @JvmStatic
        fun setDateLabels(
            calendar: Calendar,
            drawDay: Boolean,
            drawMonth: Boolean,
            drawYear: Boolean
        ): String {
            var dateLabel: String
            run {
                dateLabel = ""
                // Every flag combination produces text. The last branch covers all combinations
                // that the first three do not.
                if (!drawDay && !drawMonth && !drawYear) {
                    dateLabel = "(" + String.format(
                        "%02d",
                        calendar[Calendar.HOUR_OF_DAY]
                    ) + ":" + String.format("%02d", calendar[Calendar.MINUTE]) + ")"
                } else if (drawDay
                    && !drawMonth
                    && !drawYear
                ) {
                    dateLabel = ("("
                            + String.format("%02d", calendar[Calendar.DAY_OF_MONTH]) + "/"
                            + String.format("%02d", calendar[Calendar.MONTH] + 1) + "/ "
                            + String.format("%02d", calendar[Calendar.HOUR_OF_DAY]) + ":"
                            + String.format("%02d", calendar[Calendar.MINUTE]) + ")")
                } else if (drawDay && drawMonth
                    && !drawYear
                ) {
                    // This branch builds the same text as the one above, so drawMonth makes no
                    // difference to the label when drawDay is set and drawYear is not.
                    dateLabel = ("("
                            + String.format("%02d", calendar[Calendar.DAY_OF_MONTH]) + "/"
                            + String.format("%02d", calendar[Calendar.MONTH] + 1) + "/ "
                            + String.format("%02d", calendar[Calendar.HOUR_OF_DAY]) + ":"
                            + String.format("%02d", calendar[Calendar.MINUTE]) + ")")
                } else {
                    // Every remaining combination adds the year, for example
                    // "(05/03/<year>/ 09:07)".
                    dateLabel = ("("
                            + String.format("%02d", calendar[Calendar.DAY_OF_MONTH]) + "/"
                            + String.format("%02d", calendar[Calendar.MONTH] + 1) + "/"
                            + calendar[Calendar.YEAR] + "/ "
                            + String.format("%02d", calendar[Calendar.HOUR_OF_DAY]) + ":"
                            + String.format("%02d", calendar[Calendar.MINUTE]) + ")")
                }
            }
            return dateLabel
        }
    }
}

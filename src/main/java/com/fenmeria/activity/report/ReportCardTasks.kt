/*
 * Builds four report cards' charts from ReportCloudTableDaoImpl rows. Each task reads its rows,
 * using the owner's beginCalendar and endCalendar except the critical stock task, which takes no
 * range. It drops trailing summary rows, turns the rest into pie slices or paired bar entries and
 * writes them into the owner's chart view. Both bar tasks go through showBars and styleBarChart,
 * so their cards share one layout. Only after the chart and the no-data view are swapped does a
 * task message its card handler, with what 0.
 */
package com.fenmeria.activity.report

import android.graphics.Color
import android.view.View
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.dao.ReportCloudTableDaoImpl
import com.fenmeria.model.Constants
import com.fenmeria.model.ReportItem
import com.fenmeria.util.ReportValueFormatter
import com.fenmeria.util.Util
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.PercentFormatter
import java.util.Collections

/*
 * The tasks of the report overview's cards 1, 3, 4 and 6 (card 2 is SalesChartTask, card 5
 * ProfitChartTask). LongOperation runs them on the main thread once the range is set; each reads
 * its report for beginCalendar..endCalendar, draws its card's chart (or shows the card's no-data
 * view) and signals its handler. The lists end with their summary rows, which stay out of the
 * charts, as in displayReport.
 */

/** card3Thread: the most sold products, unit price and quantity bars, in barMostSaled. */
class MostSoldChartTask(private val owner: ReportFragment) : Runnable {
    override fun run() {
        owner.barMostSaled.invalidate()
        val itemList = ReportCloudTableDaoImpl.getReposMostSaled(owner.beginCalendar.time, owner.endCalendar.time)
        // Drops the last row, the summary row, before the sort so it cannot be ranked among the
        // bars.
        itemList.removeAt(itemList.size - 1)
        // most sold (the quantity) first
        Collections.sort(itemList) { o1: ReportItem.SimpleReportItem, o2: ReportItem.SimpleReportItem ->
            java.lang.Double.compare(o2.value3, o1.value3)
        }
        val prices = ArrayList<BarEntry?>()
        val quantities = ArrayList<BarEntry?>()
        val itemNames = ArrayList<String?>()
        // Each item gets a group centred on its index i: the price bar at i - 0.125 and the
        // quantity bar at i + 0.125. For example, the second item's bars sit at 0.875 and 1.125.
        var x = -0.125f
        for (item in itemList) {
            prices.add(BarEntry(x, item.value1.toFloat()))
            x += 0.250f
            itemNames.add(item.getName())
            quantities.add(BarEntry(x, item.value3.toFloat()))
            x += 0.750f
            // Stops after ten groups, so only the ten best sellers are drawn, while the no-data
            // check below still counts the whole list.
            if (itemNames.size == 10) break
        }
        // With no rows the chart keeps its previous data; only the visibility swap below hides it.
        if (itemList.size != 0) {
            val set1 = BarDataSet(prices, LoginActivity.getStringResources().getString(R.string.SingleProductCost))
            val set2 = BarDataSet(quantities, LoginActivity.getStringResources().getString(R.string.SoldProductNumber))
            set1.setColor(LoginActivity.getStringResources().getColor(R.color.White))
            set1.setValueTextColor(Color.WHITE)
            set2.setColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            set2.setValueTextColor(Color.WHITE)
            showBars(owner.barMostSaled, set1, set2, itemNames, 12f)
        }
        if (itemList.size == 0) {
            owner.barMostSaled.visibility = View.GONE
            owner.llNodata3.visibility = View.VISIBLE
        } else {
            owner.barMostSaled.visibility = View.VISIBLE
            owner.llNodata3.visibility = View.GONE
        }
        // Signalled last, once the data and the visibility are both set.
        owner.handlerCard3.sendEmptyMessage(0)
    }
}

/** card4Thread: the sales by user, one slice per user's orders, the total paid in the centre. */
class UserSalesChartTask(private val owner: ReportFragment) : Runnable {
    override fun run() {
        owner.pieUserSales.invalidate()
        val infos = ReportCloudTableDaoImpl.getPaymentReportByUsers(owner.beginCalendar.time, owner.endCalendar.time)
        // Drops the trailing summary row so it gets no slice.
        infos.removeAt(infos.size - 1)
        val slices = ArrayList<PieEntry?>()
        var totalSales = 0.0
        // Slice sizes come from value1 while the centre total adds value2, so the two columns need
        // not agree. For example, rows with value1 30 and 70 give slices of 30% and 70%, whatever
        // their value2.
        for (info in infos) {
            slices.add(PieEntry(info.value1.toFloat(), info.getName()))
            totalSales += info.value2
        }
        val dataSet = PieDataSet(slices, "")
        dataSet.colors = Constants.Report_Chart_Colors_Blues
        dataSet.valueTextColor = Color.WHITE
        dataSet.valueLineColor = Color.WHITE
        dataSet.valueTextSize = 10f
        dataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        val data = PieData(dataSet)
        owner.pieUserSales.legend.isEnabled = false
        owner.pieUserSales.setCenterText(
            LoginActivity.getStringResources().getString(R.string.TotalUPCASE) + "\n"
                    + Util.formatPriceWithCurrencySymbol(totalSales)
        )
        owner.pieUserSales.setCenterTextSize(10f)
        owner.pieUserSales.setEntryLabelColor(Color.WHITE)
        owner.pieUserSales.setData(data)
        owner.pieUserSales.description.text = ""
        // With setUsePercentValues each slice shows its share of the sum of value1, and the
        // PercentFormatter adds the percent sign.
        data.setValueFormatter(PercentFormatter(owner.pieUserSales))
        owner.pieUserSales.setUsePercentValues(true)
        // The pie gets its data even when infos is empty; only this swap hides it.
        if (infos.size == 0) {
            owner.pieUserSales.visibility = View.GONE
            owner.llNodata4.visibility = View.VISIBLE
        } else {
            owner.pieUserSales.visibility = View.VISIBLE
            owner.llNodata4.visibility = View.GONE
        }
        owner.handlerCard4.sendEmptyMessage(0)
    }
}

/** card6Thread: the products at or below their critical stock, stock and critical level bars. */
class CriticalStockChartTask(private val owner: ReportFragment) : Runnable {
    override fun run() {
        owner.barCriticalStock.invalidate()
        // This report takes no date range, so the card stays the same whatever dates are picked.
        val infos = ReportCloudTableDaoImpl.getCriticaReport()
        val quantities = ArrayList<BarEntry?>()
        val criticals = ArrayList<BarEntry?>()
        val productNames = ArrayList<String?>()
        // Uses the same group layout as the most sold card, with stock at i - 0.125 and the
        // critical level at i + 0.125. Here every product is drawn, with no ten-group cap.
        var x = -0.125f
        for (info in infos) {
            productNames.add(info.getName())
            quantities.add(BarEntry(x, info.value1.toFloat()))
            x += 0.250f
            criticals.add(BarEntry(x, info.value2.toFloat()))
            x += 0.750f
        }
        if (infos.size != 0) {
            val set1 = BarDataSet(quantities, LoginActivity.getStringResources().getString(R.string.StockManagement_Quantity))
            val set2 = BarDataSet(criticals, LoginActivity.getStringResources().getString(R.string.StockManagement_Critical))
            set1.setColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            set1.setValueTextColor(Color.WHITE)
            set2.setColor(LoginActivity.getStringResources().getColor(R.color.White))
            set2.setValueTextColor(Color.WHITE)
            // Uses smaller value text (8) than the most sold card's 12.
            showBars(owner.barCriticalStock, set1, set2, productNames, 8f)
        }
        if (infos.size == 0) {
            owner.barCriticalStock.visibility = View.GONE
            owner.llNodata6.visibility = View.VISIBLE
        } else {
            owner.barCriticalStock.visibility = View.VISIBLE
            owner.llNodata6.visibility = View.GONE
        }
        owner.handlerCard6.sendEmptyMessage(0)
    }
}

/** card1Thread: the payments by payment type, one slice per type's amount. */
class PaymentTypesChartTask(private val owner: ReportFragment) : Runnable {
    override fun run() {
        owner.piePaymentTypes.invalidate()
        val infos = ReportCloudTableDaoImpl.getPaymentReportByPaymentType(owner.beginCalendar.time, owner.endCalendar.time)
        // the five summary rows stay out of the chart
        for (k in 0 until 5) infos.removeAt(infos.size - 1)
        val slices = ArrayList<PieEntry?>()
        for (info in infos) {
            // Types with a zero or negative amount get no slice, so no empty labels crowd the pie.
            if (info.value1 > 0) slices.add(PieEntry(info.value1.toFloat(), info.getName()))
        }
        val dataSet = PieDataSet(slices, "")
        dataSet.colors = Constants.Report_Chart_Colors_Blues
        dataSet.valueTextColor = Color.WHITE
        dataSet.valueTextSize = 10f
        dataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSet.sliceSpace = 4f
        val data = PieData(dataSet)
        owner.piePaymentTypes.legend.isEnabled = false
        owner.piePaymentTypes.setCenterText(LoginActivity.getStringResources().getString(R.string.PaymentPercent))
        owner.piePaymentTypes.setCenterTextSize(10f)
        owner.piePaymentTypes.setEntryLabelColor(Color.WHITE)
        owner.piePaymentTypes.setData(data)
        owner.piePaymentTypes.description.text = ""
        data.setValueFormatter(PercentFormatter(owner.piePaymentTypes))
        owner.piePaymentTypes.setUsePercentValues(true)
        // The check counts slices, not rows, so a range where every type's amount is zero shows
        // the no-data view.
        if (slices.size == 0) {
            owner.piePaymentTypes.visibility = View.GONE
            owner.llNodata1.visibility = View.VISIBLE
        } else {
            owner.piePaymentTypes.visibility = View.VISIBLE
            owner.llNodata1.visibility = View.GONE
        }
        owner.handlerCard1.sendEmptyMessage(0)
    }
}

/** The legend and x axis of a card's paired-bar chart, as the detail charts set them. */
/** Two bar sets side by side (bars 0.25 wide, values in the given size), labelled and fitted, five groups in view. */
private fun showBars(chart: BarChart, set1: BarDataSet, set2: BarDataSet, labels: List<String?>, valueTextSize: Float) {
    set1.valueTextSize = valueTextSize
    set2.valueTextSize = valueTextSize
    val data = BarData(set1, set2)
    // A width of 0.25 equals the step between a group's two bars, so they sit side by side without
    // overlap.
    data.barWidth = 0.250f
    // Both bar sets' values are shown through ReportValueFormatter rather than the chart's default
    // number format.
    data.setValueFormatter(ReportValueFormatter())
    // Legend and x-axis labels are styled before the data is set, so the first draw already uses
    // them.
    styleBarChart(chart.legend, chart.xAxis, labels)
    chart.axisLeft.textColor = Color.WHITE
    chart.axisRight.textColor = Color.WHITE
    chart.description.text = ""
    chart.data = data
    // Fits the x axis to the bars, so the first bar, whose left edge is at -0.25, is not clipped.
    chart.setFitBars(true)
    // Shows at most five x units, about five groups, at once. The rest are reached by dragging,
    // since zoom and scaling are turned off below.
    chart.setVisibleXRangeMaximum(5f)
    chart.setPinchZoom(false)
    chart.setScaleEnabled(false)
    // Redraws the chart with the new data and settings.
    chart.invalidate()
}

private fun styleBarChart(legend: Legend, xAxis: XAxis, labels: List<String?>) {
    // The legend and the axis line and text below all take the login text colour, unlike the white
    // value and side-axis text.
    legend.textColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
    legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
    legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
    legend.orientation = Legend.LegendOrientation.HORIZONTAL
    legend.textSize = 12f
    xAxis.axisLineColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
    xAxis.textColor = LoginActivity.getStringResources().getColor(R.color.login_text_color)
    xAxis.position = XAxis.XAxisPosition.BOTTOM
    xAxis.setDrawGridLines(false)
    // Maps each whole x value i to labels[i], the name under group i.
    xAxis.valueFormatter = IndexAxisValueFormatter(labels)
    xAxis.setDrawLabels(true)
    // Granularity 1 keeps labels on whole x values, the group centres, where labels[i] has a
    // match.
    xAxis.setGranularity(1f)
    // Asks for one label per group, so every name can be shown, not only some of them.
    xAxis.labelCount = labels.size
    xAxis.textSize = 8f
    // Tilts the labels by 45 degrees so that neighbouring names overlap less.
    xAxis.labelRotationAngle = -45f
}

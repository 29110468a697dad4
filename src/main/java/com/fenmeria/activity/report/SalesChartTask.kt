/*
 * Splits the fragment's dateStart to dateEnd range into ten equal time slices and asks the DAO for
 * the sales of each slice. It draws them on barChartSales as a grouped bar chart, with the amount
 * (value1) beside the count (value2). One Calendar is advanced step by step to make the slice
 * boundaries; each boundary ends one slice and starts the next, and its label goes into both the
 * axis labels and the fragment's SaleDates list. SaleDates, SaleAmounts and SaleNumbers are
 * cleared first and then filled in slice order, so index k in each refers to slice k. After the
 * data is styled and set, the task shows either the chart or llNodata2 and sends REPORTCARD2 to
 * handlerCard2.
 */
package com.fenmeria.activity.report

import android.graphics.Color
import android.view.View
import com.bupos.R
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.fenmeria.activity.LoginActivity
import com.fenmeria.dao.ReportCloudTableDaoImpl
import com.fenmeria.model.Constants
import com.fenmeria.model.ReportItem
import com.fenmeria.util.ReportValueFormatter
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Holds only the fragment. The three sale lists it fills live on the fragment and are rebuilt on
 * every run.
 */
class SalesChartTask(private val owner: ReportFragment) : Runnable {
    override fun run() {
        // Cleared first so that a second run does not append ten more entries after the previous
        // run's ten.
        owner.SaleDates.clear()
        owner.SaleNumbers.clear()
        owner.SaleAmounts.clear()
        owner.barChartSales.invalidate()
        // Each slice has one result, assigned once below from that slice's DAO call.
        var sliceReport0: ReportItem.SimpleReportItem
        var sliceReport1: ReportItem.SimpleReportItem
        var sliceReport2: ReportItem.SimpleReportItem
        var sliceReport3: ReportItem.SimpleReportItem
        var sliceReport4: ReportItem.SimpleReportItem
        var sliceReport5: ReportItem.SimpleReportItem
        var sliceReport6: ReportItem.SimpleReportItem
        var sliceReport7: ReportItem.SimpleReportItem
        var sliceReport8: ReportItem.SimpleReportItem
        var sliceReport9: ReportItem.SimpleReportItem
        // This is the range length in milliseconds. diffInDays truncates, so a range shorter than
        // 24 hours gives 0 and showDays is false.
        val diff = owner.dateEnd.getTime() - owner.dateStart.getTime()
        val diffInDays = TimeUnit.MILLISECONDS.toDays(diff)

        // get the two months
        val startMonth = Calendar.getInstance()
        startMonth.setTime(owner.dateStart)
        val endMonth = Calendar.getInstance()
        endMonth.setTime(owner.dateEnd)
        // get the years
        val diffYear = endMonth[Calendar.YEAR] - startMonth[Calendar.YEAR]
        // get the months
        val diffMonth = endMonth[Calendar.MONTH] - startMonth[Calendar.MONTH]
        // The three flags are passed unchanged to setDateLabels for every label below.
        val showDays = diffInDays >= 1
        val showMonths = diffMonth >= 1
        val showYears = diffYear >= 1
        // Example: a ten-day range is 864,000,000 ms, which gives a step of 86,400,000 ms, one day
        // per slice. toLong drops the fraction, so ten steps can add up to as much as 9 ms less
        // than diff.
        val diffAxis = diff / 10.0
        // the range is split into ten equal slices
        val step = diffAxis.toLong()
        val sliceEnd = Calendar.getInstance()
        // sliceEnd starts at dateStart. labels[0] is the range start and is the only label that
        // does not also go into SaleDates.
        sliceEnd.setTime(owner.dateStart)
        val labels: MutableList<String?> = ArrayList()
        labels.clear()
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        // sliceEnd is advanced in place. Each boundary is captured with sliceEnd.time right after the advance,
        // since Calendar.getTime returns a new Date each call.
        sliceEnd.timeInMillis = sliceEnd.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        // date0 ends slice 0 and starts slice 1. labels[1] and SaleDates[0] describe this same
        // instant, and the same one-index offset holds for every later boundary.
        val date0 = sliceEnd.time
        sliceEnd.timeInMillis = sliceEnd.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        val date1 = sliceEnd.time
        sliceEnd.timeInMillis = sliceEnd.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        val date2 = sliceEnd.time
        sliceEnd.timeInMillis = sliceEnd.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        val date3 = sliceEnd.time
        sliceEnd.timeInMillis = sliceEnd.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        val date4 = sliceEnd.time
        sliceEnd.timeInMillis = sliceEnd.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        val date5 = sliceEnd.time
        sliceEnd.timeInMillis = sliceEnd.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        val date6 = sliceEnd.time
        sliceEnd.timeInMillis = sliceEnd.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        val date7 = sliceEnd.time
        sliceEnd.timeInMillis = sliceEnd.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        val date8 = sliceEnd.time
        sliceEnd.timeInMillis = sliceEnd.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(sliceEnd, showDays, showMonths, showYears))
        // date9 is the last boundary. At this point labels holds 11 entries and SaleDates holds
        // 10.
        val date9 = sliceEnd.time
        // reportSaleAmounts backs the first dataset and reportSaleNumbers the second. Each gets
        // one entry per slice, in slice order.
        var reportSaleNumbers: MutableList<BarEntry> = ArrayList()
        var reportSaleAmounts: MutableList<BarEntry> = ArrayList()
        // Slice k runs from the previous boundary (dateStart for slice 0) to dateK, so the ten
        // queries cover back-to-back intervals that share their endpoints. Whether an endpoint is
        // counted once or twice depends on getSalesByDate.
        sliceReport0 = ReportCloudTableDaoImpl.getSalesByDate(owner.dateStart, date0)
        val saleAmount0 = sliceReport0.value1.toFloat()
        // value2 is truncated to Int for SaleNumbers and then widened back to Float for its bar.
        val saleCount0 = sliceReport0.value2.toInt()

// harcoded start positions using xgranularity
        reportSaleAmounts.add(BarEntry(0.875f, saleAmount0))
        // Slice k's amount bar sits at k + 0.875 and its count bar at k + 1.125. With a width of
        // 0.25 they meet at k + 1, under labels[k + 1], the end label of that slice. Slice 0
        // therefore sits at x = 1, and the range-start label at x = 0 has no bars.
        reportSaleNumbers.add(BarEntry(1.125f, saleCount0.toFloat()))
        // SaleAmounts and SaleNumbers receive the same values as the bars, in slice order.
        owner.SaleAmounts.add(saleAmount0)
        owner.SaleNumbers.add(saleCount0)
        sliceReport1 = ReportCloudTableDaoImpl.getSalesByDate(date0, date1)
        val saleAmount1 = sliceReport1.value1.toFloat()
        val saleCount1 = sliceReport1.value2.toInt()
        reportSaleAmounts.add(BarEntry(1.875f, saleAmount1))
        reportSaleNumbers.add(BarEntry(2.125f, saleCount1.toFloat()))
        owner.SaleAmounts.add(saleAmount1)
        owner.SaleNumbers.add(saleCount1)
        sliceReport2 = ReportCloudTableDaoImpl.getSalesByDate(date1, date2)
        val saleAmount2 = sliceReport2.value1.toFloat()
        val saleCount2 = sliceReport2.value2.toInt()
        reportSaleAmounts.add(BarEntry(2.875f, saleAmount2))
        reportSaleNumbers.add(BarEntry(3.125f, saleCount2.toFloat()))
        owner.SaleAmounts.add(saleAmount2)
        owner.SaleNumbers.add(saleCount2)
        sliceReport3 = ReportCloudTableDaoImpl.getSalesByDate(date2, date3)
        val saleAmount3 = sliceReport3.value1.toFloat()
        val saleCount3 = sliceReport3.value2.toInt()
        reportSaleAmounts.add(BarEntry(3.875f, saleAmount3))
        reportSaleNumbers.add(BarEntry(4.125f, saleCount3.toFloat()))
        owner.SaleAmounts.add(saleAmount3)
        owner.SaleNumbers.add(saleCount3)
        sliceReport4 = ReportCloudTableDaoImpl.getSalesByDate(date3, date4)
        val saleAmount4 = sliceReport4.value1.toFloat()
        val saleCount4 = sliceReport4.value2.toInt()
        reportSaleAmounts.add(BarEntry(4.875f, saleAmount4))
        reportSaleNumbers.add(BarEntry(5.125f, saleCount4.toFloat()))
        owner.SaleAmounts.add(saleAmount4)
        owner.SaleNumbers.add(saleCount4)
        sliceReport5 = ReportCloudTableDaoImpl.getSalesByDate(date4, date5)
        val saleAmount5 = sliceReport5.value1.toFloat()
        val saleCount5 = sliceReport5.value2.toInt()
        reportSaleAmounts.add(BarEntry(5.875f, saleAmount5))
        reportSaleNumbers.add(BarEntry(6.125f, saleCount5.toFloat()))
        owner.SaleAmounts.add(saleAmount5)
        owner.SaleNumbers.add(saleCount5)
        sliceReport6 = ReportCloudTableDaoImpl.getSalesByDate(date5, date6)
        val saleAmount6 = sliceReport6.value1.toFloat()
        val saleCount6 = sliceReport6.value2.toInt()
        reportSaleAmounts.add(BarEntry(6.875f, saleAmount6))
        reportSaleNumbers.add(BarEntry(7.125f, saleCount6.toFloat()))
        owner.SaleAmounts.add(saleAmount6)
        owner.SaleNumbers.add(saleCount6)
        sliceReport7 = ReportCloudTableDaoImpl.getSalesByDate(date6, date7)
        val saleAmount7 = sliceReport7.value1.toFloat()
        val saleCount7 = sliceReport7.value2.toInt()
        reportSaleAmounts.add(BarEntry(7.875f, saleAmount7))
        reportSaleNumbers.add(BarEntry(8.125f, saleCount7.toFloat()))
        owner.SaleAmounts.add(saleAmount7)
        owner.SaleNumbers.add(saleCount7)
        sliceReport8 = ReportCloudTableDaoImpl.getSalesByDate(date7, date8)
        val saleAmount8 = sliceReport8.value1.toFloat()
        val saleCount8 = sliceReport8.value2.toInt()
        reportSaleAmounts.add(BarEntry(8.875f, saleAmount8))
        reportSaleNumbers.add(BarEntry(9.125f, saleCount8.toFloat()))
        owner.SaleAmounts.add(saleAmount8)
        owner.SaleNumbers.add(saleCount8)
        // The last slice ends at date9, the tenth advance of sliceEnd, rather than at
        // owner.dateEnd itself.
        sliceReport9 = ReportCloudTableDaoImpl.getSalesByDate(date8, date9)
        val saleAmount9 = sliceReport9.value1.toFloat()
        val saleCount9 = sliceReport9.value2.toInt()
        reportSaleAmounts.add(BarEntry(9.875f, saleAmount9))
        reportSaleNumbers.add(BarEntry(10.125f, saleCount9.toFloat()))
        owner.SaleAmounts.add(saleAmount9)
        owner.SaleNumbers.add(saleCount9)
        val barDataSet1 = BarDataSet(reportSaleAmounts, LoginActivity.stringResources.getString(R.string.Payment_Amount))
        val barDataSet2 = BarDataSet(reportSaleNumbers, LoginActivity.stringResources.getString(R.string.Payment_Number))
        barDataSet1.color = LoginActivity.stringResources.getColor(R.color.login_text_color)
        barDataSet1.setValueTextColor(Color.WHITE)
        barDataSet2.color = LoginActivity.stringResources.getColor(R.color.White)
        barDataSet2.setValueTextColor(Color.WHITE)
        barDataSet1.setValueTextSize(10f)
        barDataSet2.setValueTextSize(10f)
        // The two bars of 0.25 fill half of each x unit and leave a 0.5 gap between slices.
        val barWidth = 0.25f // x2 dataset
        val data = BarData(barDataSet1, barDataSet2)
        data.setBarWidth(barWidth)
        // ReportValueFormatter formats the text drawn on the bars, and the same class formats both
        // y axes below.
        data.setValueFormatter(ReportValueFormatter())
        val legend = owner.barChartSales.legend
        legend.setTextColor(LoginActivity.stringResources.getColor(R.color.login_text_color))
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        legend.setTextSize(12f)
        val yAxis = owner.barChartSales.axisLeft
        val yAxisRight = owner.barChartSales.axisRight
        yAxis.axisLineColor = LoginActivity.stringResources.getColor(R.color.login_text_color)
        yAxisRight.axisLineColor = LoginActivity.stringResources.getColor(R.color.login_text_color)
        yAxis.textColor = Color.WHITE
        yAxisRight.textColor = Color.WHITE
        yAxis.valueFormatter = ReportValueFormatter()
        yAxisRight.valueFormatter = ReportValueFormatter()
        val xAxis = owner.barChartSales.xAxis
        xAxis.axisLineColor = LoginActivity.stringResources.getColor(R.color.login_text_color)
        xAxis.textColor = LoginActivity.stringResources.getColor(R.color.login_text_color)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        // The index formatter maps x = i to labels[i], so x = 0 shows the range start and x = 10
        // shows the last boundary.
        xAxis.setValueFormatter(IndexAxisValueFormatter(labels))
        xAxis.setDrawLabels(true)
        xAxis.setGranularity(1f)
        // Eleven labels, one per boundary from x = 0 to x = 10. Granularity 1 keeps labels on
        // whole units, where the boundaries are.
        xAxis.setLabelCount(11)
        xAxis.setTextSize(7f)
        xAxis.setLabelRotationAngle(-45f)
        owner.barChartSales.getDescription().setText("")
        owner.barChartSales.setData(data)
        owner.barChartSales.setFitBars(true)
        // At most five x units, about five slices, are visible at once.
        owner.barChartSales.setVisibleXRangeMaximum(5f)
        owner.barChartSales.setPinchZoom(false)
        owner.barChartSales.setScaleEnabled(false)
        // Chooses between the chart and llNodata2 based on the size of SaleNumbers, which this run
        // has just refilled.
        if (owner.SaleNumbers.size == 0) {
            owner.barChartSales.setVisibility(View.GONE)
            owner.llNodata2.setVisibility(View.VISIBLE)
        } else {
            owner.barChartSales.setVisibility(View.VISIBLE)
            owner.llNodata2.setVisibility(View.GONE)
        }
        // This is the last step of run and comes after the chart data and visibility are set.
        owner.handlerCard2.sendEmptyMessage(Constants.ProgressType.REPORTCARD2.code)
    }
}

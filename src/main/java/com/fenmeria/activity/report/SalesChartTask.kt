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
 * Splits dateStart..dateEnd into ten equal slices and queries sales for each. It plots amount and
 * count bars per slice in barChartSales, then signals handlerCard2.
 */
class SalesChartTask(private val owner: ReportFragment) : Runnable {
    override fun run() {
        // The owner lists are refilled from scratch. Without clearing, a rerun would append a
        // second set of ten.
        owner.SaleDates.clear()
        owner.SaleNumbers.clear()
        owner.SaleAmounts.clear()
        owner.barChartSales.invalidate()
        var Reports: ReportItem.SimpleReportItem
        var Reports1: ReportItem.SimpleReportItem
        var Reports2: ReportItem.SimpleReportItem
        var Reports3: ReportItem.SimpleReportItem
        var Reports4: ReportItem.SimpleReportItem
        var Reports5: ReportItem.SimpleReportItem
        var Reports6: ReportItem.SimpleReportItem
        var Reports7: ReportItem.SimpleReportItem
        var Reports8: ReportItem.SimpleReportItem
        var Reports9: ReportItem.SimpleReportItem
        val diff = owner.dateEnd.getTime() - owner.dateStart.getTime()
        // Truncates to whole days, so a range under 24 hours gives 0 and showDays is false.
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
        val showDays = diffInDays >= 1
        val showMonths = diffMonth >= 1
        val showYears = diffYear >= 1
        val diffAxis = diff / 10.0
        // the range is split into ten equal slices
        val step = diffAxis.toLong()
        val d0 = Calendar.getInstance()
        d0.setTime(owner.dateStart)
        // labels gets 11 entries (the start plus ten boundaries), while SaleDates gets only the
        // ten boundaries.
        val labels: MutableList<String?> = ArrayList()
        labels.clear()
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        // d0 is advanced in place. Each boundary is captured with d0.time right after the advance,
        // since Calendar.getTime returns a new Date each call.
        d0.timeInMillis = d0.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        val date0 = d0.time
        d0.timeInMillis = d0.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        val date1 = d0.time
        d0.timeInMillis = d0.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        val date2 = d0.time
        d0.timeInMillis = d0.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        val date3 = d0.time
        d0.timeInMillis = d0.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        val date4 = d0.time
        d0.timeInMillis = d0.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        val date5 = d0.time
        d0.timeInMillis = d0.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        val date6 = d0.time
        d0.timeInMillis = d0.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        val date7 = d0.time
        d0.timeInMillis = d0.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        val date8 = d0.time
        d0.timeInMillis = d0.timeInMillis + step
        labels.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        owner.SaleDates.add(ReportFragment.Companion.setDateLabels(d0, showDays, showMonths, showYears))
        val date9 = d0.time
        var reportSaleNumbers: MutableList<BarEntry> = ArrayList()
        var reportSaleAmounts: MutableList<BarEntry> = ArrayList()
        // Slices are chained, each query running from the previous boundary to the next. The first
        // starts at dateStart and the last ends at date9.
        Reports = ReportCloudTableDaoImpl.getSalesByDate(owner.dateStart, date0)
        val f0 = Reports.value1.toFloat()
        // value2 is truncated to an Int count, while value1 becomes the float amount.
        val ff0 = Reports.value2.toInt()

// harcoded start positions using xgranularity
        reportSaleAmounts.add(BarEntry(0.875f, f0))
        // With width 0.25, the amount bar spans 0.75..1.0 and the count bar 1.0..1.25. So slice i
        // (0-based) centres on x = i + 1 and reads labels[i + 1], its end boundary. labels[0] sits
        // at x = 0 with no bars.
        reportSaleNumbers!!.add(BarEntry(1.125f, ff0.toFloat()))
        owner.SaleAmounts.add(f0)
        owner.SaleNumbers.add(ff0)
        Reports1 = ReportCloudTableDaoImpl.getSalesByDate(date0, date1)
        val f1 = Reports1.value1.toFloat()
        val ff1 = Reports1.value2.toInt()
        reportSaleAmounts.add(BarEntry(1.875f, f1))
        reportSaleNumbers!!.add(BarEntry(2.125f, ff1.toFloat()))
        owner.SaleAmounts.add(f1)
        owner.SaleNumbers.add(ff1)
        Reports2 = ReportCloudTableDaoImpl.getSalesByDate(date1, date2)
        val f2 = Reports2.value1.toFloat()
        val ff2 = Reports2.value2.toInt()
        reportSaleAmounts.add(BarEntry(2.875f, f2))
        reportSaleNumbers!!.add(BarEntry(3.125f, ff2.toFloat()))
        owner.SaleAmounts.add(f2)
        owner.SaleNumbers.add(ff2)
        Reports3 = ReportCloudTableDaoImpl.getSalesByDate(date2, date3)
        val f3 = Reports3.value1.toFloat()
        val ff3 = Reports3.value2.toInt()
        reportSaleAmounts.add(BarEntry(3.875f, f3))
        reportSaleNumbers!!.add(BarEntry(4.125f, ff3.toFloat()))
        owner.SaleAmounts.add(f3)
        owner.SaleNumbers.add(ff3)
        Reports4 = ReportCloudTableDaoImpl.getSalesByDate(date3, date4)
        val f4 = Reports4.value1.toFloat()
        val ff4 = Reports4.value2.toInt()
        reportSaleAmounts.add(BarEntry(4.875f, f4))
        reportSaleNumbers!!.add(BarEntry(5.125f, ff4.toFloat()))
        owner.SaleAmounts.add(f4)
        owner.SaleNumbers.add(ff4)
        Reports5 = ReportCloudTableDaoImpl.getSalesByDate(date4, date5)
        val f5 = Reports5.value1.toFloat()
        val ff5 = Reports5.value2.toInt()
        reportSaleAmounts.add(BarEntry(5.875f, f5))
        reportSaleNumbers!!.add(BarEntry(6.125f, ff5.toFloat()))
        owner.SaleAmounts.add(f5)
        owner.SaleNumbers.add(ff5)
        Reports6 = ReportCloudTableDaoImpl.getSalesByDate(date5, date6)
        val f6 = Reports6.value1.toFloat()
        val ff6 = Reports6.value2.toInt()
        reportSaleAmounts.add(BarEntry(6.875f, f6))
        reportSaleNumbers!!.add(BarEntry(7.125f, ff6.toFloat()))
        owner.SaleAmounts.add(f6)
        owner.SaleNumbers.add(ff6)
        Reports7 = ReportCloudTableDaoImpl.getSalesByDate(date6, date7)
        val f7 = Reports7.value1.toFloat()
        val ff7 = Reports7.value2.toInt()
        reportSaleAmounts.add(BarEntry(7.875f, f7))
        reportSaleNumbers!!.add(BarEntry(8.125f, ff7.toFloat()))
        owner.SaleAmounts.add(f7)
        owner.SaleNumbers.add(ff7)
        Reports8 = ReportCloudTableDaoImpl.getSalesByDate(date7, date8)
        val f8 = Reports8.value1.toFloat()
        val ff8 = Reports8.value2.toInt()
        reportSaleAmounts.add(BarEntry(8.875f, f8))
        reportSaleNumbers!!.add(BarEntry(9.125f, ff8.toFloat()))
        owner.SaleAmounts.add(f8)
        owner.SaleNumbers.add(ff8)
        Reports9 = ReportCloudTableDaoImpl.getSalesByDate(date8, date9)
        val f9 = Reports9.value1.toFloat()
        val ff9 = Reports9.value2.toInt()
        reportSaleAmounts.add(BarEntry(9.875f, f9))
        reportSaleNumbers!!.add(BarEntry(10.125f, ff9.toFloat()))
        owner.SaleAmounts.add(f9)
        owner.SaleNumbers.add(ff9)
        val barDataSet1 = BarDataSet(reportSaleAmounts, LoginActivity.stringResources.getString(R.string.Payment_Amount))
        val barDataSet2 = BarDataSet(reportSaleNumbers, LoginActivity.stringResources.getString(R.string.Payment_Number))
        barDataSet1.color = LoginActivity.stringResources.getColor(R.color.login_text_color)
        barDataSet1.setValueTextColor(Color.WHITE)
        barDataSet2.color = LoginActivity.stringResources.getColor(R.color.White)
        barDataSet2.setValueTextColor(Color.WHITE)
        barDataSet1.setValueTextSize(10f)
        barDataSet2.setValueTextSize(10f)
        // This must match the 0.25 offsets of the hard-coded x positions; any other width makes
        // the paired bars overlap or leave a gap.
        val barWidth = 0.25f // x2 dataset
        val data = BarData(barDataSet1, barDataSet2)
        data.setBarWidth(barWidth)
        data.setValueFormatter(ReportValueFormatter())
        val l = owner.barChartSales.legend
        l.setTextColor(LoginActivity.stringResources.getColor(R.color.login_text_color))
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL)
        l.setTextSize(12f)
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
        xAxis.setValueFormatter(IndexAxisValueFormatter(labels))
        xAxis.setDrawLabels(true)
        xAxis.setGranularity(1f)
        // Matches the 11 entries in labels.
        xAxis.setLabelCount(11)
        xAxis.setTextSize(7f)
        xAxis.setLabelRotationAngle(-45f)
        owner.barChartSales.getDescription().setText("")
        owner.barChartSales.setData(data)
        owner.barChartSales.setFitBars(true)
        // Shows five of the ten slices at a time. Scaling is off, so the rest are reached by
        // dragging.
        owner.barChartSales.setVisibleXRangeMaximum(5f)
        owner.barChartSales.setPinchZoom(false)
        owner.barChartSales.setScaleEnabled(false)
        if (owner.SaleNumbers.size == 0) {
            owner.barChartSales.setVisibility(View.GONE)
            owner.llNodata2.setVisibility(View.VISIBLE)
        } else {
            owner.barChartSales.setVisibility(View.VISIBLE)
            owner.llNodata2.setVisibility(View.GONE)
        }
        // Sent unconditionally once the chart is configured.
        owner.handlerCard2.sendEmptyMessage(Constants.ProgressType.REPORTCARD2.code)
    }
}

/*
 * Draws a grouped bar chart on the fragment's barMostProfit chart, pairing each item's value3 bar
 * with its value4 bar, for the items with the highest value4. run fetches the items for the
 * fragment's begin and end calendars, drops the last one, sorts the rest by value4 from high to
 * low and lays out up to ten pairs of BarEntry objects. It then styles the legend and axes, sets
 * the data, and shows either the chart or the llNodata5 view depending on whether any items are
 * left. Its last step sends the REPORTCARD5 code to handlerCard5.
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
import com.fenmeria.model.ReposException
import com.fenmeria.util.Util
import java.util.Collections

/**
 * Keeps no state of its own between runs; the chart, the placeholder view, the calendars and the
 * handler it uses all belong to the fragment.
 */
class ProfitChartTask(private val owner: ReportFragment) : Runnable {
    override fun run() {
        owner.barMostProfit.invalidate()
        val mNestedChartData: MutableList<BarEntry> = ArrayList()
        val mNestedChartData1: MutableList<BarEntry> = ArrayList()
        val itemNames: MutableList<String> = ArrayList()
        var itemList: MutableList<ReportItem.SimpleReportItem>? = null
        // For each item x moves on by barSpace plus groupSpace, 0.25 + 0.75 = 1.0, so item i lands
        // on x unit i and lines up with itemNames[i].
        val groupSpace = 0.75f
        val barSpace = 0.25f
        val barWidth = 0.25f // x2 dataset
        try {
            itemList = ReportCloudTableDaoImpl.getReposMostProfit(owner.beginCalendar.getTime(), owner.endCalendar.getTime())
        } catch (re: ReposException) {
            // The error is recorded under the tag card5Thread, and the empty list set next sends
            // the rest of run down the no-data path.
            ReportFragment.logger.recordException("card5Thread", Util.getErrorMsg(re), re)
            itemList = ArrayList()
        }
        // Drops the last element the DAO returns. The list is non-null here; an empty list is
        // left as it is.
        if (itemList!!.isNotEmpty()) itemList.removeAt(itemList.size - 1)
        // Orders by value4 ascending. The reverse below turns that into descending order, and the
        // loop charts the first ten in that order.
        Collections.sort(itemList) { o1: ReportItem.SimpleReportItem, o2: ReportItem.SimpleReportItem ->
            o1.value4.compareTo(o2.value4)
        }
        Collections.reverse(itemList)
        var ii = 0
        // Example: x starts at -0.125, so item 0 gets its value3 bar at -0.125 and its value4 bar
        // at 0.125, and x becomes 0.875. Item 1 then gets bars at 0.875 and 1.125. Each pair of
        // 0.25-wide bars meets at the integer i, where IndexAxisValueFormatter shows itemNames[i].
        var x = -barWidth / 2 // starting point i.e. -1(barwidth)/2
        var xRevenue = 0f
        var yRevenue = 0f
        var xProfit = 0f
        var yProfit = 0f
        for (itemCount in itemList) {
            xRevenue = x // first bar
            yRevenue = 0 + itemCount.value3.toFloat()
            yProfit = 0 + itemCount.value4.toFloat()
            mNestedChartData.add(BarEntry(xRevenue, yRevenue))
            xProfit = xRevenue + barSpace
            itemNames.add(itemCount.name)
            mNestedChartData1.add(BarEntry(xProfit, yProfit))
            x = xProfit + groupSpace //amount axis
            // The pre-increment ends the loop right after the tenth item is added, so at most ten
            // pairs and ten names are charted even when the list holds more.
            if (++ii == 10) {
                break
            }
        }
        if (itemList.size != 0) {
            val set1 = BarDataSet(mNestedChartData, LoginActivity.stringResources.getString(R.string.ProductRevenue))
            val set2 = BarDataSet(mNestedChartData1, LoginActivity.stringResources.getString(R.string.ProductProfit))
            set1.color = Color.parseColor("#005f9e")
            set1.setValueTextColor(Color.WHITE)
            set2.color = Color.parseColor("#FFFFFF")
            set2.setValueTextColor(Color.WHITE)
            set1.setValueTextSize(12f)
            set2.setValueTextSize(12f)
            val mBarData = BarData(set1, set2)
            mBarData.setBarWidth(barWidth)
            val legend = owner.barMostProfit.legend
            legend.setTextColor(LoginActivity.stringResources!!.getColor(R.color.login_text_color))
            legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
            legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)
            legend.setOrientation(Legend.LegendOrientation.HORIZONTAL)
            legend.setTextSize(12f)
            val yAxis = owner.barMostProfit.axisLeft
            val yAxisRight = owner.barMostProfit.axisRight
            yAxis.axisLineColor = LoginActivity.stringResources.getColor(R.color.login_text_color)
            yAxisRight.axisLineColor = LoginActivity.stringResources.getColor(R.color.login_text_color)
            yAxis.textColor = Color.WHITE
            yAxisRight.textColor = Color.WHITE
            val xAxis = owner.barMostProfit.xAxis
            xAxis.axisLineColor = LoginActivity.stringResources.getColor(R.color.login_text_color)
            xAxis.textColor = LoginActivity.stringResources.getColor(R.color.login_text_color)
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            xAxis.setDrawGridLines(false)
            xAxis.setValueFormatter(IndexAxisValueFormatter(itemNames))
            xAxis.setDrawLabels(true)
            xAxis.setGranularity(1f)
            // itemNames.size counts only the charted items.
            xAxis.setLabelCount(itemNames.size)
            xAxis.setTextSize(8f)
            xAxis.setLabelRotationAngle(-45f)
            owner.barMostProfit.getDescription().setText("")
            owner.barMostProfit.setData(mBarData)
            owner.barMostProfit.setFitBars(true)
            // Shows at most five x units, which is five item pairs, at a time.
            owner.barMostProfit.setVisibleXRangeMaximum(5f)
            owner.barMostProfit.setPinchZoom(false)
            owner.barMostProfit.setScaleEnabled(false)
            owner.barMostProfit.invalidate()
        }
        // This uses the list size after the trim, so a DAO result with exactly one item leaves
        // nothing and shows llNodata5.
        if (itemList.size == 0) {
            owner.barMostProfit.setVisibility(View.GONE)
            owner.llNodata5.setVisibility(View.VISIBLE)
        } else {
            owner.barMostProfit.setVisibility(View.VISIBLE)
            owner.llNodata5.setVisibility(View.GONE)
        }
        // Sent on both paths, with data or without, as the final step of run.
        owner.handlerCard5.sendEmptyMessage(Constants.ProgressType.REPORTCARD5.code)
    }
}

package com.fenmeria.activity.report

import android.view.View
import com.fenmeria.util.`CustomDateTimePicker$ICustomDateTimeListener`
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.Calendar
import java.util.Locale

/**
 * The report's end-date picker listener (a set date becomes the end of the range, shown as
 * day.month.year hour:minute as in filterDayStart, and the report is prepared again: the cards
 * when they show, else the open detail), and the user-sales pie's selection listener (a slice
 * is only logged). Either way the begin-date button, disabled while the picker was open, works again.
 */
class ReportEndDateAndUserPieListener(private val fragment: ReportFragment) :
    `CustomDateTimePicker$ICustomDateTimeListener`, OnChartValueSelectedListener {

    override fun onSet(calendarSelected: Calendar, year: Int, monthNumber: Int, day: Int, hour24: Int, min: Int) {
        fragment.endCalendar = calendarSelected
        fragment.tvEndDateTime!!.text = (String.format(Locale.getDefault(), "%02d", calendarSelected[Calendar.DAY_OF_MONTH]) + "."
                + String.format("%02d", calendarSelected[Calendar.MONTH] + 1) + "."
                + calendarSelected[Calendar.YEAR] + " "
                + String.format(Locale.getDefault(), "%02d", calendarSelected[Calendar.HOUR_OF_DAY]) + ":"
                + String.format("%02d", calendarSelected[Calendar.MINUTE]))
        fragment.ibtnSelectBeginDateTime!!.isEnabled = true
        if (fragment.llCardScreen.visibility == View.VISIBLE) {
            LongOperation(fragment).execute("")
        } else {
            LongOperationDetail(fragment, fragment.selectedReportType).execute("")
        }
    }

    override fun onCancel() {
        fragment.ibtnSelectBeginDateTime!!.isEnabled = true
    }

    override fun onValueSelected(e: Entry, h: Highlight) {
        ReportFragment.log.info("user sales slice selected: {}", e)
    }

    override fun onNothingSelected() {
    }
}

/*
 * Routes spinner selections from several screens to per-screen actions by casting the held
 * fragment to the type its classId branch expects and then writing into that fragment's public
 * fields. For the report screen, each period entry builds a begin/end Calendar pair on the
 * fragment and shows both as "dd.MM.yyyy HH:mm" in two labels. It then starts either the summary
 * task or the detail task, depending on which panel is visible. For active orders, the chosen
 * label becomes a code in AppData.sortingType, and the fragment's order list is refilled from the
 * order service and redrawn. The remaining ids resolve a category id or address-type settings from
 * the position, and any unmatched id is handed to CourierStatePicker.
 */
package com.fenmeria.activity.report

import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.customermanagement.CustomerAddressesFragment
import com.fenmeria.activity.menumanagement.MenuManagementFragment
import com.fenmeria.activity.tablemanagement.TableManagementFragment
import com.fenmeria.dao.TableCategoryDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.CustomerAddressType
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.util.Util
import com.fenmeria.util.courierutil.CourierStatePicker
import java.util.Calendar
import java.util.Collections
import java.util.Locale

// Spinner listener shared by several screens; classId picks which fragment's spinner it serves.
class ItemSelectedListener(fragment: Fragment, classId: Int) : AdapterView.OnItemSelectedListener {
    /**
     * Assigned once in init and only read afterwards; each branch casts it, so a fragment whose
     * type does not match classId's branch throws ClassCastException on the first callback.
     */
    private var fragment: Fragment
    /**
     * 0 is the report screen, 1 active orders, 2 customer addresses, 3 menu management, 4 table
     * management, and any other value goes to the courier picker branch.
     */
    private var classId: Int

    init {
        this.fragment = fragment
        this.classId = classId
    }

    /**
     * Several branches use position directly as an index into a parallel array
     * (CustomerAddressType.values(), categoryNameList, categories), so the spinner's item order
     * must match that array's order.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (classId) {
            0 -> {
                // Report period picker
                val reportFragment = fragment as ReportFragment
                // Entries map as follows: 0 delegates to filterDayStart, 1 is the current month, 2
                // the current week, 3 today, 4 the last seven days, 5 the last thirty days, 6 the
                // last three months, and 7 opens the custom begin picker; any other position does
                // nothing.
                when (position) {
                    0 -> reportFragment.filterDayStart()
                    1 -> {
                        // Example: on the 15th of a month, begin becomes the 1st of that month at
                        // 00:00:00.000.
                        reportFragment.beginCalendar = Calendar.getInstance()
                        // Hour, minute, second and millisecond are reset on both ends of the
                        // range.
                        reportFragment.beginCalendar.set(Calendar.DATE, 1)
                        reportFragment.beginCalendar.set(Calendar.HOUR_OF_DAY, 0)
                        reportFragment.beginCalendar.set(Calendar.MINUTE, 0)
                        reportFragment.beginCalendar.set(Calendar.SECOND, 0)
                        reportFragment.beginCalendar.set(Calendar.MILLISECOND, 0)
                        reportFragment.endCalendar = Calendar.getInstance()
                        // getActualMaximum gives the month's real length, for example 30 for April
                        // or 29 for February in a leap year, so end is the month's last day at
                        // 23:59:59.999.
                        reportFragment.endCalendar.set(Calendar.DATE, reportFragment.endCalendar.getActualMaximum(Calendar.DATE))
                        reportFragment.endCalendar.set(Calendar.HOUR_OF_DAY, 23)
                        reportFragment.endCalendar.set(Calendar.MINUTE, 59)
                        reportFragment.endCalendar.set(Calendar.SECOND, 59)
                        reportFragment.endCalendar.set(Calendar.MILLISECOND, 999)
                        // Calendar.MONTH is zero-based, hence the +1; for example, day 5 and month
                        // index 2 give "05.03." before the year, and 9:07 becomes " 09:07".
                        // Seconds and milliseconds are not shown.
                        reportFragment.tvBeginDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.beginCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MINUTE))).toString()
                        reportFragment.tvEndDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.endCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MINUTE))).toString()
                        // The card panel's visibility picks which task reloads the report for the
                        // new range; the detail task also receives the fragment's
                        // selectedReportType.
                        if (reportFragment.llCardScreen.getVisibility() == View.VISIBLE) {
                            LongOperation(reportFragment).execute("")
                        } else {
                            LongOperationDetail(reportFragment, reportFragment.selectedReportType).execute("")
                        }
                    }
                    2 -> {
                        reportFragment.beginCalendar = Calendar.getInstance()
                        // Setting DAY_OF_WEEK moves within the current week to the calendar's
                        // first day. Example: with Monday as the first day, selecting this on a
                        // Thursday moves begin back to that week's Monday.
                        reportFragment.beginCalendar.set(Calendar.DAY_OF_WEEK, reportFragment.beginCalendar.getFirstDayOfWeek())
                        reportFragment.beginCalendar.set(Calendar.HOUR_OF_DAY, 0)
                        reportFragment.beginCalendar.set(Calendar.MINUTE, 0)
                        reportFragment.beginCalendar.set(Calendar.SECOND, 0)
                        reportFragment.beginCalendar.set(Calendar.MILLISECOND, 0)
                        // Cloning makes end start from the already normalized begin; sharing one
                        // instance would let the end adjustments below also change begin.
                        reportFragment.endCalendar = reportFragment.beginCalendar.clone() as Calendar
                        // The end lands six days after the week's first day, whatever the
                        // locale's first day is.
                        reportFragment.endCalendar.add(Calendar.DATE, 6)
                        reportFragment.endCalendar.set(Calendar.HOUR_OF_DAY, 23)
                        reportFragment.endCalendar.set(Calendar.MINUTE, 59)
                        reportFragment.endCalendar.set(Calendar.SECOND, 59)
                        reportFragment.endCalendar.set(Calendar.MILLISECOND, 999)
                        reportFragment.tvBeginDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.beginCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MINUTE))).toString()
                        reportFragment.tvEndDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.endCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MINUTE))).toString()
                        if (reportFragment.llCardScreen.getVisibility() == View.VISIBLE) {
                            LongOperation(reportFragment).execute("")
                        } else {
                            LongOperationDetail(reportFragment, reportFragment.selectedReportType).execute("")
                        }
                    }
                    3 -> {
                        // Today only: begin is the current date at 00:00:00.000 and end the same
                        // date at 23:59:59.999.
                        reportFragment.beginCalendar = Calendar.getInstance()
                        reportFragment.beginCalendar.set(Calendar.HOUR_OF_DAY, 0)
                        reportFragment.beginCalendar.set(Calendar.MINUTE, 0)
                        reportFragment.beginCalendar.set(Calendar.SECOND, 0)
                        reportFragment.beginCalendar.set(Calendar.MILLISECOND, 0)
                        reportFragment.endCalendar = Calendar.getInstance()
                        reportFragment.endCalendar.set(Calendar.HOUR_OF_DAY, 23)
                        reportFragment.endCalendar.set(Calendar.MINUTE, 59)
                        reportFragment.endCalendar.set(Calendar.SECOND, 59)
                        reportFragment.endCalendar.set(Calendar.MILLISECOND, 999)
                        reportFragment.tvBeginDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.beginCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MINUTE))).toString()
                        reportFragment.tvEndDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.endCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MINUTE))).toString()
                        if (reportFragment.llCardScreen.getVisibility() == View.VISIBLE) {
                            LongOperation(reportFragment).execute("")
                        } else {
                            LongOperationDetail(reportFragment, reportFragment.selectedReportType).execute("")
                        }
                    }
                    4 -> {
                        reportFragment.beginCalendar = Calendar.getInstance()
                        // Example: on the 10th, begin becomes the 3rd at 00:00, so the range
                        // covers the partial current day plus seven earlier days.
                        reportFragment.beginCalendar.add(Calendar.DATE, -7)
                        reportFragment.beginCalendar.set(Calendar.HOUR_OF_DAY, 0)
                        reportFragment.beginCalendar.set(Calendar.MINUTE, 0)
                        reportFragment.beginCalendar.set(Calendar.SECOND, 0)
                        reportFragment.beginCalendar.set(Calendar.MILLISECOND, 0)
                        // Unlike the month, week and today entries, end stays at the current
                        // instant rather than 23:59:59.999, so the label shows the present time.
                        reportFragment.endCalendar = Calendar.getInstance()
                        reportFragment.tvBeginDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.beginCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MINUTE))).toString()
                        reportFragment.tvEndDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.endCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MINUTE))).toString()
                        if (reportFragment.llCardScreen.getVisibility() == View.VISIBLE) {
                            LongOperation(reportFragment).execute("")
                        } else {
                            LongOperationDetail(reportFragment, reportFragment.selectedReportType).execute("")
                        }
                    }
                    5 -> {
                        reportFragment.beginCalendar = Calendar.getInstance()
                        // Calendar.add rolls across month boundaries; for example, the 10th minus
                        // 30 days lands in the previous month.
                        reportFragment.beginCalendar.add(Calendar.DATE, -30)
                        reportFragment.beginCalendar.set(Calendar.HOUR_OF_DAY, 0)
                        reportFragment.beginCalendar.set(Calendar.MINUTE, 0)
                        reportFragment.beginCalendar.set(Calendar.SECOND, 0)
                        reportFragment.beginCalendar.set(Calendar.MILLISECOND, 0)
                        reportFragment.endCalendar = Calendar.getInstance()
                        reportFragment.tvBeginDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.beginCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MINUTE))).toString()
                        reportFragment.tvEndDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.endCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MINUTE))).toString()
                        if (reportFragment.llCardScreen.getVisibility() == View.VISIBLE) {
                            LongOperation(reportFragment).execute("")
                        } else {
                            LongOperationDetail(reportFragment, reportFragment.selectedReportType).execute("")
                        }
                    }
                    6 -> {
                        reportFragment.beginCalendar = Calendar.getInstance()
                        // Subtracting months clamps the day to the target month's length; for
                        // example, the 31st of May minus three months gives the last day of
                        // February.
                        reportFragment.beginCalendar.add(Calendar.MONTH, -3)
                        reportFragment.beginCalendar.set(Calendar.HOUR_OF_DAY, 0)
                        reportFragment.beginCalendar.set(Calendar.MINUTE, 0)
                        reportFragment.beginCalendar.set(Calendar.SECOND, 0)
                        reportFragment.beginCalendar.set(Calendar.MILLISECOND, 0)
                        reportFragment.endCalendar = Calendar.getInstance()
                        reportFragment.tvBeginDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.beginCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.beginCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.beginCalendar.get(Calendar.MINUTE))).toString()
                        reportFragment.tvEndDateTime.text = StringBuilder().append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.DATE))).append(".").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MONTH) + 1)).append(".").append(reportFragment.endCalendar.get(Calendar.YEAR)).append(" ").append(String.format(Locale.getDefault(), "%02d", reportFragment.endCalendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format("%02d", reportFragment.endCalendar.get(Calendar.MINUTE))).toString()
                        if (reportFragment.llCardScreen.getVisibility() == View.VISIBLE) {
                            LongOperation(reportFragment).execute("")
                        } else {
                            LongOperationDetail(reportFragment, reportFragment.selectedReportType).execute("")
                        }
                    }
                    // The flag limits this to the first selection made while it is false; while it
                    // stays true, choosing the custom entry again triggers nothing here.
                    7 -> if (!reportFragment.datePickerState) {
                        reportFragment.datePickerState = true
                        reportFragment.ibtnSelectBeginDateTime.performClick()
                    }
                    else -> {
                    }
                }
            }
            1 -> {
                ActiveOrdersFragment.log.info("> spnSortingType.onItemSelected")
                val activeOrdersFragment = fragment as ActiveOrdersFragment
                val orderList = activeOrdersFragment.orderList
                // The label text itself is stored, and the comparisons below match it against
                // sortingTypes by equality.
                activeOrdersFragment.selectedSortingType = parent!!.getItemAtPosition(position) as String
                try {
                    // The first label stores code 1 and the second stores code 0, while the third
                    // and fourth store 2 and 3. A label that matches none of them leaves
                    // AppData.sortingType unchanged, and a sortingTypes array with fewer entries
                    // throws, which the outer catch handles.
                    if (activeOrdersFragment.selectedSortingType == activeOrdersFragment.sortingTypes[0]) {
                        AppData.sortingType = 1
                    } else if (activeOrdersFragment.selectedSortingType == activeOrdersFragment.sortingTypes[1]) {
                        AppData.sortingType = 0
                    } else if (activeOrdersFragment.selectedSortingType == activeOrdersFragment.sortingTypes[2]) {
                        AppData.sortingType = 2
                    } else if (activeOrdersFragment.selectedSortingType == activeOrdersFragment.sortingTypes[3]) {
                        AppData.sortingType = 3
                    }
                    ActiveOrdersFragment.log.info("> refreshLists")
                    try {
                        // The cast requires orderService to be an OrderServiceImpl; if it fails,
                        // the inner catch records the exception and returns, so the adapter is not
                        // notified.
                        val tempOrderList = (activeOrdersFragment.orderService as OrderServiceImpl).orderList
                        ActiveOrdersFragment.log.info("> displayMealTableList")
                        try {
                            // The fragment's existing orderList object is emptied and refilled in
                            // place rather than replaced.
                            orderList.clear()
                            orderList.addAll(tempOrderList)
                            if (activeOrdersFragment.selectedSortingType == activeOrdersFragment.sortingTypes[0]) {
                                // Only the first label reverses the copied list; every other label
                                // keeps the order in which the service returned the orders.
                                Collections.reverse(orderList)
                            }
                        } catch (e: Throwable) {
                            // A failure while copying is only logged, and execution continues to
                            // notifyDataSetChanged, so the view may redraw a partly filled list.
                            ActiveOrdersFragment.log.error("displayMealTableList error. " + Util.getErrorMsg(e))
                        }
                        // The adapter is notified after the refill so the list reflects both the
                        // new contents and the reversal.
                        activeOrdersFragment.adapter.notifyDataSetChanged()
                    } catch (e: Throwable) {
                        ActiveOrdersFragment.logger.recordException("refreshLists", Util.getErrorMsg(e), e)
                        return
                    }
                } catch (e: Throwable) {
                    // Failures that escape the inner blocks, such as an index error in the label
                    // lookup, end here and are logged through Util.getErrorAndShowMsg with the
                    // host activity.
                    ActiveOrdersFragment.log.error("ERROR: " + Util.getErrorAndShowMsg(e, activeOrdersFragment.requireActivity()))
                }
            }
            2 -> {
                val customerAddressesFragment = fragment as CustomerAddressesFragment
                // position indexes CustomerAddressType.values() in declaration order; a position
                // past the enum's size throws ArrayIndexOutOfBoundsException, which nothing here
                // catches.
                customerAddressesFragment.txtAddressTitle.visibility = CustomerAddressType.values()[position].titleVisibility
                customerAddressesFragment.txtAddressTitle.setText(CustomerAddressType.values()[position].titleName)
            }
            3 -> {
                val menuManagementFragment = fragment as MenuManagementFragment
                try {
                    MenuManagementFragment.log.debug("Spinner.setOnClickListener:spnCategory")
                    // The name at position in the shared categoryNameList is turned into an id by
                    // the meal category service; a lookup or index failure is logged, and
                    // childMealCategoryId keeps its previous value.
                    menuManagementFragment.childMealCategoryId = menuManagementFragment.mealCategoryService.getId(MenuManagementFragment.categoryNameList[position])
                } catch (e: Throwable) {
                    MenuManagementFragment.log.error("spnCategory error. " + Util.getErrorAndShowMsg(e, menuManagementFragment.activity))
                }
            }
            4 -> {
                val tableManagementFragment = fragment as TableManagementFragment
                // The category name at position is resolved through TableCategoryDaoImpl; this
                // branch has no catch, so a failed cast, a bad index or a failed lookup propagates
                // out of onItemSelected.
                tableManagementFragment.categoryId = (tableManagementFragment.tableCategoryService.tableCategoryDao as TableCategoryDaoImpl).getTableCategory(tableManagementFragment.categories[position] as String).tableCategoryId
            }
            else -> {
                // Fallback for every classId not matched above, so any other id requires the
                // fragment to be a CourierStatePicker; the position is passed through unchanged.
                val courierStatePicker = fragment as CourierStatePicker
                courierStatePicker.updateSelectedCourier(position)
            }
        }
    }

    /**
     * Android calls this when the spinner loses its selection, for example when its adapter
     * becomes empty; only classIds 0 and 1 react.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        when (classId) {
            // Falls back to the same action as period entry 0.
            0 -> (fragment as ReportFragment).filterDayStart()
            1 -> {
                ActiveOrdersFragment.log.info("> spnSortingType.onNothingSelected")
                val activeOrdersFragment = fragment as ActiveOrdersFragment
                // Only the stored label is reset to the first entry; AppData.sortingType and the
                // order list are left as they were, and the !! throws if that entry is null.
                activeOrdersFragment.selectedSortingType = activeOrdersFragment.sortingTypes[0]!!
                return
            }
        }
    }
}

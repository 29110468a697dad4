/*
 * Routes key events for several fragment types through one View.OnKeyListener, where classId
 * decides which type the stored Fragment is cast to. For the report, active orders, expense and
 * table screens, a back key-down becomes a click on that screen's own back or cancel control when
 * a detail view or sliding panel is open. For the quick order screen, typed characters are also
 * collected into the fragment's barcode field while the soft keyboard is closed; on Enter the code
 * is looked up and a matching meal is added to the cart. onKey always returns false, so no event
 * is consumed and the framework goes on handling it.
 */
package com.fenmeria.activity.report

import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bupos.R
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.expensemanagement.ExpenseManagementFragment
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.tableorders.TableOrdersFragment
import com.fenmeria.model.AppData
import com.fenmeria.util.Util
import com.sothree.slidinguppanel.SlidingUpPanelLayout

/**
 * classId must match the fragment's concrete type, because each branch casts with as, which throws
 * ClassCastException on a mismatch, for example id 1 with a ReportFragment.
 */
class ReportFragmentOnKeyListener(
    private val fragment: Fragment,
    private val classId: Int
) : View.OnKeyListener {

    /**
     * Each branch dereferences event with !!, so a null event throws NullPointerException. Only
     * the back handling uses the keyCode parameter; the barcode path reads the event's own keyCode
     * and unicodeChar.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (classId) {
            0 -> {
                val reportFragment = fragment as ReportFragment
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back on the detail panel simulates a tap on btnBack. From the card grid
                        // it only sets AppData.fragmentPos to 5, and the event carries on
                        // unconsumed.
                        if (reportFragment.llReportDetail.visibility == View.VISIBLE) {
                            reportFragment.btnBack.performClick()
                        } else {
                            AppData.fragmentPos = 5
                        }
                    }
                }
            }

            1 -> {
                val activeOrdersFragment = fragment as ActiveOrdersFragment
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        val mLayout: SlidingUpPanelLayout? = activeOrdersFragment.mLayout
                        // mLayout is forced non-null here, so a missing panel throws. Only the
                        // EXPANDED state reacts; back in any other panel state is ignored.
                        if (mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            activeOrdersFragment.btnCancelActive.performClick()
                        }
                    }
                }
            }

            2 -> {
                val expenseManagementFragment = fragment as ExpenseManagementFragment
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        val mLayout: SlidingUpPanelLayout? = expenseManagementFragment.mLayout
                        // Follows the same rule as the active orders branch, with btnCancel
                        // closing the expanded panel.
                        if (mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            expenseManagementFragment.btnCancel.performClick()
                        }
                    }
                }
            }

            3 -> {
                val quickOrderFragment = fragment as QuickOrderFragment

                // Back handling applies only in portrait. An expanded panel takes precedence and
                // taps imgBtnBack; otherwise, when llpos4 is showing and the panel is collapsed,
                // btnbackPaymentScreen is tapped. In landscape neither happens, but the barcode
                // code below still runs.
                if (!QuickOrderFragment.isOrientationLandscape() && quickOrderFragment.mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (event!!.action == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            quickOrderFragment.imgBtnBack.performClick()
                        }
                    }
                } else if (!QuickOrderFragment.isOrientationLandscape()) {
                    if ((quickOrderFragment.llpos4.visibility == View.VISIBLE)) {
                        if (quickOrderFragment.mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            if (event!!.action == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    quickOrderFragment.btnbackPaymentScreen.performClick()
                                }
                            }
                        }
                    }
                }


                QuickOrderFragment.log.info("dispatchKeyEvent")
                // The barcode part runs for every key event after the back handling, and
                // regardless of its result, but only while isKeyboardOpen is false; while the
                // keyboard is open, barcode is left unchanged.
                if (!quickOrderFragment.isKeyboardOpen) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        // Every key-up that produces a character while the soft keyboard is closed
                        // appends it to barcode. This includes the Enter key itself and key-ups that
                        // also triggered the back handling above. The newline and carriage return are
                        // stripped only when Enter arrives.
                        val pressedKey = event.unicodeChar.toChar()
                        if (pressedKey != '\u0000') quickOrderFragment.barcode += pressedKey
                        QuickOrderFragment.log.info("dispatchKeyEvent barcode -> " + quickOrderFragment.barcode)
                    }

                    if (event.action == KeyEvent.ACTION_UP) {
                        // Only Enter on key-up triggers a lookup; until then, characters keep
                        // accumulating across events in the fragment's barcode field.
                        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                            quickOrderFragment.barcode = quickOrderFragment.barcode.replace("\n", "").replace("\r", "")
                            QuickOrderFragment.log.info("dispatchKeyEvent barcode -> " + quickOrderFragment.barcode)
                            // A 13-character code starting with "2" is looked up by its first 7
                            // characters only; for example, "2001234005678" becomes "2001234". A
                            // code of any other length, or a 13-character code with a different
                            // first character, is looked up as typed.
                            if (quickOrderFragment.barcode.length == 13) {
                                if (quickOrderFragment.barcode.startsWith("2")) {
                                    val barcodePrefix = quickOrderFragment.barcode.substring(0, 7)
                                    // barcode is replaced by the prefix before the lookup, so a
                                    // not-found toast shows the 7-character prefix rather than the
                                    // full scan.
                                    quickOrderFragment.barcode = barcodePrefix
                                    try {
                                        val foundedMeal = quickOrderFragment.mealService.getMealFromBarcode(barcodePrefix)
                                        if (foundedMeal != null) {
                                            quickOrderFragment.quickOrderCartPresenter.addItemFromBarcode(foundedMeal)
                                        } else {
                                            Toast.makeText(quickOrderFragment.context, quickOrderFragment.barcode + " " + quickOrderFragment.getString(R.string.barcodenoMeal), Toast.LENGTH_SHORT).show()
                                        }
                                        // barcode is cleared after both a found and a not-found
                                        // result, so each Enter starts a new scan.
                                        quickOrderFragment.barcode = ""
                                    } catch (e: Throwable) {
                                        // If the lookup throws, the error is recorded and barcode
                                        // is cleared so the next scan starts empty.
                                        QuickOrderFragment.logger.recordException("dispatchKeyEvent", Util.getErrorMsg(e), e)
                                        quickOrderFragment.barcode = ""
                                    }
                                } else {
                                    // Runs the same lookup as the prefix branch, using the whole
                                    // 13-character code.
                                    try {
                                        val foundedMeal = quickOrderFragment.mealService.getMealFromBarcode(quickOrderFragment.barcode)
                                        if (foundedMeal != null) {
                                            quickOrderFragment.quickOrderCartPresenter.addItemFromBarcode(foundedMeal)
                                        } else {
                                            Toast.makeText(quickOrderFragment.context, quickOrderFragment.barcode + " " + quickOrderFragment.getString(R.string.barcodenoMeal), Toast.LENGTH_SHORT).show()
                                        }
                                        quickOrderFragment.barcode = ""
                                    } catch (e: Throwable) {
                                        QuickOrderFragment.logger.recordException("dispatchKeyEvent", Util.getErrorMsg(e), e)
                                        quickOrderFragment.barcode = ""
                                    }
                                }
                            } else {
                                // A code of any other length is passed to getMealFromBarcode
                                // unchanged, including an empty one when Enter arrives with
                                // nothing else collected.
                                try {
                                    val foundedMeal = quickOrderFragment.mealService.getMealFromBarcode(quickOrderFragment.barcode)
                                    if (foundedMeal != null) {
                                        quickOrderFragment.quickOrderCartPresenter.addItemFromBarcode(foundedMeal)
                                    } else {
                                        Toast.makeText(quickOrderFragment.context, quickOrderFragment.barcode + " " + quickOrderFragment.getString(R.string.barcodenoMeal), Toast.LENGTH_SHORT).show()
                                    }
                                    quickOrderFragment.barcode = ""
                                } catch (e: Throwable) {
                                    QuickOrderFragment.logger.recordException("dispatchKeyEvent", Util.getErrorMsg(e), e)
                                    quickOrderFragment.barcode = ""
                                }
                            }
                        }
                    }
                }

            }

            else -> {
                // Any other classId is treated as the table orders screen. A null mLayout skips
                // all handling. When the panel is expanded, llTableRight is checked before
                // llTablePayment, so if both are visible only btnCancelActive is tapped.
                val tableOrdersFragment = fragment as TableOrdersFragment
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (tableOrdersFragment.mLayout != null) {
                            if (tableOrdersFragment.mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED && tableOrdersFragment.llTableRight.getVisibility() == View.VISIBLE) {
                                tableOrdersFragment.btnCancelActive.performClick()
                            } else if (tableOrdersFragment.mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED && tableOrdersFragment.llTablePayment.getVisibility() == View.VISIBLE) {
                                tableOrdersFragment.btnTableCancelPayment.performClick()
                            }
                        }
                    }
                }
            }
        }
        return false
    }
}

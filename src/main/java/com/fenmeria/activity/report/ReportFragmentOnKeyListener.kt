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

class ReportFragmentOnKeyListener(
    private val fragment: Fragment,
    private val classId: Int
) : View.OnKeyListener {

    /**
     * classId picks which fragment type this listener serves, and the cast throws
     * ClassCastException if the fragment does not match it. A null event throws at the first
     * event!! in every branch.
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (classId) {
            0 -> {
                val fragment1 = fragment as ReportFragment
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // With a report detail open, back goes through the same click handler as
                        // the on-screen back button. Otherwise only fragmentPos is set.
                        if (fragment1.llReportDetail.visibility == View.VISIBLE) {
                            fragment1.btnBack.performClick()
                        } else {
                            AppData.fragmentPos = 5
                        }
                    }
                }
            }

            1 -> {
                val fragment1 = fragment as ActiveOrdersFragment
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        val mLayout: SlidingUpPanelLayout? = fragment1.mLayout
                        if (mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            fragment1.btnCancelActive.performClick()
                        }
                    }
                }
            }

            2 -> {
                val fragment1 = fragment as ExpenseManagementFragment
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        val mLayout: SlidingUpPanelLayout? = fragment1.mLayout
                        if (mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            fragment1.btnCancel.performClick()
                        }
                    }
                }
            }

            3 -> {
                val fragment1 = fragment as QuickOrderFragment

                // mLayout is read before the action or key code is checked, so it is forced for
                // every key event in portrait. In landscape both back branches are skipped and
                // only barcode capture applies.
                if (!QuickOrderFragment.isOrientationLandscape() && fragment1.mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    if (event!!.action == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            fragment1.imgBtnBack.performClick()
                        }
                    }
                } else if (!QuickOrderFragment.isOrientationLandscape()) {
                    if ((fragment1.llpos4.visibility == View.VISIBLE)) {
                        if (fragment1.mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            if (event!!.action == KeyEvent.ACTION_DOWN) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    fragment1.btnbackPaymentScreen.performClick()
                                }
                            }
                        }
                    }
                }


                QuickOrderFragment.log.info("dispatchKeyEvent")
                if (!fragment1.isKeyboardOpen) {
                    if (event!!.action == KeyEvent.ACTION_UP) {
                        // Every key-up that produces a character while the soft keyboard is closed
                        // appends it to barcode. This includes the Enter key itself and key-ups that
                        // also triggered the back handling above. The newline and carriage return are
                        // stripped only when Enter arrives.
                        val pressedKey = event.unicodeChar.toChar()
                        if (pressedKey != '\u0000') fragment1.barcode += pressedKey
                        QuickOrderFragment.log.info("dispatchKeyEvent barcode -> " + fragment1.barcode)
                    }

                    if (event.action == KeyEvent.ACTION_UP) {
                        if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                            fragment1.barcode = fragment1.barcode.replace("\n", "").replace("\r", "")
                            QuickOrderFragment.log.info("dispatchKeyEvent barcode -> " + fragment1.barcode)
                            // A 13-character code starting with "2" is looked up by its first 7
                            // characters only. For example, "2123456789012" becomes "2123456", and
                            // the shortened value is also what the not-found toast shows. Any
                            // other length or first character is looked up whole.
                            if (fragment1.barcode.length == 13) {
                                if (fragment1.barcode.startsWith("2")) {
                                    val barcodePrefix = fragment1.barcode.substring(0, 7)
                                    fragment1.barcode = barcodePrefix
                                    try {
                                        val foundedMeal = fragment1.mealService.getMealFromBarcode(barcodePrefix)
                                        if (foundedMeal != null) {
                                            fragment1.quickOrderCartPresenter.addItemFromBarcode(foundedMeal)
                                        } else {
                                            Toast.makeText(fragment1.context, fragment1.barcode + " " + fragment1.getString(R.string.barcodenoMeal), Toast.LENGTH_SHORT).show()
                                        }
                                        fragment1.barcode = ""
                                    } catch (e: Throwable) {
                                        // If the lookup throws, the error is recorded and barcode
                                        // is cleared so the next scan starts empty.
                                        QuickOrderFragment.logger.recordException("dispatchKeyEvent", Util.getErrorMsg(e), e)
                                        fragment1.barcode = ""
                                    }
                                } else {
                                    try {
                                        val foundedMeal = fragment1.mealService.getMealFromBarcode(fragment1.barcode)
                                        if (foundedMeal != null) {
                                            fragment1.quickOrderCartPresenter.addItemFromBarcode(foundedMeal)
                                        } else {
                                            Toast.makeText(fragment1.context, fragment1.barcode + " " + fragment1.getString(R.string.barcodenoMeal), Toast.LENGTH_SHORT).show()
                                        }
                                        fragment1.barcode = ""
                                    } catch (e: Throwable) {
                                        QuickOrderFragment.logger.recordException("dispatchKeyEvent", Util.getErrorMsg(e), e)
                                        fragment1.barcode = ""
                                    }
                                }
                            } else {
                                try {
                                    val foundedMeal = fragment1.mealService.getMealFromBarcode(fragment1.barcode)
                                    if (foundedMeal != null) {
                                        fragment1.quickOrderCartPresenter.addItemFromBarcode(foundedMeal)
                                    } else {
                                        Toast.makeText(fragment1.context, fragment1.barcode + " " + fragment1.getString(R.string.barcodenoMeal), Toast.LENGTH_SHORT).show()
                                    }
                                    fragment1.barcode = ""
                                } catch (e: Throwable) {
                                    QuickOrderFragment.logger.recordException("dispatchKeyEvent", Util.getErrorMsg(e), e)
                                    fragment1.barcode = ""
                                }
                            }
                        }
                    }
                }

            }

            else -> {
                val fragment1 = fragment as TableOrdersFragment
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Only this branch tolerates a null mLayout; the other branches
                        // force-unwrap it.
                        if (fragment1.mLayout != null) {
                            if (fragment1.mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED && fragment1.llTableRight.getVisibility() == View.VISIBLE) {
                                fragment1.btnCancelActive.performClick()
                            } else if (fragment1.mLayout!!.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED && fragment1.llTablePayment.getVisibility() == View.VISIBLE) {
                                fragment1.btnTableCancelPayment.performClick()
                            }
                        }
                    }
                }
            }
        }
        // Returning false leaves every event unconsumed, so default handling still runs after any
        // click performed here.
        return false
    }
}

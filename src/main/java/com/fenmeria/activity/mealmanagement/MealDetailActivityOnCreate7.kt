package com.fenmeria.activity.mealmanagement

import android.app.AlertDialog
import android.os.Build
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.bupos.R
import com.fenmeria.activity.CashierUserActivityExternalSyntheticOutline0
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityClickListener
import com.fenmeria.activity.LoginActivityExternalSyntheticOutline0
import com.fenmeria.cloud.ServiceUtilExternalSyntheticApiModelOutline0
import com.fenmeria.model.UnitType
import com.fenmeria.util.ReviewRatingClickListener
import com.fenmeria.util.Util
import com.fenmeria.util.customerutil.SpinnerEntryToEditTextListener
import org.slf4j.Logger

/**
 * This is the item-selected listener for two spinners. classId 0 handles the meal category
 * spinner; any other value handles the unit type spinner.
 */
class MealDetailActivityOnCreate7(
    private val activity: MealDetailActivity,
    private val classId: Int
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val logger: Logger
        when (classId) {
            0 -> {
                logger = activity.log
                try {
                    logger.debug("Spinner.setOnClickListener:showDialog->spnMealCategory")
                    // position indexes categoryNameList, so that list must follow the spinner
                    // adapter's order. A failed lookup is logged and shown instead of crashing.
                    activity.childMealCategoryId = activity.mealCategoryService.getId(
                        activity.categoryNameList[position] as String
                    )
                    // Full alpha plus the activated state mark the spinner as having a chosen
                    // value.
                    activity.spnMealCategory.setAlpha(1.0f)
                    activity.spnMealCategory.setActivated(true)
                } catch (th: Throwable) {
                    LoginActivityExternalSyntheticOutline0.m(
                        "spnMealCategory error. ",
                        Util.getErrorAndShowMsg(th, activity),
                        logger
                    )
                }
            }

            else -> {
                // unitTypeList3 must follow the spinner adapter's order. This lookup sits outside
                // any try, so a position past its end throws.
                activity.selectedUnitType = activity.unitTypeList3[position] as String
                activity.spnUnitType.setAlpha(1.0f)
                activity.spnUnitType.setActivated(true)
                logger = activity.log
                CashierUserActivityExternalSyntheticOutline0.m(
                    "spnUnitType onItemSelected selectedUnitType ->",
                    activity.selectedUnitType,
                    logger
                )
                val unitType = activity.selectedUnitType

                // Two entries in the unit list are actions, not units. AddNewUnit opens a
                // one-field add dialog, and vtd_dialog_edit opens the update/delete dialog. The
                // match is against the current localized strings, so the list must be built from
                // the same resources.
                if (unitType == LoginActivity.getStringResources().getString(R.string.AddNewUnit)) {
                    val builder = AlertDialog.Builder(
                        activity,
                        R.style.AlertDialogTheme
                    )
                    val dialogView = activity.layoutInflater.inflate(
                        R.layout.dialog_1edittext_2button,
                        null
                    )
                    builder.setView(dialogView)
                    val textView = TextView(activity)
                    textView.setText(
                        LoginActivity.getStringResources().getString(R.string.AddUnit)
                    )
                    // 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 plus CENTER_VERTICAL 16).
                    textView.setGravity(17)
                    textView.setTextSize(18.0f)
                    textView.setTextColor(
                        LoginActivity.getStringResources().getColor(R.color.login_text_color)
                    )
                    // The typeface helper is only called on API 26 and above; older versions keep
                    // the default face. Style 1 is Typeface.BOLD.
                    if (Build.VERSION.SDK_INT >= 26) {
                        textView.setTypeface(
                            ServiceUtilExternalSyntheticApiModelOutline0.m(
                                LoginActivity.getStringResources()
                            ), 1
                        )
                    }
                    builder.setCustomTitle(textView)
                    val editText =
                        dialogView.findViewById<View?>(R.id.txtMealCategory) as EditText
                    val button = dialogView.findViewById<View?>(R.id.confirm_button) as Button
                    val button2 = dialogView.findViewById<View?>(R.id.cancel_button) as Button
                    button.setText(
                        LoginActivity.getStringResources().getString(R.string.ok)
                    )
                    button2.setText(
                        LoginActivity.getStringResources().getString(R.string.cancel)
                    )
                    // The dialog is created before the buttons are wired so their listeners can
                    // capture and dismiss it.
                    val dialog = builder.create()
                    button.setOnClickListener(
                        LoginActivityClickListener(
                            activity,
                            15,
                            editText,
                            dialog
                        )
                    )
                    // Id 8 makes cancel reset the unit spinner to position 0 and dismiss this
                    // dialog.
                    button2.setOnClickListener(
                        MealDetailActivityExternalSyntheticLambda14(activity, dialog, 8)
                    )
                    dialog.show()
                } else if (unitType == LoginActivity.getStringResources().getString(R.string.vtd_dialog_edit)) {
                    val builder2 = AlertDialog.Builder(
                        activity,
                        R.style.AlertDialogTheme
                    )
                    val dialogView2 = activity.layoutInflater.inflate(
                        R.layout.dialog_updateunittype,
                        null
                    )
                    builder2.setView(dialogView2)
                    val textView2 = TextView(activity)
                    textView2.setText(
                        LoginActivity.getStringResources().getString(R.string.EditUnit1)
                    )
                    textView2.setGravity(17)
                    if (Build.VERSION.SDK_INT >= 26) {
                        textView2.setTypeface(
                            ServiceUtilExternalSyntheticApiModelOutline0.m(
                                LoginActivity.getStringResources()
                            ), 1
                        )
                    }
                    textView2.setTextSize(18.0f)
                    // This runs after the API 26 branch, so on every version the title ends up in
                    // the default typeface in bold.
                    textView2.setTypeface(null, 1)
                    builder2.setCustomTitle(textView2)
                    val button3 = dialogView2.findViewById<View?>(R.id.btnUpdatea) as Button
                    val button4 = dialogView2.findViewById<View?>(R.id.btnDeletea) as Button
                    val button5 = dialogView2.findViewById<View?>(
                        R.id.btnCancela
                    ) as Button
                    // This list holds unit names in the order the service returns them. The
                    // spinner adapter and SpinnerEntryToEditTextListener share it, so spinner positions index
                    // this list.
                    val arrayList = ArrayList<String?>()
                    val spinner3 = dialogView2.findViewById<View?>(
                        R.id.spn_update_unit
                    ) as Spinner
                    var unitTypeList: List<UnitType>? = null
                    try {
                        unitTypeList = activity.unitTypeService.getunitTypeList()
                    } catch (th: Throwable) {
                        LoginActivityExternalSyntheticOutline0.m(
                            "spnUnitType error. ",
                            Util.getErrorAndShowMsg(th, activity),
                            logger
                        )
                        return
                    }
                    for (type in unitTypeList!!) {
                        arrayList.add(type.unitName)
                    }
                    val editText2 = dialogView2.findViewById<View?>(
                        R.id.edit_update_unit
                    ) as EditText
                    val arrayAdapter = ArrayAdapter(
                        activity,
                        R.layout.spinner_dd_etxt_phone,
                        arrayList
                    )
                    arrayAdapter.setDropDownViewResource(R.layout.spinnner_text_phone)
                    spinner3.setAdapter(arrayAdapter)
                    button4.setText(
                        LoginActivity.getStringResources().getString(R.string.delete)
                    )
                    button5.setText(
                        LoginActivity.getStringResources().getString(R.string.cancel)
                    )
                    button3.setText(
                        LoginActivity.getStringResources().getString(R.string.update)
                    )
                    val dialog2 = builder2.create()
                    spinner3.setOnItemSelectedListener(SpinnerEntryToEditTextListener(editText2, arrayList, 2))
                    button4.setOnClickListener(
                        LoginActivityClickListener(
                            activity,
                            16,
                            spinner3,
                            dialog2
                        )
                    )
                    button3.setOnClickListener(
                        ReviewRatingClickListener(
                            activity,
                            editText2,
                            spinner3,
                            dialog2, 6
                        )
                    )
                    // Id 9 falls to the click handler's default branch, which logs, resets the
                    // unit spinner and dismisses the dialog.
                    button5.setOnClickListener(
                        MealDetailActivityExternalSyntheticLambda14(activity, dialog2, 9)
                    )
                    dialog2.show()
                }
            }
        }
    }

    /**
     * When the selection clears, the last selected category id and unit type are kept unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}

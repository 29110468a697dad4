/*
 * Reacts to selections in MealDetailActivity's spinners, with classId choosing which spinner is
 * served. For classId 0 it maps the chosen category name to its id and stores the id on the
 * activity. Any other classId treats the spinner as the unit picker: it stores the selected unit
 * name, and two special entries open dialogs instead. One dialog adds a unit; the other updates or
 * deletes existing units. The dialog buttons are wired to LoginActivityClickListener,
 * ReviewRatingClickListener and MealDetailDialogActions, and each is built with the dialog it
 * belongs to.
 */
package com.fenmeria.activity.mealmanagement

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.bupos.R
import com.fenmeria.activity.InfoLogHelper
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityClickListener
import com.fenmeria.activity.ErrorLogHelper
import com.fenmeria.cloud.ServiceUtilApiHelper
import com.fenmeria.model.UnitType
import com.fenmeria.util.ReviewRatingClickListener
import com.fenmeria.util.Util
import com.fenmeria.util.customerutil.SpinnerEntryToEditTextListener
import org.slf4j.Logger

/**
 * classId is fixed for each instance: 0 serves the meal category spinner, and every other value
 * serves the unit type spinner.
 */
class MealDetailSpinnerListener(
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
                    // position indexes categoryNameList, so that list must be in the same order as
                    // the spinner's adapter. If the lookup or cast throws, the error is logged and
                    // shown, and childMealCategoryId and the spinner's alpha and activated state
                    // are left unchanged.
                    activity.childMealCategoryId = activity.mealCategoryService.getId(
                        activity.categoryNameList[position] as String
                    )
                    activity.spnMealCategory.setAlpha(1.0f)
                    activity.spnMealCategory.setActivated(true)
                } catch (th: Throwable) {
                    ErrorLogHelper.logError(
                        "spnMealCategory error. ",
                        Util.getErrorAndShowMsg(th, activity),
                        logger
                    )
                }
            }

            else -> {
                // selectedUnitType is set before the special-entry checks, so while either dialog
                // is open it holds the "add new unit" or "edit" label itself rather than a real
                // unit name.
                activity.selectedUnitType = activity.unitTypeList3[position] as String
                activity.spnUnitType.setAlpha(1.0f)
                activity.spnUnitType.setActivated(true)
                logger = activity.log
                InfoLogHelper.logInfo(
                    "spnUnitType onItemSelected selectedUnitType ->",
                    activity.selectedUnitType,
                    logger
                )
                val unitType = activity.selectedUnitType

                // The special entries are recognised by comparing against localized resource
                // strings, so the spinner's list must contain exactly these resource texts for
                // either branch to match.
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
                    textView.setGravity(Gravity.CENTER)
                    textView.setTextSize(18.0f)
                    textView.setTextColor(
                        LoginActivity.getStringResources().getColor(R.color.login_text_color)
                    )
                    // The typeface helper is only called on API 26 and above; older versions keep
                    // the default face.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        textView.setTypeface(
                            ServiceUtilApiHelper.createTypeface(
                                LoginActivity.getStringResources()
                            ), Typeface.BOLD
                        )
                    }
                    builder.setCustomTitle(textView)
                    // These casts require dialog_1edittext_2button to contain all three ids; a
                    // missing view is null, and the cast to a non-null type throws.
                    val editText =
                        dialogView.findViewById<View?>(R.id.txtMealCategory) as EditText
                    val okButton = dialogView.findViewById<View?>(R.id.confirm_button) as Button
                    val cancelButton = dialogView.findViewById<View?>(R.id.cancel_button) as Button
                    okButton.setText(
                        LoginActivity.getStringResources().getString(R.string.ok)
                    )
                    cancelButton.setText(
                        LoginActivity.getStringResources().getString(R.string.cancel)
                    )
                    // The dialog is created before the button listeners because each listener is
                    // constructed with it.
                    val dialog = builder.create()
                    // The OK button passes code 15 together with the typed text field and the
                    // dialog.
                    okButton.setOnClickListener(
                        LoginActivityClickListener(
                            activity,
                            15,
                            editText,
                            dialog
                        )
                    )
                    // Cancel uses code 8, which puts the unit spinner back to position 0 and
                    // dismisses the dialog.
                    cancelButton.setOnClickListener(
                        MealDetailDialogActions(activity, dialog, 8)
                    )
                    dialog.show()
                } else if (unitType == LoginActivity.getStringResources().getString(R.string.vtd_dialog_edit)) {
                    val builder = AlertDialog.Builder(
                        activity,
                        R.style.AlertDialogTheme
                    )
                    val dialogView = activity.layoutInflater.inflate(
                        R.layout.dialog_updateunittype,
                        null
                    )
                    builder.setView(dialogView)
                    val textView = TextView(activity)
                    textView.setText(
                        LoginActivity.getStringResources().getString(R.string.EditUnit1)
                    )
                    textView.setGravity(Gravity.CENTER)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        textView.setTypeface(
                            ServiceUtilApiHelper.createTypeface(
                                LoginActivity.getStringResources()
                            ), Typeface.BOLD
                        )
                    }
                    textView.setTextSize(18.0f)
                    // This call replaces any typeface set just above with the default face in
                    // bold, so on API 26 and above the helper's typeface does not remain on the
                    // title.
                    textView.setTypeface(null, Typeface.BOLD)
                    builder.setCustomTitle(textView)
                    val updateButton = dialogView.findViewById<View?>(R.id.btnUpdatea) as Button
                    val deleteButton = dialogView.findViewById<View?>(R.id.btnDeletea) as Button
                    val cancelButton = dialogView.findViewById<View?>(
                        R.id.btnCancela
                    ) as Button
                    // This list holds unit names in the order the service returns them. The
                    // spinner adapter and SpinnerEntryToEditTextListener share it, so spinner positions index
                    // this list.
                    val unitNames = ArrayList<String?>()
                    val unitSpinner = dialogView.findViewById<View?>(
                        R.id.spn_update_unit
                    ) as Spinner
                    var unitTypeList: List<UnitType>? = null
                    try {
                        unitTypeList = activity.unitTypeService.getunitTypeList()
                    } catch (th: Throwable) {
                        ErrorLogHelper.logError(
                            "spnUnitType error. ",
                            Util.getErrorAndShowMsg(th, activity),
                            logger
                        )
                        // Returning here means no edit dialog is built or shown. The unit spinner
                        // is left on the edit entry, and selectedUnitType still holds that label.
                        return
                    }
                    // Execution reaches this point only when the try completed, so unitTypeList
                    // holds whatever getunitTypeList returned; a null result would throw at !!.
                    for (type in unitTypeList!!) {
                        unitNames.add(type.unitName)
                    }
                    val unitNameEdit = dialogView.findViewById<View?>(
                        R.id.edit_update_unit
                    ) as EditText
                    // The adapter is given unitNames itself, so a position in unitSpinner matches
                    // the same index in unitNames and in unitTypeList.
                    val arrayAdapter = ArrayAdapter(
                        activity,
                        R.layout.spinner_dd_etxt_phone,
                        unitNames
                    )
                    arrayAdapter.setDropDownViewResource(R.layout.spinnner_text_phone)
                    unitSpinner.setAdapter(arrayAdapter)
                    deleteButton.setText(
                        LoginActivity.getStringResources().getString(R.string.delete)
                    )
                    cancelButton.setText(
                        LoginActivity.getStringResources().getString(R.string.cancel)
                    )
                    updateButton.setText(
                        LoginActivity.getStringResources().getString(R.string.update)
                    )
                    val dialog = builder.create()
                    // Selecting a unit in the dialog's spinner is handled by
                    // SpinnerEntryToEditTextListener in mode 2, which receives the edit field and
                    // the same name list.
                    unitSpinner.setOnItemSelectedListener(SpinnerEntryToEditTextListener(unitNameEdit, unitNames, 2))
                    // Delete is handed the dialog's spinner, while update (code 6) below is handed
                    // both the edit field and the spinner.
                    deleteButton.setOnClickListener(
                        LoginActivityClickListener(
                            activity,
                            16,
                            unitSpinner,
                            dialog
                        )
                    )
                    updateButton.setOnClickListener(
                        ReviewRatingClickListener(
                            activity,
                            unitNameEdit,
                            unitSpinner,
                            dialog, 6
                        )
                    )
                    // Cancel uses code 9, which reaches the else branch of
                    // MealDetailDialogActions: it logs, resets the unit spinner to 0 and dismisses
                    // the dialog.
                    cancelButton.setOnClickListener(
                        MealDetailDialogActions(activity, dialog, 9)
                    )
                    dialog.show()
                }
            }
        }
    }

    /**
     * Nothing happens when the selection clears, so the activity keeps its last category id and
     * unit type.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}

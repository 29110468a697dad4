/*
 * Routes clicks on the meal detail screen to one action, chosen by the integer classId fixed at
 * construction: printing, closing, launching the barcode reader, opening the meal option dialog,
 * adding an image, copying a meal, and adding, updating or deleting a meal. Each action works
 * through the MealDetailActivity passed in, reading its views and fields and writing through its
 * meal, property and order services. The listener keeps no state of its own beyond those two
 * constructor values. Add and update both validate name and price and check for name and barcode
 * clashes before building a Meal and saving it to the local database. Deletion checks order items
 * and menu links first and only then asks for confirmation.
 */
package com.fenmeria.activity.mealmanagement

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.hardware.Camera
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityPositiveClickListener
import com.fenmeria.activity.LoginActivityLogHelper
import com.fenmeria.activity.WaiterUserActivityClickListener
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import com.fenmeria.util.barcodeScanner.BarcodeReaderActivity

/**
 * One instance is attached per control, and classId decides which branch of onClick runs; the
 * activity is used for every view, field and service access.
 */
class MealDetailClickListener(
    private val activity: MealDetailActivity,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Values 0 to 9 have their own branches; any other classId falls to the else branch, which
        // performs the update save, so for example a listener built with classId 10 saves edits.
        when (classId) {
            0 -> {
                // Codes 0 and 2 lead to the same print call.
                activity.printBarcode()
            }
            1 -> {
                activity.finishActivity()
            }
            2 -> {
                activity.printBarcode()
            }
            3 -> {
                // The barcode reader is only started when the device reports at least one camera;
                // otherwise an alert with the noCamera text is shown and nothing else happens.
                if (Camera.getNumberOfCameras() > 0) {
                    val launchIntent = Intent(activity, BarcodeReaderActivity::class.java)
                    launchIntent.putExtra("key_auto_focus", true)
                    launchIntent.putExtra("key_use_flash", false)
                    // The scan result comes back through the activity's onActivityResult under
                    // BARCODE_READER_ACTIVITY_REQUEST, so the activity must handle that request
                    // code.
                    activity.startActivityForResult(launchIntent, activity.BARCODE_READER_ACTIVITY_REQUEST)
                } else {
                    GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.noCamera))
                }

            }
            4 -> {
                    // Same behaviour as code 3: same extras, same request code, same alert when
                    // there is no camera.
                    if (Camera.getNumberOfCameras() > 0) {
                        val launchIntent = Intent(activity, BarcodeReaderActivity::class.java)
                        launchIntent.putExtra("key_auto_focus", true)
                        launchIntent.putExtra("key_use_flash", false)
                        activity.startActivityForResult(
                            launchIntent,
                            activity.BARCODE_READER_ACTIVITY_REQUEST
                        )
                    } else {
                        GuiUtil.showAlert(
                            activity,
                            LoginActivity.getStringResources().getString(R.string.noCamera)
                        )
                    }


            }
            9 -> {
                // Code 9 delegates to onAddRemoveClick, which decides between adding and deleting
                // from the button's tag.
                onAddRemoveClick(v)
            }
            5 -> {
                activity.log.info("Button.setOnClickListener: btnAddcontent");
                val ft = activity.supportFragmentManager.beginTransaction()

                val fragment: MealOptionFragment

                // With a meal loaded in copyMeal, the dialog gets that meal's id and listener code
                // 1; without one it gets -1 and code 2. The action, propItemId and pos are the
                // same in both branches.
                if (activity.copyMeal != null) {
                    val mealId = activity.copyMeal!!.id
                    val action = Constants.MenuOperation.ADD_MEAL_OPTION.description

                    fragment = MealOptionFragment()
                    val args = Bundle()
                    args.putLong("mealId", mealId)
                    args.putLong("propItemId", -1L)
                    args.putString("action", action)
                    args.putInt("pos", -1)
                    fragment.arguments = args
                    fragment.menuContentListener = MealDetailMenuListener(activity, 1)
                } else {
                    val action = Constants.MenuOperation.ADD_MEAL_OPTION.description

                    fragment = MealOptionFragment()
                    val args = Bundle()
                    args.putLong("mealId", -1L)
                    args.putLong("propItemId", -1L)
                    args.putString("action", action)
                    args.putInt("pos", -1)
                    fragment.arguments = args
                    fragment.menuContentListener = MealDetailMenuListener(activity, 2)
                }

                // The fragment is shown as a dialog through the transaction opened above, under
                // the tag "MealOption".
                fragment.show(ft, "MealOption")
            }
            6 -> {
                // Code 6 simply triggers whatever click listener the image view itself carries.
                activity.imgMealAddNewImage.performClick()
            }
            7 -> {
                activity.log.info("Button.setOnClickListener: imgMealAddNewImage");

                // When the CAMERA permission is missing, the loop below looks for the first entry
                // of PERMISSION_CAMERA that is not granted.
                if (ContextCompat.checkSelfPermission(
                        activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    // The entries are force-unwrapped, so a null entry in PERMISSION_CAMERA throws
                    // here.
                    for (permission in activity.PERMISSION_CAMERA) {
                        if (ContextCompat.checkSelfPermission(activity, permission!!) != PackageManager.PERMISSION_GRANTED) {
                            val builder = AlertDialog.Builder(activity)
                            val message = """
            ${LoginActivity.getStringResources().getString(R.string.mealMan3)}
            ${LoginActivity.getStringResources().getString(R.string.mealMan4)}
            ${LoginActivity.getStringResources().getString(R.string.mealMan5)}
            """.trimIndent()

                            // The explanation is joined from three string resources on separate
                            // lines. The dialog cannot be cancelled, so the user must press the
                            // positive button, whose listener is built with code 8.
                            builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok), LoginActivityPositiveClickListener(activity, 8))

                            val alert = builder.create()
                            alert.show()

                            // Returning after the first missing permission keeps the user to one
                            // explanation dialog per click.
                            return
                        }
                    }

                    val alertDialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                    val view = activity.layoutInflater.inflate(R.layout.dialog_addimage, null)
                    alertDialog.setView(view)
                    val btntakepic = view.findViewById<Button>(R.id.btntakepic)
                    val btnpickgallery = view.findViewById<Button>(R.id.btnpickgallery)
                    val btncancel = view.findViewById<Button>(R.id.btncancel)
                    val dialog = alertDialog.create()

                    // This dialog is built the same way as the one below; only the codes differ
                    // (3, 4 and 27 here, 5, 6 and 28 below). Note that gallery uses the
                    // constructor with dialog first.
                    btntakepic.setOnClickListener(MealDetailDialogClickListener(activity, dialog, 3))
                    btncancel.setOnClickListener(WaiterUserActivityClickListener(dialog, 27))
                    btnpickgallery.setOnClickListener(MealDetailDialogClickListener(dialog, activity, 4))

                    dialog.show()

                    return
                }

                val alertDialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                val view = activity.layoutInflater.inflate(R.layout.dialog_addimage, null)
                alertDialog.setView(view)

                val btntakepic = view.findViewById<Button>(R.id.btntakepic)
                val btnpickgallery = view.findViewById<Button>(R.id.btnpickgallery)
                val btncancel = view.findViewById<Button>(R.id.btncancel)
                val dialog = alertDialog.create()

                btntakepic.setOnClickListener(MealDetailDialogClickListener(activity, dialog, 5))
                btncancel.setOnClickListener(WaiterUserActivityClickListener(dialog, 28))
                btnpickgallery.setOnClickListener(MealDetailDialogClickListener(dialog, activity, 6))


                dialog.show()
            }
            8 -> {//btnCopyMeal
                activity.log.info("Button.setOnClickListener: btnCopyMeal");

                // Copying needs a loaded meal; with copyMeal null the click does nothing.
                if (activity.copyMeal != null) {
                    try {
                        // Each property item is loaded with its properties, and all their ids and
                        // links are set to -1 so the copy carries none of the source meal's row
                        // ids.
                        val propertyItems = activity.propertyService.getPropertyItemList(activity.copyMeal!!.id)

                        for (propertyItem in propertyItems) {
                            val properties = activity.propertyService.getPropertyListWithItem(propertyItem.id)
                            for (property in properties) {
                                property.id = -1
                                property.mealId = -1
                                property.propItemId = -1
                            }
                            propertyItem.propertyList = properties
                            propertyItem.id = -1
                            propertyItem.mealId = -1
                        }

                        // The images are treated the same way: id and mealId become -1 before they
                        // are attached to the copy.
                        val mealImagesList = activity.getMealService().getMealImageList(activity.copyMeal!!.id)

                        for (mealImages in mealImagesList) {
                            mealImages.mealId = -1
                            mealImages.id = -1
                        }

                        activity.copyMeal!!.propertyItems = propertyItems
                        activity.copyMeal!!.mealImagesList = mealImagesList

                        activity.copyMeal!!.id = -1

                        // The millisecond suffix makes the name differ from the source, so the
                        // later getMealId lookup by name finds the new row. For example "Tea"
                        // becomes "Tea-" followed by the current time in milliseconds.
                        activity.copyMeal!!.mealName = activity.copyMeal!!.mealName + "-" + System.currentTimeMillis()
                        // The barcode is cleared so the copy does not carry the source meal's
                        // barcode, which the save paths treat as a clash.
                        activity.copyMeal!!.mealQr = ""

                        activity.getMealService().insert(activity.copyMeal!!, Constants.DataOperationAction.LOCALDB.action)

                        val mealId = activity.getMealService().getMealId(activity.copyMeal!!.mealName)

                        Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.AlertMealCopied), Toast.LENGTH_SHORT).show()

                        // copyMeal is reloaded from the service so the screen reopens with the
                        // stored row, including its new id, instead of the in-memory copy with id
                        // -1.
                        activity.copyMeal = activity.getMealService().getMeal(mealId)
                        activity.openMealDetail(activity.copyMeal!!)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                }
            }
            else -> {
                // This is the activity's own list, not a copy, so the removal further down changes
                // what the activity holds.
                val unitTypeList3 = activity.unitTypeList3
                activity.log.info("AdminMealFragment -> btnMultiFunction.setOnClickListener -> tag: " + activity.btnMultiFunction.tag);
                // The else branch only acts when the multi-function button is tagged "UpdateItem";
                // any other tag makes the click do nothing.
                if (activity.btnMultiFunction.tag == "UpdateItem") {
                    activity.txtMealName.error = null
                    activity.txtMealPrice.error = null

                    // Both errors are cleared and set before the combined check, so an empty name
                    // and an empty price are flagged together in one click.
                    if (activity.txtMealName.text.toString() == "")
                        activity.txtMealName.error = LoginActivity.getStringResources().getString(R.string.MealManagement_Error1)

                    if (activity.txtMealPrice.text.toString() == "")
                        activity.txtMealPrice.error = LoginActivity.getStringResources().getString(R.string.Hint_Ürün_Fiyat)

                    if (activity.txtMealName.text.toString().length > 0 &&
                        activity.txtMealPrice.text.toString().length > 0) {

                        var chk = false
                        var checkBarcode = false

                        try {
                            val meal = activity.getMealService().getMeal(activity.mealIdUpdate)
                            val mealId = activity.getMealService().getMealId(activity.txtMealName.text.toString())
                            val meal2 = activity.getMealService().getMealFromBarcode(activity.txtQrCode.text.toString())

                            // When the barcode field is not empty but no meal carries that code,
                            // the compared barcode is null and no barcode clash is reported.
                            val comparedMealBarcode = if (activity.txtQrCode.text.toString() != "") meal2?.mealQr else ""

                            // The name only clashes when it belongs to a different meal. Editing
                            // meal 12 named "Tea" returns 12 and passes, while a name owned by
                            // meal 15 returns 15 and raises the alert. The code treats -1 as no
                            // meal found.
                            if (mealId != -1L && mealId != activity.mealIdUpdate) {
                                chk = true
                                GuiUtil.showAlert(
                                    activity,
                                    LoginActivity.getStringResources().getString(R.string.MealManagement_Alert1)
                                )
                            }


                            if ((activity.txtQrCode.text.toString() != "")) {
                                // This match can only succeed when comparedMealBarcode is
                                // non-null, which requires meal2 to exist, so meal2 is not null at
                                // the force-unwrap below.
                                if (activity.txtQrCode.text.toString().equals(comparedMealBarcode, ignoreCase = true)) {
                                    if (meal2!!.id != activity.mealIdUpdate) {
                                        checkBarcode = true
                                        GuiUtil.showAlert(
                                            activity,
                                            LoginActivity.getStringResources().getString(R.string.MealManagement_Alert2)
                                        )
                                    }
                                }
                            }

                        } catch (e: Throwable) {
                            e.printStackTrace()
                            activity.log.error("AdminMealFragment -> btnMultiFunction.setOnClickListener -> error -> $e");
                        }

                        if (!chk && !checkBarcode) {
                            try {
                                // The price is parsed with Util.parseLocalizedDouble. Discount and
                                // purchase price default to 0.0 when they are blank or whitespace.
                                val mealPrice = Util.parseLocalizedDouble(activity.txtMealPrice.text.toString())
                                val mealDiscountPrice = if (activity.txtMealDiscountPrice.text.toString().trim().length > 0)
                                    Util.parseLocalizedDouble(activity.txtMealDiscountPrice.text.toString())
                                else
                                    0.0
                                val purchasePrice = if (activity.txtMealPurchasePriceStock.text.toString().trim().length > 0)
                                    Util.parseLocalizedDouble(activity.txtMealPurchasePriceStock.text.toString())
                                else
                                    0.0

                                activity.log.info(
                                    "[localeFix] MealDetail updateItem parsed price={} discount={} purchase={} rawPrice={}",
                                    mealPrice, mealDiscountPrice, purchasePrice, activity.txtMealPrice.text.toString()
                                )

                                var menuTime = 0

                                if (activity.txtMealTime.text.toString() != "")
                                    // Non-numeric text in the time field makes parseInt throw; the
                                    // catch below then reports the error and the screen stays
                                    // open.
                                    menuTime = Integer.parseInt(activity.txtMealTime.text.toString())

                                val mealName = activity.txtMealName.text.toString()
                                val qr = activity.txtQrCode.text.toString()
                                // The spinner's current selection wins; the stored
                                // selectedUnitType is used only when the spinner has no selection,
                                // and it must then be non-null.
                                val unitType = if (activity.spnUnitType.selectedItem != null)
                                    activity.spnUnitType.selectedItem.toString()
                                else
                                    activity.selectedUnitType!!

                                activity.log.info("selectedUnitType onUpdate (s1)-> " + activity.selectedUnitType)

                                // The stored meal is read again so its stock number and critical
                                // stock number are written back unchanged; the form does not edit
                                // them.
                                val mealForStock = activity.getMealService().getMeal(activity.mealIdUpdate)

                                var printerTagCount = 0

                                // The two checkboxes combine like flags, with cash as 1 and
                                // kitchen as 2: both checked gives 3, kitchen only gives 2, cash
                                // only gives 1, and neither leaves 0.
                                if (activity.chkPrinterCash.isChecked && activity.chkPrinterKitchen.isChecked) {
                                    printerTagCount = 3
                                } else if (!activity.chkPrinterCash.isChecked && activity.chkPrinterKitchen.isChecked) {
                                    printerTagCount = 2
                                } else if (activity.chkPrinterCash.isChecked && !activity.chkPrinterKitchen.isChecked) {
                                    printerTagCount = 1
                                }

                                // The Meal keeps mealIdUpdate as its id, so the update targets the
                                // edited row. Its property items and images come from
                                // AppData.meal, not from the activity.
                                val meal = Meal(
                                    activity.mealIdUpdate,
                                    mealName,
                                    mealPrice,
                                    activity.childMealCategoryId,
                                    null,
                                    if (activity.chkEnabled.isChecked) 1 else 0,
                                    1,
                                    null,
                                    mealForStock.stockNumber,
                                    qr,
                                    purchasePrice,
                                    mealForStock.criticalStockNumber,
                                    unitType,
                                    printerTagCount,
                                    0,
                                    activity.txtMealDesc.text.toString(),
                                    if (activity.chkEnabledonline.isChecked) 1 else 0,
                                    mealDiscountPrice,
                                    menuTime,
                                    if (!activity.chkAskPrice.isChecked) 1 else 0,
                                    AppData.meal.propertyItems
                                )

                                meal.mealImagesList = AppData.meal.mealImagesList

                                activity.getMealService().update(meal, Constants.DataOperationAction.LOCALDB.action)

                                // The first entry equal to the edit label is removed. The loop
                                // breaks right after the removal, so iteration never continues
                                // over the changed list.
                                for (item in unitTypeList3) {
                                    if (item == LoginActivity.getStringResources().getString(R.string.vtd_dialog_edit)) {
                                        unitTypeList3.remove(item)
                                        break
                                    }
                                }

                                // The screen closes only after the update has been saved.
                                activity.finishActivity()
                            } catch (e: Throwable) {
                                // Save errors are passed through Util.getErrorAndShowMsg and then
                                // logged with a prefix; finishActivity is skipped, so the user's
                                // input stays on screen.
                                LoginActivityLogHelper.logWithPrefix(
                                    "btnAddRemoveItems error. ",
                                    Util.getErrorAndShowMsg(e, activity),
                                    activity.log
                                )
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Handles the add/remove button. The "AddItem" tag validates and inserts a new meal and then
     * reopens it; the "DeleteSelectedItem" tag checks whether the meal is still used before asking
     * to confirm deletion. Any other tag does nothing.
     */
    private fun onAddRemoveClick(v: View) {
        activity.log.info("Button.setOnClickListener:showDialog->btnAddRemoveItems");

        if (activity.btnAddRemoveItems.tag.toString() == "AddItem") { // Save - Ekleme Yeri
            activity.txtMealName.error = null
            activity.txtMealPrice.error = null

            if (activity.txtMealName.text.toString() == "")
                activity.txtMealName.error = LoginActivity.getStringResources().getString(R.string.MealManagement_Error1)

            if (activity.txtMealPrice.text.toString() == "")
                activity.txtMealPrice.error = LoginActivity.getStringResources().getString(R.string.Hint_Ürün_Fiyat)

            // After the field errors are shown, an empty name or price ends the click here, so
            // nothing is looked up or saved.
            if (activity.txtMealName.text.toString().length <= 0) {
                return
            }

            if (activity.txtMealPrice.text.toString().length <= 0) {
                return
            }

            var chk = false
            var checkBarcode = false

            try {
                val mealId = activity.getMealService().getMealId(activity.txtMealName.text.toString())
                val meal2 = activity.getMealService().getMealFromBarcode(activity.txtQrCode.text.toString())

                // A new meal has no id of its own yet, so any existing meal with this name counts
                // as a clash.
                if (mealId != -1L) {
                    chk = true
                    GuiUtil.showAlert(
                        activity,
                        LoginActivity.getStringResources().getString(R.string.MealManagement_Alert1)
                    )
                }

                val mealQr = meal2

                // A barcode clash needs both a meal found for the code and a non-empty barcode
                // field, so a blank barcode never blocks adding.
                if (mealQr != null) {
                    if (activity.txtQrCode.text.toString() != "") {
                        checkBarcode = true
                        GuiUtil.showAlert(
                            activity,
                            LoginActivity.getStringResources().getString(R.string.MealManagement_Alert2)
                        )
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            if (!chk && !checkBarcode) {
                try {
                    val mealPrice = Util.parseLocalizedDouble(activity.txtMealPrice.text.toString())
                    val mealDiscountPrice = if (activity.txtMealDiscountPrice.text.toString().trim().length > 0)
                        Util.parseLocalizedDouble(activity.txtMealDiscountPrice.text.toString())
                    else
                        0.0
                    val purchasePrice = if (activity.txtMealPurchasePriceStock.text.toString().trim().length > 0)
                        Util.parseLocalizedDouble(activity.txtMealPurchasePriceStock.text.toString())
                        else
                        0.0

                    activity.log.info(
                        "[localeFix] MealDetail addItem parsed price={} discount={} purchase={} rawPrice={}",
                        mealPrice, mealDiscountPrice, purchasePrice, activity.txtMealPrice.text.toString()
                    )

                    var menuTime = 0

                    if (activity.txtMealTime.text.toString() != "")
                        menuTime = Integer.parseInt(activity.txtMealTime.text.toString())

                    val mealName = activity.txtMealName.text.toString()
                    var qr = activity.txtQrCode.text.toString()

                    // Line breaks are removed from the barcode before saving; only the add path
                    // does this.
                    qr = qr.replace("\n", "")

                    var printerTagCount = 0

                    if (activity.chkPrinterCash.isChecked && activity.chkPrinterKitchen.isChecked) {
                        printerTagCount = 3
                    } else if (!activity.chkPrinterCash.isChecked && activity.chkPrinterKitchen.isChecked) {
                        printerTagCount = 2
                    } else if (activity.chkPrinterCash.isChecked && !activity.chkPrinterKitchen.isChecked) {
                        printerTagCount = 1
                    }

                    // When no unit type has been chosen yet, the spinner's selection is stored
                    // back on the activity and used for the new meal.
                    if (activity.selectedUnitType == null)
                        activity.selectedUnitType = activity.spnUnitType.selectedItem.toString()

                    // The new meal is created with id 0, and null where update passes stored stock
                    // values; unlike update, no property items are passed here.
                    val meal = Meal(
                        0, mealName, mealPrice, activity.childMealCategoryId, null,
                        if (activity.chkEnabled.isChecked) 1 else 0, 1, null, null, qr, purchasePrice,
                        null, activity.selectedUnitType, printerTagCount, 0, activity.txtMealDesc.text.toString(),
                        if (activity.chkEnabledonline.isChecked) 1 else 0, mealDiscountPrice, menuTime,
                        if (!activity.chkAskPrice.isChecked) 1 else 0)

                    // The images come from the list the activity has collected for this screen.
                    meal.mealImagesList = activity.mealImageList

                    activity.getMealService().insert(meal, Constants.DataOperationAction.LOCALDB.action);

                    Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.MealManagement_Toast2), Toast.LENGTH_SHORT).show()

                    // The inserted row is found again by name. The name clash check above means at
                    // most this new meal should match.
                    val mealId = activity.getMealService().getMealId(meal.mealName)

                    val meal2 = activity.getMealService().getMeal(mealId)

                    activity.copyMeal = meal2
                    // The saved meal becomes copyMeal, so copying and the option dialog then work
                    // on it.
                    activity.openMealDetail(meal2!!)

                    // After the add, the tab bar is shown, swiping in the pager is enabled, and
                    // the pager jumps to the first page without animation.
                    activity.lltab.setVisibility(View.VISIBLE)
                    activity.cashRegisterViewPager.isUserInputEnabled = true
                    activity.cashRegisterViewPager.setCurrentItem(0 ,false)

                } catch (e: Throwable) {
                    LoginActivityLogHelper.logWithPrefix(
                        "btnAddRemoveItems error. ",
                        Util.getErrorAndShowMsg(e, activity),
                        activity.log
                    )
                }
            }
        } else if (activity.btnAddRemoveItems.tag.toString() == "DeleteSelectedItem") {

            // Name of the menu the meal belongs to, if any
            val readableDatabase: SQLiteDatabase = AppData.dbHelper.readableDatabase
            // The meal id is passed as a bound argument, not spliced into the SQL text.
            val cursor: Cursor = readableDatabase.rawQuery(
                "SELECT M.MENU_NAME FROM MENU M JOIN MENU_PRODUCTS MP ON M.ID = MP.MENU_ID WHERE MP.MEAL_ID = ?",
                arrayOf(activity.mealIdUpdate.toString())
            )
            // Only the first matching menu name is kept; null means the meal is in no menu.
            val mealMenuName: String? = if (cursor.moveToFirst()) cursor.getString(0) else null
            // The cursor is closed before either early return below, so it is released on every
            // path.
            cursor.close()

            // Existing order items are checked first, so a meal that has orders and is also in a
            // menu shows only the order alert.
            if (activity.orderService.getOrderItemListByProductId(activity.mealIdUpdate).size > 0) {

                GuiUtil.showAlert(activity, LoginActivity.getStringResources().getString(R.string.meal_delete_alert))
                return
            } else if (mealMenuName != null) {

                // The menu's name is put into the alert text so the user can see which menu holds
                // the meal.
                GuiUtil.showAlert(activity, "Bu \u00fcr\u00fcn \"$mealMenuName\" isimli men\u00fcye kay\u0131tl\u0131d\u0131r.")
                return
            }

            val alertDialogBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)

            val dialogView = activity.layoutInflater.inflate(R.layout.dialog_2button, null)
            alertDialogBuilder.setView(dialogView)

            val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
            val btnYes = dialogView.findViewById<Button>(R.id.confirm_button)
            val btnNo = dialogView.findViewById<Button>(R.id.cancel_button)

            btnYes.text = LoginActivity.getStringResources().getString(R.string.ok)
            btnNo.text = LoginActivity.getStringResources().getString(R.string.cancel)
            val msgEnd = LoginActivity.getStringResources().getString(R.string.MealManagement_Alert3)
            // The confirmation text is the meal name from the form followed by the
            // MealManagement_Alert3 text.
            txtMessage.text = "${activity.txtMealName.text} $msgEnd"

            val dialog = alertDialogBuilder.create()

            // Confirming passes code 7 to the dialog listener; cancelling goes to a listener built
            // with code 29, and the click itself deletes nothing.
            btnYes.setOnClickListener(MealDetailDialogClickListener(activity, dialog, 7))

            btnNo.setOnClickListener(WaiterUserActivityClickListener(dialog, 29))

            dialog.show()
        }
    }
}

/*
 * Handles the clicks on the menu management screen. Each instance runs one action, chosen by the
 * kind number given when it is built. Every branch reads or changes the views and services of the
 * shared MenuManagementFragment. The save branches copy the form into the shared AppData.menu
 * object and then pass it to menuService. Several branches only open a dialog and wire its buttons
 * to MenuManagementClickListener with a kind of their own, so the next step runs in that listener
 * once the user picks. Kinds 0 and 5 forward to another view's click handler, and any kind without
 * a branch resets the form.
 */
package com.fenmeria.activity.menumanagement

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.bupos.R
import com.fenmeria.activity.FormTextCheck
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ResourceAlertHelper
import com.fenmeria.activity.LoginActivityDeleteClickListener
import com.fenmeria.activity.LoginActivityPositiveClickListener
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Menu
import com.fenmeria.util.GuiUtil

import java.io.ByteArrayOutputStream
import java.util.HashMap
import java.util.Locale

/**
 * kind is fixed for each instance and picks the branch that onClick runs; values 0 to 7 have their
 * own branch, and any other value falls through to cleanScreen.
 */
class MenuManagementActionListener(private val fragment: MenuManagementFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                // Reuses whatever listener imgMenuDelete carries instead of repeating its logic
                // here.
                fragment.imgMenuDelete.performClick()
            }
            1 -> {
                // Builds a Custom Tab with a share item, the login text color as toolbar color,
                // white as secondary toolbar color, and the page title shown.
                val customTabsIntent = CustomTabsIntent.Builder().addDefaultShareMenuItem().setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color)).setSecondaryToolbarColor(LoginActivity.getStringResources().getColor(R.color.White)).setShowTitle(true).build()
                try {
                    // The page depends on the device's default language, so a German default
                    // locale sends lang=de.
                    customTabsIntent.launchUrl(fragment.requireContext(), Uri.parse("https://docs.example/menu-guide?lang=" + Locale.getDefault().getLanguage()))
                } catch (e: ActivityNotFoundException) {
                    // Thrown when no installed app can open the intent; the click then only logs
                    // the message and shows nothing to the user.
                    MenuManagementFragment.log.error(e.message)
                }
            }
            2 -> {
                val map = HashMap<String, String>()
                // Offers three content types. The buttons pass kinds 7, 8 and 9 to
                // MenuManagementClickListener, which dismisses this dialog and calls
                // selectContentType with 0, 1 and 2. Kind 9 reaches that listener's else branch.
                val buider = AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
                val inflater = fragment.getLayoutInflater()
                val dialogView = inflater.inflate(R.layout.dialog_menucontenttype, null)
                buider.setView(dialogView)
                val btnMealSelection = dialogView.findViewById<Button>(R.id.btnMealSelection)
                val btnPromotionSelection = dialogView.findViewById<Button>(R.id.btnPromotionSelection)
                val btnOptionSelection = dialogView.findViewById<Button>(R.id.btnOptionSelection)
                // The dialog is created before the listeners are attached so that each listener
                // can hold it and dismiss it.
                val alertDialog = buider.create()
                btnMealSelection.setOnClickListener(MenuManagementClickListener(fragment, alertDialog, 7))
                btnPromotionSelection.setOnClickListener(MenuManagementClickListener(fragment, alertDialog, 8))
                btnOptionSelection.setOnClickListener(MenuManagementClickListener(fragment, alertDialog, 9))
                alertDialog.show()
            }
            3 -> {
                if (ContextCompat.checkSelfPermission((fragment.getActivity())!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Ask for the permission first when any of the camera permissions is still missing
                    val permissionActivity = fragment.getActivity()
                    // Stops at the first missing permission, and the return means only one
                    // explanation dialog appears and the image dialog is not opened on this click.
                    for (permission in MenuManagementFragment.PERMISSION_CAMERA) {
                        if (ContextCompat.checkSelfPermission(permissionActivity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                            val builder = AlertDialog.Builder(fragment.getActivity())
                            // The dialog is not cancelable, so it closes only through its OK
                            // button, which LoginActivityPositiveClickListener handles with kind
                            // 9.
                            builder.setMessage(LoginActivity.getStringResources().getString(R.string.menuperm) + "\n" + LoginActivity.getStringResources().getString(R.string.mealMan4) + "\n" + LoginActivity.getStringResources().getString(R.string.mealMan5)).setCancelable(false).setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok), LoginActivityPositiveClickListener(fragment, 9))
                            val alert = builder.create()
                            alert.show()
                            return
                        }
                    }
                    // Reached only when every permission in PERMISSION_CAMERA is granted although
                    // the CAMERA check above failed. The buttons use kinds 3 and 4, which
                    // MenuManagementClickListener handles the same way as the 5 and 6 used below.
                    val buider = AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
                    val inflater = fragment.getLayoutInflater()
                    val dialogView = inflater.inflate(R.layout.dialog_addimage, null)
                    buider.setView(dialogView)
                    val btntakepic = dialogView.findViewById<Button>(R.id.btntakepic)
                    val btnpickgallery = dialogView.findViewById<Button>(R.id.btnpickgallery)
                    val btncancel = dialogView.findViewById<Button>(R.id.btncancel)
                    val alertDialog = buider.create()
                    btntakepic.setOnClickListener(MenuManagementClickListener(fragment, alertDialog, 3))
                    // Cancel only closes the dialog; the image on the form stays as it was.
                    btncancel.setOnClickListener(View.OnClickListener { alertDialog.dismiss() })
                    btnpickgallery.setOnClickListener(MenuManagementClickListener(fragment, alertDialog, 4))
                    alertDialog.show()
                } else {
                    // Permission is already granted here. The same add-image dialog is wired to
                    // kind 5, which opens the camera or alerts when the device reports no camera,
                    // and to kind 6, which opens the document picker.
                    val buider = AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
                    val inflater = fragment.getLayoutInflater()
                    val dialogView = inflater.inflate(R.layout.dialog_addimage, null)
                    buider.setView(dialogView)
                    val btntakepic = dialogView.findViewById<Button>(R.id.btntakepic)
                    val btnpickgallery = dialogView.findViewById<Button>(R.id.btnpickgallery)
                    val btncancel = dialogView.findViewById<Button>(R.id.btncancel)
                    val alertDialog = buider.create()
                    btntakepic.setOnClickListener(MenuManagementClickListener(fragment, alertDialog, 5))
                    btncancel.setOnClickListener(View.OnClickListener { alertDialog.dismiss() })
                    btnpickgallery.setOnClickListener(MenuManagementClickListener(fragment, alertDialog, 6))
                    alertDialog.show()
                }
            }
            4 -> {
                // Empties the image view, then hides the remove panel and shows the add panel so a
                // new image can be picked.
                fragment.imgMenu.setImageDrawable(null)
                fragment.imgMenu.setImageBitmap(null)
                fragment.layoutImageRemove.setVisibility(View.GONE)
                fragment.layoutImageAdd.setVisibility(View.VISIBLE)
            }
            5 -> {
                // Forwards to the listener on imgMenuAdd.
                fragment.imgMenuAdd.performClick()
            }
            6 -> {
                // The verify button's tag decides the action. "Add Menu" validates and inserts,
                // "Delete Menu" checks and confirms a delete, and any other tag does nothing.
                if ((fragment.btnVerify)!!.getTag().equals("Add Menu")) {
                    // Errors left from a previous attempt are cleared first, so only the fields
                    // failing now are marked.
                    fragment.txtName.setError(null)
                    fragment.txtPrice.setError(null)
                    var errorFlag = false
                    // Collects one line for each failed check. For example, an empty name and an
                    // empty item list give a two-line alert at the end.
                    val errorMessage = StringBuilder()
                    if (FormTextCheck.isEmptyText((fragment.txtName)!!, "")) {
                        errorFlag = true
                        fragment.txtName.setError(LoginActivity.getStringResources().getString(R.string.hintmenuName))
                        errorMessage.append(LoginActivity.getStringResources().getString(R.string.hintmenuName)).append("\n")
                    }
                    if (FormTextCheck.isEmptyText((fragment.txtPrice)!!, "")) {
                        errorFlag = true
                        fragment.txtPrice.setError(LoginActivity.getStringResources().getString(R.string.hintmenuPrice))
                        errorMessage.append(LoginActivity.getStringResources().getString(R.string.hintmenuPrice)).append("\n")
                    }
                    // A menu needs at least one item, and a null list counts as empty.
                    if (AppData.menu.getMenuItemList() == null || AppData.menu.getMenuItemList().size < 1) {
                        errorFlag = true
                        ResourceAlertHelper.appendWithSeparator(errorMessage, "\n", R.string.erroraddmenu)
                    }
                    // Fields are copied into AppData.menu only after every check passes, so a
                    // failed attempt leaves it untouched.
                    if (!errorFlag) {
                        AppData.menu.setMenuName(fragment.txtName.getText().toString())
                        AppData.menu.setDescription(fragment.txtDesc.getText().toString())
                        AppData.menu.setMenuPrice(fragment.txtPrice.getText().toString().toDouble())
                        // Checkbox states are stored as 1 for checked and 0 for unchecked.
                        AppData.menu.setEnabled(if (fragment.chkEnabled.isChecked()) 1 else 0)
                        AppData.menu.setOnline_enabled(if (fragment.chkEnabledonline.isChecked()) 1 else 0)
                        // Prepare time and discount price are optional: when the field is blank,
                        // the value already in AppData.menu is kept.
                        if (!FormTextCheck.isEmptyText(fragment.txtPrepareTime!!, "")) AppData.menu.setPrepare_time(fragment.txtPrepareTime!!.getText().toString().toInt())
                        if (!FormTextCheck.isEmptyText(fragment.txtDiscountPrice!!, "")) AppData.menu.setDiscountPrice(fragment.txtDiscountPrice!!.getText().toString().toDouble())
                        AppData.menu.setCategoryId(fragment.childMealCategoryId)
                        AppData.menu.setUnitTypeName(LoginActivity.getStringResources().getString(R.string.Piece))
                        // The image is stored as JPEG bytes at quality 50. With no drawable,
                        // imgData keeps its earlier value.
                        if (fragment.imgMenu.getDrawable() != null) {
                            val image: Bitmap? = (fragment.imgMenu.getDrawable() as BitmapDrawable).bitmap
                            if (image != null) {
                                val stream = ByteArrayOutputStream()
                                (image as Bitmap).compress(Bitmap.CompressFormat.JPEG, 50, stream)
                                val img = stream.toByteArray()
                                AppData.menu.setImgData(img)
                            }
                        }
                        // Saves through the local database action, then cleanScreen resets the
                        // form.
                        fragment.menuService.insert(AppData.menu, Constants.DataOperationAction.LOCALDB.getAction())
                        fragment.cleanScreen()
                    } else {
                        GuiUtil.showAlert(fragment.requireActivity(), errorMessage.toString())
                    }
                } else if ((fragment.btnVerify)!!.getTag().equals("Delete Menu")) {
                    // A menu that already appears in any order item is not deleted, and an alert
                    // is shown instead.
                    val orderItems = fragment.orderService.getOrderItemListByProductId(AppData.menu.getMenuId())
                    if (orderItems.size > 0) {
                        ResourceAlertHelper.showAlert(R.string.alertMenuSold, fragment.requireContext())
                    } else {
                        // Keeps a reference to the current AppData.menu, so the confirm listener
                        // gets the same menu that the message names.
                        val menu: Menu = AppData.menu
                        val deleteMenuDialogBuilder = AlertDialog.Builder(fragment.getContext(), R.style.AlertDialogTheme)
                        val dialogView: View = fragment.getLayoutInflater().inflate(R.layout.dialog_2button, null)
                        deleteMenuDialogBuilder.setView(dialogView)
                        val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                        val btnConfirmDelete = dialogView.findViewById<Button>(R.id.confirm_button)
                        val btnCancelDelete = dialogView.findViewById<Button>(R.id.cancel_button)
                        btnConfirmDelete.setText(LoginActivity.getStringResources().getString(R.string.ok))
                        btnCancelDelete.setText(LoginActivity.getStringResources().getString(R.string.cancel))
                        txtMessage.setText(menu.getMenuName() + " " + fragment.getString(R.string.alertdeletemenu))
                        val alertDialog = deleteMenuDialogBuilder.create()
                        // The delete itself happens in LoginActivityDeleteClickListener with kind
                        // 24, which receives both the menu and the dialog.
                        btnConfirmDelete.setOnClickListener(LoginActivityDeleteClickListener(fragment, 24, menu, alertDialog))
                        btnCancelDelete.setOnClickListener(View.OnClickListener { alertDialog.dismiss() })
                        alertDialog.show()
                    }
                }
            }
            // Runs the same validation and field copying as the add path, but passes the menu to
            // update instead of insert.
            7 -> {
                fragment.txtName.setError(null)
                fragment.txtPrice.setError(null)
                var errorFlag = false
                val errorMessage = StringBuilder()
                if (FormTextCheck.isEmptyText((fragment.txtName)!!, "")) {
                    errorFlag = true
                    fragment.txtName.setError(LoginActivity.getStringResources().getString(R.string.hintmenuName))
                    errorMessage.append(LoginActivity.getStringResources().getString(R.string.hintmenuName)).append("\n")
                }
                if (FormTextCheck.isEmptyText((fragment.txtPrice)!!, "")) {
                    errorFlag = true
                    fragment.txtPrice.setError(LoginActivity.getStringResources().getString(R.string.hintmenuPrice))
                    errorMessage.append(LoginActivity.getStringResources().getString(R.string.hintmenuPrice)).append("\n")
                }
                // As in the add path, a null or empty item list blocks the save.
                if (AppData.menu.getMenuItemList() == null || AppData.menu.getMenuItemList().size < 1) {
                    errorFlag = true
                    ResourceAlertHelper.appendWithSeparator(errorMessage, "\n", R.string.erroraddmenu)
                }
                if (!errorFlag) {
                    AppData.menu.setMenuName(fragment.txtName.getText().toString())
                    AppData.menu.setDescription(fragment.txtDesc.getText().toString())
                    AppData.menu.setMenuPrice(fragment.txtPrice.getText().toString().toDouble())
                    AppData.menu.setEnabled(if (fragment.chkEnabled.isChecked()) 1 else 0)
                    AppData.menu.setOnline_enabled(if (fragment.chkEnabledonline.isChecked()) 1 else 0)
                    if (!FormTextCheck.isEmptyText(fragment.txtPrepareTime!!, "")) AppData.menu.setPrepare_time(fragment.txtPrepareTime!!.getText().toString().toInt())
                    if (!FormTextCheck.isEmptyText(fragment.txtDiscountPrice!!, "")) AppData.menu.setDiscountPrice(fragment.txtDiscountPrice!!.getText().toString().toDouble())
                    AppData.menu.setCategoryId(fragment.childMealCategoryId)
                    AppData.menu.setUnitTypeName(LoginActivity.getStringResources().getString(R.string.Piece))
                    // Unlike the add path, a drawable without a bitmap sets imgData to null. With
                    // no drawable at all, imgData is left unchanged.
                    if (fragment.imgMenu.getDrawable() != null) {
                        val image: Bitmap? = (fragment.imgMenu.getDrawable() as BitmapDrawable).bitmap
                        if (image != null) {
                            val stream = ByteArrayOutputStream()
                            (image as Bitmap).compress(Bitmap.CompressFormat.JPEG, 50, stream)
                            val img = stream.toByteArray()
                            AppData.menu.setImgData(img)
                        } else {
                            AppData.menu.setImgData(null)
                        }
                    }
                    // Updates through the local database action and then resets the form.
                    fragment.menuService.update(AppData.menu, Constants.DataOperationAction.LOCALDB.getAction())
                    fragment.cleanScreen()
                } else {
                    GuiUtil.showAlert(fragment.requireActivity(), errorMessage.toString())
                }
            }
            else -> {
                // Any other kind only resets the form.
                fragment.cleanScreen()
            }
        }
    }

}

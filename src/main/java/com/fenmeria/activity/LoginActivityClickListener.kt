/*
 * Routes dialog choices and button taps from many screens to the work each one triggers: password
 * reset requests and code checks on the login screen, courier delivery, customer filtering,
 * payment type selection, menu and meal editing, kitchen readiness, phone calls and a database
 * restore. Many branches read and write shared AppData fields (payment type and code, lending
 * flag, picked meal and menu contents, menu products, the current meal and menu), so a choice made
 * here is seen by every screen that reads those fields later. Most persistence goes through each
 * screen's services with the LOCALDB action. A few branches query or write the SQLite database
 * directly.
 */
package com.fenmeria.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.billingclient.api.QuickOrderPresenter
import com.bupos.R
import com.fenmeria.activity.addons.AddonDiscoveryActivity
import com.fenmeria.activity.addons.AddonDiscoveryManager
import com.fenmeria.activity.customermanagement.CustomerDetailActivity
import com.fenmeria.activity.customermanagement.CustomerManagementFragment
import com.fenmeria.activity.general.AboutFragment
import com.fenmeria.activity.general.TableRezervationFragment
import com.fenmeria.activity.kitchen.KitchenOrderDetailAdapter
import com.fenmeria.activity.mealmanagement.MealDetailActivity
import com.fenmeria.activity.mealmanagement.MealManagementCardAdapter
import com.fenmeria.activity.mealmanagement.MealManagementFragment
import com.fenmeria.activity.mealmanagement.MealManagementListAdapter
import com.fenmeria.activity.menumanagement.MenuManagementFragment
import com.fenmeria.activity.onlineorders.OnlineSettingsActivity
import com.fenmeria.activity.quickorder.OrderProduct
import com.fenmeria.activity.quickorder.OrderProductCardAdapter
import com.fenmeria.activity.quickorder.OrderProductMealDialogAdapter
import com.fenmeria.activity.quickorder.OrderProductMenuDialogAdapter
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.tableorders.TableOrdersInteractor
import com.fenmeria.activity.tableorders.TableOrdersPresenter
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.dao.MenuDaoImpl
import com.fenmeria.dao.UnitTypeDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.model.CustomerHistory
import com.fenmeria.model.Meal
import com.fenmeria.model.MealContentShow
import com.fenmeria.model.Menu
import com.fenmeria.model.MenuContentShow
import com.fenmeria.model.Order
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.PropertyItem
import com.fenmeria.model.UnitType
import com.fenmeria.model.User
import com.fenmeria.services.MenuServiceImpl
import com.fenmeria.services.RezervationServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.ReviewRatingClickListener
import com.fenmeria.util.SecurityUtil
import com.fenmeria.util.SemaphoreLock
import com.fenmeria.util.Util
import com.fenmeria.util.courierutil.SmsUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Single click listener shared by many screens. classId picks the branch, and that branch casts
 * first, second and third to the types it expects. A classId that is not listed falls into the
 * else branch. A mismatched classId or argument type throws ClassCastException on the first cast.
 * The dialog onClick and the view onClick each have their own branches for the same classId
 * values, so one id can serve a dialog and a view.
 */
class LoginActivityClickListener(
    val first: Any?,
    val classId: Int,
    val second: Any?,
    val third: Any?
) : DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * The value named orderId becomes second, which view-click branch 4 reads as the backup file
     * path. The dialog-click branch 4 expects an OnlineOrdersFragment as first, so this
     * constructor suits only view clicks.
     */
    constructor(alertDialog: AlertDialog, context: ServiceUserActivity, orderId: String) :
            this(context, 4, orderId, alertDialog)

    /**
     * Reorders the arguments so the fragment is first, the extra value second and the dialog
     * third, matching the casts of the view-click branches. classId is passed through unchanged.
     */
    constructor(fragment: Fragment, alertDialog: AlertDialog, value: Any?, classId: Int) :
            this(fragment, classId, value, alertDialog)

    /**
     * which is the index of the picked dialog item, and the map-based branches use it as the map
     * key. isLending is read only in the else branch.
     */
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        var isLending = false
        when (classId) {
            0 -> {
                val activity = first as LoginActivity
                val user = second as com.fenmeria.model.User
                val s = third as String
                // All reset state is stored on the activity before any network call, so the later
                // code-verify step (view branch 0) can find the user and email. The token is
                // cleared so a token left from an earlier attempt cannot be reused.
                activity.isPasswordResetFlowActive = true
                activity.passwordResetLockedUserName = user.username
                activity.passwordResetLockedUserCode = user.roleCode
                activity.pendingPasswordResetUser = user
                activity.pendingPasswordResetEmail = s
                activity.pendingPasswordResetToken = null
                val progressDialog = ProgressDialog(activity)
                progressDialog.setMessage(activity.getString(com.bupos.R.string.forgot_password_sending_code))
                progressDialog.setCancelable(false)
                progressDialog.show()
                val resetData = HashMap<String, Any?>()
                resetData.put("email", s)
                resetData.put("username", user.username)
                resetData.put("roleCode", user.roleCode)
                resetData.put("userId", user.id)
                // retryState is a one-element array so the runnable and its callbacks can share
                // and change one flag.
                val retryState = booleanArrayOf(false)
                // The runnable needs a reference to itself before it exists, so it is handed this
                // one-slot array and the slot is filled right after construction.
                val performRequestReference = arrayOfNulls<Runnable>(1)
                val performRequest = PasswordResetRequestRunnable(activity, resetData, progressDialog, retryState, performRequestReference, 0)
                // Must be filled before the token refresh starts, because onToken runs whatever
                // sits in slot 0.
                performRequestReference[0] = performRequest
                val onToken = LoginActivityTokenCallback(performRequestReference, 1)
                val onError = LoginActivityTokenErrorCallback(activity, progressDialog, 1)
                // The request runs only after the auth token refresh. onError receives the
                // activity and the progress dialog that was shown above.
                LoginActivity.refreshFirebaseAuthTokenIfNeeded(onToken, onError)
                return
            }
            1 -> {
                val fragment = first as com.fenmeria.activity.activeorders.ActiveOrdersFragment
                val cashierMap = second as HashMap<Int, User>
                val order = third as com.fenmeria.model.Order
                dialogInterface.dismiss()
                // The picked index must be a key in cashierMap, or the !! throws
                // NullPointerException after the dialog has already been dismissed.
                val myUserTempMemory = cashierMap[which]!!
                val courierId = myUserTempMemory.id
                val maxId = fragment.userService.getMaxUserHistroyId(courierId)
                // The courier's highest history id is stored on the fragment before the cart list
                // is built with the DeliverOrderPrintCash tag.
                fragment.pendingDeliverCourierHistoryId = maxId
                fragment.activeOrdersPresenter!!.createOrderCartItemListFromOrder(order, "DeliverOrderPrintCash")
                try {
                    val pocketOrder = fragment.pocketOrderService!!.getPocketOrderFromOrderId(fragment.orderId)
                    val customerHistory = pocketOrder.customerHistory
                    val customer = Customer(customerHistory.customerId, customerHistory.name, customerHistory.phone, customerHistory.email, customerHistory.note, customerHistory.countryCode, "")
                    // pocketOrdersmsselection 0 sends nothing. With 1, a courier SMS goes out only
                    // when the courier has a non-empty phone.
                    val type = AppData.pocketOrdersmsselection
                    if (type != 0) {
                        if (type == 1) {
                            val smsUtitility = SmsUtil()
                            smsUtitility.inject()
                            if (myUserTempMemory.phone != null && myUserTempMemory.phone != "") {
                                smsUtitility.sendSMSCourier(
                                    fragment.requireActivity(),
                                    myUserTempMemory,
                                    fragment.orderId
                                )
                            }
                        } else if (type == 2 && customer.phone != null) {
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure in the pocket order or SMS steps is logged with only its cause.
                    // The delivery steps above have already run by then.
                    com.fenmeria.activity.activeorders.ActiveOrdersFragment.log.error("ActiveOrdersFragment -> ERROR -> btnSelectPackageState.setOnClickListener -> " + e.cause)
                }
            }
            2 -> {
                val fragment = first as com.fenmeria.activity.customermanagement.CustomerManagementFragment
                val ustChecked = second as CheckBox
                val sagChecked = third as CheckBox
                // A null customer list value is treated as empty, which leaves the adapter with no
                // rows.
                val customers = fragment.customerList.value ?: arrayListOf<Customer>()
                val filtreli = ArrayList<Customer>()
                // Both or neither box checked: all customers; only the first: those with a uid; only the second: those without one
                for (customer in customers) {
                    val hasUid = !customer.uid.isNullOrEmpty()
                    // Worked cases: with only the first box checked, a customer whose uid is "" is
                    // dropped. With neither box checked, every customer is kept.
                    val include = if (ustChecked.isChecked && sagChecked.isChecked) {
                        true
                    } else if (!ustChecked.isChecked) {
                        !(sagChecked.isChecked && hasUid)
                    } else {
                        hasUid
                    }
                    if (include) {
                        filtreli.add(customer)
                    }
                }
                // The filtered list is copied before it is handed to the adapter, and the adapter
                // is told to redraw everything.
                fragment.customerManagementListAdapter.set(ArrayList(filtreli))
                fragment.customerManagementListAdapter.notifyDataSetChanged()
            }
            3 -> {
                val fragment = first as com.fenmeria.activity.onlineorders.OnlineOrdersFragment
                val cashierMap = second as HashMap<Int, Payment_Type>
                val resize = third as android.widget.TextView
                // An index missing from the map leaves the payment type, code and lending flag
                // unchanged.
                val item = cashierMap[which]
                if (item != null) {
                    AppData.payment_type = item.name
                    val id = fragment.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    AppData.payment_code = id
                    // A payment type whose enabled value is 3 marks lending. The flag is saved as
                    // the string "true" or "false" under isPaymentTypeLending.
                    AppData.isPaymentTypeLending = item.enabled == 3
                    fragment.settingsService!!.insertOrUpdate("isPaymentTypeLending", AppData.isPaymentTypeLending.toString())
                    resize.text = AppData.payment_type
                }
            }
            4 -> {
                val fragment = first as com.fenmeria.activity.onlineorders.OnlineOrdersFragment
                val cashierMap = second as HashMap<Int, String>
                val address = third as CustomerHistory.CustomerAddressHistory?
                val secilen = cashierMap[which]
                dialogInterface.dismiss()
                // Index 11 opens a second dialog for a free-text reject reason. Every other index
                // cancels at once, using the picked label as the reason.
                if (which == 11) {
                    val reviewRating = android.app.AlertDialog.Builder(fragment.context, com.bupos.R.style.AlertDialogTheme)
                    val factory = fragment.layoutInflater
                    val dialogView = factory.inflate(com.bupos.R.layout.dialog_rejectreason, null)
                    reviewRating.setView(dialogView)
                    val txtra = dialogView.findViewById<View>(com.bupos.R.id.txtreason) as EditText
                    val header = dialogView.findViewById<View>(com.bupos.R.id.txttitle) as android.widget.TextView
                    val usu = dialogView.findViewById<View>(com.bupos.R.id.confirm_button) as android.widget.Button
                    val usv = dialogView.findViewById<View>(com.bupos.R.id.btncancel) as android.widget.Button
                    // The picked label becomes the title of the reason dialog, and the dialog
                    // cannot be dismissed by tapping outside it.
                    header.text = secilen
                    usu.text = LoginActivity.getStringResources().getString(com.bupos.R.string.ok)
                    usv.text = LoginActivity.getStringResources().getString(com.bupos.R.string.cancel)
                    txtra.hint = LoginActivity.getStringResources().getString(com.bupos.R.string.YSRejectReasonExp)
                    reviewRating.setCancelable(false)
                    val reviewAlert = reviewRating.create()
                    val onaybuton = ReviewRatingClickListener(fragment, txtra, reviewAlert, address, 7)
                    val iptalbuton = AlertDialogDismissClickListener(reviewAlert, 15)
                    usu.setOnClickListener(onaybuton)
                    usv.setOnClickListener(iptalbuton)
                    reviewAlert.show()
                } else {
                    fragment.cancelOrderWithReason(address, secilen)
                }
            }
            5 -> {
                val interactor = first as com.fenmeria.activity.quickorder.QuickOrderInteractor
                val cashierMap = second as HashMap<Int, Payment_Type>
                val callback = third as QuickOrderPresenter
                val item = cashierMap[which]
                if (item != null) {
                    // The choice is saved as the default payment type, and the code is looked up
                    // again through the fragment's settings service, so both services end up
                    // storing the same name.
                    interactor.settingsService!!.insertOrUpdate("DEFAULT_PAYMENT_TYPE", item.name)
                    AppData.payment_type = item.name
                    AppData.payment_code = interactor.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    // callback.zza must hold a QuickOrderFragment, or this cast throws.
                    val fragment = callback.zza as QuickOrderFragment
                    fragment.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    fragment.settingsService!!.insertOrUpdate("DEFAULT_PAYMENT_TYPE", AppData.payment_type)
                    AppData.payment_code = fragment.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    fragment.txtTicketPayment!!.text = AppData.payment_type
                    fragment.txtTicketPaymentPartial!!.text = AppData.payment_type
                    // Only the first entry whose id equals the new payment code sets the lending
                    // flag. If no entry matches, isPaymentTypeLending keeps its previous value.
                    val iterator = AppData.paymentTypeList.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.id == AppData.payment_code) {
                            AppData.isPaymentTypeLending = next.enabled == 3
                            fragment.settingsService!!.insertOrUpdate("isPaymentTypeLending", AppData.isPaymentTypeLending.toString())
                            break
                        }
                    }
                }
            }
            6 -> {
                val fragment = first as com.fenmeria.activity.tablemanagement.TableManagementFragment
                val table = second as com.fenmeria.model.TableModel
                val reservations = third as ArrayList<com.fenmeria.model.Rezervation>
                val reservationService = RezervationServiceImpl()
                // Each reservation of the table is deleted locally before the confirmation dialog
                // opens, so the result of that dialog does not affect these deletes.
                for (reservation in reservations) {
                    reservationService.delete(reservation.id, Constants.DataOperationAction.LOCALDB.action)
                }
                fragment.showDeleteConfirmationDialog(table)
            }
            else -> {
                val interactor = first as com.fenmeria.activity.tableorders.TableOrdersInteractor
                val cashierMap = second as HashMap<Int, Payment_Type>
                val listener = third as TableOrdersInteractor.OnProcessFinishedListener
                val item = cashierMap[which]
                if (item != null) {
                    interactor.settingsService!!.insertOrUpdate("DEFAULT_PAYMENT_TYPE", item.name)
                    AppData.payment_type = item.name
                    AppData.payment_code = interactor.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    // The listener must be a TableOrdersPresenter, since its tableOrdersView
                    // supplies the fragment whose ticket labels are updated.
                    val presenter = listener as TableOrdersPresenter
                    val fragment = presenter.tableOrdersView
                    fragment.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    fragment.settingsService!!.insertOrUpdate("DEFAULT_PAYMENT_TYPE", AppData.payment_type)
                    AppData.payment_code = fragment.settingsService!!.getPaymentTypeCode(AppData.payment_type)
                    fragment.txtTicketPayment!!.text = AppData.payment_type
                    fragment.txtTicketPaymentPartial!!.text = AppData.payment_type
                    // As in branch 5, if no list entry matches the code, the stored lending flag
                    // is left as it was.
                    val iterator = AppData.paymentTypeList.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.id == AppData.payment_code) {
                            // isLending starts false and is set only here. A matching type that is not 3
                            // therefore stores false.
                            if (next.enabled == 3) {
                                isLending = true
                            }
                            AppData.isPaymentTypeLending = isLending
                            fragment.settingsService!!.insertOrUpdate("isPaymentTypeLending", AppData.isPaymentTypeLending.toString())
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Each branch reads first, second and third once and acts on them. Branches that return early
     * leave their dialog open so the user can correct the input.
     */
    override fun onClick(view: View) {
        when(classId) {
            28 -> {
            // OrderProductMealDialogAdapter: select or deselect a meal content
                val self = first as OrderProductMealDialogAdapter
                val checkBox = second as CheckBox
                val mealContentShow = third as MealContentShow
                val logger = self.logger
                // A checked box adds the content to the shared selection list. Content type 0 is
                // shown struck through, and any other type is shown plain.
                if (checkBox.isChecked) {
                    logger.userAction("URUN DETAY: " + checkBox.text.toString() + " SECILDI")
                    AppData.mealContentShowList.add(mealContentShow)
                    if(mealContentShow.contentType == 0)
                        checkBox.paintFlags = checkBox.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG else checkBox.paintFlags = checkBox.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                } else {
                    logger.userAction("URUN DETAY: " + checkBox.text.toString() + " KALDIRILDI")
                    checkBox.paintFlags = checkBox.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    // Only the first entry with the same propId is removed, so a content added
                    // twice needs two unchecks.
                    val iterator = AppData.mealContentShowList.iterator()
                    loop@ while (iterator.hasNext()) {
                        val pickedContent = iterator.next()
                        if (pickedContent.propId == mealContentShow.propId) {
                            iterator.remove()
                            break@loop
                        }
                    }
                }
            }
            27 -> {
            // OnlineSettingsActivity.SettingsFragment: save the selected banner
                val self = first as OnlineSettingsActivity.SettingsFragment
                val bitmap = second as android.graphics.Bitmap
                val alertDialog = third as AlertDialog
                alertDialog.dismiss()
                val out = ByteArrayOutputStream()
                // The banner is stored as JPEG bytes at quality 50 and replaces any earlier banner
                // in the local restaurant data.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
                val decoded = out.toByteArray()
                val restaurantData = self.restaurantDataService!!.data
                restaurantData.banner = decoded
                self.restaurantDataService!!.update(restaurantData, Constants.DataOperationAction.LOCALDB.action)
            }
            26 -> {
            // Menu product content: add or remove a meal with its amount

                val mealCheckBox = first as android.widget.CheckBox
                val mealAmount = second as EditText
                val m = third as Meal

                if (mealCheckBox.isChecked) {
                    val amount = (mealAmount.text.toString()
                            .replace(",", ".")
                            .replace(" ","").toDoubleOrNull() ?: 0.0) * 100
                    // Accepts a comma as the decimal mark and ignores spaces, then scales by 100.
                    // For example "1,5" gives 1.5 and then 150.0, and "1 000" gives 100000.0.
                    // Empty or non-numeric text counts as 0, as in the menu's product list.
                    AppData.menuProducts.add(Menu.Menu_Item.Menu_Products(
                            -1, -1, -1, m.id, amount))
                    // The amount field is locked and dimmed while the meal is checked, so the
                    // saved amount cannot drift from what is on screen.
                    mealAmount.isEnabled = false
                    mealAmount.alpha = 0.5f
                } else {
                    // Every entry with this meal id is removed, not just the first.
                    val iterator = AppData.menuProducts.iterator()
                    while (iterator.hasNext()) {
                        val menuProducts = iterator.next()
                        if (menuProducts.mealId == m.id) {
                            iterator.remove()
                        }
                    }
                    mealAmount.isEnabled = true
                    mealAmount.alpha = 1f
                }
            }
            25 -> {
            // MenuManagementFragment: remove a menu item and the items connected to it

                val `this` = first as MenuManagementFragment
                val item_remove = second as Menu.Menu_Item
                val alertDialog = third as AlertDialog

                // An item whose menuItemId is -1 is removed from AppData.menu. Any other item is
                // removed from the fragment's menuselected.
                if (item_remove.menuItemId != -1L) {

                    // Meal-selection items, plain or promo, also take every item connected to them
                    // by connectedItemPos. Other types remove only the items at the same position.
                    if (item_remove.type == Constants.MenuItemType.MEAL_SELECTION.code || item_remove.type == Constants.MenuItemType.PROMO_MEAL_SELECTION.code) {
                        val iterator = `this`.menuselected.menuItemList.iterator()
                        while (iterator.hasNext()) {
                            val remItem = iterator.next()
                            if (remItem.position == item_remove.position || remItem.connectedItemPos == item_remove.position) {
                                iterator.remove()
                            }
                        }
                        `this`.RefreshData(`this`.menuselected)
                    } else {
                        val iterator = `this`.menuselected.menuItemList.iterator()
                        while (iterator.hasNext()) {
                            val menuItem = iterator.next()
                            if (menuItem.position == item_remove.position) {
                                iterator.remove()
                            }

                        }
                        `this`.RefreshData(`this`.menuselected)
                    }
                    alertDialog.dismiss()
                } else {
                    // In this case connected items are always removed too, whatever the item's
                    // type.
                    val iterator = AppData.menu.menuItemList.iterator()
                    while (iterator.hasNext()) {
                        val remItem = iterator.next()
                        if (remItem.position == item_remove.position || remItem.connectedItemPos == item_remove.position) {
                            iterator.remove()
                        }
                    }
                    `this`.RefreshData(AppData.menu)
                    alertDialog.dismiss()
                }
            }
            24 -> {
            // MenuManagementFragment: delete a menu locally and queue the cloud delete

                val `this` = first as MenuManagementFragment
                val mDeleteMenu = second as Menu
                val alertDialog = third as AlertDialog

                val menuService = `this`.menuService
                val localDb = Constants.DataOperationAction.LOCALDB
                val dataOperationAction = localDb.action
                // The casts require the fragment's menu service to be a MenuServiceImpl whose DAO
                // is a MenuDaoImpl. They are needed to reach the cloud operation service.
                val menuDao = (menuService as MenuServiceImpl).menuDao as MenuDaoImpl
                val writableDatabase = AppData.dbHelper.writableDatabase
                try {
                    // The MENU row is matched on menuId, while the child tables are matched on id.
                    // The child rows are deleted only when the menu's item list is not null.
                    writableDatabase.delete("MENU", "ID = " + mDeleteMenu.menuId, null)
                    if (mDeleteMenu.menuItemList != null) {
                        writableDatabase.delete("MENU_PRODUCTS", "MENU_ID = " + mDeleteMenu.id, null)
                        writableDatabase.delete("MENU_OPTIONS", "MENU_ID = " + mDeleteMenu.id, null)
                        writableDatabase.delete("MENU_ITEM", "MENU_ID = " + mDeleteMenu.id, null)
                    }
                    // dataOperationAction was taken from localDb.action, so this check always
                    // passes and a cloud delete is always queued.
                    if (dataOperationAction == localDb.action) {
                        val tableName = Constants.TableName.MENU
                        // The cloud delete is recorded in WAITING state with the current time, and
                        // the new operation id is passed along so the repository can refer to it.
                        val cloudOperation = CloudOperation(-1L, tableName.description, mDeleteMenu.menuId,
                                Constants.CloudOperationType.DELETE.code, Constants.CloudOperationState.WAITING.code,
                                Date(System.currentTimeMillis()), System.currentTimeMillis())
                        val operationId = menuDao.cloudOperationService.insert(cloudOperation)
                        CloudDataOperationRepository().deleteCloudData(tableName.description, mDeleteMenu.menuId, operationId)
                    }
                } catch (e: Throwable) {
                    // The error is logged and then rethrown, so cleanScreen and the dialog
                    // dismissal below do not run after a failed delete.
                    MenuDaoImpl.log.error("db error. delete: " + Util.getErrorMsg(e))
                    throw e
                }
                `this`.cleanScreen()
                alertDialog.dismiss()
            }
            23 -> {
            // MenuManagementFragment: show the picked menu image

                val `this` = first as MenuManagementFragment
                val selectedImageUri = second as android.net.Uri
                val alertDialog = third as AlertDialog
                try {
                    val target = MenuManagementFragment.getFile(`this`.context, selectedImageUri)
                    val decodeStream = FileInputStream(target)

                    val options = BitmapFactory.Options()
                    // The sample size is computed from a fresh Options object before any bounds
                    // are decoded. outWidth and outHeight are filled in by the decode below.
                    options.inSampleSize = OrderProductCardAdapter.calculateInSampleSize(options)
                    options.inJustDecodeBounds = false

                    val bitmap = decodeStream.use { BitmapFactory.decodeStream(it, null, options) }

                    // Wide images fill the view. For example, 1600 by 1200 gives about 1.33, which
                    // is at least 1.3, so CENTER_CROP is used. A square 1200 by 1200 gives 1.0 and
                    // is shown whole with CENTER_INSIDE.
                    val size = options.outWidth.toDouble() / options.outHeight.toDouble()

                    if (size >= 1.3) {
                        `this`.imgMenu.scaleType = ImageView.ScaleType.CENTER_CROP
                    } else {
                        `this`.imgMenu.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }

                    `this`.imgMenu.setImageBitmap(bitmap)
                    `this`.layoutImageRemove.visibility = View.VISIBLE
                    `this`.layoutImageAdd.visibility = View.GONE

                } catch (ex: Exception) {
                    val detailedMsg = "showImage"
                    // A failed load is only recorded. The dialog below is dismissed either way and
                    // the image views stay as they were.
                    MenuManagementFragment.logger.recordException(detailedMsg, Util.getErrorMsg(ex), ex)
                }
                alertDialog.dismiss()
            }
            22 -> {
            // MealManagementListAdapter: multiple selection checkbox
                val `this` = first as MealManagementListAdapter
                val holder = second as MealManagementListAdapter.Holder
                val meal = third as Meal
                // The view must be a CompoundButton, and the holder's checkbox is set to match it.
                if ((view as CompoundButton).isChecked) {
                    holder.checkBox.isChecked = true
                    // The first argument is true when delOperations already holds one fewer than
                    // the list size. For example, with 5 meals and 4 entries the tick passes true,
                    // and with 3 entries it passes false.
                    if (AppData.delOperations.size == `this`.mealList.size - 1) {
                        `this`.notifyObservers(true, meal, true)
                    } else {
                        `this`.notifyObservers(false, meal, true)
                    }

                } else {
                    holder.checkBox.isChecked = false
                    `this`.notifyObservers(false, meal, false)
                }
            }
            21 -> {
            // MealManagementFragment: switch between list and card view
                val fragment = first as MealManagementFragment
                val mTypeProdName = second as TextView
                val edMealSearch = third as TextView
                // Toggles the shared list/card mode and swaps the button image and the visible
                // column headers. A mode value that is neither LIST nor CARD leaves everything
                // unchanged.
                if (AppData.listOrCardMealFragment == Constants.ListType.CARD.description) {
                    val image = LoginActivity.getStringResources().getDrawable(R.drawable.ic_btn_change_view, MainApplication.appContext.theme)
                    fragment.imBtnChangeView.background = image
                    AppData.listOrCardMealFragment = Constants.ListType.LIST.description
                    fragment.tvMealName.visibility = View.VISIBLE
                    mTypeProdName.visibility = View.VISIBLE
                    edMealSearch.visibility = View.VISIBLE
                    // mViewPager must be set, or the !! throws. Only its adapter may be absent.
                    if (MealManagementFragment.mViewPager!!.adapter != null) {
                        MealManagementFragment.mViewPager!!.adapter!!.notifyDataSetChanged()
                    }
                } else if (AppData.listOrCardMealFragment == Constants.ListType.LIST.description) {
                    val image = LoginActivity.getStringResources().getDrawable(R.drawable.ic_btn_change_view_list, MainApplication.appContext.theme)
                    fragment.imBtnChangeView.background = image
                    AppData.listOrCardMealFragment = Constants.ListType.CARD.description
                    fragment.tvMealName.visibility = View.INVISIBLE
                    mTypeProdName.visibility = View.INVISIBLE
                    edMealSearch.visibility = View.INVISIBLE
                    if (MealManagementFragment.mViewPager!!.adapter != null) {
                        MealManagementFragment.mViewPager!!.adapter!!.notifyDataSetChanged()
                    }
                }
            }
            20 -> {
            // MealManagementFragment: delete all selected meals unless they are used in menus or orders
                val `this` = first as MealManagementFragment
                @Suppress("UNCHECKED_CAST")
                val mealList = second as List<Meal>
                val alertDialog = third as AlertDialog

                var mealMenuRelationshipCount = 0
                var mealOrderRelationshipCount = 0

                all@
                // The loop stops at the first meal that appears in MENU_PRODUCTS. Each cursor is
                // closed on both paths before moving on.
                for (meal_ in mealList) {
                    val mealMenuRelationshipQuery = "SELECT * FROM MENU_PRODUCTS WHERE MEAL_ID=?"
                    val cursorRelationshipMeal2Menu = AppData.dbHelper.writableDatabase.rawQuery(mealMenuRelationshipQuery, arrayOf(meal_.id.toString()))
                    if (cursorRelationshipMeal2Menu.count> 0) {
                        mealMenuRelationshipCount = 1
                        cursorRelationshipMeal2Menu.close()
                        break@all
                    } else {
                        cursorRelationshipMeal2Menu.close()
                    }
                }

                    // The order check runs even when a menu link was already found. Either link
                    // blocks the delete, and the menu message takes precedence.
                    for (meal_ in mealList) {

                        val orderItemList = `this`.orderService.getOrderItemListByProductId(meal_.id)
                        if (orderItemList.size > 0) {
                            mealOrderRelationshipCount = 1
                            break
                        }
                    }

                if (mealMenuRelationshipCount == 0 && mealOrderRelationshipCount == 0) {
                    val progressType = Constants.ProgressType.DELALLMEALS.code
                    // Only when no meal is linked to a menu or an order does the confirm dialog
                    // for deleting them all open. The current dialog is dismissed in every case.
                    `this`.dialogConfirm(progressType, mealList)
                } else {
                    if(mealMenuRelationshipCount > 0){
                        Toast.makeText(`this`.requireContext(), R.string.meal_menu_alert, Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(`this`.requireContext(), R.string.meal_delete_alert, Toast.LENGTH_SHORT).show()
                    }
                }
                alertDialog.dismiss()
            }
            19 -> {
            // MealManagementFragment: search the item via Google
                val `this` = first as Fragment
                val itemName = second as String
                val alertDialog = third as AlertDialog
                val log = MealManagementFragment.log

                // The item name is URL-encoded before it is put into the query. For example,
                // "Ayran 200ml" becomes "Ayran%20200ml".
                val url = "https://www.google.com/search?q=${Uri.encode(itemName)}+barkod+ara"
                val intent = Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))

                try {
                    `this`.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {

                    // If no app can open the URL, a toast is shown on the UI thread and the error
                    // is logged. The dialog is still dismissed.
                    `this`.requireActivity().runOnUiThread {
                        // Here, no receiver app installed
                        Toast.makeText(`this`.context, `this`.getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
                    }
                    log.error(ex.message)
                }

                alertDialog.dismiss()
            }
            18 -> {
            // MealManagementCardAdapter: multiple selection checkbox
                val `this` = first as MealManagementCardAdapter
                val holder = second as MealManagementCardAdapter.Holder
                val meal = third as Meal

                if((view as CompoundButton).isChecked){
                    holder.checkBox!!.isChecked = true
                    // The same rule as the list adapter: the tick that completes the list's meals
                    // (menu cards aside) passes true.
                    if(AppData.delOperations.size == `this`.mealList.count { (it as OrderProduct).type == 1 } - 1){
                        `this`.notifyObservers(true , meal,true )
                    }else{
                        `this`.notifyObservers(false , meal,true )
                    }
                }else{
                    holder.checkBox!!.isChecked = false
                    `this`.notifyObservers(false , meal,false )
                }
            }
            17 -> {
            // MealDetailActivity: remove a property item from the current meal
                val propertyItem = first as PropertyItem
                val self = second as MealDetailActivity
                val alertDialog = third as AlertDialog

                // Every property item at the same position is removed from the current meal before
                // the screen redraws from AppData.meal.
                val iterator = AppData.meal.propertyItems.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().position == propertyItem.position) {
                        iterator.remove()
                    }
                }
                self.refreshData(AppData.meal)
                alertDialog.dismiss()
            }
            16 -> {
            // MealDetailActivity: delete the selected unit type unless the meal uses it
                val self = first as MealDetailActivity
                val unitSpinner = second as Spinner
                val alertDialog = third as AlertDialog

                try {

                    val logger = self.log
                    logger.debug("Button.setOnClickListener:AdminMealFragemnt-onCreateView-showUpdateUnitDialog->btnDelete")
                    // Deleting is refused while the meal being edited uses the selected unit. The
                    // early return keeps the dialog open.
                    if (self.mealService.getMeal(self.selectedMealItemId).unitTypeName == unitSpinner.selectedItem.toString()) {
                        GuiUtil.showAlert(self, LoginActivity.getStringResources().getString(R.string.MealManagement_Alert11))
                        return
                    }
                } catch (e: Throwable) {
                    // A failure in this check is only logged, and the delete below still runs.
                    self.log.error("Error while deleting meal category: " + Util.getErrorMsg(e))
                }


                try {
                    // Units are deleted by name. If the delete throws, the dialog stays open and
                    // the screen is not reset.
                    self.unitTypeService.delete(unitSpinner.selectedItem.toString(), Constants.DataOperationAction.LOCALDB.action)
                    alertDialog.dismiss()
                    self.cancelScreen()
                } catch (a: Throwable) {
                    a.printStackTrace()
                }

            }
            15 -> {
            // MealDetailActivity: add a new unit type
                val self = first as MealDetailActivity
                val unitNameField = second as EditText
                val alertDialog = third as AlertDialog
                val logger = self.log
                val unitTypeNames = self.unitTypeList3
                logger.debug("Button.setOnClickListener:showAddUnitDialog->btnAdd")
                try {
                    // Empty input does nothing. The name must not exactly match an existing unit
                    // name, and the comparison is case-sensitive.
                    if (unitNameField.text.toString() != "") {
                        var mNameValid = false
                        for (unit in self.unitTypeService.getunitTypeList()) {
                            if (unitNameField.text.toString() == unit.unitName) {
                                GuiUtil.showAlert(self, LoginActivity.getStringResources().getString(R.string.MealManagement_Alert10))
                                mNameValid = true
                            }
                        }
                        if ( ! mNameValid ) {
                            self.unitTypeService.insert(UnitType(0L, unitNameField.text.toString()), Constants.DataOperationAction.LOCALDB.action)
                            // The two action entries are removed and then appended again after the
                            // new name, so they stay at the end of the spinner list. Each removal
                            // breaks out at once, so the list is not changed while it is still
                            // being iterated.
                            for (u in unitTypeNames) {
                                if (u == LoginActivity.getStringResources().getString(R.string.AddNewUnit)) {
                                    unitTypeNames.remove(u)
                                    break
                                }
                            }
                            for (u in unitTypeNames) {
                                if (u == LoginActivity.getStringResources().getString(R.string.vtd_dialog_edit)) {
                                    unitTypeNames.remove(u)
                                    break
                                }
                            }

                            unitTypeNames.add(unitNameField.text.toString())
                            unitTypeNames.add(LoginActivity.getStringResources().getString(R.string.AddNewUnit))
                            unitTypeNames.add(LoginActivity.getStringResources().getString(R.string.vtd_dialog_edit))

                            // The new unit's id is read back by name after the insert, and the
                            // unit is added to the local list and selected.
                            val id = (self.unitTypeService.unitTypeDao as UnitTypeDaoImpl).getId(unitNameField.text.toString())
                            self.unitlist.add(UnitType(id, unitNameField.text.toString()))
                            self.selectedUnitType = unitNameField.text.toString()
                            self.adpUnitType!!.notifyDataSetChanged()
                            alertDialog.dismiss()
                        }
                    }
                } catch (t: Throwable) {
                    logger.error("btnAdd error. " + Util.getErrorAndShowMsg(t, self))
                }
            }
            14 -> {
            // MealDetailActivity: add the picked image to the meal images
                val `this` = first as MealDetailActivity
                val uri = second as android.net.Uri
                val alertDialog = third as AlertDialog
                try {
                    `this`.log.info("MealDetailactivity Function : showImage")

                    // The image is decoded without the prepared options, and the decoded bitmap is
                    // stored as JPEG bytes at quality 50.
                    val target = MealDetailActivity.getFile(`this`, uri)
                    val decodeStream = FileInputStream(target)

                    val options = BitmapFactory.Options()
                    options.inSampleSize = OrderProductCardAdapter.calculateInSampleSize(options)
                    options.inJustDecodeBounds = false

                    val bitmap = decodeStream.use { BitmapFactory.decodeStream(it) }
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                    val decoded = stream.toByteArray()
                    // A new list is built from the existing images plus the new one, then assigned
                    // back to the current meal.
                    val images = ArrayList<Meal.MealImage>()
                    if(AppData.meal.mealImagesList != null) {
                        images.addAll(AppData.meal.mealImagesList)
                    }
                    val item = Meal.MealImage()
                    item.id = -1L
                    item.mealId = AppData.meal.id
                    item.imgData = decoded
                    // The new image goes after the existing ones. For example, with 2 images its
                    // position is 2, and with none it is 0.
                    if(AppData.meal.mealImagesList != null && AppData.meal.mealImagesList.size > 0) {
                        item.position = AppData.meal.mealImagesList.size
                    }else{
                        item.position = 0
                    }
                    images.add(item)
                    AppData.meal.mealImagesList = images

                    `this`.refreshMealImageAdapter(AppData.meal.mealImagesList)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                alertDialog.dismiss()
            }
            13 -> {
            // KitchenOrderDetailAdapter: mark an order item as ready or not ready
                val `this` = first as KitchenOrderDetailAdapter
                val itemHolder = second as KitchenOrderDetailAdapter.Holder
                val orderItem = third as Order.OrderItem

                val logger = KitchenOrderDetailAdapter.logger
                val orderItemList = `this`.orderItemList
                val orderService = `this`.orderService
                // Taps are ignored while the checkbox is not clickable.
                if (itemHolder.cbx!!.isClickable) {
                    if (itemHolder.cbx!!.isChecked) {
                        itemHolder.tvMealName!!.paintFlags = itemHolder.tvMealName!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG


                        try {
                            KitchenOrderDetailAdapter.log.info("orderItem :$orderItem")

                            // Checking marks the whole quantity ready. Unchecking below resets it
                            // to 0, so there is no partial count from this path.
                            orderItem.readyQuantity = orderItem.quantity

                            orderService.updateOrderItem(orderItem, Constants.DataOperationAction.LOCALDB.action)

                            val order = orderService.getOrder(orderItem.orderId)
                            // A tableHistoryId of -1 means the order has no table, so only the
                            // all-ready event is sent. Otherwise the table becomes READY when
                            // every listed item is ready, and PARTIAL_READY when some are not.
                            if (order.tableHistoryId != -1L) {
                                val tableService = `this`.tableService
                                val tableHistoryModel = tableService.getTableHistoryWithHID(order.tableHistoryId)
                                val tableId = tableHistoryModel.tableId
                                val table = tableService.getTable(tableId)
                                if (table != null) {
                                    if (`this`.isAllOrderItemsReady(orderItemList)) {
                                        table.statusCode = Constants.MealTableStatusCode.READY.code
                                        `this`.sendEventToFirebase()
                                    } else {
                                        table.statusCode = Constants.MealTableStatusCode.PARTIAL_READY.code
                                    }
                                    tableService.update(table, Constants.DataOperationAction.LOCALDB.action)
                                }
                            } else {
                                if (`this`.isAllOrderItemsReady(orderItemList)) {
                                    `this`.sendEventToFirebase()
                                }
                            }
                            // Observers are told about the item only after the save and table
                            // update succeed. A failure is recorded, and the strike-through stays
                            // as already drawn.
                            KitchenOrderDetailAdapter.notifyObservers(orderItem)
                        } catch (t: Throwable) {
                            val detailedMsg = "getView"
                            logger.recordException(detailedMsg, Util.getErrorMsg(t), t)
                        }

                    } else {
                        itemHolder.tvMealName!!.paintFlags = itemHolder.tvMealName!!.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                        try {

                            orderItem.readyQuantity = 0

                            orderService.updateOrderItem(orderItem, Constants.DataOperationAction.LOCALDB.action)

                            val order = orderService.getOrder(orderItem.orderId)
                            if (order.tableHistoryId != -1L) {
                                val tableService = `this`.tableService
                                val tableHistoryModel = tableService.getTableHistoryWithHID(order.tableHistoryId)
                                val tableId = tableHistoryModel.tableId
                                val table = tableService.getTable(tableId)
                                if (table != null) {
                                    // On uncheck the table falls back to PARTIAL_READY if any
                                    // listed item is still ready, and to ORDER_RECIEVE if none
                                    // are. No event is sent on this path.
                                    if (`this`.isThereAnyCompletedOrderItemsReady(orderItemList)) {
                                        table.statusCode = Constants.MealTableStatusCode.PARTIAL_READY.code
                                    } else {
                                        table.statusCode = Constants.MealTableStatusCode.ORDER_RECIEVE.code
                                    }
                                    tableService.update(table, Constants.DataOperationAction.LOCALDB.action)
                                }
                            }
                            KitchenOrderDetailAdapter.notifyObservers(orderItem)
                        } catch (t: Throwable) {
                            val detailedMsg = "getView"
                            logger.recordException(detailedMsg, Util.getErrorMsg(t), t)
                        }

                    }
                }
            }
            12 -> {
            // TableRezervationFragment: continue to the customer dialog
                val `this` = first as TableRezervationFragment
                val date = second as Date
                val reservationDialog = third as AlertDialog
                // The date dialog is closed before the customer dialog opens with the picked date.
                reservationDialog.dismiss()
                `this`.showCustomerDialog(date)
            }
            11 -> {
            // AboutFragment: unlock the hidden buttons
                val `this` = first as AboutFragment
                val passDlgPasswordText = second as EditText
                val passDlg = third as AlertDialog
                val log = `this`.log
                log.info("Button.setOnClickListener:showPasswordDialog->btnOk")
                try {
                    // The entered text is compared as plain text with a fixed string. On a
                    // mismatch the error stays on the field and the dialog stays open.
                    passDlgPasswordText.error = null
                    val passwordHash = "37915"
                    if (passwordHash != passDlgPasswordText.text.toString()) {
                        passDlgPasswordText.error = LoginActivity.getStringResources().getString(R.string.About_ErrorPassword)
                    } else {
                        `this`.clickNum = 0
                        passDlg.dismiss()
                        // The unlocked state is saved in preferences before the hidden button
                        // listeners are attached.
                        `this`.editor.putBoolean("showingSecretButton", true)
                        `this`.editor.apply()
                        `this`.setSecretButtonListeners()
                        `this`.setNotifyButtonListeners()
                        `this`.setCloudButtonListeners()
                        `this`.setErrorButtonListeners()
                    }
                } catch (t: Throwable) {
                    log.error("showPasswordDialog btnOk error. " + Util.getErrorAndShowMsg(t, `this`.activity))
                }

            }
            10 -> {
            // CustomerManagementFragment: call the customer
                val customer = first as Customer
                val `this` = second as CustomerManagementFragment
                val alertDialog = third as AlertDialog
                val callerNumber = "tel"
                // ACTION_DIAL only opens the dialer with the number filled in. The user still has
                // to place the call.
                val callCaller = Uri.fromParts(callerNumber, customer.getPhone().toString(), null)
                val intentCaller = Intent(Intent.ACTION_DIAL, callCaller)
                intentCaller.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    `this`.requireActivity().startActivity(intentCaller)
                } catch (ex: ActivityNotFoundException) {

                    Toast.makeText(`this`.requireContext(), R.string.noActivityFoundError, Toast.LENGTH_LONG).show()

                    CustomerManagementFragment.log.error(ex.message)
                }

                alertDialog.dismiss()
            }
            9 -> {
            // CustomerManagementFragment: delete the selected customers
                @Suppress("UNCHECKED_CAST")
                val `this` = first as List<Customer>
                val fr = second as CustomerManagementFragment
                val alertDialog = third as AlertDialog

                // Customers are deleted one by one from the local database. The screen is then
                // cleared and bound again so the list reloads.
                for (customer in `this`) {
                    val customerService = fr.customerService
                    customerService!!.delete(customer.id, Constants.DataOperationAction.LOCALDB.action)
                }
                alertDialog.dismiss()
                Toast.makeText(fr.context, fr.getString(R.string.AddressToast3), Toast.LENGTH_SHORT).show()
                fr.cleanScreen()
                fr.onBind()
            }
            8 -> {
            // CustomerDetailActivity: call the customer
                val self = first as Customer
                val customerDetailActivity = second as CustomerDetailActivity
                val alertDialog = third as AlertDialog
                val number = self.getPhone().toString()
                val phone = "tel"
                // As in branch 10, the dialer opens with the customer's number. A missing dialer
                // app gives a toast and a log entry, and the dialog still closes.
                val callIntent = Intent(Intent.ACTION_DIAL, Uri.fromParts(phone, number, null))
                callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    customerDetailActivity.startActivity(callIntent)
                } catch (ex: ActivityNotFoundException) {

                    Toast.makeText(customerDetailActivity, LoginActivity.getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
                    customerDetailActivity.log.error(ex.message)
                }

                alertDialog.dismiss()

            }
            7 -> {
            // CustomerDetailActivity: close the dialog and clean the screen
                val `this` = first as CustomerDetailActivity
                val customerDetailActivity = second as Ref.ObjectRef<*>
                val alertDialog = third as AlertDialog

                val logger = `this`.log
                // Logs the ref's element as part of the message before the dialog closes and the
                // screen is cleared.
                logger.info("Button.setOnClickListener:" + customerDetailActivity.element +"->btnCancel")
                alertDialog.dismiss()
                `this`.cleanScreen()
            }
            6 -> {
                val self = first as AddonDiscoveryActivity
                val addonType = second as AddonDiscoveryManager.AddonType
                val addonState = third as AddonDiscoveryManager.AddonState
                self.performPrimaryAction(addonType, addonState)
            }
            5 -> {
            // ServiceUserActivity: go to the tables or the main view after the day closed alert
                val `this` = first as ServiceUserActivity
                val orderId = second as TextView
                val alertDialog = third as AlertDialog
                // The dialog's text is compared with the two alert strings joined by a newline. A
                // match opens view 11. Any other text opens view 0 and raises the end-of-day
                // warning flag.
                if (orderId.text == LoginActivity.getStringResources().getString(R.string.tablerorderalert1) + "\n" + LoginActivity.getStringResources().getString(R.string.tablerorderalert2)) {
                    `this`.displayView(11)
                } else {
                    `this`.displayView(0)
                    AppData.isEndofDayActiveOrderWarn = true


                }
                alertDialog.dismiss()
            }
            4 -> {
            // ServiceUserActivity: restore the database from the selected backup file
                val alertDialog = third as AlertDialog
                val `this` = first as ServiceUserActivity
                val backupFile = second as String
                val log = ServiceUserActivity.log
                alertDialog.dismiss()
                val progressDialog = ProgressDialog(`this`)
                progressDialog.setMessage(LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog))
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                progressDialog.show()
                progressDialog.setCancelable(false)

                try {
                    // The shared semaphore is held for the whole copy. The inner catch and finally
                    // blocks catch every Throwable, so release is reached whenever acquire
                    // succeeded.
                    SemaphoreLock.semaphore.acquire()
                    var src: FileInputStream? = null
                    var dst: FileOutputStream? = null
                    var srcChannel: FileChannel? = null
                    var dstChannel: FileChannel? = null
                    try {
                        // The open database is closed before its file is overwritten with the
                        // backup's bytes.
                        AppData.dbHelper!!.writableDatabase.close()
                        val inFileName = `this`.getDatabasePath(AppData.dbName).path
                        val dbFile = File(inFileName)
                        val fileToRestore = File(backupFile)
                        src = FileInputStream(fileToRestore)
                        dst = FileOutputStream(dbFile)
                        srcChannel = src.channel
                        dstChannel = dst.channel
                        // Copies from offset 0 for the full size of the backup. A failure is
                        // logged and shown, and the streams are still closed one by one below.
                        dstChannel.transferFrom(srcChannel, 0, srcChannel.size())
                        log.info("restore from $backupFile")
                    } catch (e: Throwable) {
                        log.error("restore error. " + Util.getErrorAndShowMsg(e, `this`))
                    } finally {
                        try {
                            srcChannel?.close()
                        } catch (es: Throwable) {
                            log.error("restore2 error. " + Util.getErrorAndShowMsg(es, `this`))
                        }
                        try {
                            dstChannel?.close()
                        } catch (es: Throwable) {
                            log.error("restore3 error. " + Util.getErrorAndShowMsg(es, `this`))
                        }
                        try {
                            src?.close()
                        } catch (es: Throwable) {
                            log.error("restore4 error. " + Util.getErrorAndShowMsg(es, `this`))
                        }
                        try {
                            dst?.flush()
                            dst?.close()
                        } catch (es: Throwable) {
                            log.error("restore5 error. " + Util.getErrorAndShowMsg(es, `this`))
                        }
                    }
                    SemaphoreLock.semaphore.release()
                } catch (ex: InterruptedException) {
                    val detailedMsg = "restoreDatabase"
                    ServiceUserActivity.logger.recordException(detailedMsg, Util.getErrorMsg(ex), ex)
                }

                // The activity is recreated 8000 ms later whether or not the copy succeeded, so it
                // reopens against the restored file.
                Handler().postDelayed({
                    progressDialog.dismiss()
                    `this`.recreate()
                }, 8000)

            }
            3 -> {
            // CashierUserActivity: confirm the current password
                val `this` = first as CashierUserActivity
                val passwordCheck = second as EditText
                val alertDialog = third as AlertDialog

                try {
                    passwordCheck.error = null
                    // An empty stored password skips the check. Otherwise the input must be
                    // non-empty, and its salted SHA-256 hash must equal the stored value.
                    if (`this`.usercurrent!!.password != "") {
                        if (passwordCheck.text.toString() == "") {
                            passwordCheck.error = LoginActivity.getStringResources().getString(R.string.ErrorChangePass1)
                            return
                        }
                        if (`this`.usercurrent!!.password != SecurityUtil.getHash(passwordCheck.text.toString(), "SHA-256", "_56%rdr")) {
                            passwordCheck.error = LoginActivity.getStringResources().getString(R.string.ErrorChangePass2)
                            return
                        }
                    }
                    // After a successful check the user is saved, and the setting keyed by the
                    // username is set to "false".
                    `this`.userService!!.update(AppData.user, true, Constants.DataOperationAction.LOCALDB.action)
                    `this`.settingsService!!.insertOrUpdate(AppData.user.username, "false")
                    `this`.invalidateOptionsMenu()
                    alertDialog.dismiss()
                } catch (ex: Throwable) {
                    val detailedMsg = "showChangePasswordDialog"
                    CashierUserActivity.logger.recordException(detailedMsg, Util.getErrorMsg(ex), ex)
                }
            }
            2 -> {
            // CashierUserActivity: go to the tables or the main view after the day closed alert
                val `this` = first as CashierUserActivity
                val orderId = second as TextView
                val alertDialog = third as AlertDialog
                // The same text check as branch 5, but this branch does not set the end-of-day
                // warning flag.
                if (orderId.text == LoginActivity.getStringResources().getString(R.string.tablerorderalert1) + "\n" + LoginActivity.getStringResources().getString(R.string.tablerorderalert2)) {
                    `this`.displayView(11)
                } else {
                    `this`.displayView(0)
                }
                alertDialog.dismiss()
            }
            // classId 1 (FirebaseUI's provider picker starting a sign-in through the library's
            // own AuthUI and provider classes) stands in LoginActivityClickListenerLibraryBranches.kt,
            // out of the build.
            0 -> {
            // LoginActivity: verify the password reset code
                val `this` = first as LoginActivity
                val codeBox = second as EditText
                val dialog = third as AlertDialog

                // Surrounding spaces are trimmed. Empty input sets an error and keeps the dialog
                // open.
                val code = codeBox.text.toString().trim()
                if (TextUtils.isEmpty(code)) {
                    codeBox.error = `this`.getString(R.string.forgot_password_code_hint)
                    return
                }

                // Needs the user and email stored by dialog branch 0. Without them an alert is
                // shown and no request is made.
                if (`this`.pendingPasswordResetUser == null || TextUtils.isEmpty(`this`.pendingPasswordResetEmail)) {
                    GuiUtil.showAlert(`this`, `this`.getString(R.string.forgot_password_send_failed))
                    return
                }

                val loadingDialog = ProgressDialog(`this`)
                loadingDialog.setMessage(`this`.getString(R.string.forgot_password_verifying_code))
                loadingDialog.setCancelable(false)
                loadingDialog.show()

                val onFailure = { errorMessage: String ->
                    loadingDialog.dismiss()
                    GuiUtil.showAlert(`this`, errorMessage)
                }

                // The checks above make sure the email is non-empty and the user is not null, so
                // the !! reads cannot fail here.
                val data = hashMapOf<String, Any>(
                    "email" to `this`.pendingPasswordResetEmail,
                    "code" to code,
                    "username" to `this`.pendingPasswordResetUser!!.username,
                    "roleCode" to `this`.pendingPasswordResetUser!!.roleCode,
                    "userId" to `this`.pendingPasswordResetUser!!.id
                )

                // The runnable is held in a var declared before it is assigned, so its own error
                // callback can run it again.
                var retryCallable: Runnable? = null
                var retriedWithoutAuth = false
                retryCallable = Runnable {
                    // The first call sends the auth header. A 401 then sets retriedWithoutAuth and
                    // runs once more without the header. A second failure, or any other status,
                    // goes to onFailure.
                    val useAuthHeader = !retriedWithoutAuth
                    `this`.callNetlifyFunction(
                        FORGOT_PASSWORD_CODE_VERIFY_ENDPOINT,
                        data,
                        useAuthHeader,
                        onSuccess = { response ->
                            loadingDialog.dismiss()
                            dialog.dismiss()
                            `this`.pendingPasswordResetToken = response.optString("token")
                            `this`.pendingPasswordResetPasswordHash = response.optString("passwordHash")
                            `this`.showResetPasswordDialog()
                        },
                        onError = { error ->
                            if (useAuthHeader &&
                                !retriedWithoutAuth &&
                                error.statusCode == 401
                            ) {
                                retriedWithoutAuth = true
                                retryCallable?.run()
                            } else {
                                onFailure(error.message)
                            }
                        }
                    )
                }

                // The request starts only after the token refresh succeeds. A refresh failure
                // closes the loading dialog and shows the send-failed alert.
                LoginActivity.refreshFirebaseAuthTokenIfNeeded(
                    {
                        retryCallable?.run()
                    },
                    { _ ->
                        loadingDialog.dismiss()
                        GuiUtil.showAlert(`this`, `this`.getString(R.string.forgot_password_send_failed))
                    }
                )
            }
            else -> {
            // OrderProductMenuDialogAdapter: select or deselect a menu content
                val self = first as OrderProductMenuDialogAdapter
                val checkBox = second as CheckBox
                val menuContentShow = third as MenuContentShow
                val logger = self.logger
                if (checkBox.isChecked) {
                    logger.userAction("MENU DETAY: " + checkBox.text.toString() + " SECILDI ")
                    AppData.menuContentShowList.add(menuContentShow)
                    // Content with either delete-option type is shown struck through, and all
                    // other content is shown plain.
                    if (menuContentShow.contentType != Constants.MenuItemType.MEAL_OPTION_SELECTION_DELETE.code
                            && menuContentShow.contentType != Constants.MenuItemType.MENU_OPTION_SELECTION_DELETE.code) {
                        checkBox.paintFlags = checkBox.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    } else {
                        checkBox.paintFlags = checkBox.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                } else {
                    logger.userAction("MENU DETAY: " + checkBox.text.toString() + " KALDIRILDI ")
                    checkBox.paintFlags = checkBox.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                    val iterator = AppData.menuContentShowList.iterator()
                    while (iterator.hasNext()) {
                        val pickedContent = iterator.next()
                        // For a promo meal selection, every picked entry with the same
                        // menuProductId is removed. For other types, entries are matched on
                        // menuOptionId, so all matches go, not just the first.
                        if (menuContentShow.contentType == Constants.MenuItemType.PROMO_MEAL_SELECTION.code) {
                            if (pickedContent.menuProductId == menuContentShow.menuProductId) {
                                iterator.remove()
                            }
                        } else if (pickedContent.menuOptionId == menuContentShow.menuOptionId) {
                            iterator.remove()
                        }
                    }
                }
            }
        }
    }
}

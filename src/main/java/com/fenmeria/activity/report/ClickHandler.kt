/*
 * Routes clicks from many unrelated screens through one View.OnClickListener. The integer classId
 * given at construction picks a when-branch, and that branch casts target to the type it expects,
 * so a mismatched pair fails with ClassCastException only when the view is tapped. Most branches
 * forward the tap to another view, dismiss a dialog or open a screen. A few carry real logic:
 * validating and storing the questionnaire, setting every tutorial flag before returning to login,
 * and pointing each registered LoginActivity at a user picked in the carousel. State shared
 * between branches lives in AppData: the database helper, tutorial flags, the current user and the
 * carousel observers.
 */
package com.fenmeria.activity.report

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.bupos.R
import com.firebase.ui.auth.ui.phone.CheckPhoneNumberFragment
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.addons.AddonDiscoveryActivity
import com.fenmeria.activity.general.QuestionnaireActivity
import com.fenmeria.activity.kitchen.KitchenChatActions
import com.fenmeria.activity.kitchen.KitchenOrderDetailAdapter
import com.fenmeria.activity.mealmanagement.MealImageAdapter
import com.fenmeria.activity.mealmanagement.MealManagementCardAdapter
import com.fenmeria.activity.settings.CashPrinterPreferencesChildFragment
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.activity.settings.KitchenPrinterPreferencesChildFragment
import com.fenmeria.activity.stockmanagement.StockStatusAdapter
import com.fenmeria.activity.tableorders.ChangeTableFragment
import com.fenmeria.activity.tableorders.TableOrdersFragment
import com.fenmeria.activity.usermanagement.UserManagementListAdapter
import com.fenmeria.dao.SurveyDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.User
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PreferenceServiceImpl
import com.fenmeria.util.`CarouselPicker$CarouselViewAdapter`
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import com.fenmeria.util.getCheckedRadioButtonTag
import com.fenmeria.util.courierutil.CourierStatePicker
import com.fenmeria.util.printer.DeviceListActivity
import java.util.Date
import jxl.common.Assert

/**
 * Click listener shared by several screens; [classId] selects which action runs on [target].
 */
class ClickHandler(val target: Any, val classId: Int) : View.OnClickListener {

    /**
     * Binds the user as target with classId 18, so a tap on a carousel item runs the
     * user-selection branch below.
     */
    constructor(adapter: `CarouselPicker$CarouselViewAdapter`, user: User) : this(user, 18)

    override fun onClick(view: View) {
    // Dispatch depends only on classId; any value without its own branch falls through to else,
    // which casts target to DeviceListActivity.
    when (classId) {
        // Re-dispatches the tap to the target button through performClick, so that button's own
        // listener does the work; branches 7, 8, 14 and 17 do the same for views held in list
        // holders.
        0 -> {
            (target as ImageButton).performClick()
        }

        // Setting error to null removes the error text shown under the phone number input.
        1 -> {
            (target as CheckPhoneNumberFragment).mPhoneInputLayout.error = null
        }

        // Branch 2 (the date picker's own header click) stands in ClickHandlerLibraryBranches.kt.

        3 -> { // Back navigation: setup -> detail, detail -> list, otherwise close
            val activity = target as AddonDiscoveryActivity
            // Steps back one level at a time: from setup to the recorded detail, then from detail
            // to the list, and only then closes the activity.
            if (activity.showingSetup) {
                val currentDetailType = activity.currentDetailType
                // If setup is showing but no detail type is recorded, control falls through to the
                // showingDetail check instead of returning.
                if (currentDetailType != null) {
                    activity.showDetail(currentDetailType)
                    // The early return keeps the setup-to-detail step from also running the
                    // detail-to-list step below in the same tap.
                    return
                }
            }
            if (activity.showingDetail) {
                activity.showList()
            } else {
                activity.finish()
            }
        }

        4 -> {
            (target as AlertDialog).dismiss()
        }

        // Each required answer that is missing shows its own alert icon and is stored as an empty
        // string; the combined check further down reads only those stored strings to decide
        // whether to save.
        5 -> { // Validate and save all questionnaire answers
            val activity = target as QuestionnaireActivity

            // Business type
            val questionnaire = activity.questionnaire
            // An empty tag from the radio group is treated as no selection.
            var businessType = getCheckedRadioButtonTag(
                activity.rgBusinessTypeOptions,
                activity
            )
            if (businessType.length > 0) {
                // If "Other" selected, get the text
                if (businessType == "Other") {
                    // Choosing Other swaps the tag for the free text; if that text is empty, the
                    // Other alert icon shows and the field is blanked, so the required-field check
                    // fails.
                    val otherText = activity.etOtherBusinessType.text
                    if (otherText != null && otherText.length != 0) {
                        businessType = activity.etOtherBusinessType.text.toString()
                    } else {
                        activity.imgBusinessTypeOtherAlert.visibility = View.VISIBLE
                        businessType = ""
                    }
                }
            } else {
                activity.imgBusinessTypeAlert.visibility = View.VISIBLE
                businessType = ""
            }
            // An empty string here marks the business type as unanswered for the final check.
            questionnaire.businessType = businessType

            // Usage time
            var usageTime = getCheckedRadioButtonTag(
                activity.rgUsageTime,
                activity
            )
            // Usage time is required, so an empty tag shows its alert and blocks saving.
            if (usageTime.length <= 0) {
                activity.imgUsageTimeAlert.visibility = View.VISIBLE
                usageTime = ""
            }
            questionnaire.usageTime = usageTime

            // Price/Performance
            questionnaire.pricePerformance = getCheckedRadioButtonTag(
                activity.rgPricePerformance,
                activity
            )

            // Convenience rating
            var convenienceRating = getCheckedRadioButtonTag(
                activity.rgConvenienceRating,
                activity
            )
            if (convenienceRating.length <= 0) {
                activity.imgConvenienceAlert.visibility = View.VISIBLE
                convenienceRating = ""
            }
            questionnaire.convenienceRating = convenienceRating

            // Function add/recommend (optional)
            questionnaire.functionAddReccomend = activity.etFunctionAddingRecommendation.text?.toString() ?: ""

            // Recommendation
            val recommendation = getCheckedRadioButtonTag(
                activity.rgRecommendation,
                activity
            )
            // Price/performance and recommendation are optional: an empty answer is stored as is,
            // with no alert icon.
            questionnaire.reccomendationToFriend = if (recommendation.length <= 0) "" else recommendation

            // Name (optional)
            questionnaire.name = activity.etName.text.toString()

            // Email (required)
            val email = activity.etEmail.text
            // Email stays empty when the field has no text, which blocks saving; a null text also
            // leaves it empty but shows no alert icon.
            var emailText = ""
            if (email != null) {
                if (email.length > 0) {
                    emailText = email.toString()
                } else {
                    activity.imgEmailAlert.visibility = View.VISIBLE
                }
            }
            questionnaire.email = emailText

            // Date
            val date = Date(System.currentTimeMillis())
            // Stored as Date.toString() text (weekday, month, day, time, zone, year in the default
            // time zone), not as epoch milliseconds.
            questionnaire.date = date.toString()

            // Validate required fields
            if (questionnaire.businessType.length > 0 &&
                questionnaire.usageTime.length > 0 &&
                questionnaire.convenienceRating.length > 0 &&
                questionnaire.email.length > 0
            ) {

                // Save to database
                if (activity.surveyService != null) {
                    // The row goes straight through the shared AppData database helper;
                    // surveyService is only tested for null, so a null service skips the insert
                    // while the screen still closes and the thank-you toast still shows.
                    val writableDatabase = AppData.dbHelper.writableDatabase
                    val values = ContentValues()
                    try {
                        values.clear()
                        values.put("BUSINESS_TYPE", questionnaire.businessType)
                        values.put("USAGE_TIME", questionnaire.usageTime)
                        values.put("PRICE_PERFORMANCE", questionnaire.pricePerformance)
                        values.put("CONVENIENCE_RATING", questionnaire.convenienceRating)
                        values.put("FUNCTION_ADD_RECCOMEND", questionnaire.functionAddReccomend)
                        values.put("RECCOMENDATION_TO_FRIEND", questionnaire.reccomendationToFriend)
                        values.put("NAME", questionnaire.name)
                        values.put("EMAIL", questionnaire.email)
                        // The Firebase save state is copied from the questionnaire object as it
                        // is; this branch never sets it.
                        values.put("FIREBASE_SAVE_STATE", questionnaire.firebaseSaveState)
                        values.put("DATE", questionnaire.date)
                        // insertOrThrow raises on failure; the catch logs and rethrows, so the
                        // exception leaves onClick and the screen stays open with no toast.
                        writableDatabase.insertOrThrow("QUESTIONNAIRE", null, values)
                    } catch (e: Throwable) {
                        SurveyDaoImpl.logger.recordException("db error. insert: ", Util.getErrorMsg(e), e)
                        throw e
                    }
                }

                // The screen is closed before the toast; the toast still uses this activity as its
                // context.
                activity.onBackPressed()

                // Show thank you message
                Toast.makeText(
                    activity,
                    LoginActivity.getStringResources().getText(R.string.questionnaire_thank_you_message), Toast.LENGTH_SHORT
                ).show()
            } else {
                // No specific field is named in this toast; the alert icons made visible above
                // show which answers are missing.
                Toast.makeText(
                    activity,
                    LoginActivity.getStringResources().getText(R.string.fill_all_fields_alert), Toast.LENGTH_SHORT
                ).show()
            }
            // Runs after either toast, so the keyboard closes and edit-text focus is cleared
            // whether or not the answers were saved.
            Assert.closeKeyboard(activity)
            activity.clearAllEditTextFocuses()
        }

        6 -> {
            // Opens the chat screen with the activity and settings service held by the
            // KitchenChatActions object.
            val actives = target as KitchenChatActions
            GuiUtil.openChatActivity(
                actives.activity,
                actives.settingsService
            )
        }

        7 -> {
            (target as KitchenOrderDetailAdapter.Holder).cbx.performClick()
        }

        8 -> {
            (target as MealImageAdapter.ViewHolder).imgdelete.performClick()
        }

        9 -> {
            val forms = target as MealManagementCardAdapter
            try {
                // Any exception while showing the warning is logged under the getView tag and
                // swallowed, so the tap never crashes the list.
                GuiUtil.showAlert(
                    forms.mContext,
                    LoginActivity.getStringResources().getString(R.string.menu_management_warn)
                )
            } catch (e: Throwable) {
                MealManagementCardAdapter.logger.recordException("getView", Util.getErrorMsg(e), e)
            }
        }

        10 -> {
            val activity = target as Activity
            // Works from any Activity target and passes the extra goStock with value 1 to
            // ServiceUserActivity.
            val intent = Intent(activity, ServiceUserActivity::class.java)
            intent.putExtra("goStock", 1)
            activity.startActivity(intent)
        }

        11 -> {
            // Delegates to the fragment's static handler and passes the clicked view along with
            // the fragment.
            CashPrinterPreferencesChildFragment.onPrinterButtonClick(target as CashPrinterPreferencesChildFragment, view)
        }

        12 -> {
            val settings = target as CashUserSettingsFragment
            val logger = CashUserSettingsFragment.logger
            val log = CashUserSettingsFragment.log
            log.info("Settings -> setTutorialDB")
            // Each flag is set in AppData first and then persisted in its own try block, so one
            // failed write does not stop the rest. For example, if the STOCK_TUTORIAL write
            // throws, AppData.isStockTutorial is already "true" and REPORT_TUTORIAL and the later
            // keys are still written.
            try {
                AppData.isLoginTutorial = "true"
                settings.settingsService.insertOrUpdate(
                    "LOGIN_TUTORIAL",
                    AppData.isLoginTutorial
                )
                log.info("Settings -> LOGIN_TUTORIAL isLoginTutorial ->" + AppData.isLoginTutorial)
            } catch (e: Throwable) {
                logger.recordException("setTutorialDB", Util.getErrorMsg(e), e)
            }
            try {
                AppData.isQuickOrderTutorial = "true"
                settings.settingsService.insertOrUpdate(
                    "QUICK_ORDER_TUTORIAL",
                    AppData.isQuickOrderTutorial
                )
                log.info("Settings -> QUICK_ORDER_TUTORIAL isQuickOrderTutorial ->" + AppData.isQuickOrderTutorial)
            } catch (e: Throwable) {
                logger.recordException("setTutorialDB", Util.getErrorMsg(e), e)
            }
            try {
                AppData.isActiveOrderTutorial = "true"
                settings.settingsService.insertOrUpdate(
                    "ACTIVE_ORDER_TUTORIAL",
                    AppData.isActiveOrderTutorial
                )
                log.info("Settings -> ACTIVE_ORDER_TUTORIAL isActiveOrderTutorial ->" + AppData.isActiveOrderTutorial)
            } catch (e: Throwable) {
                logger.recordException("setTutorialDB", Util.getErrorMsg(e), e)
            }
            try {
                AppData.isStockTutorial = "true"
                settings.settingsService.insertOrUpdate(
                    "STOCK_TUTORIAL",
                    AppData.isStockTutorial
                )
                log.info("Settings -> STOCK_TUTORIAL isStockTutorial ->" + AppData.isStockTutorial)
            } catch (e: Throwable) {
                logger.recordException("setTutorialDB", Util.getErrorMsg(e), e)
            }
            try {
                AppData.isReportTutorial = "true"
                settings.settingsService.insertOrUpdate(
                    "REPORT_TUTORIAL",
                    AppData.isReportTutorial
                )
                log.info("Settings -> REPORT_TUTORIAL isReportTutorial ->" + AppData.isReportTutorial)
            } catch (e: Throwable) {
                logger.recordException("setTutorialDB", Util.getErrorMsg(e), e)
            }
            try {
                AppData.isTableOrderTutorial = "true"
                settings.settingsService.insertOrUpdate(
                    "TABLE_ORDER_TUTORIAL",
                    AppData.isTableOrderTutorial
                )
                log.info("Settings -> TABLE_ORDER_TUTORIAL isTableOrderTutorial ->" + AppData.isTableOrderTutorial)
            } catch (e: Throwable) {
                logger.recordException("setTutorialDB", Util.getErrorMsg(e), e)
            }
            try {
                AppData.isCashTutorial = "true"
                settings.settingsService.insertOrUpdate("CASH_TUTORIAL", AppData.isCashTutorial)
                log.info("Settings -> CASH_TUTORIAL isCashTutorial ->" + AppData.isCashTutorial)
            } catch (e: Throwable) {
                logger.recordException("setTutorialDB", Util.getErrorMsg(e), e)
            }
            try {
                AppData.isBeforeQuickTutorial = "true"
                settings.settingsService.insertOrUpdate(
                    "BEFORE_QUICK_TUTORIAL",
                    AppData.isBeforeQuickTutorial
                )
                log.info("Settings -> BEFORE_QUICK_TUTORIAL isBeforeQuickTutorial ->" + AppData.isBeforeQuickTutorial)
            } catch (e: Throwable) {
                logger.recordException("setTutorialDB", Util.getErrorMsg(e), e)
            }
            if (AppData.isCashTutorial == "false") {
                try {
                    settings.settingsService.insertOrUpdate("SECOND_LOGIN", "true")
                } catch (e: Throwable) {
                    logger.recordException("setTutorialDB", Util.getErrorMsg(e), e)
                }
            }
            try {
                // This later write leaves SECOND_LOGIN as "false" in both AppData and storage.
                AppData.isSecondLogin = "false"
                settings.settingsService.insertOrUpdate("SECOND_LOGIN", AppData.isSecondLogin)
                log.info("Settings -> CASH_TUTORIAL isSecondLogin ->" + AppData.isSecondLogin)
            } catch (e: Throwable) {
                logger.recordException("setTutorialDB", Util.getErrorMsg(e), e)
            }

            // Change login preferences Auto_login
            try {
                log.info("Settings Auto_login to false... ")
                // Stores remember_<username> as "false", keyed by the current user's name;
                // AppData.user!! throws if no user is set, and any failure here is logged at info
                // level only, without the exception.
                PreferenceServiceImpl(0).put(
                    settings.activity,
                    "remember_" + AppData.user!!.username,
                    "false",
                    null
                )
            } catch (e: Throwable) {
                log.info("Settings Auto_login to false is failed.")
            }
            // Starts LoginActivity from the fragment; this branch does not finish the current
            // activity.
            val i = Intent(settings.activity, LoginActivity::class.java)
            settings.startActivity(i)
        }

        13 -> {
            // Same delegation as branch 11, here for the kitchen printer fragment.
            KitchenPrinterPreferencesChildFragment.onPrinterButtonClick(target as KitchenPrinterPreferencesChildFragment, view)
        }

        14 -> {
            (target as StockStatusAdapter.Holder).imgChart.performClick()
        }

        15 -> { // Return to TableOrdersFragment
            val fragment = target as ChangeTableFragment
            fragment.logger.userAction("Vazge\u00e7 (Cancel) tusu tiklandi")

            // Replaces whatever sits in frame_container with a new TableOrdersFragment; the
            // transaction is not added to the back stack, so Back does not return to
            // ChangeTableFragment.
            val fragmentManager = fragment.requireActivity().supportFragmentManager
            val transaction = fragmentManager.beginTransaction()

            val tableOrdersFragment = TableOrdersFragment()
            transaction.replace(R.id.frame_container, tableOrdersFragment)
            transaction.commit()
        }

        16 -> {
            val shows = target as UserManagementListAdapter
            // The message depends on the licence state: the locked-toggle message when the waiter
            // licence is enabled, otherwise the licence-limit message.
            GuiUtil.showAlert(
                shows.mContext as Activity, if ((shows.orderService as OrderServiceImpl).isWaiterLicenceEnable()) LoginActivity.getStringResources().getString(
                    R.string.waiter_license_toggle_locked_message
                ) else LoginActivity.getStringResources().getString(R.string.waiter_license_limit_message)
            )
        }

        17 -> {
            (target as UserManagementListAdapter.Holder).row.performClick()
        }

        18 -> { // Notify carousel observers of the selected user
            // Every object in AppData.mCarouselObserver is cast to LoginActivity and switched to
            // the chosen role code and username.
            val selectedUser = target as User
            val username = selectedUser.username
            val roleCode = selectedUser.roleCode
            for (obj in AppData.mCarouselObserver) {
                val a = obj as LoginActivity
                a.changeUser(roleCode, username)
                try {
                    val users = a.arrangedUserList
                    val usersView = ArrayList<String?>()
                    for (c in users) {
                        usersView.add((c as User).username)
                    }
                    // The carousel position moves only when a selected name is set and the
                    // selected role code is non-zero.
                    if (a.selectedUserName != null && a.selectedUserCode != 0) {
                        // i counts the entries before the first one that matches both name and
                        // role code; a match on the third entry gives i = 2.
                        var i = 0
                        for (c in users) {
                            val user = c as User
                            if (user.username == a.selectedUserName && user.roleCode == a.selectedUserCode) {
                                break
                            }
                            i++
                        }
                        a.carouselPicker.currentItem = i
                    }
                    // When the password row is not visible, login starts at once through a
                    // programmatic click on the login button.
                    if (a.llPassword1.visibility != View.VISIBLE) {
                        a.btnLogin.performClick()
                    }
                } catch (e: Throwable) {
                    LoginActivity.log.error(
                        "LoginActivity -> onDataChanged(String userName , int rolecode) -> error ->" + Util.getErrorMsg(e)
                    )
                    LoginActivity.logger.recordException("onDataChanged", Util.getErrorMsg(e), e)
                }
            }
        }

        // Reports a cancel to the picker's listener with the CANCEL action code and null as the
        // second argument.
        19 -> {
            (target as CourierStatePicker).listener.onStateSelected(Constants.CourierStateActionType.CANCEL.code, null)
        }

        else -> {
            (target as DeviceListActivity).startDiscovery()
        }
    }
    }
}

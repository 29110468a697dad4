/*
 * Routes taps from the quick order screen's buttons to the matching action, using the integer
 * given at construction to choose one of sixteen numbered cases or the scale fallback. Every case
 * works on the QuickOrderFragment passed in. Some just forward to another of the fragment's
 * buttons through performClick. Others read and change fragment views, the global AppData totals
 * and the presenter, or reach the interactor by casting the presenter's zzb to
 * QuickOrderInteractor. Dialog cases build and create an AlertDialog before wiring its buttons, so
 * those handlers can dismiss it or pass it on, and the payment and back cases branch on the
 * fragment's tagTableOrder string.
 */
package com.fenmeria.activity.quickorder

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.bupos.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.Util
import com.fenmeria.util.scale.ScaleDialog
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import jxl.biff.drawing.Chart

/**
 * One instance is made per button, and _id is fixed at construction. A single class can therefore
 * serve many views, and all of them share the same fragment reference.
 */
class QuickOrderFragmentClickListener(private val fragment: QuickOrderFragment, private val _id: Int) :
    View.OnClickListener {
    /**
     * Dispatches on _id, not on the clicked view, and the view argument is never read. A button
     * wired with a given _id runs that id's action whichever view was tapped.
     */
    override fun onClick(view: View) {
        when (_id) {
            0 -> {
                QuickOrderFragment.logger.userAction("PARA GIRISI  tiklandi")
                // The activity and the presenter itself are both handed to the interactor's
                // addExternalMoney, so the interactor gets a reference back to the presenter.
                val quickOrderPresenter = fragment.quickOrderPresenter
                val activity = fragment.requireActivity()
                (quickOrderPresenter.zzb as QuickOrderInteractor).addExternalMoney(activity, quickOrderPresenter)
            }
            // Ids 1 to 3 relay the tap to the fragment's partial-payment buttons, so their
            // behaviour lives in whatever listeners those buttons carry. Each !! throws if the
            // fragment has not set that button yet.
            1 -> fragment.btnCashPaymentPartial!!.performClick()
            2 -> fragment.btnCreditPaymentPartial!!.performClick()
            3 -> fragment.btnMealPlugPaymentPartial!!.performClick()
            4 -> {
                QuickOrderFragment.logger.userAction("ONLINE MARKET SECENEKLERI tiklandi")
                val quickOrderPresenter = fragment.quickOrderPresenter
                val activity = fragment.requireActivity()
                // inject is called on the interactor before any of its handlers are wired to the
                // dialog's buttons below.
                val interactor = quickOrderPresenter.zzb as QuickOrderInteractor
                interactor.inject()
                val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                val dialogView = activity.layoutInflater.inflate(R.layout.fragment_onlinemarket_dialog_options, null)
                builder.setView(dialogView)
                // The title is a TextView built in code and passed as the custom title. Its text
                // is filled in later by the flavor branch, not here.
                val title = TextView(activity)
                title.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                title.gravity = Gravity.CENTER
                title.textSize = 18.0f
                title.setTypeface(null, Typeface.BOLD)
                builder.setCustomTitle(title)
                // The dialog is created before the buttons are looked up and wired. dialogView is
                // already attached through setView, so findViewById on it works before the dialog
                // is shown.
                val dialog = builder.create()
                val btnOpenDigital = dialogView.findViewById<Button>(R.id.btnOpenDigital)
                val btnShareDigital = dialogView.findViewById<Button>(R.id.btnShareDigital)
                val btnGenerateDigital = dialogView.findViewById<Button>(R.id.btnGenerateDigital)
                val imgHelpDigital = dialogView.findViewById<ImageButton>(R.id.imgHelpDigital)
                // Texts depend on the build flavor
                if ("buposPlay" != Constants.FlavorType.BUPOS.description
                    && "buposPlay" != Constants.FlavorType.BUPOS_PLAY_STORE.description
                ) {
                    // This branch runs only when neither BUPOS nor BUPOS_PLAY_STORE has
                    // "buposPlay" as its description. Otherwise the marketpos button texts and the
                    // digital_catalog title are used.
                    btnOpenDigital.text = LoginActivity.getStringResources().getString(R.string.open_online_menu_repos)
                    btnShareDigital.text = LoginActivity.getStringResources().getString(R.string.share_online_menu_link_repos)
                    title.text = LoginActivity.getStringResources().getString(R.string.digital_menu)
                } else {
                    btnOpenDigital.text = LoginActivity.getStringResources().getString(R.string.open_online_menu_marketpos)
                    btnShareDigital.text = LoginActivity.getStringResources().getString(R.string.share_online_menu_link_marketpos)
                    title.text = LoginActivity.getStringResources().getString(R.string.digital_catalog)
                }
                // Each handler gets the activity captured when the dialog was built. None of them
                // is given the dialog itself.
                btnOpenDigital.setOnClickListener { interactor.openDigitalMenu(activity) }
                btnShareDigital.setOnClickListener { interactor.shareDigitalMenu(activity) }
                btnGenerateDigital.setOnClickListener { interactor.generateDigitalMenu(activity) }
                imgHelpDigital.setOnClickListener { interactor.showDigitalMenuHelp(activity) }
                dialog.show()
            }
            // Id 5 forwards to the full cash payment button rather than a partial one.
            5 -> fragment.btnCashPayment!!.performClick()
            // Passes the current activity to Chart.closeKeyboard. requireActivity throws
            // IllegalStateException if the fragment is not attached.
            6 -> Chart.closeKeyboard(fragment.requireActivity())
            7 -> {
                QuickOrderFragment.logger.userAction("SIPARISI BEKLEMEYE AL tiklandi")
                // Parks the current order on the presenter's stack, then sends a Firebase event
                // whose bundle carries a constant state=true flag.
                fragment.quickOrderPresenter.addOrdertoStack(fragment.orderData)
                val bundle = Bundle()
                bundle.putBoolean("state", true)
                FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("quickSale_AddOrdertoStack", bundle)
            }
            8 -> {
                QuickOrderFragment.logger.userAction("Kredi Karti odemesi tiklandi")
                // Selects the credit layout first, then puts the whole amount on the credit fields
                // and blanks both ticket and cash fields, so only one method shows a value. For
                // example, price 100, discount 10 and tax 8 give (100 - 10) + 8 = 98, which goes
                // through FormatDecimalDouble to splitValues with the two credit text views.
                fragment.llcredit!!.performClick()
                try {
                    QuickOrderFragment.splitValues(Util.FormatDecimalDouble((AppData.price - AppData.discountAmount) + AppData.taxAmount), fragment.tvCreditPaymentAmount, fragment.tvCreditPaymentAmountDecimal)
                    fragment.tvTicketPaymentAmount!!.text = ""
                    fragment.tvCashPaymentAmount!!.text = ""
                    fragment.tvTicketPaymentAmountDecimal!!.text = ""
                    fragment.tvCashPaymentAmountDecimal!!.text = ""
                } catch (t: Throwable) {
                    // Any throwable from formatting or from the !! dereferences is caught and
                    // logged. The credit layout click above has already happened and is not
                    // undone.
                    QuickOrderFragment.log.error("btnCreditPayment error. " + Util.getErrorAndShowMsg(t, fragment.activity))
                }
            }
            9 -> {
                QuickOrderFragment.logger.userAction("Yemek Fisi tiklandi")
                // Follows the same flow as id 8 but for meal tickets: the total goes to the ticket
                // fields, and the credit and cash fields are cleared.
                fragment.llMealPlug!!.performClick()
                try {
                    QuickOrderFragment.splitValues(Util.FormatDecimalDouble((AppData.price - AppData.discountAmount) + AppData.taxAmount), fragment.tvTicketPaymentAmount, fragment.tvTicketPaymentAmountDecimal)
                    fragment.tvCreditPaymentAmount!!.text = ""
                    fragment.tvCashPaymentAmount!!.text = ""
                    fragment.tvCashPaymentAmountDecimal!!.text = ""
                    fragment.tvCreditPaymentAmountDecimal!!.text = ""
                } catch (t: Throwable) {
                    QuickOrderFragment.log.error("btnCreditPayment error. " + Util.getErrorAndShowMsg(t, fragment.activity))
                }
            }
            10 -> {
                //Hizli Ode
                QuickOrderFragment.logger.userAction("Hizli odeme yapildi")
                val bundle = Bundle()
                bundle.putBoolean("state", true)
                FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("cashRegister_quickSale_cash_fast_pay", bundle)
                // Order matters here. A payment type is selected before the complete button is
                // clicked, so completion runs with a type set. The panel is cleaned and the drag
                // view closed only after that click returns.
                fragment.selectFirstEnabledPaymentType()
                fragment.btnCompleteOrder!!.performClick()
                fragment.cleanPanelOrderInfo()
                fragment.createSlidingDragViewClosed()
            }
            11 -> fragment.btnFastPay!!.performClick()
            12 -> {
                QuickOrderFragment.logger.userAction("Opsiyonlar tiklandi")
                val quickOrderPresenter = fragment.quickOrderPresenter
                val activity = fragment.requireActivity()
                // orderData is read once, when the dialog is built. The add-to-stack visibility
                // below uses this reference.
                val data = fragment.orderData
                val interactor = quickOrderPresenter.zzb as QuickOrderInteractor
                interactor.inject()
                val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                val dialogView = activity.layoutInflater.inflate(R.layout.fragment_quickorder_dialog_options, null)
                builder.setView(dialogView)
                val title = TextView(activity)
                title.text = LoginActivity.getStringResources().getString(R.string.OtherOptions)
                title.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                title.gravity = Gravity.CENTER
                title.textSize = 18.0f
                title.setTypeface(null, Typeface.BOLD)
                builder.setCustomTitle(title)
                val dialog = builder.create()
                val btnDiscount = dialogView.findViewById<Button>(R.id.btnPopupDiscount)
                val btnGuest = dialogView.findViewById<Button>(R.id.btnPopupGuest)
                val btnPrint = dialogView.findViewById<Button>(R.id.btnPopupPrint)
                val btnPrintKitchen = dialogView.findViewById<Button>(R.id.btnPopupPrintKitchen)
                val btnMoney = dialogView.findViewById<Button>(R.id.btnMoney)
                val btnAddStack = dialogView.findViewById<Button>(R.id.btnAddStack)
                val btnSaleTax = dialogView.findViewById<Button>(R.id.btnSaleTax)
                interactor.inject()
                // Print buttons depend on the build flavor, the MANUAL_PRINT authorization and the printer type
                val type = Constants.FlavorType.WAITER
                if ("buposPlay" == type.description) {
                    // Each flavor branch has three states. Without MANUAL_PRINT, the button is
                    // disabled and dimmed to 0.5. With it, the button is enabled only when
                    // printerTypeCash is neither "NO Printer_Cash" nor "Direct Printer_Cash". The
                    // label is the same in all three states.
                    if (!(interactor.userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.code, AppData.user.id)) {
                        btnPrint.isEnabled = false
                        btnPrint.alpha = 0.5f
                        btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Printer_Cash) + " )"
                    } else if (AppData.printerTypeCash != "NO Printer_Cash" && AppData.printerTypeCash != "Direct Printer_Cash") {
                        btnPrint.isEnabled = true
                        btnPrint.alpha = 1.0f
                        btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Printer_Cash) + " )"
                    } else {
                        btnPrint.isEnabled = false
                        btnPrint.alpha = 0.5f
                        btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Printer_Cash) + " )"
                    }
                } else if ("buposPlay" != Constants.FlavorType.BUPOS_PLAY_STORE.description
                    && "buposPlay" != Constants.FlavorType.BUPOS.description
                ) {
                    if (!(interactor.userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.code, AppData.user.id)) {
                        btnPrint.isEnabled = false
                        btnPrint.alpha = 0.5f
                        btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer) + " )"
                    } else if (AppData.printerTypeCash != "NO Printer_Cash" && AppData.printerTypeCash != "Direct Printer_Cash") {
                        btnPrint.isEnabled = true
                        btnPrint.alpha = 1.0f
                        btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer) + " )"
                    } else {
                        btnPrint.isEnabled = false
                        btnPrint.alpha = 0.5f
                        btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer) + " )"
                    }
                } else {
                    if (!(interactor.userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.code, AppData.user.id)) {
                        btnPrint.isEnabled = false
                        btnPrint.alpha = 0.5f
                        btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print)
                    } else if (AppData.printerTypeCash != "NO Printer_Cash" && AppData.printerTypeCash != "Direct Printer_Cash") {
                        btnPrint.isEnabled = true
                        btnPrint.alpha = 1.0f
                        btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print)
                    } else {
                        btnPrint.isEnabled = false
                        btnPrint.alpha = 0.5f
                        btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print)
                    }
                }
                interactor.inject()
                // Kitchen print mirrors the cash logic but checks printerTypeKitchen. In the last
                // flavor branch the kitchen button is hidden with GONE instead of styled, though
                // its click wiring further down still runs.
                if ("buposPlay" == type.description) {
                    if (!(interactor.userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.code, AppData.user.id)) {
                        btnPrintKitchen.isEnabled = false
                        btnPrintKitchen.alpha = 0.5f
                        btnPrintKitchen.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Printer_Kitchen) + " )"
                    } else if (AppData.printerTypeKitchen != "NO Printer_Kitchen" && AppData.printerTypeKitchen != "Direct Printer_Kitchen") {
                        btnPrintKitchen.isEnabled = true
                        btnPrintKitchen.alpha = 1.0f
                        btnPrintKitchen.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Printer_Kitchen) + " )"
                    } else {
                        btnPrintKitchen.isEnabled = false
                        btnPrintKitchen.alpha = 0.5f
                        btnPrintKitchen.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Printer_Kitchen) + " )"
                    }
                } else if ("buposPlay" != Constants.FlavorType.BUPOS_PLAY_STORE.description
                    && "buposPlay" != Constants.FlavorType.BUPOS.description
                ) {
                    if (!(interactor.userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.code, AppData.user.id)) {
                        btnPrintKitchen.isEnabled = false
                        btnPrintKitchen.alpha = 0.5f
                        btnPrintKitchen.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Printer_Kitchen) + " )"
                    } else if (AppData.printerTypeKitchen != "NO Printer_Kitchen" && AppData.printerTypeKitchen != "Direct Printer_Kitchen") {
                        btnPrintKitchen.isEnabled = true
                        btnPrintKitchen.alpha = 1.0f
                        btnPrintKitchen.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Printer_Kitchen) + " )"
                    } else {
                        btnPrintKitchen.isEnabled = false
                        btnPrintKitchen.alpha = 0.5f
                        btnPrintKitchen.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " + LoginActivity.getStringResources().getString(R.string.Printer_Kitchen) + " )"
                    }
                } else {
                    btnPrintKitchen.visibility = View.GONE
                }
                // Add-to-stack is shown only for a QUICK_ORDER action with at least one cart item.
                // An empty cart or any other action hides it.
                if (data.action == Constants.OrderActionType.QUICK_ORDER.code && AppData.ORDER_CART_ITEM_LIST.size > 0) {
                    btnAddStack.visibility = View.VISIBLE
                } else {
                    btnAddStack.visibility = View.GONE
                }
                // Without DISCOUNT authorization, the button goes to setupUnauthorizedButton and
                // no discount handler is attached.
                if (!(interactor.userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.DISCOUNT.code, AppData.user.id)) {
                    QuickOrderInteractor.setupUnauthorizedButton(btnDiscount, activity)
                } else {
                    btnDiscount.setOnClickListener { QuickOrderInteractor.onDiscountClick(dialog, quickOrderPresenter) }
                }
                // When sale tax is off, the button is set up as unauthorized here and the listener
                // at the end is skipped. Both checks on isSaleTaxEnable must stay in step.
                if (!AppData.isSaleTaxEnable) {
                    QuickOrderInteractor.setupUnauthorizedButton(btnSaleTax, activity)
                }
                // These three handlers are attached for every user. onMoneyClick takes activity,
                // presenter and dialog in that order, while the static handlers take dialog and
                // presenter in differing orders.
                btnAddStack.setOnClickListener { QuickOrderInteractor.onAddStackClick(dialog, quickOrderPresenter) }
                btnMoney.setOnClickListener { interactor.onMoneyClick(activity, quickOrderPresenter, dialog) }
                btnGuest.setOnClickListener { QuickOrderInteractor.onGuestClick(quickOrderPresenter, dialog) }
                val authorizations = Constants.UserAuthorizations.MANUAL_PRINT
                // Authorization is checked again for wiring. Unauthorized users get
                // setupUnauthorizedButton on top of the styling above. Authorized users get the
                // print handler even when the printer type left the button disabled, and Android
                // does not deliver taps to a disabled button.
                if (!(interactor.userService as UserServiceImpl).isUserAuthorized(authorizations.code, AppData.user.id)) {
                    QuickOrderInteractor.setupUnauthorizedButton(btnPrint, activity)
                } else {
                    btnPrint.setOnClickListener { QuickOrderInteractor.onPrintClick(quickOrderPresenter, dialog) }
                }
                if (!(interactor.userService as UserServiceImpl).isUserAuthorized(authorizations.code, AppData.user.id)) {
                    QuickOrderInteractor.setupUnauthorizedButton(btnPrintKitchen, activity)
                } else {
                    btnPrintKitchen.setOnClickListener { QuickOrderInteractor.onPrintKitchenClick(quickOrderPresenter, dialog) }
                }
                if (AppData.isSaleTaxEnable) {
                    btnSaleTax.setOnClickListener { interactor.onSaleTaxClick(dialog, quickOrderPresenter, activity) }
                }
                // show is called last, so the dialog appears with every button already styled and
                // wired.
                dialog.show()
            }
            13 -> {
                //Sip ekledikten sonra odeme ekranindan çık.
                QuickOrderFragment.logger.userAction("Odeme ekraninda VAZGEC tiklandi")
                // Cancel on the payment screen expands the sliding panel again and changes no
                // other view.
                fragment.mLayout!!.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
            }
            14 -> {
                //Siparisi Topla
                val logger = QuickOrderFragment.logger
                logger.userAction("ODEME tiklandi")
                // The note is logged only when the field exists and holds text. A null or empty
                // note skips the log line.
                if (fragment.txtOrderNote != null && !fragment.txtOrderNote!!.text.toString().isEmpty()) {
                    logger.userAction("SIPARIS NOTU GIRILDI: " + fragment.txtOrderNote!!.text.toString())
                }
                // These steps run for every tag before the branch: clean the panel, show the
                // amount due, and empty the partial-paid list, so earlier partial-paid items are
                // dropped. For example, the text reads the Amount_to_Paid string, then " : ", then
                // the currency-formatted (price - discount) + tax.
                fragment.cleanPanelOrderInfo()
                fragment.tvTotalAccount!!.text = StringBuilder().apply {
                    append(LoginActivity.getStringResources().getString(R.string.Amount_to_Paid)).append(" : ")
                    append(Util.formatPriceWithCurrencySymbol((AppData.price - AppData.discountAmount) + AppData.taxAmount))
                }.toString()
                AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
                // A tag matching none of the four strings leaves only the shared steps above done.
                when (fragment.tagTableOrder) {
                    "PackageUpdate" -> {
                        val quickOrderPresenter = fragment.quickOrderPresenter
                        val data = fragment.orderData
                        val activity = fragment.requireActivity()
                        (quickOrderPresenter.zzb as QuickOrderInteractor).editCourierOrder(data, activity)
                        // After the courier order is edited, the action bar and frame_container
                        // switch to the active orders list. activity!! throws if the fragment is
                        // detached at that point.
                        fragment.manageActionBar(R.drawable.icon_phone_call, LoginActivity.getStringResources().getString(R.string.Orders))
                        val transaction = fragment.activity!!.supportFragmentManager.beginTransaction()
                        transaction.replace(R.id.frame_container, ActiveOrdersFragment())
                        transaction.commit()
                    }
                    "QuickOrder" -> {
                        logger.userAction("HIZLI SIPARIS tiklandi")
                        // Quick order payment collapses the panel, swaps llpos1 for llpos4, hides
                        // the partial and scanner views, preselects a payment type, and releases
                        // the camera preview when one exists.
                        fragment.mLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                        fragment.llpartial!!.visibility = View.GONE
                        fragment.llpos4.visibility = View.VISIBLE
                        fragment.selectFirstEnabledPaymentType()
                        fragment.llpos1.visibility = View.GONE
                        fragment.llBarcodeScanner!!.visibility = View.GONE
                        if (null != fragment.mPreview) fragment.mPreview!!.release()
                    }
                    "Table" -> when (fragment.order_action_type) {
                        // Table orders are routed by order_action_type, and any other action code
                        // does nothing. Each path first logs with updatedOrderId and tableId.
                        Constants.OrderActionType.TABLE_QUICK_ORDER.code -> {
                            logger.userAction(fragment.updatedOrderId, "MASA(" + fragment.tableId + ")/P YENI SIPARIS tiklandi")
                            fragment.quickOrderPresenter
                                .insertTableOrder(fragment.getOrderData(), fragment.requireActivity(), fragment.tableId)
                        }
                        Constants.OrderActionType.TABLE_UPDATE.code -> {
                            logger.userAction(fragment.updatedOrderId, "MASA(" + fragment.tableId + ")/P DEGISTIR tiklandi")
                            fragment.quickOrderPresenter
                                .updateTableOrder(fragment.getOrderData(), fragment.requireActivity(), fragment.tableId)
                        }
                        Constants.OrderActionType.TABLE_ORDER_ADD.code -> {
                            logger.userAction(fragment.updatedOrderId, "MASA(" + fragment.tableId + ")/P URUN EKLE tiklandi")
                            // TABLE_ORDER_ADD goes through the interactor and passes the presenter
                            // along, unlike insert and update, which are direct presenter calls.
                            val quickOrderPresenter = fragment.quickOrderPresenter
                            val data = fragment.getOrderData()
                            val activity = fragment.requireActivity()
                            val tableId = fragment.tableId
                            (quickOrderPresenter.zzb as QuickOrderInteractor)
                                .addTableOrder(quickOrderPresenter, data, activity, tableId)
                        }
                    }
                    "OnlineUpdate" -> {
                        // Online updates make no save call here. They only switch the action bar
                        // and return frame_container to the online orders list.
                        fragment.manageActionBar(R.drawable.icon_online, LoginActivity.getStringResources().getString(R.string.onlineMarketsetting))
                        val transaction = fragment.activity!!.supportFragmentManager.beginTransaction()
                        transaction.replace(R.id.frame_container, OnlineOrdersFragment())
                        transaction.commit()
                    }
                }
            }
            15 -> {
                //Geri
                QuickOrderFragment.logger.userAction("GERI tiklandi")
                // Back always collapses the panel, shows llpos1, hides llpos4 and the scanner, and
                // releases the preview when present. Only QuickOrder also hides llpartial, and an
                // unknown tag gets just the log line.
                when (fragment.tagTableOrder) {
                    "QuickOrder" -> {
                        fragment.mLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                        fragment.llpos1.visibility = View.VISIBLE
                        fragment.llBarcodeScanner!!.visibility = View.GONE
                        if (null != fragment.mPreview) fragment.mPreview!!.release()
                        fragment.llpos4.visibility = View.GONE
                        fragment.llpartial!!.visibility = View.GONE
                    }
                    "Table" -> {
                        fragment.mLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                        fragment.llpos1.visibility = View.VISIBLE
                        fragment.llBarcodeScanner!!.visibility = View.GONE
                        if (null != fragment.mPreview) fragment.mPreview!!.release()
                        fragment.llpos4.visibility = View.GONE
                    }
                    "PackageUpdate" -> {
                        fragment.mLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                        fragment.llpos1.visibility = View.VISIBLE
                        fragment.llBarcodeScanner!!.visibility = View.GONE
                        if (null != fragment.mPreview) fragment.mPreview!!.release()
                        fragment.llpos4.visibility = View.GONE
                    }
                    "OnlineUpdate" -> {
                        fragment.mLayout!!.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
                        fragment.llpos1.visibility = View.VISIBLE
                        fragment.llBarcodeScanner!!.visibility = View.GONE
                        if (null != fragment.mPreview) fragment.mPreview!!.release()
                        fragment.llpos4.visibility = View.GONE
                    }
                }
            }
            else -> {
                // This fallback covers every _id not matched above, negatives included, and opens
                // the scale flow.
                QuickOrderFragment.logger.userAction("TERAZI tiklandi")
                // A dimmed scale icon means the scale is not available
                if (fragment.imgScale.alpha == 0.5f) {
                    // The dim check above is an exact float comparison, so it matches only an
                    // alpha set to exactly 0.5f. The error dialog offers settings, help and cancel
                    // buttons, and only cancel dismisses it here.
                    val builder = AlertDialog.Builder(fragment.context, R.style.CustomAlertDialog)
                    val dialogView = fragment.layoutInflater.inflate(R.layout.dialog_scaleerror, null)
                    builder.setView(dialogView)
                    val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                    val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
                    val btnSettings = dialogView.findViewById<Button>(R.id.btnSettings)
                    val btnHelp = dialogView.findViewById<Button>(R.id.btnHelp)
                    txtMessage.text = LoginActivity.getStringResources().getString(R.string.noscale)
                    val dialog = builder.create()
                    btnSettings.setOnClickListener { fragment.openScaleSettings() }
                    btnHelp.setOnClickListener { fragment.openScaleHelp() }
                    btnCancel.setOnClickListener { dialog.dismiss() }
                    dialog.show()
                } else {
                    // With a usable scale, a ScaleDialog is shown under the tag "Scale". Its
                    // listener is a QuickOrderScaleListener bound to this fragment and is assigned
                    // before show is called.
                    val transaction = fragment.requireActivity().supportFragmentManager.beginTransaction()
                    val dialog = ScaleDialog()
                    dialog.listener = QuickOrderScaleListener(fragment)
                    dialog.show(transaction, "Scale")
                }
            }
        }
    }
}

package com.fenmeria.activity.customermanagement

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.DynamicLinkUtil
import com.fenmeria.util.ScreenOrientationManager

import org.slf4j.LoggerFactory

class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver, CashCustomerAddressObserver {

    val log = LoggerFactory.getLogger(this::class.java)
    lateinit var llCash: LinearLayout
    lateinit var llcredit: LinearLayout
    lateinit var btnCashPayment: ImageView
    lateinit var btnCreditPayment: ImageView
    lateinit var tvCashPaymentAmount: EditText
    lateinit var tvCreditPaymentAmount: EditText



    /**
     * Highlights the cash option and dims credit. Tablet layouts use the input-style borders
     * instead of the checkbox ones.
     */
    fun setViewOnFocusCash() {
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            llCash!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, MainApplication.appContext.theme)
            llcredit!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big_flu, MainApplication.appContext.theme)
        } else {
            llCash!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_input_big, MainApplication.appContext.theme)
            llcredit!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_input_flue_big, MainApplication.appContext.theme)
        }
        tvCashPaymentAmount.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        btnCashPayment.setImageDrawable(LoginActivity.getStringResources().getDrawable(R.drawable.cash))
        tvCreditPaymentAmount.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color_flu))
        btnCreditPayment.setImageDrawable(LoginActivity.getStringResources().getDrawable(R.drawable.credit_card))
    }

    /**
     * Mirror of setViewOnFocusCash. The credit icon here is card_payment, while the cash-focused
     * state shows credit_card.
     */
    fun setViewOnFocusCredit() {
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            llcredit!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, MainApplication.appContext.theme)
            llCash!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big_flu, MainApplication.appContext.theme)
        } else {
            llcredit!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_input_big, MainApplication.appContext.theme)
            llCash!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_input_flue_big, MainApplication.appContext.theme)
        }
        tvCreditPaymentAmount.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        btnCreditPayment.setImageDrawable(LoginActivity.getStringResources().getDrawable(R.drawable.card_payment))
        tvCashPaymentAmount.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color_flu))
        btnCashPayment.setImageDrawable(LoginActivity.getStringResources().getDrawable(R.drawable.cash_flue))
    }
    fun shareOnlineOrderAddress(customer: Customer) {
        // Sharing needs a stored GOOGLE_ACCOUNT that is neither null nor the text "null".
        // Otherwise the method does nothing.
        if ((settingsService as SettingsServiceImpl).getValue("GOOGLE_ACCOUNT")!=null && !(settingsService as SettingsServiceImpl).getValue("GOOGLE_ACCOUNT").equals("null")) {
            var longLink = ""
            var domain = ""
            // When the literal matches either flavor description, the link uses the storefront-b
            // host; any other case uses storefront-a.
            if("buposPlay".equals(Constants.FlavorType.BUPOS.description) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description) ) {
                if (AppData.isDevUser) {
                    domain = AppData.onlinerestaurantDomain.replace(".storefront-b.example", "").replace("www.","")
                    longLink = "https://" + domain + ".dev.storefront-b.example"
                }else{
                    domain = AppData.onlinerestaurantDomain
                    longLink = "https://" + domain.replace("www.","")
                }
                val dynamicLinkUtil = DynamicLinkUtil(0)
                dynamicLinkUtil.createShortLink(longLink)
                // A message is sent only when a short link comes back. It has three lines:
                // customer info, customer address, short link. A null link sends nothing.
                dynamicLinkUtil.setOnResultListener { shortLink, _ ->
                    shortLink?.let {
                        (CustomerInfo(customer).toString() + "\n" + CustomerAddress(customer).toString() + "\n" + shortLink.toString()).let { messageText ->
                            sendAndRequestResponse(messageText)
                        }
                    }
                }
            }else {
                if (AppData.isDevUser) {
                    domain = AppData.onlinerestaurantDomain.replace(".storefront-a.example", "").replace("www.","")
                    longLink = "https://" + domain + ".dev.storefront-a.example"
                }else{
                    domain = AppData.onlinerestaurantDomain
                    longLink = "https://" + domain.replace("www.","")
                }

                val dynamicLinkUtil = DynamicLinkUtil(0)
                dynamicLinkUtil.createShortLink(longLink)
                dynamicLinkUtil.setOnResultListener { shortLink, _ ->
                    shortLink?.let {
                        (CustomerInfo(customer).toString() + "\n" + CustomerAddress(customer).toString() + "\n" + shortLink.toString()).let { messageText ->
                            sendAndRequestResponse(messageText)
                        }
                    }
                }

            }

        }
    }

    fun showCallDialog(customer: Customer) {
        CustomerManagementFragment.log.info("CashRegisterAddresManagementKotlin-> onDataChanged -> showCallDialog")
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val inflater = layoutInflater
        val customLayout: View = inflater.inflate(R.layout.dialog_2button, null)
        builder.setView(customLayout)

        val title = TextView(this)
        // The "XXX" placeholder in the string resource is replaced with the customer's name.
        title.text = LoginActivity.getStringResources().getString(R.string.callcustomer).replace("XXX", customer.name)
        title.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        title.setPadding(10, 5, 10, 5)
        title.gravity = Gravity.CENTER
        title.textSize = 16f
        title.setTypeface(null, Typeface.BOLD)
        builder.setCustomTitle(title)
        // The dialog is built before the button listeners so both buttons can dismiss it.
        val dialog: AlertDialog = builder.create()
        val txtMessage = customLayout.findViewById<TextView>(R.id.txtMessage)
        val btnTrue = customLayout.findViewById<Button>(R.id.confirm_button)
        val btnFalse = customLayout.findViewById<Button>(R.id.cancel_button)
        txtMessage.text = LoginActivity.getStringResources().getString(R.string.dialogCallCustomerBody)
        btnFalse.text = LoginActivity.getStringResources().getString(R.string.cancel)
        btnTrue.text = LoginActivity.getStringResources().getString(R.string.call)
        btnTrue.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + customer.cellphone)
            startActivity(intent)
            dialog.dismiss()
        }
        btnFalse.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    fun showMap(customer: Customer) {
        val customerAddress = customer.customerAddressList[0]
        // The map query comes from AppData.customerAddress, not from the customer passed in.
        val address = AppData.customerAddress.address
        try {
            if (address.length == 0) {
                Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.AddressEmptyAlert), Toast.LENGTH_SHORT).show()
                log.info("CustomerDetailActivity-> address is empty")
            } else if (address.contains("http")) {
                val intent1 = Intent(Intent.ACTION_VIEW)
                intent1.data = Uri.parse(extractLinks(address))
                // A null result means no app can open the URI. A toast is shown instead of letting
                // startActivity throw.
                if (intent1.resolveActivity(packageManager) != null) {
                    startActivity(intent1)
                } else {
                    Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.noMap), Toast.LENGTH_LONG).show()
                }
            } else {
                // The address text goes into the q parameter as is, without URL encoding.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.co.in/maps?q=$address"))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.noMap), Toast.LENGTH_LONG).show()
                }
            }
        } catch (ex: Exception) {
            // Failures while opening the map are only logged. The user sees no message.
            log.error("CustomerDetailActivity-> showMap() -> error -> " + ex.message)
        }
    }


}

/*
 * Starts the online shop's domain registration and pushes its outcome to the settings screens.
 * verifyDomain shows a progress dialog, prepares the DomainRequest and reads the domain's "id"
 * subcollection in _ORGANIZATIONS; OrganizationQueryCallback takes the answer, and its chain of
 * deletes and writes ends in DomainSavedCallback or an error listener. Those callbacks get this
 * repository and use its db, settingsService, context and log. notifyObservers in the companion
 * updates each registered settings fragment, or asks for the registration mail when a domain is
 * taken.
 */
package com.fenmeria.cloud.repositories

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.bupos.BuildConfig
import com.bupos.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.onlineorders.OnlineSettingsActivity
import com.fenmeria.cloud.models.DomainRequest
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.services.SettingsService
import java.util.Date
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class OnlineMarketRepository(val context: Context) {
    val log: Logger = LoggerFactory.getLogger(this.javaClass)
    /**
     * Set by verifyDomain just before its query; the callback chain reads it through the
     * repository, and reading it before any assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var db: FirebaseFirestore



    /**
     * DomainSavedCallback stores the new domain through this service.
     */
    lateinit var settingsService: SettingsService


    /**
     * Each !! throws a NullPointerException when the component or that service is missing, so the
     * repository can only be built once the application component is ready.
     */
    init {
        // all services are resolved from the component, only the settings service is kept
        AppData.mainApplication.component!!.mealService!!
        AppData.mainApplication.component!!.orderService!!
        AppData.mainApplication.component!!.pocketOrderService!!
        AppData.mainApplication.component!!.customerService!!
        settingsService = AppData.mainApplication.component!!.settingsService!!
        AppData.mainApplication.component!!.userService!!
        AppData.mainApplication.component!!.tableService!!
        AppData.mainApplication.component!!.onlineSyncTableService!!
        AppData.mainApplication.component!!.mealCategoryService!!
        AppData.mainApplication.component!!.restaurantDataService!!
        AppData.mainApplication.component!!.propertyService!!
    }


    companion object {
            /** The setting that holds the web shop's domain. */
            const val SHOP_DOMAIN_SUFFIX_SETTING = "ONLINE_SHOP_DOMAIN_SUFFIX"

            /**
             * The web shop's domain that a shop's name is registered under, shown and read back
             * (as ".shop.example"): the ONLINE_SHOP_DOMAIN_SUFFIX setting, else the one the settings screen shows.
             */
            @JvmStatic
            fun shopDomainSuffix(): String =
                AppData.mainApplication.component!!.settingsService!!.getValue(SHOP_DOMAIN_SUFFIX_SETTING) ?: ".store-two.example"

            /**
             * DomainSavedCallback calls it with "domain" after a save and
             * OrganizationQueryCallback with "domainexist" for a taken name; any message other
             * than "domain" opens the mail confirmation dialog.
             */
            @JvmStatic
            fun notifyObservers(message: String) {
                for (observer in AppData.mCashRefreshOnlineSettingsObservers) {
                    // Each registered observer is cast to SettingsFragment, so any other object in
                    // the list throws ClassCastException here.
                    val fragment = observer as OnlineSettingsActivity.SettingsFragment
                    if (message.equals("domain")) {
                        if (!AppData.onlinerestaurantDomain.equals("")) {
                            fragment.txtDomain.setText(AppData.onlinerestaurantDomain)
                            fragment.llrestStates.visibility = View.VISIBLE
                            // performClick runs the switch's click handling as a tap would, so the
                            // fragment's own reaction to switching on also runs; it is skipped
                            // when the switch is already on.
                            if (!fragment.switchOnline.isChecked) {
                                fragment.switchOnline.performClick()
                            }
                            val cloudDataOperationRepository = CloudDataOperationRepository()
                            // Queues an UPDATE cloud operation in WAITING state for the settings
                            // row of the online restaurant domain; its id goes to
                            // insertUpdateGlobalSettings together with the stored
                            // ONLINE_RESTAURANT_DOMAIN value written just before by
                            // DomainSavedCallback.
                            val cloudOperationId = fragment.cloudOperationService.insert(
                                CloudOperation(
                                    -1L,
                                    Constants.TableName.SETTINGS.getDescription(),
                                    Constants.GlobalSettings.onlineRestaurantDomain.getCode().toLong(),
                                    Constants.CloudOperationType.UPDATE.getCode(),
                                    Constants.CloudOperationState.WAITING.getCode(),
                                    Date(System.currentTimeMillis()),
                                    System.currentTimeMillis()
                                )
                            )
                            cloudDataOperationRepository.insertUpdateGlobalSettings(
                                Constants.GlobalSettingsName.onlineRestaurantDomain.getName(),
                                fragment.settingsService.getValue("ONLINE_RESTAURANT_DOMAIN"),
                                cloudOperationId
                            )
                            fragment.checkRestState()
                        } else {
                            fragment.txtDomain.setText(LoginActivity.getStringResources().getString(R.string.onlineMarketdomainalert))
                            fragment.llrestStates.visibility = View.INVISIBLE
                        }
                    } else {
                        // the domain is taken: ask for the mail address it was registered with
                        val builder = AlertDialog.Builder(fragment.requireActivity(), R.style.AlertDialogTheme)
                        val view = fragment.layoutInflater.inflate(R.layout.dialog_domainexist, null)
                        builder.setView(view)
                        val confirmButton = view.findViewById<Button>(R.id.confirm_button)
                        val cancelButton = view.findViewById<Button>(R.id.cancel_button)
                        val txtMail = view.findViewById<EditText>(R.id.txtMail)
                        confirmButton.text = LoginActivity.getStringResources().getString(R.string.confirm)
                        cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)
                        val dialog = builder.create()
                        // Confirm closes the dialog and restarts verifyDomain with a new
                        // repository on the fragment's activity, passing AppData.checkDomain as
                        // the domain name, so that field must still hold the name just found
                        // taken; the typed mail is then compared with the mail stored for it.
                        confirmButton.setOnClickListener {
                            dialog.dismiss()
                            // The BUPOS and BUPOS_PLAY_STORE flavors use shopDomainSuffix(), every
                            // other flavor ".repos.shop"; OrganizationQueryCallback strips the
                            // current domain with the same split.
                            val suffix = if (BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS.getDescription()) || BuildConfig.FLAVOR.equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                                shopDomainSuffix()
                            } else {
                                ".repos.shop"
                            }
                            OnlineMarketRepository(fragment.requireActivity())
                                .verifyDomain(AppData.checkDomain, suffix, txtMail.text.toString())
                        }
                        cancelButton.setOnClickListener { dialog.dismiss() }
                        dialog.show()
                    }
                }
            }

    }
    /**
     * Does nothing, with no dialog and no message, when no Firebase user is signed in.
     */
    fun verifyDomain(domainName : String,suffix : String?,checkmail : String) {
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null) {
            val dialog = ProgressDialog(context)
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            dialog.setMessage(LoginActivity.getStringResources().getString(R.string.onlineMarketdomainCheck))
            dialog.show()

            var email: String? = ""

            val android_id = Settings.Secure.getString(
                    context.contentResolver, Settings.Secure.ANDROID_ID
            )
            email = if(settingsService.getValue("mastermail") !="" &&
                        settingsService.getValue("mastermail") !=null ){
                    settingsService.getValue("mastermail")
            }else{
                auth.currentUser!!.email
            }



            val dataSet : MutableMap<Int,DomainRequest> = HashMap()
            // The request carries the mail the user typed (checkmail), the device's ANDROID_ID,
            // the domain name and domainVersion "v2"; android_id!! throws if the platform returns
            // null.
            val domainreq = DomainRequest.Builder().id(1).deviceId(android_id!!).email(checkmail).domainName(domainName).domainVersion("v2")
            // Key 1 is what the callbacks read back with dataSet.get(1)!! when writing document
            // "1", so both must stay in step.
            dataSet.put(1,domainreq.build())


            db = FirebaseFirestore.getInstance()

            // Reads every document in _ORGANIZATIONS/domainName/id; the first constructor of
            // OrganizationQueryCallback selects classId 1, which compares the stored mail with
            // checkmail, and a failure goes to DomainFailureListener id 2.
            db.collection("_ORGANIZATIONS").document(domainName)
                    .collection("id").get()
                    .addOnSuccessListener {
                        OrganizationQueryCallback(this, checkmail, domainName, dialog, dataSet, suffix).invoke(it)
                    }
                    .addOnFailureListener(DomainFailureListener(this, dialog, 2))

        }

    }

}

/*
 * Builds and shows three kinds of promotional dialogs on the activity given to the constructor,
 * each inflated from its own layout and shown right away. The constructor takes the settings and
 * ad-settings services from the application's component once, and each dialog method can write
 * through them. dialogCommerce and dialogReposCommerce open a web page in a Custom Tab from their
 * confirm button, while dialogSubCommerce shows a page pager and only dismisses. Calls share no
 * per-call state. Values that outlive a call live in the two services and in AppData's static
 * fields, which dialogSubCommerce reloads from settings on every call.
 */
package com.fenmeria.util

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.bupos.R
import com.google.android.material.button.MaterialButton
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.AdSettingsServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.subcommerce.SubCommercePagerAdapter
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator
import kotlin.math.max
import kotlin.math.min
import org.slf4j.LoggerFactory

/**
 * Every field is fixed in init, so one instance can show any number of dialogs for the same
 * activity. Construction requires AppData.mainApplication to be ready, because init dereferences
 * its component before anything else.
 */
class ReviewRating(activity: FragmentActivity) {
    companion object {
        val log = org.slf4j.LoggerFactory.getLogger(ReviewRating::class.java)
        private val crashlytics = FirebaseCrashlytics.getInstance()
    }

    val settingsService: SettingsService
    val adSettingsService: AdSettingsServiceImpl
    /**
     * Kept as a plain Activity; the dialogs need only its layout inflater, and it is the context
     * the builders and Custom Tab launches use.
     */
    val activity: Activity
    /**
     * Read once from adSettingsService under the key "AD_START_ORDER_COUNT" at construction, so an
     * existing instance never sees later changes to that setting.
     */
    val startOrderCount: Int
    val reviewManager: ReviewManager

    init {
        val appComponent = AppData.mainApplication.component
        val surveyService = appComponent.surveyService
        settingsService = AppData.mainApplication.component.settingsService
        // The component is cast to the generated DaggerAppComponent to reach its provider
        // directly, and the provided object is cast to the concrete AdSettingsServiceImpl; if
        // either type differs, construction fails with ClassCastException.
        adSettingsService = (AppData.mainApplication.component as DaggerAppComponent).providegetAdSettingsServiceProvider.get() as AdSettingsServiceImpl
        this.activity = activity
        startOrderCount = adSettingsService.getState("AD_START_ORDER_COUNT")
        reviewManager = ReviewManagerFactory.create(activity)
    }

    // Shows the ad with the given number and records it as shown
    fun dialogCommerce(type: Int) {
        // dialog and url are declared without values, so the compiler requires every branch of the
        // when below, including else, to assign url before it is read.
        val dialog: AlertDialog
        val url: String
        val activity = this.activity
        // Uses the app's CustomAlertDialog style, unlike dialogReposCommerce, which wraps the
        // activity in the device default dialog theme.
        val builder = AlertDialog.Builder(activity, R.style.CustomAlertDialog)
        val inflater = activity.layoutInflater
        // Inflated with no parent, so the root's layout_ attributes are ignored and the
        // AlertDialog sizes the view once it is set.
        val dialogView = inflater.inflate(R.layout.dialog_ad, null)
        val tvMsg = dialogView.findViewById<TextView>(R.id.tvMsg)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        val imgDetail = dialogView.findViewById<ImageView>(R.id.imgDetail)
        val confirmButton = dialogView.findViewById<MaterialButton>(R.id.confirm_button)
        val cancelButton = dialogView.findViewById<MaterialButton>(R.id.cancel_button)
        // Named addresses that are shared by pairs of cases: url1 serves types 1 and 13, url3
        // types 3 and 15, url4 types 4 and 16, url5 types 5 and 17, url6 types 8 and 20, url7
        // types 9 and 21, url8 types 10 and 22, url9 types 11 and 23, url10 types 12 and 24, while
        // url2 is the second choice of types 2 and 14.
        val url1 = "http://blog.vendor-one.example/online-sales"
        val url2 = "http://blog.vendor-two.example/whatsapp-sales"
        val url3 = "http://blog.vendor-one.example/online-sales-system"
        val url4 = "http://blog.vendor-one.example/package-orders"
        val url5 = "https://blog.vendor-one.example/mobile-cashier/"
        val url6 = "http://blog.vendor-one.example/customers"
        val url7 = "https://blog.vendor-one.example/courier-system/"
        val url8 = "https://blog.vendor-one.example/expenses/"
        val url9 = "http://blog.vendor-one.example/table-reservations"
        val url10 = "http://blog.vendor-one.example/barcode-reader"
        // Play Store flavours link to the first blog, the other flavours to the second one
        when (type) {
            1 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_online_order, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle1)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc1)
                // The condition compares a fixed string with the descriptions of two FlavorType
                // constants and never looks at type, so every case takes the same side of its if;
                // when it holds the first address is chosen, otherwise the second.
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url1 else "http://blog.vendor-two.example/online-sales"
                adSettingsService.insertOrUpdate(1, "Adv_1")
            }
            2 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_whatsapp, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle2)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc2)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) "http://blog.vendor-one.example/whatsapp-products" else url2
                adSettingsService.insertOrUpdate(1, "Adv_2")
            }
            3 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_online_commerce, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle3)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc3)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url3 else "http://blog.vendor-two.example/online-shopping"
                adSettingsService.insertOrUpdate(1, "Adv_3")
            }
            4 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_packages, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle4)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc4)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url4 else "http://blog.vendor-two.example/package-orders"
                adSettingsService.insertOrUpdate(1, "Adv_4")
            }
            5 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_online_order, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle5)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc5)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url5 else "http://blog.vendor-two.example/mobile-cashier"
                adSettingsService.insertOrUpdate(1, "Adv_5")
            }
            6 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_commission_for_online_commerce, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle6)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc6)
                // Both sides are empty, so type 6 always ends on the no-URL path below: the
                // confirm button gets the ok label and the "noUrl" tag.
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) "" else ""
                adSettingsService.insertOrUpdate(1, "Adv_6")
            }
            7 -> {
                val theme = MainApplication.appContext.theme
                // Unlike the other cases, the drawable is set as the view's background and tinted
                // with login_text_color instead of replacing the image content through
                // setImageDrawable; case 19 does the same.
                imgDetail.background =
                    LoginActivity.stringResources.getDrawable(R.drawable.mini_waiter, theme)
                imgDetail.backgroundTintList = ContextCompat.getColorStateList(activity, R.color.login_text_color)
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitlewaiter)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addescwaiter)
                // The second side is empty here, so when the condition is false type 7 gets the ok
                // button and opens nothing; types 11, 19 and 23 follow the same pattern.
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) "http://blog.vendor-one.example/waiter-integration" else ""
                adSettingsService.insertOrUpdate(1, "Adv_7")
            }
            8 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_whatsapp, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle8)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc8)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url6 else "http://blog.vendor-two.example/customers"
                adSettingsService.insertOrUpdate(1, "Adv_8")
            }
            9 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_packages, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle9)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc9)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url7 else "http://blog.vendor-two.example/package-orders/"
                adSettingsService.insertOrUpdate(1, "Adv_9")
            }
            10 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_expenditures, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle10)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc10)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url8 else "http://blog.vendor-two.example/expenses"
                adSettingsService.insertOrUpdate(1, "Adv_10")
            }
            11 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_table_reservations, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle11)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc11)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url9 else ""
                adSettingsService.insertOrUpdate(1, "Adv_11")
            }
            12 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_barcode, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle12)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc12)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url10 else "http://blog.vendor-two.example/barcode-reader"
                adSettingsService.insertOrUpdate(1, "Adv_12")
            }
            13 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_online_commerce, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle1)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc1)
                // Type 13 reuses the title and message of type 1 with a different image and its
                // own key Adv_13, so the two are stored separately.
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url1 else "http://blog.vendor-two.example/online-sales"
                adSettingsService.insertOrUpdate(1, "Adv_13")
            }
            14 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_whatsapp, MainApplication.appContext.theme))
                // Type 14 has its own title and message strings, while its addresses match those
                // of type 2.
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle13)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc13)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) "http://blog.vendor-one.example/whatsapp-sales" else url2
                adSettingsService.insertOrUpdate(1, "Adv_14")
            }
            15 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_online_order, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle3)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc3)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url3 else "http://blog.vendor-two.example/online-shopping"
                adSettingsService.insertOrUpdate(1, "Adv_15")
            }
            16 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_packages, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle4)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc4)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url4 else "http://blog.vendor-two.example/package-orders"
                adSettingsService.insertOrUpdate(1, "Adv_16")
            }
            17 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_online_order, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle5)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc5)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url5 else "http://blog.vendor-two.example/mobile-cashier"
                adSettingsService.insertOrUpdate(1, "Adv_17")
            }
            18 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_commission_for_online_commerce, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle6)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc6)
                // Like case 6, both sides are empty, so type 18 always ends on the no-URL path.
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) "" else ""
                adSettingsService.insertOrUpdate(1, "Adv_18")
            }
            19 -> {
                val theme = MainApplication.appContext.theme
                imgDetail.background =
                    LoginActivity.stringResources.getDrawable(R.drawable.mini_kitchen, theme)
                // Same background-and-tint handling as case 7, with the kitchen drawable and
                // texts.
                imgDetail.backgroundTintList = ContextCompat.getColorStateList(activity, R.color.login_text_color)
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitlekitchen)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesckitchen)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) "http://blog.vendor-one.example/kitchen-integration/" else ""
                adSettingsService.insertOrUpdate(1, "Adv_19")
            }
            20 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_whatsapp, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle8)
                // Type 20 pairs the title of type 8 with its own message string, and uses type 8's
                // addresses.
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc14)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url6 else "http://blog.vendor-two.example/customers"
                adSettingsService.insertOrUpdate(1, "Adv_20")
            }
            21 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_packages, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle9)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc9)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url7 else "http://blog.vendor-two.example/package-orders/"
                adSettingsService.insertOrUpdate(1, "Adv_21")
            }
            22 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_expenditures, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle10)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc10)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url8 else "http://blog.vendor-two.example/expenses"
                adSettingsService.insertOrUpdate(1, "Adv_22")
            }
            23 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_table_reservations, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle11)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc11)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url9 else ""
                adSettingsService.insertOrUpdate(1, "Adv_23")
            }
            24 -> {
                imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.mini_barcode, MainApplication.appContext.theme))
                tvTitle.text = LoginActivity.stringResources.getString(R.string.adtitle12)
                tvMsg.text = LoginActivity.stringResources.getString(R.string.addesc12)
                url = if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    || "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                ) url10 else "http://blog.vendor-two.example/barcode-reader"
                adSettingsService.insertOrUpdate(1, "Adv_24")
            }
            else -> url = ""
        }
        // An empty url comes from cases 6 and 18, from the empty second side of cases 7, 11, 19
        // and 23, or from any number outside 1 to 24. For example type 25 assigns "" and writes no
        // Adv key, so the layout's own texts stay in place and the confirm button reads ok.
        if (url == "") {
            confirmButton.text = LoginActivity.stringResources.getString(R.string.ok)
            // The tag is the only thing the confirm listener reads to decide whether to launch the
            // page, and both paths set it.
            confirmButton.tag = "noUrl"
        } else confirmButton.tag = "Url"
        // The view must be set before create(), since the created dialog is built from the
        // builder's state at that moment.
        builder.setView(dialogView)
        dialog = builder.create()
        // Not cancelable, so back or an outside touch leaves it open; only the two buttons dismiss
        // it.
        dialog.setCancelable(false)
        // Built once per dialog with login_text_color for the toolbar, White for the secondary
        // toolbar, the default share item and the page title shown; only the confirm listener
        // launches it.
        val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder().addDefaultShareMenuItem()
            .setToolbarColor(LoginActivity.stringResources.getColor(R.color.login_text_color))
            .setSecondaryToolbarColor(LoginActivity.stringResources.getColor(R.color.White))
            .setShowTitle(true)
            .build()
        val finalUrl = url
        // With tag "Url" the chosen page opens in a Custom Tab over the activity and the dialog is
        // then dismissed; with "noUrl" the click only dismisses.
        confirmButton.setOnClickListener { view ->
            if (confirmButton.tag === "Url") customTabsIntent.launchUrl(activity, finalUrl.toUri())
            dialog.dismiss()
        }
        // Cancel only dismisses. The Adv key was already written while building, so cancel and
        // confirm leave the same stored state.
        cancelButton.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // Shows the commerce offer for the given product ("repos" or the other one)
    fun dialogReposCommerce(type: String) {
        // Unlike dialogCommerce, one fixed address serves both product types, and the confirm
        // button always opens it.
        val dialog: AlertDialog
        val url = "https://signin.trendyol.com/register?com.trendyol.tyos.partnerregister.showmap=true&com.trendyol.tyos.partnerregister.partnerid=YOUR_PARTNER_ID&culture=tr&channel=WEB"
        val activity = this.activity
        // Wrapping the activity in a ContextThemeWrapper applies the device default dialog theme
        // to this builder only, without changing the activity's own theme.
        val builder = AlertDialog.Builder(ContextThemeWrapper(activity,
            android.R.style.Theme_DeviceDefault_Dialog))
        val inflater = LayoutInflater.from(activity)
        val dialogView: View
        // The larger layout is used when ScreenOrientationManager.isScreenSetForTablet is true;
        // both layouts must declare tvMsg, imgDetail, confirm_button and cancel_button, or a
        // lookup below returns null and the following call fails.
        dialogView = if (!ScreenOrientationManager.isScreenSetForTablet) {
            inflater.inflate(R.layout.dialog_commerce, null)
        } else {
            inflater.inflate(R.layout.dialog_commerce_big, null)
        }
        val tvMsg = dialogView.findViewById<TextView>(R.id.tvMsg)
        val imgDetail = dialogView.findViewById<ImageView>(R.id.imgDetail)
        val confirmButton = dialogView.findViewById<Button>(R.id.confirm_button)
        val cancelButton = dialogView.findViewById<Button>(R.id.cancel_button)
        // Only the exact string "repos" selects the first logo and message; every other value
        // falls to the second pair.
        if (type == "repos") {
            imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.repos_logo_final, MainApplication.appContext.theme))
            tvMsg.text = LoginActivity.stringResources.getString(R.string.commercerepos)
        } else {
            imgDetail.setImageDrawable(LoginActivity.stringResources.getDrawable(R.drawable.ic_commerce_aypos, MainApplication.appContext.theme))
            tvMsg.text = LoginActivity.stringResources.getString(R.string.commerceaypos)
        }
        builder.setView(dialogView)
        dialog = builder.create()
        dialog.setCancelable(false)
        val customTabsIntent: CustomTabsIntent = CustomTabsIntent.Builder().addDefaultShareMenuItem()
            .setToolbarColor(LoginActivity.stringResources.getColor(R.color.login_text_color))
            .setSecondaryToolbarColor(LoginActivity.stringResources.getColor(R.color.White))
            .setShowTitle(true)
            .build()
        val finalUrl = url
        // Confirm opens the fixed address and dismisses but writes nothing to adSettingsService.
        confirmButton.setOnClickListener { view ->
            customTabsIntent.launchUrl(activity, finalUrl.toUri())
            dialog.dismiss()
        }
        // Only cancelling records the offer: "repos" writes key Adv_26 and any other type Adv_25,
        // both with 1, and the dialog is then dismissed.
        cancelButton.setOnClickListener {
            if (type == "repos") {
                adSettingsService.insertOrUpdate(1, "Adv_26")
            } else adSettingsService.insertOrUpdate(1, "Adv_25")
            dialog.dismiss()
        }
        dialog.show()
    }

    // Shows the sub-commerce pager opened at the given page
    fun dialogSubCommerce(type: Int) {
        val activity = this.activity
        val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_subcommerce, null)
        val viewPager = dialogView.findViewById<ViewPager>(R.id.view_pager)
        val springDotsIndicator = dialogView.findViewById<SpringDotsIndicator>(R.id.spring_dots_indicator)
        val orderCount: Long
        // Any exception from the cast to SettingsServiceImpl or from reading orderCount is caught
        // and gives 0, so the pager and the thresholds below work from zero orders.
        orderCount = try {
            (settingsService as SettingsServiceImpl).orderCount
        } catch (e: Exception) {
            0
        }
        // The adapter is built from the order count, and its count is the upper bound for the
        // clamp on the next line.
        val adapter: SubCommercePagerAdapter? = SubCommercePagerAdapter(orderCount)
        viewPager.adapter = adapter
        // Clamps type into 0..count-1 through Double arithmetic, then truncates back to Int. With
        // 4 pages, type 7 gives min(7, 3) = 3 and type -2 gives max(0, -2) = 0; with 0 pages min
        // gives -1 and max lifts it to 0.
        var selectedPosition = max(0.0, min(type.toDouble(), (adapter!!.count - 1).toDouble())).toInt()
        viewPager.currentItem = selectedPosition
        // The indicator is attached after the adapter and current item are set, so it starts on
        // the selected page.
        springDotsIndicator.setViewPager(viewPager)
        // All five thresholds are reloaded from settings on every call, with -1 when a key is
        // missing; a stored value that is not an integer makes Integer.parseInt throw
        // NumberFormatException here, before any dialog is shown. subcomshowordercount is
        // refreshed but not changed by this method.
        AppData.subcomshowordercount = Integer.parseInt(if ((settingsService as SettingsServiceImpl).getValue("subcomshowordercount") == null) Integer.toString(-1) else ((settingsService as SettingsServiceImpl).getValue("subcomshowordercount")!!))
        AppData.subcom1showordercount = Integer.parseInt(if ((settingsService as SettingsServiceImpl).getValue("subcom1showordercount") == null) Integer.toString(-1) else ((settingsService as SettingsServiceImpl).getValue("subcom1showordercount")!!))
        AppData.subcom2showordercount = Integer.parseInt(if ((settingsService as SettingsServiceImpl).getValue("subcom2showordercount") == null) Integer.toString(-1) else ((settingsService as SettingsServiceImpl).getValue("subcom2showordercount")!!))
        AppData.subcom3showordercount = Integer.parseInt(if ((settingsService as SettingsServiceImpl).getValue("subcom3showordercount") == null) Integer.toString(-1) else ((settingsService as SettingsServiceImpl).getValue("subcom3showordercount")!!))
        AppData.subcom4showordercount = Integer.parseInt(if ((settingsService as SettingsServiceImpl).getValue("subcom4showordercount") == null) Integer.toString(-1) else ((settingsService as SettingsServiceImpl).getValue("subcom4showordercount")!!))
        // The shown page is offered again only after 70 more orders
        if (selectedPosition == 0) AppData.subcom1showordercount = max(AppData.subcom1showordercount, orderCount.toInt()) + 70
        else if (selectedPosition == 1) AppData.subcom2showordercount = max(AppData.subcom2showordercount, orderCount.toInt()) + 70
        else if (selectedPosition == 2) AppData.subcom3showordercount = max(AppData.subcom3showordercount, orderCount.toInt()) + 70
        else if (selectedPosition == 3) AppData.subcom4showordercount = max(AppData.subcom4showordercount, orderCount.toInt()) + 70
        // The new threshold is written while the dialog is being built, so the page counts as
        // shown whatever the user does. The 70 is added to the larger of the stored value and
        // orderCount. A missing value (-1) with 100 orders becomes 170 and a stored 120 with 100
        // orders becomes 190. Positions above 3 update no key.
        if (selectedPosition == 0) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("subcom1showordercount", AppData.subcom1showordercount.toString())
        } else if (selectedPosition == 1) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("subcom2showordercount", AppData.subcom2showordercount.toString())
        } else if (selectedPosition == 2) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("subcom3showordercount", AppData.subcom3showordercount.toString())
        } else if (selectedPosition == 3) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("subcom4showordercount", AppData.subcom4showordercount.toString())
        }
        val confirmButton = dialogView.findViewById<MaterialButton>(R.id.confirm_button)
        val cancelButton = dialogView.findViewById<MaterialButton>(R.id.cancel_button)
        builder.setView(dialogView)
        val dialog = builder.create()
        // Copied into AppData on every call; getValue can return null, as the checks above show,
        // so the field can become null when the key is missing.
        AppData.premiumcurrencycode = (settingsService as SettingsServiceImpl).getValue("premiumcurrencycode")
        // The confirm button is relabelled with the gosubpage string, yet its listener only
        // dismisses, exactly as cancel does.
        confirmButton.text = LoginActivity.stringResources.getString(R.string.gosubpage)
        confirmButton.setOnClickListener {
            dialog.dismiss()
        }
        cancelButton.setOnClickListener { dialog.dismiss() }
        dialog.show()

        // Applied after show() and replaces the window's default background with a transparent
        // one, so only the inflated layout's own drawing is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

}

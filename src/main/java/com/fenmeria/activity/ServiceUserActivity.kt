package com.fenmeria.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.fenmeria.cashObserver.CashRefreshObserver
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.WaiterActionObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PaymentServiceImpl
import com.fenmeria.services.PrinterSelectionService
import com.fenmeria.services.PropertyService
import com.fenmeria.services.RecordDbOperationServiceImpl
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.UriUtils
import com.fenmeria.util.Util
import com.fenmeria.util.printer.PrinterSelectionCloudHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Timer
import kotlin.math.MathKt

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Servis kullanıcısı işlemlerini yöneten ekran.
 */
class ServiceUserActivity : 
    com.fenmeria.activity.IdleStateCheckFragmentAppCompactActivity(),
        NavigationView.OnNavigationItemSelectedListener,
        CashRefreshObserver, WaiterActionObserver, KitchenActionObserver,
        CloudSyncActivityObserver, ChatObserver,
        CloudAdmonitionObserver, InternetConnectionObserver, NotificationWarnObserver,
        OnPreferenceStartFragmentCallback {
    lateinit var busWrapper: OttoBusWrapper

    lateinit var menuService: MenuService
    lateinit var orderService: OrderService
    lateinit var settingsService: SettingsService
    lateinit var userService: UserService
    lateinit var mealService: MealService
    lateinit var propertyService: PropertyService
    lateinit var tableService: TableService
    lateinit var paymentService: PaymentServiceImpl
    lateinit var recordDbOperationService: RecordDbOperationServiceImpl
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var systemStatusService: SystemStatusServiceImpl
    lateinit var cloudOperationService: CloudOperationService
    lateinit var printerSelectionService: PrinterSelectionService
    lateinit var printerSelectionCloudHelper: PrinterSelectionCloudHelper

    var mailIntent: Intent? = null
    var backupDBPath = ""
    @JvmField
    var pendingUserManagementRoleCode = -1
    lateinit var additionalAppsDrawerFooter: View
    var sorunOneriMsg = ""
    var selectedTab = 1
    var reportWithChat = true
    var progressDialog: ProgressDialog? = null
    val mMessageReceiver = ServiceUserMessageReceiver(this, 5)
    val handler = ServiceUserHandler(this, 5)
    var isAlerted = false

    lateinit var drawer: DrawerLayout
    lateinit var dialog: AlertDialog
    lateinit var toolbar: Toolbar
    lateinit var imgAdmin: ImageView
    lateinit var imgCash: ImageView
    lateinit var adminMenu: Menu
    lateinit var llcash: LinearLayout
    lateinit var lladmin: LinearLayout
    lateinit var navigationView: NavigationView

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(ServiceUserActivity::class.java)
        @JvmField
        val logger = LoggerUtil(ServiceUserActivity::class.java)

        @JvmField
        var timer: Timer? = null

        @JvmStatic
        fun getWifiName(activity: ServiceUserActivity): String? {
            val manager = activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (manager.isWifiEnabled) {
                val wifiInfo = manager.connectionInfo
                if (wifiInfo != null) {
                    val state = WifiInfo.getDetailedStateOf(wifiInfo.supplicantState)
                    if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                        return wifiInfo.ssid
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun enqueueImmediateSubscriptionCheck() {
            // Any Throwable is logged and swallowed, so callers never see a failed check request.
            try {
                val appContext = MainApplication.appContext
                MathKt.get().enqueueImmediateSubscriptionCheck()
            } catch (e: Throwable) {
                log.error("enqueueImmediateSubscriptionCheck error", e)
            }
        }

        @JvmStatic
        fun isNetworkActive(): Boolean {
            val appContext = MainApplication.appContext
            return Util.isNetworkActive(MathKt.get().applicationContext)
        }

        @JvmStatic
        fun getBrandAwareCongratsString(resourceId: Int): String {
            // The brand name comes from the flavor description. Every literal "RePOS" in the
            // requested string is replaced with it, so "Welcome to RePOS" becomes the same
            // sentence with the chosen brand.
            val rebrand = LoginActivity.getStringResources().getString(if (Constants.FlavorType.BUPOS.description == "buposPlay" || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") R.string.marketpos else R.string.repos)
            return LoginActivity.getStringResources().getString(resourceId)
                .replace("RePOS", rebrand)
        }

        @JvmStatic
        fun setMenuItemChecked(itemId: Int, menu: Menu) {
            val item = menu.findItem(itemId)
            // A missing item is only logged with the current fragment position. The menu is left
            // untouched.
            if (item != null) {
                item.isChecked = true
                return
            }
            log.warn("Menu item not found. itemId -> " + itemId + " fragmentPos -> " + AppData.fragmentPos)
        }

        @JvmStatic
        fun unCheckAllMenuItems(menu: Menu) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                // Recurses into submenus and unchecks leaf items only. An item that owns a submenu
                // keeps its own checked state.
                if (item.hasSubMenu())
                    unCheckAllMenuItems(item.subMenu!!)
                else
                    item.isChecked = false
            }
        }

        @JvmStatic
        fun sendCustomMail(date: Date?): Intent {
            SimpleDateFormat("yyyyMMddHHmmss").format(date)
            val intent = Intent(Intent.ACTION_SEND)
            // The recipient is picked by comparing flavor descriptions. Any flavor that matches
            // neither branch falls back to the first address.
            val recipient = if ("buposPlay" === Constants.FlavorType.REPOS.description || "buposPlay" === Constants.FlavorType.REPOS_PLAY_STORE.description)
                "info@store-alpha.example;"
            else if ("buposPlay" === Constants.FlavorType.BUPOS.description || "buposPlay" === Constants.FlavorType.BUPOS_PLAY_STORE.description)
                "info@store-beta.example;"
            else "info@store-alpha.example;"
            try {
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
                intent.putExtra(Intent.EXTRA_SUBJECT,
                    LoginActivity.getStringResources().getString(R.string.joinUsMailTitle))
                intent.type = "message/rfc822"
                // An empty VmPolicy builder installs a policy with no VM checks, replacing any
                // policy set earlier for the whole process. That includes the check on exposing
                // file URIs through intents.
                val builder = StrictMode.VmPolicy.Builder()
                StrictMode.setVmPolicy(builder.build())
            } catch (th: Throwable) {
                log.error("sendMail error. ", th)
                // Errors are logged and rethrown, so callers must handle a failed intent build.
                throw th
            }
            return intent
        }

        // Returns the items of order1 that are missing from order2 or whose quantity grew,
        // carrying the increase as quantity.
        @JvmStatic
        fun mergeOrderItemsForPrint(order1: List<Order.OrderItem>, order2: List<Order.OrderItem>): ArrayList<Order.OrderItem> {
            val differentValues = ArrayList<Order.OrderItem>()
            for (item1 in order1) {
                var isDifferent = true
                var diff = 0
                // Every entry of order2 with the same itemId is checked. Any one with an equal or
                // larger quantity marks item1 as already printed, even if another entry has a
                // smaller quantity.
                for (item2 in order2) {
                    if (item1.itemId == item2.itemId) {
                        if (item1.quantity != item2.quantity) {
                            diff = item1.quantity - item2.quantity
                            if (diff >= 0) {
                                // A grown quantity keeps item1 as different, and diff holds the
                                // increase. Example: 5 in order1 and 3 in order2 gives diff 2.
                                continue
                            }
                        }
                        isDifferent = false
                    }
                }
                if (isDifferent) {
                    val newItem = Order.OrderItem()
                    newItem.setItemId(item1.itemId)
                    newItem.orderId = item1.orderId
                    newItem.orderItemId = item1.orderItemId
                    newItem.itemHistoryId = item1.itemHistoryId
                    newItem.orderItemOptionList = item1.orderItemOptionList
                    newItem.orderItemProductList = item1.orderItemProductList
                    // diff stays 0 when item1 has no match in order2, so the full quantity is
                    // printed. Otherwise only the increase is printed.
                    if (diff != 0) {
                        newItem.quantity = diff
                    } else newItem.quantity = item1.quantity
                    newItem.setCompleted(item1.completed)
                    newItem.setPrintable(item1.printable)
                    newItem.setIkram(item1.ikram)
                    newItem.setZayi(item1.zayi)
                    newItem.position = item1.position
                    newItem.profit = item1.profit
                    newItem.setPaidQuantity(item1.paidQuantity)
                    newItem.setReadyQuantity(item1.readyQuantity)
                    newItem.productOrigin = item1.productOrigin
                    newItem.type = item1.type
                    // The type is assigned twice, once through the property and once through the
                    // setter.
                    newItem.setType(item1.getType())
                    differentValues.add(newItem)
                }
            }
            return differentValues
        }

        // Resolves a file system path for a document, download, media or content URI.
        @JvmStatic
        fun getFile(context: ServiceUserActivity, uri: Uri?): File? {
            var path: String? = null
            var cursor: Cursor? = null
            // A null uri always yields null.
            if (uri != null) {
                val uriUtils = UriUtils()
                uriUtils.context = context
                var tmpPath: String?
                val sdkVersion = Build.VERSION.SDK_INT
                if ("com.android.externalstorage.documents" == uri.authority) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    // The document id has the form "<volume>:<relative path>", for example
                    // "primary:Download/a.pdf". That gives type "primary" and filePath
                    // "/Download/a.pdf". An id without a colon makes split[1] throw.
                    val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    val type = split[0]
                    val filePath = "/" + split[1]
                    // Candidates are tried in order: the primary external storage, then
                    // SECONDARY_STORAGE, then EXTERNAL_STORAGE. The last one is returned without
                    // checking that it exists.
                    tmpPath = if ("primary".equals(type, ignoreCase = true) && File(
                            Environment.getExternalStorageDirectory()
                                .toString() + filePath
                        ).exists()
                    ) Environment.getExternalStorageDirectory()
                        .toString() + filePath else if (File(
                            System.getenv("SECONDARY_STORAGE") + filePath
                        ).exists()
                    ) System.getenv("SECONDARY_STORAGE") + filePath else {
                        File(System.getenv("EXTERNAL_STORAGE") + filePath).exists()
                        System.getenv("EXTERNAL_STORAGE") + filePath
                    }
                    if (tmpPath == "") tmpPath = null else path = tmpPath
                } else {
                    if ("com.android.providers.downloads.documents" == uri.authority) {
                        val columns = arrayOf(MediaStore.Files.FileColumns.DISPLAY_NAME)
                        try {
                            cursor = context.contentResolver.query(uri, columns, null, null, null)
                            // The first attempt takes the display name and assumes the file sits
                            // in the public Download folder. The cursor is closed before the early
                            // return.
                            if (cursor != null && cursor.moveToFirst()) {
                                val fileName = cursor.getString(0)
                                path = Environment.getExternalStorageDirectory()
                                    .toString() + "/Download/" + fileName
                                if (!TextUtils.isEmpty(path)) {
                                    cursor.close()
                                    return File(path)
                                }
                            }
                        } catch (e: Throwable) {
                            // The cursor is closed before the exception propagates, so a failed
                            // query does not leak it.
                            cursor?.close()
                            throw e
                        }
                        if (cursor != null) cursor.close()
                        val id = DocumentsContract.getDocumentId(uri)
                        if (!TextUtils.isEmpty(id)) {
                            // A "raw:" id already carries the absolute path after the prefix.
                            if (id.startsWith("raw:")) {
                                path = id.replaceFirst("raw:".toRegex(), "")
                                return File(path)
                            }
                            val contentUriPrefixesToTry = arrayOf(
                                "content://downloads/public_downloads",
                                "content://downloads/my_downloads"
                            )
                            // Only the first prefix is queried
                            path = try {
                                // Non-numeric ids make Long.valueOf throw NumberFormatException.
                                // The path is then taken from the uri itself with any "raw:"
                                // prefix removed.
                                val contentUri = ContentUris.withAppendedId(
                                    Uri.parse(contentUriPrefixesToTry[0]), java.lang.Long.valueOf(id)
                                )
                                UriUtils.getDataColumn(
                                    context,
                                    contentUri, null, null
                                )
                            } catch (e: NumberFormatException) {
                                uri.path!!.replaceFirst("^/document/raw:".toRegex(), "")
                                    .replaceFirst(
                                        "^raw:".toRegex(),
                                        ""
                                    )
                            }
                            // Download URIs with an id end here. A null data column yields null
                            // rather than falling through to the generic handling below.
                            return if (path != null) File(path) else null
                        }
                    }
                    if ("com.android.providers.media.documents" == uri.authority) {
                        val docId = DocumentsContract.getDocumentId(uri)
                        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        // Only image, video and audio map to a MediaStore table. Any other type
                        // leaves contentUri null for the lookup.
                        val type = split[0]
                        var contentUri: Uri? = null
                        if ("image" == type) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        } else if ("video" == type) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        } else if ("audio" == type) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        }
                        val selection = "_id=?"
                        // split[1] is the row id inside the chosen media table, matched against
                        // _id.
                        val selectionArgs = arrayOf(split[1])
                        path = UriUtils.getDataColumn(
                            context,
                            contentUri, selection, selectionArgs
                        )
                    } else if ("com.google.android.apps.docs.storage" == uri.authority || "com.google.android.apps.docs.storage.legacy" == uri.authority) {
                        path = uriUtils.getDriveFilePath(uri)
                    } else if ("com.whatsapp.provider.media" == uri.authority) {
                        // Media from this provider is copied into app storage under "whatsapp",
                        // and the copy's path is returned.
                        path = uriUtils.copyFileToInternalStorage(uri, "whatsapp")
                    } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                        if ("com.google.android.apps.photos.content" == uri.authority) {
                            // For this provider, the last path segment is taken as the path.
                            path = uri.lastPathSegment
                        } else if ("com.google.android.apps.docs.storage" == uri.authority || "com.google.android.apps.docs.storage.legacy" == uri.authority) {
                            path = uriUtils.getDriveFilePath(uri)
                        } else {
                            // From Android 10 on, scoped storage generally hides the data column.
                            // The content is copied into app storage under "userfiles" instead of
                            // read in place.
                            path = if (sdkVersion >= Build.VERSION_CODES.Q) {
                                uriUtils.copyFileToInternalStorage(uri, "userfiles")
                            } else {
                                UriUtils.getDataColumn(
                                    context,
                                    uri, null, null
                                )
                            }
                        }
                    } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                        // Plain file URIs already carry a usable path.
                        path = uri.path
                    }
                }
                // Every branch that leaves path null ends with a null result.
                if (path != null) {
                    return File(path)
                }
            }
            return null
        }
    }
}

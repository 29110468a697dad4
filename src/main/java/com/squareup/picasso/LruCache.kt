/*
 * Acts as one object behind many unrelated callback and helper interfaces, with the untyped
 * `cache` field holding the single target it works on and `classId` choosing the behaviour
 * wherever one interface serves several targets. Each method casts `cache` to the type it needs
 * and forwards to it, so an instance works only if built with the matching target; a mismatch
 * throws ClassCastException at the first call. The constructors fill `cache` in different ways: a
 * memory-sized LruCache1, a 128-byte name record, a RegexCache or a NoopSampledSpanStore. Ids 9,
 * 12, 16 and 17 select tab fragments, 8 a splash activity, and 2 and 3 task continuations.
 */
package com.squareup.picasso

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.TrueTimeCachePreferences
import com.firebase.ui.auth.FirebaseUiException
import com.firebase.ui.auth.data.model.FlowParameters
import com.firebase.ui.auth.data.remote.ProfileMerger1
import com.firebase.ui.auth.ui.phone.CheckPhoneNumberFragment
import com.firebase.ui.auth.util.ui.ImeHelper.DonePressedListener
import com.firebase.ui.auth.viewmodel.idp.LinkingSocialProviderResponseHandler
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.io.BaseEncoding
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.SignInMethodQueryResult
import com.fenmeria.activity.SplashCloudCheckActivity
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.activeorders.ActiveOrdersFragment.SamplePagerItem as ActiveOrdersSamplePagerItem
import com.fenmeria.activity.mealmanagement.MealManagementFragment
import com.fenmeria.activity.mealmanagement.MealManagementFragment.SamplePagerItem as MealManagementSamplePagerItem
import com.fenmeria.activity.quickorder.OrderProduct
import com.fenmeria.activity.quickorder.OrderProductDialog
import com.fenmeria.activity.quickorder.OrderProductsContentFragment
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.activity.stockmanagement.StockManagementFragment
import com.fenmeria.activity.tablemanagement.TableManagementContentFragment.SamplePagerItem as TableManagementContentSamplePagerItem
import com.fenmeria.activity.tablemanagement.TableManagementFragment
import com.fenmeria.activity.tableorders.MergeTableContentFragment.SamplePagerItem as MergeTableContentSamplePagerItem
import com.fenmeria.activity.tableorders.MergeTableFragment
import com.fenmeria.activity.usermanagement.UserManagementContentFragment.SamplePagerItem as UserManagementContentSamplePagerItem
import com.fenmeria.activity.usermanagement.UserManagementFragment
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.services.interfaces.CloudServicesResultListener
import com.fenmeria.model.Meal
import com.fenmeria.model.Menu
import com.fenmeria.services.PropertyServiceImpl
import com.fenmeria.util.CustomDateTimePicker.ICustomDateTimeListener
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.SlidingTabLayout.TabColorizer
import com.fenmeria.util.Util
import com.fenmeria.util.scale.SerialUsbService
import com.fenmeria.util.timeutil.TimeCallback
import com.fenmeria.util.timeutil.TimeUtil
import com.fenmeria.util.weekview.RegexCache
import io.grpc.Metadata
import io.grpc.okhttp.OkHttpClientStream
import io.grpc.okhttp.OkHttpClientStream.TransportState
import io.michaelrocks.libphonenumber.android.Phonemetadata.PhoneNumberDesc
import io.opencensus.trace.export.SampledSpanStore.NoopSampledSpanStore
import io.perfmark.PerfMark
import io.reactivex.MaybeObserver
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.operators.maybe.MaybeCallbackObserver
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Matcher
import jxl.biff.IntegerHelper
import jxl.common.Assert
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import org.slf4j.Logger
import uk.co.samuelwall.materialtaptargetprompt.ResourceFinder

/**
 * Both fields are public and `cache` is mutable, so callers may set or replace the target after
 * construction; the ids branched on in this class are 2, 3, 8, 9, 12, 16, 17, 24, 25 and 28.
 */
class LruCache(@JvmField var cache: Any?, @JvmField val classId: Int) : DonePressedListener,
    Continuation<Any, Any>, CloudServicesResultListener, TabColorizer, ICustomDateTimeListener,
    KeyboardVisibilityEventListener, Callback, Cache, Function<Any, Any>, MaybeObserver<Any>, ResourceFinder {

    /**
     * Leaves classId at 0 and sizes an LruCache1 from the device memory class, which
     * ActivityManager reports in megabytes.
     */
    constructor(context: Context) : this(null, 0) {
        // Cache size is a seventh of the app's memory class (large heap class when requested)
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryClass = if ((context.applicationInfo.flags and 1048576) != 0) {
            activityManager.largeMemoryClass
        } else {
            activityManager.memoryClass
        }
        // Multiplying by 1048576 converts megabytes to bytes before dividing; a memory class of
        // 256 gives 268435456 / 7 = 38347922 bytes.
        this.cache = LruCache1((memoryClass * 1048576L / 7L).toInt())
    }

    /**
     * Builds a fixed 128-byte record for a name, tagged with classId 28; the array starts
     * zero-filled, so every byte not written below stays 0.
     */
    constructor(string: String) : this(null, 28) {
        val bytes = ByteArray(128)
        cache = bytes
        // A name of at most 31 characters fills bytes 0 to 61, leaving the zero terminator at
        // 62–63 just below the length field at 64; for "abc" the value written there is (3 + 1) *
        // 2 = 8.
        Assert.verify(string.length < 32)
        // Length of the UTF-16 name (with terminator) at offset 64, low bytes of the characters from 0
        IntegerHelper.getTwoBytes((string.length + 1) * 2, bytes, 64)

        // Each character goes to an even offset as its low 8 bits only; the odd offsets keep their
        // zero high bytes, and characters above 0xFF lose their upper bits.
        for (index in 0 until string.length) {
            (cache as ByteArray)[index * 2] = string[index].code.toByte()
        }
    }

    /**
     * Only ids 24 and 25 create a target here; for any other id `cache` stays null until a caller
     * assigns it.
     */
    constructor(i: Int) : this(null, i) {
        when (classId) {
            24 -> {
                cache = RegexCache(100)
            }
            25 -> {
                cache = NoopSampledSpanStore()
            }
        }
    }

    /**
     * Sorts the given list in place with `cache` as the Comparator and returns the same list, so
     * the input must be mutable.
     */
    override fun apply(o: Any): Any {
        Collections.sort(o as MutableList<Any>, cache as Comparator<Any>)
        return o
    }

    /**
     * Derives boot time as the SNTP time minus the device uptime, e.g. 1000000 − 400000 = 600000,
     * and stores it with both inputs as three separately applied asynchronous edits; nothing is
     * written when no preference holder is set.
     */
    fun cacheTrueTimeInfo(util: LoggerUtil) {
        if (!cacheUnavailable()) {
            val sntpTime = (util.firebaseCrashlytics as AtomicLong).get()
            val deviceUptime = (util.logger as AtomicLong).get()
            val bootTime = sntpTime - deviceUptime
            ((cache as TrueTimeCachePreferences).zza as SharedPreferences).edit()
                .putLong("com.instacart.library.truetime.cached_boot_time", bootTime)
                .apply()
            ((cache as TrueTimeCachePreferences).zza as SharedPreferences).edit()
                .putLong("com.instacart.library.truetime.cached_device_uptime", deviceUptime)
                .apply()
            ((cache as TrueTimeCachePreferences).zza as SharedPreferences).edit()
                .putLong("com.instacart.library.truetime.cached_sntp_time", sntpTime).apply()
        }
    }

    /**
     * The cast is to a nullable type, so a null `cache` returns true, while a non-null object of
     * another type throws.
     */
    fun cacheUnavailable(): Boolean {
        return cache as TrueTimeCachePreferences? == null
    }

    /**
     * These ResourceFinder methods all delegate straight to the Activity held in `cache`.
     */
    override fun findViewById(i: Int): View {
        return (cache as Activity).findViewById(i)
    }

    override fun getContext(): Context {
        return cache as Activity
    }

    /**
     * Every branch returns white, but it still indexes and casts the tab item first, so an
     * out-of-range position or a wrong item type throws; any id besides 9, 12, 16 and 17 uses the
     * user-management fragment.
     */
    override fun getDividerColor(position: Int): Int {
        when (classId) {
            9 -> {
                (cache as ActiveOrdersFragment).mTabs[position] as ActiveOrdersSamplePagerItem
                return Color.WHITE
            }
            12 -> {
                (cache as MealManagementFragment).mTabs[position] as MealManagementSamplePagerItem
                return Color.WHITE
            }
            16 -> {
                (cache as TableManagementFragment).mTabs[position] as TableManagementContentSamplePagerItem
                return Color.WHITE
            }
            17 -> {
                (cache as MergeTableFragment).mTabChangeTable[position] as MergeTableContentSamplePagerItem
                return Color.WHITE
            }
            else -> {
                (cache as UserManagementFragment).mTabs[position] as UserManagementContentSamplePagerItem
                return Color.WHITE
            }
        }
    }

    override fun getDrawable(i: Int): Drawable {
        return (cache as Activity).getDrawable(i)
    }

    /**
     * Reads the indicator colour stored on the tab item at `position` in the fragment that classId
     * selects; id 17 reads `mTabChangeTable` and any unmatched id reads the user-management tabs.
     */
    override fun getIndicatorColor(position: Int): Int {
        return when (classId) {
            9 -> {
                var sampleActiveOrdersPagerItem =
                    (cache as ActiveOrdersFragment).mTabs[position] as ActiveOrdersSamplePagerItem
                sampleActiveOrdersPagerItem.mIndicatorColor
            }
            12 -> {
                var sampleMealManagementPagerItem =
                    (cache as MealManagementFragment).mTabs[position] as MealManagementSamplePagerItem
                sampleMealManagementPagerItem.mIndicatorColor
            }
            16 -> {
                var sampleTableManagementPagerItem =
                    (cache as TableManagementFragment).mTabs[position] as TableManagementContentSamplePagerItem
                sampleTableManagementPagerItem.mIndicatorColor
            }
            17 -> {
                var sample = (cache as MergeTableFragment).mTabChangeTable[position] as MergeTableContentSamplePagerItem
                sample.indicatorColor
            }
            else -> {
                var sample =
                    (cache as UserManagementFragment).mTabs[position] as UserManagementContentSamplePagerItem
                sample.mIndicatorColor
            }
        }
    }

    /**
     * The window's decor view serves as the parent for prompts.
     */
    override fun getPromptParentView(): ViewGroup {
        return (cache as Activity).getWindow().getDecorView() as ViewGroup
    }

    override fun getResources(): Resources {
        return (cache as Activity).resources
    }

    override fun getString(stringResId: Int): String {
        return (cache as Activity).getString(stringResId)
    }

    override fun getTheme(): Resources.Theme {
        return (cache as Activity).getTheme()
    }

    /**
     * Returns true only when the whole sequence matches the national-number pattern, compiled
     * through the RegexCache that id 24 installs; an empty pattern gives false.
     */
    fun matchNationalNumber(
        sequence: CharSequence,
        numberDesc: PhoneNumberDesc,
    ): Boolean {
        val nationalNumberPattern: String = numberDesc.nationalNumberPattern
        if (nationalNumberPattern.length != 0) {
            val matcher: Matcher =
                (cache as RegexCache).getPatternForRegex(nationalNumberPattern).matcher(sequence)
            // lookingAt needs only a prefix match and matches needs the full input, so pattern
            // \d{3} against "1234" passes the first test and fails the second.
            if (matcher.lookingAt()) {
                if (matcher.matches()) {
                    return true
                } else {
                    return false
                }
            }
        }
        return false
    }

    override fun obtainStyledAttributes(i: Int, iArr: IntArray): TypedArray {
        return (cache as Activity).obtainStyledAttributes(i, iArr)
    }

    /**
     * Posts message code 1 to the service's handler when one exists; with a null handler the
     * change is dropped.
     */
    fun onCTSChanged() {
        val mHandler = (cache as SerialUsbService).mHandler
        if (mHandler != null) {
            mHandler.obtainMessage(1).sendToTarget()
        }
    }

    /**
     * Resets the report filter spinner to position 0 only when no custom end date has been set,
     * then clears the flag in either case, undoing what onSet records.
     */
    override fun onCancel() {
        (cache as ReportFragment).let {
            if (!it.datePickerState) {
                it.spnreportfilters.setSelection(0)
            }
            it.datePickerState = false
        }
    }

    /**
     * onComplete, onError and onSuccess forward to the inner observer that the
     * MaybeCallbackObserver in `cache` keeps in its `onSuccess` field.
     */
    override fun onComplete() {
        ((cache as MaybeCallbackObserver<*>).onSuccess as MaybeObserver<Any>).onComplete()
    }

    override fun onDonePressed() {
        (cache as CheckPhoneNumberFragment).onNext()
    }

    override fun onError(throwable: Throwable) {
        ((cache as MaybeCallbackObserver<*>).onSuccess as MaybeObserver<Any>).onError(throwable)
    }

    /**
     * Passes the network failure to the TimeCallback held in `cache` after logging it.
     */
    override fun onFailure(call: Call, e: IOException) {
        TimeUtil.log.error("TimeUtil -> client.newCall -> onFailure")
        (cache as TimeCallback).onError(e)
    }

    /**
     * For id 8 the splash flow logs the error and still starts the online service, so a failed
     * cloud call does not stall startup; any other id records the exception in the repository
     * logger under "updateDeviceCloudStatus".
     */
    override fun onFailureListener(exception: Exception) {
        when (classId) {
            8 -> {
                (cache as SplashCloudCheckActivity).let {
                    it.log.info(
                        "SplashCloudCheckActivity -> setDeviceTimeToCloud -> onFailureListener -> Error : " +
                                Util.getErrorMsg(
                                    exception
                                )
                    )
                    it.startOnlineService()
                }
            }
            else -> {
                (cache as CloudDataSyncRepository).logger.recordException(
                    "updateDeviceCloudStatus", Util.getErrorMsg(
                        exception
                    ), exception
                )
            }
        }
    }

    /**
     * Does nothing once the day has ended. Type 1 entries are meals, which open the option dialog
     * only if the meal has property items and otherwise go straight to the observers; every other
     * type is treated as a Menu and always opens the dialog.
     */
    fun onProductSelected(position: Int) {
        (cache as OrderProductsContentFragment).let {
            if (it.isDayEnd()) {
                return
            }
            val orderProduct: OrderProduct? =
                if (it.waiterMealCardAdapter.orderProductList.size > position) {
                    it.waiterMealCardAdapter.orderProductList[position] as OrderProduct
                } else {
                    null
                }
            if (orderProduct!!.type == 1) {
                val meal = orderProduct.`object` as Meal
                if ((it.propertyService as PropertyServiceImpl).getPropertyItemList(meal.id)
                        .size > 0
                ) {
                    val fragment = OrderProductDialog.newInstance(
                        meal.id,
                        orderProduct.type, -1
                    )
                    val transaction = it.requireActivity().supportFragmentManager.beginTransaction()
                    fragment.show(transaction, "Menu")
                } else {
                    OrderProductsContentFragment.notifyObservers(meal)
                }
            } else {
                val menu = orderProduct.`object` as Menu
                val fragment = OrderProductDialog.newInstance(menu.menuId, orderProduct.type, -1)
                val transaction = it.requireActivity().supportFragmentManager.beginTransaction()
                fragment.show(transaction, "Menu")
            }
        }
    }

    /**
     * Expects a JSON body with a long "time" field, so {"time": 42} calls onTimeReceived(42); a
     * body that is not JSON or lacks the key calls onError with the JSONException, and a null body
     * calls onError with a plain Exception.
     */
    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val log: Logger = TimeUtil.log
        log.info("TimeUtil -> client.newCall -> onResponse")
        val callback = cache as TimeCallback
        // string() reads the whole body in one pass, so it is read once and kept in a local.
        val responseBody = response.body?.string()
        if (responseBody != null) {
            try {
                val jsonObject = JSONObject(responseBody)
                val time = jsonObject.getLong("time")
                log.info("TimeUtil -> client.newCall -> onResponse success")
                callback.onTimeReceived(time)
            } catch (e: JSONException) {
                log.error("TimeUtil -> client.newCall -> onResponse JSONException")
                callback.onError(e)
            }
        } else {
            log.error("TimeUtil -> client.newCall -> onResponse Response body is null")
            callback.onError(Exception("Response body is null"))
        }
    }

    /**
     * Sets the report end date from the picker and reloads the report in whichever layout is
     * visible.
     */
    override fun onSet(
        calendar: Calendar,
        year: Int,
        month: Int,
        hour: Int,
        minute: Int,
    ) {
        (cache as ReportFragment).let {
            try {
                // calendar[5] is Calendar.DAY_OF_MONTH and the month index starts at 0, so day 3,
                // month 0, hour 9 and minute 5 format as "03.01.<year> 09:05".
                val value =
                    String.format("%02d", calendar[5]) + "." + String.format(
                        "%02d",
                        month + 1
                    ) + "." + year + " " +
                            String.format("%02d", hour) + ":" + String.format(
                        "%02d",
                        minute
                    )
                val text = value
                it.tvEndDateTime.text = text
                // Seconds are set to 59 so the chosen end minute is counted in full.
                it.endCalendar.set(year, month, calendar[5], hour, minute, 59)
                if (it.llCardScreen.visibility == View.VISIBLE) {
                    ReportFragment.LongOperation(it).execute("")
                } else {
                    ReportFragment.LongOperationDetail(it, it.selectedReportType).execute("")
                }
                // The flag is raised before the spinner moves to position 7; onCancel reads it to
                // decide whether to reset the spinner.
                it.datePickerState = true
                it.spnreportfilters.setSelection(7)
                ReportFragment.log.info(
                    "ReportFragment-> customDateTimePickerEnd -> onSet -> End Date -> " +
                            it.tvEndDateTime.text.toString()
                )
            } catch (e: Throwable) {
                // Any error is logged, and the helper also shows the message through the
                // fragment's activity.
                ReportFragment.log.error("onSet2 error. " + Util.getErrorAndShowMsg(e, it.activity))
            }
        }
    }

    /**
     * setOnce stores the disposable only if none is set; otherwise it disposes the new one and
     * reports the duplicate instead of overwriting.
     */
    override fun onSubscribe(d: Disposable) {
        DisposableHelper.setOnce(cache as MaybeCallbackObserver<*>, d)
    }

    override fun onSuccess(`object`: Any) {
        ((cache as MaybeCallbackObserver<*>).onSuccess as MaybeObserver<Any>).onSuccess(`object`)
    }

    /**
     * For id 8 the progress dialog is dismissed only while it is showing and the activity is not
     * finishing, and then the online service starts; any other id logs the result, which must be a
     * Boolean or the cast throws.
     */
    override fun onSuccessListener(any: Any) {
        when (classId) {
            8 -> {
                (cache as SplashCloudCheckActivity).run {
                    log.info("SplashCloudCheckActivity -> setDeviceTimeToCloud -> onSuccessListener")
                    if (progressDialog.isShowing && !isFinishing) {
                        progressDialog.dismiss()
                    }
                    startOnlineService()
                }
            }
            else -> {
                (cache as CloudDataSyncRepository).logger.method("updateDeviceCloudStatus", "onSuccessListener State ${any as Boolean}")
            }
        }
    }

    /**
     * Shows the quick-add button while the soft keyboard is open and removes it from the layout
     * when the keyboard closes.
     */
    override fun onVisibilityChanged(isOpen: Boolean) {
        if (isOpen) {
            (cache as StockManagementFragment).btnQuickAdd.visibility = View.VISIBLE
        } else {
            (cache as StockManagementFragment).btnQuickAdd.visibility = View.GONE
        }
    }

    /**
     * Id 2 links the signed-in user with the stored credential and returns that linking task, or
     * returns the failed task itself so its error passes on; id 3 builds the list of sign-in
     * methods to offer; any other id links a pending credential if the handler holds one.
     */
    @Throws(Exception::class)
    override fun then(task: Task<Any>): Any {
        when (classId) {
            2 -> {
                return if (task.isSuccessful) {
                    ((task as Task<*>).result as AuthResult).user!!.linkWithCredential(
                        cache as AuthCredential
                    )
                } else {
                    task
                }
            }
            3 -> {
                val allProviders: List<String> =
                    ((task as Task<*>).result as SignInMethodQueryResult).signInMethods
                        ?: ArrayList<String>()
                val idpsEnabled =
                    (cache as FlowParameters).providers.map { it.providerId }
                val idpsToDisplay = ArrayList<String>(allProviders.size)
                // Inserting at index 0 reverses order, so enabled methods [a, b] become [b, a].
                for (id in allProviders) {
                    if (idpsEnabled.contains(id)) {
                        idpsToDisplay.add(0, id)
                    }
                }

                // Email link is offered when it is enabled and the account has a password but no
                // email-link method yet.
                if (idpsEnabled.contains("emailLink") &&
                    allProviders.contains("password") &&
                    !allProviders.contains("emailLink")
                ) {
                    idpsToDisplay.add(0, "emailLink")
                }

                // A successful lookup that found methods, none of them enabled, fails with
                // FirebaseUiException(3) instead of returning an empty list.
                return if (task.isSuccessful && idpsToDisplay.isEmpty() && allProviders.isNotEmpty()) {
                    // There were no valid sign-in methods, even though existing providers exist
                    Tasks.forException<Any>(
                        FirebaseUiException(3)
                    )
                } else {
                    // Order matters: password moves to the front, then google.com ahead of it,
                    // then emailLink to the end, so [emailLink, google.com, password] ends as
                    // [google.com, password, emailLink].
                    changePriority(idpsToDisplay, "password", true)
                    changePriority(idpsToDisplay, "google.com", true)
                    changePriority(idpsToDisplay, "emailLink", false)

                    Tasks.forResult(
                        idpsToDisplay
                    )
                }
            }
            else -> {
                val response = (task as Task<*>).result as AuthResult
                val outer = this.cache as LinkingSocialProviderResponseHandler
                return if (outer.mRequestedSignInCredential == null) {
                    Tasks.forResult(response)
                } else {
                    response.user!!.linkWithCredential(outer.mRequestedSignInCredential)
                        .continueWith(ProfileMerger1(response, 1))
                }
            }
        }
    }

    /**
     * The request path is "/" plus the full method name; when payload bytes are given the call
     * switches to GET and appends them as base64, so bytes 1, 2, 3 add "?AQID".
     */
    fun writeHeaders(metadata: Metadata, bs: ByteArray?) {
        PerfMark.traceTask()
        try {
            var defaultPath = "/" + (cache as OkHttpClientStream).method.fullMethodName
            if (bs != null) {
                (cache as OkHttpClientStream).useGet = true
                defaultPath += "?" + BaseEncoding.base64().encode(bs)
            }
            // Headers are handed to the transport state while holding its lock, and the PerfMark
            // task is stopped in finally even if that throws.
            synchronized((cache as OkHttpClientStream).state.lock) {
                TransportState.access400((cache as OkHttpClientStream).state, metadata, defaultPath)
            }
        } finally {
            PerfMark.stopTask()
        }
    }

    companion object {

        /**
         * Moves the first occurrence of `index` to the front or the end; if it is absent the list
         * is left unchanged.
         */
        @JvmStatic
        fun changePriority(list: ArrayList<String>, index: String, toFront: Boolean) {
            if (list.remove(index)) {
                if (toFront) {
                    list.add(0, index)
                } else {
                    list.add(index)
                }
            }
        }

    }
}

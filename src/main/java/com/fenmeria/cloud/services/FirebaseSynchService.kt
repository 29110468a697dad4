/*
 * Runs as a JobIntentService that pulls waiting order data from the cloud through
 * FirebaseSyncRepository. onCreate must run before onHandleWork, because it fills both lateinit
 * fields. Each work item reads the stored last archive order id and the LAST_CLOUD_ORDER_GET_STATE
 * setting. It picks an id range from that state and the build flavor, then passes the range to the
 * repository. Errors from that call are logged rather than rethrown.
 */
package com.fenmeria.cloud.services

import android.content.Intent
import androidx.core.app.JobIntentService
import com.fenmeria.BuildConfig
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.SettingsService
import com.fenmeria.util.Util
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class FirebaseSynchService : JobIntentService() {

    lateinit var firebaseSyncRepository: FirebaseSyncRepository

    val log: Logger = LoggerFactory.getLogger(FirebaseSynchService::class.java)
    lateinit var settingsService: SettingsService

    override fun onCreate() {
        super.onCreate()
        val methodName = "FirebaseSynchService -> onCreate"
        log.info("$methodName MemoryMonitor:${Util.getRemaningToPrivateMemoryUsed()}MB)")
        // The !! throws if the app component or its settingsService is null, so the service cannot
        // start without them.
        settingsService = (AppData.mainApplication.component!! as DaggerAppComponent).settingsService!!
        firebaseSyncRepository = FirebaseSyncRepository(this)
    }

    override fun onHandleWork(intent: Intent) {
        // If the setting is absent, the fixed constant is used as the id. A stored value that is
        // not numeric makes toLong throw here, outside every try block below.
        var LAST_CLOUD_ARCHIVE_ORDER_ID: Long? =
                settingsService.getValue("LAST_CLOUD_ARCHIVE_ORDER_ID")?.toLong() ?: 9703893220283L

        val methodName = "FirebaseSynchService -> onHandleIntent("
        log.info("$methodName" + "MemoryMonitor:${Util.getRemaningToPrivateMemoryUsed()}MB)")
        val cloudMethodName = "FirebaseSynchService getWaitingOrderDataFromCloud"
        // Milliseconds in one day: 1000 * 60 * 60 * 24 = 86,400,000. This fits in an Int before
        // widening to Long.
        val gun: Long = 1000 * 60 * 60 * 24
        // For the four listed flavors the window is 400 days, which is 400 * 86,400,000 =
        // 34,560,000,000, and it is subtracted straight from the id. For any other flavor it is 0,
        // so the lower bound equals the stored id.
        val howmanyDay: Long = if (
                BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description
                || BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description
                || BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.description
                || BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.description
        ) {
            400
        } else {
            0
        }

        // The state setting selects the case. AVAILABLE queries up to the stored id. NOT_AVAILABLE
        // queries up to the fixed constant. A missing or unrecognised state only logs and makes no
        // cloud call.
        if (settingsService.getValue("LAST_CLOUD_ORDER_GET_STATE") != null

                && settingsService.getValue("LAST_CLOUD_ORDER_GET_STATE") ==
                Constants.LastCloudOrderGetState.AVAILABLE_ORDER_DATA.description) {
            //Make sure there is something to retrieve.
            try {
                log.info("FirebaseSynchService onHandleWork LAST_CLOUD_ORDER_ID:" + settingsService.getValue("LAST_CLOUD_ARCHIVE_ORDER_ID"))

                // The inner catch handles failures from the repository call. The outer one only
                // guards the log line above it.
                try {
                    // Example for a 400-day flavor with stored id 100,000,000,000: the range is
                    // 65,440,000,000 to 100,000,000,000.
                    firebaseSyncRepository.getWaitingOrderDataFromCloud(LAST_CLOUD_ARCHIVE_ORDER_ID!! - (howmanyDay * gun), LAST_CLOUD_ARCHIVE_ORDER_ID!!)
                } catch (ex: Throwable) {
                    log.error(cloudMethodName + " * ERROR1" + "(" + Util.getRemaningToPrivateMemoryUsed() + "MB):" + Util.getErrorMsg(ex))
                }
            } catch (ex: Throwable) {
                log.error(cloudMethodName + " * ERROR2" + "(" + Util.getRemaningToPrivateMemoryUsed() + "MB):" + Util.getErrorMsg(ex))
            }
        } else if (settingsService.getValue("LAST_CLOUD_ORDER_GET_STATE") != null
                && settingsService.getValue("LAST_CLOUD_ORDER_GET_STATE") ==
                Constants.LastCloudOrderGetState.NOT_AVAILABLE_ORDER_DATA.description) {

            try {
                log.info(cloudMethodName + " -> NOT_AVAILABLE_ORDER_DATA")

                try {
                    // The lower bound is the same as in the branch above, but the upper bound
                    // ignores the stored id and uses the constant default.
                    firebaseSyncRepository.getWaitingOrderDataFromCloud(LAST_CLOUD_ARCHIVE_ORDER_ID!! - (howmanyDay * gun), 9703893220283L)
                } catch (ex: Throwable) {
                    log.error(cloudMethodName + "-1 ERROR" + "(" + Util.getRemaningToPrivateMemoryUsed() + "MB):" + Util.getErrorMsg(ex))
                }
            } catch (ex: Throwable) {
                log.error(cloudMethodName + "-2 ERROR" + "(" + Util.getRemaningToPrivateMemoryUsed() + "MB):" + Util.getErrorMsg(ex))
            }

        } else if (settingsService.getValue("LAST_CLOUD_ORDER_GET_STATE") == null) {
            log.info("settingsService.getValue(Constants.LAST_CLOUD_ORDER_GET_STATE) is NULL")
        } else {
            // Logs the unrecognised state value so it can be traced. No data is fetched for it.
            log.info(cloudMethodName + ":" + settingsService.getValue("LAST_CLOUD_ORDER_GET_STATE"))
        }
    }

}

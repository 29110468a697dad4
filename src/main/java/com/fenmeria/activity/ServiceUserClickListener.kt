/*
 * Handles the clicks of ServiceUserActivity. Each control gets its own listener instance, and the
 * classId given at construction picks one branch of a single when block. The tab branches rebuild
 * the navigation drawer menu for the build flavor and restyle the cash and admin tab views. Other
 * branches dismiss the admin dialog, launch a file picker or another activity, or hand the work
 * back to the activity. Any unlisted id backs up the database: it checkpoints the WAL, copies the
 * file into Documents (through MediaStore on Android 10 and later, as a plain file before that)
 * and reports the saved path or a failure in an alert.
 */
package com.fenmeria.activity

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.bupos.R
import com.fenmeria.activity.market.ServiceMarketActivity
import com.fenmeria.cloud.AccountProfileActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.get

/**
 * Holds no state of its own beyond the activity and the id. Everything it reads or changes lives
 * on the activity or in AppData, so it must be created with the activity that owns the views it
 * touches.
 */
class ServiceUserClickListener(
    private val activity: ServiceUserActivity,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Ids without a branch, including negative ones, fall through to the database backup in
        // else. An unexpected id therefore writes a backup file instead of doing nothing.
        when (classId) {
            5 -> {
                // The menu is cleared first because inflateMenu adds items to what is already
                // there; without this, switching tabs would stack both menus. If the literal
                // matches none of the four flavor descriptions, the drawer stays empty.
                activity.navigationView.menu.clear()
                if ("buposPlay" == Constants.FlavorType.REPOS.getDescription() || "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) {
                    activity.navigationView.inflateMenu(R.menu.menu_items_cashier)
                } else if ("buposPlay" == Constants.FlavorType.BUPOS.getDescription() || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) {
                    activity.navigationView.inflateMenu(R.menu.menu_items_cashier_marketpos)
                }
                // The selected tab gets the plain border and the other tab the variant drawable.
                // Branch 7 swaps exactly these two assignments.
                activity.llcash.background = ResourcesCompat.getDrawable(
                    LoginActivity.getStringResources(),
                    R.drawable.border_blue_main_white_rect,
                    get().theme
                )
                activity.lladmin.background = ResourcesCompat.getDrawable(
                    LoginActivity.getStringResources(),
                    R.drawable.border_blue_main_white_rect_flu,
                    get().theme
                )
                // The active tab icon is fully opaque (1.0) and the inactive one is dimmed to half
                // (0.5).
                activity.imgCash.alpha = 1.0f
                activity.imgAdmin.alpha = 0.5f
                val additionalAppsDrawerFooter = activity.additionalAppsDrawerFooter
                // The footer view may be absent, so it is only hidden when it exists. The admin
                // branch shows it again.
                if (additionalAppsDrawerFooter != null) {
                    additionalAppsDrawerFooter.visibility = View.GONE
                }
                activity.countItems()
                // Tab 1 marks the cash view. Only this branch also calls checkDayEndState, after
                // countItems, so the day-end check runs on entering the cash tab but not the admin
                // tab.
                activity.selectedTab = 1
                activity.checkDayEndState()
            }
            // Mirrors branch 5 for the admin tab. It uses the admin menus, swaps the borders and
            // alphas, shows the footer and sets selectedTab to 2, with no day-end check.
            7 -> {
                activity.navigationView.menu.clear()
                if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription() || "buposPlay" == Constants.FlavorType.REPOS.getDescription()) {
                    activity.navigationView.inflateMenu(R.menu.menu_items_admin)
                } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription() || "buposPlay" == Constants.FlavorType.BUPOS.getDescription()) {
                    activity.navigationView.inflateMenu(R.menu.menu_items_admin_marketpos)
                }
                activity.llcash.background = ResourcesCompat.getDrawable(
                    LoginActivity.getStringResources(),
                    R.drawable.border_blue_main_white_rect_flu,
                    get().theme
                )
                activity.lladmin.background = ResourcesCompat.getDrawable(
                    LoginActivity.getStringResources(),
                    R.drawable.border_blue_main_white_rect,
                    get().theme
                )
                activity.imgAdmin.alpha = 1.0f
                activity.imgCash.alpha = 0.5f
                val additionalAppsDrawerFooter = activity.additionalAppsDrawerFooter
                if (additionalAppsDrawerFooter != null) {
                    additionalAppsDrawerFooter.visibility = View.VISIBLE
                }
                activity.countItems()
                activity.selectedTab = 2
            }
            // Reuses whatever click handling llcash and lladmin have, so these controls act
            // exactly like tapping the tab views themselves.
            6 -> activity.llcash.performClick()
            8 -> activity.lladmin.performClick()
            // Restore entry point. The admin dialog is closed before the picker opens, and request
            // code 1 tags the picked document when the result comes back to the activity.
            0 -> {
                ServiceUserActivity.log.info("Button.setOnClickListener:adminDialog->btnDbRestore")
                activity.dialog.dismiss()
                // On Android 10 and later ACTION_GET_CONTENT is used; older versions use
                // ACTION_OPEN_DOCUMENT. Both accept any MIME type, so the picker does not filter
                // by file kind.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = "*/*"
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    try {
                        activity.startActivityForResult(intent, 1)
                    } catch (e: ActivityNotFoundException) {
                        activity.runOnUiThread(
                            ServiceUserActivityRunnable(
                                activity,
                                2
                            )
                        )
                        ServiceUserActivity.log.error(e.message)
                    }
                } else {
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                    intent.type = "*/*"
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    try {
                        activity.startActivityForResult(intent, 1)
                    } catch (e: ActivityNotFoundException) {
                        activity.runOnUiThread(
                            ServiceUserActivityRunnable(
                                activity,
                                3
                            )
                        )
                        ServiceUserActivity.log.error(e.message)
                    }
                }
            }
            1 -> {
                ServiceUserActivity.log.info("Button.setOnClickListener:adminDialog->btnExit")
                activity.dialog.dismiss()
            }
            // The intent is built with the application context but started from the activity
            // context. Because it starts from an activity, no new-task flag is needed.
            9 -> {
                val context: Context = activity
                val intent = Intent(
                    context.applicationContext,
                    AccountProfileActivity::class.java
                )
                context.startActivity(intent)
            }
            3 -> GuiUtil.openChatActivity(activity, activity.settingsService)
            // Branches 10 and 11 are identical and both open ServiceMarketActivity; branches 3 and
            // 4 likewise both open the chat.
            10 -> {
                val context: Context = activity
                val intent = Intent(
                    context,
                    ServiceMarketActivity::class.java
                )
                context.startActivity(intent)
            }
            11 -> {
                val context: Context = activity
                val intent = Intent(
                    context,
                    ServiceMarketActivity::class.java
                )
                context.startActivity(intent)
            }
            2 -> {
                // findItem returns null when the current drawer menu has no such item, for example
                // when the inflated menu lacks it. In that case the click does nothing, and
                // otherwise it behaves as if the item had been picked in the drawer.
                val item = activity.navigationView.menu.findItem(R.id.menu_additional_apps)
                if (item != null) {
                    activity.onNavigationItemSelected(item)
                }
            }
            4 -> GuiUtil.openChatActivity(activity, activity.settingsService)
            else -> {
                // Stays null unless a copy finishes without an exception. That null check at the
                // end decides between the success and failure alerts.
                var outFileName: String? = null
                ServiceUserActivity.log.info("Button.setOnClickListener:adminDialog->btnDbBackup")
                // Refreshes the shared AppData.databasePath from the activity before the copy, so
                // both SDK branches read the current location of the database file.
                AppData.databasePath = activity.getDatabasePath(AppData.dbName)
                // MarketPOS is chosen for the BUPOS, BUPOS_PLAY_STORE and REMOTE descriptions and
                // REPOS otherwise. The name becomes prefix + the fixed tag + a 14-digit
                // yyyyMMddHHmmss timestamp + .db, so backups made in different seconds never share
                // a name.
                val backupPrefix =
                    if ("buposPlay" == Constants.FlavorType.BUPOS.getDescription() || "buposPlay" ==
                        Constants.FlavorType.BUPOS_PLAY_STORE.getDescription() || "buposPlay" ==
                        Constants.FlavorType.REMOTE.getDescription()
                    ) "MarketPOS" else "REPOS"
                val backupNameBuilder = StringBuilder(backupPrefix).append("v1.04.39d_manual_")
                backupNameBuilder.append(SimpleDateFormat("yyyyMMddHHmmss").format(Date()))
                backupNameBuilder.append(".db")
                val backupName = backupNameBuilder.toString()
                var out: FileOutputStream? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Scoped storage: the backup file is created through MediaStore
                    val values = ContentValues()
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, backupName)
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "file/*")
                    // Holds the Documents-relative path shown to the user, not an absolute file
                    // path, because MediaStore decides the real location from RELATIVE_PATH.
                    val restorePath: String
                    if (("buposPlay" == Constants.FlavorType.REPOS.getDescription()) ||
                        "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                    ) {
                        values.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_DOCUMENTS + "/REPOS/databaseBackup"
                        )
                        restorePath =
                            Environment.DIRECTORY_DOCUMENTS + "/REPOS/databaseBackup/" + backupName
                    } else {
                        values.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_DOCUMENTS + "/MarketPOS/databaseBackup"
                        )
                        restorePath =
                            Environment.DIRECTORY_DOCUMENTS + "/MarketPOS/databaseBackup/" + backupName
                    }
                    val resolver = activity.contentResolver
                    // insert creates the MediaStore entry and returns its content uri, or null if
                    // the entry could not be created.
                    val uri =
                        resolver.insert(MediaStore.Files.getContentUri("external"), values)
                    var fis: FileInputStream? = null
                    var pfd: ParcelFileDescriptor? = null
                    var src: FileChannel? = null
                    var dst: FileChannel? = null
                    try {
                        val databasePath = AppData.databasePath
                        // If the database file is missing or insert gave no uri, the copy is
                        // skipped. outFileName then stays null and the failure alert is shown.
                        if (databasePath.exists() && uri != null) {
                            // Mode "w" opens the new entry for writing. A null descriptor is only
                            // logged, which also leaves outFileName null.
                            pfd = activity.contentResolver.openFileDescriptor(uri, "w")
                            if (pfd == null) {
                                ServiceUserActivity.log.error("Database backupfile Null, backup ignored.")
                            } else {
                                // A FULL checkpoint moves the write-ahead log into the main
                                // database file, so copying just the .db file captures recent
                                // commits. The query only runs once the cursor is stepped, which
                                // is why moveToFirst is called, and use closes the cursor.
                                AppData.dbHelper.writableDatabase.rawQuery("PRAGMA wal_checkpoint(FULL)", null).use { it.moveToFirst() }
                                fis = FileInputStream(databasePath)
                                out = FileOutputStream(pfd.fileDescriptor)
                                src = fis.channel
                                dst = out.channel
                                // Copies from position 0 for src.size() bytes, so the whole
                                // database file goes to the descriptor in a single channel
                                // transfer. The file size is read at the moment of the call.
                                dst.transferFrom(src, 0L, src.size())
                                // Set only after transferFrom returns, so any exception thrown
                                // earlier leaves the result as failure.
                                outFileName = restorePath
                            }
                        } else {
                            ServiceUserActivity.log.error(
                                "Database(" +
                                        databasePath.toString() +
                                        ") NOT be found!, backup ignored."
                            )
                        }
                    } catch (e: Exception) {
                        ServiceUserActivity.log.error("backupDataBase error. " + Util.getErrorMsg(e))
                    } finally {
                        // Each resource is closed in its own try block, so a failing close is
                        // logged and does not stop the remaining ones from closing. Channels close
                        // first, then the streams, then the descriptor.
                        if (src != null) {
                            try {
                                src.close()
                            } catch (e: IOException) {
                                ServiceUserActivity.log.error("src closeCash error. " + e.message)
                            }
                        }
                        if (dst != null) {
                            try {
                                dst.close()
                            } catch (e: IOException) {
                                ServiceUserActivity.log.error("dst closeCash error. " + e.message)
                            }
                        }
                        if (fis != null) {
                            try {
                                fis.close()
                            } catch (e: IOException) {
                                ServiceUserActivity.log.error("srcFis closeCash error. " + e.message)
                            }
                        }
                        if (out != null) {
                            try {
                                out.close()
                            } catch (e: IOException) {
                                ServiceUserActivity.log.error("dstFis closeCash error. " + e.message)
                            }
                        }
                        if (pfd != null) {
                            try {
                                pfd.close()
                            } catch (e: IOException) {
                                ServiceUserActivity.log.error("pfd closeCash error. " + e.message)
                            }
                        }
                    }
                } else {
                    var fis: FileInputStream? = null
                    var src: FileChannel? = null
                    var dst: FileChannel? = null
                    try {
                        val databasePath = AppData.databasePath
                        // Before Android 10 the backup is written as a plain file under the public
                        // Documents directory. The folder name follows the REPOS check, the same
                        // as in the MediaStore branch.
                        if (databasePath.exists()) {
                            val REPOS_BACKUP_PATH: String
                            if (("buposPlay" == Constants.FlavorType.REPOS.getDescription()) ||
                                "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                            ) {
                                REPOS_BACKUP_PATH =
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                                        .toString() + "/REPOS/databaseBackup"
                            } else {
                                REPOS_BACKUP_PATH =
                                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                                        .toString() + "/MarketPOS/databaseBackup"
                            }
                            val backupDir = File(REPOS_BACKUP_PATH)
                            // A failed mkdirs is only logged. The FileOutputStream below then
                            // throws, the catch logs it, and the failure alert is shown.
                            if (!backupDir.exists() && !backupDir.mkdirs()) {
                                ServiceUserActivity.log.error("backupPath($REPOS_BACKUP_PATH) can't be created.")
                            }
                            val outFile = File(REPOS_BACKUP_PATH, backupName)
                            // Same checkpoint as in the MediaStore branch, so the copied file
                            // holds the committed data.
                            AppData.dbHelper.writableDatabase.rawQuery("PRAGMA wal_checkpoint(FULL)", null).use { it.moveToFirst() }
                            fis = FileInputStream(databasePath)
                            out = FileOutputStream(outFile)
                            src = fis.channel
                            dst = out.channel
                            dst.transferFrom(src, 0L, src.size())
                            ServiceUserActivity.log.info("Database backup created (" + backupName + ")")
                            // Here the alert shows the absolute file path, while the Android 10+
                            // branch shows the relative Documents path.
                            outFileName = outFile.absolutePath
                        } else {
                            ServiceUserActivity.log.error(
                                "Database(" +
                                        databasePath.toString() +
                                        ") NOT be found!, backup ignored."
                            )
                        }
                    } catch (e: Exception) {
                        ServiceUserActivity.log.error("backupDataBase error. " + Util.getErrorMsg(e))
                    } finally {
                        if (src != null) {
                            try {
                                src.close()
                            } catch (e: IOException) {
                                ServiceUserActivity.log.error("src closeCash error. " + e.message)
                            }
                        }
                        if (dst != null) {
                            try {
                                dst.close()
                            } catch (e: IOException) {
                                ServiceUserActivity.log.error("dst closeCash error. " + e.message)
                            }
                        }
                        if (fis != null) {
                            try {
                                fis.close()
                            } catch (e: IOException) {
                                ServiceUserActivity.log.error("srcFis closeCash error. " + e.message)
                            }
                        }
                        if (out != null) {
                            try {
                                out.close()
                            } catch (e: IOException) {
                                ServiceUserActivity.log.error("dstFis closeCash error. " + e.message)
                            }
                        }
                    }
                }
                // A single alert reports the outcome of both SDK branches. A success shows the
                // Service_Backup text with the path in parentheses.
                if (outFileName != null) {
                    GuiUtil.showAlert(
                        activity,
                        LoginActivity.getStringResources()
                            .getString(R.string.Service_Backup) + " (" + outFileName + ")"
                    )
                } else {
                    GuiUtil.showAlert(
                        activity,
                        LoginActivity.getStringResources().getString(R.string.Service_Backup_Fail)
                    )
                }
            }
        }
    }
}

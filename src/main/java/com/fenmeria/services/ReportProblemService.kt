/*
 * Builds a problem report for the current flavor and prepares a mail share intent with the report
 * archive attached. reportProblem and reportProblemRemoteLog clear old artifacts, then write a
 * screenshot and backups into the flavor's log directory. They call sendMail or sendRemoteMail,
 * which write a device and account summary there and call collectAndCompressFiles to zip that
 * directory into the report directory. collectAndCompressFiles stores the archive in
 * destinationFile, which the mail code reads next. The companion object supplies the database
 * lookups and the zip helpers, and some reports are also queued to UploadService for an S3 upload.
 */
package com.fenmeria.services

import android.Manifest.permission
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.provider.Settings
import android.view.View

import androidx.core.app.JobIntentService
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.bupos.R
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.dao.DatabaseHelper
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.ConstantsBupos
import com.fenmeria.model.ConstantsKitchen
import com.fenmeria.model.ConstantsRemote
import com.fenmeria.model.ConstantsWaiter
import com.fenmeria.model.ReposException
import com.fenmeria.s3.UploadService
import com.fenmeria.util.Util

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Each instance keeps the archive produced by its last collectAndCompressFiles call in
 * destinationFile, so one instance should drive a whole report from cleanup through sendMail or
 * sendRemoteMail.
 */
class ReportProblemService {

    /**
     * Static helpers shared by both mail builders: small SETTINGS, PLAYSTORE_HISTORY, SURVEY and
     * order-count lookups for the summary text, plus the screenshot writer and the recursive zip
     * routines.
     */
    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(ReportProblemService::class.java)

        /**
         * Returns the ITEM_NAME of the first PLAYSTORE_HISTORY row whose PURCHASE_STATUS is 1, or
         * "---" when no row matches or the query fails, because errors are logged and not
         * rethrown.
         */
        @JvmStatic
        fun getActiveSub(): String? {
            val database: SQLiteDatabase = AppData.dbHelper.writableDatabase
            // The placeholder is what ends up in the summary line when the table has no matching
            // purchase.
            var activeSubs: String? = "---"
            try {
                // The status is bound as the string "1" through the selection arguments rather
                // than concatenated into the SQL.
                database.rawQuery(
                    "SELECT ITEM_NAME FROM PLAYSTORE_HISTORY WHERE PURCHASE_STATUS=?",
                    arrayOf(1.toString())
                ).use { cursor ->
                    if (cursor.moveToNext()) {
                        // Only the first matching row is read; any further active purchases are
                        // ignored, and since there is no ORDER BY, which row comes first is up to
                        // SQLite.
                        activeSubs = cursor.getString(cursor.getColumnIndex("ITEM_NAME"))
                    }
                }
            } catch (e: Throwable) {
                log.error("db error. getActiveSub: " + Util.getErrorMsg(e))
                e.stackTrace
            }
            return activeSubs
        }

        /**
         * Despite the name, the value is a row count: the number of rows in ORDERS plus the number
         * in ARCHIVE_ORDERS, for example 120 live plus 30 archived gives 150.
         */
        @JvmStatic
        val lastOrderId: Long
            get() {
                AppData.dbHelper.writableDatabase
                var orderCount: Long = 0
                try {
                    // queryNumEntries runs SELECT COUNT(*) on the table, so the result does not
                    // depend on order ids or gaps in them.
                    orderCount = DatabaseUtils.queryNumEntries(
                        AppData.dbHelper.writableDatabase,
                        "ORDERS"
                    )
                    orderCount += DatabaseUtils.queryNumEntries(
                        AppData.dbHelper.writableDatabase,
                        "ARCHIVE_ORDERS"
                    )
                } catch (e: Throwable) {
                    log.error("db error. getLastOrderId: " + Util.getErrorMsg(e))
                    // Unlike the survey and subscription-pack lookups, a failure here is rethrown,
                    // so a database error aborts the whole summary built in sendMail or
                    // sendRemoteMail.
                    throw e
                }
                return orderCount
            }

        /**
         * Reads MESSAGE from the first row of SURVEY, defaulting to "--" when the table is empty
         * or the query fails.
         */
        @JvmStatic
        val lastSurveyComment: String?
            get() {
                val database: SQLiteDatabase = AppData.dbHelper.writableDatabase
                var surveyComment: String? = "--"
                try {
                    // The query has no ORDER BY or WHERE, so "first row" is whatever SQLite
                    // returns first, not necessarily the newest survey entry.
                    database.rawQuery("SELECT MESSAGE FROM SURVEY", null).use { cursor ->
                        if (cursor.moveToNext()) {
                            surveyComment = cursor.getString(cursor.getColumnIndex("MESSAGE"))
                        }
                    }
                } catch (e: Throwable) {
                    log.error("db error. getLastSurveyComment: " + Util.getErrorMsg(e))
                    e.stackTrace
                }
                return surveyComment
            }

        /**
         * Same lookup as lastSurveyComment but for the POINT column, again from the first row
         * SQLite returns and with "--" as the fallback.
         */
        @JvmStatic
        val lastSurveyRate: String?
            get() {
                val database: SQLiteDatabase = AppData.dbHelper.writableDatabase
                var surveyRate: String? = "--"
                try {
                    database.rawQuery("SELECT POINT FROM SURVEY", null).use { cursor ->
                        if (cursor.moveToNext()) {
                            // getString returns the column as text, so a numeric rating comes back
                            // in its string form, for example "4".
                            surveyRate = cursor.getString(cursor.getColumnIndex("POINT"))
                        }
                    }
                } catch (e: Throwable) {
                    log.error("db error. getLastSurveyRate: " + Util.getErrorMsg(e))
                    e.stackTrace
                }
                return surveyRate
            }

        /**
         * Reads the SUBSCRIBERS_PLAYSTORE value from SETTINGS, returning the text "false" when no
         * such row exists; a query failure is rethrown.
         */
        @JvmStatic
        val isSub: String?
            get() {
                var subscriber: String? = "false"
                val database: SQLiteDatabase =
                    AppData.dbHelper.writableDatabase
                try {
                    database.rawQuery(
                        "SELECT VALUE FROM SETTINGS WHERE NAME=?",
                        arrayOf("SUBSCRIBERS_PLAYSTORE")
                    ).use { cursor ->
                        while (cursor.moveToNext()) {
                            subscriber = cursor.getString(cursor.getColumnIndex("VALUE"))
                        }
                    }
                } catch (e: Throwable) {
                    log.error("db error. isSub: " + Util.getErrorMsg(e))
                    throw e
                }
                return subscriber
            }

        /**
         * Writes a full-quality JPEG of the given view to "<log dir>/<now>.jpg" for the flavor
         * that matches. Any failure, including a null view, is logged and swallowed so the report
         * continues without a screenshot.
         */
        @JvmStatic
        fun takeScreenshot(view: View?, now: String) {
            try {
                // Every flavor test in this class compares the same fixed literal with a
                // FlavorType description, and the first branch whose description equals it is
                // taken; when none match, nothing is written.
                if (("buposPlay" == Constants.FlavorType.REPOS.description) || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                    val dirPath = Constants.DIRECTORY_LOG_FILES
                    val folder = File(dirPath)
                    // mkdir creates only the last path segment; a false result is fine when the
                    // directory already exists, and the method gives up only when the path is
                    // still not a directory.
                    val success = folder.mkdir()
                    if (!success) {
                        val temp = folder.isDirectory
                        if (!temp) {
                            log.error("Source directory($dirPath) could NOT be found")
                            return
                        }
                    }
                    // The file name is the caller's timestamp, so reportProblem's 14-digit stamp
                    // yields the image "<stamp>.jpg", which shares its stamp with the archive
                    // built later from the same Date.
                    val imagePath = "$dirPath/$now.jpg"

                    // create bitmap screen capture
                    view!!.isDrawingCacheEnabled = true
                    // The cached bitmap is copied before the cache is switched off, because
                    // disabling the drawing cache releases the cached bitmap.
                    view.buildDrawingCache()
                    val bitmap = Bitmap.createBitmap(view.drawingCache)
                    view.isDrawingCacheEnabled = false

                    val imageFile = File(imagePath)
                    val out = FileOutputStream(imageFile)
                    // Quality 100 is the JPEG maximum; the compressed bytes go straight to the
                    // file stream, which is then flushed and closed.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                } else if (("buposPlay" == Constants.FlavorType.BUPOS.description) || ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
                    val dirPath = ConstantsBupos.DIRECTORY_LOG_FILES
                    val folder = File(dirPath)
                    val success = folder.mkdir()
                    if (!success) {
                        val temp = folder.isDirectory
                        if (!temp) {
                            log.error("Source directory($dirPath) could NOT be found")
                            return
                        }
                    }
                    val imagePath = "$dirPath/$now.jpg"

                    // create bitmap screen capture
                    view!!.isDrawingCacheEnabled = true
                    val bitmap = Bitmap.createBitmap(view.drawingCache)
                    view.isDrawingCacheEnabled = false

                    val imageFile = File(imagePath)
                    val out = FileOutputStream(imageFile)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                } else if (("buposPlay" == Constants.FlavorType.WAITER.description)) {
                    val dirPath = ConstantsWaiter.DIRECTORY_LOG_FILES
                    val folder = File(dirPath)
                    val success = folder.mkdir()
                    if (!success) {
                        val temp = folder.isDirectory
                        if (!temp) {
                            log.error("Source directory($dirPath) could NOT be found")
                            return
                        }
                    }
                    val imagePath = "$dirPath/$now.jpg"

                    // create bitmap screen capture
                    view!!.isDrawingCacheEnabled = true
                    val bitmap = Bitmap.createBitmap(view.drawingCache)
                    view.isDrawingCacheEnabled = false

                    val imageFile = File(imagePath)
                    val out = FileOutputStream(imageFile)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                } else if (("buposPlay" == Constants.FlavorType.KITCHEN.description)) {
                    val dirPath = ConstantsKitchen.DIRECTORY_LOG_FILES
                    val folder = File(dirPath)
                    val success = folder.mkdir()
                    if (!success) {
                        val temp = folder.isDirectory
                        if (!temp) {
                            log.error("Source directory($dirPath) could NOT be found")
                            return
                        }
                    }
                    val imagePath = "$dirPath/$now.jpg"

                    // create bitmap screen capture
                    view!!.isDrawingCacheEnabled = true
                    val bitmap = Bitmap.createBitmap(view.drawingCache)
                    view.isDrawingCacheEnabled = false

                    val imageFile = File(imagePath)
                    val out = FileOutputStream(imageFile)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                } else if (("buposPlay" == Constants.FlavorType.REMOTE.description)) {
                    val dirPath = ConstantsRemote.DIRECTORY_LOG_FILES
                    val folder = File(dirPath)
                    val success = folder.mkdir()
                    if (!success) {
                        val temp = folder.isDirectory
                        if (!temp) {
                            log.error("Source directory($dirPath) could NOT be found")
                            return
                        }
                    }
                    val imagePath = "$dirPath/$now.jpg"

                    // create bitmap screen capture
                    view!!.isDrawingCacheEnabled = true
                    val bitmap = Bitmap.createBitmap(view.drawingCache)
                    view.isDrawingCacheEnabled = false

                    val imageFile = File(imagePath)
                    val out = FileOutputStream(imageFile)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                }
            } catch (e: Throwable) {
                // Swallowing the error here means reportProblem always goes on to the backups and
                // the mail intent even when no screenshot was saved.
                log.error("takeScreenshot error. " + Util.getErrorMsg(e))
            }
        }

        /**
         * Zips sourcePath into the file "<destinationPath>/<now>", where now is the full archive
         * file name, extension included. Directory problems are logged and make it return without
         * an archive, while stream errors remove the partial file and are rethrown.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun zipFileAtPath(sourcePath: String, destinationPath: String, now: String) {
            try {
                val sourceFolder = File(sourcePath)
                // A missing source directory is created here, so a first report on a fresh install
                // still produces an archive, just an empty one.
                var success = sourceFolder.mkdir()
                if (!success) {
                    val temp = sourceFolder.isDirectory
                    if (!temp) {
                        log.error("Source directory($sourcePath) could NOT be found")
                        return
                    }
                }
                val destinationFolder = File(destinationPath)
                // The destination directory is created the same way, one level only, so its parent
                // must already exist.
                success = destinationFolder.mkdir()
                if (!success) {
                    val temp = destinationFolder.isDirectory
                    if (!temp) {
                        log.error("Target directory($destinationPath) could NOT be created:")
                        return
                    }
                }
                // Callers pass a name such as "<prefix>_<stamp>.zip", so the archive lands
                // directly in the report directory under that name.
                val path = "$destinationPath/$now"
                val fos = FileOutputStream(path)
                val bos = BufferedOutputStream(fos)
                // The streams are chained file, buffer, zip; closing the ZipOutputStream closes
                // the two beneath it.
                val out = ZipOutputStream(bos)
                try {
                    if (sourceFolder.isDirectory) {
                        // Entry names are cut relative to the source's parent, so they keep the
                        // source folder name: for source "/x/logs" the parent length is 2 and
                        // "/x/logs/a.jpg" becomes the entry "/logs/a.jpg".
                        zipSubFolder(out, sourceFolder, sourceFolder.parent.length)
                    } else {
                        val buffer = ByteArray(2048)
                        val fi = FileInputStream(sourcePath)
                        val origin = BufferedInputStream(fi, buffer.size)
                        try {
                            val entry: String
                            entry = try {
                                val pathArray =
                                    sourcePath.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
                                pathArray[pathArray.size - 1]
                            } catch (e: Throwable) {
                                log.error("getLastPathComponent error. " + Util.getErrorMsg(e))
                                throw e
                            }
                            out.putNextEntry(ZipEntry(entry))
                            var count: Int
                            while (origin.read(buffer, 0, buffer.size).also { count = it } != -1) {
                                out.write(buffer, 0, count)
                            }
                        } finally {
                            origin.close()
                        }
                    }
                    // Closing the zip stream writes the central directory; without it the archive
                    // would not be a readable zip even though entries were written.
                    out.close()
                } catch (e: Throwable) {
                    // An incomplete archive is closed and removed.
                    try {
                        out.close()
                    } catch (ignored: Throwable) {
                    }
                    File(path).delete()
                    throw e
                }
            } catch (e: Throwable) {
                // Every failure is logged once more here and rethrown as is, and
                // collectAndCompressFiles turns it into a ReposException.
                log.error("zipFileAtPath error. " + Util.getErrorMsg(e))
                throw e
            }
        }

        /**
         * Adds every regular file under folder, at any depth, to out as an entry named by the file
         * path minus its first basePathLength characters. Empty directories produce no entries,
         * and any error is logged and rethrown.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun zipSubFolder(out: ZipOutputStream, folder: File, basePathLength: Int) {
            try {
                // listFiles returns null for an unreadable directory; iterating that throws, and
                // the catch below logs and rethrows it.
                val fileList = folder.listFiles()
                var origin: BufferedInputStream? = null
                for (file in fileList) {
                    if (file.isDirectory) {
                        // Subfolders reuse the same basePathLength, so nested files keep their
                        // full path below the base, for example "/logs/sub/b.db".
                        zipSubFolder(out, file, basePathLength)
                    } else {
                        val buffer = ByteArray(2048)
                        val unmodifiedFilePath = file.path
                        // With a base length of 2, "/x/logs/a.jpg" turns into "/logs/a.jpg".
                        val relativePath = unmodifiedFilePath.substring(basePathLength)
                        log.info("Searching SubFolders Path: $relativePath")
                        val fi = FileInputStream(unmodifiedFilePath)
                        origin = BufferedInputStream(fi, buffer.size)
                        try {
                            // Each entry must be opened with putNextEntry before its bytes are
                            // written; the next putNextEntry closes the previous entry.
                            val entry = ZipEntry(relativePath)
                            out.putNextEntry(entry)
                            var count: Int
                            // Copies in 2048-byte chunks until read returns -1, writing only count
                            // bytes each time so the last, shorter chunk is not padded.
                            while (origin.read(buffer, 0, buffer.size).also { count = it } != -1) {
                                out.write(buffer, 0, count)
                            }
                        } finally {
                            // The input is closed in finally so a failed read does not leave the
                            // file open while the exception travels up.
                            origin?.close()
                        }
                    }
                }
            } catch (e: Throwable) {
                log.error("zipSubFolder error. " + Util.getErrorMsg(e))
                throw e
            }
        }
    }

    /**
     * Archive produced by the last collectAndCompressFiles call; sendMail and sendRemoteMail read
     * it with !! right afterwards for the body text, the FileProvider URI and the upload path.
     */
    @JvmField
    var destinationFile: File? = null
    /**
     * Resolved once from the application's Dagger component and cast to SettingsServiceImpl
     * wherever the mastermail setting is read.
     */
    @JvmField
    val settingsService: SettingsService

    init {
        // The cast assumes the application component is the generated DaggerAppComponent; any
        // other component type makes construction throw ClassCastException.
        settingsService = (AppData.mainApplication.component as DaggerAppComponent).settingsService
    }

    /**
     * Zips the flavor's log directory into its report directory as "<prefix>_<now>.zip" and
     * records the result in destinationFile. Any failure becomes a ReposException that carries the
     * original message.
     */
    @Throws(ReposException::class)
    public fun collectAndCompressFiles(now: String) {
        if (("buposPlay" == Constants.FlavorType.REPOS.description) || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)) {
            // With now "<stamp>" the REPOS flavors get "<prefix>_<stamp>.zip"; the KITCHEN, WAITER
            // and REMOTE branches insert "_Kitchen_", "_Waiter_" or "_Remote_" in place of the
            // first underscore.
            val fileName = "RePOS".replace(" ", "") + "_" + now + ".zip"
            try {
                val sourcePath = Constants.DIRECTORY_LOG_FILES
                val destinationPath = Constants.DIRECTORY_REPORT_PROBLEM
                // zipFileAtPath can return without throwing when a directory cannot be made, which
                // is why existence is checked again afterwards.
                zipFileAtPath(sourcePath, destinationPath, fileName)
                log.info("Sending file $destinationPath/$fileName")
                // destinationFile is set before the check, so even after a failed zip it points at
                // the expected path rather than staying null.
                destinationFile = File("$destinationPath/$fileName")
                if (!destinationFile!!.isFile) {
                    log.error("File($destinationPath/$fileName) could NOT be created!")
                    // A missing archive only logs and returns; the caller's later attachment check
                    // logs again, and building the URI may still fail on the missing file.
                    return
                }
            } catch (e: Throwable) {
                log.error("collectAndCompressFiles error. " + Util.getErrorMsg(e))
                // e.message can be null, in which case toString() turns it into the text "null".
                throw ReposException(e.message.toString())
            }
        } else if (("buposPlay" == Constants.FlavorType.KITCHEN.description)) {
            val fileName = "RePOS".replace(" ", "") + "_Kitchen_" + now + ".zip"
            try {
                val sourcePath: String = ConstantsKitchen.DIRECTORY_LOG_FILES
                val destinationPath: String = ConstantsKitchen.DIRECTORY_REPORT_PROBLEM
                zipFileAtPath(sourcePath, destinationPath, fileName)
                log.info("Sending file $destinationPath/$fileName")
                destinationFile = File("$destinationPath/$fileName")
                if (!destinationFile!!.isFile) {
                    log.error("File($destinationPath/$fileName) could NOT be created!")
                    return
                }
            } catch (e: Throwable) {
                log.error("collectAndCompressFiles error. " + Util.getErrorMsg(e))
                throw ReposException(e.message.toString())
            }
        } else if (("buposPlay" == Constants.FlavorType.WAITER.description)) {
            val fileName = "RePOS".replace(" ", "") + "_Waiter_" + now + ".zip"
            try {
                val sourcePath: String = ConstantsWaiter.DIRECTORY_LOG_FILES
                val destinationPath: String = ConstantsWaiter.DIRECTORY_REPORT_PROBLEM
                zipFileAtPath(sourcePath, destinationPath, fileName)
                log.info("Sending file $destinationPath/$fileName")
                destinationFile = File("$destinationPath/$fileName")
                if (!destinationFile!!.isFile) {
                    log.error("File($destinationPath/$fileName) could NOT be created!")
                    return
                }
            } catch (e: Throwable) {
                log.error("collectAndCompressFiles error. " + Util.getErrorMsg(e))
                throw ReposException(e.message.toString())
            }
        } else if (("buposPlay" == Constants.FlavorType.REMOTE.description)) {
            val fileName = "MarketPos".replace(" ", "") + "_Remote_" + now + ".zip"
            try {
                val sourcePath: String = ConstantsRemote.DIRECTORY_LOG_FILES
                val destinationPath: String = ConstantsRemote.DIRECTORY_REPORT_PROBLEM
                zipFileAtPath(sourcePath, destinationPath, fileName)
                log.info("Sending file $destinationPath/$fileName")
                destinationFile = File("$destinationPath/$fileName")
                if (!destinationFile!!.isFile) {
                    log.error("File($destinationPath/$fileName) could NOT be created!")
                    return
                }
            } catch (e: Throwable) {
                log.error("collectAndCompressFiles error. " + Util.getErrorMsg(e))
                throw ReposException(e.message.toString())
            }
        } else {
            // The default branch covers every flavor not matched above, the BUPOS flavors
            // included, and uses the ConstantsBupos directories.
            val fileName = "MarketPos".replace(" ", "") + "_" + now + ".zip"
            try {
                val sourcePath: String = ConstantsBupos.DIRECTORY_LOG_FILES
                val destinationPath: String = ConstantsBupos.DIRECTORY_REPORT_PROBLEM
                zipFileAtPath(sourcePath, destinationPath, fileName)
                log.info("Sending file $destinationPath/$fileName")
                destinationFile = File("$destinationPath/$fileName")
                if (!destinationFile!!.isFile) {
                    log.error("File($destinationPath/$fileName) could NOT be created!")
                    return
                }
            } catch (e: Throwable) {
                log.error("collectAndCompressFiles error. " + Util.getErrorMsg(e))
                throw ReposException(e.message.toString())
            }
        }
    }

    /**
     * Entry point for a user report: gathers fresh artifacts for the flavor and returns the mail
     * share intent from sendMail. Any failure, including one from sendMail, is logged and rethrown
     * as a ReposException.
     */
    @Throws(ReposException::class)
    fun reportProblem(view: View?, problemName: String): Intent? {
        try {
            val nowAsDate = Date()
            // yyyyMMddHHmmss gives a 14-digit local-time stamp that names the screenshot; sendMail
            // formats the same Date again, so the archive name carries an identical stamp.
            val now = SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate)
            if (("buposPlay" == Constants.FlavorType.REPOS.description) || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                val dirPath = Constants.DIRECTORY_LOG_FILES
                val filePath = Constants.DIRECTORY_EXCELL_FILES
                val destinationPath: String = Constants.DIRECTORY_REPORT_PROBLEM
                // The directories are passed to Util.cleanDirectory with an extension before
                // anything new is written into them, so the new screenshot, backups and archive
                // are produced after the cleanup.
                Util.cleanDirectory(dirPath, ".jpg")
                Util.cleanDirectory(dirPath, ".db")
                Util.cleanDirectory(filePath, ".xls")
                Util.cleanDirectory(destinationPath, ".zip")
                // The screenshot goes into the log directory, which collectAndCompressFiles later
                // zips, so it ends up in the archive.
                takeScreenshot(view, now)
                // The database backup targets the log directory so it is zipped too; the
                // spreadsheet export goes to DIRECTORY_EXCELL_FILES, which only the REPOS and
                // default branches prepare.
                DatabaseHelper.backupDataBase(dirPath)
                DatabaseHelper.backupDataExcell(filePath)
            } else if (("buposPlay" == Constants.FlavorType.KITCHEN.description)) {
                val dirPath: String = ConstantsKitchen.DIRECTORY_LOG_FILES
                val destinationPath: String = ConstantsKitchen.DIRECTORY_REPORT_PROBLEM
                Util.cleanDirectory(dirPath, ".jpg")
                Util.cleanDirectory(dirPath, ".db")
                Util.cleanDirectory(destinationPath, ".zip")
                takeScreenshot(view, now)
                DatabaseHelper.backupDataBase(dirPath)
            } else if (("buposPlay" == Constants.FlavorType.WAITER.description)) {
                val dirPath: String = ConstantsWaiter.DIRECTORY_LOG_FILES
                val destinationPath: String = ConstantsWaiter.DIRECTORY_REPORT_PROBLEM
                Util.cleanDirectory(dirPath, ".jpg")
                Util.cleanDirectory(dirPath, ".db")
                Util.cleanDirectory(destinationPath, ".zip")
                takeScreenshot(view, now)
                DatabaseHelper.backupDataBase(dirPath)
            } else if (("buposPlay" == Constants.FlavorType.REMOTE.description)) {
                val dirPath: String = ConstantsRemote.DIRECTORY_LOG_FILES
                val destinationPath: String = ConstantsRemote.DIRECTORY_REPORT_PROBLEM
                Util.cleanDirectory(dirPath, ".jpg")
                Util.cleanDirectory(dirPath, ".db")
                Util.cleanDirectory(destinationPath, ".zip")
                takeScreenshot(view, now)
                DatabaseHelper.backupDataBase(dirPath)
            } else {
                val dirPath: String = ConstantsBupos.DIRECTORY_LOG_FILES
                val filePath: String = ConstantsBupos.DIRECTORY_EXCELL_FILES
                val destinationPath: String = ConstantsBupos.DIRECTORY_REPORT_PROBLEM
                Util.cleanDirectory(dirPath, ".jpg")
                Util.cleanDirectory(dirPath, ".db")
                Util.cleanDirectory(destinationPath, ".zip")
                Util.cleanDirectory(filePath, ".xls")
                takeScreenshot(view, now)
                DatabaseHelper.backupDataBase(dirPath)
                DatabaseHelper.backupDataExcell(filePath)
            }

            // Passing the Date rather than the formatted string lets sendMail rebuild the same
            // stamp for the archive name, subject and upload key.
            return sendMail(nowAsDate, problemName)
        } catch (e: Throwable) {
            log.error("reportProblem error. " + Util.getErrorMsg(e))
            throw ReposException(e.message.toString())
        }
    }

    /**
     * Same artifact gathering as reportProblem but without a screenshot, then sendRemoteMail,
     * which always queues an upload tagged with id and problemName. Nothing is returned, and
     * failures become ReposException.
     */
    @Throws(ReposException::class)
    fun reportProblemRemoteLog(problemName: String, id: Long?) {
        try {
            val nowAsDate = Date()
            val now = SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate)
            if (("buposPlay" == Constants.FlavorType.REPOS.description) || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                val dirPath = Constants.DIRECTORY_LOG_FILES
                val filePath = Constants.DIRECTORY_EXCELL_FILES
                val destinationPath: String = Constants.DIRECTORY_REPORT_PROBLEM
                Util.cleanDirectory(dirPath, ".jpg")
                Util.cleanDirectory(dirPath, ".db")
                Util.cleanDirectory(filePath, ".xls")
                Util.cleanDirectory(destinationPath, ".zip")
                DatabaseHelper.backupDataBase(dirPath)
                DatabaseHelper.backupDataExcell(filePath)
            } else if (("buposPlay" == Constants.FlavorType.KITCHEN.description)) {
                val dirPath: String = ConstantsKitchen.DIRECTORY_LOG_FILES
                val destinationPath: String = ConstantsKitchen.DIRECTORY_REPORT_PROBLEM
                Util.cleanDirectory(dirPath, ".jpg")
                Util.cleanDirectory(dirPath, ".db")
                Util.cleanDirectory(destinationPath, ".zip")
                DatabaseHelper.backupDataBase(dirPath)
            } else if (("buposPlay" == Constants.FlavorType.WAITER.description)) {
                val dirPath: String = ConstantsWaiter.DIRECTORY_LOG_FILES
                val destinationPath: String = ConstantsWaiter.DIRECTORY_REPORT_PROBLEM
                Util.cleanDirectory(dirPath, ".jpg")
                Util.cleanDirectory(dirPath, ".db")
                Util.cleanDirectory(destinationPath, ".zip")
                DatabaseHelper.backupDataBase(dirPath)
            } else if (("buposPlay" == Constants.FlavorType.REMOTE.description)) {
                val dirPath: String = ConstantsRemote.DIRECTORY_LOG_FILES
                val destinationPath: String = ConstantsRemote.DIRECTORY_REPORT_PROBLEM
                Util.cleanDirectory(dirPath, ".jpg")
                Util.cleanDirectory(dirPath, ".db")
                Util.cleanDirectory(destinationPath, ".zip")
                DatabaseHelper.backupDataBase(dirPath)
            } else {
                val dirPath: String = ConstantsBupos.DIRECTORY_LOG_FILES
                val filePath: String = ConstantsBupos.DIRECTORY_EXCELL_FILES
                val destinationPath: String = ConstantsBupos.DIRECTORY_REPORT_PROBLEM
                Util.cleanDirectory(dirPath, ".jpg")
                Util.cleanDirectory(dirPath, ".db")
                Util.cleanDirectory(destinationPath, ".zip")
                Util.cleanDirectory(filePath, ".xls")
                DatabaseHelper.backupDataBase(dirPath)
                DatabaseHelper.backupDataExcell(filePath)
            }
            // sendRemoteMail builds a share intent too but returns nothing, so this path only
            // produces the archive and the upload job.
            sendRemoteMail(nowAsDate, id, problemName)
        } catch (e: Throwable) {
            log.error("reportProblem error. " + Util.getErrorMsg(e))
            throw ReposException(e.message.toString())
        }
    }


    /**
     * Writes "Software Info.txt" with device, store and account details into the flavor's log
     * directory, zips that directory, and returns an ACTION_SEND intent with the archive attached.
     * Failures are logged and rethrown unchanged.
     */
    @Throws(ReposException::class, IOException::class)
    fun sendMail(nowAsDate: Date, problemName: String): Intent? {
        val now = SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate)
        // The SENDTO "mailto:" intent becomes the selector below, so only apps that handle mailto
        // links are offered while the real action stays SEND with an attachment.
        val shareIntent = Intent(Intent.ACTION_SEND)
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")
        // One support address is used by default and replaced only when a BUPOS flavor matches;
        // the trailing semicolon is part of the single array element.
        var destinations = "support@vendor-one.example;"
        if (("buposPlay" == Constants.FlavorType.BUPOS.description) || ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
            destinations = "support@vendor-two.example;"
        }
        try {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val applicationContext = AuthUI.getApplicationContext()
            var bluetoothDeviceName: String? = "No Bluetooth Device"
            // Build.DEVICE is the fallback name when Bluetooth is unavailable or its name cannot
            // be read.
            var deviceName: String? = Build.DEVICE
            if (bluetoothAdapter != null) {
                // From Android 12 on, the adapter name is read only when BLUETOOTH_CONNECT is
                // granted. In that case DEVICE below reports the Bluetooth name instead of Build.DEVICE.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
                        applicationContext,
                        permission.BLUETOOTH_CONNECT
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    bluetoothDeviceName = bluetoothAdapter.name
                    deviceName = bluetoothAdapter.name
                } else {
                    bluetoothDeviceName = "Bluetooth is Not Enabled"
                }
            }
            // The size comes from the system Resources, so it does not depend on any activity's
            // configuration.
            val widthPixels = Resources.getSystem().displayMetrics.widthPixels
            val heightPixels = Resources.getSystem().displayMetrics.heightPixels
            var info = ""
            if (AppData.restaurantData != null) {
                // trimIndent drops the blank first and last lines, giving "Company
                // Information\nCompany Name : <name>\n", so the following lines start on a new
                // line.
                info =
                    """
                    Company Information
                    Company Name : ${AppData.restaurantData?.name}
                    
                    """.trimIndent()
                // These fields are read through ?. on the restaurant data even inside the null
                // check, and any null field is printed as "null".
                info += "Company Address : ${AppData.restaurantData?.adress}\n"
                info += "Company Phone : ${AppData.restaurantData?.phoneNumber}\n"
                info += "Working Hours : ${AppData.restaurantData?.workinghours}\n"
                val webSiteLine = "WebSite : ${AppData.restaurantData?.webSite}\n"
                info += webSiteLine

            }
            // The version and database numbers in these lines are fixed literals in this method,
            // not values read from the build or the database.
            info += "APK Version: v1.04.39d\n"
            info += "APK Compile Time: ${AppData.compileTime}\n"
            info += "DB Version: 82\n"
            info += "Android Version: ${android.os.Build.VERSION.RELEASE}\n"
            info += "Screen Resolution: ${widthPixels}x${heightPixels}\n"
            info += "Bluetooth DeviceName: $bluetoothDeviceName\n"
            info += "BOARD: ${Build.BOARD}\n"
            info += "BOOTLOADER: ${Build.BOOTLOADER}\n"
            info += "BRAND: ${android.os.Build.BRAND}\n"
            info += "DEVICE: $deviceName\n"
            info += "DISPLAY: ${Build.DISPLAY}\n"
            info += "HARDWARE: ${Build.HARDWARE}\n"
            info += "HOST: ${android.os.Build.HOST}\n"
            info += "ID: ${android.os.Build.ID}\n"
            info += "MANUFACTURER: ${Build.MANUFACTURER}\n"
            info += "MODEL: ${android.os.Build.MODEL}\n"
            info += "TIME: ${android.os.Build.TIME}\n"
            info += "USER: ${android.os.Build.USER}\n"
            info += "FIRST INSTALL TIME: : ${AppData.installTime}\n"
            // ANDROID_ID is the per-device id; the same value is used later as a folder in the
            // upload key.
            info += "DEVICE ID: ${
            Settings.Secure.getString(
                AppData.mainApplication.applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            }\n"
            val auth = FirebaseAuth.getInstance()
            info += if (auth.currentUser != null) {
                "MAIL: ${auth.currentUser!!.email}\n"
            } else {
                "MAIL: User Not Logged In\n"
            }
            info += "COUNTRY/CITY: ${AppData.countryCode}/${AppData.city}\n"
            info += "LANGUAGE: ${Locale.getDefault().language}\n"
            info += "CURRENCY: ${AppData.currencyCode}\n"
            info += "SYSTEM IP: ${AppData.localIPAddress}\n"
            info += "CASH PRINTER IP/PORT/CODEPAGE: ${AppData.EthPrinterIpAddressCash}/${AppData.EthPrinterIpPortCash}/${AppData.EthPrinterCodePageCash}\n"
            info += "KITCHEN PRINTER IP/PORT/CODEPAGE: ${AppData.EthPrinterIpAddressKitchen}/${AppData.EthPrinterIpPortKitchen}/${AppData.EthPrinterCodePageKitchen}\n"
            // lastOrderId and isSub rethrow database errors, so a failure there ends sendMail,
            // while the subscription-pack and survey lookups fall back to placeholders.
            info += "ORDER COUNT: ${lastOrderId}\n"
            info += "ORDER COUNT ONLINE: ${AppData.OnlineOrderCount}\n"
            info += "IS ONLINE OPEN: ${AppData.isOnlineOrderActive}\n"
            info += "ONLINE SHOP DOMAIN: ${AppData.onlinerestaurantDomain}\n"
            info += "IS SUBSCRIBER: $isSub\n"
            info += "SUBSCRIPTION PACK: ${getActiveSub()}\n"
            info += "SUBSCRIPTION TRAIL COUNT: ${AppData.purchasetrialcount}\n"
            info += "APP RATE: ${lastSurveyRate}\n"
            info += "APP RATE COMMENT: ${lastSurveyComment}\n"
            log.info(info)
            val dir: File

            // The summary goes to the same log directory that collectAndCompressFiles zips, with
            // the REPOS flavors first and every unmatched flavor falling to ConstantsBupos.
            if (("buposPlay" == Constants.FlavorType.REPOS.description) || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                dir = File(Constants.DIRECTORY_LOG_FILES)
            } else if (("buposPlay" == Constants.FlavorType.WAITER.description)) {
                dir = File(ConstantsWaiter.DIRECTORY_LOG_FILES)
            } else if (("buposPlay" == Constants.FlavorType.KITCHEN.description)) {
                dir = File(ConstantsKitchen.DIRECTORY_LOG_FILES)
            } else if (("buposPlay" == Constants.FlavorType.REMOTE.description)) {
                dir = File(ConstantsRemote.DIRECTORY_LOG_FILES)
            } else {
                dir = File(ConstantsBupos.DIRECTORY_LOG_FILES)
            }

            // mkdir creates only the last level and its result is ignored; if the directory still
            // does not exist, the FileWriter below throws.
            if (!dir.exists()) dir.mkdir()
            val file = File(dir, "Software Info.txt")
            log.info(file.absolutePath)
            // FileWriter without the append flag truncates, so each report replaces the previous
            // summary; append here only writes the text.
            val writer = FileWriter(file)
            writer.append(info)
            writer.flush()
            writer.close()
            // The summary must be written and closed before zipping, otherwise it would be missing
            // or partial in the archive.
            collectAndCompressFiles(now)
            shareIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(destinations))

            // With nobody logged in the subject ends in "login screen" instead of a username.
            var userName: String? = ""
            if (AppData.user == null) {
                userName = "login screen"
            } else {
                userName = AppData.user.username
            }
            val mailTitle: String
            if (("buposPlay" == Constants.FlavorType.REPOS.description) || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                // Subject layout: flavor prefix, the reportProblem1 resource, a flavor and version
                // tag, the 14-digit stamp and the username, for example "<prefix>
                // <text><tag>_<stamp>_<user>".
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "RePOS " + LoginActivity.getStringResources().getString(R.string.reportProblem1) + "RePOS _v1.04.39d_" + SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate) + "_" + userName)
                mailTitle = "RePOS Sorun/\u00d6neri Bildirim(" + LoginActivity.getStringResources().getString(R.string.reporterrortitle) + ")"
            } else if (("buposPlay" == Constants.FlavorType.WAITER.description)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "RePOS " + LoginActivity.getStringResources().getString(R.string.reportProblem1) + "RePOS _Waiter_v1.04.39d_" + SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate) + "_" + userName)
                mailTitle = "RePOS WaiterSorun/\u00d6neri Bildirim(" + LoginActivity.getStringResources().getString(R.string.reporterrortitle) + ")"
            } else if (("buposPlay" == Constants.FlavorType.KITCHEN.description)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "RePOS " + LoginActivity.getStringResources().getString(R.string.reportProblem1) + "RePOS _Kitchen_v1.04.39d_" + SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate) + "_" + userName)
                mailTitle = "RePOS KitchenSorun/\u00d6neri Bildirim(" + LoginActivity.getStringResources().getString(R.string.reporterrortitle) + ")"
            } else if (("buposPlay" == Constants.FlavorType.REMOTE.description)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MarketPos_Remote " + LoginActivity.getStringResources().getString(R.string.reportProblem1) + "RePOS _Remote_v1.04.39d_" + SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate) + "_" + userName)
                // The REMOTE flavor gets an empty title, so its body ends with the bare newline
                // added below.
                mailTitle = ""
            } else {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MarketPos " + LoginActivity.getStringResources().getString(R.string.reportProblem1) + "MarketPos _v1.04.39d_" + SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate) + "_" + userName)
                mailTitle = "MarketPOSSorun/\u00d6neri Bildirim(" + LoginActivity.getStringResources().getString(R.string.reporterrortitle) + ")"
            }
            // The body is the reportProblem2 text, the caller's problem text, blank lines, a line
            // naming the archive in quotes between reportProblem4 and reportProblem5, and
            // reportProblem3.
            var emailBody: String = LoginActivity.getStringResources().getString(R.string.reportProblem2) + "\n\n"
            emailBody += problemName
            emailBody += "\n\n"
            emailBody += "\n"
            // destinationFile!! relies on collectAndCompressFiles having just run; it is always
            // set there unless that call threw, and then this line is never reached.
            emailBody =
                emailBody + LoginActivity.getStringResources().getString(R.string.reportProblem4) + " \"" + destinationFile!!.name + "\" " + LoginActivity.getStringResources().getString(
                    R.string.reportProblem5
                ) + "\n"
            emailBody =
                emailBody + LoginActivity.getStringResources().getString(R.string.reportProblem3) + "\n"

            // The flavor title is appended after the body so the recipient sees which flavor
            // reported.
            shareIntent.putExtra(Intent.EXTRA_TEXT, emailBody + "\n" + mailTitle)

            val builder = StrictMode.VmPolicy.Builder()
            // A builder with nothing enabled installs an empty VM policy, replacing whatever
            // policy the process had before.
            StrictMode.setVmPolicy(builder.build())
            // A missing or unreadable archive is only logged; the intent is still built and
            // getUriForFile below decides whether it can be shared.
            if (!destinationFile!!.exists() || !destinationFile!!.canRead()) {
                log.info("Attachment Error")
            }
            shareIntent.selector = emailIntent
            val appContext = MainApplication.appContext
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // the report directory, otherwise getUriForFile throws IllegalArgumentException and
            // the report fails.
            val authority = "com.bupos" + ".provider"
            val compressedFileUri = FileProvider.getUriForFile(
                appContext,
                authority, destinationFile!!
            )

            val proTitle = LoginActivity.getStringResources().getString(R.string.problem)
            // The flag is reset to "0" on every report, whether or not an upload is queued below.
            AppData.isInitialLogSent = "0"
            // problem reports are also uploaded to S3 under the account's log folder
            if (problemName.startsWith(proTitle)) {
                // Later role matches override earlier ones, and a role code that matches none
                // leaves "Operator". With no logged-in user, the role also stays "Operator".
                var roleName: String = "Operator"
                if (AppData.user?.roleCode == Constants.RoleCode.SERVICE.description) {
                    roleName = "ServiceUser"
                }
                if (AppData.user?.roleCode == Constants.RoleCode.KITCHEN.description) {
                    roleName = "Kitchen"
                }
                if (AppData.user?.roleCode == Constants.RoleCode.WAITER.description) {
                    roleName = "Waiter"
                }
                if (AppData.user?.roleCode == Constants.RoleCode.COURIER.description) {
                    roleName = "Courier"
                }
                if (AppData.user?.roleCode == Constants.RoleCode.REMOTE.description) {
                    roleName = "Remote"
                }

                var email: String? = ""
                // A non-empty mastermail setting takes priority; otherwise the signed-in account's
                // email is used, and with neither email stays "" and no upload is queued.
                if ((settingsService as SettingsServiceImpl).getValue("mastermail") != "" && (settingsService as SettingsServiceImpl).getValue("mastermail") != null) {
                    email = (settingsService as SettingsServiceImpl).getValue("mastermail")
                } else {
                    if (auth.currentUser != null) {
                        // A signed-in account with no email sets email to null, which passes the
                        // check below, and the !! then throws, ending in the outer catch.
                        email = auth.currentUser!!.email
                    }

                }
                if (email != "") {
                    val deviceId: String? = Settings.Secure.getString(
                        AppData.mainApplication.applicationContext.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                    // The key starts with the text before the first '@', so an email whose local
                    // part is "shop1" starts "logs/shop1/android/".
                    var firebaseLogName: String = "logs/" + email!!.split("@")[0] + "/android/"
                    var fileRealName: String = ""
                    val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate)
                    // BUPOS flavors use "marketpos/" and the REPOS flavors "repos/"; KITCHEN,
                    // WAITER and REMOTE get their own folders below.
                    if (("buposPlay" == Constants.FlavorType.BUPOS.description) || ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) || ("buposPlay" == Constants.FlavorType.REPOS.description) || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                        if (("buposPlay" == Constants.FlavorType.BUPOS.description) || ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
                            firebaseLogName += "marketpos/"
                            fileRealName = "MarketPOS _v1.04.39d_" + timeStamp + "_" + roleName
                        } else {
                            firebaseLogName += "repos/"
                            fileRealName = "RePOS _v1.04.39d_" + timeStamp + "_" + roleName
                        }

                    } else if (("buposPlay" == Constants.FlavorType.KITCHEN.description) || ("buposPlay" == Constants.FlavorType.WAITER.description)) {
                        if (("buposPlay" == Constants.FlavorType.KITCHEN.description)) {
                            firebaseLogName += "kitchen/"
                            fileRealName = "RePOS_kitchen _v1.04.39d_" + timeStamp + "_" + roleName
                        } else {
                            firebaseLogName += "waiter/"
                            fileRealName = "RePOS_waiter _v1.04.39d_" + timeStamp + "_" + roleName
                        }
                    } else if (("buposPlay" == Constants.FlavorType.REMOTE.description)) {
                        firebaseLogName += "remote/"
                        fileRealName = "RePOS _Remote_v1.04.39d_" + timeStamp + "_" + roleName
                    }

                    // Full key example for KITCHEN with device id D:
                    // "logs/shop1/android/kitchen/D/<name>". If no flavor matched, no folder is
                    // added and the name is empty, giving "logs/shop1/android/D/".
                    firebaseLogName += deviceId
                    firebaseLogName += "/" + fileRealName
                    // The upload gets the archive path and the key as extras; the role is carried
                    // only inside the key's final name segment.
                    val intent = Intent(AuthUI.getApplicationContext(), UploadService::class.java)
                    intent.putExtra("MY_FILE_STRING", destinationFile.toString())
                    intent.putExtra("S3Path", firebaseLogName)
                    // JobIntentService expects one job id per service class, and 1000 is also the
                    // id sendRemoteMail uses for the same UploadService.
                    JobIntentService.enqueueWork(AuthUI.getApplicationContext(), UploadService::class.java, 1000, intent)
                }
            }
            // The grants let the chosen mail app read the content URI; they take effect for the
            // URIs the intent carries, here the EXTRA_STREAM attachment.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // The attachment is the FileProvider content URI, not a file path, so the receiving
            // app does not need direct file access.
            shareIntent.putExtra(Intent.EXTRA_STREAM, compressedFileUri)
        } catch (e: Throwable) {
            log.error("sendMail error. " + Util.getErrorMsg(e))
            // Errors are rethrown unchanged; reportProblem wraps them in ReposException for its
            // callers.
            throw e
        }
        return shareIntent
    }

    /**
     * Builds the same summary and archive as sendMail, then always queues an upload carrying id
     * and problemName. The share intent it builds is not returned, so nothing is handed to a mail
     * app from here.
     */
    @Throws(ReposException::class, IOException::class)
    fun sendRemoteMail(nowAsDate: Date, id: Long?, problemName: String) {
        // The stamp is formatted from the Date that reportProblemRemoteLog made, so the archive
        // and the upload key share one value.
        val now = SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate)
        val shareIntent = Intent(Intent.ACTION_SEND)
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")
        var destinations = "support@vendor-one.example;"
        if (("buposPlay" == Constants.FlavorType.BUPOS.description) || ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
            destinations = "support@vendor-two.example;"
        }
        try {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            val applicationContext = AuthUI.getApplicationContext()
            var bluetoothDeviceName: String? = "No Bluetooth Device"
            var deviceName: String? = Build.DEVICE
            if (bluetoothAdapter != null) {
                // The same Android 12 rule as in sendMail applies: the adapter name is read only
                // below API 31 or with BLUETOOTH_CONNECT granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
                        applicationContext,
                        permission.BLUETOOTH_CONNECT
                    )
                    == PackageManager.PERMISSION_GRANTED
                ) {
                    bluetoothDeviceName = bluetoothAdapter.name
                    deviceName = bluetoothAdapter.name
                } else {
                    bluetoothDeviceName = "Bluetooth is Not Enabled"
                }
            }
            val widthPixels = Resources.getSystem().displayMetrics.widthPixels
            val heightPixels = Resources.getSystem().displayMetrics.heightPixels
            var info = ""
            if (AppData.restaurantData != null) {
                // Same summary text as sendMail, line for line, so any change to the report format
                // must be made in both methods.
                info =
                    """
                    Company Information
                    Company Name : ${AppData.restaurantData?.name}
                    
                    """.trimIndent()
                info += "Company Address : ${AppData.restaurantData?.adress}\n"
                info += "Company Phone : ${AppData.restaurantData?.phoneNumber}\n"
                info += "Working Hours : ${AppData.restaurantData?.workinghours}\n"
                val webSiteLine = "WebSite : ${AppData.restaurantData?.webSite}\n"
                info += webSiteLine

            }
            info += "APK Version: v1.04.39d\n"
            info += "APK Compile Time: ${AppData.compileTime}\n"
            info += "DB Version: 82\n"
            info += "Android Version: ${android.os.Build.VERSION.RELEASE}\n"
            info += "Screen Resolution: ${widthPixels}x${heightPixels}\n"
            info += "Bluetooth DeviceName: $bluetoothDeviceName\n"
            info += "BOARD: ${Build.BOARD}\n"
            info += "BOOTLOADER: ${Build.BOOTLOADER}\n"
            info += "BRAND: ${android.os.Build.BRAND}\n"
            info += "DEVICE: $deviceName\n"
            info += "DISPLAY: ${Build.DISPLAY}\n"
            info += "HARDWARE: ${Build.HARDWARE}\n"
            info += "HOST: ${android.os.Build.HOST}\n"
            info += "ID: ${android.os.Build.ID}\n"
            info += "MANUFACTURER: ${Build.MANUFACTURER}\n"
            info += "MODEL: ${android.os.Build.MODEL}\n"
            info += "TIME: ${android.os.Build.TIME}\n"
            info += "USER: ${android.os.Build.USER}\n"
            info += "FIRST INSTALL TIME: : ${AppData.installTime}\n"
            info += "DEVICE ID: ${
            Settings.Secure.getString(
                AppData.mainApplication.applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            }\n"
            val auth = FirebaseAuth.getInstance()
            info += if (auth.currentUser != null) {
                "MAIL: ${auth.currentUser!!.email}\n"
            } else {
                "MAIL: User Not Logged In\n"
            }
            info += "COUNTRY/CITY: ${AppData.countryCode}/${AppData.city}\n"
            info += "LANGUAGE: ${Locale.getDefault().language}\n"
            info += "CURRENCY: ${AppData.currencyCode}\n"
            info += "SYSTEM IP: ${AppData.localIPAddress}\n"
            info += "CASH PRINTER IP/PORT/CODEPAGE: ${AppData.EthPrinterIpAddressCash}/${AppData.EthPrinterIpPortCash}/${AppData.EthPrinterCodePageCash}\n"
            info += "KITCHEN PRINTER IP/PORT/CODEPAGE: ${AppData.EthPrinterIpAddressKitchen}/${AppData.EthPrinterIpPortKitchen}/${AppData.EthPrinterCodePageKitchen}\n"
            // As in sendMail, a database error in lastOrderId or isSub ends the method before any
            // upload is queued.
            info += "ORDER COUNT: ${lastOrderId}\n"
            info += "ORDER COUNT ONLINE: ${AppData.OnlineOrderCount}\n"
            info += "IS ONLINE OPEN: ${AppData.isOnlineOrderActive}\n"
            info += "ONLINE SHOP DOMAIN: ${AppData.onlinerestaurantDomain}\n"
            info += "IS SUBSCRIBER: $isSub\n"
            info += "SUBSCRIPTION PACK: ${getActiveSub()}\n"
            info += "SUBSCRIPTION TRAIL COUNT: ${AppData.purchasetrialcount}\n"
            info += "APP RATE: ${lastSurveyRate}\n"
            info += "APP RATE COMMENT: ${lastSurveyComment}\n"
            log.info(info)
            val dir: File

            if (("buposPlay" == Constants.FlavorType.REPOS.description) || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                dir = File(Constants.DIRECTORY_LOG_FILES)
            } else if (("buposPlay" == Constants.FlavorType.WAITER.description)) {
                dir = File(ConstantsWaiter.DIRECTORY_LOG_FILES)
            } else if (("buposPlay" == Constants.FlavorType.KITCHEN.description)) {
                dir = File(ConstantsKitchen.DIRECTORY_LOG_FILES)
            } else if (("buposPlay" == Constants.FlavorType.REMOTE.description)) {
                dir = File(ConstantsRemote.DIRECTORY_LOG_FILES)
            } else {
                dir = File(ConstantsBupos.DIRECTORY_LOG_FILES)
            }

            // The summary lands in the directory that collectAndCompressFiles zips on the next
            // step, so it must be written first.
            if (!dir.exists()) dir.mkdir()
            val file = File(dir, "Software Info.txt")
            log.info(file.absolutePath)
            val writer = FileWriter(file)
            writer.append(info)
            writer.flush()
            writer.close()
            // The archive name uses the same 14-digit stamp as the upload key built below.
            collectAndCompressFiles(now)
            shareIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(destinations))

            var userName: String? = ""
            if (AppData.user == null) {
                userName = "login screen"
            } else {
                userName = AppData.user.username
            }
            // The subjects match sendMail's, but no flavor title is built or appended on this
            // path.
            if (("buposPlay" == Constants.FlavorType.REPOS.description) || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "RePOS " + LoginActivity.getStringResources().getString(R.string.reportProblem1) + "RePOS _v1.04.39d_" + SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate) + "_" + userName)
            } else if (("buposPlay" == Constants.FlavorType.WAITER.description)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "RePOS " + LoginActivity.getStringResources().getString(R.string.reportProblem1) + "RePOS _Waiter_v1.04.39d_" + SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate) + "_" + userName)
            } else if (("buposPlay" == Constants.FlavorType.KITCHEN.description)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "RePOS " + LoginActivity.getStringResources().getString(R.string.reportProblem1) + "RePOS _Kitchen_v1.04.39d_" + SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate) + "_" + userName)
            } else if (("buposPlay" == Constants.FlavorType.REMOTE.description)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MarketPos_Remote " + LoginActivity.getStringResources().getString(R.string.reportProblem1) + "RePOS _Remote_v1.04.39d_" + SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate) + "_" + userName)
            } else {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "MarketPos " + LoginActivity.getStringResources().getString(R.string.reportProblem1) + "MarketPos _v1.04.39d_" + SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate) + "_" + userName)
            }
            var emailBody: String = LoginActivity.getStringResources().getString(R.string.reportProblem2) + "\n\n"
            // A fixed label replaces the caller's problem text in the body; the caller's
            // problemName is used in the upload key and the appName extra instead.
            emailBody += "Remote Log Kaydi"
            emailBody += "\n\n"
            emailBody += "\n"
            emailBody =
                emailBody + LoginActivity.getStringResources().getString(R.string.reportProblem4) + " \"" + destinationFile!!.name + "\" " + LoginActivity.getStringResources().getString(
                    R.string.reportProblem5
                ) + "\n"
            emailBody =
                emailBody + LoginActivity.getStringResources().getString(R.string.reportProblem3) + "\n"

            shareIntent.putExtra(Intent.EXTRA_TEXT, emailBody)

            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            if (!destinationFile!!.exists() || !destinationFile!!.canRead()) {
                log.info("Attachment Error")
            }
            // The selector limits the share to mailto handlers, as in sendMail.
            shareIntent.selector = emailIntent
            val appContext = MainApplication.appContext
            val authority = "com.bupos" + ".provider"
            // The same FileProvider authority requirement applies; an unmatched authority throws
            // before the upload is queued.
            val compressedFileUri = FileProvider.getUriForFile(
                appContext,
                authority, destinationFile!!
            )

            // remote log archives are always uploaded to S3 under the account's log folder
            val deviceId: String? = Settings.Secure.getString(
                AppData.mainApplication.applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // The mastermail setting wins when non-empty; otherwise the Firebase account must be
            // signed in, since currentUser!! throws when nobody is.
            var email: String?
            if ((settingsService as SettingsServiceImpl).getValue("mastermail") != "" && (settingsService as SettingsServiceImpl).getValue("mastermail") != null) {
                email = (settingsService as SettingsServiceImpl).getValue("mastermail")
            } else {
                email = auth.currentUser!!.email
            }

            // Key prefix from the email's local part, for example "logs/shop1/android/", followed
            // by the flavor folder, device id and name.
            var firebaseLogName: String = "logs/" + email!!.split("@")[0] + "/android/"
            var fileRealName: String = ""
            val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(nowAsDate)
            if (("buposPlay" == Constants.FlavorType.BUPOS.description) || ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) || ("buposPlay" == Constants.FlavorType.REPOS.description) || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description)) {
                if (("buposPlay" == Constants.FlavorType.BUPOS.description) || ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description)) {
                    firebaseLogName += "marketpos/"
                    // Unlike sendMail, the last part of the name is problemName rather than the
                    // role, so each remote log is named after the caller's label.
                    fileRealName = "MarketPOS _v1.04.39d_" + timeStamp + "_" + problemName
                } else {
                    firebaseLogName += "repos/"
                    fileRealName = "RePOS _v1.04.39d_" + timeStamp + "_" + problemName
                }

            } else if (("buposPlay" == Constants.FlavorType.KITCHEN.description) || ("buposPlay" == Constants.FlavorType.WAITER.description)) {
                if (("buposPlay" == Constants.FlavorType.KITCHEN.description)) {
                    firebaseLogName += "kitchen/"
                    fileRealName = "RePOS_kitchen _v1.04.39d_" + timeStamp + "_" + problemName
                } else {
                    firebaseLogName += "waiter/"
                    fileRealName = "RePOS_waiter _v1.04.39d_" + timeStamp + "_" + problemName
                }
            } else if (("buposPlay" == Constants.FlavorType.REMOTE.description)) {
                firebaseLogName += "remote/"
                fileRealName = "RePOS _Remote_v1.04.39d_" + timeStamp + "_" + problemName
            }

            // With no flavor match the folder and name are skipped, giving "logs/<local
            // part>/android/<device id>/".
            firebaseLogName += deviceId
            firebaseLogName += "/" + fileRealName
            val intent = Intent(AuthUI.getApplicationContext(), UploadService::class.java)
            intent.putExtra("MY_FILE_STRING", destinationFile.toString())
            intent.putExtra("S3Path", firebaseLogName)
            // id is put as a nullable Long, so a null id travels as a null extra and the upload
            // service receives no value for it.
            intent.putExtra("id", id)
            intent.putExtra("appName", problemName)
            // Uses job id 1000 like sendMail, as JobIntentService requires a single id per service
            // class.
            JobIntentService.enqueueWork(AuthUI.getApplicationContext(), UploadService::class.java, 1000, intent)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            shareIntent.putExtra(Intent.EXTRA_STREAM, compressedFileUri)
        } catch (e: Throwable) {
            log.error("sendMail error. " + Util.getErrorMsg(e))
            // The error goes up unchanged, and reportProblemRemoteLog wraps it in a
            // ReposException.
            throw e

        }
    }


}

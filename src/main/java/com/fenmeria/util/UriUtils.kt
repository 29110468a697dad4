package com.fenmeria.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream

/**
 * Turns a picked document's URI into a file path: the media store's data column where the
 * provider has one, otherwise a copy of the content in the app's own storage.
 */
class UriUtils {

    var context: Context? = null

    /** A Drive document: its content copied to the app's cache under its display name. */
    fun getDriveFilePath(uri: Uri): String? {
        val ctx = context ?: return null
        return copyTo(uri, File(ctx.cacheDir, displayName(ctx, uri)))
    }

    /** The content copied to the app's files under the folder (e.g. "whatsapp", "userfiles"). */
    fun copyFileToInternalStorage(uri: Uri, newDirName: String): String? {
        val ctx = context ?: return null
        val dir = if (newDirName.isEmpty()) ctx.filesDir else File(ctx.filesDir, newDirName)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return copyTo(uri, File(dir, displayName(ctx, uri)))
    }

    private fun copyTo(uri: Uri, target: File): String? {
        val input = context!!.contentResolver.openInputStream(uri) ?: return null
        input.use { source ->
            FileOutputStream(target).use { out -> source.copyTo(out) }
        }
        return target.path
    }

    private fun displayName(context: Context, uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val name = cursor.getString(0)?.substringAfterLast('/')
                if (!name.isNullOrEmpty() && name != "." && name != "..") {
                    return name
                }
            }
        }
        return uri.lastPathSegment?.substringAfterLast('/') ?: "file"
    }

    companion object {
        /** The "_data" column of the matching row, or null. */
        @JvmStatic
        fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
            if (uri == null) {
                return null
            }
            context.contentResolver.query(uri, arrayOf("_data"), selection, selectionArgs, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndex("_data")
                    if (index >= 0) {
                        return cursor.getString(index)
                    }
                }
            }
            return null
        }
    }
}

/*
 * Static helpers that each forward one call to a platform or JDK API: HTML parsing, a map lookup
 * with an empty-string default, the first locale of a list, stopping a foreground service,
 * positioning and reading a seekable channel, and completing a CompletableFuture normally or
 * exceptionally. None of them keeps state. Only setPosition and readInto work together, because a
 * read starts wherever the last position call left the channel.
 */
package com.fenmeria.cloud

import android.app.Service
import android.os.LocaleList
import android.text.Html
import android.text.Spanned

import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.services.PlayStoreWaiterControllerService

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.SeekableByteChannel
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CompletableFuture

object CreateAccountApiModelOutline4 {
    @JvmStatic
    fun fromHtml(str: String?): Spanned? {
        // Flag 0 is Html.FROM_HTML_MODE_LEGACY.
        return Html.fromHtml(str, 0)
    }

    @JvmStatic
    fun getOrEmpty(map: HashMap<Long, String>, l: Long): Any? {
        return map.getOrDefault(l, "")
    }

    @JvmStatic
    fun getFirstLocale(localeList: LocaleList): Locale {
        return localeList[0]
    }

    @JvmStatic
    fun stopForegroundCompat(service: OnlineSystemServiceForeground) {
        // STOP_FOREGROUND_REMOVE also removes the service's notification; the service itself keeps
        // running.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
    }

    @JvmStatic
    fun stopServiceForegroundCompat(service: PlayStoreWaiterControllerService) {
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun setPosition(decompressor: SeekableByteChannel, newPosition: Long) {
        decompressor.position(newPosition)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun readInto(decompressor: SeekableByteChannel, dest: ByteBuffer?) {
        // Reads from the channel's current position into dest and advances both; the byte count
        // that read returns is not passed back.
        decompressor.read(dest)
    }

    @JvmStatic
    fun completeFuture(cf: CompletableFuture<Any?>, value: Any?) {
        // complete has no effect on a future that is already done, so whichever of completeFuture
        // or failFuture runs first decides the outcome.
        cf.complete(value)
    }

    @JvmStatic
    fun failFuture(cf: CompletableFuture<Any?>, ex: Throwable?) {
        cf.completeExceptionally(ex)
    }
}

package com.fenmeria.util

import java.util.concurrent.Semaphore

/**
 * The one lock around copying the database file (backup and restore): whoever overwrites or reads
 * the file holds it.
 */
object SemaphoreLock {
    @JvmField
    val semaphore = Semaphore(1)

    /** The same lock as [semaphore], reached as SingletonHolder.INSTANCE.context. */
    enum class SingletonHolder {
        INSTANCE;

        val context: Any
            get() = semaphore
    }
}

package com.fenmeria.cloud.services

import androidx.lifecycle.MutableLiveData

/**
 * Counts the table fetches of a cloud download that have finished (whether they succeeded or
 * not), so that whoever watches the count can tell when every table is in.
 */
class DataImportMutexManager {
    val dataImportStepCount = MutableLiveData(0)
}

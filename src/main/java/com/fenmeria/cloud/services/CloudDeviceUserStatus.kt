package com.fenmeria.cloud.services

/**
 * This device as the account's CONNECTED_USERS record of the signed-in user describes it.
 */
data class CloudDeviceUserStatus(
    val deviceId: String,
    val deviceName: String,
    val deviceModel: String,
    val apkVersion: String,
    val dbVersion: String,
    val orderCount: Int,
    val lastSyncDateMillis: String
)

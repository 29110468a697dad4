package com.fenmeria.cloud.services

import com.fenmeria.cloud.services.interfaces.CloudServicesResultListener

/**
 * The names the device-status reads (LoginActivity3ExternalSyntheticLambda0 10-12) give the
 * foreground service's callbacks: each is a CloudServicesResultListener that receives the state
 * read or the write's success.
 */
typealias OnlineSystemServiceForegroundGetDeviceCloudStatus1 = CloudServicesResultListener

typealias OnlineSystemServiceForegroundGetCloudUserData1 = CloudServicesResultListener

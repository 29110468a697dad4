/*
 * Requests the current time once and delivers it to a TimeCallback later, on another thread. The
 * request goes either through the shared OkHttpClient, with TimeUtilHttpCallback handling the
 * response, or through the callable function "getTime", with ServerTimeContinuation handling the
 * result.
 */
package com.fenmeria.util.timeutil;

import com.google.firebase.functions.FirebaseFunctions;
import com.fenmeria.activity.mealmanagement.ServerTimeContinuation;
import com.fenmeria.model.Constants;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TimeUtil {

  public static final Logger log = LoggerFactory.getLogger(TimeUtil.class);
  /**
   * OkHttpClient keeps its connection pool and threads per instance, so one client is shared by
   * every call.
   */
  public static final OkHttpClient client = new OkHttpClient();

  public static void fetchTimeOnce(TimeCallback callback) {

    Request request = new Request.Builder().url("https://time-service.example").build();

    // Waiter and kitchen flavors fetch the time over HTTP, the others through the callable function
    if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription()) || "buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription())) {
      // enqueue runs the call off the calling thread, so fetchTimeOnce returns before any time is
      // known.
      client.newCall(request).enqueue(new TimeUtilHttpCallback(callback));
    } else {
      FirebaseFunctions.getInstance()
          .getHttpsCallable("getTime")
          .call()
          .continueWith(new ServerTimeContinuation(callback, 22));
    }
  }
}

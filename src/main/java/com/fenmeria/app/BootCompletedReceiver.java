/*
 * Starts AutoOpenerService work once the device finishes booting: from O on it enqueues
 * AutoOpenerServiceJobIntent, and before O it starts AutoOpenerService directly.
 */
package com.fenmeria.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.JobIntentService;

import com.fenmeria.services.AutoOpenerService;
import com.fenmeria.services.AutoOpenerServiceJobIntent;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or any other action does nothing.
        String action = intent != null ? intent.getAction() : null;

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Only the pre-O branch uses this intent.
            Intent serviceIntent = new Intent(context, AutoOpenerService.class);
            // JobIntentService needs the same job ID, here 2, for every enqueue of a given class;
            // the work intent carries no extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Enqueue the job-based implementation instead of starting the service.
                JobIntentService.enqueueWork(context, AutoOpenerServiceJobIntent.class, 2, new Intent());
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}

package com.fenmeria.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenmeria.model.AppData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The reservation controller: holds the reservation service whose list the periodic check
 * (ScaleDialogRunnable's reservation branch) walks to mark tables reserved shortly before a
 * reservation and free again after it. Not bound.
 */
public class RezervationControllerService extends Service {

    public final Logger log = LoggerFactory.getLogger(RezervationControllerService.class);
    public RezervationServiceImpl rezervationService;

    @Override
    public void onCreate() {
        super.onCreate();
        rezervationService = AppData.mainApplication.component.getRezervationService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

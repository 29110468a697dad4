package com.fenmeria.cloud.dagger;

import android.app.Application;
import android.content.Context;

import com.fenmeria.dao.DatabaseHelper;
import com.fenmeria.model.AppData;

/**
 * The application class (manifest): keeps the application context and instance for the code that
 * has no context of its own, and opens the app's database
 * and builds the component that hands out the services.
 */
public class MainApplication extends Application {

    public static Context appContext;

    private static MainApplication instance;

    public AppComponent component;

    public static MainApplication get() {
        return instance;
    }

    public AppComponent getComponent() {
        return component;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        AppData.mainApplication = this;
        AppData.dbHelper = new DatabaseHelper(this);
        component = new DaggerAppComponent$Builder(0).appModule(new AppModule()).build();
    }

    /** The component, under the name some screens use. */
    public AppComponent getAppComponent() {
        return component;
    }

    /** Queues the subscription check at once (unique work "checkSubscription"). */
    public void enqueueImmediateSubscriptionCheck() {
        new com.fenmeria.cloud.services.SubscriptionCheckScheduler(this).enqueueImmediateSubscriptionCheck();
    }

    /**
     * Makes sure the app's data is in the database file before a screen closes for an update of the
     * app: the services write through at once, and closing the database helper writes out what its
     * connection still holds (the helper opens the database again on its next use).
     */
    public void saveDataToDB() {
        AppData.dbHelper.close();
    }
}

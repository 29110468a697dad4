package com.fenmeria.activity;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmeria.cloud.dagger.MainApplication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The login screen, and the hub the rest of the app reads its resources through.
 */
public class LoginActivity extends AppCompatActivity {

    public static final Logger log = LoggerFactory.getLogger(LoginActivity.class);

    /** The app's resources, for the code that has no context of its own. */
    public static Resources stringResources;

    public static Resources getStringResources() {
        if (stringResources == null) {
            stringResources = MainApplication.appContext.getResources();
        }
        return stringResources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stringResources = getResources();
    }
}

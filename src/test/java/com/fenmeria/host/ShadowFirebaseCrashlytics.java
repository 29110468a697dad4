package com.fenmeria.host;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in (tests and the start command only): on a device FirebaseCrashlytics.getInstance() comes from the
 * Firebase app that the project's Firebase configuration starts; under Robolectric no Firebase app runs, so the
 * host hands out a crash reporter that reports nothing. The app only ever asks for the instance.
 */
@Implements(FirebaseCrashlytics.class)
public class ShadowFirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    @Implementation
    protected static FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = ReflectionHelpers.callConstructor(FirebaseCrashlytics.class, ClassParameter.from(CrashlyticsCore.class, null));
        }
        return instance;
    }
}

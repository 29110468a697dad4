package com.fenmeria;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the app's own classes under kotlin.* (kotlin.math.MathKt, kotlin.ResultKt,
 * kotlin.io) loaded inside the sandbox like the rest of the app. Robolectric leaves every
 * "kotlin." class to the outer class loader, where such a class sees another android.* and
 * another app state than the code calling it (a LinkageError on android.content.Context). The
 * Kotlin library's own packages stay outside as before.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final String[] KOTLIN_LIBRARY_PACKAGES = {
            "kotlin.jvm.", "kotlin.collections.", "kotlin.coroutines.", "kotlin.reflect.", "kotlin.text.",
            "kotlin.ranges.", "kotlin.sequences.", "kotlin.internal.", "kotlin.comparisons.", "kotlin.annotation.",
            "kotlin.random.", "kotlin.properties.", "kotlin.time.", "kotlin.enums.", "kotlin.concurrent.",
            "kotlin.contracts.", "kotlin.experimental.", "kotlin.js.", "kotlin.streams.", "kotlin.system.",
            "kotlin.uuid.", "kotlin.jdk7.", "kotlinx."};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        builder.packagesToNotAcquire.remove("kotlin.");
        for (String pkg : KOTLIN_LIBRARY_PACKAGES) {
            builder.doNotAcquirePackage(pkg);
        }
        return builder.build();
    }
}

package com.fenmeria;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Robolectric for tests that reach the app's own classes under kotlin.* (kotlin.math.MathKt and
 * the others the code names). Robolectric leaves every kotlin.* class to the test's class loader,
 * where those classes would see another copy of the app and of android.*; this runner takes them
 * into the sandbox with the rest of the app and leaves only the Kotlin libraries' own classes out.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static Set<String> libraryKotlinClasses;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        builder.packagesToNotAcquire.remove("kotlin.");
        builder.classesToNotAcquire.addAll(libraryKotlinClasses());
        return builder.build();
    }

    /** The kotlin.* classes of the jars on the class path, less those the app's own folders hold. */
    private static synchronized Set<String> libraryKotlinClasses() {
        if (libraryKotlinClasses != null) {
            return libraryKotlinClasses;
        }
        Set<String> app = new HashSet<>();
        Set<String> library = new HashSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = new File(entry).toPath();
            try {
                if (Files.isDirectory(path.resolve("kotlin"))) {
                    try (Stream<Path> files = Files.walk(path.resolve("kotlin"))) {
                        files.filter(f -> f.toString().endsWith(".class"))
                                .forEach(f -> app.add(className(path.relativize(f).toString())));
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
                    try (JarFile jar = new JarFile(path.toFile())) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String name = e.nextElement().getName();
                            if (name.startsWith("kotlin/") && name.endsWith(".class")) {
                                library.add(className(name));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        library.removeAll(app);
        libraryKotlinClasses = library;
        return library;
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace(File.separatorChar, '.').replace('/', '.');
    }
}

package io.jalrivik.basic.jobs;

import backend.Backend;

import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric hosting the app as the manifest joins it (JalrivikApp), with the backend stand-in
 * running in this process on the port that the build reserved (backend.port), where
 * app.services.url points the app. The stand-in's classes stay outside Robolectric's sandbox, so
 * one stand-in serves every test and the tests can read what it holds. The device's http
 * connections behave as Android's (AndroidHttp).
 */
public class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startBackend();
    }

    static Backend startBackend() {
        AndroidHttp.install();
        Backend backend = Backend.start(Integer.getInteger("backend.port", 0));
        if (System.getProperty("app.services.url") == null) {
            System.setProperty("app.services.url", backend.url());
        }
        return backend;
    }

    @Override
    public void run(RunNotifier notifier) {
        ProcessExit.install();
        ProcessExit.trapping = true;
        try {
            super.run(notifier);
        } finally {
            ProcessExit.trapping = false;
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquireClass(ProcessExit.class.getName())
                .build();
    }
}

package io.grpc.okhttp;

/**
 * App code under a library name: the presenter of the online orders screen. logger holds the
 * interactor (OnlineOrdersInteractor) and level the view (OnlineOrdersFragment); the click
 * handlers and the interactor reach each other through it.
 */
public final class OkHttpFrameLogger {
    public final Object logger;
    public final Object level;

    public OkHttpFrameLogger(Object logger, Object level) {
        this.logger = logger;
        this.level = level;
    }
}

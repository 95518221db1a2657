package app.observer;

import io.reactivex.SingleObserver;

/**
 * The observer the screens subscribe to the services' Single responses with.
 */
public interface ResponseObserver<T> extends SingleObserver<T> {
}

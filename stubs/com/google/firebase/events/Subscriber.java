// Stand-in for com.google.firebase.events.Subscriber (firebase-components, not served): registers a
// handler for events of one type, run on the given executor.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}

package io.realm;

import java.io.Closeable;

/**
 * Stand-in for io.realm.DynamicRealm of Realm Java (in-memory, see RealmStore): an untyped view
 * of a Realm. Here it only opens and closes the Realm of a configuration.
 */
public class DynamicRealm implements Closeable {

    private final RealmConfiguration configuration;
    private volatile boolean closed;

    private DynamicRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
        RealmStore.open(configuration);
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new DynamicRealm(configuration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}

/*
 * A Dagger factory for ProtocolVersionInterceptor, which has no dependencies.
 */
package app.network;

import dagger.internal.Factory;

public final class ProtocolVersionInterceptorFactory implements Factory<ProtocolVersionInterceptor> {

        /**
         * The factory itself is a lazily created singleton: the holder class is loaded, and the
         * instance built, only on the first call.
         */
        public static ProtocolVersionInterceptorFactory getInstance() {
                return InstanceHolder.INSTANCE;
        }

        /**
         * Each call creates a new interceptor, even though the factory returned by getInstance is
         * shared.
         */
        public static ProtocolVersionInterceptor create() {
                return new ProtocolVersionInterceptor();
        }

        @Override
        public ProtocolVersionInterceptor get() {
                return create();
        }

        private static final class InstanceHolder {
                private static final ProtocolVersionInterceptorFactory INSTANCE =
                        new ProtocolVersionInterceptorFactory();
        }
    }

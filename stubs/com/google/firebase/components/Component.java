// Stand-in for com.google.firebase.components.Component (firebase-components, not served): a
// component definition (interfaces it provides, its dependencies, its factory), built the same way.
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Firebase's Component also carries a name, an instantiation kind (lazy, always eager or eager in
 * the default app) and published event types; this stub has none of them.
 */
public final class Component<T> {
    private final Set<Class<? super T>> providedInterfaces;
    private final Set<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final boolean value;

    private Component(Set<Class<? super T>> providedInterfaces, Set<Dependency> dependencies,
                      ComponentFactory<T> factory, boolean value) {
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
        this.value = value;
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    /** True for a single instance component, false for a component that contributes to a set. */
    public boolean isValue() {
        return value;
    }

    @SafeVarargs
    public static <T> Builder<T> builder(Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        return new Builder<>(anInterface, additionalInterfaces, true);
    }

    public static <T> Builder<T> intoSetBuilder(Class<T> anInterface) {
        return new Builder<>(anInterface, new Class[0], false);
    }

    /** A set contribution that always gives the given value. */
    public static <T> Component<T> intoSet(T value, Class<T> anInterface) {
        return intoSetBuilder(anInterface).factory(container -> value).build();
    }

    public static final class Builder<T> {
        private final Set<Class<? super T>> providedInterfaces = new LinkedHashSet<>();
        private final Set<Dependency> dependencies = new HashSet<>();
        private ComponentFactory<T> factory;
        private final boolean value;

        private Builder(Class<T> anInterface, Class<? super T>[] additionalInterfaces, boolean value) {
            if (anInterface == null) {
                throw new NullPointerException("Null interface");
            }
            providedInterfaces.add(anInterface);
            // A null among the additional interfaces is added as it is, whereas Firebase's builder
            // throws NullPointerException ("Null interface") for it, as it does for the first
            // interface.
            Collections.addAll(providedInterfaces, additionalInterfaces);
            this.value = value;
        }

        public Builder<T> add(Dependency dependency) {
            if (dependency == null) {
                throw new NullPointerException("Null dependency");
            }
            if (providedInterfaces.contains(dependency.getInterface())) {
                throw new IllegalArgumentException("Components are not allowed to depend on interfaces they themselves provide.");
            }
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            if (factory == null) {
                throw new NullPointerException("Null factory");
            }
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(new LinkedHashSet<>(providedInterfaces), new HashSet<>(dependencies), factory, value);
        }
    }
}

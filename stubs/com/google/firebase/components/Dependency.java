// Stand-in for com.google.firebase.components.Dependency (firebase-components, not served): one
// interface a component needs, either a single required instance or the set of all contributions.
package com.google.firebase.components;

public final class Dependency {
    private final Class<?> anInterface;
    private final boolean required;
    private final boolean set;

    private Dependency(Class<?> anInterface, boolean required, boolean set) {
        if (anInterface == null) {
            throw new NullPointerException("Null dependency anInterface.");
        }
        this.anInterface = anInterface;
        this.required = required;
        this.set = set;
    }

    public static Dependency required(Class<?> anInterface) {
        return new Dependency(anInterface, true, false);
    }

    public static Dependency setOf(Class<?> anInterface) {
        return new Dependency(anInterface, false, true);
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isSet() {
        return set;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Dependency)) return false;
        Dependency other = (Dependency) o;
        // Equality covers only the interface and the two flags. Firebase's Dependency also
        // compares its injection kind (direct, provider or deferred), which this stub lacks.
        return anInterface == other.anInterface && required == other.required && set == other.set;
    }

    @Override
    public int hashCode() {
        return (anInterface.hashCode() * 31 + (required ? 1 : 0)) * 31 + (set ? 1 : 0);
    }
}

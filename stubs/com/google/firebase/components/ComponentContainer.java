// Stand-in for com.google.firebase.components.ComponentContainer (firebase-components, not served):
// what a component factory may look up.
package com.google.firebase.components;

import java.util.Set;

public interface ComponentContainer {
    <T> T get(Class<T> anInterface);

    <T> Set<T> setOf(Class<T> anInterface);
}

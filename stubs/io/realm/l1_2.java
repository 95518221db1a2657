package io.realm;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * DurationGroup (named l1_2 in this code): the accessors through which the real library's
 * proxy subclass reads and writes the stored fields. The in-memory Realm stores the model
 * objects themselves, so these accessors just read and write the model's own fields.
 */
public interface l1_2 {
    String realmGet$groupId();

    double realmGet$price();

    void realmSet$groupId(String groupId);

    void realmSet$price(double price);
}

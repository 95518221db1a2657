package io.realm;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * CurrencyCache (named j1_2 in this code): the accessors through which the real library's
 * proxy subclass reads and writes the stored fields. The in-memory Realm stores the model
 * objects themselves, so these accessors just read and write the model's own fields.
 */
public interface j1_2 {
    String realmGet$code();

    String realmGet$symbol();

    void realmSet$code(String code);

    void realmSet$symbol(String symbol);
}

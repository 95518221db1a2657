package io.realm;

import io.jalrivik.basic.rest.domain.cache.CurrencyCache;

/**
 * Stand-in for the proxy interface that Realm's annotation processor generates for
 * ProductSummaryPriceCache (named l2_2 in this code): the accessors through which the real library's
 * proxy subclass reads and writes the stored fields. The in-memory Realm stores the model
 * objects themselves, so these accessors just read and write the model's own fields.
 */
public interface l2_2 {
    CurrencyCache realmGet$currency();

    double realmGet$highest();

    double realmGet$lowest();

    void realmSet$currency(CurrencyCache currency);

    void realmSet$highest(double highest);

    void realmSet$lowest(double lowest);
}

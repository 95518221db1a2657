/*
 * Keeps a currency's code and symbol as a Realm object that has only a no-argument constructor, so
 * values arrive through setCode and setSymbol after new. Reads and writes go through realmGet$ and
 * realmSet$ so a proxy subclass can supply stored values in place of the plain fields.
 */
package io.jalrivik.basic.rest.domain.cache;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_rest_domain_cache_CurrencyCacheRealmProxyInterface;

public class CurrencyCache extends RealmObject implements io_jalrivik_basic_rest_domain_cache_CurrencyCacheRealmProxyInterface{
    private String code;
    private String symbol;

    public CurrencyCache(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getCode() {
        return realmGet$code();
    }

    public String getSymbol() {
        return realmGet$symbol();
    }

    @Override
    public String realmGet$code() {
        return code;
    }

    @Override
    public String realmGet$symbol() {
        return symbol;
    }

    @Override
    public void realmSet$code(String code) {
        this.code = code;
    }

    @Override
    public void realmSet$symbol(String symbol) {
        this.symbol = symbol;
    }

    public void setCode(String code) {
        realmSet$code(code);
    }

    public void setSymbol(String symbol) {
        realmSet$symbol(symbol);
    }

    @Override
    public String toString() {
        // The label reads Currency rather than the class name, and code and symbol print as the
        // literal null while unset.
        return "Currency{" +
                "code='" + realmGet$code() + '\'' +
                ", symbol='" + realmGet$symbol() + '\'' +
                '}';
    }
}

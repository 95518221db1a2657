/*
 * Holds one name/value pair stored through Realm. The public getters and setters go through the
 * realmGet$/realmSet$ methods rather than the fields, so a proxy subclass that overrides those
 * methods takes over reading and writing.
 */
package io.jalrivik.basic.util.helper;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_util_helper_CategoryAdditionalInfoRealmProxyInterface;

public class CategoryAdditionalInfo extends RealmObject implements io_jalrivik_basic_util_helper_CategoryAdditionalInfoRealmProxyInterface{

    private String name;
    private String value;

    public CategoryAdditionalInfo(){
        // Only proxy instances receive the Realm object context; a plain instance built with new
        // skips this and uses its own fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
    }

    public String getName() {
        return realmGet$name();
    }

    public String getValue() {
        return realmGet$value();
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$name(String name) {
        this.name=name;
    }

    @Override
    public void realmSet$value(String value) {
        this.value=value;
    }

    public void setName(String name){
        realmSet$name(name);
    }

    public void setValue(String value) {
        realmSet$value(value);
    }
}

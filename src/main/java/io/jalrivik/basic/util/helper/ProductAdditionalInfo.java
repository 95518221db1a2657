/*
 * A Realm-stored name and description pair attached to products. The public getters and setters go
 * through the realmGet$ and realmSet$ methods, so a proxy subclass can override those to read and
 * write Realm-managed storage; on a plain instance they just use the two fields.
 */
package io.jalrivik.basic.util.helper;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_jalrivik_basic_util_helper_ProductAdditionalInfoRealmProxyInterface;

public class ProductAdditionalInfo extends RealmObject implements io_jalrivik_basic_util_helper_ProductAdditionalInfoRealmProxyInterface {
    private String name;
    private String description;

    public ProductAdditionalInfo() {
        // Only proxy instances get a Realm object context; a plain new instance skips this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    public String getName() {
        return realmGet$name();

    }

    public void setName(String name) {
        realmSet$name(name);
    }

    @Override
    public String toString() {
        // Reads through the accessors so a managed proxy prints its stored values, not the raw
        // fields.
        return "ProductAdditionalInfo{" +
                "name='" + realmGet$name() + '\'' +
                ", description=" + realmGet$description() + "'" +
                '}';
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$description(String value) {
        this.description = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }
}

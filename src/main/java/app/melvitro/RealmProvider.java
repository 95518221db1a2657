/*
 * Opens the app's Realm under a fixed file name and sets that configuration as the default on
 * every call. When the schema changes, the file is deleted and recreated empty instead of
 * migrated.
 */
package app.melvitro;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmProvider {

    private static String databaseName = "jalrivik.realm";
    public static Realm openRealm(Context context){
        Realm.init(context);

        RealmConfiguration jalrivikDbConfig = new RealmConfiguration
                .Builder()
                .name(databaseName)
                .schemaVersion(5L)
                .deleteRealmIfMigrationNeeded()
                .build();

        Realm.setDefaultConfiguration(jalrivikDbConfig);

        // Each call returns a reference-counted instance that the caller must close.
        return Realm.getDefaultInstance();

    }
}

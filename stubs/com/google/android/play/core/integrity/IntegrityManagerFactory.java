// Stand-in for com.google.android.play.core.integrity.IntegrityManagerFactory (Play Integrity, not
// served). There is no Play Store to attest the app: the manager answers locally (see IntegrityManager).
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {
    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return new IntegrityManager(context.getApplicationContext() != null
                ? context.getApplicationContext().getPackageName() : context.getPackageName());
    }
}

// Stand-in for com.google.android.gms.internal.measurement.zzee (play-services-measurement-sdk-api
// internal, not served): the process-wide measurement client. zzg(...) gives the one instance,
// created on first call with the "dataCollectionDefaultEnabled" flag of the bundle (true when
// absent); zzd() gives its AppMeasurementSdk.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class zzee {
    private static volatile zzee instance;

    private final AppMeasurementSdk sdk;

    private zzee(AppMeasurementSdk sdk) {
        this.sdk = sdk;
    }

    public static zzee zzg(Context context, String origin, String appId, String appInstanceId, Bundle bundle) {
        if (context == null) {
            throw new NullPointerException("null reference");
        }
        if (instance == null) {
            synchronized (zzee.class) {
                if (instance == null) {
                    boolean enabled = bundle == null || bundle.getBoolean("dataCollectionDefaultEnabled", true);
                    instance = new zzee(new AppMeasurementSdk(enabled));
                }
            }
        }
        return instance;
    }

    public final AppMeasurementSdk zzd() {
        return sdk;
    }
}

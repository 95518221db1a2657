/*
 * Returns Build.SERIAL as the device serial. When it is null, empty or "unknown" in any letter
 * case, it returns the ANDROID_ID secure setting instead.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceSerialProvider {

    private final Context context;

    public DeviceSerialProvider(Context context) {
        this.context = context;
    }

    @SuppressLint("HardwareIds")
    public String getSerialNumber() {
        String systemSerial = Build.SERIAL;
        if (systemSerial == null || systemSerial.equalsIgnoreCase("") || systemSerial.equalsIgnoreCase("unknown")) {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return systemSerial;
    }
}

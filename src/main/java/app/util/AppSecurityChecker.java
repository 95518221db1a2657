/*
 * Decides at startup whether the app may run on this device. checkDeviceSecurity runs its checks
 * in a fixed order: a debuggable build returns success at once, then ADB, then root and emulator,
 * each switched on by a boolean resource, and the first hit returns a failed ConnectionResult with
 * a message. Root status comes from two detectors run once in the constructor and kept. When every
 * check passes and the integrity resource is on, one Play Integrity request per instance starts;
 * its token goes to the backend through apiService. A failed token, a failed backend call or a
 * negative verdict shows a toast and ends the process instead of returning a result.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import app.common.ConnectionResult;
import app.consumer.AppIntegrityService;
import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.request.AppIntegrityValidateRequest;
import io.jalrivik.basic.rest.response.AppIntegrityValidateResponse;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

public class AppSecurityChecker {
    private final Context context;
    private final boolean rootDetectedByLibrary;
    private final boolean rootDetectedByProbe;
    /**
     * Keeps repeated checkDeviceSecurity calls from starting more than one integrity request on
     * this instance; it is never reset.
     */
    private boolean integrityCheckStarted;
    AppIntegrityService apiService;

    /**
     * Both root detectors run here on the calling thread, so isRooted later only reads these
     * values; a device rooted after construction is not seen by this instance.
     */
    public AppSecurityChecker(Context context, AppIntegrityService apiService) {
        this.context = context;
        this.apiService = apiService;
        com.scottyab.rootbeer.RootBeer rootDetector = new com.scottyab.rootbeer.RootBeer(context);
        // Turning logging off keeps RootBeer from writing its probe details to the log.
        rootDetector.setLogging(false);
        this.rootDetectedByLibrary = rootDetector.isRooted();
        this.rootDetectedByProbe = DeviceUtils.isDeviceRooted(context);
    }

    /**
     * Runs on the main thread because of observeOn; only a failing verdict acts, while a passing
     * one leaves the app running.
     */
    private void onIntegrityResponse(AppIntegrityValidateResponse appIntegrityValidateResponse) {
        Log.d("SecurityCheck", "AppIntegrityValidateResponse: " + appIntegrityValidateResponse);
        if (!appIntegrityValidateResponse.isIntegrityCheckPassed()) {
            exitWithMessage();
        }
    }

    /**
     * Any error from the validation call, a network failure included, is handled the same way as a
     * failed verdict.
     */
    private void onIntegrityError(Throwable throwable) {
        Log.e("SecurityCheck", "An error occurred while fetching the AppIntegrityValidation data", throwable);
        exitWithMessage();
    }

    /**
     * Continuation for the Play Integrity task, called whether the task succeeded or failed; it
     * returns null because continueWith needs a value that nothing reads.
     */
    private Object handleIntegrityToken(Task<IntegrityTokenResponse> task) {
        if (task.isSuccessful()) {
            String token = task.getResult().token();
            Log.d("SecurityCheck", "generateIntegrityToken: token received");

            AppIntegrityValidateRequest appIntegrityValidateRequest = new AppIntegrityValidateRequest(token);
            // The request runs on the io scheduler and the callbacks on the main thread, which the
            // Toast in exitWithMessage needs; subscribe() takes no handlers because doOnSuccess
            // and doOnError already carry the outcome.
            apiService
                    .validateAppIntegrity(appIntegrityValidateRequest)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSuccess(this::onIntegrityResponse)
                    .doOnError(this::onIntegrityError)
                    .subscribe();
        } else {
            exitWithMessage();
        }

        return null;
    }

    /**
     * Every failure path, integrity ones included, shows the rooted-device message; System.exit(0)
     * then ends the whole process.
     */
    private void exitWithMessage() {
        String message = context.getResources().getString(R.string.rooted_device_detection_message);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        System.exit(0);
    }

    /**
     * Returns the first failure found, so a rooted device with ADB on reports the ADB message;
     * success is always (true, null).
     */
    public ConnectionResult checkDeviceSecurity() {
        // A debuggable build skips every check, including the integrity check.
        if (isDebuggable()) {
            Log.d("SecurityCheck", "Security Check disabled for the debug app");
            return new ConnectionResult(true, null);
        }

        if (context.getResources().getBoolean(R.bool.vapt_adb_detection_enabled)) {
            if (isAdbEnabled()) {
                Log.d("SecurityCheck", "ADB Enabled on the device");
                return new ConnectionResult(false, context.getResources().getString(R.string.adb_enabled_device_detection_message));
            }
        }

        if (context.getResources().getBoolean(R.bool.vapt_root_detection_enabled)) {
            if (isRooted()) {
                Log.d("SecurityCheck", "Device is Rooted");
                return new ConnectionResult(false, context.getResources().getString(R.string.rooted_device_detection_message));
            }
            // An emulator is reported with the same rooted-device message as a rooted device.
            if (isEmulator()) {
                Log.d("SecurityCheck", "Device is Rooted");
                return new ConnectionResult(false, context.getResources().getString(R.string.rooted_device_detection_message));
            }
        }

        boolean appIntegrityEnabled = context.getResources().getBoolean(R.bool.vapt_app_integrity_check_enabled);
        // The integrity check starts only after the synchronous checks pass, and its verdict
        // arrives later, so the success returned below does not mean integrity passed.
        if (!integrityCheckStarted && appIntegrityEnabled) {
            checkAppIntegrity();
            integrityCheckStarted = true;
        }

        return new ConnectionResult(true, null);
    }

    /**
     * True if either USB debugging or the wireless debugging setting "adb_wifi_enabled" is 1; a
     * missing setting counts as 0.
     */
    public boolean isAdbEnabled() {
        boolean adbEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
        boolean sdkEnabled = Settings.Global.getInt(context.getContentResolver(), "adb_wifi_enabled", 0) == 1;

        return adbEnabled || sdkEnabled;
    }

    /**
     * FLAG_DEBUGGABLE is set on the application info of debuggable builds.
     */
    public boolean isDebuggable() {
        return 0 != (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Heuristic over Build fields that returns true on the first match; for example HARDWARE
     * "ranchu" returns true. The PRODUCT "sdk" test also matches any product containing
     * "google_sdk", "sdk_google" or "sdk_x86".
     */
    public boolean isEmulator() {
        String fingerprint = android.os.Build.FINGERPRINT;

        if (fingerprint.startsWith("generic")) return true;
        if (fingerprint.startsWith("unknown")) return true;
        if (android.os.Build.MODEL.contains("google_sdk")) return true;
        // Lowercasing with Locale.ROOT makes these tests match any letter case; the tests without
        // it are case-sensitive.
        if (android.os.Build.MODEL.toLowerCase(Locale.ROOT).contains("droid4x")) return true;
        if (android.os.Build.MODEL.contains("Emulator")) return true;
        if (android.os.Build.MODEL.contains("Android SDK built for x86")) return true;
        if (android.os.Build.MANUFACTURER.contains("Genymotion")) return true;
        if (android.os.Build.HARDWARE.contains("goldfish")) return true;
        if (android.os.Build.HARDWARE.contains("ranchu")) return true;
        if (android.os.Build.HARDWARE.contains("vbox86")) return true;
        if (android.os.Build.PRODUCT.contains("sdk")) return true;
        if (android.os.Build.PRODUCT.contains("google_sdk")) return true;
        if (android.os.Build.PRODUCT.contains("sdk_google")) return true;
        if (android.os.Build.PRODUCT.contains("sdk_x86")) return true;
        if (android.os.Build.PRODUCT.contains("vbox86p")) return true;
        if (android.os.Build.PRODUCT.contains("emulator")) return true;
        if (android.os.Build.PRODUCT.contains("simulator")) return true;
        if (android.os.Build.BOARD.toLowerCase(Locale.ROOT).contains("nox")) return true;
        if (android.os.Build.BOOTLOADER.toLowerCase(Locale.ROOT).contains("nox")) return true;
        if (android.os.Build.HARDWARE.toLowerCase(Locale.ROOT).contains("nox")) return true;
        if (android.os.Build.PRODUCT.toLowerCase(Locale.ROOT).contains("nox")) return true;
        if (android.os.Build.SERIAL.toLowerCase(Locale.ROOT).contains("nox")) return true;
        // Both BRAND and DEVICE must start with "generic"; either one alone does not count.
        if (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic"))
            return true;

        return false;
    }

    public boolean isRooted() {
        return rootDetectedByLibrary || rootDetectedByProbe;
    }

    /**
     * Builds a fresh nonce and asks Play Integrity for a token. An exception thrown while the
     * request is set up exits the app; the asynchronous result goes to handleIntegrityToken.
     */
    public void checkAppIntegrity() {
        try {

            String packageName = context.getPackageName();


            // Calendar only supplies the current epoch milliseconds for the nonce; for example
            // package "p" at time 1000 gives the text "p::1000" before encoding.
            Calendar instance = Calendar.getInstance();

            // packageName + "::" + epoch milliseconds, Base64 encoded (web-safe, unwrapped, as Play
            // Integrity requires), so each request gets a distinct nonce.
            String nonce = Base64.encodeToString((packageName + "::" + instance.getTimeInMillis()).getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);


            IntegrityTokenRequest integrityTokenRequest = IntegrityTokenRequest
                    .builder()
                    .setNonce(nonce)
                    .build();

            // A new IntegrityManager is created on every call.
            IntegrityManagerFactory
                    .create(context)
                    .requestIntegrityToken(integrityTokenRequest)
                    .continueWith(this::handleIntegrityToken);

        } catch (Exception e) {
            exitWithMessage();
            Log.d("SecurityCheck", "Integrity Check Failed:", e);
        }
    }
}

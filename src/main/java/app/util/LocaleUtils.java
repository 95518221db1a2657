package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Language handling for the app's resources. Language codes are ISO 639 codes such as "en" or
 * "es"; a null or empty code means the device's current default locale.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    private static Locale toLocale(String languageCode) {
        if (languageCode == null || languageCode.trim().isEmpty()) {
            return Locale.getDefault();
        }
        return new Locale(languageCode.trim());
    }

    /**
     * A context whose resources resolve strings in the given language. The given context is not
     * changed, so other screens keep their language.
     */
    public static Context createLocalizedContext(Context context, String languageCode) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(toLocale(languageCode));
        return context.createConfigurationContext(configuration);
    }

    /**
     * Same as createLocalizedContext; a null code keeps the default locale.
     */
    public static Context getLocalizedContext(Context context, String languageCode) {
        return createLocalizedContext(context, languageCode);
    }

    public static Resources getLocalizedResources(Context context, String languageCode) {
        return createLocalizedContext(context, languageCode).getResources();
    }

    /**
     * Makes the language the process default and applies it to the context's resources (and the
     * application's, when they differ), so strings read afterwards from either use it.
     */
    @SuppressWarnings("deprecation")
    public static void setLocale(Context context, String languageCode) {
        Locale locale = toLocale(languageCode);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app.getResources() != context.getResources()) {
            updateResources(app.getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

package com.dortevik.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app language to a Context. The language the user chose is the session's
 * "language" ("1" English, "2" Spanish); a given default applies only while none is chosen.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /** Context in the chosen language, or else in the device's language. */
    public static Context onAttach(Context context) {
        return onAttach(context, Locale.getDefault().getLanguage());
    }

    /** Context in the chosen language, or else in defaultLanguage. */
    public static Context onAttach(Context context, String defaultLanguage) {
        return setLocale(context, chosenLanguage(context, defaultLanguage));
    }

    /** Switches the context's resources (and the default Locale) to the session's language. */
    public static void setLanguage(SessionMgmt session, Context context) {
        if (session == null || context == null) {
            return;
        }
        setLocale(context, toLanguageCode(session.getKeyLanguage(), "en"));
    }

    /**
     * Switches the context's resources and the default Locale to the language and returns a
     * context configured for it (for attachBaseContext).
     */
    @SuppressWarnings("deprecation")
    public static Context setLocale(Context context, String language) {
        if (context == null) {
            return null;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    private static String chosenLanguage(Context context, String defaultLanguage) {
        String stored = context == null ? "" : new SessionMgmt(context).getKeyLanguage();
        return toLanguageCode(stored, defaultLanguage == null ? "en" : defaultLanguage);
    }

    /** Session language id to a language code: "2" Spanish, "1" English, else the fallback. */
    private static String toLanguageCode(String languageId, String fallback) {
        if ("2".equals(languageId)) {
            return "es";
        } else if ("1".equals(languageId)) {
            return "en";
        }
        return fallback;
    }
}

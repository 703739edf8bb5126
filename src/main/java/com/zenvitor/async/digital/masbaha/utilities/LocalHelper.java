/*
 * Builds a context for one language by copying the current configuration, setting its locale and
 * creating a configuration context.
 */
package com.zenvitor.async.digital.masbaha.utilities;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a context whose resources use a chosen language.
 */
public class LocalHelper {

    /**
     * Makes language the default locale and returns a context configured with it.
     */
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // This changes Locale.getDefault for the whole process, not just the returned context.
        Locale.setDefault(locale);
        // Copied so the source context's configuration stays as it was.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}

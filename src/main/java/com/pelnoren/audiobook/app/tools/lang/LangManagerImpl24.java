/*
 * Applies the current language on API 24 and later. setConfiguration updates the application's
 * resources in place. attachBaseContext instead returns a new context built by
 * createConfigurationContext, so the locale holds for that base context.
 */
package com.pelnoren.audiobook.app.tools.lang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

class LangManagerImpl24 extends LangManager {
    protected LangManagerImpl24() {
        super();
    }

    @Override
    public Context attachBaseContext(Context context) {
        return createConfigurationResources(context);
    }

    @Override
    protected void setConfiguration(Context context) {
        if (context == null) {
            return;
        }
        Locale now = this.getCurrentLangLocale();
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(now);
        // Setting both setLocale and setLocales makes the primary locale and the one-entry list
        // agree.
        configuration.setLocales(new LocaleList(now));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private Context createConfigurationResources(Context context){
        // This Configuration object is taken from the context's own resources and modified before
        // being passed to createConfigurationContext.
        Configuration configuration = context.getResources().getConfiguration();
        Locale languageLocale = this.getCurrentLangLocale();
        configuration.setLocale(languageLocale);
        configuration.setLocales(new LocaleList(languageLocale));
        return context.createConfigurationContext(configuration);
    }
}

/*
 * Applies the current language on platforms below API 24 by setting the locale on the
 * application's resource configuration in place with updateConfiguration. attachBaseContext relies
 * on that shared update and returns the same context unchanged.
 */
package com.pelnoren.audiobook.app.tools.lang;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

class LangManagerImpl17 extends LangManager {
    protected LangManagerImpl17() {
        super();
    }

    @Override
    public Context attachBaseContext(Context context) {
        setConfiguration(context);
        return context;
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
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}

/*
 * Opens the private "GlobalPrefs" preferences when the application starts and writes English and
 * Spanish as the default language ids when a stored id is 0. getGlobalSharedPreferences returns
 * that same instance.
 */
package org.lantevio.b35a2730.newwords;

import android.app.Application;
import android.content.SharedPreferences;

public class ApplicationWithPrefs extends Application {
    private SharedPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("GlobalPrefs", Application.MODE_PRIVATE);
        initializeGlobalsIfNeeded();
    }

    private void initializeGlobalsIfNeeded() {
        long langFromId = prefs.getLong(GlobalSharedPrefNames.LanguageFromName, 0);
        long langToId = prefs.getLong(GlobalSharedPrefNames.LanguageToName, 0);
        
        if(langFromId <= 0 || langToId <= 0) {
            SharedPreferences.Editor editor = prefs.edit();
    
            if(langFromId == 0) {
                editor.putLong(GlobalSharedPrefNames.LanguageFromName, C.KnownLangId.English.getValue());
            }
    
            if(langToId == 0) {
                editor.putLong(GlobalSharedPrefNames.LanguageToName, C.KnownLangId.Spanish.getValue());
            }
    
            // commit writes synchronously, so the defaults are stored before any activity reads
            // them.
            editor.commit();
        }
    }

    public SharedPreferences getGlobalSharedPreferences() {
        return prefs;
    }
}
